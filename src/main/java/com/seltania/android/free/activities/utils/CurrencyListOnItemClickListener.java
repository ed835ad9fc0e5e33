/*
 * Handles a pick from the currency dialog by storing the chosen index in CommonData. When a
 * network is available, a ForeignCurrencyDataFetchTask refetches and reconverts rates for that
 * index. The group icon switches to the matching drawable even offline, and the dialog is then
 * closed.
 */
package com.seltania.android.free.activities.utils;

import android.content.DialogInterface;

import com.seltania.android.free.activities.HomeTab;

public class CurrencyListOnItemClickListener implements DialogInterface.OnClickListener{

	private MyExpandableListAdapter adapter;
	private HomeTab homeTab;

	public CurrencyListOnItemClickListener(MyExpandableListAdapter adapter, HomeTab homeTab) {
		this.adapter = adapter;
		this.homeTab = homeTab;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

		CommonData.preciousCurrencyIndex= which;
		if(ApplicationResources.isNetworkConnected(homeTab)){
			ForeignCurrencyDataFetchTask task = new ForeignCurrencyDataFetchTask(adapter, homeTab, which);
			task.execute(new String[]{""});
		}
		MyExpandableListAdapter.iconResourceId=ApplicationResources.drawableIds[CommonData.preciousCurrencyIndex];

		dialog.cancel();
	}
}
