/*
 * Posted 500 ms after the delayed result screen fills the claim views. It redraws progress from
 * the result listener's game and its stored total coin count.
 */
package com.SyleNex.practice.sangria;

public class DelayedRedrawRunnable implements Runnable {
    public final DelayedResultRunnable delayedResult;

    public DelayedRedrawRunnable(DelayedResultRunnable delayedResult) {
        this.delayedResult = delayedResult;
    }

    @Override
    public void run() {
        SangriaGameNative.redrawProgress(delayedResult.animatorListener.resultListener.game, delayedResult.animatorListener.resultListener.totalCoins);
    }
}
