/*
 * Sends the user to the home screen through NetworkUtil and finishes at once, showing nothing
 * itself.
 */
package com.seltania.android.free.activities.utils;

import android.app.Activity;
import android.os.Bundle;

public class FinActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NetworkUtil.goToHomeScreen(this);
		super.onCreate(savedInstanceState);
		finish();
	}

}
