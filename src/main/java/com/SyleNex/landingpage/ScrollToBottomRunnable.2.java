package com.SyleNex.landingpage;

import android.view.View;
import android.widget.ScrollView;

/**
 * Scrolls the detail view to its end. It is queued with post so it runs after the views have been
 * laid out.
 */
public class ScrollToBottomRunnable implements Runnable {
    public final LessonCardAnimationListener owner;
    public final ScrollView scrollView;

    public ScrollToBottomRunnable(LessonCardAnimationListener owner, ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
