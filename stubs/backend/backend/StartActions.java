package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the backend actions of the app's start: device registration and the app
 * configuration; the onboarding answers (course, level, reasons, school, college, job, phone,
 * avatar, name), install source and partner (B2B) course codes; the toppers boards.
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

    /** The app configuration (data/app-config.json), or only the entries of the comma-separated prefKey when asked. */
    public String getCourseVersionList(Request request) throws IOException, JSONException {
        JSONObject config = store.seed("app-config");
        String prefKey = request.param("prefKey");
        if (prefKey != null) {
            JSONObject asked = new JSONObject();
            for (String key : prefKey.split(",")) {
                if (config.has(key.trim())) {
                    asked.put(key.trim(), config.get(key.trim()));
                }
            }
            config = asked;
        }
        return new JSONObject().put("success", config).toString();
    }

    /** Keeps the request's parameters (without the action) as a row of the table and returns it. */
    private JSONObject record(String table, Request request) throws JSONException {
        JSONObject row = new JSONObject();
        for (String key : request.params.keySet()) {
            if (!key.equals("action")) {
                row.put(key, request.param(key));
            }
        }
        row.put("time", System.currentTimeMillis());
        store.insert(table, row);
        return row;
    }

    private static String success(Object value) throws JSONException {
        return new JSONObject().put("success", value).toString();
    }

    /** An onboarding or legacy-slides answer (reasons, exam, name, avatar tag...). */
    public String insertUserResponse(Request request) throws JSONException {
        record("userResponses", request);
        return success(new JSONObject().put("status", true));
    }

    public String saveUserPhoneNumber(Request request) throws JSONException {
        record("phoneNumbers", request);
        return success(new JSONObject().put("status", true));
    }

    public String saveUserExamInfo(Request request) throws JSONException {
        record("examInfo", request);
        return success(new JSONObject().put("status", true));
    }

    public String saveUserOccupation(Request request) throws JSONException {
        record("occupations", request);
        return success(new JSONObject().put("status", true));
    }

    public String saveUserInstitute(Request request) throws JSONException {
        record("institutes", request);
        return success(new JSONObject().put("status", true));
    }

    /** The school form; the user's school campaign group is the state's first word, lower case. */
    public String saveUserSchoolDataViaForm(Request request) throws JSONException {
        JSONObject row = record("schoolForms", request);
        String state = row.optString("state", "NA");
        JSONObject answer = new JSONObject().put("status", true);
        if (!"NA".equals(state)) {
            answer.put("extraInformation", new JSONObject().put("csfGroup", state.trim().split("\\s+")[0].toLowerCase(Locale.US)));
        }
        return success(answer);
    }

    public String addAvatar(Request request) throws JSONException {
        record("avatars", request);
        return success(new JSONObject().put("status", true));
    }

    /**
     * The learner's ("email") avatar details: the avatar last kept by addAvatar ("" before any) and
     * the folder of avatar parts to use ("images", or "images_test" when "testing").
     */
    public String getCustomAvatarDetails(Request request) throws JSONException {
        String avatar = "";
        for (JSONObject row : store.rows("avatars")) {
            if (request.param("email", "").equals(row.optString("email"))) {
                avatar = row.optString("avatar");
            }
        }
        return success(new JSONObject().put("avatar", avatar).put("folder", "true".equals(request.param("testing", "false")) ? "images_test" : "images"));
    }

    public String updateUserNameForAndroid(Request request) throws JSONException {
        record("userNames", request);
        return success(new JSONObject().put("status", true));
    }

    public String sendUserTaggedInfo(Request request) throws JSONException {
        record("userTags", request);
        return success(new JSONObject().put("status", true));
    }

    public String saveUserTimezoneData(Request request) throws JSONException {
        record("timezones", request);
        return success(new JSONObject().put("status", true));
    }

    /** Where the install came from (referrer, first UTM source), once per user. */
    public String saveUserSourceTracking(Request request) throws JSONException {
        record("sourceTracking", request);
        return success(new JSONObject().put("status", true));
    }

    /** The user's spend prediction groups. */
    public String saveUserProperties(Request request) throws JSONException {
        record("userProperties", request);
        return success(new JSONObject().put("status", true));
    }

    /**
     * A partner course code (coupon_code) for a user (user_id): status 1 with the partner's
     * details and the activation date when the code is known and has room, 0 when its users are
     * used up, -1 when nobody issued it. A user who activated the code before gets it again.
     */
    public String doCouponValidation(Request request) throws IOException, JSONException {
        String code = request.param("coupon_code", "").trim();
        String user = request.param("user_id", "");
        JSONArray coupons = store.seed("b2b-coupons").getJSONArray("coupons");
        JSONObject coupon = null;
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("coupon_code").equalsIgnoreCase(code)) {
                coupon = coupons.getJSONObject(i);
            }
        }
        if (coupon == null) {
            return success(new JSONObject().put("status", -1).put("message", "This code is not valid."));
        }
        List<JSONObject> activations = store.rows("couponActivations");
        int used = 0;
        JSONObject mine = null;
        for (JSONObject activation : activations) {
            if (activation.getString("coupon_code").equalsIgnoreCase(code)) {
                used++;
                if (activation.getString("user_id").equals(user)) {
                    mine = activation;
                }
            }
        }
        if (mine == null && used >= coupon.optInt("maxUsers", Integer.MAX_VALUE)) {
            return success(new JSONObject().put("status", 0).put("message", "This code has already been used."));
        }
        if (mine == null) {
            mine = new JSONObject().put("coupon_code", code).put("user_id", user)
                    .put("installDate", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
            store.insert("couponActivations", mine);
        }
        JSONObject answer = new JSONObject(coupon.toString());
        answer.remove("maxUsers");
        answer.put("status", 1).put("installDate", mine.getString("installDate"));
        return success(answer);
    }

    /**
     * The transliterations of the lessons' English words into the script of the learner's language
     * ("user_lang"), from data/transliteration.json.
     */
    public String getTransliterationJSON(Request request) throws IOException, JSONException {
        JSONObject words = store.seed("transliteration").optJSONObject(request.param("user_lang", "").toLowerCase(Locale.US));
        return new JSONObject().put("success", words != null ? words : new JSONObject()).toString();
    }

    /**
     * The top rankers: the seed learners (data/profile.json) and everyone who reported coins
     * (getUserRankByEmail), ordered by coins; overall ("success" "global") and in the asked city
     * ("city"), each keyed "1".."n" with rank, name, coins and helloCode, and within the asked
     * organisation ("b2b_success", keyed at the top level).
     */
    public String getTopRankers(Request request) throws IOException, JSONException {
        String organisation = request.param("organisation", "NA");
        String city = request.param("city", "NA");
        List<JSONObject> users = rankedLearners();
        JSONObject all = new JSONObject();
        JSONObject inCity = new JSONObject();
        JSONObject company = new JSONObject();
        for (JSONObject user : users) {
            all.put(String.valueOf(all.length() + 1), ranker(user, all.length() + 1));
            if (city.equalsIgnoreCase(user.optString("city"))) {
                inCity.put(String.valueOf(inCity.length() + 1), ranker(user, inCity.length() + 1));
            }
            if (organisation.equals(user.optString("organisation"))) {
                company.put(String.valueOf(company.length() + 1), ranker(user, company.length() + 1));
            }
        }
        return new JSONObject().put("success", new JSONObject().put("global", all).put("city", inCity))
                .put("b2b_success", company).toString();
    }

    /** The seed learners (data/profile.json) and everyone who reported coins, most coins first. */
    private List<JSONObject> rankedLearners() throws IOException, JSONException {
        List<JSONObject> users = new ArrayList<>();
        JSONArray seed = store.seed("profile").getJSONArray("users");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject learner = seed.getJSONObject(i);
            if (store.find("userCoins", "email", learner.getString("email")) == null) {
                users.add(new JSONObject().put("email", learner.getString("email")).put("coin", learner.optInt("coins"))
                        .put("city", learner.optString("city")).put("name", learner.optString("name"))
                        .put("helloCode", learner.optString("helloCode")));
            }
        }
        users.addAll(store.rows("userCoins"));
        users.sort((a, b) -> Integer.compare(b.optInt("coin"), a.optInt("coin")));
        return users;
    }

    /** A ranker row: rank, coins, and the learner's name and hello code where known. */
    private JSONObject ranker(JSONObject user, int rank) throws JSONException {
        String email = user.optString("email");
        JSONObject known = store.find("users", "email", email);
        String name = user.optString("name", known != null ? known.optString("name") : email.split("@")[0]);
        return new JSONObject().put("rank", rank).put("coins", user.optInt("coin")).put("name", name)
                .put("helloCode", user.optString("helloCode", known != null ? known.optString("helloCode") : ""));
    }

    /**
     * Records the coins the user reports (coin) with their city, language and organisation, and
     * answers the user's rank among the learners getTopRankers lists, in all, in the city and in
     * the organisation (1 = most coins), with the size of each group.
     */
    public String getUserRankByEmail(Request request) throws IOException, JSONException {
        String email = request.param("email", "");
        JSONObject me;
        synchronized (store) {
            me = store.find("userCoins", "email", email);
            if (me == null) {
                me = new JSONObject().put("email", email);
                store.insert("userCoins", me);
            }
            me.put("coin", Integer.parseInt(request.param("coin", "0")));
            me.put("city", request.param("city", "NA"));
            me.put("language", request.param("language", ""));
            me.put("organisation", request.param("organisation", "NA"));
        }
        int rank = 1, max = 0, cityRank = 1, maxCity = 0, orgRank = 1, maxOrg = 0;
        for (JSONObject other : rankedLearners()) {
            boolean ahead = other.optInt("coin") > me.optInt("coin");
            max++;
            rank += ahead ? 1 : 0;
            if (other.optString("city").equalsIgnoreCase(me.optString("city"))) {
                maxCity++;
                cityRank += ahead ? 1 : 0;
            }
            if (other.optString("organisation").equals(me.optString("organisation"))) {
                maxOrg++;
                orgRank += ahead ? 1 : 0;
            }
        }
        JSONObject answer = new JSONObject().put("language", me.optString("language"))
                .put("rank", String.valueOf(rank)).put("maxRank", String.valueOf(max))
                .put("city_rank", String.valueOf(cityRank)).put("max_city_rank", String.valueOf(maxCity))
                .put("org_rank", String.valueOf(orgRank)).put("max_org_rank", String.valueOf(maxOrg));
        if (!"NA".equals(me.optString("organisation"))) {
            answer.put("b2b_rank", String.valueOf(orgRank)).put("max_b2b_rank", String.valueOf(maxOrg));
        }
        return success(answer);
    }

    /**
     * The entries of the seed list (data/onboarding-suggestions.json) whose name contains the
     * typed text, ignoring case, each with its place in the list as record_id.
     */
    private JSONArray suggest(String list, String nameKey, Request request) throws IOException, JSONException {
        String typed = request.param("typedText", "").trim().toLowerCase(Locale.US);
        JSONArray entries = store.seed("onboarding-suggestions").getJSONArray(list);
        JSONArray found = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            Object entry = entries.get(i);
            JSONObject row = entry instanceof JSONObject ? new JSONObject(entry.toString()) : new JSONObject().put(nameKey, entry);
            if (row.getString(nameKey).toLowerCase(Locale.US).contains(typed)) {
                found.put(row.put("record_id", String.valueOf(i + 1)));
            }
        }
        return found;
    }

    /** Schools for the school form's search. */
    public String getSchoolSuggestionList(Request request) throws IOException, JSONException {
        return success(suggest("schools", "school_name", request));
    }

    /** Colleges and universities for the college screen. */
    public String getInstituteSuggestionList(Request request) throws IOException, JSONException {
        return success(suggest("institutes", "institute", request));
    }

    /** Degrees for the college screen (listed under the same "institute" key the screen reads). */
    public String getCourseSuggestionList(Request request) throws IOException, JSONException {
        return success(suggest("courses", "institute", request));
    }

    /** Employers (company, industryName) for the job screen. */
    public String getOrganisationSuggestionList(Request request) throws IOException, JSONException {
        return success(suggest("organisations", "company", request));
    }
}
