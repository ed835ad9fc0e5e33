/*
 * A banner layout that centers a 320 dp wide web view on a dark background and runs the ad page
 * with JavaScript on. Its web view client shares loadCount and initialUrl with the banner. The
 * first page to start loading stays inside the banner. Every later navigation is stopped, and if
 * it goes to a different URL it is handed to CommUtils.openUrl. Calling resetLoadCount lets the
 * next page load in the banner again.
 */
package com.seltania.android.free.activities.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.seltania.android.free.activities.utils.comm.CommUtils;

// Banner that shows an ad page in a web view
public class AdBannerView extends RelativeLayout {
	public Context context;
	public WebView webView;
	int loadCount = 0;
	String initialUrl;

	public AdBannerView(Context ctx,AttributeSet attrs) {
		super(ctx,attrs);

		// In the layout editor's preview the web view is never built, so context and webView stay
		// null there.
		if (!isInEditMode()) {

			this.context = ctx;
			setGravity(Gravity.CENTER_HORIZONTAL);
			setBackgroundColor(0xFF353535);


			// Converts 320 dp to pixels for the current screen; at a density of 2.0 this gives 640
			// px.
			int width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 320, getResources()
					.getDisplayMetrics());

			webView = new WebView(context);
			webView.setLayoutParams(new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			webView.setBackgroundColor(Color.WHITE);
			// Hide vertical scroll bar
			webView.setVerticalScrollBarEnabled(false);

			// Hide horizontal scroll bar
			webView.setHorizontalScrollBarEnabled(false);

			// The client keeps a reference to this banner so it can read and update loadCount and
			// initialUrl.
			webView.setWebViewClient(new AdsWebViewClient(this));

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultFontSize(1);


			addView(webView);

		}
	}

	/**
	 * After a reset, the next page start is again treated as the first one and becomes the new
	 * initialUrl.
	 */
	public void resetLoadCount()
	{
		loadCount = 0;
	}

	static class AdsWebViewClient extends WebViewClient {

		AdsWebViewClient(final AdBannerView banner) {
			super();
			this.banner = banner;
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView webview, final String url) {
			// Every link is loaded in this same web view and true is returned, so the system does
			// not open a handler of its own; onPageStarted then decides whether the load goes on.
			webview.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(final WebView webview, final String url) {
			try {

				// The 320 dp width is applied again after each page finishes; any exception is
				// only printed, so super.onPageFinished is still reached.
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
			if (banner.loadCount < 1) {
				banner.loadCount++;
				banner.initialUrl = url;
			} else if (!url.equals(banner.initialUrl)) {
				view.stopLoading();
				CommUtils.openUrl(banner.context, url);
			} else {
				// A reload of the first URL is stopped too, so the banner keeps its page until
				// resetLoadCount is called.
				view.stopLoading();
			}
			super.onPageStarted(view, url, favicon);
		}

		final AdBannerView banner;
	}
}
