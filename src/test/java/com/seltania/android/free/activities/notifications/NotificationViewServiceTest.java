/*
 * Exercises NotificationViewService, which posts notification 12345, together with the app pieces
 * that start it: the setup screen, the application's start, the boot broadcast and the
 * connectivity broadcasts. runStart collects the service starts the app asked for and delivers the
 * last one to a single service instance per test, and shownIcon waits for the notification,
 * cancels it and returns its icon's resource name so that the next call waits for a fresh one. The
 * UpdateNotificationConfig singleton is cleared before each test. Tests that stop the server
 * restart it in a finally block so that later tests can still fetch.
 */
package com.seltania.android.free.activities.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.FrameLayout;

import com.seltania.android.free.activities.ConfigHomeAct;
import com.seltania.android.free.activities.HomeTab;
import com.seltania.android.free.activities.R;
import com.seltania.android.free.activities.Screens;
import com.seltania.android.free.activities.SeltaniaApplication;
import com.seltania.android.free.activities.StubServers;
import com.seltania.android.free.activities.settings.SettingsActivity;
import com.seltania.android.free.activities.utils.AsyncTasks.CurrenciesDataFetchTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The live price notification: its starts, quote, taps, refresh, offline state and boot start. */
@RunWith(RobolectricTestRunner.class)
public class NotificationViewServiceTest {
    private Application app;
    private NotificationManager manager;
    /**
     * Null at the start of each test, so the first runStart creates the service and later calls
     * re-deliver starts to that same instance.
     */
    private ServiceController<NotificationViewService> service;

    @BeforeClass
    public static void server() {
        StubServers.ensureStarted();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing the singleton keeps the category, type and unit set by one test from reaching
        // the next.
        UpdateNotificationConfig.instance = null;
    }

