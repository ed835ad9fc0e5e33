// Stand-in for the Crashlytics crash-reporting SDK (no registry serves it): start() only logs that reporting is off.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    public static void start(Context context) {
        Log.i("Crashlytics", "crash reporting stand-in: nothing is reported");
    }
}
