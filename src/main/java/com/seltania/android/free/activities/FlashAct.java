/*
 * Splash screen that sets shared app state and then moves on to either the setup screen or the
 * home screen. onCreate reads the version code, relaxes StrictMode on newer devices, and fills in
 * the device id and name. It also shows the splash layout and reads the first-run flag from
 * preferences. Each onResume posts a one-second delayed task that calls launchNextScreen unless
 * ConfigData reports a mandatory update. onPause cancels any delayed task still waiting, so a
 * splash that is left early does not launch anything.
 */
package com.seltania.android.free.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.seltania.android.free.activities.alerts.Constants;
import com.seltania.android.free.activities.utils.NetworkUtil;
import com.seltania.android.free.activities.utils.config.ConfigData;

import java.util.Calendar;

public class FlashAct extends TrackedActivity{
    /**
     * Loaded in onCreate from the "isFirstTime" preference with a default of true, so a device
     * with no stored value is sent to ConfigHomeAct.
     */
    private boolean  isFirstTime = false;


    private SharedPreferences prefs = null;

    /**
     * Created while the activity is constructed on the main thread, so the delayed launch runs
     * there, and onPause can cancel it through this same instance.
     */
    private final Handler handler = new Handler();

    /**
     * The lookup is for this app's own package, so NameNotFoundException is rethrown unchecked and
     * onCreate fails instead of continuing with a made-up version code.
     */
    private static int getVersionCode(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * Both branches set CLEAR_TOP. On devices above Gingerbread with a version code above 15, they
     * also reset shared Constants fields and add task-clearing flags.
     */
    public void launchNextScreen(){
    	HomeTab.resetInterstitial();
    	Log.d("TAGG", "isFirst time on flash " +isFirstTime);
        if (isFirstTime) {
        	//launch simple config activity
            Intent configIntent = new Intent(FlashAct.this, ConfigHomeAct.class);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The two resets differ: this branch also clears pendingBrowse, alertType, retryCount
            // and lastSelection, and the home branch clears loggedIn instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD && Constants.appVersionCode > 15) {

                Constants.failedAttempts.set(0);
                Constants.updateAvailable = false;
                Constants.groupIndex = null;
                Constants.pendingBrowse = null;
                Constants.itemIndex = null;
                Constants.firstLaunch = true;
                Constants.alertType = "";
                Constants.retryCount = 0;
                Constants.offlineMode = false;
                Constants.lastSelection = -1;
                // CLEAR_TASK only takes effect together with NEW_TASK; both are added to CLEAR_TOP.
                configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(configIntent);

        } else {
            //launch regular homescreen
            final Intent intent = new Intent(this, HomeAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD && Constants.appVersionCode > 15) {

                Constants.failedAttempts.set(0);
                Constants.updateAvailable = false;
                Constants.groupIndex = null;
                Constants.loggedIn = false;
                Constants.itemIndex = null;
                Constants.firstLaunch = true;
                Constants.offlineMode = false;

                // As in the first branch, NEW_TASK and CLEAR_TASK are added to CLEAR_TOP.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
        }

        
        // Finishing the splash right after the start call means Back from the next screen does not
        // return here.
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // canDrawOverlays exists only from API 23, so the result for request 1001 is examined only
        // on M and above.
        if (requestCode == 1001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                // user granted overlay permission
            }
        }
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
       
        super.onCreate(savedInstanceState);

        Crashlytics.start(this);
        Constants.vibrateEnabled = true;
        Constants.forceRegistration = true;
        Constants.requestTimeout = 9000;
        // appVersionCode holds this app's version code. The "> 15" checks here, in
        // launchNextScreen and in GCMIntentService all compare against it, so it must be set
        // before them.
        Constants.appVersionCode = getVersionCode(getApplicationContext());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD && Constants.appVersionCode > 15) {
            try {
                // permitAll lifts the thread checks for the main thread, so the lookups that
                // follow in onCreate are not flagged there.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                if (Constants.deviceUdid == null) {
                    try {
                        Constants.deviceUdid = NetworkUtil.getAndroidId(getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        setContentView(R.layout.splash);

        TextView text = (TextView)findViewById(R.id.splash_copywrite_text);

	   	// The current year from Calendar is the only format argument, so the notice follows the
	   	// device clock.
	   	text.setText(String.format(getString(R.string.abt_who_copywrite),Calendar.getInstance().get(Calendar.YEAR)));
		
	   	prefs = this.getSharedPreferences(
	   		      "MySettingsPrefs", Context.MODE_PRIVATE);
		   isFirstTime = prefs.getBoolean("isFirstTime", true);
		// This second lookup fills deviceUdid when the version check skipped the first one or the
		// first one threw.
		if(Constants.deviceUdid == null){
            try {
                Constants.deviceUdid = NetworkUtil.getAndroidId(getApplicationContext());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(Constants.deviceName == null){
            try {
                Constants.deviceName = NetworkUtil.getDeviceName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The one second delay keeps the splash visible. Every resume posts the delayed launch
		// again; onPause removes the one still waiting.
		handler.postDelayed(new Runnable() {

		  public void run() {
			  // While checkMandatoryUpdate returns true, the splash stays up and no next screen is
			  // started.
			  if (!ConfigData.getInstance(FlashAct.this).checkMandatoryUpdate(FlashAct.this)) {
				  launchNextScreen();
			  }
					  }
		}, 1000);
	}

	@Override
	protected void onPause() {
		// A null token removes every pending callback. Without this, a paused splash would still
		// start the next screen after the delay.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

}
