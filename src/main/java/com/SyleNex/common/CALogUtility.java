package com.SyleNex.common;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Log calls of the app, written to the Android log and added to the app's log file
 * (files/applog.txt), which LogUploadService sends when support asks for it.
 */
public class CALogUtility {

    public static void d(String tag, String message) {
        Log.d(tag, message);
        append(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
        append(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
        append(tag, message);
    }

    private static synchronized void append(String tag, String message) {
        CAApplication application = CAApplication.getApplication();
        if (application == null) {
            return;
        }
        try (FileWriter log = new FileWriter(new File(application.getFilesDir(), "applog.txt"), true)) {
            log.write(System.currentTimeMillis() + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.e("CALogUtility", "log file not written", e);
        }
    }
}
