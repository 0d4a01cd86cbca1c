/*
 * Posted through the task's handler to tell the download's listener, if one is set, that the
 * download was cancelled, as a failure carrying STATE_FAIL_CANCELLED.
 */
package com.SyleNex.download;

public class CancelledNotifier implements Runnable{
    public final DownloadTask task;
    public CancelledNotifier(DownloadTask task){
        this.task = task;
    }
    @Override
    public void run() {
        if(DownloadTask.getDownload(task).getDownloadListener() != null) {
            DownloadTask.getDownload(task).getDownloadListener().onDownloadFailed(new Exception(CADownloadService.DownloadStateListener.STATE_FAIL_CANCELLED));
        }
    }
}
