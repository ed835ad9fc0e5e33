/*
 * Shows quotes for the user's selected mining stocks in a list, with a banner ad and an edit link.
 * onCreate binds the views and the list footer, then loads banner 4. Each onResume reloads the
 * selection through loadSymbols and starts a MiningStockAsynctask, which fetches every symbol in
 * one request, splits the reply into lines and hands them to a new MiningStockAdapter. The
 * activity's symbols, nameMap, lines and adapter fields are shared with the task, so loadSymbols
 * must run before the task starts. The unit toggle only flips checked and asks the adapter to
 * redraw.
 */
package com.seltania.android.free.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.seltania.android.free.R;
import com.seltania.android.free.activities.utils.AdBannerView;
import com.seltania.android.free.activities.utils.CommonData;
import com.seltania.android.free.activities.utils.CommonValues;
import com.seltania.android.free.activities.utils.MiningStockAdapter;
import com.seltania.android.free.activities.utils.comm.RestClient;
import com.seltania.android.free.activities.utils.config.BannerItem;
import com.seltania.android.free.activities.utils.config.BannerItem.BannerType;
import com.seltania.android.free.activities.utils.config.BannersData;
import com.seltania.android.free.activities.utils.config.ConfigData;

import java.util.HashMap;
import java.util.Locale;

