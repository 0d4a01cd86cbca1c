/*
 * Runnable that reaches the avatar through avatarFeatureUpdateRunnable.task.owner and calls
 * rotateCenter(150) on it each time run is called.
 */
package com.SyleNex.lessons.lesson;

public class RotateCenter150Runnable implements Runnable {
    public final AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable;

    public RotateCenter150Runnable(AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable) {
        this.avatarFeatureUpdateRunnable = avatarFeatureUpdateRunnable;
    }

    @Override
    public void run() {
        this.avatarFeatureUpdateRunnable.task.owner.rotateCenter(150);
    }
}
