/*
 * Downloads the list of mining stocks and stores its lines through
 * UpdateNotificationConfig.setMiningStocks, where MiningStockDataFetchTask later picks one entry
 * by type. fetchData builds the URL with a Type=xml query and calls fetchLines, which splits the
 * RestClient reply on newlines. A null result, from a failed request or an IOException, triggers a
 * "no_internet_connection" broadcast and leaves the stored list untouched.
 */
package com.seltania.android.free.activities.utils.AsyncTasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.notifications.UpdateNotificationConfig;
import com.seltania.android.free.activities.utils.comm.RestClient;
import com.seltania.android.free.activities.utils.config.ConfigData;

import java.io.IOException;

public class MiningStocksListDataFetchTask extends AsyncTask {
    private final Context context;

    public MiningStocksListDataFetchTask(Context context) {
        this.context = context;
    }

    public String[] fetchLines(String url) throws IOException {
        String result = RestClient.getInstance().fetch(context, url);
        // A null reply from RestClient stays null instead of becoming an empty array, so
        // handleResult treats it as a failure.
        return result != null ? result.split("\\n") : null;
    }

    protected String[] fetchData(String... params) {
        String baseUrl = ConfigData.getInstance(context).getMiscData(context).getBaseUrl();
        String urlSuffix = context.getString(R.string.stock_prices_url_stocks_list_suffix);
        String url = baseUrl + urlSuffix + "apikey=YOUR_API_KEY&Type=xml";
        String[] res = null;
        try {
            res = fetchLines(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    protected void handleResult(String[] result) {
        super.onPostExecute(result);
        if (result == null) {
            Intent intent = new Intent("no_internet_connection");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            // Each reply line becomes one list entry. MiningStockDataFetchTask reads the symbol
            // from the second comma-separated field of the chosen entry.
            UpdateNotificationConfig.getInstance().setMiningStocks(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchData((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String[]) o);
    }
}
