/*
 * Timer callback; since run executes on the Timer thread, it posts ShowKeyboardRunnable to the UI
 * thread.
 */
package com.SyleNex.practice.adjectivegame;

import java.util.TimerTask;

public class ShowKeyboardTask extends TimerTask {
    public final AdjectiveGame adjectiveGame;
    /**
     * -1 skips the keyboard toggle.
     */
    public final int position;

    public ShowKeyboardTask(AdjectiveGame adjectiveGame, int position) {
        this.adjectiveGame = adjectiveGame;
        this.position = position;
    }

    @Override
    public void run() {
        adjectiveGame.runOnUiThread(new ShowKeyboardRunnable(this));
    }
}
