/*
 * Background job for a graded certified test. enqueueWork hands the intent to JobIntentService,
 * which later calls onHandleWork off the main thread. That method reads the result bundle under
 * "EXTRA_TEST_RESULT", stores its test id and score in Preferences, and posts a notification that
 * opens the app's launch screen.
 */
package com.SyleNex.course.advanced.list;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

/**
 * Handles the "test_result" push: the certified test was graded. The result ("testId", "score",
 * "title", "message") is kept under CERTIFIED_TEST_RESULT and the user is told in a notification
 * that opens the app.
 */
public class CertifiedTestGCMResponse extends CAJobIntentService {
    /**
     * Used as the job id, the notification id and the PendingIntent request code; tag and id stay
     * the same, so a new result replaces the previous notification.
     */
    private static final int JOB_ID = 1061;

    public static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, CertifiedTestGCMResponse.class, JOB_ID, work);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Bundle result = intent.getBundleExtra("EXTRA_TEST_RESULT");
        // Without the bundle nothing is stored and no notification is shown.
        if (result == null) {
            return;
        }
        Context context = getApplicationContext();
        // The default strings are used only when the bundle lacks the key.
        String title = result.getString("title", getString(R.string.certified_test_result_title));
        String message = result.getString("message", getString(R.string.certified_test_result_text));
        // Stored as "testId:score": test id "t7" with score "8" gives "t7:8". Missing parts become
        // "", so a bundle with neither stores ":". Each result overwrites the last one.
        Preferences.put(context, "CERTIFIED_TEST_RESULT", result.getString("testId", "") + ":" + result.getString("score", ""));
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage can return null; an empty intent still lets the PendingIntent
        // be built.
        if (open == null) {
            open = new Intent();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8; the builder below posts to the channel
        // id "Other" created here.
        if (CAUtility.isOreo()) {
            manager.createNotificationChannel(CAUtility.notificationChannel("Other", "Other", "Hello english helpline"));
        }
        // FLAG_UPDATE_CURRENT puts this result's intent into any existing PendingIntent with the
        // same request code.
        manager.notify("certifiedTest", JOB_ID, new NotificationCompat.Builder(context, "Other")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, JOB_ID, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
