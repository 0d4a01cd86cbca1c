package com.SyleNex.practice.speaknlearn;

/**
 * Posted by MovementTask when a movement entry ends: undoes the raised left brow.
 */
public class ResetLeftBrowTask implements Runnable {
    public final MovementTask movementTask;

    public ResetLeftBrowTask(MovementTask movementTask) {
        this.movementTask = movementTask;
    }

    @Override
    public void run() {
        CAFragmentComicAvatar owner = movementTask.syncTask.owner;
        owner.leftBrowDown(10);
    }
}
