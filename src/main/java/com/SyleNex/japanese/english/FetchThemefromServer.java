/*
 * Runs as a queued background job that refreshes the homework screen skin at most once per
 * calendar day. onHandleWork compares today's day-month-year text with the date stored in
 * preferences. When they differ and the device is online, fetchThemesFromServer calls the
 * getThemesData server action and saves the success object as HOMEWORK_SCREEN_SKIN together with
 * today's date. downloadThemeZip then reads that stored JSON back, downloads the named asset zip
 * into the hwSkin folder under the app's files directory, and unzipThemeAssets extracts it there.
 * Every path is checked against that folder before anything is written or extracted.
 */
package com.SyleNex.japanese.english;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.UserEarning;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchThemefromServer extends CAJobIntentService {
    /**
     * Hands the intent to the job queue under job id 1111. Any exception from enqueuing is
     * swallowed and printed only in debug mode, so callers get no failure signal.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, FetchThemefromServer.class, 1111, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the skin JSON saved by fetchThemesFromServer, so it must run after that save. With the
     * default "{}", assetZipName is empty, the validity check fails and nothing is downloaded.
     */
    public final void downloadThemeZip() {
        String currentSkin = Preferences.get(getApplicationContext(), "HOMEWORK_SCREEN_SKIN", "{}");
        try {
            JSONObject obj = new JSONObject(currentSkin);
            String zipFileName = obj.optString("assetZipName");
            // The zip is fetched by appending the raw name to a fixed base URL and is stored under
            // the same name inside hwSkin.
            String zipFileUrl = "https://storage.example/app/OfflineAds/" + zipFileName;
            String savePathJson = getFilesDir() + "/hwSkin/" + zipFileName;
            Log.d("ThemeWIn", "savePathJson is " + savePathJson);
            // The canonical-path check rejects names, such as ones containing ../ segments, that
            // would resolve outside hwSkin, so nothing is written elsewhere.
            if (CAUtility.isValidString(zipFileName) && isInsideSkinFolder(savePathJson)) {
                boolean statu = CAUtility.downloadFileFromServer(zipFileUrl, savePathJson);
                Log.d("ThemeWIn", "statu is " + statu);
                // Extraction runs only when the download call reports success.
                if (statu) {
                    unzipThemeAssets(zipFileName);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the call, the parsing or the storing is caught and printed. If it happens
     * before the date is stored, the old date stays, so the next run on the same day tries again.
     */
    public final void fetchThemesFromServer() {
        String methodNameThemesData = "getThemesData";
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        JSONObject responseObj = new JSONObject();
        params.add(new CAServerParameter("lessonLink", "true"));
        params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        String themeResponse;
        try {
            themeResponse = CAServerInterface.callPHPActionSync(getApplicationContext(), methodNameThemesData, params);
            responseObj = new JSONObject(themeResponse);
            Log.d("ThemeWIn", "responseObj is " + responseObj);
            // A response without a success key changes no preference and starts no download. The
            // stored date stays old, so the fetch is retried on the next run.
            if (responseObj.has("success")) {
                Calendar cal = Calendar.getInstance();
                // Uses the same dd-MM-yyyy US-locale pattern as onHandleWork, so the stored date
                // compares equal to the one computed there later the same day.
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                String currDate = format.format(cal.getTime());
                Log.d("ThemeWIn", "currDate set is " + currDate);
                JSONObject data = responseObj.getJSONObject("success");
                Preferences.put(getApplicationContext(), "HOMEWORK_SCREEN_SKIN", data.toString());
                // Stored after the skin data. This is the date onHandleWork checks to skip further
                // fetches today, even if the zip download below fails.
                Preferences.put(getApplicationContext(), "HOMEWORK_SCREEN_SKIN_DATE", currDate);

                downloadThemeZip();
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Rebuilds the same hwSkin path the download used and extracts into hwSkin itself, so archive
     * entries land beside the zip.
     */
    public final void unzipThemeAssets(String assetZipName) {
        String fileSaveName = getFilesDir() + "/hwSkin/" + assetZipName;
        if (!isInsideSkinFolder(fileSaveName)) {
            return;
        }
        Log.d("ThemeWIn", "unzipAnimationZip " + fileSaveName + " ; " + assetZipName.replaceAll(".zip", ""));
        String unzipFileDestination = getFilesDir() + "/hwSkin/";
        FileUnzipper unzipper = new FileUnzipper(fileSaveName, unzipFileDestination, false);
        unzipper.unzip();
    }

    /**
     * Resolves both paths canonically, which collapses .. segments and symbolic links, and
     * requires the result to start with the hwSkin path plus a separator. The trailing separator
     * stops a sibling folder such as hwSkinX from matching. An IOException while resolving counts
     * as outside.
     */
    private boolean isInsideSkinFolder(String path) {
        try {
            String base = new File(getFilesDir(), "hwSkin").getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Records the time on every run, whether or not a fetch follows.
        Preferences.put(getApplicationContext(), "HOMEWORK_SCREEN_SKIN_TIME", System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String currDate = format.format(cal.getTime());
        // With no stored date the empty default never equals today, so the first run fetches.
        String previousDate = Preferences.get(getApplicationContext(), "HOMEWORK_SCREEN_SKIN_DATE", "");
        // Fetch the theme at most once per day, and only when online
        if (!currDate.equals(previousDate) && CAUtility.isConnectedToInternet(getApplicationContext())) {
            fetchThemesFromServer();
        } else {
            stopSelf();
        }
    }
}
