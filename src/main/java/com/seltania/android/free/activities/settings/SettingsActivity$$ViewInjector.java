/*
 * Binds a click on the settings feedback view to SettingsActivity.openFeedback through a
 * debouncing listener; reset does nothing since no fields are stored.
 */
package com.seltania.android.free.activities.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.seltania.android.free.R;

public class SettingsActivity$$ViewInjector implements ButterKnife.Injector<SettingsActivity> {

	@Override
	public void inject(ButterKnife.Finder finder, SettingsActivity target, Object source) {
		View view = finder.findRequiredView(source, R.id.settings_feedback, "method 'onFeedback'");
		view.setOnClickListener(new SettingsActivityViewInjectorListener(target));
	}

	@Override
	public void reset(SettingsActivity target) {
	}
}
