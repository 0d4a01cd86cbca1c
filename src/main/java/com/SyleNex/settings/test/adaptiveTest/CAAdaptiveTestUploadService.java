/*
 * Uploads the stored placement test answers in the background, once per test. The job checks the
 * IS_INITIAL_TEST_DATA_UPLOADED flag and, if it is false, posts the stored JSON array text to the
 * server. On a "success" reply it sets the flag and deletes the stored array; if nothing is stored
 * it just sets the flag. A failed or rejected call leaves the flag false, so a later enqueue tries
 * again.
 */
package com.SyleNex.settings.test.adaptiveTest;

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

import org.json.JSONObject;

/**
 * Job service that uploads the saved initial test responses to the server
 */

public class CAAdaptiveTestUploadService extends CAJobIntentService {
    /**
     * JobIntentService requires the same job id every time work is enqueued for this class, so
     * 1038 must not change between calls. Enqueue errors are swallowed.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, CAAdaptiveTestUploadService.class, 1038, work);

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        String TAG = "SequencingJobs";
        Log.d(TAG, "CAAdaptiveTestUploadService - start ");
        // The default of true means a flag that was never written counts as uploaded, so nothing
        // is sent until a test start sets it false.
        boolean isTestResponseUploaded = Preferences.get(getApplicationContext(), "IS_INITIAL_TEST_DATA_UPLOADED", true);
        if(!isTestResponseUploaded){
            uploadResponses();

            Log.d(TAG, "CAAdaptiveTestUploadService - start ");
        }
    }
    /**
     * Returns true when the answers were accepted or nothing was stored, and false on a call
     * failure, a non-success reply or any exception.
     */
    public final boolean uploadResponses() {
        try {
            Object data = CAUtility.getObject(getApplicationContext(), "responseArray");
            if (data != null) {
                // The cast relies on the activity storing the array as its string form.
                String json = (String) data;
                String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                params.add(new CAServerParameter("test", "true"));
                params.add(new CAServerParameter("data", json));
                params.add(new CAServerParameter("helloCode", helloCode));
                String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "saveInitialTestUserResponse", params);
                JSONObject responseJSON = new JSONObject(response);
                if (responseJSON.has("success")) {
                    Preferences.put(getApplicationContext(), "IS_INITIAL_TEST_DATA_UPLOADED", true);
                    // Deleting the stored array after success keeps a later run from sending the
                    // same answers again.
                    CAUtility.deleteObject(getApplicationContext(), "responseArray");
                    return true;
                }
            } else {
                Preferences.put(getApplicationContext(), "IS_INITIAL_TEST_DATA_UPLOADED", true);
                return true;
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
        return false;
    }

}
