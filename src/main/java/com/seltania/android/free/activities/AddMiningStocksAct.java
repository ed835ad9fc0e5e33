/*
 * Lets the user pick a mining stock from a list fetched over HTTP and returns the pick to the
 * calling activity. onResume loads the saved selections, then either starts a GetDataTask for the
 * full list or reuses the static cachedItems. It then runs searchStocks, which queries by symbol
 * and by name using the trimmed, lower-cased, URL-encoded input. GetDataTask downloads each URL on
 * a background thread, splits the bodies into lines, merges them without duplicates and hands the
 * array to a MiningListAdapter on the UI thread, showing a progress dialog meanwhile. Tapping an
 * unchecked row appends "name=code" to the saved selection string and finishes with result code
 * 1122.
 */
package com.seltania.android.free.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltania.android.free.activities.utils.ApplicationResources;
import com.seltania.android.free.activities.utils.MiningListAdapter;
import com.seltania.android.free.activities.utils.comm.RestClient;
import com.seltania.android.free.activities.utils.config.ConfigData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class AddMiningStocksAct extends MenuActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	// widgets
	ListView listView;
	EditText searchInput;
	private Button searchButton;
	ProgressDialog progressDialog;

	// data
	static String[] cachedItems = null;
	static boolean firstLoad = true;
	MiningListAdapter adapter;
	private AlertDialog errorDialog;
	private SharedPreferences prefs;
	/**
	 * Newline-separated "name=code" entries. They are loaded in onResume and appended to on each
	 * pick, and are never cleared here.
	 */
	private String selectedNames = "";
	private static SharedPreferences.Editor prefsEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_stocks_activity);

		// init widgets
		listView = (ListView) findViewById(R.id.mining_stocks_list);
		searchInput = (EditText) findViewById(R.id.search_stocks_input);
		searchButton = (Button) findViewById(R.id.stocks_search_btn);

		// event listeners
		searchButton.setOnClickListener(this);

		listView.setTextFilterEnabled(true);
		listView.setFocusable(true);
		listView.setSelection(0);
		listView.requestFocus();

		// set up the listener
		listView.setOnItemClickListener(this);

		searchInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the keyboard's search action triggers a search and hides the
						// keyboard. Returning false for other actions leaves them to default
						// handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							searchStocks();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									searchInput.getWindowToken(), 0);
							handled = true;
						}
						return handled;
					}

				});
		// Keeps the soft keyboard hidden when the window first gets focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Built once and reused. searchStocks and onResume show it only when offline and not
		// already showing.
		errorDialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_dialog_alert_holo)
				.setTitle(R.string.error)
				.setMessage(R.string.network_connection_error)
				.setCancelable(true)
				.setNeutralButton(android.R.string.ok, null)
				.create();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == searchButton.getId()) {
			searchStocks();
		}
	}

	void searchStocks() {
		String serviceUrl = ConfigData.getInstance(this).getMiscData(this)
				.getBaseUrl();

		// For example, "  Gold Corp " becomes "gold%20corp". Input of only spaces ends up empty,
		// so nothing is searched.
		String urlInput = Uri.encode(searchInput.getText().toString().trim().toLowerCase());

		if (urlInput.length() > 0) {
			if (ApplicationResources.isNetworkConnected(this)) {
				if (urlInput.length() > 0) {
					String urlName = serviceUrl
							+ getString(R.string.stocks_search_url)
							+ "name="
							+ urlInput
							+ "&apikey=YOUR_API_KEY";
					String urlSymbol = serviceUrl
							+ getString(R.string.stocks_search_url)
							+ "symbol="
							+ urlInput
							+ "&apikey=YOUR_API_KEY";
					// Both URLs go to one task, so symbol and name matches are merged and
					// de-duplicated into a single list.
					new GetDataTask(this).execute(urlSymbol, urlName);
				} else {
					String urlName = serviceUrl
							+ getString(R.string.stocks_search_url)
							+ "name="
							+ urlInput
							+ "&apikey=YOUR_API_KEY";
					new GetDataTask(this).execute(urlName);
				}
			} else {
				if (errorDialog.isShowing() == false) {
					try {
						// show can throw BadTokenException when the window is no longer valid. It
						// is caught so the screen does not crash.
						errorDialog.show();
					} catch (WindowManager.BadTokenException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private void loadPreferences() {
		// Falls back to an empty string when nothing has been saved yet.
		prefs = getSharedPreferences("addMininPreferences",
				Context.MODE_PRIVATE);
		selectedNames = prefs.getString("savedSelectedNames", "");
	}
	
	private void savePreferences() {
		prefsEditor = prefs.edit();
		prefsEditor.putString("savedSelectedNames", selectedNames);
		// commit writes synchronously, so the updated string is stored before finish runs.
		prefsEditor.commit();
	}

	/**
	 * Runs on the task's background thread. It returns null when the fetch yields null or an empty
	 * body, otherwise one entry per line: a body "a\nb\n" gives ["a","b"], since split drops
	 * trailing empty strings.
	 */
	public String[] fetchLines(String url) {
		String[] arr = null;

		String json = RestClient.getInstance().fetch(this, url);

		if (json != null && json.length() > 0) {
			arr = json.split("\n");
		}

		return arr;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Taps on rows whose checked flag is set do nothing. names, codes and checked are indexed
		// by the same row position.
		if (!adapter.checked[position]) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("currentSelectedItemName",
					adapter.names[position]);
			returnIntent.putExtra("currentSelectedItemCode",
					adapter.codes[position]);
			
			// For name "Alpha" and code "ALP" this appends "Alpha=ALP\n". It is saved before
			// finish, so the next onResume sees it.
			selectedNames += adapter.names[position] + "=" + adapter.codes[position] + "\n";
			savePreferences();

			// The caller reads the two extras only when it checks for result code 1122.
			setResult(1122, returnIntent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Cancels and drops the progress dialog so it does not outlive the paused window. The task
		// keeps its own reference as well.
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// get current saved preferences
		loadPreferences();
		
		// On first visit the full list is requested. Afterwards the cached array is shown
		// directly, with no network use.
		if (cachedItems == null) {
			if (ApplicationResources.isNetworkConnected(this)) {
				String serviceUrl = ConfigData.getInstance(this)
						.getMiscData(this).getBaseUrl();

				new GetDataTask(this)
						.execute(serviceUrl
								+ getString(R.string.stocks_search_url)
								+ "apikey=YOUR_API_KEY&Type=xml");
			} else {
				if (errorDialog.isShowing() == false) {
					try {
						errorDialog.show();
					} catch (WindowManager.BadTokenException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			adapter = new MiningListAdapter(this, cachedItems);
			listView.setAdapter(adapter);
		}
		// Re-applies any text still in the search box. With empty input, searchStocks does
		// nothing.
		searchStocks();
		super.onResume();
	}

	/**
	 * Static, so it reaches the activity only through the act field. Each instance can execute
	 * once, as AsyncTask requires.
	 */
	static class GetDataTask extends AsyncTask<String, Integer, String[]> {

		final AddMiningStocksAct act;
		private ProgressDialog dialog;
	
		GetDataTask(AddMiningStocksAct activity) {
			super();
			act = activity;
		}

		/**
		 * Fetches every URL in order and skips those that return null. It then removes duplicates
		 * through a HashSet, so the result order is not the server order. Any exception leaves
		 * result null.
		 */
		protected String[] fetchAll(String... params) {
			String[] result = null;

			try {

				final ArrayList<String> lines = new ArrayList<String>();

				for (int i = 0; i < params.length; i++) {

					final String[] arr = act.fetchLines(params[i]);
					if (arr != null) {
						Collections.addAll(lines, arr);
					}
				}

				// get unique items to remove duplicates
				final HashSet<String> set = new HashSet<String>(lines);
				final ArrayList<String> arr = new ArrayList<String>(set);
				result = arr.toArray(new String[0]);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only the first completed fetch in the process fills the static cache, even if it was
			// a search or returned null.
			if (AddMiningStocksAct.firstLoad) {
				AddMiningStocksAct.cachedItems = result;
				AddMiningStocksAct.firstLoad = false;
			}

			return result;
		}
	
		/**
		 * Null and empty results are treated alike: a toast and an emptied list.
		 */
		protected void showResults(String[] arr){
			if(arr != null){
				if (arr.length > 0) {
					act.adapter = new MiningListAdapter(act, arr);
					act.listView.setAdapter(act.adapter);
				} else {
					Toast.makeText(act, R.string.no_search_results, Toast.LENGTH_LONG)
							.show();
					act.listView.setAdapter(null);
				}	
			} else {
				Toast.makeText(act, R.string.no_search_results, Toast.LENGTH_LONG)
				.show();
				act.listView.setAdapter(null);
			}

			// Cancels this run's own dialog; the activity's field keeps its reference.
			if ((dialog != null) && dialog.isShowing()) {
				dialog.cancel();
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			return fetchAll(params);
		}

		@Override
		protected void onPostExecute(String[] result) {
			showResults(result);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is stored in both places so onPause can cancel it and showResults can
			// cancel this run's own one.
			act.progressDialog = dialog = new ProgressDialog(act);
			act.progressDialog.setMessage(act.getString(R.string.loading));
			act.progressDialog.show();

			super.onPreExecute();
		}
	}
}
