/*
 * Fetches a per-type JSON notification file from remote storage and passes it to
 * CAChatNotificationService, keeping shown ids and the last pull day in preferences. Work arrives
 * through enqueueWork and onHandleWork, which checks onboarding flags, the day-zero rule and
 * connectivity before calling fetchAndShowNotification for one type or, for "all", for
 * wod_example, wod and thematic in turn. Each fetch first asks shouldFetchNotification, which
 * compares the saved pull day and a per-type hour. getNotification downloads and parses the file,
 * and showNotification records the id in a capped list and enqueues the payload.
 * getNotificationFromServer is a static path that skips the day and hour checks.
 */
package com.SyleNex.chat.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.chat.general.CAChatGeneral;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.WordDeck;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.SyleNex.settings.defaults.Defaults;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service class to pull(ask server to fetch notification) for the user
 */
public class PullNotificationService extends CAJobIntentService {

    private static final String TAG = "PullService";

    /**
     * Schedules this service as a job.
     */
    public static void enqueueWork(Context context, Intent intent) {
        try {
            // Job id 1009 is fixed for this class, since JobIntentService expects one id per
            // service class; an enqueue failure is swallowed and printed only in debug mode, so
            // callers get no signal.
            JobIntentService.enqueueWork(context, PullNotificationService.class, 1009, intent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public static JSONObject getNotification(Context context, String type) {
        try {
            JSONObject ret = null;
            // The name joins the lowercased source language and the type, for example fromLanguage
            // "English" and type "wod" give android_english_wod.json plus an ignorecache query;
            // Locale.US keeps the lowercasing the same on every device locale.
            String fileName = "android_"+ Defaults.getInstance(context).fromLanguage.toLowerCase(Locale.US)+"_"+type+".json?ignorecache=1";
            String notificationUrl = "https://storage.learning-app.example/Notification_Pull_Requests/" + fileName;

            CALogUtility.i(TAG, "DownloadPath = " + notificationUrl);

            // A connect or HTTP error from getInputStream jumps to the outer catch, so the method
            // returns null.
            URL url = new URL(CAServerInterface.target(notificationUrl));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            InputStream stream = conn.getInputStream();
            try {
                // Reads the body as UTF-8 line by line and puts a newline back after each line;
                // the 8-character buffer size only affects how the text is read, not the result.
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
                StringBuilder builder = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }

                stream.close();
                reader.close();
                String json = builder.toString();
                // An empty body leaves ret null; a body that is not a JSON object throws inside
                // this try, is logged, and also yields null.
                if (CAUtility.isValidString(json)) {
                    ret = new JSONObject(json);
                }
            } catch (Exception e) {
                CALogUtility.e("Buffer Error", "Error converting result " + e.toString());
            } finally {
                // This second close covers the path where reading threw before the earlier close;
                // an error from closing a stream that is already closed is dropped by the empty
                // catch.
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
                conn.disconnect();
            }
            return ret;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Static path that downloads the type's file and shows it without the saved-day or hour checks
     * and without updating the pull day.
     */
    public static void getNotificationFromServer(Context context, String type) {
        JSONObject json = getNotification(context, type);
        CALogUtility.i(TAG, "getPullNotification json = " + json);
        // Only a response whose "message" is a JSON object goes further; any other response ends
        // here silently.
        if (json != null && json.has("message")) {
            JSONObject messObject = json.optJSONObject("message");
            CALogUtility.i(TAG, "getPullNotification messObject = " + messObject);
            if (messObject == null) {
                return;
            }
            // Here broadcast_type defaults to an empty string, while fetchAndShowNotification
            // defaults it to "other"; priority defaults to "0" in both.
            String id = json.optString("id");
            String broadcastType = json.optString("broadcast_type");
            String priority = json.optString("priority", "0");

            try {
                // Marks the message JSON itself, in addition to the bundle flag set in
                // showNotification.
                messObject.put("isPullNotification", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // When the open chat fragment already has this type, the first-notification step is
            // skipped, but the id is still recorded and the payload still enqueued.
            boolean showFirstNotification = true;
            if (CAChatGeneral.getChatFragment() != null && type.equalsIgnoreCase(CAChatGeneral.getChatFragment().type)) {
                showFirstNotification = false;
            }
            showNotification(context, id, messObject.toString(), broadcastType, priority, showFirstNotification);
        }
    }

    public static void showNotification(Context context, String id, String message, String broadcastType, String priority, boolean showFirstNotification) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("message", message);
        bundle.putString("broadcast_type", broadcastType);
        bundle.putBoolean("isPullNotification", true);
        bundle.putString("priority", priority);
        if (context == null) {
            return;
        }
        // Prevent duplicate notification
        try {
            // The id history is stored in preferences as one string converted by WordDeck; a
            // missing or empty value starts an empty list.
            String pullingQueue = Preferences.get(context, "NOTIFICATION_IDS", "");
            ArrayList<String> pullList = new ArrayList<>();
            if (CAUtility.isValidString(pullingQueue)) {
                pullList = WordDeck.convertStringToList(pullingQueue);
            }
            // Do not pull notification if already pulled
            if (!pullList.contains(id) && (showFirstNotification ? CAFirebaseMessagingService.showFirstNotification(context, bundle) : true)) {
                pullList.add(id);
                // Caps the history at 50 ids by dropping the oldest: with 50 stored, adding a 51st
                // removes index 0, so that evicted id passes the contains check again later.
                if (pullList.size() > 50) {
                    pullList.remove(0);
                }
                Preferences.put(context, "NOTIFICATION_IDS", WordDeck.convertListToString(pullList));
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // Enqueued whatever the outcome of the duplicate check above, including when the id was
        // already listed or that block threw.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_REPLY_KEY", bundle);
        CAChatNotificationService.enqueueWork(context, intent);
    }

    public final void fetchAndShowNotification(String type, boolean isTimeBound) {
        CALogUtility.i(TAG, "getPullNotification type = " + type + " isCheckForTime = " + isTimeBound);
        // shouldFetchNotification returns false for any type other than its three known types, so
        // unknown types stop here.
        boolean isFetch = shouldFetchNotification(type, isTimeBound);
        if (isFetch && CAUtility.isValidString(type) && CAUtility.isConnectedToInternet(getApplicationContext())) {
            CALogUtility.i(TAG, "getPullNotification type = " + type + " isCheckForTime = " + isTimeBound + " isFetch = " + isFetch);
            JSONObject json = getNotification(getApplicationContext(), type);
            CALogUtility.i(TAG, "getPullNotification json = " + json);
            if (json != null && json.has("message")) {
                JSONObject messObject = json.optJSONObject("message");
                CALogUtility.i(TAG, "getPullNotification messObject = " + messObject);
                if (messObject == null) {
                    // A message that is not a JSON object resets the saved day to "-1", so this
                    // type stays eligible on the next run.
                    saveLastPullDay(type, "-1");
                    return;
                }
                String id = json.optString("id");
                String broadcastType = json.optString("broadcast_type", "other");
                String priority = json.optString("priority", "0");

                try {
                    messObject.put("isPullNotification", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                showNotification(getApplicationContext(), id, messObject.toString(), broadcastType, priority, true);
                // Saving today's formatted date makes shouldFetchNotification return false for
                // this type until the date changes; a null response or one without "message" saves
                // nothing and is retried on later runs.
                saveLastPullDay(type, CAUtility.getFormattedDate(Calendar.getInstance().getTime().getTime()));
            } else if (json != null && json.has("BROADCAST_NOT_AVAILABLE")) {

            }
        }
    }

    /**
     * Returns true only when pull is enabled for the type, the saved pull day differs from today
     * and, if isCheckForTime, the current time has reached the type's hour.
     */
    public final boolean shouldFetchNotification(String type, boolean isCheckForTime) {
        if (!CAUtility.isPullEnabled(getApplicationContext(), type)) {
            return false;
        }
        long currentTime = Calendar.getInstance().getTime().getTime();
        String dateCurrent = CAUtility.getFormattedDate(currentTime);
        CALogUtility.i(TAG, "isFetchNotification dateCurrent = " + dateCurrent + " type = " + type);
        int hour;
        // Per-type hour from which a timed fetch is allowed: 14 for wod, 8 for wod_example, 19 for
        // thematic; any other type gets -1 and is rejected.
        if ("wod".equalsIgnoreCase(type)) {
            hour = 14;
        } else if ("wod_example".equalsIgnoreCase(type)) {
            hour = 8;
        } else if ("thematic".equalsIgnoreCase(type)) {
            hour = 19;
        } else {
            hour = -1;
        }
        if (hour == -1) {
            return false;
        }
        //Getting last local pull date of current type
        String datePull = "-1";
        // The minute comes from per-type preferences and defaults to -1, which lets every minute
        // of the threshold hour pass.
        int minute = -1;
        if ("wod".equalsIgnoreCase(type)) {
            datePull = Preferences.get(getApplicationContext(), "WOD_PULL_DAY", "-1");
        } else if ("wod_example".equalsIgnoreCase(type)) {
            datePull = Preferences.get(getApplicationContext(), "WOD_EXAMPLE_PULL_DAY", "-1");
        } else if ("thematic".equalsIgnoreCase(type)) {
            datePull = Preferences.get(getApplicationContext(), "THEMATIC_PULL_DAY", "-1");
        }
        if ("wod".equalsIgnoreCase(type)) {
            minute = Preferences.get(getApplicationContext(), "WOD_TIME_MINUTE", -1);
        } else if ("wod_example".equalsIgnoreCase(type)) {
            minute = Preferences.get(getApplicationContext(), "WOD_EXAMPLE_TIME_MINUTE", -1);
        } else if ("thematic".equalsIgnoreCase(type)) {
            minute = Preferences.get(getApplicationContext(), "THEMATIC_TIME_MINUTE", -1);
        }

        CALogUtility.d(TAG, "current = " + dateCurrent + " saved = " + datePull + " type = " + type);
        // Both values come from CAUtility.getFormattedDate, so matching strings mean this type was
        // already pulled on the current date.
        if (dateCurrent.equalsIgnoreCase(datePull)) {
            //Already file fetched within a date of the day and
            // not needed to fetch again
            return false;
        }
        //Check for time
        if (isCheckForTime) {
            String time = CAUtility.getFormattedTime(currentTime);
            // Splits on '-' or ':'; the first piece, held in minuteCurrent, is compared with hour,
            // and the second with the saved minute.
            String[] timeValues = time.split("-|\\:");
            CALogUtility.i(TAG, "isFetchNotification time = " + time);
            if (timeValues.length >= 2) {
                CALogUtility.i(TAG, "isFetchNotification timeValues[0] = " + timeValues[0] + " timeValues[1] = " + timeValues[1]);
                if (CAUtility.isValidString(timeValues[0])) {
                    int minuteCurrent = Integer.valueOf(timeValues[0]);
                    // Example for wod (hour 14) with a saved minute of 10: pieces 15 and 00 pass
                    // on the hour; 14 and 06 pass since 6 + 5 = 11 > 10; 14 and 04 fail since 9 is
                    // not above 10; 13 always fails.
                    if (minuteCurrent > hour) {
                        return true;
                    } else if (minuteCurrent == hour) {
                        if (CAUtility.isValidString(timeValues[1]) && ((Integer.valueOf(timeValues[1]) + 5) > minute)) {
                            return true;
                        }
                    }
                }
            }
            // Fewer than two pieces or an empty first piece also mean no fetch.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes the day under the type's PULL_DAY key and ignores other types; callers pass a
     * formatted date, or "-1" as a reset.
     */
    public final void saveLastPullDay(String type, String day) {

        if ("wod".equalsIgnoreCase(type)) {
            Preferences.put(getApplicationContext(), "WOD_PULL_DAY", day);
        } else if ("wod_example".equalsIgnoreCase(type)) {
            Preferences.put(getApplicationContext(), "WOD_EXAMPLE_PULL_DAY", day);
        } else if ("thematic".equalsIgnoreCase(type)) {
            Preferences.put(getApplicationContext(), "THEMATIC_PULL_DAY", day);
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        CALogUtility.i(TAG, "onHandleIntent");
        if (intent == null) {
            CALogUtility.i(TAG, "null intent skip pull notification");
            return;
        }
        // Exits until onboarding is done: the course must be selected, and either the new startup
        // screen was seen or STARTUP_SCREEN_SHOW_ACTIVITY is false.
        if (!Preferences.get(PullNotificationService.this, "HAVE_SELECTED_COURSE_INITIALLY", false)
                || (!Preferences.get(PullNotificationService.this, "HAVE_SEEN_NEW_STARTUP_SCREEN", false)
                && Preferences.get(PullNotificationService.this, "STARTUP_SCREEN_SHOW_ACTIVITY", true))) {
            return;
        }
        Bundle bundle = intent.getExtras();
        String type = "";
        if (bundle != null) {
            type = bundle.getString("type");
        }

        // Day-zero users are skipped for single-type requests only; an "all" request still runs
        // for them.
        if (CAUtility.isADayZeroUser_12h(getApplicationContext()) && !"all".equalsIgnoreCase(type)) {
            CALogUtility.i(TAG, "Day zero user skip pull notification");
            return;
        } else if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            CALogUtility.i(TAG, "offline user skip pull notification");
            return;
        }
        if (CAUtility.isValidString(type)) {
            CALogUtility.i(TAG, "onHandleIntent type = " + type);
            // "all" fetches the three types in this order, each with the hour check, while a
            // single named type is fetched without it.
            if ("all".equalsIgnoreCase(type)) {
                fetchAndShowNotification("wod_example", true);
                fetchAndShowNotification("wod", true);
                fetchAndShowNotification("thematic", true);
            } else {
                fetchAndShowNotification(type, false);
            }
        }
    }
}
