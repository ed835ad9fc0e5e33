// Stand-in for the GCM client library's receiver (Google's push service cannot be reached here):
// it hands REGISTRATION and RECEIVE intents to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // No wake lock is held here.
        context.startService(intent);
    }
}
