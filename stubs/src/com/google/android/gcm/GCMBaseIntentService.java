// Stand-in for the GCM client library's GCMBaseIntentService (Google's push service cannot be reached here):
// a REGISTRATION intent stores the id and calls onRegistered (or onError), a RECEIVE intent calls onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(intent.getAction())) {
            String regId = intent.getStringExtra(GCMConstants.EXTRA_REGISTRATION_ID);
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else {
                // Every error reaches onError; onRecoverableError and retries are skipped.
                onError(context, intent.getStringExtra(GCMConstants.EXTRA_ERROR));
            }
        } else if (GCMConstants.INTENT_FROM_GCM_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent);
        }
    }
}
