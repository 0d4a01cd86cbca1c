/*
 * Downloads a premium course's content in the background, fetching only the items whose server
 * version number is higher than the one recorded locally. A start command carrying a course name
 * launches one worker thread for that course. The thread fetches a versions JSON, compares it with
 * the per-course object stored under the "PREMIUM_COURESE_VERSION" preference, and downloads the
 * newer detail JSON files, zip archives and media files. Each successful item writes its version
 * back to that preference and bumps a counter reported in "com.download.event" local broadcasts.
 * The static courseList blocks duplicate runs, and releaseCourse stops the service once it is
 * empty.
 */
package com.SyleNex.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every entry point (onBind, onCreate, onStartCommand) calls startForeground when
 * CAUtility.isOreo() is true. The actual work runs on CourseDownloadThread rather than on the main
 * thread that delivers these callbacks.
 */
public class CACourseDownloadService extends Service {

    public static final String CATEGORY = "CACourseDownloadService";
    /**
     * Static, so one list is shared by every service instance and every worker thread. It holds
     * the names of courses with a run in progress: onStartCommand adds a name before starting its
     * thread, and releaseCourse removes it when that run ends.
     */
    public static ArrayList<String> courseList = new ArrayList<>();
    /**
     * When true, run skips the comparison with stored versions and takes the branch that marks
     * every details file and the lessons zip as updated. For a course with status 0 it forces the
     * lesson details download even when the versions are equal.
     */
    public boolean forceDownload;

