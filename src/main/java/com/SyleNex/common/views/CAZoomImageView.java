/*
 * The drawable is shown through an image matrix that applyMatrix builds from two parts: fitMatrix,
 * which centres the whole picture in the view, followed by zoomMatrix, which holds pinch scaling
 * and drags in view coordinates. The scale detector and onTouchEvent change zoomMatrix and zoom,
 * then call applyMatrix; a new drawable or resetZoom clears both. The shared moved flag records
 * whether a gesture scaled or dragged, so only a touch that did neither becomes a click.
 */
package com.SyleNex.common.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for a full-screen picture: the picture starts fitted to the view, two fingers zoom it
 * (up to maxZoom times) and one finger moves a zoomed picture. A tap still counts as a click.
 */
public class CAZoomImageView extends ImageView {
    public float maxZoom = 3f;
    public float zoom = 1f;
    public Matrix fitMatrix = new Matrix();
    public Matrix zoomMatrix = new Matrix();
    public ScaleGestureDetector scaleDetector;
    public float lastX, lastY;
    public boolean moved;

    public CAZoomImageView(Context context) {
        this(context, null);
    }

    public CAZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The running zoom is clamped to the range 1 to maxZoom, and the matrix is scaled
                // only by the part left after clamping. From zoom 2.5, a scale factor of 1.5 gives
                // 3.75, which is clamped to 3, so the matrix is scaled by 1.2.
                float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                if (zoom == 1f) {
                    // At zoom 1 the matrix is reset instead of scaled, which also drops any drag,
                    // so the picture returns to its fitted place.
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                moved = true;
                applyMatrix();
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /** Back to the whole picture fitted to the view. */
    public void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets its picture before this class's fields exist.
        if (zoomMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is rebuilt whenever the size changes.
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags move the picture only while it is zoomed and no pinch is under way. The
                // last point is updated in every case, so the next drag does not jump.
                if (zoom > 1f && !scaleDetector.isInProgress()) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                    moved = true;
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && !scaleDetector.isInProgress()) {
                    performClick();
                }
                break;
        }
        // Claims every touch so the view receives the whole gesture.
        return true;
    }

    public void applyMatrix() {
        Drawable drawable = getDrawable();
        // Before the first layout the size is 0; onSizeChanged applies the matrix later.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF picture = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Recomputed on each call from the current sizes, so it follows the drawable and the view.
        fitMatrix.setRectToRect(picture, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        Matrix matrix = new Matrix(fitMatrix);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }
}
