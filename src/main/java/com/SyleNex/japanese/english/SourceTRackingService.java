/*
 * Reports the install referrer and first UTM source to the saveUserSourceTracking action.
 * onHandleWork checks the sent flag, sends the user id with both stored values over a synchronous
 * call, and sets the flag only for a reply holding a "success" key. Any other reply or error
 * leaves the flag unset, so the next queued run tries again.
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

import org.json.JSONObject;

/**
 * Job that tells the server where the install came from (the install referrer and the first UTM
 * source) once: IS_SOURCE_TRACKING_DATA_SENT is set when the server accepts it, and until then
 * the course screen and the connectivity receiver queue it again.
 */
public class SourceTRackingService extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, SourceTRackingService.class, 1092, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // The flag is read when the job runs, so a run queued before an earlier one succeeded
        // sends nothing.
        if (Preferences.get(getApplicationContext(), "IS_SOURCE_TRACKING_DATA_SENT", false)) {
            return;
        }
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        params.add(new CAServerParameter("referrer", Preferences.get(getApplicationContext(), "INSTALL_REFERRER", "")));
        // Without a stored source the server receives "NO_UTM"; a missing referrer is sent as an
        // empty string.
        params.add(new CAServerParameter("UTM_Source", Preferences.get(getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM")));
        try {
            // The synchronous call lets the reply be checked on this worker thread. A reply that
            // is not JSON throws and is handled like a network failure.
            JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(getApplicationContext(), "saveUserSourceTracking", params));
            if (response.has("success")) {
                Preferences.put(getApplicationContext(), "IS_SOURCE_TRACKING_DATA_SENT", true);
            }
        } catch (Exception e) {
            // Errors are only printed, in debug mode; the flag stays unset for a later retry.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
