package com.SyleNex.practice.newsarticlemeaning;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends the news quiz's result animation: the shrunk result panel stays shown, and names the
 * option that was right.
 */
public class ResultAnimationListener extends AnimatorListenerAdapter {
    public final View resultLayout;
    public final int correctOption;

    public ResultAnimationListener(View resultLayout, int correctOption) {
        this.resultLayout = resultLayout;
        this.correctOption = correctOption;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        resultLayout.setVisibility(View.VISIBLE);
        resultLayout.setContentDescription("Correct answer: option " + correctOption);
        resultLayout.requestLayout();
    }
}
