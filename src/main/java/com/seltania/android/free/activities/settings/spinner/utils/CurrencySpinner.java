/*
 * Spinner for currencies. It loads a string array with an icon for each entry and preselects the
 * currency index stored in the UpdateNotificationConfig singleton.
 */
package com.seltania.android.free.activities.settings.spinner.utils;

import android.widget.Spinner;

import com.seltania.android.free.activities.notifications.UpdateNotificationConfig;

public class CurrencySpinner extends AbstractSpinner {
	public CurrencySpinner(Spinner spinner, SpinnerController.OnItemSelectedListener listener) {
		super(spinner, listener);
	}
	void setCurrency(int resourceId, int[] iconIds) {
		setResourceItemsWithIcons(resourceId, iconIds, UpdateNotificationConfig.getInstance().getCurrency());
	}
}
