/*
 * Builds a weekly Sunday reminder that lists the user's new revision words and hands it to
 * CAChatNotificationService as an offline chat broadcast. scheduleNextSunday arms the
 * "notificationJobScheduler" job, and so does each run of onHandleWork that passes the enable and
 * same-day checks. The job gets a five-minute window that starts at the delay from
 * getMillisecondsForNextSunday, so one Sunday run re-arms the next. onHandleWork needs at least
 * five new words. It then picks one of three title and subtitle variants at random and packs
 * message, title and subtitle as JSON inside a Bundle.
 */
package com.SyleNex.chat.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAJobDispatcherService;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.WordDetails;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SundayNotificationService extends CAJobIntentService {


    /**
     * Queues work under job id 1027. Any failure to enqueue is swallowed and printed only when
     * debug mode is on.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, SundayNotificationService.class, 1027, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    /** Arms the job that runs this service next Sunday at 9:30 (the app's start and a reboot arm it). */
    public static void scheduleNextSunday(Context context) {
        // Converts the delay to whole seconds and drops any remainder. The job may then run
        // anywhere from that delay to 300 seconds later.
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(getMillisecondsForNextSunday());
        CAJobDispatcherService.scheduleJob(context, "notificationJobScheduler", false, false, true, seconds, seconds + (5 * 60));
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {

        // The preference is read as a string. When it was never set, the default "false" makes the
        // run return at once, so nothing happens until it holds some other value.
        String isAlarmOn = Preferences.get(getApplicationContext(), "IS_SUNDAY_NOTIFICATION_ENABLE", "false");

        if ("false".equalsIgnoreCase(isAlarmOn)) {
            return;
        }

        // Today's date, as formatted by CAUtility, is compared with the last stored one, so at
        // most one run per calendar date gets past this check.
        String currentDateMillis = CAUtility.getFormattedDate(Calendar.getInstance().getTime().getTime());
        String oldDate = Preferences.get(getApplicationContext(), "SUNDAY_NOTIFICATION_SHOW_DATE", "-1");
        //if user has already seen notification based on date
        if( oldDate.equalsIgnoreCase(currentDateMillis) ) {
            return;
        }

        // The date is stored before the word count is checked. A day with fewer than five words is
        // therefore still marked as handled, and a second run that day returns early.
        Preferences.put(getApplicationContext(), "SUNDAY_NOTIFICATION_SHOW_DATE", currentDateMillis);

        //time difference in milliseconds
        long differenceInTimeMillis = getMillisecondsForNextSunday();

        //converting time difference in seconds for set alarm
        differenceInTimeMillis = TimeUnit.MILLISECONDS.toSeconds(differenceInTimeMillis);

        //set alarm to next sunday
        CAJobDispatcherService.scheduleJob(getApplicationContext(), "notificationJobScheduler", false, false, true, (int) differenceInTimeMillis, (int) differenceInTimeMillis + (5 * 60));

        /*
        get count of new words and their word text
         */
        ArrayList<WordDetails> _wordDetails = WordDetails.getAllNewWordList("revision");

        // Re-arming has already happened above, so the weekly chain continues even when no
        // notification is shown. Variant 0 below reads the first three words by index, and this
        // five-word minimum keeps that in range.
        int wordCount = _wordDetails.size();

        /*
        no notification with fewer than 5 new words
        */
        if (wordCount < 5) {
            return;
        }

        String notificationMessageget = getString(R.string.notification_helpline_message);

        String username = Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "user");

        String emailIdUser = UserEarning.getUserId(getApplicationContext());

        // Uses an empty name when the stored first name is the default "user", one of the listed
        // placeholder values, or a substring of the user id. The empty string then flows into
        // every format call below.
        if ("user".equalsIgnoreCase(username) || "unknown".equalsIgnoreCase(username) || "alex".equalsIgnoreCase(username) || emailIdUser.contains(username)) {
            username = "";
        }

        /*
        creating a text listing every new word on its own line
         */
        StringBuffer stringBuffer = new StringBuffer();

        // Builds the message body with one word per line, each followed by a newline, so the text
        // ends with a trailing newline.
        for (WordDetails wordDetails : _wordDetails) {
            stringBuffer.append(wordDetails.word);

            stringBuffer.append("\n");
        }


        // The message resource is filled by position with name, word count and word list, in that
        // order.
        String notificationMessage = String.format(Locale.US, notificationMessageget, username, wordCount, stringBuffer.toString());

        String notificationTitle = null;
        String notificationSubtext = null;

        //generate random number b/wn 0 and 2, either one will be t1,t2 or t3
        int l = new Random().nextInt(3);

        String title, subtitle;

        // nextInt(3) yields 0, 1 or 2, which picks one of three resource pairs. Variant 0 adds the
        // name with a trailing ", " when it is present: the name Sam with 7 words passes "Sam, "
        // and 7. Without a name, an empty string is passed in its place.
        if (l == 0) {
            title = getString(R.string.notification_title1);
            subtitle = getString(R.string.notification_subtitle1);

            //if valid username exist insert that else do not
            if (CAUtility.isValidString(username)) {
                title = String.format(Locale.US, title, username + ", ", wordCount);
            } else {
                title = String.format(Locale.US, title, username, wordCount);
            }

            StringBuffer stringWords = new StringBuffer();
            // Joins the first three words as "a, b, c" and leaves out the separator after the last
            // one (i == 2).
            for (int i = 0; i < 3; i++) {
                stringWords.append(_wordDetails.get(i).word);

                if (i != 2) {
                    stringWords.append(", ");
                }
            }
            subtitle = String.format(Locale.US, subtitle, stringWords.toString());
        } else if (l == 1) {
            // Variant 1 formats only the name into its title, in the same way, and uses its
            // subtitle unformatted.
            title = getString(R.string.notification_title2);
            subtitle = getString(R.string.notification_subtitle2);
            if (CAUtility.isValidString(username)) {
                title = String.format(Locale.US, title, username + ", ");
            } else {
                title = String.format(Locale.US, title, username);
            }

        } else {
            // Variant 2 ignores the name, puts only the word count into the title and uses its
            // subtitle as is.
            title = getString(R.string.notification_title3);
            subtitle = getString(R.string.notification_subtitle3);

            title = String.format(Locale.US, title, wordCount);
        }


        // Both strings go through CAUtility.toCamelCaseWord after formatting, so the inserted name
        // and words are converted too.
        notificationTitle = CAUtility.toCamelCaseWord(title);
        notificationSubtext = CAUtility.toCamelCaseWord(subtitle);


        try {
            Bundle bundle = new Bundle();
            // The id is the current time in milliseconds, which gives each Sunday notification its
            // own id.
            bundle.putString("id", "" + Calendar.getInstance().getTimeInMillis());
            // msg carries the full word list, nt the title and nm the subtitle, with t set to
            // regular and task empty. All of it is serialized into the message string.
            JSONObject json = new JSONObject();
            json.put("msg", notificationMessage);
            json.put("task", "");
            json.put("t", "regular");
            json.put("nt", notificationTitle);
            json.put("nm", notificationSubtext);
            bundle.putString("message", json.toString());
            bundle.putBoolean("offline", true);
            bundle.putString("broadcast_type", "sundayNotification");

            Intent chatNotificationServiceIntent = new Intent();
            chatNotificationServiceIntent.putExtra("EXTRA_REPLY_KEY", bundle);
            // Any exception while building or enqueuing the payload is swallowed, so the
            // notification is lost, but the next Sunday job has already been armed above.
            CAChatNotificationService.enqueueWork(getApplicationContext(), chatNotificationServiceIntent);

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /*
        calculate time difference in milliseconds b/wn now and next
        Sunday at 9:30
         */
    public static long getMillisecondsForNextSunday() {

        //current time
        final Calendar calendarNow = Calendar.getInstance();

        //next Sunday at 9:30
        final Calendar calendarNextNotificationTime = Calendar.getInstance();
        int dayOfTheWeek = calendarNextNotificationTime.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so 8 minus it always lands on the
        // coming Sunday. Wednesday (4) adds 4 days and Saturday (7) adds 1. Sunday itself adds 7,
        // which skips today even before 9:30.
        int daysToadd = 8 - dayOfTheWeek;
        calendarNextNotificationTime.add(Calendar.DATE, daysToadd);

        // Only hour and minute are set, so seconds and milliseconds keep their current values.
        // Wednesday 14:00 gives Sunday 9:30, 3 days 19.5 hours ahead, which is 329,400 seconds.
        // The result ranges from about 9.5 hours (late Saturday) to about 7 days 9.5 hours (just
        // after Sunday midnight).
        calendarNextNotificationTime.set(Calendar.HOUR_OF_DAY, 9);
        calendarNextNotificationTime.set(Calendar.MINUTE, 30);

        //time difference in milliseconds
        long differenceInTimeMillis = calendarNextNotificationTime.getTime().getTime() - calendarNow.getTime().getTime();

        return differenceInTimeMillis;

    }
}
