/*
 * Runs on randomTimer4's background thread after 4000 ms and only posts
 * RandomMovementStepRunnable5 to the UI thread, passing itself so the fourth stage can walk back
 * to the shared RandomMovementTask.
 */
package com.SyleNex.lessons.lesson;

import java.util.TimerTask;

public class RandomMovementStepTask4 extends TimerTask {
    public final RandomMovementStepRunnable4 randomMovementStepRunnable4;

    public RandomMovementStepTask4(RandomMovementStepRunnable4 randomMovementStepRunnable4) {
        this.randomMovementStepRunnable4 = randomMovementStepRunnable4;
    }

    @Override
    public void run() {
        this.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.mActivity.runOnUiThread(new RandomMovementStepRunnable5(this));
    }
}
