/*
 * Runs a second animation once an Animator finishes. It slides the panel down with a 300 ms
 * translation that holds its end position, then hands the follow-up work to SlideEndListener,
 * which reads details, view and target from this object.
 */
package com.SyleNex.practice.audios;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.SyleNex.common.views.TranslateAnim;

public class SlideOutListener extends AnimatorListenerAdapter {
    public final AudioDetails details;
    public final View view;
    /**
     * The question number, 1 to 3, that SlideEndListener uses to pick which button's icon to
     * restore.
     */
    public final int target;

    public SlideOutListener(AudioDetails details, View articleContent, int target) {
        this.details = details;
        this.view = articleContent;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Slide distance is derived from baseHeight and densityScale; for example, 200 and 1
        // give 200*1*0.7 - 1*100 = 40.
        float height = (AudioDetails.getBaseHeight(details) * AudioDetails.getDensityScale(details)) * 0.7f - (AudioDetails.getDensityScale(details) * 100.0f);
        TranslateAnimation slideOut = new TranslateAnim(0, 0, 0, height);
        slideOut.setStartOffset(0);
        slideOut.setDuration(300);
        // The panel stays at the offset until SlideEndListener clears the animation.
        slideOut.setFillAfter(true);
        slideOut.setAnimationListener(new SlideEndListener(this));
        view.startAnimation(slideOut);
    }
}