public class MiningStocksAct extends MenuActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	ListView			stockList;
	ProgressBar			progressBar;
	String[]			symbols	= new String[0], lines;
	AlertDialog			errorDialog;
	MiningStockAdapter	adapter;
	private ImageButton	backButton;
	private Button		editButton;
	private PublisherAdView smartBannerView;
	private AdBannerView	webBannerView;
	private ToggleButton toggleButton;
	private MiningStockAsynctask	stockTask;
	/**
	 * Maps each stock symbol to its display name; it is rebuilt on every loadSymbols call and
	 * passed to each adapter.
	 */
	HashMap nameMap;
	/**
	 * Mirrors the unit toggle, and stays true until the toggle is first changed.
	 */
	public boolean checked = true;
	public BannerItem currentBanner = null;
	
	
	/**
	 * Each row from CommonData holds the display name at index 0 and the symbol at index 1.
	 * symbols keeps the row order, and nameMap maps symbol to name. A null selection leaves both
	 * empty rather than null, so later code can take symbols.length without a null check.
	 */
	@SuppressWarnings("unchecked")
	private void loadSymbols() {

		String[][] data;
		int size = 0;
		data = CommonData.loadSelectedNames(this);
		try{
			if (data != null) {

				size = data.length;

				symbols = new String[size];
				nameMap = new HashMap();
				for (int i = 0; i < size; i++) {
					symbols[i] = data[i][1];
					nameMap.put(data[i][1], data[i][0]);
				}
			} else {

				symbols = new String[0];
				nameMap = new HashMap();
			}
		}catch(Exception e){
			// An exception here is only printed, and the fields keep whatever was assigned before
			// it.
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the configured banner by its id as a string and shows either the ad-network banner
	 * or the web banner, hiding the other. A null banner changes nothing. When smartBannerView is
	 * null, neither branch runs, so no banner is shown.
	 */
	private void loadBanner(int bannerId) {
		BannersData bannerData = ConfigData.getInstance(this).getBannersData(this);
		BannerItem banner = bannerData.getBanner(this, bannerId+"");
		
		if (banner != null) {	
			currentBanner = banner;		
			if (smartBannerView != null) {
			if (banner.getType() == BannerType.smartBanner) {
				webBannerView.setVisibility(View.GONE);
				smartBannerView.setVisibility(View.VISIBLE);

				PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
				// The ad unit is set only once. A view that already has an ID gets no new request,
				// so repeat calls don't reload the ad.
				if (TextUtils.isEmpty(smartBannerView.getAdUnitId())) {
				    smartBannerView.setAdUnitId(banner.getUrl());
				    
				    smartBannerView.setAdSizes(AdSize.BANNER);
				    
				    PublisherAdRequest publisherAdRequest = builder.build();
					 
					 smartBannerView.loadAd(publisherAdRequest);
				}
				
			} else {
				smartBannerView.setVisibility(View.GONE);
				webBannerView.setVisibility(View.VISIBLE);
				String bannerUrl = banner.getUrl();
				if (bannerUrl != null) {
					// The web banner URL is relative to the banners' base URL, and the load
					// counter is reset before each new load.
					webBannerView.resetLoadCount();
					webBannerView.webView.loadUrl(bannerData.getBaseUrl()+bannerUrl);
				}
						
			}
			}


		}

	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The adapter is redrawn only if one exists yet, meaning data or an empty list has already
		// been installed.
		checked = isChecked;
		if(adapter!= null)
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {

		// Only the edit button and the list footer use this listener, so any other id means the
		// footer. The footer shows a disclaimer whose OK button only dismisses it.
		if (v.getId() == R.id.stocks_edit_Button) {

			Intent i = new Intent(this, EditMiningTabAct.class);
			i.putExtra("fromMarket", true);
			startActivity(i);

		} else {
			new AlertDialog.Builder(this).setTitle(R.string.select_disclaimer_title).setIcon(R.drawable.warning).setMessage(getString(R.string.select_disclaimer_txt)).setCancelable(true)
					.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The default locale is set before super.onCreate and layout inflation, and it is set
		// again on every onResume.
		Locale.setDefault(CommonValues.getLocale(this));

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mining_stocks);

		progressBar = (ProgressBar) findViewById(R.id.stocks_ProgressBar);
		progressBar.setVisibility(View.GONE);
		stockList = (ListView) findViewById(R.id.miningList);
		editButton = (Button) findViewById(R.id.stocks_edit_Button);
		toggleButton = (ToggleButton)findViewById(R.id.stocks_changeUnitButton);
		
		webBannerView = (AdBannerView) findViewById(R.id.webBannerAdView);
		// The ad view is created in code and added only when the layout has a container for it.
		// Otherwise smartBannerView stays null.
		if(findViewById(R.id.smartBannerAdView) != null){
			smartBannerView = new PublisherAdView(this);
			smartBannerView.setAdSizes(AdSize.SMART_BANNER);
			((ViewGroup)findViewById(R.id.smartBannerAdView)).addView(smartBannerView);
		}
		backButton = (ImageButton) findViewById(R.id.mining_stocks_BackButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();

			}
		});

		editButton.setOnClickListener(this);

		errorDialog = new AlertDialog.Builder(MiningStocksAct.this).setIcon(R.drawable.warning).setTitle(R.string.error_label).setMessage(R.string.something_went_wrong).setCancelable(true).setNeutralButton(android.R.string.ok, null).create();

		final View footer = getLayoutInflater().inflate(R.layout.about_listitem, null);
		((TextView) footer.findViewById(R.id.listitem_TextView)).setText(R.string.select_a_variables_label);
		footer.setOnClickListener(this);
		// The footer is added as non-selectable list data, so taps on it reach the footer's own
		// click listener instead.
		stockList.addFooterView(footer, null, false);
		// The toggle is wired only when the layout has one.
		if(toggleButton != null)
		toggleButton.setOnCheckedChangeListener(this);
		loadBanner(4);
	}

	@Override
	protected void onResume() {

		Locale.setDefault(CommonValues.getLocale(this));

		// A new task is built on each resume because an AsyncTask can run only once. symbols is
		// reloaded first because the task reads it.
		loadSymbols();
		stockTask = new MiningStockAsynctask(this);
		lines = new String[symbols.length];

		progressBar.setVisibility(View.GONE);

		String serviceUrl = ConfigData.getInstance(this).getMiscData(this).getBaseUrl();
		// The request URL is the misc base URL, followed by the stocks endpoint string and the
		// apikey query.
		stockTask.execute(serviceUrl + getString(R.string.stocks_end_point) + "apikey=YOUR_API_KEY");
		stockTask = null;
		super.onResume();
	}

	/**
	 * Holds the activity and writes its fields directly. fetchStocks runs on the background thread
	 * through doInBackground, and showResults runs on the UI thread through onPostExecute.
	 */
	public static class MiningStockAsynctask extends AsyncTask<String, Integer, String[]> {

		private final MiningStocksAct	activity;

		public MiningStockAsynctask(final MiningStocksAct activity) {

			super();
			this.activity = activity;
		}

		protected String[] fetchStocks(final String... params) {
			
			String[] result = null;
			final String url = params[0];

			// With no symbols selected, nothing is fetched. An empty adapter is installed through
			// runOnUiThread, because this method runs off the UI thread. The empty result then
			// makes showResults keep that adapter and only hide the progress bar.
			if (activity.symbols.length == 0) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						activity.adapter = new MiningStockAdapter(activity, new String[0], activity.nameMap);
						activity.stockList.setAdapter(activity.adapter);						
					}
				});
				
				result = new String[0];
			} else {
				// For symbols {AAA, BBB}, the string becomes "AAA,BBB," with the trailing comma
				// included.
				String symbolString = "";
				for (int i = 0; i < activity.symbols.length; i++)
					symbolString += activity.symbols[i] + ",";

				try {
					// "***" in the endpoint is the placeholder for the comma-separated symbols
					String content = RestClient.getInstance().fetch(this.activity, url.replace("***", symbolString));
					// Each line of the reply becomes one adapter row, and the array is also stored
					// on the activity.
					activity.lines = content.split("\\n");
				} catch (Exception e) {
					e.printStackTrace();
					// A null result tells showResults the fetch failed, and showResults then shows
					// the error dialog.
					return null;
				}
				result = activity.lines;
			}			
			return result;
		}

		protected void showResults(final String[] result) {

			if (result != null) {
				// A reply whose first line is empty counts as no data, and the current adapter
				// stays in place.
				if (result.length > 0 && !"".equals(result[0])) {
					activity.adapter = new MiningStockAdapter(activity, result, activity.nameMap);
					activity.stockList.setAdapter(activity.adapter);

				}
			} else {
				try{
				activity.errorDialog.show();
				}catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
				return;
				}
			}
			activity.progressBar.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String[] doInBackground(final String... params) {

			return fetchStocks(params);
		}

		@Override
		protected void onPostExecute(final String[] results) {

			showResults(results);
		}

		@Override
		protected void onPreExecute() {

			// Shows the bar that onResume hid; showResults hides it again.
			activity.progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

	}
	
}
