/*
 * Answers the app's match, tournament, history and leaderboard requests from the seeded rounds and
 * the rows held in the Store. Most handlers first call seedPlays, which copies the seeded plays
 * into "mp_plays" only once. A match is an "mp_games" row whose "fromPlay" and "toPlay" are filled
 * in by saveMultiplayerGameResponse; status reports it as completed only once both are there.
 * Coins are not stored but recomputed from the answers by score on each request. A tournament
 * match also writes a negative ticket row to "awards" and a row to "tournament_entries", and the
 * count of those rows picks the lobby.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stands in for the multiplayer game server (quizathon and spellathon matches). It holds the
 * games' rounds (seed data/multiplayer.json) and every finished play ("mp_plays": a player's
 * answers to one content, seeded with stored players). A random match pairs the learner with
 * another player's stored play; a friend challenge waits for the friend's answers. The winner
 * and the leaderboard are computed from the answers: a right answer earns
 * max(1, 20 * (10 - seconds taken) / 10) coins, a wrong one none.
 */
public class MultiplayerActions {

    static final int QUESTION_TIME = 10;
    static final int COINS_MAX = 20;

    private final Store store;
    private boolean seeded;

    public MultiplayerActions(Store store) {
        this.store = store;
    }

    private synchronized void seedPlays() throws IOException, JSONException {
        if (!seeded) {
            seeded = true;
            JSONArray plays = store.seed("multiplayer").getJSONArray("plays");
            for (int i = 0; i < plays.length(); i++) {
                store.insert("mp_plays", plays.getJSONObject(i));
            }
        }
    }

    private JSONObject content(String gameType, String contentId) throws IOException, JSONException {
        JSONArray contents = store.seed("multiplayer").getJSONObject("contents").getJSONArray(gameType);
        for (int i = 0; i < contents.length(); i++) {
            if (contents.getJSONObject(i).getString("content_id").equals(contentId)) {
                return contents.getJSONObject(i);
            }
        }
        return contents.getJSONObject(0);
    }

    /** The coins the answers earn against the content's right answers. */
    static int score(JSONObject content, JSONArray answers) throws JSONException {
        Map<String, String> right = new LinkedHashMap<>();
        JSONArray rounds = content.getJSONArray("rounds");
        for (int i = 0; i < rounds.length(); i++) {
            right.put(rounds.getJSONObject(i).getString("questionId"), rounds.getJSONObject(i).getString("correctAnswer"));
        }
        int score = 0;
        for (int i = 0; i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            if (answer.optString("selectedOption").equalsIgnoreCase(right.get(answer.optString("questionId")))) {
                score += Math.max(1, COINS_MAX * (QUESTION_TIME - answer.optInt("time", QUESTION_TIME)) / QUESTION_TIME);
            }
        }
        return score;
    }

    private JSONObject latestPlay(String helloCode, String gameType) {
        JSONObject latest = null;
        for (JSONObject play : store.rows("mp_plays")) {
            if (play.optString("helloCode").equals(helloCode) && play.optString("gameType").equals(gameType)) {
                latest = play;
            }
        }
        return latest;
    }

    private JSONObject player(JSONObject play) throws JSONException {
        return new JSONObject().put("name", play.optString("name")).put("image", play.optString("image"))
                .put("location", play.optString("city")).put("isPro", false).put("isGold", false);
    }

    /** The game sent to the app: its id, the opponent and the rounds, each with the opponent's answer when there is one. */
    private JSONObject game(String id, JSONObject content, String gameType, JSONObject opponentPlay, String opponentCode) throws JSONException {
        Map<String, JSONObject> answers = new LinkedHashMap<>();
        if (opponentPlay != null) {
            JSONArray list = opponentPlay.getJSONArray("answers");
            for (int i = 0; i < list.length(); i++) {
                answers.put(list.getJSONObject(i).optString("questionId"), list.getJSONObject(i));
            }
        }
        JSONArray data = new JSONArray();
        JSONArray rounds = content.getJSONArray("rounds");
        for (int i = 0; i < rounds.length(); i++) {
            JSONObject round = new JSONObject(rounds.getJSONObject(i).toString());
            round.put("options", round.get("options").toString());
            round.put("coinsMax", COINS_MAX);
            JSONObject answer = answers.get(round.getString("questionId"));
            if (answer != null) {
                round.put("selectedOption", answer.optString("selectedOption"));
                round.put("time", answer.optInt("time"));
                round.put("coins", score(content, new JSONArray().put(answer)));
            }
            data.put(round);
        }
        return new JSONObject().put("id", id).put("gameType", gameType).put("content_id", content.getString("content_id"))
                .put("helloCode", opponentCode).put("data", data);
    }

