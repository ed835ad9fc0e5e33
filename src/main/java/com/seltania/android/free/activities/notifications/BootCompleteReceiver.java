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
        // Mode 0 is MODE_PRIVATE; the preference defaults to false, so nothing starts on boot
        // until the setting is enabled.
        SharedPreferences settings = context.getSharedPreferences("notifications_settings", 0);

        if (settings.getBoolean("start_on_boot_complete", false)) {
            context.startService(new Intent(context, NotificationViewService.class));
        }
    }
}
