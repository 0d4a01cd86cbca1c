// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves;
// the service that runs a job. It is a platform JobService (declare it with
// android:permission="android.permission.BIND_JOB_SERVICE"); the platform's start and stop calls are
// handed to the two abstract methods with the job's extras.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public abstract class JobService extends android.app.job.JobService {
    /** Returns true while work goes on after the return. */
    public abstract boolean onStartJob(JobParameters job);

    /** Returns true to have the stopped job retried. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(wrap(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(wrap(params));
    }

    private static JobParameters wrap(android.app.job.JobParameters params) {
        final Bundle extras = new Bundle(params.getExtras());
        extras.remove(GooglePlayDriver.TAG_EXTRA);
        return new JobParameters() {
            @Override
            public Bundle getExtras() {
                return extras;
            }
        };
    }
}
