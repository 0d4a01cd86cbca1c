package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the live quiz show's server. It holds the scheduled quizzes (seed data/live-quiz.json;
 * a quiz starts "startsAfterSeconds" after the stand-in starts, since a fixed date would go stale) and
 * the seeded players' answers, keeps who joined and who watches each question ("lq_joined",
 * "lq_watching") and each player's answers ("lq_responses"). Coins and credits are computed from the
 * answers: a right answer wins its question's coins_array / credits_array entry; the leaderboard ranks
 * the players by coins (on a tie, the seeded players first, then in the order they answered).
 */
public class LiveQuizActions {

    private final Store store;
    private final long started = System.currentTimeMillis();

    public LiveQuizActions(Store store) {
        this.store = store;
    }

    private JSONObject quiz(String quizId) throws IOException, JSONException {
        JSONArray quizzes = store.seed("live-quiz").getJSONArray("quizzes");
        for (int i = 0; i < quizzes.length(); i++) {
            if (quizzes.getJSONObject(i).getString("quizId").equals(quizId)) {
                return quizzes.getJSONObject(i);
            }
        }
        return null;
    }

    private static String success(Object value) throws JSONException {
        return new JSONObject().put("success", value).toString();
    }

    /** The quiz's schedule ("start_in", seconds; negative once it began) and its data, with the media archive's address. */
    public String getQuizDetails(Request request) throws IOException, JSONException {
        JSONObject quiz = quiz(request.param("quizId"));
        if (quiz == null) {
            return new JSONObject().put("error", "This quiz is not scheduled.").toString();
        }
        long startsAt = started + quiz.getLong("startsAfterSeconds") * 1000;
        long startIn = Math.round((startsAt - System.currentTimeMillis()) / 1000.0);
        JSONObject data = new JSONObject(quiz.toString());
        data.remove("startsAfterSeconds");
        data.put("data_url", "http://" + request.host + LiveQuizFiles.PATH + "quiz_" + quiz.getString("quizId") + ".zip");
        return success(new JSONObject().put("start_in", String.valueOf(startIn)).put("data", data));
    }

    /** Keeps that the user joined the quiz (once). */
    public String addQuizJoinedEvent(Request request) throws JSONException {
        if (joined(request.param("quizId")).add(request.param("userId"))) {
            store.insert("lq_joined", new JSONObject().put("quizId", request.param("quizId")).put("userId", request.param("userId")));
        }
        return success("success");
    }

    private Set<String> joined(String quizId) throws JSONException {
        Set<String> users = new LinkedHashSet<>();
        for (JSONObject row : store.rows("lq_joined")) {
            if (row.getString("quizId").equals(quizId)) {
                users.add(row.getString("userId"));
            }
        }
        return users;
    }

    /** How many joined the quiz: the seeded players of the quiz and those who joined here. */
    public String getTotalQuizJoinedEvent(Request request) throws IOException, JSONException {
        Set<String> users = joined(request.param("quizId"));
        for (JSONObject player : players(request.param("quizId"))) {
            users.add(player.getString("userId"));
        }
        return success(users.size());
    }

    /** Keeps that the user watches a question. */
    public String addQuestionWatchEvent(Request request) throws JSONException {
        store.insert("lq_watching", new JSONObject().put("quizId", request.param("quizId"))
                .put("questionId", request.param("questionId")).put("userId", request.param("userId")));
        return success("success");
    }

    /** How many watch a question: the seeded players who answered it and those who reported watching it. */
    public String getUsersQuestionWatching(Request request) throws IOException, JSONException {
        Set<String> users = new LinkedHashSet<>();
        for (JSONObject row : store.rows("lq_watching")) {
            if (row.getString("quizId").equals(request.param("quizId")) && row.getString("questionId").equals(request.param("questionId"))) {
                users.add(row.getString("userId"));
            }
        }
        for (JSONObject player : players(request.param("quizId"))) {
            if (player.getJSONObject("answers").has(request.param("questionId"))) {
                users.add(player.getString("userId"));
            }
        }
        return success(users.size());
    }

