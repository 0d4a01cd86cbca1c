/*
 * Schedules and cancels the daily alarms that trigger pull notifications, and decides whether the
 * thematic notification may be shown now. Each type string maps to a fixed hour and a request
 * code. setAlarm and cancelAlarm rebuild the same broadcast intent for a type, so a PendingIntent
 * lookup finds the one already registered. Minutes for three types are chosen at random once and
 * kept in preferences, so each install fires at its own steady time. thematicNotification checks a
 * saved date, the pull setting and the current time before enqueuing ThematicNotificationService.
 */
package com.SyleNex.chat.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.reminder.HomeWorkNudgeService;

import java.util.Calendar;
import java.util.Random;

public class NotificationAlarmManager {
    public static final String TYPE_WOD = "wod";
    public static final String TYPE_THEMATIC = "thematic";
    public static final String TYPE_WOD_EXAMPLE = "wod_example";
    public static final String TYEP_NINE_PM = "ninepm";
    /**
     * Hours are in 24-hour form for Calendar.HOUR_OF_DAY: 14 is 2 PM and 21 is 9 PM.
     */
    public static final int WOD_HOUR = 14;
    public static final int WOD_EXAMPLE_HOUR = 8;
    public static final int THEMATIC_HOUR = 20;
    public static final int THEMATIC_PULL_HOUR = 19;
    public static final int NINE_PM_HOUR = 21;
    public static final int NOTIFICATION_HOUR = 9;
    public static final int NOTIFICATION_MIN = 30;
    /**
     * Request codes keep each type's PendingIntent distinct, since the pull-type intents share a
     * target class and differ only in an extra, which PendingIntent matching ignores.
     */
    public static final int WOD_INTENT = 9955;
    public static final int WOD_EXAMPLE_INTENT = 9956;
    public static final int THEMATIC_INTENT = 9957;

    public static final int NINE_PM_INTENT = 1001;

