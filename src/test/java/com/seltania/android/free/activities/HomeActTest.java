/*
 * Drives HomeAct through Robolectric against stub servers that are started once per class. It
 * covers the five tabs and the More panel, a launch from a notification bundle, the interstitial's
 * once-per-launch limit, the options menus, the back key's exit dialog and a new intent delivered
 * while paused. Each test builds a fresh HomeAct with open and lets pending work run through
 * Screens.settle. It then clicks views or sends keys and reads the result from the tab host, the
 * local activity manager or the queue of started intents. The interstitial state is reset by hand
 * because it outlives a single HomeAct.
 */
package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;

import com.seltania.android.free.activities.settings.SettingsActivity;
import com.seltania.android.free.activities.utils.FinActivity;
import com.seltania.android.free.activities.utils.MoreTabsView;
import com.seltania.android.free.activities.utils.config.BannersData;
import com.seltania.android.free.activities.utils.config.ConfigData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** HomeAct's tabs and More menu, the interstitial, the options menus and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeActTest {

    @BeforeClass
    public static void startServer() {
        StubServers.ensureStarted();
    }

    /**
     * setup() takes the activity through create, start, resume and making it visible; the 300 ms
     * settle then lets tab contents and start-up work run before any assertion. A null intent
     * gives a plain launch.
     */
    static HomeAct open(Intent intent) {
        HomeAct home = Robolectric.buildActivity(HomeAct.class, intent).setup().get();
        Screens.settle(300);
        return home;
    }

    /**
     * The shadow keeps started intents in a queue and this takes the oldest, so each call returns
     * the next one and null once none is left; the tests rely on that null to prove nothing was
     * started.
     */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Sends a full press, down then up, as a hardware key would, so a handler acting on either
     * event sees it; the settle gives a dialog or a finish time to take effect.
     */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screens.settle(200);
    }

    @Test
    public void tabsSwitchAndMoreOpensItsMenuAboveTheTabBar() {
        HomeAct home = open(null);
        TabWidget tabs = home.getTabHost().getTabWidget();
        // Tabs by index are 0 Home, 1 Markets, 2 News, 3 alerts and 4 More; the first three are
        // checked through the activity each one hosts.
        assertEquals(5, tabs.getTabCount());
        assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof HomeTab);
        tabs.getChildTabViewAt(1).performClick();
        assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof MarketTabAct);
        tabs.getChildTabViewAt(2).performClick();
        assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof NewsTabAct);
        tabs.getChildTabViewAt(0).performClick();
        assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof HomeTab);

        View more = home.findViewById(R.id.moreTabsFeedback);
        // findViewById returns the Feedback item itself, so the loop climbs its parents to the
        // MoreTabsView panel, whose layout params carry the margin.
        while (!(more instanceof MoreTabsView)) {
            more = (View) more.getParent();
        }
        // The panel's bottom margin equals the tab bar's height, which keeps the opened menu just
        // above the bar instead of over it.
        assertEquals(tabs.getHeight(), ((ViewGroup.MarginLayoutParams) more.getLayoutParams()).bottomMargin);
        assertFalse(home.isMoreTabsVisible());
        tabs.getChildTabViewAt(4).performClick();
        assertTrue(home.isMoreTabsVisible());
        // Choosing an item both closes the panel and starts that screen, so More is clicked again
        // before each further item.
        home.findViewById(R.id.moreTabsFeedback).performClick();
        assertFalse(home.isMoreTabsVisible());
        assertEquals(FeedbackTabAct.class.getName(), started(home).getComponent().getClassName());
        tabs.getChildTabViewAt(4).performClick();
        home.findViewById(R.id.moreTabsSettings).performClick();
        Intent settings = started(home);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Settings in the More panel carries SETTINGS_INDEX 3; the -1 is only the fallback that
        // would show the extra missing.
        assertEquals(3, settings.getIntExtra("SETTINGS_INDEX", -1));
        tabs.getChildTabViewAt(4).performClick();
        home.findViewById(R.id.moreTabsAbout).performClick();
        assertEquals(AboutSeltaniaAct.class.getName(), started(home).getComponent().getClassName());
        tabs.getChildTabViewAt(4).performClick();
        // Two clicks in a row: the first opens the panel and the second closes it, so More
        // toggles.
        tabs.getChildTabViewAt(4).performClick();
        assertFalse(home.isMoreTabsVisible());
    }

    @Test
    public void marketsTabStillSwitchesWhenNewsCameFromANotification() {
        Bundle news = new Bundle();
        // A "homescreen" bundle with pdType 5 makes HomeAct open on tab 2, News; the test then
        // checks that tab 1 can still be chosen afterwards.
        news.putInt("pdType", 5);
        HomeAct home = open(new Intent(RuntimeEnvironment.getApplication(), HomeAct.class).putExtra("homescreen", news));
        assertEquals(2, home.getTabHost().getCurrentTab());
        home.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals(1, home.getTabHost().getCurrentTab());
        assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof MarketTabAct);
    }

    @Test
    public void interstitialShowsAtMostOncePerLaunch() {
        Context ctx = RuntimeEnvironment.getApplication();
        BannersData banners = ConfigData.getInstance(ctx).getBannersData(ctx);
        // The app's first config fetch brings the stub's interstitial slot.
        assertTrue(Screens.waitFor(() -> banners.getItems().containsKey("2:en")));
        // The once-per-launch state sits in HomeTab statics, not in a HomeAct, so it is cleared
        // first; otherwise an earlier open in the same process could already have used up the
        // showing.
        HomeTab.resetInterstitial();
        HomeAct first = open(null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.interstitialRoot).getVisibility());
        first.findViewById(R.id.interstitialClose).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.interstitialRoot).getVisibility());
        // A second HomeAct in the same process shows nothing once the first was closed; only
        // resetInterstitial lets it show again.
        assertEquals(View.GONE, open(null).findViewById(R.id.interstitialRoot).getVisibility());
        HomeTab.resetInterstitial();
        assertEquals(View.VISIBLE, open(null).findViewById(R.id.interstitialRoot).getVisibility());
    }

    @Test
    public void optionsMenusOpenFeedbackSettingsAndAbout() {
        HomeAct home = open(null);
        // Menu item ids 2, 3 and 4 are Feedback, Settings and About, as the titles read from the
        // shared menu below confirm.
        shadowOf((Activity) home).clickMenuItem(2);
        assertEquals(FeedbackTabAct.class.getName(), started(home).getComponent().getClassName());
        shadowOf((Activity) home).clickMenuItem(3);
        // HomeAct's own Settings item passes SETTINGS_INDEX 3, like the More panel and unlike the
        // shared menu checked below.
        assertEquals(3, started(home).getIntExtra("SETTINGS_INDEX", -1));
        shadowOf((Activity) home).clickMenuItem(4);
        assertEquals(AboutSeltaniaAct.class.getName(), started(home).getComponent().getClassName());

        // Other screens share MenuActivity's menu; its Settings opens the notification settings.
        EditIndicesTabAct screen = Robolectric.buildActivity(EditIndicesTabAct.class).setup().get();
        RoboMenu menu = new RoboMenu(screen);
        // onCreateOptionsMenu is called on a RoboMenu directly so the item titles can be read
        // without opening a menu.
        screen.onCreateOptionsMenu(menu);
        assertEquals("Feedback", menu.findItem(2).getTitle().toString());
        assertEquals("Settings", menu.findItem(3).getTitle().toString());
        assertEquals("About Seltania", menu.findItem(4).getTitle().toString());
        shadowOf(screen).clickMenuItem(3);
        Intent settings = started(screen);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Starting SettingsActivity without SETTINGS_INDEX is what tells the shared menu's
        // Settings apart from HomeAct's.
        assertFalse(settings.hasExtra("SETTINGS_INDEX"));
        shadowOf(screen).clickMenuItem(4);
        assertEquals(AboutSeltaniaAct.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void backOnATabAsksBeforeExiting() {
        HomeAct home = open(null);
        back(home);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // "No" dismisses the dialog and leaves the current tab's activity running; the null from
        // started proves no exit screen was launched.
        ask.findViewById(R.id.exit_dialog_no_button).performClick();
        Screens.settle(200);
        assertNull(started(home));
        assertFalse(home.getLocalActivityManager().getCurrentActivity().isFinishing());

        home.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
        // Clears the recorded dialogs so the null below shows that back with the More panel open
        // only closed the panel and asked nothing.
        ShadowAlertDialog.reset();
        back(home);
        assertFalse(home.isMoreTabsVisible());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        home.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        Screens.settle(300);
        // Kept so the test can prove afterwards that back did not change the tab and that "Yes"
        // finishes this very activity.
        Activity markets = home.getLocalActivityManager().getCurrentActivity();
        back(home);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(markets, home.getLocalActivityManager().getCurrentActivity());
        ask.findViewById(R.id.exit_dialog_yes_button).performClick();
        Screens.settle(200);
        // "Yes" starts FinActivity and marks the tab's activity as finishing.
        assertEquals(FinActivity.class.getName(), started(home).getComponent().getClassName());
        assertTrue(markets.isFinishing());
    }

    @Test
    public void alertsAsksAgainAfterItsExitDialogWasCancelled() {
        HomeAct home = open(null);
        View alerts = home.getTabHost().getTabWidget().getChildTabViewAt(3);
        // Choosing the alerts tab, index 3, itself brings up an exit dialog.
        alerts.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Backing out cancels the dialog; the second click must show a dialog again, so a
        // cancelled dialog does not count as answered.
        ask.onBackPressed();
        Screens.settle(100);
        assertFalse(ask.isShowing());
        alerts.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** As the platform does, a new intent reaches the screen between its pause and its resume. */
    @Test
    public void aNewIntentWithBackRestoresTheNormalNewsTab() {
        ActivityController<HomeAct> home = Robolectric.buildActivity(HomeAct.class).setup();
        Screens.settle(300);
        // Follows the platform's order of pause, new intent, resume; the "back" extra asks HomeAct
        // for the normal News tab.
        home.pause().newIntent(new Intent().putExtra("back", true)).resume();
        Screens.settle(800);
        // After acting on it, HomeAct no longer has the extra in its current intent, and it ends
        // on tab 2 with NewsTabAct current.
        assertFalse(home.get().getIntent().hasExtra("back"));
        assertEquals(2, home.get().getTabHost().getCurrentTab());
        assertTrue(home.get().getLocalActivityManager().getCurrentActivity() instanceof NewsTabAct);
    }
}
