package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Stands in for the backend actions of the reading and watching content: articles (their list,
 * one by title or by id, their text with questions; seed file data/content.json) and the short
 * tip-video feed with its view counts (views are kept in the store).
 */
public class ContentActions {

    private static final int PAGE = 2;
    private static final String[] LIST_FIELDS = {"id", "title", "category", "coin", "image", "createdAt", "wordCount", "difficulty", "articleLink", "articleLinkText"};

    private final Store store;

    public ContentActions(Store store) {
        this.store = store;
    }

    private JSONArray articles() throws IOException, JSONException {
        return store.seed("content").getJSONArray("articles");
    }

    private static JSONObject listEntry(JSONObject article) throws JSONException {
        JSONObject entry = new JSONObject();
        for (String field : LIST_FIELDS) {
            entry.put(field, article.get(field));
        }
        return entry;
    }

    /** Every article's list entry as {"success": [...]}. */
    public String getArticleTitle(Request request) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        JSONArray articles = articles();
        for (int i = 0; i < articles.length(); i++) {
            list.put(listEntry(articles.getJSONObject(i)));
        }
        return new JSONObject().put("success", list).toString();
    }

    /** The articles with this "title" (and "difficulty", when sent) as {"success": [...]}. */
    public String getArticleInfo(Request request) throws IOException, JSONException {
        String title = request.param("title", "");
        String difficulty = request.param("difficulty", "");
        JSONArray list = new JSONArray();
        JSONArray articles = articles();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            if (article.getString("title").equalsIgnoreCase(title)
                    && (difficulty.isEmpty() || "null".equals(difficulty) || article.getString("difficulty").equalsIgnoreCase(difficulty))) {
                list.put(listEntry(article));
            }
        }
        return new JSONObject().put("success", list).toString();
    }

    private JSONObject article(String id) throws IOException, JSONException {
        JSONArray articles = articles();
        for (int i = 0; i < articles.length(); i++) {
            if (articles.getJSONObject(i).getString("id").equals(id)) {
                return articles.getJSONObject(i);
            }
        }
        return null;
    }

    /** One article's list entry by "id" as {"success": {...}}; an unknown id is an error. */
    public String getArticleContentForLink(Request request) throws IOException, JSONException {
        JSONObject article = article(request.param("id", ""));
        if (article == null) {
            return new JSONObject().put("error", "no article " + request.param("id", "")).toString();
        }
        return new JSONObject().put("success", listEntry(article)).toString();
    }

    /** One article's text and questions by "id" as {"success": [{"content"}, {"question": [...]}]}. */
    public String getArticleContent(Request request) throws IOException, JSONException {
        JSONObject article = article(request.param("id", ""));
        if (article == null) {
            return new JSONObject().put("error", "no article " + request.param("id", "")).toString();
        }
        JSONArray success = new JSONArray()
                .put(new JSONObject().put("content", article.getString("content")))
                .put(new JSONObject().put("question", article.getJSONArray("questions")));
        return new JSONObject().put("success", success).toString();
    }

    /** One video lesson with its questions by "id" as {"success": {...}} (seed "videos"). */
    public String getVideoDetailsById(Request request) throws IOException, JSONException {
        JSONArray videos = store.seed("content").getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("id").equals(request.param("id", ""))) {
                return new JSONObject().put("success", videos.getJSONObject(i)).toString();
            }
        }
        return new JSONObject().put("error", "no video " + request.param("id", "")).toString();
    }

    /** Every audio lesson with its questions, for the audio list, as {"success": [...]} (seed "audios"). */
    public String getAudioDetails(Request request) throws IOException, JSONException {
        return new JSONObject().put("success", store.seed("content").getJSONArray("audios")).toString();
    }

    /** Every video lesson with its questions, for the video list, as {"success": [...]} (seed "videos"). */
    public String getVideoDetails(Request request) throws IOException, JSONException {
        return new JSONObject().put("success", store.seed("content").getJSONArray("videos")).toString();
    }

    /** One audio lesson with its questions by "id" as {"success": {...}} (seed "audios"). */
    public String getAudioDetailsById(Request request) throws IOException, JSONException {
        JSONArray audios = store.seed("content").getJSONArray("audios");
        for (int i = 0; i < audios.length(); i++) {
            if (audios.getJSONObject(i).getString("id").equals(request.param("id", ""))) {
                return new JSONObject().put("success", audios.getJSONObject(i)).toString();
            }
        }
        return new JSONObject().put("error", "no audio " + request.param("id", "")).toString();
    }

    /** One news article by "article_id" as {"success": {"ID", "TITLE", "TEXT", "QUESTIONS", ...}} (seed "news"). */
    public String fetchNewsArticle(Request request) throws IOException, JSONException {
        JSONArray news = store.seed("content").getJSONArray("news");
        for (int i = 0; i < news.length(); i++) {
            if (news.getJSONObject(i).getString("ID").equals(request.param("article_id", ""))) {
                return new JSONObject().put("success", news.getJSONObject(i)).toString();
            }
        }
        return new JSONObject().put("error", "no news article " + request.param("article_id", "")).toString();
    }

    /** A sponsored passage's text and questions by "id" as {"success": [{"content"}, {"question": [...]}]} (seed "descriptionGames"). */
    public String getDescriptionGameContent(Request request) throws IOException, JSONException {
        JSONArray games = store.seed("content").getJSONArray("descriptionGames");
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            if (game.getString("id").equals(request.param("id", ""))) {
                return new JSONObject().put("success", new JSONArray().put(new JSONObject().put("content", game.getString("content")))
                        .put(new JSONObject().put("question", game.getJSONArray("questions")))).toString();
            }
        }
        return new JSONObject().put("error", "no passage " + request.param("id", "")).toString();
    }

    /** A page of tip videos from "offset" as {"success": {"data", "offset", "isOffsetAvailable"}}, each with its views so far. */
    public String getShortVideoList(Request request) throws IOException, JSONException {
        JSONArray videos = store.seed("content").getJSONArray("shortVideos");
        int offset = Integer.parseInt(request.param("offset", "0"));
        JSONArray data = new JSONArray();
        for (int i = offset; i < Math.min(offset + PAGE, videos.length()); i++) {
            JSONObject video = new JSONObject(videos.getJSONObject(i).toString());
            video.put("views", String.valueOf(views(video.getString("id"))));
            data.put(video);
        }
        int next = offset + data.length();
        return new JSONObject().put("success", new JSONObject().put("data", data).put("offset", next)
                .put("isOffsetAvailable", next < videos.length())).toString();
    }

    private int views(String videoId) {
        int count = 0;
        for (JSONObject row : store.rows("shortVideoViews")) {
            if (videoId.equals(row.optString("targetId"))) {
                count++;
            }
        }
        return count;
    }

    /** Records one view of tip video "targetId" by "email"; answers the video's view count. */
    public String storeShortVideoViews(Request request) throws JSONException {
        String target = request.param("targetId", "");
        if (target.isEmpty()) {
            return new JSONObject().put("error", "no targetId").toString();
        }
        store.insert("shortVideoViews", new JSONObject().put("targetId", target).put("email", request.param("email", "")));
        return new JSONObject().put("success", new JSONObject().put("views", views(target))).toString();
    }
}
