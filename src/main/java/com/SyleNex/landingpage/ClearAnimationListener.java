/*
 * When the 50 ms overlay fade-in ends, removes the animation that fillAfter kept applied and sets
 * alpha to 1, so the overlay stays fully opaque on its own.
 */
package com.SyleNex.landingpage;

import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

public class ClearAnimationListener extends CAAnimationListener {
    public final LessonCardAnimationListener lessonListener;

    public ClearAnimationListener(LessonCardAnimationListener lessonListener) {
        this.lessonListener = lessonListener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.lessonListener.runnable.postRunnable.listener.overlayLayout.clearAnimation();
        this.lessonListener.runnable.postRunnable.listener.overlayLayout.setAlpha(1.0f);
    }
}
