/*
 * Runs when the board-shrink ValueAnimator finishes and turns the board area into the end-of-game
 * result screen. When the activity asks for a delayed result, it hands the work to
 * ResultPopupRunnable one second later and does nothing else. Otherwise it hides the board, fills
 * the message and score views and reveals the result layout. For a game with no losses, it also
 * shows either the coin reward or the key-loss animation.
 */
package com.SyleNex.practice.taco;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

public class ResultAnimationEndListener extends AnimatorListenerAdapter {
    public final int earnedCoins;
    public final int totalCoins;
    /**
     * Gives access to the activity through its jumbleBee field and to the coin count it was built
     * with.
     */
    public final ScoreAnimationEndListener scoreListener;
    public ResultAnimationEndListener(ScoreAnimationEndListener scoreAnimationEndListener, int earnedCoins, int totalCoins) {
        this.scoreListener = scoreAnimationEndListener;
        this.earnedCoins = earnedCoins;
        this.totalCoins = totalCoins;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The delayed variant also reports the pass/fail result
        if (scoreListener.jumbleBee.shouldDelayResult()) {
            // new Handler() binds to the current thread's looper, so the runnable later runs on
            // the same thread as this callback. The return keeps the result screen from being
            // built twice.
            new Handler().postDelayed(new ResultPopupRunnable(this), 1000);
            return;
        }
        scoreListener.jumbleBee.boardLayout.clearAnimation();
        scoreListener.jumbleBee.boardLayout.setVisibility(View.GONE);
        // A loss count of zero shows the score table. Any loss instead shows the monster image
        // with the win-message string and hides both coin stack views.
        if (scoreListener.jumbleBee.getLossCount() == 0) {
            scoreListener.jumbleBee.resultView.showEndScoreTable();
        } else {
            FrameLayout frameLayout = scoreListener.jumbleBee.findViewById(R.id.coinStackLayout);
            if (CAUtility.isTablet(scoreListener.jumbleBee)) {
                scoreListener.jumbleBee.monsterView.setImageResource(R.drawable.jelly_monster_2);
            } else {
                // Phones get a bitmap scaled to 200 dp square, e.g. 400 by 400 px at density 2,
                // while tablets load the drawable as is.
                scoreListener.jumbleBee.monsterView.setImageBitmap(CAUtility.getBitmap(scoreListener.jumbleBee.getResources(), R.drawable.jelly_monster_2, (int) (200.0f * scoreListener.jumbleBee.density), (int) (200.0f * scoreListener.jumbleBee.density)));
            }
            scoreListener.jumbleBee.monsterView.setVisibility(View.VISIBLE);

            ((RelativeLayout) scoreListener.jumbleBee.findViewById(R.id.coinStackNewScreen)).setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
            scoreListener.jumbleBee.messageView.setText(scoreListener.jumbleBee.getString(R.string.sangriaWinMessage));

        }
        scoreListener.jumbleBee.resultView.showEndPopUpText(scoreListener.jumbleBee.messageView);


        scoreListener.jumbleBee.loadingView.setVisibility(View.GONE);
        scoreListener.jumbleBee.resultLayout.setVisibility(View.VISIBLE);

        // Coin rewards only apply to a loss-free game. With a key held or none available they are
        // shown; otherwise the key view and its loss animation play.
        if (scoreListener.jumbleBee.getLossCount() == 0) {
            if (scoreListener.jumbleBee.hasKey() || !scoreListener.jumbleBee.isKeyAvailable()) {
                // Uses the coin count given to ScoreAnimationEndListener's constructor, not this
                // listener's own earnedCoins. Zero skips the coin display entirely.
                if (scoreListener.earnedCoins > 0) {
                    scoreListener.jumbleBee.resultView.updateCoinCountForLessons(scoreListener.earnedCoins);
                    if (!scoreListener.jumbleBee.isDoublerAdLoaded) {
                        scoreListener.jumbleBee.doublerView.setVisibility(View.GONE);
                        // Without a loaded doubler ad, the doubler button is hidden and the claim
                        // button carries the amount. For example, 15 coins gives the claim string
                        // followed by " 15 coins ".
                        scoreListener.jumbleBee.claimView.setText(scoreListener.jumbleBee.getString(R.string.claim) + " " + scoreListener.earnedCoins + " coins ");
                    }
                    scoreListener.jumbleBee.doublerView.setText(scoreListener.earnedCoins + " coins");
                    // The doubled label is simply twice the earned amount, so 15 shows as 30
                    // coins.
                    scoreListener.jumbleBee.doubledCoinsView.setText((scoreListener.earnedCoins * 2) + " coins");
                    scoreListener.jumbleBee.resultView.showCoinStack(0);
                }
            } else {
                scoreListener.jumbleBee.keyView.setVisibility(View.VISIBLE);
                scoreListener.jumbleBee.resultView.keyLoseAnimation();
            }
        }
        // Runs on every non-delayed path, win or loss.
        scoreListener.jumbleBee.resultView.showProTaskBanner("JumbleBee", "false", scoreListener.jumbleBee.getProTaskId());
    }
}
