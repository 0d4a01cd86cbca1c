/*
 * Runs archive extraction as queued background work. An Intent carrying the zip path and the
 * target folder is passed to enqueueWork, and onHandleWork extracts through FileUnzipper.unzip. It
 * may then post a notification that opens a caller-supplied PendingIntent, and finally it
 * broadcasts to DictionaryUnzipListener.
 */
package com.SyleNex.common.unzip;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAUtility;
import com.SyleNex.practice.dictionary.DictionaryUnzipListener;
import com.helloenglish.ielts.R;

public class FileUnzipperService extends CAJobIntentService {
    /**
     * Posting under this fixed id replaces any earlier notification from this service instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = 6458;
    public static final String EXTRA_ZIP_FILE = "ZIP_FILE_PATH", EXTRA_UNZIP_LOCATION = "WHERE_TO_UNZIP",
        EXTRA_NOTIFICATION_TITLE = "NOTIFICATION_TITLE", EXTRA_NOTIFICATION_MSG = "NOTIFICATION_MESSAGE",
        EXTRA_NOTIFICATION_INTENT = "NOTIFICATION_INTENT";
    public static void enqueueWork(Context context, Intent intent) {
        try {
            // 1042 is the job id under which this service's work is queued. A failure to enqueue
            // is printed only in debug mode and is otherwise dropped, so the caller gets no
            // signal.
            JobIntentService.enqueueWork(context,FileUnzipperService.class,1042,intent);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        if (null != intent) {
            // Extraction runs only when both path extras are present and non-empty. The unzip
            // result is not checked, so the notification is posted whether or not extraction
            // succeeded.
            if (intent.hasExtra(EXTRA_ZIP_FILE) && intent.hasExtra(EXTRA_UNZIP_LOCATION)) {
                String zipFile = intent.getStringExtra(EXTRA_ZIP_FILE);
                String whereToUnzip = intent.getStringExtra(EXTRA_UNZIP_LOCATION);
                if (null != zipFile && !zipFile.isEmpty() && null!=whereToUnzip && !whereToUnzip.isEmpty()) {
                    unzipArchive(zipFile, whereToUnzip);
                    if (intent.hasExtra(EXTRA_NOTIFICATION_INTENT)) {

                        showNotification((PendingIntent) intent.getParcelableExtra(EXTRA_NOTIFICATION_INTENT),intent.getStringExtra(EXTRA_NOTIFICATION_TITLE)
                                ,intent.getStringExtra(EXTRA_NOTIFICATION_MSG));

                    }

                }
            }
        }

        // The broadcast and stopSelf run in every case, including missing extras, so the listener
        // is told the work ended whether or not anything was extracted.
        Intent broadcast = new Intent(this, DictionaryUnzipListener.class);
        sendBroadcast(broadcast);
        stopSelf();
    }

    public final void showNotification(PendingIntent pendingIntent, String notifTitle, String notifMsg) {
        // A missing or empty title falls back to the app name, and a null message becomes an empty
        // string.
        if (null == notifTitle || notifTitle.isEmpty()) {
            notifTitle = getString(R.string.app_name_final);
        }
        if (null == notifMsg) {
            notifMsg = "";
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(this, "Other")
                .setContentTitle(notifTitle)
                .setContentText(notifMsg)
                .setColor(ContextCompat.getColor(this,R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent)
                .setLights(Color.GREEN, 1000, 1000)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification is shown only on an existing channel, so the "Other"
        // channel is created before notify. Creating it again on later calls does not add a
        // duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = CAUtility.notificationChannel("Other", "Other", "Hello english helpline");
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = builder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public final void unzipArchive(@NonNull String zipFile, @NonNull String location) {
        // The path is passed as zipPath, so FileUnzipper reads the file itself and derives Sangria
        // and Taco game numbers from the zip's parent folder name.
        FileUnzipper fileUnzipper = new FileUnzipper(zipFile, location,true);
        fileUnzipper.unzip();
    }
}
