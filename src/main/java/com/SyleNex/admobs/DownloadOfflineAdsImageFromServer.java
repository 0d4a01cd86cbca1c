/*
 * Downloads the top image of each offline ad listed in a comma-separated preference and records
 * the day all of them are present. onHandleWork stores a start time, then countImages totals the
 * ads whose cached JSON has a "TopImage" with a "Path". Next, downloadImage starts one thread per
 * ad to fetch the image from a fixed resource URL into app storage. Each success is reported to
 * the synchronized recordImageFetched, which writes the date once the shared list size equals
 * totalImages. The threads are not joined, so onHandleWork can finish first.
 */
package com.SyleNex.admobs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadOfflineAdsImageFromServer extends CAJobIntentService {
    /**
     * Expected image count, filled by countImages and compared against fetchedImages.size() after
     * each reported image.
     */
    public int totalImages = 0;
    public ArrayList<String> fetchedImages = new ArrayList<String>();

    /**
     * Uses job id 1018 for this service class; enqueue failures are swallowed, with a stack trace
     * only in debug mode.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, DownloadOfflineAdsImageFromServer.class, 1018, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Increments the totalImages field for each ad file whose "TopImage" object has a "Path", and
     * returns that field. Ads without either key, and unreadable files, are skipped without
     * counting.
     */
    public final int countImages(String[] adId) {
        Log.d("OfflineAdsServer", "getTotalImageCount isnide " +adId);
        for (int i = 0; i < adId.length; i++) {
            String adIds = adId[i];
            try {
                // Id "7" reads the cached file "adFile7", the same name onHandleWork reads before
                // downloading.
                String str = CAUtility.readFileForName(getApplicationContext(), "adFile" + adIds);
                JSONObject adDataOBJNEW = new JSONObject(str);
                Log.d("OfflineAdsServer", "adDataOBJNEW is " +adDataOBJNEW);
                if (adDataOBJNEW.has("TopImage")) {
                    JSONObject imageObj = adDataOBJNEW.getJSONObject("TopImage");
                    Log.d("OfflineAdsServer", "imageObj : " + imageObj);
                    if (imageObj.has("Path")) {
                        Log.d("OfflineAdsServer", "imageName: " + imageObj.getString("Path"));
                        totalImages++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("OfflineAdsServer", "totalImageCount is " +totalImages);
        return totalImages;
    }

    /**
     * Synchronized because each download thread calls it; the size check must see every add made
     * before it.
     */
    public final synchronized void recordImageFetched(String imagePath) {
        fetchedImages.add(imagePath);
        Log.d("OfflineAdsServer", "Values : " + totalImages + " ; " + fetchedImages.size());
        // Stored only when the count matches exactly, so a single failed download leaves no date
        // for this run.
        if (totalImages == fetchedImages.size()) {
            //All the images for the set are downloaded
            Calendar now = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            String value = sdf.format(now.getTime());
            Preferences.put(getApplicationContext(), "OFFLINE_AD_LAST_IMAGES_FETCHED_DATE", value);
        }
    }

    /**
     * getJSONObject and getString throw when "TopImage" or "Path" is missing. The catch then skips
     * the ad and no thread starts, which matches countImages not counting it.
     */
    public final void downloadImage(final JSONObject obj) {
        try {
            Log.d("OfflineAdsServer", "obj: " + obj);
            final JSONObject imageObj = obj.getJSONObject("TopImage");
            Log.d("OfflineAdsServer", "saveImage imageObj : " + imageObj);
            final String imageName = imageObj.getString("Path");
            Log.d("OfflineAdsServer", "saveImage imageName: " + imageName);


            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The URL is the shared resource base path plus a fixed offline-ads folder
                    // plus the image's relative path.
                    String basePath = Defaults.RESOURCES_BASE_PATH + "English-App/OfflineAds/";
                    Log.d("OfflineAdsServer", "Inside downlaod thread saveImage in srvice ");
                    String filePAth = getFilesDir() + "/OfflineAds/images/" + imageName;

                    File file = new File(filePAth);
                    // A path such as "../a.png" resolves outside OfflineAds/images and is dropped
                    // without being recorded.
                    if (!isInsideFolder(new File(getFilesDir() + "/OfflineAds/images"), file)) {
                        Log.d("OfflineAdsServer", "invalid image path " + imageName);
                        return;
                    }
                    // An existing file counts as fetched without downloading again, so a rerun
                    // after a partial failure can still complete the set.
                    if (!file.exists()) {
                        Log.d("OfflineAdsServer", " service Not Exists Image ");
                        Bitmap imageBanner = CAUtility.getBitmap(basePath + imageName, filePAth);
                        Log.d("OfflineAdsServer", "imageBanner  is " + imageBanner);
                        // A null bitmap means nothing is recorded for this image.
                        if (null == imageBanner) {
                            Log.d("OfflineAdsServer", "imageBannner is null ");
                        } else {
                            // Image downloaded
                            recordImageFetched(filePAth);
                        }
                    } else {
                        // Image already present
                        recordImageFetched(filePAth);
                        Log.d("OfflineAdsServer", " Exists Image ");
                    }
                }
            }).start();
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
    }


    /**
     * Canonical paths resolve ".." and links; the appended separator stops "images2" or the folder
     * itself from passing. On an IOException the answer is false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent work) {
        Log.d("SequencingJobs", "DownloadOfflineAdsImageFromServer - start ");
        Log.d("OfflineAdsServer", "inside insertAdsInLessonSlides - offlineAds ");

        // Written at the start of every run, whether or not any image later succeeds.
        Preferences.put(getApplicationContext(), "OFFLINE_AD_LAST_IMAGES_FETCHED_TIME", System.currentTimeMillis());

        String offlineAdIds = Preferences.get(getApplicationContext(), "OFFLINE_AD_IDS", "");

        Log.d("OfflineAdsServer", "inside insertAdsInLessonSlides - offlineAdIds "+offlineAdIds);
        // "3,7" becomes {"3","7"}; each entry names one cached ad file.
        String[] adId = offlineAdIds.split("[,]");
        // The total must be known before threads start, since recordImageFetched compares against
        // it.
        totalImages = countImages(adId);
        for (int i = 0; i < adId.length; i++) {
            String adIds = adId[i];
            try {
                String str = CAUtility.readFileForName(getApplicationContext(), "adFile" + adIds);
                JSONObject adDataOBJNEW = new JSONObject(str);
                downloadImage(adDataOBJNEW);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("SequencingJobs", "DownloadOfflineAdsImageFromServer - end ");
    }
}
