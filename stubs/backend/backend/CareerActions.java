package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

/**
 * Stands in for the backend actions of the career services: the job listings (seed file
 * data/jobs.json), filtered by what the learner picks; the submissions sent for an expert's
 * review (a resume, or a written answer of the writing feedback) and their review state.
 */
public class CareerActions {

    /** Jobs sent per page. */
    static final int PAGE = 10;

    private final Store store;

    public CareerActions(Store store) {
        this.store = store;
    }

    /**
     * One page ("offset") of the jobs that pass every picked filter ("filters": [{"title",
     * "values"}]; a job passes a filter when its field named by the seed filter holds one of the
     * values) as {"success": {"filters", "jobs", "hasMore"}}. Each checkbox filter carries how many
     * of all jobs it would match ("count").
     */
    public String getJobs(Request request) throws IOException, JSONException {
        JSONObject seed = store.seed("jobs");
        JSONArray seedFilters = seed.getJSONArray("filters");
        JSONArray allJobs = seed.getJSONArray("jobs");
        JSONArray picked = new JSONArray(request.param("filters", "[]"));

        JSONArray filters = new JSONArray();
        for (int i = 0; i < seedFilters.length(); i++) {
            JSONObject filter = new JSONObject(seedFilters.getJSONObject(i).toString());
            if ("Checkbox".equals(filter.optString("subType"))) {
                int count = 0;
                for (int j = 0; j < allJobs.length(); j++) {
                    if (matches(allJobs.getJSONObject(j), filter.getString("field"), new JSONArray().put(filter.getString("title")))) {
                        count++;
                    }
                }
                filter.put("count", count);
            }
            filter.remove("field");
            filters.put(filter);
        }

        JSONArray passing = new JSONArray();
        for (int j = 0; j < allJobs.length(); j++) {
            JSONObject job = allJobs.getJSONObject(j);
            boolean passes = true;
            // Ticked checkboxes of one field are alternatives: "Full time" or "Part time".
            JSONObject valuesByField = new JSONObject();
            for (int p = 0; p < picked.length(); p++) {
                JSONObject pick = picked.getJSONObject(p);
                String field = fieldOf(seedFilters, pick.getString("title"));
                if (field == null) {
                    continue;
                }
                JSONArray values = valuesByField.has(field) ? valuesByField.getJSONArray(field) : new JSONArray();
                JSONArray pickValues = pick.getJSONArray("values");
                for (int v = 0; v < pickValues.length(); v++) {
                    values.put(pickValues.getString(v));
                }
                valuesByField.put(field, values);
            }
            for (Iterator<String> fields = valuesByField.keys(); fields.hasNext(); ) {
                String field = fields.next();
                passes &= matches(job, field, valuesByField.getJSONArray(field));
            }
            if (passes) {
                passing.put(job);
            }
        }

        int offset = Integer.parseInt(request.param("offset", "0"));
        JSONArray jobs = new JSONArray();
        for (int j = offset; j < passing.length() && j < offset + PAGE; j++) {
            jobs.put(passing.getJSONObject(j));
        }
        return new JSONObject().put("success", new JSONObject()
                .put("filters", filters)
                .put("jobs", jobs)
                .put("hasMore", offset + PAGE < passing.length())).toString();
    }

    private static String fieldOf(JSONArray seedFilters, String title) throws JSONException {
        for (int i = 0; i < seedFilters.length(); i++) {
            if (title.equals(seedFilters.getJSONObject(i).optString("title"))) {
                return seedFilters.getJSONObject(i).optString("field", null);
            }
        }
        return null;
    }

    private static boolean matches(JSONObject job, String field, JSONArray values) throws JSONException {
        String text = job.optString(field).toLowerCase(Locale.US);
        for (int v = 0; v < values.length(); v++) {
            if (text.contains(values.getString(v).toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /** Keeps a submission for review ("id" of the user's "email"); a later one replaces it. */
    public String saveResumeData(Request request) throws JSONException {
        JSONObject row = submission(request);
        if (row == null) {
            row = new JSONObject().put("email", request.param("email", "")).put("id", request.param("id", ""));
            store.insert("submissions", row);
        }
        row.put("STATUS", request.param("status", "submitted")).put("RESPONSE", request.param("response", ""))
                .put("timestamp", request.param("timestamp", "")).put("totalPages", request.param("totalPages", "1"));
        return new JSONObject().put("success", 1).toString();
    }

    /** A kept submission with its review state (status 1), or status 0 when there is none. */
    public String getResumeData(Request request) throws JSONException {
        JSONObject row = submission(request);
        if (row == null) {
            return new JSONObject().put("status", 0).toString();
        }
        return new JSONObject().put("status", 1).put("success", new JSONObject(row.toString())).toString();
    }

    private JSONObject submission(Request request) {
        for (JSONObject row : store.rows("submissions")) {
            if (request.param("email", "").equalsIgnoreCase(row.optString("email")) && request.param("id", "").equals(row.optString("id"))) {
                return row;
            }
        }
        return null;
    }
}
