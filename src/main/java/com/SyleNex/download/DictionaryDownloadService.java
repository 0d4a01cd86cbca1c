/*
 * Downloads and installs the dictionary for the current language pair as background job work.
 * onHandleWork builds the pair name from Defaults. If the unpacked JSON file is already present,
 * it either broadcasts completion or, when the database lacks the dictionary, saves it and
 * enqueues GameFetchService. Otherwise, when online, download streams the zip to a temp file and
 * FileUnzipper extracts it into the dictionaries directory. finishDictionaryDownload then saves it
 * to the database, broadcasts DICTIONARY_DOWNLOAD_COMPLETED locally and clears a preference flag,
 * after which GameFetchService is enqueued. A failed download ends the job without a broadcast.
 */
package com.SyleNex.download;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.landingpage.Dictionary;
import com.SyleNex.practice.speedgame.GameFetchService;
import com.SyleNex.settings.defaults.Defaults;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class DictionaryDownloadService extends CAJobIntentService {
    public String languagePairName ;
    public DatabaseInterface database;
    public static final String DICTIONARY_DOWNLOAD_COMPLETED = "com.dictionary.download.completed";
    /**
     * Subdirectory of the app's files directory that holds both the temp zip and the unpacked
     * dictionary files.
     */
    public static final String DICTIONARY_SAVE_PATH = "/Dictionaries/";
    public static final String EXT_ZIP = ".zip";
    public String dictionaryDirPath;

    /**
     * Queues work under the fixed job id 1043, the same for every call. A failure to enqueue is
     * swallowed and printed only in debug mode.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, DictionaryDownloadService.class, 1043, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams the URL built by CAServerInterface.target from downloadPath into savePath in 4 KB
     * chunks and returns whether the copy finished. Any old file is deleted first, and a failure
     * deletes the partial file, so a failed run leaves nothing at savePath.
     */
    public boolean download(String downloadPath, String savePath) {
        Log.i("DicationaryDownload", "download  downloadPath = " + downloadPath + " savePath = " + savePath);
        HttpURLConnection conn = null;
        BufferedInputStream input = null;
        FileOutputStream output = null;
        try {
            File savedFile = new File(savePath);
            savedFile.delete();

            URL url = new URL(CAServerInterface.target(downloadPath));
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            // download the file
            input = new BufferedInputStream(conn.getInputStream());
            // mkdirs covers the first run, when the Dictionaries directory does not yet exist.
            savedFile.getParentFile().mkdirs();
            savedFile.createNewFile();
            output = new FileOutputStream(savedFile);

            byte data[] = new byte[4096];
            int count;

            while ((count = input.read(data)) != -1) {
                Log.i("DicationaryDownload", "download length = " + count);
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            return true;
        } catch (Exception e) {
            Log.i("DicationaryDownload", "download crashed");
            e.printStackTrace();
            closeQuietly(output);
            closeQuietly(input);
            if (conn != null) {
                conn.disconnect();
            }
            try {
                new File(savePath).delete();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
            return false;
        }
    }

    /**
     * Closes a stream during cleanup without letting a close failure replace the original error.
     * Null is ignored because the failure may come before the stream was opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the dictionary for defaults.fromLanguage in the database, then notifies local
     * receivers. It needs database set, which onHandleWork does first. The preference flag is
     * cleared last, so it is not cleared if saving throws.
     */
    public final void finishDictionaryDownload() {
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        database.SaveCompleteDictionary(defaults.fromLanguage);
        Log.i("DicationaryDownload", "Download completed pre 5 ");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent(DICTIONARY_DOWNLOAD_COMPLETED));
        Log.i("DicationaryDownload", "Download completed");

        Preferences.put(getApplicationContext(), "ALL_LESSONS_UNZIPPED_START_DOWNLOADING_DICTIONARY", false);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d("SequencingJobs", "DictionaryDownloadService - start ");

        try {
            // The calledFROM extra is only logged; it does not change the flow.
            if (intent.hasExtra("calledFROM")) {
                Log.d("DictoinaryDownload", "IFFF ");
                String calledFROMVal = intent.getStringExtra("calledFROM");
                Log.d("DictoinaryDownload", "calledFROMVal is " + calledFROMVal);
            }
            else  {
                Log.d("DictoinaryDownload", "Else");
            }

            database = new DatabaseInterface(this.getApplicationContext());
            Defaults defaults = Defaults.getInstance(DictionaryDownloadService.this);
            String fromLanguageParam = defaults.fromLanguage;
            String toLanguageParam = defaults.toLanguage;
            // toLanguage comes first in the pair name. Example: toLanguage "Hindi" and
            // fromLanguage "English" give "hindi_to_english", so the zip path ends in
            // hindi_to_english.zip and the unpacked file is looked up as
            // Dictionaries/hindi_to_english.json. Locale.US keeps the lowercasing the same
            // whatever the device locale.
            languagePairName = toLanguageParam.toLowerCase(Locale.US) + "_to_" + fromLanguageParam.toLowerCase(Locale.US);
            String downloadPath = Dictionary.BASE_PATH + languagePairName + EXT_ZIP;
            dictionaryDirPath = DictionaryDownloadService.this.getFilesDir() + DICTIONARY_SAVE_PATH;
            File dictionary = new File(dictionaryDirPath + languagePairName + ".json");
            Log.i("DictoinaryDownload", "1. dictionary = " + dictionary);
            // The unpacked JSON marks a finished download. Whether the database already has the
            // dictionary decides between a plain broadcast and finishing the install.
            if (dictionary.exists()) {
                if (database.checkForDictionary(fromLanguageParam)) {
                    LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent(DICTIONARY_DOWNLOAD_COMPLETED));
                } else {
                    finishDictionaryDownload();
                    Intent intentToStartGameFetch = new Intent();
                    GameFetchService.enqueueWork(DictionaryDownloadService.this, intentToStartGameFetch);
                }
            }
            else {
                Log.i("DictoinaryDownload", "2. dictionary = " + dictionary);
                // The zip is saved under a temp_ name; the same path is rebuilt below for the
                // unzipper.
                String outputPath = DictionaryDownloadService.this.getFilesDir() + DICTIONARY_SAVE_PATH + "temp_" + languagePairName + EXT_ZIP;
                Log.i("DictoinaryDownload", "savePath = " + outputPath);
                // check Internet connection before starting download
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    boolean result = download(downloadPath, outputPath);
                    Log.i("DictoinaryDownload", "result = " + result);
                    if (result) {
                        String path = dictionaryDirPath + "temp_" + languagePairName + EXT_ZIP;
                        Log.i("DicationaryDownload", "Download completed - pre 1: " + path);
                        // Extraction must finish before finishDictionaryDownload, which stores the
                        // dictionary in the database and announces it.
                        FileUnzipper fileUnzipper = new FileUnzipper(path, dictionaryDirPath, false);
                        Log.i("DicationaryDownload", "Download completed pre 2");
                        fileUnzipper.unzip();
                        Log.i("DicationaryDownload", "Download completed pre 4 ");
                        finishDictionaryDownload();

                        Intent intent1 = new Intent();
                        GameFetchService.enqueueWork(DictionaryDownloadService.this, intent1);
                    }
                }
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }

        Log.d("SequencingJobs", "DictionaryDownloadService - end ");
    }

}
