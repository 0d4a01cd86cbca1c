/*
 * Runs 1000 ms after CompletedTaskRunnable has removed the last incomplete homework tile, and
 * decides what the homework screen shows next.
 */
package com.SyleNex.landingpage;

import android.util.Log;

import com.SyleNex.common.preferences.Preferences;

public class ShowExtraTaskRunnable implements Runnable {
    public final CompletedTaskRunnable completedTaskRunnable;

    public ShowExtraTaskRunnable(CompletedTaskRunnable completedTaskRunnable) {
        this.completedTaskRunnable = completedTaskRunnable;
    }

    @Override
    public void run() {
        // Only a HomeworkNew screen is updated; for any other homework type nothing happens.
        if (completedTaskRunnable.animationEndListener.slideOutListener.completionListener.adapter.homework instanceof HomeworkNew) {
            // Users not tagged for the key flow get the extra-task or completion layout, while
            // tagged users get the homework or task layout.
            if (!Preferences.get(HomeworkNewAdapter.accessActivity(this.completedTaskRunnable.animationEndListener.slideOutListener.completionListener.adapter), "KEY_USER_TAGGED_FOR_KEY_FLOW", false)) {
                Log.d("ExtraTileLiveNew", "called 1 ");
                this.completedTaskRunnable.animationEndListener.slideOutListener.completionListener.adapter.homework.showExtraTaskOrCompletionLayout();
            } else {
                this.completedTaskRunnable.animationEndListener.slideOutListener.completionListener.adapter.homework.doHomeworkOrTaskLayout();
            }
        }
    }
}
