// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves;
// how a failed job is retried (platform backoff policy and first delay).
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

public final class RetryStrategy {
    /** Retries after 30 s, 60 s, 90 s, ... */
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(JobInfo.BACKOFF_POLICY_LINEAR, 30000L);

    final int policy;
    final long initialBackoffMillis;

    private RetryStrategy(int policy, long initialBackoffMillis) {
        this.policy = policy;
        this.initialBackoffMillis = initialBackoffMillis;
    }
}
