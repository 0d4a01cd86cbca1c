/*
 * Shares a media chat message to Facebook from the secondary button, doing the same as the primary
 * media Facebook listener.
 */
package com.SyleNex.chat.general;

import android.view.View;

import com.SyleNex.chat.support.CAChatWithSupport;

public class MediaFacebookShareSecondaryClickListener implements View.OnClickListener {

            public final MediaChatImageTarget target;

            public MediaFacebookShareSecondaryClickListener(MediaChatImageTarget target) {
                this.target = target;
            }

            @Override
            public void onClick(View v) {
                // The link is read at tap time by message id, so a link added after loading is
                // still used.
                String link = CAChatGeneralAdapter.getArticleLinks(target.adapter).get(target.message.getMessageId());
                CAChatWithSupport.shareOnFacebook(CAChatGeneralAdapter.getActivity(target.adapter), link, target.message, null);
            }
        }
