package com.seltania.android.free.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.seltania.android.free.activities.utils.AdBannerView;
import com.seltania.android.free.activities.utils.config.BannerItem;
import com.seltania.android.free.activities.utils.config.BannerItem.BannerType;
import com.seltania.android.free.activities.utils.config.BannersData;
import com.seltania.android.free.activities.utils.config.ConfigData;

/**
 * Full-window ad over the home screen (the kb_view layout). It shows the config banner of its slot
 * at most once per launch, stays up across a rotation, and closes with its button.
 */
public class InterstitialView {

	/** Banner slot of the interstitial in the config's [banners] section. */
	static final String BANNER_SLOT = "2";

	/** Set once the interstitial has been shown; cleared by HomeTab.resetInterstitial(). */
	static boolean shownThisLaunch = false;

	private View root;
	private AdBannerView bannerView;
	private ViewGroup adContainer;
	private PublisherAdView adView;

	/**
	 * Finds the views of the inflated kb_view layout and shows the interstitial when it was up
	 * before a recreation or has not been shown since the last launch.
	 */
	public void initViews(Activity activity, Bundle savedInstanceState) {
		// Null when the activity's layout has no interstitial; every other field then stays null,
		// and saveState records the interstitial as not shown.
		root = activity.findViewById(R.id.interstitialRoot);
		if (root == null) {
			return;
		}
		bannerView = (AdBannerView) root.findViewById(R.id.interstitialBanner);
		adContainer = (ViewGroup) root.findViewById(R.id.interstitialAdContainer);
		root.findViewById(R.id.interstitialClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides it: shownThisLaunch stays set, and saveState now records false, so
				// neither a rotation nor a rebuilt screen brings it back.
				root.setVisibility(View.GONE);
			}
		});

		// wasVisible lets a recreation show it again although shownThisLaunch is already true.
		boolean wasVisible = savedInstanceState != null && savedInstanceState.getBoolean("interstitialVisible", false);
		// loadBanner runs only when the first test passes, so a shown interstitial makes no new ad
		// request.
		if ((wasVisible || !shownThisLaunch) && loadBanner(activity)) {
			root.setVisibility(View.VISIBLE);
			shownThisLaunch = true;
		} else {
			root.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the slot's banner, as a smart ad or as a web page; false when the config has no
	 * enabled banner for the slot.
	 */
	private boolean loadBanner(Activity activity) {
		BannersData data = ConfigData.getInstance(activity).getBannersData(activity);
		BannerItem banner = data.getBanner(activity, BANNER_SLOT);
		if (banner == null || !banner.show() || banner.getUrl() == null) {
			return false;
		}
		if (banner.getType() == BannerType.smartBanner) {
			bannerView.setVisibility(View.GONE);
			adContainer.setVisibility(View.VISIBLE);
			// Created once per instance, so the container never holds more than one ad view.
			if (adView == null) {
				adView = new PublisherAdView(activity);
				adContainer.addView(adView);
			}
			adView.setAdUnitId(banner.getUrl());
			adView.setAdSizes(AdSize.BANNER);
			adView.loadAd(new PublisherAdRequest.Builder().build());
		} else {
			adContainer.setVisibility(View.GONE);
			bannerView.setVisibility(View.VISIBLE);
			bannerView.resetLoadCount();
			// Banner URLs are relative to the base URL of the banner config.
			bannerView.webView.loadUrl(data.getBaseUrl() + banner.getUrl());
		}
		return true;
	}

	/** Records whether the interstitial is up, so a recreated screen shows it again. */
	public void saveState(Bundle outState) {
		outState.putBoolean("interstitialVisible", root != null && root.getVisibility() == View.VISIBLE);
	}
}
