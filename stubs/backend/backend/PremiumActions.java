package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * Stands in for the backend actions of the premium area: the catalogue of plans, courses and
 * services (data/premium.json) with what the user owns, payments (a transaction is started, then
 * its outcome reported; a paid one grants its product), coupons, the user's class credits and
 * paid credit balance, class topics, coin packs, the Plus plan and cash orders.
 */
public class PremiumActions {

    private static final String[] CATEGORIES = {"premium", "features", "services", "certified", "students", "teacher_class",
            "premium_membership", "demo_product", "topup_liveclass", "topup_webinar"};

    private final Store store;

    public PremiumActions(Store store) {
        this.store = store;
    }

    /** The catalogue ("category" alone when given); paymentStatus 1 for what the user owns. */
    public String getAllPremiumCoursesListNew(Request request) throws IOException, JSONException {
        JSONObject catalogue = store.seed("premium").getJSONObject("catalogue");
        String email = request.param("email", "");
        String only = request.param("category");
        JSONObject success = new JSONObject();
        for (String category : CATEGORIES) {
            if (!catalogue.has(category) || (only != null && !only.equals(category))) {
                continue;
            }
            JSONArray items = new JSONArray(catalogue.getJSONArray(category).toString());
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                boolean owned = owns(email, item.optString("id"));
                item.put("paymentStatus", owned ? 1 : 0);
                JSONObject validity = answer(item.optString("id"), email, "success");
                for (String key : new String[]{"validTillPro", "validTillJobsPro"}) {
                    if (owned && validity.has(key)) {
                        item.put(key, validity.get(key)).put("trial", false);
                    }
                }
            }
            success.put(category, items);
        }
        return new JSONObject().put("success", success).toString();
    }

    /**
     * The user's entitlements: each plan held (HelloEnglishPro, HelloEnglishJobsPro, HelloEnglishGold,
     * HelloEnglishPlatinum, HelloEnglishPlus) with its …ValidTill while it has not expired, the
     * private classes given and taken, ad-free and unlocked lessons when bought, the demo class, and
     * the plan details (data/premium.json "planDetails").
     */
    public String getUserPremiumFeature(Request request) throws IOException, JSONException, java.text.ParseException {
        String email = request.param("email", "");
        JSONObject success = new JSONObject().put("trial", false).put("isDemoTaken", false);
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        for (JSONObject grant : store.rows("grants")) {
            if (!email.equals(grant.optString("email")) || format.parse(grant.getString("validTill")).getTime() < System.currentTimeMillis()) {
                continue;
            }
            String product = grant.getString("product");
            success.put(product, true).put(product + "ValidTill", grant.getString("validTill"));
            if ("adfree".equals(product) || "unlock_lesson".equals(product)) {
                success.put("adfree".equals(product) ? "adFree" : "unlock_lesson", true);
            }
            if ("demo_class".equals(product)) {
                success.put("isDemoTaken", true);
            }
        }
        JSONObject credit = new JSONObject(getUserClassCredits(request)).getJSONObject("success").optJSONObject("PRIVATE_LIVE_CLASSES");
        if (credit != null) {
            success.put("maxClasses", credit.getInt("maxClasses")).put("classesTaken", credit.getInt("classesTaken"));
        }
        success.put("planDetails", store.seed("premium").optJSONObject("planDetails"));
        return new JSONObject().put("success", success).toString();
    }

    /** Starts a payment of "product" for "email" (paid by "myEmail" for a gift); answers its id. */
    public String initiateTransaction(Request request) throws JSONException {
        String id = "txn_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        store.insert("transactions", new JSONObject().put("id", id).put("email", request.param("email", ""))
                .put("payer", request.param("myEmail", request.param("email", ""))).put("product", request.param("product", ""))
                .put("amount", request.param("amount", "")).put("channel", request.param("paymentChannel", "")));
        return new JSONObject().put("success", id).toString();
    }

    /**
     * The outcome of payment "transId" (status, with the gateway's paymentId): a "success" grants
     * the transaction's product once and answers the new validity. Asked with a paymentId alone it
     * answers the state of that payment ("pending" until it is reported paid).
     */
    public String capturePaymentStatus(Request request) throws IOException, JSONException {
        String transId = request.param("transId");
        if (transId == null) {
            JSONObject payment = store.find("payments", "paymentId", request.param("paymentId", ""));
            if (payment == null) {
                return new JSONObject().put("error", "Unknown payment").toString();
            }
            return answer(payment.getString("product"), payment.getString("email"), "success").toString();
        }
        JSONObject transaction = store.find("transactions", "id", transId);
        if (transaction == null) {
            return new JSONObject().put("error", "Unknown transaction").toString();
        }
        if (!"success".equalsIgnoreCase(request.param("status", "")) || request.param("paymentId", "").isEmpty()) {
            return new JSONObject().put("error", "Payment not completed").toString();
        }
        synchronized (store) {
            if (store.find("payments", "transId", transId) == null) {
                store.insert("payments", new JSONObject().put("transId", transId).put("paymentId", request.param("paymentId"))
                        .put("email", transaction.getString("email")).put("product", transaction.getString("product")));
                grant(transaction.getString("email"), transaction.getString("product"), request.param("validity", ""));
            }
        }
        return answer(transaction.getString("product"), transaction.getString("email"), "success").toString();
    }

    /** A coupon of data/premium.json "coupons" for "product": its discount and billing package. */
    public String applyCouponCode(Request request) throws IOException, JSONException {
        JSONObject coupon = store.seed("premium").getJSONObject("coupons").optJSONObject(request.param("couponCode", "").toUpperCase(Locale.US));
        if (coupon == null) {
            return new JSONObject().put("error", "This coupon code is not valid").toString();
        }
        JSONArray products = coupon.optJSONArray("products");
        if (products != null && !products.toString().contains("\"" + request.param("product", "") + "\"")) {
            return new JSONObject().put("error", "This coupon code is not valid for this product").toString();
        }
        return new JSONObject().put("success", new JSONObject().put("discount", coupon.getString("discount"))
                .put("package", coupon.optString("package"))).toString();
    }

    /** Pays "product" from the user's credit balance, when it covers "amount". */
    public String purchaseProductWithCredits(Request request) throws IOException, JSONException {
        String email = request.param("email", "");
        String payer = request.param("myEmail", email);
        float amount = Float.parseFloat(request.param("amount", "0"));
        synchronized (store) {
            if (balance(payer) < amount) {
                return new JSONObject().put("error", "Not enough credits").toString();
            }
            store.insert("creditBalance", new JSONObject().put("email", payer).put("amount", -amount));
            String paymentId = "credits_" + UUID.randomUUID().toString().substring(0, 8);
            store.insert("payments", new JSONObject().put("paymentId", paymentId).put("email", email).put("product", request.param("product", "")));
            grant(email, request.param("product", ""), "");
            return answer(request.param("product", ""), email, "updated").put("paymentId", paymentId).toString();
        }
    }

    /** The user's paid credit balance: credit packs bought less what was paid with credits. */
    public String getUserCreditsDetails(Request request) throws JSONException {
        return new JSONObject().put("success", new JSONObject().put("balance", balance(request.param("email", "")))).toString();
    }

    /** The credit packs (data/premium.json "creditPricing"). */
    public String teacherSessionCreditPricing(Request request) throws IOException, JSONException {
        return new JSONObject().put("success", store.seed("premium").getJSONArray("creditPricing")).toString();
    }

    /** Gives the user classes of "classType" ("classesCount", valid for "validity" such as "+7 days"). */
    public String awardClasses(Request request) throws JSONException {
        String email = request.param("email", "");
        if (email.isEmpty()) {
            return new JSONObject().put("error", "Unknown user").toString();
        }
        store.insert("classCredits", new JSONObject().put("email", email).put("type", request.param("classType", "PRIVATE_LIVE_CLASSES"))
                .put("count", Integer.parseInt(request.param("classesCount", "1"))));
        return new JSONObject().put("success", new JSONObject().put("status", true)).toString();
    }

    /** The user's class credits by type: maxClasses given, classesTaken booked. */
    public String getUserClassCredits(Request request) throws IOException, JSONException {
        String email = request.param("email", "");
        JSONObject credits = new JSONObject();
        for (JSONObject row : store.rows("classCredits")) {
            if (email.equals(row.optString("email"))) {
                JSONObject credit = credits.optJSONObject(row.getString("type"));
                if (credit == null) {
                    credit = new JSONObject().put("maxClasses", 0).put("classesTaken", 0).put("is_consumed", false);
                    credits.put(row.getString("type"), credit);
                }
                credit.put("maxClasses", credit.getInt("maxClasses") + row.getInt("count"));
            }
        }
        for (JSONObject booking : store.rows("classBookings")) {
            JSONObject credit = credits.optJSONObject(booking.optString("type"));
            if (email.equals(booking.optString("email")) && credit != null) {
                credit.put("classesTaken", credit.getInt("classesTaken") + 1);
            }
        }
        // An answer sent for review (saveResumeData of a feedback topic) takes one review of the topic's type.
        JSONObject topics = store.seed("premium").getJSONObject("feedbackTopics");
        for (JSONObject sent : store.rows("resumes")) {
            for (java.util.Iterator<String> types = topics.keys(); types.hasNext(); ) {
                String type = types.next();
                JSONObject credit = credits.optJSONObject(type);
                JSONArray list = topics.getJSONArray(type);
                for (int i = 0; credit != null && email.equals(sent.optString("email")) && i < list.length(); i++) {
                    if (list.getJSONObject(i).optString("id").equals(sent.optString("id"))) {
                        credit.put("classesTaken", credit.getInt("classesTaken") + 1);
                    }
                }
            }
        }
        return new JSONObject().put("success", credits).toString();
    }

    /** The private-class topics of list "type"; a topic the user booked has status "Booked" and the class. */
    public String getPrivateClassTopics(Request request) throws IOException, JSONException {
        String email = request.param("email", "");
        JSONArray list = store.seed("premium").getJSONObject("topics").optJSONArray(request.param("type", "default"));
        JSONArray topics = new JSONArray(list == null ? "[]" : list.toString());
        for (int i = 0; i < topics.length(); i++) {
            JSONObject topic = topics.getJSONObject(i);
            topic.put("status", "Open");
            for (JSONObject booking : store.rows("classBookings")) {
                if (email.equals(booking.optString("email")) && topic.optString("id").equals(booking.optString("topicId"))) {
                    topic.put("status", "Booked").put("data", booking.optJSONObject("data"));
                }
            }
        }
        return new JSONObject().put("success", topics).toString();
    }

    /** Now, as GMT "yyyy-MM-dd HH:mm:ss". */
    private static String gmtNow() {
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return gmt.format(new java.util.Date());
    }

    /**
     * The learner's live classes: those booked still to start ("upcoming") and those past ("oldBooked"); the free
     * trial classes left are the seed's ("classes") less the classes booked.
     */
    public String getHelloEnglishClassesData(Request request) throws IOException, JSONException {
        JSONObject classes = new JSONObject(store.seed("premium").getJSONObject("classes").toString());
        // every class booked: each start sorts before the year 9999
        JSONArray booked = bookedClasses(request, "9999");
        JSONArray upcoming = new JSONArray();
        JSONArray old = new JSONArray();
        String now = gmtNow();
        for (int i = 0; i < booked.length(); i++) {
            JSONObject item = booked.getJSONObject(i);
            (item.optString("classStartTime").compareTo(now) > 0 ? upcoming : old).put(item);
        }
        classes.put("upcoming", upcoming).put("oldBooked", old)
                .put("freeTrialLeft", Math.max(0, classes.optInt("freeTrialLeft") - booked.length()));
        return new JSONObject().put("success", classes).toString();
    }

    /** The feedback topics of credit type "type" (data/premium.json "feedbackTopics"). */
    public String getFeedbackTopics(Request request) throws IOException, JSONException {
        JSONArray topics = store.seed("premium").getJSONObject("feedbackTopics").optJSONArray(request.param("type", ""));
        return new JSONObject().put("success", topics == null ? new JSONArray() : topics).toString();
    }

    /** A gift's recipient "email" (an email or a learner's hello code) must be a registered user without a Pro plan. */
    public String checkIfHEUser(Request request) throws IOException, JSONException {
        String email = learnerEmail(request.param("email", ""));
        if (email == null) {
            return new JSONObject().put("error", new JSONObject().put("errorMsg", "No user with this email").put("proUser", "false")).toString();
        }
        if (owns(email, "HelloEnglishPro") || owns(email, "HelloEnglishJobsPro")) {
            return new JSONObject().put("error", new JSONObject().put("errorMsg", "This user already has Pro").put("proUser", "true")).toString();
        }
        return new JSONObject().put("success", "true").toString();
    }

    /** The email of the user known by this email or hello code (signed up here, or a learner of data/profile.json). */
    private String learnerEmail(String id) throws IOException, JSONException {
        if (store.find("registrations", "email", id) != null) {
            return id;
        }
        java.util.List<JSONObject> learners = store.rows("users");
        JSONArray seed = store.seed("profile").getJSONArray("users");
        for (int i = 0; i < seed.length(); i++) {
            learners.add(seed.getJSONObject(i));
        }
        for (JSONObject learner : learners) {
            if (id.equalsIgnoreCase(learner.optString("email")) || id.equalsIgnoreCase(learner.optString("helloCode"))) {
                return learner.optString("email");
            }
        }
        return null;
    }

    /** One catalogue entry, "id" being its record id or name. */
    public String getPremiumCoursesDataById(Request request) throws IOException, JSONException {
        JSONObject catalogue = store.seed("premium").getJSONObject("catalogue");
        for (String category : CATEGORIES) {
            JSONArray items = catalogue.optJSONArray(category);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (request.param("id", "").equals(item.optString("record_id")) || request.param("id", "").equals(item.optString("id"))) {
                    item.put("paymentStatus", owns(request.param("email", ""), item.optString("id")) ? 1 : 0);
                    return new JSONObject().put("success", item).toString();
                }
            }
        }
        return new JSONObject().put("error", "No such course").toString();
    }

    /** The discount offers by course name (data/premium.json "offers"). */
    public String getDiscountOnPremiumCourses(Request request) throws IOException, JSONException {
        return new JSONObject().put("success", store.seed("premium").getJSONObject("offers")).toString();
    }

    /** Whether the user may take course "courseName" now: it is in the catalogue and bought. */
    public String checkCourseAvailability(Request request) throws IOException, JSONException {
        String course = request.param("courseName", "");
        boolean available = catalogueItem(course) != null && owns(request.param("email", ""), course);
        JSONObject answer = new JSONObject().put("success", available);
        if (available) {
            answer.put("test_id", course + "_" + Math.abs(request.param("email", "").hashCode()));
        }
        return answer.toString();
    }

    /** Keeps a request for a call from a counsellor. */
    public String saveUserCallRequest(Request request) throws JSONException {
        store.insert("callRequests", new JSONObject().put("email", request.param("email", "")).put("topicName", request.param("topicName", ""))
                .put("screenSource", request.param("screenSource", "")).put("phoneNumber", request.param("phoneNumber", "")));
        return new JSONObject().put("success", new JSONObject().put("message", "We will call you soon")).toString();
    }

    /** Enrols ("enroll" 1) or unenrols (0) the user in course "courseId": one enrolment kept per learner and course. */
    public String enrollCourse(Request request) throws JSONException {
        String key = request.param("email", "") + "|" + request.param("courseId", "");
        synchronized (store) {
            JSONObject enrolment = store.find("courseEnrolments", "key", key);
            if (enrolment == null) {
                store.insert("courseEnrolments", enrolment = new JSONObject().put("key", key));
            }
            enrolment.put("enrolled", "1".equals(request.param("enroll", "")));
        }
        return new JSONObject().put("success", "1".equals(request.param("enroll", "")) ? "enrolled" : "unenrolled").toString();
    }

    /** The reviews of course "courseName", newest first, each with its reviewer's name as known here, with the user's own rating. */
    public String getCourseReviews(Request request) throws IOException, JSONException {
        String course = request.param("courseName", "");
        JSONArray reviews = new JSONArray();
        int mine = 0;
        java.util.List<JSONObject> rows = store.rows("courseReviews");
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject review = rows.get(i);
            if (course.equals(review.optString("course"))) {
                JSONObject reviewer = new ProfileActions(store).user("email", review.optString("EMAIL"));
                reviews.put(new JSONObject(review.toString()).put("name", reviewer != null ? reviewer.optString("name") : review.optString("EMAIL").split("@")[0]));
                if (mine == 0 && request.param("email", "").equals(review.optString("EMAIL"))) {
                    mine = review.optInt("RATING");
                }
            }
        }
        return new JSONObject().put("success", new JSONObject().put("REVIEWS", reviews).put("MY_RATING", mine)).toString();
    }

    /** Keeps the user's "rating" and "review" of course "courseName", written now (GMT). */
    public String rateCourse(Request request) throws JSONException {
        store.insert("courseReviews", new JSONObject().put("course", request.param("courseName", "")).put("EMAIL", request.param("email", ""))
                .put("RATING", Integer.parseInt(request.param("rating", "0"))).put("REVIEW", request.param("review", ""))
                .put("CREATED_AT", gmtNow()));
        return new JSONObject().put("success", "rated").toString();
    }

    /**
     * The interactive courses by category (data/premium.json "interactiveCourses"), each with
     * paymentStatus (bought) and enrollmentStatus for the user (as kept by enrollCourse, else bought).
     */
    public String getInteractiveCoursesList(Request request) throws IOException, JSONException {
        JSONObject courses = new JSONObject(store.seed("premium").getJSONObject("interactiveCourses").toString());
        String email = request.param("email", "");
        JSONObject data = courses.getJSONObject("data");
        for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            JSONArray list = data.getJSONArray(keys.next());
            for (int i = 0; i < list.length(); i++) {
                JSONObject course = list.getJSONObject(i);
                JSONObject enrolment = store.find("courseEnrolments", "key", email + "|" + course.optString("courseId"));
                course.put("paymentStatus", owns(email, course.optString("id")) ? 1 : 0).put("enrollmentStatus",
                        (enrolment != null ? enrolment.optBoolean("enrolled") : owns(email, course.optString("id"))) ? 1 : 0);
            }
        }
        return new JSONObject().put("success", courses).toString();
    }

    /**
     * Starts an ebanx web payment of "product": a pending payment id and the checkout page to send
     * the user to. The payment counts only once reported paid; until then its status is unknown.
     */
    public String getEbanxRedirectURL(Request request) throws JSONException {
        String paymentId = "ebanx_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        store.insert("ebanxPayments", new JSONObject().put("paymentId", paymentId).put("email", request.param("email", ""))
                .put("product", request.param("product", "")).put("amount", request.param("amount", "")));
        return new JSONObject().put("success", new JSONObject().put("paymentId", paymentId)
                .put("url", "https://checkout.ebanx.example/pay?hash=" + paymentId)).toString();
    }

    /**
     * The user's previous classes (booked, started before now), newest first: id, status, classStartTime, data, and
     * files: its recording ("videoLink", data/teachers.json "recordingUrl" and the class id) and material ("doc", its "materialUrl").
     */
    public String getLiveClassHistory(Request request) throws IOException, JSONException {
        JSONArray classes = bookedClasses(request, gmtNow());
        JSONObject teachers = store.seed("teachers");
        for (int i = 0; i < classes.length(); i++) {
            classes.getJSONObject(i).put("files", new JSONObject().put("videoLink", teachers.getString("recordingUrl") + classes.getJSONObject(i).getString("id"))
                    .put("doc", teachers.getString("materialUrl")));
        }
        return new JSONObject().put("success", classes).toString();
    }

    /** The user's booked classes that start before "until" (GMT "yyyy-MM-dd HH:mm:ss"), newest first. */
    private JSONArray bookedClasses(Request request, String until) throws JSONException {
        JSONArray classes = new JSONArray();
        java.util.List<JSONObject> rows = store.rows("classBookings");
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject booking = rows.get(i);
            if (request.param("email", "").equals(booking.optString("email")) && booking.optString("startTime").compareTo(until) < 0) {
                classes.put(new JSONObject().put("id", booking.optString("sessionId")).put("status", booking.optString("status", "Booked"))
                        .put("classStartTime", booking.optString("startTime")).put("data", String.valueOf(booking.optJSONObject("data"))));
            }
        }
        return classes;
    }

    /**
     * The teachers (data/premium.json "teachers"), kept to those matching every category of the
     * "filter" object ({"city": [...], "speciality": [...], ...}) that is given.
     */
    public String getActiveTeacherList(Request request) throws IOException, JSONException {
        JSONArray teachers = store.seed("premium").getJSONArray("teachers");
        JSONObject filter = new JSONObject(request.param("filter", "{}").isEmpty() ? "{}" : request.param("filter", "{}"));
        JSONArray matching = new JSONArray();
        for (int i = 0; i < teachers.length(); i++) {
            JSONObject teacher = teachers.getJSONObject(i);
            boolean keep = true;
            for (java.util.Iterator<String> keys = filter.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray wanted = filter.optJSONArray(key);
                if (wanted != null && wanted.length() > 0 && !wanted.toString().contains("\"" + teacher.optString(key) + "\"")) {
                    keep = false;
                }
            }
            if (keep) {
                matching.put(teacher);
            }
        }
        return new JSONObject().put("success", matching).toString();
    }

    public String getCoinPacks(Request request) throws IOException, JSONException {
        return new JSONObject().put("success", store.seed("premium").getJSONArray("coinPacks")).toString();
    }

    public String getPlusFeatureList(Request request) throws IOException, JSONException {
        return new JSONObject().put("success", store.seed("premium").getJSONObject("plus")).toString();
    }

    /** Where the user's cash order of "product" stands: 2 pending, 1 paid, 0 none. */
    public String getPayWithCashStatus(Request request) throws JSONException {
        return new JSONObject().put("success", new JSONObject().put("status", cashStatus(request))).toString();
    }

    /** Withdraws a pending cash order of "product". */
    public String cancelPayWithCash(Request request) throws JSONException {
        if (cashStatus(request) == 2) {
            store.insert("cashOrders", new JSONObject().put("email", request.param("email", "")).put("product", request.param("product", "")).put("status", 0));
        }
        return getPayWithCashStatus(request);
    }

    private int cashStatus(Request request) {
        int status = 0;
        for (JSONObject order : store.rows("cashOrders")) {
            if (request.param("email", "").equals(order.optString("email")) && request.param("product", "").equals(order.optString("product"))) {
                status = order.optInt("status");
            }
        }
        return status;
    }

    private boolean owns(String email, String product) {
        for (JSONObject grant : store.rows("grants")) {
            if (email.equals(grant.optString("email")) && product.equals(grant.optString("product"))) {
                return true;
            }
        }
        return false;
    }

    private float balance(String email) {
        float balance = 0;
        for (JSONObject row : store.rows("creditBalance")) {
            if (email.equals(row.optString("email"))) {
                balance += (float) row.optDouble("amount");
            }
        }
        return balance;
    }

    /** Records what a paid product gives: a plan till its validity, class credits, or credits. */
    private void grant(String email, String product, String validity) throws IOException, JSONException {
        JSONObject item = catalogueItem(product);
        JSONArray packs = store.seed("premium").getJSONArray("creditPricing");
        for (int i = 0; i < packs.length(); i++) {
            if (product.equals(packs.getJSONObject(i).optString("product"))) {
                store.insert("creditBalance", new JSONObject().put("email", email).put("amount", packs.getJSONObject(i).optDouble("credit")));
            }
        }
        int days = item != null ? item.optInt("validity_days", 365) : 365;
        java.util.regex.Matcher months = java.util.regex.Pattern.compile("(\\d+)\\s*month").matcher(validity);
        if (months.find()) {
            days = 30 * Integer.parseInt(months.group(1));
        }
        Calendar till = Calendar.getInstance();
        till.add(Calendar.DAY_OF_YEAR, days);
        store.insert("grants", new JSONObject().put("email", email).put("product", product)
                .put("validTill", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(till.getTime())));
        if (item != null && item.optInt("privateLiveClassesCount") > 0) {
            store.insert("classCredits", new JSONObject().put("email", email).put("type", "PRIVATE_LIVE_CLASSES").put("count", item.optInt("privateLiveClassesCount")));
        }
        if (item != null && item.optInt("liveWebinarCount") > 0) {
            store.insert("classCredits", new JSONObject().put("email", email).put("type", "LIVE_WEBINAR").put("count", item.optInt("liveWebinarCount")));
        }
    }

    private JSONObject catalogueItem(String product) throws IOException, JSONException {
        JSONObject catalogue = store.seed("premium").getJSONObject("catalogue");
        for (String category : CATEGORIES) {
            JSONArray items = catalogue.optJSONArray(category);
            for (int i = 0; items != null && i < items.length(); i++) {
                if (product.equals(items.getJSONObject(i).optString("id"))) {
                    return items.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The answer to a paid product: its status, and the validity of the plan it is. */
    private JSONObject answer(String product, String email, String status) throws JSONException {
        JSONObject answer = new JSONObject().put("success", status).put("product", product);
        String validTill = null;
        for (JSONObject grant : store.rows("grants")) {
            if (email.equals(grant.optString("email")) && product.equals(grant.optString("product"))) {
                validTill = grant.optString("validTill");
            }
        }
        String[][] plans = {{"HelloEnglishPro", "validTillPro"}, {"HelloEnglishJobsPro", "validTillJobsPro"},
                {"HelloEnglishGold", "validTillGold"}, {"HelloEnglishPlatinum", "validTillPlatinum"}};
        for (String[] plan : plans) {
            if (plan[0].equalsIgnoreCase(product) && validTill != null) {
                answer.put(plan[1], validTill).put("trial", false);
            }
        }
        return answer;
    }
}
