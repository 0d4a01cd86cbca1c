package com.SyleNex.common;

import android.util.Log;

/**
 * Debug log of the content parsers, written to the Android log.
 */
public class CustomLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
