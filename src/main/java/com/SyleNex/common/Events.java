package com.SyleNex.common;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Entry point of the analytics events that the app logs to Firebase.
 */
public class Events {

    public static FirebaseAnalytics getFirebaseAnalyticsInstance() {
        return FirebaseAnalytics.getInstance(CAApplication.getApplication());
    }
}
