package com.SyleNex.practice.speaknlearn;

/**
 * Posted by MovementTask when a movement entry ends: undoes the look left.
 */
public class ResetLookLeftTask implements Runnable {
    public final MovementTask movementTask;

    public ResetLookLeftTask(MovementTask movementTask) {
        this.movementTask = movementTask;
    }

    @Override
    public void run() {
        CAFragmentComicAvatar owner = movementTask.syncTask.owner;
        owner.lookCenter(300);
    }
}
