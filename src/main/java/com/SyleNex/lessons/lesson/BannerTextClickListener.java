package com.SyleNex.lessons.lesson;

import android.view.View;

/**
 * Forwards taps on the banner subtitle to CALesson.handleBannerClick with the updater's lesson,
 * click URL and click title.
 */
public class BannerTextClickListener implements View.OnClickListener {
    public final BottomBannerAdUpdater updater;

    public BannerTextClickListener(BottomBannerAdUpdater self) {
        this.updater = self;
    }

    @Override
    public void onClick(View v) {
        CALesson.handleBannerClick(updater.lesson, updater.clickUrl, updater.clickTitle);
    }
}
