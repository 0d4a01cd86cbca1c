/*
 * Writes each value of BarAnimationRunnable's width animation into the option text's layout width
 * in pixels. It then requests a layout so the new width takes effect on the next pass.
 */
package com.SyleNex.practice.fastreading;

import android.animation.ValueAnimator;

public class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final BarAnimationRunnable barRunnable;


    public WidthUpdateListener(BarAnimationRunnable barRunnableReference) {
        barRunnable = barRunnableReference;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int animationVal = (Integer) valueAnimator.getAnimatedValue();
        barRunnable.answerTask.game.optionTextAnimation.getLayoutParams().width = animationVal;
        barRunnable.answerTask.game.optionTextAnimation.requestLayout();
    }

}
