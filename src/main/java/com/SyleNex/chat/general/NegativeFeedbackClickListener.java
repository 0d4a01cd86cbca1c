/*
 * Records negative feedback on a chat message. It marks feedback as done, pushes the changed
 * message to the adapter's message list and hides the feedback row, then submits a value of -1 on
 * a new thread through the feedback runnable.
 */
package com.SyleNex.chat.general;

import android.view.View;
import android.widget.LinearLayout;

import com.SyleNex.chat.support.CAChatMessage;

public class NegativeFeedbackClickListener implements View.OnClickListener {

        public final CAChatGeneralAdapter adapter;
        public final CAChatMessage message;
        public final LinearLayout feedbackLayout;

        public NegativeFeedbackClickListener(CAChatGeneralAdapter adapter, CAChatMessage message, LinearLayout feedbackLayout) {
            super();
            this.adapter = adapter;
            this.message = message;
            this.feedbackLayout = feedbackLayout;
        }

        @Override
        public void onClick(View v) {
            // A null message skips the flag but is still passed to updateMessages and to the
            // runnable.
            if (message != null) {
                message.mIsFeedbackDone = 1;
            }
            CAChatGeneralAdapter.getMessages(adapter).updateMessages(message);
            feedbackLayout.setVisibility(View.GONE);
            new Thread(new NegativeFeedbackRunnable(this)).start();
        }
    }
