/*
 * UI-thread step posted by ShowKeyboardTask, shown in its javadoc.
 */
package com.SyleNex.practice.adjectivegame;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Toggles the soft keyboard when a position is set, then continues the game.
 */
public class ShowKeyboardRunnable implements Runnable {
    public final ShowKeyboardTask task;

    public ShowKeyboardRunnable(ShowKeyboardTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Without an application context it stops without showing the next question.
        if(task.adjectiveGame.getApplicationContext() == null) {
            return;
        }
        // -1 means no position, so the keyboard is left alone but the game still moves on.
        if(task.position != -1) {
            InputMethodManager imm = (InputMethodManager) task.adjectiveGame.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        AdjectiveGame.runShowNextQuestion(task.adjectiveGame);
    }
}
