/*
 * Answers the dictionary requests from the seed object that store.seed("dictionary") returns and
 * from rows kept in the store's tables, giving each reply as a JSON string. A user's rows are
 * found by composite keys, such as helloCode|word|language for synced words and memeId|helloCode
 * for bookmarks. New ids for memes, uploads and translation records come from the current size of
 * their table, and memes and records are created inside synchronized (store). A translation or
 * grammar request adds a record to "translations", and askForVerification copies that record's
 * answer in as the verified one, which getAnswerFromRecordIds then returns. The history and
 * feedback methods read and update the same records by email and by recordId. The meme list merges
 * the seed memes with the stored ones, and a deleted stored meme stays in its table, marked
 * "deleted".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the backend actions of the dictionary area: word details, word memes (list,
 * publish, bookmark, delete, report), the memory-game word sync, the user's own words, uploads,
 * and the translation and English-correction services (machine answer, expert verification,
 * history, feedback). Answers are computed from the request, the store and data/dictionary.json
 * (the language-pair word lists, word details, seed memes and the correction rules).
 */
public class DictionaryActions {

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{M}']+");

    private final Store store;

    public DictionaryActions(Store store) {
        this.store = store;
    }

    private JSONObject data() throws IOException, JSONException {
        return store.seed("dictionary");
    }

    /** The word list of english_to_LANGUAGE (empty when the pair has none). */
    private JSONObject dictionary(String language) throws IOException, JSONException {
        JSONObject pairs = data().getJSONObject("dictionaries");
        JSONObject words = pairs.optJSONObject("english_to_" + language.toLowerCase(Locale.US));
        return words == null ? new JSONObject() : words;
    }

    private static String error(String text) throws JSONException {
        return new JSONObject().put("error", text).toString();
    }

    // ---- words ----

    /** An English word's meaning in the user's language, with its translations, definitions and examples. */
    public String getWordDataNew(Request request) throws IOException, JSONException {
        String word = request.param("word", "").trim().toLowerCase(Locale.US);
        String meaning = dictionary(request.param("language", "")).optString(word, "");
        JSONObject details = data().getJSONObject("wordDetails").optJSONObject(word);
        if (meaning.isEmpty() && details == null) {
            return error("No data for " + word);
        }
        String pos = details == null ? "" : details.optString("pos");
        JSONObject result = new JSONObject();
        if (!meaning.isEmpty()) {
            result.put("translation", new JSONObject().put(pos, new JSONObject().put(meaning, 1)));
        }
        if (details != null) {
            result.put("definition", new JSONObject().put(pos, details.getJSONArray("definitions")));
            result.put("example", details.getJSONArray("examples"));
        }
        return new JSONObject().put("success", new JSONObject().put("meaning", meaning).put("data", result)).toString();
    }

    /** Keeps a word the user saved to their own words. */
    public String addLanguageSpecificUserWordFromAndroidNewCategory(Request request) throws JSONException {
        if (request.param("word", "").isEmpty()) {
            return error("No word");
        }
        store.insert("userWords", new JSONObject(request.params));
        return new JSONObject().put("success", true).toString();
    }

    /**
     * The words a user saved, as the app stores them after sign-in (FetchDataFromCA): each with
     * the score 20 a saved word starts at.
     */
    public String getLanguageSpecificUserWordsForAndroid(Request request) throws JSONException {
        String userId = request.param("userId", "");
        JSONArray words = new JSONArray();
        for (JSONObject row : store.rows("userWords")) {
            if (row.optString("userId").equals(userId)) {
                words.put(new JSONObject().put("word", row.optString("word")).put("meaning", row.optString("meaning"))
                        .put("score", 20).put("category", row.optString("category")));
            }
        }
        return new JSONObject().put("data", words).toString();
    }

    /** Keeps the word-memory words the app sends (one row per user, word and language). */
    public String syncWordDetails(Request request) throws JSONException {
        String helloCode = request.param("helloCode", "NA");
        JSONArray words = new JSONArray(request.param("words", "[]"));
        synchronized (store) {
            for (int i = 0; i < words.length(); i++) {
                JSONObject word = words.getJSONObject(i);
                String key = helloCode + "|" + word.optString("word") + "|" + word.optString("language");
                JSONObject row = store.find("wordDetails", "key", key);
                if (row == null) {
                    store.insert("wordDetails", word.put("key", key));
                } else {
                    for (Iterator<String> keys = word.keys(); keys.hasNext(); ) {
                        String name = keys.next();
                        row.put(name, word.get(name));
                    }
                }
            }
        }
        return new JSONObject().put("success", new JSONObject().put("count", words.length())).toString();
    }

