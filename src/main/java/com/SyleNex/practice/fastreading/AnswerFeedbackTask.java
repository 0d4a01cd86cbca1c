package com.SyleNex.practice.fastreading;

import java.util.TimerTask;

//Runs the answer feedback animation on the UI thread.
public class AnswerFeedbackTask extends TimerTask {
    public final FastReadingGame game;
    public final boolean correct;

    public AnswerFeedbackTask(FastReadingGame game, boolean correct){
        this.game = game;
        this.correct = correct;

    }

    /**
     * Timer threads must not touch views, so all the feedback work is posted to the UI thread.
     */
    @Override
    public void run() {
        game.runOnUiThread(new BarAnimationRunnable(this));
    }
}
