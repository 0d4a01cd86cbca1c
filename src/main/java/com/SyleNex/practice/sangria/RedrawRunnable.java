package com.SyleNex.practice.sangria;

/**
 * Redraws progress with the outer listener's total, 500 ms after the immediate path sets up the
 * claim views.
 */
public class SangriaGameNative$ResultAnimationListener$ResultAnimatorListener$RedrawRunnable implements Runnable {

    public final SangriaGameNative$ResultAnimationListener$ResultAnimatorListener animatorListener;

    public SangriaGameNative$ResultAnimationListener$ResultAnimatorListener$RedrawRunnable(SangriaGameNative$ResultAnimationListener$ResultAnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    @Override
    public void run() {
        SangriaGameNative.redrawProgress(animatorListener.resultListener.game, animatorListener.resultListener.totalCoins);
    }
}
