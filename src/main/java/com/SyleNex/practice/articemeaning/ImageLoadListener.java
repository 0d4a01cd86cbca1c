/*
 * Acts as the Glide listener for an image request in ArticleMeaning. When the image is ready, it
 * attaches a DeeplinkClickListener, built from this object, to the view returned by
 * ArticleMeaning.scaleFactor. Both callbacks return false, so Glide still delivers the result to
 * its target as usual.
 */
package com.SyleNex.practice.articemeaning;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener implements RequestListener<Drawable> {
    public final ArticleMeaning articleMeaning;
    /**
     * Passed on to DeeplinkClickListener, which shows it full size when no article link exists.
     */
    public final String imageUrl;

    public ImageLoadListener(ArticleMeaning articleMeaning, String imageUrl) {
        this.articleMeaning = articleMeaning;
        this.imageUrl = imageUrl;
    }
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
        // On failure no click listener is attached.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
        // The click listener exists only after a successful load, so earlier taps on that view do
        // nothing here.
        ArticleMeaning.scaleFactor(this.articleMeaning).setOnClickListener(new DeeplinkClickListener(this));
        return false;
    }
}
