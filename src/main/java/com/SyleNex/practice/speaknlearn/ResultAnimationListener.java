/*
 * When a view animation ends, animates the bottom bar's height from its current height to
 * touchStartX times touchStartY. The animation lasts 300 ms and starts after a 1000 ms delay.
 * HeightUpdateListener applies each frame, and EndGameListener builds the end screen when it
 * finishes. The correct and total counts stored here feed that screen's pass check.
 */
package com.SyleNex.practice.speaknlearn;

import android.animation.ValueAnimator;
import android.view.animation.Animation;

public class ResultAnimationListener implements Animation.AnimationListener {
    public final int correctCount;
    /**
     * Used as the divisor in the pass percentage in EndGameListener.
     */
    public final int totalCount;
    public final ConversationVideoGame game;


    public ResultAnimationListener(ConversationVideoGame self, int correctCount, int totalCount) {
        this.game = self;
        this.correctCount = correctCount;
        this.totalCount = totalCount;
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The product of the two values is truncated to int to form the target height in pixels.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(ConversationVideoGame.getBottomBar(game).getHeight(), (int) (ConversationVideoGame.touchStartX(game) * ConversationVideoGame.touchStartY(game)));
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(1000);
        valueAnimator.addUpdateListener(new HeightUpdateListener(this));
        valueAnimator.addListener(new EndGameListener(this));
        valueAnimator.start();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
