/*
 * Runs as an Android service that syncs an organization's versioned content files and then
 * downloads lesson package zips one after another. When created while online, it starts a worker
 * thread that runs checkForUpdates. That check fetches a versions JSON, compares each listed
 * version against values kept in Preferences, and fetches only the newer files. Each downloadFile
 * call, and the end of the check, posts queuePendingPackages and startNextPendingDownload to the
 * main looper. Packages move from pendingPackages to activeDownloads, and a DownloadTask on the
 * thread pool streams, unzips and records each one. When a task finishes it starts the next, and
 * the service stops itself once the check is done and both lists are empty.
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that checks an organization's versioned content files on the server and
 * downloads lesson package zips. It works through a queue of pending packages and stops itself
 * once the update check is done and no package is pending or active.
 */
public class CAB2BContentDownloaderNew extends ContentDownloader {
    /**
     * Returned from onBind; its getService hands bound clients this service instance.
     */
    public final IBinder binder = new ServiceBinder();
    /**
     * Set in onCreate only when the device is online and cleared in onDestroy, so cancelDownloads
     * does nothing while the service is offline or gone.
     */
    public static CAB2BContentDownloaderNew instance;
    /**
     * Main-looper handler, created only on the online path of onCreate; downloadFile and
     * checkRunnable post their queue-and-start steps through it.
     */
    public Handler                         handler;

    /**
     * Entries compare by lesson package alone, so probes built with a null download find the real
     * entry. Each entry is added in startDownloadingPackage and removed in
     * DownloadTask.onPostExecute.
     */
    public List<DownloadEntry> activeDownloads = new ArrayList<>();
    /**
     * Packages waiting for a free start. queuePendingPackages adds to this list and
     * startDownloadingPackage removes from it; both this list and activeDownloads are set to null
     * in onDestroy.
     */
    public List<LessonPackage> pendingPackages = new ArrayList<>();
    /**
     * Starts true so the service cannot stop itself while the update check is still running. It is
     * written by the check thread and read on the main thread, hence volatile.
     */
    private volatile boolean checkingForUpdates = true;

    @Override
    public CADownload getDownload(LessonPackage lessonPackage) {
        // Looks the package up through DownloadEntry equality, which compares only lessonPackage.
        // Returns null when the package is not active.
        CADownload download = null;
        if(activeDownloads.indexOf(new DownloadEntry(lessonPackage, null)) >= 0) {
            download = activeDownloads.get(activeDownloads.indexOf(new DownloadEntry(lessonPackage, null))).download;
        }
        return download;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed. All work begins in
        // onCreate, not here.
        return START_STICKY;
    }

