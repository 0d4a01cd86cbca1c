/*
 * Runnable that reaches the avatar through the held AvatarFeatureUpdateRunnable's task.owner and
 * calls emphasis(10) on it each time run is called.
 */
package com.SyleNex.lessons.lesson;

public class EmphasisRunnable implements Runnable {
    public final AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable;

    public EmphasisRunnable(AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable) {
        this.avatarFeatureUpdateRunnable = avatarFeatureUpdateRunnable;
    }

    @Override
    public void run() {
        this.avatarFeatureUpdateRunnable.task.owner.emphasis(10);
    }
}
