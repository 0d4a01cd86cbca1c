package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Stands in for the backend actions of the app's start: device registration and the app
 * configuration.
 */
public class StartActions {

    private final Store store;

    public StartActions(Store store) {
        this.store = store;
    }

    /**
     * Records the device under its messaging id (gcmId). A device known by gcmId or oldGcmId is
     * updated ("registration updated"), a new one added ("success"); no id is "invalid registration".
     */
    public String saveGCMRegistration(Request request) throws JSONException {
        String gcmId = request.param("gcmId", "");
        if (gcmId.isEmpty()) {
            return new JSONObject().put("status", "invalid registration").toString();
        }
        JSONObject device = store.find("registrations", "gcmId", gcmId);
        if (device == null) {
            device = store.find("registrations", "gcmId", request.param("oldGcmId"));
        }
        String status = "registration updated";
        if (device == null) {
            device = new JSONObject();
            store.insert("registrations", device);
            status = "success";
        }
        synchronized (store) {
            for (String key : request.params.keySet()) {
                if (!key.equals("action")) {
                    device.put(key, request.param(key));
                }
            }
        }
        return new JSONObject().put("status", status).toString();
    }

    /** The app configuration (data/app-config.json), or only its prefKey entry when one is asked. */
    public String getCourseVersionList(Request request) throws IOException, JSONException {
        JSONObject config = store.seed("app-config");
        String prefKey = request.param("prefKey");
        if (prefKey != null) {
            JSONObject one = new JSONObject();
            if (config.has(prefKey)) {
                one.put(prefKey, config.get(prefKey));
            }
            config = one;
        }
        return new JSONObject().put("success", config).toString();
    }
}
