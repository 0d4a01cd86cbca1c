// Stand-in for play-services-analytics (com.google.android.gms.analytics), which no registry serves in a usable form.
// Holds the parameters set on it and adds them to every hit it sends; a sent hit is written to the log
// (verbose level) since no Analytics server is reachable from this host.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        params.put("&tid", trackingId);
    }

    /** Advertising ids are not available on this host; nothing is collected. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public synchronized void set(String key, String value) {
        params.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all;
        synchronized (this) {
            all = new HashMap<>(params);
        }
        all.putAll(hit);
        if (analytics.verbose) {
            Log.v("GAv4", "Hit: " + all);
        }
    }
}
