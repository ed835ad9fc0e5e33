/*
 * Tests push alerts end to end: registration with GCM and the alerts server, the Alerts tab and
 * its page, and notifications built from incoming alert broadcasts and the screens they open.
 * Constants holds the alert state as public statics, so each test snapshots them first and
 * restores them afterwards. An alert is sent as a RECEIVE broadcast, and runGcm() then runs the
 * GCMIntentService starts it asked for. alert() returns the posted notification, and tap() opens
 * the top intent of its content stack through open().
 */
package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;
import com.seltania.android.free.activities.alerts.Constants;
import com.seltania.android.free.activities.alerts.MainActivity;
import com.seltania.android.free.activities.alerts.NetworkOpsHelper;
import com.seltania.android.free.activities.notifications.UpdateNotificationConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/** Push alerts through the GCM stand-in: registration, the Alerts tab, alerts shown and tapped. */
@RunWith(RobolectricTestRunner.class)
public class PushAlertsTest {
    /**
     * Set as the device's ANDROID_ID before each test. The alerts page and the registration log
     * must carry this value.
     */
    private static final String UDID = "a1b2c3d4e5f60718";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Holds each public static field of Constants, with its value as it was before the test.
     */
    private final Map<Field, Object> constants = new HashMap<>();

    @BeforeClass
    public static void server() {
        StubServers.ensureStarted();
    }

