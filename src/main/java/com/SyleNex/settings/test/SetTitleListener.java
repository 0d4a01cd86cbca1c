package com.SyleNex.settings.test;

/**
 * Implemented by the activity hosting the test's instruction and check fragments, which set the
 * screen title from a string resource.
 */
public interface SetTitleListener {
    void setTitleText(int step);
}
