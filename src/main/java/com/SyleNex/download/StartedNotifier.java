/*
 * Posted through the task's handler once the notification step is done, to call onDownloadStarted
 * on the listener if one is set.
 */
package com.SyleNex.download;

public class StartedNotifier implements Runnable{
    public final DownloadTask task;
    public StartedNotifier(DownloadTask task){
        this.task = task;
    }
    @Override
    public void run() {
        if(DownloadTask.getDownload(task).getDownloadListener() != null) {
            DownloadTask.getDownload(task).getDownloadListener().onDownloadStarted();
        }
    }
}
