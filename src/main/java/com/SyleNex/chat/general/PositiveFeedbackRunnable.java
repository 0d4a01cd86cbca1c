/*
 * Runs on the thread started by the positive click listener and submits a feedback value of 1 for
 * that listener's message.
 */
package com.SyleNex.chat.general;

public class PositiveFeedbackRunnable implements Runnable {

            public final PositiveFeedbackClickListener clickListener;

            public PositiveFeedbackRunnable(PositiveFeedbackClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void run() {
                CAChatGeneralAdapter.submitFeedback(clickListener.adapter, clickListener.message, 1);
            }
        }
