/*
 * Starts the target activity from the stored activity with CLEAR_TOP, copying the extras only when
 * there are any, then picks the transition: a popup animation for RateApp and a slide in from the
 * right for every other target.
 */
package com.SyleNex.landingpage;

import android.content.Intent;

import com.SyleNex.settings.rateapp.RateApp;
import com.helloenglish.ielts.R;

public class ActivityStartRunnable implements Runnable {
    public final ActivityLaunchTask launchTask;

    public ActivityStartRunnable(ActivityLaunchTask launchTask) {
        this.launchTask = launchTask;
    }

    @Override
    public void run() {
        final Intent intent = new Intent(this.launchTask.activity, this.launchTask.targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (this.launchTask.extras != null) {
            intent.putExtras(this.launchTask.extras);
        }

        this.launchTask.activity.startActivity(intent);
        // overridePendingTransition applies to the activity just started, so it has to come right
        // after startActivity.
        if (this.launchTask.targetClass.equals(RateApp.class)) {
            this.launchTask.activity.overridePendingTransition(R.anim.unlimited_practice_popup_in, R.anim.unlimited_practice_popup_out);
        } else {
            this.launchTask.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
