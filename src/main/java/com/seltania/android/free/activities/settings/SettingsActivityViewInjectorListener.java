package com.seltania.android.free.activities.settings;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the feedback view; the debouncing base drops quick repeated taps.
 */
class SettingsActivityViewInjectorListener extends DebouncingOnClickListener {
	/**
	 * Kept only so the listener refers back to the injector that made it.
	 */
	final SettingsActivity$$ViewInjector injector;
    final SettingsActivity activity;

	SettingsActivityViewInjectorListener(SettingsActivity$$ViewInjector aInjector, SettingsActivity activity) {
        this.injector = aInjector;
        this.activity = activity;
    }

    @Override
    public void doClick(View view) {
        this.activity.openFeedback();
    }
}
