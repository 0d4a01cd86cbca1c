// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves;
// this driver turns each job into a platform JobInfo (id from the tag) for android.app.job.JobScheduler.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

/**
 * Maps each Job to a platform JobInfo (its id is hashed from the tag, and the tag is kept in the
 * extras) for the platform JobScheduler, whereas the library's driver schedules through Google
 * Play services.
 */
public class GooglePlayDriver {
    /** Extra that marks a platform job as scheduled through this API and carries its tag. */
    static final String TAG_EXTRA = "com.firebase.jobdispatcher.TAG";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    int schedule(Job job) {
        JobScheduler scheduler = scheduler();
        int id = idFor(job.tag);
        if (!job.replaceCurrent && scheduler.getPendingJob(id) != null) {
            return JobScheduler.RESULT_SUCCESS;
        }
        PersistableBundle extras = new PersistableBundle();
        if (job.extras != null) {
            for (String key : job.extras.keySet()) {
                Object value = job.extras.get(key);
                if (value instanceof String) {
                    extras.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    extras.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    extras.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    extras.putDouble(key, (Double) value);
                } else if (value instanceof Boolean) {
                    extras.putBoolean(key, (Boolean) value);
                }
            }
        }
        extras.putString(TAG_EXTRA, job.tag);
        JobInfo.Builder builder = new JobInfo.Builder(id, new ComponentName(context, job.service))
                .setExtras(extras)
                .setPersisted(job.lifetime == Lifetime.FOREVER)
                .setBackoffCriteria(job.retryStrategy.initialBackoffMillis, job.retryStrategy.policy);
        long windowStart = job.trigger.windowStart * 1000L;
        long windowEnd = job.trigger.windowEnd * 1000L;
        if (job.recurring) {
            builder.setPeriodic(windowEnd, windowEnd - windowStart);
        } else {
            builder.setMinimumLatency(windowStart).setOverrideDeadline(windowEnd);
        }
        // Only the any-network constraint is applied here; other constraints, such as charging or
        // idle, are ignored, unlike the library, which honours them.
        for (int constraint : job.constraints) {
            if (constraint == Constraint.ON_ANY_NETWORK) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            }
        }
        return scheduler.schedule(builder.build());
    }

    void cancel(String tag) {
        scheduler().cancel(idFor(tag));
    }

    void cancelAll() {
        JobScheduler scheduler = scheduler();
        for (JobInfo info : scheduler.getAllPendingJobs()) {
            if (info.getExtras().containsKey(TAG_EXTRA)) {
                scheduler.cancel(info.getId());
            }
        }
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** A platform job id for tag, kept above the small ids the app gives its own platform jobs. */
    private static int idFor(String tag) {
        return 0x40000000 | (tag.hashCode() & 0x3fffffff);
    }
}