    public static void cancelAlarm(String type, Context context) {
        if (context == null) {
            context = CAApplication.getApplication();
        }

        // An unknown type keeps request code 0 and looks up an alarm under that code.
        int intent = 0;
        if (TYPE_WOD.equalsIgnoreCase(type)) {
            intent = WOD_INTENT;
        } else if (TYPE_WOD_EXAMPLE.equalsIgnoreCase(type)) {
            intent = WOD_EXAMPLE_INTENT;
        } else if (TYPE_THEMATIC.equalsIgnoreCase(type)) {
            intent = THEMATIC_INTENT;
        } else if (TYEP_NINE_PM.equalsIgnoreCase(type)) {
            intent = NINE_PM_INTENT;
        }
        Log.i("PullService", "alarm cancel type = " + type);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;

        // The intent must match the one built in setAlarm for this type, including the target
        // class, or the lookup below finds nothing.
        if (TYEP_NINE_PM.equalsIgnoreCase(type)) {
            Intent notificationIntent = new Intent(context, HomeWorkNudgeService.class);
            notificationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so nothing is
            // cancelled when no alarm is registered.
            pendingIntent = PendingIntent.getBroadcast(context, intent, notificationIntent, PendingIntent.FLAG_NO_CREATE);

        } else {
            Intent notificationIntent = new Intent(context, PullNotificationReceiver.class);
            notificationIntent.putExtra("type", type);
            notificationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            pendingIntent = PendingIntent.getBroadcast(context, intent, notificationIntent, PendingIntent.FLAG_NO_CREATE);
        }

        if (pendingIntent != null) {
            // Cancelling both the alarm and the PendingIntent makes later FLAG_NO_CREATE lookups
            // return null, so setAlarm sees no running alarm.
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Sets a daily repeating alarm for the given type.
     *
     * @param type for which type we have to set
     */
    public static void setAlarm(String type, Context context) {
        if (context == null)
            context = CAApplication.getApplication();


        int hour = -1;
        int minute = 0;
        int intent = 0;
        if (TYPE_WOD.equalsIgnoreCase(type)) {
            hour = WOD_HOUR;
            // -1 means no minute has been stored yet; the random value from 0 to 59 is saved so
            // every later call reuses it.
            minute = Preferences.get(context, "WOD_TIME_MINUTE", -1);
            if (minute == -1) {
                Random r = new Random();
                int random = r.nextInt(60);
                minute = random;
                Preferences.put(context, "WOD_TIME_MINUTE", minute);
            }
            intent = WOD_INTENT;
        } else if (TYPE_WOD_EXAMPLE.equalsIgnoreCase(type)) {
            hour = WOD_EXAMPLE_HOUR;
            minute = Preferences.get(context, "WOD_EXAMPLE_TIME_MINUTE", -1);
            if (minute == -1) {
                Random r = new Random();
                int random = r.nextInt(60);
                minute = random;
                Preferences.put(context, "WOD_EXAMPLE_TIME_MINUTE", minute);
            }
            intent = WOD_EXAMPLE_INTENT;
        } else if (TYPE_THEMATIC.equalsIgnoreCase(type)) {
            // The thematic pull fires in the 19:xx hour, using the same stored minute that
            // thematicNotification compares against at 20:xx.
            hour = THEMATIC_PULL_HOUR;
            minute = Preferences.get(context, "THEMATIC_TIME_MINUTE", -1);
            if (minute == -1) {
                Random r = new Random();
                int random = r.nextInt(60);
                minute = random;
                Preferences.put(context, "THEMATIC_TIME_MINUTE", minute);
            }
            intent = THEMATIC_INTENT;
        } else if (TYEP_NINE_PM.equalsIgnoreCase(type)) {
            hour = NINE_PM_HOUR;
            // The nudge minute has no random default; an unset value means 21:00.
            minute = Preferences.get(context, "HOMEWORK_NUDGE_TIME", 0);
            intent = NINE_PM_INTENT;
        }


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;

        if (TYEP_NINE_PM.equalsIgnoreCase(type)) {
            Intent notificationIntent = new Intent(context, HomeWorkNudgeService.class);
            notificationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // Probe for an existing alarm without creating one.
            boolean alarmUp = (PendingIntent.getBroadcast(context, intent, notificationIntent, PendingIntent.FLAG_NO_CREATE) != null);
            if (alarmUp) {
                Log.i("PullService", type + " Alaram already running! hour = " + hour + " minute = " + minute);
                // The reset preference starts true, so the first call that finds a running alarm
                // cancels and re-creates it once; every later call leaves the existing alarm
                // alone.
                if (Preferences.get(context, "RESET_NINE_PM_ALARM_MANAGER", true)) {
                    Preferences.put(context, "RESET_NINE_PM_ALARM_MANAGER", false);
                    cancelAlarm(TYEP_NINE_PM, context);
                } else {
                    return;
                }
            }
            pendingIntent = PendingIntent.getBroadcast(context, intent, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            Intent notificationIntent = new Intent(context, PullNotificationReceiver.class);
            notificationIntent.putExtra("type", type);
            notificationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            boolean alarmUp = (PendingIntent.getBroadcast(context, intent, notificationIntent, PendingIntent.FLAG_NO_CREATE) != null);
            if (alarmUp) {
                Log.i("PullService", type + " Alaram already running! hour = " + hour + " minute = " + minute);
                // wod and wod_example each get one re-registration over an existing alarm, tracked
                // by their own reset preference; thematic, and these two after their reset, return
                // without changes.
                if (TYPE_WOD.equalsIgnoreCase(type) && Preferences.get(context, "RESET_PULL_WOD_ALARM_MANAGER", true)) {
                    Preferences.put(context, "RESET_PULL_WOD_ALARM_MANAGER", false);
                } else if (TYPE_WOD_EXAMPLE.equalsIgnoreCase(type) && Preferences.get(context, "RESET_PULL_WOD_EXAMPLE_ALARM_MANAGER", true)) {
                    Preferences.put(context, "RESET_PULL_WOD_EXAMPLE_ALARM_MANAGER", false);
                } else {
                    return;
                }
            }
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras.
            pendingIntent = PendingIntent.getBroadcast(context, intent, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The first trigger is today at hour:minute, or tomorrow if that time has already passed.
        // Called at 22:00 for wod (14:xx), the first delivery comes tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        Log.i("PullService", "alarm set type = " + type + " hour = " + hour + " minute = " + minute);

        try {
            if (Build.VERSION.SDK_INT >= 19) {
                // From API 19 the system may shift the inexact repeating trigger, so the first
                // delivery and each later one can come somewhat after hour:minute.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    public static void thematicNotification(Context context) {
        try {
            String dateCurrent = CAUtility.getFormattedDate(Calendar.getInstance().getTime().getTime());
            // An OFFLINE_THEMATIC_DATE equal to today's formatted date stops the method, limiting
            // it to days without that mark.
            String saveDate = Preferences.get(context, "OFFLINE_THEMATIC_DATE", "-1");
            CALogUtility.i("ThematicService", "thematicNotification dateCurrent = " + dateCurrent + " saveDate = " + saveDate);
            if (dateCurrent.equalsIgnoreCase(saveDate)) {
                return;
            }

            String currentTimeStr;
            boolean isNotificationShow = false;
            // Check the timing criteria if is a good time for a notification or not
            if (!CAUtility.isPullEnabled(context, TYPE_THEMATIC)) {
                return;
            }
            // Uses the same key as setAlarm, so the alarm minute and this check agree; if neither
            // has run yet, a minute is chosen and stored here.
            int thematicTimeMinute = Preferences.get(context, "THEMATIC_TIME_MINUTE", -1);
            if (thematicTimeMinute == -1) {
                Random r = new Random();
                thematicTimeMinute = r.nextInt(60);
                Preferences.put(context, "THEMATIC_TIME_MINUTE", thematicTimeMinute);
            }
            currentTimeStr = CAUtility.getFormattedTime(Calendar.getInstance().getTime().getTime());
            // The regex splits on '-' or ':', so if the formatted time is 20:37 the parts are 20
            // and 37; a non-numeric part makes Integer.valueOf throw, which the outer catch
            // absorbs.
            String[] splitCurrentTime = currentTimeStr.split("-|\\:");
            if (splitCurrentTime.length >= 2) {
                CALogUtility.i("ThematicService", "thematicNotification Hour = " + splitCurrentTime[0] + " minute = " + splitCurrentTime[1]);
                if (CAUtility.isValidString(splitCurrentTime[0])) {
                    int currentHour = Integer.valueOf(splitCurrentTime[0]);
                    // Any time after the 8 PM hour qualifies.
                    if (currentHour > 20) {
                        isNotificationShow = true;
                    } else if (currentHour == 20) {
                        if (CAUtility.isValidString(splitCurrentTime[1])) {
                            // With a stored minute of 40, 20:35 passes because 35 + 5 = 40, while
                            // 20:34 does not; any hour before 20 never passes.
                            int currentMin = Integer.valueOf(splitCurrentTime[1]);
                            // If current time is bigger than selected thematicTimeMinute. Just added buffer of 5 min
                            if (currentMin + 5 >= thematicTimeMinute) {
                                isNotificationShow = true;
                            }
                        }

                    }
                }
            }
            if (isNotificationShow) {
                Intent internetIntent = new Intent();
                internetIntent.putExtra("isNotificationShow", isNotificationShow);
                // Only the decision is passed on; ThematicNotificationService receives the true
                // flag as an extra.
                ThematicNotificationService.enqueueWork(context, internetIntent);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

}