    /** Players to challenge ("success": one page of ten from "offset"): everyone with a stored play of the game but the asker. */
    public String getMultiplayerGamePlayers(Request request) throws IOException, JSONException {
        seedPlays();
        String gameType = request.param("gameType", "quizathon");
        Map<String, List<Integer>> scores = new LinkedHashMap<>();
        Map<String, JSONObject> players = new LinkedHashMap<>();
        for (JSONObject play : store.rows("mp_plays")) {
            String code = play.optString("helloCode");
            if (play.optString("gameType").equals(gameType) && !code.equals(request.param("helloCode", ""))) {
                scores.computeIfAbsent(code, c -> new ArrayList<>()).add(score(content(gameType, play.optString("content_id")), play.getJSONArray("answers")));
                players.put(code, play);
            }
        }
        JSONArray list = new JSONArray();
        int offset = Integer.parseInt(request.param("offset", "0"));
        List<String> codes = new ArrayList<>(players.keySet());
        for (int i = offset; i < Math.min(codes.size(), offset + 10); i++) {
            JSONObject play = players.get(codes.get(i));
            int total = 0;
            for (int s : scores.get(codes.get(i))) {
                total += s;
            }
            list.put(new JSONObject().put("helloCode", codes.get(i)).put("name", play.optString("name")).put("image", play.optString("image"))
                    .put("city", play.optString("city")).put("country", play.optString("country")).put("totalScore", "" + total)
                    .put("averageScore", "" + total / scores.get(codes.get(i)).size()).put("isPro", false).put("isGold", false));
        }
        return new JSONObject().put("success", list).toString();
    }

    /** A random match: the latest play of "opponent_helloCode" when given, else the first stored play of another player. */
    public String getMultiplayerGameData(Request request) throws IOException, JSONException {
        seedPlays();
        String gameType = request.param("gameType", "quizathon");
        String me = request.param("helloCode", "");
        JSONObject opponent = request.params.containsKey("opponent_helloCode") ? latestPlay(request.param("opponent_helloCode"), gameType) : null;
        for (JSONObject play : store.rows("mp_plays")) {
            if (opponent == null && play.optString("gameType").equals(gameType) && !play.optString("helloCode").equals(me)) {
                opponent = play;
            }
        }
        if (opponent == null) {
            return new JSONObject().put("error", "No player is free right now. Please try again later.").toString();
        }
        String id = UUID.randomUUID().toString();
        JSONObject content = content(gameType, opponent.optString("content_id"));
        store.insert("mp_games", new JSONObject().put("id", id).put("gameType", gameType).put("content_id", content.getString("content_id"))
                .put("from", me).put("to", opponent.optString("helloCode")).put("toPlay", opponent));
        JSONObject game = game(id, content, gameType, opponent, opponent.optString("helloCode"));
        return new JSONObject().put("success", game.put("player", player(opponent).put("averageScore", "" + score(content, opponent.getJSONArray("answers"))))).toString();
    }

