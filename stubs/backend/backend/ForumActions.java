package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the backend actions of the forum: questions asked, answers given, replies to
 * answers, votes on answers and replies, reports and deletions are kept in the store; the user's
 * activity log is computed from them; the question lists ("all", the user's own, the ones the user
 * answered) are computed from them, and so are the user's vote totals.
 */
public class ForumActions {

    private final Store store;

    public ForumActions(Store store) {
        this.store = store;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A new question of the user (helloCode) in its language. */
    public String submitQuestion(Request request) throws JSONException {
        String body = request.param("quesBody", "").trim();
        if (body.isEmpty()) {
            return new JSONObject().put("status", false).put("error", "Empty question").toString();
        }
        JSONObject row = new JSONObject()
                .put("QuestionId", String.valueOf(store.rows("forumQuestions").size() + 1))
                .put("QuestionBody", body)
                .put("language", request.param("language", ""))
                .put("helloCode", request.param("helloCode", ""))
                .put("creationDate", now());
        store.insert("forumQuestions", row);
        return new JSONObject().put("status", true).put("Question", new JSONArray().put(row)).toString();
    }

    /** An answer of the user to a question; answered with the new answer as the app shows it. */
    public String submitAnswer(Request request) throws JSONException {
        String body = request.param("ansBody", "").trim();
        String questionId = request.param("quesId", "");
        if (body.isEmpty() || store.find("forumQuestions", "QuestionId", questionId) == null) {
            return new JSONObject().put("status", false).put("error", "No such question").toString();
        }
        JSONObject row = new JSONObject()
                .put("ansId", String.valueOf(store.rows("forumAnswers").size() + 1))
                .put("quesId", questionId)
                .put("ansBody", body)
                .put("helloCode", request.param("helloCode", ""))
                .put("userName", request.param("helloCode", ""))
                .put("image", "")
                .put("answerCreationDate", now());
        store.insert("forumAnswers", row);
        JSONObject shown = new JSONObject(row.toString()).put("ansUpVotesCount", "0").put("ansDownVotesCount", "0");
        return new JSONObject().put("status", true).put("Answer", new JSONArray().put(shown)).toString();
    }

    /** An up (1) or down (0) vote on an answer; a user's later vote on it replaces the earlier. */
    public String doVoteAnswer(Request request) throws JSONException {
        String answerId = request.param("answerId", "");
        String voter = request.param("helloCode", "");
        if (store.find("forumAnswers", "ansId", answerId) == null) {
            return new JSONObject().put("status", false).toString();
        }
        for (JSONObject vote : store.rows("forumVotes")) {
            if (answerId.equals(vote.optString("answerId")) && voter.equals(vote.optString("helloCode"))) {
                vote.put("voteType", request.param("voteType", "1"));
                return counts(answerId).put("status", true).toString();
            }
        }
        store.insert("forumVotes", new JSONObject().put("answerId", answerId).put("helloCode", voter)
                .put("voteType", request.param("voteType", "1")));
        return counts(answerId).put("status", true).toString();
    }

    private JSONObject counts(String answerId) throws JSONException {
        int up = 0, down = 0;
        for (JSONObject vote : store.rows("forumVotes")) {
            if (answerId.equals(vote.optString("answerId"))) {
                if ("1".equals(vote.optString("voteType"))) {
                    up++;
                } else {
                    down++;
                }
            }
        }
        return new JSONObject().put("ansUpVotesCount", String.valueOf(up)).put("ansDownVotesCount", String.valueOf(down));
    }

    /**
     * A question (quesId) and its answers as the question's page shows them: each answer with its
     * vote counts, the asking user's (helloCode) own vote on it and its number of replies.
     */
    public String getQuestionDetail(Request request) throws JSONException {
        String questionId = request.param("quesId", "");
        String user = request.param("helloCode", "");
        JSONObject question = store.find("forumQuestions", "QuestionId", questionId);
        if (question == null) {
            return new JSONObject().put("status", false).put("error", "No such question").toString();
        }
        JSONArray detail = new JSONArray().put(new JSONObject().put("Question", new JSONObject()
                .put("quesId", questionId)
                .put("quesBody", question.getString("QuestionBody"))
                .put("questionCreationDate", question.getString("creationDate"))
                .put("userName", question.optString("helloCode"))
                .put("helloCode", question.optString("helloCode"))
                .put("isClosed", 0)));
        JSONArray answers = new JSONArray();
        for (JSONObject answer : store.rows("forumAnswers")) {
            if (!questionId.equals(answer.optString("quesId"))) {
                continue;
            }
            String answerId = answer.getString("ansId");
            JSONObject shown = new JSONObject(answer.toString()).put("isUpvote", 0).put("isDownvote", 0)
                    .put("numberOfReplies", String.valueOf(replies(answerId).size()));
            JSONObject c = counts(answerId);
            for (String key : new String[] {"ansUpVotesCount", "ansDownVotesCount"}) {
                shown.put(key, c.getString(key));
            }
            shown.put("netVotes", c.getInt("ansUpVotesCount") - c.getInt("ansDownVotesCount"));
            for (JSONObject vote : store.rows("forumVotes")) {
                if (answerId.equals(vote.optString("answerId")) && user.equals(vote.optString("helloCode"))) {
                    shown.put("1".equals(vote.optString("voteType")) ? "isUpvote" : "isDownvote", 1);
                }
            }
            answers.put(shown);
        }
        if (answers.length() > 0) {
            detail.put(new JSONObject().put("Answer", answers));
        }
        return new JSONObject().put("success", detail).toString();
    }

    /** The other questions in the question's language, each with its body and its page's link. */
    public String getRelatedQuestions(Request request) throws JSONException {
        String questionId = request.param("quesId", "");
        JSONArray related = new JSONArray();
        for (JSONObject question : store.rows("forumQuestions")) {
            if (!questionId.equals(question.optString("QuestionId"))
                    && request.param("language", "").equals(question.optString("language"))) {
                related.put(new JSONObject().put("QuestionBody", question.optString("QuestionBody"))
                        .put("link", "https://forum.example/questions/" + question.optString("QuestionId")));
            }
        }
        return new JSONObject().put("success", related).toString();
    }

    /** The votes the user's answers received. */
    public String getNetVotes(Request request) throws JSONException {
        String user = request.param("helloCode", "");
        int up = 0, down = 0;
        for (JSONObject answer : store.rows("forumAnswers")) {
            if (user.equals(answer.optString("helloCode"))) {
                JSONObject c = counts(answer.optString("ansId"));
                up += c.getInt("ansUpVotesCount");
                down += c.getInt("ansDownVotesCount");
            }
        }
        return new JSONObject().put("success", new JSONObject().put("upVotes", String.valueOf(up))
                .put("downvotes", String.valueOf(down)).put("netVotes", String.valueOf(up - down))).toString();
    }

    /**
     * A page (offset, limit) of questions: type "all" answers every list, "myquestion" the user's
     * own and "answeredbyme" those the user answered. sortBy "unanswered" keeps questions without
     * answers, "MostLiked" puts the most answered first, anything else the newest first.
     */
    public String getQuestions(Request request) throws JSONException {
        String type = request.param("type", "all");
        String user = request.param("helloCode", "");
        String sortBy = request.param("sortBy", "");
        int offset = Integer.parseInt(request.param("offset", "0"));
        int limit = Integer.parseInt(request.param("limit", "10"));
        List<JSONObject> all = new ArrayList<>();
        List<JSONObject> mine = new ArrayList<>();
        List<JSONObject> answered = new ArrayList<>();
        for (JSONObject question : store.rows("forumQuestions")) {
            JSONObject row = summary(question);
            if ("unanswered".equalsIgnoreCase(sortBy) && row.getInt("NumberOfAnswer") > 0) {
                continue;
            }
            all.add(row);
            if (user.equals(question.optString("helloCode"))) {
                mine.add(row);
            }
            for (JSONObject answer : store.rows("forumAnswers")) {
                if (user.equals(answer.optString("helloCode")) && question.optString("QuestionId").equals(answer.optString("quesId"))) {
                    answered.add(row);
                    break;
                }
            }
        }
        JSONObject result = new JSONObject();
        if ("all".equalsIgnoreCase(type)) {
            result.put("allQuestions", page(all, sortBy, offset, limit));
        }
        if ("all".equalsIgnoreCase(type) || "myquestion".equalsIgnoreCase(type)) {
            result.put("myQuestions", page(mine, sortBy, "myquestion".equalsIgnoreCase(type) ? offset : 0, limit));
        }
        if ("all".equalsIgnoreCase(type) || "answeredbyme".equalsIgnoreCase(type)) {
            result.put("answeredByMe", page(answered, sortBy, "answeredbyme".equalsIgnoreCase(type) ? offset : 0, limit));
        }
        return result.toString();
    }

    /** A report (reportType) of a question, an answer or a reply, kept with the reporting user. */
    public String reportQuestion(Request request) throws JSONException {
        return report("question", request.param("questionId", ""), request);
    }

    public String reportAnswer(Request request) throws JSONException {
        return report("answer", request.param("answerId", ""), request);
    }

    public String reportAnswerReplies(Request request) throws JSONException {
        return report("reply", request.param("replyId", ""), request);
    }

    private String report(String kind, String id, Request request) throws JSONException {
        store.insert("forumReports", new JSONObject().put("kind", kind).put("id", id)
                .put("reportType", request.param("reportType", "")).put("helloCode", request.param("helloCode", "")));
        return new JSONObject().put("success", true).toString();
    }

    /** A reply of the user to an answer; answered with the kept reply as "lastReply". */
    public String submitAnswerReply(Request request) throws JSONException {
        String body = request.param("replyText", "").trim();
        String answerId = request.param("answerId", "");
        if (body.isEmpty() || store.find("forumAnswers", "ansId", answerId) == null) {
            return new JSONObject().put("status", false).put("error", "No such answer").toString();
        }
        JSONObject row = new JSONObject().put("replyId", String.valueOf(store.rows("forumReplies").size() + 1))
                .put("ansId", answerId).put("replyText", body).put("helloCode", request.param("helloCode", ""))
                .put("userName", request.param("helloCode", "")).put("image", "").put("replyCreationDate", now());
        store.insert("forumReplies", row);
        return new JSONObject().put("status", true).put("lastReply", new JSONObject().put("replyId", row.getString("replyId"))
                .put("body", body).put("name", row.getString("userName")).put("image", "")).toString();
    }

    private List<JSONObject> replies(String answerId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject reply : store.rows("forumReplies")) {
            if (answerId.equals(reply.optString("ansId"))) {
                out.add(reply);
            }
        }
        return out;
    }

