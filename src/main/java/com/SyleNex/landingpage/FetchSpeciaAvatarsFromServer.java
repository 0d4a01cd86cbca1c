/*
 * Runs as a queued background job. It calls the server's getSpecialAvatars action with the user id
 * as "email" and the intent's "version", and stores the response's "success" object as JSON text
 * under USER_SPECIAL_AVATAR_DETAILS. Any failure is only logged, and the stored details stay as
 * they were.
 */
package com.SyleNex.landingpage;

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

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the special (festival) avatar of the given "version" and keeps its details
 * (USER_SPECIAL_AVATAR_DETAILS: imagePath, startDateVal, endDateVal, id) for the homework header
 * and the profile.
 */
public class FetchSpeciaAvatarsFromServer extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent intent) {
        try {
            // 2223 is this service's job id; JobIntentService expects the same id on every enqueue
            // for one service class. An exception while enqueueing is swallowed and printed only
            // in debug mode.
            JobIntentService.enqueueWork(context, FetchSpeciaAvatarsFromServer.class, 2223, intent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        ArrayList<CAServerParameter> requestParams = new ArrayList<>();
        requestParams.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        // A missing "version" extra is sent as "0".
        requestParams.add(new CAServerParameter("version", String.valueOf(intent.getIntExtra("version", 0))));
        try {
            String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getSpecialAvatars", requestParams);
            JSONObject success = new JSONObject(response).optJSONObject("success");
            // Only a response holding a "success" object overwrites the stored details. A body
            // that is not JSON throws into the catch below.
            if (success != null) {
                Preferences.put(getApplicationContext(), "USER_SPECIAL_AVATAR_DETAILS", success.toString());
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
    }
}
