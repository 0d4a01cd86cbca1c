/*
 * Fetches one premium course from the server with a blocking call, maps its JSON into a
 * PremiumCourse row saved through PremiumCourse.update, and merges a small summary object into the
 * PREMIUM_COURSE_DETAILS preference JSON. For the category values features, services, certified,
 * students and teacher_class, the same server object is also written as a PremiumListTable row
 * through parseFeatureTables. Parsed values live in instance fields that both methods overwrite,
 * so parseFeatureTables runs only after the course row and the preference summary have been built
 * from them. When the intent says it was called from a click, a local broadcast of
 * SYNC_COURSE_ID_ACTION is sent at the end, both after normal processing and from the outer catch.
 */
package com.SyleNex.course.advanced.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.UserEarning;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a single premium course by its id and stores it in the local database.
 */
public class PremiumCourseByIdDownloadService extends CAJobIntentService {
    private static final String TAG = "COurseById";
    /**
     * Action of the local broadcast sent at the end of a click-triggered job; the broadcast
     * carries the urlVal extra only when a non-empty source URL was passed in.
     */
    public static final String SYNC_COURSE_ID_ACTION = "com.syleNex.courseId.sync";
    /**
     * These fields hold the values of the most recently parsed course entry; onHandleWork fills
     * them and parseFeatureTables overwrites them again for each entry it reads.
     */
    public String recordId, courseName, courseTitle, courseDescription, courseDate, courseCategory;
    public String courseId;
    public int courseUnitCount;
    public String coursePrice, courseMrp, courseCurrency;
    public String coursePaymentPackage;
    public String courseImageName;
    public String courseLanguage, toLanguage;
    public String courseFromLanguageId, courseFromLanguage, courseToLanguageId;
    /**
     * Taken from the server's paymentStatus and stored both on the course row and as isPurchased
     * in the preference summary.
     */
    public int courseStatus = 0;
    public int  lessonVersion, snippetVersion, iconVersion;
    public String longDescription, linkText, ctaText, enforceCondition, videoLink;
    public int minAppVersion;
    /**
     * Defaults used when the intent lacks the matching extra; an extra that is absent leaves the
     * field with the value it already holds.
     */
    public String requestedCourseId =  "";
    public String callSource = "background";
    public String sourceUrl = "";
    public String testType = "update";
    public  String showsample = "false";

