package com.seltania.android.free.activities.utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.AboutSeltaniaAct;
import com.seltania.android.free.activities.FeedbackTabAct;
import com.seltania.android.free.activities.HomeAct;
import com.seltania.android.free.activities.settings.SettingsActivity;

/**
 * The "More" pop-up that HomeAct shows above its fifth tab: the same Feedback, Settings and About
 * entries as HomeAct's options menu. Each entry closes the pop-up and opens its screen.
 */
public class MoreTabsView extends LinearLayout {

	public MoreTabsView(Context context) {
		super(context);
		// Attaching to this view makes the inflated entries its children, so the lookups in
		// attachTo find them.
		LayoutInflater.from(context).inflate(R.layout.more_tabs_view, this, true);
	}

	/**
	 * Wires the entries to the host; they open their screens from it, as its options menu does.
	 */
	public void attachTo(final HomeAct host) {
		// The entries do nothing when tapped until this has been called.
		findViewById(R.id.moreTabsFeedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.hideMoreTabs();
				host.startActivity(new Intent(host, FeedbackTabAct.class));
			}
		});
		findViewById(R.id.moreTabsSettings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.hideMoreTabs();
				Intent intent = new Intent(host, SettingsActivity.class);
				// 3 opens the general settings, as from HomeAct's menu.
				intent.putExtra("SETTINGS_INDEX", 3);
				host.startActivity(intent);
			}
		});
		findViewById(R.id.moreTabsAbout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.hideMoreTabs();
				host.startActivity(new Intent(host, AboutSeltaniaAct.class));
			}
		});
	}
}