    /** Runs the service start the app asked for last, in the running service if there is one. */
    private void runStart() {
        Intent start = null;
        // The loop drains every queued service start and keeps only the last one aimed at this
        // service, so older starts are not replayed by a later call.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(NotificationViewService.class.getName())) {
                start = i;
            }
        }
        service = service == null ? Robolectric.buildService(NotificationViewService.class, start).create()
                : service.withIntent(start);
        // The start is delivered with flags 0 and start id 1.
        service.startCommand(0, 1);
    }

    private String shownIcon() {
        Screens.waitFor(() -> shadowOf(manager).getNotification(12345) != null);
        Notification n = shadowOf(manager).getNotification(12345);
        // Cancelling means a later call only sees a notification posted after this one.
        manager.cancelAll();
        // A 15 s wait without a notification gives null rather than failing here.
        return n == null ? null : app.getResources().getResourceEntryName(n.icon);
    }

    @Test
    public void gramAndKilogramPricesConvertQuotesWithGroupingCommas() {
        // A unit setting of 2 selects the kilogram conversion in convertUnits.
        UpdateNotificationConfig.getInstance().setUom(2);
        String[] kg = MarketUpdateNotification.convertUnits(new String[] { "AU", "Gold", "2,118.50", "2,119.50", "12.30" });
        // The grouping comma must be dropped before parsing: 2118.5 × 32.150745 ≈ 68111.35,
        // checked to within 0.5.
        assertEquals(2118.5 * 32.150745, Double.parseDouble(kg[2]), 0.5);
    }

    @Test
    public void resumeShowsTheChosenQuoteWithItsTapsAndRefreshesIt() {
        UpdateNotificationConfig.getInstance().setType(1);
        // Setting up the screen requests the service start that runStart then runs.
        Robolectric.buildActivity(ConfigHomeAct.class).setup();
        runStart();
        Screens.waitFor(() -> shadowOf(manager).getNotification(12345) != null);
        Notification n = shadowOf(manager).getNotification(12345);

        // Silver asks 23.84 and falls: its last two decimals, trend down.
        assertEquals("_dec_0_84", app.getResources().getResourceEntryName(n.icon));
        Intent settings = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The default of 0 makes a missing extra fail.
        assertEquals(1, settings.getIntExtra("SETTINGS_INDEX", 0));
        // Inflating the RemoteViews into a throwaway FrameLayout lets the test click the icon as
        // the system would.
        n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_view_icon).performClick();
        Intent chart = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeTab.class.getName(), chart.getComponent().getClassName());
        assertEquals(2, chart.getBundleExtra("homescreen").getInt("index"));

        manager.cancelAll();
        // Sixty seconds of looper time lets the service's scheduled refresh post the notification
        // again, with the same quote.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("_dec_0_84", shownIcon());
    }

    @Test
    public void applicationStartAfterTheFirstLaunchRemovesItWithIconTypeNone() {
        UpdateNotificationConfig.getInstance().setCategory(1);
        UpdateNotificationConfig.getInstance().setType(1);
        app.startService(new Intent(app, NotificationViewService.class).putExtra("force_restart", true));
        runStart();
        // Nickel asks 7.9550 and falls: the last two of its four decimals, drawn from the int set.
        assertEquals("_int_0_50", shownIcon());

        // commit writes at once, so the onCreate below already sees the first launch as done.
        app.getSharedPreferences("firstTime", 0).edit().putBoolean("isFirstTime", false).commit();
        ((SeltaniaApplication) app).onCreate();
        runStart();
        Screens.settle(1500);
        assertNull(shadowOf(manager).getNotification(12345));
        // The service has stopped itself rather than merely cancelling the notification.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void offlineShowsTheLastQuoteOrTheTimeAndAReturningConnectionFetches() {
        UpdateNotificationConfig config = UpdateNotificationConfig.getInstance();
        config.setCategory(4);
        app.startService(new Intent(app, NotificationViewService.class).putExtra("force_restart", true));
        runStart();
        assertEquals("_int_0_90", shownIcon());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network is kept so that it can be restored after the server is back.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        StubServers.stop();
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
            // After the airplane-mode broadcast the fetch fails, and the icon falls back to
            // ic_stat_app.
            assertEquals("ic_stat_app", shownIcon());
            shadowOf(connectivity).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The looper runs the connectivity handling before the start it requested is
            // delivered.
            Screens.settle(200);
            runStart();
            assertEquals("ic_stat_app", shownIcon());

            // Nothing cached for Nasdaq: the failed fetch leaves the time alone.
            config.setType(1);
            app.startService(new Intent(app, NotificationViewService.class).putExtra("force_restart", true));
            runStart();
            Screens.waitFor(() -> shadowOf(manager).getNotification(12345) != null);
            assertEquals(R.layout.notification_time_view, shadowOf(manager).getNotification(12345).contentView.getLayoutId());
            manager.cancelAll();
        } finally {
            // The server is back before the network returns, so the fetch triggered by the
            // returning connection reaches it.
            StubServers.start();
        }
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.settle(200);
        runStart();
        // The returning connection leads to a new fetch, whose quote shows again.
        assertEquals("_int_2_32", shownIcon());
    }

    @Test
    public void theCurrencyTaskStartedWithNoArgumentsSendsTheRateAndAShortReplyIsNoConnection() {
        List<Intent> sent = new ArrayList<>();
        IntentFilter filter = new IntentFilter("price_updated");
        filter.addAction("no_internet_connection");
        // The receiver records every local broadcast of either action, in order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter);
        UpdateNotificationConfig.getInstance().setType(4);
        // With no arguments, the task still fetches and sends the rate of the configured type as
        // "current_price".
        new CurrenciesDataFetchTask(app, null).execute();
        assertTrue(Screens.waitFor(() -> !sent.isEmpty()));
        assertEquals("EUR", ((String[]) sent.get(0).getSerializableExtra("current_price"))[0]);

        sent.clear();
        new CurrenciesDataFetchTask(app, null) {
            {
                // The initializer calls onPostExecute directly on the test thread with a one-line
                // reply, so no fetch happens.
                onPostExecute(new String[] {"USD,2024-03-13 10:00:00,1.0000,1.0000,0.0000,0.00"});
            }
        };
        assertTrue(Screens.waitFor(() -> !sent.isEmpty()));
        assertEquals("no_internet_connection", sent.get(0).getAction());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenItsSettingIsOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.settle(200);
        assertFalse(startedService());
        app.getSharedPreferences("notifications_settings", 0).edit().putBoolean("start_on_boot_complete", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.settle(200);
        // The setting is read when the broadcast arrives, so the same broadcast that started
        // nothing before now starts the service.
        assertTrue(startedService());
    }

    private boolean startedService() {
        boolean started = false;
        // Draining the queue means the second check sees only starts made after the first.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started |= i.getComponent().getClassName().equals(NotificationViewService.class.getName());
        }
        return started;
    }
}