    /**
     * Keeps one answer ("option": the 1-based place of the chosen option, "0" or empty for none);
     * with the last question it answers the coins the user's stored answers won ("userCoin").
     */
    public String storeQuestionResponse(Request request) throws IOException, JSONException {
        JSONObject quiz = quiz(request.param("quizId"));
        if (quiz == null) {
            return new JSONObject().put("error", "This quiz is not scheduled.").toString();
        }
        store.insert("lq_responses", new JSONObject().put("quizId", request.param("quizId")).put("userId", request.param("userId"))
                .put("questionId", request.param("questionId")).put("option", request.param("option", "0")));
        if (!"true".equalsIgnoreCase(request.param("isLastQuestion"))) {
            return success("stored");
        }
        return success(new JSONObject().put("userCoin", String.valueOf((int) won(quiz, answers(request.param("quizId"), request.param("userId")))[0])));
    }

    private Map<String, String> answers(String quizId, String userId) throws JSONException {
        Map<String, String> answers = new HashMap<>();
        for (JSONObject row : store.rows("lq_responses")) {
            if (row.getString("quizId").equals(quizId) && row.getString("userId").equals(userId)) {
                answers.put(row.getString("questionId"), row.getString("option"));
            }
        }
        return answers;
    }

    /** Coins and credits that the answers (question id to 1-based option) win. */
    private static double[] won(JSONObject quiz, Map<String, String> answers) throws JSONException {
        double[] won = {0, 0};
        JSONArray questions = quiz.getJSONArray("quiz_data");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            if (String.valueOf(question.getInt("correctIndex")).equals(answers.get(question.getString("questionId")))) {
                won[0] += quiz.getJSONArray("coins_array").getInt(i);
                won[1] += quiz.getJSONArray("credits_array").getDouble(i);
            }
        }
        return won;
    }

    private List<JSONObject> players(String quizId) throws IOException, JSONException {
        List<JSONObject> players = new ArrayList<>();
        JSONArray seeded = store.seed("live-quiz").getJSONArray("players");
        for (int i = 0; i < seeded.length(); i++) {
            if (seeded.getJSONObject(i).getString("quizId").equals(quizId)) {
                players.add(seeded.getJSONObject(i));
            }
        }
        return players;
    }

    /**
     * The final leaderboard ("leaderboard": "1".."n", best first, of the players with a right answer),
     * the user's rank among everyone who played, how many played ("maxRank") and the user's coins and
     * credits.
     */
    public String getFinalLeaderboards(Request request) throws IOException, JSONException {
        String quizId = request.param("quizId");
        JSONObject quiz = quiz(quizId);
        if (quiz == null) {
            return new JSONObject().put("error", "This quiz is not scheduled.").toString();
        }
        List<JSONObject> board = new ArrayList<>();
        for (JSONObject player : players(quizId)) {
            Map<String, String> answers = new HashMap<>();
            JSONObject given = player.getJSONObject("answers");
            for (String questionId : given.keySet()) {
                answers.put(questionId, given.getString(questionId));
            }
            double[] won = won(quiz, answers);
            board.add(new JSONObject().put("userId", player.getString("userId")).put("name", player.getString("name"))
                    .put("helloCode", player.getString("helloCode")).put("image", player.getString("image"))
                    .put("avatar", player.getString("avatar")).put("coins", (int) won[0]).put("credits", won[1]));
        }
        String userId = request.param("userId");
        Set<String> played = new LinkedHashSet<>();
        for (JSONObject row : store.rows("lq_responses")) {
            if (row.getString("quizId").equals(quizId)) {
                played.add(row.getString("userId"));
            }
        }
        for (String user : played) {
            double[] won = won(quiz, answers(quizId, user));
            board.add(new JSONObject().put("userId", user).put("name", user).put("helloCode", "").put("image", "")
                    .put("avatar", "").put("coins", (int) won[0]).put("credits", won[1]));
        }
        board.sort((a, b) -> Integer.compare(b.optInt("coins"), a.optInt("coins")));
        JSONObject leaderboard = new JSONObject();
        JSONObject answer = new JSONObject();
        int rank = 0;
        for (JSONObject entry : board) {
            rank++;
            if (entry.getInt("coins") > 0) {
                leaderboard.put(String.valueOf(leaderboard.length() + 1), entry);
            }
            if (entry.getString("userId").equals(userId)) {
                answer.put("userRank", String.valueOf(rank)).put("userCoin", String.valueOf(entry.getInt("coins")))
                        .put("userCredit", String.valueOf(entry.getDouble("credits")));
            }
        }
        if (!answer.has("userRank")) {
            answer.put("userRank", String.valueOf(board.size() + 1));
        }
        return answer.put("leaderboard", leaderboard).put("maxRank", String.valueOf(Math.max(board.size(), 1))).toString();
    }
}