    /**
     * Android creates services through a public no-argument constructor, so none of the setup
     * happens here; it all happens in the lifecycle callbacks and the worker thread.
     */
    public CACourseDownloadService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means no client can bind to this service; it is used only through start
        // commands. The foreground promotion is repeated here so binding also raises the
        // notification.
        if (CAUtility.isOreo()) {

            Notification notification = CAUtility.getForegroundNotification(getApplicationContext());

            // The same notification id 1 is used in all three callbacks, so repeated calls replace
            // one notification instead of stacking several.
            startForeground(1, notification);
        }

        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Promotes the service as soon as the instance exists, before any start command is
        // handled.
        if (CAUtility.isOreo()) {

            Notification notification = CAUtility.getForegroundNotification(getApplicationContext());

            startForeground(1, notification);
        }

    }

    @SuppressLint("LongLogTag")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Repeated for every start command, because onCreate runs only once per instance while
        // commands can arrive many times.
        if (CAUtility.isOreo()) {

            Notification notification = CAUtility.getForegroundNotification(getApplicationContext());

            startForeground(1, notification);
        }

        Log.i("CourseDownloadTesting", "onStartCommand called");

        // Without an intent there is no course name, so no thread is started for this command.
        if (intent == null)
            return START_NOT_STICKY;

        // getExtras returns null when the intent has no extras. In that case forceDownload keeps
        // whatever value an earlier command left in it.
        Bundle bundle = intent.getExtras();

        // forceDownload is a field of the service, not of the thread. A later start command
        // overwrites it, and any running thread sees the new value at its next read.
        if (bundle != null)
            forceDownload = bundle.getBoolean("isForce");

        // The course name has several uses: it is the key in courseList, the key inside the stored
        // versions preference, and the server folder under TaskBulkDownloader.BASE_PATH.
        String courseName = intent.getStringExtra("courseName");

        Log.i("CourseDownloadTesting", "onStartCommand called courseName = " + courseName);
        Log.i("CourseDownloadTesting", "onStartCommand called courseList = " + courseList);

        // A thread starts only when both CAUtility checks pass. Otherwise the else branch stops
        // the service at once and leaves courseList unchanged.
        if (CAUtility.isConnectedToInternet(getApplicationContext()) && CAUtility.isValidString(courseName)) {
            // A name already in courseList has a run in progress, so a repeat request for that
            // course does nothing.
            if (!courseList.contains(courseName)) {

                // The name is added before the thread starts. A second command for the same course
                // that arrives before run() begins is therefore already rejected.
                courseList.add(courseName);

                Log.i("CourseDownloadTesting", "2. onStartCommand called courseList = " + courseList);

                CourseDownloadThread courseDownloadThread = new CourseDownloadThread(courseName);
                courseDownloadThread.start();

                // The worker is an ordinary Thread, so stopping the service here does not
                // interrupt it. The thread keeps using this service instance for its context, its
                // files directory and releaseCourse.
                stopForeground(true);
                stopSelf();
            }
        } else {
            // No connectivity or an invalid name ends the service right away, with no broadcast
            // sent.
            stopForeground(true);
            stopSelf();
        }

        // START_NOT_STICKY tells the system not to recreate the service with a null intent if the
        // process is killed; only a new start command runs it again.
        return START_NOT_STICKY;
    }

    /**
     * Inner (non-static) class, so it can call the enclosing service's getApplicationContext,
     * getFilesDir, stopForeground and stopSelf. Each instance handles one course, and its public
     * fields hold the state of that single run.
     */
    public class CourseDownloadThread extends Thread {

        public String courseName;
        /**
         * Each flag means the matching details JSON is newer than the stored version, has no
         * stored version, or the run is forced. run counts every true flag into
         * totalDownloadContent and then downloads that file.
         */
        public boolean isLessonDetailsUpdated = false;
        public boolean isConversationDetailsUpdated = false;
        public boolean isAudioDetailsUpdated = false;
        public boolean isVideoDetailsUpdated = false;

        public boolean isArticleDetailsUpdated = false;
        public boolean isFlipDetailsUpdated = false;
        public boolean isSuccinctDetailsUpdated = false;
        public boolean isSangriaDetailsUpdated = false;
        public boolean isPronunciationDetailsUpdated = false;
        public boolean isHomeWorkDetailsUpdated = false;

        /**
         * Archive flags. The lessons zip goes through downloadLessons; the conversation and
         * pronunciation zips go through downloadZipFile.
         */
        public boolean isLessonsZipUpdated = false;
        public boolean isConversationZipUpdated = false;
        public boolean isPronunciationZipUpdated = false;

        /**
         * File names taken from the keys of the versions JSON sub-objects conversation_files,
         * audio_files, audio_srt_files, video_files and video_srt_files. run creates these lists
         * after the status-0 return, so they stay null in that path.
         */
        public ArrayList<String> conversationFiles;
        public ArrayList<String> audioFiles;
        public ArrayList<String> audioSrtFiles;
        public ArrayList<String> videoFiles;
        public ArrayList<String> videoSrtFiles;

        /**
         * totalDownloadContent is the number of items planned. contentDownloadedCount goes up once
         * per item that downloads and records its version. Equal values at the end send "finish",
         * otherwise "failed": for example, 5 planned with one audio file failing gives 4 of 5 and
         * "failed".
         */
        public int totalDownloadContent = 0;
        public int contentDownloadedCount = 0;
        /**
         * baseDownloadPath is the server prefix TaskBulkDownloader.BASE_PATH plus the course name
         * and a slash. baseSavePath is the local directory keyed by course id. Every helper builds
         * its paths from these two values, so run must set them first.
         */
        public String baseDownloadPath;
        public String baseSavePath;
        public Defaults defaults;

        public CourseDownloadThread(String courseName) {
            this.courseName = courseName;
        }

        @SuppressLint("LongLogTag")
        @Override
        public void run() {
            // The course record supplies the course id for paths, the status that picks the
            // branch, and the organisation id passed to the database updates.
            PremiumCourse premiumCourse = PremiumCourse.get(courseName);

            // Every helper reads defaults.fromLanguage and defaults.toLanguage to build file
            // names. The helpers therefore depend on this field being set here first.
            defaults = Defaults.getInstance(getApplicationContext());

            baseDownloadPath = TaskBulkDownloader.BASE_PATH + courseName + "/";

            // For course id 7 this gives the files directory followed by "/Downloadable
            // Lessons/7/".
            baseSavePath = getFilesDir() + "/Downloadable Lessons" + "/" + premiumCourse.getCourseId() + "/";

            Log.i("CourseDownloadTesting", "courseName = " + courseName);
            Log.i("CourseDownloadTesting", "baseDownloadPath = " + baseDownloadPath);
            Log.i("CourseDownloadTesting", "baseSavePath = " + baseSavePath);

            // First; de_to_en_versions.json file will be downloaded
            // Then version will be matched with previous version, if it is lesser than new one that means content is updated.

            // Please note: If previous versions do not exist, everything is treated as updated

            String fileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_versions.json";
            // savePath keeps the name built from the defaults languages even when the download
            // path falls back below. This is the exact path readFile opens further down.
            String savePath = baseSavePath + fileName;
            String downloadPath = baseDownloadPath + fileName;

            Log.i("CourseDownloadTesting", "version savePath = " + savePath);
            Log.i("CourseDownloadTesting", "1. version downloadPath = " + downloadPath);

            // When the defaults-based file is not on the server, the name is rebuilt from the
            // course id's own from/to languages; only the download path changes.
            if (!CAUtility.isUrlAvaialable(downloadPath)) {
                fileName = PremiumCourse.getFromLanguage(premiumCourse.getCourseId()) + "_to_" + PremiumCourse.getToLanguage(premiumCourse.getCourseId()) + "_versions.json";
                downloadPath = baseDownloadPath + fileName;
            }

            Log.i("CourseDownloadTesting", "2. version downloadPath = " + downloadPath);

            // If downloading failed we will just stop and remove course info from array list
            if (!CAUtility.downloadFileFromServer(downloadPath, savePath)) {
                // A failed versions download ends the run without any broadcast: the course is
                // simply released so it can be requested again.
                releaseCourse();

                return;
            }

            // If file get downloaded then we will read the Older version file and NEW version file.
            JSONObject oldVersionJson = null;
            JSONObject versionJson = null;

            try {
                // Get the Old version of courseVersions if exists.
                String versionStr = Preferences.get(getApplicationContext(), "PREMIUM_COURESE_VERSION", "");

                // An empty preference means nothing has been recorded yet, so oldVersionJson stays
                // null and the code below treats every item as updated.
                if (CAUtility.isValidString(versionStr)) {

                    // The preference is one JSON object keyed by course name. Each value mirrors
                    // the shape of the versions file but holds only the items that were
                    // successfully downloaded, for example
                    // {"lesson_details_version":3,"audio_files":{"a.mp3":2}}.
                    JSONObject coursesVersionJson = new JSONObject(versionStr);
                    oldVersionJson = coursesVersionJson.optJSONObject(courseName);
                }

                // A missing file or malformed JSON throws here, and the catch below releases the
                // course and returns.
                versionJson = new JSONObject(CAUtility.readFile(savePath));

                Log.i("CourseDownloadTesting", "oldVersionJson = " + oldVersionJson);
                Log.i("CourseDownloadTesting", "versionJson = " + versionJson);

            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();

                // If facing an exception we will just stop and remove course info from array list
                releaseCourse();

                return;
            }

            Log.i("CourseDownloadTesting", "course.getCourseStatus() = " + premiumCourse.getCourseStatus());

            // Course status 0: only the lesson details file is refreshed
            if (premiumCourse.getCourseStatus() == 0) {

                // Compare with the stored version if one exists
                if (oldVersionJson != null) {
                    // optInt gives 0 for a missing key, so the comparison is strict. New 4 against
                    // old 3 gives true; 3 against 3, or a key missing from both files, gives
                    // false.
                    isLessonDetailsUpdated = versionJson.optInt("lesson_details_version") > oldVersionJson.optInt("lesson_details_version");
                } else {
                    isLessonDetailsUpdated = true;
                }

                if (isLessonDetailsUpdated || forceDownload) {
                    // downloadFile also imports the lesson rows into the database and records the
                    // new version. No progress event is sent for this course, because downloadFile
                    // broadcasts progress only when the status is 1.
                    downloadFile(premiumCourse, "_lesson_details.json", "lesson_details_version", versionJson);
                }

                // Status 0 always ends with "stopDownload", whether or not the file changed or
                // downloaded. No "start" event is sent on this path.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                        .putExtra("event", "stopDownload")
                        .putExtra("courseName", courseName));

                // The status-0 path returns before the try block below, so its finally does not
                // run here; the course must be released explicitly.
                releaseCourse();

                return;
            }

            conversationFiles = new ArrayList<>();
            audioFiles = new ArrayList<>();
            audioSrtFiles = new ArrayList<>();
            videoFiles = new ArrayList<>();
            videoSrtFiles = new ArrayList<>();

            // The finally attached to this try releases the course on every exit from the
            // comparison and download phase, including exceptions.
            try {

                // Forcing bypasses this whole comparison and falls through to the else branch,
                // which treats everything as new.
                if (oldVersionJson != null && !forceDownload) {

                    Log.d("CourseDownloadTesting", "Iff condition " + oldVersionJson);

                    // Each flag compares the new version with the stored one under the same key. A
                    // key absent from the new file reads as 0 and can never be newer.
                    isLessonDetailsUpdated = versionJson.optInt("lesson_details_version") > oldVersionJson.optInt("lesson_details_version");
                    isConversationDetailsUpdated = versionJson.optInt("conversation_details_version") > oldVersionJson.optInt("conversation_details_version");
                    isAudioDetailsUpdated = versionJson.optInt("audio_details_version") > oldVersionJson.optInt("audio_details_version");
                    isVideoDetailsUpdated = versionJson.optInt("video_details_version") > oldVersionJson.optInt("video_details_version");
                    isArticleDetailsUpdated = versionJson.optInt("art_details_version") > oldVersionJson.optInt("art_details_version");
                    isFlipDetailsUpdated = versionJson.optInt("flip_details_version") > oldVersionJson.optInt("flip_details_version");
                    isSuccinctDetailsUpdated = versionJson.optInt("sucinct_details_version") > oldVersionJson.optInt("sucinct_details_version");
                    isSangriaDetailsUpdated = versionJson.optInt("sangria_details_version") > oldVersionJson.optInt("sangria_details_version");
                    isPronunciationDetailsUpdated = versionJson.optInt("pronunciation_details_version") > oldVersionJson.optInt("pronunciation_details_version");
                    isHomeWorkDetailsUpdated = versionJson.optInt("hw_details_version") > oldVersionJson.optInt("hw_details_version");

                    isLessonsZipUpdated = versionJson.optInt("lessons_zip") > oldVersionJson.optInt("lessons_zip");

                    // conversation_files maps file names, both zip archives and .mp3 files, to
                    // version numbers.
                    JSONObject conversationJson = versionJson.optJSONObject("conversation_files");
                    JSONObject oldConversationJson = oldVersionJson.optJSONObject("conversation_files");

                    // Missing keys default to -1 in these comparisons
                    if (oldConversationJson != null) {

                        // Two candidate zip names are checked: one built from the defaults
                        // language and one from the course's language. If both exist, the second
                        // check overwrites the result of the first.
                        if (conversationJson.has("conversation_" + defaults.fromLanguage.toLowerCase(Locale.US) + ".zip")) {
                            isConversationZipUpdated = conversationJson.optInt("conversation_" + defaults.fromLanguage.toLowerCase(Locale.US) + ".zip", -1) > oldConversationJson.optInt("conversation_" + defaults.fromLanguage.toLowerCase(Locale.US) + ".zip", -1);
                        }

                        if (conversationJson.has("conversation_" + PremiumCourse.getFromLanguage(premiumCourse.getCourseId()) + ".zip")) {
                            isConversationZipUpdated = conversationJson.optInt("conversation_" + PremiumCourse.getFromLanguage(premiumCourse.getCourseId()) + ".zip", -1) > oldConversationJson.optInt("conversation_" + PremiumCourse.getFromLanguage(premiumCourse.getCourseId()) + ".zip", -1);
                        }

                        // Then move forward and check for .mp3 files in conversation json
                        Iterator<String> keys = conversationJson.keys();

                        String key;
                        while (keys.hasNext()) {
                            key = keys.next();

                            // Only .mp3 keys are queued one by one; the zip key is covered by
                            // isConversationZipUpdated.
                            if (key.endsWith(".mp3")) {

                                // check if key value is greater than old json value, if yes then download that as well.
                                if (conversationJson.optInt(key, -1) > oldConversationJson.optInt(key, -1))
                                    conversationFiles.add(key);
                            }
                        }
                    } else if (conversationJson != null) { // Means oldConversationFileJson not exists
                        // Check for zip file

                        if (conversationJson.has("conversation_" + defaults.fromLanguage.toLowerCase(Locale.US) + ".zip")) {
                            isConversationZipUpdated = true;
                        }

                        if (conversationJson.has("conversation_" + PremiumCourse.getFromLanguage(premiumCourse.getCourseId()) + ".zip")) {
                            isConversationZipUpdated = true;
                        }

                        // Then move forward and check for .mp3 files in conversation json
                        Iterator<String> keys = conversationJson.keys();

                        String key;
                        while (keys.hasNext()) {
                            key = keys.next();

                            if (key.endsWith(".mp3")) {

                                conversationFiles.add(key);
                            }
                        }
                    }

                    // Pronunciation zip comparisons
                    JSONObject pronunciationJson = versionJson.optJSONObject("pronunciation_files");
                    JSONObject oldPronunciationJson = oldVersionJson.optJSONObject("pronunciation_files");

                    if (pronunciationJson != null) {
                        if (conversationJson.has(defaults.fromLanguage.toLowerCase(Locale.US) + "_pronun.zip")) {
                            isPronunciationZipUpdated = pronunciationJson.optInt(defaults.fromLanguage.toLowerCase(Locale.US) + "_pronun.zip", -1) > oldPronunciationJson.optInt(defaults.fromLanguage.toLowerCase(Locale.US) + "_pronun.zip", -1);
                        }

                        if (conversationJson.has(PremiumCourse.getFromLanguage(premiumCourse.getCourseId()) + "_pronun.zip")) {
                            isPronunciationZipUpdated = pronunciationJson.optInt(PremiumCourse.getFromLanguage(premiumCourse.getCourseId()) + "_pronun.zip", -1) > oldPronunciationJson.optInt(PremiumCourse.getFromLanguage(premiumCourse.getCourseId()) + "_pronun.zip", -1);
                        }
                    } else if (pronunciationJson != null) {
                        // Check for zip file

                        if (pronunciationJson.has(defaults.fromLanguage.toLowerCase(Locale.US) + "_pronun.zip")) {
                            isPronunciationZipUpdated = true;
                        }

                        if (pronunciationJson.has(PremiumCourse.getFromLanguage(premiumCourse.getCourseId()) + "_pronun.zip")) {
                            isPronunciationZipUpdated = true;
                        }
                    }

                    // Files listed in root (audio_files, audio_srt_files, video_files, video_srt_files) JSON should be added to download list if old JSON does not has a corresponding entry.
                    // If old JSON does has a corresponding entry then, check for new version if that is greater than old version then add to download list.

                    JSONObject mp3Json = versionJson.optJSONObject("audio_files");
                    // A missing or empty audio_files object queues nothing.
                    if (mp3Json != null && mp3Json.length() > 0) {

                        JSONObject oldMp3Json = oldVersionJson.optJSONObject("audio_files");

                        Iterator<String> keys = mp3Json.keys();

                        String key;
                        while (keys.hasNext()) {
                            key = keys.next();

                            // When the stored versions have no audio_files object at all, every
                            // listed file is queued.
                            if (oldMp3Json != null) {
                                // check if key value is greater than old json value, if yes then download that as well.
                                if (mp3Json.optInt(key) > oldMp3Json.optInt(key))
                                    audioFiles.add(key);
                            } else {
                                audioFiles.add(key);
                            }
                        }
                    }

                    // mp3Json is reused for each media group. Subtitle files follow the same rule
                    // as audio, matched under the same key in the stored versions.
                    mp3Json = versionJson.optJSONObject("audio_srt_files");
                    if (mp3Json != null && mp3Json.length() > 0) {

                        JSONObject oldMp3Json = oldVersionJson.optJSONObject("audio_srt_files");

                        Iterator<String> keys = mp3Json.keys();

                        String key;
                        while (keys.hasNext()) {
                            key = keys.next();

                            if (oldMp3Json != null) {
                                // check if key value is greater than old json value, if yes then download that as well.
                                if (mp3Json.optInt(key) > oldMp3Json.optInt(key))
                                    audioSrtFiles.add(key);
                            } else {
                                audioSrtFiles.add(key);
                            }
                        }
                    }

                    // Video files use the same per-key comparison; an absent old video_files
                    // object queues every key.
                    mp3Json = versionJson.optJSONObject("video_files");
                    if (mp3Json != null && mp3Json.length() > 0) {

                        JSONObject oldMp3Json = oldVersionJson.optJSONObject("video_files");

                        Iterator<String> keys = mp3Json.keys();

                        String key;
                        while (keys.hasNext()) {
                            key = keys.next();

                            if (oldMp3Json != null) {
                                // check if key value is greater than old json value, if yes then download that as well.
                                if (mp3Json.optInt(key) > oldMp3Json.optInt(key))
                                    videoFiles.add(key);
                            } else {
                                videoFiles.add(key);
                            }
                        }
                    }

                    // Video subtitle files work the same way: new keys, or keys with a higher
                    // version, are queued.
                    mp3Json = versionJson.optJSONObject("video_srt_files");
                    if (mp3Json != null && mp3Json.length() > 0) {

                        JSONObject oldMp3Json = oldVersionJson.optJSONObject("video_srt_files");

                        Iterator<String> keys = mp3Json.keys();

                        String key;
                        while (keys.hasNext()) {
                            key = keys.next();

                            if (oldMp3Json != null) {
                                // check if key value is greater than old json value, if yes then download that as well.
                                if (mp3Json.optInt(key) > oldMp3Json.optInt(key))
                                    videoSrtFiles.add(key);
                            } else {
                                videoSrtFiles.add(key);
                            }
                        }
                    }


                } else {
                    // no old json (or forced download) then it will download everything

                    Log.i("CourseDownloadTesting", "ELse no old json exits");

                    // This branch sets eleven flags, but not the conversation or pronunciation zip
                    // flags. Those two archives are flagged only in the comparison branch above.
                    isLessonDetailsUpdated = true;
                    isConversationDetailsUpdated = true;
                    isAudioDetailsUpdated = true;
                    isVideoDetailsUpdated = true;
                    isArticleDetailsUpdated = true;
                    isFlipDetailsUpdated = true;
                    isSuccinctDetailsUpdated = true;
                    isSangriaDetailsUpdated = true;
                    isPronunciationDetailsUpdated = true;
                    isHomeWorkDetailsUpdated = true;
                    isLessonsZipUpdated = true;

                    // conversation files
                    JSONObject conversationJson = versionJson.optJSONObject("conversation_files");

                    // will add all files to download
                    Iterator<String> keys = conversationJson.keys();

                    String key;
                    while (keys.hasNext()) {
                        key = keys.next();

                        // Only .mp3 names are queued; every key is still logged.
                        if (key.endsWith(".mp3"))
                            conversationFiles.add(key);

                        Log.i("CourseDownloadTesting", "conversationAudio key = " + key);
                    }

                    // audio files
                    conversationJson = versionJson.optJSONObject("audio_files");

                    // will add all Audio files to download
                    if (conversationJson != null && conversationJson.length() > 0) {

                        keys = conversationJson.keys();

                        while (keys.hasNext()) {
                            key = keys.next();

                            audioFiles.add(key);

                            Log.i("CourseDownloadTesting", "audioFiles key = " + key);
                        }
                    }

                    // audio srt files
                    conversationJson = versionJson.optJSONObject("audio_srt_files");

                    // will add all Audio srt files to download
                    if (conversationJson != null && conversationJson.length() > 0) {

                        keys = conversationJson.keys();

                        while (keys.hasNext()) {
                            key = keys.next();

                            audioSrtFiles.add(key);

                            Log.i("CourseDownloadTesting", "audioSrt key = " + key);
                        }
                    }

                    // video files
                    conversationJson = versionJson.optJSONObject("video_files");

                    // will add all video files to download
                    if (conversationJson != null && conversationJson.length() > 0) {

                        keys = conversationJson.keys();

                        while (keys.hasNext()) {
                            key = keys.next();

                            videoFiles.add(key);


                            Log.i("CourseDownloadTesting", "videoFiles key = " + key);
                        }
                    }

                    // video srt files
                    conversationJson = versionJson.optJSONObject("video_srt_files");

                    // will add all video srt files to download
                    if (conversationJson != null && conversationJson.length() > 0) {

                        keys = conversationJson.keys();

                        while (keys.hasNext()) {
                            key = keys.next();

                            videoSrtFiles.add(key);


                            Log.i("CourseDownloadTesting", "videoSrt key = " + key);
                        }
                    }
                }

                Log.i("CourseDownloadTesting", "isLessonDetailsUpdated = " + isLessonDetailsUpdated);
                Log.i("CourseDownloadTesting", "isConversationDetailsUpdated = " + isConversationDetailsUpdated);
                Log.i("CourseDownloadTesting", "isAudioDetailsUpdated = " + isAudioDetailsUpdated);
                Log.i("CourseDownloadTesting", "isVideoDetailsUpdated = " + isVideoDetailsUpdated);
                Log.i("CourseDownloadTesting", "isArticleDetailsUpdated = " + isArticleDetailsUpdated);
                Log.i("CourseDownloadTesting", "isHomeWorkDetailsUpdated = " + isHomeWorkDetailsUpdated);
                Log.i("CourseDownloadTesting", "isFlipDetailsUpdated = " + isFlipDetailsUpdated);
                Log.i("CourseDownloadTesting", "isSuccinctDetailsUpdated = " + isSuccinctDetailsUpdated);
                Log.i("CourseDownloadTesting", "isPronunciationDetailsUpdated = " + isPronunciationDetailsUpdated);
                Log.i("CourseDownloadTesting", "isSangriaDetailsUpdated = " + isSangriaDetailsUpdated);
                Log.i("CourseDownloadTesting", "isConversationZipUpdated = " + isConversationZipUpdated);
                Log.i("CourseDownloadTesting", "isPronunciationZipUpdated = " + isPronunciationZipUpdated);
                // Count the items to download; the total is sent in the broadcasts

                if (isLessonDetailsUpdated)
                    totalDownloadContent++;

                if (isConversationDetailsUpdated)
                    totalDownloadContent++;

                if (isAudioDetailsUpdated)
                    totalDownloadContent++;

                if (isVideoDetailsUpdated)
                    totalDownloadContent++;

                if (isArticleDetailsUpdated)
                    totalDownloadContent++;

                if (isHomeWorkDetailsUpdated)
                    totalDownloadContent++;

                if (isFlipDetailsUpdated)
                    totalDownloadContent++;

                if (isSuccinctDetailsUpdated)
                    totalDownloadContent++;

                if (isPronunciationDetailsUpdated)
                    totalDownloadContent++;

                if (isSangriaDetailsUpdated)
                    totalDownloadContent++;

                if (isConversationZipUpdated)
                    totalDownloadContent++;

                if (isPronunciationZipUpdated)
                    totalDownloadContent++;

                if (isLessonsZipUpdated)
                    totalDownloadContent++;

                if (conversationFiles != null && conversationFiles.size() > 0)
                    totalDownloadContent = totalDownloadContent + conversationFiles.size();

                if (audioFiles != null && audioFiles.size() > 0)
                    totalDownloadContent = totalDownloadContent + audioFiles.size();

                if (audioSrtFiles != null && audioSrtFiles.size() > 0)
                    totalDownloadContent = totalDownloadContent + audioSrtFiles.size();

                if (videoFiles != null && videoFiles.size() > 0)
                    totalDownloadContent = totalDownloadContent + videoFiles.size();

                if (videoSrtFiles != null && videoSrtFiles.size() > 0)
                    totalDownloadContent = totalDownloadContent + videoSrtFiles.size();


                Log.i("CourseDownloadTesting", "downloading started totalDownloadContent = " + totalDownloadContent);

                // A total of zero means everything matches the stored versions, so "stopDownload"
                // is sent instead of "start" and nothing is fetched.
                if (totalDownloadContent != 0) {

                    // "start" carries the same total that every later "progress" event sends as
                    // max.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                            .putExtra("event", "start")
                            .putExtra("max", totalDownloadContent)
                            .putExtra("courseName", courseName));

                    // Fixed order: details JSON files first, then the Sangria import, the lessons
                    // zip, the conversation and pronunciation zips, and finally the individual
                    // media files. Each step is tried even if an earlier one failed.
                    if (isLessonDetailsUpdated) {

                        // fileName now holds only a suffix; downloadFile adds the language prefix
                        // and any fallback name.
                        fileName = "_lesson_details.json";

                        downloadFile(premiumCourse, fileName, "lesson_details_version", versionJson);

                    }

                    if (isConversationDetailsUpdated) {

                        fileName = "_conversation.json";

                        downloadFile(premiumCourse, fileName, "conversation_details_version", versionJson);

                    }

                    if (isAudioDetailsUpdated) {

                        fileName = "_audio.json";

                        downloadFile(premiumCourse, fileName, "audio_details_version", versionJson);

                    }

                    if (isVideoDetailsUpdated) {

                        fileName = "_videos.json";

                        downloadFile(premiumCourse, fileName, "video_details_version", versionJson);

                    }

                    if (isArticleDetailsUpdated) {

                        fileName = "_articles.json";

                        // Articles are downloaded under the _articles.json name, but downloadFile
                        // saves them under the article details name.
                        downloadFile(premiumCourse, fileName, "art_details_version", versionJson);

                    }

                    if (isHomeWorkDetailsUpdated) {

                        fileName = "_homework.json";

                        downloadFile(premiumCourse, fileName, "hw_details_version", versionJson);

                    }

                    if (isFlipDetailsUpdated) {

                        fileName = "_flip_game.json";

                        downloadFile(premiumCourse, fileName, "flip_details_version", versionJson);

                    }

                    if (isSuccinctDetailsUpdated) {

                        fileName = "_succinct_game.json";

                        downloadFile(premiumCourse, fileName, "sucinct_details_version", versionJson);

                    }

                    if (isPronunciationDetailsUpdated) {

                        fileName = "_pronunciation.json";

                        downloadFile(premiumCourse, fileName, "pronunciation_details_version", versionJson);

                    }

                    if (isSangriaDetailsUpdated) {

                        fileName = "_Sangria.json";

                        // The import runs only when downloadFile returns true, meaning the file
                        // downloaded and its version was recorded.
                        if (downloadFile(premiumCourse, fileName, "sangria_details_version", versionJson)) {

                            // Import the downloaded Sangria content
                            String sangriaFileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_Sangria.json";

                            // This is the same defaults-based name downloadFile saved to. A
                            // missing "data" array throws into the outer catch, which skips every
                            // later download and the finish/failed broadcast.
                            JSONObject sangriaFileJson = new JSONObject(CAUtility.readFile(getApplicationContext(), baseSavePath + sangriaFileName));

                            JSONArray sangriaJAry = sangriaFileJson.getJSONArray("data");

                            for (int i = 0; i < sangriaJAry.length(); i++) {

                                // Each element of "data" is passed, together with the course's
                                // organisation id, to SangriaContent.update.
                                SangriaContent.update(sangriaJAry.getJSONObject(i), premiumCourse.getOrganisationId());
                            }

                        }

                    }

                    if (isLessonsZipUpdated) {

                        // The lessons zip is downloaded, unzipped and imported
                        downloadLessons(premiumCourse, versionJson);
                    }

                    if (isConversationZipUpdated) {
                        // "Conversation" is both the server subfolder and the local unzip folder.
                        // conversation_files is where downloadZipFile reads and records the zip's
                        // version.
                        downloadZipFile("Conversation", "Conversation_" + defaults.fromLanguage.toLowerCase(Locale.US) + ".zip", "Conversation_" + PremiumCourse.getFromLanguage(premiumCourse.getCourseId()) + ".zip", "conversation_files", versionJson);
                    }

                    if (isPronunciationZipUpdated) {
                        downloadZipFile("Pronunciation", defaults.fromLanguage.toLowerCase(Locale.US) + "_pronun.zip", PremiumCourse.getFromLanguage(premiumCourse.getCourseId()) + "_pronun.zip", "pronunciation_files", versionJson);
                    }


                    // Download all conversation mp3 files then
                    if (conversationFiles != null && conversationFiles.size() > 0) {
                        // The first argument serves two purposes: it is the versions JSON key
                        // holding each file's version and the key under which that version is
                        // stored in the preference.
                        downloadMp3Files("conversation_files", "Conversation", conversationFiles, versionJson);
                    }

                    // Download all Audio mp3 files then
                    if (audioFiles != null && audioFiles.size() > 0) {
                        downloadMp3Files("audio_files", "Audio", audioFiles, versionJson);
                    }

                    // Download all Audio srt files then
                    if (audioSrtFiles != null && audioSrtFiles.size() > 0) {
                        // Subtitle files land in the same "Audio" folder as their audio files.
                        downloadMp3Files("audio_srt_files", "Audio", audioSrtFiles, versionJson);
                    }

                    // Download all video mp4 files then
                    if (videoFiles != null && videoFiles.size() > 0) {
                        downloadMp3Files("video_files", "Videos", videoFiles, versionJson);
                    }

                    // Download all video srt files then
                    if (videoSrtFiles != null && videoSrtFiles.size() > 0) {
                        downloadMp3Files("video_srt_files", "Videos", videoSrtFiles, versionJson);
                    }

                    Log.i("CourseDownloadTesting", "download finished totalDownloadContent = " + totalDownloadContent + " contentDownloadedCount = " + contentDownloadedCount);

                    // Failed items never raise contentDownloadedCount, so any single failure
                    // produces "failed" rather than "finish".
                    if (totalDownloadContent == contentDownloadedCount) {

                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                                .putExtra("event", "finish")
                                .putExtra("courseName", courseName));

                    } else {

                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                                .putExtra("event", "failed")
                                .putExtra("courseName", courseName));

                    }
                } else {
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                            .putExtra("event", "stopDownload")
                            .putExtra("courseName", courseName));

                    // The finally block calls releaseCourse again. ArrayList.remove leaves the
                    // list unchanged when the name is already gone.
                    releaseCourse();

                }

            } catch (Exception e) {
                // An exception ends the run without any finish or failed broadcast; the finally
                // still releases the course.
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                releaseCourse();
            }

        }

        /**
         * Runs on the worker thread. The course is freed for a new request, and the service is
         * stopped only once no course is left in the shared list, so concurrent courses keep it
         * alive.
         */
        public final void releaseCourse() {

            if (courseList != null)
                courseList.remove(courseName);

            if (courseList == null || courseList.size() == 0) {
                stopForeground(true);
                stopSelf();
            }

        }

        /**
         * Returns true only after the file downloaded and its version was recorded. Lesson details
         * are also imported into the database before the version is stored.
         */
        public final boolean downloadFile(PremiumCourse premiumCourse, String fileSuffix, String key, JSONObject versionJson) {

            // Name is like de_to_en_lesson_details.json etc
            String fileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + fileSuffix;
            String savePath = baseSavePath + fileName;
            String downloadPath = baseDownloadPath + fileName;

            // Articles are saved under the article details name
            if (fileSuffix.equals("_articles.json")) {

                // With languages de and en, the file is downloaded as de_to_en_articles.json but
                // saved as de_to_en_article_details.json.
                savePath = baseSavePath + defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_article_details.json";
            }

            Log.i("CourseDownloadTesting", "downloadFile fileName = " + fileName);
            Log.i("CourseDownloadTesting", "downloadFile savePath = " + savePath);
            Log.i("CourseDownloadTesting", "downloadFile 1. downloadPath = " + downloadPath);

            // Fall back to the course's own language names if the default file is missing
            if (!CAUtility.isUrlAvaialable(downloadPath)) {
                // Only the download name changes; savePath keeps the defaults-based name, so later
                // readers find the file in one place whichever server name was used.
                fileName = PremiumCourse.getFromLanguage(premiumCourse.getCourseId()) + "_to_" + PremiumCourse.getToLanguage(premiumCourse.getCourseId()) + fileSuffix;
                downloadPath = baseDownloadPath + fileName;
            }

            Log.i("CourseDownloadTesting", "downloadFile 2. downloadPath = " + downloadPath);

            // If download completed
            if (CAUtility.downloadFileFromServer(downloadPath, savePath)) {

                Log.i("CourseDownloadTesting", "downloadFile downloaded " + downloadPath);

                try {
                    // If its a lesson JSON then it needs to be import as well
                    if ("lesson_details_version".equalsIgnoreCase(key)) {
                        // importLessonDetails catches its own exceptions. A file that fails to
                        // import therefore still has its version recorded below.
                        importLessonDetails(premiumCourse, savePath);
                    }

                    // Store the new version in preferences
                    JSONObject versionsJson = null;
                    JSONObject coursesVersionJson = null;
                    // The preference is reread and rewritten after every item, so items finished
                    // before an interruption stay recorded and are skipped on the next run.
                    String preVersionStr = Preferences.get(getApplicationContext(), "PREMIUM_COURESE_VERSION", "");

                    if (CAUtility.isValidString(preVersionStr)) {

                        versionsJson = new JSONObject(preVersionStr);
                        coursesVersionJson = versionsJson.optJSONObject(courseName);
                    }

                    if (coursesVersionJson == null) {
                        coursesVersionJson = new JSONObject();
                    }

                    // Only this one key is replaced; versions stored under other keys for the
                    // course are kept. A key missing from the new file is stored as 0.
                    coursesVersionJson.put(key, versionJson.optInt(key));

                    if (versionsJson == null) {
                        versionsJson = new JSONObject();
                    }

                    versionsJson.put(courseName, coursesVersionJson);

                    // Final JSOn to save

                    Preferences.put(getApplicationContext(), "PREMIUM_COURESE_VERSION", versionsJson.toString());

                    // The counter rises only after the version has been saved, so it counts fully
                    // completed items.
                    contentDownloadedCount++;

                    // Progress is broadcast only for course status 1; other statuses still count
                    // the item.
                    if (premiumCourse.getCourseStatus() == 1) {
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                                .putExtra("event", "progress")
                                .putExtra("value", contentDownloadedCount)
                                .putExtra("max", totalDownloadContent)
                                .putExtra("courseName", courseName));
                    }

                } catch (Exception e) {

                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();

                    // An import or preference error returns false without counting the item, which
                    // also skips the Sangria import in run.
                    return false;
                }

                return true;
            } else {
                Log.i("CourseDownloadTesting", "downloadFile failed " + downloadPath);
                // If failed then we just remain silent
            }

            // A failed download sends no broadcast; the item stays uncounted, so run reports
            // "failed" at the end.
            return false;
        }

        /**
         * Downloads each named file from the given folder on the server into the same folder
         * locally. Each success records the file's version under the key in a nested object, for
         * example "audio_files":{"a.mp3":2}, then counts it and broadcasts progress.
         */
        public final void downloadMp3Files(String key, String folderName, ArrayList<String> files, JSONObject versionJson) {

            if (files == null || files.size() == 0)
                return;

            String fileName;

            for (String file : files) {

                fileName = file;
                // File names from the versions JSON are used verbatim as the last path segment on
                // both sides.
                String savePath = baseSavePath + folderName + "/" + fileName;
                String downloadPath = baseDownloadPath + folderName + "/" + fileName;

                Log.i("CourseDownloadTesting", "downloadMp3Files files = " + files);
                Log.i("CourseDownloadTesting", "downloadMp3Files savePath = " + savePath);
                Log.i("CourseDownloadTesting", "downloadMp3Files 1. downloadPath = " + downloadPath);

                // If download completed
                if (CAUtility.downloadFileFromServer(downloadPath, savePath)) {

                    Log.i("CourseDownloadTesting", "downloadMp3Files downloaded " + downloadPath);

                    try {

                        // Store the new version in preferences
                        JSONObject versionsJson = null;
                        JSONObject coursesVersionJson = null;
                        JSONObject fileJson = null;
                        String preVersionStr = Preferences.get(getApplicationContext(), "PREMIUM_COURESE_VERSION", "");

                        if (CAUtility.isValidString(preVersionStr)) {

                            versionsJson = new JSONObject(preVersionStr);
                            coursesVersionJson = versionsJson.optJSONObject(courseName);
                        }

                        if (coursesVersionJson == null) {
                            coursesVersionJson = new JSONObject();
                        }

                        fileJson = coursesVersionJson.optJSONObject(key);

                        if (fileJson == null) {
                            fileJson = new JSONObject();
                        }

                        // The list was built from versionJson's object under this key, so each
                        // queued file has an entry there.
                        fileJson.put(file, versionJson.optJSONObject(key).optInt(file));

                        coursesVersionJson.put(key, fileJson);

                        if (versionsJson == null) {
                            versionsJson = new JSONObject();
                        }

                        versionsJson.put(courseName, coursesVersionJson);

                        // Final JSOn to save
                        Preferences.put(getApplicationContext(), "PREMIUM_COURESE_VERSION", versionsJson.toString());

                        // One file failing does not stop the loop; the remaining files are still
                        // attempted.
                        contentDownloadedCount++;

                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                                .putExtra("event", "progress")
                                .putExtra("value", contentDownloadedCount)
                                .putExtra("max", totalDownloadContent)
                                .putExtra("courseName", courseName));

                    } catch (Exception e) {

                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }

                } else {
                    Log.i("CourseDownloadTesting", "downloadMp3Files failed " + downloadPath);
                    // If failed then we just remain silent
                }
            }
        }

        /**
         * Tries fileName first and then alterFileName on the server. The archive is always saved
         * as fileName, unzipped into the folder, and its version recorded under whichever name was
         * actually fetched.
         */
        public final void downloadZipFile(String baseFolderName, String fileName, String alterFileName, String key, JSONObject versionJson) {

            boolean isFirstNameFile = false;

            // currentFiles is the versions JSON entry for this key, such as conversation_files,
            // and holds the zip's version number.
            JSONObject currentFiles = versionJson.optJSONObject(key);

            String preVersionStr = Preferences.get(getApplicationContext(), "PREMIUM_COURESE_VERSION", "");

            JSONObject versionsJson = null;
            JSONObject oldVersionJson = null;
            JSONObject oldCurrentFiles = null;

            if (CAUtility.isValidString(preVersionStr)) {

                try {
                    versionsJson = new JSONObject(preVersionStr);

                    oldVersionJson = versionsJson.optJSONObject(courseName);

                } catch (Exception e) {

                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }

            if (oldVersionJson != null)
                oldCurrentFiles = oldVersionJson.optJSONObject(key);

            String savePath = baseSavePath + baseFolderName + "/" + fileName;
            String downloadPath = baseDownloadPath + baseFolderName + "/" + fileName;

            Log.i("CourseDownloadTesting", "downloadZipFile fileName = " + fileName);
            Log.i("CourseDownloadTesting", "downloadZipFile savePath = " + savePath);
            Log.i("CourseDownloadTesting", "downloadZipFile 1. downloadPath = " + downloadPath);

            // Fall back to the alternative name if the first one is missing;
            // remember which one was used so its version can be stored
            if (!CAUtility.isUrlAvaialable(downloadPath)) {

                downloadPath = baseDownloadPath + baseFolderName + "/" + alterFileName;

            } else {
                // Will indicate that first name was working
                isFirstNameFile = true;
            }

            Log.i("CourseDownloadTesting", "downloadZipFile 2. downloadPath = " + downloadPath);

            // If download completed
            if (CAUtility.downloadFileFromServer(downloadPath, savePath)) {

                Log.i("CourseDownloadTesting", "downloadZipFile downloaded " + downloadPath);

                Log.i("CourseDownloadTesting", "downloadZipFile unzip path " + baseSavePath + baseFolderName);

                try {

                    // unzip now
                    FileUnzipper unzipper = new FileUnzipper(savePath, baseSavePath + baseFolderName + "/", false);
                    unzipper.unzipLessons();

                    if (oldVersionJson == null)
                        oldVersionJson = new JSONObject();
                    else if (oldCurrentFiles == null)
                        oldCurrentFiles = new JSONObject();

                    if (isFirstNameFile) {
                        // For example, when the first name is missing on the server, the version
                        // stored is the one listed for alterFileName.
                        oldCurrentFiles.put(fileName, currentFiles.optInt(fileName));
                    } else {
                        oldCurrentFiles.put(alterFileName, currentFiles.optInt(alterFileName));
                    }

                    oldVersionJson.put(key, oldCurrentFiles);

                    if (versionsJson == null)
                        versionsJson = new JSONObject();

                    versionsJson.put(courseName, oldVersionJson);

                    // Final JSOn to save
                    Preferences.put(getApplicationContext(), "PREMIUM_COURESE_VERSION", versionsJson.toString());

                    // Counting and the progress broadcast happen only after the unzip and the
                    // preference write succeed.
                    contentDownloadedCount++;

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                            .putExtra("event", "progress")
                            .putExtra("value", contentDownloadedCount)
                            .putExtra("max", totalDownloadContent)
                            .putExtra("courseName", courseName));

                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }

            } else {
                Log.i("CourseDownloadTesting", "downloadZipFile failed " + downloadPath);
                // If failed then we just remain silent
            }

        }

        /**
         * Fetches the lessons zip into the course root, unzips it there, and refreshes the lesson
         * rows through Lesson.updateLessons. It then records the lessons_zip version, counts the
         * item and broadcasts progress.
         */
        public final void downloadLessons(PremiumCourse premiumCourse, JSONObject versionJson) {

            String fileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lessons.zip";
            String savePath = baseSavePath + fileName;
            String downloadPath = baseDownloadPath + fileName;

            Log.i("CourseDownloadTesting", "lessonDownload fileName = " + fileName);
            Log.i("CourseDownloadTesting", "lessonDownload savePath = " + savePath);
            Log.i("CourseDownloadTesting", "lessonDownload 1. downloadPath = " + downloadPath);

            // Fall back to the course's own language names if the default file is missing
            if (!CAUtility.isUrlAvaialable(downloadPath)) {
                // The fallback name uses the course's own language getters, while savePath keeps
                // the defaults-based name.
                fileName = premiumCourse.getCourseFromLanguage() + "_to_" + premiumCourse.getCourseToLanguage() + "_lessons.zip";
                downloadPath = baseDownloadPath + fileName;
            }

            Log.i("CourseDownloadTesting", "lessonDownload 2. downloadPath = " + downloadPath);

            // If download completed
            if (CAUtility.downloadFileFromServer(downloadPath, savePath)) {

                Log.i("CourseDownloadTesting", "lessonDownload downloaded " + downloadPath);

                try {

                    // unzip now
                    FileUnzipper unzipper = new FileUnzipper(savePath, baseSavePath, false);
                    unzipper.unzip();

                    // Then update the database with the unzipped lessons
                    Lesson.updateLessons(premiumCourse.getCourseId(), premiumCourse.getOrganisationId());

                    Log.i("CourseDownloadTesting", "lessonDownload unzip completed");

                    // Store the new version in preferences
                    JSONObject versionsJson = null;
                    JSONObject coursesVersionJson = null;
                    String preVersionStr = Preferences.get(getApplicationContext(), "PREMIUM_COURESE_VERSION", "");

                    if (CAUtility.isValidString(preVersionStr)) {

                        versionsJson = new JSONObject(preVersionStr);
                        coursesVersionJson = versionsJson.optJSONObject(courseName);
                    }

                    if (coursesVersionJson == null) {
                        coursesVersionJson = new JSONObject();
                    }

                    // A lessons_zip key missing from the versions file is stored as 0.
                    coursesVersionJson.put("lessons_zip", versionJson.optInt("lessons_zip"));

                    if (versionsJson == null) {
                        versionsJson = new JSONObject();
                    }

                    versionsJson.put(courseName, coursesVersionJson);

                    // Final JSOn to save

                    Preferences.put(getApplicationContext(), "PREMIUM_COURESE_VERSION", versionsJson.toString());

                    contentDownloadedCount++;

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                            .putExtra("event", "progress")
                            .putExtra("value", contentDownloadedCount)
                            .putExtra("max", totalDownloadContent)
                            .putExtra("courseName", courseName));

                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }

            } else {
                Log.i("CourseDownloadTesting", "lessonDownload failed " + downloadPath);
                // If failed then we just remain silent
            }

        }

        /**
         * Reads the saved lesson details file, takes its "data" array, and hands the rows to
         * Lesson.updateLessons for the course and organisation. Errors are printed and never reach
         * the caller, so downloadFile goes on to record the version.
         */
        public final void importLessonDetails(PremiumCourse premiumCourse, String path) {
            try {
                JSONObject jsonObject = new JSONObject(CAUtility.readFile(getApplicationContext(), path));
                JSONArray lessonjSonAry = jsonObject.getJSONArray("data");
                JSONObject testLessonJson = jsonObject.optJSONObject("testData");
                if (testLessonJson != null) {
                    // JSONArray.put appends, so the test lesson object becomes the last element
                    // passed to the update.
                    lessonjSonAry.put(testLessonJson);
                }
                Lesson.updateLessons(premiumCourse.getCourseId(), premiumCourse.getOrganisationId(), lessonjSonAry, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
