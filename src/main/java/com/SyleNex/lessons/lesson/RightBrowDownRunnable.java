/*
 * Runnable that reaches the avatar through avatarFeatureUpdateRunnable.task.owner and calls
 * rightBrowDown(10) on it each time run is called.
 */
package com.SyleNex.lessons.lesson;

public class RightBrowDownRunnable implements Runnable {
    public final AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable;

    public RightBrowDownRunnable(AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable) {
        this.avatarFeatureUpdateRunnable = avatarFeatureUpdateRunnable;
    }

    @Override
    public void run() {
        this.avatarFeatureUpdateRunnable.task.owner.rightBrowDown(10);
    }
}
