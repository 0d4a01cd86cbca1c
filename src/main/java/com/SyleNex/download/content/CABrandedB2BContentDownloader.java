/*
 * Runs as a started service that, for a user in an organization and while online, fetches branded
 * B2B homework content on a background thread. The thread first downloads a versions JSON, trying
 * the language-pair name and then the company-name variant. It then compares the JSON's
 * "hw_details_version" with the stored "B2B_HW_JSON_VERSION" preference. When the server copy is
 * newer, it downloads a homework JSON under one of the same two prefixes and saves its text to the
 * "B2B_CUSTOM_HOMEWORK" preference. Every path through the thread ends in stopSelf. The static
 * instance lets cancelDownloads stop the running service. The package-level download methods
 * required by ContentDownloader return false or null here.
 */
package com.SyleNex.download.content;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CABrandedB2BContentDownloader extends ContentDownloader {
    /**
     * Set in onCreate only when the download thread is started, and cleared in onDestroy;
     * cancelDownloads reads it.
     */
    public static CABrandedB2BContentDownloader instance;

    public final IBinder binder = new ServiceBinder();
    public Defaults defaults;
    /**
     * Looked up by package name only, through PackageEntry.equals.
     */
    public List<PackageEntry> downloads = new ArrayList<>();

    /**
     * Runs on the thread started in onCreate and reads the defaults field assigned just before
     * that thread starts.
     */
    public Runnable downloadTask = new Runnable() {

        @Override
        public void run() {

            Log.d("BrandedB2B", "1");
            // Example: fromLanguage "EN", toLanguage "HI" and companyName "Abc" give normalFolder
            // "en_to_hi" and b2bFolder "abc_to_hi".
            String normalFolder = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US);
            String b2bFolder = defaults.companyName.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US);

            Log.d("BrandedB2B", "2: " + normalFolder + " ; " + b2bFolder);
            String normalVersionFileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" +
                    defaults.toLanguage.toLowerCase(Locale.US) + "_versions" + ".json";
            String b2bVersionFileName = defaults.companyName.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_versions" + ".json";
            Log.d("BrandedB2B", "3: " + normalVersionFileName + " ; " + b2bVersionFileName);
            // The remote folder uses companyName as stored, while the file names built above are
            // lowercased.
            String downloadUrl = TaskBulkDownloader.BASE_PATH + defaults.companyName + "/";
            // Local copies live under the organization id, so each organization has its own
            // folder.
            String mainPath = CABrandedB2BContentDownloader.this.getFilesDir() + "/Downloadable Lessons/" + defaults.organizationId + "/";
            Log.d("BrandedB2B", "4: " + downloadUrl + " ; " + mainPath);
            JSONObject jsonObject = null;
            File jsonFile = new File(mainPath + normalVersionFileName);

            boolean newWorks = false;
            boolean normalWorks = false;

            boolean downloaded;
            try {
                Log.d("BrandedB2B", "5");
                downloaded = downloadFile(downloadUrl + normalVersionFileName, mainPath + normalVersionFileName);
            } catch (FileNotFoundException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace("B2BDownload", e);
                }
                downloaded = false;
            }

            Log.d("BrandedB2B", "6");
            if (!downloaded) {
                try {
                    Log.d("BrandedB2B", "7");
                    // The company-name versions file is saved under the language-pair name, so the
                    // read below always uses one local path.
                    downloaded = downloadFile(downloadUrl + b2bVersionFileName, mainPath + normalVersionFileName);
                } catch (FileNotFoundException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace("B2BDownload", e);
                    }
                }
            }

            Log.d("BrandedB2B", "8");
            // A copy left by an earlier run is enough to continue even when both downloads fail
            // now.
            if (!jsonFile.exists() && !downloaded) {
                CABrandedB2BContentDownloader.this.stopSelf();
                return;
            }

            Log.d("BrandedB2B", "9");
            try {
                // A read or parse failure leaves jsonObject null, and the check below then stops
                // the service.
                jsonObject = new JSONObject(CAUtility.readFile(getApplicationContext(), mainPath + normalVersionFileName));
                Log.d("BrandedB2B", "10: " + jsonObject);
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace("B2BDownload", e);
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace("B2BDownload", e);
                }
            }

            if (jsonObject == null || jsonObject.length() == 0) {
                CABrandedB2BContentDownloader.this.stopSelf();
                return;
            }

            try {
                String fileName = "_homework.json";
                Log.d("BrandedB2B", "12");
                String normalNewName = normalFolder + fileName;
                String b2bNewName = b2bFolder + fileName;
                // getDouble throws JSONException when the key is missing or not numeric; the outer
                // catch handles this, and the run skips to stopSelf.
                float jsonVersion = (float) jsonObject.getDouble("hw_details_version");
                // When nothing is stored, the local version defaults to 1.0, so a first download
                // needs a server version above 1.0.
                float myVersion = Preferences.get(getApplicationContext(), "B2B_HW_JSON_VERSION", 1.0f);
                try {
                    Log.d("BrandedB2B", "13: " + myVersion + " ; " + jsonVersion + " ; " + downloadUrl + " ; " + mainPath);
                    // First attempt with the language-pair prefix: "_homework.json" becomes
                    // "en_to_hi_homework.json".
                    newWorks = downloadIfNewer(downloadUrl, mainPath, jsonVersion, myVersion, fileName, "B2B_HW_JSON_VERSION", normalFolder);
                } catch (FileNotFoundException e) {
                    Log.d("BrandedB2B", "Catch 2");
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace("B2BDownload", e);
                    }

                }

                Log.d("BrandedB2B", "201: " + newWorks);
                // newWorks is false both when the server version is not newer and when the
                // download failed. In either case the company-name prefix is tried, and
                // downloadIfNewer skips it again if the version is not newer.
                if (!newWorks) {
                    try {
                        Log.d("BrandedB2B", "14: " + myVersion + " ; " + jsonVersion + " ; " + downloadUrl + " ; " + mainPath);
                        newWorks = downloadIfNewer(downloadUrl, mainPath, jsonVersion, myVersion, fileName, "B2B_HW_JSON_VERSION", b2bFolder);
                    } catch (FileNotFoundException e) {
                        if (CAUtility.isDebugModeOn) {
                            Log.d("BrandedB2B", "Catch 1");
                            CAUtility.printStackTrace("B2BDownload", e);
                        }
                    }
                } else {
                    // Records that the language-pair file succeeded, so the read below picks that
                    // file instead of the company-name file.
                    normalWorks = true;
                }

                Log.d("BrandedB2B", "202: " + newWorks);
                if (newWorks) {
                    try {
                        String name = normalNewName;
                        if(!normalWorks) {
                            name = b2bNewName;
                        }
                        Log.d("BrandedB2B", "15: " + name);
                        // Parsing before storing means text that is not valid JSON leaves the
                        // stored preference unchanged.
                        JSONObject b2bJson = new JSONObject(CAUtility.readFile(getApplicationContext(), mainPath + name));
                        Log.d("BrandedB2B", "16 json is : " + b2bJson);
                        Preferences.put(getApplicationContext(), "B2B_CUSTOM_HOMEWORK", b2bJson.toString());
                    } catch (JSONException e) {
                        CAUtility.printStackTrace(e);
                    } catch (Exception e) {
                        CAUtility.printStackTrace(e);
                    }
                }
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace("B2BDownload", e);
                }
            }
            // Final stop after a completed or partly failed run; any error from stopping is
            // ignored.
            try {
                CABrandedB2BContentDownloader.this.stopSelf();
            } catch (Throwable ignored) {

            }
        }
    };

    /**
     * Static form that delegates to the instance method on the given downloader.
     */
    public static boolean downloadIfNewer(CABrandedB2BContentDownloader downloader, String urlPath,
                                                 String path, float jsonVersion, float myVersion, String examName, String versionPref, String filesPrepend) throws FileNotFoundException {
        return downloader.downloadIfNewer(urlPath, path, jsonVersion, myVersion, examName, versionPref, filesPrepend);
    }

    /**
     * Static form that delegates to the instance method on the given downloader.
     */
    public static boolean downloadFile(CABrandedB2BContentDownloader downloader, String urlPath, String filePath) throws FileNotFoundException {
        return downloader.downloadFile(urlPath, filePath);
    }

    /**
     * Stops the running service through the static instance, and does nothing when none is
     * running.
     */
    public static final void cancelDownloads() {
        Service service = CABrandedB2BContentDownloader.instance;
        if (service != null) {
            service.stopSelf();
        }
    }

    /**
     * Overwrites filePath with the body of urlPath and returns true only after the whole stream is
     * copied. FileNotFoundException is rethrown, and for HTTP URLs this is how a 404 response
     * surfaces. Any other failure is logged in debug mode and gives false. Opening the output
     * stream truncates an existing file, so a failure during the copy leaves only the bytes
     * written so far.
     */
    public final boolean downloadFile(String urlPath, String filePath) throws FileNotFoundException {
        Log.d("BrandedB2B", "21: " + urlPath + " ; " + filePath);
        InputStream in = null;
        FileOutputStream out = null;
        File jsonFile;
        byte[] buffer;
        int len;

        try {
            URL downloadUrl = new URL(urlPath);
            URLConnection conection = downloadUrl.openConnection();
            in = conection.getInputStream();
            jsonFile = new File(filePath);
            jsonFile.getParentFile().mkdirs();

            if (!jsonFile.exists()) {
                Log.d("BrandedB2B", "501");
                jsonFile.createNewFile();
            } else {
                Log.d("BrandedB2B", "502");
            }
            out = new FileOutputStream(jsonFile);
            buffer = new byte[4096];
            Log.d("NewBrandedB2B", "6");
            // Stops at the first read of zero or fewer bytes; -1 marks the end of the stream.
            while (true) {
                len = in.read(buffer);
                if (len <= 0)
                    break;
                Log.d("NewBrandedB2B", "len : " + len);
                out.write(buffer, 0, len);
            }
            out.flush();
            out.close();
            in.close();
            return true;
        } catch (FileNotFoundException e) {
            Log.d("NewBrandedB2B", "1");
            throw e;
        } catch (Throwable e) {
            Log.d("NewBrandedB2B", "2");
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        } finally {
            Log.d("NewBrandedB2B", "3");
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }

            // Only logs whether the target file exists; the return value does not depend on it.
            if ((new File(filePath)).exists()) {
                Log.d("NewBrandedB2BNew", "Exitss");
            } else {
                Log.d("NewBrandedB2BNew", "Not exitss");
            }
        }
        return false;
    }

    /**
     * Downloads only when jsonVersion is strictly greater than myVersion; for example, 1.0 against
     * 1.0 returns false without any network call. Spaces in examName become "%20" in both the URL
     * and the local file name, so "my hw.json" is saved as prefix + "my%20hw.json". versionPref is
     * accepted but not read here.
     */
    public final boolean downloadIfNewer(String downloadPath, String path, float jsonVersion,
                                    float myVersion, String examName, String versionPref, String filesPrepend)
            throws FileNotFoundException {

        boolean started = false;

        String fName = examName.replaceAll(" ","%20");
        Log.d("BrandedB2B", "23: " + fName + " ; " + myVersion + " ; " + jsonVersion);
        if (jsonVersion > myVersion) {
            fName = filesPrepend + fName;
            started = downloadFile(downloadPath + fName, path + fName);
            Log.d("NewBrandednew", "st is " + started);
        }
        return started;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (CAUtility.isOreo()) {
            Notification notification = CAUtility.getForegroundNotification(getApplicationContext());
            startForeground(1, notification);
        }

        defaults = Defaults.getInstance(getApplicationContext());

        // An organization id of 0 means there is no B2B content to fetch, so the service stops at
        // once.
        if (defaults.organizationId == 0) {
            stopSelf();
            return;
        }

        // Offline starts stop immediately; the instance is published only when work actually
        // begins.
        if (CAUtility.isConnectedToInternet(this)) {
            instance = this;
            new Thread(downloadTask).start();
        } else {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed, and recreation
        // runs onCreate and its checks again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        downloads = null;
        downloadTask = null;
        super.onDestroy();
        instance = null;
    }

    /**
     * This service handles no lesson packages, so it always reports that no download was started.
     */
    @Override
    public boolean startDownloadingPackage(LessonPackage lessonPackage, Defaults defaults,
                                           CADownloadService.DownloadStateListener dListener) {
        return false;
    }

    @Override
    public CADownload getDownload(LessonPackage lessonPackage) {

        return null;
    }

    /**
     * Builds a probe entry with a null download; only the name matters for the match.
     */
    public CADownload getDownload(String packageId) {
        if (downloads.indexOf(new PackageEntry(packageId, null)) >= 0) {
            return downloads.get(downloads.indexOf(new PackageEntry(packageId, null))).download;
        }
        return null;
    }

    public boolean isDownloadingPackage(String packageId) {
        return downloads.contains(new PackageEntry(packageId, null));
    }

    public class ServiceBinder extends ContentDownloader.ServiceBinder {
        @Override
        public CABrandedB2BContentDownloader getService() {
            return CABrandedB2BContentDownloader.this;
        }
    }

    public class PackageEntry {
        public String packageName;
        public CADownload download;

        public PackageEntry(String packageName, CADownload download) {
            this.packageName = packageName;
            this.download = download;
        }

        /**
         * Equality compares packageName alone; a non-PackageEntry argument falls back to identity
         * comparison.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj instanceof PackageEntry) {
                return ((PackageEntry) obj).packageName.equals(packageName);
            }
            return super.equals(obj);
        }
    }
}
