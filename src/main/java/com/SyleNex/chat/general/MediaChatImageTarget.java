/*
 * Receives a Glide bitmap for a media chat message, then sizes and shows it, hides the
 * placeholder, reveals the content and action rows, and binds the full-image, WhatsApp and
 * Facebook listeners. All of those listeners read the adapter, message and URL from this target.
 * It then hands the bitmap and URL to the adapter to be saved. It also sets the message's local
 * media link to its server link before asking the adapter to update the stored message.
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

public class MediaChatImageTarget extends SimpleTarget<Bitmap> {

        public final CAChatGeneralAdapter adapter;
        /**
         * Width in pixels that the image is fitted to; the height is derived from it so the bitmap
         * keeps its aspect ratio.
         */
        public final int targetWidth;
        public final CAImageView imageView;
        public final LinearLayout placeholderLayout;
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
        public MediaChatImageTarget(CAChatGeneralAdapter adapter, int targetWidth,
                                     CAImageView imageView,
                                     LinearLayout placeholderLayout, CAChatMessage message,
                                     String imageUrl, LinearLayout contentLayout,
                                     LinearLayout actionLayout, LinearLayout readMoreLayout,
                                     ImageView whatsAppButton, ImageView whatsAppSecondaryButton,
                                     ImageView facebookButton, ImageView facebookSecondaryButton) {
            this.adapter = adapter;
            this.targetWidth = targetWidth;
            this.imageView = imageView;
            this.placeholderLayout = placeholderLayout;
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
            // A null bitmap leaves the placeholder shown and skips the save and the message
            // update.
            if (resource != null) {
                int newHeight = resource.getHeight();
                int width = resource.getWidth();
                // For example, a 1000x500 bitmap with a target width of 600 gives 500*600/1000 =
                // 300; a zero width skips the resize to avoid dividing by zero.
                if (width != 0) {
                    newHeight = (resource.getHeight() * targetWidth) / width;
                    imageView.getLayoutParams().height = newHeight;
                }

                imageView.setImageBitmap(resource);
                // Only a successful load reaches this line, so only a loaded bitmap hides the
                // placeholder.
                placeholderLayout.setVisibility(View.GONE);

                imageView.setOnClickListener(new MediaFullImageClickListener(this));
                contentLayout.setVisibility(View.VISIBLE); // Show the content after the image is loaded
                actionLayout.setVisibility(View.VISIBLE); // Show the content after the image is loaded
                // Read more is shown only for text longer than 150 characters and is never hidden
                // here.
                if (CAUtility.isValidString(message.getMessage()) && message.getMessage().length() > 150) {
                    readMoreLayout.setVisibility(View.VISIBLE);
                }
                whatsAppButton.setOnClickListener(new MediaWhatsAppShareClickListener(this));
                whatsAppSecondaryButton.setOnClickListener(new MediaWhatsAppShareSecondaryClickListener(this));
                facebookButton.setOnClickListener(new MediaFacebookShareClickListener(this));
                facebookSecondaryButton.setOnClickListener(new MediaFacebookShareSecondaryClickListener(this));

                CAChatGeneralAdapter.saveBitmapAsync(adapter, resource, imageUrl);

                // The local link takes the server link's value, not a file path, and the message
                // object is changed in place before the adapter is asked to persist it.
                message.setMediaLocalLink(message.getMediaServerLink());
                CAChatGeneralAdapter.updateChatMessageAsync(adapter, message);
            }
        }
    }
