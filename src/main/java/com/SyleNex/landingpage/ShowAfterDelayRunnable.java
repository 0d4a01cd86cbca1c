/*
 * Runs after the showTime delay and turns the lessons fragment's header on, unless the fragment
 * was detached in the meantime.
 */
package com.SyleNex.landingpage;

public class ShowAfterDelayRunnable implements Runnable {
    public final BitmapLoadTarget bitmapLoadTarget;

    public ShowAfterDelayRunnable(BitmapLoadTarget bitmapLoadTarget) {
        this.bitmapLoadTarget = bitmapLoadTarget;
    }

    @Override
    public void run() {
        if (!bitmapLoadTarget.applyHeaderRunnable.fetchPremiumMessage.lessonsFragment.isAdded()) {
            return;
        }

        bitmapLoadTarget.applyHeaderRunnable.fetchPremiumMessage.lessonsFragment.setHeaderVisibility(true);
    }
}
