/*
 * Receives the bitmap that Glide loaded for the sender image and puts it in the fragment's profile
 * image view. It then schedules ShowAfterDelayRunnable to make the header visible after showTime.
 */
package com.SyleNex.landingpage;

import android.graphics.Bitmap;
import android.os.Handler;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class BitmapLoadTarget extends SimpleTarget<Bitmap> {
    public final ApplyHeaderRunnable applyHeaderRunnable;

    public BitmapLoadTarget(ApplyHeaderRunnable applyHeaderRunnable) {
        this.applyHeaderRunnable = applyHeaderRunnable;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // Glide can deliver the image after the fragment has been detached, so its views are left
        // alone in that case.
        if (!applyHeaderRunnable.fetchPremiumMessage.lessonsFragment.isAdded()) {
            return;
        }

        applyHeaderRunnable.fetchPremiumMessage.lessonsFragment.getProfileImageView().setImageBitmap(resource);
        // Glide calls targets on the main thread, so this Handler binds to the main looper and the
        // delayed runnable runs there too.
        new Handler().postDelayed(new ShowAfterDelayRunnable(this), applyHeaderRunnable.showTime);
    }
}
