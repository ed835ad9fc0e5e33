/*
 * Runs the app's tabbed home screen: five tabs (Home, Markets, News, Alerts and a "More" tab that
 * toggles an overlay menu) hosted in one TabActivity. onCreate builds the tabs, adds the overlay
 * once the layout is measured and, on newer devices, loads or requests a GCM registration id kept
 * in private preferences with the app version and an expiry time. onResume and onNewIntent read
 * extras such as "back", "homescreen" and "set1" to "set4", rebuild the tabs and pick one. Much of
 * the state is shared with other screens through static fields in Constants and the static
 * tabHost. Other methods here assume the tab order Home 0, Markets 1, News 2, Alerts 3, More 4.
 */
package com.seltania.android.free.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.seltania.android.free.R;
import com.seltania.android.free.activities.alerts.Constants;
import com.seltania.android.free.activities.alerts.MainActivity;
import com.seltania.android.free.activities.notifications.KcastAlertDialog;
import com.seltania.android.free.activities.notifications.NotificationViewService;
import com.seltania.android.free.activities.notifications.UpdateNotificationConfig;
import com.seltania.android.free.activities.settings.SettingsActivity;
import com.seltania.android.free.activities.utils.CommonValues;
import com.seltania.android.free.activities.utils.FinActivity;
import com.seltania.android.free.activities.utils.MoreTabsView;
import com.seltania.android.free.activities.utils.NetworkUtil;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Tab indexes are hard-coded throughout, so any change to the order in setupTabs must be matched
 * in switchToTab callers, showTabs, hideTabs and the getChildAt listeners.
 */
public class HomeAct extends TabActivity
{

	/**
	 * Set in onCreate; EmptyTabFactory, isRegistrationExpired and registerInBackground read it, so
	 * they must not run before onCreate.
	 */
	Context appContext;
	/**
	 * Set to true by scheduleRestart once an alarm relaunch has been requested.
	 */
	public boolean resetPending = false;
	/**
	 * Gate for showAlertExitDialog: 0 means no exit dialog is up, 1 means one is showing; the
	 * Cancel button and the cancel listener both put it back to 0.
	 */
	public int alertDialogShown = 0;
	/**
	 * Created lazily by the global layout listener in onCreate, so it is null until the first
	 * layout pass; every helper except toggleMoreTabs checks for that.
	 */
	MoreTabsView moreTabsView = null;
	/**
	 * Static and reassigned by setupTabs, switchToTab and showTabs; rebuilds call clearAllTabs on
	 * it and then setupTabs to add all five tabs again.
	 */
	public static TabHost tabHost;
	/**
	 * Initialised in onCreate with the saved state and written back in onSaveInstanceState.
	 */
	InterstitialView interstitialView = new InterstitialView();

	/**
	 * resourceId is a string resource for the caption and drawableId an image resource; the
	 * inflated layout is not attached to a parent, and TabHost adds it as the indicator.
	 */
	private View createTabIndicator(int resourceId, int drawableId)
	{

		// Inflate a layout so we can access view subelements
		View tabIndicator = getLayoutInflater().inflate(R.layout.tab_icon, null);

		// Set the caption text
		final TextView tabCaption = (TextView) tabIndicator.findViewById(R.id.tabicon_title);
		tabCaption.setText(resourceId);

		// Set the ImageView's icon
		final ImageView tabIcon = (ImageView) tabIndicator.findViewById(R.id.tabicon_icon);
		tabIcon.setImageResource(drawableId);

		return tabIndicator;
	}

	/**
	 * Set in onResume, so getInstance returns null until the first resume and after that the most
	 * recently resumed HomeAct.
	 */
	static HomeAct instance;

	public static HomeAct getInstance()
	{
		return instance;
	}

