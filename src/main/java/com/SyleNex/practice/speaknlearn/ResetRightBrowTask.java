package com.SyleNex.practice.speaknlearn;

/**
 * Posted by MovementTask when a movement entry ends: undoes the raised right brow.
 */
public class ResetRightBrowTask implements Runnable {
    public final MovementTask movementTask;

    public ResetRightBrowTask(MovementTask movementTask) {
        this.movementTask = movementTask;
    }

    @Override
    public void run() {
        CAFragmentComicAvatar owner = movementTask.syncTask.owner;
        owner.rightBrowDown(10);
    }
}
