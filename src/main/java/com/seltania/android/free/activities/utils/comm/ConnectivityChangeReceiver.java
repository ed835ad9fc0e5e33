/*
 * On each broadcast it receives, checks the active network and starts NotificationViewService with
 * a boolean CONNECTIVITY_CHANGE extra. The extra is true when a network is connected or
 * connecting, and false when there is no active network or it is down.
 */
package com.seltania.android.free.activities.utils.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seltania.android.free.activities.notifications.NotificationViewService;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    public static final String TAG = ConnectivityChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        Intent serviceIntent = new Intent(context, NotificationViewService.class);
        // A null NetworkInfo means there is no active network at all.
        if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            serviceIntent.putExtra("CONNECTIVITY_CHANGE", true);
        } else {
            serviceIntent.putExtra("CONNECTIVITY_CHANGE", false);
        }
        // The service is started in both branches, so it learns of disconnects as well as
        // reconnects.
        context.startService(serviceIntent);
    }
}
