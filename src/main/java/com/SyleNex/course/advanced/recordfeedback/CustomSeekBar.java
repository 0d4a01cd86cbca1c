package com.SyleNex.course.advanced.recordfeedback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

/**
 * SeekBar that draws coloured dots over its track at positions given through drawDot.
 */
public class CustomSeekBar extends SeekBar {

    public Paint paint;
    public float[] dotPositions;
    public int[] dotColors;
    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * dotColors holds colour resource ids, not colour values, and needs at least as many entries
     * as dotPositions. This method is synchronized with onDraw, so both arrays change together
     * between draws.
     */
    public synchronized void drawDot(float[] dotPositions1, int[] dotColors1) {
        dotPositions = dotPositions1;
        dotColors = dotColors1;
        invalidate();
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable progressDrawable = getProgressDrawable();
        Rect bounds2 = getThumb().getBounds();
       int offset = getThumbOffset();

        Rect bounds1 = progressDrawable.getBounds();
        Log.i("myseekbar", "ondraw "+bounds1.left+" ,"+bounds1.right+" ,"+
                bounds1.top+" ,"+bounds1.bottom);
        Log.i("myseekbar", "ondraw2 "+bounds2.left+" ,"+bounds2.right+" ,"+
                bounds2.top+" ,"+bounds2.bottom+" offset = "+offset);

        // Draw a dot at each position, given as a percentage of the track width
        if(dotPositions!=null) {
            for (int i = 0; i < dotPositions.length; i++) {
                paint.setColor(ContextCompat.getColor(getContext(), dotColors[i]));

                // Positions are percentages of the track width. For a 400px track, 25 puts the dot
                // 100px from the track's left end. The radius equals the track height, and y is half the thumb height.
                canvas.drawCircle(getPaddingLeft() + bounds1.left + (bounds1.right-bounds1.left)*dotPositions[i]/100.0F,
                        (bounds2.bottom-bounds2.top)/2.0F,  bounds1.bottom-bounds1.top, paint);

            }
        }
    }
}
