/*
 * Finishes the end-of-lesson popup one second after its height animation, in the cases where
 * HeightAnimationEndListener had to wait. It hides the popup, shows the coin view, then either
 * plays the key-lose animation or credits the coins. All state comes from the
 * LessonHeightAnimationListener reached through the end listener.
 */
package com.SyleNex.lessons.lesson;

import android.util.Log;
import android.view.View;

public class DelayedCoinUpdateRunnable implements Runnable {
    public final HeightAnimationEndListener endListener;

    public DelayedCoinUpdateRunnable(HeightAnimationEndListener self) {
        this.endListener = self;
    }

    @Override
    public void run() {
        endListener.heightAnimation.lesson.endPopupLayout.clearAnimation();
        endListener.heightAnimation.lesson.endPopupLayout.setVisibility(View.GONE);
        Log.d("NNNSSATEM","called 2 updateCoinCountForLessons "+endListener.heightAnimation.coinsEarned);
        CALesson.getCoinView(endListener.heightAnimation.lesson).setVisibility(View.VISIBLE);
        // The key-lose branch wins when the coin limit isn't reached and the lesson key is locked.
        // No coins are credited in that case.
        if (!CALesson.isCoinLimitReached(endListener.heightAnimation.lesson) && CALesson.isLessonKeyLocked(endListener.heightAnimation.lesson)) {
            // No key-lose animation in revision mode
            if (!endListener.heightAnimation.lesson.revisionMode) {
                CALesson.getCoinsAnimation(endListener.heightAnimation.lesson).keyLoseAnimation();
            }
        } else {
            // Only update the coins if earned > 0
            if (endListener.heightAnimation.coinsEarned > 0) {
                CALesson.getCoinsAnimation(endListener.heightAnimation.lesson).updateCoinCountForLessons(endListener.heightAnimation.coinsEarned);
                // Unlike the immediate path in HeightAnimationEndListener, this path also hides
                // the initial-lesson view when coins are credited.
                if(endListener.heightAnimation.lesson.isInitialLesson) {
                    CALesson.getInitialLessonView(endListener.heightAnimation.lesson).setVisibility(View.GONE);
                }
                CALesson.addCoinsEarned(endListener.heightAnimation.lesson, endListener.heightAnimation.coinsEarned);
            }
        }
    }
}
