// Stand-in for Flurry analytics (com.flurry.android), whose served versions lack the calls the app makes.
// No Flurry server is reachable from this host; once initialised, events and page views go to the log
// when logging is enabled.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static volatile boolean logEnabled = true;
    private static volatile boolean initialised;
    private static int pageViews;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        initialised = true;
        if (logEnabled) {
            Log.i(TAG, "Session started for key " + apiKey);
        }
    }

    public static synchronized void onPageView() {
        pageViews++;
        if (initialised && logEnabled) {
            Log.i(TAG, "Page view " + pageViews);
        }
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        if (initialised && logEnabled) {
            Log.i(TAG, "Event " + eventName + " " + parameters);
        }
    }
}
