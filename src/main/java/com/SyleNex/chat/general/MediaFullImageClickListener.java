/*
 * Opens the full-screen viewer for a media chat image when tapped, passing the remote image URL
 * rather than a saved file, along with the share text, message and article link.
 */
package com.SyleNex.chat.general;

import android.view.View;

import com.SyleNex.chat.support.CAChatWithSupport;

public class MediaFullImageClickListener implements View.OnClickListener {

            public final MediaChatImageTarget target;

            public MediaFullImageClickListener(MediaChatImageTarget target) {
                this.target = target;
            }

            @Override
            public void onClick(View v) {
                // Share text and link are built at tap time from the adapter's current state.
                String shareMessage = CAChatGeneralAdapter.buildShareText(target.adapter, target.message);
                String link = CAChatGeneralAdapter.getArticleLinks(target.adapter).get(target.message.getMessageId());
                CAChatWithSupport activity = CAChatGeneralAdapter.getActivity(target.adapter);
                activity.fullImageView(target.imageUrl, shareMessage, target.message, link);
            }
        }
