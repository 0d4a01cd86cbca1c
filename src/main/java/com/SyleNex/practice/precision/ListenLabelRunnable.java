/*
 * On the UI thread, speaks the task's question with every "$" separator removed and shows the
 * listen prompt.
 */
package com.SyleNex.practice.precision;

public class ListenLabelRunnable implements Runnable {
    private final DurationLoaderTask task;

    public ListenLabelRunnable(DurationLoaderTask durationLoaderTask) {
        this.task = durationLoaderTask;
    }

    @Override
    public void run() {
        task.game.playTTS(task.question.replaceAll("\\$", ""));
        task.game.topText.setText("Listen Audio");
    }
}
