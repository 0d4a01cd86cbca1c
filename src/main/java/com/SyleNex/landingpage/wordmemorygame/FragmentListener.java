package com.SyleNex.landingpage.wordmemorygame;

/**
 * What a word-session screen tells its activity: the next screen to show ("meaning", "next") and
 * whether the user's answer on this one was right.
 */
public interface FragmentListener {
    void launchNextScreen(String screenName, boolean correctResponse);
}
