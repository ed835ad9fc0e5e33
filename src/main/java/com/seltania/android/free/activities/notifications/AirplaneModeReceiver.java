/*
 * Relays any broadcast this receiver gets as a local "no_internet_connection" broadcast, so only
 * receivers registered with this app's LocalBroadcastManager hear it.
 */
package com.seltania.android.free.activities.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class AirplaneModeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentRefresh = new Intent("no_internet_connection");

        LocalBroadcastManager.getInstance(context).sendBroadcast(intentRefresh);
    }
}
