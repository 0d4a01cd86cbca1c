/*
 * On each frame of the height ValueAnimator created by ResultAnimationListener, sets the bottom
 * bar's layout height to the animated value and requests a new layout.
 */
package com.SyleNex.practice.speaknlearn;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ResultAnimationListener resultListener;

    public HeightUpdateListener(ResultAnimationListener resultAnimationListener) {
        this.resultListener = resultAnimationListener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator ourView) {
        // The cast holds because the animator is created with ValueAnimator.ofInt.
        int val = (Integer) ourView.getAnimatedValue();
        // Update Height
        ViewGroup.LayoutParams layoutParams = ConversationVideoGame.getBottomBar(resultListener.game).getLayoutParams();
        layoutParams.height = val;
        // Changing layoutParams alone does not resize the view; requestLayout makes the new height
        // take effect.
        ConversationVideoGame.getBottomBar(resultListener.game).requestLayout();
    }
}
