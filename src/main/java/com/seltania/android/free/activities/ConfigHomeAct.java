/*
 * Presents a first-run screen with two image buttons. Either button first writes a default
 * selection of precious metals, one base metal, oils and two indices through CommonData, then
 * opens the home or edit screen and finishes. The finished flag, set only by those clicks, decides
 * in onDestroy whether isFirstTime is stored as false, so leaving any other way leaves it
 * untouched. Each resume also starts NotificationViewService.
 */
package com.seltania.android.free.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.seltania.android.free.activities.alerts.Constants;
import com.seltania.android.free.activities.notifications.NotificationViewService;
import com.seltania.android.free.activities.utils.CommonData;

public class ConfigHomeAct extends TrackedActivity {

	private ImageView homeButton, editButton;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private final String prefsName = "MySettingsPrefs";
	boolean finished = false;

	public ConfigHomeAct() {
	}

	/**
	 * Sets flags by index in CommonData's shared arrays and saves each group. Precious indices 0
	 * to 4, base metal 0 and index entries 0 and 3 are switched on, and no flag is switched off.
	 */
	final void applyDefaultSettings() {
		CommonData.preciousSelected[0] = true;
		CommonData.preciousSelected[1] = true;
		CommonData.preciousSelected[2] = true;
		CommonData.preciousSelected[3] = true;
		CommonData.preciousSelected[4] = true;
		CommonData.savePreciousSelection(this);

		CommonData.baseMetalSelected[0] = true;
		CommonData.saveBaseMetalSelection(this);
		CommonData.oilsSelected = true;
		CommonData.saveOilsSelected(this);

		CommonData.indexSelected[0] = true;
		CommonData.indexSelected[3] = true;
		CommonData.saveIndicesSelection(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resets the shared failure counter to zero each time this screen is created.
		Constants.failedAttempts.set(0);

		setContentView(R.layout.config_home_activity);

		homeButton = (ImageView) findViewById(R.id.quickImageGetSeltania);
		editButton = (ImageView) findViewById(R.id.quickImageConfigure);

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				applyDefaultSettings();

				Intent intent = new Intent(ConfigHomeAct.this, HomeAct.class);
				startActivity(intent);
				// finished must be set before finish so that onDestroy records the completed
				// setup.
				finished = true;
				finish();
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				applyDefaultSettings();
				Intent intent = new Intent(ConfigHomeAct.this, EditAct.class);
				intent.putExtra("isFromConfigHome", true);
				startActivityForResult(intent, 843);
				finished = true;
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		Log.d("TAGG", "isFinished properly " + finished);
		// apply writes asynchronously, and nothing in this activity reads the value afterwards.
		if (finished) {
			prefs = getSharedPreferences(prefsName,
					Context.MODE_PRIVATE);
			prefsEditor = prefs.edit();
			prefsEditor.putBoolean("isFirstTime", false);
			prefsEditor.apply();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume. A service that is already running just receives another start
		// request.
		Intent intent = new Intent(this, NotificationViewService.class);
		startService(intent);
	}

}
