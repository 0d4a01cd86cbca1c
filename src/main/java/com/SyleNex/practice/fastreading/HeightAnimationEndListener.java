/*
 * Finishes the answer feedback once the bar has shrunk to its final height. The moving option text
 * is reset and hidden, and the progress block for the current question is coloured by the answer.
 * The game then moves to the next question or, after the last one, to the next game. It runs after
 * TextClearAnimationListener's height animation and reaches all game state through the chain of
 * references.
 */
package com.SyleNex.practice.fastreading;

import android.animation.Animator;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.helloenglish.ielts.R;

import org.json.JSONException;

public class HeightAnimationEndListener implements Animator.AnimatorListener{

    public final TextClearAnimationListener textClearListener;
    public HeightAnimationEndListener(TextClearAnimationListener textClearListenerReference){
        textClearListener = textClearListenerReference;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

        // Clearing drops the fill-after translation from BarAnimationRunnable, so the view is back
        // at its layout position before it is hidden.
        textClearListener.barAnimation.answerTask.game.optionTextAnimation.clearAnimation();
        textClearListener.barAnimation.answerTask.game.optionTextAnimation.setVisibility(View.GONE);

        //set color of the progress bar

        if(textClearListener.barAnimation.answerTask.game.questionIndex==1) {
            // Only question indices 1 to 3 have a progress block. Green marks a correct answer and
            // red a wrong one; any other index leaves every block unchanged.
            if (textClearListener.barAnimation.answerTask.correct) {
                textClearListener.barAnimation.answerTask.game.progressBlock1.setBackgroundColor(ContextCompat.getColor(textClearListener.barAnimation.answerTask.game, R.color.ca_green));
            } else
                textClearListener.barAnimation.answerTask.game.progressBlock1.setBackgroundColor(ContextCompat.getColor(textClearListener.barAnimation.answerTask.game, R.color.ca_red));
        }else if(textClearListener.barAnimation.answerTask.game.questionIndex==2) {
            if (textClearListener.barAnimation.answerTask.correct) {
                textClearListener.barAnimation.answerTask.game.progressBlock2.setBackgroundColor(ContextCompat.getColor(textClearListener.barAnimation.answerTask.game, R.color.ca_green));
            } else
                textClearListener.barAnimation.answerTask.game.progressBlock2.setBackgroundColor(ContextCompat.getColor(textClearListener.barAnimation.answerTask.game, R.color.ca_red));
        }else if(textClearListener.barAnimation.answerTask.game.questionIndex==3) {
            if (textClearListener.barAnimation.answerTask.correct) {
                textClearListener.barAnimation.answerTask.game.progressBlock3.setBackgroundColor(ContextCompat.getColor(textClearListener.barAnimation.answerTask.game, R.color.ca_green));
            } else
                textClearListener.barAnimation.answerTask.game.progressBlock3.setBackgroundColor(ContextCompat.getColor(textClearListener.barAnimation.answerTask.game, R.color.ca_red));
        }

        //set next question
        try{
            // While questionIndex is below the size of the current Questions array, another
            // question follows. With three questions, index 3 fails the check, so gameIndex
            // advances and restartGame runs. If the Questions array is missing, the exception's
            // trace is printed and neither path runs.
            if (textClearListener.barAnimation.answerTask.game.questionIndex<textClearListener.barAnimation.answerTask.game.currentQuestion.getJSONArray("Questions").length()){
                textClearListener.barAnimation.answerTask.game.resetQuestionView();
            }else{
                textClearListener.barAnimation.answerTask.game.gameIndex++;
                textClearListener.barAnimation.answerTask.game.restartGame();
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

}
