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
        // Skips the update when the activity is destroyed, since its views may no longer be
        // usable.
        if(CAUtility.isActivityDestroyed(viewUpdater.meaning))
            return;
        if (bitmap != null) {
            // Pixels are density times ratio. For example, density 2 and heightRatio 150 give 300.
            ArticleMeaning.getArticleImageView(viewUpdater.meaning).getLayoutParams().height = (int) (ArticleMeaning.getDensity(viewUpdater.meaning) * viewUpdater.heightRatio);
            ArticleMeaning.getArticleImageView(viewUpdater.meaning).getLayoutParams().width = (int) (ArticleMeaning.getDensity(viewUpdater.meaning) * viewUpdater.widthRatio);
            ArticleMeaning.getArticleImageView(viewUpdater.meaning).setImageBitmap(bitmap);
            ArticleMeaning.getArticleImageView(viewUpdater.meaning).setVisibility(View.VISIBLE);
        }
    }
}
