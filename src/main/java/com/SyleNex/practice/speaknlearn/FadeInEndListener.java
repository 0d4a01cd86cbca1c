/*
 * When the content layout's fade-in ends, clears that animation and leaves the layout visible. The
 * game is reached through FadeInRunnable, EndGameListener and ResultAnimationListener.
 */
package com.SyleNex.practice.speaknlearn;

import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

public class FadeInEndListener extends CAAnimationListener {
    public final FadeInRunnable fadeInRunnable;

    public FadeInEndListener(FadeInRunnable fadeInRunnable) {
        this.fadeInRunnable = fadeInRunnable;
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        ConversationVideoGame.getContentLayout(fadeInRunnable.endGameListener.resultListener.game).clearAnimation();
        ConversationVideoGame.getContentLayout(fadeInRunnable.endGameListener.resultListener.game).setVisibility(View.VISIBLE);
    }
}
