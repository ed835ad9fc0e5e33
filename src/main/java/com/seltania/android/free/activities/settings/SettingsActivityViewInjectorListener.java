/*
 * Forwards clicks on the feedback view to SettingsActivity.openFeedback; the
 * DebouncingOnClickListener base filters rapid repeat clicks before doClick runs.
 */
package com.seltania.android.free.activities.settings;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SettingsActivityViewInjectorListener extends DebouncingOnClickListener {
    final SettingsActivity activity;

	SettingsActivityViewInjectorListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doClick(View view) {
        this.activity.openFeedback();
    }
}
