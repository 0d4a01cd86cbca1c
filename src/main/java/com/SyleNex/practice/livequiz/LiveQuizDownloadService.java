/*
 * Runs as queued background work. onHandleWork builds the target paths from the intent's quiz id
 * and passes the URL to CAUtility.downloadFileFromServer with a listener. That listener forwards
 * start and progress as broadcasts and unzips the archive on finish. When the call returns, the
 * service sends finish or failed depending on whether unzipping succeeded. Every report goes
 * through send, so receivers listen on a single broadcast action.
 */
package com.SyleNex.practice.livequiz;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.unzip.FileUnzipper;

/**
 * Downloads a live quiz's media archive ("data_url") to files/quiz/quiz_<quizId>.zip, unzips it
 * into files/quiz/ and reports start, progress, finish or failed to LiveQuizGame through the
 * CONTENT_DOWNLOAD_REQUEST local broadcast.
 */
public class LiveQuizDownloadService extends CAJobIntentService {

    public interface DownloadListener {
        void startDownload(int contentLength);

        void progress(int percentage, int downloadedKBytes);

        void finishDownload();

        void failedDownload();
    }

    public static void enqueueWork(Context context, Intent work) {
        // Enqueue errors are caught and printed only in debug mode, so the caller gets no sign
        // that the work was not queued.
        try {
            JobIntentService.enqueueWork(context, LiveQuizDownloadService.class, 1090, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        String quizId = intent.getStringExtra("quizId");
        String url = intent.getStringExtra("data_url");
        final String dir = getFilesDir() + "/quiz/";
        // For quiz id 42 the archive is written to <files>/quiz/quiz_42.zip, and its entries are
        // unpacked into <files>/quiz/.
        final String zip = dir + "quiz_" + quizId + ".zip";
        // A one-element array, so the anonymous listener can set a result that is read after the
        // download call returns.
        final boolean[] ok = {false};
        CAUtility.downloadFileFromServer(url, zip, new DownloadListener() {
            @Override
            public void startDownload(int contentLength) {
                // The value sent is always 100; contentLength is not forwarded.
                send("start", 100, null);
            }

            @Override
            public void progress(int percentage, int downloadedKBytes) {
                send("progress", percentage, null);
            }

            @Override
            public void finishDownload() {
                ok[0] = new FileUnzipper(zip, dir).unzip();
            }

            @Override
            public void failedDownload() {
            }
        });
        if (ok[0]) {
            send("finish", 100, null);
        } else {
            send("failed", 0, "Could not download the quiz. Please check your internet connection.");
        }
    }

    private void send(String action, int value, String message) {
        Intent intent = new Intent(LiveQuizGame.CONTENT_DOWNLOAD_REQUEST);
        // message is null for every action except failed.
        intent.putExtra("action", action);
        intent.putExtra("value", value);
        intent.putExtra("message", message);
        intent.putExtra("time", System.currentTimeMillis());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
