package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Stands in for the backend actions of the settings screens: the app's release list
 * (data/app-versions.json, newest first) behind the update popup and the "what's new" screen.
 */
public class SettingsActions {

    private final Store store;

    public SettingsActions(Store store) {
        this.store = store;
    }

    /** The newest release: its version and the installed versions that must update to it. */
    public String getLatestAppVersionForNewAppVersion(Request request) throws IOException, JSONException {
        JSONObject latest = store.seed("app-versions").getJSONArray("versions").getJSONObject(0);
        return new JSONObject().put("version", latest.getString("version"))
                .put("compulsory_for", latest.getJSONArray("compulsory_for")).toString();
    }

    /** Every release, newest first, with its version and description. */
    public String getVersionData(Request request) throws IOException, JSONException {
        JSONArray versions = store.seed("app-versions").getJSONArray("versions");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < versions.length(); i++) {
            JSONObject version = versions.getJSONObject(i);
            answer.put(new JSONObject().put("version", version.getString("version"))
                    .put("description", version.getString("description")));
        }
        return answer.toString();
    }
}
