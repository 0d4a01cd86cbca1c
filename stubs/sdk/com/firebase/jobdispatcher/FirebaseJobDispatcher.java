// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves;
// jobs go to Android's own JobScheduler through GooglePlayDriver.
package com.firebase.jobdispatcher;

import android.app.job.JobScheduler;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules job; throws when the platform scheduler refuses it. */
    public void mustSchedule(Job job) {
        if (driver.schedule(job) != JobScheduler.RESULT_SUCCESS) {
            throw new IllegalStateException("Job scheduler refused job " + job.tag);
        }
    }

    public void cancel(String tag) {
        driver.cancel(tag);
    }

    /** Cancels the jobs scheduled through this API only, not other platform jobs of the app. */
    public void cancelAll() {
        driver.cancelAll();
    }
}
