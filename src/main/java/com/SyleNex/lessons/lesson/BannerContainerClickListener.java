package com.SyleNex.lessons.lesson;

import android.view.View;

/**
 * Forwards taps on the banner container, which gets this listener only when the banner is
 * clickable, to CALesson.handleBannerClick with the updater's lesson, click URL and title.
 */
public class BannerContainerClickListener implements View.OnClickListener {
    public final BottomBannerAdUpdater updater;

    public BannerContainerClickListener(BottomBannerAdUpdater self) {
        this.updater = self;
    }

    @Override
    public void onClick(View v) {
        CALesson.handleBannerClick(updater.lesson, updater.clickUrl, updater.clickTitle);
    }
}
