package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.seltania.android.free.activities.utils.AdBannerView;
import com.seltania.android.free.activities.utils.config.BannerItem;
import com.seltania.android.free.activities.utils.config.ConfigData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketTabActTest {

    @BeforeClass
    public static void server() {
        StubServers.ensureStarted();
    }

    @Test
    public void marketsTabListsItsScreensAndShowsTheConfigWebBanner() {
        HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
        home.switchToTab(1);
        MarketTabAct market = (MarketTabAct) home.getLocalActivityManager().getCurrentActivity();
        AdBannerView banner = market.findViewById(R.id.webview);
        assertTrue(Screens.waitFor(() -> shadowOf(banner.webView).getLastLoadedUrl() != null));

        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("https://config.example/banners/market.html", shadowOf(banner.webView).getLastLoadedUrl());
        ListView list = market.findViewById(R.id.list);
        Class<?>[] screens = {LondonFixAct.class, MiningStocksAct.class, Currencies.class, TechnicalChartsAct.class};
        assertEquals(screens.length, list.getCount());
        for (int row = 0; row < screens.length; row++) {
            View view = list.getAdapter().getView(row, null, list);
            assertEquals(market.getResources().getStringArray(R.array.market_entries)[row],
                    ((TextView) view.findViewById(R.id.text)).getText().toString());
            list.performItemClick(view, row, row);
            assertEquals(screens[row].getName(), shadowOf(market).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aSmartBannerSlotShowsTheAdInsteadOfTheWebBanner() {
        MarketTabAct market = Robolectric.buildActivity(MarketTabAct.class).create().get();
        ConfigData.getInstance(market).getBannersData(market).getItems().put("3:en",
                new BannerItem("unit", true, "en", "3", "Market", BannerItem.BannerType.smartBanner));

        market.refreshBanner();

        ViewGroup slot = market.findViewById(R.id.smartBannerContainer);
        PublisherAdView ad = (PublisherAdView) slot.getChildAt(slot.getChildCount() - 1);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getText().toString().startsWith("Ad"));
        assertEquals(View.GONE, market.findViewById(R.id.webview).getVisibility());
    }
}
