package com.SyleNex.settings.test;

import java.util.HashMap;

/**
 * Implemented by the activity hosting the test's question and instruction fragments. A fragment
 * reports through it when its answer allows moving on (responses keyed by question id), when an
 * instruction screen may be skipped and when a section's timer starts or resets.
 */
public interface ButtonStateListener {
    void disableNextButton();

    void enableNextButton(HashMap<String, String> response);

    void enableSubmitButton(HashMap<String, String> response, boolean status);

    void skipInstructionScreen();

    void enableContinueButton();

    void updateSectionTime(String status, boolean isWarning);
}
