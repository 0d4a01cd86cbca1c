/*
 * Runs one CADownload on a worker thread. It shows a notification, opens the download's input and
 * output streams, and copies data in 4 KB chunks while tracking size and percent done. Start,
 * progress, cancellation and failure reach the download's listener through notifier runnables
 * posted to a Handler made in onPreExecute. On success, onPostExecute frees the notification and
 * active slot, starts the next queued download and calls onDownloadFinished. On an error the task
 * cancels itself, which skips onPostExecute, so the catch block does the same cleanup and
 * promotion itself.
 */
package com.SyleNex.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.SyleNex.common.CAUtility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads a single CADownload and reports its state to the download's listener.
 */
public class DownloadTask extends AsyncTask<CADownload, Float, Boolean> {

    /**
     * Service whose maps, queue and notification slots this task updates through the static
     * helpers.
     */
    public final CADownloadService service;
    public CADownload download;
    /**
     * Bound to the Looper of the thread that starts the task, because onPreExecute runs there; the
     * notifier runnables run on that thread. It is null until onPreExecute.
     */
    public Handler handler;
    /**
     * Last percent passed to onProgressUpdate, starting at 0; it limits progress reports to
     * whole-percent steps.
     */
    public float lastProgress;

    public DownloadTask(CADownloadService service){
        this.service = service;
    }

    @Override
    public Boolean doInBackground(CADownload... convertDownloads) {
        download = convertDownloads[0];
        InputStream input = null;
        FileOutputStream output = null;
        try {
            if(CAUtility.isDebugModeOn){
                Log.i("SyleNex", "download-started: " + download.getDownloadPath());
            }
            // Show notification
            download.setNotificationId(CADownloadService.startNotification(service, download));
            handler.post(new StartedNotifier(this));
            // Cancellation is checked after each setup step, so a cancelDownload call during setup
            // stops before any data is written. Returning null is harmless because a cancelled
            // task never reaches onPostExecute.
            if (isCancelled()) {
                reportCancelled();
                return null;
            }

            input = download.getInputStream();
            if (isCancelled()) {
                reportCancelled();
                return null;
            }

            output = download.getOutputStream();
            if (isCancelled()) {
                reportCancelled();
                return null;
            }

            byte[] data = new byte[4096];
            long total = 0;
            int count;

            if(CAUtility.isDebugModeOn){
                Log.i("SyleNex", "downloading: " + download.getDownloadPath());
            }

            // The loop also ends on a read of 0, and it stops after the current chunk once the
            // task is cancelled.
            while ((count = input.read(data)) > 0 && !isCancelled()) {
                total += count;
                output.write(data, 0, count);
                download.setDownloadedSize(total);
                // The percent uses long division before the cast, so it is a whole number.
                // Example: 2,048 of 4,096 bytes gives 50. A report goes out only when the value is
                // at least one point above the last one.
                Float progress = (float) ((total * 100) / download.getDownloadSize());
                if (progress - lastProgress >= 1) {
                    lastProgress = progress;
                    // Called directly on the worker thread rather than through publishProgress, so
                    // the listener is reached only through the handler post inside it.
                    onProgressUpdate(progress);
                }
            }

            output.flush();
            // A cancel during the final chunk is still reported to the listener; the partial file
            // is not removed here.
            if (isCancelled()) {
                reportCancelled();
            }
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
            // trying to cancel this download
            try{
                // Marking the task cancelled keeps AsyncTask from calling onPostExecute, so the
                // listener gets onDownloadFailed and not onDownloadFinished.
                DownloadTask.this.cancel(false);
            }catch(Exception e1){
                // ignored
            }
            if(CAUtility.isDebugModeOn){
                Log.i("SyleNex", "download-failed: " + download.getDownloadPath());
            }
            // Informing the listener about the broken download:
            handler.post(new FailedNotifier(this, e));
            // Repeats onPostExecute's cleanup. The notification is cancelled before the active
            // entry is removed, since cancelNotification reads the id from activeDownloads.
            CADownloadService.cancelNotificationFor(service, download.getDownloadPath());
            CADownloadService.getActiveDownloads(service).remove(download.getDownloadPath());
            CADownloadService.getAllDownloads(service).remove(download.getDownloadPath());
            // With an empty queue the service stops only if no other download is still running;
            // otherwise the queue head takes the freed slot.
            if(CADownloadService.getPendingQueue(service).isEmpty()){
                // Stop and destroy the SERVICE
                if(CADownloadService.getActiveDownloads(service).isEmpty()){
                    service.stopForeground(true);
                    service.stopSelf();
                }
            }else{
                CADownloadService.getActiveDownloads(service).put(CADownloadService.getPendingQueue(service).get(0), CADownloadService.getAllDownloads(service).get(CADownloadService.getPendingQueue(service).get(0)));
                CADownloadService.launchDownload(service, CADownloadService.getAllDownloads(service).get(CADownloadService.getPendingQueue(service).get(0)));
                CADownloadService.getPendingQueue(service).remove(0);
            }
        } finally {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException ignored) {
            }
        }
        // Reached both after success and after a caught failure; the value is delivered only when
        // the task was not cancelled.
        return Boolean.TRUE;
    }

    public final void reportCancelled() {
        if(CAUtility.isDebugModeOn){
            Log.i("SyleNex", "download-cancelled: " + download.getDownloadPath());
        }
        handler.post(new CancelledNotifier(this));
    }

    @Override
    public void onPostExecute(Boolean isSucceeded) {
        if(CAUtility.isDebugModeOn){
            Log.i("SyleNex", "downloaded: " + download.getDownloadPath());
        }
        // Cancel the download notification:
        CADownloadService.cancelNotificationFor(service, download.getDownloadPath());
        CADownloadService.getActiveDownloads(service).remove(download.getDownloadPath());
        CADownloadService.getAllDownloads(service).remove(download.getDownloadPath());
        if(CADownloadService.getPendingQueue(service).isEmpty()){
            // Stop and destroy the service
            if(CADownloadService.getActiveDownloads(service).isEmpty()){
                service.stopForeground(true);
                service.stopSelf();
            }
        }else{
            CADownloadService.getActiveDownloads(service).put(CADownloadService.getPendingQueue(service).get(0), CADownloadService.getAllDownloads(service).get(CADownloadService.getPendingQueue(service).get(0)));
            CADownloadService.launchDownload(service, CADownloadService.getAllDownloads(service).get(CADownloadService.getPendingQueue(service).get(0)));
            CADownloadService.getPendingQueue(service).remove(0);
        }
        CADownloadService.DownloadStateListener downloadListener = download.getDownloadListener();
        if(downloadListener != null) downloadListener.onDownloadFinished(download);
        if (download.getDownloadedBroadcastIntent() != null) {
            service.sendBroadcast(download.getDownloadedBroadcastIntent());
        }
        super.onPostExecute(isSucceeded);
    }

    @Override
    public void onProgressUpdate(Float... progress) {
        // Forward the progress to the listener through the handler.
        handler.post(new ProgressNotifier(this, progress[0]));
        super.onProgressUpdate(progress);
    }

    @Override
    public void onPreExecute() {
        // Created here so it belongs to the thread that called executeOnExecutor; that thread
        // needs a Looper.
        handler = new Handler();
        super.onPreExecute();
    }

    public static CADownload getDownload(DownloadTask downloadTask) {
        return downloadTask.download;
    }
}
