package com.SyleNex.initial.navigation;

import android.content.Intent;

import com.SyleNex.initial.InitialSetupFragment;

/**
 * Moves the onboarding between its screens: the host of the InitialSetupFragment chain
 * (InitialSetupActivityDynamic) implements it and each screen reaches it through navDelegate.
 */
public interface NavigationDelegate {

    void loadNext();

    void loadPrevious();

    /** Leaves the onboarding for the screen the intent names. */
    void loadActivity(Intent i);

    /** Puts the screen right after the visible one, unless it is already planned. */
    void insertNextFragment(Class<? extends InitialSetupFragment> f);

    /** Drops the screen if it is the one right after the visible one. */
    void removeNextFragment(Class<? extends InitialSetupFragment> f);

    /** The visible screen's canLoadNext/canLoadPrevious changed: refresh buttons and swipes. */
    void navigationUpdated();
}
