/*
 * Runs when an answered question's overlay finishes sliding down. It hides the overlay, shows the
 * three question buttons again and swaps the answered button's text for its result icon. It then
 * anchors the overlay back to the bottom and asks the activity for the next question.
 */
package com.SyleNex.practice.reading;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.SyleNex.common.CAAnimationListener;

public class AnswerRevealListener extends CAAnimationListener {
    final QuestionHideListener questionHideListener;
    public AnswerRevealListener(QuestionHideListener questionHideListener) {
        this.questionHideListener = questionHideListener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing drops the kept slide offset, so hiding and re-anchoring act on the view's
        // laid-out position.
        questionHideListener.view.clearAnimation();
        questionHideListener.view.setVisibility(View.INVISIBLE);
        questionHideListener.readingComprehension.question1Button.setVisibility(View.VISIBLE);
        questionHideListener.readingComprehension.question2Button.setVisibility(View.VISIBLE);
        questionHideListener.readingComprehension.question3Button.setVisibility(View.VISIBLE);
        // Only 1, 2 or 3 match; the icon image was already set to right or wrong in
        // showAnsweredQuestion.
        if(questionHideListener.questionNumber == 1) {
            questionHideListener.readingComprehension.question1Button.setText("");
            questionHideListener.readingComprehension.question1Icon.setVisibility(View.VISIBLE);
        } else if(questionHideListener.questionNumber == 2) {
            questionHideListener.readingComprehension.question2Button.setText("");
            questionHideListener.readingComprehension.question2Icon.setVisibility(View.VISIBLE);
        } else if(questionHideListener.questionNumber == 3) {
            questionHideListener.readingComprehension.question3Button.setText("");
            questionHideListener.readingComprehension.question3Icon.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) questionHideListener.view.getLayoutParams();
        // Undoes the top alignment set in expandQuestionView, so the overlay waits at the bottom
        // for the next question.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        questionHideListener.view.setLayoutParams(layoutParams);
        // Called last, once the overlay is hidden; it opens the first question not yet shown, or
        // the summary once all three are.
        questionHideListener.readingComprehension.startNextQuestion();
    }
}
