/*
 * Timer task scheduled by SentenceClickListener for one sentence. It runs off the UI thread, so it
 * only reads and lowers the game's shared currentPosition2 and posts all view work through
 * runOnUiThread.
 */
package com.SyleNex.practice.dubbinggame;

import java.util.TimerTask;

// Counts the remaining time down in 50 ms steps and resets the views when it runs out
public class CountdownTask extends TimerTask {
    public final SentenceClickListener clickListener;
    public final int endTime;
    public final int startTime;

    public CountdownTask(SentenceClickListener clickListener, int endTime, int startTime) {
        this.clickListener = clickListener;
        this.endTime = endTime;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        // With 1200 ms left, 24 runs post progress updates and bring the count to 0; the 25th run
        // cancels the timer and posts the reset.
        if (this.clickListener.listAdapter.game.currentPosition2 <= 0) {
            DubbingGame.getRecordTimer(this.clickListener.listAdapter.game).cancel();
            this.clickListener.listAdapter.game.currentPosition2 = 0;
            this.clickListener.listAdapter.game.runOnUiThread(new ResetViewsRunnable(this));
        } else {
            try {
                this.clickListener.listAdapter.game.runOnUiThread(new ProgressUpdateRunnable(this));
            } catch (Exception e) {
            }
            this.clickListener.listAdapter.game.currentPosition2 -= 50;
        }
    }
}
