/*
 * Keeps every booking, credit, rating, message and call as JSON rows in the shared Store, and
 * rereads the seed files teachers and premium on each request. Private classes and webinars are
 * paid from credit rows: classesLeft and credits add up an email's rows, and a booking is one more
 * row. A class credit is used up by a classBookings row, and bookWebinar and startASession insert
 * a negative creditBalance row. Teacher session starts are GMT "yyyy-MM-dd HH:mm:ss" text, and
 * booked matches them by exact string, so every writer formats them the same way. A senior-student
 * session starts "requested" in startASession, then updateTeacherAvailability turns it into
 * "booked" or "declined" (refunding the price), and finishSession marks it "finished". Multi-step
 * actions that check and then write hold the store's lock, so two requests cannot both take the
 * same slot or credit.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stands in for the backend actions of teachers and senior students: each teacher's free slots
 * (the next seven days at the hours of data/teachers.json, less the slots booked), bookings paid
 * with a private-class credit, the running or coming session, chat messages of a session,
 * ratings, the session history, the mock-interview call and the senior students' availability.
 */
public class TeacherActions {

    private static final long SLOT_MS = 30 * 60 * 1000L;

    private final Store store;

    public TeacherActions(Store store) {
        this.store = store;
    }

    private static SimpleDateFormat gmt(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private JSONObject teacher(String helloCode) throws IOException, JSONException {
        JSONArray teachers = store.seed("premium").getJSONArray("teachers");
        for (int i = 0; i < teachers.length(); i++) {
            if (teachers.getJSONObject(i).optString("helloCode").equals(helloCode)) {
                return teachers.getJSONObject(i);
            }
        }
        return null;
    }

    private boolean booked(String helloCode, String startGMT) {
        for (JSONObject row : store.rows("teacherSessions")) {
            if (helloCode.equals(row.optString("teacherHelloCode")) && startGMT.equals(row.optString("startTime"))) {
                return true;
            }
        }
        return false;
    }

    /** The teacher's free slots from now on: {"success": [{"start", "end"}]} in GMT. */
    public String getSessionTimeSlots(Request request) throws IOException, JSONException {
        String helloCode = request.param("teacherHelloCode", "");
        if (teacher(helloCode) == null) {
            return new JSONObject().put("error", "Unknown teacher").toString();
        }
        JSONArray hours = store.seed("teachers").getJSONArray("slotHoursGMT");
        SimpleDateFormat format = gmt("yyyy-MM-dd HH:mm:ss");
        JSONArray slots = new JSONArray();
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        for (int d = 0; d < 7; d++, day.add(Calendar.DATE, 1)) {
            for (int h = 0; h < hours.length(); h++) {
                Calendar start = (Calendar) day.clone();
                start.set(Calendar.HOUR_OF_DAY, hours.getInt(h));
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                String startText = format.format(start.getTime());
                if (start.getTimeInMillis() > System.currentTimeMillis() && !booked(helloCode, startText)) {
                    slots.put(new JSONObject().put("start", startText).put("end", format.format(new Date(start.getTimeInMillis() + SLOT_MS))));
                }
            }
        }
        return new JSONObject().put("success", slots).toString();
    }

    /** Private classes the user may still book: given by awardClasses or a plan, less those booked. */
    private int classesLeft(String email) {
        int left = 0;
        for (JSONObject row : store.rows("classCredits")) {
            if (email.equals(row.optString("email")) && "PRIVATE_LIVE_CLASSES".equals(row.optString("type"))) {
                left += row.optInt("count");
            }
        }
        for (JSONObject row : store.rows("classBookings")) {
            if (email.equals(row.optString("email")) && "PRIVATE_LIVE_CLASSES".equals(row.optString("type"))) {
                left--;
            }
        }
        return left;
    }

    /**
     * Books the teacher's slots ("slot": GMT "yyyy-MM-dd HH:mm" starts; an empty list books the
     * first free one), one private-class credit each. A slot taken or no credit left refuses all.
     */
    public String bookTeacherSessionBySlotNew(Request request) throws IOException, JSONException, ParseException {
        String email = request.param("email", "");
        String helloCode = request.param("teacherHelloCode", "");
        JSONObject teacher = teacher(helloCode);
        if (teacher == null || email.isEmpty()) {
            return new JSONObject().put("error", "Unknown teacher or user").toString();
        }
        JSONArray wanted = new JSONArray(request.param("slot", "[]"));
        SimpleDateFormat format = gmt("yyyy-MM-dd HH:mm:ss");
        synchronized (store) {
            JSONArray starts = new JSONArray();
            if (wanted.length() == 0) {
                JSONArray free = new JSONObject(getSessionTimeSlots(request)).getJSONArray("success");
                if (free.length() > 0) {
                    starts.put(free.getJSONObject(0).getString("start"));
                }
            }
            for (int i = 0; i < wanted.length(); i++) {
                starts.put(format.format(gmt("yyyy-MM-dd HH:mm").parse(wanted.getString(i))));
            }
            if (starts.length() == 0) {
                return new JSONObject().put("error", "No free slot").toString();
            }
            for (int i = 0; i < starts.length(); i++) {
                if (booked(helloCode, starts.getString(i))) {
                    return new JSONObject().put("error", "This slot is already booked").toString();
                }
            }
            if (classesLeft(email) < starts.length()) {
                return new JSONObject().put("error", "No classes left").toString();
            }
            String instruction = store.seed("teachers").getString("classInstruction");
            String topicId = request.param("topicIdFromList", request.param("topicId", "0"));
            JSONArray sessions = new JSONArray();
            for (int i = 0; i < starts.length(); i++) {
                int sessionId = 1001;
                for (JSONObject row : store.rows("teacherSessions")) {
                    sessionId = Math.max(sessionId, row.optInt("sessionId") + 1);
                }
                JSONObject session = new JSONObject().put("sessionId", sessionId).put("email", email)
                        .put("teacherHelloCode", helloCode).put("teacher_id", teacher.optString("teacherId"))
                        .put("teacher_email", teacher.optString("email")).put("name", teacher.optString("name"))
                        .put("avatar", teacher.optString("image")).put("startTime", starts.getString(i))
                        .put("topicId", topicId).put("ttl", SLOT_MS / 1000).put("classInstruction", instruction)
                        .put("token", "room-" + sessionId).put("url", "").put("videoId", "").put("meetingId", "room-" + sessionId);
                store.insert("teacherSessions", session);
                store.insert("classBookings", new JSONObject().put("email", email).put("type", "PRIVATE_LIVE_CLASSES")
                        .put("sessionId", String.valueOf(sessionId)).put("startTime", starts.getString(i)).put("topicId", topicId)
                        .put("status", "Booked").put("data", session));
                sessions.put(session);
            }
            return new JSONObject().put("success", sessions).toString();
        }
    }

    /**
     * Cancels the learner's ("email") booked class "classId": its slot is free again and the class
     * credit comes back.
     */
    public String rollbackClasses(Request request) throws JSONException {
        String email = request.param("email", "");
        synchronized (store) {
            JSONObject session = store.find("teacherSessions", "sessionId", request.param("classId", ""));
            if (session == null || !email.equals(session.optString("email"))) {
                return new JSONObject().put("error", "No such class is booked").toString();
            }
            store.remove("teacherSessions", session);
            for (JSONObject booking : store.rows("classBookings")) {
                if (email.equals(booking.optString("email")) && session.optString("sessionId").equals(booking.optString("sessionId"))) {
                    store.remove("classBookings", booking);
                }
            }
            return new JSONObject().put("success", "cancelled").toString();
        }
    }

    /** The chat slots of the next 24 hours (the hours of data/teachers.json), GMT "yyyy-MM-dd HH:mm:ss". */
    private JSONArray nextSlots() throws IOException, JSONException {
        JSONArray hours = store.seed("teachers").getJSONArray("slotHoursGMT");
        SimpleDateFormat format = gmt("yyyy-MM-dd HH:mm:ss");
        JSONArray slots = new JSONArray();
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        for (int d = 0; d < 2; d++, day.add(Calendar.DATE, 1)) {
            for (int h = 0; h < hours.length(); h++) {
                Calendar start = (Calendar) day.clone();
                start.set(Calendar.HOUR_OF_DAY, hours.getInt(h));
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                if (start.getTimeInMillis() > now && start.getTimeInMillis() <= now + 24 * 3600 * 1000L) {
                    slots.put(format.format(start.getTime()));
                }
            }
        }
        return slots;
    }

    /** The teachers (data/premium.json "teachers") with no session booked at GMT "startGMT". */
    private JSONArray freeTeachers(String startGMT) throws IOException, JSONException {
        JSONArray teachers = store.seed("premium").getJSONArray("teachers");
        JSONArray free = new JSONArray();
        for (int i = 0; i < teachers.length(); i++) {
            if (!booked(teachers.getJSONObject(i).optString("helloCode"), startGMT)) {
                free.put(teachers.getJSONObject(i));
            }
        }
        return free;
    }

    /** The times to talk to a teacher ("slots": those of the next 24 hours) and the teachers free at the first ("teachers_list"). */
    public String getTeacherList(Request request) throws IOException, JSONException {
        JSONArray slots = nextSlots();
        return new JSONObject().put("slots", slots).put("teachers_list", slots.length() == 0 ? new JSONArray() : freeTeachers(slots.getString(0))).toString();
    }

    /** The teachers free at "time" (a slot of getTeacherList): {"availableTeacher": [...]}. */
    public String getAvailableTeachersAtTime(Request request) throws IOException, JSONException {
        return new JSONObject().put("availableTeacher", freeTeachers(request.param("time", ""))).toString();
    }

    /** Teacher "teacherId"'s profile, with "is_online". */
    public String getTeacherProfile(Request request) throws IOException, JSONException {
        JSONArray teachers = store.seed("premium").getJSONArray("teachers");
        for (int i = 0; i < teachers.length(); i++) {
            if (teachers.getJSONObject(i).optString("teacherId").equals(request.param("teacherId", ""))) {
                return new JSONObject().put("success", teachers.getJSONObject(i)).toString();
            }
        }
        return new JSONObject().put("error", "Unknown teacher").toString();
    }

    /** The first teacher online ("is_online") and in no session at "now", or null. */
    private JSONObject freeTeacherNow(long now) throws IOException, JSONException, ParseException {
        JSONArray teachers = store.seed("premium").getJSONArray("teachers");
        for (int i = 0; i < teachers.length(); i++) {
            boolean busy = false;
            for (JSONObject row : store.rows("teacherSessions")) {
                long start = gmt("yyyy-MM-dd HH:mm:ss").parse(row.getString("startTime")).getTime();
                busy |= teachers.getJSONObject(i).optString("helloCode").equals(row.optString("teacherHelloCode")) && start <= now && now < start + SLOT_MS;
            }
            if (teachers.getJSONObject(i).optInt("is_online") == 1 && !busy) {
                return teachers.getJSONObject(i);
            }
        }
        return null;
    }

    /** "AVAILABLE" when a teacher is online ("is_online") and not in a session now, else "NOT_AVAILABLE". */
    public String isTeacherAvailable(Request request) throws IOException, JSONException, ParseException {
        return new JSONObject().put("success", freeTeacherNow(System.currentTimeMillis()) != null ? "AVAILABLE" : "NOT_AVAILABLE").toString();
    }

    /** The products the "talk to a teacher now" screens take payment for. */
    private static final List<String> TALK_NOW_PRODUCTS = java.util.Arrays.asList("My Teachers", "resume_service");

    /**
     * The learner's ("email") "talk to a teacher now" session: the one running now; else, when a
     * payment of a talk-now product is not yet spent on a session, a new one starting now with the
     * first teacher online and free, on topic "topicId" (data/premium.json "topics"). Else an error.
     */
    public String getTeacherAvailability(Request request) throws IOException, JSONException, ParseException {
        String email = request.param("email", "");
        long now = System.currentTimeMillis();
        SimpleDateFormat format = gmt("yyyy-MM-dd HH:mm:ss");
        synchronized (store) {
            JSONObject session = null;
            for (JSONObject row : store.rows("teacherSessions")) {
                long start = format.parse(row.getString("startTime")).getTime();
                if (email.equals(row.optString("email")) && start <= now && now < start + SLOT_MS) {
                    session = row;
                }
            }
            if (session == null) {
                JSONObject payment = null;
                for (JSONObject row : store.rows("payments")) {
                    if (email.equals(row.optString("email")) && TALK_NOW_PRODUCTS.contains(row.optString("product"))
                            && store.find("teacherSessions", "paymentId", row.optString("paymentId")) == null) {
                        payment = row;
                    }
                }
                if (payment == null) {
                    return new JSONObject().put("error", "No session paid for").toString();
                }
                JSONObject teacher = freeTeacherNow(now);
                if (teacher == null) {
                    return new JSONObject().put("error", "No teacher is free now").toString();
                }
                String topicId = request.param("topicId", "0");
                String topicName = "";
                JSONArray topics = store.seed("premium").getJSONObject("topics").getJSONArray("default");
                for (int i = 0; i < topics.length(); i++) {
                    if (String.valueOf(topics.getJSONObject(i).getInt("id")).equals(topicId)) {
                        topicName = topics.getJSONObject(i).getString("name");
                    }
                }
                int sessionId = 1001;
                for (JSONObject row : store.rows("teacherSessions")) {
                    sessionId = Math.max(sessionId, row.optInt("sessionId") + 1);
                }
                session = new JSONObject().put("sessionId", sessionId).put("email", email).put("paymentId", payment.optString("paymentId"))
                        .put("teacherHelloCode", teacher.optString("helloCode")).put("teacher_id", teacher.optString("teacherId"))
                        .put("teacher_email", teacher.optString("email")).put("name", teacher.optString("name"))
                        .put("avatar", teacher.optString("image")).put("startTime", format.format(new Date(now)))
                        .put("topicId", topicId).put("topicName", topicName).put("ttl", SLOT_MS / 1000)
                        .put("token", "room-" + sessionId).put("url", "").put("videoId", "").put("meetingId", "room-" + sessionId);
                store.insert("teacherSessions", session);
            }
            long start = format.parse(session.getString("startTime")).getTime();
            return new JSONObject().put("success", new JSONObject().put("teacherId", session.optString("teacher_id"))
                    .put("teacherEmail", session.optString("teacher_email")).put("name", session.optString("name"))
                    .put("avatar", session.optString("avatar")).put("sessionId", session.getInt("sessionId"))
                    .put("ttl", (start + SLOT_MS - now) / 1000).put("topicId", session.optInt("topicId"))
                    .put("topicName", session.optString("topicName")).put("startTime", session.getString("startTime"))).toString();
        }
    }

    /** Keeps a learner's request ("email", phone "number", "product") to be called about interview preparation. */
    public String insertNewInterviewPrepQuery(Request request) throws JSONException {
        if (request.param("number", "").isEmpty()) {
            return new JSONObject().put("error", "No phone number").toString();
        }
        store.insert("interviewPrepQueries", new JSONObject().put("email", request.param("email", "")).put("number", request.param("number", ""))
                .put("product", request.param("product", "")).put("time", System.currentTimeMillis()));
        return new JSONObject().put("success", "saved").toString();
    }

    /** The topics to talk to a teacher about ("topic_id", "topic_title"; data/premium.json "topics"). */
    public String getAvailableTopics(Request request) throws IOException, JSONException {
        JSONArray seed = store.seed("premium").getJSONObject("topics").getJSONArray("default");
        JSONArray topics = new JSONArray();
        for (int i = 0; i < seed.length(); i++) {
            topics.put(new JSONObject().put("topic_id", seed.getJSONObject(i).getInt("id")).put("topic_title", seed.getJSONObject(i).getString("name")));
        }
        return new JSONObject().put("success", topics).toString();
    }

    /**
     * The user's teacher session running now (session_active "true", its room token and time
     * left), else the sessions to come ("pending", "data"), else "false". With "student_chat",
     * the booked senior-student session of "helloCode" (learner or student) running now, with the
     * other side's name.
     */
    public String getActiveSessionIfAny(Request request) throws IOException, JSONException, ParseException {
        if ("true".equals(request.param("student_chat", ""))) {
            return activeStudentSession(request.param("helloCode", ""));
        }
        String email = request.param("email", "");
        long now = System.currentTimeMillis();
        JSONArray coming = new JSONArray();
        for (JSONObject row : store.rows("teacherSessions")) {
            if (!email.equals(row.optString("email"))) {
                continue;
            }
            long start = gmt("yyyy-MM-dd HH:mm:ss").parse(row.getString("startTime")).getTime();
            if (start <= now && now < start + SLOT_MS) {
                JSONObject active = new JSONObject(row.toString()).put("session_active", "true")
                        .put("session_id", row.getInt("sessionId")).put("ttl", (start + SLOT_MS - now) / 1000);
                return new JSONObject().put("success", active).toString();
            }
            if (start > now) {
                coming.put(row);
            }
        }
        JSONObject answer = new JSONObject().put("session_active", coming.length() > 0 ? "pending" : "false");
        if (coming.length() > 0) {
            answer.put("data", coming);
        }
        return new JSONObject().put("success", answer).toString();
    }

    private String activeStudentSession(String helloCode) throws IOException, JSONException, ParseException {
        long now = System.currentTimeMillis();
        for (JSONObject row : store.rows("studentSessions")) {
            boolean learner = helloCode.equals(row.optString("learnerHelloCode"));
            if (!"booked".equals(row.optString("status")) || !learner && !helloCode.equals(row.optString("studentHelloCode"))) {
                continue;
            }
            long end = gmt("yyyy-MM-dd HH:mm:ss").parse(row.getString("end_time")).getTime();
            if (gmt("yyyy-MM-dd HH:mm:ss").parse(row.getString("start_time")).getTime() <= now && now < end) {
                JSONObject student = seniorStudent("helloCode", row.getString("studentHelloCode"));
                int sessionId = row.getInt("session_id");
                return new JSONObject().put("success", new JSONObject().put("session_active", "true").put("session_id", sessionId)
                        .put("ttl", (end - now) / 1000).put("startTime", row.getString("start_time"))
                        .put("studentHelloCode", row.getString("studentHelloCode")).put("name", learner ? student.getString("name") : row.getString("learnerHelloCode"))
                        .put("avatar", learner ? student.optString("image") : "").put("token", "room-" + sessionId).put("url", "")).toString();
            }
        }
        return new JSONObject().put("success", new JSONObject().put("session_active", "false")).toString();
    }

    /** Keeps the rating of session "sessionId" (1-5) and its comment. */
    public String updateSessionRating(Request request) throws JSONException {
        int rating = Integer.parseInt(request.param("rating", "0"));
        if (rating < 1 || rating > 5) {
            return new JSONObject().put("error", "Rating must be 1 to 5").toString();
        }
        store.insert("ratings", new JSONObject().put("sessionId", request.param("sessionId", "")).put("rating", rating)
                .put("comment", request.param("comment", "")).put("email", request.param("email", request.param("helloCode", ""))));
        return new JSONObject().put("success", "rated").toString();
    }

    /** Keeps the rating of live class "id": a webinar of data/teachers.json or a booked class. */
    public String rateLiveClass(Request request) throws IOException, JSONException {
        int rating = Integer.parseInt(request.param("rating", "0"));
        if (rating < 1 || rating > 5) {
            return new JSONObject().put("error", "Rating must be 1 to 5").toString();
        }
        String id = request.param("id", "");
        boolean known = store.find("classBookings", "sessionId", id) != null;
        JSONArray webinars = store.seed("teachers").getJSONArray("webinars");
        for (int i = 0; i < webinars.length(); i++) {
            known |= webinars.getJSONObject(i).getString("id").equals(id);
        }
        if (!known) {
            return new JSONObject().put("error", "Unknown class").toString();
        }
        store.insert("ratings", new JSONObject().put("liveClassId", request.param("id", "")).put("rating", rating)
                .put("comment", request.param("comment", "")).put("email", request.param("email", "")));
        return new JSONObject().put("success", "rated").toString();
    }

    /** The session's latest rating; -1 (the app's mark of an unrated session) when it has none. */
    private int rating(String sessionId) {
        int rating = -1;
        for (JSONObject row : store.rows("ratings")) {
            if (sessionId.equals(row.optString("sessionId"))) {
                rating = row.optInt("rating");
            }
        }
        return rating;
    }

    /**
     * The user's past and booked teacher sessions, with their ratings ("teacher"; "student" likewise); a
     * class that is over has its "recording" (data/teachers.json "recordingUrl" and the session id).
     */
    public String getOldSessionsHistory(Request request) throws IOException, JSONException, ParseException {
        String email = request.param("email", "");
        JSONArray teacherSessions = new JSONArray();
        for (JSONObject row : store.rows("teacherSessions")) {
            if (email.equals(row.optString("email"))) {
                boolean over = gmt("yyyy-MM-dd HH:mm:ss").parse(row.optString("startTime")).getTime() + row.optInt("ttl") * 1000L < System.currentTimeMillis();
                teacherSessions.put(new JSONObject().put("sessionId", row.getInt("sessionId")).put("teacherId", row.optString("teacher_id"))
                        .put("teacherEmail", row.optString("teacher_email")).put("sessionStartTime", row.optString("startTime"))
                        .put("topicId", row.optInt("topicId")).put("sessionStatus", "booked").put("teacherName", row.optString("name"))
                        .put("teacherAvatar", row.optString("avatar")).put("sessionRating", rating(row.optString("sessionId")))
                        .put("ttl", row.optInt("ttl")).put("topicName", row.optString("topicName"))
                        .put("recording", over ? store.seed("teachers").getString("recordingUrl") + row.getInt("sessionId") : ""));
            }
        }
        return new JSONObject().put("success", new JSONObject().put("teacher", teacherSessions).put("student", new JSONArray())).toString();
    }

    /** Keeps a message of a session under the sender's id ("chatId"). */
    public String sendChatMessage(Request request) throws JSONException {
        if (request.param("sessionId", "").isEmpty() || request.param("senderEmail", "").isEmpty()) {
            return new JSONObject().put("error", "No session or sender").toString();
        }
        long id = Long.parseLong(request.param("chatId", String.valueOf(System.currentTimeMillis())));
        store.insert("chatMessages", new JSONObject().put("id", id).put("sessionId", Integer.parseInt(request.param("sessionId")))
                .put("senderEmail", request.param("senderEmail")).put("receiverEmail", request.param("receiverEmail", ""))
                .put("type", request.param("type", "text")).put("text", request.param("text", ""))
                .put("audioFileLink", request.param("audioFileLink", "")).put("duration", Integer.parseInt(request.param("duration", "0")))
                .put("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        return new JSONObject().put("success", new JSONObject().put("id", id)).toString();
    }

    /** The messages of session "sessionId", oldest first. */
    public String getUserChatHistory(Request request) throws JSONException {
        JSONArray messages = new JSONArray();
        for (JSONObject row : store.rows("chatMessages")) {
            if (request.param("sessionId", "").equals(row.optString("sessionId"))) {
                messages.put(row);
            }
        }
        return new JSONObject().put("success", messages).toString();
    }

    /** Each credit the user bought or spent (the credit balance rows), newest first. */
    public String getUserCreditsHistory(Request request) throws JSONException {
        String email = request.param("email", "");
        JSONArray history = new JSONArray();
        List<JSONObject> rows = store.rows("creditBalance");
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject row = rows.get(i);
            if (email.equals(row.optString("email"))) {
                history.put(new JSONObject().put("amount", row.optDouble("amount")).put("text", row.optString("product", row.optString("text")))
                        .put("created_at", row.optString("created_at")));
            }
        }
        return new JSONObject().put("success", history).toString();
    }

    /** The teachers' page texts (data/teachers.json "staticData"). */
    public String getTeacherStaticData(Request request) throws IOException, JSONException {
        return new JSONObject().put("success", store.seed("teachers").getJSONObject("staticData")).toString();
    }

    /** A senior student's answer ("status" accept or decline) to a learner's request for session "session_id". */
    public String acceptDeclineSession(Request request) throws JSONException {
        String status = request.param("status", "");
        if (!"accept".equals(status) && !"decline".equals(status)) {
            return new JSONObject().put("error", "Unknown answer").toString();
        }
        store.insert("sessionAnswers", new JSONObject().put("sessionId", request.param("session_id", ""))
                .put("student", request.param("email", "")).put("learner", request.param("learner_email", "")).put("status", status));
        return new JSONObject().put("success", status).toString();
    }

    /** Keeps whether the senior student is available ("isAvailable" 1 or 0), with the time it was said. */
    public String markStudentAvailability(Request request) throws JSONException {
        store.insert("studentAvailability", new JSONObject().put("email", request.param("email", ""))
                .put("availability", request.param("isAvailable", "0")).put("time", System.currentTimeMillis()));
        return new JSONObject().put("success", "marked").toString();
    }

    /** "true" when "email" is one of the senior students of data/teachers.json, else "false". */
    public String CheckIfSeniorStudent(Request request) throws IOException, JSONException {
        return new JSONObject().put("success", String.valueOf(seniorStudent("email", request.param("email", "")) != null)).toString();
    }

    /** The senior students' page texts (data/teachers.json "studentStaticData"). */
    public String getStudentStaticData(Request request) throws IOException, JSONException {
        return new JSONObject().put("success", store.seed("teachers").getJSONObject("studentStaticData")).toString();
    }

    private JSONObject seniorStudent(String key, String value) throws IOException, JSONException {
        JSONArray students = store.seed("teachers").getJSONArray("seniorStudents");
        for (int i = 0; i < students.length(); i++) {
            if (students.getJSONObject(i).optString(key).equals(value)) {
                return students.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The first senior student whose latest availability (sent every five minutes) said 1 within
     * the last ten minutes and who has no session asked or running; null when none.
     */
    private JSONObject availableStudent() throws IOException, JSONException {
        JSONArray students = store.seed("teachers").getJSONArray("seniorStudents");
        for (int i = 0; i < students.length(); i++) {
            String email = students.getJSONObject(i).getString("email");
            JSONObject latest = null;
            for (JSONObject row : store.rows("studentAvailability")) {
                if (email.equals(row.optString("email"))) {
                    latest = row;
                }
            }
            boolean busy = false;
            for (JSONObject session : store.rows("studentSessions")) {
                String status = session.optString("status");
                busy |= email.equals(session.optString("studentEmail")) && ("requested".equals(status) || "booked".equals(status));
            }
            if (latest != null && "1".equals(latest.optString("availability"))
                    && System.currentTimeMillis() - latest.optLong("time") < 10 * 60 * 1000L && !busy) {
                return students.getJSONObject(i);
            }
        }
        return null;
    }

    /** The session's price (data/teachers.json "studentSession") when a senior student is free now. */
    public String checkStudentAvailability(Request request) throws IOException, JSONException {
        if (availableStudent() == null) {
            return new JSONObject().put("error", "No senior student is available right now. Please try again later.").toString();
        }
        return new JSONObject().put("success", new JSONObject().put("price", store.seed("teachers").getJSONObject("studentSession").getString("price"))
                .put("topicName", request.param("topicName", ""))).toString();
    }

    private float credits(String email) {
        float balance = 0;
        for (JSONObject row : store.rows("creditBalance")) {
            if (email.equals(row.optString("email"))) {
                balance += (float) row.optDouble("amount");
            }
        }
        return balance;
    }

    /**
     * Asks a free senior student for a session with the learner ("email", "helloCode"), paid with
     * "price" credits from the learner's balance; the student answers with updateTeacherAvailability.
     */
    public String startASession(Request request) throws IOException, JSONException {
        String email = request.param("email", "");
        float price = Float.parseFloat(request.param("price", "0"));
        JSONObject terms = store.seed("teachers").getJSONObject("studentSession");
        synchronized (store) {
            if (price < Float.parseFloat(terms.getString("price")) || credits(email) < price) {
                return new JSONObject().put("error", "Not enough credits").toString();
            }
            JSONObject student = availableStudent();
            if (student == null) {
                return new JSONObject().put("error", "No senior student is available right now. Please try again later.").toString();
            }
            store.insert("creditBalance", new JSONObject().put("email", email).put("amount", -price).put("text", "Senior student session"));
            SimpleDateFormat format = gmt("yyyy-MM-dd HH:mm:ss");
            long now = System.currentTimeMillis();
            int sessionId = store.rows("studentSessions").size() + 5001;
            store.insert("studentSessions", new JSONObject().put("session_id", sessionId).put("learnerEmail", email)
                    .put("learnerHelloCode", request.param("helloCode", "")).put("learnerGcmId", request.param("gcmId", ""))
                    .put("studentEmail", student.getString("email")).put("studentHelloCode", student.getString("helloCode"))
                    .put("price", price).put("start_time", format.format(new Date(now)))
                    .put("end_time", format.format(new Date(now + terms.getInt("minutes") * 60 * 1000L))).put("status", "requested"));
            return new JSONObject().put("success", "Looking for a senior student").put("session_id", sessionId).toString();
        }
    }

    /** What the senior student asked for session "sessionId" is shown: the learner, the times, "request" or "booked". */
    public String getSessionData(Request request) throws JSONException {
        JSONObject session = store.find("studentSessions", "session_id", request.param("sessionId", ""));
        if (session == null) {
            return new JSONObject().put("error", "Unknown session").toString();
        }
        String learner = session.getString("learnerHelloCode");
        return new JSONObject().put("success", new JSONObject().put("sub_type", "booked".equals(session.getString("status")) ? "booked" : "request")
                .put("start_time", session.getString("start_time")).put("end_time", session.getString("end_time"))
                .put("name", learner).put("image", "").put("hellocode", learner).put("gcmId", session.optString("learnerGcmId"))
                .put("msg", "Learner " + learner + " asked for a session")).toString();
    }

    /** The senior student's answer for session "sessionId": "status" 1 books it, 0 declines it and returns the credits. */
    public String updateTeacherAvailability(Request request) throws JSONException {
        synchronized (store) {
            JSONObject session = store.find("studentSessions", "session_id", request.param("sessionId", ""));
            if (session == null || !"requested".equals(session.getString("status"))) {
                return new JSONObject().put("error", "This session is no longer open").toString();
            }
            boolean ready = "1".equals(request.param("status", ""));
            session.put("status", ready ? "booked" : "declined");
            if (!ready) {
                store.insert("creditBalance", new JSONObject().put("email", session.getString("learnerEmail"))
                        .put("amount", session.getDouble("price")).put("text", "Senior student session declined"));
            }
            return new JSONObject().put("success", session.getString("status")).toString();
        }
    }

    /** The voice-call token of "email", made on its first request and answered again after; keeps its "helloCode" and "gcmId". */
    public String generateVoiceToken(Request request) throws JSONException {
        String email = request.param("email", "");
        if (email.isEmpty()) {
            return new JSONObject().put("error", "Unknown user").toString();
        }
        synchronized (store) {
            JSONObject row = store.find("voiceTokens", "email", email);
            if (row == null) {
                row = new JSONObject().put("email", email).put("token", "voice-" + java.util.UUID.randomUUID());
                store.insert("voiceTokens", row);
            }
            row.put("helloCode", request.param("helloCode", "")).put("gcmId", request.param("gcmId", ""));
            return new JSONObject().put("success", row.getString("token")).toString();
        }
    }

    /** Ends session "sessionId". */
    public String finishSession(Request request) throws JSONException {
        JSONObject session = store.find("studentSessions", "session_id", request.param("sessionId", ""));
        if (session == null) {
            return new JSONObject().put("error", "Unknown session").toString();
        }
        session.put("status", "finished");
        return new JSONObject().put("success", "finished").toString();
    }

    /**
     * The mock-interview call's slots (data/teachers.json "callSlots") and, for the seven days from
     * "date", whether each slot is still free ("availability_flag": 1 free, 0 taken or already past).
     */
    public String getAvailableTimeSlots(Request request) throws IOException, JSONException, ParseException {
        JSONArray slots = store.seed("teachers").getJSONArray("callSlots");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = Calendar.getInstance();
        day.setTime(format.parse(request.param("date", format.format(new Date()))));
        SimpleDateFormat slotTime = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
        JSONArray dates = new JSONArray();
        for (int d = 0; d < 7; d++, day.add(Calendar.DATE, 1)) {
            String date = format.format(day.getTime());
            JSONObject flags = new JSONObject();
            boolean any = false;
            for (int i = 0; i < slots.length(); i++) {
                String slot = date + " " + slots.getString(i);
                boolean free = store.find("mockCalls", "slot", slot) == null && slotTime.parse(slot).getTime() > System.currentTimeMillis();
                flags.put(slots.getString(i), free ? 1 : 0);
                any |= free;
            }
            dates.put(new JSONObject().put("date", date).put("availability", any).put("availability_flag", flags));
        }
        return new JSONObject().put("success", new JSONObject().put("TIMESLOT", slots).put("date", dates)).toString();
    }

    /** Books the call "id" of "userEmail" at "date" "timeslot" on "userNumber"; answers its timestamp. */
    public String allotTimeslot(Request request) throws JSONException, ParseException {
        String slot = request.param("date", "") + " " + request.param("timeslot", "");
        synchronized (store) {
            if (store.find("mockCalls", "slot", slot) != null) {
                return new JSONObject().put("error", "This slot is already taken").toString();
            }
            if (new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).parse(slot).getTime() <= System.currentTimeMillis()) {
                return new JSONObject().put("error", "This slot has passed").toString();
            }
            String timestamp = String.valueOf(System.currentTimeMillis());
            store.insert("mockCalls", new JSONObject().put("slot", slot).put("timestamp", timestamp).put("id", request.param("id", ""))
                    .put("email", request.param("userEmail", "")).put("number", request.param("userNumber", "")));
            return new JSONObject().put("success", new JSONObject().put("timestamp", timestamp)).toString();
        }
    }

    /** Moves the booked call "timestamp" to "date" "timeslot". */
    public String rescheduleTimeslot(Request request) throws JSONException {
        synchronized (store) {
            JSONObject call = store.find("mockCalls", "timestamp", request.param("timestamp", ""));
            if (call == null) {
                return new JSONObject().put("error", "Unknown call").toString();
            }
            String slot = request.param("date", "") + " " + request.param("timeslot", "");
            if (store.find("mockCalls", "slot", slot) != null) {
                return new JSONObject().put("error", "This slot is already taken").toString();
            }
            call.put("slot", slot);
            return new JSONObject().put("success", new JSONObject().put("timestamp", call.getString("timestamp"))).toString();
        }
    }

    /** The number the booked call "timestamp" goes to. */
    public String changeNumber(Request request) throws JSONException {
        JSONObject call = store.find("mockCalls", "timestamp", request.param("timestamp", ""));
        if (call == null) {
            return new JSONObject().put("error", "Unknown call").toString();
        }
        call.put("number", request.param("userNumber", ""));
        return new JSONObject().put("success", "updated").toString();
    }

    /** When a webinar of data/teachers.json starts: startsInDays from today, at hourGMT o'clock GMT. */
    static long webinarStart(JSONObject webinar) throws JSONException {
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        start.add(Calendar.DATE, webinar.getInt("startsInDays"));
        start.set(Calendar.HOUR_OF_DAY, webinar.getInt("hourGMT"));
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start.getTimeInMillis();
    }

    /**
     * Books webinar "id" (data/teachers.json "webinars") for "email", paid with its credits from the
     * user's balance, at the webinar's time; answers the join url, its title and teacher. It shows in
     * getLiveClassHistory once started.
     */
    public String bookWebinar(Request request) throws IOException, JSONException {
        String email = request.param("email", "");
        JSONArray webinars = store.seed("teachers").getJSONArray("webinars");
        JSONObject webinar = null;
        for (int i = 0; i < webinars.length(); i++) {
            if (webinars.getJSONObject(i).getString("id").equals(request.param("id", ""))) {
                webinar = webinars.getJSONObject(i);
            }
        }
        if (webinar == null || email.isEmpty()) {
            return new JSONObject().put("error", "Unknown webinar or user").toString();
        }
        synchronized (store) {
            for (JSONObject booking : store.rows("classBookings")) {
                if (email.equals(booking.optString("email")) && ("webinar-" + webinar.getString("id")).equals(booking.optString("sessionId"))) {
                    return new JSONObject().put("error", "You have already booked this webinar").toString();
                }
            }
            if (credits(email) < webinar.getInt("credits")) {
                return new JSONObject().put("error", "Not enough credits").toString();
            }
            store.insert("creditBalance", new JSONObject().put("email", email).put("amount", -webinar.getInt("credits")).put("text", webinar.getString("title")));
            String url = webinar.getString("joinUrl") + "?user=" + java.net.URLEncoder.encode(email, "UTF-8");
            store.insert("classBookings", new JSONObject().put("email", email).put("type", "WEBINAR").put("sessionId", "webinar-" + webinar.getString("id"))
                    .put("startTime", gmt("yyyy-MM-dd HH:mm:ss").format(new Date(webinarStart(webinar)))).put("status", "Booked")
                    .put("data", new JSONObject().put("subtitle", webinar.getString("subtitle")).put("teacherName", webinar.getString("teacherName"))
                            .put("image", webinar.getString("image")).put("url", url)));
            return new JSONObject().put("success", new JSONObject().put("url", url).put("title", webinar.getString("title"))
                    .put("teacherName", webinar.getString("teacherName")).put("teacherImage", webinar.getString("image"))).toString();
        }
    }
}
