package com.SyleNex.chat.general;

/**
 * Background task that submits feedback value -1 for the listener's message. The positive
 * counterpart sends 1.
 */
public class CAChatGeneralAdapter$NegativeFeedbackClickListener$NegativeFeedbackRunnable implements Runnable {

            public final CAChatGeneralAdapter$NegativeFeedbackClickListener clickListener;

            public CAChatGeneralAdapter$NegativeFeedbackClickListener$NegativeFeedbackRunnable(CAChatGeneralAdapter$NegativeFeedbackClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void run() {
                CAChatGeneralAdapter.submitFeedback(clickListener.adapter, clickListener.message, -1);
            }
        }
