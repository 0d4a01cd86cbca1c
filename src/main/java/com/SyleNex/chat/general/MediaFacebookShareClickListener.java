/*
 * Shares a media chat message to Facebook when the primary Facebook button set up by the media
 * image target is tapped.
 */
package com.SyleNex.chat.general;

import android.view.View;

import com.SyleNex.chat.support.CAChatWithSupport;

public class MediaFacebookShareClickListener implements View.OnClickListener {

            public final MediaChatImageTarget target;

            public MediaFacebookShareClickListener(MediaChatImageTarget target) {
                this.target = target;
            }

            @Override
            public void onClick(View v) {
                // The article link is fetched by message id at tap time.
                String link = CAChatGeneralAdapter.getArticleLinks(target.adapter).get(target.message.getMessageId());
                CAChatWithSupport.shareOnFacebook(CAChatGeneralAdapter.getActivity(target.adapter), link, target.message, null);
            }
        }
