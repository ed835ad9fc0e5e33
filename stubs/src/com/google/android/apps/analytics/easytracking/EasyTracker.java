// Stand-in for Google Analytics' EasyTracker (no registry serves it): page views and events are only logged.
package com.google.android.apps.analytics.easytracking;

import android.util.Log;

public class EasyTracker {
    private static final EasyTracker TRACKER = new EasyTracker();

    public static EasyTracker getTracker() {
        return TRACKER;
    }

    public void trackPageView(String page) {
        Log.i("EasyTracker", "page " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i("EasyTracker", "event " + category + "/" + action + "/" + label + "/" + value);
    }
}
