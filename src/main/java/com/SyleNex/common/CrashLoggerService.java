/*
 * Background job service for crash messages. Callers enqueue an intent that carries the message
 * under EXTRA_LOG_CRASH_MESSAGE. The job framework later calls onHandleWork on a worker thread,
 * which hands the message to sendCrashReport to run in an AsyncTask.
 */
package com.SyleNex.common;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

/**
 * JobIntentService that receives crash messages.
 */

public class CrashLoggerService extends CAJobIntentService {
    public static final String SERVER = "https://crash-reports.example/";
    public static final String FILE_PATH = "english-app/home.php";
    public static final String DEFAULT_QUERY = "function=logCrashReport&message=";
    public static final String EXTRA_LOG_CRASH_MESSAGE = "EXTRA_LOG_CRASH_MESSAGE";

    /**
     * Enqueues crash reporting work; failures are ignored.
     */
    public static void enqueueWork(Context context, Intent intent) {
        try {
            // JobIntentService expects one fixed job ID per service class, so every enqueue uses
            // the same value. An enqueue failure is not rethrown to the caller.
            JobIntentService.enqueueWork(context, CrashLoggerService.class, 1039, intent);
        }catch(Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public final void sendCrashReport(String crashMessage) {
        new AsyncTask<String,Void,Void>(){

            @Override
            public Void doInBackground(String... strings) {
                return null;
            }
        }.execute(crashMessage);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // This is null when the intent lacks the extra, and it is passed on unchanged.
        String passedMessage = intent.getStringExtra(EXTRA_LOG_CRASH_MESSAGE);
        sendCrashReport(passedMessage);
    }
}
