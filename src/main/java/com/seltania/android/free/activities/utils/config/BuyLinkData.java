package com.seltania.android.free.activities.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for retrieving buy link data.
 */
public class BuyLinkData {

    /**
     * Mapping between coins composite names in the config file to the corresponding metal names used within Seltania.
     */
    private static Map metalCodes;

    static {
        // Config metal codes on the left, the short names used as part of SharedPreferences keys
        // on the right.
        Map m = new HashMap<String, String>();
        m.put("AU", "gld");
        m.put("AG", "slv");
        m.put("PD", "pal");
        m.put("PT", "pla");
        m.put("RH", "rho");
        metalCodes = Collections.unmodifiableMap(m);
    }

    /**
     * Returns the BuyLinkItem object for the specified parameters.
     *
     * @param country    Country code
     * @param coinKey    Coin/Metal key
     * @return BuyLinkItem object when Buy link is found for the specified parameters, otherwise null
     */
    public static BuyLinkItem getBuyLink(Context context, String country, String coinKey) {
        // Keys are "country,metal", e.g. "US,gld" for country "US" and coinKey "AU"; an unknown
        // coinKey yields "US,null" and so finds nothing.
        SharedPreferences buyLinkStore = context.getSharedPreferences("buy_links", Context.MODE_PRIVATE);
        String key = country + "," + metalCodes.get(coinKey);
        String val = buyLinkStore.getString(key, null);

        return (val != null)
                ? new BuyLinkItem(key, val)
                : null;
    }

    /**
     * Saves buy link specified by <code>buyLinkItem</code> during config update phase.
     *
     * @param buyLinkItem Buy link item that should be saved
     */
    public static void saveBuyLink(Context context, BuyLinkItem buyLinkItem) {
        SharedPreferences buyLinkStore = context.getSharedPreferences("buy_links", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = buyLinkStore.edit();
        editor.putString(buyLinkItem.getKey(), buyLinkItem.getValue());
        // apply() writes asynchronously, so a read right after returns the in-memory value but the
        // disk write may still be pending.
        editor.apply();
    }
}
