/*
 * Runnable that reaches the avatar through avatarFeatureUpdateRunnable.task.owner and calls
 * lookCenter(150) on it each time run is called.
 */
package com.SyleNex.lessons.lesson;

public class LookCenter150Runnable implements Runnable {
    public final AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable;

    public LookCenter150Runnable(AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable) {
        this.avatarFeatureUpdateRunnable = avatarFeatureUpdateRunnable;
    }

    @Override
    public void run() {
        this.avatarFeatureUpdateRunnable.task.owner.lookCenter(150);
    }
}