    public boolean isDownloadingPackage(LessonPackage lessonPackage) {
        // True only while a DownloadTask for this package has not yet reached onPostExecute.
        // Packages that are still pending return false.
        return activeDownloads.contains(new DownloadEntry(lessonPackage, null));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Oreo and later the foreground notification is posted first, before the connectivity
        // check, so the service is foreground even on the path that stops at once.
        if(CAUtility.isOreo()) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }
        if (CAUtility.isConnectedToInternet(this)) {
            instance = this;
            handler = new Handler(getMainLooper());
            new Thread(checkRunnable).start();
        } else {
            // Offline: the service stops without setting instance or handler and without running
            // the update check.
            stopSelf();
        }
    }

    /**
     * Runs checkForUpdates on its own thread because downloadFile does blocking network I/O. The
     * finally block clears checkingForUpdates even if the check throws, and only after that can
     * startNextPendingDownload stop the service.
     */
    public Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                checkForUpdates();
            } finally {
                checkingForUpdates = false;
                // The queue-and-start steps are posted to the main looper so the package lists are
                // changed from the same thread as DownloadTask.onPostExecute.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        queuePendingPackages();
                        startNextPendingDownload();
                    }
                });
            }
        }
    };

    @Override
    public void onDestroy() {
        // Nulling the lists makes later callbacks from still-running tasks skip their list work.
        // queuePendingPackages, startNextPendingDownload and onPostExecute all check for null
        // first.
        pendingPackages = null;
        activeDownloads = null;
        checkRunnable   = null;
        super.onDestroy();
        instance = null;
    }

    /**
     * Stops the running service, if any. Tasks already executing are not cancelled here; they find
     * the lists nulled by onDestroy when they finish.
     */
    public final static void cancelDownloads() {
        if (instance != null) {
            instance.stopSelf();
        }
    }

    /**
     * Synchronized with startDownloadingPackage so starting a package and removing it from
     * pendingPackages cannot interleave. The service stops only when the update check is done,
     * nothing is pending and nothing is active.
     */
    public final synchronized void startNextPendingDownload() {
        Defaults defaults = Defaults.getInstance(getApplicationContext());

        // A null list means the service was already destroyed; returning keeps a late call from
        // touching it.
        if(pendingPackages == null || pendingPackages.size() < 1) {
            // Empty, no more lesson to download
            if(activeDownloads != null && activeDownloads.size() == 0 && !checkingForUpdates) {
                // No active download, Finish the job!
                stopSelf();
            }

            return;
        }

        // Starts only the head of the queue; startDownloadingPackage removes it from
        // pendingPackages. The next start comes from the finishing task's onPostExecute or from
        // the next downloadFile callback.
        startDownloadingPackage(pendingPackages.get(0), defaults, null);
    }

    /**
     * Blocking fetch that writes the whole response into destination, replacing any existing
     * content, and returns false on any Throwable. It must run off the main thread, because
     * Android rejects network access there.
     */
    public final boolean downloadFile(String url, String destination) {
        InputStream         inputStream = null;
        FileOutputStream    fileOutputStream = null;
        boolean             success = false;

        try {
            URL fileUrl = new URL(url);
            inputStream = fileUrl.openConnection().getInputStream();

            File destinationFile = new File(destination);
            // Creates missing parent folders, such as an organization's Videos folder on first
            // sync, so the FileOutputStream can open.
            destinationFile.getParentFile().mkdirs();
            if(!destinationFile.exists()) {
                destinationFile.createNewFile();
            }

            fileOutputStream = new FileOutputStream(destinationFile);

            // Reads in 409,600-byte chunks (100 × 4096) until read returns -1 at end of stream.
            byte[] buffer = new byte[100*4096];
            int bufferLength;
            while ((bufferLength = inputStream.read(buffer)) > 0 ) {
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
            success = true;
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            success = false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {

                }
            }

            // Posted after every call, successful or not, so packages can begin downloading while
            // checkForUpdates is still fetching other files. Stopping stays blocked until
            // checkingForUpdates is false.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    queuePendingPackages();
                    startNextPendingDownload();
                }
            });
        }

        return success;
    }


    /**
     * Fetches one language-pair file only when the server version is higher, and saves the new
     * version under versionPrefKey only after a successful download. For example, fromLanguage
     * "English", toLanguage "Hindi" and filename "_audio.json" give "english_to_hindi_audio.json".
     * The suffix "Sangria.json" has no underscore, so it gives "english_to_hindiSangria.json".
     */
    public final boolean downloadIfNewerVersion(String fileBasePath, String destinationBasePath, float newVersion, float oldVersion, String filename, String versionPrefKey) {
        boolean updated = false;
        if (newVersion > oldVersion) {
            Defaults defaults = Defaults.getInstance(getApplicationContext());

            String fileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + filename;
            boolean status = downloadFile(fileBasePath + fileName, destinationBasePath+fileName);
            Log.d("OrgSync", filename+"lessonDearislStatus: "+status);
            if(status) {
                Preferences.put(getApplicationContext(), versionPrefKey, newVersion);
                updated = true;
            }
        }
        return updated;
    }

    /**
     * The first map is the server's file-to-version map and the second is the stored one. A key is
     * fetched when the stored map lacks it or holds a lower version. After each successful fetch,
     * that key's server version is put into the stored map, which is written under the preference key.
     */
    public final void downloadChangedFiles(JSONObject oldObject, JSONObject newObject, String fileBasePath, String destinationBasePath, String versionPrefKey) {
        // Iterates the first argument, the server map, so keys found only in the stored map are
        // left alone. The stored map is written back to Preferences after every successful file,
        // so files already fetched are remembered even if a later one fails.
        Iterator<String> iterator   =   oldObject.keys();
        while (iterator.hasNext()) {
            String fileKey = iterator.next();
            // Skips keys whose resolved path would leave the destination folder, such as
            // "../x.json".
            if (!isInsideFolder(destinationBasePath, fileKey)) {
                continue;
            }
            try {
                // Example: server {"a.mp4":2} against stored {"a.mp4":1} fetches a.mp4 and stores
                // 2. A stored 2 or higher skips it, and a key missing from the stored map is
                // always fetched. A non-numeric value throws JSONException and skips only that
                // key.
                float newVersion    =   (float) oldObject.getDouble(fileKey);

                if(newObject.has(fileKey)) {
                    float oldVersion = (float) newObject.getDouble(fileKey);
                    if(newVersion > oldVersion) {
                        String fileName = fileKey;
                        boolean status = downloadFile(fileBasePath + fileName, destinationBasePath+fileName);
                        if(status) {
                            newObject.put(fileKey, oldObject.get(fileKey));
                            Preferences.put(getApplicationContext(), versionPrefKey, newObject.toString());
                        }
                    }
                } else {
                    String fileName = fileKey;
                    boolean status = downloadFile(fileBasePath + fileName, destinationBasePath+fileName);
                    if(status) {
                        newObject.put(fileKey, oldObject.get(fileKey));
                        Preferences.put(getApplicationContext(), versionPrefKey, newObject.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, so "." and ".." parts are resolved. For example, base "/f/Videos/"
     * with "../x" resolves to "/f/x", which fails the prefix "/f/Videos/". The separator is
     * appended so a sibling such as "/f/Videos2" does not match.
     */
    private static boolean isInsideFolder(String basePath, String fileName) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(basePath + fileName).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on the checkRunnable thread. If the versions file cannot be downloaded, nothing else is
     * checked. A missing version key makes getDouble throw, and the catch below then skips every
     * step after that key.
     */
    public final void checkForUpdates() {
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        String versionFile = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_versions.json";

        String fileBasePath = TaskBulkDownloader.BASE_PATH + defaults.organizationId + "/";
        // Local files mirror the server layout under the app's files folder, grouped by
        // organization id.
        String destinationBasePath = getFilesDir()+"/Downloadable Lessons/" + defaults.organizationId + "/";
        boolean status = downloadFile(fileBasePath + versionFile, destinationBasePath + versionFile);
        if(status) {
            try {
                JSONObject  versionObject = new JSONObject(CAUtility.readFile(getApplicationContext(), destinationBasePath + versionFile));

                float tempVersion = (float) versionObject.getDouble("lesson_details_version");
                // Stored versions default to 1, so a server version of 1 or lower is never fetched
                // on a fresh install.
                float lessonDetailsOldVersion = Preferences.get(getApplicationContext(), "B2B_LESSON_DETAILS_VERSION", 1f);
                if(tempVersion > lessonDetailsOldVersion) {
                    // update new lesson details
                    boolean lessonDetailsStatus = downloadIfNewerVersion(fileBasePath, destinationBasePath, tempVersion, lessonDetailsOldVersion, "_lesson_details.json", "B2B_LESSON_DETAILS_VERSION");
                    // Update Lesson Package

                    if(lessonDetailsStatus) {
                        // Lessons are re-read from the details file only after a newer copy has
                        // just been downloaded. A parse failure here is logged and the remaining
                        // checks still run.
                        try {
                            JSONArray   lessonArray;
                            JSONObject  lessonDetailsObject;
                            String lessonDetailsFile   =   defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lesson_details.json";
                            Log.d("NewOrgSync", lessonDetailsFile+" ;    "+destinationBasePath);
                            lessonDetailsObject =   new JSONObject(CAUtility.readFile(getApplicationContext(), destinationBasePath+lessonDetailsFile));
                            lessonArray         =   lessonDetailsObject.getJSONArray("data");

                            Lesson.updateLessons(defaults.courseId, defaults.organizationId, lessonArray, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Each content JSON is checked independently, and its stored version advances only
                // when its own download succeeds.
                downloadIfNewerVersion(fileBasePath, destinationBasePath, (float) versionObject.getDouble("conversation_details_version"),
                        Preferences.get(getApplicationContext(), "B2B_CONVERSATION_JSON_VERSION", 1f), "_conversation.json", "B2B_CONVERSATION_JSON_VERSION");

                downloadIfNewerVersion(fileBasePath, destinationBasePath, (float) versionObject.getDouble("audio_details_version"),
                        Preferences.get(getApplicationContext(), "B2B_AUDIO_JSON_VERSION", 1f), "_audio.json", "B2B_AUDIO_JSON_VERSION");

                downloadIfNewerVersion(fileBasePath, destinationBasePath, (float) versionObject.getDouble("video_details_version"),
                        Preferences.get(getApplicationContext(), "B2B_VIDEO_JSON_VERSION", 1f), "_videos.json", "B2B_VIDEO_JSON_VERSION");

                downloadIfNewerVersion(fileBasePath, destinationBasePath, (float) versionObject.getDouble("flip_details_version"),
                        Preferences.get(getApplicationContext(), "B2B_FLIP_JSON_VERSION", 1f), "_flip_game.json", "B2B_FLIP_JSON_VERSION");

                downloadIfNewerVersion(fileBasePath, destinationBasePath, (float) versionObject.getDouble("sucinct_details_version"),
                        Preferences.get(getApplicationContext(), "B2B_SUCCNCT_JSON_VERSION", 1f), "_succinct_game.json", "B2B_SUCCNCT_JSON_VERSION");

                downloadIfNewerVersion(fileBasePath, destinationBasePath, (float) versionObject.getDouble("sangria_details_version"),
                        Preferences.get(getApplicationContext(), "B2B_SANGRIA_JSON_VERSION", 1f), "Sangria.json", "B2B_SANGRIA_JSON_VERSION");

                boolean lessonZipStatus =
                downloadIfNewerVersion(fileBasePath, destinationBasePath, (float) versionObject.getDouble("lessons_zip"),
                        Preferences.get(getApplicationContext(), "B2B_LESSON_ZIP_VERSION", 1f), "_lessons.zip", "B2B_LESSON_ZIP_VERSION");

                if (lessonZipStatus) { //Lesson Zip Updated
                    String lessonDetailsFile   =   defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lessons.zip";
                    }

                //Download changed videos
                downloadChangedFiles(versionObject.getJSONObject("video_files"), new JSONObject(Preferences.get(getApplicationContext(), "B2B_VIDEO_FILES_VERSION", "{}")),
                        fileBasePath+"Videos/", destinationBasePath+"Videos/", "B2B_VIDEO_FILES_VERSION");

                //Download changed Audio files
                downloadChangedFiles(versionObject.getJSONObject("audio_files"), new JSONObject(Preferences.get(getApplicationContext(), "B2B_AUDIO_FILES_VERSION", "{}")),
                        fileBasePath+"Audio/", destinationBasePath+"Audio/", "B2B_AUDIO_FILES_VERSION");

                //Download changed coversation files
                downloadChangedFiles(versionObject.getJSONObject("conversation_files"), new JSONObject(Preferences.get(getApplicationContext(), "B2B_CONVERSATION_FILES_VERSION", "{}")),
                        fileBasePath+"Conversation/", destinationBasePath+"Conversation/", "B2B_CONVERSATION_FILES_VERSION");


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds each package of the current course for which requiresDownload is true and which is
     * neither pending nor active. Running it repeatedly, as the posted callbacks do, adds no
     * duplicates. After onDestroy the null lists stop anything from being added.
     */
    public final void queuePendingPackages() {
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        ArrayList<LessonPackage> packages = LessonPackage.get(defaults.courseId, 0);

        for (int index = 0; index < packages.size(); index++) {
            if (packages.get(index).requiresDownload(this)) {
                if (pendingPackages != null && !pendingPackages.contains(packages.get(index))) {
                    if (activeDownloads != null && !activeDownloads.contains(new DownloadEntry(packages.get(index), null))) {
                        pendingPackages.add(packages.get(index));
                    }
                }
            }
        }
    }

    /**
     * Returns the posted notification id, or -1 when there is no content intent or the id is not
     * positive. The id is the sum of the start and end lesson numbers, so lessons 1 to 10 post as
     * id 11, and reposting for the same package replaces that notification.
     */
    public final int showDownloadNotification(CADownload download, LessonPackage pkg) {
        if (download == null || download.getNotificationContentIntent() == null) {
            return -1;
        }

        int                 notificationId;

        notificationId = pkg.getStartLesson() + pkg.getEndLesson();
        PendingIntent contentIntent = download.getNotificationContentIntent();
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
        String title = download.getTitle();
        // An empty title falls back to the app name, and an empty description falls back to the
        // download path.
        if ("".equals(title)) {
            title = getString(R.string.app_name_final);
        }

        String description = download.getDescription();
        if ("".equals(description)) {
            description = download.getDownloadPath();
        }

        String channel = "Other";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel)
                .setContentTitle(title)
                .setContentText(description)
                .setColor(ContextCompat.getColor(this, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(largeIcon)
                .setContentIntent(contentIntent)
                .setLights(Color.GREEN, 1000, 1000);

        NotificationManager notificationManager	= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if(notificationId > 0) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // Notification channels exist only on Android 8 and later, so the "Other" channel
                // is created before each notify there.
                notificationManager.createNotificationChannel(CAUtility.notificationChannel(channel, channel, "Hello english helpline"));
            }
            notificationManager.notify(notificationId, builder.build());
            return notificationId;
        }

        return -1;
    }

    /**
     * Uses the shared thread pool so several package tasks can run in parallel instead of queuing
     * on AsyncTask's serial executor. The task is given to the download through setDownloader
     * before it starts.
     */
    public final void executeDownload(CADownload download, LessonPackage pkg) {
        DownloadTask    downloadTask = new DownloadTask(pkg);
        download.setDownloader(downloadTask);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CADownload[]{download});
    }

    @Override
    public synchronized boolean startDownloadingPackage(final LessonPackage pkg,
                                                        Defaults defaults,
                                                        final CADownloadService.DownloadStateListener downloadListener) {
        boolean                 status = false;

        // Synchronized with startNextPendingDownload and rejects a package that is already active,
        // so one package never has two tasks.
        if(activeDownloads.contains(new DownloadEntry(pkg, null))) {
            // AlreadyDownloading
            return false;
        }

        String destination;
        // Example: lessons 1 to 10 with "English" to "Hindi" give
        // "english_to_hindi_L1_to_L10.zip". unpackLessons rebuilds the same name under
        // getFilesDir() to find the zip.
        String fileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_L" + pkg.getStartLesson() + "_to_L" + pkg.getEndLesson() + ".zip";
        String filePath = TaskBulkDownloader.BASE_PATH + fileName;

        destination = "/Downloadable Lessons/" + fileName;

        Log.d("BAds", "downloadPath: "+filePath);

        CADownload download = new CADownload(this, filePath, destination);
        download.setDownloadListener(downloadListener);

        // The package leaves the pending list and joins the active list before the task starts, so
        // queuePendingPackages cannot queue it again meanwhile.
        pendingPackages.remove(pkg);
        activeDownloads.add(new DownloadEntry(pkg, download));
        executeDownload(download, pkg);
        status = true;

        return status;
    }

    /**
     * Pairs a package with its download. equals compares only lessonPackage, so contains, indexOf
     * and remove work with probe entries whose download is null.
     */
    public class DownloadEntry {
        public LessonPackage   lessonPackage;
        public CADownload      download;

        public DownloadEntry(LessonPackage lessonPackage, CADownload download) {
            this.lessonPackage  =   lessonPackage;
            this.download       =   download;
        }

        @Override
        public boolean equals(Object obj) {
            if(obj instanceof DownloadEntry) {
                DownloadEntry entry = (DownloadEntry) obj;
                return entry.lessonPackage.equals(lessonPackage);
            } else {
                return super.equals(obj);
            }
        }
    }

    /**
     * Streams one package zip, unpacks it and records the package as current. The handler is
     * created in onPreExecute, which runs on the calling thread before doInBackground, so posts
     * from the background thread have a target.
     */
    public class DownloadTask extends AsyncTask<CADownload, Float, Boolean> {
        public CADownload  download;
        public Handler     handler;
        public float       progress;
        public LessonPackage lessonPackage;
        private final boolean notifyOnFinish;

        public DownloadTask(LessonPackage lessonPackage) {
            this.lessonPackage  =   lessonPackage;
            // Read once here because unpackLessons clears the package's notification flag before
            // onPostExecute checks it.
            this.notifyOnFinish =   lessonPackage.showNotificationOnDownload();
        }

        /**
         * Drops references once onPostExecute is done with them.
         */
        public final void clear() {
            download    =   null;
            handler     =   null;
            progress    =   0f;
            lessonPackage   =   null;
        }

        @Override
        public Boolean doInBackground(CADownload... downloads) {
            download            =   downloads[0];
            boolean             finished;
            long                totalBytesRead;
            int                 bytesRead;
            byte                data[];
            CADownload          currentDownload;

            InputStream         inputStream;
            FileOutputStream    outputStream;

            inputStream     =   null;
            outputStream    =   null;
            finished        =   false;
            totalBytesRead  =   0;
            bytesRead       =   0;
            // 4 KB read buffer for the zip stream.
            data            =   new byte[2048 * 2];
            currentDownload =   download;

            try {
                Float       currentProgress;

                if (CAUtility.isDebugModeOn) {
                    Log.i("LessonSync", "download-started: "+download.getDownloadPath());
                }

                // Shows the notification before any bytes arrive and keeps its id on the download.
                currentDownload.setNotificationId(showDownloadNotification(currentDownload, lessonPackage));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (download.getDownloadListener() != null) {
                            download.getDownloadListener().onDownloadStarted();
                        }
                    }
                });

                inputStream=    download.getInputStream();
                outputStream=   download .getOutputStream();

                if (CAUtility.isDebugModeOn) {
                    Log.i("LessonSync", "downloading: "+download.getDownloadPath());
                }

                // A reported size of 10 KB (10,240 bytes) or less counts as a network failure
                // before any read. For example, a size of 8,000 reports failure and returns false.
                if(download.getDownloadSize() <= 10 * 1024l) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (download.getDownloadListener() != null) {
                                download.getDownloadListener().onDownloadFailed(new RuntimeException("STATE_FAIL_NETWORK"));
                            }
                        }
                    });

                    finished = false;
                } else {
                    while ((bytesRead = inputStream.read(data)) > 0) {
                        if (isCancelled()) {
                            break;
                        } else {
                            outputStream.write(data, 0, bytesRead);
                        }

                        totalBytesRead      +=  bytesRead;
                        currentDownload.setDownloadedSize(totalBytesRead);

                        // Download progress fills 0 to 75, leaving the rest for unpacking. With
                        // integer division, 50,000 of 100,000 bytes gives 50,000 × 75 / 100,000 =
                        // 37. An update is sent only after a gain of at least one point.
                        currentProgress     =   (float) ((totalBytesRead * 75 ) / download.getDownloadSize());
                        if (currentProgress - progress >= 1f) {
                            progress        =   currentProgress;
                            onProgressUpdate(new Float[]{currentProgress});
                        }
                    }

                    outputStream.flush();

                    // A download of 10 KB or less is treated as a network failure.
                    finished = (totalBytesRead > 10 * 1024);
                    if (!finished) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (download.getDownloadListener() != null) {
                                    download.getDownloadListener().onDownloadFailed(new RuntimeException("STATE_FAIL_NETWORK"));
                                }
                            }
                        });
                    } else {
                        if (CAUtility.isDebugModeOn) {
                            Log.i("LessonSync", "processing: "+download.getDownloadPath());
                        }

                        // Unpacks on this background thread, so onPostExecute runs only after the
                        // lessons and package row are updated.
                        unpackLessons(lessonPackage);

                        if (CAUtility.isDebugModeOn) {
                            Log.i("LessonSync", "processed: "+download.getDownloadPath());
                        }
                    }
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }

                if (CAUtility.isDebugModeOn) {
                    Log.i("LessonSync", "download-failed: "+download.getDownloadPath());
                }

                final Throwable failure = e;

                // Any exception, including a failure while unzipping, reaches the listener on the
                // main thread, and the task returns false.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (download.getDownloadListener() != null) {
                            download.getDownloadListener().onDownloadFailed(failure);
                        }
                    }
                });
            } finally {
                // Closes both streams even on failure; close errors are ignored.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {

                }
            }

            return finished;
        }

        @Override
        public void onPostExecute(Boolean status) {
            if (CAUtility.isDebugModeOn) {
                Log.i("LessonSync", "downloaded: "+download.getDownloadPath());
            }
            if(activeDownloads != null) {
                activeDownloads.remove(new DownloadEntry(lessonPackage, null));
            }

            if(notifyOnFinish) {
                showDownloadNotification(download, lessonPackage);
            }

            CADownloadService.DownloadStateListener listener = download.getDownloadListener();
            // onDownloadFinished fires only on success; failures were already reported from
            // doInBackground.
            if (listener != null && status) {
                listener.onDownloadFinished(download);
            }

            if (download.getDownloadedBroadcastIntent() != null) {
                sendBroadcast(download.getDownloadedBroadcastIntent());
            }

            // Local broadcast sent after every finished task, successful or not.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_REFRESH_LIST").putExtra("EXTRA_ORG", 0));

            // clear comes after every use of download. Starting the next package last lets a
            // finished queue stop the service.
            clear();
            startNextPendingDownload();

            super.onPostExecute(status);
        }

        @Override
        public void onProgressUpdate(Float... values) {
            // Called directly from worker threads in this class, not through publishProgress, so
            // the listener call is posted to the main looper here.
            final Float progress = values[0];

            handler.post(new Runnable() {
                @Override
                public void run() {
                    CADownloadService.DownloadStateListener listener = download.getDownloadListener();
                    if (listener != null) {
                        listener.onDownloadProgressUpdate(progress);
                    }
                }
            });

            super.onProgressUpdate(values);
        }

        @Override
        public void onPreExecute() {
            handler = new Handler(Looper.getMainLooper());
            super.onPreExecute();
        }

        /**
         * Raises progress in fixed bands while unzipping, refreshes lessons, then stores the
         * package as current. The first value is 76.7 plus 0.1 to 0.5 plus 0 to 0.08, giving 76.8
         * to 77.28.
         */
        public final void unpackLessons(LessonPackage lessonPackage) {
            Defaults defaults = Defaults.getInstance(getApplicationContext());
            String fileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_L" +
                    lessonPackage.getStartLesson() + "_to_L" + lessonPackage.getEndLesson()
                    + ".zip";
            FileUnzipper        unzipper    =   new FileUnzipper(getFilesDir() + "/Downloadable Lessons/" + fileName,
                    getFilesDir()+"/Downloadable Lessons/", false);
            Random              random      =   new Random();
            float               updatedtProgress;

            updatedtProgress    =   76.7f + ((1 + random.nextInt(5)) * 0.1f ) + ((float)random.nextInt(9) * 0.01f);
            onProgressUpdate(new Float[]{updatedtProgress});

            if (CAUtility.isDebugModeOn) {
                Log.i("LessonSync", "unzipping: "+download.getDownloadPath());
            }

            // The unzip reports no progress, so this thread advances the value every 750 ms. It
            // starts at 77.5 + 0.13 = 77.63 and adds 0.1 to 0.58 per step until the next value
            // would pass 95. An interrupt during sleep ends it through the catch.
            Thread      fakeUpdateThread    =   new Thread(new Runnable() {
                @Override
                public void run() {
                    float increment = 0.13f;

                    try {
                        while (true) {
                            float unzipProgress;

                            // For fake update, sleep and increment progress every 0.75s between 77.5 to 95
                            Thread.sleep(750 );

                            unzipProgress   =   75f + 2.5f + increment;
                            if (unzipProgress > 95f) {
                                break;
                            }

                            onProgressUpdate(new Float[] {unzipProgress});

                            Random stepRandom = new Random();
                            increment += ((1 + stepRandom.nextInt(5)) * 0.1f) + stepRandom.nextInt(9) * 0.01f;
                        }
                    } catch (Throwable e) {
                    }
                }
            });

            fakeUpdateThread.start();

            // The finally interrupts the progress thread even if unzip throws, so it does not keep
            // sending updates after a failure.
            try {
                unzipper.unzip();
            } finally {
                fakeUpdateThread.interrupt();
            }

            if (CAUtility.isDebugModeOn) {
                Log.i("LessonSync", "unzipped: "+download.getDownloadPath());
            }

            fakeUpdateThread.interrupt();

            // After unzipping: 95.1 to 95.58. After the lesson refresh: 97.7 to 98.18, then 100
            // once the package row is saved.
            updatedtProgress    =   95f + ((1 + random.nextInt(5)) * 0.1f ) + ((float)random.nextInt(9) * 0.01f);
            onProgressUpdate(new Float[]{updatedtProgress});

            if (CAUtility.isDebugModeOn) {
                Log.i("LessonSync", "updating-lessons: "+download.getDownloadPath());
            }

            Lesson.updateLessons(defaults.courseId, 0);

            if (CAUtility.isDebugModeOn) {
                Log.i("LessonSync", "updated-lessons: "+download.getDownloadPath());
            }

            updatedtProgress    =   97.6f + ((1 + random.nextInt(5)) * 0.1f ) + ((float)random.nextInt(9) * 0.01f);
            onProgressUpdate(new Float[]{updatedtProgress});

            if (CAUtility.isDebugModeOn) {
                Log.i("LessonSync", "updating-package: " + download.getDownloadPath());
            }

            // Update package status in db, so that we don't download it again.
            lessonPackage.setCurrentVersion(lessonPackage.getAvailableVersion());  // new package updated as current package
            lessonPackage.setShowNotificationOnDownload(false);   // Clear flag
            lessonPackage.setRequiresForceUpdate(false);           // Clear flag

            // Saving the current version and cleared flags lets queuePendingPackages skip this
            // package next time, assuming requiresDownload compares these versions.
            LessonPackage.update(lessonPackage);

            if (CAUtility.isDebugModeOn) {
                Log.i("LessonSync", "updated-package: "+download.getDownloadPath());
            }

            onProgressUpdate(new Float[]{100f});
        }
    }

    // Service binding
    public class ServiceBinder extends ContentDownloader.ServiceBinder {
        @Override
        public CAB2BContentDownloaderNew getService() {
            return CAB2BContentDownloaderNew.this;
        }
    }
}
