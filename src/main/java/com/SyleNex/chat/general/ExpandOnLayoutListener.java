/*
 * Slides a text view in over one second, once, after its first layout with a non-zero height. It
 * removes itself, then animates an int from 0 to that height, hands each value to the height
 * updater and attaches the visibility listener.
 */
package com.SyleNex.chat.general;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class ExpandOnLayoutListener implements View.OnLayoutChangeListener {
        public final CAChatGeneralAdapter adapter;
        public final TextView textView;
        public WeakReference<TextView> viewRef;

        public ExpandOnLayoutListener(CAChatGeneralAdapter adapter, TextView textView) {
            this.adapter = adapter;
            this.textView = textView;
            this.viewRef = new WeakReference<>(textView);
        }

        public static WeakReference getViewRef(ExpandOnLayoutListener listener) {
            return listener.viewRef;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            WeakReference<TextView> ref = viewRef;
            if (ref != null && ref.get() != null) {
                TextView view = viewRef.get();
                // A zero height means layout has not settled yet; the listener stays attached and
                // tries again on the next layout change.
                if (view.getHeight() > 0) {
                    // Removed before animating so that the layout changes caused by the animation
                    // itself do not start a second one.
                    view.removeOnLayoutChangeListener(this);
                    final int height = view.getHeight();
                    ValueAnimator slideAnimator = ValueAnimator.ofInt(0, height);
                    slideAnimator.setDuration(1000L);
                    slideAnimator.addUpdateListener(new HeightAnimatorUpdateListener(this, height));
                    slideAnimator.addListener(new VisibilityAnimatorListener(this));
                    slideAnimator.start();
                }
            }
        }
    }