    /** The alerts' state lives in Constants, which outlive a test: it is put back afterwards. */
    @Before
    public void saveConstants() throws Exception {
        // AtomicInteger fields are saved as their int value, because the same object is mutated
        // during the test. On restore they are set in place rather than replaced.
        for (Field f : Constants.class.getFields()) {
            Object value = f.get(null);
            constants.put(f, value instanceof AtomicInteger ? ((AtomicInteger) value).get() : value);
        }
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UDID);
    }

    @After
    public void restoreConstants() throws Exception {
        for (Map.Entry<Field, Object> e : constants.entrySet()) {
            if (e.getKey().getType() == AtomicInteger.class) {
                ((AtomicInteger) e.getKey().get(null)).set((Integer) e.getValue());
            } else {
                e.getKey().set(null, e.getValue());
            }
        }
    }

    /** Runs to their end the GCMIntentService starts that the stand-in's receiver asked for. */
    private void runGcm() {
        // The settle lets the broadcast receivers run first. The loop then drains every started
        // service, runs only the GCMIntentService ones, and waits for each to stop itself.
        Screens.settle(200);
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
                GCMIntentService service = Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1).get();
                Screens.waitFor(() -> shadowOf(service).isStoppedBySelf());
            }
        }
    }

    private Notification alert(String pdType, String symbol, String change, String title, String url, String type) {
        // Clearing earlier notifications makes get(0) below the one this alert posts.
        manager.cancelAll();
        // Setting the package keeps the broadcast within the app. Each alert's text is the symbol
        // plus " alert".
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("pdType", pdType).putExtra("symbol", symbol).putExtra("change", change)
                .putExtra("title", title).putExtra("text", symbol + " alert").putExtra("url", url).putExtra("type", type));
        runGcm();
        Screens.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private Activity open(Intent intent) {
        try {
            // Builds whatever Activity class the intent names, then allows 1.5 seconds for its
            // start-up work.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            Screens.settle(1500);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity tap(Notification n) {
        // The last intent of the saved stack is the one on top, which is the screen a tap shows.
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return open(intents[intents.length - 1]);
    }

    @Test
    public void withoutAValidIdTheAppRegistersAndTheAlertsServerGetsIt() throws Exception {
        // forceRegistration with an empty id makes MainActivity register. The id GCM returns must
        // end up in Constants and in the server's registrations log as "regid=<id>\tudid=<UDID>".
        Constants.forceRegistration = true;
        Constants.registrationId = "";
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isAlert", true)
                .putExtra("firsttime", true)).setup();
        runGcm();
        assertTrue(Screens.waitFor(() -> GCMRegistrar.isRegisteredOnServer(app)));
        String id = GCMRegistrar.getRegistrationId(app);
        assertEquals(id, Constants.registrationId);
        assertTrue(Files.readString(Path.of("target/stub-server/registrations.log")).contains("regid=" + id + "\tudid=" + UDID));
    }

    @Test
    public void aDeviceOnlyOnWifiRegistersToo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the mobile network and makes Wi-Fi the active one, then runs the same
        // registration checks.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        withoutAValidIdTheAppRegistersAndTheAlertsServerGetsIt();
    }

    @Test
    public void bootRegistersWhenNoIdIsStoredUnlessTheServerRefusedRegistrations() {
        // With requestTimeout at 99999999, boot sends no REGISTRATION broadcast. At 3000 it
        // registers, and the id starts with "local-".
        Constants.requestTimeout = 99999999;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runGcm();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> "com.google.android.c2dm.intent.REGISTRATION".equals(i.getAction())));
        Constants.requestTimeout = 3000;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runGcm();
        assertTrue(GCMRegistrar.getRegistrationId(app).startsWith("local-"));
    }

    @Test
    public void aRegistrationThatFailsThreeTimesIsTriedAgainLater() throws Exception {
        // No alerts server: each attempt fails at once; the waits between them are made short.
        Field random = NetworkOpsHelper.class.getDeclaredField("random");
        random.setAccessible(true);
        long seed = 0;
        // Finds the first seed whose first draw below 450000 is at most 20.
        while (new Random(seed).nextInt(450000) > 20) {
            seed++;
        }
        ((Random) random.get(null)).setSeed(seed);
        Constants.requestTimeout = 0;
        Constants.registrationId = "local-0123456789";
        StubServers.stop();
        try {
            // With the servers down and a zero timeout, every attempt fails. The update returns
            // false, leaves the app unregistered, and sets both re-registration flags.
            assertFalse(NetworkOpsHelper.updateRegistration(app, Constants.registrationId));
        } finally {
            StubServers.ensureStarted();
        }
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        assertTrue(Constants.needsReregistration && Constants.needToRegisterOnReboot);
    }

    @Test
    public void withoutADeviceIdTheAlertsPageIsNotOpened() {
        // With no ANDROID_ID and no saved udid, the alerts screen only shows the toast and starts
        // nothing.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        Constants.deviceUdid = null;
        Constants.registrationId = "local-0123456789";
        Activity alerts = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isAlert", true)
                .putExtra("firsttime", true)).setup().get();
        assertEquals("Unable to identify your device due to your security settings.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alerts).getNextStartedActivity());
    }

    @Test
    public void alertsTabOffersTheStickerThenOpensTheAlertsPageWithTheDevice() {
        // isFirstTime false lets FlashAct go on to HomeAct. Icon type 2 is set so that accepting
        // the sticker dialog can be seen to change it to 0.
        app.getSharedPreferences("MySettingsPrefs", 0).edit().putBoolean("isFirstTime", false).commit();
        UpdateNotificationConfig.getInstance().setIconType(2);
        Activity flash = Robolectric.buildActivity(FlashAct.class).setup().get();
        Screens.settle(1500);
        HomeAct home = (HomeAct) Screens.next(flash).get();
        runGcm();
        assertTrue(Screens.waitFor(() -> GCMRegistrar.isRegisteredOnServer(app)));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the Alerts tab (tab 3) goes through the sticker dialog and the
        // alert, then shows "Communication error." and finishes HomeAct.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.getTabHost().getTabWidget().getChildAt(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        assertEquals("Communication error.", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        home = Robolectric.buildActivity(HomeAct.class).setup().get();
        home.getTabHost().getTabWidget().getChildAt(3).performClick();
        // Accepting the sticker sets icon type 0 and enables the sticker. The alert's positive
        // button then starts MainActivity, which opens the alerts page with the udid, regid and
        // device name as query parameters.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_done).performClick();
        assertEquals(0, UpdateNotificationConfig.getInstance().getIconType());
        assertTrue(UpdateNotificationConfig.getInstance().isStickerEnabled());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        Intent alerts = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), alerts.getComponent().getClassName());
        Uri page = shadowOf(open(alerts)).getNextStartedActivity().getData();
        assertEquals("/KcastAlertsWeb/index.html", page.getPath());
        assertEquals(UDID, page.getQueryParameter("udid"));
        assertEquals(GCMRegistrar.getRegistrationId(app), page.getQueryParameter("regid"));
        assertEquals("Android - " + Constants.deviceName, page.getQueryParameter("dname"));
    }

    @Test
    public void anAlertIsPostedWithTheIconAndTitleOfItsCategory() {
        // The columns are pdType, symbol, change, title, url and type, followed by the expected
        // icon resource name and notification title.
        String[][] alerts = {
                // pdType, symbol, change, title, url, type; the icon and title shown
                { "Metals", "Gold", "up", "Gold alert", null, "int", "g1_r", "Gold alert" },
                { "Currency", "USD/ZAR", "down", "FX", null, "int", "curr2_zar_r", "CURRENCY" },
                { "London Fix", "Gold PM", "reach", "", null, "int", "london_fix_g", "LONDON FIX" },
                { "Market", "Markets", "reach", "Markets", null, "int", "curr_cad_r", "Markets" },
                { "News", "Breaking news", "reach", "Breaking", "https://data.example/news/a.html", "ext",
                        "kn_breaking_r", "Breaking" } };
        for (String[] a : alerts) {
            Notification n = alert(a[0], a[1], a[2], a[3], a[4], a[5]);
            // The icon is compared by resource entry name, so the test does not depend on resource
            // ids.
            assertEquals(a[6], app.getResources().getResourceEntryName(n.icon));
            assertEquals(a[7], n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(a[1] + " alert", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }

    @Test
    public void tappingAnAlertOpensWhatItsCategoryNames() {
        // A Silver metals alert opens HomeTab with group 0 and index 1 selected.
        HomeTab silver = (HomeTab) tap(alert("Metals", "Silver", "down", "", null, "int"));
        assertEquals(0, silver.selectedGroup);
        assertEquals(1, silver.selectedIndex);
        assertEquals("ZAR", ((Currencies) tap(alert("Currency", "USD/ZAR", "up", "", null, "int"))).markedCode);
        assertTrue(tap(alert("London Fix", "Gold PM", "reach", "", null, "int")) instanceof LondonFixAct);
        assertEquals(1, ((HomeAct) tap(alert("Market", "Markets", "reach", "", null, "int"))).getTabHost().getCurrentTab());
        // An int news alert with a url opens the news tab, tab 2, with a CommentariesWebView.
        HomeAct news = (HomeAct) tap(alert("News", "Commentaries", "reach", "", "x,https://data.example/news/a.html", "int"));
        assertEquals(2, news.getTabHost().getCurrentTab());
        assertTrue(news.getLocalActivityManager().getCurrentActivity() instanceof CommentariesWebView);

        // An ext news alert's content intent views the URL directly, and its first action is
        // titled "Read more... ".
        Notification breaking = alert("News", "Breaking news", "reach", "", "https://data.example/news/b.html", "ext");
        Intent article = shadowOf(breaking.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertEquals("https://data.example/news/b.html", article.getDataString());
        assertEquals("Read more... ", breaking.actions[0].title.toString());
    }

    @Test
    public void backFromAScreenAnAlertOpenedReturnsToItsHomeTab() {
        // Back from a screen an alert opened starts HomeAct on that screen's tab. Currencies
        // returns to tab 0, and the London fix screen returns to tab 1 with HomeAct left running.
        Activity currencies = tap(alert("Currency", "USD/ZAR", "up", "", null, "int"));
        currencies.findViewById(R.id.currencies_back).performClick();
        assertEquals(0, ((HomeAct) open(shadowOf(currencies).getNextStartedActivity())).getTabHost().getCurrentTab());
        Activity fix = tap(alert("London Fix", "Gold PM", "reach", "", null, "int"));
        fix.findViewById(R.id.main_profile_back).performClick();
        HomeAct home = (HomeAct) open(shadowOf(fix).getNextStartedActivity());
        assertEquals(1, home.getTabHost().getCurrentTab());
        assertFalse(home.isFinishing());
    }
}
