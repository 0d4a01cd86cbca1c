/*
 * Runs as a background job that fetches the emphasis game list from the server and stores it for
 * ChooseEmphasisGame. onHandleWork posts "games" and the lower-cased source language to the server
 * action. It saves the response's "success" object under EMPHASIS_JSON_DATA, which loadLocalData
 * prefers over bundled data. It then broadcasts SYNC_BOOK_DETAILS_ACTION with a success flag.
 */
package com.SyleNex.practice.emphasis;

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

public class EmphasisGameDownloadService extends CAJobIntentService {
    public static void enqueueWork(Context context, Intent intent) {
        try {
            // Every enqueue uses job ID 1088. If enqueueing throws, the error is swallowed and no
            // work runs, so no broadcast is sent.
            JobIntentService.enqueueWork(context, EmphasisGameDownloadService.class, 1088, intent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent workIntent) {
        Intent bookIntent = new Intent(ChooseEmphasisGame.SYNC_BOOK_DETAILS_ACTION);
        try {
            ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
            postParameters.add(new CAServerParameter("games", "true"));
            postParameters.add(new CAServerParameter("language", Defaults.getInstance(this).fromLanguage.toLowerCase(Locale.US)));

            String bookListResponse = CAServerInterface.callPHPActionSync(this, "getEmphasisGameList",
                    postParameters);

            JSONObject bookListJson = new JSONObject(bookListResponse);

            // When "success" is missing or is not an object, the stored data is left as it was,
            // but the broadcast still reports success and the list reloads the existing copy.
            if (bookListJson.has("success")
                    && bookListJson.get("success") instanceof JSONObject) {
                Preferences.put(this, "EMPHASIS_JSON_DATA", bookListJson.getJSONObject("success").toString());
            }

            bookIntent.putExtra("success", true);
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }

            bookIntent.putExtra("success", false);
        }

        // The broadcast is sent on both paths, so the list screen always gets to stop its refresh
        // indicators.
        LocalBroadcastManager.getInstance(this).sendBroadcast(bookIntent);
    }
}
