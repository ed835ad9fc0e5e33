package com.seltania.android.free.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.seltania.android.free.activities.alerts.Constants;
import com.seltania.android.free.activities.utils.AdBannerView;
import com.seltania.android.free.activities.utils.ApplicationResources;
import com.seltania.android.free.activities.utils.CommonData;
import com.seltania.android.free.activities.utils.ExitDialogHelper;
import com.seltania.android.free.activities.utils.ExitDialogHelper.OnExitListener;
import com.seltania.android.free.activities.utils.FinActivity;
import com.seltania.android.free.activities.utils.HomeStateData;
import com.seltania.android.free.activities.utils.HomeTabDialogStateHelper;
import com.seltania.android.free.activities.utils.ImageDownloadTask;
import com.seltania.android.free.activities.utils.MyExpandableListAdapter;
import com.seltania.android.free.activities.utils.SelectedDataFetchTask;
import com.seltania.android.free.activities.utils.AsyncTasks.DataFetchTask;
import com.seltania.android.free.activities.utils.config.BannerItem;
import com.seltania.android.free.activities.utils.config.BannerItem.BannerType;
import com.seltania.android.free.activities.utils.config.BannersData;
import com.seltania.android.free.activities.utils.config.ConfigData;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Home tab: the expandable list of the quotes the user selected (precious metals, base metals,
 * oil, indices and home stocks), a refresh button, and the chart of the chosen row. Also started
 * on its own from notifications, with a "homescreen" bundle naming the row to chart.
 */
public class HomeTab extends TrackedActivity implements OnChildClickListener, OnExitListener {

	/** Banner slot of the home tab in the config's [banners] section. */
	static final String BANNER_SLOT = "1";

	/** Chart period used in the chart file names. */
	static final String CHART_PERIOD = "24h";

	/** Container of the chart; callers reload the chart only while it is visible. */
	public View chartPanel;
	/** Refresh button; hidden while a fetch runs. */
	public Button fetchButton;
	/** Shown in place of the refresh button while a fetch runs. */
	public ProgressBar loadingBar;

	private ExpandableListView listView;
	private ImageView chartImage;
	private ImageView chartCurrencyIcon;
	private ProgressBar chartProgress;
	private TextView chartTitle;
	private TextView chartStatus;
	private AlertDialog errorDialog;

	private SelectedDataFetchTask fetchTask;
	/** Rows handed over from the previous instance, kept until a new fetch gives fresh ones. */
	private String[][] restoredRows;
	private HomeTabDialogStateHelper dialogStateHelper = new HomeTabDialogStateHelper();

	/**
	 * The charted row: its group type (0 precious, 1 base metals, 2 oil, 3 indices, 4 home stocks)
	 * and its selection index in that group; -1 when nothing is chosen.
	 */
	int selectedGroup = -1;
	int selectedIndex = -1;

	private AdBannerView bannerView;
	private PublisherAdView adView;
	private boolean bannerLoaded;
	public BannerItem currentBanner = null;
	Timer refreshTimer;
	private final Handler autoRefresh = new Handler();
	private final Runnable autoRefreshTask = new Runnable() {
		@Override
		public void run() {
			// The task posts itself again after each run, so one pending post keeps the refresh
			// going until onPause removes it.
			fetchData(null);
			scheduleAutoRefresh();
		}
	};

	/**
	 * Re-arms the interstitial so it can show once more; called by the splash on each launch.
	 */
	public static void resetInterstitial() {
		// Static, so the flag is shared by every instance for the whole launch.
		InterstitialView.shownThisLaunch = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_tab_main);

		listView = (ExpandableListView) findViewById(R.id.homeList);
		fetchButton = (Button) findViewById(R.id.homeFetchButton);
		loadingBar = (ProgressBar) findViewById(R.id.homeLoadingBar);
		chartPanel = findViewById(R.id.homeChartPanel);
		chartImage = (ImageView) findViewById(R.id.homeChartImage);
		chartCurrencyIcon = (ImageView) findViewById(R.id.homeChartCurrencyIcon);
		chartProgress = (ProgressBar) findViewById(R.id.homeChartProgress);
		chartTitle = (TextView) findViewById(R.id.homeChartTitle);
		chartStatus = (TextView) findViewById(R.id.homeChartStatus);

