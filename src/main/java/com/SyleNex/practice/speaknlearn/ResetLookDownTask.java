package com.SyleNex.practice.speaknlearn;

/**
 * Posted by MovementTask when a movement entry ends: undoes the look down.
 */
public class ResetLookDownTask implements Runnable {
    public final MovementTask movementTask;

    public ResetLookDownTask(MovementTask movementTask) {
        this.movementTask = movementTask;
    }

    @Override
    public void run() {
        CAFragmentComicAvatar owner = movementTask.syncTask.owner;
        owner.lookCenter(300);
    }
}
