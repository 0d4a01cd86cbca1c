package com.SyleNex.lessons.slides.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * The pager that holds the slides. It scrolls with CASlideScroller, so SCROLL_DURATION_FACTOR
 * sets the speed of a page change; touch paging can be turned off (the lesson moves on with its
 * continue button); a drag past the first or the last page is reported to the swipe-out listener.
 */
public class CASlideViewer extends ViewPager {

    public interface OnSwipeOutListener {
        void onSwipeOutAtStart();

        void onSwipeOutAtEnd();
    }

    /**
     * Drag distance, in pixels, that counts as a swipe out.
     */
    public static final float SWIPE_OUT_THRESHOLD = 100;

    public OnSwipeOutListener swipeOutListener;
    public boolean pagingEnabled = true;
    public float downX;

    public CASlideViewer(Context context) {
        super(context);
        setScroller(context);
    }

    public CASlideViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScroller(context);
    }

    public final void setScroller(Context context) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new CASlideScroller(context, new DecelerateInterpolator()));
        } catch (Exception e) {
            // The pager keeps its own scroller.
        }
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        swipeOutListener = listener;
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && swipeOutListener != null && getAdapter() != null) {
            float dragged = event.getX() - downX;
            if (getCurrentItem() == 0 && dragged > SWIPE_OUT_THRESHOLD) {
                swipeOutListener.onSwipeOutAtStart();
            } else if (getCurrentItem() == getAdapter().getCount() - 1 && -dragged > SWIPE_OUT_THRESHOLD) {
                swipeOutListener.onSwipeOutAtEnd();
            }
        }
        return pagingEnabled && super.onTouchEvent(event);
    }
}
