package com.SyleNex.practice.speaknlearn;

/**
 * Posted by MovementTask when a movement entry ends: undoes the look right.
 */
public class ResetLookRightTask implements Runnable {
    public final MovementTask movementTask;

    public ResetLookRightTask(MovementTask movementTask) {
        this.movementTask = movementTask;
    }

    @Override
    public void run() {
        CAFragmentComicAvatar owner = movementTask.syncTask.owner;
        owner.lookCenter(300);
    }
}
