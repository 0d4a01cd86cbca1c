/*
 * Posted through the task's handler to forward one whole-percent progress value to the download's
 * listener, when one is set.
 */
package com.SyleNex.download;

public class ProgressNotifier implements Runnable{
    public final DownloadTask task;
    public final Float progress;
    public ProgressNotifier(DownloadTask task, Float progress){
        this.task = task;
        this.progress = progress;
    }
    @Override
    public void run() {
        CADownloadService.DownloadStateListener listener = DownloadTask.getDownload(task).getDownloadListener();
        if(listener != null) {
            listener.onDownloadProgressUpdate(progress);
        }
    }
}
