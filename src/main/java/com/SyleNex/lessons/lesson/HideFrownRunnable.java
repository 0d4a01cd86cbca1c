/*
 * Runnable that follows avatarFeatureUpdateRunnable.task.owner to the avatar and calls hideFrown
 * on it each time it is run, passing no argument.
 */
package com.SyleNex.lessons.lesson;

public class HideFrownRunnable implements Runnable {
    public final AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable;

    public HideFrownRunnable(AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable) {
        this.avatarFeatureUpdateRunnable = avatarFeatureUpdateRunnable;
    }

    @Override
    public void run() {
        this.avatarFeatureUpdateRunnable.task.owner.hideFrown();
    }
}
