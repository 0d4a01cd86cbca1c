package com.SyleNex.common;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

/**
 * What the device is able to do.
 */
public class DeviceUtility {

    /**
     * Animations are left out on low-memory devices and when the user has switched animations off
     * in the system settings.
     */
    public static boolean canAnimate(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null && activityManager.isLowRamDevice()) {
            return false;
        }
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }
}
