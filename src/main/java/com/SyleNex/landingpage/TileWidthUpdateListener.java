/*
 * On each frame of the completion width animation, sets the done icon's layout width to the
 * animated pixel value and requests layout so the new width takes effect.
 */
package com.SyleNex.landingpage;

import android.animation.ValueAnimator;

public class TileWidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final TileCompletionAnimationListener completionListener;

    public TileWidthUpdateListener(TileCompletionAnimationListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        HomeworkNewAdapter.CommonHomeworkHolder.getDoneIcon(this.completionListener.holder).getLayoutParams().width = value;
        HomeworkNewAdapter.CommonHomeworkHolder.getDoneIcon(this.completionListener.holder).requestLayout();
    }
}
