package com.SyleNex.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two periods of a sine wave across the view, shown while audio plays.
 */
public class SineWave extends View {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path path = new Path();

    public SineWave(Context context) {
        this(context, null);
    }

    public SineWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        path.reset();
        path.moveTo(0, middle);
        for (int x = 0; x <= getWidth(); x += 4) {
            // The period is half the width, so two periods fit across the view, and the amplitude
            // is 80% of half the height. With width 400, x = 50 gives sin(π/2) = 1, so the point
            // sits 0.8 × middle below the centre. Math.max keeps the divisor at least 1 on views
            // under 2 pixels wide.
            path.lineTo(x, middle + middle * 0.8f * (float) Math.sin(x * 2 * Math.PI / Math.max(1, getWidth() / 2)));
        }
        canvas.drawPath(path, paint);
    }
}
