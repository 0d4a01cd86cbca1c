/*
 * Schedules a daily reminder alarm at the time stored in REMINDER_TIME and posts the reminder
 * notification when it fires. The nested receiver shows a message, then builds a fresh
 * ReminderUtility and sets the next alarm, so the one-shot alarms form a daily chain. Each
 * instance builds an equal broadcast PendingIntent from ALARM_ID and the receiver class, so cancel
 * and reset on any instance reach an alarm set by another. A separate method stores the news
 * digest time and restarts the news alarm through CAApplication.
 */
package com.SyleNex.settings.reminder;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReminderUtility {
    public Context context;
    /**
     * Request code for the alarm PendingIntent; together with the receiver intent it identifies
     * the single reminder alarm.
     */
    public static final int ALARM_ID = 78658;
    public PendingIntent alarmIntent;
    public AlarmManager alarmManager;

    public ReminderUtility(Context context) {
        this.context = context;
        alarmIntent = PendingIntent.getBroadcast(this.context, ALARM_ID, new Intent(this.context, ReminderBroadcastReceiver.class), 0);
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Broadcast receiver to receive alarm and create corresponding notification
     */
    public static class ReminderBroadcastReceiver extends BroadcastReceiver {
        /**
         * Notification id shared by showNotification and cancelScheduledNotification.
         */
        public static final int NOTIFICATION_ID = 438976427;

        @SuppressLint("InlinedApi")
        public final void showNotification(Context context) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, NewMainActivity.class);
            String title = context.getString(R.string.notification_reminder_title);
            // Index of the next message. After a shown message it advances modulo the array
            // length, so with three messages index 2 shows the third and stores 0.
            int index = Preferences.get(context, "REMINDER_NOTIFICATION_MESSAGE", 0);
            String[] messages = context.getResources().getStringArray(R.array.notification_reminder_message);

            String text;
            try {
                text = messages[index];

                // Rotate to the next message for the following reminder
                Preferences.put(context, "REMINDER_NOTIFICATION_MESSAGE", (index + 1) % messages.length);
            } catch (Throwable t) {
                // An out-of-range stored index lands here: the first message is used and the index
                // restarts at 0.
                CAUtility.printStackTrace(t);
                text = messages[0];
                Preferences.put(context, "REMINDER_NOTIFICATION_MESSAGE", 0);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 and no flags; with CLEAR_TOP and SINGLE_TOP, a tap reuses an existing
            // NewMainActivity instance.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            Bitmap bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "Other")
                    .setContentTitle(title)
                    .setContentText(text)
                    .setColor(ContextCompat.getColor(context, R.color.ca_red_darker_10))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(bitmap)
                    .setContentIntent(pendingIntent);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131755018"));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creates the "Other" channel used by the builder on Android O and newer.
                notificationManager.createNotificationChannel(CAUtility.notificationChannel("Other", "Other", "Hello english helpline"));
            }
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The notification is posted first, then the next alarm is set from the application
            // context. setExact alarms fire once, so this re-arm keeps the reminder daily.
            showNotification(context);

            // Reset alarm for next day
            Context appContext = context.getApplicationContext();
            ReminderUtility reminderUtility = new ReminderUtility(appContext);
            reminderUtility.setScheduledNotification();
        }
    }

    /**
     * Cancels scheduled notification for reminder.
     */
    public void cancelScheduledNotification() {
        // Removes a posted reminder and cancels the pending alarm, which stops the daily chain.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ReminderBroadcastReceiver.NOTIFICATION_ID);
        alarmManager.cancel(alarmIntent);
    }

    /**
     * The new digest time is stored before the news alarm is cancelled and set again.
     */
    public void resetScheduledNewsNotification(String reminderTime) {
        Preferences.put(context, "TIME_TO_SHOW_NEWS_DIGEST", reminderTime);
        CAApplication.cancelNewsAlarm();
        CAApplication.setNewsArticleFetchingAlarm();
    }
    /**
     * Resets scheduled notification. This cancels previous alarm and sets new one.
     */

    public void resetScheduledNotification() {
        alarmManager.cancel(alarmIntent);
        setScheduledNotification();
    }

    /**
     * Set alarm to show notification
     */
    public void setScheduledNotification() {
        Calendar now = Calendar.getInstance();
        // Without a stored time the default is now, which is never after now, so the alarm moves
        // to tomorrow at the current time of day.
        long defaultTime = now.getTimeInMillis();
        long timeInMillis = Preferences.get(context, "REMINDER_TIME", defaultTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // Keeps the stored time of day but moves the date to today, so only the hour, minute,
        // second and millisecond of REMINDER_TIME matter.
        calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));

        // Move the trigger to the next day if it has already passed
        if (calendar.getTimeInMillis() <= now.getTimeInMillis()) {
            int date = now.get(Calendar.DATE);
            int month = now.get(Calendar.MONTH);
            int year = now.get(Calendar.YEAR);

            // getActualMaximum(MONTH) is December, so both flags are true only on 31 December.
            boolean isDateLastInMonth = now.getActualMaximum(Calendar.DATE) == date;
            boolean isMonthLastInYear = now.getActualMaximum(Calendar.MONTH) == month;

            // On 30 April the date is the last, so the trigger becomes 1 May. On 31 December the
            // month becomes 12 first, then the year block sets next year's January.
            if(isDateLastInMonth) {
                calendar.set(Calendar.DATE, 1);
                calendar.set(Calendar.MONTH, month + 1);
            } else {
                calendar.set(Calendar.DATE, date + 1);
                calendar.set(Calendar.MONTH, month);
            }

            if(isDateLastInMonth && isMonthLastInYear) {
                calendar.set(Calendar.YEAR, year + 1);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
            } else {
                calendar.set(Calendar.YEAR, year);
            }
        }

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");
        String dateScheduled  = format.format(new Date(calendar.getTimeInMillis()));
        Log.i("SyleNex", "scheduled: " + dateScheduled);
        // From KitKat, set() may be deferred and batched, so setExact keeps the reminder at the
        // chosen time; RTC_WAKEUP wakes the device.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        }
    }
}
