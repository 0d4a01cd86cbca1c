/*
 * Keeps a course's downloadable lesson packages current, running as an Android service that can
 * enter the foreground. When it is created with a network connection, a worker thread fetches a
 * lesson-details JSON file and writes newer package versions and lesson data to the database. The
 * main thread then queues each package that needs downloading and starts the one at the head of
 * the queue. Each package zip is fetched and unzipped by a DownloadTask on the thread pool, which
 * reports progress to the download's listener through a main-thread handler and, when finished,
 * calls checkForNextPackageDownload to move on. Once the queue is empty and nothing is active, the
 * service records the new version, triggers dictionary and game fetching if every package below
 * lesson 400 is downloaded, and stops itself.
 */
package com.SyleNex.download.content;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.download.DictionaryDownloadService;
import com.SyleNex.practice.speedgame.GameFetchService;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAContentDownloader extends ContentDownloader {
    /**
     * Set in onCreate only when the device is online, and cleared in onDestroy, so cancelDownloads
     * can reach the live service; it is null at other times.
     */
    public static CAContentDownloader runningInstance;
    /**
     * Held as a string and compared against "true"; onStartCommand sets it from the intent extra.
     * When it is "true", packages starting at lesson 400 or later are neither queued nor started.
     */
    public String conditionalDownload = "false";
    public final IBinder binder = new ServiceBinder();
    /**
     * Packages that have a running DownloadTask. Lookups use ActiveDownload equality, which
     * compares only the package, so a probe built with a null download finds the real entry.
     */
    public List<ActiveDownload> activeDownloads = new ArrayList<>();
    /**
     * Packages waiting to download. enqueuePendingPackages fills it, and startDownloadingPackage
     * removes the head when checkForNextPackageDownload starts it.
     */
    public List<LessonPackage> pendingPackages = new ArrayList<>();
    /**
     * Main-looper handler created in onCreate before the fetch thread starts, because
     * downloadLessonDetails posts its queueing step here from its finally block.
     */
    public Handler handler;
    /**
     * Version read from the fetched details file. It is saved as LESSON_DETAILS_VERSION only once
     * all packages are downloaded, so an interrupted run fetches and queues again next time.
     */
    public float latestVersion;
    /**
     * Comes from the start intent and is written under "lesson_details" in VERSION_JSON_DATA when
     * everything is downloaded; it stays 0 if no extra was given.
     */
    public int lessonDetailsVersion;
    
    /**
     * Runs the details fetch off the main thread, since the fetch does network and file I/O.
     */
    public Runnable downloadLessonDetailsTask = new Runnable() {
        @Override
        public void run() {
            downloadLessonDetails();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        CALogUtility.i("ContentTesting", "oncreate called");

        // On Oreo and later a started service must enter the foreground promptly. Notification id
        // 1 is shared with onStartCommand, so repeated calls update the same notification.
        if (CAUtility.isOreo()) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }

        // Without a connection nothing is fetched and the service stops at once, leaving
        // runningInstance and handler null.
        if(CAUtility.isConnectedToInternet(this)) {
            runningInstance = this;
            handler = new Handler(getMainLooper());
            Thread downloadingThread = new Thread(downloadLessonDetailsTask);
            downloadingThread.start();
            CALogUtility.i("ContentTesting", "Thread started");

            if (CAUtility.isOreo() && "true".equalsIgnoreCase(conditionalDownload)) {
                CALogUtility.i("ContentTesting", "Service stop 1");
                stopForeground(true);
                stopSelf();
            }
        } else {
            CALogUtility.i("ContentTesting", "Service stop 2");
            stopForeground(true);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        runningInstance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Uses the same id-1 foreground notification as onCreate, because on Oreo and later each
        // start request must call startForeground again.
        if (CAUtility.isOreo()) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }

        // A null intent, which the system passes when it restarts a sticky service, throws here
        // and is swallowed, so the fields keep their previous values.
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                this.conditionalDownload = bundle.getString("conditionalDownload", "false");
                // getInt returns 0 when the key is absent.
                this.lessonDetailsVersion = bundle.getInt("lesson_details_version");
            }
            CALogUtility.i("ContentTesting", "conditionalDownload = " + conditionalDownload + ", lessonDetailsVersion = " + lessonDetailsVersion);
            // handler is non-null only if onCreate saw a connection and started the fetch thread,
            // so this stop applies to a service that has already begun work.
            if (CAUtility.isOreo() && "true".equalsIgnoreCase(conditionalDownload) && handler != null) {
                stopForeground(true);
                stopSelf();
                CALogUtility.i("ContentTesting", "Service stop 3");
            }
            CALogUtility.d("ContentTesting","onSTrtComm: " +conditionalDownload);

        } catch (Exception e) {
        }
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart is where the null-intent case above comes from.
        return START_STICKY;
    }
    
    /**
     * Runs on the worker thread started in onCreate. It downloads the details file, stops the
     * service if the file's version is not newer than the stored one, and otherwise merges package
     * and lesson data into the database. On every outcome the finally block posts the queue step
     * to the main thread.
     */
    public final void downloadLessonDetails() {
        CAUtility.downloadSnippetJSON(getApplicationContext());
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        // For fromLanguage "English" and toLanguage "Hindi" the name is
        // english_to_hindi_lesson_details.json. Locale.US keeps the lowercasing the same whatever
        // the device locale is.
        String fileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lesson_details.json";
        String sourceUrl = TaskBulkDownloader.BASE_PATH + fileName;
        String destinationFile = getFilesDir() + "/" + "Downloadable Lessons" + "/" + fileName;
        InputStream input = null;
        FileOutputStream output = null;

        try {
            input = new URL(CAServerInterface.target(sourceUrl)).openConnection().getInputStream();
            File destination = new File(destinationFile);
            // Creates the Downloadable Lessons folder under the app files directory on first use;
            // later runs overwrite the file, because FileOutputStream truncates it.
            destination.getParentFile().mkdirs();
            if (!destination.exists()) {
                destination.createNewFile();
            }

            output = new FileOutputStream(destination);
            byte[] buffer = new byte[1024 * 4];
            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            output.flush();
            // The streams are closed before the file is read back so the whole content is on disk.
            output.close();
            input.close();

            JSONObject details = new JSONObject(CAUtility.readFile(this, destinationFile));
            latestVersion = (float) details.getDouble("version");
            // The default of 1.0 applies before any version has been saved, so a details file with
            // version 1.0 or lower is treated as already applied.
            float olderVersion = Preferences.get(this, "LESSON_DETAILS_VERSION", 1.0f);
            CALogUtility.i("ContentTesting", "version = " + latestVersion + ", olderV = " + olderVersion);

            // For example, stored 2.0 and fetched 2.0 stops the service and returns. Returning
            // still runs the finally block, so the queue step is posted on this path too.
            if (latestVersion <= olderVersion) {
                stopForeground(true);
                stopSelf();
                CALogUtility.i("ContentTesting", "Service stop 4");

                return;
            }

            JSONArray packageDetails = details.getJSONArray("packages");
            // Each entry is handled on its own: a JSONException in one entry, such as a missing
            // "start", skips only that entry.
            for (int i = 0; i < packageDetails.length(); i++) {
                try {
                    JSONObject pack = packageDetails.getJSONObject(i);
                    int id = 0;
                    if (pack.has("id")) {
                        id = pack.getInt("id");
                    } else {
                        // Without an "id" the position supplies it: the third entry (i = 2) gets
                        // id 3.
                        id = i + 1;
                    }
                    LessonPackage installedPackage = LessonPackage.get(id, defaults.courseId, 0);
                    // The version is read with getDouble, so a fractional value such as 2.5 is
                    // kept as 2.5.
                    float version = (float) pack.getDouble("version");
                    int start = pack.getInt("start");
                    int end = pack.getInt("end");
                    boolean showNotification = pack.getBoolean("show_notification");
                    boolean forceUpdate = pack.getBoolean("force_update");

                    if (installedPackage != null) {
                        // An existing row changes only when the file offers a higher version. With
                        // installed 2.0 and file 2.5 the range and flags are replaced; with file
                        // 2.0 the row is left as it is.
                        if (version > installedPackage.getAvailableVersion()) {
                            installedPackage.setAvailableVersion(version);
                            installedPackage.setStartLesson(start);
                            installedPackage.setEndLesson(end);
                            installedPackage.setShowNotificationOnDownload(showNotification);
                            installedPackage.setRequiresForceUpdate(forceUpdate);
                            LessonPackage.update(installedPackage);
                        }
                    } else {
                        // Packages not yet in the database are inserted with the file's range,
                        // version and flags.
                        LessonPackage.add(id, defaults.courseId, start, end, 0, version, showNotification, forceUpdate, 0);
                    }
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }

            // Lesson and test-out data come from the "data" array. If the array is missing it
            // throws and is caught below, after the package changes are already saved.
            JSONArray lessons = details.getJSONArray("data");
            Lesson.updateLessons(defaults.courseId, 0, lessons, false);
            Testout.updateTestouts(lessons, 0);
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignore) {
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ignore) {
            }

            // Queueing and starting run on the main looper. This happens on every outcome,
            // including the early return and failures, using whatever package rows the database
            // holds at that point.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CALogUtility.i("ContentTesting", "generate queue");
                    enqueuePendingPackages();
                    checkForNextPackageDownload();
                }
            });
        }
    }

    @Override
    public synchronized boolean startDownloadingPackage(LessonPackage lessonPackage, Defaults defaults, CADownloadService.DownloadStateListener downloadStateListener) {
        CALogUtility.d("ContentTesting", "Inside startDownloadingPackage "+conditionalDownload + " ; "+ lessonPackage.getStartLesson());

        if (activeDownloads != null && !activeDownloads.contains(new ActiveDownload(lessonPackage, null))) {
            if(conditionalDownload.equals("true")) {
                int startLesson = lessonPackage.getStartLesson();
                CALogUtility.d("ContentTesting", "Inside startDownloadingPackage startLesson "+startLesson);

                if (startLesson >= 400) {
                    return false;
                }
            }
            // English to Hindi for lessons 1 to 25 gives english_to_hindi_L1_to_L25.zip, fetched
            // from BASE_PATH and stored under Downloadable Lessons; unzipAndUpdateLessons rebuilds
            // the same name.
            String fileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_L" + lessonPackage.getStartLesson() + "_to_L" + lessonPackage.getEndLesson() + ".zip";
            String sourceUrl = TaskBulkDownloader.BASE_PATH + fileName;
            String localFile = "/Downloadable Lessons" + "/" + fileName;
            CADownload download = new CADownload(CAContentDownloader.this, sourceUrl, localFile);
            download.setDownloadListener(downloadStateListener);
            // Moving the package from pending to active before the task runs stops
            // checkForNextPackageDownload from starting it twice.
            pendingPackages.remove(lessonPackage);
            activeDownloads.add(new ActiveDownload(lessonPackage, download));
            executeDownload(download, lessonPackage);
            return true;
        }

        return false;
    }

    /**
     * Called after the details step and after each task finishes. Each call starts at most one
     * package, the head of the queue. With the queue empty and no active download, it runs the
     * completion step and stops the service.
     */
    public final synchronized void checkForNextPackageDownload() {
        CALogUtility.i("ContentTesting","checkForNextPackageDownload called queue size = "+ (pendingPackages!= null?pendingPackages.size():"null"));

        Defaults defaults = Defaults.getInstance(getApplicationContext());
        // start the next queued package, or finish up once nothing is downloading
        if (pendingPackages != null && pendingPackages.size() >= 1) {
            CALogUtility.d("ContentTesting","ifffffff: "+pendingPackages.get(0).toString());

            startDownloadingPackage(pendingPackages.get(0), defaults, null);
        } else if (activeDownloads != null && activeDownloads.size() == 0) {
            ArrayList<LessonPackage> packs = LessonPackage.get(defaults.courseId.intValue(), 0);
            CALogUtility.d("ContentTesting","packs size is "+packs.size());
            boolean isDownloadedAllPackages = true;
            if(packs.size() > 0) {
                for (int i = 0; i < packs.size(); i++) {
                    CALogUtility.d("ContentTesting","packs  is "+packs.get(i).toString());
                    // Packages starting at lesson 400 or later are left out of the completeness
                    // check in both modes.
                    if (packs.get(i).getStartLesson() < 400) {
                        if (packs.get(i).requiresDownload(CAContentDownloader.this)) {
                            isDownloadedAllPackages = false;
                        }
                    }
                }
                CALogUtility.d("ContentTesting","isDownloadedAllPackages is "+isDownloadedAllPackages);
                if(isDownloadedAllPackages){
                    // Completion step: sets the flag that lets the dictionary download, enqueues
                    // DictionaryDownloadService, asks lists to refresh, and saves latestVersion so
                    // a later fetch of the same version stops early.
                    Preferences.put(getApplicationContext(), "ALL_LESSONS_UNZIPPED_START_DOWNLOADING_DICTIONARY", true);
                    DictionaryDownloadService.enqueueWork(getApplicationContext(), new Intent().putExtra("calledFROM","newMain 2 "));
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_REFRESH_LIST").putExtra("EXTRA_ORG", 0));
                    Preferences.put(this, "LESSON_DETAILS_VERSION", latestVersion);
                    try {
                        // Merges into the stored version JSON so other keys survive; a stored
                        // string that isValidString rejects starts a fresh object. With
                        // lessonDetailsVersion 7, "lesson_details" becomes 7 next to the existing
                        // keys.
                        String versionsData = Preferences.get(getApplicationContext(), "VERSION_JSON_DATA", "");
                        JSONObject versionObject;
                        if (CAUtility.isValidString(versionsData)) {
                            versionObject = new JSONObject(versionsData);
                        } else {
                            versionObject = new JSONObject();
                        }
                        versionObject.put("lesson_details", lessonDetailsVersion);
                        Preferences.put(getApplicationContext(), "VERSION_JSON_DATA", versionObject.toString());
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    GameFetchService.enqueueWork(this,new Intent());
                }
            }
            // The service stops even when some packages still need downloading or the database has
            // none; an empty package list skips the completion step.
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Runs on the main thread after the details step. It adds, in database order, each package
     * that needs downloading and is neither queued nor active, so repeated calls do not add
     * duplicates.
     */
    public final void enqueuePendingPackages() {
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        ArrayList<LessonPackage> packs = LessonPackage.get(defaults.courseId.intValue(), 0);

        for (int i = 0; i < packs.size(); i++) {
            if (packs.get(i).requiresDownload(this) && pendingPackages != null && !pendingPackages.contains(packs.get(i)) && activeDownloads != null && !activeDownloads.contains(new ActiveDownload(packs.get(i), null))) {
                if(conditionalDownload.equals("true")) {
                    int startLesson = (packs.get(i)).getStartLesson();
                    CALogUtility.d("ContentTesting", "Inside generateQueue startLesson " + startLesson);

                    // In conditional mode only packages starting below lesson 400 are queued; a
                    // package for lessons 400 to 425 is skipped.
                    if (startLesson < 400) {
                        pendingPackages.add(packs.get(i));
                    }
                } else {
                    pendingPackages.add(packs.get(i));
                }
            }
        }
    }

    /**
     * Matches by package alone, since ActiveDownload equality ignores the download.
     */
    public boolean isDownloadingPackage(LessonPackage lessonPackage) {
        return activeDownloads.contains(new ActiveDownload(lessonPackage, null));
    }

    @Override
    public CADownload getDownload(LessonPackage lessonPackage) {
        // Returns the CADownload stored with the matching active entry, or null when no task is
        // running for the package.
        if (activeDownloads.indexOf(new ActiveDownload(lessonPackage, null)) >= 0) {
            return activeDownloads.get(activeDownloads.indexOf(new ActiveDownload(lessonPackage, null))).download;
        }

        return null;
    }

    /**
     * Stops the live service if there is one, and does nothing when no instance is running.
     */
    public static final void cancelDownloads() {
        if (runningInstance != null) {
            runningInstance.stopForeground(true);
            runningInstance.stopSelf();
        }
    }

    public final void executeDownload(CADownload download, LessonPackage lessonPackage) {
        download.setDownloader(new DownloadTask(lessonPackage));
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        download.getDownloader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, download);
    }

    public class ServiceBinder extends ContentDownloader.ServiceBinder {
        @Override
        public CAContentDownloader getService() {
            return CAContentDownloader.this;
        }
    }

    /**
     * One task per package: it downloads the zip while reporting 0 to 75 percent, unzips and
     * updates the database while reporting about 76 to 100, then hands off to the next package on
     * the main thread.
     */
    public class DownloadTask extends AsyncTask<CADownload, Float, Boolean> {
        public LessonPackage lessonPackage;
        public CADownload download;
        /**
         * Main-looper handler for listener callbacks; reset clears it after completion.
         */
        public Handler handler;
        /**
         * Last download percentage published; progress is published again only after it rises by
         * at least one point.
         */
        public float lastProgress = 0;
        private final boolean notifyOnFinish;

        public DownloadTask(LessonPackage lessonPackage) {
            this.lessonPackage = lessonPackage;
            this.notifyOnFinish = lessonPackage.showNotificationOnDownload();
        }

        @Override
        public void onPreExecute() {
            // Bound to the main looper explicitly, so callbacks posted from the background thread
            // run on the main thread whichever thread started the task.
            this.handler = new Handler(Looper.getMainLooper());
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(CADownload... cadDownload) {
            this.download = cadDownload[0];
            InputStream input = null;
            FileOutputStream output = null;
            try {
                if (CAUtility.isDebugModeOn) {
                    CALogUtility.i("SyleNex", "download-started: " + this.download.getDownloadPath());
                }
                // The notification id is the start lesson plus the end lesson, or -1 when no
                // notification was shown.
                this.download.setNotificationId(showDownloadNotification(this.download, lessonPackage));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (DownloadTask.this.download.getDownloadListener() != null) {
                            DownloadTask.this.download.getDownloadListener().onDownloadStarted();
                        }
                    }
                });

                input = this.download.getInputStream();
                output = this.download.getOutputStream();

                byte[] buffer = new byte[1024 * 4];
                long total = 0;
                int read = 0;
                float currentProgress = 0;
                if (CAUtility.isDebugModeOn) {
                    CALogUtility.i("SyleNex", "downloading: " + this.download.getDownloadPath());
                }
                // A reported size of 10240 bytes or less fails the download with a
                // STATE_FAIL_NETWORK error before anything is read.
                if (this.download.getDownloadSize() <= 10240) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DownloadTask.this.download.getDownloadListener() != null) {
                                DownloadTask.this.download.getDownloadListener().onDownloadFailed(new RuntimeException("STATE_FAIL_NETWORK"));
                            }
                        }
                    });
                    return false;
                }
                // Stops at end of stream or when the task is cancelled; a cancelled task still
                // flushes and goes on to the size check below.
                while ((read = input.read(buffer)) > 0 && !isCancelled()) {
                    output.write(buffer, 0, read);
                    total += read;

                    download.setDownloadedSize(total);
                    // Scales received bytes to 0 to 75 percent, leaving the rest of the range for
                    // the unzip and database steps; 40000 of 1000000 bytes gives 75 × 40000 /
                    // 1000000 = 3.
                    currentProgress = (75 * total / download.getDownloadSize());
                    // With lastProgress at 3, a value of 3.5 is not published but 4 is.
                    if ((currentProgress - lastProgress) >= 1) {
                        lastProgress = currentProgress;
                        publishProgress(currentProgress);
                    }
                }
                output.flush();

                // A body of 10240 bytes or less in total fails the same way, even if the reported
                // size was larger.
                if (total <= 10240) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DownloadTask.this.download.getDownloadListener() != null) {
                                DownloadTask.this.download.getDownloadListener().onDownloadFailed(new RuntimeException("STATE_FAIL_NETWORK"));
                            }
                        }
                    });
                    return false;
                }

                if (CAUtility.isDebugModeOn) {
                    CALogUtility.i("SyleNex", "processing: " + this.download.getDownloadPath());
                }
                // Runs on this background thread, so an exception from unzipping or the database
                // lands in the catch below.
                unzipAndUpdateLessons(lessonPackage);

                if (CAUtility.isDebugModeOn) {
                    CALogUtility.i("SyleNex", "processed: " + this.download.getDownloadPath());
                }
                return true;
            } catch (final Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
                if (CAUtility.isDebugModeOn) {
                    CALogUtility.i("SyleNex", "download-failed: " + this.download.getDownloadPath());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (DownloadTask.this.download.getDownloadListener() != null) {
                            DownloadTask.this.download.getDownloadListener().onDownloadFailed(e);
                        }
                    }
                });
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ignore) {
                }
            }

            return false;
        }

        /**
         * Unzips the package archive into Downloadable Lessons, refreshes its lessons in the
         * database and marks the package current, reporting progress from about 76.8 up to 100
         * along the way.
         */
        public final void unzipAndUpdateLessons(LessonPackage lessonPackage) {
            Defaults defaults = Defaults.getInstance(getApplicationContext());
            String unzipFile = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_L" + lessonPackage.getStartLesson() + "_to_L" + lessonPackage.getEndLesson() + ".zip";
            unzipFile = getFilesDir() + "/" + "Downloadable Lessons" + "/" + unzipFile;
            FileUnzipper unzipper = new FileUnzipper(unzipFile, getFilesDir() + "/" + "Downloadable Lessons" + "/", false);

            Random random = new Random();
            // 76.7 + 0.1 × (1 to 5) + 0.01 × (0 to 8) gives a value from 76.8 to 77.28. Calling
            // onProgressUpdate directly works because it only posts to the handler.
            this.onProgressUpdate(76.7f + (0.1f * (random.nextInt(5) + 1)) + (0.01f * random.nextInt(9)));
            if (CAUtility.isDebugModeOn) {
                CALogUtility.i("SyleNex", "unzipping: " + this.download.getDownloadPath());
            }
            // reports simulated progress while the archive is being unzipped
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        float lastProgress = 0.13f;
                        // Starts at 77.63 and adds 0.1 to 0.58 every 750 ms until the next value
                        // would pass 95, so the listener keeps seeing movement during a long
                        // unzip; an interrupt during the sleep ends the loop.
                        while (77.5f + lastProgress <= 95) {
                            Thread.sleep(750);
                            DownloadTask.this.onProgressUpdate(77.5f + lastProgress);

                            Random random = new Random();
                            lastProgress += (0.1f * (random.nextInt(5) + 1)) + (0.01f * random.nextInt(9));
                        }
                    } catch (Throwable e) {

                    }
                }
            });
            thread.start();

            try {
                unzipper.unzip();
                if (CAUtility.isDebugModeOn) {
                    CALogUtility.i("SyleNex", "unzipped: " + this.download.getDownloadPath());
                }
            } finally {
                // Placed in finally so the progress thread stops even if unzip throws; the
                // resulting InterruptedException is swallowed by that thread's catch.
                thread.interrupt();
            }
            random = new Random();
            // After unzipping, progress jumps to between 95.1 and 95.58.
            this.onProgressUpdate(95.0f + (0.1f * (random.nextInt(5) + 1)) + (0.01f * random.nextInt(9)));

            if (CAUtility.isDebugModeOn) {
                CALogUtility.i("SyleNex", "updating-lessons: " + this.download.getDownloadPath());
            }
            // Packages starting at lesson 25 or later refresh only their own range; earlier
            // packages refresh the whole course.
            if (lessonPackage.getStartLesson() >= 25) {
                Lesson.updateLessons(defaults.courseId, 0, lessonPackage.getStartLesson(), lessonPackage.getEndLesson());
            } else {
                Lesson.updateLessons(defaults.courseId, 0);
            }
            if (CAUtility.isDebugModeOn) {
                CALogUtility.i("SyleNex", "updated-lessons: " + this.download.getDownloadPath());
            }

            random = new Random();
            this.onProgressUpdate(97.6f + (0.1f * (random.nextInt(5) + 1)) + (0.01f * random.nextInt(9)));
            if (CAUtility.isDebugModeOn) {
                CALogUtility.i("SyleNex", "updating-package: " + this.download.getDownloadPath());
            }
            // Records the available version as installed, clears the notification and force-update
            // flags, then saves the row.
            lessonPackage.setCurrentVersion(lessonPackage.getAvailableVersion());
            lessonPackage.setShowNotificationOnDownload(false);
            lessonPackage.setRequiresForceUpdate(false);
            LessonPackage.update(lessonPackage);
            if (CAUtility.isDebugModeOn) {
                CALogUtility.i("SyleNex", "updated-package: " + this.download.getDownloadPath());
            }
            // Reports 100 once the database row is saved.
            this.onProgressUpdate(100f);
        }

        @Override
        public void onProgressUpdate(final Float... values) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (download != null) {
                        CADownloadService.DownloadStateListener downloadStateListener = download.getDownloadListener();
                        if (downloadStateListener != null) {
                            downloadStateListener.onDownloadProgressUpdate(values[0]);
                        }
                    }
                }
            });
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            if (CAUtility.isDebugModeOn) {
                CALogUtility.i("SyleNex", "downloaded: " + this.download.getDownloadPath());
            }
            if (activeDownloads != null) {
                // Removal uses package-only equality and frees the slot before
                // checkForNextPackageDownload looks at activeDownloads.
                activeDownloads.remove(new ActiveDownload(lessonPackage, null));
            }
            
            // The flag is read when the task is made, since a successful unzip clears it on this
            // same object. The notification reuses the start+end id and so replaces the earlier one.
            if (notifyOnFinish) {
                showDownloadNotification(download, lessonPackage);
            }

            if (download != null) {
                CADownloadService.DownloadStateListener downloadStateListener = download.getDownloadListener();
                // onDownloadFinished is called only on success; failures were already reported
                // from doInBackground.
                if (downloadStateListener != null && aBoolean) {
                    downloadStateListener.onDownloadFinished(download);
                }
            }
            // The downloaded broadcast is sent whatever the result.
            if (download != null && download.getDownloadedBroadcastIntent() != null) {
                sendBroadcast(download.getDownloadedBroadcastIntent());
            }
            // reset nulls download and lessonPackage, so nothing after this line may use them;
            // checkForNextPackageDownload reads only service state.
            reset();
            checkForNextPackageDownload();

            super.onPostExecute(aBoolean);
        }

        public final void reset() {
            download = null;
            handler = null;
            lastProgress = 0;
            lessonPackage = null;
        }
    }

    /**
     * Pairs a package with its download. Equality compares the package only, which lets contains,
     * indexOf and remove find entries with a probe whose download is null.
     */
    public class ActiveDownload {
        public LessonPackage lessonPackage;
        public CADownload download;

        public ActiveDownload(LessonPackage lessonPackage, CADownload download) {
            this.lessonPackage = lessonPackage;
            this.download = download;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ActiveDownload) {
                return ((ActiveDownload) obj).lessonPackage.equals(lessonPackage);
            }

            // Objects that are not ActiveDownload fall back to identity equality, so they never
            // match.
            return super.equals(obj);
        }
    }

    /**
     * Shows or replaces a notification for the package and returns its id. It returns -1 when
     * there is no download, no content intent, or the id is not positive. Lessons 26 to 50 give id
     * 76, so the start and finish notifications for one package share a slot.
     */
    public final int showDownloadNotification(CADownload download, LessonPackage lessonPackage) {
        if(download != null && download.getNotificationContentIntent() != null) {
            String channelId = "Other";
            int id = lessonPackage.getStartLesson() + lessonPackage.getEndLesson();
            PendingIntent contentIntent = download.getNotificationContentIntent();
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            String title = download.getTitle();
            // An empty title falls back to the app name, and an empty description falls back to
            // the download path.
            if("".equals(title)) {
                title = getString(R.string.app_name_final);
            }
            String description = download.getDescription();
            if("".equals(description)) {
                description = download.getDownloadPath();
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setColor(ContextCompat.getColor(this, R.color.ca_red_darker_10))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(contentIntent)
                    .setLights(Color.GREEN, 1000, 1000);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (id > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O a channel must exist before notify; creating a channel that
                    // already exists is allowed.
                    notificationManager.createNotificationChannel(CAUtility.notificationChannel(channelId, channelId, "Hello english helpline"));
                }
                notificationManager.notify(id, builder.build());
                return id;
            }
        }
        return -1;
    }
}
