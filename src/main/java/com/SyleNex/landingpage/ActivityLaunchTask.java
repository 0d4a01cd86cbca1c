/*
 * Carries an activity, a target class and optional extras, and when run hands them to
 * ActivityStartRunnable on the UI thread, so a launch can be scheduled from any thread.
 */
package com.SyleNex.landingpage;

import android.os.Bundle;

public class ActivityLaunchTask implements Runnable {
    public final NewMainActivity activity;
    public final Class targetClass;
    public final Bundle extras;

    public ActivityLaunchTask(NewMainActivity activity, Class targetClass, Bundle extras) {
        this.activity = activity;
        this.targetClass = targetClass;
        this.extras = extras;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new ActivityStartRunnable(this));
    }
}
