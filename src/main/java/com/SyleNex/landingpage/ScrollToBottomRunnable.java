package com.SyleNex.landingpage;

import android.widget.ScrollView;

/**
 * Posted to the scroll view so fullScroll runs after the pending layout pass and reaches the real
 * bottom.
 *
 * Scrolls the detail view to its end. It is queued with post so it runs after the views have been
 * laid out.
 */
public class ScrollToBottomRunnable implements Runnable {
    private final ScrollView scrollView;
    private final TilePopupListener popupListener;
    private final LessonCardAnimationListener owner;

    ScrollToBottomRunnable(TilePopupListener t, ScrollView s) {
        popupListener = t;
        scrollView = s;
        owner = null;
    }

    public ScrollToBottomRunnable(LessonCardAnimationListener owner, ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
        popupListener = null;
    }

    @Override
    public void run() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
