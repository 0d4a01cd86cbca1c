/*
 * Posted to the UI thread by HomeworkRankUpdater when a rank is ready to show, and swaps the
 * placeholder for the rank value and label views.
 */
package com.SyleNex.landingpage;

import android.view.View;

public class HideRankPlaceholderRunnable implements java.lang.Runnable {
    public final HomeworkRankUpdater rankUpdater;

    public HideRankPlaceholderRunnable(HomeworkRankUpdater rankUpdater) {
        this.rankUpdater = rankUpdater;
    }

    @Override
    public void run() {
        // The refresh icon's animation stops once the rank appears.
        this.rankUpdater.placeholderLayout.setVisibility(View.GONE);
        this.rankUpdater.refreshIcon.clearAnimation();
        // SetRankTextRunnable hides this label again when the rank has no unit suffix.
        this.rankUpdater.rankValueView.setVisibility(View.VISIBLE);
        this.rankUpdater.rankLabelView.setVisibility(View.VISIBLE);
    }
}
