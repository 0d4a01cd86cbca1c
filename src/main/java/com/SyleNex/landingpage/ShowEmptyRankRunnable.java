/*
 * Shows the placeholder layout and hides the rank value and label views. Its body matches
 * ShowRankPlaceholderRunnable, which is used instead for a stored rank that should not be shown.
 */
package com.SyleNex.landingpage;

import android.view.View;

/**
 * Runs when the chosen rank is -1.
 */
public class ShowEmptyRankRunnable implements java.lang.Runnable {
    public final HomeworkRankUpdater rankUpdater;

    public ShowEmptyRankRunnable(HomeworkRankUpdater rankUpdater) {
        this.rankUpdater = rankUpdater;
    }

    @Override
    public void run() {
        this.rankUpdater.placeholderLayout.setVisibility(View.VISIBLE);
        this.rankUpdater.rankValueView.setVisibility(View.GONE);
        this.rankUpdater.rankLabelView.setVisibility(View.GONE);
    }
}
