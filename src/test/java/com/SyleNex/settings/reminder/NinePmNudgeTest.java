/*
 * Robolectric tests cover the evening nudge, the reboot receiver, the Sunday word list and the
 * thematic alarm. Each test finds what the app armed through shadowed AlarmManager alarms or
 * JobScheduler jobs and fires it directly: an alarm's PendingIntent is sent, and a job's
 * onStartJob is called with hand-built parameters. Then the test polls the main looper for the
 * notification. Two tests start their own Backend and pass its URL through the "sylenex.server"
 * property. The thematic test also replaces the default time zone and restores it in finally.
 */
package com.SyleNex.settings.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import backend.Backend;

import com.SyleNex.chat.support.NotificationAlarmManager;
import com.SyleNex.database.entity.WordDetails;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.chat.support.ThematicNotificationReceiver;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.settings.course.CACourseSelectionAtStartup;
import com.helloenglish.ielts.R;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAJobService;
import com.SyleNex.landingpage.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** The 9 pm homework nudge, the reboot that re-arms the alarms and jobs, the Sunday list and the thematic message. */
@RunWith(RobolectricTestRunner.class)
public class NinePmNudgeTest {

    @Test
    public void theNinePmAlarmPostsTheHomeworkNudge() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // installed a week ago, so not a first-day learner
        Preferences.put(context, "APP_INSTALL_TIME", System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000);

