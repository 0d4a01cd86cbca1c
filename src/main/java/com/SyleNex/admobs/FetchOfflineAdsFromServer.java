/*
 * Downloads ad definitions from the server at most once per local calendar day unless forced,
 * stores them on the device, and fetches their images and asset archives. onHandleWork applies the
 * daily and connectivity gate, gets the raw JSON from fetchOfflineAds, records the fetch date and
 * analytics events, then passes the "success" array to handleAdsArray. handleAdsArray routes each
 * entry by adType: launcher-branding entries go to saveBrandData, and offline ads go to
 * updateAdFile and loadTopImage. The methods share state through Preferences keys:
 * OFFLINE_AD_LAST_FETCHED_DATE, OFFLINE_AD_IDS and LAUNCHER_BRANDING_IDS. The last is cleared at
 * the start of handleAdsArray and rebuilt by saveBrandData.
 */
package com.SyleNex.admobs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchOfflineAdsFromServer extends CAJobIntentService {

    /**
     * Remote prefix that loadTopImage joins with an ad's TopImage Path to form the image download
     * URL.
     */
    public static final String IMAGE_BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/OfflineAds/";
    /**
     * Stays "false" unless the intent carries a forceStart extra; any other string bypasses the
     * daily and connectivity gate in onHandleWork.
     */
    public String forceStart = "false";
    public FetchOfflineAdsFromServer() {
    }

    public static void enqueueWork(Context context, Intent work) {
        try {
            // Job id 1036 identifies this work to JobIntentService; an exception while enqueueing
            // is swallowed and is visible only in debug mode.
            JobIntentService.enqueueWork(context, FetchOfflineAdsFromServer.class, 1036, work);
        }catch (Exception e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {

        Log.d("SequencingJobs", "FetchOfflineAdsFromServer"+" - start ");
        // Written at the start of every run, including runs that the gate below stops early.
        Preferences.put(getApplicationContext(), "OFFLINE_AD_LAST_FETCHED_TIME", System.currentTimeMillis());

        // Reset on each work item because the field lives on the service instance and could
        // otherwise keep a previous intent's value.
        forceStart = "false";
        if (intent != null) {

            Bundle b = intent.getExtras();
            if (b != null) {
                if (b.containsKey("forceStart"))
                    forceStart = b.getString("forceStart");
            }
        }

        Calendar cal = Calendar.getInstance();
        // The dd-MM-yyyy string gives a per-day gate: two runs on the same local day format to
        // equal strings, so the second one stops at the check below.
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        String currDate = sdf1.format(cal.getTime());
        String lastFetchedDate = Preferences.get(getApplicationContext(), "OFFLINE_AD_LAST_FETCHED_DATE", "");
        Log.d("OfflineLaunchr", "Isndie onHndle "+currDate+" ; "+lastFetchedDate+" ; "+forceStart);

        // An unforced run stops if it already fetched today or there is no connection; a forced
        // run goes ahead even without a connection.
        if (forceStart.equals("false") && (currDate.equals(lastFetchedDate) || !CAUtility.isConnectedToInternet(getApplicationContext()))) {
            stopSelf();
            return;
        }

        String str = fetchOfflineAds();
        // A null response means the server call threw. The fetch date is left unchanged, so the
        // next run retries.
        if (str == null) {
            return;
        }

        JSONArray nativObjArry = new JSONArray();

        try {
            JSONObject nativeObj = new JSONObject(str);
            Log.d("OfflineLaunchr", "nativObj "  + nativeObj);
            // The fetch date is recorded only when the response has a "success" key, so a response
            // without it leaves later runs today free to retry.
            if (nativeObj.has("success")) {
                cal = Calendar.getInstance();
                sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

                currDate = sdf1.format(cal.getTime());
                Preferences.put(getApplicationContext(), "OFFLINE_AD_LAST_FETCHED_DATE", currDate);
                Log.d("OfflineLaunchr", "onHandleIntent currDate is "  + currDate);

                // If "success" is not an array, this throws and the catch below skips
                // handleAdsArray entirely.
                nativObjArry = nativeObj.getJSONArray("success");
                int length = nativObjArry.length();
                String adIdString = "";
                if(length > 0) {

                    try {
                        String temp;
                        for (int i = 0; i < nativObjArry.length(); i++) {
                            JSONObject obj = nativObjArry.getJSONObject(i);
                            if(obj != null && obj.length() > 0){
                                // Builds a ";"-terminated id list, e.g. ids 12 and 15 give
                                // "12;15;". An entry without Ad_Id throws and silently drops the
                                // whole analytics event.
                                temp = obj.getString("Ad_Id") + ";";
                                adIdString += temp;
                            }
                        }
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                        if(mFirebaseAnalytics != null) {
                            Bundle param = new Bundle();
                            // The count is the full array length, including empty objects that the
                            // loop above skipped.
                            param.putString("ad_count", String.valueOf(length));
                            param.putString("ad_id", String.valueOf(adIdString));
                            mFirebaseAnalytics.logEvent("OfflineAds_received", param);
                        }
                    }catch (Exception e){
                    }
                }else{
                    try {
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                        if(mFirebaseAnalytics != null)
                            mFirebaseAnalytics.logEvent("OfflineAds_received0", null);
                    }catch (Exception e){
                        if(CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }
                }
                // Called even for an empty array; in that case branding ids are cleared and
                // OFFLINE_AD_IDS is stored as null.
                handleAdsArray(nativObjArry, length);
            }
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }

        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        String currDate2 = sdf.format(cal1.getTime());
        String lastFetchedDate1 = Preferences.get(getApplicationContext(), "OFFLINE_AD_LAST_FETCHED_DATE", "");
        Log.d("SequencingJobs", "FetchOfflineAdsFromServer"+" - end ");
    }

    /**
     * Processes one server response. It rebuilds the branding id list, collects offline ad ids
     * into a comma-separated string and saves each ad's data and images.
     */
    public final void handleAdsArray(JSONArray nativObjArry, int length) {

        // Cleared first so that saveBrandData rebuilds the list from this response's branding ads
        // only.
        Preferences.remove(getApplicationContext(), "LAUNCHER_BRANDING_IDS");
        String adIdStrin = null;
        for (int i = 0; i < nativObjArry.length(); i++) {
            try {
                JSONObject adObj = nativObjArry.getJSONObject(i);
                Log.d("OfflineLaunchr", "adObj in fetchOffline " + adObj);

                if (adObj != null) {
                    String adType = adObj.optString("adType");
                    // getString throws for a missing Ad_Id. The catch is per entry, so the
                    // remaining entries are still processed.
                    String adId = adObj.getString("Ad_Id");
                    Log.d("OfflineLaunchr", "adType = " + adType+" adid = "+adId);

                    // adType is matched case-insensitively; entries of any other type are ignored.
                    if("launcherBranding".equalsIgnoreCase(adType)){
                        Log.d("OfflineLaunchr", "1. adType = " + adType+" adid = "+adId);
                        saveBrandData(adObj, adId);
                    }else if("offlineAd".equalsIgnoreCase(adType)) {
                        if (!TextUtils.isEmpty(adId)) {
                            // Ids are joined with commas, e.g. 7 then 9 gives "7,9".
                            if (!TextUtils.isEmpty(adIdStrin))
                                adIdStrin += "," + adId;
                            else
                                adIdStrin = adId;
                        }
                        // If updateAdFile throws (e.g. no kill_upon), the id is already in the
                        // list but loadTopImage is skipped for this ad.
                        updateAdFile(adId, adObj);

                        loadTopImage(adObj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.d("OfflineLaunchr", "adIdStrin is "  + adIdStrin);
        // Stays null when the response had no offline ads with a non-empty id.
        Preferences.put(getApplicationContext(), "OFFLINE_AD_IDS", adIdStrin);

        String homeworkUserAvail = Preferences.get(getApplicationContext(), "LAUNCHER_BRANDING_IDS", "");
        // Runs only if saveBrandData stored at least one branding id in this pass.
        if(CAUtility.isValidString(homeworkUserAvail)) {
            NewMainActivity.getBrandAdId(getApplicationContext());
        }
    }

    /**
     * Builds the request parameters and makes a blocking server call. Returns the raw response
     * text, or null if the call threw IOException.
     */
    public final String fetchOfflineAds(){
        String gender = "Female";
        String temp = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", gender);
        // The avatar preference decides gender. Without an avatar_m or avatar_f marker,
        // nextInt(100) picks one per call: 0–49 gives Male, 50–99 Female.
        if(temp.contains("avatar_m")){
            gender = "Male";
        }else if(temp.contains("avatar_f")){
            gender = "Female";
        }else{
            Random random = new Random();
            int randomNo = random.nextInt(100);
            if(randomNo < 50){
                gender = "Male";
            }else{
                gender = "Female";
            }
        }

        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            if(mFirebaseAnalytics != null)
                mFirebaseAnalytics.logEvent("OfflineAds_fetch", null);
        }catch (Exception e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        // The availability flag is sent as stored, as a string, with "true" as the default.
        String homeworkUserAvail = Preferences.get(getApplicationContext(), "HOMEWORK_USER_AVAILABILITY", "true");
        ArrayList<CAServerParameter> curParams = new ArrayList<CAServerParameter>();
        JSONObject curData = new JSONObject();

        curParams.add(new CAServerParameter("offline_ads", "true"));
        curParams.add(new CAServerParameter("gender", gender));
        curParams.add(new CAServerParameter("userAvailability", homeworkUserAvail));
        curParams.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));

        String curResponse = null;
        try {
            // Synchronous call; it runs on the JobIntentService worker thread, not the main
            // thread.
            curResponse = CAServerInterface.callPHPActionSync(getApplicationContext(), "getOfflineAds", curParams);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("OfflineAdsServer", "response is "  + curResponse);
        return curResponse;
    }

    /**
     * Each key of details names a preference and maps to an object with value and defaultValue.
     * Returns true at the first key whose stored preference, or defaultValue when unset, equals
     * value; strings are compared in lowercase. Example:
     * {"k":{"value":"Dark","defaultValue":"light"}} with nothing stored compares "light" with
     * "dark" and does not match. Values of other JSON types, such as doubles, never match. Entries
     * without defaultValue throw and are skipped.
     */
    public final boolean isAnyPreferenceMatching(JSONObject details) {

        boolean isMatching = false;
        Iterator<String> iterator = details.keys();
        while(iterator.hasNext()) {
            String curKey = iterator.next();
            try {
                JSONObject obj = details.getJSONObject(curKey);
                if (obj.get("value") instanceof String) {
                    String va = obj.getString("value");
                    va = va.toLowerCase();
                    String defaultVa = obj.getString("defaultValue");
                    String appVal = Preferences.get(getApplicationContext(), curKey, defaultVa);
                    appVal = appVal.toLowerCase();
                    Log.d("OfflineAdsServer", "va " + va + " def " + defaultVa + " appVal " + appVal);
                    if (appVal.equals(va)) {
                        return true;
                    }
                } else if (obj.get("value") instanceof Integer) {
                    int va = obj.getInt("value");
                    int defaultVa = obj.getInt("defaultValue");
                    int appVal = Preferences.get(getApplicationContext(), curKey, defaultVa);
                    if (appVal == va) {
                        return true;
                    }
                } else if (obj.get("value") instanceof Long) {
                    long va = obj.getLong("value");
                    long defaultVa = obj.getLong("defaultValue");
                    long appVal = Preferences.get(getApplicationContext(), curKey, defaultVa);
                    if (appVal == va) {
                        return true;
                    }
                } else if (obj.get("value") instanceof Boolean) {
                    boolean va = obj.getBoolean("value");
                    boolean defaultVa = obj.getBoolean("defaultValue");
                    boolean appVal = Preferences.get(getApplicationContext(), curKey, defaultVa);
                    if (appVal == va) {
                        return true;
                    }
                } else
                    Log.d("OfflineAdsServer", "ESEEE");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isMatching;
    }

    public final boolean isDisabledByPreferences(JSONObject adObjTemp) {
        try {
            // The rules are read as a string and parsed; a missing field or malformed JSON is
            // caught and gives false.
            String pref = adObjTemp.getString("DisablePrefernces");
            JSONObject details = new JSONObject(pref);
            if (isAnyPreferenceMatching(details)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads an app-private file as UTF-8. Lines are joined without separators, which is harmless
     * for single-object JSON. A file that does not exist makes openFileInput throw.
     */
    public final String readFileContent(String fileName) throws IOException {
        InputStream fis = openFileInput(fileName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
        String line = "";
        StringBuilder sb = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        fis.close();

        Log.d("OfflineAdsServer", "str is "  + sb.toString());
        return sb.toString();
    }

    /**
     * Merges the server's ad object with the one previously saved in "adFile"+id and writes the
     * result back. Server fields win, and fields that exist only locally are carried over.
     */
    public final void updateAdFile(String dateString, JSONObject adObj) throws JSONException {

        Log.d("OfflineAdsServer", "adObj is " + adObj + " adId " + dateString);
        String fileName = "adFile"+dateString;
        File f = new File(fileName);
        JSONObject oldDataObj = new JSONObject();
        try {
            String fileReadString = readFileContent(fileName);
            if(!TextUtils.isEmpty(fileReadString))
                oldDataObj = new JSONObject(fileReadString);
        } catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }

        Log.d("OfflineAdsServer", "oldDataObj is " + oldDataObj);
        // The object is empty when the file is absent, unreadable or not valid JSON, e.g. the
        // first time an ad id is seen. In that case it is seeded with disableAd false and the
        // three local counters at 0.
        if(oldDataObj.length() == 0){
            Log.d("OfflineAdsServer", "disable 3");
            oldDataObj.put("disableAd", false);
            oldDataObj.put("local_daily_max_count", 0);
            oldDataObj.put("local_weekly_max_count", 0);
            oldDataObj.put("local_overall_max_count", 0);
        }

        Iterator<String> iterators = oldDataObj.keys();
        String key1;
        while (iterators.hasNext()) {
            key1 = iterators.next();
            Log.d("OfflineAdsServer", "key "  + key1);
            // Only keys the server object lacks are copied, so server values take precedence.
            // Values of types not listed, such as JSON null, are dropped.
            if(!adObj.has(key1)){
                Log.d("OfflineAdsServer", "dowsnt "  + key1);
                try {
                    if (oldDataObj.get(key1) instanceof JSONObject) {
                        adObj.put(key1, oldDataObj.getJSONObject(key1));
                    } else if (oldDataObj.get(key1) instanceof String) {
                        adObj.put(key1, oldDataObj.getString(key1));
                    } else if (oldDataObj.get(key1) instanceof Integer) {
                        adObj.put(key1, oldDataObj.getInt(key1));
                    }else if (oldDataObj.get(key1) instanceof Long) {
                        adObj.put(key1, oldDataObj.getLong(key1));
                    }else if (oldDataObj.get(key1) instanceof Boolean) {
                        adObj.put(key1, oldDataObj.getBoolean(key1));
                    }else if (oldDataObj.get(key1) instanceof Double) {
                        adObj.put(key1, oldDataObj.getDouble(key1));
                    }else if (oldDataObj.get(key1) instanceof JSONArray) {
                        adObj.put(key1, oldDataObj.getJSONArray(key1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // kill_upon is required and is parsed as a JSON object. If it is missing or malformed, a
        // JSONException propagates to handleAdsArray.
        String kill_upon = adObj.getString("kill_upon");
        JSONObject killUponObj = new JSONObject(kill_upon);

        boolean isDisabled = isDisabledByPreferences(killUponObj);

        // Only ever sets true. A true value carried over from the old file, when the server omits
        // disableAd, is not reset here.
        if (isDisabled) {
            adObj.put("disableAd", true);
        }
        Log.d("OfflineAdsServer", "updateAdIdObj is " + adObj);
        try {
            // MODE_PRIVATE overwrites the previous file for this ad id.
            writeFile(adObj, fileName);
            String readFile = readFileContent(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a launcher-branding ad as a stored object keyed "brandAdFile_"+adId, registers its id,
     * then downloads its image, asset zip and full image into the brandImage location.
     */
    public final void saveBrandData(JSONObject brandObj, String adId){
        Log.d("OfflineLaunchr", " saveBrandData = " + adId);

        try {
            String fileResponse = (String) CAUtility.getObject(getApplicationContext(), "brandAdFile_"+adId);
            if(CAUtility.isValidString(fileResponse)){
                JSONObject jsonObject = new JSONObject(fileResponse);

                // optInt and optBoolean give 0 and false when a field is absent. Unlike
                // updateAdFile, the local values here overwrite whatever the server sent for these
                // four keys.
                int dailyMax = jsonObject.optInt("local_daily_max_count");
                int weeklyMax = jsonObject.optInt("local_weekly_max_count");
                int overallMax = jsonObject.optInt("local_overall_max_count");
                boolean disableAd = jsonObject.optBoolean("disableAd");

                brandObj.put("local_daily_max_count", dailyMax);
                brandObj.put("local_weekly_max_count", weeklyMax);
                brandObj.put("local_overall_max_count", overallMax);
                brandObj.put("disableAd", disableAd);

                // The old object is deleted before the fresh object is saved under the same key.
                CAUtility.deleteObject(getApplicationContext(), "brandAdFile_"+adId);
            }
        }catch (Exception e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        Log.d("OfflineLaunchr", "2 saveBrandData = " + adId);
        boolean saved = CAUtility.saveObject(getApplicationContext(), brandObj.toString(), "brandAdFile_"+adId);

        // Id registration and all downloads happen only when the save succeeded.
        if(saved){

            try{
                Log.d("OfflineLaunchr", "3 saveBrandData = " + adId);
                JSONArray brandIdArr;

                String homeworkUserAvail = Preferences.get(getApplicationContext(), "LAUNCHER_BRANDING_IDS", "");
                if (CAUtility.isValidString(homeworkUserAvail)) {
                    brandIdArr = new JSONArray(homeworkUserAvail);
                }else{
                    brandIdArr = new JSONArray();
            }

                // Appended to the list cleared in handleAdsArray, so a duplicate appears only if
                // one response repeats an id.
                brandIdArr.put(adId);
                Preferences.put(getApplicationContext(), "LAUNCHER_BRANDING_IDS", brandIdArr.toString());
            }catch (Exception e){
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }

            Log.d("OfflineLaunchr", "4 saveBrandData = " + adId);
            String brandDir = getFilesDir()+"brandImage";
            String imagePath = getFilesDir()+"brandImage/brandImage_"+adId+".png";
            // The delete and download happen only when the resolved path stays within the brand
            // directory. The old image is deleted first so that a new one replaces it.
            if(isInsideDir(brandDir, imagePath)) {
                File file = new File(imagePath);
                file.delete();
                String imageUrl = brandObj.optString("imagePath", "");
                // Spaces are percent-encoded so that the URL can be requested.
                imageUrl = imageUrl.replaceAll(" ", "%20");

                if(CAUtility.isValidString(imageUrl))
                    CAUtility.downloadFileFromServer(imageUrl, imagePath);
            }

            Log.d("OfflineLaunchr", "Befire ");
            String savePath;
            String zipUrl;
            String zipName = brandObj.optString("assetZipName");
            zipUrl = "https://storage.example/English-App/OfflineAds/"+zipName;
            savePath = getFilesDir()+"brandImage/"+zipName;
            Log.d("OfflineLaunchr", "savePathJson is " + savePath);
            // Needs a non-empty zip name and a contained path. The archive is unzipped only when
            // the download reports success.
            if(CAUtility.isValidString(zipName) && isInsideDir(brandDir, savePath)){
                boolean status = CAUtility.downloadFileFromServer(zipUrl, savePath);
                Log.d("OfflineLaunchr", "status is " + status + " ; " + savePath);
                Log.d("OfflineLaunchr", "status is " + status + " ; " + zipName);
                if(status){
                    unzipAnimation(zipName);
                }
            }

            String fullImageUrl;
            String fullImageName = brandObj.optString("fullImageName", "");
            // The encoded name serves both the URL and the local file name, so a name with spaces
            // is saved with %20 in it.
            fullImageName = fullImageName.replaceAll(" ", "%20");
            fullImageUrl = "https://storage.example/English-App/OfflineAds/"+fullImageName;
            Log.d("OfflineLaunchr", "fullImageName is " + fullImageName);
            String imagePath1 = getFilesDir()+"brandImage/"+fullImageName;
            Log.d("OfflineLaunchr", "fullImageName is " + imagePath1);

            if(CAUtility.isValidString(fullImageName) && isInsideDir(brandDir, imagePath1)) {
                CAUtility.downloadFileFromServer(fullImageUrl, imagePath1);
            }
        }
    }

    /**
     * Reads TopImage.Path; a missing field throws and is caught here. The download runs on a new
     * thread, so the job may finish before the image arrives. An existing file is never
     * re-downloaded.
     */
    public final void loadTopImage(JSONObject adObj) {
        try {
            JSONObject topImageObj = null;
            Log.d("OfflineAdsServer", "ew1212: " + adObj);
            topImageObj  = adObj.getJSONObject("TopImage");
            Log.d("OfflineAdsServer", "ew1212: " + topImageObj);
            final String imagePath = topImageObj.getString("Path");
            Log.d("OfflineAdsServer", "ew1212: " + imagePath);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("OfflineAdsServer", "1212");
                    String fullImagePath = getFilesDir() + "/OfflineAds/images/" + imagePath;
                    // Rejects a Path such as "../x" that would resolve outside the images
                    // directory.
                    if (!isInsideDir(getFilesDir() + "/OfflineAds/images", fullImagePath)) {
                        return;
                    }
                    File file = new File(fullImagePath);
                    if (!file.exists()) {
                        Log.d("OfflineAdsServer", "Not Exists Image " );
                        // getBitmap gets both the remote URL and the local target path.
                        Bitmap imageBitmap = CAUtility.getBitmap(IMAGE_BASE_PATH + imagePath, fullImagePath);
                        Log.d("OfflineAdsServer", "Article+Game is " + imageBitmap);
                    } else {
                        Log.d("OfflineAdsServer", " Exists Image ");
                    }
                }
            }).start();
        }catch (JSONException e){
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Extracts the named archive into the brandImage location, after the same containment check
     * used for its download.
     */
    public final void unzipAnimation(String zipName){
        String zipPath = getFilesDir() + "brandImage/"+zipName;
        if (!isInsideDir(getFilesDir() + "brandImage", zipPath)) {
            return;
        }
        Log.d("OfflineLaunchr", "unzipAnimationZip " + zipPath+" ; "+zipName.replaceAll(".zip", ""));
        new FileUnzipper(zipPath,  getFilesDir() + "brandImage/", false).unzip();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the check. Appending the separator
     * stops a sibling such as "brandImageX" from matching "brandImage". A path equal to the base,
     * or any IOException, gives false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces the app-private file with the object's JSON text. The outer finally closes the
     * stream even if writing throws.
     */
    public final void writeFile(JSONObject adIdObj, String fileName) throws IOException {
        FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);

        String jsonStr = adIdObj.toString();

        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));

            writer.write(jsonStr);
            writer.flush();
            writer.close();
        } finally {
            outputStream.close();
        }
    }

}
