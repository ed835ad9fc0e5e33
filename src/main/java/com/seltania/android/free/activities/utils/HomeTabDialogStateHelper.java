/*
 * Keeps which home tab dialog is open and saves it to, or restores it from, a Bundle as the enum
 * ordinal under whichDialogOpened.
 */
package com.seltania.android.free.activities.utils;

import android.os.Bundle;

public class HomeTabDialogStateHelper {
	public enum DialogsOpenedEnum {
		NONE, DISCLAIMER, COUNTRY, PREC_METALS_UNIT, BASE_METALS_UNIT
	}
	
	private DialogsOpenedEnum openedDialog = DialogsOpenedEnum.NONE;
	
	public void saveState(Bundle savedInstanceState) {

		// save which dialog was opened
		savedInstanceState.putInt("whichDialogOpened", openedDialog.ordinal());

	}

	public void restoreState(Bundle savedInstanceState) {

		
		if (savedInstanceState != null) {
			int ordinal = savedInstanceState.getInt("whichDialogOpened", 0);
			// A missing key gives 0, which is NONE; reordering the enum changes what saved numbers
			// mean.
			openedDialog = DialogsOpenedEnum.values()[ordinal];
		}
	}

}
