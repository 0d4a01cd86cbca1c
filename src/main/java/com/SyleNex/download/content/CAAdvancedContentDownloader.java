/*
 * Keeps the lesson content of one premium course in step with the server, running as a bound and
 * started Android service. On creation with a network connection, a background thread renames
 * old-style local files for the "interview_prep" course. It then fetches that course's snippet and
 * lesson JSON and stores their records. If the course is purchased, it queues every lesson package
 * that needs downloading. Packages are then downloaded and unzipped one at a time: each finished
 * PackageDownloadTask calls advanceQueue on a new thread, and the service stops itself once
 * pendingPackages is empty. The pendingPackages queue and the in-flight downloads list are shared
 * between these threads, and onDestroy nulls both.
 */
package com.SyleNex.download.content;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAAdvancedContentDownloader extends ContentDownloader {
    public static final String TAG_ADV_LESSONS = "AdvancedLessons";
    /**
     * Returned from onBind; its getService hands callers this service instance.
     */
    public final IBinder binder = new ServiceBinder();
    /**
     * Main-looper handler created in onCreate only when a connection exists; startDownload posts
     * to it, so it must be set before any package starts.
     */
    public Handler handler;
    /**
     * Packages currently downloading, each paired with its CADownload; lookups probe with a null
     * download because DownloadEntry equality compares packages only.
     */
    public List<DownloadEntry> downloads = new ArrayList<>();

    /**
     * Set in onCreate only when online and cleared in onDestroy; cancelDownloads does nothing
     * while it is null.
     */
    public static CAAdvancedContentDownloader activeService;
    /**
     * Queue of packages waiting to download, filled by generateQueue; its head is started by
     * startNextPackage and removed in startDownloadingPackage.
     */
    public List<LessonPackage> pendingPackages = new ArrayList<LessonPackage>();

    public static void renameLegacyFileFor(CAAdvancedContentDownloader downloader, String prefix, Defaults defaults, int advancedCourseId) {
        downloader.renameLegacyFile(prefix, defaults, advancedCourseId);
    }

    public static void downloadPackagesListFor(CAAdvancedContentDownloader downloader, int courseId, int advancedCourseId) {
        downloader.downloadPackagesList(courseId, advancedCourseId);
    }

    public static int showDownloadNotification(CAAdvancedContentDownloader downloader, CADownload download, LessonPackage lp) {
        return downloader.buildDownloadNotification(download, lp);
    }

    /**
     * Stops foreground mode and then the running service instance, if there is one.
     */
    public static final void cancelDownloads() {
        if (activeService != null) {
            activeService.stopForeground(true);
            activeService.stopSelf();
        }
    }

    public static void advanceQueue(CAAdvancedContentDownloader downloader) {
        downloader.startNextPackage();
    }

    /**
     * Starts at most one package per call, always the head of the queue, with no state listener
     * attached. Each finished task calls this again through advanceQueue, so packages run one
     * after another. A null queue (after onDestroy) or an empty queue stops the service. The
     * method synchronizes on the same lock as startDownloadingPackage.
     */
    public final synchronized void startNextPackage() {
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        if (pendingPackages != null && pendingPackages.size() >= 1)
            startDownloadingPackage(pendingPackages.get(0), defaults, null);
        else {
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Moves a file from the name built from CAAdvancedCourses language names to the name built
     * from the lowercased Defaults languages, inside the same course folder. For course 5 with
     * prefix "_lesson_details.json", the source is getFilesDir()/Downloadable
     * Lessons/5/<from>_to_<to>_lesson_details.json. Nothing happens when the old file is absent,
     * and a failed rename is only logged.
     */
    public final void renameLegacyFile(String prefix, Defaults defaults, int advancedCourseId) {
        String oldPath = getFilesDir() + "/Downloadable Lessons/" + advancedCourseId + "/" + CAAdvancedCourses.getFromLanguage(advancedCourseId) + "_to_" + CAAdvancedCourses.getToLanguage(advancedCourseId) + prefix;
        File oldFile = new File(oldPath);
        Log.i("InterviewTesting", "oldFile = " + oldFile);
        if (oldFile.exists()) {
            Log.i("InterviewTesting", "oldFile = " + oldFile + " exists");
            String newPath = getFilesDir() + "/Downloadable Lessons/" + advancedCourseId + "/" + defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + prefix;
            File newFile = new File(newPath);
            Log.i("InterviewTesting", "newFile = " + newFile);
            boolean isRename = oldFile.renameTo(newFile);
            Log.i("InterviewTesting", "isRename = " + isRename);
        }
    }

    /**
     * Fetches the snippet list first, then the lesson details JSON, and saves that JSON under the
     * course folder before parsing it. It upserts the package rows, updates the lessons, and
     * finally either queues downloads or stops the service. All errors are swallowed, and
     * isCoursePurchased alone decides the ending. If a failure comes after the purchase check
     * succeeded, for example a missing "data" array, the queue is still built from whatever rows
     * exist.
     */
    public final void downloadPackagesList(final int courseId, final int advancedCourseId) {
        FileOutputStream fos = null;
        InputStream in = null;

        boolean isCoursePurchased = false;
        try {
            downloadSnippetList(courseId, advancedCourseId);
            Log.i(TAG_ADV_LESSONS, "downloadPackagesList: " + courseId + "; " + advancedCourseId);

            Defaults defaults = Defaults.getInstance(getApplicationContext());
            // With fromLanguage "French" and toLanguage "German", this gives
            // "french_to_german_lesson_details.json"; the local file always keeps this name, even
            // when the server copy comes from the fallback name.
            String fileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lesson_details.json";
            String downloadPath = TaskBulkDownloader.BASE_PATH + advancedCourseId + "/" + fileName;
            String path = getFilesDir() + "/Downloadable Lessons/" + advancedCourseId + "/" + fileName;

            // The fallback URL is not checked again. If it also fails, getInputStream throws, the
            // outer catch logs it, and the service stops because isCoursePurchased is still false.
            if (!CAUtility.isUrlAvaialable(downloadPath)) {//downloaded path not found
                Log.i("InterviewTesting", downloadPath + "not exits");
                String fileName1 = CAAdvancedCourses.getFromLanguage(advancedCourseId) + "_to_" + CAAdvancedCourses.getToLanguage(advancedCourseId) + "_lesson_details.json";
                downloadPath = TaskBulkDownloader.BASE_PATH + advancedCourseId + "/" + fileName1;
                Log.i("InterviewTesting", downloadPath);
            }

            Log.i("InterviewTesting", "1. package = " + downloadPath);
            URL url = new URL(downloadPath);
            URLConnection urlConnection = url.openConnection();

            // download the file
            in = urlConnection.getInputStream();
            Log.i("InterviewTesting", "2. package = " + downloadPath);
            File destinationFile = new File(path);
            (destinationFile.getParentFile()).mkdirs();
            if (!destinationFile.exists()) {
                destinationFile.createNewFile();
            }
            fos = new FileOutputStream(destinationFile);

            byte[] buffer = new byte[4096];
            int length;

            // read returns -1 at end of stream, which ends the copy.
            while ((length = in.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
            // Closed here so readFile below sees the complete file; the finally block closes both
            // streams again.
            fos.close();
            in.close();

            Log.i("InterviewTesting", "3. package = " + downloadPath);
            JSONObject json = new JSONObject(CAUtility.readFile(this, path));
            Log.i("InterviewTesting", "4. package = " + downloadPath);
            Log.i(TAG_ADV_LESSONS, "lesson-json: " + json.getDouble("version") + "; " + json);
            // The stored lesson version is an int, so the cast truncates: a server version of 2.5
            // is saved as 2 and compares as newer again on the next run.
            float version = (float) json.getDouble("version");
            PremiumCourse course = PremiumCourse.get(advancedCourseId);
            float olderV = course.getLessonVersion();
            isCoursePurchased = PremiumCourse.isAdvanceCoursePurchased(advancedCourseId);
            Log.i("InterviewTesting", "5. isCoursePurchased = " + isCoursePurchased);
            if (version > olderV) {
                course.setLessonVersion((int) version);
                PremiumCourse.updateCourse(course);
            } else if (!isCoursePurchased) {
                isCoursePurchased = false;
                stopForeground(true);
                stopSelf();
                return;
            }

            JSONArray packages = json.getJSONArray("packages");
            // Each package entry has its own try, so a malformed entry skips only itself.
            for (int i = 0; i < packages.length(); ++i) {
                try {
                    JSONObject jsonObject = packages.getJSONObject(i);
                    // Entries without an "id" get their 1-based position, so the third entry
                    // becomes package 3.
                    int id = 0;
                    if (jsonObject.has("id")) {
                        id = jsonObject.getInt("id");
                    } else {
                        id = i + 1;
                    }
                    LessonPackage pkg = LessonPackage.get(id, courseId, advancedCourseId);
                    float pkgVersion = (float) jsonObject.getDouble("version");
                    int packStartIndex = jsonObject.getInt("start");
                    int packEndIndex = jsonObject.getInt("end");
                    boolean showNotification = jsonObject.getBoolean("show_notification");
                    boolean requiresForceUpdate = jsonObject.getBoolean("force_update");
                    // An existing row changes only when the server version is higher; otherwise
                    // its start and end lessons stay as stored. An unknown id is inserted as a new
                    // row.
                    if (pkg != null) {
                        if (pkgVersion > pkg.getAvailableVersion()) {
                            pkg.setAvailableVersion(pkgVersion);
                            pkg.setStartLesson(packStartIndex);
                            pkg.setEndLesson(packEndIndex);
                            pkg.setShowNotificationOnDownload(showNotification);
                            pkg.setRequiresForceUpdate(requiresForceUpdate);
                            LessonPackage.update(pkg);
                        }
                    } else {
                        LessonPackage.add(id, courseId, packStartIndex, packEndIndex, 0, pkgVersion, showNotification, requiresForceUpdate, advancedCourseId);
                    }
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(TAG_ADV_LESSONS, e);
                    }
                }
            }

            JSONArray data = json.getJSONArray("data");
            Log.i(TAG_ADV_LESSONS, "lesson-json: add lessons courseId = " + courseId + " advancedCourseId = " + advancedCourseId);
            Lesson.updateLessons(courseId, advancedCourseId, data, false);
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(TAG_ADV_LESSONS, t);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        // A purchased course queues its packages that need downloading and starts the first; any
        // other outcome stops the service.
        if (isCoursePurchased) {
            generateQueue(courseId, advancedCourseId);
            startNextPackage();
        } else {
            stopForeground(true);
            stopSelf();
        }
    }

    @Override
    public CADownload getDownload(LessonPackage lp) {
        if (downloads.indexOf(new DownloadEntry(lp, null)) >= 0) {
            return downloads.get(downloads.indexOf(new DownloadEntry(lp, null))).download;
        }
        return null;
    }

    /**
     * Uses the same fetch-save-parse pattern as downloadPackagesList for the snippet JSON, and
     * never stops the service itself. A missing "version" or "imagesVersion" reads as 1. Icon
     * downloads are enqueued when the image version is newer. Snippet rows are rewritten only when
     * the snippet version is newer, and nothing is done when no PremiumCourse exists for the id.
     */
    public final void downloadSnippetList(final int courseId, final int advancedCourseId) {
        FileOutputStream fos = null;
        InputStream in = null;

        Log.i(TAG_ADV_LESSONS, "downloadSnippetList: " + courseId + "; " + advancedCourseId);
        try {
            Defaults defaults = Defaults.getInstance(getApplicationContext());
            String fileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_snippet_details.json";
            String downloadPath = TaskBulkDownloader.BASE_PATH + advancedCourseId + "/" + fileName;
            String path = getFilesDir() + "/Downloadable Lessons/" + advancedCourseId + "/" + fileName;

            if (!CAUtility.isUrlAvaialable(downloadPath)) {
                String fileName2 = CAAdvancedCourses.getFromLanguage(advancedCourseId) + "_to_" + CAAdvancedCourses.getToLanguage(advancedCourseId) + "_snippet_details.json";
                downloadPath = TaskBulkDownloader.BASE_PATH + advancedCourseId + "/" + fileName2;
            }

            Log.i(TAG_ADV_LESSONS, "downloadSnippetList: downloadPath" + downloadPath);
            // download the json file
            URL url = new URL(downloadPath);
            URLConnection urlConnection = url.openConnection();

            // download the file
            in = urlConnection.getInputStream();
            File destinationFile = new File(path);
            (destinationFile.getParentFile()).mkdirs();
            if (!destinationFile.exists()) {
                destinationFile.createNewFile();
            }
            fos = new FileOutputStream(destinationFile);

            byte[] buffer = new byte[4096];
            int length;

            while ((length = in.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
            fos.close();
            in.close();

            JSONObject json = new JSONObject(CAUtility.readFile(this, path));
            Log.i(TAG_ADV_LESSONS, "snippet-json: " + json.optDouble("version", 1) + "; " + json);
            float version = (float) json.optDouble("version", 1);
            PremiumCourse course = PremiumCourse.get(advancedCourseId);
            if (course != null) {
                float olderV = course.getSnippetVersion();
                float iconVersion = course.getIconVersion();
                float iconOtherVersion = (float) json.optDouble("imagesVersion", 1.0);

                // With a stored icon version of 1 and "imagesVersion" 2, the icon worker is
                // enqueued with the course ids and the new version. The icon version is not saved
                // here.
                if (iconOtherVersion > iconVersion) {
                    Intent iconIntent = new Intent();
                    iconIntent.putExtra("COURSE_ID", courseId);
                    iconIntent.putExtra("ADV_COURSE_ID", advancedCourseId);
                    iconIntent.putExtra("VERSION", iconOtherVersion);

                    CAAdvancedCourseIconsDownloader.enqueueWork(getApplicationContext(), iconIntent);
                }
                Log.i(TAG_ADV_LESSONS, "snippet-json: " + version + "; olderV = " + olderV + " version = " + version);
                if (version > olderV) {
                    JSONArray data = json.getJSONArray("data");
                    // A bad field throws out of the loop to the outer catch, before the snippet
                    // version is saved, so the next run processes the whole list again.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = data.getJSONObject(i);
                        Snippet snippet = new Snippet();
                        snippet.id = jsonObject.getInt("id");
                        snippet.courseId = courseId;
                        snippet.advancedCourseId = advancedCourseId;
                        snippet.title = jsonObject.getString("title");
                        snippet.desc = jsonObject.getString("desc");
                        snippet.largeImage = jsonObject.optString("largeImage", "");
                        snippet.smallImage = jsonObject.optString("smallImage", "");
                        snippet.position = jsonObject.getInt("position");
                        snippet.type = jsonObject.getString("type");
                        snippet.json = jsonObject;
                        long ret = snippet.update(null);
                        Log.i(TAG_ADV_LESSONS, "snippet-update: " + ret + "; " + snippet);
                    }
                    // Saved only after every snippet is written; the int cast truncates, as with
                    // the lesson version.
                    course.setSnippetVersion((int) version);
                    PremiumCourse.updateCourse(course);
                }
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(TAG_ADV_LESSONS, t);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Appends, in the order returned by LessonPackage.get, each package that needs downloading and
     * is neither queued nor in flight. The queue check uses LessonPackage equality and the
     * in-flight check uses DownloadEntry equality. After onDestroy both lists are null, so nothing
     * is added.
     */
    public final void generateQueue(int courseId, int advancedCourseId) {
        ArrayList<LessonPackage> allPackages = LessonPackage.get(courseId, advancedCourseId);
        Log.i(TAG_ADV_LESSONS, "generateQueue: " + allPackages.size());
        for (int i = 0; i < allPackages.size(); ++i) {
            if (allPackages.get(i).requiresDownload(this)
                    && pendingPackages != null
                    && !pendingPackages.contains(allPackages.get(i))
                    && downloads != null
                    && !downloads.contains(new DownloadEntry(allPackages.get(i), null))) {
                pendingPackages.add(allPackages.get(i));
            }
        }
    }

    /**
     * Posts or refreshes a notification for a package and returns its id, or -1 when there is no
     * download, no content intent, or the id is not positive. The id is start plus end lesson;
     * lessons 26 to 50 give 76. A package therefore reuses one id, and its finish notification
     * replaces its start notification.
     */
    public final int buildDownloadNotification(CADownload download, LessonPackage lp) {
        int notificationId = -1;
        if (download == null || download.getNotificationContentIntent() == null) {
            return notificationId;
        }

        notificationId = lp.getStartLesson() + lp.getEndLesson();

        PendingIntent pIntent = download.getNotificationContentIntent();
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        //Create Notification
        String notificationTitle = download.getTitle();
        // Only an empty string triggers these fallbacks; a null title or description is left as
        // is.
        if ("".equals(notificationTitle)) {
            notificationTitle = getString(R.string.app_name);
        }
        String notificationText = download.getDescription();
        if ("".equals(notificationText)) {
            notificationText = download.getDownloadPath();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Other")
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setColor(ContextCompat.getColor(this, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(bm)
                .setContentIntent(pIntent)
                .setLights(Color.GREEN, 1000, 1000);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationId > 0) {
            // Will display the notification in the notification bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later a notification needs a channel, so the "Other" channel
                // used by the builder is created before notify.
                NotificationChannel notificationChannel = CAUtility.notificationChannel("Other", "Other", "Lingua Nova helpline");
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(notificationId, builder.build());
            return notificationId;
        }
        return -1;
    }

    /**
     * Creates the task and executes it on the main thread through the handler.
     * THREAD_POOL_EXECUTOR lets the task run on the pool rather than on AsyncTask's default serial
     * executor.
     */
    public final void startDownload(final CADownload download, final LessonPackage lessonPackage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                download.setDownloader(new PackageDownloadTask(lessonPackage));
                download.getDownloader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, download);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Uses the same foreground id 1 as onCreate and onStartCommand, so repeated calls update
        // one notification.
        if (CAUtility.isOreo()) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }

        return binder;
    }


    /**
     * Runs once on a plain thread started by onCreate, so the renames and the network fetches stay
     * off the main thread. If no "interview_prep" course exists, it does nothing. Errors are
     * printed only in debug mode.
     */
    public Runnable startupTask = new Runnable() {
        @Override
        public void run() {
            try {
                PremiumCourse course1 = PremiumCourse.get("interview_prep");
                if (course1 != null) {
                    Defaults defaults = Defaults.getInstance(getApplicationContext());
                    renameLegacyFile("_article_details.json", defaults, course1.getOrganisationId());
                    renameLegacyFile("_audio_details.json", defaults, course1.getOrganisationId());
                    renameLegacyFile("_conversation_details.json", defaults, course1.getOrganisationId());
                    renameLegacyFile("_video_details.json", defaults, course1.getOrganisationId());
                    renameLegacyFile("_conversation.json", defaults, course1.getOrganisationId());
                    renameLegacyFile("_snippet_details.json", defaults, course1.getOrganisationId());
                    renameLegacyFile("_lesson_details.json", defaults, course1.getOrganisationId());
                    renameLegacyFile("_L1_to_L25.zip", defaults, course1.getOrganisationId());
                    renameLegacyFile("_L26_to_L50.zip", defaults, course1.getOrganisationId());
                    renameLegacyFile("_L51_to_L100.zip", defaults, course1.getOrganisationId());
                    renameLegacyFile("_L101_to_L127.zip", defaults, course1.getOrganisationId());
                    renameLegacyFile("_lesson_images_4.0", defaults, course1.getOrganisationId());
                    // Ends the startup work by either queueing downloads or stopping the service.
                    downloadPackagesList(course1.getCourseId(), course1.getOrganisationId());
                }
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(TAG_ADV_LESSONS, t);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // On Oreo and later a service started in the foreground must call startForeground
        // promptly, so it is called before anything else.
        if (CAUtility.isOreo()) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }

        if (CAUtility.isConnectedToInternet(this)) {
            activeService = this;
            handler = new Handler(getMainLooper());

            Thread thread = new Thread(startupTask);
            thread.start();
        } else {
            stopForeground(true);
            stopSelf();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (CAUtility.isOreo()) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent; onCreate then runs the startup work again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        Log.i("InterviewTesting", "ondestroy called");
        // Nulling the lists makes later generateQueue calls add nothing and makes onPostExecute
        // skip its removal; startNextPackage then stops the service.
        pendingPackages = null;
        downloads = null;
        startupTask = null;
        super.onDestroy();
        activeService = null;
    }

    @Override
    public synchronized boolean startDownloadingPackage(LessonPackage lp, Defaults defaults, CADownloadService.DownloadStateListener downloadStateListener) {
        if (downloads.contains(new DownloadEntry(lp, null))) {
            Log.i(TAG_ADV_LESSONS, "startDownloadingPackage-exists: " + lp);
            return false;
        } else {
            Log.i(TAG_ADV_LESSONS, "startDownloadingPackage-downloading: " + lp);
        }

        String fileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_L" + lp.getStartLesson() + "_to_L" + lp.getEndLesson() + ".zip";
        String path = "/Downloadable Lessons/" + lp.getOrganization() + "/" + fileName;
        String downloadPath = TaskBulkDownloader.BASE_PATH + lp.getOrganization() + "/" + fileName;

        Log.i("InterviewTesting", "package = " + downloadPath);

        if (!CAUtility.isUrlAvaialable(downloadPath)) {
            String fileName1 = CAAdvancedCourses.getFromLanguage(lp.getOrganization()) + "_to_" + CAAdvancedCourses.getToLanguage(lp.getOrganization()) + "_L" + lp.getStartLesson() + "_to_L" + lp.getEndLesson() + ".zip";
            downloadPath = TaskBulkDownloader.BASE_PATH + lp.getOrganization() + "/" + fileName1;
            Log.i("InterviewTesting", "2. package = " + downloadPath);
        }

        CADownload download = new CADownload(this, downloadPath, path);
        download.setDownloadListener(downloadStateListener);

        // Moves the package from the queue to the in-flight list under the method's lock, before
        // the task is posted, so generateQueue and startNextPackage cannot pick it again.
        pendingPackages.remove(lp);
        downloads.add(new DownloadEntry(lp, download));
        startDownload(download, lp);

        return true;
    }

    public boolean isDownloadingPackage(LessonPackage lp) {
        return downloads.contains(new DownloadEntry(lp, null));
    }

    public class ServiceBinder extends ContentDownloader.ServiceBinder {
        @Override
        public CAAdvancedContentDownloader getService() {
            return CAAdvancedContentDownloader.this;
        }
    }


    /**
     * Equality looks only at lessonPackage, so an entry built with a null download matches the
     * real entry in contains, indexOf and remove.
     */
    public class DownloadEntry {
        public CADownload download;
        public LessonPackage lessonPackage;

        public DownloadEntry(LessonPackage lessonPackage, CADownload download) {
            this.lessonPackage = lessonPackage;
            this.download = download;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DownloadEntry) {
                return ((DownloadEntry) obj).lessonPackage.equals(lessonPackage);
            }
            return super.equals(obj);
        }
    }

    /**
     * Downloads one package zip and installs it. Progress runs from 0 to 75 while bytes arrive,
     * then from about 76.8 to 98.2 in steps during installation, and ends at 100. Listener
     * callbacks are always posted to the main thread.
     */
    public class PackageDownloadTask extends AsyncTask<CADownload, Float, Boolean> {
        public Handler handler;
        public CADownload download;
        public LessonPackage lessonPackage;
        public float progress;
        /**
         * Captured at construction because installPackage clears the package's
         * showNotificationOnDownload before onPostExecute reads it.
         */
        private boolean notifyOnFinish;

        public PackageDownloadTask(LessonPackage lp) {
            this.lessonPackage = lp;
            this.notifyOnFinish = lp.showNotificationOnDownload();
        }

        /**
         * Called last in onPostExecute to drop references to the finished download and package.
         */
        public final void reset() {
            download = null;
            handler = null;
            progress = 0;
            lessonPackage = null;
        }

        @Override
        public void onPreExecute() {
            // Bound to the main looper, so every listener callback posted through it runs on the
            // main thread.
            handler = new Handler(Looper.getMainLooper());
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(CADownload... params) {
            InputStream in = null;
            FileOutputStream out = null;

            download = params[0];
            try {
                // The start notification uses the same id that onPostExecute later reuses.
                download.setNotificationId(showDownloadNotification(CAAdvancedContentDownloader.this, download, lessonPackage));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (download.getDownloadListener() != null) {
                            download.getDownloadListener().onDownloadStarted();
                        }
                    }
                });

                in = download.getInputStream();
                out = download.getOutputStream();

                int count;
                byte[] data = new byte[4096];

                long total = 0;
                Float nextProgress;

                // A reported size of 10240 bytes or less, including zero or negative, is treated
                // as a network failure before any byte is read. Returning false still leads to
                // onPostExecute, which advances the queue.
                if (download.getDownloadSize() <= 10240) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (download.getDownloadListener() != null) {
                                download.getDownloadListener().onDownloadFailed(new RuntimeException("STATE_FAIL_NETWORK"));
                            }
                        }
                    });
                    return false;
                }

                // Also stops when the task is cancelled.
                while ((count = in.read(data)) > 0 && !isCancelled()) {
                    out.write(data, 0, count);
                    total += count;
                    download.setDownloadedSize(total);
                    // The expression uses long arithmetic before the cast, so it yields whole
                    // steps: 5,000,000 of 10,000,000 bytes gives 37. The listener hears only
                    // advances of at least one point.
                    nextProgress = (float) (75 * total / download.getDownloadSize());
                    if (nextProgress - progress >= 1) {
                        progress = nextProgress;
                        // Called directly instead of through publishProgress; onProgressUpdate
                        // posts to the main handler itself.
                        onProgressUpdate(progress);
                    }
                }

                out.flush();

                // A transfer of 10240 bytes or less counts as failed even when the reported size
                // was larger.
                if (total <= 10240) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (download.getDownloadListener() != null) {
                                download.getDownloadListener().onDownloadFailed(new RuntimeException("STATE_FAIL_NETWORK"));
                            }
                        }
                    });
                    return false;
                }

                // Unzipping and database updates run here on the pool thread, and an exception
                // from them reaches the catch below.
                installPackage(lessonPackage);
                return true;
            } catch (final Throwable error) {
                try {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(TAG_ADV_LESSONS, error);
                        Log.i(TAG_ADV_LESSONS, "download-failed: " + download.getDownloadPath());
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (download.getDownloadListener() != null) {
                                download.getDownloadListener().onDownloadFailed(error);
                            }
                        }
                    });
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {

                    }
                }
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {

                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (CAUtility.isDebugModeOn) {
                Log.i(TAG_ADV_LESSONS, "downloaded: " + download.getDownloadPath());
            }

            if (downloads != null) {
                downloads.remove(new DownloadEntry(lessonPackage, null));
            }

            if (notifyOnFinish) {
                showDownloadNotification(CAAdvancedContentDownloader.this, download, lessonPackage);
            }

            final CADownloadService.DownloadStateListener listener = download.getDownloadListener();

            if (listener != null && result) {
                listener.onDownloadFinished(download);
            }

            if (download.getDownloadedBroadcastIntent() != null) {
                sendBroadcast(download.getDownloadedBroadcastIntent());
            }

            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
            Intent intent = new Intent("ACTION_REFRESH_LIST");
            // Reads lessonPackage, so it must run before reset clears it.
            intent.putExtra("EXTRA_ORG", lessonPackage.getOrganization());
            broadcaster.sendBroadcast(intent);

            reset();
            if (CAUtility.isDebugModeOn) {
                Log.i(TAG_ADV_LESSONS, "<========================== End ==========================>");
            }

            // A new thread keeps startNextPackage, which reaches the URL check in
            // startDownloadingPackage, off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    advanceQueue(CAAdvancedContentDownloader.this);
                }
            }).start();

            super.onPostExecute(result);
        }

        @Override
        public void onProgressUpdate(final Float... values) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CADownloadService.DownloadStateListener listener = download.getDownloadListener();
                    if (listener != null) {
                        listener.onDownloadProgressUpdate(values[0]);
                    }
                }
            });
            super.onProgressUpdate(values);
        }

        /**
         * Rebuilds the local zip name from Defaults exactly as startDownloadingPackage did,
         * whichever server name was fetched. It unzips the archive into the course folder and
         * refreshes the lessons. It renames the extracted legacy JSON files, then records the
         * package as current.
         */
        public final void installPackage(LessonPackage lp) {
            Defaults defaults = Defaults.getInstance(getApplicationContext());
            String fileName = defaults.fromLanguage.toLowerCase(Locale.US).toLowerCase() + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_L" + lp.getStartLesson() + "_to_L" + lp.getEndLesson() + ".zip";
            String packagePath = getFilesDir() + "/Downloadable Lessons/" + lp.getOrganization() + "/" + fileName;

            FileUnzipper unzipper = new FileUnzipper(packagePath, getFilesDir() + "/Downloadable Lessons/" + lp.getOrganization() + "/", false);

            Random verifyRandom = new Random();
            // nextInt(5)+1 adds 0.1 to 0.5 and nextInt(9) adds 0 to 0.08, so this lands between
            // 76.80 and 77.28.
            Float verifiedProgress = 76.7f + (verifyRandom.nextInt(5) + 1) * 0.1f + verifyRandom.nextInt(9) * 0.01f;

            onProgressUpdate(verifiedProgress);

            if (CAUtility.isDebugModeOn) {
                Log.d("Advanced", "unzipping: " + download.getDownloadPath() + "; " + packagePath + "; " + getFilesDir() + "/Downloadable Lessons/" + lp.getOrganization() + "/");
            }

            //Start pretending that we are making progress
            Thread progressTask = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Ticks every 750 ms, starting at 77.63 and rising by 0.10 to 0.58 per tick.
                    // It stops once the next value would pass 95, or when an interrupt breaks the
                    // sleep and the exception is caught.
                    float slowProgress = 0.13f;
                    try {
                        for (; ; ) {
                            Thread.sleep(750);
                            Float nextProgress = 77.5f + slowProgress;
                            if (nextProgress <= 95.0f) {
                                onProgressUpdate(nextProgress);
                                Random random = new Random();
                                slowProgress += (random.nextInt(5) + 1) * 0.1f + random.nextInt(9) * 0.01f;
                            } else {
                                break;
                            }
                        }
                    } catch (Throwable t) {

                    }
                }
            });
            progressTask.start();

            //Unzip the file
            try {
                unzipper.unzip();
            } finally {
                // Interrupting in finally stops the ticker even when unzip throws; the exception
                // then propagates to doInBackground's catch.
                progressTask.interrupt();
            }
            if (CAUtility.isDebugModeOn) {
                Log.i("Advanced", "unzipped: " + download.getDownloadPath() + "; " + packagePath + "; " + getFilesDir() + "/Downloadable Lessons/" + lp.getOrganization() + "/");
            }
            progressTask.interrupt();

            Random random = new Random();
            // Lands between 95.10 and 95.58, above the ticker's 95 ceiling.
            Float nextProgress = 95.0f + (random.nextInt(5) + 1) * 0.1f + random.nextInt(9) * 0.01f;
            onProgressUpdate(nextProgress);

            if (CAUtility.isDebugModeOn) {
                Log.i(TAG_ADV_LESSONS, "updating-lessons: " + download.getDownloadPath());
            }
            // Runs only after unzipping has finished.
            Lesson.updateLessons(lp.getCourseId(), lp.getOrganization());
            try {
                // Each rename acts only when the old-named file exists; any exception is printed
                // in debug mode only and does not fail the install.
                renameLegacyFile("_article_details.json", defaults, lp.getOrganization());
                renameLegacyFile("_audio_details.json", defaults, lp.getOrganization());
                renameLegacyFile("_conversation_details.json", defaults, lp.getOrganization());
                renameLegacyFile("_video_details.json", defaults, lp.getOrganization());
                renameLegacyFile("_conversation.json", defaults, lp.getOrganization());
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            if (CAUtility.isDebugModeOn) {
                Log.i(TAG_ADV_LESSONS, "updated-lessons: " + download.getDownloadPath());
            }

            random = new Random();
            // Lands between 97.70 and 98.18.
            nextProgress = 97.6f + (random.nextInt(5) + 1) * 0.1f + random.nextInt(9) * 0.01f;
            onProgressUpdate(nextProgress);

            if (CAUtility.isDebugModeOn) {
                Log.i(TAG_ADV_LESSONS, "updating-package: " + download.getDownloadPath());
            }
            // Marks the available version as installed and clears both flags; notifyOnFinish was
            // already captured, so the finish notification is unaffected.
            lp.setCurrentVersion(lp.getAvailableVersion());
            lp.setShowNotificationOnDownload(false);
            lp.setRequiresForceUpdate(false);
            LessonPackage.update(lp);
            if (CAUtility.isDebugModeOn) {
                Log.i(TAG_ADV_LESSONS, "updated-package: " + download.getDownloadPath());
            }
            onProgressUpdate(100f);
        }
    }
}
