/*
 * Entry activity for alerts that never stays open. It forwards home-screen widget taps to HomeTab,
 * recovers or requests a GCM registration id, and on a first run builds the subscription URL and
 * either opens it in a browser or hands it to HomeAct. Its decisions run through the shared
 * Constants flags. onPause finishes the activity and onResume finishes it on every path, so each
 * visit is a fresh instance running onCreate and then onResume.
 */
package com.seltania.android.free.activities.alerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.seltania.android.free.activities.HomeAct;
import com.seltania.android.free.activities.HomeTab;
import com.seltania.android.free.activities.R;
import com.seltania.android.free.activities.utils.NetworkUtil;

import java.util.ArrayList;

public class MainActivity extends Activity {

  private int           launchMode  = 1;

  /**
   * Opened in onCreate on the file named prefs; getRegistrationId reads a different file through
   * getPrefs.
   */
  private SharedPreferences prefs;

  int                        counter = 0;
  Intent pendingIntent = null;

  boolean handled = false;
  
  Intent launchIntent = null;

/**
 * Prefers the stored registration_id. When that is empty, it falls back to the in-memory id only
 * if that id has more than ten characters, so an eight-character Constants.registrationId yields
 * an empty string. Never returns null.
 */
private String getRegistrationId(Context context) {
	String registrationId = getPrefs(context).getString("registration_id", "");
    if (registrationId.length() == 0)
    {
    	// fall back to the id kept in memory
    	if ((Constants.registrationId == null) || (Constants.registrationId.length() <= 10)) {
    		return "";
    	} else {
    		return Constants.registrationId;
    	}
    }
    
    return registrationId;
}

  @Override
protected void onDestroy() {
	  GCMRegistrar.onDestroy(getApplicationContext());
	  super.onDestroy();
}

