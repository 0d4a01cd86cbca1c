package com.SyleNex.practice.speaknlearn;

/**
 * Posted by MovementTask when a movement entry ends: undoes the lowered face.
 */
public class ResetFaceDownTask implements Runnable {
    public final MovementTask movementTask;

    public ResetFaceDownTask(MovementTask movementTask) {
        this.movementTask = movementTask;
    }

    @Override
    public void run() {
        CAFragmentComicAvatar owner = movementTask.syncTask.owner;
        owner.faceUp(150);
    }
}
