/*
 * Receives the full-size bitmap that MediaImageClickListener requests through Glide and turns the
 * chat card from its placeholder state into the loaded image state. It sizes the image view to the
 * bitmap's aspect ratio, then shows the footer, the toolbar and, for long text, the read-more row.
 * It wires the four share views to listeners that reach the same views and message back through
 * this target. Last, it saves the bitmap locally and records the server link as the message's
 * local link.
 */
package com.SyleNex.chat.general;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.SyleNex.common.CAUtility;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class BitmapLoadTarget extends SimpleTarget<Bitmap> {

    public final MediaImageClickListener mediaImageClickListener;

    public BitmapLoadTarget(MediaImageClickListener mediaImageClickListener) {
        this.mediaImageClickListener = mediaImageClickListener;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        if (bitmap != null) {
            int originalHeight = bitmap.getHeight();
            int originalWidth = bitmap.getWidth();
            // Multiplying before dividing keeps integer precision. For example, imageWidth 600 and
            // a 1200x800 bitmap give 600*800 = 480000, then 480000/1200 = 400.
            int height = mediaImageClickListener.imageWidth * originalHeight;
            // A zero-width bitmap skips the division and leaves the layout height unchanged, while
            // the image is still shown below.
            if (originalWidth != 0) {
                height /= originalWidth;
                ViewGroup.LayoutParams laps = mediaImageClickListener.imageView.getLayoutParams();
                // Mutates the view's existing params object in place rather than setting a new
                // one.
                laps.height = height;
            }
            mediaImageClickListener.imageView.setImageBitmap(bitmap);
            mediaImageClickListener.placeholderLayout.setVisibility(View.GONE);
            // Each listener gets this target and reads the shared views, adapter and message
            // through its mediaImageClickListener field.
            mediaImageClickListener.imageView.setOnClickListener(new NestedFullImageClickListener(BitmapLoadTarget.this));
            mediaImageClickListener.footerLayout.setVisibility(View.VISIBLE);
            mediaImageClickListener.toolbarLayout.setVisibility(View.VISIBLE);
            // The read-more row is only ever made visible here, for message text longer than 150
            // characters; shorter or invalid text leaves it as it was.
            if (CAUtility.isValidString(mediaImageClickListener.message.getMessage()) && mediaImageClickListener.message.getMessage().length() > 150) {
                mediaImageClickListener.readMoreLayout.setVisibility(View.VISIBLE);
            }
            mediaImageClickListener.whatsAppShareView.setOnClickListener(new WhatsAppShareListener(BitmapLoadTarget.this));
            mediaImageClickListener.whatsAppShareIcon.setOnClickListener(new WhatsAppShareClickListener(BitmapLoadTarget.this));
            mediaImageClickListener.facebookShareView.setOnClickListener(new FacebookShareListener(BitmapLoadTarget.this));
            mediaImageClickListener.facebookShareIcon.setOnClickListener(new FacebookShareClickListener(BitmapLoadTarget.this));
            // The bitmap is saved under fileName first, and the message then gets its server link
            // as its local link and is persisted; both run through the adapter's async helpers.
            CAChatGeneralAdapter.saveBitmapAsync(mediaImageClickListener.adapter, bitmap, mediaImageClickListener.fileName);
            mediaImageClickListener.message.setMediaLocalLink(mediaImageClickListener.message.getMediaServerLink());
            CAChatGeneralAdapter.updateChatMessageAsync(mediaImageClickListener.adapter, mediaImageClickListener.message);
        }
    }
}
