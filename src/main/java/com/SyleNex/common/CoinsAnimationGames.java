package com.SyleNex.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;

/**
 * The coin animation of the end screen of a multiplayer game (quizathon or spellathon). The coins
 * won stack up under the claim popup, which stays until the player claims them, plainly or doubled
 * by a reward video; the claimed coins then stack up again and the round ends.
 */
public class CoinsAnimationGames extends CoinsAnimation {
    public static final String ACTION_COINS_DOUBLED = "com.multiplayer.coins.doubled";
    public boolean claimed;

    public CoinsAnimationGames(CoinsAnimationActivity animationActivity, CoinsAnimationActivity cActivity) {
        super(animationActivity, cActivity);
    }

    /**
     * Until the claim, a finished stack leaves the claim popup up instead of ending the round.
     */
    @Override
    public void startCoinStackAnimationTicket(int coinsWonCountFortext, int tickets) {
        if (!claimed) {
            isLessonMode = 0;
        }
        super.startCoinStackAnimationTicket(coinsWonCountFortext, tickets);
    }

    /**
     * The player claims the coins of the round (game 1 quizathon, 2 spellathon). Doubled, the
     * stack shows twice the coins; with creditBonus the second half is credited as the game's
     * doubler bonus (challenge activityId) and the end screen is told the bonus. The popup closes
     * unless keepPopup, and the round ends after the stack.
     */
    public void showExtraCoinStack(boolean doubled, int gameId, final int coins, boolean keepPopup, final int activityId, boolean creditBonus) {
        claimed = true;
        if (!keepPopup) {
            endPopUpLayout.setVisibility(View.GONE);
        }
        if (creditBonus && coins > 0) {
            final Context appContext = context.getApplicationContext();
            final UserEarning.EarnedVia earnedVia = gameId == 1
                    ? UserEarning.EarnedVia.PRACTICE_QUIZATHON_DOUBLER_BONUS
                    : UserEarning.EarnedVia.PRACTICE_SPELLATHON_DOUBLER_BONUS;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new DatabaseInterface(appContext).updateUserCoins(UserEarning.getUserId(appContext), earnedVia,
                            activityId, coins, String.valueOf(System.currentTimeMillis()));
                    LocalBroadcastManager.getInstance(appContext)
                            .sendBroadcast(new Intent(ACTION_COINS_DOUBLED).putExtra("scoreBonus", coins));
                }
            }).start();
        }
        updateCoinCountForLessons(doubled ? coins * 2 : coins);
        showCoinStackPlayer(0, -1);
    }
}
