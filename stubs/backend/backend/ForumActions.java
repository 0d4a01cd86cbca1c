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
 * Stands in for the backend actions of the forum: questions asked, answers given and votes on
 * answers are kept in the store; the question lists ("all", the user's own, the ones the user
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
            JSONObject shown = new JSONObject(answer.toString()).put("isUpvote", 0).put("isDownvote", 0).put("numberOfReplies", "0");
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
