package com.SyleNex.lessons.slides.slide;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scroll duration is scaled by SCROLL_DURATION_FACTOR.
 * If SCROLL_DURATION_FACTOR is 1 this means default value
 */
public class CASlideScroller extends Scroller {
    /**
     * Static and mutable, and read on every startScroll, so a change applies to the next scroll of
     * every instance.
     */
    public static double SCROLL_DURATION_FACTOR = 1; // 0.75: 25% decrease in swipe duration, 1.25: 25% increase in swipe duration.

    public CASlideScroller(Context context) {
        super(context);
    }

    public CASlideScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public CASlideScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    /**
     * The scaled duration is truncated to int. For example, a factor of 0.75 on 250 ms gives 187
     * ms.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Scale the requested duration by SCROLL_DURATION_FACTOR
        super.startScroll(startX, startY, dx, dy, (int) (SCROLL_DURATION_FACTOR * duration));
    }
}
