package com.SyleNex.initial;

/**
 * Callback from initial setup screens. The meaning of the value is left to implementers.
 */
public interface CAInitalNextListener {
    /***To make Next button visible and Invisible*********/
    public void nextButtonVisibility(String value);
}