    /** Keeps an uploaded file and answers the path it is kept under. */
    public String uploadMediaFile(Request request) throws JSONException {
        if (request.files.isEmpty()) {
            return error("No file");
        }
        Request.Upload upload = request.files.values().iterator().next();
        String path = "uploads/" + request.param("folder", "files") + "/" + (store.rows("uploads").size() + 1) + "-" + upload.name;
        store.insert("uploads", new JSONObject().put("path", path).put("size", upload.bytes.length));
        return new JSONObject().put("success", path).toString();
    }

    // ---- memes ----

    /** The memes of a word (seed and published, not deleted), with this user's bookmark. */
    public String getWordMemes(Request request) throws IOException, JSONException {
        String word = request.param("word", "");
        String helloCode = request.param("helloCode", "NA");
        List<JSONObject> memes = new ArrayList<>();
        JSONArray seed = data().getJSONArray("memes");
        for (int i = 0; i < seed.length(); i++) {
            memes.add(seed.getJSONObject(i));
        }
        memes.addAll(store.rows("memes"));
        JSONArray answer = new JSONArray();
        for (JSONObject meme : memes) {
            if (!meme.optString("word").equalsIgnoreCase(word) || meme.optBoolean("deleted")) {
                continue;
            }
            JSONObject row = new JSONObject(meme.toString());
            row.remove("word");
            row.put("isBookmarked", bookmarked(meme.getString("id"), helloCode) ? "1" : "0");
            row.put("bookmarks", String.valueOf(bookmarks(meme.getString("id"))));
            answer.put(row);
        }
        return new JSONObject().put("success", answer).toString();
    }

    private JSONObject meme(String id) throws IOException, JSONException {
        JSONArray seed = data().getJSONArray("memes");
        for (int i = 0; i < seed.length(); i++) {
            if (seed.getJSONObject(i).getString("id").equals(id)) {
                return seed.getJSONObject(i);
            }
        }
        JSONObject row = store.find("memes", "id", id);
        return row == null || row.optBoolean("deleted") ? null : row;
    }

    private boolean bookmarked(String memeId, String helloCode) {
        JSONObject row = store.find("memeBookmarks", "key", memeId + "|" + helloCode);
        return row != null && row.optBoolean("bookmarked");
    }

    private int bookmarks(String memeId) {
        int count = 0;
        for (JSONObject row : store.rows("memeBookmarks")) {
            if (memeId.equals(row.optString("memeId")) && row.optBoolean("bookmarked")) {
                count++;
            }
        }
        return count;
    }

    /** A new meme for a word: a text, or a picture uploaded before. */
    public String publishUserMeme(Request request) throws JSONException {
        String helloCode = request.param("helloCode", "NA");
        String type = request.param("type", "text");
        String content = "image".equals(type) ? request.param("image", "") : request.param("text", "");
        if ("NA".equals(helloCode) || content.isEmpty() || request.param("word", "").isEmpty()) {
            return error("Nothing to publish");
        }
        synchronized (store) {
            String id = "m" + (store.rows("memes").size() + 1);
            store.insert("memes", new JSONObject().put("id", id).put("word", request.param("word")).put("type", type)
                    .put("text", request.param("text", "")).put("image", request.param("image", ""))
                    .put("name", request.param("name", "")).put("createdBy", helloCode).put("user_image", "")
                    .put("systemTime", String.valueOf(System.currentTimeMillis())));
            return new JSONObject().put("success", new JSONObject().put("id", id)).toString();
        }
    }

    /** Bookmarks ("1") or un-bookmarks ("0") a meme for the user; answers the meme's bookmark count. */
    public String bookmarkUserMeme(Request request) throws IOException, JSONException {
        String memeId = request.param("memeId", "");
        String helloCode = request.param("helloCode", "NA");
        if (meme(memeId) == null || "NA".equals(helloCode)) {
            return error("Unknown meme");
        }
        synchronized (store) {
            String key = memeId + "|" + helloCode;
            JSONObject row = store.find("memeBookmarks", "key", key);
            if (row == null) {
                row = new JSONObject().put("key", key).put("memeId", memeId);
                store.insert("memeBookmarks", row);
            }
            row.put("bookmarked", "1".equals(request.param("bookmark")));
        }
        return new JSONObject().put("success", new JSONObject().put("bookmarks", String.valueOf(bookmarks(memeId)))).toString();
    }

