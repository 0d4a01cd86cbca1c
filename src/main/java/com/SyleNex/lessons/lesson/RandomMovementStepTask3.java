/*
 * Runs on randomTimer3's thread after 3000 ms and does no avatar work itself: it posts
 * RandomMovementStepRunnable4 to the UI thread through mActivity.runOnUiThread, handing itself
 * over as the link back up the chain.
 */
package com.SyleNex.lessons.lesson;

import java.util.TimerTask;

public class RandomMovementStepTask3 extends TimerTask {
    public final RandomMovementStepRunnable3 randomMovementStepRunnable3;

    public RandomMovementStepTask3(RandomMovementStepRunnable3 randomMovementStepRunnable3) {
        this.randomMovementStepRunnable3 = randomMovementStepRunnable3;
    }

    @Override
    public void run() {
        this.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.mActivity.runOnUiThread(new RandomMovementStepRunnable4(this));
    }
}
