/*
 * Runs on the thread started by the negative click listener and submits a feedback value of -1 for
 * that listener's message.
 */
package com.SyleNex.chat.general;

public class NegativeFeedbackRunnable implements Runnable {

            public final NegativeFeedbackClickListener clickListener;

            public NegativeFeedbackRunnable(NegativeFeedbackClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void run() {
                CAChatGeneralAdapter.submitFeedback(clickListener.adapter, clickListener.message, -1);
            }
        }
