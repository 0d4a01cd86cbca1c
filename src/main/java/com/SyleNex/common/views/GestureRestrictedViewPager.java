/*
 * A ViewPager whose paging is gated by its own gestureEnabled flag, which setEnabled and isEnabled
 * read and write. When the flag is on, down and up events reach ViewPager but moves do not. Moves
 * are instead measured from the down point, and a horizontal drag past the threshold is reported
 * once per gesture to the OnSwipeOutListener, only in a direction allowed by forwardEnabled or
 * backwardEnabled. When the flag is off, touches and key presses are not handled.
 */
package com.SyleNex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class GestureRestrictedViewPager extends ViewPager{

    public boolean gestureEnabled;
    public OnSwipeOutListener swipeOutListener;
    public float downX;
    public boolean swipeTriggered;
    /**
     * Raw pixels, not dp, of horizontal travel from downX needed to report a swipe.
     */
    public final float swipeThreshold = 100;
    public boolean forwardEnabled,backwardEnabled;

    public GestureRestrictedViewPager(Context context) {
        super(context);
        gestureEnabled = false;
        forwardEnabled=false;
        backwardEnabled=false;
        init();
    }

    public void init() {

    }

    public GestureRestrictedViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        gestureEnabled = false;
        forwardEnabled=false;
         backwardEnabled=false;
        init();
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Arrow-key paging follows the same flag as touch.
        if (gestureEnabled) {
            return super.executeKeyEvent(event);
        } else {
            return false;
        }
    }

    public boolean isBackwardEnabled(){
        return backwardEnabled;
    }

    @Override
    public boolean isEnabled() {
        return gestureEnabled;
    }

    public boolean isForwardEnabled(){
        return forwardEnabled;
    }


    @Override
     public boolean onInterceptTouchEvent(MotionEvent event) {
        if (gestureEnabled) {
            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records the start point and re-arms the one-shot report for the new gesture.
                    downX  = x;
                    swipeTriggered = false;
                    return super.onInterceptTouchEvent(event);

                case MotionEvent.ACTION_UP:
                    return super.onInterceptTouchEvent(event);

                case MotionEvent.ACTION_MOVE:
                    if (!swipeTriggered) {
                        // Example: downX 50 and x 160 give 110 px of rightward travel, which calls
                        // onSwipeOutToRight once if backwardEnabled is set. A leftward drag of 100
                        // px or more needs forwardEnabled instead.
                        if (x - downX >= swipeThreshold && backwardEnabled) {
                            swipeTriggered = true;
                            // The listener must be set before a qualifying drag, or this call
                            // throws NullPointerException.
                            swipeOutListener.onSwipeOutToRight();

                        } else if (downX - x >= swipeThreshold && forwardEnabled) {
                            swipeTriggered = true;
                            swipeOutListener.onSwipeOutToLeft();
                        }
                    }
            }
        }
        // Moves are never intercepted here, so the pager does not page by dragging.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (gestureEnabled) {
            float x = event.getX();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return super.onTouchEvent(event);

                case MotionEvent.ACTION_UP:
                    // swipeTriggered is cleared here and when a new gesture starts in
                    // onInterceptTouchEvent.
                    swipeTriggered = false;
                    return super.onTouchEvent(event);

                // Repeats the check for when the pager itself receives the moves. The shared
                // swipeTriggered flag keeps this to one report per gesture across both methods.
                case MotionEvent.ACTION_MOVE:
                    if (!swipeTriggered) {
                        if (x - downX >= swipeThreshold  && backwardEnabled) {
                            swipeTriggered = true;
                            swipeOutListener.onSwipeOutToRight();

                        } else if (downX - x >= swipeThreshold && forwardEnabled) {
                            swipeTriggered = true;
                            swipeOutListener.onSwipeOutToLeft();
                        }
                    }
            }
        }
        // Moves are not passed to ViewPager and are reported as unhandled.
        return false;

    }


    public void setBackwardEnabled(boolean enabled){
        backwardEnabled = enabled;
    }

    @Override
    public void setEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    public void setForwardEnabled(boolean enabled){
        forwardEnabled = enabled;
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        this.swipeOutListener = listener;
    }

    public interface OnSwipeOutListener {

        void onSwipeOutToLeft();

        void onSwipeOutToRight();
    }
}
