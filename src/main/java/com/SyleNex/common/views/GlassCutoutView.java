/*
 * Covers the whole view with red except for a glass-shaped hole. The path holds the full rectangle
 * plus the glass outline, and even-odd filling leaves their overlap unpainted. onSizeChanged
 * stores width and height, and each onDraw sets the color and rebuilds the path from them.
 */
package com.SyleNex.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

public class GlassCutoutView extends View {
    public Paint paint;
    public Path path;
    public int width;
    public int height;

    public GlassCutoutView(Context context) {
        super(context);
        init(context);
    }

    public GlassCutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GlassCutoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        path = new Path();
    }

    public final void setPaintColor() {
        paint.setColor(ContextCompat.getColor(getContext(), R.color.ca_red));
    }

    // Full-view rectangle with a glass-shaped hole (top arc, tapering sides, bottom arc), filled even-odd
    public final void buildPath() {
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();

        // The hole starts 120 dp from the top, and minimumCritical is the height below that point.
        // The top width is that height divided by 1.325. Example: height 1000 px at density 3
        // leaves 640 px, giving a top arc about 483 px wide spanning y 360 to 449.6.
        float rectTopArcVerticalVal = CAUtility.dpToPx(120,getContext());
        float minimumCritical = height - rectTopArcVerticalVal;
        float rectArchSize = (float) (minimumCritical / 1.325);
        RectF rectTopArc = new RectF((width-rectArchSize)/2,rectTopArcVerticalVal, (width+rectArchSize)/2, (float) (rectTopArcVerticalVal + (minimumCritical * 0.14)));
        RectF rectBottomArc = new RectF((float)(width - rectArchSize*0.63)/2, (float) (rectTopArcVerticalVal + (minimumCritical * 0.84)), (float)(width + rectArchSize*0.63)/2, height);

        // Starts at the left end of the top oval's middle line (0.07 is half of 0.14), which is
        // where the arc begins.
        path.moveTo((width-rectArchSize)/2, (float) (rectTopArcVerticalVal + (minimumCritical * 0.07)));

        // A 180-degree sweep from 180 traces the oval's upper half, left to right.
        path.arcTo(rectTopArc, 180, 180);
        // The right side tapers to the middle of the bottom oval (0.92 is midway between 0.84 and
        // 1.0), whose width is 0.63 of the top width.
        path.lineTo((int)(width + rectArchSize*0.63)/2, (int) (rectTopArcVerticalVal + (minimumCritical * 0.92)));
        // Traces the lower half from right to left. close then draws the left taper back to the
        // start.
        path.arcTo(rectBottomArc, 360, 180);

        path.close();

        path.setFillType(Path.FillType.EVEN_ODD);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.transparent));
        setPaintColor();
        buildPath();
        canvas.drawPath(path, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored here so that buildPath can read them on the first onDraw.
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
