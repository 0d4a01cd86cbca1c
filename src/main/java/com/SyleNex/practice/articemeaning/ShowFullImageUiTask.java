/*
 * Runs on the UI thread: makes the full-image container visible, then passes the image source to
 * fullImageView with the tag "content".
 */
package com.SyleNex.practice.articemeaning;

import android.view.View;

public class ShowFullImageUiTask implements Runnable {
    public final ShowFullImageRunnable runnable;

    public ShowFullImageUiTask(ShowFullImageRunnable runnable){
        this.runnable = runnable;
    }

    @Override
    public void run() {
        ArticleMeaning.getFullImageContainer(runnable.jsInterface.meaning).setVisibility(View.VISIBLE);
        runnable.jsInterface.meaning.fullImageView(runnable.imageSource, "content");
    }
}
