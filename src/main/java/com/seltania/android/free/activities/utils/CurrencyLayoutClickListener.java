/*
 * On click, shows a dialog of MyExpandableListAdapter's static currency adapter wired to its
 * static item listener, but only while ApplicationResources reports a network connection. Offline,
 * a click does nothing.
 */
package com.seltania.android.free.activities.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

public class CurrencyLayoutClickListener implements View.OnClickListener{
 
	Activity activity;
	MyExpandableListAdapter adapter;
	public CurrencyLayoutClickListener(Activity a, MyExpandableListAdapter adapter) {
		this.activity = a;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View arg0) {
		if(ApplicationResources.isNetworkConnected(activity)){
			AlertDialog.Builder currencyAlert = new AlertDialog.Builder(activity);
			currencyAlert.setAdapter(MyExpandableListAdapter.currencyListAdapter, MyExpandableListAdapter.currencyListOnItemClickListener);
			AlertDialog currencyDialog = currencyAlert.create();
			currencyDialog.show();
		}
	}

}
