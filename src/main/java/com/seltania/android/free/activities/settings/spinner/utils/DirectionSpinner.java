/*
 * Spinner for alert directions, filled from a string-array resource and preselected at the
 * direction index kept in the UpdateNotificationConfig singleton.
 */
package com.seltania.android.free.activities.settings.spinner.utils;

import android.widget.Spinner;

import com.seltania.android.free.activities.notifications.UpdateNotificationConfig;

public class DirectionSpinner extends AbstractSpinner {
    public DirectionSpinner(Spinner spinner, SpinnerController.OnItemSelectedListener listener) {
        super(spinner, listener);
    }

    void loadDirections(int resourceId) {
        setResourceItems(resourceId, UpdateNotificationConfig.getInstance().getDirection());
    }
}
