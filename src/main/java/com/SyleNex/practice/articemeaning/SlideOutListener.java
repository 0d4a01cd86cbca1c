/*
 * Animator listener that, once its property animation ends, starts a 300 ms downward translate of
 * the same view. It hands itself to SlideOutEndListener, which reads meaning, view and optionIndex
 * to reset the answer UI.
 */
package com.SyleNex.practice.articemeaning;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.SyleNex.common.views.TranslateAnim;

public class SlideOutListener extends AnimatorListenerAdapter {
    public final int optionIndex;
    public final View view;
    public final ArticleMeaning meaning;

    public SlideOutListener(ArticleMeaning meaning, View view, int optionIndex){
        this.meaning = meaning;
        this.view = view;
        this.optionIndex = optionIndex;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Example: screen height 640 at density 2.0 gives 640 × 2.0 × 0.7 = 896, minus 2.0 × 100 =
        // 200, so the view moves 696 pixels down.
        float toTop = (ArticleMeaning.getScreenHeight(meaning) * ArticleMeaning.getDensity(meaning) * 0.7f) - (ArticleMeaning.getDensity(meaning) * 100);
        TranslateAnimation translateAnimation = new TranslateAnim(0, 0, 0, toTop);
        translateAnimation.setStartOffset(0);
        translateAnimation.setDuration(300);
        // fillAfter holds the view at its end position until SlideOutEndListener clears the
        // animation.
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new SlideOutEndListener(this));
        view.startAnimation(translateAnimation);
    }
}
