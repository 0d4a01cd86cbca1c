package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Stands in for the backend actions of the practice games: the word-of-the-day game's word sets
 * and their words (seed file data/vocab-games.json) and the dubbing game's clips (data/dubbing-games.json).
 */
public class PracticeActions {

    private final Store store;

    public PracticeActions(Store store) {
        this.store = store;
    }

    /** The word sets as {"success": [{"group", "title"}]}, in seed order. */
    public String getVocabGameSets(Request request) throws IOException, JSONException {
        JSONArray sets = store.seed("vocab-games").getJSONArray("sets");
        JSONArray list = new JSONArray();
        for (int i = 0; i < sets.length(); i++) {
            JSONObject set = sets.getJSONObject(i);
            list.put(new JSONObject().put("group", set.getString("group")).put("title", set.getString("title")));
        }
        return new JSONObject().put("success", list).toString();
    }

    /** The words of one set ("group") as {"success": [{"id", "word", "meaning"}]}; an unknown set is an error. */
    public String getVocabGameWords(Request request) throws IOException, JSONException {
        JSONArray sets = store.seed("vocab-games").getJSONArray("sets");
        String group = request.param("group", "");
        for (int i = 0; i < sets.length(); i++) {
            if (sets.getJSONObject(i).getString("group").equals(group)) {
                return new JSONObject().put("success", sets.getJSONObject(i).getJSONArray("words")).toString();
            }
        }
        return new JSONObject().put("error", "no word set " + group).toString();
    }

    /** One clip ("id") as {"success": {"Title", "Category", "Difficulty", "Video", "Subtitles"}}; an unknown id is an error. */
    public String getDubbingGameDataById(Request request) throws IOException, JSONException {
        JSONObject clips = store.seed("dubbing-games");
        String id = request.param("id", "");
        if (!clips.has(id)) {
            return new JSONObject().put("error", "no dubbing clip " + id).toString();
        }
        return new JSONObject().put("success", clips.getJSONObject(id)).toString();
    }

    // Listening, speaking and reading games (issue 12).

    /**
     * The pronunciation games of the asked language ("language") as {"success": {"data": {id: game}}}
     * from data/pronunciation-games.json; a language without games answers an empty "data".
     */
    public String getPronunciationGameList(Request request) throws IOException, JSONException {
        JSONObject games = store.seed("pronunciation-games").optJSONObject(request.param("language", ""));
        return new JSONObject().put("success", new JSONObject().put("data", games == null ? new JSONObject() : games)).toString();
    }
}
