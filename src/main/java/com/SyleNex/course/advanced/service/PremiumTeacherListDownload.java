/*
 * Refreshes the locally stored teacher list from the server inside a JobIntentService job.
 * onHandleWork decides whether to fetch, using an intent extra, a one-shot preference flag, or
 * isUpdateRequired, which compares the version in the CourseVersion row with the one in
 * preferences. A fetch turns each teacher object into a TeacherListDB row, replaces the whole
 * table and, on non-forced runs, saves the new version. The instance fields carry state from
 * isUpdateRequired into onHandleWork, and the outcome is sent as a local broadcast.
 */
package com.SyleNex.course.advanced.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.CourseVersion;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.UserEarning;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background job that refreshes the local teacher list from the server and always ends by
 * broadcasting "com.syleNex.teacherList.sync" with a "message" of "success" or "failed" and
 * the server's "topicVal".
 */
public class PremiumTeacherListDownload extends CAJobIntentService {

    public final static String TAG = "PremiumTeacherListDownload";
    public static final String LIST_NAME = "teachers";
    /**
     * Cleared at the start of each onHandleWork run, then set by the intent extras or the
     * preference flag; when true the version check is skipped and the stored version is left
     * unchanged.
     */
    public boolean forceSync = false;
    /**
     * Filled by isUpdateRequired from the CourseVersion row; left untouched when no row exists.
     */
    public int storedVersion;
    /**
     * Version read from preferences by isUpdateRequired and written to CourseVersion after a
     * successful non-forced fetch.
     */
    public int newVersion;
    public boolean fromList = false;
    /**
     * Filled from the server's "topic" field and sent as "topicVal"; a run that skips the fetch
     * sends whatever value is left here.
     */
    public String topic = "";

