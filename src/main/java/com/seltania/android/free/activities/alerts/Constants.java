/*
 * Holds the process-wide mutable state that the alerts classes share: registration flags, device
 * identity, alert details and navigation flags, read and written by the receivers, the activities
 * and the network helper. Static fields return to these defaults whenever the process restarts,
 * which is why BootUpReceiver reloads some of them from preferences.
 */
package com.seltania.android.free.activities.alerts;

import android.net.Uri;

import com.seltania.android.free.activities.R;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Constants
{

    public static String                          lastMessage             = "";

    public static MessageCategory                 currentCategory         = MessageCategory.METALS;
    public static String                          symbolName              = "";
    public static String                          alertType               = "";
    public static String                          alertPrice              = "";
    public static String                          alertSymbol             = "";
    public static String                          alertUrl                = "";
    public static String                          notificationTitle       = "Market Alert";

    public static int                             rebootCount             = 0;
    /**
     * Null makes MainActivity.onResume report a communication error; an id shorter than ten
     * characters is treated as unusable there and in NetworkOpsHelper.updateRegistration.
     */
    public static String                          registrationId          = null;
    public static String                          senderId                = null;
    public static boolean                         serverRegistered        = false;
    /**
     * Set when the server copy of the registration must be refreshed; cleared on a 200 or a 404
     * from the update request.
     */
    public static boolean                         needsReregistration     = false;
    
    /**
     * Together with returningFromHome and showFirstRun, this decides in MainActivity.onResume
     * whether a first-run subscribe page is handed to HomeAct or opened directly; the direct path
     * sets all three true.
     */
    public static boolean                         waitingForBrowser       = false;
    public static boolean                         returningFromHome       = false;
    public static boolean                         showFirstRun            = true;
    public static boolean                         appInForeground         = false;
    public static boolean                         regInfoEntered          = false;

    public static HashMap                         cachedMessages          = null;

    /**
     * Group and item are taken from the home-screen bundle's integer list. MainActivity finishes
     * without routing when itemIndex is null and sends items 401 to 499 to HomeAct.
     */
    public static Integer                         groupIndex              = null;
    public static Integer                         itemIndex               = null;
    /**
     * MainActivity.onCreate forwards home-screen extras only while this is false and sets it back
     * to true, so the forwarding happens once per reset.
     */
    public static boolean                         firstLaunch             = true;

    /**
     * Atomic so that concurrent updates don't lose counts; BootUpReceiver resets it to zero after
     * starting the GCM service.
     */
    public static AtomicInteger                   failedAttempts          = new AtomicInteger(
                                                                                  0);
    public static Integer                         notificationIcon        = R.drawable.notification_default_icon;

    public static String                          alertChange             = null;
    public static String                          deviceUdid              = null;
    public static String                          deviceName              = null;
    public static String                          devicePrefix            = "Android - ";

    /**
     * Milliseconds. It is the base of the retry delay in NetworkOpsHelper. MainActivity sets it to
     * 9000 when it opens the subscribe page, and a 404 sets it to 99999999, a value above 9000
     * that makes BootUpReceiver return early.
     */
    public static int                             requestTimeout          = 3000;
    public static Boolean                         pendingBrowse           = null;

    public static String                          networkErrorMessage     = "Alers not working. Make sure your data network is working and try to subscribe again.";
    public static boolean                         ratesLoaded             = false;
    public static float                           lastRating              = -1f;

    public static boolean                         notifyEnabled           = true;
    
	/**
	 * BootUpReceiver and NetworkOpsHelper skip their work when this is 15 or lower.
	 */
	public static int 					appVersionCode = 23;

	public static boolean                         soundEnabled            = true;

	/**
	 * Loaded from the NeedToRegisterOnReboot preference by BootUpReceiver; set true when server
	 * updates fail and cleared on a 404.
	 */
	public static boolean                         needToRegisterOnReboot  = false;

	public static boolean                         registrationNeeded      = true;

	public static boolean                         intentDelivered         = true;
	public static boolean                         registrationPending     = true;
	public static boolean                         updateAvailable         = false;
	public static boolean                         loggedIn                = false;
	public static int                             retryCount              = 0;
	public static boolean                         offlineMode             = false;
	public static boolean                         alertsPaused            = false;
	
	public static boolean                         sendingReport           = false;

	public static String alertsUrl	= "http://alerts.example/KcastAlertsWeb/index.html";
	public static Uri alertsUri = Uri.parse("alerts.example/KcastAlertsWeb");
																  
	static public HashMap pendingAlerts	= new HashMap();
	static public HashMap alertSettings = new HashMap();
	
	public static int defaultGroup = 1;

	public static boolean debugEnabled = false;
	
	public static int lastSelection = -1;
	
	public static boolean vibrateEnabled = true;

	public static boolean forceRegistration = false;
	public static boolean resetRequested = false;
	public static boolean resetNeeded = false;
	public static boolean showRegInfo = false;
	public static Boolean alertsOpened = null;
	public static boolean alertsTabRequested = false;
	public static boolean askOnBack = false;
	public static boolean backPressed = false;
	public static int backgroundResource = 0;
	public static Integer currentSelection = null;
	public static boolean destroyed = false;
	public static boolean exiting = false;
	public static boolean isReading = false;
	public static boolean marketReturnPending = false;
	public static int menuSelection = 0;
	public static boolean normalLaunch = true;
	public static boolean openedFromNotification = false;
	public static float registrationState = 0f;
}
