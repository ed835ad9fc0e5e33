/*
 * Spinner with no loader of its own. SpinnerController fills it through the inherited
 * setResourceItems.
 */
package com.seltania.android.free.activities.settings.spinner.utils;

import android.widget.Spinner;

public class RefreshTimerSpinner extends AbstractSpinner {

    public RefreshTimerSpinner(Spinner spinner, SpinnerController.OnItemSelectedListener listener) {
        super(spinner, listener);
    }
}
