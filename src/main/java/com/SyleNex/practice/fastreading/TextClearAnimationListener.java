/*
 * Second feedback stage, run when BarAnimationRunnable's width animation ends. It empties the
 * option text, then shrinks its height over 300 ms to 5 dp in pixels, e.g. 10 px at density 2.
 * HeightUpdateListener applies each value, and HeightAnimationEndListener runs the last stage.
 */
package com.SyleNex.practice.fastreading;

import android.animation.Animator;
import android.animation.ValueAnimator;

public class TextClearAnimationListener implements Animator.AnimatorListener{

    public final BarAnimationRunnable barAnimation;
    public TextClearAnimationListener(BarAnimationRunnable barRunnableReference){
        barAnimation = barRunnableReference;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    //set height after text is cleared out
    @Override
    public void onAnimationEnd(Animator animation) {
        barAnimation.answerTask.game.optionTextAnimation.setText("");
        //Height Animation
        final ValueAnimator heightAnimation = ValueAnimator.ofInt(barAnimation.answerTask.game.optionTextAnimation.getHeight(),(int) (barAnimation.answerTask.game.density*5));
        heightAnimation.setDuration(300);
        heightAnimation.setStartDelay(0);
        heightAnimation.addListener(new HeightAnimationEndListener(this));
        heightAnimation.addUpdateListener(new HeightUpdateListener(this));
        heightAnimation.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
