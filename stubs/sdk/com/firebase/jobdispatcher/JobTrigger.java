// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves;
// when a job may run: a window in seconds from now (for a recurring job, its period ends at windowEnd).
package com.firebase.jobdispatcher;

public final class JobTrigger {
    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
