/*
 * Starts the first feedback stage on the UI thread. Over 300 ms, the option text slides toward the
 * current question's slot in a row of three and its width animates to one third of the screen.
 * When the width animation ends, TextClearAnimationListener takes over.
 */
package com.SyleNex.practice.fastreading;

import android.animation.ValueAnimator;
import android.view.animation.TranslateAnimation;

public class BarAnimationRunnable implements Runnable{

    public final AnswerFeedbackTask answerTask;

    public BarAnimationRunnable(AnswerFeedbackTask answerTaskReference){
        answerTask = answerTaskReference;
    }

    @Override
    public void run() {
        int optionTextWidth = answerTask.game.optionTextAnimation.getWidth();

        //move x
        float whereToMove = (answerTask.game.questionIndex-1)*answerTask.game.screenWidthDp*answerTask.game.density/3f-answerTask.game.optionTextAnimation.getLeft();
        // The offset is the slot's left edge minus the view's current left, in pixels. At 360 dp
        // and density 2 a slot is 240 px, so question 2 with left 40 moves by 200.
        TranslateAnimation anim = new TranslateAnimation(0, whereToMove, 0, 0);
        anim.setDuration(300);
        // Fill-after holds the moved position until HeightAnimationEndListener clears the
        // animation.
        anim.setFillAfter( true );
        answerTask.game.optionTextAnimation.startAnimation(anim);

        //set width
        answerTask.game.optionTextAnimation.measure(0,0);
        // Animates from the width read before the translation started to one third of the screen
        // in pixels, which is 240 in the example above.
        final ValueAnimator widthChangeAnimation = ValueAnimator.ofInt(optionTextWidth, (int) (answerTask.game.screenWidthDp*answerTask.game.density/3f));
        widthChangeAnimation.setDuration(300);
        widthChangeAnimation.setStartDelay(0);
        widthChangeAnimation.addListener(new TextClearAnimationListener(this));
        widthChangeAnimation.addUpdateListener(new WidthUpdateListener(this));
        widthChangeAnimation.start();

    }

}
