/*
 * Checks how ConfigData is fetched through RestClient from a stub server started with chosen
 * options, saved, and reloaded after a simulated restart, and how the market and splash screens
 * react to the update status and popup message it holds. fetchConfig starts the stub server, drops
 * the ConfigData singleton by reflection and waits until a fetch sets the last-fetch time.
 * restart, forget and the static fetchConfig are reused by other test classes. The After method
 * forgets the singleton so each test begins with a fresh instance, and the AfterClass hook starts
 * the server again with no options for later classes.
 */
package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.seltania.android.free.activities.utils.comm.RestClient;
import com.seltania.android.free.activities.utils.config.ConfigData;
import com.seltania.android.free.activities.utils.config.MiscConfigData;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The config file from the stub server, the update prompts and the popup message it announces. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @AfterClass
    public static void plainServer() {
        StubServers.start();
    }

    @Test
    public void configIsFetchedWhenDueParsedAndKeptAcrossRestarts() throws Exception {
        // Starts the server with an optional update and a popup, then keeps the fetch stamp that
        // later requests are compared against.
        fetchConfig("--update=1", "--popup=Markets close early");
        ConfigData config = ConfigData.getInstance(context);
        MiscConfigData fetchedMisc = config.getMiscData(context);
        long fetched = fetchedMisc.getLastFetch();
        // A data request right after a fetch must not fetch the config again, so the stamp is
        // unchanged half a second later.
        RestClient.getInstance().fetch(context, "https://data.example/getCurrencies");
        Screens.settle(500);
        assertEquals(fetched, fetchedMisc.getLastFetch());
        // Moving the stamp back 3601 seconds, one more than the 3600-second refresh interval
        // checked below, makes the next request fetch again.
        fetchedMisc.setLastFetch(fetched - 3601000L);
        RestClient.getInstance().fetch(context, "https://data.example/getCurrencies");
        assertTrue(Screens.waitFor(() -> fetchedMisc.getLastFetch() > fetched));

        // Two restarts in a row show the parsed values are saved and read back, not only held in
        // memory, including the buy link kept in its own preferences.
        for (int run = 0; run < 2; run++) {
            config = restart(context);
            MiscConfigData misc = config.getMiscData(context);
            assertEquals("https://data.example/", misc.getBaseUrl());
            assertEquals("http://charts.example/live/", misc.getKcastUrl());
            assertEquals(3600, misc.getRefreshInterval());
            assertEquals("https://config.example/banners/", config.getBannersData(context).getBaseUrl());
            assertEquals("headlines.html", config.getBannersData(context).getBanner(context, "10").getUrl());
            assertEquals(1, config.getUpdateData().getStatus());
            assertEquals("https://config.example/update.html", config.getUpdateData().getUpdateUrl());
            assertEquals("Markets close early", config.getNotificationData().getMessage());
            assertTrue(config.getNotificationData().shouldNotify());
            assertEquals("https://config.example/buy/gold.html,Buy Gold,true",
                    context.getSharedPreferences("buy_links", 0).getString("US,gld", null));
        }
    }

    @Test
    public void optionalUpdateOpensTheUpdateOrSnoozesForThirtyDays() throws Exception {
        fetchConfig("--update=1");
        // Status 1 is the optional update: the market screen starts the optional prompt, and
        // Update now opens the update page and finishes the prompt.
        ActivityController<MarketTabAct> market = Robolectric.buildActivity(MarketTabAct.class).setup();
        Activity prompt = prompt(market, OptionalUpdateActivity.class);
        assertEquals(prompt.getString(R.string.optional_update_message), text(prompt));
        prompt.findViewById(R.id.updatenow).performClick();
        assertEquals("https://config.example/update.html", shadowOf(prompt).getNextStartedActivity().getDataString());
        assertTrue(prompt.isFinishing());

        // Each pause and resume of the market screen checks for prompts again; Back also dismisses
        // the prompt, after which none returns, even after a restart.
        prompt = prompt(market.pause().resume(), OptionalUpdateActivity.class);
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(prompt.isFinishing());
        restart(context);
        assertNull(prompt(market.pause().resume(), null));
        // A last check 29 days ago keeps the prompt away and one 31 days ago brings it back, which
        // bounds the snooze at thirty days.
        ConfigData.getInstance(context).getUpdateData().setLastChecked(System.currentTimeMillis() - 29L * 24 * 3600 * 1000);
        assertNull(prompt(market.pause().resume(), null));
        ConfigData.getInstance(context).getUpdateData().setLastChecked(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        prompt(market.pause().resume(), OptionalUpdateActivity.class);
    }

    @Test
    public void mandatoryUpdateHoldsTheSplash() throws Exception {
        // Status 2 is the mandatory update; the restart makes the splash read that config.
        fetchConfig("--update=2");
        restart(context);
        ActivityController<FlashAct> splash = Robolectric.buildActivity(FlashAct.class).setup();
        // After 1.5 seconds the splash has started only the mandatory prompt and has not finished,
        // so the app goes no further.
        Screens.settle(1500);
        Intent started = shadowOf((Activity) splash.get()).getNextStartedActivity();
        assertEquals(MandatoryUpdateActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf((Activity) splash.get()).getNextStartedActivity());
        assertFalse(splash.get().isFinishing());

        Activity prompt = Robolectric.buildActivity(MandatoryUpdateActivity.class, started).setup().get();
        assertEquals(prompt.getString(R.string.mandatory_update_message), text(prompt));
        prompt.findViewById(R.id.updatenow).performClick();
        assertEquals("https://config.example/update.html", shadowOf(prompt).getNextStartedActivity().getDataString());
        // Back on the mandatory prompt moves the task to the back and starts nothing.
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(prompt).isTaskMovedToBack());
        assertNull(shadowOf(prompt).getNextStartedActivity());
    }

    @Test
    public void popupMessageShowsOnce() throws Exception {
        fetchConfig("--popup=Markets close early");
        ActivityController<MarketTabAct> market = Robolectric.buildActivity(MarketTabAct.class).setup();
        Activity popup = prompt(market, NotificationActivity.class);
        assertEquals("Markets close early", text(popup));
        // Once OK is tapped the popup does not return on resume or after a restart, so its shown
        // state has to be saved.
        popup.findViewById(R.id.okbutton2).performClick();
        assertTrue(popup.isFinishing());
        assertNull(prompt(market.pause().resume(), null));
        restart(context);
        assertNull(prompt(market.pause().resume(), null));
    }

    /** Starts the stub server with these options and fetches its config into a fresh ConfigData. */
    private void fetchConfig(String... options) throws Exception {
        StubServers.start(options);
        fetchConfig(context);
    }

    /** Fetches the config through RestClient into a fresh ConfigData and waits until it is read. */
    static void fetchConfig(Context context) throws Exception {
        // The wait ends once the fresh instance's last-fetch time is non-zero.
        MiscConfigData misc = restart(context).getMiscData(context);
        RestClient.getInstance().fetch(context, "https://data.example/getCurrencies");
        assertTrue(Screens.waitFor(() -> misc.getLastFetch() != 0));
    }

    /** Drops the ConfigData of this process, as a restart of the app does; the next one loads the saved files. */
    static ConfigData restart(Context context) throws Exception {
        forget();
        return ConfigData.getInstance(context);
    }

    /** After each test, so that the next test's app does not start with this one's config. */
    @After
    public void forgetConfig() throws Exception {
        forget();
    }

    static void forget() throws Exception {
        // Reflection is needed because the field is private; if it is renamed, every caller of
        // forget fails with NoSuchFieldException.
        Field instance = ConfigData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Opens the prompt that the market screen started (null if none), checking its type. */
    private static Activity prompt(ActivityController<MarketTabAct> market, Class<? extends Activity> type) {
        // Waits 300 ms so that a prompt started during resume is recorded before the next started
        // activity is read.
        Screens.settle(300);
        ActivityController<? extends Activity> next = Screens.next(market.get());
        // Passing null as the type asserts that no activity was started.
        assertEquals(type, next == null ? null : next.get().getClass());
        return next == null ? null : next.get();
    }

    private static String text(Activity prompt) {
        return prompt.<TextView>findViewById(R.id.messageText).getText().toString();
    }
}
