/*
 * Third stage: while random movement is still on, it returns the avatar to centre for the current
 * step, then arms a new randomTimer4 so that RandomMovementStepTask4 fires 4000 ms later and posts
 * the fourth stage.
 */
package com.SyleNex.lessons.lesson;

import java.util.Timer;

public class RandomMovementStepRunnable4 implements Runnable {
    public final RandomMovementStepTask3 randomMovementStepTask3;

    public RandomMovementStepRunnable4(RandomMovementStepTask3 randomMovementStepTask3) {
        this.randomMovementStepTask3 = randomMovementStepTask3;
    }

    @Override
    public void run() {
        // The flag is read again at every stage, so switching random movement off stops the chain
        // at the next stage that runs, and no further Timer is created.
        if(!this.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.isRandomMovementOn) {
            return;
        }

        // Steps 1 and 3 call rotateCenter and step 2 calls lookCenter, following the second
        // stage's rotateRight, lookUp or rotateLeft for the same step.
        if(this.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.step == 1) {
            this.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.rotateCenter(300);
        }
        else if(this.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.step == 2) {
            this.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.lookCenter(300);
        }
        else if(this.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.step == 3) {
            this.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.rotateCenter(300);
        }

        // The old Timer is read into a local and cancelled before the field is replaced. For
        // example, this stage runs about 4000 + 3000 = 7000 ms after the first stage, and the call
        // below adds another 4000.
        Timer previousTimer4 = this.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.randomTimer4;
        if(previousTimer4 != null) {
            previousTimer4.cancel();
        }
        this.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.randomTimer4 = new Timer();
        this.randomMovementStepTask3.randomMovementStepRunnable3.randomMovementStepTask.randomMovementStepRunnable.randomMovementTask.avatar.randomTimer4.schedule(new RandomMovementStepTask4(this), 4000);
    }
}
