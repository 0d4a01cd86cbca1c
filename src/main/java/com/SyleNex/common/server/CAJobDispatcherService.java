/*
 * Schedules deferred background work by a string tag and runs that work when a Firebase
 * JobDispatcher job fires. On Lollipop and above, scheduleJob turns known tags into CAJobService
 * ids and hands them to the platform scheduler. Other tags, and every tag on older releases,
 * become Firebase jobs that carry the tag in their extras. onStartJob reads that extra back and
 * runs the same work CAJobService runs for the matching id. When a tag moves to the platform
 * scheduler, its Firebase job is cancelled so the work is not triggered twice.
 */
package com.SyleNex.common.server;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.SyleNex.admobs.SyncImpressionAnalytics;
import com.SyleNex.chat.support.NotificationAlarmManager;
import com.SyleNex.chat.support.SundayNotificationService;
import com.SyleNex.common.CAKeysUtility;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.reminder.HomeWorkNudgeService;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase job service that picks its work from the "JobTag" extra rather than from the job's
 * identity.
 */
public class CAJobDispatcherService extends JobService {
    /**
     * Schedules the work for jobTag. For the Firebase job, start and end are its execution window
     * in seconds, and forceJob replaces a pending job with the same tag instead of keeping it.
     * Every failure is caught, including a null tag, since switching on a null String throws.
     */
    public static void scheduleJob(Context context, String jobTag, boolean recurring, boolean wifi, boolean forceJob,
                                   int start, int end) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // -1 marks a tag with no platform id, such as "analyticsScheduler". Such a tag
                // falls through to the Firebase path even on Lollipop and above.
                int job_scheduler_type = -1;
                // The main job uses its own window on the platform scheduler only
                int jobStart = start;
                int jobEnd = end;

                Log.d("NewFeatureKey", "Isndiede " + jobTag);

                // Tags are matched here exactly and case-sensitively, while onStartJob matches
                // them ignoring case.
                switch (jobTag) {
                    case "jobScheduler": {
                        job_scheduler_type = CAJobService.MAIN_JOB;
                        // The main job's window here is in seconds. The Firebase job, used below
                        // Lollipop, uses the caller's start and end.
                        jobStart = 3600;
                        jobEnd = 7200;
                        // Cancels the previous platform main job once per install, since the flag
                        // stays set. Forcing makes the scheduler replace rather than keep any
                        // pending job.
                        if (!Preferences.get(context, "IS_CANCEL_PREVIOUS_JOB_SCHEDULER", false)) {
                            CAJobService.cancelJob(context, CAJobService.MAIN_JOB);
                            Preferences.put(context, "IS_CANCEL_PREVIOUS_JOB_SCHEDULER", true);
                            forceJob = true;
                        }
                        break;
                    }
                    case "revisionTaskEnabled": {
                        job_scheduler_type = CAJobService.REVIVE_REVISION_TASK;
                        break;
                    }

                    case "proWebinarReminder": {
                        job_scheduler_type = CAJobService.PRO_WEBINAR_REMINDER;
                        break;
                    }

                    case "replenishKeyJobScheduler": {
                        job_scheduler_type = CAJobService.REPLENISH_KEYS;
                        break;
                    }

                    case "notificationJobScheduler": {
                        job_scheduler_type = CAJobService.NOTIFICATION_JOB;
                        break;
                    }

                    case "thematicJobScheduler": {
                        job_scheduler_type = CAJobService.THEMATIC_JOB;
                        break;
                    }

                    case "ninePmJobScheduler": {
                        job_scheduler_type = CAJobService.NINE_PM_JOB;
                        break;
                    }

                    default: {
                        break;
                    }
                }

