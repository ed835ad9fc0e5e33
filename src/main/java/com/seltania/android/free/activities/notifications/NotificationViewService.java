package com.seltania.android.free.activities.notifications;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.seltania.android.free.activities.utils.CommonData;
import com.seltania.android.free.activities.utils.NotificationDataFetchTask;
import com.seltania.android.free.activities.utils.AsyncTasks.CurrenciesDataFetchTask;
import com.seltania.android.free.activities.utils.AsyncTasks.MiningStockDataFetchTask;

/**
 * Keeps the market update notification current: fetches the quote chosen in
 * UpdateNotificationConfig at the configured refresh rate and posts each result through
 * MarketUpdateNotification. Results arrive as the local broadcasts "price_updated" and
 * "no_internet_connection", which the settings screen listens to as well.
 */
public class NotificationViewService extends Service {

    public static final String TAG = NotificationViewService.class.getSimpleName();

    /**
     * Same id as MarketUpdateNotification posts under (slot 0 + 12345).
     */
    private static final int NOTIFICATION_ID = 12345;

    /**
     * Seconds between refreshes, by position in R.array.notification_refresh_rates: 1, 2, 5, 10,
     * 15, 30 and 60 minutes.
     */
    private static final int[] refreshRateSeconds = { 60, 120, 300, 600, 900, 1800, 3600 };

    UpdateNotificationConfig config;
    MarketUpdateNotification marketUpdateNotification;
    /**
     * Created with the service on the main thread, so refreshes run there and start their tasks
     * from it.
     */
    Handler handler = new Handler();
    /**
     * Set once the first fetch has been started, so a plain start of a running service does not
     * restart the refresh cycle.
     */
    boolean started = false;

