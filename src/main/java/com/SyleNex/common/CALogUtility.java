package com.SyleNex.common;

import android.util.Log;

/**
 * Log calls of the app, written to the Android log.
 */
public class CALogUtility {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
