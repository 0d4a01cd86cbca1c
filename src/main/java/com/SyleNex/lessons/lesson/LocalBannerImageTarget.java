/*
 * Glide target for a banner image read from the lesson's download folder. Like the URL target, it
 * sizes the banner image view from the updater's scale values and shows it.
 */
package com.SyleNex.lessons.lesson;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class LocalBannerImageTarget extends SimpleTarget<Bitmap> {
    public final BottomBannerAdUpdater updater;

    public LocalBannerImageTarget(BottomBannerAdUpdater self) {
        this.updater = self;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
        // Nothing happens without a bitmap or an image view. Only this success callback is
        // overridden, so after a failed load the view stays hidden or as it was before.
        if (bitmap != null && CALesson.getBannerImage(updater.lesson) != null) {
            // Size is density times the integer scale, truncated. For example, density 3 with width
            // scale 40 gives 120.
            CALesson.getBannerImage(updater.lesson).getLayoutParams().height = (int) (CALesson.getDensity(updater.lesson) * updater.imageHeightScale);
            CALesson.getBannerImage(updater.lesson).getLayoutParams().width = (int) (CALesson.getDensity(updater.lesson) * updater.imageWidthScale);
            CALesson.getBannerImage(updater.lesson).setImageBitmap(bitmap);
            CALesson.getBannerImage(updater.lesson).setVisibility(View.VISIBLE);
        }
    }
}
