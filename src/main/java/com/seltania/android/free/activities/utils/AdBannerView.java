package com.seltania.android.free.activities.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

// Banner that shows an ad page in a web view
public class AdBannerView extends RelativeLayout {
	public Context context;
	public WebView webView;
	int loadCount = 0;
	String initialUrl;

	public AdBannerView(Context ctx,AttributeSet attrs) {
		super(ctx,attrs);

		if (!isInEditMode()) {

			attrs.getAttributeIntValue(3, 3);

			this.context = ctx;
			setGravity(Gravity.CENTER_HORIZONTAL);
			setBackgroundColor(0xFF353535);


			// The web view is fixed at 320 dp wide; for example, at a density of 2.0 this gives
			// 640 px, centred by the horizontal gravity set above.
			int width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 320, getResources()
					.getDisplayMetrics());

			webView = new WebView(context);
			webView.setLayoutParams(new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			webView.setBackgroundColor(0xFFFFFFFF);
			// Hide vertical scroll bar
			webView.setVerticalScrollBarEnabled(false);

			// Hide horizontal scroll bar
			webView.setHorizontalScrollBarEnabled(false);

			// The client counts page starts on this banner, so only the first page loads in place.
			webView.setWebViewClient(new AdBannerView$AdswebViewClient(this));

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			// A default font size of 1 shrinks any unstyled text in the page to the smallest size.
			webSettings.setDefaultFontSize(1);


			addView(webView);

		}
	}

	/**
	 * Sets the count back to zero so the next page start is taken as a new first load.
	 */
	public void resetLoadCount()
	{
		loadCount = 0;
	}

}
