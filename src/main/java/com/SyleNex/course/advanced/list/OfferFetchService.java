/*
 * Fetches premium-course discount data from the server at most once per calendar day and stores it
 * in Preferences as "PRICE_OFFER_DATA". onHandleWork compares today's date string with
 * "PRICE_OFFER_DATE" and returns early when they match. Otherwise it records today's date before
 * requesting offers, so a failed request is not repeated that day. Work reaches the service
 * through enqueueWork, which swallows enqueue errors.
 */
package com.SyleNex.course.advanced.list;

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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferFetchService extends CAJobIntentService {

    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = 1056;

    /**
     * Convenience method to enqueue work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // Enqueue failures are swallowed, so callers get no signal that the job was not scheduled.
        try {
            JobIntentService.enqueueWork(context, OfferFetchService.class, JOB_ID, work);
        } catch (Exception e){
            if ( CAUtility.isDebugModeOn ) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d("SequencingJobs", "OfferFetc - start ");

        try {
            String currentDate = formatDate(Calendar.getInstance().getTime().getTime());
            // The "-1" default can never equal a formatted date, so the first run always fetches.
            String localeTime = Preferences.get(getApplicationContext(), "PRICE_OFFER_DATE", "-1");
            Log.i("OfferFetchService", "current = " + currentDate + " saved = " + localeTime);

            if ( currentDate.equalsIgnoreCase(localeTime) ) {
                return;
            }

            // The date is stored before the request, so an offline or failed call still counts as
            // today's fetch.
            Preferences.put(getApplicationContext(), "PRICE_OFFER_DATE", currentDate);
        } catch (Throwable t) {
            if ( CAUtility.isDebugModeOn ) {
                t.printStackTrace();
            }
        }

        Context context = getApplicationContext();
        try {
            ArrayList<CAServerParameter> serverParams = new ArrayList<CAServerParameter>();
            serverParams.add(new CAServerParameter("premium_course", "true"));
            serverParams.add(new CAServerParameter("email", UserEarning.getUserId(context)));

            if ( CAUtility.isConnectedToInternet(context) ) {
                //Fetch the offers from server
                String response = CAServerInterface.callPHPActionSync(context, "getDiscountOnPremiumCourses", serverParams);

                JSONObject jobj = new JSONObject(response);
                if ( jobj.has("success") ) {
                    // "success" must hold a JSON object. Any other value throws JSONException, is
                    // caught, and leaves the stored offer data unchanged.
                    JSONObject object = jobj.getJSONObject("success");

                    Preferences.put(context, "PRICE_OFFER_DATA", object.toString());
                }
            }
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        Log.d("SequencingJobs", "OfferFetc - end ");
    }

    /**
     * Formats the given time as a dd-MM-yyyy date.
     */
    public final String formatDate(long time) {
        Date date = new Date();
        date.setTime(time);

        // The fixed pattern, zero-padded day and month with a four-digit year in Locale.US, keeps
        // stored and current dates directly comparable.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        return (format.format(date));
    }
}
