/*
 * Replays stored impression URLs in two passes. The first pass loads each URL and collects the ids
 * whose load succeeded. The second pass, holding a lock on CAUtility.class, rereads the store,
 * removes just those ids and writes the store back.
 */
package com.SyleNex.admobs;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Sends the impressions kept while offline (IMPRESSION_ANALYTICS_OFFLINE, id to impression URL):
 * each URL is loaded once, as an online impression is, and dropped from the store when the server
 * answered; the time of the sync goes to IMPRESSION_ANALYTICS_SYNC_TIME.
 */
public class SyncImpressionAnalytics extends CAJobIntentService {

    /**
     * Job id 1007 names this service's work queue; a failed enqueue is only logged.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, SyncImpressionAnalytics.class, 1007, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // The sync time is stored before any load, so it is set even when every load fails or the
        // store is empty.
        Preferences.put(this, "IMPRESSION_ANALYTICS_SYNC_TIME", System.currentTimeMillis());
        ArrayList<String> sent = new ArrayList<>();
        try {
            JSONObject pending = new JSONObject(Preferences.get(this, "IMPRESSION_ANALYTICS_OFFLINE", "{}"));
            Iterator<String> ids = pending.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                // A failed load leaves the id in the store, so a later sync tries it again.
                if (load(pending.optString(id))) {
                    sent.add(id);
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // Impressions kept while this ran stay in the store.
        synchronized (CAUtility.class) {
            try {
                JSONObject pending = new JSONObject(Preferences.get(this, "IMPRESSION_ANALYTICS_OFFLINE", "{}"));
                // Removing an id that is no longer in the reread store does nothing.
                for (String id : sent) {
                    pending.remove(id);
                }
                Preferences.put(this, "IMPRESSION_ANALYTICS_OFFLINE", pending.toString());
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true for any status from 200 to 399, so 204 counts as sent while 500 keeps the
     * entry; a malformed URL, a timeout or any I/O error gives false.
     */
    public final boolean load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(CAServerInterface.target(url)).openConnection();
            // Each URL may wait up to 30 seconds to connect and up to 30 seconds for a read.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            return code >= 200 && code < 400;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
