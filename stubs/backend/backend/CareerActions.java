package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stands in for the backend actions of the career services: the job listings (seed file
 * data/jobs.json), filtered by what the learner picks; the submissions sent for an expert's
 * review (a resume, or a written answer of the writing feedback) and their review state; the paid
 * resume-writing service's state and the writer's edited resume.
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

    /** The paid resume-writing service of "paymentId", when "email" paid for it; else null. */
    private JSONObject paidService(Request request) {
        JSONObject payment = store.find("payments", "paymentId", request.param("paymentId", ""));
        return payment != null && payment.optString("email").equals(request.param("email", "")) ? payment : null;
    }

    /** The learner asks the writer to change the edited resume ("comment"); answers the time it was sent. */
    public String RequestForChange(Request request) throws JSONException {
        if (paidService(request) == null) {
            return new JSONObject().put("error", "No resume service bought with this payment").toString();
        }
        if (request.param("comment", "").trim().isEmpty()) {
            return new JSONObject().put("error", "Please say what to change").toString();
        }
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
        store.insert("resumeServiceRequests", new JSONObject().put("paymentId", request.param("paymentId")).put("email", request.param("email"))
                .put("comment", request.param("comment")).put("time", time));
        return new JSONObject().put("success", time).toString();
    }

    /** The learner approves the edited resume ("status" approved). */
    public String UpdateResumeServiceStatus(Request request) throws JSONException {
        if (paidService(request) == null) {
            return new JSONObject().put("error", "No resume service bought with this payment").toString();
        }
        store.insert("resumeServiceStatus", new JSONObject().put("paymentId", request.param("paymentId")).put("email", request.param("email"))
                .put("status", request.param("status", "")));
        return new JSONObject().put("success", request.param("status", "")).toString();
    }

    /** Keeps an uploaded resume page or recorded answer under its "folder" and "id"; answers the path. */
    public String uploadResumeToS3(Request request) throws JSONException {
        if (request.files.isEmpty()) {
            return new JSONObject().put("error", "No file").toString();
        }
        Request.Upload upload = request.files.values().iterator().next();
        String path = request.param("folder", "files") + "/" + request.param("id", "0") + "/" + upload.name;
        store.insert("careerUploads", new JSONObject().put("path", path).put("size", upload.bytes.length));
        return new JSONObject().put("success", path).toString();
    }

    /** A recorded answer ("id" set, "question") was sent for review; answers "inserted" once its recording was uploaded. */
    public String saveRecordAndFeedbackData(Request request) throws JSONException {
        String id = request.param("id", "");
        String question = request.param("question", "");
        if (store.find("careerUploads", "path", "RecordFeedBack/" + id + "/audio_" + question + ".mp3") == null) {
            return new JSONObject().put("error", "No recording uploaded for this question").toString();
        }
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        store.insert("recordedAnswers", new JSONObject().put("email", request.param("email", "")).put("id", id)
                .put("question", question).put("status", request.param("status", "submitted")).put("created_at", gmt.format(new Date())));
        return new JSONObject().put("success", "inserted").toString();
    }

    /**
     * The review state of the user's ("email") recorded answer "id", "question" (status 1:
     * "STATUS", and "COMMENTS" once reviewed), or status 0 when none was sent.
     */
    public String getRecordAndFeedbackData(Request request) throws JSONException {
        for (JSONObject row : store.rows("recordedAnswers")) {
            if (request.param("email", "").equalsIgnoreCase(row.optString("email")) && request.param("id", "").equals(row.optString("id"))
                    && request.param("question", "").equals(row.optString("question"))) {
                return new JSONObject().put("status", 1).put("success", recordedAnswer(row)).toString();
            }
        }
        return new JSONObject().put("status", 0).toString();
    }

    private static JSONObject recordedAnswer(JSONObject row) throws JSONException {
        JSONObject answer = new JSONObject().put("ID", row.optString("id")).put("QUESTION_NUMBER", row.optString("question"))
                .put("STATUS", row.optString("status")).put("CREATED_AT", row.optString("created_at"))
                .put("PATH", "RecordFeedBack/" + row.optString("id") + "/audio_" + row.optString("question") + ".mp3");
        return row.has("comments") ? answer.put("COMMENTS", row.optString("comments")) : answer;
    }

    /**
     * All the user's ("email") submissions of one service, status 1: with "record_and_feedback" the
     * recorded answers (ID, QUESTION_NUMBER, STATUS, CREATED_AT in GMT, PATH, COMMENTS once
     * reviewed), else the resumes (ID, SUBMISSION_TIME, CREATED_AT, TOTAL_PAGES, STATUS, COMMENTS
     * once reviewed; a written answer of the writing feedback is no resume); with "resume_service" the paid
     * resume-writing services.
     */
    public String getUserAllData(Request request) throws IOException, JSONException {
        String email = request.param("email", "");
        JSONArray all = new JSONArray();
        if ("true".equals(request.param("resume_service", ""))) {
            return new JSONObject().put("status", 1).put("success", resumeServices(request)).toString();
        }
        if ("true".equals(request.param("record_and_feedback", ""))) {
            for (JSONObject row : store.rows("recordedAnswers")) {
                if (email.equalsIgnoreCase(row.optString("email"))) {
                    all.put(recordedAnswer(row));
                }
            }
        } else {
            for (JSONObject row : store.rows("resumes")) {
                if (email.equalsIgnoreCase(row.optString("email")) && row.optString("RESPONSE").isEmpty()) {
                    JSONObject resume = new JSONObject().put("ID", row.optString("id")).put("SUBMISSION_TIME", row.optString("timestamp"))
                            .put("CREATED_AT", row.optString("created_at")).put("TOTAL_PAGES", row.optString("totalPages")).put("STATUS", row.optString("STATUS"));
                    all.put(row.has("COMMENTS") ? resume.put("COMMENTS", row.get("COMMENTS")) : resume);
                }
            }
        }
        return new JSONObject().put("status", 1).put("success", all).toString();
    }

    /** The user's payments for the resume-writing service, in the order paid. */
    static List<JSONObject> resumeServicePayments(Store store, String email) {
        List<JSONObject> paid = new ArrayList<>();
        for (JSONObject payment : store.rows("payments")) {
            if ("resume_service".equals(payment.optString("product")) && email.equals(payment.optString("email"))) {
                paid.add(payment);
            }
        }
        return paid;
    }

    /**
     * The user's paid resume-writing services ("ID" 1, 2... in the order paid, "PAYMENT_ID"), each
     * with the writer's work, which the stand-in's writer has done at once (data/resume-service.json):
     * "STATUS" reviewed (approved once the learner approved it), the comments on the learner's pages,
     * the edited resume's pages and document (served by ResumeServiceFiles at this host), and the
     * change requests sent ("REQUEST_COUNT", the last one's time "SUBMISSION_TIME").
     */
    private JSONArray resumeServices(Request request) throws IOException, JSONException {
        JSONObject writer = store.seed("resume-service");
        String email = request.param("email", "");
        JSONArray services = new JSONArray();
        for (JSONObject payment : resumeServicePayments(store, email)) {
            String paymentId = payment.optString("paymentId");
            int requests = 0;
            String time = "";
            for (JSONObject change : store.rows("resumeServiceRequests")) {
                if (paymentId.equals(change.optString("paymentId"))) {
                    requests++;
                    time = change.optString("time");
                }
            }
            boolean approved = false;
            for (JSONObject state : store.rows("resumeServiceStatus")) {
                approved |= paymentId.equals(state.optString("paymentId")) && "approved".equals(state.optString("status"));
            }
            String edited = "http://" + request.host + ResumeServiceFiles.PATH + email + "/Edited_" + (services.length() + 1);
            services.put(new JSONObject().put("ID", String.valueOf(services.length() + 1)).put("PAYMENT_ID", paymentId)
                    .put("STATUS", approved ? "approved" : "reviewed").put("COMMENTS", writer.getJSONObject("comments"))
                    .put("EDITED_RESUME_IMAGE", edited + "_").put("EDITED_RESUME_PATH", edited + ".html")
                    .put("EDITED_TOTAL_PAGES", writer.getInt("editedPages")).put("REQUEST_COUNT", requests).put("SUBMISSION_TIME", time));
        }
        return services;
    }

    /**
     * Keeps a resume page the learner photographed or picked ("uploadedFile", resume "id", "userId");
     * answers on one line the upload's timestamp and the pages of that resume so far.
     */
    public String uploadResume(Request request) throws JSONException {
        if (request.files.isEmpty() || request.param("userId", "").isEmpty()) {
            return new JSONObject().put("error", "No file or user").toString();
        }
        Request.Upload upload = request.files.values().iterator().next();
        String timestamp = String.valueOf(System.currentTimeMillis());
        int pages = 1;
        for (JSONObject page : store.rows("resumePages")) {
            if (request.param("userId").equals(page.optString("email")) && request.param("id", "").equals(page.optString("id"))) {
                pages++;
            }
        }
        store.insert("resumePages", new JSONObject().put("email", request.param("userId")).put("id", request.param("id", ""))
                .put("name", upload.name).put("size", upload.bytes.length).put("timestamp", timestamp));
        return new JSONObject().put("success", true).put("timestamp", timestamp).put("totalPages", pages).toString();
    }

    /**
     * Keeps a resume or written answer sent for review ("id" of the user's "email", its "status",
     * "response", "timestamp" and "totalPages"); a later one replaces it.
     */
    public String saveResumeData(Request request) throws JSONException {
        JSONObject row = submission(request);
        if (row == null) {
            row = new JSONObject().put("email", request.param("email", "")).put("id", request.param("id", ""))
                    .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            store.insert("resumes", row);
        }
        row.put("STATUS", request.param("status", "submitted")).put("RESPONSE", request.param("response", ""))
                .put("timestamp", request.param("timestamp", "")).put("totalPages", request.param("totalPages", "1"));
        return new JSONObject().put("success", 1).toString();
    }

    /** A resume sent again: its pages and timestamp change. */
    public String updateResumeDataForApp(Request request) throws JSONException {
        return saveResumeData(request);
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
        for (JSONObject row : store.rows("resumes")) {
            if (request.param("email", "").equalsIgnoreCase(row.optString("email")) && request.param("id", "").equals(row.optString("id"))) {
                return row;
            }
        }
        return null;
    }
}
