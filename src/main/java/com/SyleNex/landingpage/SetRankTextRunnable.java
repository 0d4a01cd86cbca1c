/*
 * Writes the formatted rank from HomeworkRankUpdater into its views.
 */
package com.SyleNex.landingpage;

import android.view.View;

public class SetRankTextRunnable implements java.lang.Runnable {
    public final HomeworkRankUpdater rankUpdater;
    public final String finalRankValue;
    public final String rankLabel;
    public final String rankType;

    /**
     * The unit suffix is kept in rankType, the number in finalRankValue and the title in
     * rankLabel, so rankType fills rankLabelView and rankLabel fills rankTitleView.
     */
    public SetRankTextRunnable(HomeworkRankUpdater rankUpdater, String rankSuffix, String rankValue, String rankTitle) {
        this.rankUpdater = rankUpdater;
        this.rankType = rankSuffix;
        this.finalRankValue = rankValue;
        this.rankLabel = rankTitle;
    }

    @Override
    public void run() {
        // An empty suffix hides the unit view: 850 shows "850" alone, while 4500 shows "4.5" with
        // THOUSAND.
        if (!this.rankType.equals("")) {
            this.rankUpdater.rankLabelView.setText(this.rankType);
            this.rankUpdater.rankLabelView.setVisibility(View.VISIBLE);
        } else {
            this.rankUpdater.rankLabelView.setVisibility(View.GONE);
        }
        this.rankUpdater.rankValueView.setText(this.finalRankValue);
        this.rankUpdater.rankTitleView.setText(this.rankLabel);
    }
}
