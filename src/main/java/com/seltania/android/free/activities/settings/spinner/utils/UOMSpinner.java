/*
 * Spinner for units of measure, filled from a string-array resource and preselected at the unit
 * index stored in UpdateNotificationConfig.
 */
package com.seltania.android.free.activities.settings.spinner.utils;

import android.widget.Spinner;

import com.seltania.android.free.activities.notifications.UpdateNotificationConfig;

public class UOMSpinner extends AbstractSpinner {
    public UOMSpinner(Spinner spinner, SpinnerController.OnItemSelectedListener listener) {
        super(spinner, listener);
    }

    void loadUnits(int resourceId) {
        setResourceItems(resourceId, UpdateNotificationConfig.getInstance().getUom());
    }
}
