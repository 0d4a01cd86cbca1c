/*
 * Posted through the task's handler to pass the caught error to the download's listener, when one
 * is set, through onDownloadFailed.
 */
package com.SyleNex.download;

public class FailedNotifier implements Runnable{
    public final DownloadTask task;
    public final Throwable error;
    public FailedNotifier(DownloadTask task, Throwable e){
        this.task = task;
        this.error = e;
    }
    @Override
    public void run() {
        if(DownloadTask.getDownload(task).getDownloadListener() != null) {
            DownloadTask.getDownload(task).getDownloadListener().onDownloadFailed(error);
        }
    }
}
