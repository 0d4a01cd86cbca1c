package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stands in for the backend actions of the landing screen: the home skin, the daily attendance
 * bonus and the tickets it awards, the special-activities tab and the live events feed.
 */
public class LandingActions {

    private final Store store;

    public LandingActions(Store store) {
        this.store = store;
    }

    /** The home screen's skin (data/landing.json "theme"). */
    public String getThemesData(Request request) throws IOException, JSONException {
        return new JSONObject().put("success", store.seed("landing").getJSONObject("theme")).toString();
    }

    /** The reward of each day of the 7-day attendance streak, with its version. */
    public String getDailyBonusData(Request request) throws IOException, JSONException {
        return new JSONObject().put("success", new JSONObject().put("mapping", store.seed("landing").getJSONObject("dailyBonus"))).toString();
    }

    /**
     * Credits the user's coins or tickets for earnedVia. Each earnedVia pays once a day: a second
     * claim on the same day is refused (status false, with a text).
     */
    public String awardsTickets(Request request) throws JSONException {
        String email = request.param("email", "");
        String earnedVia = request.param("earnedVia", "");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        JSONObject success = new JSONObject();
        if (email.isEmpty() || earnedVia.isEmpty()) {
            return new JSONObject().put("success", success.put("status", false).put("text", "Unknown user")).toString();
        }
        synchronized (store) {
            for (JSONObject award : store.rows("awards")) {
                if (email.equals(award.optString("email")) && earnedVia.equals(award.optString("earnedVia")) && today.equals(award.optString("date"))) {
                    return new JSONObject().put("success", success.put("status", false).put("text", "Already claimed today")).toString();
                }
            }
            store.insert("awards", new JSONObject().put("email", email).put("earnedVia", earnedVia).put("date", today)
                    .put("coins", Integer.parseInt(request.param("coins", "0"))).put("tickets", Integer.parseInt(request.param("tickets", "0"))));
        }
        return new JSONObject().put("success", success.put("status", true)).toString();
    }

    /**
     * The special (festival) avatar of "version" (data/landing.json "specialAvatars"): the one of the
     * highest version not above it, with its image and the GMT dates it shows between.
     */
    public String getSpecialAvatars(Request request) throws IOException, JSONException {
        int version = Integer.parseInt(request.param("version", "0"));
        JSONArray avatars = store.seed("landing").getJSONArray("specialAvatars");
        JSONObject chosen = null;
        for (int i = 0; i < avatars.length(); i++) {
            JSONObject avatar = avatars.getJSONObject(i);
            if (avatar.getInt("version") <= version && (chosen == null || avatar.getInt("version") > chosen.getInt("version"))) {
                chosen = avatar;
            }
        }
        if (chosen == null) {
            return new JSONObject().put("error", "No special avatar").toString();
        }
        return new JSONObject().put("success", new JSONObject().put("id", chosen.getString("id")).put("imagePath", chosen.getString("imagePath"))
                .put("startDateVal", chosen.getString("startDateVal")).put("endDateVal", chosen.getString("endDateVal"))).toString();
    }

    /** The user's tickets: the sum of the tickets awarded to them. */
    public String getUserTicketsSummaryV2(Request request) throws JSONException {
        String email = request.param("email", "");
        int total = 0;
        for (JSONObject award : store.rows("awards")) {
            if (email.equals(award.optString("email"))) {
                total += award.optInt("tickets");
            }
        }
        return new JSONObject().put("success", new JSONObject().put("summary", new JSONObject().put("total", String.valueOf(total)))).toString();
    }

    /**
     * One page of the special-activities tab: its heading and header, then "limit" sections after
     * the section whose id is "offset" (a section's id is its place, from 1; "0" is the start).
     */
    public String getSpecialTabData(Request request) throws IOException, JSONException {
        JSONObject tab = store.seed("landing").getJSONObject("specialTab");
        JSONArray sections = tab.getJSONArray("sections");
        int offset = Integer.parseInt(request.param("offset", "0"));
        int limit = Integer.parseInt(request.param("limit", "7"));
        JSONArray page = new JSONArray();
        page.put(new JSONObject().put("section", "pageHeading").put("value", tab.getString("pageHeading")));
        page.put(new JSONObject().put("section", "header").put("value", tab.getJSONArray("header")));
        for (int i = offset; i < sections.length() && i < offset + limit; i++) {
            page.put(new JSONObject(sections.getJSONObject(i).toString()).put("id", String.valueOf(i + 1)));
        }
        return new JSONObject().put("success", page).toString();
    }

    /**
     * The live events that have not ended, each with its GMT start and end times (its seed gives
     * them in minutes from now; a webinar's event, its "webinar" of data/teachers.json, at the webinar's time).
     */
    public String getHelloEnglishLiveData(Request request) throws IOException, JSONException {
        JSONArray events = store.seed("landing").getJSONArray("liveEvents");
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        JSONArray live = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            long start = now + event.optLong("startsInMinutes") * 60000L;
            // A webinar's event starts when the webinar does.
            JSONArray webinars = store.seed("teachers").getJSONArray("webinars");
            for (int w = 0; w < webinars.length(); w++) {
                if (webinars.getJSONObject(w).getString("id").equals(event.optString("webinar"))) {
                    start = TeacherActions.webinarStart(webinars.getJSONObject(w));
                }
            }
            long end = start + event.getLong("lengthMinutes") * 60000L;
            if (end <= now) continue;
            live.put(new JSONObject().put("id", event.getString("id")).put("data", event.getJSONObject("data"))
                    .put("startTime", gmt.format(new Date(start))).put("endTime", gmt.format(new Date(end)))
                    .put("maxDailyCount", event.optInt("maxDailyCount")).put("maxOverallCount", event.optInt("maxOverallCount"))
                    .put("popupData", event.optJSONObject("popupData") == null ? "" : event.getJSONObject("popupData").toString()));
        }
        return live.toString();
    }

    /** The live sessions the homework footer shows (heading, subheading and their tiles). */
    public String getSessionList(Request request) throws IOException, JSONException {
        return new JSONObject().put("success", store.seed("landing").getJSONObject("sessions")).toString();
    }

    /**
     * The counsellor's message for a premium course ("pc_t": a course of data/premium.json's catalogue,
     * or the premium tab "premium_tab" or offline "pro_plus"), naming it as learners read it; the
     * request is kept with the sender's address.
     */
    public String getMessageToPremiumCourse(Request request) throws IOException, JSONException {
        String course = request.param("pc_t", "");
        store.insert("counsellorRequests", new JSONObject().put("course", course).put("sender", request.param("sender_mail_id", "")));
        String title = "premium_tab".equals(course) ? "our premium courses" : "pro_plus".equals(course) ? "Pro Plus" : course;
        JSONObject catalogue = store.seed("premium").getJSONObject("catalogue");
        for (java.util.Iterator<String> categories = catalogue.keys(); categories.hasNext(); ) {
            JSONArray items = catalogue.getJSONArray(categories.next());
            for (int i = 0; i < items.length(); i++) {
                if (course.equals(items.getJSONObject(i).optString("id"))) {
                    title = items.getJSONObject(i).optString("title", course);
                }
            }
        }
        JSONObject counsellor = new JSONObject(store.seed("landing").getJSONObject("counsellor").toString());
        counsellor.put("message", counsellor.getString("message").replace("<course>", title));
        return new JSONObject().put("success", counsellor).toString();
    }
}
