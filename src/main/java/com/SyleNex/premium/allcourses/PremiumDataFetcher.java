/*
 * Runs as a queued background job that downloads the premium teacher course list at most once per
 * calendar day and turns each JSON course record into an AllCourses row. onHandleWork resets the
 * shared fields courses, paymentPackages and courseDetailsJson, then parseCourses fills them
 * category by category. The price callback passed to fetchSkuDetails later reads those same fields
 * to re-save the rows, so they must still hold this run's results when it fires. After saving, it
 * broadcasts a refresh. When the enrolled count grew, it also queues an index fetch and updates
 * topic subscriptions and followed instructors on a separate thread.
 */
package com.SyleNex.premium.allcourses;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.course.advanced.service.ServiceToFetchIndexOfPreviousEnrolledCourses;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.purchase.CAGoogleWalletPayment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Service ID =7000
public class PremiumDataFetcher  extends CAJobIntentService {

    /**
     * Course rows built by parseCourses during the current job; the price callback and the
     * subscription thread both read it after onHandleWork has returned.
     */
    public ArrayList<AllCourses> courses;
    /**
     * One payment package per parsed course, in the same order as courses, duplicates included;
     * this is the list sent for pricing.
     */
    public ArrayList<String> paymentPackages;
    /**
     * Per-course summary map keyed by both record id and course id. It is seeded from the
     * PREMIUM_COURSE_DETAILS preference, so entries for courses absent from this response survive,
     * and it is written back after pricing.
     */
    public JSONObject courseDetailsJson;
    /**
     * Enrolled count taken before the fetch; after re-saving it is compared with the new count to
     * decide whether enrollments appeared.
     */
    public int enrolledCountBefore = 0;
    /**
     * String flag taken from the intent; in this class it is only logged.
     */
    public String shouldFetchIndex = "false";

