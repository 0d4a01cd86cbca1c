package com.SyleNex.practice.speaknlearn;

/**
 * Posted by MovementTask when a movement without a method of its own ends: the avatar goes back
 * to its neutral look.
 */
public class ResetGenericMovementTask implements Runnable {
    public final MovementTask movementTask;
    public final String type;

    public ResetGenericMovementTask(MovementTask movementTask, String type) {
        this.movementTask = movementTask;
        this.type = type;
    }

    @Override
    public void run() {
        CAFragmentComicAvatar owner = movementTask.syncTask.owner;
        owner.neutralSmile();
        owner.lookCenter(300);
        owner.rotateCenter(300);
    }
}
