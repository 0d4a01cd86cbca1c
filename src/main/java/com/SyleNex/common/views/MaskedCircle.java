/*
 * Draws a rectangle the size of the view, filled with a solid colour or a vertical gradient, with
 * one circular hole through which whatever lies behind shows. onSizeChanged stores the size, while
 * setValues and setGradient set the geometry and colours. Each onDraw rebuilds the paint and path
 * from these fields, and the even-odd fill rule turns the circle into a hole. The setters do not
 * call invalidate.
 */
package com.SyleNex.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.helloenglish.ielts.R;

public class MaskedCircle extends View {

    public Paint paint;

    public Path path;

    public int width;

    public int height;

    public float circleDiameter;

    public float strokeWidth;

    public float marginTop;

    public float marginLeft;

    public float marginBottom;

    public float marginRight;

    /**
     * A single space trims to length 0, so no gradient is applied and the paint stays the solid
     * ca_red colour.
     */
    public String gradientStartColor = " ";

    public String gradientEndColor = " ";

    public MaskedCircle(Context context) {
        super(context);
        initialize(context);
    }

    public MaskedCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MaskedCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public final void initialize(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
    }

    public final void applyPaint() {
        paint.setColor(ContextCompat.getColor(getContext(), R.color.ca_red));

        // Only the start colour's trimmed length is checked, and it must exceed 1. Both strings
        // must parse with Color.parseColor, for example "#FF0000", or it throws
        // IllegalArgumentException. A shader, once set, takes the place of the solid colour.
        if(gradientStartColor.trim().length() > 1){
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.parseColor(gradientStartColor), Color.parseColor(gradientEndColor), Shader.TileMode.MIRROR));
        }
    }

    public final void buildPath() {
        path.reset();

        //Outer Rectangle
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();

        // A centre coordinate stays 0 when both margins on its axis are zero. Bottom wins over top
        // and right over left, because their checks run later. Example: width 400, marginRight 20
        // and diameter 100 give x = 330.
        float centerXPoint = 0;
        float centerYpoint = 0;

        if(marginTop != 0){
            // The vertical offset uses half the stroke width, while the horizontal one uses half
            // the diameter.
            centerYpoint = marginTop + strokeWidth / 2;
        }

        if(marginBottom != 0){
            centerYpoint = (height - marginBottom) - strokeWidth / 2;
        }

        if(marginLeft != 0) {
            centerXPoint = marginLeft + circleDiameter / 2;
        }

        if(marginRight != 0){
            centerXPoint = (width - marginRight) - circleDiameter / 2;
        }

        //Inner Circle
        path.addCircle(centerXPoint, centerYpoint, circleDiameter / 2, Path.Direction.CW);
        path.close();

        // Points inside both the rectangle and the circle are enclosed twice, so even-odd leaves
        // them unfilled, and that forms the hole.
        path.setFillType(Path.FillType.EVEN_ODD);

    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.transparent));

        applyPaint();
        buildPath();
        canvas.drawPath(path, paint);
    }

    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh) {
        // Cached for buildPath; both are 0 until the first layout, which draws an empty rectangle.
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setGradient(String startColor, String endColor){
        this.gradientStartColor = startColor;
        this.gradientEndColor = endColor;
    }

    public void setValues(float circleDiameter, float strokeWidth, float marginTop, float marginLeft, float marginBottom, float marginRight){
        this.circleDiameter = circleDiameter;
        this.strokeWidth = strokeWidth;
        this.marginTop = marginTop;
        this.marginLeft = marginLeft;
        this.marginBottom = marginBottom;
        this.marginRight = marginRight;
    }

}
