/*
 * TimerTask that fires on randomTimer2's background thread and does no avatar work itself; it
 * posts RandomMovementStepRunnable3 to the activity's UI thread, passing itself so that runnable
 * can reach the original RandomMovementTask.
 */
package com.SyleNex.lessons.lesson;

import java.util.TimerTask;

public class RandomMovementStepTask extends TimerTask {
    public final RandomMovementStepRunnable randomMovementStepRunnable;

    public RandomMovementStepTask(RandomMovementStepRunnable randomMovementStepRunnable) {
        this.randomMovementStepRunnable = randomMovementStepRunnable;
    }

    @Override
    public void run() {
        this.randomMovementStepRunnable.randomMovementTask.avatar.mActivity.runOnUiThread(new RandomMovementStepRunnable3(this));
    }
}
