/*
 * Spinner for the notification type. Both loaders preselect the type index stored in
 * UpdateNotificationConfig: loadTypes uses a plain string array, and setType adds an icon for each
 * entry.
 */
package com.seltania.android.free.activities.settings.spinner.utils;

import android.widget.Spinner;

import com.seltania.android.free.activities.notifications.UpdateNotificationConfig;

public class TypeSpinner extends AbstractSpinner {
    public TypeSpinner(Spinner spinner, SpinnerController.OnItemSelectedListener listener) {
        super(spinner, listener);
    }

    void loadTypes(int resourceId) {
        setResourceItems(resourceId, UpdateNotificationConfig.getInstance().getType());
    }

    void setType(int resourceId, int[] iconIds) {
        setResourceItemsWithIcons(resourceId, iconIds, UpdateNotificationConfig.getInstance().getType());
    }
}
