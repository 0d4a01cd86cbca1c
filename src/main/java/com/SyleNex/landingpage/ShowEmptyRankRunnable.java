package com.SyleNex.landingpage;

/**
 * Runs when the chosen rank is -1. Raw ints: 0 is View.VISIBLE and 8 is View.GONE.
 */
public class ShowEmptyRankRunnable implements java.lang.Runnable {
    public final HomeworkRankUpdater rankUpdater;

    public ShowEmptyRankRunnable(HomeworkRankUpdater rankUpdater) {
        this.rankUpdater = rankUpdater;
    }

    @Override
    public void run() {
        this.rankUpdater.placeholderLayout.setVisibility(0);
        this.rankUpdater.rankValueView.setVisibility(8);
        this.rankUpdater.rankLabelView.setVisibility(8);
    }
}