    /**
     * Hands the intent to JobIntentService under job id 1060; the library expects every enqueue
     * for this service class to use that same id. Any exception from enqueueing is swallowed and
     * printed only in debug mode, so the caller gets no signal that the work was not queued.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, PremiumCourseByIdDownloadService.class, 1060, work);
        } catch (Exception exception) {
            if (CAUtility.isDebugModeOn)
                exception.printStackTrace();
        }
    }

    /**
     * Reads the request extras, fetches and parses the course, writes the database and preference,
     * then sends the click broadcast; every failure is caught inside, so nothing escapes to the
     * job framework.
     */
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d(TAG, "onHandleIntent ");
        if (intent == null) {
            return;
        }
        // Each extra is copied only when present, so a missing courseIdVal sends the default or
        // previous id to the server.
        if (intent.hasExtra("courseIdVal"))
            requestedCourseId = intent.getStringExtra("courseIdVal");
        if (intent.hasExtra("calledFrom"))
            callSource = intent.getStringExtra("calledFrom");
        if (intent.hasExtra("urlVal"))
            sourceUrl = intent.getStringExtra("urlVal");
        // Summary map built fresh for each job, keyed by both record id and course id, and later
        // copied into the preference.
        JSONObject courseDetailsById = null;
        ArrayList<PremiumCourse> courseList = new ArrayList<PremiumCourse>();
        ArrayList<PremiumListTable> featureList = new ArrayList<PremiumListTable>();
        ArrayList<PremiumListTable> certifiedList = new ArrayList<PremiumListTable>();
        ArrayList<PremiumListTable> studentList = new ArrayList<PremiumListTable>();
        ArrayList<PremiumListTable> servicesList = new ArrayList<PremiumListTable>();
        try {
            String response;
                Log.d(TAG, "Step 10 OnHandleIntent ServiceStarted sync from server");
                ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                // Request parameters: a premium flag, the user id under the key email, and the
                // course id asked for.
                params.add(new CAServerParameter("premium_course", String.valueOf("true")));
                params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                params.add(new CAServerParameter("id", requestedCourseId));
                // This is a blocking network call on the job's worker thread. If the response is
                // not JSON, the constructor below throws into the outer catch, which still sends
                // the click broadcast.
                response = CAServerInterface.callPHPActionSync(PremiumCourseByIdDownloadService.this, "getPremiumCoursesDataById", params);
                Log.d(TAG, " service response is " + response);
                JSONObject jObject = new JSONObject(response);
                // if there is data
                if (jObject.has("success")) {
                    // getJSONObject throws when success is not an object; that happens outside the
                    // inner try, so it goes to the outer catch and skips all parsing.
                    JSONObject courseObj = jObject.getJSONObject("success");
                    Log.d(TAG, " service courseObj is " + courseObj);
                    try {
                        courseDetailsById = new JSONObject();
                        // Extract all the common values

                        recordId = courseObj.optString("record_id");
                        // The server's id field is kept as the course name and courseId as the
                        // numeric course id, as text at this point.
                        courseName = courseObj.optString("id");
                        courseId = courseObj.optString("courseId");
                        courseObj.optString("type");
                        courseTitle = courseObj.optString("title");
                        courseDescription = courseObj.optString("description");
                        courseDate = courseObj.optString("createdAt");
                        courseUnitCount = courseObj.optInt("units");
                        coursePrice = courseObj.optString("price");
                        courseMrp = courseObj.optString("mrp");
                        courseCurrency = courseObj.optString("currency");
                        String internationalCoursePrice = courseObj.optString("international_price");
                        String internationalCourseMrp = courseObj.optString("international_mrp");
                        String internationalCourseCurrency = courseObj.optString("international_currency");
                        courseImageName = courseObj.optString("image");
                        // Encodes spaces for use in a URL, e.g. an image value of "a b.png"
                        // becomes "a%20b.png".
                        courseImageName = courseImageName.replaceAll(" ", "%20");
                        coursePaymentPackage = courseObj.optString("payment_package");
                        courseCategory = courseObj.optString("category");
                        courseStatus = courseObj.optInt("paymentStatus");
                        courseLanguage = "english";
                        courseFromLanguageId = courseObj.optString("fromLanguageId");
                        courseFromLanguage = courseObj.optString("fromLanguage");
                        // Lower-casing with Locale.US gives the same result on every device
                        // locale, e.g. "English" becomes "english".
                        if (courseFromLanguage != null)
                            courseFromLanguage = courseFromLanguage.toLowerCase(Locale.US);
                        else
                            courseFromLanguage = "";

                        courseToLanguageId = courseObj.optString("toLanguageId");
                        toLanguage = courseObj.optString("toLanguage");
                        if (toLanguage != null)
                            toLanguage = toLanguage.toLowerCase(Locale.US);
                        else
                            toLanguage = "";
                        if(courseObj.has("videoLink"))
                            videoLink = courseObj.optString("videoLink");
                        else videoLink = "";
                        testType = courseObj.optString("test_type");
                        showsample = courseObj.optString("showSample");
                        // record_id must parse as an integer; a missing or non-numeric value
                        // throws NumberFormatException here, the inner catch ends parsing, and no
                        // row, preference entry or category row is written, though the click
                        // broadcast is still sent.
                        PremiumCourse premiumCourse = PremiumCourse.get(Integer.valueOf(recordId));
                        // Existing lesson, snippet and icon versions are carried over so the
                        // update below does not reset what the local copy already has; a course
                        // not yet stored starts all three at 0.
                        if (premiumCourse != null) {
                            lessonVersion = premiumCourse.getLessonVersion();
                            snippetVersion = premiumCourse.getSnippetVersion();
                            iconVersion = premiumCourse.getIconVersion();
                        } else {
                            lessonVersion = 0;
                            snippetVersion = 0;
                            iconVersion = 0;
                        }
                        longDescription = courseObj.optString("long_description");
                        ctaText = courseObj.optString("cta_text");
                        linkText = courseObj.optString("link_text");
                        enforceCondition = courseObj.optString("Enforce_condition");
                        String minAppVersionStr = courseObj.optString("Min_App_Version");
                        // A non-empty but non-numeric Min_App_Version throws here and, as with
                        // record_id, aborts the rest of the parsing.
                        if (CAUtility.isValidString(minAppVersionStr))
                            minAppVersion = Integer.valueOf(minAppVersionStr);
                        else minAppVersion = 0;

                        // Nested detail objects are stored as JSON text; an absent or empty object
                        // becomes an empty string.
                        JSONObject nonPurchasableJsonObj = courseObj.optJSONObject("nonPurchasableDetails");
                        String nonPurchaseableDetails = "";
                        if (nonPurchasableJsonObj != null && nonPurchasableJsonObj.length() > 0)
                            nonPurchaseableDetails = nonPurchasableJsonObj.toString();

                        JSONObject instructorsJsonObj = courseObj.optJSONObject("instructorDetails");
                        String instructorsDetails = "";
                        if (instructorsJsonObj != null && instructorsJsonObj.length() > 0)
                            instructorsDetails = instructorsJsonObj.toString();

                        // Position defaults to 2 when the server sends none; the rating defaults
                        // to "-1" and the priority to "1" below in the same way.
                        int position = 2;
                        if(courseObj.has("position"))
                            position = courseObj.optInt("position");

                        String rating = courseObj.optString("rating", "-1");
                        String prioritySequence = courseObj.optString("priority", "1");
                        // Any failure while building the entity leaves courseList empty, so the
                        // database and preference steps are skipped but the category handling
                        // below still runs.
                        try {
                            //Setting Values to the object for the Local Database stored as Course Information
                            PremiumCourse courseObject = new PremiumCourse();
                            courseObject.setOrganisationId(Integer.valueOf(recordId));
                            // The course id is set only when the server sent one; an empty value
                            // leaves the entity's own default in place.
                            if(!"".equals(courseId) && !courseId.isEmpty())
                                courseObject.setCourseId(Integer.valueOf(courseId));
                            courseObject.setCourseName(courseName);
                            courseObject.setCourseTitle(courseTitle);
                            courseObject.setCourseDescription(courseDescription);
                            courseObject.setCourseDate(courseDate);
                            courseObject.setCourseUnitCount(courseUnitCount);
                            courseObject.setCoursePrice(coursePrice);
                            courseObject.setCourseMrp(courseMrp);
                            courseObject.setCourseCurrency(courseCurrency);
                            courseObject.setInternationalCoursePrice(internationalCoursePrice);
                            courseObject.setInternationalCourseMrp( internationalCourseMrp);
                            courseObject.setInternationalCourseCurrency(internationalCourseCurrency);
                            courseObject.setCourseCategory(courseCategory);      // Category of the course entry
                            courseObject.setCoursePaymentPackage(coursePaymentPackage);
                            courseObject.setCourseImageName(courseImageName);
                            courseObject.setCourseLanguage(courseLanguage);
                            // Language ids are set only when CAUtility.isValidString accepts them;
                            // otherwise the entity keeps its default id while the language names
                            // are still written.
                            if(CAUtility.isValidString(courseFromLanguageId))
                                courseObject.setCourseFromLanguageId(Integer.valueOf(courseFromLanguageId));      // Current Language Id
                            courseObject.setCourseFromLanguage(courseFromLanguage);         // Current Language
                            if(CAUtility.isValidString(courseToLanguageId))
                                courseObject.setCourseToLanguageId(Integer.valueOf(courseToLanguageId));        // Target Language Id
                            courseObject.setCourseToLanguage(toLanguage);           // Target Language
                            courseObject.setCourseStatus(courseStatus);

                            // Keep the versions of the local db
                            courseObject.setLessonVersion(lessonVersion);
                            courseObject.setSnippetVersion(snippetVersion);
                            courseObject.setIconVersion(iconVersion);
                            courseObject.setContent(longDescription);
                            courseObject.setHyperLink(linkText);
                            courseObject.setBuyButtonText(ctaText);
                            courseObject.setEnforceCondition(enforceCondition);
                            courseObject.setMinAppVersion(minAppVersion);
                            courseObject.setVideoLink(videoLink);
                            courseObject.nonPurchasableDetails = nonPurchaseableDetails;
                            courseObject.instructorDetails = instructorsDetails;
                            courseObject.rating = rating;
                            courseObject.priority = prioritySequence;

                            courseObject.type = testType;
                            courseObject.isSampleTest = showsample;
                            courseObject.setposition(position);
                            courseList.add(courseObject);
                            JSONObject obj = new JSONObject();
                            if (courseDetailsById.has(courseId)) {
                                obj = courseDetailsById.getJSONObject(courseId);
                                if (obj == null) {
                                    obj = courseDetailsById.getJSONObject(recordId);
                                    if (obj == null)
                                        obj = new JSONObject();
                                }
                            }
                            // The summary holds purchase state, ids, languages and name; it is
                            // stored under both the record id and the course id so it can be
                            // looked up by either key.
                            obj.put("isPurchased", courseStatus);
                            obj.put("courseId", courseId);
                            obj.put("fromLanguageId", courseFromLanguageId);
                            obj.put("fromLanguage", courseFromLanguage);
                            obj.put("toLanguageId", courseToLanguageId);
                            obj.put("toLanguage", toLanguage);
                            obj.put("courseName", courseName);
                            courseDetailsById.put(recordId, obj);
                            courseDetailsById.put(courseId, obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String status = "Success";
                        // At most one course is parsed per job, so this list holds zero or one
                        // entry.
                        if (courseList.size() > 0) {
                            Log.d(TAG+"New", " courseList not null  " + courseList);
                            for (int i = 0; i < courseList.size(); i++) {
                                PremiumCourse.update(courseList.get(i));
                            }
                            // The stored preference is a JSON object keyed by course and record
                            // ids; an absent preference reads as an empty object.
                            JSONObject courseDetailsFromPreference = new JSONObject(Preferences.get(CAApplication.getApplication(), "PREMIUM_COURSE_DETAILS", "{}"));
                            // Only a course whose id is not yet a key gets its summary added,
                            // under both keys; an entry already present is left unchanged.
                            if(!courseDetailsFromPreference.has(courseId)) {
                                JSONObject obj = courseDetailsById.getJSONObject(recordId);
                                Log.d(TAG+"New", "iff pred "+courseDetailsFromPreference);
                                courseDetailsFromPreference.put(recordId, obj);
                                courseDetailsFromPreference.put(courseId, obj);
                            } else {
                                Log.d(TAG+"New", "Elsere");
                            }
                            Log.d(TAG+"New", "after pred "+courseDetailsFromPreference);
                            // The whole merged object is written back, replacing the previous
                            // preference string.
                            Preferences.put(getApplicationContext(), "PREMIUM_COURSE_DETAILS", courseDetailsFromPreference.toString());
                        }
                        // courseCategory comes from optString, so it is never null here. Each
                        // category maps to a start position (features 3, services 4, certified 5,
                        // students 6, teacher_class 6), used only when the object has no position
                        // of its own; the object is wrapped in a one-element array because
                        // parseFeatureTables reads arrays.
                        if(courseCategory.equals("features")) {
                            JSONArray arr = new JSONArray();
                            arr.put(courseObj);
                            status = parseFeatureTables(arr, status,featureList, 3, "features");
                        }
                        if(courseCategory.equals("services")) {
                            JSONArray arr = new JSONArray();
                            arr.put(courseObj);
                            status = parseFeatureTables(arr, status,servicesList, 4, "services");
                        }
                        if(courseCategory.equals("certified")) {
                            JSONArray arr = new JSONArray();
                            arr.put(courseObj);
                            status = parseFeatureTables(arr, status,certifiedList, 5, "certified");

                        }
                        if(courseCategory.equals("students")) {
                            JSONArray arr = new JSONArray();
                            arr.put(courseObj);
                            status = parseFeatureTables(arr, status,studentList, 6, "students");

                        }
                        if(courseCategory.equals("teacher_class")) {
                            JSONArray arr = new JSONArray();
                            arr.put(courseObj);
                            parseFeatureTables(arr, status,featureList, 6, "teacher_class");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    // Sent after the success branch as well as when the response had no success
                    // key, so a click caller always gets a reply once the request completes.
                    if(callSource.equals("click")){
                        Intent intentNew = new Intent(SYNC_COURSE_ID_ACTION);
                        if(!TextUtils.isEmpty(sourceUrl)) {
                            intentNew.putExtra("urlVal", sourceUrl);
                        }
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intentNew);
                    }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
            // Comparing from the constant side means a null callSource skips the broadcast instead
            // of throwing inside the catch.
            if("click".equals(callSource)){
                Intent intentNew = new Intent(SYNC_COURSE_ID_ACTION);
                if(!TextUtils.isEmpty(sourceUrl)) {
                    intentNew.putExtra("urlVal", sourceUrl);
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentNew);
            }
        }
    }

    // Parses the given entries into rows of the premium list table for the given category
    public final String parseFeatureTables(JSONArray jsonArray, String status, ArrayList<PremiumListTable> featureList, int startIndex, String category)  {

        // An empty array returns "empty" without touching the table.
        if (jsonArray.length() == 0) {
            return "empty";
        }
        ArrayList<PremiumListTable> featureArrayList = new ArrayList<PremiumListTable>();
        Log.d(TAG, "1: " + jsonArray);
        // featureIndex is not reset per entry, so an entry without position inherits the previous
        // one's; with startIndex 3 and entries [{position:7}, {}] both rows get position 7.
        int featureIndex = startIndex;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject courseObj = jsonArray.getJSONObject(i);
                Log.d(TAG, "2: " + courseObj);
                // Overwrites the same instance fields onHandleWork used, so any caller reading
                // them afterward sees this entry's values.
                recordId = courseObj.optString("record_id");
                courseName = courseObj.optString("id");
                courseId = courseObj.optString("courseId");
                courseObj.optString("type");
                courseTitle = courseObj.optString("title");
                courseDescription = courseObj.optString("description");
                courseDate = courseObj.optString("createdAt");
                courseUnitCount = courseObj.optInt("units");
                coursePrice = courseObj.optString("price");
                courseMrp = courseObj.optString("mrp");
                courseCurrency = courseObj.optString("currency");
                String internationalCoursePrice = courseObj.optString("international_price");
                String internationalCourseMrp = courseObj.optString("international_mrp");
                String internationalCourseCurrency = courseObj.optString("international_currency");
                courseImageName = courseObj.optString("image");
                courseImageName = courseImageName.replaceAll(" ", "%20");
                coursePaymentPackage = courseObj.optString("payment_package");
                courseStatus = courseObj.optInt("paymentStatus");
                courseLanguage = "english";
                longDescription = courseObj.optString("long_description");
                ctaText = courseObj.optString("cta_text");
                linkText = courseObj.optString("link_text");
                enforceCondition = courseObj.optString("Enforce_condition");
                String minAppVersionString = courseObj.optString("Min_App_Version");
                String ratingStr = courseObj.optString("rating", "-1");
                // Bulk class count defaults to 0 and the discount to "0" when absent; these two
                // fields are only stored on list-table rows.
                int bulkClasses = courseObj.optInt("bulkClassCount", 0);
                String bulkClassDiscount = courseObj.optString("bulkClassDiscount", "0");
                // A non-numeric value throws NumberFormatException, which the JSONException catch
                // below does not handle, so it leaves this method and is caught by the caller.
                if (CAUtility.isValidString(minAppVersionString))
                    minAppVersion = Integer.valueOf(minAppVersionString);
                else minAppVersion = 0;
                // For the two specific id values checked here, the validity date and trial flag
                // are also saved to preferences as a side effect of parsing.
                if(courseName.equals("HelloEnglishPro")) {
                    String validTill = courseObj.optString("validTillPro");
                    // Only a non-empty validity date is written, so a missing one keeps the stored
                    // value.
                    if (!TextUtils.isEmpty(validTill))
                        Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", validTill);
                    // The trial flag is written only when the key is present; optBoolean also
                    // accepts the strings "true" and "false".
                    if (courseObj.has("trial")) {
                        boolean trial = courseObj.optBoolean("trial", false);
                        Preferences.put(getApplicationContext(), "KEY_IS_TRIAL", trial);
                    }
                }
                if(courseName.equals("HelloEnglishJobsPro")) {
                    String validTill = courseObj.optString("validTillJobsPro");
                    if (!TextUtils.isEmpty(validTill))
                        Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", validTill);
                    if (courseObj.has("trial")) {
                        boolean trial = courseObj.optBoolean("trial", false);
                        Preferences.put(getApplicationContext(), "KEY_IS_TRIAL", trial);
                    }
                }
                if(courseObj.has("position"))
                    featureIndex = courseObj.optInt("position");

                String priority = courseObj.optString("priority", "1");


                try {
                    PremiumListTable featureTable = new PremiumListTable();
                    featureTable.featureName=courseName;
                    // A non-numeric courseId throws here; the catch below drops this entry but
                    // still sets status to "Success".
                    if(!"".equals(courseId) && !courseId.isEmpty())
                        featureTable.featureId = Integer.valueOf(courseId);
                    featureTable.featureTitle=courseTitle;
                    featureTable.featureDescription=courseDescription;
                    featureTable.featurePrice=coursePrice;
                    featureTable.featureMrp=courseMrp;
                    featureTable.featureCurrency=courseCurrency;
                    featureTable.internationalPrice=internationalCoursePrice;
                    featureTable.internationalMrp=internationalCourseMrp;
                    featureTable.internationalCurrency=internationalCourseCurrency;
                    featureTable.featurePaymentPackage=coursePaymentPackage;
                    featureTable.featureImageName=courseImageName;
                    featureTable.featureLanguage=courseLanguage;
                    featureTable.featureStatus=courseStatus;
                    featureTable.content=longDescription;
                    featureTable.hyperLink=linkText;
                    featureTable.buyButtonText=ctaText;
                    featureTable.enforceCondition=enforceCondition;
                    featureTable.minAppVersion=minAppVersion;
                    featureTable.position = featureIndex;
                    featureTable.featureCategory = category;
                    featureTable.rating = ratingStr;
                    featureTable.bulkClasses = bulkClasses;
                    featureTable.bulkClassDiscount = bulkClassDiscount;
                    featureTable.priority = priority;
                    featureArrayList.add(featureTable);
                    // Status becomes "Success" once any entry reaches this step, whether or not
                    // its row was built.
                    status = "Success";

                } catch (Exception e) {
                    e.printStackTrace();
                    status = "Success";
                }
            } catch (JSONException e) {
                // An array element that is not a JSON object is skipped and the loop moves on.
                e.printStackTrace();
            }
        }
        // Push these records to the table
        if(featureArrayList.size()>0) {
            for(int i=0; i<featureArrayList.size(); i++) {
                // Upsert keyed by category and feature name: a matching row is updated, otherwise
                // a new row is added.
                if(PremiumListTable.get(category, featureArrayList.get(i).featureName)!=null)  // If record exists
                    PremiumListTable.update(featureArrayList.get(i), category);
                else
                    PremiumListTable.add(featureArrayList.get(i));  // Add to premium list table
            }
        }
        // Returns "Success" if any entry got past JSON reading, otherwise the status passed in,
        // e.g. when every element failed as a JSON object.
        return status;
    }
}
