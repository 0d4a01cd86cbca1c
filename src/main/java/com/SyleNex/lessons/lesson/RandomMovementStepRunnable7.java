/*
 * Final stage of the chain, run on the UI thread: it calls startRandomMovement on the avatar
 * unless random movement was switched off during the preceding 5000 ms wait.
 */
package com.SyleNex.lessons.lesson;

public class RandomMovementStepRunnable7 implements Runnable {
    public final RandomMovementStepTask6 randomMovementStepTask6;

    public RandomMovementStepRunnable7(RandomMovementStepTask6 randomMovementStepTask6) {
        this.randomMovementStepTask6 = randomMovementStepTask6;
    }

    @Override
    public void run() {
        // This stage creates no Timer itself; any further moves come from whatever
        // startRandomMovement sets up.
        if(!this.randomMovementStepTask6.randomMovementStepRunnable6.randomMovementStepTask5.randomMovementStepRunnable5.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.isRandomMovementOn) {
            return;
        }

        this.randomMovementStepTask6.randomMovementStepRunnable6.randomMovementStepTask5.randomMovementStepRunnable5.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.startRandomMovement();
    }
}
