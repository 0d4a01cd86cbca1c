/*
 * Finishes an answer slide-out once the view's translate animation ends. It clears the timer flag,
 * hides the animated view, re-enables the three answer texts and restores the option at
 * optionIndex. It then moves the view back to the parent's bottom, reloads question data from the
 * database into a fresh response array, and either ends answering or loads the next question.
 */
package com.SyleNex.practice.articemeaning;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.SyleNex.common.CAAnimationListener;

import org.json.JSONArray;
import org.json.JSONException;

public class SlideOutEndListener extends CAAnimationListener {
    public final SlideOutListener slideOut;

    public SlideOutEndListener(SlideOutListener slideOut){
        this.slideOut = slideOut;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ArticleMeaning.setTimerRunning(slideOut.meaning, false);
        // The animation used fillAfter, so without clearAnimation the view would stay drawn at its
        // translated spot; clearing it and hiding it resets the view's position for its next use.
        slideOut.view.clearAnimation();
        slideOut.view.setVisibility(View.INVISIBLE);
        ArticleMeaning.getAnswerText1(slideOut.meaning).setVisibility(View.VISIBLE);
        ArticleMeaning.getAnswerText2(slideOut.meaning).setVisibility(View.VISIBLE);
        ArticleMeaning.getAnswerText3(slideOut.meaning).setVisibility(View.VISIBLE);
        // Option layouts and their check marks come back only for question types 1 and 2;
        // optionIndex outside 1 to 3 restores nothing here.
        if(ArticleMeaning.getQuestionType(slideOut.meaning) == 1 || ArticleMeaning.getQuestionType(slideOut.meaning) == 2) {
            if (slideOut.optionIndex == 1) {
                ArticleMeaning.getOptionLayout1(slideOut.meaning).setVisibility(View.VISIBLE);
                ArticleMeaning.getOptionCheck1(slideOut.meaning).setVisibility(View.VISIBLE);
            } else if (slideOut.optionIndex == 2) {
                ArticleMeaning.getOptionLayout2(slideOut.meaning).setVisibility(View.VISIBLE);
                ArticleMeaning.getOptionCheck2(slideOut.meaning).setVisibility(View.VISIBLE);
            } else if (slideOut.optionIndex == 3) {
                ArticleMeaning.getOptionLayout3(slideOut.meaning).setVisibility(View.VISIBLE);
                ArticleMeaning.getOptionCheck3(slideOut.meaning).setVisibility(View.VISIBLE);
            }
        }
        ArticleMeaning.getAnswerText1(slideOut.meaning).setEnabled(true);
        ArticleMeaning.getAnswerText2(slideOut.meaning).setEnabled(true);
        ArticleMeaning.getAnswerText3(slideOut.meaning).setEnabled(true);
        // Outside text input mode the slid-out option's answer text is emptied and its layout
        // shown again.
        if(!ArticleMeaning.isTextInputMode(slideOut.meaning)) {
            if (slideOut.optionIndex == 1) {
                ArticleMeaning.getAnswerText1(slideOut.meaning).setText("");
                ArticleMeaning.getOptionLayout1(slideOut.meaning).setVisibility(View.VISIBLE);
            } else if (slideOut.optionIndex == 2) {
                ArticleMeaning.getAnswerText2(slideOut.meaning).setText("");
                ArticleMeaning.getOptionLayout2(slideOut.meaning).setVisibility(View.VISIBLE);
            } else if (slideOut.optionIndex == 3) {
                ArticleMeaning.getAnswerText3(slideOut.meaning).setText("");
                ArticleMeaning.getOptionLayout3(slideOut.meaning).setVisibility(View.VISIBLE);
            }
        }
        // The cast requires a RelativeLayout parent and throws ClassCastException otherwise.
        // addRule with 0 removes the top alignment and 1 sets bottom alignment, moving the view
        // back to the bottom.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slideOut.view.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        slideOut.view.setLayoutParams(layoutParams);
        ArticleMeaning.setQuestionData(slideOut.meaning, ArticleMeaning.getDatabase(slideOut.meaning).getQuestionDataFromTable(ArticleMeaning.getArticleId(slideOut.meaning)));
        ArticleMeaning.setResponseArray(slideOut.meaning, new JSONArray());
        // Copies the first three question objects. If question data holds fewer, getJSONObject
        // throws for the missing index, the error is printed and that slot is skipped, so with two
        // entries the array holds two.
        for(int i = 0; i < 3; i++) {
            try {
                ArticleMeaning.getResponseArray(slideOut.meaning).put(ArticleMeaning.getQuestionData(slideOut.meaning).getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // In text input mode or after a correct answer, answering ends; the next button and icon
        // appear only if the countdown view is GONE. Otherwise the next question loads.
        if(ArticleMeaning.isTextInputMode(slideOut.meaning) || ArticleMeaning.isAnswerCorrect(slideOut.meaning)){
            ArticleMeaning.setAwaitingAnswer(slideOut.meaning, false);
            ArticleMeaning.getAnswerPanel(slideOut.meaning).setVisibility(View.GONE);
            if(ArticleMeaning.getCountdownView(slideOut.meaning).getVisibility() == View.GONE) {
                ArticleMeaning.getNextButton(slideOut.meaning).setVisibility(View.VISIBLE);
                ArticleMeaning.getNextIcon(slideOut.meaning).setVisibility(View.VISIBLE);
            }
        } else {
            ArticleMeaning.loadNextQuestion(slideOut.meaning);
        }
    }
}