	/**
	 * Returns a usable id or "" so the caller can decide to register. If nothing is stored, it
	 * stores the value currently in Constants.registrationId and returns it only when it has 10 or
	 * more characters. If an id is stored but the app version changed or the week-long expiry
	 * passed, it flags a re-registration and returns "", which makes onCreate call
	 * registerInBackground.
	 */
	private String getRegistrationId(Context context)
	{
		final SharedPreferences prefs = getPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.length() == 0)
		{
			// This stores whatever Constants holds, even a short or null value, and gives it the
			// current version and a fresh expiry.
			storeRegistrationId(context.getApplicationContext(), Constants.registrationId);
			// The 10-character threshold matches the length() < 10 test in onCreate that triggers
			// a background registration.
			if (Constants.registrationId == null || Constants.registrationId.length() < 10)
			{
				registrationId = "";
			}
			else
			{
				registrationId = Constants.registrationId;
			}

		}
		else
		{
			// Check if app was updated or the registration has expired
			final int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
			// With Integer.MIN_VALUE as the default, a missing "appVersion" key counts as a
			// version change.
			final int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion || isRegistrationExpired())
			{
				// This flag goes to the default shared preferences, a different file from the one
				// holding "registration_id", so both places must be updated together, as here.
				putBooleanPreference("NeedToRegisterOnReboot", true);
				Constants.needToRegisterOnReboot = true;
				Constants.registrationState = -1.0f;
				registrationId = "";

			}
			else
			{
				// On a notification launch with a still-valid id, the pending re-register flag is
				// cleared in both Constants and the default preferences.
				if (Constants.openedFromNotification)
				{
					Constants.needToRegisterOnReboot = false;
					putBooleanPreference("NeedToRegisterOnReboot", false);
				}
			}
		}
		return registrationId;
	}

	/** Store GCM registration id */
	void storeRegistrationId(Context context, String regId)
	{

		// All three keys are written in one editor and committed together. The expiry is 7 ×
		// 86,400,000 ms = 604,800,000 ms after now, which isRegistrationExpired compares against.
		final SharedPreferences prefs = getPreferences(context);
		final int appVersion = getAppVersion(context);
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putString("registration_id", regId);
		edit.putInt("appVersion", appVersion);
		// registration is considered valid for one week
		long expirationMs = System.currentTimeMillis() + 604800000L;
		edit.putLong("onServerExpirationTimeMs", expirationMs);
		// commit writes synchronously, so the values are on disk before onCreate goes on.
		edit.commit();
	}

	/*
	 * Asks the user before leaving the app for the Kcast Alert page
	 */
	void showAlertExitDialog(final Intent intent)
	{

		// A new dialog is built on every call but shown only when alertDialogShown is 0, so
		// repeated taps while one is open show nothing more.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		ImageView image = new ImageView(HomeAct.this);
		image.setScaleType(ImageView.ScaleType.FIT_START);
		image.setImageResource(R.drawable.notice);
		// Converts 20 dp to pixels for the title image padding; on a screen with density 2.0 that
		// gives 40 px.
		int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

		image.setPadding(dp, dp, dp, dp);
		ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(ll);

		// set dialog message
		alertDialogBuilder.setCustomTitle(image).setMessage("You are about to exit the app to go to the Kcast Alert page.\nContinue?").setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{

				// On OK, the embedded "alerts" activity is destroyed and restarted with a HomeAct
				// intent, shared flags are set, and then either the given intent is launched or a
				// toast is shown; HomeAct finishes on both paths.
				Constants.alertsOpened = true;

				LocalActivityManager lam = getLocalActivityManager();
				lam.destroyActivity("alerts", true);
				lam.startActivity("alerts", new Intent(HomeAct.this, HomeAct.class));

				Constants.resetNeeded = true;

				String alertsRegistrationId = "registration_id";
				// The literal "registration_id" is 15 characters, so the first two tests hold and
				// the outcome depends on NetworkUtil reporting a network.
				if (alertsRegistrationId != null && alertsRegistrationId.length() > 10 && NetworkUtil.getNetworkType(HomeAct.this) != NetworkUtil.noNetworkType)
				{
					// setFlags replaces any flags already on the caller's intent with NEW_TASK
					// alone.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
				else
				{
					Toast.makeText(HomeAct.this, "Communication error.", Toast.LENGTH_SHORT).show();
					finish();
				}

			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// cancel() also fires the OnCancelListener below, so the gate is reset on that
				// path as well.
				dialog.cancel();
				alertDialogShown = 0;
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				alertDialogShown = 0;
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		if (alertDialogShown == 0)
		{
			// Marks the dialog as showing; only Cancel or a cancel resets this, because the OK
			// path finishes the activity.
			alertDialog.show();
			alertDialogShown = 1;
		}
	}

	/**
	 * Writes one boolean to the default shared preferences with a synchronous commit.
	 */
	private void putBooleanPreference(String key, boolean val)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}

	/**
	 * Reads versionCode of this package from the PackageManager; a NameNotFoundException for its
	 * own package is rethrown unchecked, so callers get an int or a crash.
	 */
	private static int getAppVersion(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new RuntimeException("Could not get package name: " + e);

		}
	}

	/**
	 * With notification icon type 2 it first shows a custom dialog. Either button then opens the
	 * exit dialog. The primary button also switches the icon type to 0, enables the sticker, saves
	 * the config and restarts NotificationViewService with "force_restart" so the new settings
	 * apply.
	 */
	void showNotificationDialog(final Intent alertIntent)
	{
		if (UpdateNotificationConfig.getInstance().getIconType() == 2)
		{
			final KcastAlertDialog kcastAlertDialog = new KcastAlertDialog(this);
			kcastAlertDialog.setTitle(getString(R.string.show_kcast_alert_dialog_title));
			kcastAlertDialog.setMessage(getString(R.string.show_kcast_alert_dialog_body));
			kcastAlertDialog.showIcon(R.drawable.sticker);
			kcastAlertDialog.setPrimaryButton(getString(R.string.show_kcast_alert_dialog_ok), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					UpdateNotificationConfig.getInstance().setIconType(0);
					UpdateNotificationConfig.getInstance().setStickerEnabled(true);
					UpdateNotificationConfig.getInstance().saveSettings(HomeAct.this);
					Intent intent = new Intent(HomeAct.this, NotificationViewService.class);
					intent.putExtra("force_restart", true);
					// restarting the notification service with the settings
					startService(intent);
					kcastAlertDialog.dismiss();
					showAlertExitDialog(alertIntent);
				}
			});
			kcastAlertDialog.setSecondaryButton(getString(R.string.cancel), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The gate is reset before showAlertExitDialog so that call is not blocked by
					// an earlier exit dialog.
					alertDialogShown = 0;
					kcastAlertDialog.dismiss();
					showAlertExitDialog(alertIntent);
				}
			});
			kcastAlertDialog.show();
		}
		else
		{
			showAlertExitDialog(alertIntent);
		}
	}

	/** Get the preferences for our device */
	private SharedPreferences getPreferences(Context context)
	{
		// The context argument is not read: this is always this activity's own private file, named
		// by the class's simple name "HomeAct".
		return getSharedPreferences(HomeAct.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	// Check if reg has expired
	private boolean isRegistrationExpired()
	{
		// With no stored expiry the default -1 is returned, and any current time is greater, so a
		// missing key counts as expired.
		final SharedPreferences prefs = getPreferences(appContext);
		long expirationMs = prefs.getLong("onServerExpirationTimeMs", -1);
		{
			// check if it has expired sometime
			return System.currentTimeMillis() > expirationMs;
		}
	}

	/**
	 * Runs GCMRegistrar.register off the UI thread through an AsyncTask and then stores
	 * Constants.registrationId; onPostExecute does nothing with the message.
	 */
	private void registerInBackground()
	{
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				String msg;

				// The id stored below is whatever Constants.registrationId holds when this line
				// returns; this code does not wait for a new id to arrive.
				GCMRegistrar.register(appContext, new String[] { "YOUR_GCM_SENDER_ID" });

				msg = "Requested a FRESH regid. Device registered, registration id=" + Constants.registrationId;

				// Storing also stamps the current app version and a new one-week expiry, which
				// getRegistrationId checks on the next start.
				storeRegistrationId(getApplicationContext(), Constants.registrationId);

				return msg;
			}

			@Override
			protected void onPostExecute(String msg)
			{

			}
		}.execute(null, null, null);
	}

	// Schedules a relaunch of this activity after the given delay
	public void scheduleRestart(int restartTime)
	{
		// restartTime is in milliseconds: with 200 the alarm fires 200 ms after now. Request code
		// 0 with FLAG_CANCEL_CURRENT replaces any earlier pending restart from here, so only the
		// latest one fires. RTC does not wake a sleeping device.
		resetPending = true;
		PendingIntent mPendingIntent = null;
		Context ctx = this.getBaseContext();
		int mPendingIntentId = 0;

		Intent startActivity = new Intent(getIntent());

		mPendingIntent = PendingIntent.getActivity(ctx, mPendingIntentId, startActivity, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);

		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + restartTime, mPendingIntent);

		resetPending = true;
	}

	// method to set up all the necessary tabs
	public void setupTabs(int id, Intent signal)
	{
		// Adds the five tabs in the fixed order Home, Markets, News, Alerts, More. When signal is
		// given and the shared state matches, the News tab shows a story web view chosen by
		// "newsIndex" instead of NewsTabAct.
		tabHost = getTabHost();

		Intent intent;

		if (tabHost == null)
		{
			tabHost = getTabHost();
		}


		if (tabHost != null)
		{
			if (tabHost == null)
			{
				tabHost = getTabHost();
				scheduleRestart(200);
			}

			/**
			 ** tab 1 for Home
			 */
			intent = new Intent().setClass(this, HomeTab.class);
			// CLEAR_TOP with NEW_TASK is set on the Home tab's content intent only; the other tab
			// intents carry no flags.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			TabHost.TabSpec tSpec = tabHost.newTabSpec(getString(R.string.tab_title_one)).setIndicator(createTabIndicator(R.string.tab_title_one, R.drawable.home_tab)).setContent(intent);

			if (tabHost == null)
			{
				finish();
			}

			tabHost.addTab(tSpec);

			// Each later setId overwrites this one; after a full build the host's id ends at 3,
			// from the Alerts step.
			tabHost.setId(0);

			/**
			 ** tab 2 for Market
			 */

			intent = new Intent().setClass(this, MarketTabAct.class);
			intent.putExtra("isMarket", true);
			intent.putExtra("isAlert", false);
			tSpec = tabHost.newTabSpec(getString(R.string.tab_title_two)).setIndicator(createTabIndicator(R.string.tab_title_two, R.drawable.markets_tab)).setContent(intent);
			tabHost.addTab(tSpec);

			tabHost.setId(1);

			/**
			 ** tab 3 for News
			 */

			if (signal != null && !Constants.loggedIn && Constants.groupIndex != null && (Constants.groupIndex == null || Constants.groupIndex > 5))
			{
				// The condition comes down to signal present, not loggedIn, and groupIndex
				// non-null and above 5; onResume sets groupIndex to 7 and loggedIn to false just
				// before calling setupTabs(5, extras), so that call takes this branch.
				Log.e("HomeAct", "for commen. grp is " + Constants.groupIndex);
				// The default 5 matches no case, so a missing "newsIndex" leaves the generic
				// WebViewAct story intent.
				int indx = signal.getIntExtra("newsIndex", 5);
				// Setting loggedIn makes this branch fail on the next build unless it is cleared
				// first, as the Markets click handler and resetToOriginalNews do.
				Constants.loggedIn = true;

				Intent storyIntent = new Intent().setClass(this, WebViewAct.class);

				// show the matching web view for the full story
				switch (indx)
				{
				case 701:
					storyIntent = new Intent().setClass(this, CommentariesWebView.class);
					storyIntent.putExtra("newsIndex", 701);
					break;
				case 702:
					storyIntent = new Intent().setClass(this, PressReleasesWebView.class);
					storyIntent.putExtra("newsIndex", 702);
					break;
				case 703:
					storyIntent = new Intent().setClass(this, SeltaniaNewsWebView.class);
					storyIntent.putExtra("newsIndex", 703);
					break;
				}

				// The story page gets every value from the "homescreen" bundle as its own extras.
				storyIntent.putExtras(signal.getBundleExtra("homescreen"));
				storyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

				storyIntent.putExtra("isMarket", false);
				storyIntent.putExtra("isAlert", false);

				tSpec = tabHost.newTabSpec(getString(R.string.tab_title_three)).setIndicator(createTabIndicator(R.string.tab_title_three, R.drawable.news_tab)).setContent(storyIntent);
				tabHost.addTab(tSpec);

				tabHost.setId(4);
				// Child 1 is the Market indicator; this listener replaces its tab switch, so it
				// clears the notification news state (later rebuilds use the normal News tab) and
				// then selects Markets itself.
				tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener()
				{
					// Tapping Markets from the story state hides the overlay and sets
					// menuSelection to 100 before the tab switch.
					@Override
					public void onClick(View v)
					{
						hideMoreTabsView();
						Constants.menuSelection = 100;

						// When loggedIn is set or groupIndex is 7 or more, both are cleared, so a
						// later setupTabs builds the normal News tab.
						if (Constants.loggedIn || (Constants.groupIndex != null && Constants.groupIndex >= 7))
						{
							Constants.loggedIn = false;
							Constants.groupIndex = null;
							if (Constants.failedAttempts.get() > 0)
							{
								Constants.menuSelection = 100;
							}
						}
						else if (Constants.loggedIn || Constants.groupIndex == null)
						{
							Constants.groupIndex = null;
							if (Constants.failedAttempts.get() > 0)
							{
								Constants.menuSelection = 100;
							}
						}
						tabHost.setCurrentTab(1);
					}
				});
			}
			else
			{
				// Default News tab, used when no notification story applies.
				intent = new Intent().setClass(this, NewsTabAct.class);
				intent.putExtra("isMarket", false);
				intent.putExtra("isAlert", false);

				tSpec = tabHost.newTabSpec(getString(R.string.tab_title_three)).setIndicator(createTabIndicator(R.string.tab_title_three, R.drawable.news_tab)).setContent(intent);
				tabHost.addTab(tSpec);
				tabHost.setId(2);
			}

			// Final so the Alerts click listener below can pass the same intent into the dialog
			// flow.
			final Intent alertIntent = new Intent().setClass(this, MainActivity.class);
			alertIntent.putExtra("isAlert", true);
			alertIntent.putExtra("firsttime", true);

			tSpec = tabHost.newTabSpec(getString(R.string.alert_label)).setIndicator(createTabIndicator(R.string.alert_label, R.drawable.alerts_tab)).setContent(alertIntent);
			tabHost.addTab(tSpec);

			tabHost.setId(3);

			// Child 3 is the Alerts indicator; its own click listener replaces the normal tab
			// switch, so a tap runs the dialog flow instead of opening the tab.
			View view = tabHost.getTabWidget().getChildAt(3);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					hideMoreTabsView();
					showNotificationDialog(alertIntent);
				}
			});

			// Fires only on real tab changes; the Alerts and More indicators have their own click
			// listeners and do not select their tabs.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
			{
				@Override
				public void onTabChanged(String tabId)
				{
					// Tab tags are the resource strings given to newTabSpec, so this hides the
					// overlay only when a tag is a substring of this literal, such as a tag of
					// "Markets".
					if ("HomeMarketsNews".contains(tabId))
					{
						hideMoreTabsView();
					}
				}
			});

			// Must come after the other four tabs so that More lands at index 4, which addEmptyTab
			// and hideTabs address directly.
			addEmptyTab();

		}

	}

	/**
	 * Returns the screen to the normal News tab. It records "doOrient" and the current askOnBack
	 * as the activity result, clears the story state and switches to tab 2. switchToTab then sets
	 * groupIndex to null, so the 7 set here lasts only until that call.
	 */
	public void resetToOriginalNews()
	{
		Log.e("inside result HomeAct", "resetting to original news");
		Intent intent = new Intent();
		intent.putExtra("doOrient", true);
		intent.putExtra("ask", Constants.askOnBack);
		Constants.groupIndex = 7;
		Constants.loggedIn = false;
		Constants.menuSelection = 1;
		if (WebViewAct.progressDialog != null)
		{
			WebViewAct.progressDialog.dismiss();
		}
		setResult(RESULT_OK, intent);
		if (Constants.askOnBack)
		{
			Constants.askOnBack = false;
		}
		switchToTab(2);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && NetworkUtil.isTabletLayout(this))
		{
			// In landscape, switchToTab changes no tab (the change sits in its portrait branch),
			// so this delayed call only repeats the flag resets after 500 ms.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					switchToTab(2);
				}
			}, 500);
		}
	}

	// function to switch this current active tab to a new tab
	public void switchToTab(int set)
	{

		// The flag resets and the final groupIndex = null happen in every orientation; the tab
		// only changes in portrait. Index 4 (More) is the one switch that leaves the overlay as it
		// is.
		Constants.alertsTabRequested = false;
		Constants.currentSelection = null;
		Constants.resetNeeded = true;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			
			if(tabHost == null)
			{
			tabHost = getTabHost();	
			}
			
				if (tabHost == null)
			{
				NetworkUtil.restartApp(this);
			}

			if (set != 4) // hide the more-tabs menu unless switching to it
			{
				hideMoreTabsView();
			}
			// Selects the requested index on the static tabHost; indexes follow the setupTabs
			// order.
			tabHost.setCurrentTab(set);
			tabHost.setCurrentTab(set);

		}

		Constants.groupIndex = null;
	}

	/**
	 * Uses GONE where hideMoreTabsView uses INVISIBLE; toggleMoreTabs treats both as hidden
	 * because it only tests for VISIBLE.
	 */
	public void hideMoreTabs()
	{
		if(moreTabsView != null)
		{
			moreTabsView.setVisibility(View.GONE);
		}
	}

	// switching to a tab that hasn't been added is ignored
	public void setCurrentTabSafely(int tabIndex)
	{
		// Any exception from setCurrentTab, including a null tabHost, is printed and ignored, so
		// the current tab stays as it was.
		try
		{
			tabHost.setCurrentTab(tabIndex);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * False both before the overlay exists and when it is hidden by either method.
	 */
	public boolean isMoreTabsVisible()
	{
		return moreTabsView != null && moreTabsView.getVisibility() == View.VISIBLE;
	}

	void addEmptyTab()
	{
		// The More tab's content is a blank view; its click listener replaces the tab switch, so
		// tapping More only toggles the overlay.
		TabHost.TabSpec tspec3 = tabHost.newTabSpec(getString(R.string.tab_title_more)).setIndicator(createTabIndicator(R.string.tab_title_more, R.drawable.menu)).setContent(new EmptyTabFactory());
		tabHost.addTab(tspec3);
		tabHost.getTabWidget().getChildAt(4).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleMoreTabs();
			}
		});
	}

	void toggleMoreTabs()
	{
		// Needs moreTabsView to exist, which is only after the first layout pass in onCreate;
		// anything but VISIBLE becomes VISIBLE.
		moreTabsView.setVisibility(moreTabsView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
	}

	void hideMoreTabsView()
	{
		if (moreTabsView != null)
		{
			moreTabsView.setVisibility(View.INVISIBLE);
		}
	}

	/** Show tab header bar. */
	public void showTabs()
	{
		// The visibility changes run only when the static tabHost is null on entry, after which it
		// is fetched again. Any exception, such as a missing child index, leads to
		// NetworkUtil.restartApp.
		try
		{
			if (tabHost == null)
			{

				tabHost = getTabHost();
				{
					tabHost.getTabWidget().getChildAt(0).setVisibility(View.VISIBLE);
					tabHost.getTabWidget().getChildAt(1).setVisibility(View.VISIBLE);
					tabHost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);
					tabHost.getTabWidget().getChildAt(3).setVisibility(View.VISIBLE);

					// Below GINGERBREAD means FROYO or older, so this hides the Alerts indicator
					// in exactly the cases where onCreate skips GCM registration.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD || Constants.appVersionCode <= 15)
					{
						tabHost.getTabWidget().getChildAt(3).setVisibility(View.GONE);
					}
					tabHost.getTabWidget().getChildAt(4).setVisibility(View.VISIBLE);

				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			NetworkUtil.restartApp(this);
		}
	}

	/**
	 * Has no null check, so it needs setupTabs to have built all five indicators first.
	 */
	public void hideTabs()
	{
		tabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
		tabHost.getTabWidget().getChildAt(1).setVisibility(View.GONE);
		tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
		// The inverse of the showTabs test: Alerts is hidden here only on devices where it could
		// be visible.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && Constants.appVersionCode > 15)
		{
			tabHost.getTabWidget().getChildAt(3).setVisibility(View.GONE);
		}

		tabHost.getTabWidget().getChildAt(4).setVisibility(View.GONE);

	}

	/**
	 * Every call returns a new empty View on the application context, used as the More tab's
	 * content.
	 */
	class EmptyTabFactory implements TabHost.TabContentFactory
	{
		public View createTabContent(String tag)
		{
			return new View(appContext);
		}
	}

	/**
	 * The order matters: the locale is set before super.onCreate and before any resource is read;
	 * tabs are built before the layout listener looks for the tab widget; the "homescreen"
	 * handling may start a web view and finish early; GCM setup runs last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Locale.setDefault(CommonValues.getLocale(this));
		super.onCreate(savedInstanceState);

		appContext = getApplicationContext();

		// alertsOpened is tri-state: null here, set to true by the exit dialog's OK button.
		Constants.alertsOpened = null;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Log.e("HomeAct", "onCreate and extras are grp and alertstop " + Constants.groupIndex + " and " + Constants.loggedIn);

		// Must be set before showTabs, hideTabs and the GCM check below, which all compare it with
		// 15.
		Constants.appVersionCode = getAppVersion(appContext);

		this.setContentView(R.layout.seltania_main);

		// With signal null the normal News tab is built; story tabs are only built from onResume.
		setupTabs(-1, null);
		final ViewGroup tabWidgetGroup = getTabHost();
		// Waits for a measured layout so the overlay can sit just above the tab bar, with a bottom
		// margin equal to the widget's height. The overlay is added once; if the height is still 0
		// at that point, the margin is 0 and the listener stays registered, though later calls do
		// nothing because moreTabsView is set.
		tabWidgetGroup.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if (tabWidgetGroup == null)
				{
					return;
				}
				if (moreTabsView == null)
				{
					// the tab widget has been measured; add the more-tabs view above it
					moreTabsView = new MoreTabsView(HomeAct.this);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
					params.setMargins(0, 0, 0, HomeAct.this.getTabHost().getTabWidget().getHeight());

					tabWidgetGroup.addView(moreTabsView, params);
					moreTabsView.setVisibility(View.INVISIBLE);
					moreTabsView.attachTo(HomeAct.this);

					if (HomeAct.this.getTabHost().getTabWidget().getHeight() != 0)
					{
						// stop listening once the tab widget has a height
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
						{
							// removeOnGlobalLayoutListener exists from API 16, the level just
							// above ICE_CREAM_SANDWICH_MR1; older devices use the deprecated name.
							tabWidgetGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						else
						{

							@SuppressWarnings("deprecation")
							OnGlobalLayoutListener listener = this;
							tabWidgetGroup.getViewTreeObserver().removeGlobalOnLayoutListener(listener);

						}

					}
				}

			}
		});
		// Inflated straight into the window's decor view, so it sits above the tab content.
		inflater.inflate(R.layout.kb_view, (ViewGroup) getWindow().getDecorView(), true);
		interstitialView.initViews(this, savedInstanceState);

		// A "homescreen" launch with pdType 5 and a stored alert URL of more than 8 characters
		// opens the story in WebViewAct, on landscape tablets or old devices, and then finishes
		// HomeAct; other pdType values are ignored here.
		Intent extras = this.getIntent();
		if (extras != null && extras.hasExtra("homescreen"))
		{
			Bundle bund = extras.getBundleExtra("homescreen");
			int pdType = bund.getInt("pdType", -1);

			switch (pdType)
			{

			case 5:
			{
				Constants.isReading = bund.getBoolean("isReading", false);
				Log.e("HomeAct onCreate0", "extras are " + pdType + " and isReading " + Constants.isReading);
				Constants.groupIndex = 7;
				Constants.loggedIn = false;
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1))
				{
					if (NetworkUtil.isTabletLayout(this) || Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
					{
						if (Constants.alertUrl != null && Constants.alertUrl.length() > 8)
						{
							Intent intent = new Intent(this, WebViewAct.class);
							// Categories not matching news, press or comment fall back to "News";
							// the URL extra is "url,,category", as the news lists write it.
							if (!Constants.alertSymbol.toLowerCase().contains("news") && !Constants.alertSymbol.toLowerCase().contains("press") && !Constants.alertSymbol.toLowerCase().contains("comment"))
							{
								// Any other category becomes "News", so the string passed on is
								// one of news, press, comment or "News".
								Constants.alertSymbol = "News";
							}
							intent.putExtra("News_URL", Constants.alertUrl + ",," + Constants.alertSymbol);
							startActivity(intent);
							switchToTab(2);
							finish();
						}
					}
				}

			}

			}

		}

		/**
		 ** Register with GCM on newer devices
		 */
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && Constants.appVersionCode > 15)
		{
			// A failed lookup leaves the value null, so it is tried again on the next onCreate.
			if (Constants.deviceUdid == null)
			{
				try
				{
					Constants.deviceUdid = NetworkUtil.getAndroidId(getApplicationContext());
				}
				catch (Exception ee)
				{
					ee.printStackTrace();
				}
			}
			if (Constants.deviceName == null)
			{
				try
				{
					Constants.deviceName = NetworkUtil.getDeviceName();
				}
				catch (Exception ee)
				{
					ee.printStackTrace();
				}
			}

			{
				// get reg id OR create one, first from shared prefs, then from
				// GCMRegistrar
				Constants.registrationId = getRegistrationId(appContext);

				if (Constants.registrationId.length() < 10)
				{
					registerInBackground();
				}

			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item ids 2, 3 and 4 must match the cases in onOptionsItemSelected.
		menu.add(0, 2, Menu.NONE, R.string.feedback_label).setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, 3, Menu.NONE, R.string.settings).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, 4, Menu.NONE, R.string.about_seltania_label).setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}

	// for destroy
	@Override
	protected void onDestroy()
	{
		// Resets shared navigation state so the next launch starts fresh; the deeper reset runs
		// only when no story state is left (loggedIn false and groupIndex null), so a pending
		// notification story survives.
		Constants.destroyed = true;

		Constants.exiting = false;
		Constants.resetNeeded = true;
		Constants.currentSelection = null;
		Constants.alertUrl = null;
		Constants.backgroundResource = R.drawable.earth;

		if (Constants.loggedIn == false && Constants.groupIndex == null)
		{
			Constants.alertsTabRequested = false;
			Constants.alertsOpened = null;
			Constants.currentSelection = null;
			Constants.resetNeeded = true;
			Constants.lastSelection = -1;
			Constants.menuSelection = 0; // resetting the menu selection so it is not kept for the next round
		}

		super.onDestroy();
	}

	// holding the back key sends the user to the home screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The overlay is hidden on every key press. Back with a repeat count above 2 (from the
		// fourth repeated down event) goes to the launcher and sets exiting, which onResume reads
		// to end the app through FinActivity.
		Log.d("TAG", "HomeAct");
		hideMoreTabs();

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() > 2)
		{

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Constants.exiting = true;
			startActivity(intent);
			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Lets interstitialView keep its state across recreation, in the same bundle onCreate passes
	 * to initViews.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (interstitialView != null)
		{
			interstitialView.saveState(outState);
		}
	}

	// rebuilds the tabs when an activity inside this one asks to go back
	@Override
	protected void onNewIntent(Intent intent)
	{
		// The new intent is kept, so this and onResume read its "back" and other extras.
		this.setIntent(intent);

		// "back" is removed and the intent reset right away, before onResume runs, so onResume's
		// own "back" branch does not schedule a second rebuild.
		if (intent.hasExtra("back"))
		{
			Log.e("onNEW INTENT HomeAct", "resetting to original with back key is" + intent.getBooleanExtra("back", false));
			tabHost.bringToFront();

			Handler handler = new Handler();

			Runnable r = new Runnable()
			{
				public void run()
				{
					// Clears and rebuilds all five tabs, then returns to the News tab; the 500 ms
					// delay lets the current frame finish first.
					tabHost.clearAllTabs();
					setupTabs(-1, null);
					resetToOriginalNews();
				}
			};
			handler.postDelayed(r, 500);
			intent.removeExtra("back");
			this.setIntent(intent);

		}
		else
		{
			// A relaunch without EXTRA_TEXT while the counter is above 0 is treated as opened from
			// a notification.
			if (!intent.hasExtra(Intent.EXTRA_TEXT) && Constants.failedAttempts.get() > 0)
			{
				if (Constants.failedAttempts.get() > 0)
				{
					Constants.openedFromNotification = true;
					Constants.normalLaunch = false;
				}
			}

		}

	}

	/**
	 * Unknown ids return false so the default menu handling goes on.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		switch (item.getItemId())
		{
		case 3:

			intent = new Intent(this, SettingsActivity.class);
			intent.putExtra("SETTINGS_INDEX", 3);
			startActivity(intent);
			return true;

		case 2:

			intent = new Intent(this, FeedbackTabAct.class);
			startActivity(intent);

			return true;

		case 4:

			intent = new Intent(this, AboutSeltaniaAct.class);
			startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * Handles the launching intent in a fixed order: landscape or old-device alert URLs, then
	 * "back", "homescreen" pdType 5 and "set1" to "set4" (only the first present is used), then
	 * "isMarket2" and "currBack", then exit and lastSelection. Each branch removes its extra so a
	 * later resume does not repeat it.
	 */
	@Override
	protected void onResume()
	{
		instance = this;
		// NotificationViewService is started on every resume.
		startService(new Intent(this, NotificationViewService.class));

		if (Constants.alertsTabRequested == true)
		{
			Constants.alertsTabRequested = false;
		}

		Intent extras = this.getIntent();

		Log.e("HomeAct", "onResume0 and extras are grp and alertstop " + Constants.groupIndex + " and " + Constants.loggedIn);

		if (extras == null)
		{
			Log.e("HomeAct", "set is null ");
		}
		else
		{
			Log.e("HomeAct", "set not null ");

			Bundle all = extras.getExtras();
			if (all != null)
			{

				// Only logs the key names of the current extras.
				Set<String> keys = all.keySet();
				Iterator<String> keyIterator = keys.iterator();
				try
				{
					while (keyIterator.hasNext())
					{
						Log.e("HA Iterating all: KEY", keyIterator.next() + ": ");
					}
				}
				catch (Exception e)
				{
					Log.e("HomeAct", "It is empty reaLLY");e.printStackTrace();
				}
	
				if (extras.hasExtra("homescreen"))
				{
					Log.e("HomeAct", "set has homescrreen ");
	
				}
			}

		}

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1))
		{
			// Same gating as in onCreate: with a stored alert URL the story opens without
			// finishing; otherwise a pdType 5 "homescreen" bundle rebuilds the tabs with the story
			// tab.
			if ((NetworkUtil.isTabletLayout(this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) && Constants.alertUrl != null && Constants.alertUrl.length() > 8)
			{
				Intent intent = new Intent(this, WebViewAct.class);

				intent.putExtra("News_URL", Constants.alertUrl + ",," + Constants.alertSymbol);
				startActivity(intent);
				switchToTab(2);
			}
			else
			{
				if (extras.hasExtra("homescreen"))
				{
					Bundle bund = extras.getBundleExtra("homescreen");
					int pdType = bund.getInt("pdType", -1);

					switch (pdType)
					{

					case 5:
					{
						Constants.isReading = bund.getBoolean("isReading", false);
						Log.e("HomeAct on resume1", "extras are " + pdType);
						Constants.groupIndex = 7;
						Constants.loggedIn = false;
						// Rebuilding with the extras as signal, after groupIndex 7 and loggedIn
						// false, makes setupTabs take its story branch.
						tabHost.clearAllTabs();
						setupTabs(5, extras);
						tabHost.bringToFront();
						Constants.menuSelection = 0;

						// Removing "homescreen" here means the later "homescreen" branches below
						// find nothing on this resume.
						extras.removeExtra("homescreen");
						this.setIntent(extras);

						switchToTab(2);
						showTabs();

						extras.removeExtra("homescreen");
						this.setIntent(extras);
					}

					}
				}

			}

		}

		// On tablets, an open story keeps the News tab selected.
		if (NetworkUtil.isTabletLayout(this) && Constants.isReading)
		{
			switchToTab(2);
		}
		// Reads the back and ask flags into Constants, then rebuilds and resets to News after 550
		// ms; the extra is removed at once so it is handled only once.
		if (extras.hasExtra("back")) // reset original back news
		{
			Constants.backPressed = extras.getBooleanExtra("back", false);
			if (extras.hasExtra("ask"))
			{
				Constants.askOnBack = extras.getBooleanExtra("ask", false);
			}

			Log.e("onRESUME2 HomeAct", "resetting to original with back key is" + Constants.backPressed + " and ask is " + Constants.askOnBack);

			tabHost.bringToFront();

			Handler handler = new Handler();

			Runnable r = new Runnable()
			{
				public void run()
				{
					tabHost.clearAllTabs();
					setupTabs(-1, null);
					resetToOriginalNews();

				}
			};
			handler.postDelayed(r, 550);
			extras.removeExtra("back");
			this.setIntent(extras);

		}
		else if (extras.hasExtra("homescreen"))
		{
			// Reached in portrait on newer devices, where the block above is skipped; a pdType 5
			// bundle rebuilds with the story tab as there.
			Bundle bund = extras.getBundleExtra("homescreen");
			int pdType = bund.getInt("pdType", -1);

			switch (pdType)
			{
			case 5:
				Constants.isReading = bund.getBoolean("isReading", false);
				Log.e("HomeAct on resume3", "extras are " + pdType);
				Constants.groupIndex = 7;
				Constants.loggedIn = false;
				tabHost.clearAllTabs();
				setupTabs(5, extras);
				tabHost.bringToFront();
				Constants.menuSelection = 0;

				extras.removeExtra("homescreen");
				this.setIntent(extras);
				switchToTab(2);
				showTabs();

			}
		}

		// Handle going BACK From ANOTHER TAB TO HOME TAB
		else if (extras != null && extras.hasExtra("set1"))
		{
			// Only a true "set1" rebuilds the tabs. If the rebuild fails or the host or its
			// current view is missing, the app is restarted through NetworkUtil.
			if (extras.getBooleanExtra("set1", false))
			{
				Constants.resetNeeded = true;
				Constants.groupIndex = null;
				Constants.currentSelection = null;
				extras.removeExtra("set1");
				tabHost.clearAllTabs();
				try
				{
					setupTabs(-1, null);
				}
				catch (Exception ee)
				{
					NetworkUtil.restartApp(this);
					ee.printStackTrace();
				}

				if (tabHost != null)
				{

					if (tabHost.getCurrentView() != null)
					{
						tabHost.getCurrentView().setVisibility(View.VISIBLE);
					}
					else
					{
						NetworkUtil.restartApp(this);
					}
				}
				else
				{
					NetworkUtil.restartApp(this);
				}
				if (Constants.groupIndex != null && Constants.groupIndex != 5)
				{
					switchToTab(0);

				}

				if (NetworkUtil.isTabletLayout(this) && Constants.isReading)
				{
					switchToTab(2);
				}
			}

		}

		else if (extras != null && extras.hasExtra("set2"))
		{
			// Unlike set1, this calls getCurrentView without a null check.
			Constants.resetNeeded = true;
			Constants.groupIndex = null;
			Constants.currentSelection = null;
			extras.removeExtra("set2");

			tabHost.clearAllTabs();
			setupTabs(-1, null);
			tabHost.getCurrentView().setVisibility(View.VISIBLE);
			if (Constants.groupIndex != null && Constants.groupIndex != 5)
			{
				switchToTab(0);
				switchToTab(0);

			}
		}

		else if (extras != null && extras.hasExtra("set4"))
		{

			// Rebuilds the tabs and then opens the Currencies screen on top.
			Constants.resetNeeded = true;
			Constants.groupIndex = null;
			Constants.currentSelection = null;
			extras.removeExtra("set4");
			tabHost.clearAllTabs();
			setupTabs(-1, null);
			tabHost.getCurrentView().setVisibility(View.VISIBLE);

			Intent intent = new Intent(this, Currencies.class);

			startActivity(intent);

		}

		else if (extras != null && extras.hasExtra("set3"))
		{

			// Only rebuilds the tabs and shows the current tab's view.
			Constants.resetNeeded = true;
			Constants.groupIndex = null;
			Constants.currentSelection = null;
			extras.removeExtra("set3");

			tabHost.clearAllTabs();
			setupTabs(-1, null);
			tabHost.getCurrentView().setVisibility(View.VISIBLE);
		}

		// Reapplied on every resume so a locale change made while paused takes effect.
		Locale.setDefault(CommonValues.getLocale(this));

		// "homescreen" is still here only when no earlier branch removed it.
		if (getIntent().hasExtra("homescreen"))
		{
			Constants.openedFromNotification = true;
			Constants.normalLaunch = false;

			Bundle bund = getIntent().getBundleExtra("homescreen");

			if (bund != null)
			{
				// "isMarket2" rebuilds the tabs and lands on Markets.
				if (bund.getBoolean("isMarket2")) // so it doesnt land on
													// HomeTab
				{
					// The market return flow counts down one pending notification, if any, only
					// after a previous market return set the pending flag; the flag is then set
					// again below.
					if (Constants.failedAttempts.get() > 0 && Constants.marketReturnPending && Constants.groupIndex != null)
					{

						// decrementAndGet lowers the shared counter by one, e.g. from 2 to 1.
						Constants.failedAttempts.decrementAndGet();
						Constants.marketReturnPending = false;
						Constants.groupIndex = null;
						if (NetworkUtil.isTabletLayout(this) && Constants.isReading)
						{
							switchToTab(2);
						}

					}

					tabHost.clearAllTabs();
					setupTabs(-1, null);
					tabHost.bringToFront(); // otherwise will return to last
											// page
					switchToTab(1);
					showTabs();

					// Set after every market return, so the count-down above can run on the next
					// one.
					Constants.marketReturnPending = true;

				}

				else if (bund.getBoolean("currBack") == true) // going back to
																// the
																// Currencies
				{
					// Both branches end on Home, tab 0.
					if (Constants.groupIndex != null && Constants.groupIndex != 5)
					{
						switchToTab(0);
						switchToTab(0);

					}
					else
						switchToTab(0);

				}

			}

			getIntent().removeExtra("homescreen");

		}

		// super.onResume runs only after the extras above have been handled.
		super.onResume();

		showTabs();

		// exiting is set by a long back press in onKeyDown; FinActivity starts with CLEAR_TASK and
		// this activity finishes.
		if (Constants.exiting == true)
		{
			Constants.menuSelection = 0;

			Intent intent = new Intent(this, FinActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			getIntent().removeExtra("homescreen");
			getIntent().removeExtra("back");
			finish();
		}

		// lastSelection 4 or 2 returns to Markets and 5 to News; it is reset to -1 first so the
		// switch happens only once.
		if (Constants.lastSelection != -1)
		{
			switch (Constants.lastSelection)
			{
			case 4:
				Constants.lastSelection = -1;
				switchToTab(1);
				break;
			case 2:
				Constants.lastSelection = -1;
				switchToTab(1);
				break;
			case 5:
				Constants.lastSelection = -1;
				switchToTab(2);
				break;

			}
		}

	}
}
