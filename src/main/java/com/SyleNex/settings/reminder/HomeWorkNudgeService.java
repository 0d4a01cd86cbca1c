/*
 * Runs as a broadcast receiver that posts a daily evening nudge and keeps a background job
 * rescheduled toward 9 pm. The nudge is either a plain homework reminder or a stylized attendance
 * reward notice. onReceive first returns if NINE_PM_SAVED_DATE already equals today. When fired by
 * the job before 21:00, it reschedules the job for the remaining hours and stops. Otherwise it
 * picks an eligibility check by the IS_USER_TAGGED preference and calls showNudgeNotification,
 * which saves today's date once it posts, then reschedules the job about a day ahead. The
 * attendance streak JSON in ATTENDENCE_STREEK_INFO decides the nudge type, the reward day and its
 * wording.
 */
package com.SyleNex.settings.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.SyleNex.chat.general.CAChatGeneral;
import com.SyleNex.chat.support.NotificationAlarmManager;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAJobDispatcherService;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkNudgeService extends WakefulBroadcastReceiver {
    /**
     * Used both as the notification id and as the pending intent request code, so each nudge
     * replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 438976428;
    /**
     * Hours past 21:00 when a job-triggered run passed the hour check; it stays 0 otherwise and
     * shortens the next scheduling delay.
     */
    public int hoursAfterNine;
    public boolean isFromJob;
    /**
     * Starts as "hw" and is switched to "attendence" by showNudgeNotification when the user has
     * not attended today; it is not switched back on this instance.
     */
    public String nudgeType;
    public FirebaseAnalytics analytics;
    public Context appContext;

    public HomeWorkNudgeService(){
        nudgeType = "hw";
    }
    /**
     * Keeps the given context so resetNudge can be called without a prior onReceive.
     */
    public HomeWorkNudgeService(Context appcontext){
        nudgeType = "hw";
        appContext = appcontext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        String dateCurrent = CAUtility.getFormattedDate(date.getTime());
        // Holds the date written when a nudge is posted, or on day zero; a match below means today
        // is already handled.
        String dateSaved = Preferences.get(context, "NINE_PM_SAVED_DATE", "-1");
        if(intent != null) {
            isFromJob = intent.getBooleanExtra("isFromJob", false);
        }
        if(CAUtility.isDebugModeOn) {
            Log.i("CAJobDispatcherService", "dateCurrent = " + dateCurrent + " dateSaved = " + dateSaved);
        }
        //time check
        if(dateSaved.equalsIgnoreCase(dateCurrent)) {
            // Today is already handled, so nothing is shown and no job is rescheduled from here.
            return;
        } else {
            if(isFromJob) {
                try {
                    // Hour and minute of the current time
                    String formattedTime = CAUtility.getFormattedTime(Calendar.getInstance().getTime().getTime());
                    // Splits on either a hyphen or a colon and takes the first piece as the hour,
                    // e.g. "18:40" gives "18".
                    String[] timeValues = formattedTime.split("-|\\:");
                    if(timeValues.length >= 2) {
                        CALogUtility.i("PullService", "isNineNotification timeValues[0] = " + timeValues[0] + " timeValues[1] = " + timeValues[1]);
                        String hour = timeValues[0];
                        if (CAUtility.isValidString(hour)) {
                            int result = Integer.valueOf(hour);
                            if(21 > result) {
                                try {
                                    // Before 21:00 the job is pushed to 9 pm. At hour 18 the delay
                                    // is (21 - 18) x 60 x 60 = 10800 seconds, which is also used
                                    // as the interval, and the method returns without any
                                    // notification.
                                    int delay = 21 - result;
                                    delay *= 60;
                                    delay *=  60;
                                    int interval = delay;
                                    CAJobDispatcherService.scheduleJob(context, "ninePmJobScheduler", false, false, true, delay, interval);
                                    return;
                                } catch (Exception e) {
                                    if(CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // At or after 21:00 the run falls through to show the nudge; at
                                // hour 22 this stores 1.
                                hoursAfterNine = result - 21;
                            }
                        }
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Get firebase analytics instance.
        analytics = FirebaseAnalytics.getInstance(context);
        // Replaces any context from the constructor with the application context, which the checks
        // and notification below use.
        appContext = context.getApplicationContext();
        String hwenabled = Preferences.get(context, "SHOULD_SHOW_HOMEWORK_NUDGE", "true");

        if(hwenabled.equalsIgnoreCase("true")) {
            // A tagged user ("1") is checked by homework-bonus rules; any other value, including
            // the "2" default, gets the general check.
            if(Preferences.get(appContext,"IS_USER_TAGGED","2").equals("1")){
                if(shouldShowHomeWorkNudge(appContext)) {
                    showNudgeNotification(appContext, dateCurrent);
                }
            } else {
                if(shouldShowNudge(appContext)) {
                    showNudgeNotification(appContext, dateCurrent);
                }
            }
        }
        try {
            // Reschedules the job whether or not a nudge was shown. With hoursAfterNine 1 the
            // delay is 23 x 3600 = 82800 seconds; with the default 0 it is a full 86400.
            int delay = (24 - hoursAfterNine);
            delay *= 60;
            delay *=  60;
            int interval = delay;
            CAJobDispatcherService.scheduleJob(context, "ninePmJobScheduler", true, false, true, delay, interval);
        } catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        completeWakefulIntent(intent);
    }

    /**
     * Sets the "ninepm" alarm using the stored appContext, so it needs the context constructor or
     * an earlier onReceive.
     */
    public void resetNudge() {
        NotificationAlarmManager.setAlarm("ninepm", appContext);
    }
    /**
     * Without an organization id it returns true; otherwise the shared homeworknudge setting
     * decides.
     */
    public final boolean shouldShowNudge(Context appContext) {
        Defaults defaults = Defaults.getInstance(appContext);
        boolean showNotification = true;
        if(defaults.organizationId != 0) {
            showNotification = CAUtility.shouldShowNotification("homeworknudge",appContext);
        }else{
            return showNotification;
        }
        return showNotification;
    }

    public final void showNudgeNotification(Context context, String currentDate) {
        // Day-zero users get no nudge, but today's date is saved so later broadcasts today return
        // early.
        if(CAUtility.isADayZeroUserByDate(context)){
            Preferences.put(context, "NINE_PM_SAVED_DATE", currentDate);
            return;
        }
        boolean isNotificationEnabled = Preferences.get(context, "IS_BROADCAST_NOTIFICATION_ENABLED", true);
        // Returns without saving the date, so another broadcast later the same day checks again.
        if(!isNotificationEnabled){
            return;
        }
        // A failure while logging is caught so it cannot stop the notification from being posted.
        try{
            if (analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("notifId", "101");
                bundle.putString("notificationType", "9pmNudge");
                bundle.putString("notificationMode", "offline");
                analytics.logEvent("HelplineMessageShown", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, NewMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHomeWorkNudgeClicked", true);

        // An unattended day turns this into an attendance nudge, which adds the
        // showAttendedncepopup extra for the opened activity.
        if(!isAttendedToday(context)){
            nudgeType = "attendence";
        }

        if(nudgeType.equals("attendence")){
            bundle.putBoolean("showAttendedncepopup", true);
        }

        intent.putExtras(bundle);
        // Leaving here skips both the notification and the saved date.
        if(context.getResources() == null){
            return;
        }
        String text = context.getResources().getString(R.string.homework_reminder_message);
        if(Defaults.getInstance(context).organizationId != 0) {
            String messageToSend = context.getString(R.string.homework_reminder_message_b2b);
            // For organizations the hour count is 24 minus the hundreds of the configured time: a
            // value of 2100 gives 24 - 21 = 3.
            int timeInHrs = 24 - (CAUtility.getNotificationTimeTime(this.appContext, "homeworknudgeTime") / 100);
            text = String.format(Locale.US, messageToSend, String.valueOf(timeInHrs));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The parent stack lets back navigation from NewMainActivity follow its declared parents.
        // FLAG_CANCEL_CURRENT drops any older pending intent with this request code so the new
        // extras are delivered.
        PendingIntent pendingIntent = TaskStackBuilder.create(context).addParentStack(NewMainActivity.class).addNextIntent(intent).getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_CANCEL_CURRENT);
        Bitmap bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "Homework Reminder")
                .setContentTitle("HOMEWORK")
                .setContentText(text)
                .setColor(ContextCompat.getColor(context, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(bitmap)
                .setContentIntent(pendingIntent);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }

        // Reward day index in 0 to 6, taken from the streak.
        int currentDay = getCurrentDay(appContext);
        JSONObject jsonObject = null;
        // Reward table keyed d0 to d6. For day 3 the default gives points 0 and coins 50, so the
        // shown amount becomes 50. A missing day key throws JSONException and leaves points at 0.
        String attendenceNudgeData = Preferences.get(context, "ATTENDENCE_POINTS_INFO", "{ \"d0\": { \"points\": 2, \"coins\": 0 }, \"d1\": { \"points\": 0, \"coins\": 20 }, \"d2\": { \"points\": 4, \"coins\": 0 }, \"d3\": { \"points\": 0, \"coins\": 50 }, \"d4\": { \"points\": 6, \"coins\": 0 }, \"d5\": { \"points\": 0, \"coins\": 100 }, \"d6\": { \"points\": 10, \"coins\": 200 } }");
        int points = 0;
        try {
            jsonObject = new JSONObject(attendenceNudgeData);
            jsonObject = jsonObject.getJSONObject("d"+currentDay);
            points = jsonObject.optInt("points");
            int coins = jsonObject.optInt("coins");
            points = points > 0 ? points : coins;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Base style for the stylized view; the message and background image keys are added below
        // by reward day.
        String notiStr = "{ \"msg\": \"" + "" + "\", \"endColor\": \"#129285\", \"nt\": \"Daily Bonus\", \"notifMsgClr\": \"#CCFFFF\", \"cn\": \"Multiplayer Challenge\", \"startColor\": \"#2d188f\", \"notifTtlClr\": \"#FFFFFF\", \"task\": \"" + "" + "\", \"ni_right_margin\": [20, 20, 20, 0], \"stylized\": true, \"t\": \"regular\", \"nbi\": \"" + "" + "\", \"notifBgdClr\": \"#2d188f\", \"ni\": null, \"notifWidth_right\": 1 }";
        try {
            jsonObject = new JSONObject(notiStr);
            String subtitle3 = context.getString(R.string.attendence_nudge_subtitle3);
            // Days 0, 2 and 4 advertise tickets (day 0 by default: "2 tickets"), day 6 uses the
            // fixed chest subtitle, and days 1, 3 and 5 advertise coins.
            if (currentDay == 0 || currentDay == 2 || currentDay == 4){
                jsonObject.put("nm", String.format(Locale.US, subtitle3, String.valueOf(points), "tickets"));
                jsonObject.put("background_imageBitmap", "noti_tickets");
            } else if(currentDay == 6){
                jsonObject.put("nm", context.getString(R.string.attendence_nudge_subtitle2));
                jsonObject.put("background_imageBitmap", "noti_chest");
            } else {
                jsonObject.put("nm", String.format(Locale.US, subtitle3, String.valueOf(points), "coins"));
                jsonObject.put("background_imageBitmap", "noti_coins");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only attendance nudges replace the standard layout with the stylized view; homework
        // nudges keep title and text.
        if(nudgeType.equals("attendence")){
            notificationBuilder.setContent(CAChatGeneral.showStylizedNotificationHW(context, jsonObject, bitmap));
        }

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id matches the builder's "Homework Reminder" id; creating an existing
            // channel again does not fail.
            notificationManager.createNotificationChannel(CAUtility.notificationChannel("Homework Reminder", "Homework Reminder", "Hello english helpline"));
        }
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        // Saved only after posting, so today's later broadcasts return early in onReceive.
        Preferences.put(context, "NINE_PM_SAVED_DATE", currentDate);
    }

    /**
     * Organizations defer to the shared setting. Otherwise the nudge shows only if the user earned
     * a homework bonus yesterday and today's attendance value is 0.
     */
    public final boolean shouldShowHomeWorkNudge(Context appContext){
        Defaults defaults = Defaults.getInstance(appContext);
        boolean showNotification = true;
        if(defaults.organizationId != 0) {
            showNotification = CAUtility.shouldShowNotification("homeworknudge",appContext);
        }else{
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            // Today is formatted before cal moves back a day, so the bonus lookup gets yesterday
            // and the attendance lookup gets today.
            String currentDate=sdf.format(cal.getTime());
            cal.add(Calendar.DATE, -1);
            DatabaseInterface databaseInterface = new DatabaseInterface(appContext);
            int rewardEarneduser = databaseInterface.getHomeWorkBonusUserEarning(UserEarning.getUserId(appContext),cal,Defaults.getInstance(appContext).fromLanguageId,Defaults.getInstance(appContext).toLanguageId);
            int attendedvalue = databaseInterface.getAttendenceDataForADate(currentDate);
            if(rewardEarneduser > 0 && attendedvalue == 0){
                return true;
            }else{
                return false;
            }
        }
        return showNotification;
    }

    /**
     * Formats yesterday as dd-MMM-yyyy, the pattern used for the attendance database lookup in
     * isStreakBroken.
     */
    public final String getYesterdayDate() {
        SimpleDateFormat postFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        String yDate = postFormat.format(cal.getTime());
        Log.d("DailyPOpup" , "yDate is " + yDate);
        return yDate;
    }

    /**
     * True only when the streak JSON's date equals today in dd-MM-yyyy; invalid JSON or a missing
     * date gives false.
     */
    public final boolean isAttendedToday(Context context) {
        String attendenceStr = Preferences.get(context, "ATTENDENCE_STREEK_INFO","{}");
        Log.d("STyleNotifHW" , "attendenceStr "+attendenceStr);

        boolean isAttended = false;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject( attendenceStr);
            String prevLogin = jsonObject.optString("date");

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            String currDate=sdf.format(cal.getTime());
            Log.d("STyleNotifHW" , "currDate is  " +currDate +" ; "+ prevLogin);
            if(currDate.equals(prevLogin)){
                isAttended = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isAttended;
    }

    /**
     * Returns the next streak day: the stored day plus one when the streak holds or today is
     * already the saved date, otherwise 0. Stored day 2 gives 3. Day 6 gives 7, which is over 6
     * and falls back to 0. A missing day gives -1 + 1 = 0.
     */
    public final int getCurrentDay(Context context) {
        String attendenceStr = Preferences.get(context, "ATTENDENCE_STREEK_INFO","{}");
        Log.d("STyleNotifHW" , "getCurrDay attendenceSTr is " + attendenceStr);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String currDate=sdf.format(cal.getTime());

        JSONObject jsonObject;
        int currdayCount = 0;

        try {
            jsonObject = new JSONObject( attendenceStr);
            int streek = jsonObject.optInt("day", -1);
            String prevLogin = jsonObject.optString("date");
            Log.d("STyleNotifHW" , "setting c urrday 0 " +prevLogin +" ; "+ currDate);
            if(isStreakBroken(context) && !prevLogin.equals(currDate)){
                Log.d("STyleNotifHW" , "IFFF " );
            } else {
                Log.d("STyleNotifHW" , "Elseee " );
                streek += 1;
                if(streek <= 6) {
                    currdayCount = streek;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("DailyPOpup" , "gtCurentDay " + currdayCount +" ; ");
        return currdayCount;
    }

    /**
     * Broken means no attendance was found for yesterday; a database error counts as maintained,
     * so it reports not broken.
     */
    public final boolean isStreakBroken(Context context) {
        DatabaseInterface databaseInterface = new DatabaseInterface(context);
        boolean isMaintained = false;
        Log.d("STyleNotifHW" , "Inside isUserStreekBroken is " );
        String yDate  = getYesterdayDate();
        Log.d("STyleNotifHW" , "yesDay is " + yDate);
        try{
            isMaintained = databaseInterface.checkIfAttendence(yDate);
        }catch (Exception e){
            CAUtility.printStackTrace(e);
            isMaintained = true;
        }
        Log.d("STyleNotifHW" , "isUserStreekBroken isMaintained  " + isMaintained);
        return !isMaintained;
    }

    /**
     * Returns the stored streak day as is, or 0 when the key is missing or the JSON is invalid.
     */
    public static int getStreekDay(Context context) {
        String attendenceStr = Preferences.get(context, "ATTENDENCE_STREEK_INFO","{}");

        JSONObject jsonObject;
        int day = 0;
        try {
            jsonObject = new JSONObject( attendenceStr);
            day = jsonObject.optInt("day");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("NudgeScreen" , "Inside getStreekDay "+ day);
        return day;
    }
}
