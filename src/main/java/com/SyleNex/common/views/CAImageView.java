/*
 * Each of the three image setters first lets ImageView take the new picture, then calls
 * imageChanged, which passes the event to the single listener if one is set.
 */
package com.SyleNex.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that tells its OnImageChangeListiner each time it is given a new image, so a screen
 * can reveal the view once a loaded picture arrives.
 */
public class CAImageView extends ImageView {
    public OnImageChangeListiner imageChangeListiner;

    public CAImageView(Context context) {
        super(context);
    }

    public CAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageChangeListiner(OnImageChangeListiner listener) {
        imageChangeListiner = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        imageChanged();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        imageChanged();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        imageChanged();
    }

    /**
     * Does nothing while no listener is set, and that includes any image set during construction.
     */
    public void imageChanged() {
        if (imageChangeListiner != null) {
            imageChangeListiner.imageChangedinView();
        }
    }

    public interface OnImageChangeListiner {
        void imageChangedinView();
    }
}
