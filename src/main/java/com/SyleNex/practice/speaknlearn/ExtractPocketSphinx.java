/*
 * Background job work for the PocketSphinx speech-recognition files. extractPocketSphinx unzips
 * the bundled pocketSphinx.zip asset into app storage, and records base version numbers and the
 * model's properties JSON in Preferences. savePocketsphinxVersions asks the server for the current
 * acoustic model and dictionary, stores their versions, paths and sample rate, and clears the
 * update-check flag. onHandleWork runs only that server check, and only when
 * CHECK_FOR_POCKETSPHINX_UPDATE is the string "true".
 */
package com.SyleNex.practice.speaknlearn;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.unzip.FileUnzipper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ExtractPocketSphinx extends CAJobIntentService {
    public static String DEFAULT_ACOUSTIC_MODEL = "acoustic_model";
    public static String DEFAULT_DICTIONARY = "dictionary.dic";
    /**
     * Language and gender query parameters are appended to this base before it goes through
     * CAServerInterface.target.
     */
    public static String versionCheckUrl = "https://app-server.example/english-app/home.php?function=getCurrentAcousticModelDictionaryVersion&sphinx=true";


    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = 1016;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent intent) {
        // An enqueue failure is swallowed, and its stack trace is printed only in debug mode.
        try {
            JobIntentService.enqueueWork(context, ExtractPocketSphinx.class, JOB_ID, intent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }


    public static void extractPocketSphinx(Context context) throws Exception {
        InputStream pocketSphinxInputStream = context.getAssets().open("pocketSphinx.zip");
        Log.d("PocketSphinx", "Extraction started");
        // The unzip target is the app's private files directory under PocketSphinx/unzipped/.
        String unzipPath = context.getFilesDir() + "/" + "PocketSphinx" + "/" + "unzipped" + "/";

        new FileUnzipper(pocketSphinxInputStream, unzipPath, false).unzip();
        // The flag and the fixed base versions are written only after unzip returns, so a throwing
        // unzip leaves them unset.
        Preferences.put(context, "HAS_UNZIPPED_POCKETSPHINX", true);
        Preferences.put(context, "POCKETSPHINX_MODEL_CURRENT_VERSION", 5);
        Preferences.put(context, "POCKETSPHINX_DICT_CURRENT_VERSION", 3);
        String jsonPath = unzipPath + "/" + DEFAULT_ACOUSTIC_MODEL + "/properties.json";
        String jsonString = CAUtility.readFile(context, jsonPath);
        // Stores the properties file as a raw JSON string, read from the acoustic model folder
        // that was just extracted.
        Preferences.put(context, "POCKETSPHINX_MODEL_PROPERTIES_BASE", jsonString);

    }

    public static void savePocketsphinxVersions(Context context) throws Exception {
        char gender = 'F';
        try {
            String avatarFrom = Preferences.get(context, "FROM_AVATARS", "avatar_f");
            // Takes the eighth character of the upper-cased avatar id, so the default "avatar_f"
            // gives 'F'. An id that is too short throws, is ignored, and leaves the default 'F'.
            gender = avatarFrom.toUpperCase().charAt(7);
        } catch (Exception e) {

        }
        String language = Preferences.get(context, "FROM_LANGUAGE", "Hindi");
        URL url = new URL(CAServerInterface.target(versionCheckUrl + "&language=" + language + "&gender=" + gender));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        StringBuilder response = new StringBuilder();
        try {
            // The nested finally blocks close the reader and stream, then disconnect, even when
            // reading throws.
            connection.setDoOutput(true);
            connection.connect();

            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            try {
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
            } finally {
                rd.close();
                is.close();
            }
        } finally {
            connection.disconnect();
        }
        String pocketsphinxJsonInfoStr = response.toString();
        Log.d("ExtractPocketSphinx", "response: " + pocketsphinxJsonInfoStr);
        JSONObject pocketSphinxInfo = new JSONObject(pocketsphinxJsonInfoStr);

        // The server's keys are spelled "verison". Each version arrives as a string parsed to int,
        // and a missing key or a non-numeric value throws before any preference is written.
        int modelVersion = Integer.parseInt(pocketSphinxInfo.getJSONObject("acoustic_model").getString("verison"));
        String modelLocation = pocketSphinxInfo.getJSONObject("acoustic_model").getString("filelocation");
        int modelSampleRate = pocketSphinxInfo.getJSONObject("acoustic_model").getInt("samplerate");

        int dictionaryVerison = Integer.parseInt(pocketSphinxInfo.getJSONObject("dictionary").getString("verison"));
        String dictionaryLocation = pocketSphinxInfo.getJSONObject("dictionary").getString("filelocation");


        Preferences.put(context, "POCKETSPHINX_MODEL_VERSION", modelVersion);

        Preferences.put(context, "POCKETSPHINX_MODEL_PATH", modelLocation);
        Preferences.put(context, "POCKETSPHINX_MODEL_SAMPLERATE", modelSampleRate);
        Preferences.put(context, "POCKETSPHINX_DICT_VERSION", dictionaryVerison);
        Preferences.put(context, "POCKETSPHINX_DICT_PATH", dictionaryLocation);

        // The check flag is cleared only after every field has parsed and been stored, so a failed
        // request leaves it "true" and the next run retries.
        Preferences.put(context, "CHECK_FOR_POCKETSPHINX_UPDATE", "false");

    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d("SequencingJobs", "ExtractPocketSphinx - start ");

        try {
            // The flag is kept as a string, so it is compared with "true" rather than read as a
            // boolean.
            String needToCheck = Preferences.get(getApplicationContext(), "CHECK_FOR_POCKETSPHINX_UPDATE", "false");
            if (needToCheck.equals("true"))
                savePocketsphinxVersions(getApplicationContext());
        } catch (Exception e) {
            // Any network or parse error is logged and the job still finishes normally.
            e.printStackTrace();
        }
        Log.d("SequencingJobs", "ExtractPocketSphinx - end ");
    }
}
