/*
 * Background job that downloads the pronunciation game list for the user's source language and
 * caches the "success" object in preferences. Callers queue work through enqueueWork. onHandleWork
 * then runs the server call synchronously on the job's worker thread and reports the result with a
 * local broadcast.
 */
package com.SyleNex.practice.pronunciation;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.settings.defaults.Defaults;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class PronunciationGameDownloadService extends CAJobIntentService {
    /**
     * JobIntentService expects the same job id on every enqueue for a given service class.
     */
    private static final int JOB_ID = 1045;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // Any failure to enqueue is swallowed, so the request is dropped and no broadcast follows.
        try {
            JobIntentService.enqueueWork(context, PronunciationGameDownloadService.class, JOB_ID, work);
        }
        catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Receivers must register for this exact action with LocalBroadcastManager to learn the
        // outcome from its boolean "success" extra.
        Intent newintent = new Intent("com.syleNex.practice.pronunciation.sync");
        try {
            ArrayList<CAServerParameter> paramList  = new ArrayList<CAServerParameter>();
            paramList.add(new CAServerParameter("pronunciation_game","true"));
            paramList.add(new CAServerParameter("language",Defaults.getInstance(this).fromLanguage.toLowerCase(Locale.US)));
            // A blocking call is acceptable here because onHandleWork runs off the main thread.
            String response = CAServerInterface.callPHPActionSync(this,"getPronunciationGameList",paramList);

            JSONObject json = new JSONObject(response);
            if (json.has("success") && json.get("success") instanceof JSONObject) {
                JSONObject successJson = json.getJSONObject("success");
                Preferences.put(this, "PRONUNCIATION_JSON_DATA", successJson.toString());
                newintent.putExtra("success", true);
            }
            else {
                newintent.putExtra("success", false);
            }
            // Reports true only when the response had a "success" object and it was cached.
            // A missing "success" object or a thrown error produces false.
        }
        catch (Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            newintent.putExtra("success", false);
        }
        // Sent after the try/catch, so exactly one broadcast goes out for each handled job.
        LocalBroadcastManager.getInstance(this).sendBroadcast(newintent);
    }
}
