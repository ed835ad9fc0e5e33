/*
 * Turns config lines into stored settings. Each parse method handles one line of its section,
 * writes the value through the ConfigData singleton and saves it immediately. fetch starts a
 * ConfigFetchTask on a new thread only when no fetch is running and a refresh is due. That task
 * writes section as it reads and clears fetching when it finishes.
 */
package com.seltania.android.free.activities.utils.config;

import android.content.Context;

import java.util.Hashtable;

public class ConfigFetcher {

    /**
     * Current section header, trimmed and lowercased, written by ConfigFetchTask as it reads.
     */
    String section = "";

    /**
     * True from the moment fetch starts a task until that task's finally block clears it.
     */
    boolean fetching = false;

    ConfigFetcher() {
    }

    /**
     * Builds the item from comma-separated country, metal, URL, title and flag. A malformed line
     * throws IllegalArgumentException, which stops the rest of the fetch.
     */
    final void parseBuyLink(Context context, String data) {
        BuyLinkItem buyLink = new BuyLinkItem(data);
        BuyLinkData.saveBuyLink(context, buyLink);
    }

    /**
     * Expects status, update URL and version separated by commas; the status is the value
     * checkPopups tests for 1 or 2.
     */
    final void parseUpdate(Context context, String data) {

        UpdateData item = new UpdateData();
        String[] temp = data.split(",");
        item.setStatus(Integer.parseInt(temp[0].trim()));
        item.setUpdateUrl(temp[1].trim());
        item.setVersion(temp[2].trim());
        ConfigData.getInstance(context).applyUpdateData(context, item);
    }

    /**
     * Expects type, count, kind and message. Because the line is split on every comma, any text
     * after a comma inside the message is dropped, and the message is kept untrimmed.
     */
    final void parseNotification(Context context, String data) {

        NotificationData item = new NotificationData();
        String[] temp = data.split(",");
        item.setNotifType(Integer.parseInt(temp[0].trim()));
        item.setCount(Integer.parseInt(temp[1].trim()));
        item.setKind(temp[2].toLowerCase().trim());
        item.setMessage(temp[3]);
        ConfigData.getInstance(context).applyNotificationData(context, item);
    }

    final void parsePopupFrequency(Context context, String data) {

        int freq = Integer.parseInt(data.trim());
        ConfigData.getInstance(context).getMiscData(context).setTimeout(freq);
        ConfigData.getInstance(context).saveMisc(context);
    }

    /**
     * The rate is stored as seconds, since isRefreshDue multiplies it by 1000.
     */
    final void parseRefreshRate(Context context, String data) {

        int rate = Integer.parseInt(data.trim());
        ConfigData.getInstance(context).getMiscData(context).setRefreshInterval(rate);
        ConfigData.getInstance(context).saveMisc(context);
    }

    final void parseData(Context context, String data) {

        String url = data.trim();
        ConfigData.getInstance(context).getMiscData(context).setBaseUrl(url);
        ConfigData.getInstance(context).saveMisc(context);
    }

    final void parseCharts(Context context, String data) {

        String url = data.trim();
        ConfigData.getInstance(context).getMiscData(context).setKcastUrl(url);
        ConfigData.getInstance(context).saveMisc(context);
    }

    final void parseBanners(Context context, String data) {

        // A base= line clears all banner entries, so it must come before the entries of its
        // section or they are lost; the five characters of base= are cut from the trimmed line.
        if (data.toLowerCase().startsWith("base=")) {
            String base = data.trim().substring(5);
            ConfigData.getInstance(context).getBannersData(context).setBaseUrl(base);
            ConfigData.getInstance(context).getBannersData(context).setItems(new Hashtable());
            ConfigData.getInstance(context).getBannersData(context).save(context);
        } else {
            // Example: home,fr,Label,img.png,1,2 stores key home:fr with enabled true and type
            // smartBanner. Lines with fewer than five fields fail on the array index and are
            // skipped by the catch.
            String[] temp = data.split(",");
            try {
                String key = temp[0];
                String language = temp[1];
                String label = temp[2];
                String url = temp[3];
                String enabled = temp[4];
                Integer type = 1;
                // The sixth field is optional; a missing type or 1 gives seltaniaAdmin, any other
                // value smartBanner.
                if (temp.length > 5) {
                    type = Integer.parseInt(temp[5].trim());
                }
                boolean eb = enabled.trim().equals("1");
                BannerItem item = new BannerItem(url, eb, language.toLowerCase(), key, label,
                        (type == 1) ? BannerItem.BannerType.seltaniaAdmin : BannerItem.BannerType.smartBanner);
                // The key keeps the language as written while the item stores it lowercased. The
                // whole table is saved again after each entry.
                ConfigData.getInstance(context).getBannersData(context).getItems().put(key + ":" + language, item);
                ConfigData.getInstance(context).getBannersData(context).save(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so two callers cannot both see fetching as false and start two tasks.
     */
    public synchronized void fetch(Context context) {

        if (!fetching && ConfigData.getInstance(context).isRefreshDue()) {
            fetching = true;

            ConfigFetchTask task = new ConfigFetchTask(this, context);
            new Thread(task).start();
        }
    }
}
