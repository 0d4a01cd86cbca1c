package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.SyleNex.common.views.GestureRestrictedViewPager;

/**
 * Turns a horizontal swipe over the onboarding container into a step: a swipe to the left of at
 * least 100 px asks for the next screen, one to the right for the previous one, each only while
 * enabled. One swipe fires once until the finger is lifted.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    public static final float SWIPE_THRESHOLD = 100;
    public boolean nextSwipeEnabled;
    public boolean previousSwipeEnabled;
    public float downX;
    public boolean swipeTriggered;
    public GestureRestrictedViewPager.OnSwipeOutListener swipeOutListener;

    public void setNextSwipeEnabled(boolean enabled) {
        nextSwipeEnabled = enabled;
    }

    public void setPreviousSwipeEnabled(boolean enabled) {
        previousSwipeEnabled = enabled;
    }

    public void setOnSwipeOutListener(GestureRestrictedViewPager.OnSwipeOutListener listener) {
        swipeOutListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                swipeTriggered = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!swipeTriggered && swipeOutListener != null) {
                    if (event.getX() - downX >= SWIPE_THRESHOLD && previousSwipeEnabled) {
                        swipeTriggered = true;
                        swipeOutListener.onSwipeOutToRight();
                    } else if (downX - event.getX() >= SWIPE_THRESHOLD && nextSwipeEnabled) {
                        swipeTriggered = true;
                        swipeOutListener.onSwipeOutToLeft();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swipeTriggered = false;
                return true;
            default:
                return false;
        }
    }
}
