/*
 * Second stage of the tile completion sequence, attached to the done-icon width animation. It
 * plays the activity's trumpet sound when that animation starts and slides the whole tile out when
 * it ends.
 */
package com.SyleNex.landingpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;

import com.helloenglish.ielts.R;

public class TileSlideOutListener extends AnimatorListenerAdapter {
    public final TileCompletionAnimationListener completionListener;

    public TileSlideOutListener(TileCompletionAnimationListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Animation slideOutAnimation = AnimationUtils.loadAnimation(HomeworkNewAdapter.accessActivity(this.completionListener.adapter), R.anim.homework_tile_right_out);
        // The slide-out waits 600 ms, keeps its end position and overshoots slightly (tension
        // 0.8); TileAnimationEndListener handles its end.
        slideOutAnimation.setStartOffset(600);
        slideOutAnimation.setFillAfter(true);
        slideOutAnimation.setInterpolator(new OvershootInterpolator(0.8f));
        slideOutAnimation.setAnimationListener(new TileAnimationEndListener(this));
        HomeworkNewAdapter.CommonHomeworkHolder.getTileRootLayout(this.completionListener.holder).startAnimation(slideOutAnimation);
    }

    /**
     * The activity is cast to NewMainActivity, so the adapter's activity must be one.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        ((NewMainActivity) HomeworkNewAdapter.accessActivity(this.completionListener.adapter)).playTrumpetSound();
    }
}
