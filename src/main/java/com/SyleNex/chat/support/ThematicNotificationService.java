/*
 * Shows an offline thematic notification from the local database and keeps the
 * "thematicJobScheduler" job chained from run to run. onHandleWork first checks the broadcast
 * preference. It then applies a first-day check, which a server flag in the intent can override,
 * and a same-date check against a stored dd-MM-yyyy date. When a pending notification exists, it
 * either defers until the evening hour, or it enqueues the notification to
 * CAChatNotificationService, re-arms the job about a day later and has the database delete that
 * notification's data and mark its id. Last, it writes a summary of count, time and date into
 * preferences.
 */
package com.SyleNex.chat.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAJobDispatcherService;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ThematicNotificationService extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent work)
    {
        try
        {
            // Queues work under job id 1010, with enqueue failures printed only in debug mode.
            JobIntentService.enqueueWork(context, ThematicNotificationService.class, 1010, work);
        }
        catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {

        CAUtility.subcribeWithDaysSinceInstall(getApplicationContext());

        // hours past 21:00 when the notification is shown, used for the next schedule
        int hoursPastShowTime = 0;

        boolean isBroadcastOnFromServer = false;

        if(intent != null)
        {
            boolean isAlarmService = intent.getBooleanExtra("isAlarmService", false);
            CALogUtility.i("ThematicService", "isAlarmService = " + isAlarmService);
            // isNotificationShow lets the run pass the isADayZeroUser_12h check below, which
            // otherwise ends it. isAlarmService is only logged.
            isBroadcastOnFromServer = intent.getBooleanExtra("isNotificationShow", false);
        }


        // Broadcasts default to enabled when the preference was never set.
        boolean isBroadcastOn  = Preferences.get(ThematicNotificationService.this, "IS_BROADCAST_NOTIFICATION_ENABLED", true);

        if(!isBroadcastOn)
        {
            CALogUtility.i("ThematicService", "isBroadcastOn = " + isBroadcastOn);
            return;
        }

        if(CAUtility.isADayZeroUser_12h(getApplicationContext())&&!isBroadcastOnFromServer)
        {
            CALogUtility.i("ThematicService", "NotificationService  ADayZeroUser_12h");
            return;
        }

        if (Defaults.getInstance(getApplicationContext()).organizationId != 0)
        {
            CAApplication.setThematicNotificationAlarm(getApplicationContext());
        }

        String dateCurrent = formatDate(Calendar.getInstance().getTime().getTime());
        String saveDate = Preferences.get(getApplicationContext(), "OFFLINE_THEMATIC_DATE" , "-1");

        CALogUtility.i("ThematicService", "thematicNotification dateCurrent = " + dateCurrent + " saveDate = " +  saveDate);

        // Returns when the stored OFFLINE_THEMATIC_DATE equals today's dd-MM-yyyy date. This
        // method reads that preference but never writes it.
        if(dateCurrent.equalsIgnoreCase(saveDate))
        {
            return;
        }

        DatabaseInterface di = new DatabaseInterface(ThematicNotificationService.this);

        String fromLanguage = Defaults.getInstance(ThematicNotificationService.this).fromLanguage.toLowerCase(Locale.US);
        String data[] = di.getThematicNotificationData(fromLanguage);


        // The first two slots of the array hold the id and the message. When either is null,
        // nothing is shown and only the summary at the end is written.
        String id = data[0];
        String message = data[1];

        if(id != null && message != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("message", message);
            bundle.putBoolean("offline", true);
            bundle.putString("broadcast_type", "thematic");

            try {
                String time = CAUtility.getFormattedTime(Calendar.getInstance().getTime().getTime());

                // Splits the formatted time on '-' or ':' and takes the first field as the hour.
                // If parsing throws, the exception is caught and the notification is shown right
                // away.
                String hoursMins[] = time.split("-|\\:");

                if (hoursMins.length >= 2) {

                    CALogUtility.i("PullService" , "thematicNotification timeValues[0] = " + hoursMins[0] + " timeValues[1] = " +  hoursMins[1]);

                    if (CAUtility.isValidString(hoursMins[0])) {
                        int hours = Integer.valueOf(hoursMins[0]);
                        // Before hour 20, the run only reschedules itself for 20 minus the hour,
                        // in whole hours, and returns without showing anything. At 15:40 that is 5
                        // hours (18,000 seconds), so the next run comes near 20:40. If scheduling
                        // throws, execution falls through and the notification is shown now.
                        if (20 > hours) {
                            int diff = 20 - hours;

                            try {
                                CAJobDispatcherService.scheduleJob(getApplicationContext(), "thematicJobScheduler", false, false, true, diff * 60 * 60, diff * 60 * 60);
                                return;
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // From hour 20 on, the offset is measured from 21: hour 20 gives -1
                            // and hour 23 gives 2.
                            hours = hours - 21;
                            hoursPastShowTime = hours;
                        }
                    }
                }

            }
            catch (Exception e)
            {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            Intent chatNotificationServiceIntent = new Intent();
            chatNotificationServiceIntent.putExtra("EXTRA_REPLY_KEY", bundle);
            CAChatNotificationService.enqueueWork(getApplicationContext(), chatNotificationServiceIntent);

            try
            {
                // The next run comes after 24 minus the offset, in hours. That is 25 hours when
                // shown at 20:xx and 22 hours at 23:xx, both landing near 21:xx the next day. When
                // the hour could not be read, it is 24 hours.
                CAJobDispatcherService.scheduleJob(getApplicationContext(), "thematicJobScheduler", false, false, true, (24 - hoursPastShowTime) * 60 * 60, (24 - hoursPastShowTime) * 60 * 60);
            }
            catch (Exception e)
            {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            /*
            delete the shown notification's icon and data and set status 1
             */
            di.deleteThematicNotificationIcon(fromLanguage, getFilesDir() + "/Chat Support/");
            // Together with the icon deletion just above, which uses the same Chat Support folder
            // as the downloader, this clears the language's thematic data. Status 1 is then set on
            // the id that was shown.
            di.deleteThematicNotification(fromLanguage);
            di.setThematicOfflineNotificationStatus(id, 1, fromLanguage);
        }

        try {
            // The summary is written on every run that gets past the date check, whether or not a
            // notification was shown.
            String count = String.valueOf(di.getThematicNotificationCount(Defaults.getInstance(getApplicationContext()).fromLanguage));

            // The time text is "8:" plus the stored NOTIFICATION_TIME_MINUTE plus "PM", so minute
            // 15 gives "8:15PM". It is only a display string and is not used for scheduling here.
            String time = "8:" + Preferences.get(getApplicationContext(), "NOTIFICATION_TIME_MINUTE", -1) + "PM";

            String day = formatDate(Calendar.getInstance().getTime().getTime());

            String value = "Count:" + count + " ,Time:" + time + " ,Day:" + day;

            // Stored as, for example, "Count:3 ,Time:8:15PM ,Day:" followed by today's dd-MM-yyyy
            // date.
            Preferences.put(getApplicationContext(), "OFFLINE_THEMATIC_DETAILS" , value);
        }
        catch (Exception e)
        {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats epoch milliseconds as dd-MM-yyyy in the US locale, creating a new SimpleDateFormat
     * on each call so that no formatter state is shared.
     */
    public final String formatDate(long time) {
        Date date = new Date();
        date.setTime(time);
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        return format.format(date);
    }
}
