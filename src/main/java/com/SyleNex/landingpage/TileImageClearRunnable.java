/*
 * Runs on the UI thread when the tile has no image URL and empties its ImageView, so an earlier
 * bitmap is not left showing.
 */
package com.SyleNex.landingpage;

public class TileImageClearRunnable implements Runnable {
    public final TileImageTask task;

    public TileImageClearRunnable(TileImageTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.imageView.setImageBitmap(null);
    }
}
