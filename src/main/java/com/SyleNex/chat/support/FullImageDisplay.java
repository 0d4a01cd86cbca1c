/*
 * Runs on the UI thread after FullImageTask has decoded the bitmap, and opens the full image
 * viewer only if the bitmap is not null. It turns on immersive mode and shows the Facebook like
 * layout only for messages with an articleId. It sets the image with zoom reset and a 5x cap, then
 * shows the image, share panel and top header. Each listener it attaches holds this display, so it
 * can reach the task's activity, image path, share text and message.
 */
package com.SyleNex.chat.support;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import com.SyleNex.common.CAUtility;
import com.facebook.share.widget.LikeView;

/**
 * Sets bitmap to the view and adds click actions to the buttons
 */
public class FullImageDisplay implements Runnable {
    public final FullImageTask task;
    public final Bitmap bitmap;

    public FullImageDisplay(FullImageTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // A null bitmap means the decode failed; the viewer then stays closed and no listeners are
        // attached.
        if (bitmap != null) {
            CAChatWithSupport.triggerImmersiveMode(task.support);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                if (CAUtility.isValidString(task.message.articleId)) {
                    // The like target is a page URL built from the article id.
                    CAChatWithSupport.getFacebookLikeView(task.support).setObjectIdAndType("https://app.example/article/" + task.message.articleId, LikeView.ObjectType.PAGE);
                    CAChatWithSupport.getLikeLayout(task.support).setVisibility(View.VISIBLE);
                } else {
                    CAChatWithSupport.getLikeLayout(task.support).setVisibility(View.GONE);
                }
                CAChatWithSupport.getFacebookShare(task.support).setOnClickListener(new FacebookShareClickListener(this));
            }

            CAChatWithSupport.getFullImageView(task.support).setImageBitmap(bitmap);
            CAChatWithSupport.getFullImageView(task.support).resetZoom();
            CAChatWithSupport.getFullImageView(task.support).setMaxZoom(5f);
            CAChatWithSupport.getFullImageLayout(task.support).setVisibility(View.VISIBLE);
            CAChatWithSupport.getShareContentLayout(task.support).setVisibility(View.VISIBLE);
            CAChatWithSupport.getFullTopHeader(task.support).setVisibility(View.VISIBLE);
            // A click listener on the full layout consumes taps, so they do not reach the chat
            // underneath.
            CAChatWithSupport.getFullImageLayout(task.support).setOnClickListener(new NoOpClickListener(this));
            CAChatWithSupport.getPhotoShare(task.support).setOnClickListener(new ShareClickListener(this));
            CAChatWithSupport.getWhatsAppShare(task.support).setOnClickListener(new WhatsAppShareClickListener(this));
            CAChatWithSupport.getFullImageView(task.support).setOnClickListener(new PanelToggleListener(this));
        }
    }
}
