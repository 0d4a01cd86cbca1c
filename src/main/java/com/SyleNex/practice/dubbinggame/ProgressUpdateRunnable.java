/*
 * Sets the sentence's progress bar to the elapsed share of its duration in percent; for start
 * 1000, end 3000 and 500 ms left, (2000 - 500) * 100 / 2000 gives 75.
 */
package com.SyleNex.practice.dubbinggame;

public class ProgressUpdateRunnable implements Runnable {
    public final CountdownTask clickListener;

    public ProgressUpdateRunnable(CountdownTask clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        this.clickListener.clickListener.progressBar.setProgress((this.clickListener.endTime - this.clickListener.startTime - this.clickListener.clickListener.listAdapter.game.currentPosition2) * 100 / (this.clickListener.endTime - this.clickListener.startTime));
    }
}
