/*
 * Runs background work on the platform JobScheduler under fixed integer job ids, and offers static
 * helpers to schedule, inspect and cancel those jobs. scheduleJob builds a persisted one-shot or
 * periodic job for an id, and skips it when that id is already pending unless forced. onStartJob
 * dispatches on the id to the same work CAJobDispatcherService runs by tag. Ids without a branch,
 * such as MAIN_JOB and ANALYTICS_JOB, end in a broadcast to ConnectivityChangeReceiver.
 */
package com.SyleNex.common.server;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.SyleNex.chat.support.NotificationAlarmManager;
import com.SyleNex.chat.support.SundayNotificationService;
import com.SyleNex.common.CAKeysUtility;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.reminder.HomeWorkNudgeService;

import java.util.Calendar;
import java.util.List;

public class CAJobService extends JobService {
    /**
     * These ids back CAJobDispatcherService's tag mapping, and the scheduler keys persisted jobs
     * by them. Changing a value makes jobs already persisted under it run as whatever that value
     * now maps to.
     */
    public static final int MAIN_JOB = 0;
    public static final int NINE_PM_JOB = 1;
    public static final int THEMATIC_JOB = 2;
    public static final int NOTIFICATION_JOB = 3;
    public static final int ANALYTICS_JOB = 4;
    public static final int REPLENISH_KEYS = 5;
    public static final int REVIVE_REVISION_TASK = 6;
    public static final int PRO_WEBINAR_REMINDER = 7;

    @Override
    public void onCreate() {
        super.onCreate();
        CALogUtility.i("CAJobService", "jobService created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Matters only when the service is started with startService: after being killed, the
        // system restarts it and redelivers the last intent. Job runs arrive through onStartJob
        // instead.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CALogUtility.i("CAJobService", "jobService destroyed");
    }

    public static void cancelAllJob(Context context) {
        CALogUtility.i("CAJobService", "cancelAllJob job");
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        // JobScheduler.cancelAll removes every platform job this app scheduled, not only the ids
        // listed here.
        scheduler.cancelAll();
    }

    public static void cancelJob(Context context, int jobid) {
        CALogUtility.i("CAJobService", "cancelJob job");
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.cancel(jobid);
    }

    /**
     * Returns true when a job with this id is scheduled and not yet finished. A null or empty
     * pending list gives false.
     */
    public static boolean getPendingJob(Context context, int jobid) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        List<JobInfo> allPendingJobs = scheduler.getAllPendingJobs();
        if (allPendingJobs != null && allPendingJobs.size() != 0) {
            for (JobInfo jobInfo : allPendingJobs) {
                if (jobid == jobInfo.getId()) {
                    return true;
                }
            }

        }
        return false;
    }


    public static int getPendingJobs(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        List<JobInfo> allPendingJobs = scheduler.getAllPendingJobs();
        // A null list counts as 0.
        if (allPendingJobs != null && allPendingJobs.size() != 0) {
            return allPendingJobs.size();
        }
        return 0;
    }

    /**
     * latency is in seconds and serves as either the delay or the period. The method is static
     * synchronized, so the pending check and the schedule call run as one step across threads in
     * this process. Without forceJob, an id that is already pending is left untouched.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static synchronized void scheduleJob(Context context, int jobid, boolean recurring, boolean wifi, boolean forceJob,
                                                int latency, int window) {
        try {
            CALogUtility.i("CAJobService", "Scheduling job jobid = " + jobid);
            if (!forceJob && getPendingJob(context, jobid)) {
                CALogUtility.i("CAJobService", "Scheduling job already running = " + jobid);
                return;
            }
            JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
            ComponentName serviceName = new ComponentName(context, CAJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(jobid, serviceName);
            if (wifi) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            } else {
                // NETWORK_TYPE_NONE means no network requirement at all.
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            }

            builder.setRequiresDeviceIdle(false);
            builder.setRequiresCharging(false);

            if (recurring) {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    // Period and flex are in milliseconds. Latency 3600 gives a period of
                    // 3,600,000 ms and a flex of 3600 * 5 * 1000 / 100 = 180,000 ms, so each run
                    // falls in the last 5% of the period. The product is int arithmetic and stays
                    // exact only while latency is at most 429,496 seconds.
                    builder.setPeriodic(latency * 1000,( (latency * 5*1000 /100) ));
                }else {

                    // Before Nougat there is no flex, so the system may run each period at any
                    // point within it.
                    builder.setPeriodic(latency * 1000);
                }
            } else {
                // A one-shot job waits at least latency seconds, but no deadline is set, so it can
                // run later.
                builder.setMinimumLatency(latency * 1000);
            }
            // Persisting keeps the job across reboots. The platform rejects it unless the app
            // holds RECEIVE_BOOT_COMPLETED, and that failure lands in the catch below.
            builder.setPersisted(true);
            // schedule replaces any job already registered with the same id, which is how forceJob
            // takes effect.
            scheduler.schedule(builder.build());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // The id alone selects the work; no extras are read.
        int id = jobParameters.getJobId();
        CALogUtility.i("CAJobService", "onStartJob called jobid = " + id);
        Log.d("NewFeatureKey", "called onStartJob " + id);

        if (id == CAJobService.THEMATIC_JOB) {
            NotificationAlarmManager.thematicNotification(getApplicationContext());
        } else if (id == CAJobService.NINE_PM_JOB) {
            Intent intent = new Intent(getApplicationContext(), HomeWorkNudgeService.class);
            intent.putExtra("isFromJob", true);
            sendBroadcast(intent);
        } else if (id == CAJobService.NOTIFICATION_JOB) {
            String isWidget = Preferences.get(getApplicationContext(), "IS_SUNDAY_NOTIFICATION_ENABLE", "false");
            long today = (Calendar.getInstance().getTime().getTime());
            String today_date = CAUtility.getFormattedDate(today);
            // Enqueues only when enabled and not already shown under today's formatted date, the
            // same check as the tag-based path.
            if ("true".equalsIgnoreCase(isWidget) && !Preferences.get(getApplicationContext(), "SUNDAY_NOTIFICATION_SHOW_DATE", "-1").equalsIgnoreCase(today_date)) {
                SundayNotificationService.enqueueWork(getApplicationContext(), new Intent());
            }
        } else if (id == CAJobService.REPLENISH_KEYS) {
            // -1 is passed when no counter has been stored.
            int timerCounter = Preferences.get(getApplicationContext(), "KEY_USER_KEYS_WAIT_TIMER_AUTO_COUNTER", -1);
            Log.d("STRESSKEYTEST", "called 2 "+timerCounter);
            CAKeysUtility.replenishKeys(getApplicationContext(), CAKeysUtility.type_replenish, timerCounter);
        } else if(id == REVIVE_REVISION_TASK) {
            CAKeysUtility.reviveRevisionTask(getApplicationContext());
        } else if (id == CAJobService.PRO_WEBINAR_REMINDER) {
            CAUtility.showProWebinarNotification(getApplicationContext());
        } else {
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
    public boolean onStopJob(JobParameters jobParameters) {
        CALogUtility.i("CAJobService", "on stop job");
        // Returning false asks the platform not to reschedule a job stopped early.
        return false;
    }
}