    /**
     * Queues the intent under job id 7000. Any exception from enqueueing is swallowed and printed
     * only in debug mode, so callers get no signal of failure.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, PremiumDataFetcher.class, 7000, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters here: the shared fields are reset first, and stored details are loaded before
     * parsing so parseCourses can merge into them. The day gate is checked before any network
     * call.
     */
    @Override
    public void onHandleWork(@NonNull Intent intent) {

        // Without the extra, the previous value is kept; the field starts as "false".
        if (intent.hasExtra("shouldFetchIndex")) {
            shouldFetchIndex = intent.getStringExtra("shouldFetchIndex");
        }
        enrolledCountBefore = AllCourses.getEnrolledCoursesCount();
        courses = new ArrayList<>();
        paymentPackages = new ArrayList<>();
        courseDetailsJson = new JSONObject();
        try {
            // Malformed stored JSON is caught below and leaves an empty details object, so a bad
            // preference only loses old entries and does not stop the fetch.
            String courseDetailsStr = Preferences.get(getApplicationContext(), "PREMIUM_COURSE_DETAILS", "");
            if (CAUtility.isValidString(courseDetailsStr)) {
                courseDetailsJson = new JSONObject(courseDetailsStr);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        String category = "teacher_course";
        // The array lists names and values in turn: premium_course, category teacher_course, and
        // the user id under email.
        String params[] = new String[]{"premium_course", "true",
                "category", category,
                "email", UserEarning.getUserId(getApplicationContext())};
        final ArrayList<CAServerParameter> mParamList = CAServerParameter.from(params);


        Calendar c = Calendar.getInstance();
        // A fixed US locale keeps the dd-MM-yyyy day key the same whatever the device locale.
        // Comparing it with the stored fetched date limits network fetches to one per calendar day
        // in the device time zone.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String currDate = df.format(c.getTime());

        Log.d("NewcallPremiumService", "currDate :" + currDate);
        // The attempt date is recorded on every run, before the gate and before any result.
        // PREMIUM_COURSE_FETCHED_DATE, by contrast, is written only after an unchanged response or
        // a completed update.
        Preferences.put(getApplicationContext(), "KEY_PREMIUM_DATAFETCHER_FETCHEDDATE", currDate);
        String courseFetchedDate = Preferences.get(getApplicationContext(), "PREMIUM_COURSE_FETCHED_DATE", "");
        // Returns early when today's fetch already completed. A run that throws before the date is
        // saved, or that parses no courses, leaves the date unchanged, so the next job tries
        // again.
        if (CAUtility.isValidString(courseFetchedDate) && courseFetchedDate.equalsIgnoreCase(currDate)) {
            return;
        }

        try {
            // A synchronous call works here because onHandleWork already runs off the main thread.
            // A non-JSON response throws into the outer catch and ends the job.
            String courseResponse = CAServerInterface.callPHPActionSync(getApplicationContext(), "getInteractiveCoursesList", mParamList);
            JSONObject jsonObject = new JSONObject(courseResponse);
            JSONObject successObject = jsonObject.optJSONObject("success");
            // A response without a success object ends the job without touching stored data or the
            // fetched date.
            if (successObject == null) {
                return;
            }
            try {
                // Compares the raw text with the response cached at the end of the last full
                // update. Identical text means nothing changed, so only the date is stamped. If
                // the cache read throws, the exception is caught and parsing goes ahead.
                String oldCourseResponse = (String) CAUtility.getObject(getApplicationContext(), "courseResponse");
                if (courseResponse.equalsIgnoreCase(oldCourseResponse)) {
                    Preferences.put(getApplicationContext(), "PREMIUM_COURSE_FETCHED_DATE", currDate);
                    return;
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // If success has no data object, dataObject is null and the keys call below throws, so
            // the outer catch ends the job.
            JSONObject dataObject = successObject.optJSONObject("data");
            JSONObject tagObject = successObject.optJSONObject("tags");
            // Each key of data is a category name whose value should be an array of course
            // objects; non-array values are skipped.
            Iterator<String> categoryKeys = dataObject.keys();
            while (categoryKeys.hasNext()) {
                String categoryType = categoryKeys.next();

                JSONArray categoryArray = dataObject.optJSONArray(categoryType);
                if (categoryArray == null) {
                    continue;
                }

                parseCourses(categoryArray, tagObject, categoryType);
            }

            // Pricing is requested only when at least one course parsed; otherwise nothing is
            // cleared or saved and the fetched date stays unset.
            if (courses.size() > 0) {
                CAGoogleWalletPayment googleWalletPayment = new CAGoogleWalletPayment(
                        getApplicationContext());
                // Everything below runs inside the callback rather than in onHandleWork's own
                // flow.
                googleWalletPayment.fetchSkuDetails(paymentPackages, "inapp", new CAGoogleWalletPayment.PaymentAttr() {
                    @Override
                    public void googleWalletPriceListener(HashMap<String, HashMap<String, String>> attrMap) {
                        try {
                            // An empty price map keeps the existing stored rows. A non-empty map
                            // clears them and re-adds every parsed course, attaching prices only
                            // to courses whose package has an entry.
                            if (attrMap.size() > 0) {
                                AllCourses.clearAll();
                                for (AllCourses allCourses : courses) {
                                    HashMap<String, String> packageData = attrMap.get(allCourses.coursePaymentPackage);
                                    if (packageData != null) {
                                        // Price details are stored as a JSON string holding price,
                                        // currencyISO, currency and packagePriceFull from the
                                        // package's entry.
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("price", packageData.get("price"));
                                            jsonObject.put("currencyISO", packageData.get("currencyISO"));
                                            jsonObject.put("currency", packageData.get("currency"));
                                            jsonObject.put("packagePriceFull", packageData.get("packagePriceFull"));

                                            allCourses.actualPriceDetails = jsonObject.toString();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    AllCourses.add(allCourses);
                                }
                            }
                            // The merged details map is saved even when the price map was empty.
                            Preferences.put(getApplicationContext(), "PREMIUM_COURSE_DETAILS", courseDetailsJson.toString());


                            // Notify listeners that the premium course list changed
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("premium.list.refresh"));

                            Log.d("PreviousCourses", "shouldFetchIndex is " + shouldFetchIndex);
                            // Counted after the rows were re-saved. Example: 2 enrolled before and
                            // 3 now queues the index fetch and the thread; 3 and 3 does neither.
                            int missingEnrolledCount = AllCourses.getEnrolledCoursesCount();
                            Log.d("PreviousCourses", "newCnt " + missingEnrolledCount + ":" + enrolledCountBefore);
                            if (missingEnrolledCount > enrolledCountBefore) {
                                ServiceToFetchIndexOfPreviousEnrolledCourses.enqueueWork(getApplicationContext(), new Intent());

                                // Subscription and follower updates run on a plain thread, so the
                                // callback does not wait on them. The thread iterates the courses
                                // field, so that field must not be reassigned while it runs.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Tracks instructors already handled, so one with several
                                        // enrolled courses is followed once; courses without
                                        // instructor details never enter the list.
                                        ArrayList<String> instructorList = new ArrayList<>();
                                        for (AllCourses course : courses) {
                                            if (course.isEnroll == 1) {
                                                // The topic name joins the instructor id and course
                                                // id with an underscore. Courses with isEnroll 1 are
                                                // subscribed and all others are unsubscribed.
                                                CAUtility.subscribeToTopic(course.instructorId + "_" + course.courseId, false);
                                                if (CAUtility.isValidString(course.instructorDetails) && !instructorList.contains(course.instructorId)) {
                                                    try {
                                                        JSONObject instructorJson = new JSONObject(course.instructorDetails);
                                                        String instructorImage = instructorJson.optString("image");
                                                        String instructorName = instructorJson.optString("name");
                                                        CAUtility.addFollower(getApplicationContext(), true, instructorName, instructorImage, "", "", course.instructorId);
                                                    } catch (Exception e) {
                                                        if (CAUtility.isDebugModeOn) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // Added even when the details JSON fails to parse,
                                                    // so the same instructor is not tried again for a
                                                    // later course.
                                                    instructorList.add(course.instructorId);
                                                }
                                            } else {
                                                CAUtility.unSubscribeToTopic(course.instructorId + "_" + course.courseId);
                                            }
                                        }
                                    }
                                }).start();
                            }
                            // The raw response is cached only after a full update, so the
                            // unchanged-response shortcut compares against the last processed
                            // text.
                            CAUtility.saveObject(getApplicationContext(), courseResponse, "courseResponse");
                            Preferences.put(getApplicationContext(), "PREMIUM_COURSE_FETCHED_DATE", currDate);
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Builds one AllCourses per object in categoryArray, appends it to courses and its package to
     * paymentPackages, and merges a summary into courseDetailsJson. A category with no matching
     * object in tags is skipped whole.
     */
    public final void parseCourses(JSONArray categoryArray, JSONObject tagObject, String categoryType) {

        if (tagObject.optJSONObject(categoryType) == null) {
            return;
        }
        AllCourses allCourses;
        ArrayList<AllCourses> allCoursesArrayList = new ArrayList<>();


        for (int i = 0; i < categoryArray.length(); i++) {
            allCourses = null;
            JSONObject courseObject = categoryArray.optJSONObject(i);
            String org_id = courseObject.optString("record_id");
            String courseId = courseObject.optString("id");
            String course_iId = courseObject.optString("courseId");
            String courseName = courseObject.optString("title");
            String courseDescription = courseObject.optString("description");
            String courseDate = courseObject.optString("createdAt");
            int numberOfUnits = courseObject.optInt("COURSE_UNITS");
            int coursHours = courseObject.optInt("COURSE_HOURS");
            String coursePrice = courseObject.optString("price");
            String course_mrp = courseObject.optString("mrp");
            String courseCurrency = courseObject.optString("currency");
            String course_InternationalPrice = courseObject.optString("international_price");
            String course_InternationalMrp = courseObject.optString("international_mrp");
            String course_InternationalCurrency = courseObject.optString("international_currency");
            // Spaces in the image URL become %20; other characters are left as they are.
            String imageUrl = courseObject.optString("image").replaceAll(" ", "%20");
            String paymentPackage = courseObject.optString("payment_package");
            // Debug builds fall back to a test package when none is set
            if (CAUtility.isDebugModeOn && !CAUtility.isValidString(paymentPackage)) {
                paymentPackage = "premium_course_001";
            }
            // paymentStatus becomes courseStatus, while enrollmentStatus goes into xpressIds and
            // later isEnroll.
            int courseStatus = courseObject.optInt("paymentStatus");
            String fromLangId = courseObject.optString("fromLanguageId");
            String fromLang = courseObject.optString("fromLanguage");
            int studentCount = courseObject.optInt("enrolledUsers");
            int xpressIds = courseObject.optInt("enrollmentStatus");
            // optString returns an empty string for a missing key, so a missing language ends up
            // as an empty string after lowercasing.
            fromLang = (fromLang != null) ? fromLang.toLowerCase(Locale.US) : "";
            String toLangId = courseObject.optString("toLanguageId");
            String toLang = courseObject.optString("toLanguage");
            toLang = (toLang != null) ? toLang.toLowerCase(Locale.US) : "";
            String video_link_vimeo = "";
            if (courseObject.has("videoLink")) {
                video_link_vimeo = courseObject.optString("videoLink");
            }
            String paymentFlag = courseObject.optString("paymentFlag");

            String testType = courseObject.optString("test_type");
            String sampleTest = courseObject.optString("showSample");
            String longDescription = courseObject.optString("long_description");
            String buyButtonText = courseObject.optString("cta_text");
            String link_text = courseObject.optString("link_text");
            String checkEnforceCondition = courseObject.optString("Enforce_condition");
            String minimumAppVersionRequired = courseObject.optString("Min_App_Version");
            int _minimumAppVersionRequired = 0;
            // A non-empty value is parsed as a whole number; an empty or missing one leaves 0.
            if (CAUtility.isValidString(minimumAppVersionRequired)) {
                _minimumAppVersionRequired = Integer.valueOf(minimumAppVersionRequired);
            }

            JSONObject nonPurchasableDetails = courseObject.optJSONObject("nonPurchasableDetails");
            String content = "";
            // An absent or empty object is stored as an empty string rather than "{}"; the same
            // rule applies to instructorDetails below.
            if (nonPurchasableDetails != null && nonPurchasableDetails.length() > 0) {
                content = nonPurchasableDetails.toString();
            }

            JSONObject instructorDetails = courseObject.optJSONObject("instructorDetails");
            String instructorId = courseObject.optString("instructorId");
            String instructorDeserializedDetails = "";
            if (instructorDetails != null && instructorDetails.length() > 0) {
                instructorDeserializedDetails = instructorDetails.toString();
            }
            // Defaults to 2 when position is missing; a present but non-numeric position gives 0
            // from optInt.
            int locationOrder = 2;
            if (courseObject.has("position")) {
                locationOrder = courseObject.optInt("position");
            }

            // These defaults apply only when the key is missing: rating "-1" and priority "1".
            String rating = courseObject.optString("rating", "-1");
            String priority = courseObject.optString("priority", "1");

            // An exception in this block skips only this course, and the catch prints the trace
            // even outside debug mode. A failure before courses.add drops the course from both
            // lists.
            try {
                allCourses = new AllCourses();
                // record_id must be numeric; an empty or missing id throws and drops the course.
                allCourses.organisationId = Integer.valueOf(org_id);
                // Without a courseId value, the entity's courseId field is left unset.
                if (!"".equals(course_iId) && !course_iId.isEmpty()) {
                    allCourses.courseId = Integer.valueOf(course_iId);
                }
                // The API's id field goes into courseName and the title into courseTitle; the list
                // fragment keys offers and analytics on courseName.
                allCourses.courseName = courseId;
                allCourses.courseTitle = courseName;
                allCourses.courseDescription = courseDescription;
                allCourses.courseDate = courseDate;
                allCourses.courseUnitCount = numberOfUnits;
                allCourses.coursePrice = coursePrice;
                allCourses.courseMrp = course_mrp;
                allCourses.courseCurrency = courseCurrency;
                allCourses.hour = coursHours;
                allCourses.isEnroll = xpressIds;
                allCourses.paymentFlag = paymentFlag;

                allCourses.courseInternationalPrice = course_InternationalPrice;
                allCourses.courseInternationalMrp = course_InternationalMrp;
                allCourses.courseInternationalCurrency = course_InternationalCurrency;

                allCourses.courseCategory = categoryType;
                allCourses.coursePaymentPackage = paymentPackage;
                allCourses.courseImageName = imageUrl;
                allCourses.courseLanguage = "english";
                if (CAUtility.isValidString(fromLangId)) {
                    allCourses.courseFromLanguageId = Integer.valueOf(fromLangId);
                }
                allCourses.courseFromLanguage = fromLang;
                if (CAUtility.isValidString(toLangId)) {
                    allCourses.courseToLanguageId = Integer.valueOf(toLangId);
                }
                allCourses.courseToLanguage = toLang;
                allCourses.courseStatus = courseStatus;
                allCourses.content = longDescription;
                allCourses.hyperLink = link_text;
                allCourses.buyButtonText = buyButtonText;
                allCourses.enforceCondition = checkEnforceCondition;
                allCourses.minAppVersion = _minimumAppVersionRequired;

                allCourses.videoLink = video_link_vimeo;
                allCourses.nonPurchasableDetails = content;
                allCourses.instructorDetails = instructorDeserializedDetails;
                allCourses.instructorId = instructorId;
                allCourses.rating = rating;
                allCourses.priority = priority;
                allCourses.type = testType;
                allCourses.isSampleTest = sampleTest;
                allCourses.position = locationOrder;
                // Every course in a category carries that category's tag object as a string.
                allCourses.tagInfo = tagObject.optJSONObject(categoryType).toString();
                allCourses.enrollCount = studentCount;
                allCourses.level = courseObject.optString("level","");
                allCourses.ratingCount = courseObject.optString("rating_count","0");

                allCoursesArrayList.add(allCourses);
                // Existing details are looked up by course id first, then by record id. Fields of
                // a stored entry that are not set below are therefore kept.
                JSONObject currentCourseObject = courseDetailsJson.optJSONObject(course_iId);
                if (currentCourseObject == null) {
                    currentCourseObject = courseDetailsJson.optJSONObject(org_id);
                    if (currentCourseObject == null) {
                        currentCourseObject = new JSONObject();
                    }
                }
                // Package and course are appended together, so the two lists keep the same length
                // and order.
                paymentPackages.add(paymentPackage);
                courses.add(allCourses);
                currentCourseObject.put("isPurchased", courseStatus);
                currentCourseObject.put("courseId", course_iId);
                currentCourseObject.put("fromLanguageId", fromLangId);
                currentCourseObject.put("fromLanguage", fromLang);
                currentCourseObject.put("toLanguageId", toLangId);
                currentCourseObject.put("toLanguage", toLang);
                currentCourseObject.put("courseName", courseId);
                // keep same details under both organisationId and courseId

                courseDetailsJson.put(org_id, currentCourseObject);
                courseDetailsJson.put(course_iId, currentCourseObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
