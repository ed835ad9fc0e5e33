/*
 * Runs on a worker thread started by ConfigFetcher.fetch, downloads the config text with one HTTP
 * GET to the URL in the configUrl string resource, and reads it line by line. A bracketed header
 * line switches the current section held in the fetcher, and each other line is handed to that
 * section's parser. The fetch time is recorded only after the whole body has been read. The
 * fetcher's busy flag is cleared at the end in every case.
 */
package com.seltania.android.free.activities.utils.config;

import android.content.Context;
import android.util.Log;

import com.seltania.android.free.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class ConfigFetchTask implements Runnable {

    final ConfigFetcher fetcher;
    final Context context;

    ConfigFetchTask(ConfigFetcher target, Context con) {
        this.fetcher = target;
        this.context = con;
    }

    @Override
    public void run() {

        InputStream stream = null;
        BufferedReader reader = null;
        HttpURLConnection urlConnection = null;

        // Reset so a section left from an earlier run cannot claim lines before the first header.
        // Until a header is seen, lines match no branch and are dropped.
        fetcher.section = "";

        try {

            String configUrl = context.getString(R.string.configUrl);
            Log.e("TAG", "read the config" + configUrl);
            URL url = new URL(configUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            stream = urlConnection.getInputStream();

            reader = new BufferedReader(new InputStreamReader(stream));
            String line;

            while ((line = reader.readLine()) != null) {

                // Section headers are matched case-insensitively; section content is passed on unchanged
                String header = line.trim().toLowerCase();

                // A header line only switches the section and is never passed to a parser; for
                // example, " [Banners] " selects [banners].
                if (header.equals("[refresh rate]") ||
                        header.equals("[data]") ||
                        header.equals("[charts]") ||
                        header.equals("[banners]") ||
                        header.equals("[notification]") ||
                        header.equals("[update]") ||
                        header.equals("[popup frequency]") ||
                        header.equals("[buy_links]")) {
                    fetcher.section = header;
                } else if (fetcher.section.equals("[refresh rate]")) {
                    fetcher.parseRefreshRate(context, line);
                } else if (fetcher.section.equals("[data]")) {
                    fetcher.parseData(context, line);
                } else if (fetcher.section.equals("[charts]")) {
                    fetcher.parseCharts(context, line);
                } else if (fetcher.section.equals("[banners]")) {
                    fetcher.parseBanners(context, line);
                } else if (fetcher.section.equals("[notification]")) {
                    fetcher.parseNotification(context, line);
                } else if (fetcher.section.equals("[update]")) {
                    fetcher.parseUpdate(context, line);
                } else if (fetcher.section.equals("[popup frequency]")) {
                    fetcher.parsePopupFrequency(context, line);
                } else if (fetcher.section.equals("[buy_links]")) {
                    fetcher.parseBuyLink(context, line);
                }
            }

            // Reached only if no exception escaped reading or parsing. A parser that throws, such
            // as one given a malformed buy link line, ends the loop and skips this timestamp,
            // while lines already applied stay in place.
            ConfigData.getInstance(context).getMiscData(context).setLastFetch(System.currentTimeMillis());
            ConfigData.getInstance(context).saveMisc(context);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignore) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignore) {
                }
            }
            // Cleared in finally so that both success and failure let fetch start a new task
            // later.
            this.fetcher.fetching = false;
        }
    }
}
