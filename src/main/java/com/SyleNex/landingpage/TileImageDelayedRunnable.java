/*
 * Runs on the main looper 1500 ms after a tile image load. It sets the ImageView's layout height
 * to its parent's current height, then posts TileImageScaleRunnable to apply the display settings.
 * The parent must be a RelativeLayout, or the cast fails.
 */
package com.SyleNex.landingpage;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class TileImageDelayedRunnable implements Runnable {
    public final TileImageTask task;
    public final Bitmap bitmap;

    public TileImageDelayedRunnable(TileImageTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        RelativeLayout layout = (RelativeLayout) task.imageView.getParent();
        int tileHeight = layout.getHeight();
        Log.d("MIMOKNew", "4 THT is " + tileHeight);
        ViewGroup.LayoutParams params = task.imageView.getLayoutParams();
        params.height = tileHeight;
        // Rechecked so getActivity() is not used once HomeWork is detached.
        if (!task.homeWork.isAdded()) return;
        task.homeWork.getActivity().runOnUiThread(new TileImageScaleRunnable(this));
    }
}
