/*
 * Callback the speed-game host implements to receive each answered option's result.
 */
package com.SyleNex.practice.speedgame;

public interface QuestionResponseListener {
    void optionClicked(boolean correct, String option, String correctAnswerId, String correctAnswer);
}
