/*
 * Runnable that follows avatarFeatureUpdateRunnable.task.owner to the avatar and calls
 * lookCenter(150) on it each time run is called.
 */
package com.SyleNex.lessons.lesson;

public class LookCenter150RunnableC implements Runnable {
    public final AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable;

    public LookCenter150RunnableC(AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable) {
        this.avatarFeatureUpdateRunnable = avatarFeatureUpdateRunnable;
    }

    @Override
    public void run() {
        this.avatarFeatureUpdateRunnable.task.owner.lookCenter(150);
    }
}
