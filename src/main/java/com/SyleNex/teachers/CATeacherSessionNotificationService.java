/*
 * Turns a push payload into a saved chat message and a system notification. enqueueWork queues an
 * Intent with JobIntentService under job id 1071, and onHandleWork hands its extras to
 * showNotification. That method parses the "data" JSON and may stop early on a minAppVersion
 * check. It then stores the text through HelplineData under the saved user email, fills an intent
 * for CAChatWithTeachers from the saved session preference, and posts the notification on channel
 * "Other".
 */
package com.SyleNex.teachers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.HelplineData;
import com.helloenglish.ielts.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CATeacherSessionNotificationService extends CAJobIntentService {

    /**
     * Any failure to queue is swallowed, and the stack trace is printed only in debug mode, so
     * callers get no signal that the work was not queued.
     */
    public static void enqueueWork(Context context, Intent data) {
        try {
            JobIntentService.enqueueWork(context, CATeacherSessionNotificationService.class, 1071, data);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null bundle returns at once. A missing "data" key falls back to "{}", so title and message
     * become empty strings through optString. Malformed "data" throws JSONException out to
     * onHandleWork.
     */
    public final void showNotification(Bundle data) throws JSONException {
        if(data == null) {
            return;
        }

        String message = data.getString("data", "{}");
        JSONObject jsonObject = new JSONObject(message);


        /**
         * Check if the notification should be shown or not.
         *
         * If minAppVersion is defined and it is above the app's current version
         * then don't show the notification, else show it.
         */
        try {
            // Both versions are parsed as plain integers. For example, min "120" against current
            // "118" returns without notifying, while equal values pass because the minimum is
            // inclusive. A name such as "1.2" throws NumberFormatException, which is caught here,
            // so the notification is still shown.
            if (data.containsKey("minAppVersion")) {
                String minAppVersion = data.getString("minAppVersion"); //Fetch the minimum App version (inclusive)

                String currentVersionname = CAUtility.getAppVersionName(getApplicationContext()); //Fetch the current version name of the app.

                if (CAUtility.isValidString(minAppVersion) && CAUtility.isValidString(currentVersionname)) {
                    int min = Integer.valueOf(minAppVersion).intValue();
                    int currentVersion = Integer.valueOf(currentVersionname).intValue();

                    if (min > currentVersion) { //If the minimum app version is above the app's current version, Then don't show notification.
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            if(CAUtility.isDebugModeOn) {
                ex.printStackTrace();
            }
        }

        final String title = jsonObject.optString("title");
        final String msg = jsonObject.optString("message");

        // Html.fromHtml drops any markup so that the stored message and the notification show
        // plain text.
        String titleString = Html.fromHtml(title).toString();
        String messageString = Html.fromHtml(msg).toString();

        CAChatMessage caMessage = new CAChatMessage(messageString, "", false, System.currentTimeMillis(), false, false, "");
        caMessage.messageCategory = "regular";
        caMessage.categoryName = getString(R.string.english_teacher);

        JSONObject messageJs = caMessage.getJSONFormat();
        // The id joins the current epoch milliseconds, an underscore, and a random integer from 0
        // to 99999.
        messageJs.put("id", Calendar.getInstance().getTime().getTime() + "_" + ((int) (Math.random() * 100000)));
        // The message is stored before the notification is built, so it is kept even if a later
        // step fails. With no saved email it is filed under "unknown".
        HelplineData.storeChatMessage(messageJs, Preferences.get(getApplicationContext(), "USER_EMAIL", "unknown"));

        // Display the notification.
        Intent notifyIntent = new Intent(this, CAChatWithTeachers.class);

        try {
            // With no saved session the JSON is "{}" and getBoolean throws. Because that call
            // comes first, none of the teacher extras are set, yet the intent still opens the chat
            // screen.
            String sessionData = Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}");
            JSONObject sessionDataJson = new JSONObject(sessionData);

            boolean sessionActive = sessionDataJson.getBoolean("session_active");
            String teacherId = sessionDataJson.optString("teacher_id");
            String teacherEmail = sessionDataJson.optString("teacher_email");
            // optString and optInt supply defaults for missing keys; session_id becomes 0 when
            // absent.
            String name = sessionDataJson.optString("name", "Test");
            String avatar = sessionDataJson.optString("avatar", "avatar_myfn");
            int sessionId = sessionDataJson.optInt("session_id");

            notifyIntent.putExtra("teacherId", teacherId);
            notifyIntent.putExtra("teacherEmail", teacherEmail);
            notifyIntent.putExtra("sessionId", sessionId);
            notifyIntent.putExtra("avatar", avatar);
            notifyIntent.putExtra("name", name);
            // The chat screen treats an inactive saved session as an old one.
            notifyIntent.putExtra("isOldSession", !sessionActive);
        } catch (Exception ex) {
            if(CAUtility.isDebugModeOn) {
                ex.printStackTrace();
            }
        }

        // This extra is set outside the try block, so it is present even when reading the session
        // data failed.
        notifyIntent.putExtra("callFromNotification", true);

        // Build a back stack so the chat screen opens above its parent screen
        PendingIntent pendingIntent;
        // Get the intent which will be fired on click of the notification
        pendingIntent = TaskStackBuilder.create(this)
                .addParentStack(CAChatWithTeachers.class)
                .addNextIntent(notifyIntent)
                .getPendingIntent(201, 268435456);

        // The channel id "Other" must match the channel created below for Android O and later.
        NotificationCompat.Builder bigPictureStyleNotificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Other");
        bigPictureStyleNotificationBuilder.
                setSmallIcon(R.drawable.ic_notification).
                setTicker(titleString).
                setWhen(0).
                setAutoCancel(true).
                setContentTitle(titleString).
                setColor(ContextCompat.getColor(this, R.color.ca_red_darker_10)).
                setContentIntent(pendingIntent).
                setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.ic_launcher)).
                setContentText(messageString);

        // The sound URI points at a raw resource by package name and resource id.
        bigPictureStyleNotificationBuilder.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.whizz));

        Notification notification = bigPictureStyleNotificationBuilder.build();


        NotificationManager notificationManager =(NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O on. The channel is re-created on every
        // call, and creating an existing id again is allowed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = CAUtility.notificationChannel("Other", "Other", "Hello english helpline");
            notificationManager.createNotificationChannel(mChannel);
        }

        // The fixed tag and id mean each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify("teacherNotification", 201, notification);
    }

    @Override
    public void onHandleWork(@NonNull Intent data) {
        // Only JSONException is caught here. Its trace is printed even outside debug mode, and the
        // work ends with nothing stored or shown.
        try {
            showNotification(data.getExtras());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
