/*
 * One Runnable on a main-thread Handler drives the count. start resets the count and posts the
 * Runnable. Each run shows the current number and reposts itself a second later, until the count
 * reaches 0; then it hides the view and calls the listener. cancel removes the pending run.
 */
package com.SyleNex.common.views;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Counts down on a TextView, one number a second from startCount to 1, playing the animation on
 * each number, then hides the view and tells the CountDownListener.
 */
public class CountDownAnimation {
    public TextView textView;
    public int startCount;
    public int currentCount;
    public Animation animation;
    public CountDownListener listener;
    public Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // With startCount 3, the view shows 3, 2 and 1 at 0, 1 and 2 seconds and is hidden at
            // 3 seconds; with startCount 0 or less it is hidden at once.
            if (currentCount > 0) {
                textView.setText(String.valueOf(currentCount));
                if (animation != null) {
                    textView.startAnimation(animation);
                }
                currentCount--;
                handler.postDelayed(this, 1000);
            } else {
                textView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onCountDownEnd(CountDownAnimation.this);
                }
            }
        }
    };

    public CountDownAnimation(TextView textView, int startCount) {
        this.textView = textView;
        this.startCount = startCount;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
        // One second, the same as the step between numbers, so each number's animation ends as the
        // next number appears.
        animation.setDuration(1000);
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing any pending run first keeps a restarted count from running two chains at once.
        handler.removeCallbacks(countDown);
        currentCount = startCount;
        textView.setVisibility(View.VISIBLE);
        handler.post(countDown);
    }

    /** Stops the count; the listener is not told. */
    public void cancel() {
        handler.removeCallbacks(countDown);
        if (animation != null) {
            animation.cancel();
        }
    }

    public interface CountDownListener {
        void onCountDownEnd(CountDownAnimation animation);
    }
}
