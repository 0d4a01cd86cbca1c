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

    // Listening, speaking and reading games.

    /**
     * The pronunciation games of the asked language ("language") as {"success": {"data": {id: game}}}
     * from data/pronunciation-games.json; a language without games answers an empty "data".
     */
    public String getPronunciationGameList(Request request) throws IOException, JSONException {
        JSONObject games = store.seed("pronunciation-games").optJSONObject(request.param("language", ""));
        return new JSONObject().put("success", new JSONObject().put("data", games == null ? new JSONObject() : games)).toString();
    }

    /**
     * The stress games of the asked language ("language") as {"success": {"data": {id: game}}}
     * from data/emphasis-games.json; a language without games answers an empty "data".
     */
    public String getEmphasisGameList(Request request) throws IOException, JSONException {
        JSONObject games = store.seed("emphasis-games").optJSONObject(request.param("language", ""));
        return new JSONObject().put("success", new JSONObject().put("data", games == null ? new JSONObject() : games)).toString();
    }

    /**
     * Read-and-repeat scoring (ReadNRepeatGame posts each take to ".../test"): the take
     * ("audioFile", 16-bit mono PCM at "samplerate", a WAV header skipped) is cut into 20 ms frames;
     * a frame whose loudness (root mean square) reaches 1000 counts as voiced. The sentence of
     * "level" and "questionId" in data/read-repeat.json takes 0.4 s a word at a normal pace; the
     * score (0-100) is the voiced time over that time, or that time over the voiced time when
     * longer. Answers {"success": {"scoreDetails": {"Speech", "Total": {"score", "max"}}, "tips",
     * "questionHTML"}}; an unknown sentence or a missing take is an error.
     */
    public String test(Request request) throws IOException, JSONException {
        JSONObject level = store.seed("read-repeat").getJSONObject("data").optJSONObject(request.param("level", ""));
        String sentence = null;
        JSONArray questions = level == null ? new JSONArray() : level.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            if (request.param("questionId", "").equals(String.valueOf(questions.getJSONObject(i).getInt("qid")))) {
                sentence = questions.getJSONObject(i).getString("Question_text");
            }
        }
        Request.Upload take = request.files.get("audioFile");
        if (sentence == null || take == null) {
            return new JSONObject().put("error", "no take or no sentence for level " + request.param("level") + " question " + request.param("questionId")).toString();
        }
        byte[] audio = take.bytes;
        int start = audio.length > 44 && new String(audio, 0, 4, "ISO-8859-1").equals("RIFF") ? 44 : 0;
        int frame = Integer.parseInt(request.param("samplerate", "16000")) / 50;
        int voicedFrames = 0;
        for (int at = start; at + frame * 2 <= audio.length; at += frame * 2) {
            double sum = 0;
            for (int i = 0; i < frame; i++) {
                int sample = (short) ((audio[at + 2 * i] & 0xff) | (audio[at + 2 * i + 1] << 8));
                sum += (double) sample * sample;
            }
            if (Math.sqrt(sum / frame) >= 1000) {
                voicedFrames++;
            }
        }
        double voiced = voicedFrames * 0.02;
        double expected = sentence.trim().split("\\s+").length * 0.4;
        int score = voiced == 0 ? 0 : (int) Math.round(100 * Math.min(voiced, expected) / Math.max(voiced, expected));
        JSONArray tips = new JSONArray();
        if (voiced == 0) {
            tips.put("We could not hear you. Hold the phone closer and speak up.");
        } else if (voiced < expected) {
            tips.put("Read the whole sentence at an easy pace.");
        } else if (voiced > expected) {
            tips.put("Read a little faster, without long pauses.");
        }
        JSONObject details = new JSONObject()
                .put("Speech", new JSONObject().put("score", score).put("max", 100))
                .put("Total", new JSONObject().put("score", score).put("max", 100));
        return new JSONObject().put("success", new JSONObject().put("scoreDetails", details).put("tips", tips)
                .put("questionHTML", sentence)).toString();
    }
}
