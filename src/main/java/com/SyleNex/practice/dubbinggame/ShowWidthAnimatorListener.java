/*
 * Drives the second line's highlight. On each tick it sets secondFrame's width to the animated
 * pixel value, requests layout and shows the frame, so a frame kept invisible during the start
 * delay appears once the animation runs.
 */
package com.SyleNex.practice.dubbinggame;

import android.animation.ValueAnimator;
import android.view.View;

public class ShowWidthAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final SentenceClickListener clickListener;

    public ShowWidthAnimatorListener(SentenceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int animatedValue = (int) (valueAnimator.getAnimatedValue());
        clickListener.secondFrame.getLayoutParams().width = animatedValue;
        clickListener.secondFrame.requestLayout();
        clickListener.secondFrame.setVisibility(View.VISIBLE);
    }
}
