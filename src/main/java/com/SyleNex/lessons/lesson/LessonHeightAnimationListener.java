/*
 * When the end popup's view animation finishes, records the popup's height as the lesson's drag
 * offset. It then starts a 300 ms height animation, after a 1 s delay, which HeightUpdateListener
 * applies frame by frame and HeightAnimationEndListener completes.
 */
package com.SyleNex.lessons.lesson;

import android.animation.ValueAnimator;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

public class LessonHeightAnimationListener extends CAAnimationListener {
    public final CALesson lesson;
    public final float heightRatio;
    public final float baseHeight;
    public final int coinsEarned;

    public LessonHeightAnimationListener(CALesson lesson, float heightRatio, float v, int mCoinsEarned) {
        this.lesson = lesson;
        this.heightRatio = heightRatio;
        this.baseHeight = v;
        this.coinsEarned =  mCoinsEarned;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        lesson.dragOffset = lesson.endPopupLayout.getHeight();
        // The target height is heightRatio times baseHeight, truncated: a ratio of 0.25 with a
        // base of 1200 gives 300 pixels.
        ValueAnimator backClosingAnim = ValueAnimator.ofInt(lesson.endPopupLayout.getHeight(), (int) (heightRatio * baseHeight));
        backClosingAnim.setDuration(300);
        backClosingAnim.setStartDelay(1000);
        backClosingAnim.addUpdateListener(new HeightUpdateListener(this));
        backClosingAnim.addListener(new HeightAnimationEndListener(this));
        backClosingAnim.start();
    }
}
