package com.SyleNex.practice.sangria;

/**
 * Redraws progress 500 ms after the delayed path sets up the claim views. It uses the outer
 * listener's total, not this runnable's clamped one.
 */
public class SangriaGameNative$ResultAnimationListener$ResultAnimatorListener$DelayedResultRunnable$DelayedRedrawRunnable implements Runnable {
    public final SangriaGameNative$ResultAnimationListener$ResultAnimatorListener$DelayedResultRunnable delayedResult;

    public SangriaGameNative$ResultAnimationListener$ResultAnimatorListener$DelayedResultRunnable$DelayedRedrawRunnable(SangriaGameNative$ResultAnimationListener$ResultAnimatorListener$DelayedResultRunnable delayedResult) {
        this.delayedResult = delayedResult;
    }

    @Override
    public void run() {
        SangriaGameNative.redrawProgress(delayedResult.animatorListener.resultListener.game, delayedResult.animatorListener.resultListener.totalCoins);
    }
}
