package com.SyleNex.chat.general;

import android.view.View;

import com.SyleNex.chat.support.CAChatWithSupport;

/**
 * Opens the full-screen view for a bitmap loaded through the enclosing media image click listener.
 * It passes the file that listener's bitmap was saved to, along with the share text and the
 * article link.
 */
public class NestedFullImageClickListener implements View.OnClickListener {

            public final BitmapLoadTarget bitmapTarget;

            public NestedFullImageClickListener(BitmapLoadTarget bitmapTarget) {
                this.bitmapTarget = bitmapTarget;
            }

            @Override
            public void onClick(View v) {
                MediaImageClickListener listener = bitmapTarget.mediaImageClickListener;
                String shareMessage = CAChatGeneralAdapter.buildShareText(listener.adapter, listener.message);
                String link = CAChatGeneralAdapter.getArticleLinks(bitmapTarget.mediaImageClickListener.adapter).get(bitmapTarget.mediaImageClickListener.message.getMessageId());
                CAChatWithSupport activity = CAChatGeneralAdapter.getActivity(bitmapTarget.mediaImageClickListener.adapter);
                MediaImageClickListener imageListener = bitmapTarget.mediaImageClickListener;
                // The adapter, message and saved image file all come from the same enclosing
                // listener, so every argument describes one message.
                activity.fullImageView(imageListener.fileName, shareMessage, imageListener.message, link);
            }
        }
