/*
 * When the shrink of an answered question's overlay ends, slides that overlay down toward the
 * bottom bar. It then hands itself to AnswerRevealListener, which reads its view, question number
 * and activity.
 */
package com.SyleNex.practice.reading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.SyleNex.common.views.TranslateAnim;

public class QuestionHideListener extends AnimatorListenerAdapter {
    final View view;
    final int questionNumber;
    final ReadingComprehension readingComprehension;
    public QuestionHideListener(ReadingComprehension readingComprehension, View view, int questionNumber) {
        this.readingComprehension = readingComprehension;
        this.view = view;
        this.questionNumber = questionNumber;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Half the screen height less 100 dp, in pixels; e.g. 640 dp at density 3 gives 960 - 300
        // = 660 px, the reverse of the upward move in expandQuestionView.
        float bottomHeight = (float) (readingComprehension.screenHeight * readingComprehension.density / 2 -  (100 * readingComprehension.density));
        TranslateAnimation animation1 = new TranslateAnim(0, 0, 0, bottomHeight);
        animation1.setStartOffset(0);
        animation1.setDuration(300);
        animation1.setFillAfter(true);
        animation1.setAnimationListener(new AnswerRevealListener(this));
        view.startAnimation(animation1);
    }
}
