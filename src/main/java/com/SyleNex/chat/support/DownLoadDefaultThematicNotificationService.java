/*
 * Background job that fills the local database with thematic notifications for the user's source
 * language, first from a zipped JSON bundled in the app assets and then from a JSON file on the
 * server. A stored preference flag records progress: unset or 0 means nothing is loaded yet, 1
 * means the asset data was saved, and 2 means the server data was saved too, after which runs do
 * nothing. onHandleWork drives the steps, saveNotifications writes each array entry to the
 * database, fetchOnlineThematicJson downloads the server copy, and saveThematicDetails stores a
 * summary and reports the stored count. The languageChanged field decides whether entries are
 * updated or inserted.
 */
package com.SyleNex.chat.support;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadDefaultThematicNotificationService extends CAJobIntentService {
    /**
     * Assigned at the start of each onHandleWork; the other methods use it, so they must run after
     * that assignment.
     */
    public DatabaseInterface database;
    /**
     * When true, saveNotifications updates existing rows instead of inserting new ones.
     */
    public boolean languageChanged = false;
    /**
     * Passed with each inserted row; saveNotifications sets it back to 0 whenever an entry carries
     * a non-empty ni value.
     */
    public int notificationIndex = 0;

    public static final String SAVE_PATH = "/Chat Support/";
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Resources/NotificationIcon/";
    /**
     * Server folder of the per-language JSON files; fetchOnlineThematicJson appends
     * default_thematic_json_<language>.json.
     */
    public static final String DOWNLOAD_PATH_OFFLINE_THEMATIC = Defaults.RESOURCES_BASE_PATH + "English-App/ThematicJsons/";

    public static void enqueueWork(Context context, Intent intent) {
        try {
            // Job id 1003 identifies this work; any failure to enqueue is swallowed, so callers
            // get no signal.
            JobIntentService.enqueueWork(context, DownLoadDefaultThematicNotificationService.class, 1003, intent);

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Stores each thematic notification of the array in the database.
     */
    public final void saveNotifications(JSONArray notificationArray) {
        Log.d("Thematic", "notificationArray = " + notificationArray);
        for (int index = 0; index < notificationArray.length(); index++) {
            try {
                // Each entry needs id and message, and message is itself a JSON string; an entry
                // missing either, or with an unparsable message, is skipped by the catch at the
                // end of the loop and the rest continue.
                JSONObject object = notificationArray.getJSONObject(index);
                String id = object.getString("id");
                String message = object.getString("message");

                JSONObject downloadMessage = new JSONObject(message);
                // The literal "null" stands for an absent ni, so it is what gets stored when the
                // inner message has no ni key.
                String downloadNotificationIndex = "null";
                if (downloadMessage.has("ni")) {
                    downloadNotificationIndex = downloadMessage.getString("ni");
                }
                if (downloadNotificationIndex != null && !"null".equals(downloadNotificationIndex) && !downloadNotificationIndex.isEmpty()) {
                    notificationIndex = 0;
                }
                int priority = 0;
                if (object.has("priority")) {
                    priority = object.getInt("priority");
                }


                // Lower-cased with Locale.US so the stored code does not vary with the device
                // locale.
                String languageCode = Defaults.getInstance(getApplicationContext()).fromLanguage.toLowerCase(Locale.US);

                // Save the notification in the database
                try {
                    // Update on a language change, insert otherwise; a database error on one entry
                    // is printed and the loop moves on to the next entry.
                    if (languageChanged) {
                        database.updateThematicOfflineNotificationData(id, message, languageCode, priority);
                    } else {
                        database.saveThematicOfflineNotificationData(id, message, languageCode, priority, downloadNotificationIndex, notificationIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the request to SyncService for a later retry; a JSONException from it is only printed
     * in debug mode.
     */
    public final void syncUnsyncedUrls(String destinationUrl, String query, ArrayList<CAServerParameter> parameters) {
        try {
            SyncService.updateUnsyncedUrls(this, destinationUrl, query, parameters, false);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    public final String fetchOnlineThematicJson() {
        StringBuilder response = new StringBuilder();
        String languageCode = Defaults.getInstance(getApplicationContext()).fromLanguage.toLowerCase(Locale.US);
        // For language code en the path ends in default_thematic_json_en.json.
        String path = DOWNLOAD_PATH_OFFLINE_THEMATIC + "default_thematic_json_" + languageCode + ".json";
        // Add encoding for space in the file name
        String fileName = path.replaceFirst(" ", "%20");
        if (!fileName.endsWith(".json")) {
            fileName += ".json";
        }
        // The File object is used only to log the name; nothing is read from or written to disk
        // here.
        File downloadFile = new File(fileName);
        Log.i("getNextOfflineThematic", "fileName = " + downloadFile.getName());
        HttpURLConnection urlConnection = null;
        try {
            URL downloadUrl = new URL(CAServerInterface.target(fileName));
            urlConnection = (HttpURLConnection) downloadUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            // Lines are joined without line breaks, which JSON parsing tolerates.
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            inputStream.close();
        } catch (MalformedURLException e) {
            Log.i("getNextOfflineThematic", "failed 1: " + downloadFile);
            CAUtility.printStackTrace("getNextOfflineThematic", e);
        } catch (IOException e) {
            Log.i("getNextOfflineThematic", "failed 2: " + downloadFile);
            CAUtility.printStackTrace("getNextOfflineThematic", e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // On any failure this returns whatever was read so far, often an empty string, which the
        // callers' JSONArray parse then rejects.
        return response.toString();
    }

    // Sends a report to the server with the queue length at the moment.
    public final void reportQueueLength(int queueLength) {
        ArrayList<CAServerParameter> parameters = new ArrayList<>();
        parameters.add(new CAServerParameter("pref", "true"));
        parameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        parameters.add(new CAServerParameter("queueLength", String.valueOf(queueLength)));
        String url = "https://mail.learning.example/english-app/home.php";
        String query = "insertQueueLengthForUser";
        try {
            if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                // Only an online call whose JSON reply lacks a success key is queued for retry; a
                // reply that is not JSON throws and is dropped by the catch below without being
                // queued.
                String response = CAServerInterface.callPHPActionSync(getApplicationContext(), query, parameters);
                JSONObject jsonObject = new JSONObject(response);
                if (!jsonObject.has("success")) {
                    syncUnsyncedUrls(url, query, parameters);
                }
            } else {
                // Offline, the report is queued for SyncService to send later.
                syncUnsyncedUrls(url, query, parameters);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    public final void saveThematicDetails(String languageCode) {
        try {
            // The count covers the rows stored for the current language, so calling this after
            // each save reports the queue size at that point.
            int count = database.getThematicNotificationCount(Defaults.getInstance(getApplicationContext()).fromLanguage);
            reportQueueLength(count);
            // With language en, 40 rows and a stored minute of 25, the text starts "enInsertInDB
            // Count:40 ,Time:8:25PM ,Day:"; an unset minute shows as -1.
            String offlineThematicDetails = languageCode + "InsertInDB Count:" + count + " ,Time:8:"
                    + Preferences.get(getApplicationContext(), "NOTIFICATION_TIME_MINUTE", -1) + "PM ,Day:"
                    + CAUtility.getFormattedDate(Calendar.getInstance().getTime().getTime());
            Preferences.put(getApplicationContext(), "OFFLINE_THEMATIC_DETAILS", offlineThematicDetails);
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        /**
         * this is the central download function
         */
        database = new DatabaseInterface(getBaseContext());

        // Progress flag: -1 or 0 runs the full asset load, 2 ends the job, and any other value
        // such as 1 only tries the server download.
        int thematicNotificationServiceFlag = Preferences.get(getApplicationContext(), "IS_OFFLINE_THEMATIC_SERVICE_ENABLED", -1);
        Log.d("Thematic","onhandle intent flagvalue = "+thematicNotificationServiceFlag);
        if(thematicNotificationServiceFlag < 1) {
            // Once Json in assets received copy all images in local file path.
            InputStream imageAssets = null;
            String response = null;
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                // Only the first-load path reads changeLanguage from the intent; it is saved to
                // IS_LANGUAGE_CHANGE so a later download-only run can restore it.
                if (bundle != null && bundle.containsKey("changeLanguage")) {
                    languageChanged = bundle.getBoolean("changeLanguage");
                }
            }
            Preferences.put(getApplicationContext(), "IS_LANGUAGE_CHANGE", languageChanged);
            InputStream zipInputStream = null;
            try {
                AssetManager assetManager = getAssets();
                // The asset name depends on the language, so a language without a bundled zip
                // throws here and the job ends through the outer catches with the flag unchanged.
                zipInputStream = assetManager.open("thematicData/default_thematic_json_" + Defaults.getInstance(getApplicationContext()).fromLanguage.toLowerCase(Locale.US) + ".zip");
                String destinationFolder = getFilesDir() + "/Downloadable Lessons/";
                String jsonPath = destinationFolder + "default_thematic_json_" + Defaults.getInstance(getApplicationContext()).fromLanguage.toLowerCase(Locale.US) + ".json";
                // Unzipping is skipped when the JSON already exists from an earlier run, so the
                // file is extracted once per language.
                if(!new File(jsonPath).exists()) {
                    FileUnzipper fileUnzipper = new FileUnzipper(zipInputStream, destinationFolder, false);
                    fileUnzipper.unzip();
                }
                try {
                    // If reading fails, response stays null, the JSONArray parse below throws, and
                    // the flag is not advanced.
                    response = CAUtility.readFile(jsonPath);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                try {
                    // Image extraction failures are only logged; the notifications are still
                    // parsed and saved.
                    imageAssets = getAssets().open("thematicData/images.zip");
                    try {
                        destinationFolder = getFilesDir() + "/Chat Support/";
                        FileUnzipper imageFileUnzipper = new FileUnzipper(imageAssets, destinationFolder, false);
                        imageFileUnzipper.unzip();
                    } catch (Throwable e) {
                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    } finally {
                        if (imageAssets != null) {
                            imageAssets.close();
                        }
                    }
                    Log.d("Thematic", "res = " + response);
                    JSONArray thematicArray = new JSONArray(response);
                    saveNotifications(thematicArray);
                    // Flag 1 is written only after the asset entries are saved, so a failed parse
                    // leaves the next run to repeat the whole asset load.
                    Preferences.put(getApplicationContext(), "IS_OFFLINE_THEMATIC_SERVICE_ENABLED", 1);
                    String localLanguageCode = Defaults.getInstance(getApplicationContext()).fromLanguage.toLowerCase(Locale.US);
                    saveThematicDetails(localLanguageCode);

                    // Without a connection the flag stays 1, and a later run takes the
                    // download-only branch.
                    if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                        String serverResponse = fetchOnlineThematicJson();
                        Log.i("getNextOfflineThematic", " response = " + serverResponse);
                        thematicArray = new JSONArray(serverResponse);
                        saveNotifications(thematicArray);
                        // A failed fetch yields an unparsable string, so this line is not reached
                        // and the flag stays 1.
                        Preferences.put(getApplicationContext(), "IS_OFFLINE_THEMATIC_SERVICE_ENABLED", 2);
                        saveThematicDetails(localLanguageCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();

                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                } finally {
                    if (zipInputStream != null) {
                        zipInputStream.close();
                    }
                }
            } catch (java.io.IOException e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                // This outer close also covers failures that happen before the inner block, such
                // as an unzip error.
                if (zipInputStream != null) {
                    try {
                        zipInputStream.close();
                    } catch (IOException e) {
                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }
                }
            }
        } else if (thematicNotificationServiceFlag == 2) {
            // Both sources are already saved, so nothing more is done.
            return;
        } else {
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                try {
                    // languageChanged is restored from the value saved by the first-load run,
                    // keeping update versus insert consistent for the server entries.
                    languageChanged = Preferences.get(getApplicationContext(), "IS_LANGUAGE_CHANGE", false);
                    String serverResponse = fetchOnlineThematicJson();
                    Log.i("getNextOfflineThematic", " response = " + serverResponse);
                    JSONArray thematicArray = new JSONArray(serverResponse);
                    saveNotifications(thematicArray);
                    Preferences.put(getApplicationContext(), "IS_OFFLINE_THEMATIC_SERVICE_ENABLED", 2);
                    // Here the language is passed as stored rather than lower-cased, so the
                    // summary text may differ in case from the first-load path.
                    saveThematicDetails(Defaults.getInstance(getApplicationContext()).fromLanguage);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }
        }
    }
}
