/*
 * Runnable that calls lookCenter(150) on avatarFeatureUpdateRunnable.task.owner whenever it runs;
 * the only state it keeps is that final reference.
 */
package com.SyleNex.lessons.lesson;

public class LookCenter150RunnableB implements Runnable {
    public final AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable;

    public LookCenter150RunnableB(AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable) {
        this.avatarFeatureUpdateRunnable = avatarFeatureUpdateRunnable;
    }

    @Override
    public void run() {
        this.avatarFeatureUpdateRunnable.task.owner.lookCenter(150);
    }
}
