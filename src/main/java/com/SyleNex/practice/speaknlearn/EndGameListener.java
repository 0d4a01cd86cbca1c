/*
 * Builds the end-of-game screen once the bottom bar's height animation finishes. It hides the
 * bottom bar, shows the coin stack, score table and pop-up text, and then chooses which end
 * buttons to show from the level index, question index and mic, video and answer state. In the
 * branch taken when mic permission is granted or a video is playing, it also shows a pass or fail
 * message from correctCount and totalCount. In both branches it then posts a FadeInRunnable that
 * fades the content layout back in. All state is read through the game held by the
 * ResultAnimationListener that created this listener.
 */
package com.SyleNex.practice.speaknlearn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.helloenglish.ielts.R;

import java.util.Locale;

/**
 * Attached by ResultAnimationListener to its height ValueAnimator, so onAnimationEnd runs after
 * the last height update.
 */
public class EndGameListener extends AnimatorListenerAdapter {
    public EndGameListener(ResultAnimationListener resultAnimationListener) {
        this.resultListener = resultAnimationListener;

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Short branch, taken only when mic permission is missing and no video is playing; it
        // never shows the pass or fail message or the bonus row.
        if (!ConversationVideoGame.hasMicPermission(resultListener.game) && !ConversationVideoGame.isPlayingVideo(resultListener.game)) {
            ConversationVideoGame.getBottomBar(resultListener.game).clearAnimation();
            ConversationVideoGame.getBottomBar(resultListener.game).setVisibility(View.GONE);
            ConversationVideoGame.getCoinsAnimation(resultListener.game).showCoinStack(0);
            ConversationVideoGame.getCoinsAnimation(resultListener.game).showEndScoreTable();
            ConversationVideoGame.getCoinsAnimation(resultListener.game).showEndPopUpText(ConversationVideoGame.getWordCountText(resultListener.game));

            // From level index 42 onward, any question index other than 1 hides the submit button
            // instead of offering the next challenge.
            if (ConversationVideoGame.getCurrentLevelIndex(resultListener.game) >= 42 && ConversationVideoGame.getQuestionIndex(resultListener.game) != 1) {

                ConversationVideoGame.getSubmitButton(resultListener.game).setVisibility(View.INVISIBLE);
            } else {

                ConversationVideoGame.getCoinsAnimation(resultListener.game).showEndPopUpNextChallengeButton(ConversationVideoGame.getSubmitButton(resultListener.game));
            }
            ConversationVideoGame.getCoinsAnimation(resultListener.game).showEndPopUpPlayAgainButton(ConversationVideoGame.getPlayAgainButton(resultListener.game));

            // && binds tighter than ||, so the speech UI resets when either the previous answer or
            // the expected answer is non-empty.
            if (!(ConversationVideoGame.getPreviousAnswer(resultListener.game).equals("")) && ConversationVideoGame.getPreviousAnswer(resultListener.game) != null || !(ConversationVideoGame.getExpectedAnswer(resultListener.game).equals("")) && ConversationVideoGame.getExpectedAnswer(resultListener.game) != null) {
                ConversationVideoGame.resetSpeechUi(resultListener.game);
            }

        } else {
            ConversationVideoGame.getBottomBar(resultListener.game).clearAnimation();
            ConversationVideoGame.getBottomBar(resultListener.game).setVisibility(View.GONE);

            ConversationVideoGame.getCoinsAnimation(resultListener.game).showCoinStack(0);
            ConversationVideoGame.getCoinsAnimation(resultListener.game).showEndScoreTable();
            ConversationVideoGame.getCoinsAnimation(resultListener.game).showEndPopUpText(ConversationVideoGame.getWordCountText(resultListener.game));


            // Adds a further condition to the hide-buttons case: it also needs the correct answer
            // not to be shown, or a question index other than 0.
            if (ConversationVideoGame.getCurrentLevelIndex(resultListener.game) >= 42 && ConversationVideoGame.getQuestionIndex(resultListener.game) != 1
                    && (!ConversationVideoGame.isCorrectAnswerShown(resultListener.game) || ConversationVideoGame.getQuestionIndex(resultListener.game) != 0)) {
                ConversationVideoGame.getSubmitButton(resultListener.game).setVisibility(View.INVISIBLE);
                /**
                 * hiding hint button
                 */
                ConversationVideoGame.getHintButton(resultListener.game).setVisibility(View.GONE);
            } else {
                // The hint button is reused here as the back-to-homework button.
                ConversationVideoGame.getCoinsAnimation(resultListener.game).showEndPopUpBackToHomeWorkButton(ConversationVideoGame.getHintButton(resultListener.game));
                ConversationVideoGame.getCoinsAnimation(resultListener.game).showEndPopUpNextChallengeButton(ConversationVideoGame.getSubmitButton(resultListener.game));

                ConversationVideoGame.getCoinsAnimation(resultListener.game).showEndPopUpNextChallengeButton(ConversationVideoGame.getSubmitButton(resultListener.game));
            }



        /*
         * if score is below the required percentage then they will have to replay it

         */
            if (((resultListener.correctCount * 100) / resultListener.totalCount) < ConversationVideoGame.getPassPercent(resultListener.game)) {

                // Reached when the integer percentage correctCount*100/totalCount is below
                // getPassPercent. For example, 7 of 10 gives 70. totalCount must be non-zero,
                // or the division throws ArithmeticException.
                ConversationVideoGame.getCoinsAnimation(resultListener.game).showEndPopUpPlayAgainButton(ConversationVideoGame.getPlayAgainButton(resultListener.game));
                ConversationVideoGame.getWordCountText(resultListener.game).setText("You didn't pass the homework");

            } else {



                // && binds before ||, so the bonus row appears when there is mic permission and no
                // replay, or when a video is playing and no answer is being recorded.
                if (ConversationVideoGame.hasMicPermission(resultListener.game) && !ConversationVideoGame.isReplaying(resultListener.game)
                        || ConversationVideoGame.isPlayingVideo(resultListener.game) && !ConversationVideoGame.isRecordingAnswer(resultListener.game)) {
                    (resultListener.game.findViewById(R.id.bonusTableRow)).setVisibility(View.VISIBLE);
                    ((TextView) resultListener.game.findViewById(R.id.bonus_score)).setText(ConversationVideoGame.getPlayedLines(resultListener.game) + " Coins");
                }

                // Fills the coins_home_work format with improvedScoreWithBonus from the coin
                // animation, using Locale.US so the number formatting does not depend on the
                // device locale.
                ConversationVideoGame.getWordCountText(resultListener.game).setText(String.format(Locale.US, resultListener.game.getResources().getString(R.string.coins_home_work), ConversationVideoGame.getCoinsAnimation(resultListener.game).improvedScoreWithBonus));


            }

            //resetting speech ui
            if (!(ConversationVideoGame.getPreviousAnswer(resultListener.game).equals("")) && ConversationVideoGame.getPreviousAnswer(resultListener.game) != null || !(ConversationVideoGame.getExpectedAnswer(resultListener.game).equals("")) && ConversationVideoGame.getExpectedAnswer(resultListener.game) != null) {
                ConversationVideoGame.resetSpeechUi(resultListener.game);

            }
        }
        // The delay is built from this 11-entry table as startTimes[i] * 30 + 1200 milliseconds.
        int startTimes[] = {1, 20, 27, 34, 37, 40, 43, 47, 50, 52, 65};
        int duration = 0;

        // When maxLevel is not above the current line index, duration stays 0 and the fade-in
        // starts after 2000 ms.
        if (ConversationVideoGame.getMaxLevel(resultListener.game) - ConversationVideoGame.getCurrentLineIndex(resultListener.game) > 0) {
            if (ConversationVideoGame.getMaxLevel(resultListener.game) > 11) {
                // Any maxLevel above 11 is capped at the last entry: 65 * 30 + 1200 = 3150.
                duration = startTimes[10];
                duration = duration * 30 + 1200;
            } else if (ConversationVideoGame.getMaxLevel(resultListener.game) > 0) {
                // A maxLevel from 1 to 11 maps to index 0 to 10; for example, maxLevel 3 gives 27
                // * 30 + 1200 = 2010, so the fade-in is posted at 4010 ms.
                duration = startTimes[ConversationVideoGame.getMaxLevel(resultListener.game) - 1];
                duration = duration * 30 + 1200;

            }
        }


        // The no-argument Handler uses the calling thread's Looper, which is the thread the
        // animator reports on.
        Handler handler = new Handler();
        handler.postDelayed(new FadeInRunnable(this), duration + 2000);


    }

    /**
     * Gives FadeInRunnable and FadeInEndListener their path back to the game and the answer
     * counts.
     */
    public final ResultAnimationListener resultListener;


}