    private SharedPreferences getPrefs(Context context) {
    	// The file name is HomeAct's simple class name, so the id is read from that store rather
    	// than from the prefs field.
    	return getSharedPreferences(HomeAct.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alerts_main);

        prefs  = getSharedPreferences("prefs", MODE_PRIVATE);
        
        // Throws on devices that can't use GCM, which ends onCreate before any extras are handled.
        GCMRegistrar.checkDevice(this);

        // Constants.firstLaunch starts true, so widget extras are forwarded only after other code
        // clears it; setting it back to true makes the forwarding happen once.
        if (!Constants.firstLaunch) {
        	Constants.firstLaunch = true;
        	launchIntent = getIntent();
            if (launchIntent.hasExtra("homescreen")) {
              Bundle b = launchIntent.getBundleExtra("homescreen");
              // Index 0 is the group and index 1 is the item; a list shorter than two elements
              // throws here.
              ArrayList<Integer> indices = b.getIntegerArrayList("myArray");

              Constants.groupIndex = indices.get(0); 
              Constants.itemIndex = indices.get(1);

              String sym = b.getString("symbol");
              getIntent().removeExtra("homescreen");

              if(indices.get(0) == 5) {
                Constants.groupIndex = 5;
              }
              // home screen widget
              b.putInt("group", indices.get(0));
              b.putInt("index", indices.get(1));
              b.putString("symbol", sym);
              b.putBoolean("cameFromMain", true);
              
                Intent notificationIntent = new Intent(this, HomeTab.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("homescreen", b);

                this.startActivity(notificationIntent);
                this.finish();
            }
        }
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // A getRepeatCount of 1 means Back was held until its first auto-repeat; only then does
        // Back reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 1) {
            Toast.makeText(this, "Processing...", Toast.LENGTH_LONG).show();
            result = super.onKeyDown(keyCode, event);
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            result = super.onKeyDown(keyCode, event);
        } else {
            // go to the home screen instead
            Intent homeIntent = new Intent();
            // An ordinary Back press (repeat count 0, or more than 1) sends the user to the
            // launcher and is consumed, because result stays true; onResume reads
            // returningFromHome later.
            homeIntent.setAction(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Constants.returningFromHome = true;
            startActivity(homeIntent);
        }
        return result;
    }

    @Override
    protected void onPause() {
        // Finishes whenever the activity leaves the foreground, so it is never resumed as the same
        // instance.
        if (!isFinishing()) {
            finish();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null id skips all registration work and falls to the communication-error branch at the
        // end of this block.
        if (Constants.registrationId != null) {
            // Three checks run in order: try the stored id, then start an asynchronous GCM
            // registration, then, if the id is still shorter than ten characters, open HomeTab.
            // finish() does not leave this method, so the code below still runs.
            if (Constants.registrationId.length() < 10) {
                Constants.registrationId = getRegistrationId(this);
            }
            if (Constants.registrationId.length() < 10) {
                GCMRegistrar.register(getApplicationContext(), new String[] { "YOUR_GCM_SENDER_ID" });
            }
            if (Constants.registrationId.length() < 10) {
                Intent tabIntent = new Intent(this, HomeTab.class);
                tabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(tabIntent);
                finish();
            }
            launchIntent = getIntent();
            // First-run path. The extras are removed and the intent is reset so that a later
            // resume won't repeat the subscription.
            if (launchIntent != null && launchIntent.hasExtra("firsttime")) {
                Intent intent = getIntent();
                boolean firstTime = intent.getBooleanExtra("firsttime", false);
                boolean isAlert = intent.getBooleanExtra("isAlert", false);
                if (firstTime) {
                    if (Constants.registrationId != null) {
                        intent.removeExtra("firsttime");
                        intent.removeExtra("isAlert");
                        setIntent(intent);
                    }
                    // GCMRegistrar's own store is the last source tried. A three-character id such
                    // as abc then fails both the ten-character and the five-character checks
                    // below, and each check calls finish() while execution continues.
                    if (Constants.registrationId.length() < 10) {
                        Constants.registrationId = GCMRegistrar.getRegistrationId(getApplicationContext());
                    }
                    if (Constants.registrationId.length() < 10) {
                        Constants.showFirstRun = true;
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                    if (Constants.registrationId.length() < 5) {
                        Toast.makeText(this, "Communication error", Toast.LENGTH_LONG).show();
                        Constants.showFirstRun = true;
                        finish();
                    }
                    if (Constants.deviceName == null) {
                        Constants.deviceName = "Generic Device";
                    }
                    if (Constants.deviceUdid == null) {
                        try {
                            Constants.deviceUdid = NetworkUtil.getAndroidId(getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // An unavailable device id is the one case that returns early, which skips the
                    // routing on itemIndex below.
                    try {
                        if (Constants.deviceUdid == null) {
                            Toast.makeText(this, "Unable to identify your device due to your security settings.", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String versionName = "";
                    try {
                        versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        // the version name stays empty
                    }
                    // The device id, the registration id and the prefixed device name pass through
                    // Uri.encode; for example, the default name becomes
                    // Android%20-%20Generic%20Device.
                    String subscribeUrl = Constants.alertsUrl + "?udid=" + Uri.encode(Constants.deviceUdid) + "&regid="
                            + Uri.encode(Constants.registrationId) + "&dname=" + Uri.encode(Constants.devicePrefix
                            + Constants.deviceName)
                            + "&platform=Android&utm_source=KcastGoldLiveForAndroid&utm_medium=button&utm_campaign=KcastGoldLiveForAndroid_"
                            + versionName;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(subscribeUrl));
                    // Exactly 9000 still lets BootUpReceiver run, since it returns early only
                    // above 9000; NetworkOpsHelper also uses this value as its base retry delay.
                    Constants.requestTimeout = 9000;
                    Constants.pendingBrowse = null;
                    // A non-alert launch that follows a browser trip, a home press or a first run
                    // hands the page to HomeAct; otherwise the page opens here and all three flags
                    // are set true, so the next such launch takes the HomeAct route.
                    if (!isAlert && (Constants.waitingForBrowser || Constants.returningFromHome || Constants.showFirstRun)) {
                        Constants.returningFromHome = true;
                        Constants.waitingForBrowser = false;
                        Intent homeIntent = new Intent(this, HomeAct.class);
                        homeIntent.putExtra("launchbrowser", true);
                        startActivity(homeIntent);
                    } else {
                        Constants.waitingForBrowser = true;
                        Constants.returningFromHome = true;
                        Constants.showFirstRun = true;
                        Constants.registrationNeeded = false;
                        Intent chooserIntent = Intent.createChooser(browserIntent, "Complete action using");
                        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Reduces to a non-null id of at least five characters.
                        if (Constants.registrationId != null
                                && (Constants.registrationId == null || Constants.registrationId.length() >= 5)) {
                            // Above API level 16 the browser opens directly in a new task; on 16
                            // and below the user picks an app from a chooser. intentDelivered is
                            // cleared before either start.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Constants.intentDelivered = false;
                                startActivity(browserIntent);
                            } else {
                                Constants.intentDelivered = false;
                                startActivity(chooserIntent);
                            }
                        } else {
                            Toast.makeText(this, "Communication error. Are you logged into your Google account?",
                                    Toast.LENGTH_LONG).show();
                            finish();
                        }
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }
            } else {
                Intent intent = getIntent();
                if (intent != null && intent.hasExtra("second") && getIntent().getBooleanExtra("second", false)) {
                    Toast.makeText(this, "Not first time", Toast.LENGTH_LONG).show();
                    intent.removeExtra("second");
                    setIntent(intent);
                }
            }
        } else {
            Toast.makeText(this, "Communication error.", Toast.LENGTH_LONG).show();
            Constants.showFirstRun = true;
            if (!isFinishing()) {
                finish();
            }
        }
        // Routing after registration: a null itemIndex only finishes; items 401 to 499, such as
        // 450, open HomeAct; otherwise a pending first run opens HomeAct once and clears the flag.
        if (Constants.itemIndex == null) {
            finish();
        } else if (Constants.itemIndex.intValue() >= 401 && Constants.itemIndex.intValue() < 500) {
            startActivity(new Intent(this, HomeAct.class));
            if (!isFinishing()) {
                finish();
            }
        } else if (Constants.showFirstRun) {
            Constants.showFirstRun = false;
            startActivity(new Intent(this, HomeAct.class));
        }
        if (!isFinishing()) {
            finish();
        }
    }
}
