package com.seltania.android.free.activities.utils;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.seltania.android.free.activities.utils.comm.CommUtils;

/**
 * Keeps the banner to its first page and sends every later, different URL to CommUtils.openUrl.
 */
public class AdBannerView$AdswebViewClient extends WebViewClient {

    public AdBannerView$AdswebViewClient(final AdBannerView banner) {
        super();
        this.banner = banner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webview, final String url) {
        webview.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(final WebView webview, final String url) {
        try {

            // Reapplies the same 320 dp width used when the view was built, once each page has
            // finished.
            final int width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 320, banner.getResources()
                            .getDisplayMetrics());

            if (banner.webView != null) {
                banner.webView.setLayoutParams(new RelativeLayout.LayoutParams(width,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
        super.onPageFinished(webview, url);
    }

    // Only the first page loads inside the banner; later loads are stopped
    // and a different URL is handed on to be opened
    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
    {
        // The first start records its URL; after that, a start for the same URL is only stopped.
        if (banner.loadCount < 1) {
            banner.loadCount++;
            banner.initialUrl = url;
        } else if (!url.equals(banner.initialUrl)) {
            view.stopLoading();
            CommUtils.openUrl(banner.context, url);
        } else {
            view.stopLoading();
        }
        super.onPageStarted(view, url, favicon);
    }

    /**
     * The owning banner, whose loadCount, initialUrl and context this client reads and writes.
     */
    final AdBannerView banner;
}
