/*
 * Downloads the premium course list and its feature categories, stores them in local tables, and
 * reports how the sync went. onHandleWork first decides whether to fetch at all: a first-run or
 * once-per-day force flag, or otherwise a version check through isVersionUpdateNeeded and
 * fetchServerVersion. It then reads the JSON either from the server or from a zip bundled in the
 * assets. Course entries become PremiumCourse rows plus a purchase-details JSON kept in
 * preferences, while each feature category array goes through parseFeatureList into
 * PremiumListTable. Afterwards a local broadcast reports the status, and the content downloader
 * starts if any course is stored.
 */
package com.SyleNex.course.advanced.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.VersionFetchService;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.CourseVersion;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.content.CAAdvancedContentDownloader;
import com.SyleNex.settings.defaults.Defaults;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the premium course list and the feature categories from the server, or from a bundled
 * asset on the launcher path. It writes them to PremiumCourse and PremiumListTable, reports the
 * result on "com.syleNex.courseList.sync", then starts the content downloader.
 */
public class PremiumCourseListDownloadService extends CAJobIntentService {
    public static final String TAG = "PremiumCourseListDownloadService";
    /**
     * Category whose version is checked, and which is the only array synced when it differs from
     * LIST_NAME. onHandleWork resets it to LIST_NAME and then takes it from the intent, so
     * fetchServerVersion and isVersionUpdateNeeded see the current request's value.
     */
    public String category = "advancedCourse";
    /**
     * Default list name. It is also the key under which CourseVersion records the server version
     * after a non-forced run that stored courses.
     */
    public static final String LIST_NAME = "advancedCourse";
    /**
     * Version read from the stored CourseVersion row by isVersionUpdateNeeded. serverVersion holds
     * the value returned by fetchServerVersion, which is -1 when that call fails, and it is later
     * written back to CourseVersion.
     */
    public int storedVersion;
    public int serverVersion;
    public String recordId;
    /**
     * Scratch fields for the record being parsed. Both the course loop in onHandleWork and
     * parseFeatureList overwrite them entry by entry, so after a sync they hold the last entry's
     * values and carry no meaning between calls.
     */
    public String courseName;
    public String courseId;
    public String courseTitle;
    public String courseDescription;
    public String courseDate;
    public int courseUnitCount;
    public String coursePrice;
    public String courseMrp;
    public String courseCurrency;
    public String coursePaymentPackage;
    public String courseImageName;
    public String courseCategory;
    public String courseLanguage;
    public String courseFromLanguageId;
    public String courseFromLanguage;
    public String courseToLanguageId;
    public String toLanguage;
    /**
     * Content versions for a course. They are zeroed for each record and replaced with the stored
     * row's values when a PremiumCourse with the same record id already exists, so a list sync
     * does not reset them.
     */
    public int lessonVersion;
    public int snippetVersion;
    public int iconVersion;
    /**
     * Taken from paymentStatus for each entry and also copied as isPurchased into the
     * purchase-details JSON.
     */
    public int courseStatus = 0;
    public String longDescription;
    public String buyButtonText;
    public String hyperLink;
    public String enforceCondition;
    public String videoLink;
    public int minAppVersion ;
    /**
     * Launcher runs read the bundled list instead of calling the server, skip the version check
     * and send no result broadcast.
     */
    public boolean isFromLauncher = false;
    /**
     * Forced runs skip the version check and do not record the server version once parsing is
     * done.
     */
    public boolean isForceSync = false;
    // Set when a single category other than the default list is requested from the server
    public boolean isCategorySync = false;
    /**
     * Set per course by the main course loop. parseFeatureList reads the same JSON keys into local
     * variables of the same names and leaves these fields untouched.
     */
    public String testType = "";
    public String showSample = "";

    /**
     * Queues an intent for onHandleWork under the fixed job id 1061. Any exception from enqueueing
     * is swallowed and is printed only in debug mode, so callers get no signal that the work was
     * not queued.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, PremiumCourseListDownloadService.class, 1061, work);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Returns true when the list should be downloaded: either no CourseVersion row exists for
     * category, or the server reports a higher number than the stored one. Both branches also
     * leave serverVersion set for the later CourseVersion update.
     */
    public final boolean isVersionUpdateNeeded() {
        boolean updateData = true;
        CourseVersion versionTable = CourseVersion.get(category);
        // With no stored row the answer stays true whatever the server returns, including -1 after
        // a failed request.
        if(versionTable == null) {
            serverVersion = fetchServerVersion();
            Log.i("checkForVersion","not in db new version = "+serverVersion);
        } else {
            storedVersion = versionTable.version;
            serverVersion = fetchServerVersion();
            Log.i("checkForVersion","in db old version = "+storedVersion + " new version = "+serverVersion);
            // Example: stored 5 and server 5 gives false, while server 6 gives true. A failed
            // fetch returns -1, which is never above a stored version, so a network error skips
            // the download instead of forcing it.
            if(serverVersion <= storedVersion) {
                updateData = false;
            }
        }
        return updateData;
    }

