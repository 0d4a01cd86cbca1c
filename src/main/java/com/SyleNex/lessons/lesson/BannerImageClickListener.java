package com.SyleNex.lessons.lesson;

import android.view.View;

/**
 * Forwards taps to CALesson.handleBannerClick with the updater's lesson, click URL and title.
 * BottomBannerAdUpdater attaches it to the banner title text.
 */
public class BannerImageClickListener implements View.OnClickListener {
    public final BottomBannerAdUpdater updater;

    public BannerImageClickListener(BottomBannerAdUpdater self) {
        this.updater = self;
    }

    @Override
    public void onClick(View v) {
        CALesson.handleBannerClick(updater.lesson, updater.clickUrl, updater.clickTitle);
    }
}
