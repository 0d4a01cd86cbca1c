/*
 * Entry TimerTask of the movement chain: it holds the avatar and the step value that every later
 * stage reads, and when it fires it posts RandomMovementStepRunnable to the UI thread.
 */
package com.SyleNex.lessons.lesson;

import java.util.TimerTask;

public class RandomMovementTask extends TimerTask {
    public final CALessonFragmentAvatar avatar;
    public final int step;

    public RandomMovementTask(CALessonFragmentAvatar avatar, int step) {
        this.avatar = avatar;
        this.step = step;
    }

    @Override
    public void run() {
        this.avatar.mActivity.runOnUiThread(new RandomMovementStepRunnable(this));
    }
}
