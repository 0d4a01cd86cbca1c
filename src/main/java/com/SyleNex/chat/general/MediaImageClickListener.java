/*
 * Starts the full-size load of a chat message's image when its thumbnail is tapped. It resolves
 * the message's server link into a URL, asks Glide for a bitmap and hands the result to a
 * BitmapLoadTarget built on this listener. That target reads every field kept here to resize the
 * image, reveal the card's sections and wire its share buttons. The fields are final and set once
 * in the constructor, so this listener acts as the shared state for the target and for the share
 * listeners that the target creates.
 */
package com.SyleNex.chat.general;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.CAImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MediaImageClickListener implements View.OnClickListener {

    public final CAChatGeneralAdapter adapter;
    public final CAChatMessage message;
    /**
     * The width the loaded image should fill; BitmapLoadTarget derives the view's height from it
     * and the bitmap's aspect ratio.
     */
    public final int imageWidth;
    public final CAImageView imageView;
    public final LinearLayout placeholderLayout;
    /**
     * The name under which BitmapLoadTarget saves the downloaded bitmap through the adapter.
     */
    public final String fileName;
    public final LinearLayout footerLayout;
    public final LinearLayout toolbarLayout;
    public final LinearLayout readMoreLayout;
    public final ImageView whatsAppShareView;
    public final ImageView whatsAppShareIcon;
    public final ImageView facebookShareView;
    public final ImageView facebookShareIcon;
    /**
     * The tapped thumbnail area, hidden as soon as the full-size load begins.
     */
    public final LinearLayout thumbnailLayout;
    /**
     * Shown when the load begins so the user sees progress until the bitmap arrives.
     */
    public final ProgressBar progressBar;

    public MediaImageClickListener(CAChatGeneralAdapter adapter, CAChatMessage message, int imageWidth, CAImageView imageView, LinearLayout placeholderLayout, String fileName, LinearLayout footerLayout, LinearLayout toolbarLayout, LinearLayout readMoreLayout, ImageView whatsAppShareView, ImageView whatsAppShareIcon, ImageView facebookShareView, ImageView facebookShareIcon, LinearLayout linearLayout, ProgressBar progressBar) {
        this.adapter = adapter;
        this.message = message;
        this.imageWidth = imageWidth;
        this.imageView = imageView;
        this.placeholderLayout = placeholderLayout;
        this.fileName = fileName;
        this.footerLayout = footerLayout;
        this.toolbarLayout = toolbarLayout;
        this.readMoreLayout = readMoreLayout;
        this.whatsAppShareView = whatsAppShareView;
        this.whatsAppShareIcon = whatsAppShareIcon;
        this.facebookShareView = facebookShareView;
        this.facebookShareIcon = facebookShareIcon;
        // The constructor's linearLayout argument becomes the thumbnail layout.
        thumbnailLayout = linearLayout;
        this.progressBar = progressBar;
    }

    @Override
    public void onClick(View view) {
        try {
            String imageUrl = message.getMediaServerLink();
            if (imageUrl.contains("http")) {
                imageUrl = imageUrl.replaceAll(" ", "%20");
            } else {
                // Other links count as file names appended to the server base. URLEncoder escapes
                // the whole name, so a space becomes "+" and a slash becomes "%2F"; for example,
                // "img 1.png" becomes "img+1.png".
                imageUrl = CAChatMessage.MEDIA_BASE_LINK_SERVER + URLEncoder.encode(message.getMediaServerLink(), "UTF-8");
            }
            // Glide cannot start a request for a destroyed activity, so the tap is ignored and the
            // thumbnail stays visible.
            if (CAUtility.isActivityDestroyed(CAChatGeneralAdapter.getActivity(adapter))) {
                return;
            }
            // The disk cache is off while the memory cache stays on; the local copy on disk comes
            // from BitmapLoadTarget's save instead.
            Glide.with(CAChatGeneralAdapter.getActivity(adapter))
                    .asBitmap()
                    .load(imageUrl)
                    .apply(RequestOptions.noTransformation())
                    .apply(RequestOptions.placeholderOf(R.drawable.ca_image_placeholder))
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(new BitmapLoadTarget(MediaImageClickListener.this));
            // The request runs asynchronously, so these visibility changes happen right away; the
            // loaded state is applied later in BitmapLoadTarget.
            thumbnailLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