    public static void enqueueWork(@NonNull Context context, @NonNull Intent work) {
        try {
            // Job id 1076 ties every enqueued intent to this service; a failure to enqueue is
            // swallowed and printed only in debug mode, so callers get no signal.
            JobIntentService.enqueueWork(context, PremiumTeacherListDownload.class, 1076, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides whether the list is stale and, as a side effect, sets newVersion (and storedVersion
     * when a row exists) for onHandleWork to save later. With no CourseVersion row an update is
     * always required. Otherwise it is required only when the preference version is strictly
     * greater, e.g. stored 3 with preference "5" gives true, while "3" gives false.
     */
    public final boolean isUpdateRequired() {

        boolean result = false;
        CourseVersion courseVersion = CourseVersion.get(LIST_NAME);

        if (courseVersion == null) {
            result = true;
            newVersion = readStoredVersion();

            Log.i("checkForVersion", "not in db new version = " + newVersion);
        } else {
            storedVersion = courseVersion.version;

            newVersion = readStoredVersion();

            Log.i("checkForVersion", "in db old version = " + storedVersion + " new version = " + newVersion);
            if (newVersion > storedVersion) {
                result = true;
            }
        }


        return result;
    }

    /**
     * Parses the TEACHER_LIST_VERSION preference, which defaults to "0" when absent. A value that
     * cannot be parsed yields -1, which never exceeds a stored version of zero or more.
     */
    public final int readStoredVersion() {
        int version = -1;
        try {
            String strVersion = Preferences.get(getApplicationContext(), "TEACHER_LIST_VERSION", "0");
            version = Integer.valueOf(strVersion);
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }
        return version;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Stays "failed" unless the reply has a "success" key and parsing gets through without an
        // exception.
        String message = "failed";
        // Returns without any broadcast, so listeners waiting for the sync event get nothing in
        // this case.
        if (intent == null) {
            return;
        }

        // The same service instance can handle several jobs, so the flag is cleared before this
        // run's extras are read.
        forceSync = false;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("isForceSync")) {
                forceSync = bundle.getBoolean("isForceSync");
            }
            // An "isList" extra of true forces a fetch whatever "isForceSync" says.
            fromList = bundle.getBoolean("isList", false);
            if (fromList) {
                forceSync = fromList;
            }
        }

        // One-shot flag: it forces this run and is cleared at once, so it bypasses the version
        // check for a single job only.
        if (Preferences.get(getApplicationContext(), "IS_PREMIUM_FORCE_SYNC_NEW", false)) {
            forceSync = true;
            Preferences.put(getApplicationContext(), "IS_PREMIUM_FORCE_SYNC_NEW", false);
        }

        // Short-circuit: when forceSync is true isUpdateRequired is not called and newVersion is
        // not refreshed, which does not matter because forced runs never save the version.
        if (forceSync || isUpdateRequired()) {
            try {
                ArrayList<CAServerParameter> arrayList = new ArrayList<>();
                arrayList.add(new CAServerParameter("teacher", "true"));
                arrayList.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));

                // Synchronous call, so the job thread blocks until the reply arrives; a non-JSON
                // reply throws into the catch and the message stays "failed".
                String result = CAServerInterface.callPHPActionSync(this, "getActiveTeacherList", arrayList);
                JSONObject jsonObject = new JSONObject(result);
                // Read before the "success" check, so the topic is broadcast even when the reply
                // carries no teachers.
                topic = jsonObject.optString("topic", "");
                if (jsonObject.has("success")) {
                    String status = "success";
                    ArrayList<TeacherListDB> teachersList = new ArrayList<>();
                    JSONObject filterData = jsonObject.optJSONObject("filterData");
                    // Stored filter data is replaced only by a non-empty object, so an empty or
                    // missing one keeps the previous value.
                    if (filterData != null && filterData.length() > 0) {
                        Preferences.put(getApplicationContext(), "TEACHER_FILTER_DATA", filterData.toString());
                    }
                    JSONArray teachAr = jsonObject.optJSONArray("success");
                    // Non-object entries are skipped; a missing or empty array marks the run
                    // "failed" but still reaches clearAll below, which leaves the table empty.
                    if (teachAr != null && teachAr.length() > 0) {
                        for (int i = 0; i < teachAr.length(); i++) {
                            JSONObject teacherObj = teachAr.optJSONObject(i);
                            if (teacherObj != null) {
                                TeacherListDB teacherDB = new TeacherListDB();
                                teacherDB.email = teacherObj.optString("email");
                                teacherDB.name = teacherObj.optString("name");
                                teacherDB.image = teacherObj.optString("image");
                                teacherDB.speciality = teacherObj.optString("speciality");
                                teacherDB.rating = teacherObj.optString("rating");
                                teacherDB.id = teacherObj.optString("teacherId");
                                teacherDB.reviews = teacherObj.optInt("reviews");
                                teacherDB.isOnline = teacherObj.optInt("is_online");
                                teacherDB.education = teacherObj.optString("education");
                                teacherDB.nativeLanguage = teacherObj.optString("nativeLanguage");
                                teacherDB.otherLanguages = teacherObj.optString("otherLanguages");
                                teacherDB.topic = teacherObj.optString("topics");
                                teacherDB.totalSession = teacherObj.optInt("totalSession");
                                teacherDB.helloScore = teacherObj.optString("helloScore");
                                teacherDB.certifled = teacherObj.optString("certified");
                                teacherDB.price = teacherObj.optString("price");
                                // Defaults when the server omits a field: currency "$", position
                                // 5, priority "1"; other string fields become empty strings and
                                // other numbers 0.
                                teacherDB.currency = teacherObj.optString("currency", "$");
                                teacherDB.sessionTime = teacherObj.optString("sessionTime");
                                teacherDB.city = teacherObj.optString("city");
                                teacherDB.country = teacherObj.optString("country");
                                teacherDB.teacherType = teacherObj.optString("techerType");
                                teacherDB.classesTaken = teacherObj.optString("classesTaken");
                                teacherDB.courseTaught = teacherObj.optString("coursesTaught");
                                teacherDB.videoUrl = teacherObj.optString("videoUrl");
                                teacherDB.aboutme = teacherObj.optString("aboutMe");
                                teacherDB.totalExp = teacherObj.optString("totalExperience");
                                teacherDB.helloCode = teacherObj.optString("helloCode");
                                teacherDB.position = teacherObj.optInt("position", 5);
                                teacherDB.priority = teacherObj.optString("priority", "1");
                                teacherDB.slotCount = teacherObj.optString("slotsCount");
                                JSONObject demoObj = teacherObj.optJSONObject("demoPrice");
                                // Demo availability is set only when a demoPrice object exists,
                                // and only the exact string "true" counts, so "True" or "1" gives
                                // 0.
                                if (demoObj != null) {
                                    teacherDB.demoData = demoObj.toString();
                                    String isDemoVal = demoObj.optString("isDemoAvailable");
                                    Log.d("TcherDemoCHanges", "teacherObj is " + teacherObj + ":" + isDemoVal);
                                    if (isDemoVal.equals("true")) {
                                        teacherDB.isDemoAvailable = 1;
                                    } else {
                                        teacherDB.isDemoAvailable = 0;
                                    }
                                }

                                JSONObject classObj = teacherObj.optJSONObject("classPrice");
                                if (classObj != null) {
                                    teacherDB.classData = classObj.toString();
                                }
                                teachersList.add(teacherDB);

                            }
                        }
                    } else {
                        status = "failed";
                    }

                    // The table is wiped before inserting, so the stored list mirrors the latest
                    // reply instead of being merged with earlier rows.
                    TeacherListDB.clearAll();
                    if (teachersList.size() > 0) {
                        for (TeacherListDB teacherDB : teachersList) {
                            TeacherListDB.add(teacherDB);
                        }
                    }
                    // Forced runs do not advance the stored version, so a later normal run still
                    // fetches once the preference version rises.
                    if (!forceSync)
                        CourseVersion.update(new CourseVersion(LIST_NAME, newVersion));
                    message = status;

                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }


        } else {
            // No fetch was needed, yet the broadcast still goes out, carrying "failed" and the
            // current topic field, so every non-null intent gets a reply.
            Intent sendIntent = new Intent("com.syleNex.teacherList.sync");
            sendIntent.putExtra("message", message);
            sendIntent.putExtra("topicVal", topic);
            LocalBroadcastManager.getInstance(this).sendBroadcast(sendIntent);
            return;
        }

        // Reached after every fetch attempt, including ones that threw.
        Intent sendIntent = new Intent("com.syleNex.teacherList.sync");
        sendIntent.putExtra("message", message);
        sendIntent.putExtra("topicVal", topic);
        LocalBroadcastManager.getInstance(this).sendBroadcast(sendIntent);
        Log.i("TeacherListTesting", "send broadcast message = " + message);
    }
}
