/*
 * Shows an about screen. onCreate wires the website text, the feedback image button and, when the
 * layout has one, a contact button to the shared onClick, then fills the build label from the
 * installed package's version name and code. Tapping the website text opens the mobile web URL
 * with campaign query parameters through CommUtils. Tapping either button builds a fresh dialog
 * with two dial buttons and a cancel button. The options menu adds feedback and preferences items.
 */
package com.seltania.android.free.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seltania.android.free.activities.utils.comm.CommUtils;

public class AboutSeltaniaAct extends MenuActivity implements
		View.OnClickListener {

	// /// widgets
	private TextView websiteText;
	private ImageButton infoButton;
	/**
	 * Assigned anew from each popup dialog built in onClick, so they always refer to the last
	 * dialog shown.
	 */
	private Button phoneButton, secondPhoneButton, cancelButton;

	/**
	 * For versionName 1.2 and versionCode 15 the label reads "Build: #1.2(15)". If the package
	 * manager cannot find this app's own package, the label keeps its layout text.
	 */
	private void showBuildInfo() {
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			TextView buildInfoText = ((TextView) findViewById(R.id.textBuildInfo));
			buildInfoText.setText("Build: #" + pInfo.versionName
					+ "("
					+ pInfo.versionCode
					+ ")");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// The website text is matched by resource id, while the info button is matched through its
		// field. Both work only after onCreate has assigned the fields.
		if (view.getId() == R.id.textVisitWebsite) {
			// Grey marks the text as tapped. It is set back to transparent only in onCreate.
			websiteText.setBackgroundColor(Color.GRAY);
			CommUtils
					.openUrl(
							this,
							getString(R.string.seltania_mobile_web_url)
									+ "?utm_source=Android&utm_medium=application");
		} else if (view.getId() == infoButton.getId()
				|| view.getId() == R.id.contactButton) {
			// A new dialog is built on every click, so the listeners below close over this
			// instance and Cancel dismisses only it.
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.call_seltania_popup);

			phoneButton = (Button) dialog.findViewById(R.id.tollFreePhoneButton);
			secondPhoneButton = (Button) dialog.findViewById(R.id.stdPhoneButton);
			cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
			
			dialog.setTitle(R.string.call_seltania_title);
			
			phoneButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Uri number = Uri
							.parse(getString(R.string.seltania_phone_number_toll_free));
					// ACTION_DIAL opens the dialer with the number filled in rather than placing
					// the call.
					Intent call = new Intent(Intent.ACTION_DIAL, number);
					call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(call);
				}
			});

			secondPhoneButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Uri number = Uri
							.parse(getString(R.string.seltania_phone_number_std));
					Intent call = new Intent(Intent.ACTION_DIAL, number);
					call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(call);
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_seltania);

		// //// init widgets
		websiteText = (TextView) findViewById(R.id.textVisitWebsite);
		infoButton = (ImageButton) findViewById(R.id.sendFeedbackButton);

		// ///// event listeners
		websiteText.setOnClickListener(this);
		websiteText.setBackgroundColor(Color.TRANSPARENT);
		infoButton.setOnClickListener(this);

		// The lookup returns null when the inflated layout has no contact button, so the listener
		// is attached only when the button is found.
		if (findViewById(R.id.contactButton) != null)
			findViewById(R.id.contactButton).setOnClickListener(this);

		// show build info
		showBuildInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 (feedback) and 3 (preferences) are what a selection handler has to match on.
		// Returning true makes the menu show.
		menu.add(0, 2, 0, R.string.menu_feedback)
				.setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, 3, 0, R.string.menu_prefs)
				.setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}
}
