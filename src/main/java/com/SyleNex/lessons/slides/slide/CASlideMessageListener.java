/*
 * Declares what a slide can ask of its hosting screen. This covers enabling or disabling the
 * check, continue and tip buttons with result bundles, and reporting level completion. It also
 * covers reading coin counts and the previous state, and speaking words or playing sounds.
 */
package com.SyleNex.lessons.slides.slide;

import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;

/**
 * Callbacks through which a slide reports its state to its host.
 */

public interface CASlideMessageListener {
    /**
     * Each constant's value is its own name.
     */
    String CALL_ON_CLICK_CHECK_BUTTON = "CALL_ON_CLICK_CHECK_BUTTON";
    String CALL_ON_CLICK_CONTINUE_BUTTON = "CALL_ON_CLICK_CONTINUE_BUTTON";

    void enableCheckButton(Bundle results, boolean isCorrect);

    void enableCheckButton(Bundle results, boolean isCorrect, boolean animate);

    void enableContinueButton(Bundle results);

    void enableContinueButtonWithoutAnimation(Bundle results);

    void disableCheckButton();

    void disableContinueButton();

    void enableTipButton(CharSequence tipData);

    void disableTipButton();

    void showTipFeedback(String feedbackType, Object feedbackMessage, String title, String positiveText);

    int getEarnedCoins();
    int getFailedToEarnedCoins();

    void levelCompleted();
    void unlockTask(Integer taskType);
    void levelCompleted(int quesAttempted);

    boolean lastCheckResult();

    Bundle previousStateData();

    boolean isCurrentSlideVisited();

    /**
     * The overloads that take an UtteranceProgressListener let a slide pass in Android
     * text-to-speech progress callbacks for that utterance.
     */
    void speakLearningLanguageWord(String word);
    void speakLearningLanguageWord(String word, boolean useSlow);

    void playSound(String soundFileName);

    void speakLearningLanguageWord(String cleansedWord, UtteranceProgressListener utteranceProgressListener);

    void speakNativeLanguageWord(String word);

    void speakNativeLanguageWord(String cleansedWord, UtteranceProgressListener utteranceProgressListener);

    void speakLearningLanguageWord(String cleansedWord, UtteranceProgressListener utteranceProgressListener, boolean useSlow);

    void allowContinue();
    void callOnClick(String action);

    int getLastHighestEarnedCoins();
}
