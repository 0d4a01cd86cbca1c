/*
 * Fetches the day's native ads from a remote API in a background job, caches each ad set as JSON
 * in app-private files, and starts image downloads for each set. onHandleWork limits fetching to
 * once per calendar day and only when online. ensureHelloCode then makes sure a user code is
 * cached before fetchAdsResponse builds the query and httpGet sends the request. A response with a
 * "success" array goes to processAdSets, which calls mergeWithCachedData and then downloadAdImages
 * for each set and records the ids of lesson ad sets in preferences. Analytics events go to
 * Firebase and other analytics helpers at the fetch, receive and error points.
 */
package com.SyleNex.admobs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchNativeAdsFromServer extends CAJobIntentService {

   public String baseUrl = "https://ads.learnapp.example";
    /**
     * apiUrl is built once when the instance is created, so assigning a new baseUrl afterwards
     * does not change the address that fetchAdsResponse requests.
     */
    public String apiUrl = baseUrl+"/api/ads";

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            // The job id is fixed, and JobIntentService expects the same id for every enqueue of
            // this service class. Any exception from enqueuing is swallowed and printed only in
            // debug mode, so callers get no sign that the work was not scheduled.
            JobIntentService.enqueueWork(context, FetchNativeAdsFromServer.class, 1035, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
    Log.d("SequencingJobs" ,"FetchNativeAdsFromServer - start ");
        // The fetch time is stored on every run, before the daily and connectivity checks, so it
        // changes even when the run stops early.
        Preferences.put(getApplicationContext() ,"NATIVE_AD_LAST_FETCHED_TIME" ,System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String currDate = dateFormat.format(calendar.getTime());
        String lastFetchedDate = Preferences.get(getApplicationContext() , "NATIVE_AD_LAST_FETCHED_DATE" ,"");
        // The date is compared as a "dd-MM-yyyy" string in the device's default time zone, which
        // allows one successful fetch per calendar day. A run at 23:50 after a fetch earlier that
        // day is skipped, while a run at 00:10 goes ahead. The stored date is set only after a
        // response with "success", so a failed fetch is retried on the next run that same day.
        if(currDate.equals(lastFetchedDate) || !CAUtility.isConnectedToInternet(getApplicationContext())){
            stopSelf();
            return;
        }

        boolean isHelloCodeEnsured = ensureHelloCode();
        Log.d("BTWIAB" , "onHandleIntent fetch hasHelloCode "+isHelloCodeEnsured);
        // Without a cached user code no request is made, and the run ends without updating the
        // fetched date.
        if(isHelloCodeEnsured){
           String adsResponse = fetchAdsResponse();
           JSONArray adsSetsSuccessArray = new JSONArray();
           try{
               // fetchAdsResponse returns an empty string on any failure. That makes this
               // constructor throw, so the catch below logs the same customAds_receivedError event
               // as a response without "success".
               JSONObject adsSetsArray  = new JSONObject(adsResponse);

               if(adsSetsArray.has("success")){

                   calendar = Calendar.getInstance();
                String currDateString = dateFormat.format(calendar.getTime());
                // The date is recorded before the sets are processed, so a later error during
                // processing still counts as today's fetch.
                Preferences.put(getApplicationContext() , "NATIVE_AD_LAST_FETCHED_DATE" ,currDateString);
                   Log.d("BTWIAB" , "onHandleIntent currDate is "+currDateString);
                    adsSetsSuccessArray = adsSetsArray.getJSONArray("success");
                   int adsSetsCount = adsSetsSuccessArray.length();
                    // The count is logged before processing, so an empty array is reported as
                    // customAds_received0 and processAdSets then finds no lesson sets.
                    logReceivedEvent(getApplicationContext() ,adsSetsCount);
                   processAdSets(adsSetsSuccessArray);
               }else {
                   FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                   if (firebaseAnalytics != null) {
                       String helloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
                       Bundle params = new Bundle();
                       params.putString("helloCode", helloCode);
                       firebaseAnalytics.logEvent("customAds_receivedError", params);

                   }
               }

           }catch (JSONException e){
               CAUtility.printStackTrace(e);
               FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
               if (firebaseAnalytics != null) {
                   String helloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
                   Bundle params = new Bundle();
                   params.putString("helloCode", helloCode);
                   firebaseAnalytics.logEvent("customAds_receivedError", params);

               }
           }

        }

        calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String currDate1 = dateFormat1.format(calendar.getTime());
        Preferences.get(getApplicationContext() , "NATIVE_AD_LAST_FETCHED_DATE" ,"");
        Log.d("SequencingJobs" ,"FetchNativeAdsFromServer - end ");
        return;
    }

    /**
     * httpGet calls this before the connection opens, so every request attempt is counted even if
     * it later fails. Firebase errors are swallowed. The CAAnalyticsUtility label has the form
     * "Lang=" plus the source language code, and the server analytics call runs outside any try
     * block.
     */
    public final void logFetchEvent(Context context){
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            if (firebaseAnalytics != null) {
                String helloCode = Preferences.get(context, "USER_HELLO_CODE", "");
                Bundle params = new Bundle();
                params.putString("helloCode", helloCode);
                firebaseAnalytics.logEvent("ads_fetch", params);

            }
            if (firebaseAnalytics != null) {
                String helloCode = Preferences.get(context, "USER_HELLO_CODE", "");
                Bundle params = new Bundle();
                params.putString("helloCode", helloCode);
                firebaseAnalytics.logEvent("customAds_fetch", params);

            }
        }catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        String fromLanguageCode = Defaults.getInstance(context).fromLanguage;
        String labelVal = "Lang=" + fromLanguageCode;
        Log.d("GAAdsChanges" ,"labelVal 3 is "+labelVal);
        try {
            CAAnalyticsUtility.sendEvent("Ads_Native", "ads_fetch", labelVal);
        } catch (Exception e) {

        }
        CANativeAdUtility.sendNativeAdsAnalyticsToServer(context, System.currentTimeMillis() , "" ,"" ,"" ,"" ,"" ,"ad_fetch");

    }

    /**
     * Builds the ads request from the user's level, language, B2B status, app version,
     * country, avatar, id, timezone and city, and returns the server response
     * (empty on failure).
     */
    public final String fetchAdsResponse(){
        // Stays empty if anything below throws, including a failed request, so the caller gets an
        // empty string instead of an exception.
        String adsResponse = "";

        try {
            String email = UserEarning.getUserId(CAApplication.getApplication());
            String language = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;


            DailyTask dailyTask = new DailyTask(CAApplication.getApplication());
            // The user level sent to the server is the daily task's current day, cut down to an
            // int.
            int dailyTaskLevel = (int) dailyTask.getCurrentDay();
            int userLevelDaily = dailyTaskLevel;
            PackageInfo pInfo = null;
            PackageManager manager = CAApplication.getApplication().getPackageManager();
            try {
                pInfo = manager.getPackageInfo(CAApplication.getApplication().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            // Users with a non-zero organizationId send their company name; everyone else sends
            // the literal "False".
            String userType = "False";
            if (Defaults.getInstance(CAApplication.getApplication()).organizationId != 0) {
                userType = Defaults.getInstance(CAApplication.getApplication()).companyName;
            }


            String from_avatar = "avataar_profile";
            String timezone = Preferences.get(CAApplication.getApplication() , "TIMEZONE_OFFSET" ,"");
            // If reading the avatar preference throws ClassCastException, the default
            // "avataar_profile" set above is kept.
            try {
                from_avatar = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "avataar_profile");
            }catch (ClassCastException e){

            }

            // The version sent is versionName parsed as an integer, or 1 when the package info
            // cannot be read. A versionName that is not a plain integer throws, and the outer
            // catch then returns an empty response.
            int appVersionCode = 1;
            if(pInfo != null)
                appVersionCode = Integer.valueOf(pInfo.versionName);


            String locationOfSever = Preferences.get(CAApplication.getApplication(), "LOCATION_CITY_SERVER", "NA");
            // Text values are URL-encoded as UTF-8 through encodeParam, while the two integers go
            // in as they are. For example, language "en" and company "A & B" give
            // "...&User_Lang=en&User_B2B=A+%26+B&...".
            String params = "User_Level=" + userLevelDaily + "&User_Lang=" + encodeParam(language) + "&User_B2B=" + encodeParam(userType) + "&User_App_Version=" + appVersionCode + "&User_Country="+ encodeParam(CAUtility.getCountry(TimeZone.getDefault())) +"&User_Avatar="+ encodeParam(from_avatar) +"&email="+encodeParam(email)+"&timezone="+encodeParam(timezone)+"&User_City="+encodeParam(locationOfSever);
            String url = apiUrl + "?" + params;
            adsResponse = httpGet(url);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return adsResponse;
    }

    /**
     * Returns true when a user code is already cached, or can be obtained and stored now. Returns
     * false for the fixed user id below, when offline, or when the server reply has no "success"
     * field. Within this class only this method writes USER_HELLO_CODE, and every analytics event
     * reads it back.
     */
    public final boolean ensureHelloCode(){
        String email = UserEarning.getUserId(getApplicationContext());
        // A user id equal to this fixed value never gets a code, so no ads are fetched for it.
        if("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB".equals(email)){
            return false;
        }
        String helloCode =   Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
        if(!helloCode.equals("")){
            return true;
        }else{
            try {
                String result = null;
                ArrayList<CAServerParameter> requestParams = new ArrayList<>();
                requestParams.add(new CAServerParameter("user_code", "true"));
                requestParams.add(new CAServerParameter("email", email));
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    // The synchronous call blocks the job's background thread until the server
                    // answers. The "success" value is stored as the code itself.
                    result = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUserCode", requestParams);

                    JSONObject successObj = null;
                    successObj = new JSONObject(result);

                    if(successObj.has("success")){
                        String code = successObj.getString("success");
                        Preferences.put(getApplicationContext() , "USER_HELLO_CODE" , code);
                        return true;
                    }
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     *
     * @param adsSetsArray - contains the listing of all the ad set that the server has returned.
     * The purpose of this method is to merge the current response with the data that we have got previously for the most part.
     * It also downloads the images and keeps them in cache, and stores the ids of the lesson ad sets.
     */
    public final void processAdSets(JSONArray adsSetsArray){
        // Stays null until the first lesson set is found, which keeps the joined list from
        // starting with a comma.
        String adSetIdStrings = null;
        for(int i = 0 ;i<adsSetsArray.length() ; i++){
            JSONObject currentJsonObject = null;
            try {
                currentJsonObject = adsSetsArray.getJSONObject(i);
                if(currentJsonObject == null){
                    continue ;
                }

                String adsetId = currentJsonObject.getString("adSet");
                String adsSetType = currentJsonObject.getString("setType");

                // Only sets with a non-empty id whose setType contains "lesson" are recorded. For
                // sets A ("lesson"), B ("banner") and C ("lessonEnd"), the stored value is "A,C".
                // Every set, lesson or not, is still merged and gets its images.
                if(!TextUtils.isEmpty(adsetId) && adsSetType.contains("lesson")){
                    if(!TextUtils.isEmpty(adSetIdStrings)){
                        adSetIdStrings = adSetIdStrings+","+adsetId;
                    }else{
                        adSetIdStrings = adsetId;
                    }
                }
                // The merge runs before the image download. If the merge throws, for example
                // because "killUpon" is missing, the catch below skips downloadAdImages for that
                // set and the loop moves on. A missing "adSet" or "setType" skips the set in the
                // same way.
                mergeWithCachedData(adsetId , currentJsonObject);
                downloadAdImages(adsetId ,  currentJsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        Log.d("NativeAdsDeBug" , "adSetIdStrings is " +adSetIdStrings);
        // The list is rewritten on each processed response, so ids from earlier fetches are
        // replaced, not appended to.
        Preferences.put(getApplicationContext() ,"LESSONS_NATIVE_ADS_ADSET_IDS", adSetIdStrings);


    }

    /**
     * String.valueOf lets any value be encoded, and a null value becomes the text "null".
     */
    private static String encodeParam(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * A non-2xx status makes getInputStream throw IOException, which reaches fetchAdsResponse and
     * becomes an empty response. Lines are appended without their line breaks, so multi-line text
     * is joined into one line.
     */
    public final String httpGet(String getUrl) throws IOException {
        logFetchEvent(getApplicationContext());
        URL url = new URL(CAServerInterface.target(getUrl));

        Log.d("NativeAdsDeBug" , "URL is "+getUrl );
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // The connect and read phases each give up after 30 seconds, and the timeout also ends as
        // an empty response upstream.
        urlConnection.setReadTimeout(30 * 1000);
        urlConnection.setConnectTimeout(30 * 1000);
        urlConnection.setRequestMethod("GET");
        InputStream in = null;
        StringBuilder buffer = new StringBuilder();
        try {
            in = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                buffer.append(line);
            }
            bufferedReader.close();
        } finally {
            if (in != null) {
                in.close();
            }
            urlConnection.disconnect();
        }

        Log.d("DEbugADs" , "buffer is "+buffer.toString());
        return buffer.toString();
    }

    /**
     * Reads from the app's private files directory. A missing file throws FileNotFoundException,
     * which mergeWithCachedData treats as an empty cache. Line breaks are dropped, as in httpGet.
     */
    public final String readCachedFile(String fileName) throws IOException {

        InputStream fileInputStream = openFileInput(fileName);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
        StringBuilder buffer = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null)
        {
            buffer.append(line);
        }
        bufferedReader.close();
        fileInputStream.close();
        Log.d("NativeAdsDeBug" , "str is "+buffer.toString());

        return buffer.toString();
    }

    /**
     * MODE_PRIVATE replaces any existing content, so each call stores the full merged object for
     * the ad set. The writer is flushed and closed before fos is closed in finally.
     */
    public final void writeCachedFile(JSONObject object , String fileName) throws IOException{
        FileOutputStream fos = openFileOutput(fileName,
                MODE_PRIVATE);
        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos));
            bufferedWriter.write(object.toString());
            bufferedWriter.flush();
            bufferedWriter.close();
        } finally {
            fos.close();
        }
    }

    /**
     *
     * @param adID - adSetId
     * @param adObj - server response of the ad
     * @throws JSONException
     * Fills keys missing from the server response with the cached values, disables the ad
     * when its killUpon conditions match, and writes the result back to the cache file.
     */
    public final void mergeWithCachedData(String adID, JSONObject adObj) throws JSONException {
        Log.d("NativeAdsDeBug" , "adObj is "+adObj + " adId " + adID);
        // Each ad set has its own cache file; for example, id 42 is stored in "adSetsFile42".
        String fileName = "adSetsFile" + adID;

        JSONObject oldDataObj = new JSONObject();
        try {
            String jsonStr = readCachedFile(fileName);

            if (!TextUtils.isEmpty(jsonStr)) {
                oldDataObj = new JSONObject(jsonStr);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("DEBFR" , "oldDataObj is "+ oldDataObj);
        // An ad set seen for the first time, or with an unreadable file, starts with disableAd
        // false and three zero counters. These keys are added to the response unless the server
        // sends them.
        if(oldDataObj.length() == 0){
            Log.d("DEBFR" , "put 1");
            oldDataObj.put("disableAd" , false);
            oldDataObj.put("localCountDaily" , 0);
            oldDataObj.put("localCountWeekly" , 0);
            oldDataObj.put("localCountOverall" , 0);
        }
        Iterator<String> keys = oldDataObj.keys();
        while (keys.hasNext()) {

            String key = keys.next();
            Log.d("DEbugADs" , "key "+key);
            // Server values always win, and only keys missing from the response are copied from
            // the cache. So a disableAd set to true in an earlier run stays true as long as the
            // server leaves the key out. Values of other types, such as JSONObject.NULL, are not
            // copied.
            if (!adObj.has(key)) {
                Log.d("DEbugADs" , "dowsnt "+key);
                try {
                    if (oldDataObj.get(key) instanceof JSONObject) {
                        adObj.put(key, oldDataObj.getJSONObject(key));
                    } else if (oldDataObj.get(key) instanceof String) {
                        adObj.put(key, oldDataObj.getString(key));
                    } else if (oldDataObj.get(key) instanceof Integer) {
                        adObj.put(key, oldDataObj.getInt(key));
                    } else if (oldDataObj.get(key) instanceof Long) {
                        adObj.put(key, oldDataObj.getLong(key));
                    } else if (oldDataObj.get(key) instanceof Boolean) {
                        adObj.put(key, oldDataObj.getBoolean(key));
                    } else if (oldDataObj.get(key) instanceof Double) {
                        adObj.put(key, oldDataObj.getDouble(key));
                    } else if (oldDataObj.get(key) instanceof JSONArray) {
                        adObj.put(key, oldDataObj.getJSONArray(key));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }


        // A missing "killUpon" throws JSONException out of this method before the file is written,
        // leaving this set's cache unchanged.
        String killUponString = adObj.getString("killUpon");
        JSONObject killUponObj = new JSONObject(killUponString);

        // This can only set disableAd to true. A set that no longer matches keeps whatever
        // disableAd the merge produced.
        if(isIgnoredByPreference(killUponObj)){
            adObj.put("disableAd" , true);
        }

        try {
            // A write failure is reported to Firebase as customAds_downloadError with error
            // "cannotWriteToFile" and is otherwise ignored.
            writeCachedFile(adObj , fileName);
            String jsonStr = readCachedFile(fileName);
        } catch (IOException e) {
            Log.d("NewAdsAna" ,"1");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            if(firebaseAnalytics != null){
                String helloCode =   Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
                Bundle params = new Bundle();
                params.putString("helloCode", helloCode);
                params.putString("adSetId" , adID);
                params.putString("error" , "cannotWriteToFile");
                firebaseAnalytics.logEvent("customAds_downloadError", params);
            }
            CAUtility.printStackTrace(e);
        }
    }

    /**
     *
     * @param adSetId - id of the ad set
     * @param adObj - ad server response object
     * For every entry of "adDetails" with an "image", downloads the image on a background thread
     * unless it is already stored.
     */

    public final void downloadAdImages(String adSetId ,  final JSONObject adObj){
        try {
            // optString gives an empty string when basePath is missing, and then the image name
            // alone is passed as the download source.
            final String basePath = adObj.optString("basePath");
            final JSONArray mediaArray = adObj.getJSONArray("adDetails");
            for(int i = 0 ;i<mediaArray.length() ;i++){
                final JSONObject el = mediaArray.getJSONObject(i);
                Log.d("ImageDownlaodId" , "1: " + el);
                if(el.has("image")){
                    // Each image gets its own thread, which is started and never joined, so this
                    // method and the job can return before downloads finish.
                    Thread th = new Thread(new Runnable() {
                        String adId = "";
                        @Override
                        public void run() {
                            try {
                                // adId is read first so that an error report below names the ad.
                                // Any exception in this thread, including a missing "adId" or
                                // "path", is swallowed silently.
                                adId = el.getString("adId");
                                JSONObject mediaObj = el.getJSONObject("image");
                                String imageName  = mediaObj.getString("path");

                                Log.d("NewAdsAna" ,"imageName is : "+imageName);

                                String filePath = getFilesDir()+"/NativeAds/images/"+imageName;
                                // Comparing canonical paths rejects names that leave the images
                                // folder. For example, "../x.png" resolves to NativeAds/x.png,
                                // which does not start with the images folder path, so it is
                                // skipped.
                                if(!isInsideFolder(new File(getFilesDir(), "NativeAds/images"), filePath)){
                                    Log.d("NewAdsAna" , "image path outside images folder: "+imageName);
                                    return;
                                }
                                // An image already on disk is not fetched again, so a new image on
                                // the server under the same name leaves the old file in place.
                                if(!new File(filePath).exists()) {
                                    Bitmap imageBanner = CAUtility.getBitmap(basePath+imageName , filePath);
                                    Log.d("NewAdsAna" , "imageBanner is "+ imageBanner);
                                    // A null bitmap from CAUtility.getBitmap is reported as
                                    // customAds_downloadError with error "cannotDownloadImage".
                                    if(imageBanner == null){
                                        Log.d("NewAdsAna" , "imageBannner is null ");
                                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                                        if(firebaseAnalytics != null){
                                            String helloCode =   Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
                                            Bundle params = new Bundle();
                                            params.putString("helloCode", helloCode);
                                            params.putString("adSetId" , adSetId);
                                            params.putString("adId" , adId);
                                            params.putString("error" , "cannotDownloadImage");
                                            firebaseAnalytics.logEvent("customAds_downloadError", params);
                                        }
                                    }
                                }else{
                                    Log.d("DevYAKH"," Exists Image ");
                                }


                            } catch (Exception e) {

                            }
                        }
                    });

                    th.start();
                }
            }
        }catch (JSONException e){
            CAUtility.printStackTrace(e);
        }
    }

    private static boolean isInsideFolder(File baseDir, String path) throws IOException {
        // The trailing separator stops a sibling folder such as "images2" from matching the
        // "images" prefix.
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return new File(path).getCanonicalPath().startsWith(basePath);
    }

    /**
     *
     * @param adObj - the killUpon object of an ad
     * @return - whether the preference conditions of the killUpon object match, i.e. the ad should not be shown.
     */
    public final boolean isIgnoredByPreference(JSONObject adObj) {
        try {
            // "preference" inside killUpon is parsed as its own JSON object. If it is missing or
            // not valid JSON, the exception is caught and the ad is not ignored.
            String preferencesJsonStr = adObj.getString("preference");
            JSONObject preferenceJsonObj = new JSONObject(preferencesJsonStr);
            if (matchesIgnoreConditions(preferenceJsonObj)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each key names a local preference, and its entry gives ignoreIfValue and defaultValue, with
     * defaultValue as the fallback for the lookup. The first entry whose stored value equals
     * ignoreIfValue returns true, so the conditions act as an OR. For example,
     * {"isPremium":{"ignoreIfValue":true,"defaultValue":false}} disables the ad for a user whose
     * isPremium preference is true.
     */
    public final boolean matchesIgnoreConditions( JSONObject customPreferenceObj) {
        Iterator<String> keys = customPreferenceObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                JSONObject preferenceObj = customPreferenceObj.getJSONObject(key);
                // The branch depends on the JSON type of ignoreIfValue. org.json yields Integer
                // for whole numbers within int range and Long for larger ones. Doubles and other
                // types only log and never match.
                if (preferenceObj.get("ignoreIfValue") instanceof String) {
                    // Both sides are lower-cased, so strings compare without regard to case.
                    String valFromServer = preferenceObj.getString("ignoreIfValue").toLowerCase();
                    String defaultValue = preferenceObj.getString("defaultValue");
                    String currentValue = Preferences.get(getApplicationContext(), key , defaultValue).toLowerCase();
                    Log.d("Offnew" , "va "+ valFromServer + " def "+ defaultValue + " appVal "+currentValue);

                    if ( currentValue.equals(valFromServer)) {
                        return true;
                    }
                } else if (preferenceObj.get("ignoreIfValue") instanceof Integer) {
                    int valFromServer = preferenceObj.getInt("ignoreIfValue");
                    int defaultValue = preferenceObj.getInt("defaultValue");
                    int currentValue = (int) Preferences.get(getApplicationContext(), key , defaultValue);
                    if ( currentValue == valFromServer) {
                        return true;
                    }
                } else if (preferenceObj.get("ignoreIfValue") instanceof Long) {
                    Long valFromServer = preferenceObj.getLong("ignoreIfValue");
                    Long defaultValue = preferenceObj.getLong("defaultValue");
                    Long currentValue = Long.valueOf(Preferences.get(getApplicationContext(), key , defaultValue.longValue()));
                    if ( currentValue.longValue() == valFromServer.longValue()) {
                        return true;
                    }
                } else if (preferenceObj.get("ignoreIfValue") instanceof Boolean) {
                    boolean valFromServer = preferenceObj.getBoolean("ignoreIfValue");
                    boolean defaultValue = preferenceObj.getBoolean("defaultValue");
                    boolean currentValue = Preferences.get(getApplicationContext(), key , defaultValue);
                    if (currentValue == valFromServer) {
                        return true;
                    }
                } else {
                    Log.d("Offnew", "ESEEE");
                }
            } catch (JSONException e) {
               e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sends ads_received with the count, then exactly one of customAds_received0 or
     * customAds_receivedMoreThan0, depending on whether the count is zero.
     */
    public final void logReceivedEvent(Context context , int count ){
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            if (firebaseAnalytics != null) {
                String helloCode = Preferences.get(context, "USER_HELLO_CODE", "");
                Bundle params = new Bundle();
                params.putString("helloCode", helloCode);
                params.putString("count" ,String.valueOf(count));
                firebaseAnalytics.logEvent("ads_received", params);
            }
            if(count == 0) {
                if (firebaseAnalytics != null) {
                    String helloCode = Preferences.get(context, "USER_HELLO_CODE", "");
                    Bundle params = new Bundle();
                    params.putString("helloCode", helloCode);
                    params.putString("count" ,String.valueOf(count));
                    firebaseAnalytics.logEvent("customAds_received0", params);
                }
            }else{
                if (firebaseAnalytics != null) {
                    String helloCode = Preferences.get(context, "USER_HELLO_CODE", "");
                    Bundle params = new Bundle();
                    params.putString("helloCode", helloCode);
                    params.putString("count" ,String.valueOf(count));
                    firebaseAnalytics.logEvent("customAds_receivedMoreThan0", params);
                }
            }
        }catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }


        String fromLanguageCode = Defaults.getInstance(context).fromLanguage;
        // For source language "en" and 3 sets, the label is "Lang=en&Count=3".
        String labelVal = "Lang=" + fromLanguageCode + "&Count=" + count;
        Log.d("GAAdsChanges" ,"labelVal 4 is "+labelVal);

        try {
            CAAnalyticsUtility.sendEvent("Ads_Native", "ads_received", labelVal);
        } catch (Exception e) {
        }
        // The count goes to the server analytics call as a string. This call, like the one in
        // logFetchEvent, runs outside any try block.
        CANativeAdUtility.sendNativeAdsAnalyticsToServer(context, System.currentTimeMillis() , "" ,"" ,"" ,"",String.valueOf(count), "ad_received");
    }
}
