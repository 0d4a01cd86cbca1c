package com.SyleNex.landingpage;

/**
 * This will start the main tile transtion once its scaling is complete.
 */
public class PostLayoutRunnable implements Runnable {
    public final HeroLayoutListener listener;

    public PostLayoutRunnable(HeroLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // This runs after a Handler delay. It posts the tile animation to the UI thread because
        // that animation touches views.
        listener.activity.runOnUiThread(new TileAnimationRunnable(this));
    }


}
