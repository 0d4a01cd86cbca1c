package com.SyleNex.practice.speaknlearn;

/**
 * Posted by MovementTask when a movement entry ends: undoes the frown.
 */
public class ResetFrownTask implements Runnable {
    public final MovementTask movementTask;

    public ResetFrownTask(MovementTask movementTask) {
        this.movementTask = movementTask;
    }

    @Override
    public void run() {
        CAFragmentComicAvatar owner = movementTask.syncTask.owner;
        owner.hideFrown();
    }
}
