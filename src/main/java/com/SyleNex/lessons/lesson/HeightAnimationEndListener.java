/*
 * Runs when the end popup finishes shrinking and settles the coin result. If the lesson is
 * answered, loaded or busy, the whole finish is handed to DelayedCoinUpdateRunnable one second
 * later, and the popup stays up until then. Otherwise the popup is hidden and the key-lose or coin
 * step runs at once.
 */
package com.SyleNex.lessons.lesson;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.util.Log;
import android.view.View;

public class HeightAnimationEndListener extends AnimatorListenerAdapter {
    public final LessonHeightAnimationListener heightAnimation;

    public HeightAnimationEndListener(LessonHeightAnimationListener self) {
        this.heightAnimation = self;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Only the deferring branch sets this, so the inline step below runs in exactly one of the
        // two paths.
        boolean isWaitingCoinupdate = false;
        if(CALesson.isAnswered(heightAnimation.lesson) || CALesson.isDataLoaded(heightAnimation.lesson) || CALesson.isBusy(heightAnimation.lesson)){
            // Retry the coin update a second later.
            isWaitingCoinupdate = true;
            new Handler().postDelayed(new DelayedCoinUpdateRunnable(this), 1000);
        }
        else {
            heightAnimation.lesson.endPopupLayout.clearAnimation();
            heightAnimation.lesson.endPopupLayout.setVisibility(View.GONE);
        }
        if(!isWaitingCoinupdate) {
            Log.d("NNNSSATEM","called 3 updateCoinCountForLessons "+heightAnimation.coinsEarned);
            CALesson.getCoinView(heightAnimation.lesson).setVisibility(View.VISIBLE);
            // Key-lose takes priority. With the limit not reached and the key locked, no coins are
            // credited even when some were earned.
            if (!CALesson.isCoinLimitReached(heightAnimation.lesson) && CALesson.isLessonKeyLocked(heightAnimation.lesson)) {
                // No key-lose animation in revision mode
                if (!heightAnimation.lesson.revisionMode) {
                    CALesson.getCoinsAnimation(heightAnimation.lesson).keyLoseAnimation();
                }
            } else {
                // Only update the coins if earned > 0
                if (heightAnimation.coinsEarned > 0) {
                    CALesson.getCoinsAnimation(heightAnimation.lesson).updateCoinCountForLessons(heightAnimation.coinsEarned);
                    CALesson.addCoinsEarned(heightAnimation.lesson, heightAnimation.coinsEarned);
                }
            }
        }
    }
}
