package com.SyleNex.landingpage;

import android.widget.ScrollView;

/**
 * Posted to the scroll view so fullScroll runs after the pending layout pass and reaches the real
 * bottom.
 */
class ScrollToBottomRunnable implements Runnable {
    private final ScrollView scrollView;
    private final TilePopupListener popupListener;

    ScrollToBottomRunnable(TilePopupListener t, ScrollView s) {
        popupListener = t;
        scrollView = s;
    }

    @Override
    public void run() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
