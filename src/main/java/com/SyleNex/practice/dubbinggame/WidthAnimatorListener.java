/*
 * Updates the first line's highlight on each tick of the fade animator from SentenceClickListener.
 * It sets firstFrame's width to the animated pixel value, between 0 and the measured text width,
 * and requests layout so the change takes effect.
 */
package com.SyleNex.practice.dubbinggame;

import android.animation.ValueAnimator;

public class WidthAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final SentenceClickListener clickListener;

    public WidthAnimatorListener(SentenceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int animatedValue = (int) (valueAnimator.getAnimatedValue());
        clickListener.firstFrame.getLayoutParams().width = animatedValue;
        clickListener.firstFrame.requestLayout();
    }
}
