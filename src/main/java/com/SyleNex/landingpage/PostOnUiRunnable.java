/*
 * Runs from the delayed Handler post and forwards to the activity's UI thread, where
 * AnimateTilesRunnable starts the tile animations.
 */
package com.SyleNex.landingpage;

class PostOnUiRunnable implements Runnable {
    final LessonTileAnimationListener tileListener;

    PostOnUiRunnable(LessonTileAnimationListener t) {
        tileListener = t;
    }

    @Override
    public void run() {
        tileListener.activity.runOnUiThread(new AnimateTilesRunnable(this));
    }
}
