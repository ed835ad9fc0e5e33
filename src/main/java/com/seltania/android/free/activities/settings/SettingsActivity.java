/*
 * Shows either the general settings fragment or the notification settings fragment in one
 * container, chosen by the SETTINGS_INDEX extra. The notification fragment is added under the tag
 * FRAGMENT_TAG so onBackPressed can find it and send Back to its done handler instead of closing.
 * handleBackPressed gives access to the plain back behaviour without that routing.
 */
package com.seltania.android.free.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.FeedbackTabAct;

public class SettingsActivity extends FragmentActivity {

	void openFeedback() {
		Intent i = new Intent(this, FeedbackTabAct.class);
		i.putExtra("suggestions", true);
		startActivity(i);
	}

	public void handleBackPressed() {
		// Calls the superclass directly; calling onBackPressed here would find the notification
		// fragment again and loop back into onDoneButton.
		super.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Only present after onPriceUpdateIcon, because that is the only place the tag is set.
		NotificationSettingsFragment notificationFragment = (NotificationSettingsFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
		if (notificationFragment == null) {
			super.onBackPressed();
		} else {
			notificationFragment.onDoneButton(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// Attaches the feedback click handler through SettingsActivity$$ViewInjector.
		ButterKnife.inject(this);

		Intent intent = getIntent();
		// A missing extra defaults to 1, which opens the notification screen.
		int settingsIndex = intent.getIntExtra("SETTINGS_INDEX", 1);

		if (settingsIndex == 1) {
			TextView title = (TextView) findViewById(R.id.settings_title);
			title.setText(Html.fromHtml("<b><big>SpotWatch!</big></b><sup><small>beta</small><br><small>Live notification bar updates<small>"));
			findViewById(R.id.settings_home_button).setVisibility(View.GONE);
			findViewById(R.id.settings_feedback).setVisibility(View.VISIBLE);
			onPriceUpdateIcon(null);
		} else {
			TextView title = (TextView) findViewById(R.id.settings_title);
			title.setText(Html.fromHtml("<b><big>Settings</big></b>"));
			onGeneralSettings(null);
		}
	}

	public void onGeneralSettings(View v) {
		Fragment newFragment = new GeneralSettingsFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.settings_main_layout, newFragment);
        ft.commit();
	}

	public void onPriceUpdateIcon(View v) {
		Fragment newFragment = new NotificationSettingsFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The tag must match the one looked up in onBackPressed.
        ft.replace(R.id.settings_main_layout, newFragment, "FRAGMENT_TAG");
        ft.commit();
	}
}
