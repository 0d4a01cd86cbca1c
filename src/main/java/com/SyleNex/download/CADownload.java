package com.SyleNex.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.SyleNex.common.server.CAServerInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * One file to fetch: the URL it comes from (its download path, which also keys it in the
 * download services) and the file it is saved to, given relative to the app's files folder.
 */
public class CADownload {
    public Context context;
    public String downloadPath;
    public String savePath;
    public long downloadSize;
    public long downloadedSize;
    public int notificationId;
    public String title;
    public String description;
    public PendingIntent notificationContentIntent;
    public Intent downloadedBroadcastIntent;
    public CADownloadService.DownloadStateListener downloadListener;
    public AsyncTask<CADownload, Float, Boolean> downloader;

    public CADownload(Context context, String downloadPath, String savePath) {
        this.context = context;
        this.downloadPath = downloadPath;
        this.savePath = savePath;
    }

    /**
     * Opens the connection to the download path (on the host the "sylenex.server" setting names,
     * when set); the size the server announces becomes the download size.
     */
    public InputStream getInputStream() throws IOException {
        URLConnection connection = new URL(CAServerInterface.target(downloadPath)).openConnection();
        connection.connect();
        downloadSize = connection.getContentLength();
        return connection.getInputStream();
    }

    /**
     * The save file under the app's files folder, with its folders made first.
     */
    public FileOutputStream getOutputStream() throws IOException {
        File file = new File(context.getFilesDir() + savePath);
        file.getParentFile().mkdirs();
        return new FileOutputStream(file);
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PendingIntent getNotificationContentIntent() {
        return notificationContentIntent;
    }

    public void setNotificationContentIntent(PendingIntent notificationContentIntent) {
        this.notificationContentIntent = notificationContentIntent;
    }

    public Intent getDownloadedBroadcastIntent() {
        return downloadedBroadcastIntent;
    }

    public void setDownloadedBroadcastIntent(Intent downloadedBroadcastIntent) {
        this.downloadedBroadcastIntent = downloadedBroadcastIntent;
    }

    public CADownloadService.DownloadStateListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(CADownloadService.DownloadStateListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public AsyncTask<CADownload, Float, Boolean> getDownloader() {
        return downloader;
    }

    public void setDownloader(AsyncTask<CADownload, Float, Boolean> downloader) {
        this.downloader = downloader;
    }
}
