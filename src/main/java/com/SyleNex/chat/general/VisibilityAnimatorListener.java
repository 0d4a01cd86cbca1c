/*
 * Makes the text view of an ExpandOnLayoutListener visible when an animation starts and again when
 * it ends. Nothing happens if the listener holds no view reference or the reference holds no view.
 */
package com.SyleNex.chat.general;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

public class VisibilityAnimatorListener extends AnimatorListenerAdapter {

            public final ExpandOnLayoutListener listener;

            public VisibilityAnimatorListener(ExpandOnLayoutListener listener) {
                super();
                this.listener = listener;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The reference is checked on every callback, so a view that is gone by now is
                // skipped. The cast assumes the held view is a TextView.
                if (ExpandOnLayoutListener.getViewRef(listener) != null
                        && ExpandOnLayoutListener.getViewRef(listener).get() != null) {
                    TextView view = (TextView) ExpandOnLayoutListener.getViewRef(listener).get();
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Setting it visible at the start too means the view shows during the whole
                // animation, not only after it.
                if (ExpandOnLayoutListener.getViewRef(listener) != null
                        && ExpandOnLayoutListener.getViewRef(listener).get() != null) {
                    TextView view = (TextView) ExpandOnLayoutListener.getViewRef(listener).get();
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
