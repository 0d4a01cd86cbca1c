/*
 * Builds the delayed result screen that ResultAnimationEndListener posts one second after the
 * board shrink ends. It repeats that listener's board hiding, loss handling and coin display. It
 * also adds a pass/fail verdict: the share of available coins earned is compared with the
 * activity's passing score, and a pass may also reveal an uncollected bonus row. Coin amounts come
 * from this runnable's listener for the verdict and from the ScoreAnimationEndListener it wraps
 * for the coin display.
 */
package com.SyleNex.practice.taco;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

import java.util.Locale;

public class ResultPopupRunnable implements Runnable {
    /**
     * Supplies earned and total coins for the percentage and, through scoreListener, the activity.
     */
    public final ResultAnimationEndListener resultListener;
    public ResultPopupRunnable(ResultAnimationEndListener resultAnimationEndListener) {
        this.resultListener = resultAnimationEndListener;
    }

    @Override
    public void run() {
        resultListener.scoreListener.jumbleBee.boardLayout.clearAnimation();
        resultListener.scoreListener.jumbleBee.boardLayout.setVisibility(View.GONE);
        // No losses shows the score table, while any loss shows the monster, hides the coin stacks
        // and sets the win-message text. The verdict below then replaces that text after
        // showEndPopUpText has used the view.
        if (resultListener.scoreListener.jumbleBee.getLossCount() == 0) {
            resultListener.scoreListener.jumbleBee.resultView.showEndScoreTable();
        } else {
            FrameLayout frameLayout = resultListener.scoreListener.jumbleBee.findViewById(R.id.coinStackLayout);
            if (CAUtility.isTablet(resultListener.scoreListener.jumbleBee)) {
                resultListener.scoreListener.jumbleBee.monsterView.setImageResource(R.drawable.jelly_monster_2);
            } else {
                resultListener.scoreListener.jumbleBee.monsterView.setImageBitmap(CAUtility.getBitmap(resultListener.scoreListener.jumbleBee.getResources(), R.drawable.jelly_monster_2, (int) (200.0f * resultListener.scoreListener.jumbleBee.density), (int) (200.0f * resultListener.scoreListener.jumbleBee.density)));
            }
            resultListener.scoreListener.jumbleBee.monsterView.setVisibility(View.VISIBLE);
            ((RelativeLayout) resultListener.scoreListener.jumbleBee.findViewById(R.id.coinStackNewScreen)).setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
            resultListener.scoreListener.jumbleBee.messageView.setText(resultListener.scoreListener.jumbleBee.getString(R.string.sangriaWinMessage));
        }
        resultListener.scoreListener.jumbleBee.resultView.showEndPopUpText(resultListener.scoreListener.jumbleBee.messageView);
        Log.d("JumbleBeeTest", "Earned" + resultListener.earnedCoins + "Passing" + resultListener.scoreListener.jumbleBee.getPassingScore());
        // Percentage of the available coins that was earned decides pass or fail
        if ((resultListener.earnedCoins * 100) / resultListener.totalCoins < resultListener.scoreListener.jumbleBee.getPassingScore()) {
            // Integer math truncates: 6 of 9 coins gives 600/9 = 66, which fails a passing score
            // of 70, while 7 of 10 gives exactly 70 and passes. A totalCoins of 0 throws
            // ArithmeticException.
            resultListener.scoreListener.jumbleBee.messageView.setText("You did't pass the HomeWork");
        } else {
            // The bonus row and its coin count appear only on a pass, and only when the bonus has
            // not been collected yet.
            if(!resultListener.scoreListener.jumbleBee.isBonusCollected()){
                resultListener.scoreListener.jumbleBee.findViewById(R.id.bonusTableRow).setVisibility(View.VISIBLE);
                ((TextView)resultListener.scoreListener.jumbleBee.findViewById(R.id.bonus_score)).setText(resultListener.scoreListener.jumbleBee.getBonusCoins()+" Coins");
            }
            // The pass message formats the coins_home_work string with the result view's
            // improvedScoreWithBonus value under US locale, so digits are not localized.
            resultListener.scoreListener.jumbleBee.messageView.setText(String.format(Locale.US, resultListener.scoreListener.jumbleBee.getResources().getString(R.string.coins_home_work), resultListener.scoreListener.jumbleBee.resultView.improvedScoreWithBonus));
        }

        resultListener.scoreListener.jumbleBee.loadingView.setVisibility(View.GONE);
        resultListener.scoreListener.jumbleBee.resultLayout.setVisibility(View.VISIBLE);

        // Coin handling matches the immediate path, except that keyView is also made visible when
        // coins are shown.
        if (resultListener.scoreListener.jumbleBee.getLossCount() == 0) {
            if (resultListener.scoreListener.jumbleBee.hasKey() || !resultListener.scoreListener.jumbleBee.isKeyAvailable()) {
                if (resultListener.scoreListener.earnedCoins > 0) {
                    resultListener.scoreListener.jumbleBee.keyView.setVisibility(View.VISIBLE);
                    resultListener.scoreListener.jumbleBee.resultView.updateCoinCountForLessons(resultListener.scoreListener.earnedCoins);
                    if (!resultListener.scoreListener.jumbleBee.isDoublerAdLoaded) {
                        resultListener.scoreListener.jumbleBee.doublerView.setVisibility(View.GONE);
                        resultListener.scoreListener.jumbleBee.claimView.setText(resultListener.scoreListener.jumbleBee.getString(R.string.claim) + " " + resultListener.scoreListener.earnedCoins + " coins ");
                    }
                    resultListener.scoreListener.jumbleBee.doublerView.setText(resultListener.scoreListener.earnedCoins + " coins");
                    resultListener.scoreListener.jumbleBee.doubledCoinsView.setText((resultListener.scoreListener.earnedCoins * 2) + " coins");
                    resultListener.scoreListener.jumbleBee.resultView.showCoinStack(0);
                }
            } else {
                resultListener.scoreListener.jumbleBee.keyView.setVisibility(View.VISIBLE);
                resultListener.scoreListener.jumbleBee.resultView.keyLoseAnimation();
            }
        }
        // Reached on every path of the run, pass or fail.
        resultListener.scoreListener.jumbleBee.resultView.showProTaskBanner("JumbleBee", "false", resultListener.scoreListener.jumbleBee.getProTaskId());
    }
}
