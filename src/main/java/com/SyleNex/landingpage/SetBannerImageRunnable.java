/*
 * Puts a loaded banner bitmap into the article loader's image view. It falls back to the
 * bg_ticket_header drawable when the bitmap is null or CAUtility reports that the banner's
 * visibility is not valid for the activity.
 */
package com.SyleNex.landingpage;

import android.graphics.Bitmap;

import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

public class SetBannerImageRunnable implements Runnable {
    public final ArticleBannerImageLoader articleImageLoader;
    public final Bitmap bitmap;

    public SetBannerImageRunnable(ArticleBannerImageLoader articleImageLoader, Bitmap bitmap) {
        this.articleImageLoader = articleImageLoader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (bitmap == null || !CAUtility.isBannerVisibilityValid(this.articleImageLoader.adapter.activity, this.articleImageLoader.imageView)) {
            this.articleImageLoader.imageView.setImageResource(R.drawable.bg_ticket_header);
        } else {
            this.articleImageLoader.imageView.setImageBitmap(bitmap);
        }
    }
}
