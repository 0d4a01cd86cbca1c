/*
 * Applies preference changes pushed from the server and reports requested preference values back
 * to it. Callers queue an intent through enqueueWork, and onHandleWork then handles an optional
 * updates bundle and an optional reads bundle. Each updated JSON value is stored with a type
 * chosen from its JSON form, while read keys are looked up in the stored preferences and sent in
 * one synchronous server call. When both bundles are present, updates are handled before reads.
 */
package com.SyleNex.common.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Handles the "pref_change" and "pref_read" pushes. Their "message" is JSON: for a change, an
 * object of keys and the values to store (a JSON boolean, whole number, decimal or text is stored
 * as that type); for a read, an array of keys whose stored values are sent to the server.
 */
public class PreferenceService extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        try {
            // Every intent is queued under the same job id 1090, and a failure to enqueue is
            // dropped, with its trace printed only in debug mode.
            JobIntentService.enqueueWork(context, PreferenceService.class, 1090, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        try {
            Bundle updates = intent.getBundleExtra("com.SyleNex.extra.UPDATES");
            if (updates != null) {
                JSONObject message = new JSONObject(updates.getString("message", "{}"));
                Iterator<String> keys = message.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = message.get(key);
                    if (value instanceof Boolean) {
                        Preferences.put(this, key, (Boolean) value);
                    } else if (value instanceof Integer && Preferences.getAll(this).get(key) instanceof Long) {
                        Preferences.put(this, key, Long.valueOf(((Integer) value).longValue()));
                    } else if (value instanceof Integer) {
                        Preferences.put(this, key, (Integer) value);
                    } else if (value instanceof Long) {
                        Preferences.put(this, key, (Long) value);
                    } else if (value instanceof Number) {
                        Preferences.put(this, key, ((Number) value).floatValue());
                    } else {
                        Preferences.put(this, key, String.valueOf(value));
                    }
                }
            }
            Bundle reads = intent.getBundleExtra("com.SyleNex.extra.READS");
            if (reads != null) {
                JSONArray keys = new JSONArray(reads.getString("message", "[]"));
                Map<String, ?> all = Preferences.getAll(this);
                JSONObject values = new JSONObject();
                for (int i = 0; i < keys.length(); i++) {
                    String key = keys.getString(i);
                    // Keys with no stored value are sent as JSON null.
                    values.put(key, all.containsKey(key) ? all.get(key) : JSONObject.NULL);
                }
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("email", UserEarning.getUserId(this)));
                params.add(new CAServerParameter("preferences", values.toString()));
                CAServerInterface.callPHPActionSync(this, "savePreferenceValues", params);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