    /** An answer's replies (answerId), each with its vote counts and the asking user's own vote. */
    public String getAnswerDetail(Request request) throws JSONException {
        String user = request.param("helloCode", "");
        JSONArray shown = new JSONArray();
        for (JSONObject reply : replies(request.param("answerId", ""))) {
            int up = 0, down = 0, mine = -1;
            for (JSONObject vote : store.rows("forumReplyVotes")) {
                if (reply.getString("replyId").equals(vote.optString("replyId"))) {
                    boolean isUp = "1".equals(vote.optString("voteType"));
                    up += isUp ? 1 : 0;
                    down += isUp ? 0 : 1;
                    mine = user.equals(vote.optString("helloCode")) ? (isUp ? 1 : 0) : mine;
                }
            }
            shown.put(new JSONObject(reply.toString()).put("replyUpVotesCount", String.valueOf(up))
                    .put("replyDownVotesCount", String.valueOf(down)).put("netVotes", up - down)
                    .put("isUpvote", mine == 1 ? 1 : 0).put("isDownvote", mine == 0 ? 1 : 0));
        }
        return new JSONObject().put("success", new JSONObject().put("Replies", shown)).toString();
    }

    /** An up (1) or down vote on a reply; a user's later vote on it replaces the earlier. */
    public String doVoteAnswerReplies(Request request) throws JSONException {
        String replyId = request.param("replyId", "");
        String voter = request.param("helloCode", "");
        if (store.find("forumReplies", "replyId", replyId) == null) {
            return new JSONObject().put("status", false).toString();
        }
        for (JSONObject vote : store.rows("forumReplyVotes")) {
            if (replyId.equals(vote.optString("replyId")) && voter.equals(vote.optString("helloCode"))) {
                store.remove("forumReplyVotes", vote);
            }
        }
        store.insert("forumReplyVotes", new JSONObject().put("replyId", replyId).put("helloCode", voter)
                .put("voteType", request.param("voteType", "1")));
        return new JSONObject().put("status", true).toString();
    }

