/*
 * Sends the user's id and the stored current and initial prediction groups to the server's
 * saveUserProperties action. enqueueWork queues the job under id 1093. onHandleWork reads the
 * preferences only when the job runs, so it sends whatever is stored then, not what was stored
 * when the job was queued.
 */
package com.SyleNex.japanese.english;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;

import java.util.ArrayList;

/**
 * Job that saves the user's spend prediction group (the current one and the first one received)
 * on the server after remote config changed it.
 */
public class SaveUserOneProperties extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        // A failure to queue is swallowed and printed only in debug mode, so the caller never
        // learns of it and the save is skipped.
        try {
            JobIntentService.enqueueWork(context, SaveUserOneProperties.class, 1093, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        ArrayList<CAServerParameter> params = new ArrayList<>();
        // Groups that were never stored go out as empty strings, and no reply is read here.
        params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        params.add(new CAServerParameter("userGroup", Preferences.get(getApplicationContext(), "USER_PREDICTION_GROUP", "")));
        params.add(new CAServerParameter("initialUserGroup", Preferences.get(getApplicationContext(), "USER_INITIAL_PREDICTION_GROUP", "")));
        CAServerInterface.callPHPAction(getApplicationContext(), "saveUserProperties", params);
    }
}
