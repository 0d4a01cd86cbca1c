package com.SyleNex.practice.speaknlearn;

/**
 * Posted by MovementTask when a movement entry ends: undoes the emphasis (emphasis toggles).
 */
public class ResetEmphasisTask implements Runnable {
    public final MovementTask movementTask;

    public ResetEmphasisTask(MovementTask movementTask) {
        this.movementTask = movementTask;
    }

    @Override
    public void run() {
        CAFragmentComicAvatar owner = movementTask.syncTask.owner;
        owner.emphasis(10);
    }
}
