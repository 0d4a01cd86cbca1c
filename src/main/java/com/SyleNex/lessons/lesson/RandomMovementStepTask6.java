/*
 * Runs on randomTimer6's background thread after 5000 ms and does no avatar work itself. It
 * reaches the activity by walking the chain back to RandomMovementTask and posts
 * RandomMovementStepRunnable7, the final stage, to the UI thread.
 */
package com.SyleNex.lessons.lesson;

import java.util.TimerTask;

public class RandomMovementStepTask6 extends TimerTask {
    public final RandomMovementStepRunnable6 randomMovementStepRunnable6;

    public RandomMovementStepTask6(RandomMovementStepRunnable6 randomMovementStepRunnable6) {
        this.randomMovementStepRunnable6 = randomMovementStepRunnable6;
    }

    @Override
    public void run() {
        this.randomMovementStepRunnable6.randomMovementStepTask5.randomMovementStepRunnable5.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.mActivity.runOnUiThread(new RandomMovementStepRunnable7(this));
    }
}
