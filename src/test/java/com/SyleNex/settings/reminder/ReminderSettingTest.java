/*
 * Checks that a reminder time picked on the reminder settings screen is stored, scheduled as an
 * alarm and, when that alarm fires, posts the reminder notification. The first test reaches the
 * screen through a deep link, picks 7:30 in the time picker, then finds the alarm whose
 * PendingIntent targets ReminderUtility.ReminderBroadcastReceiver and sends it by hand. The second
 * test stores a time from yesterday, toggles the reminder switch, and checks that the alarm is
 * moved to today. Both tests run queued main-thread work by idling the main looper after each
 * action.
 */
package com.SyleNex.settings.reminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.DeepLinkingUtility;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The sound and notification settings link; a reminder time picked there rings the daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSettingTest {

    @Test
    public void aPickedReminderTimeRingsTheDailyReminder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // DeepLinkingUtility is expected to forward this VIEW link by starting another activity,
        // which the assertion below reads back as the next started activity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/app/Settings/SoundAndNotificationSettings"));
        DeepLinkingUtility deepLink = Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get();
        Intent next = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(ReminderSetting.class.getName(), next.getComponent().getClassName());

        // The forwarded intent is passed on, so ReminderSetting starts with whatever extras the
        // link handler put there.
        ReminderSetting settings = Robolectric.buildActivity(ReminderSetting.class, next).setup().get();
        settings.findViewById(R.id.reminderTime).performClick();
        // The click on the reminder time row is expected to open a TimePickerDialog, and
        // ShadowDialog returns the most recently shown dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        // Pressing the positive button is what delivers the time to the dialog's listener;
        // updateTime alone only changes the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the listener posted, such as saving and scheduling,
        // before the checks read their results.
        shadowOf(Looper.getMainLooper()).idle();

        Calendar chosen = Calendar.getInstance();
        // REMINDER_TIME holds epoch milliseconds, and the default of 0 only applies when nothing
        // was saved; hour and minute are read in the default time zone.
        chosen.setTimeInMillis(Preferences.get(context, "REMINDER_TIME", 0L));
        assertEquals(7, chosen.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, chosen.get(Calendar.MINUTE));

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Scans every scheduled alarm and keeps the last one whose saved intent names the reminder
        // receiver, so alarms set for other receivers are ignored.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
            if (ReminderUtility.ReminderBroadcastReceiver.class.getName().equals(
                    shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName())) {
                alarm = scheduled;
            }
        }
        // Sending the PendingIntent delivers the broadcast that the AlarmManager would deliver
        // when the alarm comes due.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver's NOTIFICATION_ID is the id under which the reminder notification is looked
        // up.
        Notification reminder = shadowOf(notifications).getNotification(ReminderUtility.ReminderBroadcastReceiver.NOTIFICATION_ID);
        assertEquals(context.getString(R.string.notification_reminder_title),
                reminder.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aReminderTimeSetYesterdayStillRingsLaterToday() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // picked yesterday, for a minute from now: today's reminder is still to come
        Calendar today = Calendar.getInstance();
        today.add(Calendar.MINUTE, 1);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        Preferences.put(context, "REMINDER_TIME", yesterday.getTimeInMillis());

        ReminderSetting settings = Robolectric.buildActivity(ReminderSetting.class).setup().get();
        // the reminder switched off and on again
        settings.findViewById(R.id.reminderSwitch).performClick();
        settings.findViewById(R.id.reminderSwitch).performClick();
        // Runs the switch handlers' posted work so the alarm is scheduled before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
            if (ReminderUtility.ReminderBroadcastReceiver.class.getName().equals(
                    shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName())) {
                alarm = scheduled;
            }
        }
        // The comparison is to the millisecond, so the scheduled time must keep the stored seconds
        // and milliseconds and move only the date forward, to today.
        assertEquals(today.getTimeInMillis(), alarm.triggerAtTime);
    }
}
