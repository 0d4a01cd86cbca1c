package com.SyleNex.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product analytics of the app: events with their super properties (sent with every event) and
 * the user's people properties. No analytics project is reachable from here, so each event and
 * property update is written to the log.
 */
public class CAMixPanel {
    public static final String TAG = "CAMixPanel";
    public static JSONObject superProperties = new JSONObject();
    public static JSONObject peopleProperties = new JSONObject();

    public static void init(Context context) {
        superProperties = new JSONObject();
        peopleProperties = new JSONObject();
    }

    public static synchronized void registerSuperProperties(String[] keys, String[] values) {
        put(superProperties, keys, values);
    }

    public static void setPeopleProperty(String key, String value) {
        setPeopleProperty(new String[]{key}, new String[]{value});
    }

    public static synchronized void setPeopleProperty(String[] keys, String[] values) {
        put(peopleProperties, keys, values);
        Log.i(TAG, "people " + peopleProperties);
    }

    /**
     * Logs the event with its one property (none when the key is empty) and the super properties.
     */
    public static synchronized void track(String event, String key, String value) {
        try {
            JSONObject properties = new JSONObject(superProperties.toString());
            if (key != null && !key.isEmpty()) {
                properties.put(key, value);
            }
            Log.i(TAG, "track " + event + " " + properties);
        } catch (JSONException e) {
            Log.e(TAG, "track " + event, e);
        }
    }

    public static void put(JSONObject target, String[] keys, String[] values) {
        for (int i = 0; i < keys.length && i < values.length; i++) {
            try {
                target.put(keys[i], values[i]);
            } catch (JSONException e) {
                Log.e(TAG, "property " + keys[i], e);
            }
        }
    }
}
