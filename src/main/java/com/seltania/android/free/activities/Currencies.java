package com.seltania.android.free.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;
import android.widget.Toast;

import com.seltania.android.free.activities.alerts.Constants;
import com.seltania.android.free.activities.utils.CommonData;
import com.seltania.android.free.activities.utils.CommonValues;
import com.seltania.android.free.activities.utils.CurrencyAdapter;
import com.seltania.android.free.activities.utils.NetworkUtil;
import com.seltania.android.free.activities.utils.AsyncTasks.DataFetchTask;

import java.util.Locale;

/**
 * Shows the exchange rate of each currency in the feed against the US dollar, with a toggle
 * between the absolute and the percent change. Opened from a currency alert, the alert's currency
 * is marked.
 */
public class Currencies extends MenuActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Read by CurrencyAdapter: true shows the absolute change, false the percent change.
	 */
	public boolean showChangeValues = true;

	/**
	 * Currency of each alert index, 401 to 414 in order.
	 */
	private static final String[] alertCurrencies = { "BTC", "CAD", "INR", "AUD", "EUR", "GBP", "JPY",
			"CHF", "ZAR", "CNY", "BRL", "MXN", "HKD", "RUB" };

	ListView listView;
	ProgressBar progressBar;
	private ToggleButton toggleButton;
	private ImageButton backButton;
	AlertDialog errorDialog;
	CurrencyAdapter adapter;
	NotificationManager mNotificationManager;
	/**
	 * Code of the currency to mark, or null; rows of other currencies are left unmarked.
	 */
	String markedCode;
	/**
	 * Position of the marked line in the last shown feed, or -1 when no line matches; worked out
	 * again on every showRates.
	 */
	int markedRow = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The app's locale is made the default before the layout is inflated, so the views and
		// formats created below use it.
		Locale.setDefault(CommonValues.getLocale(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.currencies_act);

		progressBar = (ProgressBar) findViewById(R.id.currencies_progress);
		progressBar.setVisibility(View.INVISIBLE);
		listView = (ListView) findViewById(R.id.currencies_list);
		toggleButton = (ToggleButton) findViewById(R.id.currencies_changeUnitButton);
		toggleButton.setChecked(showChangeValues);
		toggleButton.setOnCheckedChangeListener(this);
		backButton = (ImageButton) findViewById(R.id.currencies_back);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opened from a notification ("currenciesIndex"), back returns to the home screen,
				// which "currBack" tells to show its first tab.
				if (getIntent().getIntExtra("currenciesIndex", 0) != 0) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("currBack", true);
					Intent intent = new Intent(getApplicationContext(), HomeAct.class);
					intent.putExtra("homescreen", bundle);
					startActivity(intent);
					// finish() keeps this screen from staying under the home screen it just
					// started.
					finish();
				} else {
					onBackPressed();
				}
			}
		});

		errorDialog = new AlertDialog.Builder(this).setIcon(R.drawable.warning).setTitle(R.string.error_label)
				.setMessage(R.string.something_went_wrong).setCancelable(true)
				.setNeutralButton(android.R.string.ok, null).create();

		// A currency alert sends group 4 and the index of its currency, 401 to 414.
		Bundle b = getIntent().getBundleExtra("homescreen");
		if (b != null && b.getInt("group") == 4) {
			int index = b.getInt("index");
			// Index 401 maps to alertCurrencies[0] ("BTC") and 414 to the last entry ("RUB"); any
			// other index leaves markedCode null.
			if (index >= 401 && index < 401 + alertCurrencies.length)
				markedCode = alertCurrencies[index - 401];
		}
	}

	/**
	 * The toggle's state is kept in showChangeValues and the list is redrawn so the adapter picks
	 * it up.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		showChangeValues = isChecked;
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		// Reapplied on every resume, not only at creation.
		Locale.setDefault(CommonValues.getLocale(this));

		// The rates are fetched again on every resume.
		new CurrenciesFetchTask(this).execute(new String[] {});

		super.onResume();

		// Online: a "homescreen" extra with group 4 uses up one failed attempt, and the extra is
		// removed so it is counted only once.
		if (NetworkUtil.getNetworkType(this) != NetworkUtil.noNetworkType) {
			// Decrements only while the counter is above zero, so it never goes negative.
			if (Constants.failedAttempts.get() > 0 && getIntent().hasExtra("homescreen")) {
				Bundle b = getIntent().getBundleExtra("homescreen");
				if (b != null && b.getInt("group") == 4) {
					Constants.failedAttempts.getAndDecrement();
					getIntent().removeExtra("homescreen");
				}
			}
		} else {
			// Offline: all notifications are cleared and the failed-attempt counter goes back to
			// zero.
			Toast.makeText(this, "Communication error", Toast.LENGTH_LONG).show();
			mNotificationManager.cancelAll();
			Constants.failedAttempts.set(0);
		}
	}

	/**
	 * Shows one row per feed line; a null result means the fetch failed.
	 */
	void showRates(String[] lines) {
		progressBar.setVisibility(View.INVISIBLE);
		// An empty first line counts as a failed fetch, just like a null or empty array.
		if (lines == null || lines.length == 0 || "".equals(lines[0])) {
			try {
				// The isShowing check keeps repeated failures from stacking dialogs.
				// BadTokenException comes when the window is gone, for example when the activity
				// closed before the fetch ended.
				if (!errorDialog.isShowing())
					errorDialog.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
			return;
		}

		// The marked row is the line whose code (field 0) is the alert's currency.
		markedRow = -1;
		if (markedCode != null) {
			for (int i = 0; i < lines.length; i++) {
				// split(",")[0] is the whole line when it has no comma. The code is compared
				// trimmed and ignoring case, and the first match wins.
				if (lines[i].split(",")[0].trim().equalsIgnoreCase(markedCode)) {
					markedRow = i;
					break;
				}
			}
		}

		adapter = new CurrencyAdapter(this, lines) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				View row = super.getView(position, view, parent);
				// Rows are recycled, so every row sets its background, marked or not.
				if (position == markedRow)
					row.setBackgroundColor(getResources().getColor(R.color.currencies_marked_row));
				else
					row.setBackgroundColor(Color.TRANSPARENT);
				return row;
			}
		};
		listView.setAdapter(adapter);
		// Scrolls the list so the marked row is visible.
		if (markedRow >= 0)
			listView.setSelection(markedRow);
	}

	/**
	 * Loads the feed through DataFetchTask, which stores the lines in CommonData.extraNames (also
	 * used by the home screen's currency conversion), then shows them.
	 */
	static class CurrenciesFetchTask extends DataFetchTask {

		private final Currencies currencies;

		CurrenciesFetchTask(Currencies currencies) {
			super(currencies);
			this.currencies = currencies;
		}

		@Override
		protected void onPreExecute() {
			// The progress bar is shown before the base task's own pre-execute step.
			currencies.progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// The task's result is not used; the lines are read from CommonData.extraNames, which
			// the base task filled.
			currencies.showRates(CommonData.extraNames);
		}
	}
}
