/*
 * Records positive feedback on a chat message. It hides the feedback row, marks the message as
 * having feedback and pushes it to the adapter's message list, then submits a value of 1 on a new
 * thread through the runnable.
 */
package com.SyleNex.chat.general;

import android.view.View;
import android.widget.LinearLayout;

import com.SyleNex.chat.support.CAChatMessage;

public class PositiveFeedbackClickListener implements View.OnClickListener {

        public final CAChatGeneralAdapter adapter;
        public final LinearLayout feedbackLayout;
        public final CAChatMessage message;

        public PositiveFeedbackClickListener(CAChatGeneralAdapter adapter, LinearLayout feedbackLayout, CAChatMessage message) {
            super();
            this.adapter = adapter;
            this.feedbackLayout = feedbackLayout;
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            feedbackLayout.setVisibility(View.GONE);
            // A null message skips the flag but still reaches updateMessages and the submit call.
            if (message != null) {
                message.mIsFeedbackDone = 1;
            }
            CAChatGeneralAdapter.getMessages(adapter).updateMessages(message);
            new Thread(new PositiveFeedbackRunnable(this)).start();
        }
    }
