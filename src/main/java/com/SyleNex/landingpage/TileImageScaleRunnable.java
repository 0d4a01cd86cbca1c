/*
 * Applies the tile's scale type, alpha and bitmap on the UI thread, and does nothing when the load
 * produced no bitmap. All settings come from the originating TileImageTask through the delayed
 * runnable.
 */
package com.SyleNex.landingpage;

import android.util.Log;
import android.widget.ImageView;

public class TileImageScaleRunnable implements Runnable {
    public final TileImageDelayedRunnable delayed;

    public TileImageScaleRunnable(TileImageDelayedRunnable delayed) {
        this.delayed = delayed;
    }

    @Override
    public void run() {
        if (delayed.bitmap != null) {
            // scaleType must exactly match one of seven ImageView.ScaleType names, case included;
            // any other value keeps the view's current scale type.
            if (delayed.task.scaleType.equals("FIT_XY"))
                delayed.task.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            else if (delayed.task.scaleType.equals("FIT_CENTER"))
                delayed.task.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            else if (delayed.task.scaleType.equals("CENTER"))
                delayed.task.imageView.setScaleType(ImageView.ScaleType.CENTER);
            else if (delayed.task.scaleType.equals("CENTER_CROP"))
                delayed.task.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            else if (delayed.task.scaleType.equals("CENTER_INSIDE"))
                delayed.task.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            else if (delayed.task.scaleType.equals("FIT_END"))
                delayed.task.imageView.setScaleType(ImageView.ScaleType.FIT_END);
            else if (delayed.task.scaleType.equals("FIT_START"))
                delayed.task.imageView.setScaleType(ImageView.ScaleType.FIT_START);

            // alpha is parsed from its string, e.g. "0.5" gives half opacity. A non-numeric string
            // makes Float.valueOf throw NumberFormatException before the bitmap is set.
            float alpha = Float.valueOf(delayed.task.alpha);
            delayed.task.imageView.setAlpha(alpha);
            Log.d("MIMOKNew", "setting bitmap tileImage is " + delayed.task.imageView + " ; " + alpha + " ; " + delayed.task.scaleType);
            delayed.task.imageView.setImageBitmap(delayed.bitmap);
        }
    }
}
