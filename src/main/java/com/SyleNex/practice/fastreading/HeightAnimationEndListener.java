package com.SyleNex.practice.fastreading;

import android.animation.Animator;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.helloenglish.ielts.R;

import org.json.JSONException;

/**
 * The last step of the feedback chain. It hides the bar, colours the progress block, and moves on.
 */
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

        // Removes the fill-after slide before the view is hidden.
        FastReadingGame.getOptionTextAnimation(textClearListener.barAnimation.answerTask.game).clearAnimation();
        FastReadingGame.getOptionTextAnimation(textClearListener.barAnimation.answerTask.game).setVisibility(View.GONE);

        //set color of the progress bar

        if(FastReadingGame.getQuestionIndex(textClearListener.barAnimation.answerTask.game)==1) {
            if (textClearListener.barAnimation.answerTask.correct) {
                FastReadingGame.getProgressBlock1(textClearListener.barAnimation.answerTask.game).setBackgroundColor(ContextCompat.getColor(textClearListener.barAnimation.answerTask.game, R.color.ca_green));
            } else
                FastReadingGame.getProgressBlock1(textClearListener.barAnimation.answerTask.game).setBackgroundColor(ContextCompat.getColor(textClearListener.barAnimation.answerTask.game, R.color.ca_red));
        }else if(FastReadingGame.getQuestionIndex(textClearListener.barAnimation.answerTask.game)==2) {
            if (textClearListener.barAnimation.answerTask.correct) {
                FastReadingGame.getProgressBlock2(textClearListener.barAnimation.answerTask.game).setBackgroundColor(ContextCompat.getColor(textClearListener.barAnimation.answerTask.game, R.color.ca_green));
            } else
                FastReadingGame.getProgressBlock2(textClearListener.barAnimation.answerTask.game).setBackgroundColor(ContextCompat.getColor(textClearListener.barAnimation.answerTask.game, R.color.ca_red));
        }else if(FastReadingGame.getQuestionIndex(textClearListener.barAnimation.answerTask.game)==3) {
            if (textClearListener.barAnimation.answerTask.correct) {
                FastReadingGame.getProgressBlock3(textClearListener.barAnimation.answerTask.game).setBackgroundColor(ContextCompat.getColor(textClearListener.barAnimation.answerTask.game, R.color.ca_green));
            } else
                FastReadingGame.getProgressBlock3(textClearListener.barAnimation.answerTask.game).setBackgroundColor(ContextCompat.getColor(textClearListener.barAnimation.answerTask.game, R.color.ca_red));
        }

        //set next question
        try{
            // While the index is below the number of questions in the current set, the view is
            // reset for the next question. Otherwise the game index is advanced before the game is
            // restarted.
            if (FastReadingGame.getQuestionIndex(textClearListener.barAnimation.answerTask.game)<FastReadingGame.getCurrentQuestion(textClearListener.barAnimation.answerTask.game).getJSONArray("Questions").length()){
                FastReadingGame.callResetQuestionView(textClearListener.barAnimation.answerTask.game);
            }else{
                FastReadingGame.postIncrementGameIndex(textClearListener.barAnimation.answerTask.game);
                FastReadingGame.callRestartGame(textClearListener.barAnimation.answerTask.game);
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
