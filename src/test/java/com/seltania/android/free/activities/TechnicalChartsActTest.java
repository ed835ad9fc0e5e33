/*
 * Checks that TechnicalChartsAct downloads each metal's chart into its cache directory and shows
 * it, and that once the server is stopped it shows cached charts and, for uncached ones, its
 * no-connection text. show() moves the metal spinner and waits until the activity reports that
 * metal and its progress bar has gone. A second test runs ImageDownloadTask by hand with one URL
 * string and checks the cache file it writes.
 */
package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.seltania.android.free.activities.utils.ImageDownloadTask;
import com.seltania.android.free.activities.utils.config.ConfigData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TechnicalChartsActTest {

    @BeforeClass
    public static void server() {
        StubServers.ensureStarted();
    }

    private static void show(TechnicalChartsAct act, int metal) {
        act.metalSpinner.setSelection(metal);
        // waitFor gives up after 15 s, so a chart that never finishes fails this assertion.
        assertTrue(Screens.waitFor(() -> act.selectedMetal == metal && act.progressBar.getVisibility() == View.GONE));
    }

    @Test
    public void chartsComeFromTheServerAndFromTheCacheOffline() {
        // a missing cache file decodes to null, as on a device
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        TechnicalChartsAct act = Robolectric.buildActivity(TechnicalChartsAct.class).setup().get();
        // Opening the screen fetches the chart at index 0, AU, without a spinner change.
        assertTrue(Screens.waitFor(() -> new File(act.getCacheDir(), "technicalAU_tech.gif").exists()));
        show(act, 1);
        assertEquals(View.VISIBLE, act.chartImage.getVisibility());
        assertTrue(new File(act.getCacheDir(), "technicalAG_tech.gif").length() > 0);

        StubServers.stop();
        try {
            // AU is cached from the first fetch, so it shows without the server.
            show(act, 0);
            assertEquals(View.VISIBLE, act.chartImage.getVisibility());
            assertEquals(View.GONE, act.noConnectionText.getVisibility());
            // Index 3 was never fetched, so nothing can be shown and the no-connection text
            // appears instead.
            show(act, 3);
            assertEquals(View.INVISIBLE, act.chartImage.getVisibility());
            assertEquals(View.VISIBLE, act.noConnectionText.getVisibility());
        } finally {
            // The server is restarted even on failure, so later tests in this JVM still reach it.
            StubServers.start();
        }
    }

    @Test
    public void aChartUrlGivenAsOneStringIsDownloaded() {
        TechnicalChartsAct act = Robolectric.buildActivity(TechnicalChartsAct.class).setup().get();
        // Waiting on the static flag keeps the initial AU download from overlapping the one
        // started below.
        assertTrue(Screens.waitFor(() -> !ImageDownloadTask.isDownloading));
        // The suffix's "**" is replaced by the symbol, and the cached file is named after it, here
        // technicalPT_tech.gif.
        String url = ConfigData.getInstance(act).getMiscData(act).getKcastUrl()
                + act.getString(R.string.technical_charts_url_suffix).replace("**", "PT");
        new ImageDownloadTask(act, act.progressBar, act.chartImage, act.noConnectionText).execute(url);
        assertTrue(Screens.waitFor(() -> !ImageDownloadTask.isDownloading));
        assertTrue(new File(act.getCacheDir(), "technicalPT_tech.gif").length() > 0);
    }
}
