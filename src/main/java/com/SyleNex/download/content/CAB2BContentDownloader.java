/*
 * Downloads an organization's course content from the server into app storage under "Downloadable
 * Lessons/<organizationId>/", running as an Android service with one background thread. onCreate
 * checks for an organization and a connection and records the object in instance. onStartCommand
 * reads the conditional-download flag and then starts downloadThread once. The thread fetches a
 * versions JSON and compares each listed item's server version with the version kept in
 * Preferences, then downloads, unzips or parses only what is newer or missing, and finally records
 * whether the whole package is present. Progress goes into static fields such as percentageCount,
 * and each change is announced by a local broadcast that carries no progress value, so listeners
 * read the statics; by default the 0–100 bar is split into bands: versioned JSON files from 0 with
 * a width of 5, model files 5–10, conversation 10–30, pronunciation 30–40, audio 40–60 and video
 * 60–100.
 */
package com.SyleNex.download.content;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.Connectivity;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAB2BContentDownloader extends ContentDownloader {
    /**
     * Sent as the "maxVal" extra on the run's shared progress intent. It equals the top of the
     * 0–100 range that computeProgressValue maps into, so a receiver can size its bar from it.
     */
    public static final int max = 100;
    /**
     * Points at the service object whose thread may run. It is set in onCreate only when the
     * checks pass and cleared in onDestroy. onStartCommand starts the thread only when it equals
     * this object, and the read loops in downloadFileWithProgress and fetchToFile abort as soon as
     * it stops pointing at their service. That is how cancelDownloads and destruction stop a
     * transfer. volatile lets the download thread see a change made on the main thread.
     */
    public static volatile CAB2BContentDownloader instance;
    /**
     * Set to true when downloadThread begins; nothing in this class sets it back to false.
     */
    public static boolean isDownloadStarted;
    /**
     * Wall-clock start of the current run, written at the top of downloadThread.
     * computeProgressValue subtracts it from the current time on every call to keep timeElapsed up
     * to date.
     */
    public static long StartTime;
    /**
     * Read from the "isConditionalDownload" extra in onStartCommand before the thread starts.
     * Combined with connectedWifi it gates work: when it is true and Wi-Fi was absent at onCreate,
     * the pronunciation and media loops return without downloading, while the JSON, subtitle and
     * model slots widen from 5 to 50.
     */
    public boolean conditionalDownload = false;
    /**
     * Sampled once in onCreate; a network change during the run does not update it, so every gate
     * in the run sees the same snapshot.
     */
    public boolean connectedWifi = false;
    /**
     * Run-wide status. It starts at 2 and is set to 1 by checkVersionFilesExist and by the
     * per-file loops whenever an expected file is missing on disk. The loops' local downloadState
     * variables shadow this field, and those locals are what the loops return.
     */
    public int downloadState = 2;
    public final IBinder binder = new ServiceBinder();
    /**
     * Latest progress value, a whole number on the 0–100 bar stored as a float. -1 means that no
     * value has been computed yet. The broadcasts sent after each update carry no value, so
     * receivers read it from here.
     */
    public static float percentageCount = -1;
    /**
     * Last path segment of the URL most recently passed to downloadFileWithProgress, set before
     * the connection opens.
     */
    public static String actualFileName = "";
    /**
     * Unrounded result of the latest computeProgressValue call, kept beside the rounded
     * percentageCount.
     */
    public static float actualVal = -1;
    /**
     * Milliseconds between StartTime and the latest computeProgressValue call.
     */
    public static long timeElapsed = 0;
    /**
     * Active package downloads, looked up by package name through DownloadEntry.equals. onDestroy
     * sets the field to null.
     */
    public List<DownloadEntry> downloads = new ArrayList<>();
    /**
     * Number of progress items in the versions JSON, as counted by countTotalItems. It stays -1
     * until updateItemCount runs with a non-null object. downloadVersionedFile and
     * downloadSrtFiles divide their band by it, so each item's share shrinks as the count grows.
     */
    public int itemCount = -1;

    /**
     * Pairs a package name with its download. Two entries are equal when their package names are
     * equal, so a probe built with a null download finds the stored entry through contains or
     * indexOf.
     */
    public class DownloadEntry {
        public String packageName;
        public CADownload download;

        public DownloadEntry(String packageName, CADownload download) {
            this.packageName = packageName;
            this.download = download;
        }
        @Override
        public boolean equals(Object o) {
            // An argument that is not an entry falls back to Object.equals, which compares
            // identity.
            if(o instanceof DownloadEntry) {
                return ((DownloadEntry) o).packageName.equals(packageName);
            } else {
                return super.equals(o);
            }
        }
    }

    public interface B2BDownloaderInterface {
        void onDownlaodProgressUpdate(int value);
    }

    /**
     * Binder handed out by onBind. getService returns the enclosing service object, so a bound
     * client reaches its fields and methods directly.
     */
    public class ServiceBinder extends ContentDownloader.ServiceBinder {

        @Override
        public CAB2BContentDownloader getService() {
            return CAB2BContentDownloader.this;
        }
    }

    /**
     * True when downloads holds an entry with this package name. The probe's null download is not
     * read, because equality looks only at packageName.
     */
    public boolean isDownloadingPackage(String packageName) {
        return downloads.contains(new DownloadEntry(packageName, null));
    }

    /**
     * Get a handle on the download for the given package name if it is active
     *
     * @param packageName The package name of the file you are interested in
     * @return a {@link CADownload} value or null if no such download is active
     */
    public CADownload getDownload(String packageName) {
        // indexOf runs twice, each time a linear scan with a fresh probe; a result of -1 means no
        // entry has this package name.
        if (downloads.indexOf(new DownloadEntry(packageName, null)) >= 0) {
            return downloads.get(downloads.indexOf(new DownloadEntry(packageName, null))).download;
        }
        return null;
    }


    @Override
    public boolean startDownloadingPackage(LessonPackage lessonPackage, Defaults defaults, CADownloadService.DownloadStateListener downloadStateListener) {
        return false;
    }

    @Override
    public CADownload getDownload(LessonPackage lessonPackage) {
        return null;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Every bind receives the same binder object, created once with the service.
        return binder;
    }

    /**
     * Filled in onCreate from Defaults.getInstance. The thread reads the language pair, company
     * name, course id and organization id from it.
     */
    public Defaults defaults;

    /**
     * Guards onStartCommand so that repeated start commands to the same service object do not
     * start a second thread.
     */
    private boolean threadStarted = false;

    /**
     * Readies the download thread, which onStartCommand starts, only when an organization is set
     * and the device is online; otherwise the service stops at once. instance is set only on the
     * path that starts the thread.
     */
    @Override
    public void onCreate() {
        Log.d("qa123","2");
        super.onCreate();

        // On the versions that CAUtility.isOreo selects, the service enters the foreground with
        // notification id 1 before any check, so this happens even when the checks below stop the
        // service at once.
        if(CAUtility.isOreo()) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }

        Log.d("DelayORG: b2b", "CAB2BContentDownlaoder started - " + System.currentTimeMillis());
        Log.d("DelayORG: b2b", "CAB2BContentDownlaoder started - percentageCount: " + percentageCount);
        // Wi-Fi state is captured here, once, before the thread exists; every conditional-download
        // gate in the run reads this snapshot.
        connectedWifi = Connectivity.isConnectedWifi(getApplicationContext());
        defaults = Defaults.getInstance(getApplicationContext());
        // An organizationId of 0 is treated as no organization. On both failing branches instance
        // is not pointed at this object, so the instance == this test in onStartCommand fails and
        // no thread starts.
        if (defaults.organizationId != 0) {
            if (CAUtility.isConnectedToInternet(this)) {
                instance = this;
            }else {
                stopSelf();
            }
        } else {

            stopSelf();
        }
    }

    /**
     * No-op when no thread was started. Once the stopped service is destroyed, the running thread's
     * downloads fail (downloadFileWithProgress, fetchToFile) and leave no file or version behind.
     */
    public static final void cancelDownloads() {
        if (CAB2BContentDownloader.instance != null) {
            instance.stopSelf();
        }

    }

    @Override
    public void onDestroy() {
        // downloadThread and downloads are cleared before the parent cleanup. A thread that is
        // already running keeps its own reference to the Runnable and continues until its next
        // read loop notices the cleared instance.
        downloads = null;
        downloadThread = null;
        super.onDestroy();
        // instance is cleared last. From then on the read loops of downloadFileWithProgress and
        // fetchToFile throw on their next chunk, which deletes the partial file.
        instance = null;
    }

    /**
     * Reads the start flags, starts the download thread at most once per service object, and asks
     * to be restarted if the process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("qa123","1");
        // The extras are read before the thread starts, so the thread sees the flag's final value.
        // A START_STICKY restart delivers a null intent; the new service object then keeps the
        // default false.
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null && bundle.containsKey("isConditionalDownload")) {
                conditionalDownload = bundle.getBoolean(("isConditionalDownload"));
                Log.d("DelayORG", "isConditionalDownload: " + conditionalDownload);

            }
        }

        // instance == this holds only when onCreate passed its organization and network checks.
        // Setting threadStarted before starting the thread makes a second start command on the
        // same object skip this block.
        if (instance == this && !threadStarted) {
            threadStarted = true;
            new Thread(downloadThread).start();
        }

        // The system may recreate the service after killing it; the recreated object goes through
        // onCreate's checks again before any thread can start.
        return START_STICKY;
    }

    /**
     * Forwards unchanged to computeProgressValue on the given object; downloadThread calls several
     * instance methods through static wrappers like this one.
     */
    public static float computeProgressValueFor(CAB2BContentDownloader downloadManager, int valueToBeIncremented, int progAllotted, int numProgItems, float currentProgress, int downloadingFileNumber) {
        return downloadManager.computeProgressValue(valueToBeIncremented, progAllotted, numProgItems, currentProgress, downloadingFileNumber);
    }
    /**
     * Forwards unchanged to downloadMediaFiles.
     */
    public static int downloadMediaFilesFor(CAB2BContentDownloader downloadManager, JSONObject jsonRoot, JSONObject oldVersion, String base, String saveBase, String versionStorageKey, String key){
        return downloadManager.downloadMediaFiles(jsonRoot, oldVersion, base, saveBase, versionStorageKey, key);
    }
    /**
     * Walks the pronunciation map of file name to server version and compares each entry with
     * oldVersion, the map saved under versionStorageKey. A name missing from oldVersion or with a
     * higher server version is downloaded, and an up-to-date name is downloaded only when its file
     * is gone. Every file present afterwards is unzipped into its own folder. The result is the
     * state of the last transfer attempt, 0, 1 or 2, and the loop stops at the first 1. Progress
     * uses the 30–40 band.
     */
    public final int downloadPronunciationFiles(JSONObject jsonRoot, JSONObject oldVersion, String base, String saveBase, String versionStorageKey, String key) {
        Log.d("ObjDia","oldVersion is : " +jsonRoot);
        Iterator<String> keys = jsonRoot.keys();
        // This local value shadows the downloadState field; only the field receives the
        // missing-file marker further down.
        int downloadState = 0;
        // Skip the download on a conditional download without Wi-Fi
        if((conditionalDownload && !connectedWifi)) {
            // Setting the field to 1 records that the content is incomplete, while the local 0
            // that is returned lets downloadThread go on to its next section, because the thread
            // only stops on a 1.
            this.downloadState = 1;
            return downloadState;
        }
        // 1-based position of the next file in this section. It advances once for each handled
        // entry; entries rejected by isInsideFolder do not advance it.
        int downloadingFileNumber = 1;
        // totalItems counts every key, including names that isInsideFolder rejects. Example: with
        // 4 keys and one rejected, the last handled file ends at 30 + 2*10/4 + 10/4 = 37.5, which
        // is shown as 38.
        int totalItems = jsonRoot.length();
        while (keys.hasNext()) {
            String fileName = keys.next();
            // fileName comes from the server's JSON. A name that would resolve outside saveBase,
            // such as "../x.zip", is skipped with no progress report and no state change.
            if (!isInsideFolder(saveBase, fileName)) {
                continue;
            }

            String fileNameI18N;
            try {
                // The URL form is percent-encoded UTF-8 while the saved path keeps the raw name.
                // URLEncoder turns a space into "+"; the fallback, reached only if UTF-8 were
                // unsupported, uses "%20" instead.
                fileNameI18N = URLEncoder.encode(fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                fileNameI18N = fileName.replaceAll(" ", "%20");
            }
            try {
                // getDouble throws JSONException for a missing or non-numeric value. The catch
                // below logs it, and the file-existence check after the try still runs for that
                // name.
                float newVersion = (float) jsonRoot.getDouble(fileName);
                if (oldVersion.has(fileName)) {
                    if (newVersion > (float) oldVersion.getDouble(fileName)) {
                        // Download this file from server
                        Log.d("clearTest", "16");
                        Log.d("NewMultiple", "16: " + totalItems);
                        // Before the transfer the bar shows the start of this file's share.
                        // Example with 4 files, file 2: 30 + (2-1)*10/4 + 0 = 32.5, which is shown
                        // as 33.
                        percentageCount = computeProgressValue(30, 10, totalItems, 0, downloadingFileNumber);
                        Intent progressIntent = new Intent("com.SyleNex.B2BContent");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
                        try {
                            // A FileNotFoundException, such as an HTTP 404 for this file, is
                            // logged and leaves downloadState at its previous value.
                            downloadState = downloadFileWithProgress(base+fileNameI18N, saveBase+fileName, 30, 10, totalItems,downloadingFileNumber);
                        } catch (FileNotFoundException e) {
                            CAUtility.printStackTrace("B2BDownload", e);
                        }

                        Log.d("clearTest", "17");
                        Log.d("NewMultiple", "17: " + totalItems);
                        downloadingFileNumber++;
                        // downloadingFileNumber has already advanced, so subtracting 1 reports the
                        // end of the file just handled: for file 2 of 4 this gives 30 + 1*10/4 +
                        // 10*100/(4*100) = 35.
                        percentageCount = computeProgressValue(30, 10, totalItems, 100, downloadingFileNumber-1);
                        Intent progressIntent1 = new Intent("com.SyleNex.B2BContent");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent1);

                        // The in-memory map takes the new version whatever the outcome;
                        // Preferences is written only after a complete transfer.
                        oldVersion.put(fileName, (float) jsonRoot.getDouble(fileName));
                        if(downloadState == 2) {
                            // Successful download update pref
                            Preferences.put(getApplicationContext(), versionStorageKey, oldVersion.toString());
                        }

                    } else {
                        // File already up to date
                        File lessonFile = new File(saveBase+fileName);
                        // An up-to-date file that has been deleted locally is fetched again,
                        // without touching the stored versions.
                        if(!lessonFile.exists()) {
                            Intent progressIntent = new Intent("com.SyleNex.B2BContent");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
                            try {
                                downloadState = downloadFileWithProgress(base+fileNameI18N, saveBase+fileName, 30, 10, totalItems,downloadingFileNumber);
                            } catch(FileNotFoundException e) {
                                CAUtility.printStackTrace("B2BDownload", e);
                            }
                        }
                        Log.d("clearTest", "18");
                        Log.d("NewMultiple", "18: " + totalItems);
                        downloadingFileNumber++;
                        // Whether or not the file had to be fetched again, this entry counts as
                        // finished on the progress bar.
                        percentageCount = computeProgressValue(30, 10, totalItems, 100, downloadingFileNumber-1);
                        Log.i("B2BDownload", "yoooo  file: " + base+fileNameI18N + "yuy: " + saveBase+fileName);
                        Log.i("B2BDownload", "file: " + fileName);
                        Intent progressIntent1 = new Intent("com.SyleNex.B2BContent");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent1);
                    }
                } else {
                    // Fresh download
                    Log.d("clearTest", "19");
                    Log.d("NewMultiple", "19: " + totalItems);
                    percentageCount = computeProgressValue(30, 10, totalItems, 0, downloadingFileNumber);
                    Intent progressIntent = new Intent("com.SyleNex.B2BContent");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);

                    try {
                        downloadState = downloadFileWithProgress(base+fileNameI18N, saveBase+fileName, 30, 10, totalItems,downloadingFileNumber);
                    } catch (FileNotFoundException e) {
                        CAUtility.printStackTrace("B2BDownload", e);
                    }

                    Log.d("clearTest", "20");
                    Log.d("NewMultiple", "20: " + totalItems);
                    downloadingFileNumber++;
                    percentageCount = computeProgressValue(30, 10, totalItems, 100, downloadingFileNumber-1);
                    Intent progressIntent1 = new Intent("com.SyleNex.B2BContent");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent1);

                    oldVersion.put(fileName, (float) jsonRoot.getDouble(fileName));
                    if(downloadState == 2) {
                        // Successful download update pref
                        Preferences.put(getApplicationContext(), versionStorageKey, oldVersion.toString());
                    }
                }
            } catch (JSONException e) {
                CAUtility.printStackTrace(e);
            }

            // A failed transfer or a JSON error on this entry leaves no file behind, and the field
            // then becomes 1 while the loop goes on to the next name.
            File file = new File(saveBase+fileName);
            if(!file.exists()) {
                this.downloadState = 1;
            }
            else {
                Log.d("EXPZIP","Unzip Pronun");
                // unzipPronunciation runs for every file that is present, unchanged ones included,
                // so each run extracts every archive again.
                unzipPronunciation(fileName);
            }

            // The local state reaches 1 only when downloadFileWithProgress found too little
            // storage and has already called stopSelf, so the remaining files are not tried.
            if(downloadState == 1) {
                // Download failed
                break;
            }
        }

        // A section whose files were all up to date returns 0, the same value as a failed
        // transfer; downloadThread tests only for 1, so both cases carry on.
        return downloadState;
    }

    /**
     * Applies the same per-file rule as downloadPronunciationFiles to the conversation, audio and
     * video maps, with key choosing the folder and the progress band. Only names containing ".zip"
     * are extracted, into the section folder itself. The result is the last transfer state, and
     * the method returns as soon as it becomes 1.
     */
    public final int downloadMediaFiles(JSONObject jsonRoot, JSONObject oldVersion, String base, String saveBase, String versionStorageKey, String key) {
        Log.d("ObjDia","oldVersion is : " +jsonRoot);
        Iterator<String> keys = jsonRoot.keys();
        // Skip the download on a conditional download without Wi-Fi
        if((conditionalDownload && !connectedWifi)) {
            // The skip is decided before key is examined, so a skipped section never chooses a
            // folder or band, and 0 is returned directly.
            this.downloadState = 1;
            return 0;
        }
        int valueToBeIncremented;
        int progAllotted;
        String folderName;
        // key must match exactly: "audio" or "Videos" would fall through to the Conversation
        // branch, with its folder and its 10–30 band.
        if (key.equals("audios")) {
            folderName = "Audio";
            // Audio band: it starts at 40 and is 20 wide. Example with 5 files, the third
            // finished: 40 + 2*20/5 + 20*100/(5*100) = 52.
            valueToBeIncremented = 40;
            progAllotted = 20;
        } else if (key.equals("videos")) {
            folderName = "Videos";
            // Video band: it starts at 60 and is 40 wide, so the last file ends the bar at 100.
            // Example with 2 files, the second finished: 60 + 1*40/2 + 40/2 = 100.
            valueToBeIncremented = 60;
            progAllotted = 40;
        } else {
            folderName = "Conversation";
            valueToBeIncremented = 10;
            progAllotted = 20;
        }
        // totalItems counts every key, including names that isInsideFolder rejects, as in
        // downloadPronunciationFiles.
        int totalItems = jsonRoot.length();
        int downloadState = 0;
        int downloadingFileNumber = 1;
        while (keys.hasNext()) {
            String fileName = keys.next();
            if (!isInsideFolder(saveBase, fileName)) {
                continue;
            }

            String fileNameI18N;
            try {
                fileNameI18N = URLEncoder.encode(fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                fileNameI18N = fileName.replaceAll(" ", "%20");
            }
            try {
                float newVersion = (float) jsonRoot.getDouble(fileName);
                // The three cases match downloadPronunciationFiles in a different order: a new
                // name, a higher server version, and a current version whose file may have been
                // deleted.
                if (!oldVersion.has(fileName)) {
                    // Fresh download
                    percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, totalItems, 0, downloadingFileNumber);
                    Intent progressIntent = new Intent("com.SyleNex.B2BContent");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
                    try {
                        downloadState = downloadFileWithProgress(base+fileNameI18N, saveBase+fileName, valueToBeIncremented, progAllotted, totalItems, downloadingFileNumber);
                    } catch (FileNotFoundException e) {
                        CAUtility.printStackTrace("B2BDownload", e);
                    }
                    Log.i("B2BDownload", "file: " + fileName);
                    downloadingFileNumber++;
                    percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, totalItems, 100, downloadingFileNumber-1);
                    Intent progressIntent1 = new Intent("com.SyleNex.B2BContent");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent1);

                    oldVersion.put(fileName, (float) jsonRoot.getDouble(fileName));
                    if(downloadState == 2) {
                        // Successful download update pref
                        Preferences.put(getApplicationContext(), versionStorageKey, oldVersion.toString());
                    }
                } else if (newVersion > (float) oldVersion.getDouble(fileName)) {
                    // Download this file from server
                    percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, totalItems, 0, downloadingFileNumber);
                    Intent progressIntent = new Intent("com.SyleNex.B2BContent");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
                    try {
                        downloadState = downloadFileWithProgress(base+fileNameI18N, saveBase+fileName, valueToBeIncremented, progAllotted, totalItems, downloadingFileNumber);
                    } catch (FileNotFoundException e) {
                        CAUtility.printStackTrace("B2BDownload", e);
                    }
                    Log.i("B2BDownload", "file: " + fileName);
                    downloadingFileNumber++;
                    percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, totalItems, 100, downloadingFileNumber-1);
                    Intent progressIntent1 = new Intent("com.SyleNex.B2BContent");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent1);

                    oldVersion.put(fileName, (float) jsonRoot.getDouble(fileName));
                    if(downloadState == 2) {
                        // Successful download update pref
                        Preferences.put(getApplicationContext(), versionStorageKey, oldVersion.toString());
                    }
                } else {
                    // File already up to date
                    if (!new File(saveBase+fileName).exists()) {
                        // The start-of-file report is sent only when a fetch is needed; the
                        // end-of-file report below runs in both cases.
                        percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, totalItems, 0, downloadingFileNumber);
                        Intent progressIntent = new Intent("com.SyleNex.B2BContent");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
                        try {
                            downloadState = downloadFileWithProgress(base+fileNameI18N, saveBase+fileName, valueToBeIncremented, progAllotted, totalItems, downloadingFileNumber);
                        } catch (FileNotFoundException e) {
                            CAUtility.printStackTrace("B2BDownload", e);
                        }
                    }
                    Log.i("B2BDownload", "file: " + fileName);
                    downloadingFileNumber++;
                    percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, totalItems, 100, downloadingFileNumber-1);
                    Intent progressIntent1 = new Intent("com.SyleNex.B2BContent");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent1);
                }
            } catch (JSONException e) {
                CAUtility.printStackTrace(e);
            }

            // File existence decides both the incomplete marker and whether extraction may run.
            File file = new File(saveBase+fileName);
            if(!file.exists()) {
                this.downloadState = 1;
            }
            else {
                Log.d("EXPZIP","key is " + fileName + " folderName is " + folderName);
                // contains is a plain substring test; files without ".zip" in their name, such as
                // single audio or video files, stay as they were downloaded.
                if (fileName.contains(".zip")) {
                    // unzipToFolder rebuilds its paths from Defaults and folderName, so saveBase
                    // must be the organization folder plus the same section name, as
                    // downloadThread passes it, for the archive to be found.
                    unzipToFolder(fileName, folderName);
                }
            }

            // The out-of-space state ends the section at once; any other failure goes on to the
            // next file.
            if(downloadState == 1) {
                // Download failed
                return downloadState;
            }
        }

        return downloadState;
    }

    /**
     * Forwards unchanged to downloadPronunciationFiles.
     */
    public static int downloadPronunciationFilesFor(CAB2BContentDownloader downloadManager, JSONObject jsonRoot, JSONObject oldVersion, String base, String saveBase, String versionStorageKey, String key){
        return downloadManager.downloadPronunciationFiles(jsonRoot, oldVersion, base, saveBase, versionStorageKey, key);
    }
    /**
     * Counts the progress items in a versions JSON: every top-level entry except nested objects,
     * plus one for each subtitle listed in audio_srt_files and video_srt_files. Example: four
     * top-level keys, of which audio_files and audio_srt_files are objects and the latter has two
     * entries, gives 4 - 2 + 2 = 4. Top-level arrays, strings and numbers each count as one.
     */
    public final int countTotalItems(JSONObject jsons) {

        Log.d("NewMultiple", "jsons is " + jsons);
        int leng = jsons.length();
        Log.d("NewMultiple","1 leng is "+leng);
        Iterator<String> iterator = jsons.keys();
        while (iterator.hasNext()){
            // opt returns the raw value, so only entries that are JSONObjects are subtracted.
            if (jsons.opt(iterator.next()) instanceof JSONObject)
                leng--;
        }
        Log.d("NewMultiple","2 leng is "+leng);

        // optJSONObject returns null for a missing key or a non-object value, and such a section
        // adds nothing.
        JSONObject audioSrtObj = jsons.optJSONObject("audio_srt_files");
        if (audioSrtObj != null) {
            leng = leng + audioSrtObj.length();
        }

        Log.d("NewMultiple","3 leng is "+leng);

        JSONObject videoSrtObj = jsons.optJSONObject("video_srt_files");
        if (videoSrtObj != null) {
            leng = leng + videoSrtObj.length();
        }

        Log.d("NewMultiple","5 leng is "+leng);

        Log.d("NewMultiple","6 leng is "+leng);

        return leng;
    }
    /**
     * Forwards unchanged to updateItemCount.
     */
    public static void updateItemCountFor(CAB2BContentDownloader downloadManager,JSONObject json) {
        downloadManager.updateItemCount(json);

    }
    /**
     * Stores the item count that downloadVersionedFile and downloadSrtFiles use as their divisor.
     */
    public final void updateItemCount(JSONObject json) {
        Log.d("NewMultiple", " json in func is " + json);
        // A null argument leaves itemCount as it was, which is -1 before the first call.
        if(json == null) {
            return;
        }
        Log.d("NewMultiple", " getJSONREc called ");
        itemCount = countTotalItems(json);
    }

    /**
     * Downloads a file while broadcasting progress.
     *
     * @return 2 on success, 1 when there is not enough internal storage, 0 on any other failure
     */
    public final int downloadFileWithProgress(String fileUrl, String savePath, int valueToBeIncremented, int progAlloted, int numProgItems, int downloadingFileNumber) throws FileNotFoundException {

        // Both streams start as null so that the finally block can tell which of them were opened.
        InputStream input = null;
        FileOutputStream output = null;

        try {
            // Extract file name from fileUrl
            String[] pathParts = fileUrl.split("[/]");
            // String.split drops trailing empty strings, so "a/b/" gives "b". A URL made only of
            // slashes gives an empty array, the index becomes -1, and the catch keeps the whole
            // URL.
            actualFileName = pathParts[pathParts.length - 1];

        } catch(Exception e) {
            actualFileName = fileUrl;
        }

        try {
            // CAServerInterface.target turns the path into the URL that is opened. getInputStream
            // performs the request; for an HTTP URL a 404 surfaces as FileNotFoundException, which
            // the catch below passes on to the caller.
            URL url = new URL(CAServerInterface.target(fileUrl));
            URLConnection connection = url.openConnection();
            input = connection.getInputStream();

            // getContentLength is -1 when the server sends no length or the length does not fit an
            // int. That passes the space check, and progress then stays at the start of this slot.
            int contentSize = connection.getContentLength();
            Log.d("NewORgB2B", "availableInternal is : " +fileUrl+ "contenSize : "+contentSize);
            long availableInternal = CAUtility.getAvailableInternalMemorySize(getApplicationContext());
            Log.d("NewORgB2B", "availableInternal is : " +availableInternal);
            // A content size equal to the free space also counts as too little. On this path
            // nothing is written and the save path is left alone; the toast broadcast and stopSelf
            // end the run, and the caller receives 1.
            if(contentSize >= availableInternal){
                Log.d("ToastNewORg", "ShowToast");
                Intent i = new Intent("com.SyleNex.B2BContentShowToast");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
                stopSelf();
                return 1;
            }
            else {
                File savedFile = new File(savePath);
                // savePath must contain a directory part, because getParentFile returns null for a
                // bare name. mkdirs creates any missing folders on the way.
                savedFile.getParentFile().mkdirs();
                if (!savedFile.exists()) {
                    savedFile.createNewFile();
                }

                // FileOutputStream truncates an existing file, so an older copy at this path is
                // lost as soon as the stream opens.
                output = new FileOutputStream(savedFile);

                // Data moves in 4096-byte chunks, and each chunk updates the progress value and
                // sends a broadcast.
                byte data[] = new byte[4096];
                int count;
                int alreadyReadByte = 0;

                // A read of 0 ends the loop just as end of stream (-1) does.
                while (((count = input.read(data)) > 0)) {
                    // Cancelled (onDestroy cleared instance): the partial file is deleted below.
                    if (instance != CAB2BContentDownloader.this) {
                        throw new IOException("B2B downloads cancelled");
                    }
                    output.write(data, 0, count);
                    alreadyReadByte = alreadyReadByte + count;
                    Log.d("clearTest", "5");
                    Log.d("NewMultiple", "5: " + itemCount);
                    // Progress inside the file is bytes read over contentSize, as a percentage.
                    // Example in the audio band with 5 files, file 3 half read: 40 + 2*20/5 +
                    // 20*50/(5*100) = 50.
                    percentageCount = computeProgressValue(valueToBeIncremented, progAlloted, numProgItems, contentSize > 0 ? alreadyReadByte * 100.0F / contentSize : 0, downloadingFileNumber);
                    Intent progressIntent = new Intent("com.SyleNex.B2BContent");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
                }

                // The streams are closed here and again in finally. The Closeable contract makes a
                // second close have no effect.
                output.flush();
                output.close();
                input.close();

                // 2 is returned only after every byte has been written and flushed.
                return 2;
            }

        } catch (FileNotFoundException e) {
            // A FileNotFoundException, from a missing remote file or a save path that cannot be
            // opened, skips the delete below and leaves any earlier file in place.
            throw e;
        } catch (Throwable tx) {
            // Any other failure, including the cancellation thrown inside the loop, deletes
            // whatever is at savePath and returns 0. This includes an older copy when the failure
            // came before writing began, for example while connecting.
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(tx);
            File savedFile = new File(savePath);
            Log.d("EXPZIP", "1 savePath is " + savePath);
            savedFile.delete();

            return 0;
        } finally {
            // Errors while closing are ignored, so they cannot replace the method's result.
            if (input != null) try {
                input.close();
            } catch (IOException e) {
            }
            if (output != null) try {
                output.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Maps a position inside one band of the 0–100 bar. The band starts at valueToBeIncremented,
     * is progAllotted wide and is shared equally by numProgItems items. Each finished item counts
     * whole, and the current item adds currentProgress percent of one share. Example: start 10,
     * width 20, 4 items, item 3 at 50%: 10 + 2*20/4 + 20*50/(4*100) = 17.5, which is returned as
     * 18. numProgItems must not be 0, or the float divisions give an infinite or NaN value.
     */
    public final float computeProgressValue(int valueToBeIncremented, int progAllotted, int numProgItems, float currentProgress, int downloadingFileNumber) {
        float func = (float) valueToBeIncremented + ((float)(downloadingFileNumber-1) * progAllotted) / numProgItems + (( (float)progAllotted * currentProgress) / ((float)numProgItems * 100));
        Log.i("NewwMultiple", "valueToBeIncremented: "+valueToBeIncremented+"; "+progAllotted+"; "+downloadingFileNumber+ "; " + numProgItems + "; " + currentProgress + "; " + func );
        // The unrounded value goes to actualVal, and the elapsed time since StartTime is refreshed
        // on every call.
        actualVal = func;
        long currTime = System.currentTimeMillis();
        long timeElapsed1 = currTime - StartTime;
        timeElapsed = timeElapsed1;
        Log.d("qa12", "startTime is " + StartTime + " currTime is " + currTime + " timeElapsed is " + timeElapsed1);
        // Math.round on a float rounds halves up and returns an int, so callers receive whole
        // numbers stored as floats; a NaN input comes back as 0.
        return Math.round(func);
    }
    /**
     * Plain download, used for the versions JSON: the same transfer and cancellation check as
     * downloadFileWithProgress, but with no storage check and no progress reports. It returns true
     * when the whole body was written, passes a FileNotFoundException on to the caller, and
     * returns false for any other failure.
     */
    public final boolean fetchToFile(String fileUrl, String savePath) throws FileNotFoundException {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            URL url = new URL(CAServerInterface.target(fileUrl));
            URLConnection connection = url.openConnection();
            input = connection.getInputStream();

            File savedFile = new File(savePath);
            // savePath must contain a directory part, because getParentFile returns null for a
            // bare name.
            savedFile.getParentFile().mkdirs();
            if (!savedFile.exists()) {
                savedFile.createNewFile();
            }

            output = new FileOutputStream(savedFile);

            byte data[] = new byte[4096];
            int count;
            while ((count = input.read(data)) > 0) {
                // The same cancellation check as in downloadFileWithProgress; the exception lands
                // in the catch below, which deletes the partial file.
                if (instance != CAB2BContentDownloader.this) {
                    throw new IOException("B2B downloads cancelled");
                }
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            return true;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Throwable tx) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(tx);

            File savedFile = new File(savePath);
            Log.d("EXPZIP", "2 savePath is " + savePath);
            // The file is deleted only once the output stream has been opened, so a failure while
            // connecting keeps an older copy at savePath.
            if (output != null) {
                savedFile.delete();
            }

            return false;
        } finally {
            if (input != null) try {
                input.close();
            } catch (IOException e) {
            }
            if (output != null) try {
                output.close();
            } catch (IOException e) {
            }
        }
    }


    /**
     * The whole run: fetch the versions JSON, refresh the completion flag, process each versioned
     * file in a fixed order, then the subtitle, model and media maps, refresh the completion flag
     * again and stop the service. Each section has its own try block, so a JSONException in one is
     * logged and the next still runs. Only an out-of-space result from the media sections ends the
     * run early.
     */
    public Runnable downloadThread = new Runnable() {
        @Override
        public void run() {
            // The timer behind timeElapsed restarts with every run.
            StartTime = System.currentTimeMillis();
            Log.d("DelayORG","Inside downlod thread");
            String fromLang = defaults.fromLanguage;
            String toLang = defaults.toLanguage;
            // barebackFile names files for the learner's language pair and barebackFileDef the
            // organization's default set, keyed by companyName. Each versioned section below tries
            // the first name and then the second.
            String barebackFile = fromLang.toLowerCase(Locale.US) + "_to_" + toLang.toLowerCase(Locale.US);
            String barebackFileDef = defaults.companyName.toLowerCase(Locale.US) + "_to_" + toLang.toLowerCase(Locale.US);
            String langFile = fromLang.toLowerCase(Locale.US) + "_to_" + toLang.toLowerCase(Locale.US) + "_versions.json";
            String defFile = defaults.companyName.toLowerCase(Locale.US) + "_to_" +
                    defaults.toLanguage.toLowerCase(Locale.US) + "_versions.json";
            // Remote files live under BASE_PATH plus companyName. Local copies go to a folder
            // named after organizationId inside internal storage, so each organization keeps its
            // own files.
            String BASE = TaskBulkDownloader.BASE_PATH + defaults.companyName +"/";

            String SAVEPATH = getFilesDir() + "/Downloadable Lessons/" + defaults.organizationId + "/";
            Log.d("B2BSRT", "SAVEPATH is " + SAVEPATH);
            // fileOld.exists is evaluated after the download attempts below, which write to this
            // same path, so it also sees a file written by them.
            File fileOld = new File(SAVEPATH + langFile);


            boolean downloaded = false;
            int changeURL = 0;
            isDownloadStarted = true;
            try {
                // The language-pair versions file is tried first. On failure the company default
                // is fetched but saved under the language-pair name, so every later read of
                // SAVEPATH + langFile finds whichever one arrived.
                downloaded = downloadFile(CAB2BContentDownloader.this, BASE + langFile, SAVEPATH + langFile);
            } catch (FileNotFoundException e) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace("B2BDownload", e);
            }
            if (!downloaded) {
                try {
                    downloaded = downloadFile(CAB2BContentDownloader.this, BASE + defFile, SAVEPATH + langFile);
                } catch (FileNotFoundException e) {
                    if(CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace("B2BDownload", e);
                }
                // changeURL records which source supplied the versions file: 1 for the language
                // pair, and 0 for the fallback or when both attempts failed.
                changeURL = 0;
            } else {
                changeURL = 1;
            }

            // When both fetches fail, a versions file from an earlier run still drives the
            // comparisons; with neither file present, the service stops.
            if (fileOld.exists() || downloaded) {
                // Completion is refreshed before any content download, so the stored flag matches
                // the versions file just read even if the run ends early.
                refreshCompletionStatus(CAB2BContentDownloader.this);
                // This intent is reused for the empty-section broadcasts further down, and it is
                // the only intent in the run that can carry maxVal.
                Intent progressIntent = new Intent("com.SyleNex.B2BContent");
                // The names are rebuilt from defaults, so maxVal is added only when the language
                // pair, or the company name on the fallback path, has not changed since the thread
                // started.
                if(changeURL == 1) {
                    String currentLangFile = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_versions.json";
                    if (langFile.equals(currentLangFile)){
                        progressIntent.putExtra("maxVal",max);
                    }
                }
                else {
                    String currentDefFile = defaults.companyName.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_versions.json";
                    if (defFile.equals(currentDefFile)){
                        progressIntent.putExtra("maxVal",max);
                    }
                }

                JSONObject jsonRoot = null;
                try {
                    // A failed read and malformed JSON are both caught, which leaves jsonRoot null
                    // and stops the service below.
                    jsonRoot = new JSONObject(CAUtility.readFile(getApplicationContext(), SAVEPATH + langFile));
                    Log.d("NewMultiple", "Called 1");
                    // itemCount must be set before the first downloadVersionedFile call, which
                    // divides by it.
                    updateItemCountFor(CAB2BContentDownloader.this,jsonRoot);
                } catch (JSONException e) {
                    if(CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace("B2BDownload", e);
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace("B2BDownload", e);
                }

                // An empty versions object also stops the service, because no section would have a
                // version to compare.
                if (jsonRoot == null || jsonRoot.length() == 0) {
                    stopSelf();
                    return;
                }
                // Position of the next item in the versioned-file band. Each section advances it
                // once, whether or not anything was downloaded and whichever name succeeded.
                int downloadingFileNumber = 1;

                // Check lesson details version
                try {
                    float newVersion = (float) jsonRoot.getDouble("lesson_details_version");
                    // A missing preference reads as 1.0, so a server version of 1.0 or lower is
                    // not fetched; only a strictly higher number triggers a download.
                    float oldVersion = Preferences.get(getApplicationContext(), "B2B_LESSON_DETAILS_VERSION", 1.0F);
                    boolean success = false;
                    try {
                        // success is true only when a newer version was actually downloaded. An
                        // unchanged version returns false for both names, so the parsing below
                        // runs only after a version change.
                        success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_lesson_details.json", "B2B_LESSON_DETAILS_VERSION", barebackFile, downloadingFileNumber);
                    } catch (FileNotFoundException e) {
                        if(CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace("B2BDownload", e);
                        }
                    }
                    // fromLangFile remembers whether the language-pair name worked, so the parsing
                    // step opens the file that was actually saved.
                    boolean fromLangFile = success;
                    downloadingFileNumber++;
                    // The company-name attempt runs only when the language-pair attempt downloaded
                    // nothing.
                    if(!success) {
                        try {
                            success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_lesson_details.json", "B2B_LESSON_DETAILS_VERSION", barebackFileDef, downloadingFileNumber);
                        } catch (FileNotFoundException e) {
                            if(CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace("B2BDownload", e);
                            }
                        }
                    }

                    if(success) {
                        // Download successful, update the lessons from the downloaded json
                        String name = barebackFile + "_lesson_details.json";
                        if (!fromLangFile) {
                            name = barebackFileDef + "_lesson_details.json";
                        }
                        try {
                            JSONObject lessonDetailsJson = new JSONObject(CAUtility.readFile(getApplicationContext(),
                                    SAVEPATH + name));
                            JSONArray lessonDetailsArray = lessonDetailsJson.getJSONArray("data");

                            // Lesson rows for this course and organization are refreshed from the
                            // "data" array. A missing array throws before the call and is logged,
                            // so the rows are not touched.
                            Lesson.updateLessons(CAB2BContentDownloader.this.defaults.courseId, CAB2BContentDownloader.this.defaults.organizationId, lessonDetailsArray, false);
                        } catch (JSONException e) {
                            CAUtility.printStackTrace(e);
                        } catch (Exception e) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                } catch (JSONException e) {
                    if(CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace("B2BDownload", e);
                }

                // Check lessons zip version
                try {
                    // The lessons archive follows the same two-name pattern; on success it is
                    // extracted into the organization folder by unzipLessons, which then refreshes
                    // the lesson rows.
                    float newVersion = (float) jsonRoot.getDouble("lessons_zip");
                    float oldVersion = Preferences.get(getApplicationContext(), "B2B_LESSON_ZIP_VERSION", 1.0F);
                    boolean success = false;
                    try {
                        success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_lessons.zip", "B2B_LESSON_ZIP_VERSION", barebackFile, downloadingFileNumber);
                    } catch (FileNotFoundException e) {
                        if(CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace("B2BDownload", e);
                        }
                    }
                    boolean fromLangFile = success;
                    downloadingFileNumber++;
                    if(!success) {
                        try {
                            success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_lessons.zip", "B2B_LESSON_ZIP_VERSION", barebackFileDef, downloadingFileNumber);
                        } catch (FileNotFoundException e) {
                            if(CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace("B2BDownload", e);
                            }
                        }
                    }

                    if(success) {
                        // Download succesful, unzip downloaded file
                        String name = barebackFile + "_lessons.zip";
                        if (!fromLangFile) {
                            name = barebackFileDef + "_lessons.zip";
                        }
                        unzipLessonsFor(CAB2BContentDownloader.this, name);
                    }
                } catch (JSONException e) {
                    CAUtility.printStackTrace(e);
                }

                // Check conversations json version
                try {
                    // The conversation, audio and video detail files are only downloaded and
                    // versioned here; nothing in this thread parses them.
                    float newVersion = (float) jsonRoot.getDouble("conversation_details_version");
                    float oldVersion = Preferences.get(getApplicationContext(), "B2B_CONVERSATION_JSON_VERSION", 1.0F);
                    boolean success = false;
                    try {
                        success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_conversation.json", "B2B_CONVERSATION_JSON_VERSION", barebackFile, downloadingFileNumber);
                    } catch (FileNotFoundException e) {
                        if(CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace("B2BDownload", e);
                        }
                    }
                    downloadingFileNumber++;
                    if(!success) {
                        try {
                            success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_conversation.json", "B2B_CONVERSATION_JSON_VERSION", barebackFileDef, downloadingFileNumber);
                        } catch (FileNotFoundException e) {
                            if(CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace("B2BDownload", e);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CAUtility.printStackTrace(e);
                }

                // check audio json version
                try {
                    float newVersion = (float) jsonRoot.getDouble("audio_details_version");
                    float oldVersion = Preferences.get(getApplicationContext(), "B2B_AUDIO_JSON_VERSION", 1.0F);
                    boolean success = false;
                    try {
                        success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_audio.json", "B2B_AUDIO_JSON_VERSION", barebackFile, downloadingFileNumber);
                    } catch (FileNotFoundException e) {
                        if(CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace("B2BDownload", e);
                        }
                    }
                    downloadingFileNumber++;
                    if(!success) {
                        try {
                            success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_audio.json", "B2B_AUDIO_JSON_VERSION", barebackFileDef, downloadingFileNumber);
                        } catch (FileNotFoundException e) {
                            if(CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace("B2BDownload", e);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CAUtility.printStackTrace(e);
                }

                // check videos json version
                try {
                    float newVersion = (float) jsonRoot.getDouble("video_details_version");
                    float oldVersion = Preferences.get(getApplicationContext(), "B2B_VIDEO_JSON_VERSION", 1.0F);
                    boolean success = false;
                    try {
                        success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_videos.json", "B2B_VIDEO_JSON_VERSION", barebackFile, downloadingFileNumber);
                    } catch (FileNotFoundException e) {
                        if(CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace("B2BDownload", e);
                        }
                    }
                    downloadingFileNumber++;
                    if(!success) {
                        try {
                            success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_videos.json", "B2B_VIDEO_JSON_VERSION", barebackFileDef, downloadingFileNumber);
                        } catch (FileNotFoundException e) {
                            if(CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace("B2BDownload", e);
                            }
                        }
                    }

                } catch (JSONException e) {
                    CAUtility.printStackTrace(e);
                }

                // check flip game version
                try {
                    float newVersion = (float) jsonRoot.getDouble("flip_details_version");
                    float oldVersion = Preferences.get(getApplicationContext(), "B2B_FLIP_JSON_VERSION", 1.0F);
                    boolean success = false;
                    try {
                        success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_flip_game.json", "B2B_FLIP_JSON_VERSION", barebackFile, downloadingFileNumber);
                    } catch (FileNotFoundException e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace("B2BDownload", e);
                        }
                    }
                    downloadingFileNumber++;
                    if (!success) {
                        try {
                            success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_flip_game.json", "B2B_FLIP_JSON_VERSION", barebackFileDef, downloadingFileNumber);
                        } catch (FileNotFoundException e) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace("B2BDownload", e);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CAUtility.printStackTrace(e);
                }

                // check succinct game version
                try {
                    // The JSON key is spelled "sucinct_details_version" and the preference
                    // "B2B_SUCCNCT_JSON_VERSION"; updateCompletionStatus reads the same spellings,
                    // so both places must change together.
                    float newVersion = (float) jsonRoot.getDouble("sucinct_details_version");
                    float oldVersion = Preferences.get(getApplicationContext(), "B2B_SUCCNCT_JSON_VERSION", 1.0F);
                    boolean success = false;
                    try {
                        success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_succinct_game.json", "B2B_SUCCNCT_JSON_VERSION", barebackFile, downloadingFileNumber);
                    } catch (FileNotFoundException e) {
                        if(CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace("B2BDownload", e);
                        }
                    }
                    downloadingFileNumber++;
                    if(!success) {
                        try {
                            success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_succinct_game.json", "B2B_SUCCNCT_JSON_VERSION", barebackFileDef, downloadingFileNumber);
                        } catch (FileNotFoundException e) {
                            if(CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace("B2BDownload", e);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CAUtility.printStackTrace(e);
                }

                // check home work version
                try {
                    // A new homework file is stored whole, as a string, under
                    // "B2B_CUSTOM_HOMEWORK".
                    float newVersion = (float) jsonRoot.getDouble("hw_details_version");
                    float oldVersion = Preferences.get(getApplicationContext(), "B2B_HW_JSON_VERSION", 1.0F);
                    boolean success = false;
                    try {
                        success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_homework.json", "B2B_HW_JSON_VERSION", barebackFile, downloadingFileNumber);
                    } catch (FileNotFoundException e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace("B2BDownload", e);
                        }
                    }
                    boolean fromLangFile = success;
                    downloadingFileNumber++;
                    if (!success) {
                        try {
                            success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_homework.json", "B2B_HW_JSON_VERSION", barebackFileDef, downloadingFileNumber);
                        } catch (FileNotFoundException e) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace("B2BDownload", e);
                            }
                        }
                    }

                    if (success) {
                        // Download succesful, Parse it
                        String name = barebackFile + "_homework.json";
                        if (!fromLangFile) {
                            name = barebackFileDef + "_homework.json";
                        }
                        try {
                            // The file is read twice; only the second read, parsed as JSON, is
                            // stored.
                            String strHw = CAUtility.readFile(getApplicationContext(),
                                    SAVEPATH + name);

                            Log.d("McD", "SAVEPATH is " + SAVEPATH);
                            Log.d("McD","hwFileName is " + name);
                            Log.d("McD","strHw is " + strHw);

                            JSONObject hwLessonJson = new JSONObject(CAUtility.readFile(getApplicationContext(),
                                    SAVEPATH + name));
                            Log.d("AZX","json is : " + hwLessonJson);
                            Preferences.put(getApplicationContext(), "B2B_CUSTOM_HOMEWORK", hwLessonJson.toString());

                        } catch (JSONException e) {
                            CAUtility.printStackTrace(e);
                        } catch (Exception e) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                } catch (JSONException e) {
                    if(CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace("B2BDownload",e);
                }

                // check hw exclude
                try {
                    // Unlike the other sections, a missing hw_exclude_version key skips this block
                    // without an exception, and the item number then does not advance.
                    if (jsonRoot.has("hw_exclude_version")) {
                        float newVersion = (float) jsonRoot.getDouble("hw_exclude_version");
                        float oldVersion = Preferences.get(getApplicationContext(), "B2B_EXCLUDE_HW_JSON_VERSION", 1.0F);
                        boolean success = false;
                        try {
                            success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_excludeHW.json", "B2B_EXCLUDE_HW_JSON_VERSION", barebackFile, downloadingFileNumber);
                        } catch (FileNotFoundException e) {
                            // Retried below with the default file
                        }
                        boolean fromLangFile = success;
                        downloadingFileNumber++;
                        if (!success) {
                            try {
                                success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_excludeHW.json", "B2B_EXCLUDE_HW_JSON_VERSION", barebackFileDef, downloadingFileNumber);
                            } catch (FileNotFoundException e) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace("B2BDownload", e);
                                }
                            }
                        }

                        if (success) {
                            // Download succesful, Parse it
                            String name = barebackFile + "_excludeHW.json";
                            if (!fromLangFile) {
                                name = barebackFileDef + "_excludeHW.json";
                            }
                            try {
                                JSONObject excludeJson = new JSONObject(CAUtility.readFile(getApplicationContext(),
                                        SAVEPATH + name));

                                // The exclusion list is kept as it arrived, under
                                // "B2B_EXCLUDE_HW_JSON".
                                Preferences.put(getApplicationContext(), "B2B_EXCLUDE_HW_JSON", excludeJson.toString());

                            } catch (JSONException e) {
                                CAUtility.printStackTrace(e);
                            } catch (Exception e) {
                                CAUtility.printStackTrace(e);
                            }
                        }
                    }
                } catch (JSONException e) {
                    if(CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace("B2BDownload", e);
                }


                // check Articles
                Log.d("NNBS", "1 : ");
                try {
                    float newVersion = (float) jsonRoot.getDouble("art_details_version");
                    Log.d("NNBS", "2 : " + newVersion);
                    // The preference key is spelled "B2B_ARTCILE_JSON_VERSION", the same spelling
                    // updateCompletionStatus reads.
                    float oldVersion = Preferences.get(getApplicationContext(), "B2B_ARTCILE_JSON_VERSION", 1.0F);
                    boolean success = false;
                    try {
                        success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_articles.json", "B2B_ARTCILE_JSON_VERSION", barebackFile, downloadingFileNumber);
                    } catch (FileNotFoundException e) {
                        Log.d("NNBS", "31:");
                        CAUtility.printStackTrace(e);
                    }
                    boolean fromLangFile = success;
                    downloadingFileNumber++;
                    Log.d("NNBS", "3: " + success);
                    if (!success) {
                        Log.d("NNBS", "4 : ");
                        try {
                            Log.d("NNBS", "5 : ");
                            success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_articles.json", "B2B_ARTCILE_JSON_VERSION", barebackFileDef, downloadingFileNumber);
                        } catch (FileNotFoundException e) {
                            Log.d("NNBS", "6 : ");
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace("B2BDownload", e);
                            }
                        }
                    }

                    if (success) {
                        try {
                            Log.d("NNBS", "7 : ");
                            // Download succesful, Parse it
                            String name = barebackFile + "_articles.json";
                            if (!fromLangFile) {
                                name = barebackFileDef + "_articles.json";
                            }
                            Log.d("NNBS", "8 : " + name);
                            JSONObject articles = new JSONObject(CAUtility.readFile(getApplicationContext(),
                                    SAVEPATH + name));
                            Log.d("NNBS", "9 : " + articles);
                            // processArticles writes each article and its questions to the
                            // database.
                            processArticles(articles);
                        } catch (JSONException e) {
                            CAUtility.printStackTrace(e);
                        } catch (Exception e) {
                            CAUtility.printStackTrace(e);
                        }
                    }

                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace("B2BDownload", e);
                }

                // check Sangria
                float newVersion = (float) jsonRoot.optDouble("sangria_details_version");
                // newVersion comes from optDouble, which gives NaN for a missing key. NaN >
                // oldVersion is false, so an absent Sangria version downloads nothing; no try
                // block is needed because optDouble does not throw.
                float oldVersion = Preferences.get(getApplicationContext(), "B2B_SANGRIA_JSON_VERSION", 1.0F);
                boolean success = false;
                try {
                    success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_Sangria.json", "B2B_SANGRIA_JSON_VERSION", barebackFile, downloadingFileNumber);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                boolean fromLangFile = success;
                downloadingFileNumber++;
                if (!success) {
                    try {
                        success = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_Sangria.json", "B2B_SANGRIA_JSON_VERSION", barebackFileDef, downloadingFileNumber);
                    } catch (FileNotFoundException e) {
                        CAUtility.printStackTrace("B2BDownload", e);
                    }
                }

                if (success) {
                    // Download succesful, Parse it
                    String name = barebackFile + "_Sangria.json";
                    if (!fromLangFile) {
                        name = barebackFileDef + "_Sangria.json";
                    }
                    try {
                        JSONArray sangriaArray = new JSONObject(CAUtility.readFile(getApplicationContext(),
                                SAVEPATH + name)).getJSONArray("data");
                        for (int i = 0; i < sangriaArray.length(); i++) {
                            // Each element of "data" is passed to SangriaContent.update with the
                            // organization id. A JSON error stops the loop at that element, and
                            // elements already processed keep their updates.
                            SangriaContent.update(sangriaArray.getJSONObject(i), CAB2BContentDownloader.this.defaults.organizationId);
                        }
                    } catch (JSONException e) {
                        CAUtility.printStackTrace("B2BDownload", e);
                    } catch (Exception e) {
                        CAUtility.printStackTrace("B2BDownload", e);
                    }

                }
                // check Pronunciation Version
                try {
                    // newVersion and oldVersion are reused from the Sangria step.
                    newVersion = (float) jsonRoot.getDouble("pronunciation_details_version");
                    oldVersion = Preferences.get(getApplicationContext(), "B2B_PRONUNCIATION_JSON_VERSION", 1.0F);
                    boolean pronunciationSuccess = false;
                    try {
                        pronunciationSuccess = downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_pronunciation.json", "B2B_PRONUNCIATION_JSON_VERSION", barebackFile, downloadingFileNumber);
                    } catch (FileNotFoundException e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace("B2BDownload", e);
                        }
                    }
                    downloadingFileNumber++;
                    if (!pronunciationSuccess) {
                        try {
                            // The result of this second attempt is not kept, and no parsing
                            // follows for the pronunciation details file.
                            downloadVersionedFileFor(CAB2BContentDownloader.this, BASE, SAVEPATH, newVersion, oldVersion, "_pronunciation.json", "B2B_PRONUNCIATION_JSON_VERSION", barebackFileDef, downloadingFileNumber);
                        } catch (FileNotFoundException e) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace("B2BDownload", e);
                            }
                        }
                    }

                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace("B2BDownload", e);
                    }
                }

                //Audio Srt files
                try {
                    JSONObject audioSrt;
                    // getJSONObject throws when audio_srt_files is missing, which skips this block
                    // without advancing the item number.
                    audioSrt = jsonRoot.getJSONObject("audio_srt_files");
                    JSONObject oldVersionSrt = new JSONObject(Preferences.get(getApplicationContext(), "B2B_AUDIO_SRT_FILES_VERSION", "{}"));
                    String BASE_AUDIO = BASE + "Audio/";
                    // Audio subtitles are stored next to the audio files in the Audio folder.
                    downloadSrtFilesFor(CAB2BContentDownloader.this, audioSrt, oldVersionSrt, BASE_AUDIO, SAVEPATH + "Audio/", "B2B_AUDIO_SRT_FILES_VERSION", downloadingFileNumber);
                    // The item number moves past every listed subtitle, skipped or not, matching
                    // the count that countTotalItems added for this map.
                    downloadingFileNumber = downloadingFileNumber + audioSrt.length();

                } catch (JSONException e) {
                    CAUtility.printStackTrace("B2BDownload", e);
                }
                try {
                    JSONObject videoSrt;
                    videoSrt = jsonRoot.getJSONObject("video_srt_files");
                    JSONObject oldVersionSrt = new JSONObject(Preferences.get(getApplicationContext(), "B2B_VIDEO_SRT_FILES_VERSION", "{}"));
                    String BASE_VIDEO = BASE + "Videos/";
                    downloadSrtFilesFor(CAB2BContentDownloader.this, videoSrt, oldVersionSrt, BASE_VIDEO, SAVEPATH + "Videos/", "B2B_VIDEO_SRT_FILES_VERSION", downloadingFileNumber);
                    downloadingFileNumber = downloadingFileNumber + videoSrt.length();

                } catch (JSONException e) {
                    CAUtility.printStackTrace(e);
                }

                Log.i("B2BDownload", "progress after jsons: " + percentageCount + "down is " + downloadingFileNumber);

                // modelFiles stays empty when offline_model is absent, so downloadModelFiles
                // reports the model band as done and unzipModelFiles finds nothing to extract.
                JSONObject modelFiles = new JSONObject();
                try{
                    if (jsonRoot.has("offline_model")){
                        modelFiles = jsonRoot.getJSONObject("offline_model");
                        Log.d("ModelConversation","model_files: "+modelFiles);
                    }
                    JSONObject oldVersionModel = new JSONObject(Preferences.get(getApplicationContext(),"B2B_CONVERSATION_MODEL_VERSION","{}"));
                    Log.d("ModelConversation","model_files_olderV is "+oldVersionModel);
                    String Model_Path = BASE+"Offline_model/";
                    Log.d("ModelConversation","Model_Path is "+Model_Path);
                    // Model files go into PocketSphinx/unzipped/, the same folder unzipModelFiles
                    // extracts into.
                    downloadModelFilesFor(CAB2BContentDownloader.this,modelFiles,oldVersionModel,Model_Path,SAVEPATH+"PocketSphinx/unzipped/","B2B_CONVERSATION_MODEL_VERSION");
                    Log.d("ModelConversation","downloadingFileNumber is " + (downloadingFileNumber + modelFiles.length()));
                }
                catch (JSONException e){
                    CAUtility.printStackTrace(e);
                }
                Log.i("B2BDownload", "progress after Model jsons: " + percentageCount);

                // Extraction runs after the download step, so newly fetched archives are present,
                // and it runs on every run for every listed zip, changed or not.
                unzipModelFilesFor(CAB2BContentDownloader.this,modelFiles);
                JSONObject conversationFiles;
                try {
                    conversationFiles = jsonRoot.getJSONObject("conversation_files");
                    // A non-empty map is downloaded. An empty one only moves the bar to the end of
                    // the conversation band, 10 + (2-1)*20/1 + 0 = 30, under the same Wi-Fi gate
                    // as the downloads.
                    if (!(conversationFiles.length() == 0)) {
                        JSONObject oldVersionConv = new JSONObject(Preferences.get(getApplicationContext(), "B2B_CONVERSATION_FILES_VERSION", "{}"));
                        String BASE_CONV = BASE + "Conversation/";
                        Log.d("EXPZIP", "COnve");
                        int conversationState = downloadMediaFilesFor(CAB2BContentDownloader.this, conversationFiles, oldVersionConv, BASE_CONV, SAVEPATH + "Conversation/", "B2B_CONVERSATION_FILES_VERSION", "conversation");
                        // A state of 1 means out of storage. The service has already been stopped,
                        // and the remaining steps, including the final completion refresh, are
                        // skipped.
                        if (conversationState == 1)
                            return;
                    } else {
                        Log.d("clearTest", "1");
                        // allowSync works out to !(conditionalDownload && !connectedWifi), the
                        // same gate the download methods apply.
                        boolean allowSync = false;
                        if (conditionalDownload) {
                            if (connectedWifi) {
                                allowSync = true;
                            } else {
                                allowSync = false;
                            }
                        } else {
                            allowSync = true;
                        }
                        if (allowSync) {
                            Log.d("NewMultiple", "1: " + itemCount);
                            percentageCount = computeProgressValueFor(CAB2BContentDownloader.this, 10, 20 , 1, 0, 2);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
                        }
                    }
                } catch (JSONException e){
                        CAUtility.printStackTrace("B2BDownload", e);
                }

                Log.i("B2BDownload", "progress after conversations: " + percentageCount);
                try {
                    JSONObject pronunTFiles = jsonRoot.getJSONObject("pronunciation_files");
                    // An empty pronunciation map moves the bar to 30 + (2-1)*10/1 = 40, the end of
                    // its band.
                    if (pronunTFiles.length() == 0) {
                        Log.d("clearTest", "2");
                        boolean allowSync = false;
                        if (conditionalDownload) {
                            if (connectedWifi) {
                                allowSync = true;
                            } else {
                                allowSync = false;
                            }
                        } else {
                            allowSync = true;
                        }
                        if (allowSync) {
                            Log.d("NewMultiple", "2: " + itemCount);
                            percentageCount = computeProgressValueFor(CAB2BContentDownloader.this, 30, 10, 1, 0, 2);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
                        }
                    } else {
                        JSONObject OldversionPronun = new JSONObject(Preferences.get(getApplicationContext(), "B2B_PRONUNCIATION_ZIPFILES_VERSION", "{}"));
                        String BASE_PRONUN = BASE + "Pronunciation/";
                        Log.d("EXPZIP", "Pronun");
                        int pronunciationState = downloadPronunciationFilesFor(CAB2BContentDownloader.this, pronunTFiles, OldversionPronun, BASE_PRONUN, SAVEPATH + "Pronunciation/", "B2B_PRONUNCIATION_ZIPFILES_VERSION", "Pronunciation");
                        // Same early exit as for conversations.
                        if (pronunciationState == 1)
                            return;
                    }
                }
                catch(JSONException e){
                    CAUtility.printStackTrace(e);
                }

                try {
                    JSONObject audioTFiles = jsonRoot.getJSONObject("audio_files");
                    // An empty audio map moves the bar to 40 + 20 = 60, the end of its band.
                    if (audioTFiles.length() == 0){
                        Log.d("clearTest","3");
                        boolean allowSync = false;
                        if (conditionalDownload){
                            if (connectedWifi){
                                allowSync = true;
                            }
                            else {
                                allowSync = false;
                            }
                        }
                        else {
                            allowSync = true;
                        }
                        if (allowSync) {
                            Log.d("NewMultiple", "3: " + itemCount);
                            percentageCount = computeProgressValueFor(CAB2BContentDownloader.this, 40, 20, 1, 0, 2);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
                        }
                    }
                    else {
                        JSONObject oldVersionAudio = new JSONObject(Preferences.get(getApplicationContext(), "B2B_AUDIO_FILES_VERSION", "{}"));

                        String BASE_AUDIO = BASE + "Audio/";
                        Log.d("EXPZIP", "Audio");
                        // The key "audios" selects the Audio folder and the 40–60 band inside
                        // downloadMediaFiles.
                        int audioState = downloadMediaFilesFor(CAB2BContentDownloader.this,audioTFiles,oldVersionAudio,BASE_AUDIO,SAVEPATH+"Audio/","B2B_AUDIO_FILES_VERSION","audios");
                        if (audioState == 1)
                            return;
                    }
                }
                catch(JSONException e){
                    CAUtility.printStackTrace(e);
                }
                Log.i("B2BDownload", "progress after audios: " + percentageCount);

                try {
                    JSONObject videoTFiles = jsonRoot.getJSONObject("video_files");
                    // An empty video map moves the bar to 60 + 40 = 100, the top of the bar.
                    if (videoTFiles.length() == 0){
                        Log.d("clearTest","4");
                        boolean allowSync = false;
                        if (conditionalDownload){
                            if (connectedWifi){
                                allowSync = true;
                            }
                            else {
                                allowSync = false;
                            }
                        }
                        else {
                            allowSync = true;
                        }
                        if (allowSync) {
                            Log.d("NewMultiple", "4: " + itemCount);
                            percentageCount = computeProgressValueFor(CAB2BContentDownloader.this, 60, 40, 1, 0, 2);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
                        }
                    }
                    else {
                        JSONObject oldVersionVideo = new JSONObject(Preferences.get(getApplicationContext(), "B2B_VIDEO_FILES_VERSION", "{}"));

                        String BASE_VIDEO = BASE + "Videos/";
                        Log.d("EXPZIP", "Video");
                        int videoState = downloadMediaFilesFor(CAB2BContentDownloader.this,videoTFiles,oldVersionVideo,BASE_VIDEO,SAVEPATH+"Videos/","B2B_VIDEO_FILES_VERSION","videos");
                        if (videoState == 1)
                            return;
                    }
                }catch(JSONException e){
                    CAUtility.printStackTrace(e);
                }

                Log.d("NewORgB2B", "At the end the pref value is set to : " + downloadState);

                // The second refresh compares the versions file with the version maps saved during
                // this run and sets IS_B2B_COMPLETE_PACKAGE_DOWNLOADED accordingly.
                refreshCompletionStatus(CAB2BContentDownloader.this);

                Log.i("B2BDownload", "progress after videos: " + percentageCount);

                try {
                    // Any Throwable from stopSelf is swallowed, so the thread ends without an
                    // uncaught exception.
                    CAB2BContentDownloader.this.stopSelf();
                } catch(Throwable tx) {}

            } else {
                // With no versions file at all there is nothing to compare, so the service stops.
                stopSelf();
            }

        }
    };

    /**
     * Reads the flag taken from the start intent.
     */
    public static boolean isConditionalDownload(CAB2BContentDownloader downloadManager){
        return downloadManager.conditionalDownload;
    }
    /**
     * Extracts the lessons archive from the organization folder into that same folder, then
     * reloads the lesson rows for the current course and organization once extraction has
     * returned.
     */
    public final void unzipLessons(String fileName) {
        // Unzip the downloaded file
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        String zipFilePath = getFilesDir() + "/Downloadable Lessons/" + defaults.organizationId + "/" + fileName;
        String unzipFilePath = getFilesDir() + "/Downloadable Lessons/" + defaults.organizationId + "/";
        FileUnzipper fileUnzipper = new FileUnzipper(zipFilePath, unzipFilePath, false);
        fileUnzipper.unzip();
        File savePath = new File(unzipFilePath);
        CAUtility.listDirectory("newJanLaxmi", savePath, 0);

        Lesson.updateLessons(defaults.courseId, defaults.organizationId);

    }

    /**
     * Each pronunciation zip gets its own folder. replaceAll takes a regular expression, so ".zip"
     * removes any character followed by "zip": "topzip.zip" becomes "to". PronunciationGame, the
     * reader, builds the folder name the same way, so the two must change together.
     */
    public final void unzipPronunciation(String fileName) {
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        String zipFilePath = getFilesDir() + "/Downloadable Lessons/" + defaults.organizationId + "/Pronunciation/" + fileName;
        String unzipFilePath = getFilesDir() + "/Downloadable Lessons/" + defaults.organizationId + "/Pronunciation/" + fileName.replaceAll(".zip", "") + "/";
        Log.d("InProm", "UnzipPath is " + unzipFilePath);
        FileUnzipper fileUnzipper = new FileUnzipper(zipFilePath, unzipFilePath, false);
        fileUnzipper.unzip();
        CAUtility.listDirectory("testPronunciation", new File(unzipFilePath), 0);
    }

    /**
     * Extracts type/fileName under the organization folder into type/ itself, so the archive's
     * entries land next to the zip. type must be the folder name that downloadMediaFiles passes:
     * "Audio", "Videos" or "Conversation".
     */
    public final void unzipToFolder(String fileName, String type){
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        String zipFilePath = getFilesDir() + "/Downloadable Lessons/" + defaults.organizationId + "/" + type +"/" + fileName;
        Log.d("EXPZIP","zipPath is " + zipFilePath);
        String unzipFilePath = getFilesDir() + "/Downloadable Lessons/" + defaults.organizationId + "/" + type +"/";
        Log.d("EXPZIP","zipSavePath is " + unzipFilePath);
        FileUnzipper fileUnzipper = new FileUnzipper(zipFilePath,unzipFilePath,false);
        fileUnzipper.unzip();
        File saveFile = new File(unzipFilePath);
        CAUtility.listDirectory("EXPZIP",saveFile,0);
    }

    /**
     * Marks the run incomplete when neither copy of a versioned file exists. Example: fileType
     * "_audio.json" checks "<from>_to_<to>_audio.json" and "<company>_to_<to>_audio.json". It only
     * ever sets the field to 1.
     */
    public final void checkVersionFilesExist(String SAVEPATH, String fileType) {
        String barebackFile = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US);
        String barebackFileDef = defaults.companyName.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US);
        String langFile = barebackFile + fileType;
        String defFile = barebackFileDef + fileType;
        File langFileObj = new File(SAVEPATH + langFile);
        File defFileObj = new File(SAVEPATH + defFile);
        if (!langFileObj.exists() && !defFileObj.exists()) {
            this.downloadState = 1;
            Log.d("NewORgB2B", "jsons and zip downlaoded false: " + SAVEPATH + "langFle: " + langFile + " defFile: " + defFile);
        }
    }

    /**
     * Decides whether the whole package is on the device by comparing the versions file with what
     * Preferences records as downloaded: the six per-file maps, the offline model map and twelve
     * single versions, 19 checks in all. All must match for IS_B2B_COMPLETE_PACKAGE_DOWNLOADED to
     * become 2, otherwise it becomes 0. Read or parse errors leave the flag as it was.
     */
    public final void updateCompletionStatus() {


        Defaults defaults = Defaults.getInstance(getApplicationContext());

        String SAVEPATH = getFilesDir() + "/Downloadable Lessons/" + defaults.organizationId + "/";
        String langFile = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_versions.json";
        String defFile = defaults.companyName.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_versions.json";
        File fileOld = new File(SAVEPATH + langFile);
        // The company-default name is used only when no language-pair versions file exists;
        // downloadThread saves both of its attempts under the language-pair name.
        if (!fileOld.exists()) {
            langFile = defFile;
        }


        try {

            // readFile or JSON parsing failures jump to the catch blocks at the end, so the flag
            // keeps its previous value.
            JSONObject versionsRootObj = new JSONObject(CAUtility.readFile(getApplicationContext(), SAVEPATH + langFile));
            // The stored map is updated per file by the download loops, and only after a complete
            // transfer.
            JSONObject conversationFilesVersionObj = new JSONObject(Preferences.get(getApplicationContext(), "B2B_CONVERSATION_FILES_VERSION", "{}"));
            Log.d("Comp", "convObj: " + conversationFilesVersionObj);

            JSONObject conversationFilesObj = new JSONObject();
            if (versionsRootObj.has("conversation_files")) {

                conversationFilesObj = versionsRootObj.getJSONObject("conversation_files");
            }

            Log.d("Comp", "conversation_files_version: " + conversationFilesObj);

            JSONObject audioFilesVersionObj = new JSONObject(Preferences.get(getApplicationContext(), "B2B_AUDIO_FILES_VERSION", "{}"));
            Log.d("Comp", "audioObj: " + audioFilesVersionObj);

            JSONObject audioFilesObj = new JSONObject("{}");
            if (versionsRootObj.has("audio_files")) {
                audioFilesObj = versionsRootObj.getJSONObject("audio_files");
            }
            Log.d("Comp", "audio_files_version: " + audioFilesObj);

            JSONObject videoFilesVersionObj = new JSONObject(Preferences.get(getApplicationContext(), "B2B_VIDEO_FILES_VERSION", "{}"));
            Log.d("Comp", "videoObj: " + videoFilesVersionObj);

            JSONObject videoFilesObj = new JSONObject("{}");
            if (versionsRootObj.has("video_files")) {
                videoFilesObj = versionsRootObj.getJSONObject("video_files");
            }
            Log.d("Comp", "video_files_version: " + videoFilesObj);

            JSONObject pronunciationFilesVersionObj = new JSONObject(Preferences.get(getApplicationContext(), "B2B_PRONUNCIATION_ZIPFILES_VERSION", "{}"));
            Log.d("Comp", "pronObj: " + pronunciationFilesVersionObj);

            JSONObject pronunciationFilesObj = new JSONObject("{}");
            if (versionsRootObj.has("pronunciation_files")) {

                pronunciationFilesObj = versionsRootObj.getJSONObject("pronunciation_files");
            }
            Log.d("Comp", "pron_files_version: " + pronunciationFilesObj);

            // lesson_details_version, lessons_zip, conversation_details_version and
            // sucinct_details_version are required: a missing one throws and leaves the flag
            // unchanged.
            float newVerDetailsLesson = (float) versionsRootObj.getDouble("lesson_details_version");
            float oldVerDetailsLesson = Preferences.get(getApplicationContext(), "B2B_LESSON_DETAILS_VERSION", 1.0F);

            float newVerLessonsZipVersion = (float) versionsRootObj.getDouble("lessons_zip");
            float oldVerLessonsZipVersion = Preferences.get(getApplicationContext(), "B2B_LESSON_ZIP_VERSION", 1.0F);

            float newVerConversationDetails = (float) versionsRootObj.getDouble("conversation_details_version");
            float oldVerConversationDetails = Preferences.get(getApplicationContext(), "B2B_CONVERSATION_JSON_VERSION", 1.0F);

            // The other single versions default to 1 when the key is missing, matching the
            // preference default of 1.0, so a key absent from the file counts as matching.
            float newVerAudioDetails = 1;
            if (versionsRootObj.has("audio_details_version")) {
                newVerAudioDetails = (float) versionsRootObj.getDouble("audio_details_version");
            }
            float oldVerAudioDetails = Preferences.get(getApplicationContext(), "B2B_AUDIO_JSON_VERSION", 1.0F);

            float newVerVideoDetails = 1;
            if (versionsRootObj.has("video_details_version")) {
                newVerVideoDetails = (float) versionsRootObj.getDouble("video_details_version");
            }
            float oldVerVideoDetails = Preferences.get(getApplicationContext(), "B2B_VIDEO_JSON_VERSION", 1.0F);

            float newVerFlip = 1;
            if (versionsRootObj.has("flip_details_version")) {
                newVerFlip = (float) versionsRootObj.getDouble("flip_details_version");
            }
            float oldVerFlip = Preferences.get(getApplicationContext(), "B2B_FLIP_JSON_VERSION", 1.0F);

            float newVerSucinct = (float) versionsRootObj.getDouble("sucinct_details_version");
            float oldVerSucinct = Preferences.get(getApplicationContext(), "B2B_SUCCNCT_JSON_VERSION", 1.0F);

            float newVerHW = 1;
            if (versionsRootObj.has("hw_details_version")) {
                newVerHW = (float) versionsRootObj.getDouble("hw_details_version");
            }
            float oldVerHW = Preferences.get(getApplicationContext(), "B2B_HW_JSON_VERSION", 1.0F);

            float newHwExclude = 1;
            if (versionsRootObj.has("hw_exclude_version")) {
                newHwExclude = (float) versionsRootObj.getDouble("hw_exclude_version");
            }
            float oldHwExclude = Preferences.get(getApplicationContext(), "B2B_EXCLUDE_HW_JSON_VERSION", 1.0F);

            float newArticles = 1;
            if (versionsRootObj.has("art_details_version")) {
                newArticles = (float) versionsRootObj.getDouble("art_details_version");
            }
            float oldArticles = Preferences.get(getApplicationContext(), "B2B_ARTCILE_JSON_VERSION", 1.0F);

            float newSangria = 1;
            if (versionsRootObj.has("sangria_details_version")) {
                newSangria = (float) versionsRootObj.getDouble("sangria_details_version");
            }
            float oldSangria = Preferences.get(getApplicationContext(), "B2B_SANGRIA_JSON_VERSION", 1.0F);

            float newVerPron = 1;
            if (versionsRootObj.has("pronunciation_details_version")) {
                newVerPron = (float) versionsRootObj.getDouble("pronunciation_details_version");
            }
            float oldVerPron = Preferences.get(getApplicationContext(), "B2B_PRONUNCIATION_JSON_VERSION", 1.0F);

            JSONObject audioSrtObj = new JSONObject(Preferences.get(getApplicationContext(), "B2B_AUDIO_SRT_FILES_VERSION", "{}"));
            Log.d("Comp", "AudioSRTObj is " + audioSrtObj);

            JSONObject audioSrtJsonVersionObj = new JSONObject("{}");
            if (versionsRootObj.has("audio_srt_files")) {
                audioSrtJsonVersionObj = versionsRootObj.getJSONObject("audio_srt_files");
            }
            Log.d("Comp", "audio_srt_filesV is " + audioSrtJsonVersionObj);

            JSONObject videoSrtObj = new JSONObject(Preferences.get(getApplicationContext(), "B2B_VIDEO_SRT_FILES_VERSION", "{}"));
            Log.d("Comp", "VidoSRTObj is " + videoSrtObj);

            JSONObject videoSrtJsonVersionObj = new JSONObject("{}");
            if (versionsRootObj.has("video_srt_files")) {
                videoSrtJsonVersionObj = versionsRootObj.getJSONObject("video_srt_files");
            }
            Log.d("Comp", "video_filesV is " + videoSrtJsonVersionObj);

            // The model map is stored by downloadModelFiles under the same key that downloadThread
            // passes to it.
            JSONObject modelFilesVersionObj = new JSONObject(Preferences.get(getApplicationContext(), "B2B_CONVERSATION_MODEL_VERSION", "{}"));
            Log.d("Comp", "modelObj: " + modelFilesVersionObj);

            JSONObject conversationModelFilesVersionObj = new JSONObject("{}");
            if (versionsRootObj.has("offline_model")) {
                conversationModelFilesVersionObj = versionsRootObj.getJSONObject("offline_model");
            }
            Log.d("Comp", "model_files_version: " + conversationModelFilesVersionObj);


            boolean[] conditionalBoolArr = new boolean[19];
            conditionalBoolArr[0] = areVersionMapsEqual(conversationFilesVersionObj, conversationFilesObj);
            conditionalBoolArr[1] = areVersionMapsEqual(videoFilesVersionObj, videoFilesObj);
            conditionalBoolArr[2] = areVersionMapsEqual(audioFilesVersionObj, audioFilesObj);
            conditionalBoolArr[3] = areVersionMapsEqual(pronunciationFilesVersionObj, pronunciationFilesObj);
            conditionalBoolArr[4] = areVersionMapsEqual(audioSrtObj, audioSrtJsonVersionObj);
            conditionalBoolArr[5] = areVersionMapsEqual(videoSrtObj, videoSrtJsonVersionObj);
            // isSameVersion compares the full float versions, as the download step does.
            conditionalBoolArr[6] = isSameVersion(oldVerDetailsLesson, newVerDetailsLesson);
            conditionalBoolArr[7] = isSameVersion(newVerLessonsZipVersion, oldVerLessonsZipVersion);
            conditionalBoolArr[8] = isSameVersion(newVerConversationDetails, oldVerConversationDetails);
            conditionalBoolArr[9] = isSameVersion(newVerAudioDetails, oldVerAudioDetails);
            conditionalBoolArr[10] = isSameVersion(newVerVideoDetails, oldVerVideoDetails);
            conditionalBoolArr[11] = isSameVersion(newVerSucinct, oldVerSucinct);
            conditionalBoolArr[12] = isSameVersion(newVerFlip, oldVerFlip);
            conditionalBoolArr[13] = isSameVersion(newVerHW, oldVerHW);
            conditionalBoolArr[14] = isSameVersion(newHwExclude, oldHwExclude);
            conditionalBoolArr[15] = isSameVersion(newVerPron, oldVerPron);
            conditionalBoolArr[16] = isSameVersion(oldArticles, newArticles);
            conditionalBoolArr[17] = isSameVersion(oldSangria, newSangria);
            conditionalBoolArr[18] = areVersionMapsEqual(modelFilesVersionObj, conversationModelFilesVersionObj);

            boolean allDownlaod = true;

            // One false check makes the result false; the loop still logs every check.
            for (int k = 0; k < 19; k = k + 1) {
                Log.d("B2BKM", k + "val: " + conditionalBoolArr[k]);
                allDownlaod = allDownlaod && conditionalBoolArr[k];
            }
            // Only 2 or 0 is written here: 2 for a complete package, 0 otherwise.
            if (allDownlaod) {
                Preferences.put(getApplicationContext(), "IS_B2B_COMPLETE_PACKAGE_DOWNLOADED", 2);
            } else {
                Preferences.put(getApplicationContext(), "IS_B2B_COMPLETE_PACKAGE_DOWNLOADED", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards unchanged to unzipModelFiles.
     */
    public static void unzipModelFilesFor(CAB2BContentDownloader downloadManager,JSONObject modelObj){
        downloadManager.unzipModelFiles(modelObj);

    }

    /**
     * Extracts each listed model archive, any key containing ".zip", from PocketSphinx/unzipped/
     * into that same folder. Keys without ".zip" are left alone, and every listed archive is
     * extracted on each call.
     */
    public final void unzipModelFiles(JSONObject modelObj) {
        Log.d("DEleteCase","modelObj is " + modelObj);
        Iterator<String> iterator = modelObj.keys();
        while (iterator.hasNext()){

            String key = iterator.next();
            Log.d("SIB2B","key is " + key);
            String keyVal;
            try {
                keyVal = URLEncoder.encode(key,"UTF-8");
            }
            catch (UnsupportedEncodingException e){
                keyVal = key.replaceAll(" ","%20");
            }
            Log.d("SIB2B","keyVal is " + keyVal);
            if (key.contains(".zip")){
                String[] keyParts = key.split("[.]");
                Log.d("SIB2B","folderName is " + keyParts[keyParts.length-2]);

                Defaults defaults = Defaults.getInstance(getApplicationContext());
                String zipFilePath = getFilesDir() + "/Downloadable Lessons/" + defaults.organizationId + "/PocketSphinx/unzipped/" + key;
                Log.d("SIB2B","zipPath is " + zipFilePath);
                String unzipFilePath = getFilesDir() + "/Downloadable Lessons/" + defaults.organizationId + "/PocketSphinx/unzipped/";
                Log.d("SIB2B","unzipPath is " + unzipFilePath);
                FileUnzipper fileUnzipper = new FileUnzipper(zipFilePath, unzipFilePath, false);
                fileUnzipper.unzip();

            }
        }
        // The final listing only logs the folder contents.
        String zipPath = getFilesDir() + "/Downloadable Lessons/" + defaults.organizationId + "/PocketSphinx/unzipped/";
        File savePath = new File(zipPath);
        CAUtility.listDirectory("SIB2BNew", savePath,0);
    }

    /**
     * True when newObj is empty, or when every key of newObj is in oldObj with the same int
     * value; extra keys in oldObj are ignored. Example: new {} with old {"a":1} gives true. getInt
     * truncates, so a stored 2.0 matches 2. A value that cannot be
     * read as an int is logged and leaves the previous result in place.
     */
    public final boolean areVersionMapsEqual(JSONObject oldObj, JSONObject newObj) {

        Iterator<String> keys = newObj.keys();
        boolean response = false;

        if (newObj.length() == 0) {
            return true;
        }
        while (keys.hasNext()) {

            String key = keys.next();

            try {

                // Both sides go through getInt, so stored 2.5 and server 2.9 both read as 2 and
                // count as equal.
                int newVal = newObj.getInt(key);
                int oldval = -1;
                if (oldObj.has(key)) {
                    oldval = oldObj.getInt(key);
                    if (newVal == oldval) {
                        response = true;
                    } else {
                        response = false;
                        break;
                    }
                } else {
                    response = false;
                    break;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Compares the full versions, so 2.0 and 2.7 count as different versions.
     */
    public final boolean isSameVersion(float oldVersion, float newVersion) {
        if (oldVersion == newVersion) {
            return true;
        }
        return false;
    }

    /**
     * Guards every per-file loop. fileName comes from the server's JSON and is appended to base,
     * so a name is accepted only when its canonical path lies strictly inside base's canonical
     * path. "../x.zip" resolves to the parent and is rejected. "" resolves to base itself and is
     * rejected too, because the check needs a separator after the base. An I/O error while
     * resolving also rejects the name.
     */
    private static boolean isInsideFolder(String base, String fileName) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String filePath = new File(base + fileName).getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the Wi-Fi snapshot taken in onCreate.
     */
    public static boolean isWifiConnected(CAB2BContentDownloader downloadManager){
        return downloadManager.connectedWifi;
    }
    /**
     * Used by downloadThread for the versions file; forwards to fetchToFile.
     */
    public static boolean downloadFile (CAB2BContentDownloader downloadManager, String downloadUrl, String savePath) throws FileNotFoundException {
        return downloadManager.fetchToFile(downloadUrl, savePath);
    }
    public static void refreshCompletionStatus(CAB2BContentDownloader downloadManager){
        downloadManager.updateCompletionStatus();
    }
    /**
     * Forwards unchanged to downloadVersionedFile.
     */
    public static boolean downloadVersionedFileFor(CAB2BContentDownloader downloadManager,String BASE, String SAVEPATH, float newVersionValue, float oldVersionValue, String fileType, String prefTag, String lang, int downloadingFileNumber) throws FileNotFoundException {
        return downloadManager.downloadVersionedFile(BASE, SAVEPATH, newVersionValue, oldVersionValue, fileType, prefTag, lang, downloadingFileNumber);
    }


    /**
     * Fetches the file langFile + fileType when the server version is strictly higher than the
     * stored one, then stores the new version under prefTag. It returns true only for a completed
     * download. Progress uses the band starting at 0, 5 wide (50 in a conditional run without
     * Wi-Fi), shared by itemCount items, with downloadingFileNumber as this item's position.
     */
    public final boolean downloadVersionedFile(String BASE, String SAVEPATH, float newVersionValue, float oldVersionValue, String fileType, String prefTag, String langFile, int downloadingFileNumber) throws FileNotFoundException {
        boolean downloaded = false;
        int chunkProgress = 5;
        if(conditionalDownload && !connectedWifi) {
            chunkProgress = 50;
        }
        int valueToBeIncremented = 0;
        int progAllotted = chunkProgress;
        // Only spaces in the type suffix are encoded; the language prefix is used as it is.
        String encodedFileType = fileType.replaceAll(" ", "%20");
        if (newVersionValue > oldVersionValue) {
            Log.d("clearTest", "6");
            Log.d("NewMultiple", "6: " + itemCount);
            // itemCount must already be set. With itemCount 12 and item 3, the start is 0 + 2*5/12
            // = 0.83, which is shown as 1.
            int progNumItems = itemCount;
            percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, progNumItems, 0, downloadingFileNumber);
            Intent progressIntent = new Intent("com.SyleNex.B2BContent");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
            String fileName = langFile + encodedFileType;
            int downloadState = downloadFileWithProgress(BASE + fileName, SAVEPATH + fileName, valueToBeIncremented, progAllotted, progNumItems,downloadingFileNumber);
            // checkVersionFilesExist accepts either the language-pair copy or the company copy,
            // whichever name this call targeted.
            checkVersionFilesExist(SAVEPATH, encodedFileType);
            if (downloadState == 2) {
                downloaded = true;
                Log.i("B2BDownload", "file: " + encodedFileType);
                Log.d("clearTest", "7");
                Log.d("NewMultiple", "7: " + progNumItems);
                // On success the bar shows this item finished: 0 + (n-1)*5/N + 5/N = 5n/N, so item
                // 3 of 12 gives 1.25, shown as 1.
                percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, progNumItems, 100, downloadingFileNumber);
                Intent progressIntent1 = new Intent("com.SyleNex.B2BContent");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent1);
                // The version is stored only after a completed transfer, so a failed one is tried
                // again on the next run, because the stored value stays lower.
                Preferences.put(getApplicationContext(), prefTag, newVersionValue);
            }
        } else {
            String fromLang = defaults.fromLanguage;
            String toLang = defaults.toLanguage;
            // For an unchanged version only the language-pair copy is looked for. When it exists
            // the item is reported as finished; either way nothing is downloaded or stored.
            String langFile1 = fromLang.toLowerCase(Locale.US) + "_to_" + toLang.toLowerCase(Locale.US) + encodedFileType;
            File fleObj = new File(SAVEPATH + langFile1);

            if (fleObj.exists()) {
                if (percentageCount < 0){
                    percentageCount = 0;

                    Log.d("clearTest","8");
                }
                Log.i("B2BDownload", "file: " + encodedFileType);
                Log.d("clearTest", "9");
                Log.d("NewMultiple", "9: " + itemCount);
                percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, itemCount, 100, downloadingFileNumber);
                Intent progressIntent1 = new Intent("com.SyleNex.B2BContent");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent1);
            }
        }

        return downloaded;
    }
    public static void unzipLessonsFor(CAB2BContentDownloader downloadManager,String string) {
        downloadManager.unzipLessons(string);
    }

    /**
     * Forwards unchanged to processArticles.
     */
    public static void processArticlesFor(CAB2BContentDownloader downloadManager, JSONObject articles) {
        downloadManager.processArticles(articles);
    }

    /**
     * Saves each entry of the "Articles" array, with its question array, through
     * DatabaseInterface. Fields read with getString, getJSONArray or getInt are required: one
     * missing aborts the whole loop, and the articles before it stay saved. The optional link,
     * phone, tracking, image-link and ad fields become empty strings. A database error skips only
     * that article.
     */
    public final void processArticles(JSONObject articlesJSON) {
        Log.d("NNBS", "10 : " + articlesJSON);
        try {
            JSONArray articlesArray = articlesJSON.getJSONArray("Articles");
            Log.d("NNBS", "10 : " + articlesArray);
            for (int i = 0; i < articlesArray.length(); i++) {
                String idA = articlesArray.getJSONObject(i).getString("id");
                String titleA = articlesArray.getJSONObject(i).getString("title");
                String categoryA = articlesArray.getJSONObject(i).getString("category");
                String contentA = articlesArray.getJSONObject(i).getString("content");
                JSONArray questionA = articlesArray.getJSONObject(i).getJSONArray("question");
                String header_img = articlesArray.getJSONObject(i).getString("image");
                // header_img and image are both read from the "image" key.
                String image = articlesArray.getJSONObject(i).getString("image");
                String datestring = articlesArray.getJSONObject(i).getString("createdAt");
                String coin = articlesArray.getJSONObject(i).getString("coin");
                String diff = articlesArray.getJSONObject(i).getString("difficulty");
                String shouldTrack = articlesArray.getJSONObject(i).optString("shouldTrack");
                String articleLink = articlesArray.getJSONObject(i).has("articleLink") ? articlesArray.getJSONObject(i).getString("articleLink") : "";
                String articleLinkText = articlesArray.getJSONObject(i).has("articleLinkText") ? articlesArray.getJSONObject(i).getString("articleLinkText") : "";
                String articlePhoneNumberLink = articlesArray.getJSONObject(i).has("articlePhoneNumber") ? articlesArray.getJSONObject(i).getString("articlePhoneNumber") : "";
                String articlePhoneNumberText = articlesArray.getJSONObject(i).has("articlePhoneNumberText") ? articlesArray.getJSONObject(i).getString("articlePhoneNumberText") : "";
                String articleImageLink = articlesArray.getJSONObject(i).optString("imageLink");
                String adData = articlesArray.getJSONObject(i).optString("adData");
                int words = articlesArray.getJSONObject(i).getInt("wordCount");

                // A new DatabaseInterface is created for each article.
                DatabaseInterface db = new DatabaseInterface(getBaseContext());
                try {
                    Log.d("NewsHW", "SaveArticleReadingData is called with the tittle " + titleA);
                    // The language is passed as "english" for every article, and the remaining
                    // positional values after the article's own fields are fixed.
                    db.SaveArticleReadingData(idA, titleA, categoryA, contentA, header_img, image, "english", datestring, coin, diff, "null", words, 0, 0, "100", 0, 0, articleLink, articleLinkText, articlePhoneNumberLink, articlePhoneNumberText, shouldTrack, articleImageLink, adData);
                    db.SaveQuestionData(idA, questionA, 0);
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace("B2BDownload", e);
                }
            }
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace("B2BDownload", e);
        }
    }

    public static void downloadSrtFilesFor(CAB2BContentDownloader downloadManager, JSONObject newIdentifiers, JSONObject oldIdentifiers, String base, String saveBase, String versionStorageKey, int downloadingFileNumber) {
        downloadManager.downloadSrtFiles(newIdentifiers, oldIdentifiers, base, saveBase, versionStorageKey, downloadingFileNumber);
    }
    /**
     * Passes base as the remote folder and saveBase as the local one; downloadModelFiles names
     * them rootUrl and base.
     */
    public static void downloadModelFilesFor(CAB2BContentDownloader downloadManager, JSONObject newIdentifiers, JSONObject oldIdentifiers, String base, String saveBase, String versionStorageKey) {
        downloadManager.downloadModelFiles(newIdentifiers, oldIdentifiers, base, saveBase, versionStorageKey);
    }

    /**
     * Brings the offline model files under base up to the versions in newIdentifiers, with the
     * same three cases as the other per-file loops. Here downloadingFileNumber is the number of
     * listed files and current the position, so the band starts at 5 and is 5 wide (both 50 in a
     * conditional run without Wi-Fi). Example: 3 files, the second finished: 5 + 1*5/3 + 5/3 =
     * 8.33, shown as 8. A missing file marks the field 1; nothing is returned.
     */
    public final void downloadModelFiles(JSONObject newIdentifiers,JSONObject oldIdentifiers, String rootUrl, String base, String versionStorageKey) {
        Log.d("ModelConversation","Inside downloadModelFiles: "+oldIdentifiers+" new version is "+newIdentifiers);
        int downloadingFileNumber = newIdentifiers.length();
        Iterator<String> keys = newIdentifiers.keys();
        int valueToBeIncremented = 5;
        int progAllotted = 5;
        int downloadState = 0;

        if(conditionalDownload && !connectedWifi) {
            valueToBeIncremented = 50;
        }

        if(conditionalDownload && !connectedWifi) {
            progAllotted = 50;
        }

        Log.d("ModelConversation","Inside downloadModelFiles: "+oldIdentifiers+" new version is "+newIdentifiers);
        int current = 1;
        // An empty map reports the band as complete at once: 5 + 0 + 5*100/(1*100) = 10, or 50 +
        // 50 = 100 in a conditional run without Wi-Fi.
        if (downloadingFileNumber <= 0){
            Log.d("ModelConversation","length is "+newIdentifiers.length());
            percentageCount = computeProgressValue(valueToBeIncremented,progAllotted,1,100,1);
            Intent progressIntent = new Intent("com.SyleNex.B2BContent");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
        }
        else {
            Log.d("ModelConversation", "Else length is " + newIdentifiers.length());
            while (keys.hasNext()) {
                String fileName = keys.next();
                // Names that would leave the local folder are skipped without moving current.
                if (!isInsideFolder(base, fileName)) {
                    continue;
                }
                String fileNameI18N;
                try {
                    fileNameI18N = URLEncoder.encode(fileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    fileNameI18N = fileName.replaceAll(" ", "%20");
                }
                try {
                    float newVersion = (float) newIdentifiers.getDouble(fileName);
                    if (oldIdentifiers.has(fileName)) {
                        if (newVersion > (float) oldIdentifiers.getDouble(fileName)) {
                            // Download this file from server
                            Log.d("ModelConversation", "101");
                            Log.d("NewMultiple", "30: " + downloadingFileNumber);
                            percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, downloadingFileNumber, 0, current);
                            Intent progressIntent = new Intent("com.SyleNex.B2BContent");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
                            try {
                                downloadState = downloadFileWithProgress(rootUrl + fileNameI18N, base + fileName, valueToBeIncremented, progAllotted, downloadingFileNumber,current);
                            } catch (FileNotFoundException e) {
                                CAUtility.printStackTrace("B2BDownload", e);
                            }
                            Log.i("B2BDownload", "file: " + fileName);
                            Log.d("clearTest", "22");

                            // downlaodingFile update
                            Log.d("NewMultiple", "31: " + downloadingFileNumber);
                            current++;
                            percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, downloadingFileNumber, 100, current - 1);
                            Intent progressIntent1 = new Intent("com.SyleNex.B2BContent");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent1);

                            oldIdentifiers.put(fileName, (float) newIdentifiers.getDouble(fileName));
                            if (downloadState == 2) {
                                // Successful download update pref
                                Preferences.put(getApplicationContext(), versionStorageKey, oldIdentifiers.toString());
                            }
                        } else {
                            // Identifiers already upto date

                            if (!new File(base + fileName).exists()) {
                                // Download this file from server
                                Log.d("clearTest", "23");
                                Log.d("NewMultiple", "32: " + downloadingFileNumber);
                                percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, downloadingFileNumber, 0, current);
                                Intent progressIntent = new Intent("com.SyleNex.B2BContent");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
                                try {
                                    // The result of this second fetch is not kept; the existence
                                    // check below still marks the file as missing if it failed.
                                    downloadFileWithProgress(rootUrl + fileNameI18N, base + fileName, valueToBeIncremented, progAllotted, downloadingFileNumber,current);
                                } catch (FileNotFoundException e) {
                                    CAUtility.printStackTrace("B2BDownload", e);
                                }
                            }
                            Log.i("B2BDownload", "file: " + fileName);
                            Log.d("clearTest", "24");
                            Log.d("NewMultiple", "33: " + downloadingFileNumber);
                            // downlaodingFile update
                            current++;
                            percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, downloadingFileNumber, 100, current - 1);
                            Intent progressIntent1 = new Intent("com.SyleNex.B2BContent");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent1);

                        }
                    } else {
                        // Fresh download
                        Log.d("ModelConversation", "102");
                        percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, downloadingFileNumber, 0, current);
                        Intent progressIntent = new Intent("com.SyleNex.B2BContent");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);

                        try {
                            downloadState = downloadFileWithProgress(rootUrl + fileNameI18N, base + fileName, valueToBeIncremented, progAllotted, downloadingFileNumber,current);
                        } catch (FileNotFoundException e) {
                            CAUtility.printStackTrace("B2BDownload", e);
                        }
                        Log.i("ModelConversation", "file: " + fileName);
                        Log.d("NewMultiple", "34: " + downloadingFileNumber);
                        current++;
                        percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, downloadingFileNumber, 100, current - 1);
                        Intent progressIntent1 = new Intent("com.SyleNex.B2BContent");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent1);

                        oldIdentifiers.put(fileName, (float) newIdentifiers.getDouble(fileName));
                        if (downloadState == 2) {
                            // Successful download update pref
                            Preferences.put(getApplicationContext(), versionStorageKey, oldIdentifiers.toString());
                        }
                    }
                } catch (JSONException e) {
                    CAUtility.printStackTrace("B2BDownload", e);
                }
                // Every listed file must exist after its step, otherwise the field becomes 1.
                File fleObj = new File(base + fileName);
                Log.d("ModelConversation","FIle Path is : "+base+fileName);

                if (!fleObj.exists()) {
                    Log.d("ModelConversation", "Model downlaoded false: " + base + fileName);
                    this.downloadState = 1;
                } else {
                    Log.d("ModelConversation", "Model FIle exists ");
                }

            }
        }
    }


    /**
     * Subtitle version of downloadModelFiles. Positions continue from the downloadingFileNumber
     * passed in, and the divisor is itemCount, so subtitles share the band starting at 0 with the
     * versioned JSON files. Unlike the media loops, a conditional run without Wi-Fi still
     * downloads here; it only widens the share from 5 to 50.
     */
    public final void downloadSrtFiles(JSONObject newIdentifiers,JSONObject oldIdentifiers, String rootUrl, String base, String versionStorageKey, int downloadingFileNumber) {
        Log.d("ModelConversation","downlaodSRT new Version : "+newIdentifiers);
        int current = downloadingFileNumber;
        Iterator<String> keys = newIdentifiers.keys();
        int chunkProgress = 5;
        if(conditionalDownload && !connectedWifi) {
            chunkProgress = 50;
        }

        Log.d("ModelConversation","downlaodSRT : "+chunkProgress);

        int downloadState = 0;
        while (keys.hasNext()) {
            Log.d("ModelConversation","Inde first  keys : ");

            String fileNameI18N;
            String fileName = keys.next();
            Log.d("ModelConversation","Inde keys : "+fileName);
            // Names that would leave the local folder are skipped without moving current.
            if (!isInsideFolder(base, fileName)) {
                continue;
            }
            try {
                fileNameI18N = URLEncoder.encode(fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                fileNameI18N = fileName.replaceAll(" ", "%20");
            }
            try {
                int valueToBeIncremented = 0;
                int progAllotted = chunkProgress;
                int progNumItems;

                    float newVersion = (float) newIdentifiers.getDouble(fileName);
                    if (oldIdentifiers.has(fileName)) {
                        if (newVersion > (float) oldIdentifiers.getDouble(fileName)) {
                            // Download this file from server
                            Log.d("clearTest", "21");
                            Log.d("NewMultiple", "21: " + itemCount);
                            progNumItems = itemCount;
                            // Example with itemCount 12 and current 10: 0 + 9*5/12 = 3.75, shown
                            // as 4.
                            percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, progNumItems, 0, current);
                            Intent progressIntent = new Intent("com.SyleNex.B2BContent");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
                            try {
                                downloadState = downloadFileWithProgress(rootUrl + fileNameI18N, base + fileName, valueToBeIncremented, progAllotted, itemCount,current);
                            } catch (FileNotFoundException e) {
                                CAUtility.printStackTrace("B2BDownload", e);
                            }
                            Log.i("B2BDownload", "file: " + fileName);
                            // downlaodingFile update
                            Log.d("clearTest", "22");
                            Log.d("NewMultiple", "22: " + itemCount);
                            current++;
                            progNumItems = itemCount;
                            percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, progNumItems, 100, current - 1);
                            Intent progressIntent1 = new Intent("com.SyleNex.B2BContent");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent1);

                            oldIdentifiers.put(fileName, (float) newIdentifiers.getDouble(fileName));
                            if (downloadState == 2) {
                                // Successful download update pref
                                Preferences.put(getApplicationContext(), versionStorageKey, oldIdentifiers.toString());
                            }
                        } else {
                            // Identifiers already upto date

                            if (!new File(base + fileName).exists()) {
                                // Download this file from server
                                Log.d("clearTest", "23");
                                Log.d("NewMultiple", "23: " + itemCount);
                                percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, itemCount, 0, current);
                                Intent progressIntent = new Intent("com.SyleNex.B2BContent");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
                                try {
                                    downloadFileWithProgress(rootUrl + fileNameI18N, base + fileName, valueToBeIncremented, progAllotted, itemCount,current);
                                } catch (FileNotFoundException e) {
                                    CAUtility.printStackTrace("B2BDownload", e);
                                }
                            }
                            Log.i("B2BDownload", "file: " + fileName);
                            // downlaodingFile update
                            Log.d("clearTest", "24");
                            Log.d("NewMultiple", "24: " + itemCount);
                            current++;
                            progNumItems = itemCount;
                            percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, progNumItems, 100, current - 1);
                            Intent progressIntent1 = new Intent("com.SyleNex.B2BContent");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent1);
                        }
                    } else {
                        // Fresh download
                        Log.d("clearTest", "25");
                        Log.d("NewMultiple", "26: " + itemCount);
                        percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, itemCount, 0, current);
                        Intent progressIntent = new Intent("com.SyleNex.B2BContent");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);
                        try {
                            downloadState = downloadFileWithProgress(rootUrl + fileNameI18N, base + fileName, valueToBeIncremented, progAllotted, itemCount,current);
                        } catch (FileNotFoundException e) {
                            CAUtility.printStackTrace("B2BDownload", e);
                        }
                        Log.i("B2BDownload", "file: " + fileName);
                        Log.d("clearTest", "26");
                        Log.d("NewMultiple", "27: " + itemCount);
                        current++;
                        progNumItems = itemCount;
                        percentageCount = computeProgressValue(valueToBeIncremented, progAllotted, progNumItems, 100, current - 1);
                        Intent progressIntent1 = new Intent("com.SyleNex.B2BContent");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent1);

                        oldIdentifiers.put(fileName, (float) newIdentifiers.getDouble(fileName));
                        if (downloadState == 2) {
                            // Successful download update pref
                            Preferences.put(getApplicationContext(), versionStorageKey, oldIdentifiers.toString());
                        }
                    }
            } catch (JSONException e) {
                CAUtility.printStackTrace("B2BDownload", e);
            }
            // A subtitle missing after its step marks the field 1 but does not stop the loop.
            File file = (new File(base + fileName));
            Log.d("SRTB2B", "FIle Path is : " + base + fileName);
            if (!file.exists()){
                Log.d("NewORgB2B", "Srt downlaoded false: " + base + fileName);
                this.downloadState = 1;
            }
            else {
                Log.d("SRTB2B", "FIle exists ");
            }
        }
    }
}
