/*
 * Shows a four-row menu screen whose title, icons, row labels and row targets depend on the
 * "isMarket" intent extra, and opens a detail screen or a web link when a row is tapped. onResume
 * starts a Timer that calls refreshBanner on the UI thread every 2000 ms until a banner config
 * entry exists for key "3" (market) or "8" (news), then shows either the PublisherAdView or the
 * AdBannerView web banner. onResume, onNewIntent and onPause read and change static flags in
 * Constants around the "homescreen" and "newsIndex" intent extras; a non-zero "newsIndex" forwards
 * to a news screen and finishes this one. Back either collapses HomeAct's extra tabs or asks
 * whether to exit.
 */
package com.seltania.android.free.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.seltania.android.free.activities.alerts.Constants;
import com.seltania.android.free.activities.alerts.MainActivity;
import com.seltania.android.free.activities.utils.AdBannerView;
import com.seltania.android.free.activities.utils.ExitDialogHelper;
import com.seltania.android.free.activities.utils.ExitDialogHelper.OnExitListener;
import com.seltania.android.free.activities.utils.FinActivity;
import com.seltania.android.free.activities.utils.NetworkUtil;
import com.seltania.android.free.activities.utils.config.BannerItem;
import com.seltania.android.free.activities.utils.config.BannerItem.BannerType;
import com.seltania.android.free.activities.utils.config.BannersData;
import com.seltania.android.free.activities.utils.config.ConfigData;

import java.util.Timer;
import java.util.TimerTask;

public class MarketTabAct extends TrackedActivity implements OnItemClickListener, OnExitListener {

	/**
	 * Read once in onCreate from the "isMarket" extra, default true; it picks the adapter's icons
	 * and titles, the banner key, the title text and the onItemClick branch.
	 */
	boolean isMarket;
	private TextView titleView;
	private ListView listView;
	String[] marketTitles, nonMarketTitles;
	/**
	 * Indexed by list position 0 to 3, so this array, nonMarketIcons and both title arrays need at
	 * least as many entries as MarketListAdapter.getCount returns.
	 */
	int[] marketIcons = new int[]{R.drawable.g2,R.drawable.g5, R.drawable.ic_currencies, R.drawable.ic_charts};
	private int[] unusedIcons = new int[]{R.drawable.g2,R.drawable.g5, R.drawable.ic_currencies,R.drawable.graph,R.drawable.ic_charts};
	
	int[] nonMarketIcons = new int[]{R.drawable.ic_newsheadlines, R.drawable.ic_commentaries, R.drawable.ic_indepth, R.drawable.ic_pressreleases};
	
	private AdBannerView bannerView;
	private PublisherAdView adView;
	PublisherAdRequest adRequest;
	/**
	 * Set after the first web banner URL load so later refreshBanner calls do not reload it;
	 * nothing in this class sets it back to false.
	 */
	private boolean bannerLoaded;
	/**
	 * Stays null until refreshBanner finds a banner in the config.
	 */
	public BannerItem currentBanner = null;
	
	/**
	 * Created in onResume and cancelled and cleared by onPause or by refreshBanner once a banner
	 * is found; null while no poll runs.
	 */
	Timer refreshTimer;
	NotificationManager notificationManager;
	
	@Override
	public void onCreate(Bundle bundle) 
	{
		// Fetched before super.onCreate; used to cancel all notifications when no network is
		// found.
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		super.onCreate(bundle);
		setContentView(R.layout.main_market);

		isMarket = getIntent().getBooleanExtra("isMarket", true);
		
		titleView = (TextView)findViewById(R.id.txt_title);
		// The ad view exists only when the layout has this container; refreshBanner shows no
		// banner at all while adView is null.
		if(findViewById(R.id.smartBannerContainer) != null){
			adView = new PublisherAdView(this);
			adView.setAdSizes(AdSize.BANNER);
			ViewGroup rl = (ViewGroup) findViewById(R.id.smartBannerContainer);
			rl.addView(adView);
		}
		bannerView = (AdBannerView) findViewById(R.id.webview);
		marketTitles = getResources().getStringArray(R.array.market_entries);
		secondaryTitles = getResources().getStringArray(R.array.market_secondaryentries);
		nonMarketTitles = getResources().getStringArray(R.array.news_entries);
		listView = (ListView)findViewById(R.id.list);
		listView.setScrollingCacheEnabled(false);
		// The adapter reads isMarket and the title arrays when rows are drawn, so those must be
		// set before this line.
		listView.setAdapter(new MarketListAdapter());	
		listView.setOnItemClickListener(this);

		// When started with "isAlert" true, MainActivity opens straight away on top of this
		// screen; FLAG_ACTIVITY_SINGLE_TOP reuses it if it is already on top.
		isAlert = getIntent().getBooleanExtra("isAlert", false);
		if(isAlert){
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
		startActivity(intent);
		}
	}

