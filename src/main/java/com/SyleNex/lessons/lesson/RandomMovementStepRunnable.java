/*
 * First UI-thread stage of a timed chain of avatar moves: while random movement is on, it
 * recentres the avatar according to the task's step, then schedules RandomMovementStepTask 4000 ms
 * later on a fresh Timer held in randomTimer2.
 */
package com.SyleNex.lessons.lesson;

import java.util.Timer;

public class RandomMovementStepRunnable implements Runnable {
    public final RandomMovementTask randomMovementTask;

    public RandomMovementStepRunnable(RandomMovementTask randomMovementTask) {
        this.randomMovementTask = randomMovementTask;
    }

    @Override
    public void run() {
        // Returning here skips the scheduling below, so the chain stops at this stage.
        if(!this.randomMovementTask.avatar.isRandomMovementOn) {
            return;
        }

        // Steps 1 and 3 call rotateCenter and step 2 calls lookCenter; a step outside 1 to 3 moves
        // nothing but still schedules the next stage.
        if(this.randomMovementTask.step == 1) {
            this.randomMovementTask.avatar.rotateCenter(300);
        }
        else if(this.randomMovementTask.step == 2) {
            this.randomMovementTask.avatar.lookCenter(300);
        }
        else if(this.randomMovementTask.step == 3) {
            this.randomMovementTask.avatar.rotateCenter(300);
        }

        // Whatever Timer randomTimer2 held is cancelled first, so its pending task cannot fire as
        // well.
        if(this.randomMovementTask.avatar.randomTimer2 != null) {
            this.randomMovementTask.avatar.randomTimer2.cancel();
        }
        this.randomMovementTask.avatar.randomTimer2 = new Timer();
        this.randomMovementTask.avatar.randomTimer2.schedule(new RandomMovementStepTask(this), 4000);
    }
}
