package com.seltania.android.free.activities.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Starts NotificationViewService on boot when the start-on-boot setting is enabled.
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The preference defaults to false, so nothing starts on boot until the setting is enabled.
        SharedPreferences settings = context.getSharedPreferences("notifications_settings", Context.MODE_PRIVATE);

        if (settings.getBoolean("start_on_boot_complete", false)) {
            context.startService(new Intent(context, NotificationViewService.class));
        }
    }
}
