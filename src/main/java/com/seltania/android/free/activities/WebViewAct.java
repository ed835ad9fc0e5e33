package com.seltania.android.free.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.seltania.android.free.activities.utils.AdBannerView;
import com.seltania.android.free.activities.utils.config.BannerItem;
import com.seltania.android.free.activities.utils.config.BannerItem.BannerType;
import com.seltania.android.free.activities.utils.config.BannersData;
import com.seltania.android.free.activities.utils.config.ConfigData;

/**
 * Shows one article, given by the "News_URL" launch extra, in a web view, with the banner of the
 * "SpotNumber" extra below it.
 */
public class WebViewAct extends MenuActivity {

    /**
     * The "loading" dialog of the page being opened. Static so that HomeAct can close it when it
     * rebuilds the news tab.
     */
    public static ProgressDialog progressDialog;
    /**
     * Built in onCreate and added to webContainer; subclasses may detach it and set it to null.
     */
    protected WebView webView;
    protected ViewGroup webContainer;
    private PublisherAdView adView;
    private AdBannerView bannerView;
    String newsUrl = "";
    String newsLabel = "";
    /**
     * -1 when the extra is missing; loadBanner then looks up slot "-1".
     */
    int spotNumber = -1;

    /**
     * Shows the configured banner for this spot, either as a publisher ad or as a web page in
     * bannerView; does nothing when no banner is configured or no ad container exists.
     */
    private void loadBanner(int spotNumber)
    {
        BannersData bannersData = ConfigData.getInstance(this).getBannersData(this);
        // The slot key is the spot number as text, e.g. 3 becomes "3".
        BannerItem bannerItem = bannersData.getBanner(this, "" + spotNumber);
        // Without an ad container adView is null, so no banner of either type is shown.
        if (bannerItem != null && adView != null)
        {
            if (bannerItem.getType() == BannerType.smartBanner)
            {
                bannerView.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);
                // The ad unit is set and requested only once per view; later calls only switch the
                // visibility.
                if (TextUtils.isEmpty(adView.getAdUnitId()))
                {
                    adView.setAdUnitId(bannerItem.getUrl());
                    adView.setAdSizes(AdSize.SMART_BANNER);
                    adView.loadAd(new PublisherAdRequest.Builder().build());
                }
            }
            else
            {
                adView.setVisibility(View.GONE);
                bannerView.setVisibility(View.VISIBLE);
                String uri = bannerItem.getUrl();
                if (uri != null)
                {
                    bannerView.resetLoadCount();
                    // Banner URLs are stored relative to the base URL from the banner config.
                    bannerView.webView.loadUrl(bannersData.getBaseUrl() + uri);
                }
            }
        }
    }

    /**
     * The extra is "url,,label", as the news lists, the pushes and HomeAct write it.
     */
    private void readNewsUrl(String extra)
    {
        if (extra == null)
            return;
        // "u,,Title" gives newsUrl "u" and newsLabel "Title". Without ",," the whole string is the
        // URL. "u,," gives a label of "", because split drops trailing empty parts.
        String[] parts = extra.split(",,");
        newsUrl = parts[0].trim();
        newsLabel = parts.length > 1 ? parts[1].trim() : "";
    }

    /**
     * Does nothing when no dialog is open. An exception from dismiss is printed, and the reference
     * is still cleared so the next call starts clean.
     */
    static void dismissProgress()
    {
        if (progressDialog != null)
        {
            try
            {
                progressDialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_act);
        webContainer = (ViewGroup) findViewById(R.id.webContainer);
        bannerView = (AdBannerView) findViewById(R.id.webView);
        // The ad container is optional per layout; adView is built only when it exists.
        if (findViewById(R.id.adView) != null)
        {
            adView = new PublisherAdView(this);
            ((ViewGroup) findViewById(R.id.adView)).addView(adView);
        }

        readNewsUrl(getIntent().getStringExtra("News_URL"));
        spotNumber = getIntent().getIntExtra("SpotNumber", -1);
        Log.e("WebViewAct", "News URL is " + newsUrl);

        ((TextView) findViewById(R.id.newsTitle)).setText(newsLabel);

        // Created here rather than in the layout, so that it can be detached from its container
        // and dropped when the screen closes.
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view; the dialog closes once the page has loaded or failed.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                dismissProgress();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                dismissProgress();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webContainer.addView(webView);

        loadBanner(spotNumber);

        // Inside HomeAct's tabs this is a child activity; the dialog needs the parent's window.
        Activity owner = getParent() != null ? getParent() : this;
        // Only one static reference is kept, so an older dialog is closed first; once overwritten,
        // it could no longer be dismissed through it.
        dismissProgress();
        // Indeterminate and cancelable: Back closes the dialog but leaves the page loading.
        progressDialog = ProgressDialog.show(owner, "", getString(R.string.web_view_loading), true, true);

        webView.loadUrl(newsUrl);
    }

    /**
     * As HomeAct's News tab (an article opened from a news alert), Back brings HomeAct back with
     * "back", which rebuilds its tabs with the normal News tab, instead of closing the app.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && isChild())
        {
            Intent home = new Intent(this, HomeAct.class);
            // CLEAR_TOP drops any activities above an existing HomeAct in the task.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.putExtra("back", true);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        // Closes the dialog so it does not outlive this screen's window.
        dismissProgress();
        // A subclass may already have dropped the view and set it to null.
        if (webView != null)
        {
            if (webContainer != null)
            {
                // The WebView is detached from its container before destroy(), so it is not
                // attached when destroyed.
                webContainer.removeAllViews();
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
