package com.SyleNex.practice.speaknlearn;

/**
 * Posted by MovementTask when a movement entry ends: undoes the look up.
 */
public class ResetLookUpTask implements Runnable {
    public final MovementTask movementTask;

    public ResetLookUpTask(MovementTask movementTask) {
        this.movementTask = movementTask;
    }

    @Override
    public void run() {
        CAFragmentComicAvatar owner = movementTask.syncTask.owner;
        owner.lookCenter(300);
    }
}
