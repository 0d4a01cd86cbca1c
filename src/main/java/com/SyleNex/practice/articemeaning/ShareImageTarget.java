/*
 * Glide target that opens a zoomable full-screen view of a loaded bitmap with share controls. It
 * fills the image, shows the container and both bars, and wires the click listeners, each holding
 * this target so they can read meaning, shareSource and shareApp. A "main" share source changes
 * what the like box and share buttons do.
 */
package com.SyleNex.practice.articemeaning;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.share.widget.LikeView;
import com.helloenglish.ielts.R;

public class ShareImageTarget extends SimpleTarget<Bitmap> {
    public final ArticleMeaning meaning;
    public final String shareSource;
    public final String shareApp;

    public ShareImageTarget(ArticleMeaning meaning, String shareSource, String shareApp){
        this.meaning = meaning;
        this.shareSource = shareSource;
        this.shareApp = shareApp;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        if (bitmap != null) {
            // The path sits in the app's private files directory; it is only handed to the
            // WhatsApp listener, which writes the PNG there when tapped.
            final String filePath = meaning.getFilesDir() + "/shareImage/images/share_picture.png";
            // The like view is configured only on API 15 and above; below that the like
            // container's visibility is left untouched.
            if (Build.VERSION.SDK_INT >= 15) {
                ArticleMeaning.getLikeView(meaning).setObjectIdAndType(meaning.APP_URI, LikeView.ObjectType.PAGE);
                if("main".equalsIgnoreCase(shareSource)){
                    ArticleMeaning.getLikeContainer(meaning).setVisibility(View.VISIBLE);
                } else {
                    ArticleMeaning.getLikeContainer(meaning).setVisibility(View.GONE);
                }
            }
            ArticleMeaning.getFullImageView(meaning).setImageBitmap(bitmap);
            // Zoom is reset so each new image starts unzoomed, then capped at five times.
            ArticleMeaning.getFullImageView(meaning).resetZoom();
            ArticleMeaning.getFullImageView(meaning).setMaxZoom(5f);
            ArticleMeaning.getFullImageContainer(meaning).setVisibility(View.VISIBLE);
            ArticleMeaning.getBottomBar(meaning).setVisibility(View.VISIBLE);
            ArticleMeaning.getTopBar(meaning).setVisibility(View.VISIBLE);
            // Listeners are built anew on each load and replace earlier ones, so buttons always
            // act on the latest bitmap and share source.
            ArticleMeaning.getFullImageContainer(meaning).setOnClickListener(new NoOpClickListener(this));
            ArticleMeaning.getShareView(meaning).setOnClickListener(new ShareMainClickListener(this));
            ArticleMeaning.getFullImageView(meaning).setOnClickListener(new ToggleBarsClickListener(this));
            ArticleMeaning.getBottomBar(meaning).findViewById(R.id.whatsAppShare).setOnClickListener(new WhatsAppShareClickListener(this, bitmap, filePath));
            ArticleMeaning.getBottomBar(meaning).findViewById(R.id.facebookShare).setOnClickListener(new FacebookShareClickListener(this, bitmap));
        }
    }
}
