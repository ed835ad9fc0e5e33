/*
 * Fetches the current price row for a notification and announces it through LocalBroadcastManager.
 * When type is nonzero, doInBackground first loads conversion rates from the configured base URL
 * plus an entry of R.array.urls. It then takes the first line of the first non-empty URL response
 * as comma-separated fields, overwriting fields from index 2 with converted values. onPostExecute
 * broadcasts "price_updated" with the row, or "no_internet_connection" and shows the given dialog
 * when the result is null.
 */
package com.seltania.android.free.activities.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.WindowManager;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.notifications.UpdateNotificationConfig;
import com.seltania.android.free.activities.utils.comm.RestClient;
import com.seltania.android.free.activities.utils.config.ConfigData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NotificationDataFetchTask extends AsyncTask {
  private AlertDialog dialog;
  /**
   * Set by broadcastResult to whatever was last broadcast, null included.
   */
  public String[] lastResult;
  /**
   * Filled by fetchPrices before convertCurrencies reads it; stays null when type is 0 or the rate
   * fetch throws.
   */
  private String[] rates = null;
  /**
   * 0 means no conversion; otherwise a 1-based index into R.array.urls for the rate source.
   */
  private int type;
  private UpdateNotificationConfig config;
  Context context;
  private static final String LOG_TAG = NotificationDataFetchTask.class.getSimpleName();

  public NotificationDataFetchTask(Context context, AlertDialog dialog, int cur) {
    this.dialog = dialog;
    this.context = context;
    this.type = cur;
    this.config = UpdateNotificationConfig.getInstance();
  }

  public static String[] fetchUrlLines(String url, Context context) throws IOException {

    String urlResponseString = "";
    String[] lines = null;
    RestClient restClient = RestClient.getInstance();
    urlResponseString = restClient.fetch(context, url);
    if (urlResponseString != null)
      lines = urlResponseString.split("\\n");

    return lines;
  }
  
  /**
   * Writes calculator output into the row from index 2. Four values replace fields 2 to 5; any
   * other count writes one field per value from index 2. A row too short for the values throws,
   * and fetchPrices turns that into null.
   */
  private void convertCurrencies(String[] lines) {
    int j = 2;
    CurrencyConverterCalculator calc = new CurrencyConverterCalculator(lines, rates);
    float[] converted = calc.calculate();
    if (converted.length == 4) {
      for (int i = 0; j < 6 && i < 4; i++, j++) {
        lines[j] = String.valueOf(converted[i]);
      }
    } else {
      for (float rate : converted) {
        lines[j] = String.valueOf(rate);
        j++;
      }
    }
  }

  protected String[] fetchPrices(String... urls) {

    String[] urlSymbols = null;
    Log.i(LOG_TAG, "NotificationDataFetchTask doInBackground");
    List<String> rows = new ArrayList<String>();
    int length = urls != null ? urls.length : 0;
    ConfigData configData = ConfigData.getInstance(context);
    String baseUrl = configData.getMiscData(context).getBaseUrl();
    if (type != 0) {
      try {
        rates = CommonData.fetchSymbols(context, baseUrl + 
            context.getResources().getStringArray(R.array.urls)[type - 1]);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    
    try {
      for (int i = 0; i < length; i++) {
        urlSymbols = fetchUrlLines(urls[i], context);
        Log.d("TAGGG", "position " + i + " url" + urls[i]);
        // Empty responses are skipped and the next URL is tried.
        if (0 < urlSymbols.length) {
          // the first line of the first non-empty response is the result
          String[] row = urlSymbols[0].split(",");
          if (type != 0) {
            if (config.getCategory() == 3) {
              convertCurrencies(row);
            } else {
              convertCurrencies(row);
            }
          }
          return row;
        }
      }
      // Reached when no URL gave any lines; rows is never filled, so the result is an empty array,
      // which is broadcast as a price update with no fields.
      return rows.toArray(new String[] {});
    } catch (Exception e) {
    	e.printStackTrace();
      // Any exception in the loop gives null, which broadcastResult reports as no connection.
      return null;
    }
  }

  protected void broadcastResult(String[] result) {
    LocalBroadcastManager bManager;
    Intent intent;
    lastResult = result;
    if (result == null) {
      intent = new Intent("no_internet_connection");
      bManager = LocalBroadcastManager.getInstance(context);
      bManager.sendBroadcast(intent);
      // The dialog is shown only if it is tied to an activity and not already visible;
      // BadTokenException covers a window that has gone.
      if (dialog != null && dialog.getOwnerActivity() != null && !dialog.isShowing()) {
        try {
          dialog.show();
        } catch (WindowManager.BadTokenException e) {
          e.printStackTrace();
        }
      }
    } else {
      StringBuilder sb = new StringBuilder();
      for (String item : result) {
        sb.append(item).append(",");
      }
      Log.d("TAG", "NotificationDatFetchTask " + sb.toString());
      intent = new Intent("price_updated");
      intent.putExtra("current_price", result);
      bManager = LocalBroadcastManager.getInstance(context);
      bManager.sendBroadcast(intent);
    }
  }

  @Override
  protected Object doInBackground(Object... params) {
    // The cast needs the varargs array itself to be a String[], so execute must be given one.
    return fetchPrices((String[]) params);
  }
  
  @Override
  protected void onCancelled() {
    super.onCancelled();
  }

  @Override
  protected void onPostExecute(Object result) {
    broadcastResult((String[]) result);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }
}
