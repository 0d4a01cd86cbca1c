package com.SyleNex.chat.general;

import android.view.View;

import com.SyleNex.chat.support.CAChatWithSupport;

/**
 * Same action as the primary media Facebook button, bound to the secondary button. If no link is
 * stored for the message id, the link passed is null.
 */
public class CAChatGeneralAdapter$MediaChatImageTarget$MediaFacebookShareSecondaryClickListener implements View.OnClickListener {

            public final CAChatGeneralAdapter$MediaChatImageTarget target;

            public CAChatGeneralAdapter$MediaChatImageTarget$MediaFacebookShareSecondaryClickListener(CAChatGeneralAdapter$MediaChatImageTarget target) {
                this.target = target;
            }

            @Override
            public void onClick(View v) {
                String link = CAChatGeneralAdapter.getArticleLinks(target.adapter).get(target.message.getMessageId());
                CAChatWithSupport.shareOnFacebook(CAChatGeneralAdapter.getActivity(target.adapter), link, target.message, null);
            }
        }
