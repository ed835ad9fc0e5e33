/*
 * Handles GCM push messages and registration callbacks, sharing state with the rest of the app
 * through static Constants fields. onMessage copies the message extras into Constants and cuts a
 * comma-separated url extra down to one value. It then calls broadcastMessage, which builds a
 * DISPLAY_MESSAGE intent and sends it only when pdType and symbol are both present. onRegistered
 * stores the id and, depending on the Constants flags and the network state, calls
 * registerWithServer. That method posts the id through NetworkOpsHelper on an AsyncTask.
 * onUnregistered resets the server-side registration when GCMRegistrar reports the device as
 * registered there.
 */
package com.seltania.android.free.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.seltania.android.free.activities.alerts.Constants;
import com.seltania.android.free.activities.alerts.MessageCategory;
import com.seltania.android.free.activities.alerts.NetworkOpsHelper;
import com.seltania.android.free.activities.utils.NetworkUtil;

public class GCMIntentService extends GCMBaseIntentService {
    Intent lastIntent = null;
    /**
     * Holds the running registration task and is set back to null in onPostExecute.
     */
    AsyncTask registerTask;
    Context context;
    public int retryCount = 0;
	public int errorCount = 0;
    public int registerCount = 0;
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");

    }
    
    /**
     * All seven values go into one Bundle under the "homescreen" extra. networkErrorMessage is set
     * on every call, even when no broadcast is sent.
     */
    private void broadcastMessage(Context context, String pdType,
			String type, String symbol,String url, String text,String title,String change) {
    	 Intent intent = new Intent("com.seltania.android.free.activities.DISPLAY_MESSAGE");
    	 
    	 Bundle b = new Bundle();

    	 
    	     b.putString("pdType", pdType);
    	     b.putString("type", type);
    	     b.putString("symbol", symbol);
    	     b.putString("url", url);
    	     b.putString("text", text);
    	     b.putString("title", title);
			 b.putString("change", change);
    	 intent.putExtra("homescreen", b);
    	 intent.setAction("com.seltania.android.free.activities.DISPLAY_MESSAGE");
    	 // Fallback chain: pdType, else the url, else the first of text, symbol, title and type
    	 // that is present.
    	 String defaultText = url;
         // Example: with pdType, url and text all null and symbol "ABC", defaultText ends as
         // "ABC".
         if(pdType != null){
           defaultText = pdType;
         } else if(url == null){
             if(text != null){
                 defaultText = text;
             } else if(symbol != null){
                 defaultText = symbol;
             } else if(title != null){
                 defaultText = title;
             } else if(type != null){
                 defaultText = type;
             } else {
                 defaultText = "";
             }
         }
         // This replaces the summary that onMessage stores just before calling here.
         Constants.networkErrorMessage = defaultText;
    	Log.e("GCMIntentService", "The message1 is: "+defaultText);
    	if(pdType != null && symbol != null){
    		context.sendBroadcast(intent);
    	}
	}

	@Override
    protected void onMessage(Context context, final Intent intent) {
       
        Log.i("GCMIntentService", "My special Message received");
        Constants.waitingForBrowser = false;
        this.context = getApplicationContext();
		   // A single catch covers the whole body, so an exception part-way leaves the later
		   // Constants fields as they were and sends no broadcast.
		   try{	
			   Constants.lastMessage = intent.getStringExtra("text");
			   Constants.currentCategory = MessageCategory.fromString(intent.getStringExtra("pdType"));
			   Constants.alertType = intent.getStringExtra("type");
			   Constants.alertSymbol = intent.getStringExtra("symbol");
			   // A missing url becomes an empty string, so the contains check below never sees
			   // null.
			   if(intent.getStringExtra("url")!=null){
				   Constants.alertUrl = intent.getStringExtra("url").trim();
				}else{
					Constants.alertUrl = "";
				}
			   String form = Constants.alertUrl;
		   		// Only a value containing a comma is rewritten. For "form, 42", split gives
		   		// ["form", " 42"], so first becomes "42" once trimmed. Because split removed every
		   		// comma, indexOf returns -1 and the substring step is skipped.
		   		if(form.contains(",")){
		   			String[] arr1 = form.trim().split(",");
		   			String first = form.trim();
		   			// A value like "abc," splits to a single element, so first keeps the whole
		   			// trimmed string, and the substring step drops the trailing comma.
		   			if(arr1.length > 1){
		   				// Example: "x, 42, y" splits to ["x", " 42", " y"], so first becomes "42"
		   				// and later parts are dropped.
		   				first = arr1[1].trim();
		   			}
		   			int indexOfComma = first.indexOf(",");
		   			Log.e("GCMIntentService", "inxed is: "+indexOfComma);
		   			if(indexOfComma > 0){
		   				first = first.substring(0, indexOfComma);
		   			}
		   			
		   			Constants.alertUrl = first;
		   			Log.e("GCMIntentService", "url iafter splitting in GCMIntentservice is "+Constants.alertUrl);
		   		}
			   Constants.alertChange = intent.getStringExtra("change");
			   Constants.notificationTitle = intent.getStringExtra("title");
			   Log.e("GCMIntentService", "url received is "+Constants.alertUrl);
			   Log.e("GCMIntentService", "symbol received is "+intent.getStringExtra("symbol") );
			   
					// The summary lists the category name and the raw extras next to the cut-down
					// alertUrl.
					Constants.networkErrorMessage = ""
							+ "pdType"
							+ ": "
							+ MessageCategory.fromString(
									intent.getStringExtra("pdType")).name()
							+ "\nmyText" + ": "
							+ intent.getStringExtra("text") + "\nmyType"
							+ ": " + intent.getStringExtra("type") + "\nsymbol"
							+ intent.getStringExtra("symbol") + "\nmyForm_url"
							+ intent.getStringExtra("url") + "\nform_url"
							+ Constants.alertUrl + "\ntitle"
							+ " " + intent.getStringExtra("title");
					Log.e("GCMIntentService", "All constants are "
							+ Constants.networkErrorMessage);

			   // The raw url extra is passed here, not the cut-down alertUrl.
			   broadcastMessage(context.getApplicationContext(), intent.getStringExtra("pdType"), intent.getStringExtra("type"), 
					   intent.getStringExtra("symbol"),intent.getStringExtra("url"), intent.getStringExtra("text"),
					   intent.getStringExtra("title"), intent.getStringExtra("change"));
			   	// Every extra key is logged, read as a string.
			   	for(String key: intent.getExtras().keySet())
			   	{
			   	  Log.e ("Iterating all: KEY", key +  ": " +intent.getStringExtra(key));
			   	}
		   }catch(Exception e){
		   e.printStackTrace();
		   }
    }
    /**
     * It returns early for a null or empty id, and when GCMRegistrar already marks the device as
     * registered on the server.
     */
    public void registerWithServer(final String regId) {
        Log.i("GCMIntentService", "onRegisteredGCM with regid = " + regId);
        if (regId == null) {
            return;
        }
        if (regId.equals("")) {
            return;
        }
        if (GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {
            return;
        }

        final Context applicationContext = getApplicationContext();

        registerTask = new AsyncTask() {
           
            @Override
            protected Void doInBackground(Object[] objects) {
                // On failure, both flags are set so onRegistered can try again later; nothing is
                // retried inside this task.
                if (NetworkOpsHelper.updateRegistration(getApplicationContext(), regId)) {
                    Log.v("GCMIntentService", "Inside registered: Registration to server using a post server succeeded");
                } else {
                    Log.v("GCMIntentService", "Inside !registered: We could exec  NetworkOpsHelper.register but we don't want to go into an infinite loop in this GCM service. So setting to true will no longer attempt to register until regid is expired (checked in HomeTab). ");
                    Constants.needToRegisterOnReboot = true;
                    GCMRegistrar.setRegisteredOnServer(applicationContext, false);
                }

                return null;
            }
            @Override
            protected void onPostExecute(Object result) {
                // onPostExecute runs on the main thread after doInBackground, so the reference is
                // cleared only once the post attempt has finished.
                registerTask = null;
            }

        };
        registerTask.execute(null, null, null);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i("GCMIntentService", "Received recoverable error: " + errorId);
        // The base class's return value decides whether GCM retries the operation.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Method called when an error occurs.
     * */
    @Override
    protected void onError(Context context, String errorId) {
        Log.i("GCMIntentService", "Error occured: " + errorId);
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        this.context = context.getApplicationContext();
        Log.i("GCMIntentService", "Device registered to GCM with id:  " + registrationId);
        Log.d("GCMIntentService","Need to update 3rd party server. The value of isFirstTime is  "+ Constants.regInfoEntered);
        // Only devices above Froyo with a version code above 15 take part in server registration.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && Constants.appVersionCode > 15){
        	// An id equal to the stored one needs no re-registration.
        	if(Constants.registrationId != null && Constants.registrationId.equals(registrationId)){
        	   Constants.registrationId = registrationId;
        	}else{
        		// A new or changed id reaches this branch and marks both flags.
        		Log.i("GCMIntentService", "reg id is null");
        		Constants.needToRegisterOnReboot = true;
        		Constants.needsReregistration = true;
        		Constants.registrationId = registrationId;
        	}

            // FlashAct.onCreate sets forceRegistration to true, so after the app has started, this
            // test passes whatever regInfoEntered holds.
            if (Constants.forceRegistration || (Constants.regInfoEntered && (Constants.needToRegisterOnReboot || Constants.needsReregistration || !GCMRegistrar.isRegisteredOnServer(this.context)))) {
            	// Ids of 10 characters or fewer are never sent.
            	if (Constants.registrationId != null
            			&& Constants.registrationId.length() > 10) {
                        Log.i("GCMIntentService", "Need to update 3rd party server. The value of Constants.isRegInfoEntered is  "
                                + Constants.regInfoEntered + ". REG ID sending is "+Constants.registrationId);
            			// FlashAct sets vibrateEnabled to true, so the first send needs an
            			// unrestricted, connected network. The flag is then cleared, so later
            			// calls skip the network test.
            			if ((!NetworkUtil.isNetworkRestricted(this.context)
                                && NetworkUtil.isNetworkConnected(this.context))
                                || !Constants.vibrateEnabled) {
                            registerWithServer(Constants.registrationId);
                            Constants.vibrateEnabled = false;
                        }
            	}
            }
    	}
    }

    /**
     * Method called on device unregistered
     * */
    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.i("GCMIntentService", "Device unregistered from GCM");
        // Reset happens only on devices above Froyo, with a version code above 15, that
        // GCMRegistrar marks as registered on the server.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && GCMRegistrar.isRegisteredOnServer(context) && Constants.appVersionCode > 15){
        	NetworkOpsHelper.resetRegistration(context,regId);
        	Constants.serverRegistered = false;
        } 
    }



}
