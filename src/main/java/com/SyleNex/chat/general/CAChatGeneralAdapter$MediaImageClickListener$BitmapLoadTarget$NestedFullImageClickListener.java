package com.SyleNex.chat.general;

import android.view.View;

import com.SyleNex.chat.support.CAChatWithSupport;

/**
 * Opens the full-screen view for a bitmap loaded through the enclosing media image click listener.
 * It passes that listener's image view rather than a URL, along with the share text and the
 * article link.
 */
public class CAChatGeneralAdapter$MediaImageClickListener$BitmapLoadTarget$NestedFullImageClickListener implements View.OnClickListener {

            public final CAChatGeneralAdapter$MediaImageClickListener$BitmapLoadTarget bitmapTarget;

            public CAChatGeneralAdapter$MediaImageClickListener$BitmapLoadTarget$NestedFullImageClickListener(CAChatGeneralAdapter$MediaImageClickListener$BitmapLoadTarget bitmapTarget) {
                this.bitmapTarget = bitmapTarget;
            }

            @Override
            public void onClick(View v) {
                CAChatGeneralAdapter$MediaImageClickListener listener = bitmapTarget.listener;
                String shareMessage = CAChatGeneralAdapter.buildShareText(listener.adapter, listener.message);
                String link = (String) CAChatGeneralAdapter.getArticleLinks(bitmapTarget.listener.adapter).get(bitmapTarget.listener.message.getMessageId());
                CAChatWithSupport activity = CAChatGeneralAdapter.getActivity(bitmapTarget.listener.adapter);
                CAChatGeneralAdapter$MediaImageClickListener imageListener = bitmapTarget.listener;
                // The adapter, message and image view all come from the same enclosing listener,
                // so every argument describes one message.
                activity.fullImageView(imageListener.imageView, shareMessage, imageListener.message, link);
            }
        }
