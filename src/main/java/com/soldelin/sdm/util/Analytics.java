package com.soldelin.sdm.util;

import android.util.Log;

/**
 * Stand-in for the analytics tracker: each action and event is only logged.
 */
public class Analytics {
    public static void trackAction(String category, String action) {
        Log.d(Analytics.class.getSimpleName(), "action " + category + ": " + action);
    }

    public static void trackEvent(String category, String label) {
        Log.d(Analytics.class.getSimpleName(), "event " + category + ": " + label);
    }
}
