/*
 * Runs when the resize animation ends and turns the game screen into the result screen. It
 * computes earned and total coins from the game. When the game asks for a delayed result, it hands
 * these counts to DelayedResultRunnable after one second. Otherwise it runs the same steps inline:
 * hide the game layout, show the score table or the win scene, reveal the result layout, fill the
 * claim and doubler views and show the pro-task banner.
 */
package com.SyleNex.practice.sangria;

import android.animation.Animator;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.helloenglish.ielts.R;

public class ResultAnimatorListener implements Animator.AnimatorListener {
    public final ResultAnimationListener resultListener;

    public ResultAnimatorListener(ResultAnimationListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.d("CokeWinn","onAnimationStart");
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Log.d("CokeWinn","onAnimationEnd");
        // These locally computed counts are passed only to DelayedResultRunnable; the inline
        // branch below reads the counts stored on resultListener instead.
        int earnedCoins=resultListener.game.getEarnedCoins();
        // at least 1 so the pass ratio never divides by zero
        int totalCoins =Math.max((resultListener.game.getFailedToEarnedCoins()+earnedCoins),1);
        if(SangriaGameNative.isDelayedResult(resultListener.game))
            new Handler().postDelayed(new DelayedResultRunnable(this, earnedCoins, totalCoins), 1000);
        else {
            SangriaGameNative.getGameLayout(resultListener.game).clearAnimation();
            SangriaGameNative.getGameLayout(resultListener.game).setVisibility(View.GONE);
            // Result state 0 shows the score table and later the claim flow; any other value shows
            // the monster image with the sky background, hides the coin stack and sets the win
            // message.
            if (SangriaGameNative.getResultState(resultListener.game) == 0) {
                SangriaGameNative.getEndScreen(resultListener.game).showEndScoreTable();
            } else {
                SangriaGameNative.getMonsterImage(resultListener.game).setImageResource(R.drawable.jelly_monster_2);
                SangriaGameNative.getMonsterImage(resultListener.game).setVisibility(View.VISIBLE);
                SangriaGameNative.getBackgroundSkyView(resultListener.game).setVisibility(View.VISIBLE);
                ((RelativeLayout) resultListener.game.findViewById(R.id.coinStackNewScreen)).setVisibility(View.GONE);
                SangriaGameNative.getMessageText(resultListener.game).setText(resultListener.game.getString(R.string.sangriaWinMessage));
            }
            SangriaGameNative.getEndScreen(resultListener.game).showEndPopUpText(SangriaGameNative.getMessageText(resultListener.game));
            SangriaGameNative.getQuestionView(resultListener.game).setVisibility(View.GONE);
            SangriaGameNative.getResultLayout(resultListener.game).setVisibility(View.VISIBLE);
            if (SangriaGameNative.getResultState(resultListener.game) == 0) {
                // The claim flow runs on the final round or when key loss cannot be shown;
                // otherwise the claim layout is shown and the key-lose animation plays.
                if(SangriaGameNative.isFinalRound(resultListener.game) || !SangriaGameNative.canShowKeyLose(resultListener.game)){
                    // With zero earned coins nothing is claimed, and the claim layout keeps its
                    // current visibility.
                    if (resultListener.earnedCoins > 0) {
                        SangriaGameNative.getClaimLayout(resultListener.game).setVisibility(View.VISIBLE);
                        SangriaGameNative.getEndScreen(resultListener.game).updateCoinCountForLessons(resultListener.earnedCoins);
                        // Without a loaded doubler ad, the doubler view is hidden and the claim
                        // text alone states the amount.
                        if (!resultListener.game.isDoublerAdLoaded) {
                            SangriaGameNative.getDoublerView(resultListener.game).setVisibility(View.GONE);
                            SangriaGameNative.getClaimText(resultListener.game).setText(resultListener.game.getString(R.string.claim) + " " + resultListener.earnedCoins + " coins ");
                        }
                        // Both labels are set even if the doubler is hidden; 15 earned coins give
                        // "15 coins" and "30 coins".
                        SangriaGameNative.getDoublerView(resultListener.game).setText(resultListener.earnedCoins + " coins");
                        SangriaGameNative.getDoubleText(resultListener.game).setText((2 * resultListener.earnedCoins) + " coins");

                        // Progress is redrawn 500 ms later with the total stored on
                        // resultListener.
                        new Handler().postDelayed(new RedrawRunnable(this), 500);
                    }
                }
                else{
                    SangriaGameNative.getClaimLayout(resultListener.game).setVisibility(View.VISIBLE);
                    SangriaGameNative.getEndScreen(resultListener.game).keyLoseAnimation();
                }

            }

            // The banner's second argument is the string "true" when the stored total is below 40
            // and "false" otherwise, so 39 gives "true" and 40 gives "false".
            if (resultListener.totalCoins < 40) {
                SangriaGameNative.getEndScreen(resultListener.game).showProTaskBanner("Sangria", "true", SangriaGameNative.getLevel(resultListener.game));
            } else {
                SangriaGameNative.getEndScreen(resultListener.game).showProTaskBanner("Sangria", "false", SangriaGameNative.getLevel(resultListener.game));
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
