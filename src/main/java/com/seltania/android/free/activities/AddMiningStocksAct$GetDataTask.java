package com.seltania.android.free.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.seltania.android.free.activities.utils.MiningListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Fetches one or more URLs off the UI thread and fills the activity's list.
 */
class AddMiningStocksAct$GetDataTask extends AsyncTask<String, Integer, String[]> {

	final AddMiningStocksAct act;
	private ProgressDialog dialog;
	
	AddMiningStocksAct$GetDataTask(AddMiningStocksAct addmininapp) {
		super();
		act = addmininapp;
	}

	/**
	 * Any exception leaves the result null, which is shown as no results.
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

		// Runs on the background thread, so the first result is cached even if it is null.
		if (AddMiningStocksAct.firstLoad) {
			AddMiningStocksAct.cachedItems = result;
			AddMiningStocksAct.firstLoad = false;
		}

		return result;
	}
	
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
		// Each run replaces the activity's progressDialog, so only the most recent one is
		// cancelled on pause.
		act.progressDialog = dialog = new ProgressDialog(act);
		act.progressDialog.setMessage(act.getString(R.string.loading));
		act.progressDialog.show();

		super.onPreExecute();
	}
}
