/*
 * Fetches exchange-rate text on a background thread and broadcasts one parsed line to local
 * receivers. doInBackground converts the untyped params to a String[] for fetchCurrencies.
 * fetchCurrencies builds the URL and reads the reply's lines through
 * NotificationDataFetchTask.fetchUrlLines, returning null on IOException. onPostExecute then runs
 * handleResult on the UI thread. handleResult either broadcasts "no_internet_connection" and shows
 * the dialog, or splits the line chosen by UpdateNotificationConfig's type on commas and
 * broadcasts it as "price_updated".
 */
package com.seltania.android.free.activities.utils.AsyncTasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.notifications.UpdateNotificationConfig;
import com.seltania.android.free.activities.utils.NotificationDataFetchTask;
import com.seltania.android.free.activities.utils.config.ConfigData;

import java.io.IOException;
import java.util.Arrays;

public class CurrenciesDataFetchTask extends AsyncTask {

    private final AlertDialog dialog;

    private final Context context;

    public CurrenciesDataFetchTask(Context context, AlertDialog dialog) {
        this.dialog = dialog;
        this.context = context;
    }

    protected String[] fetchCurrencies(String... params) {
        // The params are not read; the URL comes only from the configured base URL and the string
        // resource suffix.
        String url = ConfigData.getInstance(context).getMiscData(context).getBaseUrl() + context.getString(R.string.currency_exchange_url_suffix) + "apikey=YOUR_API_KEY";

        // the api key is left out of the log
        android.util.Log.d("asdasd", "LOAD " + url.split("apikey=")[0]);
        String[] res = null;
        try {
            res = NotificationDataFetchTask.fetchUrlLines(url, context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    protected void handleResult(String[] result) {
        super.onPostExecute(result);
        // A reply without the configured line is handled as a failed fetch.
        if (result == null || result.length <= UpdateNotificationConfig.getInstance().getType()) {
            Intent intent = new Intent("no_internet_connection");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // The dialog is shown only while it has an owner activity and is not already visible.
            // BadTokenException is caught because the owner's window may be gone by the time the
            // task finishes.
            if (dialog != null && dialog.getOwnerActivity() != null && !dialog.isShowing()) {
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // The configured type is used directly as a line index into the response.
            final int exchangeRateType = UpdateNotificationConfig.getInstance().getType();
            // For example, with type 2 a three-line reply yields result[2], while a two-line reply
            // takes the failure branch above.
            String exchangeRateStr = result[exchangeRateType];
            String[] exchangeRateValues = exchangeRateStr.split(",");
            Intent intent = new Intent("price_updated");
            intent.putExtra("current_price", exchangeRateValues);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class turns the Object[] that AsyncTask passes into a
        // String[]. A non-String element throws ArrayStoreException.
        return fetchCurrencies(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String[]) o);
    }
}
