/*
 * Builds the end-of-round result screen after the one-second delay that ResultAnimatorListener
 * applies when the game asks for a delayed result. It hides the game layout and shows either the
 * score table (result state 0) or the winning monster scene. It then sets the message from the
 * pass ratio, reveals the result layout, fills the claim and doubler views and shows the pro-task
 * banner. Its steps match ResultAnimatorListener's immediate branch, with the pass check and bonus
 * row added.
 */
package com.SyleNex.practice.sangria;

import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.helloenglish.ielts.R;

import java.util.Locale;

public class DelayedResultRunnable implements Runnable {
    public final ResultAnimatorListener animatorListener;
    /**
     * Counts computed by ResultAnimatorListener, with totalCoins at least 1. Only the pass ratio
     * uses these fields; the claim flow and the banner read the counts stored on resultListener.
     */
    public final int earnedCoins;
    public final int totalCoins;

    public DelayedResultRunnable(ResultAnimatorListener animatorListener, int earnedCoins, int totalCoins) {
        this.animatorListener = animatorListener;
        this.earnedCoins = earnedCoins;
        this.totalCoins = totalCoins;
    }

    @Override
    public void run() {
        SangriaGameNative.getGameLayout(animatorListener.resultListener.game).clearAnimation();
        SangriaGameNative.getGameLayout(animatorListener.resultListener.game).setVisibility(View.GONE);
        // Result state 0 leads to the score table and to the claim flow further down; any other
        // value shows the win scene instead.
        if (SangriaGameNative.getResultState(animatorListener.resultListener.game) == 0) {
            SangriaGameNative.getEndScreen(animatorListener.resultListener.game).showEndScoreTable();
        } else {
            SangriaGameNative.getMonsterImage(animatorListener.resultListener.game).setImageResource(R.drawable.jelly_monster_2);
            SangriaGameNative.getMonsterImage(animatorListener.resultListener.game).setVisibility(View.VISIBLE);
            SangriaGameNative.getBackgroundSkyView(animatorListener.resultListener.game).setVisibility(View.VISIBLE);
            ((RelativeLayout) animatorListener.resultListener.game.findViewById(R.id.coinStackNewScreen)).setVisibility(View.GONE);
            SangriaGameNative.getMessageText(animatorListener.resultListener.game).setText(animatorListener.resultListener.game.getString(R.string.sangriaWinMessage));
        }
        SangriaGameNative.getEndScreen(animatorListener.resultListener.game).showEndPopUpText(SangriaGameNative.getMessageText(animatorListener.resultListener.game));
        // Integer percentage, truncated: 7 earned of 9 total gives 700 / 9 = 77, which fails a
        // pass percent of 80.
        int earnRatio = 100 * earnedCoins / totalCoins;
        // Either text replaces the message set above, on the same view that was handed to
        // showEndPopUpText.
        if (earnRatio < SangriaGameNative.getPassPercent(animatorListener.resultListener.game)) {
            SangriaGameNative.getMessageText(animatorListener.resultListener.game).setText("You didn't pass the homework");
        } else {
            // The bonus row appears only on a pass, and only when the bonus is not hidden.
            if (!SangriaGameNative.isBonusHidden(animatorListener.resultListener.game)) {
                animatorListener.resultListener.game.findViewById(R.id.bonusTableRow).setVisibility(View.VISIBLE);
                ((TextView) animatorListener.resultListener.game.findViewById(R.id.bonus_score)).setText(SangriaGameNative.getBonusCoins(animatorListener.resultListener.game) + " Coins");
            }
            // Locale.US fixes the number formatting of the improved score regardless of the device
            // locale.
            SangriaGameNative.getMessageText(animatorListener.resultListener.game).setText(String.format(Locale.US, animatorListener.resultListener.game.getResources().getString(R.string.coins_home_work), SangriaGameNative.getEndScreen(animatorListener.resultListener.game).improvedScoreWithBonus));
        }
        SangriaGameNative.getQuestionView(animatorListener.resultListener.game).setVisibility(View.GONE);
        SangriaGameNative.getResultLayout(animatorListener.resultListener.game).setVisibility(View.VISIBLE);
        if (SangriaGameNative.getResultState(animatorListener.resultListener.game) == 0) {
            // The claim flow runs on the final round or when key loss cannot be shown; otherwise
            // the claim layout is shown and the key-lose animation plays.
            if(SangriaGameNative.isFinalRound(animatorListener.resultListener.game) || !SangriaGameNative.canShowKeyLose(animatorListener.resultListener.game)){
                if (animatorListener.resultListener.earnedCoins > 0) {
                    SangriaGameNative.getClaimLayout(animatorListener.resultListener.game).setVisibility(View.VISIBLE);
                    SangriaGameNative.getEndScreen(animatorListener.resultListener.game).updateCoinCountForLessons(animatorListener.resultListener.earnedCoins);
                    // Without a loaded doubler ad, the doubler view is hidden and the claim text
                    // carries the amount as the claim string followed by the earned count.
                    if (!animatorListener.resultListener.game.isDoublerAdLoaded) {
                        SangriaGameNative.getDoublerView(animatorListener.resultListener.game).setVisibility(View.GONE);
                        SangriaGameNative.getClaimText(animatorListener.resultListener.game).setText(animatorListener.resultListener.game.getString(R.string.claim) + " " + animatorListener.resultListener.earnedCoins + " coins ");
                    }
                    SangriaGameNative.getDoublerView(animatorListener.resultListener.game).setText(animatorListener.resultListener.earnedCoins + " coins");
                    // Both labels are set even when the doubler is hidden; 15 earned coins give
                    // "15 coins" and "30 coins".
                    SangriaGameNative.getDoubleText(animatorListener.resultListener.game).setText((2 * animatorListener.resultListener.earnedCoins) + " coins");

                    new Handler().postDelayed(new DelayedRedrawRunnable(this), 500);
                }
            }else{
                SangriaGameNative.getClaimLayout(animatorListener.resultListener.game).setVisibility(View.VISIBLE);
                SangriaGameNative.getEndScreen(animatorListener.resultListener.game).keyLoseAnimation();
            }
        }

        // The banner flag is the string "true" when the stored total is below 40, so 39 gives
        // "true" and 40 gives "false".
        if (animatorListener.resultListener.totalCoins < 40) {
            SangriaGameNative.getEndScreen(animatorListener.resultListener.game).showProTaskBanner("Sangria", "true", SangriaGameNative.getLevel(animatorListener.resultListener.game));
        } else {
            SangriaGameNative.getEndScreen(animatorListener.resultListener.game).showProTaskBanner("Sangria", "false", SangriaGameNative.getLevel(animatorListener.resultListener.game));
        }
    }
}
