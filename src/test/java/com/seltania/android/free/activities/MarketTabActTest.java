/*
 * Tests the markets tab, both hosted in HomeAct and built alone. One test checks its list rows and
 * the screens they start. Others check how refreshBanner() chooses between the web banner and a
 * smart banner ad from ConfigData's banner items. Another shows that the banner poll stops while
 * the tab is paused and starts again on resume. The last checks that a new intent delivered
 * between pause and resume is read. Config items and Constants fields are static and outlive a
 * test, so the tests that change them put them back in finally blocks.
 */
package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.seltania.android.free.activities.alerts.Constants;
import com.seltania.android.free.activities.utils.AdBannerView;
import com.seltania.android.free.activities.utils.config.BannerItem;
import com.seltania.android.free.activities.utils.config.ConfigData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class MarketTabActTest {

    @BeforeClass
    public static void server() {
        // The banner URL and the fetched data come from the servers StubServers runs, so these
        // must be up before any tab is built.
        StubServers.ensureStarted();
    }

    @Test
    public void marketsTabListsItsScreensAndShowsTheConfigWebBanner() {
        HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
        // Tab 1 is the markets tab. Its activity runs under the host's LocalActivityManager, so it
        // is reached through getCurrentActivity().
        home.switchToTab(1);
        MarketTabAct market = (MarketTabAct) home.getLocalActivityManager().getCurrentActivity();
        AdBannerView banner = market.findViewById(R.id.webview);
        // The banner loads asynchronously, so the test waits until the WebView has loaded a URL
        // before checking which one.
        assertTrue(Screens.waitFor(() -> shadowOf(banner.webView).getLastLoadedUrl() != null));

        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("https://config.example/banners/market.html", shadowOf(banner.webView).getLastLoadedUrl());
        ListView list = market.findViewById(R.id.list);
        // The expected screens follow the row order of R.array.market_entries.
        Class<?>[] screens = {LondonFixAct.class, MiningStocksAct.class, Currencies.class, TechnicalChartsAct.class};
        assertEquals(screens.length, list.getCount());
        for (int row = 0; row < screens.length; row++) {
            View view = list.getAdapter().getView(row, null, list);
            assertEquals(market.getResources().getStringArray(R.array.market_entries)[row],
                    ((TextView) view.findViewById(R.id.text)).getText().toString());
            // getNextStartedActivity() consumes the intent, so each row's check sees only the
            // activity that row started.
            list.performItemClick(view, row, row);
            assertEquals(screens[row].getName(), shadowOf(market).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aSmartBannerSlotShowsTheAdInsteadOfTheWebBanner() {
        // The tab is only created, not resumed, so the test calls refreshBanner() itself to apply
        // the item put below.
        MarketTabAct market = Robolectric.buildActivity(MarketTabAct.class).create().get();
        // Banner items are keyed as "slot:language". A smartBanner entry under "3:en" is what
        // switches this tab to an ad.
        ConfigData.getInstance(market).getBannersData(market).getItems().put("3:en",
                new BannerItem("unit", true, "en", "3", "Market", BannerItem.BannerType.smartBanner));

        market.refreshBanner();

        ViewGroup slot = market.findViewById(R.id.smartBannerContainer);
        // The ad view is the last child of the container.
        PublisherAdView ad = (PublisherAdView) slot.getChildAt(slot.getChildCount() - 1);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getText().toString().startsWith("Ad"));
        // When the ad shows, the web banner is hidden.
        assertEquals(View.GONE, market.findViewById(R.id.webview).getVisibility());
    }

    @Test
    public void theBannerPollStopsWhileTheTabIsPausedAndStartsAgainOnResume() {
        Context ctx = RuntimeEnvironment.getApplication();
        Hashtable items = ConfigData.getInstance(ctx).getBannersData(ctx).getItems();
        // The configured item is kept aside so the finally block can restore the singleton to its
        // earlier state.
        Object configured = items.remove("3:en");
        try {
            ActivityController<MarketTabAct> tab = Robolectric.buildActivity(MarketTabAct.class).setup();
            ViewGroup slot = tab.get().findViewById(R.id.smartBannerContainer);
            PublisherAdView ad = (PublisherAdView) slot.getChildAt(slot.getChildCount() - 1);
            tab.pause();
            items.put("3:en", new BannerItem("unit", true, "en", "3", "Market", BannerItem.BannerType.smartBanner));
            // The tab stays paused for 2.5 seconds after the item appears. A null ad unit
            // afterwards shows that no poll picked the item up in that time.
            Screens.settle(2500);
            assertNull(ad.getAdUnitId());
            tab.resume();
            // After resume, the poll finds the item and sets the ad unit.
            assertTrue(Screens.waitFor(() -> ad.getAdUnitId() != null));
        } finally {
            // Restores the earlier entry, or removes the test's entry if the key was absent
            // before.
            if (configured != null) items.put("3:en", configured); else items.remove("3:en");
        }
    }

    /** As the platform does, a new intent reaches the tab between its pause and its resume. */
    @Test
    public void aNewIntentIsReadForItsHomescreenBundleAndItsNewsLink() {
        // The tab is set up once and reused, so each delivery below goes through the pause,
        // newIntent, resume order.
        ActivityController<MarketTabAct> tab = Robolectric.buildActivity(MarketTabAct.class).setup();
        Bundle alert = new Bundle();
        alert.putInt("group", 5);
        try {
            // A homescreen bundle on resume resets failedAttempts from 1 to 0. Repeating the same
            // intent must leave it at 0.
            Constants.failedAttempts.set(1);
            tab.pause().newIntent(new Intent().putExtra("homescreen", alert)).resume();
            assertEquals(0, Constants.failedAttempts.get());
            tab.pause().newIntent(new Intent().putExtra("homescreen", alert)).resume();
            assertEquals(0, Constants.failedAttempts.get());

            // A newsIndex extra makes the tab start PressReleases and finish itself.
            tab.pause().newIntent(new Intent().putExtra("newsIndex", 702)).resume();
            assertEquals(PressReleases.class.getName(), shadowOf(tab.get()).getNextStartedActivity().getComponent().getClassName());
            assertTrue(tab.get().isFinishing());
        } finally {
            // Puts back the statics this test changed.
            Constants.failedAttempts.set(0);
            Constants.lastSelection = -1;
        }
    }
}
