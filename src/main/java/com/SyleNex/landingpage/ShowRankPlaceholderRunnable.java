/*
 * Shows the placeholder layout and hides the rank value and label. HomeworkRankUpdater posts it
 * when a rank exists but the refresh-icon flag is set or the login type is GCM.
 */
package com.SyleNex.landingpage;

import android.view.View;

public class ShowRankPlaceholderRunnable implements Runnable {
    public final HomeworkRankUpdater rankUpdater;

    public ShowRankPlaceholderRunnable(HomeworkRankUpdater rankUpdater) {
        this.rankUpdater = rankUpdater;
    }

    @Override
    public void run() {
        this.rankUpdater.placeholderLayout.setVisibility(View.VISIBLE);
        this.rankUpdater.rankValueView.setVisibility(View.GONE);
        this.rankUpdater.rankLabelView.setVisibility(View.GONE);
    }
}
