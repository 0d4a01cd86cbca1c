package com.SyleNex.landingpage;

public class HideRankPlaceholderRunnable implements java.lang.Runnable {
    public final HomeworkRankUpdater rankUpdater;

    public HideRankPlaceholderRunnable(HomeworkRankUpdater rankUpdater) {
        this.rankUpdater = rankUpdater;
    }

    @Override
    public void run() {
        // Raw visibility ints: 8 is View.GONE and 0 is View.VISIBLE. The refresh icon's animation
        // stops once the rank appears.
        this.rankUpdater.placeholderLayout.setVisibility(8);
        this.rankUpdater.refreshIcon.clearAnimation();
        this.rankUpdater.rankValueView.setVisibility(0);
        this.rankUpdater.rankLabelView.setVisibility(0);
    }
}
