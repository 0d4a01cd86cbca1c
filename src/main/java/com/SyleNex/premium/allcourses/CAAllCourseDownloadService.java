/*
 * Runs as queued background work. The lesson list is fetched and stored first, and lesson files
 * are fetched only after that succeeds. Listeners match events by the courseName extra. An unknown
 * or missing course name, a failed list download or an unparsable list all end in indexError
 * before any lesson is tried. The local folder is keyed by organisationId, while the remote folder
 * is keyed by course name.
 */
package com.SyleNex.premium.allcourses;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONArray;

/**
 * Downloads an interactive course ("courseName") from the content host's folder of that name:
 * its lesson list (lesson_details.json, stored as the course's lessons) and, unless only the
 * "index" is asked for, each lesson's lesson.json into files/Downloadable Lessons/<organisation>/
 * <lesson id>/. Progress goes out as PremiumCourseDetailsActivity.DOWNLOAD_EVENT ("start" with
 * "max", "finish", "failed", "indexError"); a stored list as COURSE_LIST_REFRESH.
 */
public class CAAllCourseDownloadService extends CAJobIntentService {
    /**
     * JobIntentService expects the same job id for every piece of work enqueued for this service
     * class.
     */
    private static final int JOB_ID = 1062;

    public static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, CAAllCourseDownloadService.class, JOB_ID, work);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        String courseName = intent.getStringExtra("courseName");
        AllCourses course = courseName == null ? null : AllCourses.get(courseName);
        if (course == null) {
            send(courseName, "indexError", 0);
            return;
        }
        // A -1 from CAAdvancedCourses means it has no id for the organisation, so the course's own
        // stored courseId is used.
        int courseId = CAAdvancedCourses.getCourseId(course.organisationId);
        if (courseId == -1) {
            courseId = course.courseId;
        }
        String remote = Defaults.RESOURCES_BASE_PATH + "English-App/Downloadable_Lessons_V3/" + courseName + "/";
        String local = getFilesDir() + "/Downloadable Lessons/" + course.organisationId + "/";
        JSONArray lessons;
        try {
            if (!CAUtility.downloadFileFromServer(remote + "lesson_details.json", local + "lesson_details.json")) {
                throw new IllegalStateException("no lesson list for " + courseName);
            }
            lessons = new JSONArray(CAUtility.readFile(local + "lesson_details.json"));
            Lesson.updateLessons(courseId, course.organisationId, lessons, false);
            // Sent right after the list is stored, including for index-only requests.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PremiumCourseDetailsActivity.COURSE_LIST_REFRESH));
        } catch (Exception e) {
            send(courseName, "indexError", 0);
            return;
        }
        // Index-only requests stop here: the list is stored, but no lesson.json is fetched.
        if (intent.getBooleanExtra("index", false)) {
            return;
        }
        // With 0 lessons, send drops the max extra, the loop is skipped and finish follows at
        // once.
        send(courseName, "start", lessons.length());
        for (int i = 0; i < lessons.length(); i++) {
            String id = lessons.optJSONObject(i) == null ? "" : lessons.optJSONObject(i).optString("id");
            // The first failed file ends the job with failed. Later lessons are not tried, and the
            // lessons are not updated again.
            if (!CAUtility.downloadFileFromServer(remote + id + "/lesson.json", local + id + "/lesson.json")) {
                send(courseName, "failed", 0);
                return;
            }
        }
        Lesson.updateLessons(courseId, course.organisationId);
        send(courseName, "finish", 0);
    }

    /**
     * max is attached only when positive, so failed, finish and indexError carry just courseName
     * and event.
     */
    private void send(String courseName, String event, int max) {
        Intent intent = new Intent(PremiumCourseDetailsActivity.DOWNLOAD_EVENT).putExtra("courseName", courseName).putExtra("event", event);
        if (max > 0) {
            intent.putExtra("max", max);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
