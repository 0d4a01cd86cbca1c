package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Stands in for the backend actions of the unit keys (lifeline keys): the key plan a learner is
 * given (data/keys.json "plan") and the learner's key credits and debits, kept as they are synced.
 */
public class KeysActions {

    private final Store store;

    public KeysActions(Store store) {
        this.store = store;
    }

    /** The key plan (maximum keys held, one-time award, refill timers, ways to get keys). */
    public String getLifelineKeysData(Request request) throws IOException, JSONException {
        return new JSONObject().put("success", store.seed("keys").getJSONObject("plan")).toString();
    }

    /** Keeps each entry of keysToBeSynced (keys, totalKeys, identifier, earnedVia, timestamp) under the learner's email. */
    public String syncLifelineKeys(Request request) throws JSONException {
        JSONArray keys = new JSONArray(request.param("keysToBeSynced", "[]"));
        for (int i = 0; i < keys.length(); i++) {
            store.insert("lifelineKeys", keys.getJSONObject(i).put("email", request.param("email", "")));
        }
        return new JSONObject().put("success", keys.length()).toString();
    }
}
