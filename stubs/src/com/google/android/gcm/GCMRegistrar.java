// Stand-in for the GCM client library's GCMRegistrar (Google's push service cannot be reached here).
// register() makes a registration id on this device and hands it to the app's GCMIntentService
// through GCMBroadcastReceiver, as the real service's REGISTRATION reply would; the id and the
// "registered on server" flag are kept in the library's own preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Checks nothing, unlike the library, which throws on unsupported devices.
     */
    public static void checkDevice(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        Intent reply = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        reply.setPackage(context.getPackageName());
        reply.putExtra(GCMConstants.EXTRA_REGISTRATION_ID, "local-" + UUID.randomUUID());
        context.sendBroadcast(reply);
    }

    /**
     * Never reset on app upgrade here, unlike the library.
     */
    public static String getRegistrationId(Context context) {
        return getPrefs(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        getPrefs(context).edit().putString(PROPERTY_REG_ID, regId).putBoolean(PROPERTY_ON_SERVER, false).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPrefs(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    public static void onDestroy(Context context) {
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
