/*
 * Applies each animated value from the expand animation to the text view's height and top margin,
 * reaching the view through the expand listener's weak reference.
 */
package com.SyleNex.chat.general;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HeightAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

            public final ExpandOnLayoutListener listener;
            public final int height;

            public HeightAnimatorUpdateListener(ExpandOnLayoutListener listener, int height) {
                this.listener = listener;
                this.height = height;
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (ExpandOnLayoutListener.getViewRef(listener) != null
                        && ExpandOnLayoutListener.getViewRef(listener).get() != null) {
                    TextView view = (TextView) ExpandOnLayoutListener.getViewRef(listener).get();
                    Integer value = (Integer) animation.getAnimatedValue();
                    // The view must sit in a RelativeLayout, or this cast throws
                    // ClassCastException.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.height = value;
                    // Height grows while the top margin shrinks by the same amount, so the bottom
                    // edge stays put: with a full height of 200 and a value of 50, the height is
                    // 50 and the top margin is 150.
                    layoutParams.topMargin = height - value;
                    view.requestLayout();
                }
            }
        }
