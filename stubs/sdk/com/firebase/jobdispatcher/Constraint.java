// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves;
// conditions a job waits for.
package com.firebase.jobdispatcher;

public final class Constraint {
    /** Runs only while some network is connected. */
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
