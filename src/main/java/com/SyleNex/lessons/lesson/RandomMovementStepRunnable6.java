/*
 * Fifth stage: while random movement is on, it recentres the avatar for the current step with the
 * same calls as the first and third stages. It then arms randomTimer6 so that
 * RandomMovementStepTask6 fires 5000 ms later and posts the final stage, which restarts the
 * movement.
 */
package com.SyleNex.lessons.lesson;

import java.util.Timer;

public class RandomMovementStepRunnable6 implements Runnable {
    public final RandomMovementStepTask5 randomMovementStepTask5;

    public RandomMovementStepRunnable6(RandomMovementStepTask5 randomMovementStepTask5) {
        this.randomMovementStepTask5 = randomMovementStepTask5;
    }

    @Override
    public void run() {
        // If the flag is off here, no randomTimer6 is created and RandomMovementStepRunnable7 is
        // never posted, so this chain does not reach startRandomMovement.
        if(!this.randomMovementStepTask5.randomMovementStepRunnable5.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.isRandomMovementOn) {
            return;
        }

        // Steps 1 and 3 call rotateCenter after the fourth stage's rotateLeft or rotateRight, and
        // step 2 calls lookCenter after its lookUp; other step values skip the pose.
        if(this.randomMovementStepTask5.randomMovementStepRunnable5.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.step == 1) {
            this.randomMovementStepTask5.randomMovementStepRunnable5.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.rotateCenter(300);
        }
        else if(this.randomMovementStepTask5.randomMovementStepRunnable5.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.step == 2) {
            this.randomMovementStepTask5.randomMovementStepRunnable5.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.lookCenter(300);
        }
        else if(this.randomMovementStepTask5.randomMovementStepRunnable5.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.step == 3) {
            this.randomMovementStepTask5.randomMovementStepRunnable5.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.rotateCenter(300);
        }

        // The Timer held in randomTimer6 is cancelled before it is replaced, so randomTimer6
        // refers only to the new Timer and its single pending RandomMovementStepTask6.
        Timer previousTimer6 = this.randomMovementStepTask5.randomMovementStepRunnable5.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.randomTimer6;
        if(previousTimer6 != null) {
            previousTimer6.cancel();
        }
        this.randomMovementStepTask5.randomMovementStepRunnable5.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.randomTimer6 = new Timer();
        // Worked timing: 4000 + 3000 + 4000 + 4500 + 5000 = 20500 ms from the first stage to the
        // final one, plus the time each post waits in the UI queue.
        this.randomMovementStepTask5.randomMovementStepRunnable5.randomMovementStepTask4.randomMovementStepRunnable4.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.randomTimer6.schedule(new RandomMovementStepTask6(this), 5000);
    }
}
