package com.SyleNex.chat.general;

/**
 * Background task that submits feedback value 1 for the listener's message. The negative
 * counterpart sends -1.
 */
public class CAChatGeneralAdapter$PositiveFeedbackClickListener$PositiveFeedbackRunnable implements Runnable {

            public final CAChatGeneralAdapter$PositiveFeedbackClickListener clickListener;

            public CAChatGeneralAdapter$PositiveFeedbackClickListener$PositiveFeedbackRunnable(CAChatGeneralAdapter$PositiveFeedbackClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void run() {
                CAChatGeneralAdapter.submitFeedback(clickListener.adapter, clickListener.message, 1);
            }
        }
