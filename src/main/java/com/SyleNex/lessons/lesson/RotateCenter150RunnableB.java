/*
 * Runnable that calls rotateCenter(150) on avatarFeatureUpdateRunnable.task.owner whenever it
 * runs; the only state it keeps is that final reference.
 */
package com.SyleNex.lessons.lesson;

public class RotateCenter150RunnableB implements Runnable {
    public final AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable;

    public RotateCenter150RunnableB(AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable) {
        this.avatarFeatureUpdateRunnable = avatarFeatureUpdateRunnable;
    }

    @Override
    public void run() {
        this.avatarFeatureUpdateRunnable.task.owner.rotateCenter(150);
    }
}
