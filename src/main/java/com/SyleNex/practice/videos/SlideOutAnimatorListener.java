/*
 * The first stage of the slide-out runs when a property animation on a VideoDetails view ends. It
 * then starts a 300 ms view translation, whose distance comes from the screen's last touch-down
 * point, and passes this listener on to SlideOutAnimationListener for the second stage.
 */
package com.SyleNex.practice.videos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.SyleNex.common.views.TranslateAnim;

/**
 * Listener to handle slide out animation
 */
public class SlideOutAnimatorListener extends AnimatorListenerAdapter {
    final View view;
    final int index;
    final VideoDetails videoDetails;

    public SlideOutAnimatorListener(VideoDetails videoDetails, View v, int i) {
        this.videoDetails = videoDetails;
        view = v;
        index = i;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // For example, touch-down at (10, 20) gives 10*20*0.7 - 20*100 = 140 - 2000 = -1860.
        float endPosition = (videoDetails.touchDownX) * (videoDetails.touchDownY)*0.7f - (videoDetails.touchDownY*100f);
        TranslateAnimation translate = new TranslateAnim(0,0,0,endPosition);
        translate.setStartOffset(0);
        translate.setDuration(300);
        // Keeps the view at its end position until SlideOutAnimationListener clears the animation.
        translate.setFillAfter(true);
        translate.setAnimationListener(new SlideOutAnimationListener(this));
        view.startAnimation(translate);
    }
}
