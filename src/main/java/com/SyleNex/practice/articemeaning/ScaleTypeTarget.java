/*
 * Glide target that puts a loaded bitmap into a given ImageView, then applies the ViewUpdater's
 * scaleType string as the view's ImageView.ScaleType. The bitmap is always set first, so the image
 * shows even when the scale type is missing or unknown.
 */
package com.SyleNex.practice.articemeaning;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.SyleNex.common.CAUtility;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ScaleTypeTarget extends SimpleTarget<Bitmap> {
    public final ViewUpdater viewUpdater;
    public final ImageView view;

    public ScaleTypeTarget(ViewUpdater viewUpdater, ImageView view){
        this.viewUpdater = viewUpdater;
        this.view = view;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // A null resource is ignored despite the @NonNull annotation, leaving the view unchanged.
        if (resource == null) {
            return;
        }

        view.setImageBitmap(resource);
        // Names are compared exactly and case-sensitively against seven ScaleType names. A string
        // such as "fit_xy" or "MATRIX" matches nothing, so the view keeps whatever scale type it
        // already had.
        if (CAUtility.isValidString(viewUpdater.scaleType)) {
            if (viewUpdater.scaleType.equals("FIT_XY")) {
                view.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (viewUpdater.scaleType.equals("FIT_CENTER")) {
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else if (viewUpdater.scaleType.equals("CENTER")) {
                view.setScaleType(ImageView.ScaleType.CENTER);
            } else if (viewUpdater.scaleType.equals("CENTER_CROP")) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (viewUpdater.scaleType.equals("CENTER_INSIDE")) {
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else if (viewUpdater.scaleType.equals("FIT_END")) {
                view.setScaleType(ImageView.ScaleType.FIT_END);
            } else if (viewUpdater.scaleType.equals("FIT_START")) {
                view.setScaleType(ImageView.ScaleType.FIT_START);
            }
        }
    }
}
