package com.seltania.android.free.activities.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.seltania.android.free.R;

public class SettingsActivity$$ViewInjector implements ButterKnife.Injector {

	/**
	 * Fails through findRequiredView when settings_feedback is missing from the layout.
	 */
	public void inject(ButterKnife.Finder finder, SettingsActivity target, Object source) {
		View view = (View) finder.findRequiredView(source, R.id.settings_feedback, "method 'onFeedback'");
		view.setOnClickListener(new SettingsActivityViewInjectorListener(this, target));
	}

	/**
	 * Nothing was bound to fields, so there is nothing to clear.
	 */
	public void reset(SettingsActivity target) {
		/*
		    Noop reset for compatibility with ButterKnife.Injector.
		*/
	}

	// Raw Injector entry points, delegating to the typed overloads.
	@Override
	public void inject(ButterKnife.Finder finder, Object target, Object source) {
		inject(finder, (SettingsActivity) target, source);
	}

	/**
	 * The cast throws if it gets anything other than a SettingsActivity.
	 */
	public void reset(Object t) {
		reset((SettingsActivity) t);
	}
}
