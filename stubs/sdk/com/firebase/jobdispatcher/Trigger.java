// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves;
// makes job triggers.
package com.firebase.jobdispatcher;

public final class Trigger {
    private Trigger() {
    }

    /** The job may run between windowStart and windowEnd seconds from now. */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger(windowStart, windowEnd);
    }
}
