package com.seltania.android.free.activities;

import java.io.IOException;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.seltania.android.free.activities.utils.CommonData;
import com.seltania.android.free.activities.utils.CommonValues;
import com.seltania.android.free.activities.utils.GoldAnalysisAdapter;
import com.seltania.android.free.activities.utils.AsyncTasks.DataFetchTask;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the gold price per troy ounce converted into each currency of the exchange feed, with
 * its change and percent change in that currency.
 */
public class GoldCurrencyComparision extends MenuActivity {

	ListView listView;
	ProgressBar progressBar;
	private ImageButton backButton;
	AlertDialog errorDialog;
	/**
	 * The gold quote split on commas: symbol, time, bid, ask, change, percent, high, low.
	 */
	String[] goldQuote;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Locale.setDefault(CommonValues.getLocale(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_comparision_act);

		progressBar = (ProgressBar) findViewById(R.id.gold_comparision_progress);
		progressBar.setVisibility(View.INVISIBLE);
		listView = (ListView) findViewById(R.id.gold_comparision_list);
		backButton = (ImageButton) findViewById(R.id.gold_comparision_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		errorDialog = new AlertDialog.Builder(this).setIcon(R.drawable.warning).setTitle(R.string.error_label)
				.setMessage(R.string.something_went_wrong).setCancelable(true)
				.setNeutralButton(android.R.string.ok, null).create();
	}

	@Override
	protected void onResume() {
		Locale.setDefault(CommonValues.getLocale(this));
		// The feed and the gold quote are fetched again on every resume.
		new GoldFetchTask(this).execute(new String[] {});
		super.onResume();
	}

	/**
	 * Shows one row per currency. The adapter has no AED flag, so that line is left out; a null
	 * feed or gold quote means the fetch failed.
	 */
	void showPrices(String[] lines) {
		progressBar.setVisibility(View.INVISIBLE);
		if (lines == null || goldQuote == null) {
			try {
				if (!errorDialog.isShowing())
					errorDialog.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
			return;
		}

		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < lines.length; i++) {
			// Empty lines are skipped. A line without a comma is compared as a whole.
			if (lines[i].length() > 0 && !lines[i].split(",")[0].trim().equalsIgnoreCase("AED"))
				rows.add(lines[i]);
		}

		// The quote is per troy ounce, so the unit factor is 1.
		listView.setAdapter(new GoldAnalysisAdapter(this, rows.toArray(new String[0]), "1", goldQuote));
	}

	/**
	 * Loads the exchange feed through DataFetchTask (into CommonData.extraNames) and then the gold
	 * quote, both in the background.
	 */
	static class GoldFetchTask extends DataFetchTask {

		private final GoldCurrencyComparision comparision;

		GoldFetchTask(GoldCurrencyComparision comparision) {
			super(comparision);
			this.comparision = comparision;
		}

		@Override
		protected String fetchData(String... params) {
			// super.fetchData fills CommonData.extraNames first; the gold quote is fetched after
			// it on the same background call.
			super.fetchData(params);
			try {
				// The first precious symbol is the one fetched as the gold quote.
				comparision.goldQuote = CommonData.fetchSymbols(comparision, CommonData.buildQuoteUrl(CommonData.preciousSymbols[0]));
			} catch (IOException e) {
				// A null quote makes showPrices show the error dialog instead of the list.
				comparision.goldQuote = null;
			}
			// The return value is unused; onPostExecute reads the fields that were set here.
			return null;
		}

		@Override
		protected void onPreExecute() {
			comparision.progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			comparision.showPrices(CommonData.extraNames);
		}
	}
}
