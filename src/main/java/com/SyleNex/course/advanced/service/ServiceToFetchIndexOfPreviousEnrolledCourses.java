/*
 * Makes sure each enrolled course has its lesson index JSON on disk and its lessons imported into
 * the Lesson table. onHandleWork passes each enrolled course to downloadCourseIndex, which
 * downloads the index file when it is missing and hands it to importLessons. Only when at least
 * one course is processed and none fails does it rebuild the homework segment and broadcast
 * PREMIUN_HW_REFRESH.
 */
package com.SyleNex.course.advanced.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceToFetchIndexOfPreviousEnrolledCourses extends CAJobIntentService {

    /**
     * Local broadcast action sent after the homework segment is rebuilt.
     */
    public static final String PREMIUN_HW_REFRESH = "premium.hw.refresh";

    public static void enqueueWork(@NonNull Context context, @NonNull Intent work) {
        try {
            // Job id 78709; enqueue failures are swallowed and printed only in debug mode.
            JobIntentService.enqueueWork(context, ServiceToFetchIndexOfPreviousEnrolledCourses.class, 78709, work);
        }catch (Exception e){
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onHandleWork(@NonNull Intent intent) {

        ArrayList<AllCourses> list = AllCourses.getAllEnrolledCourses();
        Log.d("PreviousCourses","lis size is "+list);
        // 0 means no course handled, 1 means every course so far succeeded, and 2 means at least
        // one failed, which then stays fixed. E.g. results true, false, true give 1, 2, 2, so
        // nothing is rebuilt; an empty list stays at 0.
        int allDownloaded = 0;
        for(int i=0; i<list.size();i++){
            AllCourses course = list.get(i);
            Log.d("PreviousCourses",i+":"+course.toString());
            boolean status = downloadCourseIndex(course);
            Log.d("PreviousCourses",i+" statusis "+status);
            if(status && allDownloaded != 2){
                allDownloaded = 1;
            }
            else if(!status){
                allDownloaded = 2;
            }
        }
        Log.d("PreviousCourses","allDownloaded "+allDownloaded);
        if(allDownloaded == 1){
            HomeworkUtility.buildCoursesHWSegment(getApplicationContext());
            Intent listIntent = new Intent(PREMIUN_HW_REFRESH);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(listIntent);
        }

    }

    /**
     * Returns true when the index file ends up on disk. It first tries a name built from the app's
     * lowercased default languages and, if that URL is not available, falls back to the course's
     * own language fields as stored. An existing file counts as success and is not imported again.
     */
    public final boolean downloadCourseIndex(AllCourses course) {
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        String courseName = course.courseName;
        String indexPath = getFilesDir() + "/Downloadable Lessons/" + course.courseId+"/";
        String serverIndexPath = TaskBulkDownloader.BASE_PATH + courseName+"/";
        String fileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_" + "lesson_details" + ".json";
        String fileServerPath = serverIndexPath + fileName;
        String saveIndexPath="";

        if (CAUtility.isUrlAvaialable(fileServerPath)) {
            saveIndexPath = indexPath + fileName;
        }
        else {
            fileName = course.courseFromLanguage + "_to_" + course.courseToLanguage + "_" + "lesson_details" + ".json";
            fileServerPath = serverIndexPath + fileName;
            saveIndexPath = indexPath + fileName;
        }

        File indexFile  = new File(saveIndexPath);
        Log.d("PreviousCourses","savePath "+saveIndexPath+":"+fileServerPath);
        if(indexFile.exists()){
            return true;
        }

        // With no local file, being offline counts as a failure, which stops the whole run from
        // broadcasting.
        if(CAUtility.isConnectedToInternet(getApplicationContext())){
            // Returns true after a successful download, unless importLessons then fails and removes
            // the file.
            boolean status = CAUtility.downloadFileFromServer(fileServerPath, saveIndexPath);
            if(status){
                importLessons(course,saveIndexPath);
                return indexFile.exists();
            }else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Reads the downloaded file, requires a "data" array, appends "testData" as one more lesson
     * entry when present, then updates the course's lessons. Any failure deletes the file, so
     * downloadCourseIndex reports false and the next run downloads it again.
     */
    public final void importLessons(AllCourses course, String lessonDataFilePath) {
        try {
            String rootData = CAUtility.readFile(getApplicationContext(), lessonDataFilePath);
            JSONObject lessonsJSON = new JSONObject(rootData);
            JSONArray lessons = lessonsJSON.getJSONArray("data");
            JSONObject testData = lessonsJSON.optJSONObject("testData");
            if(testData != null){
                lessons.put(testData);
            }
            Lesson.updateLessons(course.courseId, course.organisationId, lessons, false);
        } catch (Exception e){
            e.printStackTrace();
            new File(lessonDataFilePath).delete();
        }
    }
}
