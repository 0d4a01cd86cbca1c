/*
 * Runnable that reaches the avatar via avatarFeatureUpdateRunnable.task.owner and calls
 * lookCenter(150) on it, keeping only that final reference.
 */
package com.SyleNex.lessons.lesson;

public class LookCenter150RunnableD implements Runnable {
    public final AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable;

    public LookCenter150RunnableD(AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable) {
        this.avatarFeatureUpdateRunnable = avatarFeatureUpdateRunnable;
    }

    @Override
    public void run() {
        this.avatarFeatureUpdateRunnable.task.owner.lookCenter(150);
    }
}
