/*
 * Wraps ViewPager with one flag: while it is off, both touch handlers return false without calling
 * the parent, so drags neither change pages nor get taken away from the child views.
 */
package com.SyleNex.course.advanced.resume;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off, so a page can take the touches for itself.
 */
public class CAViewPager extends ViewPager {

    /**
     * On by default; setPagingEnabled may change it at any time, as a page does through
     * SwipeListener.
     */
    private boolean pagingEnabled = true;

    public CAViewPager(Context context) {
        super(context);
    }

    public CAViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so while paging is off the pager never sees the event.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
