package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

/**
 * Stands in for the backend actions of the English test: a test is available to a user who paid
 * for it (a payment of PremiumActions for the asked product, or for any certified product), its
 * questions are the seed test of data/tests.json, and its status changes and answers are kept.
 * The placement test is the question graph of data/placement-test.json; a user's certified test
 * history is built from the tests and answers kept here.
 */
public class TestActions {

    private final Store store;

    public TestActions(Store store) {
        this.store = store;
    }

    private boolean paid(String email, String product) {
        for (JSONObject payment : store.rows("payments")) {
            if (email.equalsIgnoreCase(payment.optString("email"))
                    && (product.isEmpty() ? payment.optString("product").contains("certified") : product.equals(payment.optString("product")))) {
                return true;
            }
        }
        return false;
    }

    /** A new test id for a user who paid, with the test's time and instructions; else an error. */
    public String checkTestAvailability(Request request) throws IOException, JSONException {
        String email = request.param("email", "");
        if (!paid(email, request.param("premiumCourse", ""))) {
            return new JSONObject().put("error", "Buy the certified test to take it").toString();
        }
        JSONObject seed = store.seed("tests");
        String testId = UUID.randomUUID().toString().substring(0, 8);
        store.insert("tests", new JSONObject().put("testId", testId).put("email", email).put("status", "available"));
        return new JSONObject().put("success", testId).put("time", seed.getInt("time"))
                .put("sectionInstruction", seed.getString("sectionInstruction")).toString();
    }

    /** The questions of a test the user was given (the sample test is open to all). */
    public String getTestData(Request request) throws IOException, JSONException {
        String testId = request.param("testId", "");
        if (!testId.startsWith("sample") && store.find("tests", "testId", testId) == null) {
            return new JSONObject().put("success", 0).put("error", "Unknown test").toString();
        }
        return new JSONObject().put("success", 1).put("data", store.seed("tests").getJSONObject("test").toString()).toString();
    }

    /** Keeps a test's new status (started, completed ...). */
    public String updateTestStatus(Request request) throws JSONException {
        JSONObject test = store.find("tests", "testId", request.param("testId", ""));
        if (test == null) {
            return new JSONObject().put("success", 0).toString();
        }
        test.put("status", request.param("status", ""));
        return new JSONObject().put("success", 1).toString();
    }

    /** Keeps one answer of a test. */
    public String saveUserResponse(Request request) throws JSONException {
        JSONObject row = new JSONObject();
        for (String key : request.params.keySet()) {
            row.put(key, request.param(key));
        }
        store.insert("testResponses", row);
        return new JSONObject().put("success", "true").toString();
    }

    /** The placement test: its question graph ("type" 1; 0 would send the learner to the quiz). */
    public String getInitialTestJSON(Request request) throws IOException, JSONException {
        return new JSONObject().put("success", new JSONObject().put("type", "1").put("json", store.seed("placement-test"))).toString();
    }

    /** Keeps a learner's placement test answers ("data", a JSON array). */
    public String saveInitialTestUserResponse(Request request) throws JSONException {
        JSONArray answers = new JSONArray(request.param("data", "[]"));
        store.insert("initialTestResponses", new JSONObject().put("email", request.param("email", ""))
                .put("helloCode", request.param("helloCode", "")).put("data", answers));
        return new JSONObject().put("success", answers.length()).toString();
    }

    /**
     * The user's completed certified tests as HTML, each with its right answers out of those
     * given; "" when there is none.
     */
    public String fetchCertifiedTestHistory(Request request) {
        String email = request.param("email", "");
        StringBuilder html = new StringBuilder();
        for (JSONObject test : store.rows("tests")) {
            if (!email.equalsIgnoreCase(test.optString("email")) || !"completed".equals(test.optString("status"))) {
                continue;
            }
            html.append("<b>Test ").append(test.optString("testId")).append("</b><br>Score: ")
                    .append(score(store, test.optString("testId"))).append("<br><br>");
        }
        return html.toString();
    }

    /** A kept test's right answers out of those given, as "right / given". */
    static String score(Store store, String testId) {
        int given = 0;
        int right = 0;
        for (JSONObject answer : store.rows("testResponses")) {
            if (testId.equals(answer.optString("testId"))) {
                given++;
                if ("1".equals(answer.optString("isCorrect"))) {
                    right++;
                }
            }
        }
        return right + " / " + given;
    }
}