    /** Deletes a meme; only its maker may. */
    public String deleteUserMeme(Request request) throws JSONException {
        JSONObject row = store.find("memes", "id", request.param("memeId", ""));
        if (row == null || row.optBoolean("deleted") || !row.optString("createdBy").equals(request.param("helloCode", "NA"))) {
            return error("Not your meme");
        }
        row.put("deleted", true);
        return new JSONObject().put("success", true).toString();
    }

    /** Keeps a report on a meme (its id comes as wordId). */
    public String reportUserMeme(Request request) throws IOException, JSONException {
        if (meme(request.param("wordId", "")) == null) {
            return error("Unknown meme");
        }
        store.insert("memeReports", new JSONObject().put("memeId", request.param("wordId")).put("reportType", request.param("reportType", ""))
                .put("helloCode", request.param("helloCode", "NA")));
        return new JSONObject().put("success", "Thank you. We will look at this meme.").toString();
    }

    // ---- translation and English correction ----

    private static boolean isEnglish(String language) {
        return "english".equalsIgnoreCase(language);
    }

    /** Word by word through the pair's word list; words it lacks stay as they are. */
    private String translate(String text, JSONObject words, boolean fromEnglish) throws JSONException {
        JSONObject table = words;
        if (!fromEnglish) {
            table = new JSONObject();
            for (Iterator<String> keys = words.keys(); keys.hasNext(); ) {
                String english = keys.next();
                if (!table.has(words.getString(english))) {
                    table.put(words.getString(english), english);
                }
            }
        }
        StringBuffer answer = new StringBuffer();
        Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            String found = table.optString(matcher.group().toLowerCase(Locale.US), matcher.group());
            matcher.appendReplacement(answer, Matcher.quoteReplacement(found));
        }
        matcher.appendTail(answer);
        return answer.toString();
    }

    private JSONObject newRecord(Request request, String type, String answer, String ui) throws JSONException {
        synchronized (store) {
            String recordId = String.valueOf(store.rows("translations").size() + 1);
            JSONObject record = new JSONObject().put("recordId", recordId).put("forumId", "f" + recordId).put("type", type)
                    .put("email", request.param("email", "")).put("question", request.param("message", ""))
                    .put("answer", answer).put("ui", ui).put("fromLang", request.param("fromLang", ""))
                    .put("toLang", request.param("toLang", "")).put("feedbackM", "0").put("feedbackV", "0")
                    .put("verifiedAnswer", "").put("verificationAsked", false);
            store.insert("translations", record);
            return record;
        }
    }

    /**
     * The machine translation of a message between English and the other language of the pair.
     * Text in Devanagari is taken as the other language; when that is the reverse of the asked
     * direction, the detected direction is answered with a disclaimer.
     */
    public String sendMessageForTranslation(Request request) throws IOException, JSONException {
        String message = request.param("message", "").trim();
        String fromLang = request.param("fromLang", "");
        String toLang = request.param("toLang", "");
        if (message.isEmpty()) {
            return error("Empty message");
        }
        String other = isEnglish(fromLang) ? toLang : fromLang;
        boolean textIsEnglish = !message.matches("(?s).*[\\u0900-\\u097F].*");
        String detectedFrom = textIsEnglish ? "English" : other;
        String detectedTo = textIsEnglish ? other : "English";
        String answer = translate(message, dictionary(other), textIsEnglish);
        JSONObject record = newRecord(request, "translate", answer, "[]");
        JSONObject reply = new JSONObject().put("answer", answer).put("forumId", record.getString("forumId"))
                .put("fromLangDetected", detectedFrom).put("toLangDetected", detectedTo);
        if (!detectedFrom.equalsIgnoreCase(fromLang)) {
            reply.put("disclamier", "Your text looks like " + detectedFrom + ", so it was translated to " + detectedTo + ".");
        }
        return new JSONObject().put("success", new JSONObject().put("recordId", record.getString("recordId")).put("reply", reply)).toString();
    }

    /**
     * The corrected sentence: the correction rules (one or two words each, longest first), a
     * capital first letter and a closing full stop; "ui" marks the corrected spans of the message.
     */
    public String sendMessageForGrammarCorrection(Request request) throws IOException, JSONException {
        String message = request.param("message", "").trim();
        if (message.isEmpty()) {
            return error("Empty message");
        }
        JSONArray rules = data().getJSONArray("grammar");
        List<int[]> tokens = new ArrayList<>();
        Matcher matcher = WORD.matcher(message);
        while (matcher.find()) {
            tokens.add(new int[]{matcher.start(), matcher.end()});
        }
        StringBuilder answer = new StringBuilder();
        JSONArray ui = new JSONArray();
        int copied = 0;
        for (int i = 0; i < tokens.size(); ) {
            String replacement = null;
            int span = 0;
            for (int length = 2; length >= 1 && replacement == null; length--) {
                if (i + length > tokens.size()) {
                    continue;
                }
                String phrase = message.substring(tokens.get(i)[0], tokens.get(i + length - 1)[1]);
                for (int r = 0; r < rules.length(); r++) {
                    if (phrase.replaceAll("\\s+", " ").equalsIgnoreCase(rules.getJSONObject(r).getString("wrong"))
                            && !phrase.equals(rules.getJSONObject(r).getString("right"))) {
                        replacement = rules.getJSONObject(r).getString("right");
                        span = length;
                        break;
                    }
                }
            }
            if (replacement == null) {
                i++;
                continue;
            }
            int start = tokens.get(i)[0];
            int end = tokens.get(i + span - 1)[1];
            answer.append(message, copied, start).append(replacement);
            ui.put(new JSONObject().put("start", start).put("end", end));
            copied = end;
            i += span;
        }
        answer.append(message.substring(copied));
        if (Character.isLowerCase(answer.charAt(0))) {
            answer.setCharAt(0, Character.toUpperCase(answer.charAt(0)));
            if (ui.length() == 0 || ui.getJSONObject(0).getInt("start") != 0) {
                ui.put(new JSONObject().put("start", 0).put("end", tokens.isEmpty() ? 1 : tokens.get(0)[1]));
            }
        }
        if (".?!".indexOf(answer.charAt(answer.length() - 1)) < 0) {
            answer.append('.');
        }
        JSONObject record = newRecord(request, "grammar", answer.toString(), ui.toString());
        JSONObject reply = new JSONObject().put("answer", answer.toString()).put("ui", ui.toString()).put("forumId", record.getString("forumId"));
        return new JSONObject().put("success", new JSONObject().put("recordId", record.getString("recordId")).put("reply", reply)).toString();
    }

    /** Sends a record to the expert; the stand-in's expert answers with its own check at once. */
    public String askForVerification(Request request) throws JSONException {
        JSONObject record = store.find("translations", "recordId", request.param("recordId", ""));
        if (record == null) {
            return error("Unknown record");
        }
        record.put("verificationAsked", true).put("verifiedAnswer", record.getString("answer"));
        return new JSONObject().put("success", new JSONObject().put("recordId", record.getString("recordId")).put("estimateTime", 0)).toString();
    }

    /** The expert answers of the records asked (a JSON array of ids) that have one. */
    public String getAnswerFromRecordIds(Request request) throws JSONException {
        JSONArray ids = new JSONArray(request.param("recordId", "[]"));
        JSONArray answer = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject record = store.find("translations", "recordId", ids.getString(i));
            if (record != null && record.optBoolean("verificationAsked")) {
                answer.put(new JSONObject().put("recordId", record.getString("recordId")).put("reply", new JSONObject())
                        .put("forumId", record.getString("forumId")).put("answer", record.getString("verifiedAnswer"))
                        .put("ui", record.getString("ui")));
            }
        }
        return new JSONObject().put("success", answer).toString();
    }

    private String history(Request request, String type) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject record : store.rows("translations")) {
            if (type.equals(record.getString("type")) && record.getString("email").equals(request.param("email", ""))) {
                answer.put(new JSONObject(record.toString()));
            }
        }
        return new JSONObject().put("success", answer).toString();
    }

    public String getUserTranslationHistory(Request request) throws JSONException {
        return history(request, "translate");
    }

    public String getUserGrammarCorrectionHistory(Request request) throws JSONException {
        return history(request, "grammar");
    }

    /** Keeps the user's vote on the machine answer, or on the expert's with isVerifiedAnswer. */
    private String feedback(Request request) throws JSONException {
        JSONObject record = store.find("translations", "recordId", request.param("recordId", ""));
        if (record == null) {
            return new JSONObject().put("success", false).toString();
        }
        record.put("1".equals(request.param("isVerifiedAnswer")) ? "feedbackV" : "feedbackM", request.param("feedback", "0"));
        return new JSONObject().put("success", true).toString();
    }

    public String provideTranslationFeedback(Request request) throws JSONException {
        return feedback(request);
    }

    public String provideGrammarCorrectionFeedback(Request request) throws JSONException {
        return feedback(request);
    }
}