    /** Deletes the user's own question (with its answers), answer or reply (type, id). */
    public String deleteQuestionAndAnswers(Request request) throws JSONException {
        String type = request.param("type", "");
        String table = "question".equals(type) ? "forumQuestions" : "answer".equals(type) ? "forumAnswers" : "forumReplies";
        String key = "question".equals(type) ? "QuestionId" : "answer".equals(type) ? "ansId" : "replyId";
        JSONObject row = store.find(table, key, request.param("id", ""));
        if (row == null || !row.optString("helloCode").equals(request.param("helloCode", ""))) {
            return new JSONObject().put("success", "false").toString();
        }
        store.remove(table, row);
        if ("question".equals(type)) {
            for (JSONObject answer : store.rows("forumAnswers")) {
                if (row.getString("QuestionId").equals(answer.optString("quesId"))) {
                    store.remove("forumAnswers", answer);
                }
            }
        }
        return new JSONObject().put("success", "true").toString();
    }

    /**
     * The user's (helloCode) forum activity log, computed from the store: answers others gave to
     * the user's questions, votes on and replies to the user's answers.
     */
    public String getUserNotificationHistory(Request request) throws JSONException {
        String user = request.param("helloCode", "");
        JSONArray log = new JSONArray();
        for (JSONObject answer : store.rows("forumAnswers")) {
            JSONObject question = store.find("forumQuestions", "QuestionId", answer.optString("quesId"));
            if (question == null) {
                continue;
            }
            String answerId = answer.optString("ansId");
            if (user.equals(question.optString("helloCode")) && !user.equals(answer.optString("helloCode"))) {
                log.put(entry("answer-" + answerId, "answered", answer, question, answer.optString("answerCreationDate")));
            }
            if (!user.equals(answer.optString("helloCode"))) {
                continue;
            }
            for (JSONObject vote : store.rows("forumVotes")) {
                if (answerId.equals(vote.optString("answerId")) && !user.equals(vote.optString("helloCode"))) {
                    log.put(entry("vote-" + answerId + "-" + vote.optString("helloCode"), "1".equals(vote.optString("voteType")) ? "upvoted" : "downvoted",
                            vote, question, answer.optString("answerCreationDate")));
                }
            }
            for (JSONObject reply : replies(answerId)) {
                if (!user.equals(reply.optString("helloCode"))) {
                    log.put(entry("reply-" + reply.optString("replyId"), "comment", reply, question, reply.optString("replyCreationDate")));
                }
            }
        }
        return new JSONObject().put("min_app_version", "0").put("success", log).toString();
    }

