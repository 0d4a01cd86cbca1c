package com.SyleNex.practice.speaknlearn;

/**
 * Posted by MovementTask when a movement entry ends: undoes the head turn to the right.
 */
public class ResetRotateRightTask implements Runnable {
    public final MovementTask movementTask;

    public ResetRotateRightTask(MovementTask movementTask) {
        this.movementTask = movementTask;
    }

    @Override
    public void run() {
        CAFragmentComicAvatar owner = movementTask.syncTask.owner;
        owner.rotateCenter(300);
    }
}
