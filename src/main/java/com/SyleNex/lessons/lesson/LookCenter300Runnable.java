/*
 * Runnable that reaches the avatar via avatarFeatureUpdateRunnable.task.owner and calls
 * lookCenter(300) on it, keeping only that final reference.
 */
package com.SyleNex.lessons.lesson;

public class LookCenter300Runnable implements Runnable {
    public final AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable;

    public LookCenter300Runnable(AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable) {
        this.avatarFeatureUpdateRunnable = avatarFeatureUpdateRunnable;
    }

    @Override
    public void run() {
        this.avatarFeatureUpdateRunnable.task.owner.lookCenter(300);
    }
}
