package com.seltania.android.free.activities.utils.comm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links outside the app, in whatever app handles them (browser, market, dialer).
 */
public class CommUtils {

    /**
     * A context that is not an activity has no task to start into, so the link then gets a new
     * one. Nothing happens when no app can open the link.
     */
    public static void openUrl(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Uri.parse does not check the text. A link that no app accepts ends in the catch below.
        i.setData(Uri.parse(url));
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