    /**
     * Each run queues the next one; scheduleRefresh removes any pending run first, so at most one
     * is ever waiting.
     */
    Runnable refreshRunnable = new Runnable() {
        public void run() {
            fetchPrice();
            scheduleRefresh();
        }
    };

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("price_updated")) {
                showPrice(intent.getStringArrayExtra("current_price"));
            } else if (intent.getAction().equalsIgnoreCase("no_internet_connection")) {
                showOffline();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Shared singleton; it is loaded here only when nothing has loaded it yet.
        config = UpdateNotificationConfig.getInstance();
        if (!config.isLoaded()) {
            config.loadSettings(this);
        }

        IntentFilter intentFilter = new IntentFilter("price_updated");
        intentFilter.addAction("no_internet_connection");
        // Registered for the service's whole life and removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * A start without extras only makes sure the cycle runs. force_restart fetches at once and
     * starts the cycle over with the current settings; force_animation also posts the result as a
     * new notification instead of updating the shown one. A CONNECTIVITY_CHANGE of true fetches
     * at once, false shows the offline state.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service gets a null intent, which counts as a plain start.
        boolean forceRestart = intent != null && intent.getBooleanExtra("force_restart", false);
        boolean forceAnimation = intent != null && intent.getBooleanExtra("force_animation", false);
        boolean fromCommit = intent != null && intent.getBooleanExtra("from_commit", false);
        // hasExtra tells a missing extra from a false one, which getBooleanExtra alone reads the
        // same way.
        boolean connectivityChange = intent != null && intent.hasExtra("CONNECTIVITY_CHANGE");
        boolean connected = intent != null && intent.getBooleanExtra("CONNECTIVITY_CHANGE", false);

        Log.d(TAG, "onStartCommand force_restart=" + forceRestart + " force_animation="
                + forceAnimation + " from_commit=" + fromCommit);

        // Read before the preferences are applied, so a switch from off to on can restart the
        // cycle below.
        boolean wasAutoUpdate = config.getAutoUpdate();
        // The general settings screen keeps auto update in MySettingsPrefs (private, as it writes
        // it); it changes the grey values and the "auto update off" text of the notification.
        config.setAutoUpdate(getSharedPreferences("MySettingsPrefs", Context.MODE_PRIVATE).getBoolean("autoUpdate", true));

        // Icon type 2 is "no icon": nothing is shown, so the notification goes and the service
        // stops. After a commit one fetch still runs, since the settings screen waits for its
        // broadcast.
        if (config.getIconType() == 2) {
            // Reset so a later start with another icon type counts as a first start and builds a
            // new notification.
            handler.removeCallbacks(refreshRunnable);
            marketUpdateNotification = null;
            started = false;
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            if (fromCommit) {
                fetchPrice();
            }
            stopSelf();
            // Not sticky, so the system does not recreate a service that is meant to be off.
            return START_NOT_STICKY;
        }

        if (forceAnimation && marketUpdateNotification != null) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            // Dropping the object makes the next showPrice build a new notification.
            marketUpdateNotification = null;
        }

        // The offline check comes first; a change to connected always fetches again.
        if (connectivityChange && !connected) {
            showOffline();
        } else if (forceRestart || connectivityChange || !started
                || (config.getAutoUpdate() && !wasAutoUpdate)) {
            restartUpdates();
        } else if (!config.getAutoUpdate()) {
            // Only the pending refresh is dropped; the shown values stay.
            handler.removeCallbacks(refreshRunnable);
        }

        // A sticky restart arrives with a null intent, which is handled above as a plain start.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(refreshRunnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /**
     * Fetches now and waits a full refresh interval for the next fetch.
     */
    void restartUpdates() {
        started = true;
        handler.removeCallbacks(refreshRunnable);
        fetchPrice();
        scheduleRefresh();
    }

    /**
     * With auto update off the shown values are left as they are until the next start.
     */
    void scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable);
        if (config.getAutoUpdate()) {
            // A stored rate past the table uses the last entry, 3600 s.
            int position = Math.min(config.getRefreshRate(), refreshRateSeconds.length - 1);
            // In milliseconds: position 2 gives 300 * 1000 = 300000 ms.
            handler.postDelayed(refreshRunnable, refreshRateSeconds[position] * 1000L);
        }
    }

    /**
     * Every task reads its arguments as a String[], so each gets one, empty when it builds its
     * own URL. The result comes back as a local broadcast.
     */
    void fetchPrice() {
        Context context = getApplicationContext();

        // Categories 3 and 4 use the value URL; every unlisted category uses the quote URL.
        switch (config.getCategory()) {
            case 2:
                // The cast passes the array as the argument list itself, so the task gets no
                // parameters here.
                new CurrenciesDataFetchTask(context, null).execute((Object[]) new String[] {});
                break;
            case 5:
                new MiningStockDataFetchTask(context, null).execute((Object[]) new String[] {});
                break;
            case 3:
            case 4:
                new NotificationDataFetchTask(context, null, config.getCurrency()).execute(
                        (Object[]) new String[] { CommonData.buildValueUrl(config.getCategoryValue()) });
                break;
            default:
                new NotificationDataFetchTask(context, null, config.getCurrency()).execute(
                        (Object[]) new String[] { CommonData.buildQuoteUrl(config.getCategoryValue()) });
                break;
        }
    }

    /**
     * Quotes have 5 or 6 fields; anything shorter (an empty response) is shown as no data. Good
     * rows are cached for the offline state.
     */
    void showPrice(String[] quoteData) {
        if (quoteData == null || quoteData.length < 5) {
            // Covers a null or empty result, e.g. a zero-length array.
            showOffline();
            return;
        }
        // Cached only after the length check, so the offline state never shows a short row.
        config.saveStateData(this, quoteData);
        if (marketUpdateNotification == null) {
            marketUpdateNotification = new MarketUpdateNotification(this, quoteData, true);
        } else {
            marketUpdateNotification.updateQuotes(quoteData, true);
        }
    }

    /**
     * Shows the last cached quote as offline, or the "no data" notification with the current time
     * when nothing is cached.
     */
    void showOffline() {
        String[] cached = config.getStateData(this);
        if (marketUpdateNotification == null) {
            marketUpdateNotification = new MarketUpdateNotification(this, cached, false);
        } else {
            marketUpdateNotification.updateQuotes(cached, false);
        }
        // The notification is built with null data first, then gets the current time.
        if (cached == null) {
            marketUpdateNotification.showTimeNotification();
        }
    }
}
