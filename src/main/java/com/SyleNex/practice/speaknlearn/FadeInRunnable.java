/*
 * Posted by EndGameListener after its computed delay. It fades the content layout from alpha 0 to
 * 1 over 300 ms, with FadeInEndListener finishing the fade. It then deletes the speech decoder if
 * one exists, and starts the two-avatar end animation.
 */
package com.SyleNex.practice.speaknlearn;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.SyleNex.common.CAUtility;

public class FadeInRunnable implements Runnable {
    public final EndGameListener endGameListener;

    public FadeInRunnable(EndGameListener endGameListener) {
        this.endGameListener = endGameListener;
    }


    @Override
    public void run() {
        Animation a = new AlphaAnimation(0.00f, 1.00f);
        a.setDuration(300);
        a.setAnimationListener(new FadeInEndListener(this));
        // Made visible before the animation starts, so the fade is drawn from fully transparent.
        ConversationVideoGame.getContentLayout(endGameListener.resultListener.game).setVisibility(View.VISIBLE);
        ConversationVideoGame.getContentLayout(endGameListener.resultListener.game).startAnimation(a);

        // A failure while deleting the decoder is swallowed, so the avatar animation below still
        // runs.
        try {

            if (ConversationVideoGame.getSpeechDecoder(endGameListener.resultListener.game) != null) {
                ConversationVideoGame.getSpeechDecoder(endGameListener.resultListener.game).delete();
            }

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        endGameListener.resultListener.game.animateTwoAvatarsOnGameEnd();
    }
}
