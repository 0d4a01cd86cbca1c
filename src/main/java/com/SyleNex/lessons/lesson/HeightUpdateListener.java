/*
 * Applies each frame of an int height animation to the end popup layout: it writes the value into
 * the layout params height and requests layout so the change shows.
 */
package com.SyleNex.lessons.lesson;

import android.animation.ValueAnimator;

public class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final LessonHeightAnimationListener heightAnimation;

    public HeightUpdateListener(LessonHeightAnimationListener self) {
        this.heightAnimation = self;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        Integer value = (Integer) valueAnimator.getAnimatedValue();
        heightAnimation.lesson.endPopupLayout.getLayoutParams().height = value;
        heightAnimation.lesson.endPopupLayout.requestLayout();
    }
}
