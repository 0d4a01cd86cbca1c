/*
 * Applies each value of the height animation started in TextClearAnimationListener to the option
 * text's layout height in pixels.
 */
package com.SyleNex.practice.fastreading;

import android.animation.ValueAnimator;

public class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener{

    public final TextClearAnimationListener textClearListener;

    public HeightUpdateListener(TextClearAnimationListener textClearListenerReference){
        textClearListener = textClearListenerReference;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int animationVal = (Integer) valueAnimator.getAnimatedValue();
        // Changing the layout params alone does not re-measure the view, so requestLayout follows
        // each write.
        textClearListener.barAnimation.answerTask.game.optionTextAnimation.getLayoutParams().height = animationVal;
        textClearListener.barAnimation.answerTask.game.optionTextAnimation.requestLayout();
    }

}
