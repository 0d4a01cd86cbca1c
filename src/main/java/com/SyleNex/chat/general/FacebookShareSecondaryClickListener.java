/*
 * Shares a chat image message to Facebook from the secondary button, doing the same as the primary
 * button's listener.
 */
package com.SyleNex.chat.general;

import android.view.View;

import com.SyleNex.chat.support.CAChatWithSupport;

public class FacebookShareSecondaryClickListener implements View.OnClickListener {

            public final ChatImageTarget target;

            public FacebookShareSecondaryClickListener(ChatImageTarget target) {
                this.target = target;
            }

            @Override
            public void onClick(View v) {
                // The link is read at tap time by message id, so one added after the image loaded
                // is still used.
                String link = CAChatGeneralAdapter.getArticleLinks(target.adapter).get(target.message.getMessageId());
                CAChatWithSupport.shareOnFacebook(CAChatGeneralAdapter.getActivity(target.adapter), link, target.message, null);
            }
        }
