package com.SyleNex.initial.navigation;

/**
 * Shows and hides the onboarding's next and previous buttons.
 */
public interface ButtonVisibilityDelegate {

    void showNextButton();

    void hideNextButton();

    void showPreviousButton();

    void hidePreviousButton();
}