    /**
     * Parses one feature category array and upserts each entry into PremiumListTable under the
     * given category. The incoming status is returned unchanged if no entry parses. It becomes
     * "Success" once any entry is read, or "empty" for an empty array. position is the default for
     * entries without their own "position" key.
     */
    public final String parseFeatureList(JSONArray searchResultArray, String status,ArrayList<PremiumListTable> featureList, int position,String category) {
        // An empty array returns "empty" before touching the table. Callers assign this result to
        // their status, so it replaces an earlier "Success".
        if(searchResultArray.length() == 0)
            return "empty";

        ArrayList<PremiumListTable> synchronizedFeatureList = new ArrayList<>();
        int i;
        Log.d("CommonDBPremium", "1: " + searchResultArray);
        // A JSONException on one entry, such as a non-object element or a missing validity_params,
        // skips only that entry and keeps parsing the rest.
        for (i = 0; i < searchResultArray.length(); i++) {
            try {
                JSONObject courseJsonObject = searchResultArray.getJSONObject(i);
                Log.d("CommonDBPremium", "2: " + courseJsonObject);
                // demo_product entries must carry an integer validity_params, which is stored in
                // preferences. getInt throws when it is missing, so such an entry is dropped
                // entirely.
                if(category.equals("demo_product")) {
                    int validity_params = courseJsonObject.getInt("validity_params");
                    Preferences.put(getApplicationContext(),"KEY_DEMO_CLASS_VALIDITY",validity_params);
                }
                recordId = courseJsonObject.optString("record_id");
                courseName = courseJsonObject.optString("id");
                courseId = courseJsonObject.optString("courseId");
                String type = courseJsonObject.optString("type");
                courseTitle = courseJsonObject.optString("title");
                courseDescription = courseJsonObject.optString("description");
                courseDate = courseJsonObject.optString("createdAt");
                courseUnitCount = courseJsonObject.optInt("units");
                coursePrice = courseJsonObject.optString("price");
                courseMrp = courseJsonObject.optString("mrp");
                courseCurrency = courseJsonObject.optString("currency");
                String internationalCoursePrice = courseJsonObject.optString("international_price");
                String internationalCourseMrp = courseJsonObject.optString("international_mrp");
                String internationalCourseCurrency = courseJsonObject.optString("international_currency");
                courseImageName = courseJsonObject.optString("image");
                // Spaces in the image name are percent-encoded for use in a URL, so "a b.png"
                // becomes "a%20b.png".
                courseImageName = courseImageName.replaceAll(" ", "%20");
                coursePaymentPackage = courseJsonObject.optString("payment_package");
                courseStatus = courseJsonObject.optInt("paymentStatus");
                courseLanguage = "english";
                longDescription = courseJsonObject.optString("long_description");
                buyButtonText = courseJsonObject.optString("cta_text");
                hyperLink = courseJsonObject.optString("link_text");
                enforceCondition = courseJsonObject.optString("Enforce_condition");
                String minAppVersionStr = courseJsonObject.optString("Min_App_Version");
                String instructorId = courseJsonObject.optString("instructorId","");
                String rating = courseJsonObject.optString("rating","-1");
                int bulkClasseCount = courseJsonObject.optInt("bulkClassCount",0);
                String bulkClassDiscount = courseJsonObject.optString("bulkClassDiscount","0");

                // An empty or invalid string gives 0. A non-numeric value throws
                // NumberFormatException, which the JSONException handler below does not catch, so
                // it propagates to the caller.
                if(CAUtility.isValidString(minAppVersionStr))
                    minAppVersion = Integer.valueOf(minAppVersionStr);
                else
                    minAppVersion = 0;

                // For the two ids checked here, the entry's validity date is written under
                // PRO_USER_VALID_TILL only when it is non-empty. KEY_IS_TRIAL is written only when
                // the entry has a trial key, so absent values leave what an earlier entry or sync
                // stored.
                if(courseName.equals("HelloEnglishPro")){
                    String validTill = courseJsonObject.optString("validTillPro");
                    if(!TextUtils.isEmpty(validTill)){
                        Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", validTill);
                    }
                    if(courseJsonObject.has("trial")){
                        boolean isTrial = courseJsonObject.optBoolean("trial", false);
                        Preferences.put(getApplicationContext(), "KEY_IS_TRIAL", isTrial);
                    }
                }
                if(courseName.equals("HelloEnglishJobsPro")){
                    String validTill = courseJsonObject.optString("validTillJobsPro");
                    if(!TextUtils.isEmpty(validTill)){
                        Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", validTill);
                    }
                    if(courseJsonObject.has("trial")){
                        boolean isTrial = courseJsonObject.optBoolean("trial", false);
                        Preferences.put(getApplicationContext(), "KEY_IS_TRIAL", isTrial);
                    }
                }

                // position is the method parameter, so a value read here carries over to later
                // entries without the key. Example: with a default of 3, an entry at position 1
                // followed by one without a position gives both rows position 1.
                if(courseJsonObject.has("position"))
                    position = courseJsonObject.optInt("position");

                // Priority defaults to "1" when the key is missing.
                String priorityString = courseJsonObject.optString("priority","1");
                String testType = courseJsonObject.optString("test_type");
                String showSample = courseJsonObject.optString("showSample");
                int privateLiveClassesCount = courseJsonObject.optInt("privateLiveClassesCount",0);
                int liveWebinarCount = courseJsonObject.optInt("liveWebinarCount",0);
                int feedbackWritingCount = courseJsonObject.optInt("feedbackWritingCount",0);
                int feedbackSpeakingCount = courseJsonObject.optInt("feedbackSpeakingCount",0);
                JSONArray offeringDescriptionArray = courseJsonObject.optJSONArray("offeringDescriptionArray");
                // The offering description array is stored as its JSON text, or as an empty string
                // when the key is missing or is not an array.
                String offeringDescripionJSON = offeringDescriptionArray != null ? offeringDescriptionArray.toString(): "";

                // Row-building failures, such as a non-numeric courseId, are caught here. They
                // drop only this row, yet status still becomes "Success" below.
                try {
                    PremiumListTable premiumListTable = new PremiumListTable();
                    premiumListTable.featureName = courseName;
                    // Without a courseId, featureId keeps the default of a new PremiumListTable.
                    if(!"".equals(courseId) && !courseId.isEmpty())
                        premiumListTable.featureId = Integer.valueOf(courseId);

                    premiumListTable.featureTitle = courseTitle;
                    premiumListTable.featureDescription = courseDescription;
                    premiumListTable.featurePrice = coursePrice;
                    premiumListTable.featureMrp = courseMrp;
                    premiumListTable.featureCurrency = courseCurrency;
                    premiumListTable.internationalPrice = internationalCoursePrice;
                    premiumListTable.internationalMrp = internationalCourseMrp;
                    premiumListTable.internationalCurrency = internationalCourseCurrency;
                    premiumListTable.featurePaymentPackage = coursePaymentPackage;
                    premiumListTable.featureImageName = courseImageName;
                    premiumListTable.featureLanguage = courseLanguage;

                    premiumListTable.featureStatus = courseStatus;
                    premiumListTable.content = longDescription;
                    premiumListTable.hyperLink = hyperLink;
                    premiumListTable.buyButtonText = buyButtonText;
                    premiumListTable.enforceCondition = enforceCondition;
                    premiumListTable.minAppVersion = minAppVersion;
                    premiumListTable.position = position;
                    premiumListTable.featureCategory = category;
                    premiumListTable.instructorId = instructorId;
                    Log.i("TeacherProfileTesting","instructorId = "+instructorId+" category = "+category);
                    premiumListTable.rating = rating;
                    premiumListTable.bulkClasses = bulkClasseCount;
                    premiumListTable.bulkClassDiscount = bulkClassDiscount;
                    premiumListTable.priority = priorityString;
                    premiumListTable.type = testType;
                    premiumListTable.isSampleTest = showSample;
                    premiumListTable.privateLiveClassesCount = privateLiveClassesCount;
                    premiumListTable.liveWebinarCount = liveWebinarCount;
                    premiumListTable.feedbackWritingCount = feedbackWritingCount;
                    premiumListTable.feedbackSpeakingCount = feedbackSpeakingCount;
                    premiumListTable.offeringDescriptionArray = offeringDescripionJSON;
                    synchronizedFeatureList.add(premiumListTable);
                }catch(Exception e){
                    e.printStackTrace();
                }

                // Reached for every entry whose JSON reads without error, even if its row was
                // dropped above.
                status = "Success";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Rows are upserted by category and feature name. Existing rows are updated, new names are
        // added, and rows not in this response are removed only if the caller cleared the category
        // beforehand.
        if (synchronizedFeatureList.size() > 0) {
            for (i = 0; i < synchronizedFeatureList.size(); i++) {
                PremiumListTable courseList = PremiumListTable.get(category, synchronizedFeatureList.get(i).featureName);
                if(courseList != null)
                    PremiumListTable.update(synchronizedFeatureList.get(i),category);
                else
                    PremiumListTable.add(synchronizedFeatureList.get(i));
            }
        }
        // The result is "Success" if any entry parsed, otherwise the status passed in.
        return status;
    }

    /**
     * Asks the server for the list version of category and reads success.<category> as an integer.
     * Example: {"success":{"advancedCourse":"7"}} returns 7. A missing key, a non-numeric value, a
     * network error or invalid JSON all end in the catch and return -1.
     */
    public final int fetchServerVersion() {
        int resultVersion = -1;
        try {
            ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
            postParameters.add(new CAServerParameter("app_version", "true"));
            postParameters.add(new CAServerParameter("prefKey",category));
            // In debug mode the request asks the server to bypass its cache.
            if(CAUtility.isDebugModeOn)
                postParameters.add(new CAServerParameter("resetCache","1"));

            String result = CAServerInterface.callPHPActionSync(this, "getCourseVersionList", postParameters);

            JSONObject json_response = new JSONObject(result);
            if(json_response.has("success")){
                resultVersion = Integer.valueOf(json_response.optJSONObject("success").optString(category));
            }
        }catch (Throwable e){
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return resultVersion;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public String instructorId = "";
    @Override
    public void onHandleWork(@NonNull final Intent intent) {
        // These fields are instance state, so each work item starts from defaults before reading
        // its extras. Otherwise values from an earlier intent handled by this service would leak
        // into this one.
        isFromLauncher = false;
        isForceSync = false;
        instructorId = "";
        category = LIST_NAME;
        isCategorySync = false;
        Log.i("NewcallPremiumService", "Step 6 OnHandleIntent ServiceStarted");
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The extras decide the source (launcher asset or server), whether the version check
            // is skipped, the instructor filter and the category to sync. Missing keys fall back
            // to the defaults just set.
            isFromLauncher = extras.getBoolean("isFromLauncher", false);
            isForceSync = extras.getBoolean("isForceSync",false);
            instructorId = extras.getString("instructorId","");
            category = extras.getString("category",LIST_NAME);
        }
        // The flag defaults to true, so the first non-launcher run forces a sync once and then
        // clears it.
        if(!isFromLauncher) {
            if(Preferences.get(getApplicationContext(), "IS_PREMIUM_FORCE_SYNC_NEW", true)) {
                isForceSync = true;
                Preferences.put(getApplicationContext(), "IS_PREMIUM_FORCE_SYNC_NEW", false);
            }
        }

        Calendar cal = Calendar.getInstance();
        // The date is formatted with Locale.US so the stored string compares reliably across
        // device locales.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String currentFetchedDate = sdf.format(cal.getTime());
        String prevFetchedDate = Preferences.get(getApplicationContext(),"PREMIUM_COURSE_LIST_FETCHEDDATE","");
        Log.d("NewcallPremiumService", "prev "+prevFetchedDate+":"+currentFetchedDate);
        // The first run on each calendar day forces a sync, including when nothing is stored yet.
        // This check also applies to launcher runs and affects whether the version is recorded at
        // the end.
        if(!currentFetchedDate.equals(prevFetchedDate)){
            isForceSync = true;
            Preferences.put(getApplicationContext(),"PREMIUM_COURSE_LIST_FETCHEDDATE", currentFetchedDate);
        }

        Log.i("NewcallPremiumService", "Step 7 OnHandleIntent ServiceStarted isFromLauncher = "+ isFromLauncher + " isForceSync = "+isForceSync);
        String status = "failed";
        // The version check, which costs one server call, runs only for non-forced server runs.
        // When it finds nothing newer, the method returns without touching the tables.
        if(!isForceSync && !isFromLauncher) {
            boolean isFetchList = isVersionUpdateNeeded();
            Log.i("NewcallPremiumService", "Step 8 OnHandleIntent ServiceStarted isFetchList = " + isFetchList);
            if(!isFetchList) {
                // Stored list is current: tell the list screen and stop without syncing
                Log.i("NewcallPremiumService", "Step 9 OnHandleIntent ServiceStarted back to list");
                Intent broadcastIntent = new Intent("com.syleNex.courseList.sync");
                broadcastIntent.putExtra("message", "failed");
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                return;
            }
        }
        Log.i("NewcallPremiumService", "Step 10 OnHandleIntent ServiceStarted sync from server");
        try{
            JSONObject parentJsonObject;
            String result = null;
            // The server request carries the app language, the user id, the optional instructor
            // filter and the optional category, plus the stored hello code and coin count.
            if(!isFromLauncher) {
                ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
                postParameters.add(new CAServerParameter("premium_course", "true"));
                postParameters.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
                postParameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                if (!TextUtils.isEmpty(instructorId))
                    postParameters.add(new CAServerParameter("instructorId", instructorId));
                // Any category other than the default list, compared ignoring case, switches
                // parsing to that single array and skips the course and feature handling.
                if (!LIST_NAME.equalsIgnoreCase(category) && CAUtility.isValidString(category)) {
                        postParameters.add(new CAServerParameter("category", category));
                        isCategorySync = true;
                }

                String helloCode = Preferences.get(CAApplication.getApplication(), "USER_HELLO_CODE", "");
                postParameters.add(new CAServerParameter("helloCode", helloCode));
                // -1 is sent when no coin count has been stored.
                int getRemainingCoins = Preferences.get(CAApplication.getApplication(), "USER_TOTAL_COINS_LEFT", -1);
                postParameters.add(new CAServerParameter("app_remaining_coins", getRemainingCoins + ""));
                result = CAServerInterface.callPHPActionSync(this, "getAllPremiumCoursesListNew", postParameters);
            }else{
                // Launcher runs use the list bundled in the assets. It is unzipped into
                // files/premiumCourses/ only when the JSON file is not already there, so later
                // runs read the extracted copy.
                InputStream inputStream = getAssets().open("default_premium_list.zip");
                String fileDirectory = getFilesDir()+"/premiumCourses/";
                String fileName = fileDirectory + "default_premium_list.json";
                File f = new File(fileName);
                if (!f.exists()){
                    FileUnzipper unzipper = new FileUnzipper(inputStream,fileDirectory,false);
                    unzipper.unzip();
                }
                // A read failure leaves an empty string. The JSONObject constructor below then
                // throws, and the outer catch reports "failed".
                try {
                    result = CAUtility.readFile(fileName);
                } catch (Throwable t) {
                    t.printStackTrace();
                    result = "";
                }
            }

            // A response without "success" leaves status as "failed" and changes no table.
            JSONObject json_response = new JSONObject(result);
            Log.d("NewcallPremiumService", "jsossn "+json_response);
            if(json_response.has("success")) {
                parentJsonObject = json_response.getJSONObject("success");
                ArrayList<PremiumCourse> courseTable = null;
                try {
                    // A category sync only upserts that category's rows without clearing it first.
                    // If the array is absent, status stays "failed".
                    if(isCategorySync){
                        if(parentJsonObject.has(category)){
                            status = parseFeatureList(parentJsonObject.getJSONArray(category),status,null,5,category);
                        }
                    } else {
                        JSONArray searchResultArray;
                        // The "premium" array is used when present, otherwise "course". When
                        // neither key exists, every stored course is cleared at the else branch
                        // below.
                        if(parentJsonObject.has("premium") || parentJsonObject.has("course")) {
                            searchResultArray = parentJsonObject.optJSONArray("premium");
                            if(searchResultArray == null)
                                searchResultArray = parentJsonObject.optJSONArray("course");

                            // An empty array sets status to "empty" and leaves courseTable null,
                            // so no courses are stored or cleared in the persistence step.
                            if(searchResultArray.length() == 0){
                                status = "empty";
                            }else
                                courseTable = new ArrayList<>();

                            // Purchase details persist across syncs as a JSON object in
                            // preferences. Each course adds to it or updates it, and the whole
                            // object is saved only when at least one course is stored.
                            JSONObject purchaseDetails = new JSONObject();
                            String purchaseDetailsString = Preferences.get(getApplicationContext(), "PREMIUM_COURSE_DETAILS", "");

                            if (CAUtility.isValidString(purchaseDetailsString))
                                purchaseDetails = new JSONObject(purchaseDetailsString);

                            for (int i = 0; i < searchResultArray.length(); i++) {
                                JSONObject courseJsonObject = searchResultArray.getJSONObject(i);
                                recordId = courseJsonObject.optString("record_id");
                                courseName = courseJsonObject.optString("id");
                                courseId = courseJsonObject.optString("courseId");
                                String type = courseJsonObject.optString("type");
                                courseTitle = courseJsonObject.optString("title");
                                courseDescription = courseJsonObject.optString("description");
                                courseDate = courseJsonObject.optString("createdAt");
                                courseUnitCount = courseJsonObject.optInt("units");
                                coursePrice = courseJsonObject.optString("price");
                                courseMrp = courseJsonObject.optString("mrp");
                                courseCurrency = courseJsonObject.optString("currency");
                                String internationalCoursePrice = courseJsonObject.optString("international_price");
                                String internationalCourseMrp = courseJsonObject.optString("international_mrp");
                                String internationalCourseCurrency = courseJsonObject.optString("international_currency");
                                courseImageName = courseJsonObject.optString("image");
                                courseImageName = courseImageName.replaceAll(" ", "%20");
                                coursePaymentPackage = courseJsonObject.optString("payment_package");
                                courseCategory = courseJsonObject.optString("category");
                                courseStatus = courseJsonObject.optInt("paymentStatus");
                                courseLanguage = "english";
                                courseFromLanguageId = courseJsonObject.optString("fromLanguageId");
                                courseFromLanguage = courseJsonObject.optString("fromLanguage");
                                // optString returns an empty string rather than null for a missing
                                // key. The language names are lowercased with Locale.US so later
                                // comparisons do not depend on the device locale.
                                if (courseFromLanguage != null) {
                                    courseFromLanguage = courseFromLanguage.toLowerCase(Locale.US);
                                } else {
                                    courseFromLanguage = "";
                                }
                                courseToLanguageId = courseJsonObject.optString("toLanguageId");
                                toLanguage = courseJsonObject.optString("toLanguage");
                                if (toLanguage != null) {
                                    toLanguage = toLanguage.toLowerCase(Locale.US);
                                } else {
                                    toLanguage = "";
                                }
                                // A missing videoLink is stored as an empty string.
                                videoLink = courseJsonObject.has("videoLink") ? courseJsonObject.optString("videoLink") : "";

                                testType = courseJsonObject.optString("test_type");
                                showSample = courseJsonObject.optString("showSample");

                                lessonVersion = 0;
                                snippetVersion = 0;
                                iconVersion = 0;

                                // recordId must be numeric. Integer.valueOf throws
                                // NumberFormatException here, outside the inner try, which aborts
                                // the whole sync and reports "failed".
                                PremiumCourse extCourse = PremiumCourse.get(Integer.valueOf(recordId));
                                if (extCourse != null) {
                                    lessonVersion = extCourse.getLessonVersion();
                                    snippetVersion = extCourse.getSnippetVersion();
                                    iconVersion = extCourse.getIconVersion();
                                }

                                longDescription = courseJsonObject.optString("long_description");
                                buyButtonText = courseJsonObject.optString("cta_text");
                                hyperLink = courseJsonObject.optString("link_text");
                                enforceCondition = courseJsonObject.optString("Enforce_condition");
                                String minAppVersionStr = courseJsonObject.optString("Min_App_Version");

                                if (CAUtility.isValidString(minAppVersionStr))
                                    minAppVersion = Integer.valueOf(minAppVersionStr);
                                else
                                    minAppVersion = 0;

                                // Nested detail objects are stored as JSON text, or as an empty
                                // string when they are missing or have no keys.
                                JSONObject nonPurchasableDetails = courseJsonObject.optJSONObject("nonPurchasableDetails");

                                String nonPurchasableDetailsString = "";
                                if (nonPurchasableDetails != null && nonPurchasableDetails.length() > 0)
                                    nonPurchasableDetailsString = nonPurchasableDetails.toString();

                                JSONObject instructorDetails = courseJsonObject.optJSONObject("instructorDetails");
                                String instructorDetailsString = "";
                                if (instructorDetails != null && instructorDetails.length() > 0)
                                    instructorDetailsString = instructorDetails.toString();
                                // Courses without a "position" key get position 2.
                                int coursePosition = 2;
                                if (courseJsonObject.has("position"))
                                    coursePosition = courseJsonObject.optInt("position");

                                String rating = courseJsonObject.optString("rating", "-1");
                                String priorityNew = courseJsonObject.optString("priority","1");

                                // Failures while building this row, such as a non-numeric courseId
                                // or language id, drop only this course. status is still set to
                                // "Success".
                                try {
                                    PremiumCourse premiumCourse = new PremiumCourse();
                                    premiumCourse.setOrganisationId(Integer.valueOf(recordId));
                                    if (!"".equals(courseId) && !courseId.isEmpty())
                                        premiumCourse.setCourseId(Integer.valueOf(courseId));
                                    premiumCourse.setCourseName(courseName);
                                    premiumCourse.setCourseTitle(courseTitle);
                                    premiumCourse.setCourseDescription(courseDescription);
                                    premiumCourse.setCourseDate(courseDate);
                                    premiumCourse.setCourseUnitCount(courseUnitCount);
                                    premiumCourse.setCoursePrice(coursePrice);
                                    premiumCourse.setCourseMrp(courseMrp);
                                    premiumCourse.setCourseCurrency(courseCurrency);
                                    premiumCourse.setInternationalCoursePrice(internationalCoursePrice);
                                    premiumCourse.setInternationalCourseMrp(internationalCourseMrp);
                                    premiumCourse.setInternationalCourseCurrency(internationalCourseCurrency);
                                    premiumCourse.setCourseCategory(courseCategory);
                                    premiumCourse.setCoursePaymentPackage(coursePaymentPackage);
                                    premiumCourse.setCourseImageName(courseImageName);
                                    premiumCourse.setCourseLanguage(courseLanguage);

                                    // Language ids are converted only when CAUtility.isValidString
                                    // accepts them, so invalid ids leave the row's defaults.
                                    if (CAUtility.isValidString(courseFromLanguageId))
                                        premiumCourse.setCourseFromLanguageId(Integer.valueOf(courseFromLanguageId));
                                    premiumCourse.setCourseFromLanguage(courseFromLanguage);
                                    if (CAUtility.isValidString(courseToLanguageId))
                                        premiumCourse.setCourseToLanguageId(Integer.valueOf(courseToLanguageId));
                                    premiumCourse.setCourseToLanguage(toLanguage);
                                    premiumCourse.setCourseStatus(courseStatus);
                                    premiumCourse.setLessonVersion(lessonVersion);
                                    premiumCourse.setSnippetVersion(snippetVersion);
                                    premiumCourse.setIconVersion(iconVersion);
                                    premiumCourse.setContent(longDescription);
                                    premiumCourse.setHyperLink(hyperLink);
                                    premiumCourse.setBuyButtonText(buyButtonText);
                                    premiumCourse.setEnforceCondition(enforceCondition);
                                    premiumCourse.setMinAppVersion(minAppVersion);
                                    premiumCourse.setVideoLink(videoLink);
                                    premiumCourse.nonPurchasableDetails = nonPurchasableDetailsString;
                                    premiumCourse.instructorDetails = instructorDetailsString;
                                    // This is the instructor filter from the request, not a value
                                    // read from the entry.
                                    premiumCourse.instructorId = instructorId;
                                    premiumCourse.rating = rating;
                                    premiumCourse.priority = priorityNew;
                                    premiumCourse.type = testType;
                                    premiumCourse.isSampleTest = showSample;
                                    premiumCourse.setposition(coursePosition);

                                    courseTable.add(premiumCourse);

                                    // The existing purchase entry is looked up by courseId first,
                                    // then by recordId, and a new object is created when neither
                                    // key exists.
                                    String key = courseId;
                                    JSONObject purchaseObject = purchaseDetails.optJSONObject(key);
                                    if (purchaseObject == null) {
                                        key = recordId;
                                        purchaseObject = purchaseDetails.optJSONObject(key);
                                        if (purchaseObject == null)
                                            purchaseObject = new JSONObject();
                                    }

                                    // The server's paymentStatus and language data overwrite the
                                    // stored values on every sync, while other keys already in the
                                    // object are kept.
                                    purchaseObject.put("isPurchased", courseStatus);
                                    purchaseObject.put("courseId", courseId);
                                    purchaseObject.put("fromLanguageId", courseFromLanguageId);
                                    purchaseObject.put("fromLanguage", courseFromLanguage);
                                    purchaseObject.put("toLanguageId", courseToLanguageId);
                                    purchaseObject.put("toLanguage", toLanguage);
                                    purchaseObject.put("courseName", courseName);
                                    // The same object is stored under both ids. Example: recordId
                                    // "40" and courseId "12" both map to one entry, so a lookup by
                                    // either id finds it.
                                    purchaseDetails.put(recordId, purchaseObject);
                                    purchaseDetails.put(courseId, purchaseObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                status = "Success";
                            }

                            // Storing happens only when at least one course row was built, so an
                            // empty or fully failed array leaves the existing courses in place.
                            if (courseTable != null && courseTable.size() > 0) {
                                // A full sync without an instructor filter replaces all courses.
                                // With a filter, the rows are upserted and the other courses are
                                // kept.
                                if (TextUtils.isEmpty(instructorId)) {
                                    PremiumCourse.clearAllCourses();
                                }
                                for (int i = 0; i < courseTable.size(); i++) {
                                    PremiumCourse.update(courseTable.get(i));
                                }
                                Preferences.put(getApplicationContext(), "PREMIUM_COURSE_DETAILS", purchaseDetails.toString());
                            }
                        }else{
                            // A response with neither course key clears all stored courses,
                            // whatever the instructor filter.
                            PremiumCourse.clearAllCourses();
                        }
                        // Each feature category follows the same pattern. A present array is
                        // cleared, unless an instructor filter is set, and then re-parsed with its
                        // own default position. An absent array clears its category.
                        if(parentJsonObject.has("features")){
                            if (TextUtils.isEmpty(instructorId))
                                PremiumListTable.clearAllFeatures("features");

                            // status is overwritten by each category parsed, so the final value
                            // reflects the last category present. Example: courses give "Success",
                            // and a later empty array turns the result into "empty".
                            status = parseFeatureList(parentJsonObject.getJSONArray("features"),status,null,3,"features");
                        }else {
                            PremiumListTable.clearAllFeatures("features");
                        }

                        if(parentJsonObject.has("services")){
                            if (TextUtils.isEmpty(instructorId))
                                PremiumListTable.clearAllFeatures("services");
                            status = parseFeatureList(parentJsonObject.getJSONArray("services"),status,null,4,"services");
                        } else
                            PremiumListTable.clearAllFeatures("services");


                        if(parentJsonObject.has("certified")){
                            if (TextUtils.isEmpty(instructorId))
                                PremiumListTable.clearAllFeatures("certified");

                            status = parseFeatureList(parentJsonObject.getJSONArray("certified"),status,null,5,"certified");
                        } else
                            PremiumListTable.clearAllFeatures("certified");

                        if(parentJsonObject.has("students")){
                            if (TextUtils.isEmpty(instructorId))
                                PremiumListTable.clearAllFeatures("students");
                            status = parseFeatureList(parentJsonObject.getJSONArray("students"),status,null,6,"students");
                        } else
                            PremiumListTable.clearAllFeatures("students");

                        Log.d("TEacherBulkPlan","premiumObject "+parentJsonObject);
                        if(parentJsonObject.has("teacher_class")){
                            if (TextUtils.isEmpty(instructorId))
                                PremiumListTable.clearAllFeatures("teacher_class");
                            status = parseFeatureList(parentJsonObject.getJSONArray("teacher_class"),status,null,6,"teacher_class");
                        } else
                            PremiumListTable.clearAllFeatures("teacher_class");

                        Log.d("PremiumListDSer","Before ");

                        // A premium_membership array also queues VersionFetchService with a
                        // comma-separated list of preference keys to refresh.
                        if(parentJsonObject.has("premium_membership")){
                            Log.d("PremiumListDSer","Iff - 1 ");
                            if (TextUtils.isEmpty(instructorId)) {
                                Log.d("PremiumListDSer","Iff - NO NULL  ");
                                PremiumListTable.clearAllFeatures("premium_membership");
                            }
                            status = parseFeatureList(parentJsonObject.getJSONArray("premium_membership"),status,null,7,"premium_membership");
                            Intent intent1 = new Intent();
                            intent1.putExtra("key", "INITIAL_JOB_ENABLED,PRO_SCREEN_TYPE,FREE_TRIAL,INITIAL_FREE_TRIAL,PRO_PLAN,INITIAL_TRIAL_SCREEN_TYPE,REDEEM_COUPON_SCREEN,TRANSLATION_SERVICE,CUSTOM_AVATAR_SCREEN,BOT_TRAIN_FEATURE,TESTIMONIAL_JSON,DEPRECATED_ACTIONS,PRO_BLOCK_SCREEN,facebook,interstitial,KEY_INTERSTITIAL_FREQUENCY,coins_mapping,enableSpeedGameHW,KEY_ENABLE_EARLY_PRO_PAYWALL,KEY_SHOULD_PUT_PRO_PAYWALL,KEY_UNITS_UNLOCK_AFTER_QUIZ,PAYMENT_CASH_ON_DELIVERY,KEY_AVATAR_ASSETS_VERSION,avatarassets,KEY_AVATAR_HW_ANIMATION,KEY_AVATAR_PROFILE_ANIMATION,PREF_VALUE_ARRAY,OFFER_PARAM_DATA,KEY_IS_PRO_TASK_SAMPLER_SPEEDGAME,SANGRIA_CAMPAIGN_INFO,LESSON_VIDEO,HOMEWORK_TILE_ADS_DATA,TRANSLITERATION_VERSION,SHOW_JOB_TAB,CONTENT_DOWNLOAD_PATH,REFERRAL_TICKET_AWARD,INITIAL_SCREEN_TYPE,REFERRAL_AWARD_JSON,FEATURE_VISIBILITY_DATA,SHOW_PROGRESS_BOTTOM_BAR,MULTIPLAYER_HW_ENABLED_DAY,INITIAL_SCHOOL_FORM,AD_FREE_USER,PRO_LIVE_CLASS,PROGRESS_BOTTOM_BAR_DATA,INITIAL_INTRO_VIDEO,FETCH_LIFELINE_KEY_FREQUENCY,ASSESSMENTS_DATA,GOLD_PLAN,ATTENDENCE_BONUS_POPUP,KEY_SHOW_PROGRESS_GRAPH,INITIAL_GOLD_FREE_TRIAL,JOBS_PRO_PLAN,LESSON_MULTIPLAYER_ENABLED,LESSON_MULTIPLAYER_POWER_UP,JOBS_PRO_ENABLED,JOBS_LIVE_CLASSES_AVAILABLE,TIP_VIDEO_TAB,PREMIUM_TESTIMONIALS,PREMIUM_SCREEN_TYPE,IN_APP_UPDATE_DATA,IS_UNIT_KEY_TAGGED_FLOW_ENABLED,PREMIUM_CAROUSEL_UI,GOLD_PLAN_NEW,PLATINUM_PLAN_NEW,LIVECLASS_SCREEN_INFO,PAYMENT_OPTIONS,ADS_VIDEO_TAG_URI,WEB_TAB_DATA,paywallPlanType,showRecommendedPrice,DEMO_CLASS_TYPE,BASIC_COURSE_POSITION,SHOW_TICKET_FLIPPER,INITIAL_OCCUPATION,INITIAL_GRADE,SPONSORED_HW_POSITION,WEBINAR_COUNT_ENABLED,FETCH_HEADER,DEFAULT_PARAMETER,ACTION_THRESHOLD");
                            VersionFetchService.enqueueWork(this, intent1);
                        } else
                            Log.d("PremiumListDSer","ELSe - 1 ");


                        // When present, demo_product is cleared whatever the instructor filter;
                        // only the absent case checks the filter.
                        if(parentJsonObject.has("demo_product")){
                            Log.d("DemoBBGFRAG","has demo product ");
                            JSONArray demoProduct = parentJsonObject.getJSONArray("demo_product");
                            PremiumListTable.clearAllFeatures("demo_product");
                            status = parseFeatureList(demoProduct,status,null,8,"demo_product");
                        }else {
                            if (TextUtils.isEmpty(instructorId))
                                PremiumListTable.clearAllFeatures("demo_product");
                        }

                        // Top-up categories follow the same clear-then-parse pattern, with default
                        // positions 9 and 10.
                        if(parentJsonObject.has("topup_liveclass")){
                            if (TextUtils.isEmpty(instructorId))
                                PremiumListTable.clearAllFeatures("topup_liveclass");
                            status = parseFeatureList(parentJsonObject.getJSONArray("topup_liveclass"),status,null,9,"topup_liveclass");
                        }else {
                            if (TextUtils.isEmpty(instructorId))
                                PremiumListTable.clearAllFeatures("topup_liveClass");
                        }

                        if(parentJsonObject.has("topup_webinar")){
                            if (TextUtils.isEmpty(instructorId))
                                PremiumListTable.clearAllFeatures("topup_webinar");
                            status = parseFeatureList(parentJsonObject.getJSONArray("topup_webinar"),status,null,10,"topup_webinar");
                        }else {
                            if (TextUtils.isEmpty(instructorId))
                                PremiumListTable.clearAllFeatures("topup_webinar");
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException anywhere in this block skips the remaining categories. The
                    // status set so far is still broadcast, but the version is not recorded.
                    e.printStackTrace();
                }
                // The server version is recorded only after a non-forced run that built at least
                // one course. A later non-forced run then skips the download unless the server
                // reports a higher number.
                if (!isForceSync && courseTable != null && courseTable.size() > 0)
                    CourseVersion.update(new CourseVersion(LIST_NAME, serverVersion));
            }
        } catch (Throwable e) {
            // Any other failure, including network errors, invalid JSON and NumberFormatException,
            // reports "failed" while keeping whatever was stored before the failure.
            status = "failed";
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        Log.i("SpecialCourseNew2", "Step 11 OnHandleIntent isfromlauncher = "+ isFromLauncher);
        // Listeners on "com.syleNex.courseList.sync" receive "Success", "empty" or "failed", along
        // with the instructor filter. Launcher runs send nothing.
        if(!isFromLauncher) {
            Log.i("SpecialCourseNew2", "Step 12 OnHandleIntent ServiceStarted back to list");
            Intent broadcastIntent = new Intent("com.syleNex.courseList.sync");
            broadcastIntent.putExtra("instructorId",instructorId);
            broadcastIntent.putExtra("message", status);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }

        // The content downloader starts whenever any course row exists, even after a failed or
        // skipped-content sync, so previously stored courses still get their content.
        if(PremiumCourse.getAll().size()>0) {
            Log.i("SpecialCourseNew2", "Step 12 OnHandleIntent ServiceStarted contentDownloader started");
            Intent downloaderIntent = new Intent(getApplicationContext(), CAAdvancedContentDownloader.class);
            // When CAUtility.isOreo() is true, the downloader starts as a foreground service;
            // otherwise it starts as a plain service.
            if (CAUtility.isOreo())
                startForegroundService(downloaderIntent);
            else
                startService(downloaderIntent);
        }
    }
}
