package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

/**
 * Stands in for the backend actions of the conversation games and the chat bots: a conversation's
 * game data (seed data/conversations.json, keyed by id), a preview's (data/conversation-previews.json,
 * whose "Level" names the conversation it previews), the chat bots (data/chatbots.json) by id
 * and by category, and the suggestions a bot's drop-down answer offers (data/chatbot-suggestions.json,
 * keyed by category, filtered by the typed text).
 */
public class ConversationActions {

    private final Store store;

    public ConversationActions(Store store) {
        this.store = store;
    }

    /** The game data of conversation "id": {"success": {...}}, or {"failure": ...} when unknown. */
    public String getConversationGameDataById(Request request) throws IOException, JSONException {
        JSONObject conversation = store.seed("conversations").optJSONObject(request.param("id", ""));
        if (conversation == null) {
            return new JSONObject().put("failure", "no conversation " + request.param("id")).toString();
        }
        return new JSONObject().put("success", conversation).toString();
    }

    /** The game data of preview "id", the same way. */
    public String getVideoAssetsDataById(Request request) throws IOException, JSONException {
        JSONObject preview = store.seed("conversation-previews").optJSONObject(request.param("id", ""));
        if (preview == null) {
            return new JSONObject().put("failure", "no preview " + request.param("id")).toString();
        }
        return new JSONObject().put("success", preview).toString();
    }

    /** The chat bot "id" with its content: {"success": {...}}, or {"failure": ...} when unknown. */
    public String getChatBotContentById(Request request) throws IOException, JSONException {
        JSONArray bots = store.seed("chatbots").getJSONArray("bots");
        for (int i = 0; i < bots.length(); i++) {
            if (bots.getJSONObject(i).optString("id").equals(request.param("id"))) {
                return new JSONObject().put("success", bots.getJSONObject(i)).toString();
            }
        }
        return new JSONObject().put("failure", "no chat bot " + request.param("id")).toString();
    }

    /** The chat bots of a category ("category"), in seed order: {"success": [...]}. */
    public String getChatBotContentListByCategory(Request request) throws IOException, JSONException {
        JSONArray bots = store.seed("chatbots").getJSONArray("bots");
        JSONArray list = new JSONArray();
        for (int i = 0; i < bots.length(); i++) {
            if (bots.getJSONObject(i).optString("category").equals(request.param("category", "grammarBot"))) {
                list.put(bots.getJSONObject(i));
            }
        }
        return new JSONObject().put("success", list).toString();
    }

    /** The suggestions of a category that contain the typed text: {"success": [{"value"}...]}. */
    public String getChatbotSuggestionList(Request request) throws IOException, JSONException {
        JSONArray values = store.seed("chatbot-suggestions").optJSONArray(request.param("category", ""));
        String typed = request.param("typedText", "").toLowerCase(Locale.US);
        JSONArray list = new JSONArray();
        for (int i = 0; values != null && i < values.length(); i++) {
            if (values.getString(i).toLowerCase(Locale.US).contains(typed)) {
                list.put(new JSONObject().put("value", values.getString(i)));
            }
        }
        return new JSONObject().put("success", list).toString();
    }
}
