package com.SyleNex.practice.speaknlearn;

/**
 * Posted by ConversationLipSyncTimerTask when a mouth frame is due: the expressions due at the
 * same moment are applied with it (ExpressionUpdateRunnable).
 */
public class UiUpdateRunnable implements Runnable {
    public final ConversationLipSyncTimerTask task;

    public UiUpdateRunnable(ConversationLipSyncTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        new ExpressionUpdateRunnable(task).run();
    }
}
