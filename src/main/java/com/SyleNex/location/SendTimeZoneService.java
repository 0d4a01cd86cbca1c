/*
 * Reports the device's default time zone to the server when it differs from the one last reported.
 * onHandleWork compares the stored long US display name with the current one and calls
 * sendTimeZone when they differ; sendTimeZone stores the new name only after the server confirms.
 */
package com.SyleNex.location;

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

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class SendTimeZoneService extends CAJobIntentService {
    public static void enqueueWork(Context context, Intent work) {
        try {
            // Job id 1083 is used for all time zone work; enqueue failures are swallowed.
            JobIntentService.enqueueWork(context, SendTimeZoneService.class, 1083, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    public final void sendTimeZone() throws Exception {
        // When offline, nothing is sent or stored, so the stored value stays as it was and the
        // next run tries again.
        if (CAUtility.isConnectedToInternet(getBaseContext())) {
            Log.d("TZOne","14: ");
            TimeZone freeTimeZone = TimeZone.getDefault();
            ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
            params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            params.add(new CAServerParameter("country", CAUtility.getCountry(freeTimeZone)));
            params.add(new CAServerParameter("timezoneName", freeTimeZone.getDisplayName(Locale.US)));
            params.add(new CAServerParameter("timezoneId", freeTimeZone.getID()));
            params.add(new CAServerParameter("timezoneShort", freeTimeZone.getDisplayName(false, TimeZone.SHORT, Locale.US)));
            Log.d("TZOne","15: ");
            String tzUpdateReponse = CAServerInterface.callSyleNexActionSync(getApplicationContext(), "saveUserTimezoneData", params);
            JSONObject json = new JSONObject(tzUpdateReponse);
            Log.d("TZOne","16: "+json);
            // A "success" value that is not a boolean makes getBoolean throw, and onHandleWork
            // catches that.
            if (json.has("success") && json.getBoolean("success")) {
                Preferences.put(getApplicationContext(), "TIMEZONE_UPDATED", freeTimeZone.getDisplayName(Locale.US));
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d("SequencingJobs","SendTimeZoneService - start ");
        Log.d("TZOne","10: ");
        String timezoneFree = Preferences.get(this, "TIMEZONE_UPDATED", "NA");
        Log.d("TZOne","11: "+timezoneFree);
        /**
         * 1. Get from preference
         * 2. if from preference is not equal to new one then send the new one to the server
         * and update in the preference
         */
        if (timezoneFree != null && !timezoneFree.equals("NA") && TimeZone.getDefault().getDisplayName(Locale.US).equals((timezoneFree))) {
            return;
        }
        try {
            Log.d("TZOne","12: "+timezoneFree);
            sendTimeZone();
        } catch (Exception e) {
            Log.d("TZOne","13: "+timezoneFree);
            // Resetting the value to "NA" makes the next run send again.
            Preferences.put(getApplicationContext(), "TIMEZONE_UPDATED", "NA");
        }
        Log.d("SequencingJobs","SendTimeZoneService - end ");
    }
}