                // A mapped tag is scheduled on the platform scheduler first. Any Firebase job
                // under the same tag is then cancelled so both schedulers do not trigger the work,
                // and the return skips the Firebase path.
                if (job_scheduler_type != -1) {
                    CAJobService.scheduleJob(context, job_scheduler_type, recurring, wifi, forceJob, jobStart, jobEnd);
                    cancelJob(context, jobTag);
                    return;
                }
            }


            // The Firebase job is scheduled below Lollipop and, on Lollipop and above, only for
            // tags without a platform job id.
            Bundle extras = new Bundle();
            // onStartJob reads the work type from this extra; without it, the job would run the
            // default connectivity broadcast.
            extras.putString("JobTag", jobTag);

            // Get a reference to our job scheduler
            FirebaseJobDispatcher mFirebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

            // Create a new job
            Job.Builder myJob;
            // Lifetime.FOREVER keeps the job across reboots. The linear retry strategy applies
            // only when a run asks to be rescheduled.
            myJob = mFirebaseJobDispatcher.newJobBuilder()
                    .setService(CAJobDispatcherService.class)
                    .setTag(jobTag)
                    .setRecurring(recurring)
                    .setLifetime(Lifetime.FOREVER)
                    .setTrigger(Trigger.executionWindow(start, end))
                    .setReplaceCurrent(forceJob)
                    .setExtras(extras)
                    .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR);

            // ON_ANY_NETWORK needs a connection of any kind, not only Wi-Fi. Without the flag, the
            // job has no network constraint.
            if (wifi) {
                myJob.setConstraints(Constraint.ON_ANY_NETWORK);
            }

            // Build the job when the builder generates it
            Job customJob = myJob.build();

            CALogUtility.i("CAJobDispatcherService", "job schedule tag = " + jobTag);
            // Run your job
            mFirebaseJobDispatcher.mustSchedule(customJob);

        } catch (Exception e) {
            // Failures are only printed, and only in debug mode, so callers get no signal that
            // nothing was scheduled.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels only the Firebase job with this tag. A platform job for the same work is cancelled
     * through CAJobService.cancelJob using its int id.
     */
    public static void cancelJob(Context context, String jobTag) {
        // Get a reference to our job scheduler
        FirebaseJobDispatcher mFirebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

        mFirebaseJobDispatcher.cancel(jobTag);
    }

    /**
     * Cancels every Firebase job scheduled through the Google Play driver and leaves platform jobs
     * in place.
     */
    public static void cancelAllJob(Context context) {
        // Get a reference to our job scheduler
        FirebaseJobDispatcher mFirebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

        mFirebaseJobDispatcher.cancelAll();
    }

    /**
     * Does all work inline or hands it to other components, then returns false to mark the job
     * finished, so no jobFinished call is needed.
     */
    @Override
    public boolean onStartJob(JobParameters job) {
        CALogUtility.i("CAJobDispatcherService", "onStartJob called job = " + job);
        Log.d("NewFeatureKey", "onStartJob " + "");
        // Stays empty for a null job or missing extras. An empty tag matches no named branch and
        // ends in the connectivity broadcast.
        String jobTag = "";

        if (job != null) {
            Bundle extras = job.getExtras();

            if (extras != null) {
                jobTag = extras.getString("JobTag", "");

                CALogUtility.i("CAJobDispatcherService", "onStartJob called jobTag = " + jobTag);
            }
        }

        if ("thematicJobScheduler".equalsIgnoreCase(jobTag)) {
            NotificationAlarmManager.thematicNotification(getApplicationContext());
        } else if ("ninePmJobScheduler".equalsIgnoreCase(jobTag)) {
            Intent intent = new Intent(getApplicationContext(), HomeWorkNudgeService.class);
            intent.putExtra("isFromJob", true);
            sendBroadcast(intent);
        } else if ("notificationJobScheduler".equalsIgnoreCase(jobTag)) {
            String isWidget = Preferences.get(getApplicationContext(), "IS_SUNDAY_NOTIFICATION_ENABLE", "false");
            long today = (Calendar.getInstance().getTime().getTime());
            String today_date = CAUtility.getFormattedDate(today);
            // Enqueues at most once per formatted day. The default "-1" never equals a date, so a
            // first run enqueues, while a stored show date equal to today's string skips the work.
            if ("true".equalsIgnoreCase(isWidget) && !Preferences.get(getApplicationContext(), "SUNDAY_NOTIFICATION_SHOW_DATE", "-1").equalsIgnoreCase(today_date)) {
                SundayNotificationService.enqueueWork(getApplicationContext(), new Intent());
            }
        } else if ("analyticsScheduler".equalsIgnoreCase(jobTag)) {
            // The offline store is a JSON object. With the "{}" default its length is 0 and no
            // sync is enqueued; malformed JSON is only printed.
            String unSyncAnalytics = Preferences.get(getApplicationContext(), "IMPRESSION_ANALYTICS_OFFLINE", "{}");
            JSONObject jsonObject;

            try {
                jsonObject = new JSONObject(unSyncAnalytics);
                Log.d("ImpressionAnalyticsSync", "unsYnc ength is " + jsonObject.length());
                if (jsonObject.length() > 0) {
                    SyncImpressionAnalytics.enqueueWork(this, new Intent());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("replenishKeyJobScheduler".equalsIgnoreCase(jobTag)) {
            // -1 is passed when no counter has been stored.
            int timerCounter = Preferences.get(getApplicationContext(), "KEY_USER_KEYS_WAIT_TIMER_AUTO_COUNTER", -1);
            Log.d("STRESSKEYTEST", "called 1 " + timerCounter);
            CAKeysUtility.replenishKeys(getApplicationContext(), CAKeysUtility.type_replenish, timerCounter);
        } else if ("proWebinarReminder".equalsIgnoreCase(jobTag)) {
            CAUtility.showProWebinarNotification(getApplicationContext());
        } else if("revisionTaskEnabled".equalsIgnoreCase(jobTag)) {
            CAKeysUtility.reviveRevisionTask(getApplicationContext());
        } else {
            // Any tag without a named branch, including an empty one, ends here.
            try {
                Intent intent = new Intent(getApplicationContext(), ConnectivityChangeReceiver.class);
                sendBroadcast(intent);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        CALogUtility.i("CAJobDispatcherService", "onStopJob called job = " + job);
        // Returning false asks the dispatcher not to reschedule a job that was stopped before it
        // finished.
        return false;
    }
}
