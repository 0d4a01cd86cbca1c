/*
 * Timer task scheduled by advanceQuestion that, off the UI thread, stores each spoken part's clip
 * length in the game's segmentDurations and then posts the speaking of the question to the UI
 * thread.
 */
package com.SyleNex.practice.precision;

import java.util.TimerTask;

public class DurationLoaderTask extends TimerTask {
    private final String[] parts;
    final String question;
    final PrecisionGame game;

    public DurationLoaderTask(PrecisionGame game, String[] questionToSpeakArray, String temp) {
        this.game = game;
        this.parts = questionToSpeakArray;
        this.question = temp;
    }

    @Override
    public void run() {
        if (game.isFinishing())
            return;
        // Measure each synthesized clip of the current question; empty parts count as zero
        for (int j = 0; j < parts.length; j++) {
            if (!parts[j].trim().equalsIgnoreCase("")) {
                // Part j is clip file j + 1 in the current questionIndex folder, matching the
                // numbering saveAudio writes.
                game.segmentDurations[j] = game.getAudioDuration(j + 1, game.questionIndex);
            } else {
                game.segmentDurations[j] = 0;
            }
        }
        game.runOnUiThread(new ListenLabelRunnable(this));
    }
}
