/*
 * Reports the current GCM registration id and device id to the alerts server by form POST,
 * retrying up to three times with a growing delay. updateRegistration checks preconditions, sets
 * the shared context and calls sendRegistrationUpdate, whose IOExceptions drive the retries. Both
 * methods update the registration flags in Constants and GCM's registered-on-server flag.
 */
package com.seltania.android.free.activities.alerts;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class NetworkOpsHelper {

	/**
	 * Set by updateRegistration before each send; sendRegistrationUpdate uses it when it gets a
	 * 404.
	 */
	static Context appContext;
	/**
	* Random generator used to compute exponential backoff delays.
	*/
	private static final Random random = new Random();

	private static void sendRegistrationUpdate(String serverUrl,
			Map<String, String> params) throws IOException {
		URL url;
		try {
			url = new URL(serverUrl);
		} catch (MalformedURLException e) {
			// This is not an IOException, so it escapes the retry loop in updateRegistration.
			throw new IllegalArgumentException("Wrong URL: " + serverUrl);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			// A HashMap entry's toString is key=value, so the body reads like regid=...&udid=...
			// in HashMap iteration order; a null device id is sent as the text null.
			bodyBuilder.append(param.toString());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();

		// Encoded with the platform default charset, which is UTF-8 on Android; the fixed
		// streaming length below must equal this byte count.
		byte[] bytes = body.getBytes();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			// post the request
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// handle the response
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// A 404 is treated as final: registration counts as done, and requestTimeout is
				// raised above 9000 so BootUpReceiver stops acting. Any other non-200 status
				// throws, so the caller retries.
				if (status == HttpURLConnection.HTTP_NOT_FOUND) {
					Log.e("NetworkOpsHelper", "Got 404 from http://alerts.example/KcastAlertsWeb/updateRegId.html");
					Constants.needsReregistration = false;
					Constants.needToRegisterOnReboot = false;
					GCMRegistrar.setRegisteredOnServer(appContext, true);
					Constants.requestTimeout = 99999999;
				} else {
					Constants.needsReregistration = true;
					Constants.needToRegisterOnReboot = true;

					throw new IOException("Request failed with status: " + status);
				}
			} else {
				Log.d("NetworkOpsHelper", "Got 200 from http://alerts.example/KcastAlertsWeb/updateRegId.html");
				Constants.needsReregistration = false;
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	public static boolean updateRegistration(Context context, String regid) {
		
		appContext = context;
		
		// On old platforms or on app version codes up to 15, it reports success without contacting
		// the server.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) || (Constants.appVersionCode <= 15)) {
			return true;
		}

		// Checks the in-memory id, not the regid argument that is sent.
		if ((Constants.registrationId == null) || (Constants.registrationId.length() < 10)) {
			Constants.needsReregistration = true;
			
			return false;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("regid", regid);
		params.put("udid", Constants.deviceUdid);
		params.put("regId", regid);
		params.put("udId", Constants.deviceUdid);

		// Delay in milliseconds. With requestTimeout 3000 and a random draw of 100000, the calling
		// thread sleeps 103000 ms before attempt 2 and 309000 ms before attempt 3.
		long delay = (long) Constants.requestTimeout + random.nextInt(450000);
		int attempt = 1;
		while (attempt <= 3) {
			try {
				sendRegistrationUpdate("http://alerts.example/KcastAlertsWeb/updateRegId.html", params);
				GCMRegistrar.setRegisteredOnServer(context, true);
				Constants.serverRegistered = true;
				Constants.registrationNeeded = false;
				return true;
			} catch (IOException e) {
				// Only the third failure reaches the flag updates and the break. An interrupt
				// during the sleep restores the interrupt status and gives up at once.
				if (attempt != 3) {
					try {
						Thread.sleep(delay);
						delay *= 3L;
						attempt++;
						continue;
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
						Constants.serverRegistered = false;
						Constants.needsReregistration = true;
						Constants.needToRegisterOnReboot = true;
						return false;
					}
				}
				Constants.needsReregistration = true;
				Constants.needToRegisterOnReboot = true;
				GCMRegistrar.setRegisteredOnServer(context, false);
			}
			break;
		}
		
		Constants.serverRegistered = false;
		Constants.needToRegisterOnReboot = true;
		
		return false;
	}
	
    public static void resetRegistration(Context context, String regid) {
    	if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) || (Constants.appVersionCode <= 15)) {
			return;
		}
		
		GCMRegistrar.setRegisteredOnServer(context, false);
		
	}
    
}
