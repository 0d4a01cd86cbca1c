/*
 * Runnable that calls lookCenter(150) on the avatar found at
 * avatarFeatureUpdateRunnable.task.owner and keeps no state beyond that final reference.
 */
package com.SyleNex.lessons.lesson;

public class LookCenter150RetryRunnable implements Runnable {
    public final AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable;

    public LookCenter150RetryRunnable(AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable) {
        this.avatarFeatureUpdateRunnable = avatarFeatureUpdateRunnable;
    }

    @Override
    public void run() {
        this.avatarFeatureUpdateRunnable.task.owner.lookCenter(150);
    }
}
