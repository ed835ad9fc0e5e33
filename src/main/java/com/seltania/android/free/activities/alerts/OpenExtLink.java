/*
 * Broadcast receiver that, for every broadcast it receives, calls stopService with an empty
 * Intent.
 */
package com.seltania.android.free.activities.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OpenExtLink extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.stopService(new Intent());
	}

}
