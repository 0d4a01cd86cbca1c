/*
 * Uploads one recorded answer file in the background and reports the outcome through a local
 * broadcast. enqueueWork hands the intent to JobIntentService, which later calls onHandleWork on a
 * worker thread. onHandleWork finds the test folder under the app's files directory, looks for the
 * file named after the id extra, and uploads it when it exists. It then sends the action
 * "com.audioTest.upload" with the same id and a boolean result, so callers can tell which request
 * finished.
 */
package com.SyleNex.settings.test;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;

import java.io.File;

public class AudioUploadService extends CAJobIntentService {
    public AudioUploadService() {
    }
    /**
     * Exceptions from enqueueing are swallowed and printed only in debug mode, so the caller gets
     * no sign that the work was not queued.
     */
    static public void enqueueWork(Context context, Intent intent) {
        try {
            // JobIntentService requires every enqueueWork call for one service class to use the
            // same job id, which here is the fixed 1041.
            JobIntentService.enqueueWork(context, AudioUploadService.class, 1041, intent);
        }catch (Exception e) {if(CAUtility.isDebugModeOn){e.printStackTrace();}}
    }

    @Override
    public void  onHandleWork(@NonNull Intent intent) {

        // The folder name comes from the stored TEST_ID preference, for example
        // "<filesDir>/AudioTest" when none is stored.
        String testPath = getFilesDir()+"/"+Preferences.get(getApplicationContext(), "TEST_ID", "AudioTest");
        if (intent == null)
            return;

        String id = intent.getStringExtra("id");
        String sequence = intent.getStringExtra("sequence");
        String json = intent.getStringExtra("json");
        String dataSource = intent.getStringExtra("dataSource");
        String googleFilter = intent.getStringExtra("googlefilter");
        String testNumber = intent.getStringExtra("testnumber");
        String startTime = intent.getStringExtra("startTime");
        // For id "7" the file is "audio_7.wav". A missing id extra concatenates as
        // "audio_null.wav".
        String fileName = "audio_"+id+".wav";
        boolean result = false;
        File test = new File(testPath);
        Log.i("AudioUploaderService", "Uploading");
        // Without the test folder a failure broadcast is sent, so a listener waiting on this id
        // still hears an outcome.
        if (!test.exists()){
            Intent failBroadcast = new Intent("com.audioTest.upload");
            failBroadcast.putExtra("id", id);
            failBroadcast.putExtra("result", false);
            LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(failBroadcast);
            return;
        }


        String destPath = testPath+"/"+fileName;
        // The empty string marks a missing file for the check below.
        String file = new File(destPath).exists()? destPath : "";
        // A missing audio file skips the upload, and result stays false, so the broadcast
        // reports failure.
        if(!file.equals("")) {
            result = CAServerInterface.uploadMediaFile(file, true);
        }
        Log.i("AudioUpload", destPath+" : "+result);
        Intent intentBroadcast = new Intent("com.audioTest.upload");
        intentBroadcast.putExtra("id", id);
        intentBroadcast.putExtra("result", result);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intentBroadcast);

    }
}
