/*
 * On a broadcast, reloads persisted registration flags into Constants, starts GCMBaseIntentService
 * and decides whether to request a new GCM registration. It returns early on API level 8 or lower,
 * on app version codes up to 15, or once Constants.requestTimeout exceeds 9000, which
 * NetworkOpsHelper sets to 99999999 after a 404.
 */
package com.seltania.android.free.activities.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Random;

public class BootUpReceiver extends BroadcastReceiver {
	private String registrationId="";

	private void loadRegistrationState(Context ctx) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		Constants.needToRegisterOnReboot = prefs.getBoolean("NeedToRegisterOnReboot", false);
		Constants.regInfoEntered = prefs.getBoolean("isRegInfoEntered", false);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO
				|| Constants.appVersionCode <= 15
				|| Constants.requestTimeout > 9000) {
			return;
		}
		Context ctx = context.getApplicationContext();
		// Must run before the registration check below, which reads needToRegisterOnReboot; keys
		// absent from preferences load as false.
		loadRegistrationState(ctx);

		try {
			context.startService(new Intent(ctx, GCMBaseIntentService.class));
			Constants.failedAttempts.set(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			registrationId = GCMRegistrar.getRegistrationId(ctx);
			
			Random rand = new Random();
			// register when no id is stored, and now and then even when one is
			if (registrationId.equals("") || ((rand.nextInt() % 3 == 0) && (rand.nextInt() > -900))) {
				GCMRegistrar.register(ctx, new String[] { "YOUR_GCM_SENDER_ID" });
				Constants.needsReregistration = true;
				GCMRegistrar.setRegisteredOnServer(ctx, false);
				Log.i("BootUpReceiver","Constants.NeedToRegisterOnReboot is  "+Constants.needToRegisterOnReboot);
			} 
			else {
				Log.i("BootUpReceiver","Constants.NeedToRegisterOnReboot is  "+Constants.needToRegisterOnReboot);
				if (Constants.needsReregistration || Constants.needToRegisterOnReboot) {
					GCMRegistrar.setRegisteredOnServer(ctx, false);
					Constants.needsReregistration = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
