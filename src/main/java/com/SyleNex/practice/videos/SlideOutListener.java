/*
 * Runs when the property animation it listens to ends and chains a second, view-based
 * TranslateAnim that moves the view down by a distance taken from the progress width and screen
 * density, passing itself to SlideOutEndListener, which reads its three fields.
 */
package com.SyleNex.practice.videos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.SyleNex.common.views.TranslateAnim;

public class SlideOutListener extends AnimatorListenerAdapter  {
    public final VideoDetailsNew videoDetails;
    public final View view;
    public final int index;

    public SlideOutListener(VideoDetailsNew videoDetailsNew, View videoView, int index) {
        videoDetails = videoDetailsNew;
        view = videoView;
        this.index = index;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Portrait distance is 70% of the width in pixels minus 100 density-scaled pixels: width
        // 400 and density 2 give 400*2*0.7 - 200 = 360.
        float defaultHeight = ((VideoDetailsNew.getProgressWidth(videoDetails) * VideoDetailsNew.getScreenDensity(videoDetails))*0.7f) - (VideoDetailsNew.getScreenDensity(videoDetails)*100f);

        // Landscape uses the full width instead, so the same numbers give 800 - 200 = 600.
        float mainHeight = VideoDetailsNew.isLandscape(videoDetails) ? (VideoDetailsNew.getProgressWidth(videoDetails) * VideoDetailsNew.getScreenDensity(videoDetails)) - (VideoDetailsNew.getScreenDensity(videoDetails)*100f) : defaultHeight;

		TranslateAnimation anim = new TranslateAnim(0, 0, 0, mainHeight);
        anim.setStartOffset(0);
        anim.setDuration(300);
        // Keeps the view at its end position until SlideOutEndListener clears the animation.
        anim.setFillAfter(true);
        anim.setAnimationListener(new SlideOutEndListener(this));
        view.startAnimation(anim);
    }

}
