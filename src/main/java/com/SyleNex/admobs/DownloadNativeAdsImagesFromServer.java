/*
 * Downloads the images of the native ad sets named in a comma-separated preference and records the
 * day every counted image is on disk. onHandleWork stores a start time, then countImages sets the
 * expected total from each ad set's cached JSON file. Next, downloadImages starts one thread per
 * image entry. Each thread reports success to the synchronized recordImageFetched, which compares
 * the shared fetchedImages list against totalImages. onHandleWork returns without waiting for
 * these threads, so the completion date may be written after the job has ended.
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

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadNativeAdsImagesFromServer extends CAJobIntentService {

    /**
     * Expected number of images across all ad sets; set by countImages before any download thread
     * starts, then read by recordImageFetched.
     */
    public int totalImages = 0;
    /**
     * Paths reported by download threads, whether freshly downloaded or already on disk; only
     * changed inside the synchronized recordImageFetched.
     */
    public ArrayList<String> fetchedImages = new ArrayList<String>();

    /**
     * Job id 1030 ties this work to this service class; any exception from enqueueing is swallowed
     * and printed only in debug mode.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, DownloadNativeAdsImagesFromServer.class, 1030, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one to the totalImages field for each "adDetails" entry that has an "image" key, then
     * returns the field itself. An unreadable or malformed set file is printed and skipped, so it
     * adds nothing to the total.
     */
    public final int countImages(String[] adSetId) {
        for (int i = 0; i < adSetId.length; i++) {
            String adSetID = adSetId[i];
            try {
                // For id "12" the cached file read is "adSetsFile12", the same name onHandleWork
                // later reads for downloading.
                String str = CAUtility.readFileForName(getApplicationContext(), "adSetsFile" + adSetID);
                JSONObject adSetObj = new JSONObject(str);
                JSONArray adArray = adSetObj.getJSONArray("adDetails");

                int count = 0;
                while (count < adArray.length()) {
                    JSONObject adDetail = adArray.getJSONObject(count);
                    Log.d("DownloadNativeAdsImage", "1: " + adDetail);
                    if (adDetail.has("image")) {
                        totalImages++;
                    }
                    count++;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return totalImages;
    }

    /**
     * Synchronized because several download threads call it at once; otherwise concurrent adds to
     * the ArrayList and the size check could interleave.
     */
    public final synchronized void recordImageFetched(String imagePath) {
        fetchedImages.add(imagePath);
        Log.d("DownloadNativeAdsImage", "Values : " + totalImages + " ; " + fetchedImages.size());
        // Equality rather than >= means the date is stored only when the list size reaches the
        // total exactly. A failed download leaves the list short, so no date is written in that
        // run.
        if (totalImages == fetchedImages.size()) {
            //All the images for the set are downloaded
            Calendar now = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            String value = sdf.format(now.getTime());
            Preferences.put(getApplicationContext(), "NATIVE_AD_LAST_IMAGES_FETCHED_DATE", value);
        }
    }

    /**
     * optString gives an empty string when "basePath" is absent, so the download URL becomes just
     * the image path. A missing "adDetails" array aborts the whole set through the JSONException
     * handler.
     */
    public final void downloadImages(final String adFileName, final JSONObject adSetObj) {
        try {
            final String basePath = adSetObj.optString("basePath");
            final JSONArray adArray = adSetObj.getJSONArray("adDetails");

            int count = 0;
            while (count < adArray.length()) {
                final JSONObject adDetail = adArray.getJSONObject(count);
                Log.d("ImageBAckupDownload", "1: " + adDetail);
                if (adDetail.has("image")) {
                    // Each image gets its own unjoined thread; adDetail and basePath are final so
                    // that the anonymous Runnable can capture them.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String imageName = adDetail.getJSONObject("image").getString("path");
                                Log.d("ImageBAckupDownload", "imageName is : " + imageName);
                                String filePAth = getFilesDir() + "/NativeAds/images/" + imageName;

                                File file = new File(filePAth);
                                // Rejects an image path that resolves outside the images folder,
                                // for example "../x.png". A rejected image is never recorded, so
                                // the total cannot be reached in that run.
                                if (!isInsideFolder(new File(getFilesDir() + "/NativeAds/images"), file)) {
                                    Log.d("ImageBAckupDownload", "invalid image path " + imageName);
                                    return;
                                }
                                // An image already saved counts as fetched without a network call,
                                // so repeated runs can still reach the total.
                                if (!file.exists()) {
                                    Bitmap imageBanner = CAUtility.getBitmap(basePath + imageName, filePAth);
                                    Log.d("ImageBAckupDownload", "imageBanner is " + imageBanner);
                                    if (null == imageBanner) {
                                        Log.d("ImageBAckupDownload", "imageBannner is null ");
                                    } else {
                                        //Image downloaded
                                        recordImageFetched(filePAth);
                                    }
                                } else {
                                    //File is already present, mark fetched
                                    recordImageFetched(filePAth);
                                    Log.d("ImageBAckupDownload", " Exists Image ");
                                }
                            } catch (Exception e) {
                                CAUtility.printStackTrace(e);
                            }
                        }
                    }).start();
                }
                count++;
            }
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * keeps a sibling such as "images2" from matching "images", and it also rejects the folder
     * itself. If the path cannot be resolved, the answer is false.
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
        Log.d("SequencingJobs", "DownloadNativeAdsImagesFromServer - start ");

        // The attempt time is stored on every run, even when no image later succeeds, unlike the
        // date that recordImageFetched writes.
        Preferences.put(getApplicationContext(), "NATIVE_AD_LAST_IMAGES_FETCHED_TIME", System.currentTimeMillis());

        String nativeAdIds = Preferences.get(getApplicationContext(), "LESSONS_NATIVE_ADS_ADSET_IDS", "");
        Log.d("DownloadNativeAdsImage", "inside insertAdsInLessonSlides - nativeAdIds " + nativeAdIds);
        // "12,15" splits into {"12","15"}; the regex "[,]" matches a single comma.
        String[] adSetId = nativeAdIds.split("[,]");
        // Counting happens before any thread starts, so recordImageFetched never compares against
        // a partial total.
        totalImages = countImages(adSetId);
        for (int i = 0; i < adSetId.length; i++) {
            String adSetID = adSetId[i];
            try {
                String json = CAUtility.readFileForName(getApplicationContext(), "adSetsFile" + adSetID);
                JSONObject adSetObj = new JSONObject(json);
                downloadImages(adSetID, adSetObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d("SequencingJobs", "DownloadNativeAdsImagesFromServer - end ");
    }
}