        // Arms the nine-pm alarm by its type constant, whose name is used as it stands.
        NotificationAlarmManager.setAlarm(NotificationAlarmManager.TYEP_NINE_PM, context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // the application's start sets its other daily alarms too; pick the nudge's
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Scans every scheduled alarm and keeps the last one whose saved intent targets
        // HomeWorkNudgeService.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
            if (HomeWorkNudgeService.class.getName().equals(shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName())) {
                alarm = scheduled;
            }
        }
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        // The trigger time is read in the default zone, so hour 21 means 9 pm on the device's
        // clock.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(HomeWorkNudgeService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Sending the PendingIntent stands in for the alarm going off; the drain lets its receiver
        // run.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted is taken; it must use the "Homework Reminder" channel and
        // open NewMainActivity when tapped.
        Notification nudge = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Homework Reminder", nudge.getChannelId());
        assertEquals(NewMainActivity.class.getName(),
                shadowOf(nudge.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The nudge arms the next evening's run once, as the platform job, so the learner is not nudged twice. */
    @Test
    public void theNudgeArmsTheNextEveningOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // An explicit broadcast to HomeWorkNudgeService, so it is delivered as a receiver.
        context.sendBroadcast(new Intent(context, HomeWorkNudgeService.class));
        shadowOf(Looper.getMainLooper()).idle();

        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // After one run the next evening must be pending as the NINE_PM_JOB job.
        assertNotNull(jobs.getPendingJob(CAJobService.NINE_PM_JOB));
        // No pending job may carry the "ninePmJobScheduler" JobTag extra. A missing extra gives
        // null, which passes.
        for (JobInfo job : jobs.getAllPendingJobs()) {
            assertFalse("ninePmJobScheduler".equals(job.getExtras().getString("JobTag")));
        }
    }

    /** A reboot re-arms the daily alarms and the Sunday revision list's job (next Sunday, 9:30). */
    @Test
    public void aRebootArmsTheAlarmsAndTheSundayList() {
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // All jobs and alarms are cleared first, so anything found after the broadcast was armed
        // by the boot handling.
        jobs.cancelAll();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(scheduled.operation);
        }

        // An implicit boot broadcast reaches the receivers the manifest registers for that action.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        JobInfo sunday = jobs.getPendingJob(CAJobService.NOTIFICATION_JOB);
        assertNotNull(sunday);
        Calendar at = Calendar.getInstance();
        // The job's minimum latency is added to now to find when it runs. A week is 604,800,000
        // ms, which fits in an int. With that delay the run must fall on a Sunday at hour 9.
        at.add(Calendar.MILLISECOND, (int) sunday.getMinLatencyMillis());
        assertEquals(Calendar.SUNDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        // The boot handling must also have rearmed at least one alarm.
        assertEquals(false, shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    /**
     * The landing screen's remote config leaves the Sunday list on (its default); a learner who revised five words this
     * week gets them listed when the job armed for Sunday runs.
     */
    @Test
    public void theSundayListNamesTheWeeksNewWords() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This test uses its own server because the landing screen fetches its remote config at
        // start.
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            // These two flags send the launcher straight to the landing screen.
            Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
            Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
            Intent landing = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
            Robolectric.buildActivity(NewMainActivity.class, landing).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // The flag is stored as the string "true", not as a boolean.
            assertEquals("true", Preferences.get(context, "IS_SUNDAY_NOTIFICATION_ENABLE", "false"));

            // As a revision game leaves its words: each answered right once, this week.
            for (String text : new String[] {"ocean", "river", "hill", "lake", "sand"}) {
                WordDetails word = new WordDetails();
                word.word = text;
                word.wordDetails = "{}";
                word.deckName = "revision";
                word.language = Defaults.getInstance(context).fromLanguage.toLowerCase(Locale.US);
                word.rightCount = 1;
                word.lastSeenValue = System.currentTimeMillis();
                WordDetails.addWord(word);
            }
            // The job the app's start armed for Sunday 9:30 runs and hands its work to the service.
            JobInfo sunday = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(CAJobService.NOTIFICATION_JOB);
            Calendar at = Calendar.getInstance();
            at.add(Calendar.MILLISECOND, (int) sunday.getMinLatencyMillis());
            assertEquals(Calendar.SUNDAY, at.get(Calendar.DAY_OF_WEEK));
            // The job is run by calling onStartJob directly, with parameters carrying only the job
            // id and the job's own extras.
            Robolectric.buildService(CAJobService.class).create().get().onStartJob(new android.app.job.JobParameters(null, null,
                    CAJobService.NOTIFICATION_JOB, sunday.getExtras(), null, null, 0, false, false, false, null, null, null));
            NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String text = "";
            // Polls up to 200 rounds of 20 ms, taking the title of the last notification each
            // round. String.valueOf turns a missing title into "null", which also ends the loop,
            // and the assertion below then fails.
            for (int i = 0; i < 200 && text.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                    text = String.valueOf(notification.extras.get(Notification.EXTRA_TITLE));
                }
            }
            // one of the list's three titles, each about the week's new words
            assertTrue(text, text.contains("New Words"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /**
     * A new learner's course brings its bundled thematic messages; on a later day the thematic alarm rings at
     * 21:00 on the device's clock (its zone is set so that now reads 21:xx; before 20:00 the service waits)
     * and one message is shown.
     */
    @Test
    public void theThematicAlarmShowsOneOfTheCoursesMessagesAfterEightPm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        // The current default zone is kept so the finally block can restore it for later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            Intent choice = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
            CACourseSelectionAtStartup screen = Robolectric.buildActivity(CACourseSelectionAtStartup.class, choice).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ListView courses = (ListView) screen.findViewById(R.id.courses);
            courses.performItemClick(courses.getChildAt(0), 0, 0);
            // Waits up to 100 rounds of 50 ms for the bundled stage, value 1, to finish.
            for (int i = 0; i < 100 && Preferences.get(context, "IS_OFFLINE_THEMATIC_SERVICE_ENABLED", -1) < 1; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // two days later, at 21:00 on the device's clock
            Preferences.put(context, "APP_INSTALL_TIME", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
            // The offset moves the clock to hour 21. For example, at 05 UTC the offset is 16;
            // since that is over 14 it becomes -8, and the zone is "GMT-08:00". At 10 UTC the zone
            // is "GMT+11:00".
            int offset = 21 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm alarm = null;
            // The alarm is taken from those already scheduled, keeping the last one that targets
            // ThematicNotificationReceiver.
            for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
                if (ThematicNotificationReceiver.class.getName().equals(shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName())) {
                    alarm = scheduled;
                }
            }
            assertNotNull(alarm);
            alarm.operation.send();
            NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // one of the course's bundled messages, shown once
            int shown = 0;
            // Polls up to 100 rounds of 50 ms. Each round counts every notification whose title is
            // one of the three bundled titles, and the loop stops once any is counted.
            for (int i = 0; i < 100 && shown == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                    String title = notification.extras.getString("android.title");
                    shown += "Weekend plans".equals(title) || "At the shop".equals(title) || "Making friends".equals(title) ? 1 : 0;
                }
            }
            // Exactly one must be shown: a round that finds two matching notifications gives a
            // count of 2.
            assertEquals(1, shown);
        } finally {
            // Restores the zone and the property and stops the server even when an assertion
            // fails.
            TimeZone.setDefault(zone);
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
