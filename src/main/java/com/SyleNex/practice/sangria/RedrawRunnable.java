/*
 * Posted 500 ms after the immediate result screen fills the claim views. It redraws progress from
 * the result listener's game and its stored total coin count.
 */
package com.SyleNex.practice.sangria;

public class RedrawRunnable implements Runnable {

    public final ResultAnimatorListener animatorListener;

    public RedrawRunnable(ResultAnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    @Override
    public void run() {
        SangriaGameNative.redrawProgress(animatorListener.resultListener.game, animatorListener.resultListener.totalCoins);
    }
}
