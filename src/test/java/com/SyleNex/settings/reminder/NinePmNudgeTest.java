package com.SyleNex.settings.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.SyleNex.chat.support.NotificationAlarmManager;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAJobService;
import com.SyleNex.landingpage.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** BG-03: the 9 pm homework nudge is set on the alarm clock and, when it rings, posts its notification; a reboot re-arms. */
@RunWith(RobolectricTestRunner.class)
public class NinePmNudgeTest {

    @Test
    public void theNinePmAlarmPostsTheHomeworkNudge() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // installed a week ago, so not a first-day learner
        Preferences.put(context, "APP_INSTALL_TIME", System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000);

        NotificationAlarmManager.setAlarm(NotificationAlarmManager.TYEP_NINE_PM, context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // the application's start sets its other daily alarms too; pick the nudge's
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
            if (HomeWorkNudgeService.class.getName().equals(shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName())) {
                alarm = scheduled;
            }
        }
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(HomeWorkNudgeService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification nudge = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Homework Reminder", nudge.getChannelId());
        assertEquals(NewMainActivity.class.getName(),
                shadowOf(nudge.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** A reboot re-arms the daily alarms and the Sunday revision list's job (next Sunday, 9:30). */
    @Test
    public void aRebootArmsTheAlarmsAndTheSundayList() {
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(scheduled.operation);
        }

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        JobInfo sunday = jobs.getPendingJob(CAJobService.NOTIFICATION_JOB);
        assertNotNull(sunday);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MILLISECOND, (int) sunday.getMinLatencyMillis());
        assertEquals(Calendar.SUNDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(false, shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }
}
