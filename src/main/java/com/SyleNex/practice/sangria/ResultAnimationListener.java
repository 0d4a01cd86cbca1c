/*
 * When a view animation on the game ends, plays the transition sound, records the layout's current
 * height and starts a ValueAnimator that resizes the game layout to a scaled screen height.
 * HeightUpdateListener applies each frame, and ResultAnimatorListener builds the result screen
 * when the resize ends. The coin counts given to the constructor are read later by those
 * listeners.
 */
package com.SyleNex.practice.sangria;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;

public class ResultAnimationListener implements Animation.AnimationListener {
    public final SangriaGameNative game;
    public final int earnedCoins;
    public final int totalCoins;

    public ResultAnimationListener(SangriaGameNative sangriaGameNative, int earnedCoins, int totalCoins) {
        game = sangriaGameNative;
        this.earnedCoins = earnedCoins;
        this.totalCoins = totalCoins;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        SangriaGameNative.getEndScreen(game).playTransitionSound();
        SangriaGameNative.setGameHeight(game, SangriaGameNative.getGameLayout(game).getHeight());
        // The target height is the screen height times the scale factor; for example, 1920 × 0.5
        // gives 960, or 910 when the answer layout is visible.
        float h = SangriaGameNative.getScreenHeight(game) * SangriaGameNative.getScaleFactor(game);
        // leave room for the answer layout while it is shown
        if(SangriaGameNative.getAnswerLayout(game).getVisibility()==View.VISIBLE) {
            h = h - (100 * SangriaGameNative.getScaleFactor(game));
        }
        final float FINAL_HEIGHT = h;
        ValueAnimator resizeAnimator = ValueAnimator.ofInt(SangriaGameNative.getGameLayout(game).getHeight(), (int) FINAL_HEIGHT);
        resizeAnimator.setDuration(300);
        // The resize waits one second before it starts, then runs for 300 ms.
        resizeAnimator.setStartDelay(1000);

        resizeAnimator.addUpdateListener(new HeightUpdateListener(this));
        resizeAnimator.addListener(new ResultAnimatorListener(this));

        resizeAnimator.start();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
