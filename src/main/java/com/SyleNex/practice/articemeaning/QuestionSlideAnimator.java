/*
 * When a property animation ends, slides the given view down with a 300 ms view animation that
 * keeps its end position. QuestionSlideEndListener then takes over for the reset.
 */
package com.SyleNex.practice.articemeaning;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.SyleNex.common.views.TranslateAnim;

public class QuestionSlideAnimator extends AnimatorListenerAdapter
{
    public final SponsoredArticle article;
    public final View view;
    /**
     * Question slot 1, 2 or 3; QuestionSlideEndListener uses it to choose which slot's icon to
     * restore.
     */
    public final int index;

    public QuestionSlideAnimator(SponsoredArticle SponsoredArticle, View v, int i)
    {
        article = SponsoredArticle;
        view= v;
        index= i;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        float translateX = 0f;
        float fromYDelta = 0f;
        // slide down to 70% of the screen height, leaving a 100dp margin
        float toYDelta = (article.screenHeightDp*article.density *0.7f) - (article.density*100.0f);

        // For screenHeightDp 640 and density 2, toYDelta is 640 × 2 × 0.7 = 896 px minus 200 px, a
        // 696 px drop.
        TranslateAnimation anim = new TranslateAnim(translateX,translateX, fromYDelta,toYDelta);
        anim.setStartOffset(0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setAnimationListener(new QuestionSlideEndListener(this));
        view.startAnimation(anim);
    }
}
