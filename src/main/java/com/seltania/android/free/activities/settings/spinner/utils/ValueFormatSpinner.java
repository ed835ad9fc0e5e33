/*
 * Spinner for value formats. The start selection is the config's getValueFormatIcon value, used as
 * a position in the given string array.
 */
package com.seltania.android.free.activities.settings.spinner.utils;

import android.widget.Spinner;

import com.seltania.android.free.activities.notifications.UpdateNotificationConfig;

public class ValueFormatSpinner extends AbstractSpinner {
    public ValueFormatSpinner(Spinner spinner, SpinnerController.OnItemSelectedListener listener) {
        super(spinner, listener);
    }

    void loadValueFormats(int resourceId) {
        setResourceItems(resourceId, UpdateNotificationConfig.getInstance().getValueFormatIcon());
    }
}
