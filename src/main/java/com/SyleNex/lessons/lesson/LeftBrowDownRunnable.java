/*
 * Runnable that follows avatarFeatureUpdateRunnable.task.owner to the avatar and calls
 * leftBrowDown(10) on it each time run is called.
 */
package com.SyleNex.lessons.lesson;

public class LeftBrowDownRunnable implements Runnable {
    public final AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable;

    public LeftBrowDownRunnable(AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable) {
        this.avatarFeatureUpdateRunnable = avatarFeatureUpdateRunnable;
    }

    @Override
    public void run() {
        this.avatarFeatureUpdateRunnable.task.owner.leftBrowDown(10);
    }
}
