/*
 * Runs up to five file downloads at a time as a bound service and queues the rest. Clients bind,
 * get the instance through the binder and call addDownload. Each download is kept in downloads
 * under its path. It is then either placed in activeDownloads and handed to a DownloadTask on a
 * shared executor, or appended to pendingQueue. When an active download is cancelled here, or
 * finishes or fails inside its DownloadTask, it leaves both maps and the head of pendingQueue is
 * promoted. Once nothing is running the service stops itself. notificationSlots pairs each shown
 * notification with one of five ids above NOTIFICATION_ID, and the static helpers give
 * DownloadTask access to this shared state.
 */
package com.SyleNex.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseBooleanArray;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CADownloadService extends Service{
    public static final int NOTIFICATION_ID     = 5784; // base id; each active download uses base + its slot index
    /**
     * Every known download, running or queued, keyed by download path. It stays null until the
     * first onBind, so addDownload and cancelDownload need a bound instance; before that,
     * getDownload returns null and isDowloading returns false.
     */
    public HashMap<String, CADownload> downloads;
    /**
     * Cap on concurrent downloads and on notification slots. The sixth and later downloads go into
     * pendingQueue until a running one leaves activeDownloads.
     */
    public static final int MAX_DOWNLOADS  = 5;

    // Binder given to clients
    public final CADownloadService.ServiceBinder binder = new CADownloadService.ServiceBinder();
    /**
     * Download paths waiting for a free active slot, in arrival order; index 0 is the next to
     * start. It is created together with downloads in onBind.
     */
    public List<String> pendingQueue;
    /**
     * Downloads currently handed to a DownloadTask; its size is what addDownload compares with
     * MAX_DOWNLOADS. cancelNotification reads notification ids from this map, so an entry must be
     * removed only after its notification is cancelled.
     */
    public HashMap<String, CADownload> activeDownloads= new HashMap<String, CADownload>(MAX_DOWNLOADS);
    /**
     * Slot index i is true while notification id NOTIFICATION_ID + i is in use; indices never set
     * read as false.
     */
    public SparseBooleanArray notificationSlots = new SparseBooleanArray(MAX_DOWNLOADS);

    @Override
    public IBinder onBind(Intent arg0) {
        // When CAUtility.isOreo() holds, the service goes to the foreground under id 1, which does
        // not collide with the download ids starting at NOTIFICATION_ID. The same call appears in
        // onCreate and onStartCommand, so each way the service comes up does it.
        if (CAUtility.isOreo()) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }
        // The maps are built only on the first bind; later binds keep the existing downloads and
        // queue.
        if(downloads == null){
            pendingQueue = new ArrayList<String>();
            downloads = new HashMap<String, CADownload>();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (CAUtility.isOreo()) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (CAUtility.isOreo()) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancelling the queued downloads
        if(downloads != null){
            // Iterates over a copy because cancelDownload removes each path from pendingQueue,
            // which would otherwise break the iteration. Only queued paths are cancelled here;
            // running tasks are not touched.
            for(String downloadPath : new ArrayList<String>(pendingQueue)){
                cancelDownload(downloadPath);
            }
        }
    }

    /**
     * Binder returned to clients of this service.
     */
    public class ServiceBinder extends Binder {
        /**
         * @return this instance of the service, so client can call the public methods.
         */
        public CADownloadService getService() {
            return CADownloadService.this;
        }
    }

    public interface DownloadStateListener{
        static final String STATE_FAIL_CANCELLED = "STATE_FAIL_CANCELLED";
        static final String STATE_FAIL_NETWORK = "STATE_FAIL_NETWORK";
        public void onDownloadStarted();
        public void onDownloadProgressUpdate(Float downloadProgress);
        public void onDownloadFailed(Throwable error);
        public void onDownloadFinished(CADownload download);
    }

    /**
     * Starts or queues a download with no notification: no content intent is set, so
     * showNotification returns -1 for it. A path already known keeps its task and save path and
     * only gets the new listener. With no connection, the listener (if any) gets a
     * STATE_FAIL_NETWORK failure and nothing is stored.
     */
    public void addDownload(String downloadPath, String savePath, DownloadStateListener downloadListener){
        // aborting download if there is no internet connection:
        if(!CAUtility.isConnectedToInternet(CADownloadService.this)){
            if(downloadListener != null) {
                if(CAUtility.isDebugModeOn){
                    Log.i("SyleNex", "download-failed: " + downloadPath);
                }
                downloadListener.onDownloadFailed(new Exception(DownloadStateListener.STATE_FAIL_NETWORK));
            }
            return;
        }
        if(downloads.get(downloadPath) != null){
            // already known: only update the listener
            downloads.get(downloadPath).setDownloadListener(downloadListener);
        }else{
            CADownload download = new CADownload(CADownloadService.this, downloadPath, savePath);
            download.setDownloadListener(downloadListener);
            downloads.put(downloadPath, download);
            // Example: with four active downloads the new one starts at once; with five it waits
            // at the end of pendingQueue.
            if(activeDownloads.size() < MAX_DOWNLOADS){
                activeDownloads.put(downloadPath, download);
                startDownloadTask(download);
            } else {
                pendingQueue.add(downloadPath);
            }
        }
    }

    /**
     * Same as the shorter overload, but also stores the notification content intent, title and
     * description that showNotification uses. For a known path only the listener and a non-null
     * intent are replaced, and the title and description are kept.
     */
    public void addDownload(String downloadPath, String savePath, DownloadStateListener downloadListener, String title, String description, PendingIntent notificationContentIntent){
        // aborting download if there is no internet connection:
        if(!CAUtility.isConnectedToInternet(CADownloadService.this)){
            if(downloadListener != null) {
                if(CAUtility.isDebugModeOn){
                    Log.i("SyleNex", "download-failed: " + downloadPath);
                }
                downloadListener.onDownloadFailed(new Exception(DownloadStateListener.STATE_FAIL_NETWORK));
            }
            return;
        }
        if(downloads.get(downloadPath) != null){
            // already known: only update the listener and the notification intent
            CADownload download = downloads.get(downloadPath);
            download.setDownloadListener(downloadListener);
            // A null intent keeps the previous one, so a later call without an intent does not
            // drop an existing notification.
            if(notificationContentIntent != null) download.setNotificationContentIntent(notificationContentIntent);
            return;
        }else{
            CADownload download = new CADownload(CADownloadService.this, downloadPath, savePath);
            download.setDownloadListener(downloadListener);
            if(notificationContentIntent != null) download.setNotificationContentIntent(notificationContentIntent);
            download.setTitle(title);
            download.setDescription(description);
            downloads.put(downloadPath, download);
            if(activeDownloads.size() < MAX_DOWNLOADS){
                activeDownloads.put(downloadPath, download);
                startDownloadTask(download);
            } else {
                pendingQueue.add(downloadPath);
            }
        }
    }

    /**
     * Cancels a download by path, whether running or queued, and frees its place. cancel(false)
     * only marks the task cancelled; DownloadTask checks isCancelled between steps and in its copy
     * loop, then reports STATE_FAIL_CANCELLED. A cancelled AsyncTask never runs onPostExecute, so
     * the bookkeeping is done here instead. An unknown path makes the cancel call throw; that is
     * caught, and the finally block still runs.
     */
    public void cancelDownload(String downloadPath){
        CADownload download = downloads.get(downloadPath);
        try{
            download.getDownloader().cancel(false); // you can also use cancel(true)
        }catch(Throwable e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }finally{
            // Must run before the removal from activeDownloads, because cancelNotification reads
            // the notification id from that map.
            cancelNotification(downloadPath);
            // Only a running download frees an active slot. Cancelling a queued one must not
            // promote another, or more than MAX_DOWNLOADS would run.
            boolean wasActive = activeDownloads.containsKey(downloadPath);
            activeDownloads.remove(downloadPath);
            downloads.remove(downloadPath);
            pendingQueue.remove(downloadPath);
            if(wasActive && !pendingQueue.isEmpty()){
                // Promotes the queue head: it is added to activeDownloads and its task is started,
                // and only then is it removed from the queue, since the first two steps read it
                // through index 0.
                activeDownloads.put(pendingQueue.get(0), downloads.get(pendingQueue.get(0)));
                startDownloadTask(downloads.get(pendingQueue.get(0)));
                pendingQueue.remove(0);
            }else if(activeDownloads.isEmpty()){
                // Stop and destroy the SERVICE
                stopForeground(true);
                stopSelf();
            }
        }
    }

    /**
     * Cancels the notification of an active download and frees its slot.
     *
     * @return the cancelled notification id, or -1
     */
    public final int cancelNotification(String downloadPath){
        try{
            // An unknown or non-running path makes this lookup throw, which is caught below, and
            // -1 is returned. An id of -1, stored for a download shown without a notification,
            // fails the check below and frees no slot. Example: id 5786 frees slot 2.
            int notificationId = activeDownloads.get(downloadPath).getNotificationId();
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationId > 0){
                notificationSlots.put(notificationId - NOTIFICATION_ID, false);
                mNotificationManager.cancel(notificationId);
                return notificationId;
            }
        }catch(Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Returns the download for a path whether running or queued, or null if the path is unknown or
     * the service was never bound.
     */
    public CADownload getDownload(String downloadPath){
        if(downloads != null && downloads.containsKey(downloadPath)){
            return downloads.get(downloadPath);
        }
        return null;
    }

    /**
     * Shows a notification for the download in a free slot.
     *
     * @return the notification id, or -1 if none was shown
     */
    public final int showNotification(CADownload download){
        // Downloads without a content intent, such as those from the three-argument addDownload,
        // get no notification and take no slot.
        if (download == null || download.getNotificationContentIntent() == null) {
            return -1;
        }
        int notificationId = 0;
        // Takes the lowest free slot. Example: with slots 0 and 1 in use, slot 2 is marked and the
        // id is 5786. If all five are taken, the id stays 0 and nothing is shown.
        for(int i = 0; i < MAX_DOWNLOADS; i++){
            if(!notificationSlots.get(i)){
                notificationId = NOTIFICATION_ID + i;
                notificationSlots.put(i, true);
                break;
            }
        }
        PendingIntent notificationContentIntent = download.getNotificationContentIntent();
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        String title = download.getTitle();
        // An empty title falls back to the app name and an empty description to the download path;
        // a null title or description is passed through as is.
        if("".equals(title)){
            title = getString(R.string.app_name_final);
        }
        String text = download.getDescription();
        if("".equals(text)){
            text = download.getDownloadPath();
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "Other")
                .setContentTitle(title)
                .setContentText(text)
                .setColor(ContextCompat.getColor(this, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(icon)
                .setContentIntent(notificationContentIntent)
                .setLights(Color.GREEN,1000,1000);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // the id allows updating the notification later on.
        if(notificationId > 0){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(CAUtility.notificationChannel("Other", "Other", "Hello english helpline"));
            }
            mNotificationManager.notify(notificationId, mBuilder.build());
            return notificationId;
        }
        return -1;
    }

    /**
     * Creates a fresh DownloadTask on each call, because an AsyncTask runs only once, and stores
     * it on the download so cancelDownload can reach it. executeOnExecutor lets several downloads
     * run in parallel instead of one after another. onPreExecute runs on the calling thread, so
     * that thread's Looper receives the listener callbacks.
     */
    public final void startDownloadTask(CADownload download){
        AsyncTask<CADownload, Float, Boolean> downloader = new DownloadTask(CADownloadService.this);
        if(download != null) {
            download.setDownloader(downloader);
            // Queuing the task on the shared thread pool:
            downloader.executeOnExecutor(CAUtility.THREAD_POOL_EXECUTOR, download);
        }
    }

    /**
     * True for any download the service knows, running or still queued, not only one that is
     * transferring.
     */
    public boolean isDowloading(String downloadPath){
        if(downloads != null && downloads.containsKey(downloadPath)) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Static bridges for DownloadTask. They return the live maps and queue, so removals made
     * through them change the service's state directly.
     */
    public static int startNotification(CADownloadService service, CADownload download) {
        return service.showNotification(download);
    }

    public static int cancelNotificationFor(CADownloadService service, String downloadPath) {
        return service.cancelNotification(downloadPath);
    }

    public static HashMap<String, CADownload> getActiveDownloads(CADownloadService service) {
        return service.activeDownloads;
    }

    public static HashMap<String, CADownload> getAllDownloads(CADownloadService service) {
        return service.downloads;
    }

    public static List<String> getPendingQueue(CADownloadService service) {
        return service.pendingQueue;
    }

    public static void launchDownload(CADownloadService service, CADownload download) {
        service.startDownloadTask(download);
    }
}
