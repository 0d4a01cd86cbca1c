/*
 * Clips the ImageView's own drawing to a rounded rectangle the size of the view; the path is
 * rebuilt on every draw, so size changes apply.
 */
package com.SyleNex.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture has rounded corners (8 dp).
 */
public class RoundedImageView extends ImageView {
    public Path clip = new Path();
    public RectF bounds = new RectF();
    public float radius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp converted to pixels, which is 16 at density 2.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore keep the clip from reaching anything drawn after the picture; the
        // background is drawn before onDraw and is not clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
