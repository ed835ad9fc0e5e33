/*
 * Refreshes the converted rate table for a chosen currency. onPreExecute swaps the fetch button
 * for a loading bar, and doInBackground fetches symbol rows for any index but 0. onPostExecute
 * rebuilds MyExpandableListAdapter's static convertedRows and displayRows, notifies the adapter
 * and restores the button. Both tables must already hold currencyCount rows of at least six
 * fields, because only index 0 replaces convertedRows.
 */
package com.seltania.android.free.activities.utils;

import android.os.AsyncTask;
import android.view.View;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.HomeTab;
import com.seltania.android.free.activities.utils.config.ConfigData;

import java.util.Arrays;

public class ForeignCurrencyDataFetchTask extends AsyncTask{

	private HomeTab homeTab;
	private int currencyIndex;
	private String[] results = null;
	private MyExpandableListAdapter adapter;

	public ForeignCurrencyDataFetchTask(MyExpandableListAdapter adapter, HomeTab homeTab, int currencyIndex) {
		this.homeTab = homeTab;
		this.adapter = adapter;
		this.currencyIndex=currencyIndex;
	}

	protected String fetchRates(String... params) {
		if(currencyIndex!=0){
			try {
				String baseUrl= ConfigData.getInstance(homeTab).getMiscData(homeTab).getBaseUrl();
				// The index is shifted by one because index 0 means the base rows and needs no
				// fetch. Any failure is printed and leaves results null.
				results = CommonData.fetchSymbols(homeTab, baseUrl+homeTab.getResources().getStringArray(R.array.code_values_currency)[currencyIndex-1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return params[0];
	}

	protected void applyResults(String paramString) {
		if(currencyIndex == 0){
			// Cloning keeps later conversions from writing into baseRows.
			MyExpandableListAdapter.convertedRows = new String[MyExpandableListAdapter.currencyCount][];
			for(int index=0; index < MyExpandableListAdapter.currencyCount; index++){
				MyExpandableListAdapter.convertedRows[index] = MyExpandableListAdapter.baseRows[index].clone();
			}
		}else if(results != null){
			// A failed rate fetch leaves the converted rows as they were.
			for(int index=0; index < MyExpandableListAdapter.currencyCount; index++){
				// Each base row is the reference and the fetched row is the rate, and calculate's
				// four values fill columns 2 to 5.
				CurrencyConverterCalculator currencyConverterCalculator = new CurrencyConverterCalculator(MyExpandableListAdapter.baseRows[index], results);
				float[] fa = currencyConverterCalculator.calculate();
				for(int column = 2, f = 0; column < 6 && f < 4; column++, f++)
					MyExpandableListAdapter.convertedRows[index][column] = String.valueOf(fa[f]);
			}
		}

		// converts per-ounce values to per-gram (1) or per-kilogram (2)
		float weightUnitFactor = 1;
		if(CommonData.preciousUnitIndex == 1) {
			weightUnitFactor = 0.03215074629401312345f;
		}
		else if(CommonData.preciousUnitIndex == 2) {
			weightUnitFactor = 32.15074629401312345f;
		}

		for(int column = 2; column < 6; column++)
			for(int j = 0; j < MyExpandableListAdapter.currencyCount; j++) {
				// Column 5 holds the percentage, a ratio, so it is copied without the weight
				// factor.
				if(column!=5)
					MyExpandableListAdapter.displayRows[j][column] = String.valueOf(Float.parseFloat(MyExpandableListAdapter.convertedRows[j][column])*weightUnitFactor);
				else MyExpandableListAdapter.displayRows[j][column] = String.valueOf(Float.parseFloat(MyExpandableListAdapter.convertedRows[j][column]));
			}

		adapter.notifyDataSetChanged();

		if(homeTab.chartPanel.getVisibility() == View.VISIBLE) {
			homeTab.loadGroupImage();
		}
		homeTab.fetchButton.setVisibility(View.VISIBLE);
		homeTab.loadingBar.setVisibility(View.GONE);
		super.onPostExecute(paramString);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Copies the raw Object params into a String array; a non-String argument would throw
		// ArrayStoreException here.
		return fetchRates(Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		applyResults((String) result);
	}

	@Override
	protected void onPreExecute() {
		homeTab.fetchButton.setVisibility(View.GONE);
		homeTab.loadingBar.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}
}