    /**
     * A tournament match ("tournamentId" of seed "tournaments", running now): the entry tickets
     * are taken from the asker's ("email") tickets, the asker joins the tournament's latest lobby
     * of "lobbySize" players ("lobbyId"), and the opponent is found as for a random match.
     */
    public String getTournamentGameData(Request request) throws IOException, JSONException {
        JSONObject tournament = tournament(request.param("gameType", "quizathon"), request.param("tournamentId", ""));
        String now = gmt().format(new Date());
        if (tournament == null || tournament.getString("startTime").compareTo(now) > 0 || now.compareTo(tournament.getString("endTime")) >= 0) {
            return new JSONObject().put("error", "This tournament is not running now.").toString();
        }
        String email = request.param("email", "");
        int entry = Integer.parseInt(tournament.getString("entry"));
        seedPlays();
        synchronized (store) {
            int tickets = 0;
            for (JSONObject award : store.rows("awards")) {
                if (email.equals(award.optString("email"))) {
                    tickets += award.optInt("tickets");
                }
            }
            if (tickets < entry) {
                return new JSONObject().put("error", "Not enough tickets, Please buy more tickets").toString();
            }
            JSONObject answer = new JSONObject(getMultiplayerGameData(request));
            JSONObject game = answer.optJSONObject("success");
            if (game == null) {
                return answer.toString();
            }
            int entries = 0;
            for (JSONObject row : store.rows("tournament_entries")) {
                if (tournament.getString("id").equals(row.optString("tournamentId"))) {
                    entries++;
                }
            }
            String lobbyId = tournament.getString("id") + "-" + (entries / Integer.parseInt(tournament.getString("lobbySize")) + 1);
            store.insert("awards", new JSONObject().put("email", email).put("earnedVia", "TOURNAMENT_ENTRY")
                    .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())).put("coins", 0).put("tickets", -entry));
            store.insert("tournament_entries", new JSONObject().put("tournamentId", tournament.getString("id")).put("lobbyId", lobbyId)
                    .put("helloCode", request.param("helloCode", "")).put("email", email).put("id", game.getString("id")));
            store.find("mp_games", "id", game.getString("id")).put("tournamentId", tournament.getString("id")).put("lobbyId", lobbyId);
            return answer.put("success", game.put("lobbyId", lobbyId)).toString();
        }
    }

    /** The tournament "id" of the game's levels (seed "tournaments"), or null. */
    private JSONObject tournament(String gameType, String id) throws IOException, JSONException {
        JSONObject levels = store.seed("multiplayer").getJSONObject("tournaments").optJSONObject(gameType);
        for (String level : new String[]{"easy", "medium", "hard"}) {
            JSONObject candidate = levels == null ? null : levels.optJSONObject(level);
            if (candidate != null && candidate.getString("id").equals(id)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * The players of tournament lobby "lobbyId" who played their match, each with the best coins of
     * their matches there ("score"), the best first, with their place ("rank").
     */
    private List<JSONObject> standings(String gameType, String lobbyId) throws IOException, JSONException {
        Map<String, JSONObject> best = new LinkedHashMap<>();
        for (JSONObject entry : store.rows("tournament_entries")) {
            JSONObject game = store.find("mp_games", "id", entry.optString("id"));
            JSONObject play = game == null ? null : game.optJSONObject("fromPlay");
            if (lobbyId.equals(entry.optString("lobbyId")) && play != null) {
                int score = score(content(gameType, game.getString("content_id")), play.getJSONArray("answers"));
                JSONObject row = best.get(entry.optString("helloCode"));
                if (row == null || row.getInt("score") < score) {
                    best.put(entry.optString("helloCode"), new JSONObject().put("helloCode", entry.optString("helloCode"))
                            .put("name", play.optString("name")).put("image", play.optString("image")).put("city", play.optString("city"))
                            .put("country", play.optString("country")).put("score", score).put("time", play.optLong("time"))
                            .put("isPro", false).put("isGold", false));
                }
            }
        }
        List<JSONObject> rows = new ArrayList<>(best.values());
        rows.sort((a, b) -> Integer.compare(b.optInt("score"), a.optInt("score")));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("rank", "" + (i + 1));
        }
        return rows;
    }

    /**
     * Tournament lobby "lobbyId": the tournament ("info": id, title, entry tickets, awards, lobby
     * size, end time) and the lobby's players ranked by their best coins ("leaderboard").
     */
    public String getTournamentsLeaderboardByLobbyId(Request request) throws IOException, JSONException {
        JSONObject board = lobbyBoard(request.param("gameType", "quizathon"), request.param("lobbyId", ""));
        if (board == null) {
            return new JSONObject().put("error", "No such tournament lobby").toString();
        }
        return new JSONObject().put("success", board).toString();
    }

    private JSONObject lobbyBoard(String gameType, String lobbyId) throws IOException, JSONException {
        JSONObject entry = store.find("tournament_entries", "lobbyId", lobbyId);
        JSONObject tournament = entry == null ? null : tournament(gameType, entry.getString("tournamentId"));
        if (tournament == null) {
            return null;
        }
        JSONArray leaderboard = new JSONArray();
        for (JSONObject row : standings(gameType, lobbyId)) {
            leaderboard.put(row.put("score", "" + row.getInt("score")));
        }
        JSONObject info = new JSONObject().put("tournamentId", tournament.getString("id")).put("title", tournament.getString("title"))
                .put("entry", tournament.getString("entry")).put("awards", tournament.getJSONObject("awards"))
                .put("lobbySize", tournament.getString("lobbySize")).put("endTime", tournament.getString("endTime"));
        return new JSONObject().put("info", info).put("leaderboard", leaderboard);
    }

    /**
     * The asker's ("helloCode") standing in "gameType": the coins of all their plays ("score"), their
     * place among the players by those coins ("rank") and their average coins a game ("all_avg_score",
     * empty before their first game).
     */
    public String getUserGameInfo(Request request) throws IOException, JSONException {
        seedPlays();
        String gameType = request.param("gameType", "quizathon");
        String me = request.param("helloCode", "");
        Map<String, int[]> sums = new LinkedHashMap<>();
        for (JSONObject play : store.rows("mp_plays")) {
            if (play.optString("gameType").equals(gameType)) {
                int[] sum = sums.computeIfAbsent(play.optString("helloCode"), c -> new int[2]);
                sum[0] += score(content(gameType, play.optString("content_id")), play.getJSONArray("answers"));
                sum[1]++;
            }
        }
        int[] mine = sums.getOrDefault(me, new int[2]);
        int rank = 1;
        for (Map.Entry<String, int[]> player : sums.entrySet()) {
            if (!player.getKey().equals(me) && player.getValue()[0] > mine[0]) {
                rank++;
            }
        }
        return new JSONObject().put("success", new JSONObject().put("score", "" + mine[0]).put("rank", "" + rank)
                .put("all_avg_score", mine[1] == 0 ? "" : "" + mine[0] / mine[1])).toString();
    }

    /** A friend challenge: the friend ("to") plays the same rounds later; the challenge id is the game's id. */
    public String challengeAFriend(Request request) throws IOException, JSONException {
        seedPlays();
        String gameType = request.param("gameType", "quizathon");
        String id = UUID.randomUUID().toString();
        JSONObject content = content(gameType, "");
        JSONObject friend = latestPlay(request.param("to", ""), gameType);
        store.insert("mp_games", new JSONObject().put("id", id).put("gameType", gameType).put("content_id", content.getString("content_id"))
                .put("from", request.param("from", "")).put("to", request.param("to", "")).put("friendly", true));
        JSONObject player = friend != null ? player(friend) : new JSONObject().put("name", request.param("to", "")).put("isPro", false).put("isGold", false);
        return new JSONObject().put("success", game(id, content, gameType, null, request.param("to", "")).put("challengeId", id).put("player", player.put("rank", ""))).toString();
    }

    /** Keeps one side's answers ("answers") to the game "id", as a play others can be matched with, and answers the game's status. */
    public String saveMultiplayerGameResponse(Request request) throws IOException, JSONException {
        seedPlays();
        JSONObject game = store.find("mp_games", "id", request.param("id", ""));
        if (game == null) {
            return new JSONObject().put("error", "no game " + request.param("id", "")).toString();
        }
        String me = request.param("helloCode", "");
        JSONObject play = new JSONObject().put("helloCode", me).put("name", request.param("name", me)).put("gameType", game.getString("gameType"))
                .put("content_id", game.getString("content_id")).put("time", System.currentTimeMillis()).put("answers", new JSONArray(request.param("answers", "[]")));
        synchronized (store) {
            game.put(me.equals(game.optString("to")) ? "toPlay" : "fromPlay", play);
        }
        store.insert("mp_plays", play);
        return new JSONObject().put("success", status(game, me)).toString();
    }

    private JSONObject status(JSONObject game, String me) throws IOException, JSONException {
        boolean mine = !me.equals(game.optString("to"));
        JSONObject myPlay = game.optJSONObject(mine ? "fromPlay" : "toPlay");
        JSONObject theirPlay = game.optJSONObject(mine ? "toPlay" : "fromPlay");
        if (myPlay == null || theirPlay == null) {
            return new JSONObject().put("status", "pending_opponent");
        }
        JSONObject content = content(game.getString("gameType"), game.getString("content_id"));
        int myScore = score(content, myPlay.getJSONArray("answers"));
        int theirScore = score(content, theirPlay.getJSONArray("answers"));
        return new JSONObject().put("status", "completed").put("my_score", "" + myScore).put("opponent_score", "" + theirScore)
                .put("winner", myScore > theirScore ? me : myScore < theirScore ? theirPlay.optString("helloCode") : "")
                .put("opponent_name", theirPlay.optString("name")).put("opponent_image", theirPlay.optString("image"))
                .put("opponent_helloCode", theirPlay.optString("helloCode"));
    }

    /** The game "id" as the asker ("helloCode") sees it: pending until both sides answered, then both scores. */
    public String getChallengeStatus(Request request) throws IOException, JSONException {
        JSONObject game = store.find("mp_games", "id", request.param("id", ""));
        if (game == null) {
            return new JSONObject().put("error", "no challenge " + request.param("id", "")).toString();
        }
        return new JSONObject().put("success", status(game, request.param("helloCode", ""))).toString();
    }

    /**
     * The asker's ("helloCode") games of "gameType" that they have played, newest first, ten a page
     * from "offsetMultiplayer", then their played tournament matches (with their lobby and place in
     * it), ten a page from "offsetTournament": {"history": [...], "offsetMultiplayer", "offsetTournament"}.
     */
    public String getUserMultiplayerHistory(Request request) throws IOException, JSONException {
        String me = request.param("helloCode", "");
        String gameType = request.param("gameType", "quizathon");
        List<JSONObject> played = new ArrayList<>();
        for (JSONObject game : store.rows("mp_games")) {
            boolean mine = me.equals(game.optString("from")) || me.equals(game.optString("to"));
            if (mine && !game.has("tournamentId") && game.optString("gameType").equals(gameType) && game.has(me.equals(game.optString("to")) ? "toPlay" : "fromPlay")) {
                played.add(0, game);
            }
        }
        int offset = Integer.parseInt(request.param("offsetMultiplayer", "0"));
        JSONArray history = new JSONArray();
        SimpleDateFormat gmt = gmt();
        for (int i = offset; i < Math.min(played.size(), offset + 10); i++) {
            JSONObject game = played.get(i);
            boolean asTo = me.equals(game.optString("to"));
            JSONObject myPlay = game.getJSONObject(asTo ? "toPlay" : "fromPlay");
            JSONObject theirPlay = game.optJSONObject(asTo ? "fromPlay" : "toPlay");
            String opponentCode = game.optString(asTo ? "from" : "to");
            JSONObject opponent = theirPlay != null ? theirPlay : latestPlay(opponentCode, gameType);
            JSONObject status = status(game, me);
            history.put(new JSONObject().put("tileType", "multiplayer").put("createdAt", gmt.format(new Date(myPlay.optLong("time"))))
                    .put("score", "" + score(content(gameType, game.getString("content_id")), myPlay.getJSONArray("answers")))
                    .put("opponentScore", status.optString("opponent_score")).put("gameStatus", status.getString("status"))
                    .put("opponentHelloCode", opponentCode).put("opponentName", opponent != null ? opponent.optString("name") : opponentCode)
                    .put("opponentImage", opponent != null ? opponent.optString("image") : "")
                    .put("isFriendlyMatch", game.optBoolean("friendly")).put("challengeId", game.optBoolean("friendly") ? game.getString("id") : "")
                    .put("isPro", false).put("isGold", false));
        }
        int multiplayerRows = history.length();
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject entry : store.rows("tournament_entries")) {
            JSONObject game = store.find("mp_games", "id", entry.optString("id"));
            if (me.equals(entry.optString("helloCode")) && game != null && game.has("fromPlay") && game.optString("gameType").equals(gameType)) {
                entries.add(0, entry);
            }
        }
        int tournamentOffset = Integer.parseInt(request.param("offsetTournament", "0"));
        for (int i = tournamentOffset; i < Math.min(entries.size(), tournamentOffset + 10); i++) {
            JSONObject entry = entries.get(i);
            JSONObject tournament = tournament(gameType, entry.getString("tournamentId"));
            JSONObject play = store.find("mp_games", "id", entry.getString("id")).getJSONObject("fromPlay");
            int rank = 0;
            for (JSONObject row : standings(gameType, entry.getString("lobbyId"))) {
                rank = me.equals(row.getString("helloCode")) ? Integer.parseInt(row.getString("rank")) : rank;
            }
            history.put(new JSONObject().put("tileType", "tournament").put("createdAt", gmt.format(new Date(play.optLong("time"))))
                    .put("score", "" + score(content(gameType, play.getString("content_id")), play.getJSONArray("answers")))
                    .put("lobbyId", entry.getString("lobbyId")).put("lobbySize", tournament == null ? "" : tournament.getString("lobbySize"))
                    .put("lobbyRank", rank).put("title", tournament == null ? "" : tournament.getString("title"))
                    .put("smallImage", tournament == null ? "" : tournament.optString("background")).put("isPro", false).put("isGold", false));
        }
        return new JSONObject().put("success", new JSONObject().put("history", history)
                .put("offsetMultiplayer", offset + multiplayerRows).put("offsetTournament", tournamentOffset + history.length() - multiplayerRows)).toString();
    }

    /** The ticket packs on sale ("success": [...], seed "ticketPricing"): a pack priced 0 is earned by watching ads. */
    public String getUserTicketPricing(Request request) throws IOException, JSONException {
        return new JSONObject().put("success", store.seed("multiplayer").getJSONArray("ticketPricing")).toString();
    }

    /**
     * The tournaments of "gameType" running now ({"success": {"replay": false, "tournaments": {"easy", "medium", "hard"}}},
     * seed "tournaments"); none running is an error. Asked for no one "tournamentId", an asker ("helloCode") who entered
     * one of them gets their latest lobby instead, as getTournamentsLeaderboardByLobbyId answers it, with "replay": true.
     */
    public String getTournaments(Request request) throws IOException, JSONException {
        JSONObject levels = store.seed("multiplayer").getJSONObject("tournaments").optJSONObject(request.param("gameType", "quizathon"));
        String now = gmt().format(new Date());
        JSONObject running = new JSONObject();
        List<String> ids = new ArrayList<>();
        for (String level : new String[]{"easy", "medium", "hard"}) {
            JSONObject tournament = levels == null ? null : levels.optJSONObject(level);
            if (tournament != null && tournament.getString("startTime").compareTo(now) <= 0 && now.compareTo(tournament.getString("endTime")) < 0) {
                running.put(level, tournament);
                ids.add(tournament.getString("id"));
            }
        }
        if (running.length() == 0) {
            return new JSONObject().put("error", "No tournament is running now. Please come back later.").toString();
        }
        String lobbyId = null;
        for (JSONObject entry : store.rows("tournament_entries")) {
            if (entry.optString("helloCode").equals(request.param("helloCode", "")) && ids.contains(entry.optString("tournamentId"))) {
                lobbyId = entry.optString("lobbyId");
            }
        }
        if (lobbyId != null && !request.params.containsKey("tournamentId")) {
            return new JSONObject().put("success", lobbyBoard(request.param("gameType", "quizathon"), lobbyId).put("replay", true)).toString();
        }
        return new JSONObject().put("success", new JSONObject().put("replay", false).put("tournaments", running)).toString();
    }

    private static SimpleDateFormat gmt() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /** Players ranked by the coins of their plays of the game ("limit" rows): {"total": [...], "average": [...]}. */
    public String getMultiplayerGameLeaderboard(Request request) throws IOException, JSONException {
        seedPlays();
        String gameType = request.param("gameType", "quizathon");
        Map<String, int[]> sums = new LinkedHashMap<>();
        Map<String, JSONObject> players = new LinkedHashMap<>();
        for (JSONObject play : store.rows("mp_plays")) {
            if (play.optString("gameType").equals(gameType)) {
                int[] sum = sums.computeIfAbsent(play.optString("helloCode"), c -> new int[2]);
                sum[0] += score(content(gameType, play.optString("content_id")), play.getJSONArray("answers"));
                sum[1]++;
                players.putIfAbsent(play.optString("helloCode"), play);
            }
        }
        int limit = Integer.parseInt(request.param("limit", "50"));
        JSONObject board = new JSONObject();
        for (final String kind : new String[]{"total", "average"}) {
            List<String> codes = new ArrayList<>(sums.keySet());
            codes.sort((a, b) -> Float.compare(value(sums.get(b), kind), value(sums.get(a), kind)));
            JSONArray rows = new JSONArray();
            for (String code : codes.subList(0, Math.min(limit, codes.size()))) {
                JSONObject play = players.get(code);
                rows.put(new JSONObject().put("helloCode", code).put("name", play.optString("name")).put("image", play.optString("image"))
                        .put("score", "" + value(sums.get(code), kind)).put("city", play.optString("city")).put("country", play.optString("country"))
                        .put("isPro", false).put("isGold", false));
            }
            board.put(kind, rows);
        }
        return new JSONObject().put("success", board).toString();
    }

    private static float value(int[] sum, String kind) {
        return "total".equals(kind) ? sum[0] : (float) sum[0] / sum[1];
    }
}
