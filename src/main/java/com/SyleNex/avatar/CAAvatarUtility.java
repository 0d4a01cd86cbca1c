package com.SyleNex.avatar;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the avatar description (a JSON object of the avatar's parts).
 */
public class CAAvatarUtility {

    /**
     * The avatar description with the given gender and part set (each only when given); a null
     * description starts empty.
     */
    public static JSONObject updateCurrentJson(Context context, JSONObject avatarJson, String gender, String part, String value) {
        JSONObject json = avatarJson != null ? avatarJson : new JSONObject();
        try {
            if (!TextUtils.isEmpty(gender)) {
                json.put("gender", gender);
            }
            if (!TextUtils.isEmpty(part)) {
                json.put(part, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