		// The ad view is only created when the layout has a container for it, as in MarketTabAct.
		if (findViewById(R.id.homeAdContainer) != null) {
			adView = new PublisherAdView(this);
			adView.setAdSizes(AdSize.BANNER);
			ViewGroup container = (ViewGroup) findViewById(R.id.homeAdContainer);
			container.addView(adView);
		}
		bannerView = (AdBannerView) findViewById(R.id.homeBannerView);

		// Hides the default expand arrows of the groups.
		listView.setGroupIndicator(null);
		listView.setOnChildClickListener(this);

		fetchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchData(null);
			}
		});

		// Tapping the chart closes it.
		chartPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both are reset so that saved state and highlightSelectedRow see that no row is
				// chosen.
				selectedGroup = -1;
				selectedIndex = -1;
				chartPanel.setVisibility(View.GONE);
			}
		});

		errorDialog = new AlertDialog.Builder(this).
				setIcon(android.R.drawable.ic_dialog_alert).
				setTitle(R.string.downloading_dialog_title).
				setMessage(R.string.no_internet_connection_error).
				setCancelable(true).
				setNeutralButton(android.R.string.ok, null).
				create();

		// The selections decide which rows the request asks for and which groups the list shows.
		CommonData.loadPreciousSelection(this);
		// These must be loaded before fetchData, whose request is built from them.
		CommonData.loadBaseMetalSelection(this);
		CommonData.loadOilsSelected(this);
		CommonData.loadIndicesSelection(this);
		CommonData.loadHomeStocks(this);

		dialogStateHelper.restoreState(savedInstanceState);

		boolean chartVisible = false;
		if (savedInstanceState != null) {
			// Each value falls back to -1 or false when it was not saved.
			selectedGroup = savedInstanceState.getInt("chartGroup", -1);
			selectedIndex = savedInstanceState.getInt("chartIndex", -1);
			chartVisible = savedInstanceState.getBoolean("chartVisible", false);
		}

		// This is the HomeStateData that the previous instance returned from
		// onRetainNonConfigurationInstance, or null on a fresh start.
		HomeStateData stateData = (HomeStateData) getLastNonConfigurationInstance();
		if (stateData != null && stateData.getRows() != null) {
			// Recreated after a configuration change: reuse the rows instead of fetching again.
			restoredRows = stateData.getRows();
			showRows(restoredRows, savedInstanceState);
		} else {
			fetchData(savedInstanceState);
		}

		// The chart is restored only if it was visible and a row was chosen. The retained bitmap
		// is reused when there is one; otherwise the chart is downloaded again.
		if (chartVisible && selectedGroup != -1) {
			if (stateData != null && stateData.getBitmap() != null) {
				showChartHeader();
				chartImage.setImageBitmap(stateData.getBitmap());
				chartImage.setVisibility(View.VISIBLE);
				chartProgress.setVisibility(View.GONE);
				chartStatus.setVisibility(View.GONE);
				chartPanel.setVisibility(View.VISIBLE);
			} else {
				loadGroupImage();
			}
		}
	}

	/**
	 * Fetches the exchange rates (needed for the currency conversion) and then the selected quotes;
	 * the list is rebuilt when the quotes arrive.
	 */
	void fetchData(Bundle savedState) {
		// Offline, only the exchange-rate fetch is skipped; the quotes task still runs and is
		// given the error dialog.
		if (ApplicationResources.isNetworkConnected(this)) {
			new DataFetchTask(this).execute(new String[] { "" });
		}
		fetchTask = new SelectedDataFetchTask(this, listView, loadingBar, fetchButton, errorDialog, savedState) {
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Called after super, so the rows being highlighted are the ones just rebuilt.
				highlightSelectedRow();
			}
		};
		// The task casts its parameters to String[], so the array itself is passed as the varargs.
		fetchTask.execute((Object[]) CommonData.buildRequestUrls());
	}

	/**
	 * Builds the list from rows kept across a configuration change, with the saved expand state.
	 */
	private void showRows(String[][] rows, Bundle savedState) {
		MyExpandableListAdapter adapter = new MyExpandableListAdapter(this, rows);
		listView.setAdapter(adapter);
		// A group with no saved flag is expanded. For example, with saved [true, false] and 3
		// groups, groups 0 and 2 expand.
		boolean[] expanded = savedState != null ? savedState.getBooleanArray("eListVals") : null;
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			if (expanded == null || i >= expanded.length || expanded[i]) {
				listView.expandGroup(i);
			}
		}
		loadingBar.setVisibility(View.GONE);
		fetchButton.setVisibility(View.VISIBLE);
		highlightSelectedRow();
	}

	private String[][] currentRows() {
		// Fresh fetch results win over the rows restored from the previous instance.
		if (fetchTask != null && fetchTask.results != null) {
			return fetchTask.results;
		}
		return restoredRows;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Child 0 of every group is its header row.
		if (childPosition == 0) {
			return false;
		}
		// groupTypes gives the group type at each list position; row is the child position minus
		// the header.
		int type = MyExpandableListAdapter.groupTypes[groupPosition];
		int row = childPosition - 1;
		int index;
		switch (type) {
		case 0:
			index = MyExpandableListAdapter.currencyIndexes[row];
			break;
		case 1:
			index = MyExpandableListAdapter.metalIndexes[row];
			break;
		case 2:
			// Oil has a single chart, so every oil row maps to index 0.
			index = 0;
			break;
		case 3:
			index = MyExpandableListAdapter.indicesIndexes[row];
			break;
		default:
			// Home stocks keep the row itself. buildChartUrl returns null for them, so the chart
			// panel is closed.
			index = row;
			break;
		}
		selectedGroup = type;
		selectedIndex = index;
		parent.setSelectedChild(groupPosition, childPosition, true);
		loadGroupImage();
		return true;
	}

	/**
	 * Selects the charted row in the list, if the list has it.
	 */
	void highlightSelectedRow() {
		// Home stocks (type 4) and an unset selection are never highlighted.
		if (selectedGroup < 0 || selectedGroup > 3 || listView.getExpandableListAdapter() == null) {
			return;
		}
		int groupPosition = -1;
		// If several positions share the type, the last one is used.
		for (int i = 0; i < MyExpandableListAdapter.groupTypes.length; i++) {
			if (MyExpandableListAdapter.groupTypes[i] == selectedGroup) {
				groupPosition = i;
			}
		}
		if (groupPosition == -1) {
			return;
		}
		Integer row = null;
		if (selectedGroup == 3) {
			// Indices are not in the row map; their position is found in the index list.
			int[] indexes = MyExpandableListAdapter.indicesIndexes;
			for (int i = 0; indexes != null && i < indexes.length; i++) {
				if (indexes[i] == selectedIndex) {
					row = i;
				}
			}
		} else if (Constants.cachedMessages != null) {
			// Map keys: i for precious metals, 100 + i for base metals, 200 for oil.
			row = (Integer) Constants.cachedMessages.get(selectedGroup * 100 + selectedIndex);
		}
		// When the row is not found, the list is left as it is.
		if (row != null) {
			listView.expandGroup(groupPosition);
			// +1 skips the group's header child.
			listView.setSelectedChild(groupPosition, row + 1, true);
		}
	}

	/**
	 * Chart address of the charted row, or null when the row has no chart (home stocks).
	 */
	String buildChartUrl() {
		String urlEnd = ConfigData.getInstance(this).getMiscData(this).getBaseUrl() + "live/";
		switch (selectedGroup) {
		case 0:
			String currency = "usd";
			// Currency index 0 means USD; index n uses entry n-1 of code_values_currency. For
			// example, index 1 gives the first code, lowercased.
			if (CommonData.preciousCurrencyIndex > 0) {
				currency = getResources().getStringArray(R.array.code_values_currency)[CommonData.preciousCurrencyIndex - 1].toLowerCase();
			}
			return urlEnd + getResources().getStringArray(R.array.settings_metal_precious_types)[selectedIndex]
					+ getString(R.string.url_setting_metals) + CommonData.preciousSymbols[selectedIndex] + "_" + CHART_PERIOD
					+ "_" + currency + "_" + CommonData.preciousUnits[CommonData.preciousUnitIndex] + ".gif";
		case 1:
			return urlEnd + "base/438_235/" + CommonData.baseMetalSymbols[selectedIndex] + "_" + CHART_PERIOD + "_usd_"
					+ CommonData.baseUnits[CommonData.baseUnitIndex] + ".gif";
		case 2:
			return urlEnd + "indexes/438_235/cl_" + CHART_PERIOD + ".gif";
		case 3:
			String indexSymbol = CommonData.indexSymbols[selectedIndex];
			// GFMS has only a 30-day chart.
			if (indexSymbol.equalsIgnoreCase("GFMS")) {
				return urlEnd + "indexes/438_235/GFMS_30d.gif";
			}
			return urlEnd + "indexes/438_235/" + indexSymbol + "_" + CHART_PERIOD + ".gif";
		}
		return null;
	}

	/** Sets the chart title and, for precious metals, the icon of the chosen currency. */
	private void showChartHeader() {
		switch (selectedGroup) {
		case 0:
			chartTitle.setText(getResources().getStringArray(R.array.PM)[selectedIndex]);
			chartCurrencyIcon.setImageResource(MyExpandableListAdapter.iconResourceId);
			chartCurrencyIcon.setVisibility(View.VISIBLE);
			// This return keeps the icon visible; the other groups fall through to hide it.
			return;
		case 1:
			chartTitle.setText(getResources().getStringArray(R.array.BM)[selectedIndex]);
			break;
		case 2:
			chartTitle.setText(R.string.cl);
			break;
		case 3:
			chartTitle.setText(getResources().getStringArray(R.array.Indexes)[selectedIndex]);
			break;
		}
		chartCurrencyIcon.setVisibility(View.GONE);
	}

	/**
	 * (Re)loads the chart of the charted row for the current currency and unit. A row without a
	 * chart closes the chart panel.
	 */
	public void loadGroupImage() {
		String url = buildChartUrl();
		if (url == null) {
			chartPanel.setVisibility(View.GONE);
			return;
		}
		showChartHeader();
		chartPanel.setVisibility(View.VISIBLE);
		// The image is downloaded on every call; nothing here caches it.
		new ImageDownloadTask(this, chartProgress, chartImage, chartStatus).execute(new String[] { url });
	}

	/**
	 * Called after a unit or currency change; reloads the chart only while it is shown.
	 */
	public void loadCurrencyImage() {
		if (chartPanel.getVisibility() == View.VISIBLE) {
			loadGroupImage();
		}
	}

	/**
	 * With auto update on (general settings), the list is fetched again every refreshRate seconds.
	 */
	private void scheduleAutoRefresh() {
		SharedPreferences prefs = getSharedPreferences("MySettingsPrefs", Context.MODE_PRIVATE);
		// Auto update defaults to on. refreshRate is a float in seconds, so 30.5 gives a delay of
		// 30500 ms.
		if (prefs.getBoolean("autoUpdate", true)) {
			float seconds = prefs.getFloat("refreshRate", ApplicationResources.getLargeSize());
			autoRefresh.postDelayed(autoRefreshTask, (long) (seconds * 1000));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing before scheduling leaves at most one pending refresh.
		autoRefresh.removeCallbacks(autoRefreshTask);
		scheduleAutoRefresh();

		// Banner loader: polls every 2 s until the config has a banner for this slot.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = new Timer();
		refreshTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshBanner();
					}
				});
			}
		}, 0, 2000);

		// A "homescreen" bundle names the row to chart: group 0 index 1..5, group 1 index
		// 101..106, group 2 index 201, group 3 index 301..313. It is handled once.
		Intent intent = getIntent();
		if (intent.hasExtra("homescreen")) {
			Bundle b = intent.getBundleExtra("homescreen");
			if (b != null) {
				int group = b.getInt("group", -1);
				int index = b.getInt("index", 0);
				if (group >= 0 && group <= 3) {
					// Example: group 1 with index 103 gives selection 2, and group 0 with index 1
					// gives 0. A negative result charts nothing.
					int selection = index - group * 100 - 1;
					if (selection >= 0) {
						selectedGroup = group;
						selectedIndex = selection;
						loadGroupImage();
						highlightSelectedRow();
					}
					// The counter goes down for any group from 0 to 3, even when nothing is
					// charted, and never below zero.
					if (Constants.failedAttempts.get() > 0) {
						Constants.failedAttempts.getAndDecrement();
					}
				}
			}
			// Removing the extra keeps later resumes from handling it again.
			intent.removeExtra("homescreen");
			setIntent(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume runs after this, so it reads the extras of the new intent.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		// Refresh and banner polling stop while the tab is paused; onResume starts them again.
		autoRefresh.removeCallbacks(autoRefreshTask);
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		// The currency and unit choices are changed in memory by the list; persist them here.
		CommonData.savePreciousSelection(this);
		CommonData.saveBaseMetalSelection(this);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ExpandableListAdapter adapter = listView.getExpandableListAdapter();
		if (adapter != null) {
			boolean[] expanded = new boolean[adapter.getGroupCount()];
			for (int i = 0; i < expanded.length; i++) {
				expanded[i] = listView.isGroupExpanded(i);
			}
			outState.putBooleanArray("eListVals", expanded);
		}
		outState.putInt("chartGroup", selectedGroup);
		outState.putInt("chartIndex", selectedIndex);
		// Restores the chart only if it was visible, whatever the saved group.
		outState.putBoolean("chartVisible", chartPanel.getVisibility() == View.VISIBLE);
		dialogStateHelper.saveState(outState);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		HomeStateData data = new HomeStateData();
		// The chart bitmap and rows go to the next instance through
		// getLastNonConfigurationInstance.
		data.setBitmap(CommonData.chartBitmap);
		data.setRows(currentRows());
		return data;
	}

	/**
	 * Shows the configured banner once found, as a smart ad or as a web page, like MarketTabAct.
	 */
	final void refreshBanner() {
		BannersData data = ConfigData.getInstance(this).getBannersData(this);
		BannerItem banner = data.getBanner(this, BANNER_SLOT);
		if (banner != null) {
			// Once a banner is found, polling stops, so this runs no more from the timer.
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
			currentBanner = banner;
			if (adView != null) {
				if (banner.getType() == BannerType.smartBanner) {
					bannerView.setVisibility(View.GONE);
					adView.setVisibility(View.VISIBLE);
					// Loads the ad only while no unit id is set, so it is requested once.
					if (TextUtils.isEmpty(adView.getAdUnitId())) {
						adView.setAdUnitId(banner.getUrl());
						adView.setAdSizes(AdSize.BANNER);
						adView.loadAd(new PublisherAdRequest.Builder().build());
					}
				} else {
					adView.setVisibility(View.GONE);
					bannerView.setVisibility(View.VISIBLE);
					String url = banner.getUrl();
					// bannerLoaded keeps the web banner from loading again on later calls in this
					// instance.
					if (url != null && !bannerLoaded) {
						bannerView.resetLoadCount();
						bannerView.webView.loadUrl(data.getBaseUrl() + url);
						bannerLoaded = true;
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the more-tabs menu; started on its own there is no HomeAct.
			if (HomeAct.getInstance() != null && HomeAct.getInstance().isMoreTabsVisible()) {
				HomeAct.getInstance().hideMoreTabs();
			} else {
				ExitDialogHelper.showExitDialog(this, this);
			}
			// Back is consumed in both cases, so the system never handles it here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onExit() {
		// Exit goes through FinActivity with CLEAR_TOP and no animation, then finishes this tab.
		Constants.returningFromHome = true;
		Constants.retryCount = 1;
		Intent intent = new Intent(this, FinActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}
}
