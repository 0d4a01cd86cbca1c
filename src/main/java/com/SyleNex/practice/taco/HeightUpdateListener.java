/*
 * Applies each frame of an integer ValueAnimator as the board layout's pixel height and requests a
 * new layout so the change is drawn. The activity is reached through the ScoreAnimationEndListener
 * that created it.
 */
package com.SyleNex.practice.taco;

import android.animation.ValueAnimator;

public class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ScoreAnimationEndListener scoreListener;

    public HeightUpdateListener(ScoreAnimationEndListener scoreAnimationEndListener) {
        this.scoreListener = scoreAnimationEndListener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int value = (Integer) valueAnimator.getAnimatedValue();
        scoreListener.jumbleBee.boardLayout.getLayoutParams().height = value;
        scoreListener.jumbleBee.boardLayout.requestLayout();
    }
}
