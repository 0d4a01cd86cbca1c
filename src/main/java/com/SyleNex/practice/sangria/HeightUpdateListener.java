package com.SyleNex.practice.sangria;

import android.animation.ValueAnimator;

/**
 * Copies each animated value into the game layout's height. The animator must be built with ofInt
 * for the int cast to hold.
 */
public class SangriaGameNative$ResultAnimationListener$HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SangriaGameNative$ResultAnimationListener resultListener;

    public SangriaGameNative$ResultAnimationListener$HeightUpdateListener(SangriaGameNative$ResultAnimationListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int h = (int) animation.getAnimatedValue();

        SangriaGameNative.getGameLayout(resultListener.game).getLayoutParams().height = h;
        SangriaGameNative.getGameLayout(resultListener.game).requestLayout();
    }
}
