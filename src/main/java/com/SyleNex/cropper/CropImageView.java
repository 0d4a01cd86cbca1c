/*
 * Loads an image from a uri on a worker thread and hands it back through a main-looper Handler,
 * where the bitmap, crop window and rotation are set and the load listener is told. The crop
 * window is a Rect in pixels of the current bitmap, and both a new load and any rotation reset it
 * to the full bitmap. saveCroppedImageAsync snapshots the bitmap, window, points and rotation on
 * the calling thread, then crops, may scale, compresses to the uri on a worker thread and posts a
 * CropResult to the crop listener.
 */
package com.SyleNex.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the image to crop and keeps the crop window (the whole image unless set) and the rotation; crops and saves off the UI thread.
 */
public class CropImageView extends ImageView {

    /**
     * CropImageOptions parcels these enums by ordinal, so their constant order matters.
     */
    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum CropShape { RECTANGLE, OVAL }

    public enum RequestSizeOptions { NONE, SAMPLING, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** Result of a crop: the saved image's uri or the error. */
    public static class CropResult {
        /**
         * saveCroppedImageAsync sets the uri only on success and the error only on failure, so
         * exactly one of the two is non-null in its results.
         */
        public final Uri uri;
        public final Exception error;
        public final float[] cropPoints;
        public final Rect cropRect;
        public final int rotation;
        public final int sampleSize;

        public CropResult(Uri uri, Exception error, float[] cropPoints, Rect cropRect, int rotation, int sampleSize) {
            this.uri = uri;
            this.error = error;
            this.cropPoints = cropPoints;
            this.cropRect = cropRect;
            this.rotation = rotation;
            this.sampleSize = sampleSize;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }

    /**
     * The current bitmap after any rotation; null until a load succeeds.
     */
    public Bitmap bitmap;
    /**
     * In pixels of the current bitmap.
     */
    public Rect cropRect;
    /**
     * Kept in the range 0 to 359 by rotateImage.
     */
    public int rotatedDegrees;
    public OnSetImageUriCompleteListener setImageListener;
    public OnCropImageCompleteListener cropListener;
    /**
     * Carries results from the worker threads back to the main thread, where views may be touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    /** Loads the image of the uri off the UI thread and shows it. */
    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                Exception error = null;
                // try-with-resources closes the stream even when decoding throws.
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    loaded = BitmapFactory.decodeStream(in);
                    if (loaded == null) {
                        // decodeStream returns null for data that is not an image; that case
                        // becomes the reported error.
                        error = new IllegalArgumentException("Not an image: " + uri);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = loaded;
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the previous image and window stay; the listener hears either
                        // way, with the error or null.
                        if (result != null) {
                            bitmap = result;
                            rotatedDegrees = 0;
                            cropRect = defaultCropRect();
                            setImageBitmap(result);
                        }
                        if (setImageListener != null) {
                            setImageListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                        }
                    }
                });
            }
        }).start();
    }

    public Rect defaultCropRect() {
        // Needs a loaded bitmap.
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Builds a new filtered bitmap through the rotation matrix; for 90 degrees width and
        // height swap, so 400x300 becomes 300x400.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Normalises the total to 0..359: 270 plus 180 gives (450 % 360 + 360) % 360 = 90, and 0
        // minus 90 gives (-90 + 360) % 360 = 270.
        rotatedDegrees = ((rotatedDegrees + degrees) % 360 + 360) % 360;
        // The old window's coordinates no longer match the rotated bitmap, so the whole image is
        // selected again.
        cropRect = defaultCropRect();
        setImageBitmap(bitmap);
    }

    public void setRotatedDegrees(int degrees) {
        // Turns by the difference from the current angle, so going from 90 to 0 rotates by -90.
        rotateImage(degrees - rotatedDegrees);
    }

    public int getRotatedDegrees() {
        return rotatedDegrees;
    }

    public void setCropRect(Rect rect) {
        cropRect = rect;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public float[] getCropPoints() {
        if (cropRect == null) {
            return null;
        }
        // Corners clockwise from the top-left as x,y pairs: a rect of 0,0,100,50 gives 0,0, 100,0,
        // 100,50, 0,50.
        return new float[]{cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
    }

    /** Crops the image to the crop window, scales it to the requested size and writes it to the uri. */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat format, final int quality,
                                      final int reqWidth, final int reqHeight, final RequestSizeOptions options) {
        // Snapshot taken on the calling thread so later changes to the view do not affect this
        // save.
        final Bitmap source = bitmap;
        final Rect rect = cropRect;
        final float[] points = getCropPoints();
        final int degrees = rotatedDegrees;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    // Cuts the window out of the snapshot in bitmap pixels.
                    Bitmap cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
                    // Scales only when options is not NONE and both requested sizes are positive;
                    // RESIZE_EXACT and RESIZE_FIT then always scale, the other options only when
                    // the crop is larger than the request.
                    if (options != RequestSizeOptions.NONE && reqWidth > 0 && reqHeight > 0
                            && (options == RequestSizeOptions.RESIZE_EXACT || options == RequestSizeOptions.RESIZE_FIT
                            || cropped.getWidth() > reqWidth || cropped.getHeight() > reqHeight)) {
                        // Fit scale example: a 1000x500 crop with a 400x400 request gives min(0.4,
                        // 0.8) = 0.4 and so 400x200, while RESIZE_EXACT gives 400x400 whatever the
                        // ratio.
                        float scale = Math.min(reqWidth / (float) cropped.getWidth(), reqHeight / (float) cropped.getHeight());
                        int w = options == RequestSizeOptions.RESIZE_EXACT ? reqWidth : Math.max(1, Math.round(cropped.getWidth() * scale));
                        int h = options == RequestSizeOptions.RESIZE_EXACT ? reqHeight : Math.max(1, Math.round(cropped.getHeight() * scale));
                        cropped = Bitmap.createScaledBitmap(cropped, w, h, true);
                    }
                    // The stream is closed once compress returns or throws.
                    try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                        cropped.compress(format, quality, out);
                    }
                } catch (Exception e) {
                    error = e;
                }
                // On failure the uri is null; the sample size is always 1.
                final CropResult result = new CropResult(error == null ? saveUri : null, error, points, rect, degrees, 1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the result is delivered, so one set after the
                        // save started still gets it.
                        if (cropListener != null) {
                            cropListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }
}
