/*
 * Loads the exchange-rate text on a background thread and stores its lines in the static
 * CommonData.extraNames for other code to read. fetchData builds the URL and calls fetchLines,
 * which splits the RestClient reply on newlines. The task returns null and has no onPostExecute,
 * so results reach other code only through that static field. An IOException is shown as a toast
 * on the activity.
 */
package com.seltania.android.free.activities.utils.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.utils.CommonData;
import com.seltania.android.free.activities.utils.comm.RestClient;
import com.seltania.android.free.activities.utils.config.ConfigData;

import java.io.IOException;
import java.util.Arrays;

public class DataFetchTask extends AsyncTask {

    Activity activity;

    public DataFetchTask(Activity activity) {
        this.activity = activity;
    }

    protected String fetchData(String... params) {
        try {
            String baseUrl = ConfigData.getInstance(activity).getMiscData(activity).getBaseUrl();
            String url = baseUrl + activity.getString(R.string.currency_exchange_url_suffix) + "apikey=YOUR_API_KEY";
            // the api key is left out of the log
            android.util.Log.d("", "LOAD " + url.split("apikey=")[0]);

            // A null reply from RestClient sets extraNames to null, replacing any lines stored
            // earlier.
            CommonData.extraNames = fetchLines(url);
        } catch (final IOException e) {
            // doInBackground runs off the UI thread, so the toast is posted through runOnUiThread.
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, e.toString() + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
            );
            e.printStackTrace();
        }
        return null;
    }

    public String[] fetchLines(String url) throws IOException {
        String result = RestClient.getInstance().fetch(activity, url);
        // For example, "a,b\nc\n" becomes ["a,b", "c"]; split drops the trailing empty string.
        return result != null ? result.split("\\n") : null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchData(Arrays.copyOf(params, params.length, String[].class));
    }
}
