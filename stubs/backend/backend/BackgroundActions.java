package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stands in for the backend actions of the app's background work: analytics events, coin sync, location,
 * the thematic-notification queue report, the learner's hello code and the ad inventories
 * (offline ads from data/offline-ads.json, one offline ad; the lesson ad sets of
 * the app's own ad server from data/native-ads.json, a plain stand-in that answers every learner alike).
 */
public class BackgroundActions {

    private final Store store;

    public BackgroundActions(Store store) {
        this.store = store;
    }

    private void record(String table, Request request) throws JSONException {
        JSONObject row = new JSONObject();
        for (String key : request.params.keySet()) {
            if (!key.equals("action")) {
                row.put(key, request.param(key));
            }
        }
        row.put("time", System.currentTimeMillis());
        store.insert(table, row);
    }

    private static String success(Object value) throws JSONException {
        return new JSONObject().put("success", value).toString();
    }

    /** One coin earning of a learner (user_id, earned_via, coins, ...), kept for getUserCoinForAndroid. */
    public String updateUserCoinForAndroid(Request request) throws JSONException {
        record("coins", request);
        return success(true);
    }

    /** The coin earnings kept for user_id, in the form the app restores them. */
    public String getUserCoinForAndroid(Request request) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject row : store.rows("coins")) {
            if (row.getString("user_id").equals(request.param("user_id"))) {
                data.put(new JSONObject().put("user_id", row.getString("user_id"))
                        .put("earned_via", row.getString("earned_via"))
                        .put("challenge_number", Integer.parseInt(row.optString("challenge_number", "-999")))
                        .put("string_identifier", row.optString("string_identifier", "NOT SET"))
                        .put("coins", Integer.parseInt(row.getString("coins")))
                        .put("nativeLanguageId", Integer.parseInt(row.getString("nativeLanguageId")))
                        .put("learningLanguageId", Integer.parseInt(row.getString("learningLanguageId")))
                        .put("createdAt", row.getLong("time")));
            }
        }
        return success(new JSONObject().put("data", data));
    }

    /**
     * The learner's id changed (a sign-in): the earnings kept for current_user_id, synced and
     * waiting, move to new_user_id. Answers how many moved; both ids are needed.
     */
    public String updateUserIdForCoinDataForAndroid(Request request) throws JSONException {
        String oldId = request.param("current_user_id", "");
        String newId = request.param("new_user_id", "");
        if (oldId.isEmpty() || newId.isEmpty()) {
            return new JSONObject().put("error", "Both user ids are needed").toString();
        }
        int moved = 0;
        synchronized (store) {
            for (String table : new String[]{"coins", "coinsTemp"}) {
                for (JSONObject row : store.rows(table)) {
                    if (oldId.equals(row.optString("user_id"))) {
                        row.put("user_id", newId);
                        moved++;
                    }
                }
            }
        }
        return success(moved);
    }

    /** An app analytics event (screen_name, event_name, screen_number, details, createdAt). */
    public String saveAppAnalyticsEvents(Request request) throws JSONException {
        record("appAnalytics", request);
        return success(true);
    }

    public String saveActivityLinkClick(Request request) throws JSONException {
        record("activityLinkClicks", request);
        return success(true);
    }

    public String saveActivityOpenEvent(Request request) throws JSONException {
        record("activityOpens", request);
        return success(true);
    }

    public String saveDeeplinkOpenEvent(Request request) throws JSONException {
        record("deeplinkOpens", request);
        return success(true);
    }

    public String insertActivityQuestionEvent(Request request) throws JSONException {
        record("activityQuestions", request);
        return success(true);
    }

    public String processNotificationOpen(Request request) throws JSONException {
        record("notificationOpens", request);
        return success(true);
    }

    public String processUserSessionData(Request request) throws JSONException {
        record("userSessions", request);
        return success(true);
    }

    /** How many thematic notifications wait on the device (queueLength). */
    public String insertQueueLengthForUser(Request request) throws JSONException {
        record("queueLengths", request);
        return success(true);
    }

    /**
     * The manual coin sync: a batch ("data") of the learner's ("userId") earnings, one status each
     * ("success", or "failure" for an earning without earnedVia, coins or createdAt). With "temp" true the batch
     * is kept in the temporary table; with "temp" false it is merged into the kept earnings that
     * getUserCoinForAndroid answers: an earning already kept as often as the batch holds it is not
     * added again.
     */
    public String insertCoinsInTempTable(Request request) throws JSONException, ParseException {
        String userId = request.param("userId", "");
        JSONArray data = new JSONArray(request.param("data", "[]"));
        boolean temp = !"false".equals(request.param("temp", "true"));
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        JSONArray statuses = new JSONArray();
        Map<String, Integer> inBatch = new HashMap<>();
        synchronized (store) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject earning = data.getJSONObject(i);
                if (userId.isEmpty() || earning.optString("earnedVia").isEmpty() || !earning.has("coins") || !earning.has("createdAt")) {
                    statuses.put("failure");
                    continue;
                }
                JSONObject row = new JSONObject().put("user_id", userId).put("earned_via", earning.getString("earnedVia"))
                        .put("string_identifier", earning.optString("stringIdentifier", "NOT SET"))
                        .put("challenge_number", String.valueOf(earning.optInt("challangeNumber", -999)))
                        .put("coins", String.valueOf(earning.getInt("coins")))
                        .put("nativeLanguageId", String.valueOf(earning.optInt("nativeLangId", -1)))
                        .put("learningLanguageId", String.valueOf(earning.optInt("learningLangId", -1)))
                        .put("time", gmt.parse(earning.getString("createdAt")).getTime());
                if (temp) {
                    store.insert("coinsTemp", row);
                } else {
                    String key = coinKey(row);
                    int wanted = inBatch.merge(key, 1, Integer::sum);
                    int kept = 0;
                    for (JSONObject coin : store.rows("coins")) {
                        if (coinKey(coin).equals(key)) {
                            kept++;
                        }
                    }
                    if (kept < wanted) {
                        store.insert("coins", row);
                    }
                }
                statuses.put("success");
            }
        }
        return statuses.toString();
    }

    private static String coinKey(JSONObject coin) {
        return coin.optString("user_id") + "|" + coin.optString("earned_via") + "|" + coin.optString("string_identifier", "NOT SET")
                + "|" + coin.optString("challenge_number", "-999") + "|" + coin.optString("coins");
    }

    /** The learner's city, state and country: "dataSaved" once a city is given. */
    public String saveUserLocationData(Request request) throws JSONException {
        if (request.param("city", "").isEmpty()) {
            return success("noCity");
        }
        record("locations", request);
        return success("dataSaved");
    }

    /** The offline ads and launcher brandings on offer (data/offline-ads.json, "ads"). */
    public String getOfflineAds(Request request) throws IOException, JSONException {
        JSONArray ads = store.seed("offline-ads").optJSONArray("ads");
        return success(ads == null ? new JSONArray() : ads);
    }

    /** The app's own ad server's native ad sets (GET /api/ads): the learner's request is kept, data/native-ads.json's "adSets" answered. */
    public String ads(Request request) throws IOException, JSONException {
        record("adFetches", request);
        JSONArray sets = store.seed("native-ads").optJSONArray("adSets");
        return success(sets == null ? new JSONArray() : sets);
    }

    /** A shared winning moment of the branded campaign (helloCode, relation, message, nickName). */
    public String saveCokeSharingData(Request request) throws JSONException {
        record("brandedShares", request);
        return success("success");
    }

    /** The app's log file (LogUploadService: the file part, testId, userId), kept as its name and size. */
    public String uploadLogsToS3(Request request) throws JSONException {
        if (request.files.isEmpty()) {
            return success(false);
        }
        Request.Upload upload = request.files.values().iterator().next();
        store.insert("appLogs", new JSONObject().put("userId", request.param("userId", "")).put("testId", request.param("testId", ""))
                .put("name", upload.name).put("size", upload.bytes.length));
        return success(true);
    }
}
