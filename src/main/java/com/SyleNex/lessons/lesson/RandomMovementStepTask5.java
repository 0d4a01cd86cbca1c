/*
 * Runs on randomTimer5's thread after 4500 ms and does no avatar work itself. It reaches mActivity
 * by following the chain back to RandomMovementTask and posts RandomMovementStepRunnable6 to the
 * UI thread, with itself as the link back.
 */
package com.SyleNex.lessons.lesson;

import java.util.TimerTask;

public class RandomMovementStepTask5 extends TimerTask {
    public final RandomMovementStepRunnable5 randomMovementStepRunnable5;

    public RandomMovementStepTask5(RandomMovementStepRunnable5 randomMovementStepRunnable5) {
        this.randomMovementStepRunnable5 = randomMovementStepRunnable5;
    }

    @Override
    public void run() {
        this.randomMovementStepRunnable5.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.mActivity.runOnUiThread(new RandomMovementStepRunnable6(this));
    }
}
