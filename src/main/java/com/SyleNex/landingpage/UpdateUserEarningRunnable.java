/*
 * Shows the coin total read by HomeworkRankUpdater through the adapter's count formatting. It does
 * nothing when the updater has no credits view; only creditsView is checked for null.
 */
package com.SyleNex.landingpage;

public class UpdateUserEarningRunnable implements Runnable {
    public final HomeworkRankUpdater rankUpdater;
    public final int coins;

    public UpdateUserEarningRunnable(HomeworkRankUpdater rankUpdater, int credit) {
        this.rankUpdater = rankUpdater;
        this.coins = credit;
    }

    @Override
    public void run() {
        if (this.rankUpdater.creditsView != null) {
            HomeworkNewAdapter.accessShowFormattedCount(this.rankUpdater.adapter, this.coins, this.rankUpdater.creditsView, rankUpdater.creditsLabelView);
        }
    }
}