    private static JSONObject entry(String recordId, String type, JSONObject by, JSONObject question, String date) throws JSONException {
        return new JSONObject().put("recordId", recordId).put("type", type).put("name", by.optString("userName", by.optString("helloCode")))
                .put("helloCode", by.optString("helloCode")).put("questionText", question.optString("QuestionBody"))
                .put("questionId", question.optString("QuestionId")).put("answerId", by.optString("ansId", by.optString("answerId")))
                .put("creationDate", date).put("image", by.optString("image"));
    }

    private JSONObject summary(JSONObject question) throws JSONException {
        JSONObject row = new JSONObject()
                .put("QuestionId", question.getString("QuestionId"))
                .put("QuestionBody", question.getString("QuestionBody"))
                .put("creationDate", question.getString("creationDate"))
                .put("userName", question.optString("helloCode"));
        int count = 0;
        for (JSONObject answer : store.rows("forumAnswers")) {
            if (question.getString("QuestionId").equals(answer.optString("quesId"))) {
                if (count == 0) {
                    row.put("AnswerBody", answer.getString("ansBody"))
                            .put("answerUserName", answer.optString("userName"))
                            .put("answerImage", answer.optString("image"));
                }
                count++;
            }
        }
        return row.put("NumberOfAnswer", String.valueOf(count));
    }

    private static JSONArray page(List<JSONObject> rows, String sortBy, int offset, int limit) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(rows);
        if ("MostLiked".equalsIgnoreCase(sortBy)) {
            sorted.sort((a, b) -> Integer.parseInt(b.optString("NumberOfAnswer")) - Integer.parseInt(a.optString("NumberOfAnswer")));
        } else {
            sorted.sort((a, b) -> Integer.parseInt(b.optString("QuestionId")) - Integer.parseInt(a.optString("QuestionId")));
        }
        JSONArray out = new JSONArray();
        for (int i = offset; i < sorted.size() && i < offset + limit; i++) {
            out.put(sorted.get(i));
        }
        return out;
    }
}
