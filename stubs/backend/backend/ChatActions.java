package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stands in for the backend actions of the chats: the helpline (messages sent to the support team
 * and the user's chat history), the paid expert chat (availability, questions, "notify me", ratings),
 * the support survey, the course counsellor's query form, and FCM's send endpoint that the webinar
 * chat posts to. A message of the support team is one
 * sent with sendMessageToSupport from the helpline's address (contact@helpline.example) with the
 * learner as its receiver.
 */
public class ChatActions {

    private final Store store;

    public ChatActions(Store store) {
        this.store = store;
    }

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

    /** A helpline message: kept with its sender, receiver ("support" or a learner) and time. */
    public String sendMessageToSupport(Request request) throws JSONException {
        JSONObject row = record("supportMessages", request);
        row.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(row.getLong("time"))));
        return success("Message sent");
    }

    /** The helpline messages the user sent and those sent to the user, oldest first. */
    public String getChatHistoryOfUser(Request request) throws JSONException {
        String email = request.param("email", "");
        JSONArray history = new JSONArray();
        for (JSONObject row : store.rows("supportMessages")) {
            if (!email.isEmpty() && (email.equalsIgnoreCase(row.optString("sender_mail_id")) || email.equalsIgnoreCase(row.optString("receiver")))) {
                history.put(new JSONObject()
                        .put("message_type", row.optString("msgtype", "regular"))
                        .put("message", row.optString("message"))
                        .put("sender_email_id", row.optString("sender_mail_id"))
                        .put("created_at", row.optString("created_at"))
                        .put("message_category", row.optString("ct", "regular")));
                // A quiz message carries its question, and a game its type and file (ChatGameFiles).
                for (String key : new String[]{"task", "question", "options", "correct_index", "responses", "game_type", "game_file"}) {
                    if (row.has(key)) {
                        history.getJSONObject(history.length() - 1).put(key, row.get(key));
                    }
                }
            }
        }
        return history.toString();
    }

    /** Whether an expert of the asked language (data/chat.json "experts") is on duty now. */
    public String isChatSupportAvailable(Request request) throws IOException, JSONException {
        String language = request.param("language", "");
        int hour = Integer.parseInt(new SimpleDateFormat("H", Locale.US).format(new Date()));
        JSONArray experts = store.seed("chat").getJSONArray("experts");
        boolean available = false;
        for (int i = 0; i < experts.length(); i++) {
            JSONObject expert = experts.getJSONObject(i);
            if (expert.getString("language").equalsIgnoreCase(language) && hour >= expert.getInt("fromHour") && hour < expert.getInt("toHour")) {
                available = true;
            }
        }
        return new JSONObject().put("availability", available).toString();
    }

    /** Keeps the device to tell when an expert is back. */
    public String notifyMeAvailability(Request request) throws JSONException {
        record("notifyMe", request);
        return success(true);
    }

    /** A paid question (text, or the stored path of a voice recording); answers its question id. */
    public String askExpertQuestion(Request request) throws JSONException {
        synchronized (store) {
            JSONObject row = record("expertQuestions", request);
            String questionId = String.valueOf(store.rows("expertQuestions").size());
            row.put("question_id", questionId);
            return success(new JSONObject().put("question_id", questionId));
        }
    }

    /** A rating of an answer (an expert's or a helpline message), kept against its question. */
    public String storeUserFeedback(Request request) throws JSONException {
        if (request.param("question_id", "").isEmpty()) {
            return new JSONObject().put("error", "no question").toString();
        }
        record("feedback", request);
        return success(true);
    }

    /** An answer of the support survey for a message. */
    public String saveSurveyResponse(Request request) throws JSONException {
        if (request.param("message_id", "").isEmpty() || request.param("response", "").isEmpty()) {
            return new JSONObject().put("error", "no response").toString();
        }
        record("surveyResponses", request);
        return success(true);
    }

    /** A learner's query about a premium course, for the counsellor to call back. */
    public String SaveUserCourseQuery(Request request) throws JSONException {
        if (request.param("number", "").isEmpty()) {
            return new JSONObject().put("error", "no number").toString();
        }
        record("courseQueries", request);
        return success(true);
    }

    /**
     * FCM's send endpoint (…/fcm/send), which the webinar chat posts to: keeps the message (its
     * topic in "to") and answers its id.
     */
    public String send(Request request) throws JSONException {
        JSONObject message = new JSONObject(request.body);
        if (!message.has("to")) {
            return new JSONObject().put("failure", 1).toString();
        }
        synchronized (store) {
            store.insert("fcmMessages", message);
            return new JSONObject().put("success", 1).put("message_id", store.rows("fcmMessages").size()).toString();
        }
    }
}