	// Land on Market Tab
	@Override
	protected void onResume() 
	{
		// Banner Loader
		TimerTask refreshTask = new TimerTask() {
			@Override
			public void run() {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshBanner();

					}
				});

			}
		};
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = new Timer();
		// Polls every 2000 ms, starting at once, until refreshBanner finds a banner and cancels
		// the timer, or onPause cancels it.
		refreshTimer.scheduleAtFixedRate(refreshTask, 0, 2000);
		// Pop Up window Loader
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Any exception from the popup check is printed and dropped so it cannot stop the
				// rest of onResume.
				try {
					ConfigData.getInstance(MarketTabAct.this).checkPopups(MarketTabAct.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 10);

		Log.e("Market onResume", "grp, round trip, alertStop are:="+Constants.groupIndex + ", "+Constants.retryCount
				+", "+Constants.loggedIn);

		int frmFrag = getIntent().getIntExtra("newsIndex", 0);	
		if(frmFrag!=0)
		{
			Log.e("Market onResume1", "has newIndex=701  ");
		}
		
        BannersData data = ConfigData.getInstance(this).getBannersData(this);
		// These lookups only log the banner URL; if getBanner returns null, getUrl throws and the
		// catch absorbs it, after the title has already been set.
		try {
			if(isMarket) {
				titleView.setText(R.string.lbl_market);
				BannerItem mbanner = data.getBanner(this, "3");
				String murl = mbanner.getUrl();
				Log.e("isMarket in Martket", "Banner URL  is "+murl);
			}
			else {					
				titleView.setText(R.string.lbl_news);
				BannerItem nbanner = data.getBanner(this, "8");
				String murl = nbanner.getUrl();
				Log.e("NOT isMarket in Martket", "Banner URL  is "+murl);	
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		// Consumes the update flag once and clears the stored group index with it.
		if (Constants.updateAvailable){
			Constants.updateAvailable = false;
			Constants.groupIndex= null;
		}
		
		super.onResume();
		
		if(NetworkUtil.getNetworkType(this) != NetworkUtil.noNetworkType){
			// Values 703, 701 and 702 map to rows 0, 2 and 3. Setting lastSelection to 5 forces
			// onItemClick into its news branch even when isMarket is true; for example 701 gives
			// position 2 and opens Commentaries. Any non-zero value resets the flags and finishes
			// this screen.
			int newsIndex = getIntent().getIntExtra("newsIndex", 0);
			if(newsIndex != 0)
			{
				Log.e("arrow back WebView", "index is "+newsIndex);
				Constants.groupIndex = null;	
				Constants.offlineMode=false;
				Constants.retryCount = 0;
				Constants.loggedIn = false;	

				switch(newsIndex) {
				case 703:
					Constants.lastSelection=5;
					onItemClick(null, listView, 0, 0);
					break;
				case 701:
					Constants.lastSelection=5;
					onItemClick(null, listView, 2, 0);
					break;
				case 702:
					Constants.lastSelection=5;
					onItemClick(null, listView, 3, 0);
					break;	
				}
				MarketTabAct.this.finish();
			}
			// Runs only when failedAttempts is above zero, the "homescreen" extra is present and
			// registrationPending is set; a bundle with group 5 decrements the counter once and
			// removes the extra so a later resume cannot decrement again.
			if(Constants.failedAttempts.get()>0)
				if(getIntent().hasExtra("homescreen"))
				{
					if(Constants.registrationPending)
					{
						Constants.regInfoEntered=true;
						Constants.resetRequested=false;
						Bundle tmp =  getIntent().getBundleExtra("homescreen");
						if(tmp!=null) if(tmp.getInt("group")==5) 
						{	
							Constants.failedAttempts.getAndDecrement();
							Constants.registrationPending = true;
							getIntent().removeExtra("homescreen");
						}
					}
				}
		}else{
			// Without a network the screen shows a toast, cancels every notification and resets
			// failedAttempts to 0.
			Toast.makeText(this, "Communication error", Toast.LENGTH_LONG).show();
			notificationManager.cancelAll();
			Constants.failedAttempts.set(0);
		}
	}
	
	
	private boolean isAlert = false;

	private String[] secondaryTitles;
	@Override
	protected void onNewIntent(Intent intent) {
		// Same homescreen handling as onResume, on the incoming intent, which onResume then reads
		// for its news link.
		setIntent(intent);
		// When failedAttempts is negative, only setIntent and the super call take effect.
		if(Constants.failedAttempts.get()>=0)
			if(NetworkUtil.getNetworkType(this) != NetworkUtil.noNetworkType){
				if(Constants.failedAttempts.get()>0)
					if(getIntent().hasExtra("homescreen"))
					{
						if(Constants.registrationPending)
						{
							Constants.regInfoEntered=true;
							Constants.resetRequested=false;
							Bundle tmp =  getIntent().getBundleExtra("homescreen");
							if(tmp!=null) if(tmp.getInt("group")==5) 
							{	
								Constants.failedAttempts.getAndDecrement();
								Constants.registrationPending = true;
								Intent x = getIntent();
								x.removeExtra("homescreen");
								setIntent(x);
								Log.e("Market onNewIntentt", "normal=5 (market) and on click NOT Decrement to make counter="+Constants.failedAttempts.get());
							}
						}
					}
			}else{
				Toast.makeText(this, "Communication error", Toast.LENGTH_LONG).show();
				notificationManager.cancelAll();
				Constants.failedAttempts.set(0);
			}
		
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Leaves registrationPending set, as onPause also does.
		Constants.registrationPending = true;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Strips the "homescreen" extra when leaving without finishing, so a resume does not
		// handle it again. The banner poll stops here; onResume starts it again.
		Constants.registrationPending = true;
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if(!isFinishing())
			if(Constants.failedAttempts.get()>0){
				Intent x = getIntent();
				x.removeExtra("homescreen");
				setIntent(x);
			}
		super.onPause();
	}

	/**
	 * Always reports four rows; each item and id is just its position.
	 */
	class MarketListAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return 4;
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses convertView when given; otherwise a row is inflated without a parent.
			View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.row_main_market_item, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.image);
			TextView textView = (TextView)view.findViewById(R.id.text);
			if(isMarket) {
				imageView.setImageResource(marketIcons[position]);
				textView.setText(marketTitles[position]);

			}
			else {
				imageView.setImageResource(nonMarketIcons[position]);
				textView.setText(nonMarketTitles[position]);
			}
			return view;
		}
	}
	
	/**
	 * Does nothing while the config has no banner for the key, so the timer keeps polling. Once a
	 * banner is found it cancels the timer and records it. A smartBanner shows the ad view and
	 * requests an ad only while its ad unit id is still empty, so a later call does not request
	 * again. Any other type shows the web banner and loads the base URL plus the banner's relative
	 * URL, at most once per activity instance.
	 */
	final void refreshBanner() {
		BannersData data = ConfigData.getInstance(this).getBannersData(this);
		BannerItem banner = data.getBanner(this, ""+(isMarket ? 3 : 8));
		if(banner != null) {
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
			currentBanner = banner;
			if(adView != null)
			{

					if(banner.getType() == BannerType.smartBanner){
						bannerView.setVisibility(View.GONE);
						adView.setVisibility(View.VISIBLE);
						if(TextUtils.isEmpty(adView.getAdUnitId())) {
							adView.setAdUnitId("/0000000/ad_unit_placeholder");
							adView.setAdSizes(AdSize.BANNER);
							adRequest = new PublisherAdRequest.Builder().build();
							adView.loadAd(adRequest);
						}
					}
					else{
					adView.setVisibility(View.GONE);
					bannerView.setVisibility(View.VISIBLE);
					String url = banner.getUrl();
					if(url != null && ! bannerLoaded) {
					bannerView.resetLoadCount();
					bannerView.webView.loadUrl(data.getBaseUrl() + url);
					bannerLoaded=true;
				}
				}
			}
		}
	}

	
	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) 
	{
	
		if(isMarket && Constants.lastSelection!=5)
		{
			if (position == 0)
				startActivityForResult(new Intent(this ,LondonFixAct.class), 1);

			if (position == 1) 
				startActivityForResult(new Intent(this ,MiningStocksAct.class), 1);

			if (position == 2) 
				startActivityForResult(new Intent(this, Currencies.class), 1);

			if (position == 3) 
				startActivityForResult(new Intent(this, TechnicalChartsAct.class), 1);
			if (position == 4) 
				startActivityForResult(new Intent(this, TechnicalChartsAct.class), 1);			
		}
		else
		{
			if (position == 0)
			{
			
					Intent intent = new Intent(this, NewsNewsAct.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra("Type", position);
					startActivity(intent);
				
			}
			else if (position == 2) 
			{
				
					Intent intent = new Intent(this, Commentaries.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra("Type", position);
					startActivity(intent);
				
			}
			else if (position == 3)
			{
				
					Intent intent = new Intent(this, PressReleases.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra("Type", position);
					startActivity(intent);
				
			}
			else{
				startActivity(  new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.InDepth_Url)))); 
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is always consumed here; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (HomeAct.getInstance().isMoreTabsVisible()) {
				HomeAct.getInstance().hideMoreTabs();
			} else {
				ExitDialogHelper.showExitDialog(this, this);
			}
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onExit() {
		// Sets the return flags, opens FinActivity with clear-top and no animation, then closes
		// this screen.
		Constants.returningFromHome = true;
		Constants.retryCount = 1;
		Intent intent = new Intent(this, FinActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_NO_ANIMATION); 
		startActivity(intent);
		finish();
	}
}
