/*
 * Fourth stage: while random movement is on, it turns the avatar again, rotating the opposite way
 * from the second stage for steps 1 and 3. It then schedules RandomMovementStepTask5 4500 ms later
 * on a fresh randomTimer5.
 */
package com.SyleNex.lessons.lesson;

import java.util.Timer;

public class RandomMovementStepRunnable5 implements Runnable {
    public final RandomMovementStepTask4 randomMovementStepTask4;

    public RandomMovementStepRunnable5(RandomMovementStepTask4 randomMovementStepTask4) {
        this.randomMovementStepTask4 = randomMovementStepTask4;
    }

    @Override
    public void run() {
        // The whole chain hangs off one RandomMovementTask, and this path walks back through each
        // earlier task and runnable to reach it, so every stage reads the same avatar and step.
        if(!this.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.isRandomMovementOn) {
            return;
        }

        // Step 1 rotates left, step 2 looks up and step 3 rotates right; a step outside 1 to 3
        // skips the pose but still reaches the scheduling below.
        if(this.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.step == 1) {
            this.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.rotateLeft(300);
        }
        else if(this.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.step == 2) {
            this.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.lookUp(300);
        }
        else if(this.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.step == 3) {
            this.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.rotateRight(300);
        }

        // Each step cancels the previous Timer, ending its background thread, before building a
        // new one; the field then refers only to the latest one.
        if(this.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.randomTimer5 != null) {
            this.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.randomTimer5.cancel();
        }
        this.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.randomTimer5 = new Timer();
        // Adding the earlier delays of 4000, 3000 and 4000 ms to this 4500 ms, the fifth stage
        // runs about 15500 ms after the first, plus the time each post waits in the UI queue.
        this.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.randomTimer5.schedule(new RandomMovementStepTask5(this), 4500);
    }
}
