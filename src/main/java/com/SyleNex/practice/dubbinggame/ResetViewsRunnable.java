/*
 * Runs on the UI thread when the countdown ends and undoes what SentenceClickListener.onClick
 * changed. It re-enables and shows the play layout, lets its parent intercept touches again,
 * restores both circle parents to full opacity, then calls DubbingGame.refreshView with the play
 * layout.
 */
package com.SyleNex.practice.dubbinggame;

import android.view.View;

public class ResetViewsRunnable implements Runnable {
    public final CountdownTask clickListener;

    public ResetViewsRunnable(CountdownTask clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        this.clickListener.clickListener.playLayout.clearAnimation();
        this.clickListener.clickListener.playLayout.setEnabled(true);
        this.clickListener.clickListener.playLayout.getParent().requestDisallowInterceptTouchEvent(false);
        ((View) (this.clickListener.clickListener.firstCircle.getParent())).setAlpha(1);
        ((View) (this.clickListener.clickListener.secondCircle.getParent())).setAlpha(1);
        this.clickListener.clickListener.playLayout.setVisibility(View.VISIBLE);
        DubbingGame.refreshView(this.clickListener.clickListener.listAdapter.game, this.clickListener.clickListener.playLayout);
    }
}
