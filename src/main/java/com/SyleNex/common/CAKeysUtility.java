/*
 * Keeps a user's key balance in step with activity results and a timed refill, using one JSON
 * config read from the KEY_USER_KEYS_DETAILS preference and the UserKeysDB ledger. Results go
 * through isLevelPassed, which picks a pass mark by level band, and a failed attempt is written to
 * the ledger as a DEBIT of -1. Refills run as a chain: replenishKeySchedule starts a timer and a
 * job when none is running and otherwise queues the request as a pending count, and replenishKeys
 * credits one key once the timer's stored time has passed, clears the running flag and schedules
 * the next queued timer. Both share the running flag, the pending count, the timer counter and the
 * per-counter detail JSON in Preferences. The other methods read further config values, post a
 * refill notification and push one ledger entry to the server on a background thread.
 */
package com.SyleNex.common;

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

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAJobDispatcherService;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.UserKeysDB;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAKeysUtility {

    /**
     * Used both as the PendingIntent request code and as the notify id, so each new refill
     * notification replaces the one before it.
     */
    public static final int NOTIFICATION_ID = 438976434;

    /**
     * Labels stored with ledger entries to say what earned or spent a key; type_replenish and
     * type_replenish_temp hold the same text, so entries written with either look alike.
     */
    public static String type_lesson_exit = "LESSON";
    public static String type_conversation_exit = "CONVERSATION";
    public static String type_jumble_exit = "JUMBLE";
    public static String type_sangria_exit = "SANGRIA";
    public static String type_replenish = "REPLENISH";
    public static String type_replenish_temp = "REPLENISH";

    public static String referal_replenish = "REPLENISH_REFERRAL";
    public static String free_replenish = "REPLENISH_FREE";
    public static String purchase_replenish = "REPLENISH_PURCHASE";
    public static String revision_replenish = "REPLENISH_REVISION";

    public static String type_one_time = "INITIAL";


    /**
     * Direction passed to UserKeysDB.awardKey alongside the signed key count.
     */
    public static String CREDIT = "CREDIT";
    public static String DEBIT = "DEBIT";



    /**
     * Awards the configured one_time_keys once per install, defaulting to 0 keys when the config
     * lacks that field.
     */
    public static void awardInitialKeys(Context context) {
        boolean isOneTimeKeysAwarded = Preferences.get(context,"KEY_IS_ONE_TIME_KEYS_AWARDED",false);
        if (isOneTimeKeysAwarded)
            return;
        try {
            // The flag is set before the award and cleared again only when awardKey returns a
            // negative status, so a failed write lets a later call retry. If the config text fails
            // to parse, the flag stays set and no retry happens.
            Preferences.put(context, "KEY_IS_ONE_TIME_KEYS_AWARDED", true);
            JSONObject keysDetails = new JSONObject(Preferences.get(context, "KEY_USER_KEYS_DETAILS", "{}"));
            int keysAwarded = keysDetails.optInt("one_time_keys", 0);
            Log.d("REPlenishKeysAward", "Isnide replenishKeys " + isOneTimeKeysAwarded + ": " + keysAwarded);
            UserKeysDB.getAllKeysData();
            long dSt = UserKeysDB.awardKey(type_one_time, keysAwarded, CREDIT, "");
            Log.d("REPlenishKeysAward", "replenishKeys dSt " + dSt);
            if (dSt < 0) {
                Preferences.put(context, "KEY_IS_ONE_TIME_KEYS_AWARDED", false);
            }
            UserKeysDB.getAllKeysData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the attempt passes, meaning the user keeps the key; nothing is credited
     * here. On a failed attempt a DEBIT of -1 tagged with identifier is written under the activity
     * label.
     */
    public static boolean awardKeyIfNeeded(Context context, int questionCount, String identifier, int score, int totalScore, String activity_type, int levelNumber, String activity) {
        Log.d("NewFeatureKey", "Isndie awardKeysIfNeded " + questionCount);
        // Each finished key activity counts: the ways to win keys (get_keys) are chosen by this count.
        Preferences.put(context, "KEY_ACTIVITY_ATTEMPT_COUNT", Preferences.get(context, "KEY_ACTIVITY_ATTEMPT_COUNT", 0) + 1);
        boolean isAwarded = false;
        boolean isPassed = isLevelPassed(context, questionCount, score, totalScore, activity_type, levelNumber);
        if (!isPassed) {
            UserKeysDB.getAllKeysData();
            long dSt = UserKeysDB.awardKey(activity, -1, DEBIT, identifier);
            Log.d("NewFeatureKey", "dSt " + dSt);
            UserKeysDB.getAllKeysData();
        } else {
            isAwarded = true;
        }
        UserKeysDB.getAllKeysData();


        return isAwarded;
    }



    /**
     * Scans the bands under key_retain_percentage for activity_type and uses only the first band
     * whose start..end range holds level. No matching band, a missing type or unparsable config
     * all give false, which the caller treats as a failed attempt.
     */
    public static boolean isLevelPassed(Context context, int questionCount, int score, int totalScore, String activity_type, int level) {


        boolean isLevelPassed = false;
        try {
            JSONObject keysDetails = new JSONObject(Preferences.get(context, "KEY_USER_KEYS_DETAILS", "{}"));
            JSONObject passingPercentageJsonObject = keysDetails.getJSONObject("key_retain_percentage");
            JSONArray activity_typeJsonArray = passingPercentageJsonObject.getJSONArray(activity_type);
            for (int i = 0; i < activity_typeJsonArray.length(); i ++ ) {
                JSONObject jsonObject = activity_typeJsonArray.getJSONObject(i);
                int start = jsonObject.getInt("start");
                int end = jsonObject.getInt("end");
                int perc = jsonObject.getInt("perc");
                if (level >= start && level <= end) {
                    // The product is taken as an int and the ceiling rounds the mark up, e.g. perc
                    // 60 with totalScore 7 gives 420 / 100 = 4.2, so 5 is needed and a score of 4
                    // fails.
                    int passingScore = (int) Math.ceil(perc * totalScore / 100.0f);
                    if (score >= passingScore) {
                        isLevelPassed = true;
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isLevelPassed;
    }

    /**
     * Same band lookup as isLevelPassed but returns the band's perc itself; a unit outside every
     * band, or any JSON error, returns 0 rather than the last perc read.
     */
    public static int getPassingPercentPerTypeAndunit(Context context, String type, int unit) {
        try {
            int perc = 0;
            JSONObject keysDetails = new JSONObject(Preferences.get(context, "KEY_USER_KEYS_DETAILS", "{}"));
            JSONObject passingPercentageJsonObject = keysDetails.getJSONObject("key_retain_percentage");
            Log.d("PassingKeys", "key_retain_percentage is " + passingPercentageJsonObject);
            JSONArray activity_typeJsonArray = passingPercentageJsonObject.getJSONArray(type);
            for (int i = 0; i < activity_typeJsonArray.length(); i++) {
                JSONObject jsonObject = activity_typeJsonArray.getJSONObject(i);
                int start = jsonObject.getInt("start");
                int end = jsonObject.getInt("end");
                perc = jsonObject.getInt("perc");
                if (unit >= start && unit <= end) {
                    return perc;
                }
            }

        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }



    /**
     * Returns the data array of the first get_keys band containing currentUnit, or an empty array
     * when no band matches or the config can't be read, so callers can loop without a null check.
     */
    public static JSONArray getKeysWinMethods(Context context, int currentUnit) {
        JSONArray keysJsonArray = new JSONArray();
        try {
            JSONObject keysDetails = new JSONObject(Preferences.get(context, "KEY_USER_KEYS_DETAILS", "{}"));
            JSONArray passingPercentageJsonObject = keysDetails.getJSONArray("get_keys");
            Log.d("CarousalKeys", currentUnit + " get_keys " + passingPercentageJsonObject);
            for (int i = 0; i < passingPercentageJsonObject.length(); i++) {
                JSONObject jsonObject = passingPercentageJsonObject.getJSONObject(i);
                int start = jsonObject.getInt("start");
                int end = jsonObject.getInt("end");
                if (currentUnit >= start && currentUnit <= end) {
                    keysJsonArray = jsonObject.getJSONArray("data");
                    break;
                }
            }

        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return keysJsonArray;
    }


    /**
     * Falls back to 3 when max_keys is absent or the stored config text isn't valid JSON.
     */
    public static int getMaxHoldableKeys(Context context) {
        int maxHoldableKeys = 3;
        try {
            JSONObject keysDetails = new JSONObject(Preferences.get(context, "KEY_USER_KEYS_DETAILS", "{}"));
            maxHoldableKeys = keysDetails.getInt("max_keys");
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return maxHoldableKeys;
    }


    /**
     * Takes 20% of kpoints rounded up and returns 5 when that exceeds 3, else 3; e.g. kpoints 10
     * gives 2 and so 3 keys, kpoints 20 gives 4 and so 5 keys.
     */
    public static int getKeysCountPerUnit(int kpoints) {
        int count = 3;
        Log.d("KeyPerUnit", "questionCount is " + kpoints);
        float valTemp = kpoints * (20 / 100.0f);
        int valInt = (int) Math.ceil(valTemp);
        Log.d("KeyPerUnit", "valTemp is " + valTemp + ";" + valInt);
        if (valInt > 3) {
            count = 5;
        }


        return count;
    }

    /**
     * Starts one refill timer at a time: when none runs, it consumes one pending request, advances
     * the counter and schedules a job; when one runs, it only adds a pending request for
     * replenishKeys to pick up later.
     */
    public static void replenishKeySchedule(Context context) {

        int oldCnt = Preferences.get(context, "KEY_USER_KEYS_WAIT_TIMER_AUTO_COUNTER", -1);
        int oldPendingCnt = Preferences.get(context, "KEY_USER_PENDING_WAIT_TIMER_COUNT", 0);
        Log.d("STRESSKEYTEST", "Isndie replenishKeySchedule oldCnt " + oldCnt + ":" + Preferences.get(context, "KEY_IS_USER_WAIT_TIMER_RUNNING", false));
        if (!Preferences.get(context, "KEY_IS_USER_WAIT_TIMER_RUNNING", false)) {
            Log.d("STRESSKEYTEST", "Isnide replenishKeySchedule else");
            try {
                if (oldPendingCnt > 0) {
                    oldPendingCnt--;
                    Log.d("STRESSKEYTEST", "After subtracting " + oldPendingCnt);
                    Preferences.put(context, "KEY_USER_PENDING_WAIT_TIMER_COUNT", oldPendingCnt);
                }
                // The counter defaults to -1, so the first timer uses counter 0 and each later one
                // the next number, which keys both the timer length and the detail entry.
                oldCnt = oldCnt + 1;
                Log.d("STRESSKEYTEST", "After adding "+oldCnt);
                long timeVal = System.currentTimeMillis();
                Log.d("STRESSKEYTEST", "System.currentTimeMillis() is "+timeVal);
                int replenishTim = CAKeysUtility.getReplenishTimerMinutes(context, oldCnt);
                // Minutes become seconds here and milliseconds below; e.g. a config value of 30
                // gives 1800 s and a refill time of now + 1,800,000 ms.
                replenishTim = replenishTim * 60;
                Log.d("STRESSKEYTEST", "replenishTim is "+replenishTim);
                timeVal = timeVal + (replenishTim * 1000);//replenish at specified time
                Preferences.put(context, "KEY_NEXT_REPLENISH_TIME", timeVal);
                Preferences.put(context, "KEY_USER_KEYS_WAIT_TIMER_AUTO_COUNTER", oldCnt);
                Log.d("STRESSKEYTEST", "putting replTime is "+timeVal);
                // Records the due time under this counter value so replenishKeys can later check
                // whether it has passed.
                addUpdateWaitCounterDetails(context, oldCnt, timeVal);

                // While this flag is true, further calls only raise the pending count;
                // replenishKeys clears it after crediting a key or when the user already holds the
                // maximum.
                Preferences.put(context, "KEY_IS_USER_WAIT_TIMER_RUNNING", true);
                // The two trailing values are the delay in seconds and that delay plus 600.
                CAJobDispatcherService.scheduleJob(context, "replenishKeyJobScheduler", false, false, false, replenishTim, replenishTim + 600);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        } else {
            Log.d("STRESSKEYTEST", "Already running ");
            Log.d("STRESSKEYTEST", "before adding oldPendingCnt " + oldPendingCnt);
            oldPendingCnt = oldPendingCnt + 1;
            Log.d("STRESSKEYTEST", "After adding " + oldPendingCnt);
            Preferences.put(context, "KEY_USER_PENDING_WAIT_TIMER_COUNT", oldPendingCnt);
        }
    }

    /**
     * Serves two callers: for a counter with no entry it stores the due time with awardStatus
     * false and returns false; for an existing unawarded entry whose time has passed it marks it
     * awarded and returns true. An entry already awarded returns false again, so each counter
     * value yields at most one credit.
     */
    public static boolean addUpdateWaitCounterDetails(Context context, int oldCnt, long replenishTimeVal) {
        boolean isAwarded = false;
        String counterDetailStr = Preferences.get(context, "KEY_USER_KEYS_WAIT_TIMER_COUNTER_DETAILS", "{}");
        Log.d("STRESSKEYTEST", oldCnt+" Insdie addUpdateWaitCounterDetails "+counterDetailStr);
        JSONObject counterDetObj = new JSONObject();
        try {
            // If the stored text fails to parse, the empty object created above is what gets
            // written back, replacing the stored details.
            counterDetObj = new JSONObject(counterDetailStr);
            if (counterDetObj.has(oldCnt + "")) {
                JSONObject counterObj = counterDetObj.getJSONObject(oldCnt + "");
                Log.d("STRESSKEYTEST", "counetrObj is " + counterObj);
                if (!counterObj.optBoolean("awardStatus")) {
                    long replenishTime = counterObj.optLong("timeVal", 0);
                    long currentTime = System.currentTimeMillis();
                    Log.d("STRESSKEYTEST", "replenishTimeVal " + replenishTime + ":" + currentTime);
                    // An entry with no positive time is never awarded, since the check needs a
                    // real timestamp.
                    if (replenishTime > 0 && currentTime >= replenishTime) {
                        isAwarded = true;
                        counterObj.put("awardStatus", true);
                    }
                }


            } else {
                JSONObject counterObj = new JSONObject();
                counterObj.put("timeVal", replenishTimeVal);
                counterObj.put("awardStatus", false);

                counterDetObj.put(oldCnt + "", counterObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("STRESSKEYTEST", "counterDetailStr is " + counterDetObj);
        Preferences.put(context, "KEY_USER_KEYS_WAIT_TIMER_COUNTER_DETAILS", counterDetObj.toString());
        return isAwarded;
    }

    /**
     * Credits a single key only while the balance is below the configured maximum and the current
     * counter's timer has come due; at the maximum it just clears the running flag so a later
     * schedule can start afresh.
     */
    public static void replenishKeys(Context context, String awardType, int oldCnt) {

        int maxKeys = CAKeysUtility.getMaxHoldableKeys(context);
        int holdingKeys = UserKeysDB.getNetKeyCount();
        Log.d("STRESSKEYTEST", "maxHoldableKeys is " + maxKeys + ":" + holdingKeys + ":" + oldCnt + ":" + awardType);
        if (holdingKeys < maxKeys) {

            Log.d("STRESSKEYTEST", "oldCnt is " + oldCnt);
            if (oldCnt >= 0) {
                // The entry already exists from scheduling, so the time passed here is ignored and
                // only the due check runs.
                boolean isAwarded = CAKeysUtility.addUpdateWaitCounterDetails(context, oldCnt, -1);
                Log.d("STRESSKEYTEST", "Isnide replenishKeys " + isAwarded);
                UserKeysDB.getAllKeysData();
                if (isAwarded) {
                    long dSt = UserKeysDB.awardKey(awardType, 1, CREDIT, "");
                    Log.d("STRESSKEYTEST", "replenishKeys dSt " + dSt);
                    // The flag is cleared only on an actual credit; if the timer isn't due yet it
                    // stays set, and the reschedule below then only adds one more pending request.
                    Preferences.put(context, "KEY_IS_USER_WAIT_TIMER_RUNNING", false);
                }
                UserKeysDB.getAllKeysData();
            }
        } else {
            Preferences.put(context, "KEY_IS_USER_WAIT_TIMER_RUNNING", false);
        }

        // Continues the chain, e.g. max 3, holding 2, counter 0 due and 1 pending: one key is
        // credited, the flag clears, and replenishKeySchedule drops pending to 0 and starts timer
        // 1.
        if (CAKeysUtility.hasPendingWaitTimer(context)) {
            Log.d("STRESSKEYTEST", "Has Pending ");
            replenishKeySchedule(context);
        } else {
            Log.d("STRESSKEYTEST", "NOT PENFIFBb ");
        }
    }

    /**
     * True whenever at least one refill request was queued while a timer was running.
     */
    public static boolean hasPendingWaitTimer(Context context) {
        int oldPendingCnt = Preferences.get(context, "KEY_USER_PENDING_WAIT_TIMER_COUNT", 0);
        Log.d("REPlenishKeysLogic", "before adding "+oldPendingCnt);
        if (oldPendingCnt > 0) {
            return true;
        }
        return false;

    }

    /**
     * A key equal to the counter value overrides the default, e.g. {"0":5,"default":60} gives 5
     * minutes for counter 0 and 60 for counter 4; -1 is returned when the config or its default is
     * missing.
     */
    public static int getReplenishTimerMinutes(Context context, int currentcntVal) {

        int defaultVal = -1;
        try {
            JSONObject keysDetails = new JSONObject(Preferences.get(context, "KEY_USER_KEYS_DETAILS", "{}"));
            JSONObject replenishTimerJsonObject = keysDetails.getJSONObject("replenish_timer");
            if (replenishTimerJsonObject.has(currentcntVal + "")) {
                defaultVal = replenishTimerJsonObject.getInt(currentcntVal + "");
            } else {
                defaultVal = replenishTimerJsonObject.getInt("default");
            }

        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return defaultVal;

    }

    /**
     * Resets the free revision key count to 0 once the user holds no keys and the stored end time
     * has passed; the end time is kept as text and defaults to "0", which counts as already
     * passed.
     */
    public static void reviveRevisionTask(Context context) {
        long freeRevisionEnTime = Long.valueOf(Preferences.get(context, "KEY_FREE_REVISION_KEYS_END_TIME", "0"));
        long currTime = Calendar.getInstance().getTime().getTime();
        int holdingKeys = Preferences.get( context, "KEY_NET_KEY_COUNT", 0);
        Log.d("REvsionNudgeKey", "curr " + currTime + ":" + freeRevisionEnTime + ":" + holdingKeys);
        if (holdingKeys == 0 && freeRevisionEnTime <= currTime) {
            Preferences.put( context, "KEY_FREE_REVISION_KEYS_COUNT", 0);
        }
    }

    public static void showKeyREplenishNotification(Context context, int count, int maxHoldableKeys) {
        int randomNum;
        String logText;
        String notifContentHeading;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = new Intent(context, NewMainActivity.class);
        Bundle args = new Bundle();
        args.putBoolean("isKeyReplenishNudgeClicked", true);
        // nextInt(3) yields 0 to 2, so when the balance is not full one of three alternate
        // subtitles is chosen at random.
        randomNum = new Random().nextInt(3);
        logText = context.getString(R.string.next_key_available_title);
        if (count == maxHoldableKeys) {
            logText = context.getResources().getString(R.string.full_key_available_title);
        }
        // The extra lets NewMainActivity know it was opened from this refill nudge.
        resultIntent.putExtras(args);
        if (context.getResources() == null) {
            return;
        }
        notifContentHeading = context.getResources().getString(R.string.next_key_available_subtitle);
        if (count == maxHoldableKeys) {
            notifContentHeading = context.getResources().getString(R.string.full_key_available_subtitle);
        } else if (randomNum == 0) {
            notifContentHeading = context.getResources().getString(R.string.next_key_available_subtitle_1);
        } else if (randomNum == 1) {
            notifContentHeading = context.getResources().getString(R.string.next_key_available_subtitle_2);
        } else if (randomNum == 2) {
            notifContentHeading = context.getResources().getString(R.string.next_key_available_subtitle_3);
        }

        // CLEAR_TOP with SINGLE_TOP reuses a running NewMainActivity instead of stacking a new
        // copy, and FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code
        // so the fresh extras are delivered.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent = TaskStackBuilder.create(context)
                .addParentStack(NewMainActivity.class)
                .addNextIntent(resultIntent)
                .getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_CANCEL_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "Homework Reminder")
                .setContentTitle(logText)
                .setContentText(notifContentHeading)
                .setColor(ContextCompat.getColor(context, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(icon)
                .setContentIntent(resultPendingIntent);
        // Priority is set only from Jelly Bean up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // Analytics failures are caught here so the notification is still posted.
        try {
            HashMap<String, String> actionProps = new HashMap<>();
            actionProps.put("notifId", "401");
            actionProps.put("notificationType", "key_timer_replenish");
            actionProps.put("notificationMode", "offline");
            CAAnalyticsUtility.sendEvent("Games", "HelplineMessageShown", "notifId=401&notificationType=key_timer_replenish&notificationMode=offline");
            CAUtility.event(context, "HelplineMessageShown", actionProps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject analyticsProperty = new JSONObject();

        try {
            analyticsProperty.put("background_imageBitmap", "noti_coins");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notificationBuilder.setAutoCancel(true);
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131755018");
        notificationBuilder.setSound(sound);
        //sending notification to the phone
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification on a channel that doesn't exist isn't shown, so the
            // channel named in the builder is created before notify.
            mNotificationManager.createNotificationChannel(CAUtility.notificationChannel("Homework Reminder", "Homework Reminder", "Hello english helpline"));
        }
        mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

    }


    /**
     * Network work runs on a new thread so the caller isn't blocked; the response is only logged
     * and errors are swallowed, so the caller gets no result and no retry.
     */
    public static void syncKeysToServer(final Context context, final UserKeysDB keysDb) {
        new Thread(new Runnable() {
            public void run() {
                // Holds one entry built from the given ledger row; if a put fails, the array stays
                // empty and an empty list is sent.
                JSONArray dataArr = new JSONArray();
                try {
                    JSONObject keyDet = new JSONObject();
                    keyDet.put("keys", keysDb.keyCount);
                    keyDet.put("totalKeys", keysDb.netKeyCount);
                    keyDet.put("identifier", keysDb.stringIdentifier);
                    keyDet.put("earnedVia", keysDb.earnedVia);
                    keyDet.put("timestamp", keysDb.createdAt);
                    dataArr.put(keyDet);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
                // The user id from UserEarning goes under the email parameter.
                nameValuePairs.add(new CAServerParameter("email", UserEarning.getUserId(context)));
                nameValuePairs.add(new CAServerParameter("keysToBeSynced", dataArr.toString()));
                Log.d("ServerSIde", "dataArr is " + dataArr);
                nameValuePairs.add(new CAServerParameter("lifeline_key", String.valueOf(true)));
                Defaults defaults = Defaults.getInstance(context);
                nameValuePairs.add(new CAServerParameter("nativeLanguageId", defaults.fromLanguageId + ""));
                try {
                    String response = CAServerInterface.callPHPActionSyncPost(context, "syncLifelineKeys", nameValuePairs);
                    Log.d("ServerSIde", "response is " + response);

                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }
        }).start();
    }
}
