package com.SyleNex.common;

import com.SyleNex.app.CAFragmentActivity;

/**
 * Base of the screens that end with the coin animation (CoinsAnimation). Each screen reports the
 * coins of its round, which the animation shows and compares with the previous best.
 */
public abstract class CoinsAnimationActivity extends CAFragmentActivity {

    /** Coins won in this round. */
    public abstract int getEarnedCoins();

    /** Coins the player could have won in this round but did not. */
    public abstract int getFailedToEarnedCoins();

    /** Best earlier result of this round, or -1 when it was never played. */
    public abstract int getLastHighestEarnedCoins();

    /** Homework bonus added to the coins shown when the round is homework. */
    public abstract int getBonusCoins();

    public abstract boolean isHomeWork();

    /** The round's task as the game names it: its id, its type ("game-flipgame", ...) and organisation. */
    public String task_id;
    public String task_type;
    public String task_organization;

    /** Told the coins of the round when the round ends; none unless set. */
    public OnGameCompletedListener onGameCompletedListener;

    public OnGameCompletedListener getOnGameCompletedListener() {
        return onGameCompletedListener;
    }

    /** Shows the end of the round; screens with an end popup override this. */
    public void showEndPopup() {
    }

    public interface OnGameCompletedListener {
        void onGameCompleted(int earnedCoins, String messageId);
    }
}
