/*
 * Downloads a zip of lesson images for an advanced course, unpacks it into the app's files
 * directory and records the icon version on the course's database entry. onHandleWork reads three
 * intent extras into the public fields, and downloadIcons then builds every URL and path from
 * those fields, so the fields must be set before it runs. A marker file named after the language
 * pair and version makes repeat jobs for an installed version return early. The archive is written
 * to a temporary file and renamed before unzipping. A true result triggers a local
 * "ACTION_REFRESH_LIST" broadcast.
 */
package com.SyleNex.download.content;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class CAAdvancedCourseIconsDownloader extends CAJobIntentService {

    public static final String EXTRA_COURSE = "COURSE_ID";
    public static final String EXTRA_ADV_COURSE = "ADV_COURSE_ID";
    public static final String EXTRA_VERSION = "VERSION";
    public static final String TAG = "AdvancedIconDownloader";

    /**
     * Schedules the job under the fixed job id 1037; any scheduling exception is swallowed, and
     * its stack trace is printed only in debug mode.
     */
    public static void enqueueWork(Context context, Intent intent) {
        try {
            JobIntentService.enqueueWork(context, CAAdvancedCourseIconsDownloader.class, 1037, intent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filled by onHandleWork from the intent extras; -1 means the extra was absent.
     */
    public int courseId;
    public int advCourseId;
    public float version;
    
    /**
     * Returns true only after download, rename, unzip, marker creation and entity update all
     * succeed. It returns false when the marker already exists or the rename fails, and it lets
     * exceptions reach the caller after the finally block closes the streams.
     */
    public final boolean downloadIcons() throws Exception {
        InputStream in = null;
        FileOutputStream out = null;

        try {

            Log.i(TAG, "downloadIcons: " + courseId + "; " + advCourseId + "; " + version);

            Defaults defaults = Defaults.getInstance(getApplicationContext());
            // Example: fromLanguage "EN" and toLanguage "HI" give "en_to_hi_lesson_images";
            // Locale.US keeps the lowercasing independent of the device locale.
            String courseName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_lesson_images";
            String path = TaskBulkDownloader.BASE_PATH + advCourseId + "/" + courseName + ".zip";
            // The float version is appended by string concatenation, so version 3 becomes "3.0"
            // and the file is "en_to_hi_lesson_images_3.0.zip".
            String localUrl = this.getFilesDir() + "/Downloadable Lessons/" + advCourseId + "/" + courseName + "_" + version + ".zip";
            // Extension-less marker that is created only at the end of a successful run; its
            // presence means this version is already installed.
            String versionFile = this.getFilesDir() + "/Downloadable Lessons/" + advCourseId + "/" + courseName + "_" + version;
            if(new File(versionFile).exists()){
                Log.i(TAG, "Already downloaded");
                return false;
            }
            // Downloading to a separate temp name means localUrl only ever holds an archive that
            // was copied completely.
            String localTempUrl = this.getFilesDir() + "/Downloadable Lessons/" + advCourseId + "/" + courseName + "_" + version + "_temp" + ".zip";
            // Fall back to the advanced course's own language pair when the default archive is missing
            if(!CAUtility.isUrlAvaialable(path)) {
                String fallbackName = CAAdvancedCourses.getFromLanguage(advCourseId) + "_to_" + CAAdvancedCourses.getToLanguage(advCourseId) + "_lesson_images";
                path = TaskBulkDownloader.BASE_PATH + advCourseId + "/" + fallbackName + ".zip";
            }
            URL url = new URL(path);
            URLConnection conection = url.openConnection();
            in = conection.getInputStream();
            File file;
            byte[] buffer;
            int len;
            file = new File(localTempUrl);
            // Creates the per-course folder on the first download for that course.
            file.getParentFile().mkdirs();

            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            buffer = new byte[4096];

            // Copies in 4096-byte chunks until read returns 0 or -1 at end of stream.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            out.close();
            in.close();
            Log.i(TAG, "zip file downloaded");
            File newFile = new File(localUrl);
            File oldFile = new File(localTempUrl);

            // A failed rename returns before the marker is written, so a later job for the same
            // version tries again.
            if(!oldFile.renameTo(newFile)){
                Log.i(TAG, "Unable to rename");
                return false;
            }

            String outPath = this.getFilesDir() + "/Downloadable Lessons/" + advCourseId + "/";
            // Extracts into the same per-course folder that holds the marker file.
            FileUnzipper fileUnzipper = new FileUnzipper(localUrl, outPath, false);
            fileUnzipper.unzip();

            Log.i(TAG, "zip file unzipped");
            new File(localUrl).delete();
            Log.i(TAG, "zip file deleted");

            PremiumCourse course = PremiumCourse.get(advCourseId);
            // The cast drops the fraction, so version 2.5 is stored as icon version 2.
            course.setIconVersion((int) version);
            File f = new File(versionFile);
            f.createNewFile();
            PremiumCourse.updateCourse(course);

            return true;

        } finally {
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
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Returns quietly if no intent was delivered.
        if (intent == null)
            return;

        courseId = intent.getIntExtra(EXTRA_COURSE, -1);
        advCourseId = intent.getIntExtra(EXTRA_ADV_COURSE, -1);
        version = intent.getFloatExtra(EXTRA_VERSION, -1);

        // A missing extra of any kind ends the job without touching the network.
        if (courseId == -1 || advCourseId == -1 || version == -1)
            return;

        try {
            if (downloadIcons()) {
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
                // "EXTRA_ORG" carries the advanced course id, so receivers know which list entry
                // to refresh.
                Intent i = new Intent("ACTION_REFRESH_LIST");
                i.putExtra("EXTRA_ORG", advCourseId);
                lbm.sendBroadcast(i);
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(TAG, e);
            }
        }
    }
}
