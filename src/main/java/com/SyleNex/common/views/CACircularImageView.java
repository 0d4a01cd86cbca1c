/*
 * Cuts the image view's drawing to a circle centred in the view, with a radius of half the shorter
 * side, before the parent class draws.
 */
package com.SyleNex.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * CAImageView whose picture is cut to the largest circle that fits the view.
 */
public class CACircularImageView extends CAImageView {
    /**
     * Reused on every draw and rebuilt from the current size, so a resize takes effect on the next
     * frame.
     */
    public Path clip = new Path();

    public CACircularImageView(Context context) {
        super(context);
    }

    public CACircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // A 200 by 100 view gets a circle of radius 50 at (100, 50); save and restore keep the
        // clip to this one draw.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
