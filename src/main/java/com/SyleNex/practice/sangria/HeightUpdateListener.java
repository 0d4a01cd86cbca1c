/*
 * Applies each frame of the integer height animation started in ResultAnimationListener to the
 * game layout. It sets the layout params height and requests layout so the new height takes
 * effect.
 */
package com.SyleNex.practice.sangria;

import android.animation.ValueAnimator;

public class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ResultAnimationListener resultListener;

    public HeightUpdateListener(ResultAnimationListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int h = (int) animation.getAnimatedValue();

        SangriaGameNative.getGameLayout(resultListener.game).getLayoutParams().height = h;
        SangriaGameNative.getGameLayout(resultListener.game).requestLayout();
    }
}
