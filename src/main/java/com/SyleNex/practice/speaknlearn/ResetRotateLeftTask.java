package com.SyleNex.practice.speaknlearn;

/**
 * Posted by MovementTask when a movement entry ends: undoes the head turn to the left.
 */
public class ResetRotateLeftTask implements Runnable {
    public final MovementTask movementTask;

    public ResetRotateLeftTask(MovementTask movementTask) {
        this.movementTask = movementTask;
    }

    @Override
    public void run() {
        CAFragmentComicAvatar owner = movementTask.syncTask.owner;
        owner.rotateCenter(300);
    }
}
