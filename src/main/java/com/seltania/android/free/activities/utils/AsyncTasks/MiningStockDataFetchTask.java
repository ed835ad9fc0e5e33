/*
 * Fetches a quote for the stock chosen in UpdateNotificationConfig and broadcasts selected price
 * fields. fetchStockData takes the stock list entry at the configured type index and uses its
 * second comma field as the symbol. It puts that symbol into the URL and reads the reply lines.
 * handleResult splits the first line on commas, reorders it with selectFields and broadcasts
 * "price_updated". On a null result it broadcasts "no_internet_connection" and may show the
 * dialog.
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

public class MiningStockDataFetchTask extends AsyncTask {

    private final AlertDialog dialog;

    private final Context context;

    public MiningStockDataFetchTask(Context context, AlertDialog dialog) {
        this.dialog = dialog;
        this.context = context;
    }

    // picks and reorders the price fields of a stock quote line
    private String[] selectFields(String[] params) {
        // For example, "a,b,c,d,e,f,g" becomes [a, b, f, g, d, e]. The line needs at least seven
        // fields, since index 6 is read.
        return new String[] {
                params[0],
                params[1],
                params[5],
                params[6],
                params[3],
                params[4]
        };
    }

    protected String[] fetchStockData(String... params) {
        String baseUrl = ConfigData.getInstance(context).getMiscData(context).getBaseUrl();
        String urlSuffix = context.getString(R.string.stock_prices_url_suffix);
        // The type value indexes the list held by UpdateNotificationConfig, which
        // MiningStocksListDataFetchTask fills through setMiningStocks.
        String stockSymbol = UpdateNotificationConfig.getInstance().getMiningStocks()[UpdateNotificationConfig.getInstance().getType()];
        // For example, the entry "X,ABC" gives the symbol "ABC".
        stockSymbol = stockSymbol.split(",")[1];
        // Every "***" in the full URL string is replaced by the symbol.
        String url = (baseUrl + urlSuffix +  "apikey=YOUR_API_KEY").replace("***", stockSymbol);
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
        if (result == null) {
            Intent intent = new Intent("no_internet_connection");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            if (dialog != null && dialog.getOwnerActivity() != null && !dialog.isShowing()) {
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // Only the first reply line is read; any further lines are ignored.
            String stockPricesStr = result[0];
            String[] stockPriceValues = stockPricesStr.split(",");
            stockPriceValues = selectFields(stockPriceValues);
            Intent intent = new Intent("price_updated");
            intent.putExtra("current_price", stockPriceValues);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are passed on, but fetchStockData does not read them.
        return fetchStockData((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String[]) o);
    }
}
