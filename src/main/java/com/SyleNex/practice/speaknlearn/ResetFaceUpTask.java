package com.SyleNex.practice.speaknlearn;

/**
 * Posted by MovementTask when a movement entry ends: undoes the lifted face.
 */
public class ResetFaceUpTask implements Runnable {
    public final MovementTask movementTask;

    public ResetFaceUpTask(MovementTask movementTask) {
        this.movementTask = movementTask;
    }

    @Override
    public void run() {
        CAFragmentComicAvatar owner = movementTask.syncTask.owner;
        owner.faceDown(150);
    }
}
