/*
 * Glide target that shows a loaded bitmap in the article image view, sized from the ViewUpdater's
 * image width and height scaled by screen density. It returns early if the activity has been
 * destroyed and ignores a null bitmap.
 */
package com.SyleNex.practice.articemeaning;

import android.graphics.Bitmap;
import android.view.View;

import com.SyleNex.common.CAUtility;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImageSizeTarget extends SimpleTarget<Bitmap> {
    public final ViewUpdater viewUpdater;

    public ImageSizeTarget(ViewUpdater viewUpdater){
        this.viewUpdater = viewUpdater;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        // The load may finish after the activity is gone, and its views must not be touched then.
        if(CAUtility.isActivityDestroyed(viewUpdater.articleMeaning))
            return;
        if (bitmap != null) {
            // Sizes are multiplied by density and truncated by the int cast; for example,
            // imageHeight 150 at density 2.75 gives 412.5, so 412 pixels.
            ArticleMeaning.getArticleImageView(viewUpdater.articleMeaning).getLayoutParams().height = (int) (ArticleMeaning.getDensity(viewUpdater.articleMeaning) * viewUpdater.imageHeight);
            ArticleMeaning.getArticleImageView(viewUpdater.articleMeaning).getLayoutParams().width = (int) (ArticleMeaning.getDensity(viewUpdater.articleMeaning) * viewUpdater.imageWidth);
            ArticleMeaning.getArticleImageView(viewUpdater.articleMeaning).setImageBitmap(bitmap);
            ArticleMeaning.getArticleImageView(viewUpdater.articleMeaning).setVisibility(View.VISIBLE);
        }
    }
}
