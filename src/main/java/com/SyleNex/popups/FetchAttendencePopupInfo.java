/*
 * Fetches daily bonus data from the server in a background job, at most once a successful day, and
 * caches it in preferences. enqueueWork schedules the job, and onHandleWork decides whether to
 * call fetchPopupInfo. It skips the fetch when today's date is already stored or there is no
 * connection. fetchPopupInfo makes a blocking server call and, on a "success" response, stores the
 * mapping version, merges it into the shared version JSON, and saves the data and today's date.
 */
package com.SyleNex.popups;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class FetchAttendencePopupInfo extends CAJobIntentService {

    /**
     * Uses a fixed job id; any exception while enqueueing is swallowed and printed only in debug
     * mode.
     */
    public static void enqueueWork(Context context, Intent intent) {
        try {
            JobIntentService.enqueueWork(context, FetchAttendencePopupInfo.class, 2222, intent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Written before the checks, so it records every attempt, including skipped ones.
        Preferences.put(getApplicationContext(), "ATTENDENCE_JSON_FETCHED_TIME", System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String currDate = df1.format(c.getTime());
        String lastFetchedDate = Preferences.get(getApplicationContext(), "ATTENDENCE_POINTS_DATE", "");
        // Dates are compared as formatted strings, so the fetch runs again as soon as the calendar
        // day changes on the device.
        if(currDate.equals(lastFetchedDate) || !CAUtility.isConnectedToInternet(getApplicationContext())) {
            stopSelf();
            return;
        }
        fetchPopupInfo();
    }

    public final void fetchPopupInfo() {
        ArrayList<CAServerParameter> requestParams = new ArrayList<CAServerParameter>();
        JSONObject subObject = new JSONObject();
        requestParams.add(new CAServerParameter("ticketsUtility", "true"));
        requestParams.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        try {
            // Blocking call, made on the job's worker thread. Any network, parsing or missing-key
            // failure in this block lands in the catch below and leaves the cached data unchanged.
            String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getDailyBonusData", requestParams);
            JSONObject responseObj = new JSONObject(response);
            Log.d("ATTENEPOP", "responseObj is "+responseObj);
            if(responseObj.has("success")) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                String currDate = df1.format(c.getTime());
                Log.d("ATTENEPOP", "currDate set is "+currDate);
                // Written before the mapping is parsed, so it can hold today's date even when a
                // later step throws.
                Preferences.put(getApplicationContext(), "ATTENDENCE_JSON_FETCHED_DATE", currDate);
                subObject = responseObj.optJSONObject("success").optJSONObject("mapping");
                Log.d("ATTENEPOP", "mappingObj is "+subObject);
                JSONObject dataObject = subObject.optJSONObject("data");
                int version = subObject.getInt("version");
                Preferences.put(getApplicationContext(), "KEY_ATTENDENCE_POINTS_VERSION", version);		// Attendence Bonus Points JSON Version
                // Starts from "{}" when nothing is stored, and keeps any other keys already in the
                // shared version JSON.
                String versionData = Preferences.get(getApplicationContext(), "VERSION_JSON_DATA", "{}");
                JSONObject jsonObject = new JSONObject(versionData);
                jsonObject.put("attendence_bonus_version", version);
                Preferences.put(getApplicationContext(), "VERSION_JSON_DATA", jsonObject.toString());
                Preferences.put(getApplicationContext(), "ATTENDENCE_POINTS_INFO", dataObject.toString());
                // Written last, so the daily check in onHandleWork only stops further fetches
                // after every earlier step has succeeded; a failed parse means the next run tries
                // again.
                Preferences.put(getApplicationContext(), "ATTENDENCE_POINTS_DATE", currDate);
            }
        } catch(Exception e) {
            CAUtility.printStackTrace(e);
        }
    }
}
