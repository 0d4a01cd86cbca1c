/*
 * Receives a bitmap loaded by Glide for a chat image message. When it arrives, the target sizes
 * the image view to the target width, shows the content and action rows, and binds the full-image,
 * WhatsApp and Facebook listeners. Each listener keeps a reference to this target and reads the
 * adapter, message and image URL from its fields, so the target is the shared state for every
 * action on that message. The share and full-image taps are bound only here, once the image is
 * ready.
 */
package com.SyleNex.chat.general;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.CAImageView;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ChatImageTarget extends SimpleTarget<Bitmap> {

        public final CAChatGeneralAdapter adapter;
        /**
         * Width in pixels that the image is fitted to; the height is derived from it so the bitmap
         * keeps its aspect ratio.
         */
        public final int targetWidth;
        public final CAImageView imageView;
        public final CAChatMessage message;
        public final String imageUrl;
        public final LinearLayout contentLayout;
        public final LinearLayout actionLayout;
        public final LinearLayout readMoreLayout;
        public final ImageView whatsAppButton;
        public final ImageView whatsAppSecondaryButton;
        public final ImageView facebookButton;
        public final ImageView facebookSecondaryButton;

        /*
            Target for loading images
         */
        public ChatImageTarget(CAChatGeneralAdapter adapter, int targetWidth,
                                CAImageView imageView, CAChatMessage message,
                                String imageUrl, LinearLayout contentLayout, LinearLayout actionLayout,
                                LinearLayout readMoreLayout, ImageView whatsAppButton,
                                ImageView whatsAppSecondaryButton, ImageView facebookButton,
                                ImageView facebookSecondaryButton) {
            this.adapter = adapter;
            this.targetWidth = targetWidth;
            this.imageView = imageView;
            this.message = message;
            this.imageUrl = imageUrl;
            this.contentLayout = contentLayout;
            this.actionLayout = actionLayout;
            this.readMoreLayout = readMoreLayout;
            this.whatsAppButton = whatsAppButton;
            this.whatsAppSecondaryButton = whatsAppSecondaryButton;
            this.facebookButton = facebookButton;
            this.facebookSecondaryButton = facebookSecondaryButton;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            // A null bitmap leaves the layout, visibility and listeners as they were.
            if (resource != null) {
                int newHeight = resource.getHeight();
                int width = resource.getWidth();
                // Height keeps the aspect ratio: a 400x300 bitmap with a target width of 800 gives
                // 300*800/400 = 600. A zero width skips the resize, which avoids dividing by zero
                // and leaves the view's height unchanged. Multiplying before dividing means the
                // integer division truncates only once.
                if (width != 0) {
                    newHeight = (resource.getHeight() * targetWidth) / width;
                    imageView.getLayoutParams().height = newHeight;
                }

                imageView.setImageBitmap(resource);
                imageView.setOnClickListener(new FullImageClickListener(this));
                contentLayout.setVisibility(View.VISIBLE); // Show the content after the image is loaded
                actionLayout.setVisibility(View.VISIBLE); // Show the content after the image is loaded
                // Read more is shown only for text longer than 150 characters, and this code only
                // ever makes it visible, never hides it.
                if (CAUtility.isValidString(message.getMessage()) && message.getMessage().length() > 150) {
                    readMoreLayout.setVisibility(View.VISIBLE);
                }
                whatsAppButton.setOnClickListener(new ChatImageWhatsAppShareClickListener(this));
                whatsAppSecondaryButton.setOnClickListener(new WhatsAppShareSecondaryClickListener(this));
                facebookButton.setOnClickListener(new ChatImageFacebookShareClickListener(this));
                facebookSecondaryButton.setOnClickListener(new FacebookShareSecondaryClickListener(this));
            }
        }
    }
