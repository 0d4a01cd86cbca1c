/*
 * Second stage of the chain, posted to the UI thread by RandomMovementStepTask. It reads
 * isRandomMovementOn and step by walking back through the nested references to the original
 * RandomMovementTask. It turns the avatar away from centre for that step, then schedules the third
 * stage 3000 ms later on randomTimer3.
 */
package com.SyleNex.lessons.lesson;

import java.util.Timer;

public class RandomMovementStepRunnable3 implements Runnable {
    public final RandomMovementStepTask randomMovementStepTask;

    public RandomMovementStepRunnable3(RandomMovementStepTask randomMovementStepTask) {
        this.randomMovementStepTask = randomMovementStepTask;
    }

    @Override
    public void run() {
        // Returning here skips the Timer below, which ends the chain until something starts it
        // again.
        if(!this.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.isRandomMovementOn) {
            return;
        }

        // Step 1 rotates right, step 2 looks up and step 3 rotates left, each following the
        // centring call the first stage made for the same step; other step values move nothing.
        if(this.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.step == 1) {
            this.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.rotateRight(300);
        }
        else if(this.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.step == 2) {
            this.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.lookUp(300);
        }
        else if(this.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.step == 3) {
            this.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.rotateLeft(300);
        }

        // A fresh Timer is made for each step; the one randomTimer3 held is cancelled before it is replaced.
        if(this.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.randomTimer3 != null) {
            this.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.randomTimer3.cancel();
        }
        this.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.randomTimer3 = new Timer();
        // RandomMovementStepTask3 keeps a reference to this runnable so the next stage can walk
        // back to the same RandomMovementTask.
        this.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.randomTimer3.schedule(new RandomMovementStepTask3(this), 3000);
    }
}
