/*
 * Shows a system notification for one forum event and records that event in the forum log.
 * onHandleWork reads the Bundle stored under EXTRA_DATA, fetches the analytics instance and passes
 * the Bundle to processNotification. That method checks a minimum app version, parses the
 * "message" JSON into the instance fields, stores a ForumLogDB row and broadcasts a list refresh
 * when the insert succeeds, and honours per-type opt-outs. It then logs an analytics event and
 * posts a notification that opens ForumQuestionDetailsFragmentActivity for the question. The large
 * icon comes from loadImage, which caches the downloaded image under the app's files directory.
 */
package com.SyleNex.Forum;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.ForumLogDB;
import com.SyleNex.database.entity.UserEarning;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumNotificationService extends CAJobIntentService {

    /**
     * Key under which callers put the Bundle in the work intent; onHandleWork reads it with
     * getBundleExtra.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    /**
     * Filled from the "message" JSON in processNotification and read later in the same call: title
     * and description become the notification text, and imageName serves both as the image URL and
     * as the log row's imagePath.
     */
    public String title, description, imageName;
    public String questionId;
    public String answerId;
    public FirebaseAnalytics analytics;

    public String recordId;
    public String type, userName, questionText, helloCode, time;

    /**
     * Same pattern as the log fetch service, with this class's own fixed job id.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, ForumNotificationService.class, 1013, work);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * This function takes an image url and a local path to load an image as a bitmap from local storage/internet and returns it
     *
     * @param path      an image url to download the image from
     * @param imagePath a local path where the image is cached
     * @return the bitmap of the image path given
     */
    public final Bitmap loadImage(String path, String imagePath) {
        // Declared outside the try so that the finally block can close whatever was opened on
        // every path.
        InputStream input = null;
        FileOutputStream output = null;
        try {
            File image = new File(imagePath);
            // An existing cached file is decoded at 100 by 100 through CAUtility.getBitmap without
            // touching the network.
            if (image.exists()) {
                Bitmap icon = CAUtility.getBitmap(imagePath, null, 100, 100);
                return icon;
            }
            // With no cache and no connection, control falls through to return null.
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                URL url = new URL(path);
                input = url.openConnection().getInputStream();
                // Creates the cache folder first; the file cannot be opened for writing in a
                // missing directory.
                image.getParentFile().mkdirs();
                if (!image.exists()) {
                    image.createNewFile();
                }
                output = new FileOutputStream(image);

                byte data[] = new byte[4096];
                int count;
                // Copies in 4096-byte chunks until read returns -1 at end of stream (a 0 also
                // stops the loop).
                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);
                }

                // Streams are closed before decoding so that the whole file is on disk when
                // getBitmap reads it; the finally block closes them again inside its own try.
                output.flush();
                output.close();
                input.close();
                Bitmap icon = CAUtility.getBitmap(imagePath, null, 100, 100);
                return icon;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            // Removes a partly written or undecodable file, because the exists check above would
            // otherwise reuse it as a cache hit on the next call.
            File image = new File(imagePath);
            image.delete();
        } finally {
            try {
                if (output != null) output.close();
            } catch (Exception ignored) {
            }
            try {
                if (input != null) input.close();
            } catch (Exception ignored) {
            }
        }
        // A null result makes the caller fall back to the launcher icon.
        return null;
    }

    /**
     * This is used to process notification according to given bundle
     *
     * @param extras The data - What will be shown in the notification
     */
    public final void processNotification(Bundle extras) throws JSONException {
        try {
            // Versions are compared as whole integers. Example: minAppVersion "12" with app
            // version "10" returns early, so nothing is shown or stored. A dotted value such as
            // "4.9" makes Integer.valueOf throw, which is caught, and processing continues.
            if (extras.containsKey("minAppVersion")) {
                String minApp = extras.getString("minAppVersion");
                String appVersion = CAUtility.getAppVersionName(getApplicationContext());
                if (CAUtility.isValidString(minApp) && CAUtility.isValidString(appVersion)) {
                    if (Integer.valueOf(minApp) > Integer.valueOf(appVersion)) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        // This id is only reported to analytics; the posted notification always uses tag
        // "forumQuestion" and id 201.
        int notifId = 201;

        if (extras.containsKey("message")) {
            // Malformed JSON throws JSONException out of this method, which onHandleWork catches,
            // so no notification appears.
            JSONObject json = new JSONObject(extras.getString("message"));
            this.questionId = json.optString("questionId");
            this.answerId = json.optString("answerId");
            this.title = json.optString("title");
            this.description = json.optString("description");
            this.imageName = json.optString("imageName");
            String notifIdPart = json.optString("notifId");
            if (CAUtility.isValidString(notifIdPart))
                notifId = Integer.valueOf(notifIdPart);
            this.type = json.optString("type");
            this.recordId = json.optString("recordId");
            this.userName = json.optString("name");
            this.questionText = json.optString("questionText");
            this.helloCode = json.optString("helloCode");
            this.time = json.optString("time");

            // A log row is built only for payloads with a recordId, using the same
            // type-to-template mapping as the log fetch service.
            if(CAUtility.isValidString(recordId)) {
                String des = "";
                if ("answered".equalsIgnoreCase(type)) {
                    des = String.format(Locale.US, getString(R.string.forum_log_text1), userName, questionText);
                } else if ("downvoted".equalsIgnoreCase(type)) {
                    des = String.format(Locale.US, getString(R.string.forum_log_text2), questionText, "downvoted");
                } else if ("upvoted".equalsIgnoreCase(type)) {
                    des = String.format(Locale.US, getString(R.string.forum_log_text2), questionText, "upvoted");
                }
                else if ("reported".equalsIgnoreCase(type)) {
                    String subType = json.optString("subType");
                    String hType = json.optString("type1");
                    des = String.format(Locale.US, getString(R.string.forum_log_text3), subType, questionText, hType);
                }
                else if ("comment".equalsIgnoreCase(type)) {
                    des = String.format(Locale.US, getString(R.string.forum_log_text4), userName, questionText);
                }
                else if ("comment_downvoted".equalsIgnoreCase(type)) {
                    des = String.format(Locale.US, getString(R.string.forum_log_text5), questionText, "downvoted");
                }
                else if ("comment_upvoted".equalsIgnoreCase(type)) {
                    des = String.format(Locale.US, getString(R.string.forum_log_text5), questionText, "upvoted");
                }

                if(CAUtility.isValidString(des)) {
                    ForumLogDB forumLogDB = new ForumLogDB();
                    forumLogDB.logId = recordId;
                    forumLogDB.answerId = answerId;
                    forumLogDB.questionId = questionId;
                    forumLogDB.date = time;
                    forumLogDB.description = des;
                    forumLogDB.questionText = questionText;
                    forumLogDB.type = type;
                    forumLogDB.userEmail = UserEarning.getUserId(getApplicationContext());
                    forumLogDB.userName = userName;
                    forumLogDB.imagePath = imageName;
                    forumLogDB.helloCode = helloCode;
                    long addResult = ForumLogDB.add(forumLogDB);
                    // ForumLogDB.add returns -1 when the row was not inserted; only a real insert
                    // triggers the refresh broadcast with isListRefresh.
                    if(addResult != -1) {
                        Intent intent = new Intent("forum.log.list.refresh");
                        intent.putExtra("isListRefresh", true);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                }
            }

            if(CAUtility.isValidString(type)){
                // The setting is a JSON object from type to boolean, and a missing key counts as
                // enabled. Example: {"upvoted":false} suppresses upvoted notifications, but the
                // log row above is already stored. Unparsable settings are ignored, so the
                // notification is shown.
                String jsonString = Preferences.get(getApplicationContext(), "FORUM_NOTIFICATION_SETTINGS", "");
                try {
                    if(CAUtility.isValidString(jsonString)) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        if(!jsonObject.optBoolean(type, true)){
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Without a questionId there is nothing for the notification to open, so nothing is
        // posted.
        if (!CAUtility.isValidString(questionId)) {
            return;
        }

        try {
            // analytics is set in onHandleWork; the null check covers direct calls to
            // processNotification.
            if (analytics != null) {
                // send message shown
                Bundle params = new Bundle();
                params.putString("notifId", String.valueOf(notifId));
                params.putString("notificationMode", "online");
                params.putString("notificationType", "forumResponse");
                analytics.logEvent("HelplineMessageShown", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the ids are real here; question text, date and user name are sent blank, and
        // listJSONObject carries a one-element array holding the same ids.
        Intent resultIntent = new Intent(this, ForumQuestionDetailsFragmentActivity.class);
        Bundle b = new Bundle();
        b.putString("QuestionId", questionId);
        b.putString("answerId", answerId);
        b.putString("QuestionText", "");
        b.putString("creationDate", "");
        b.putString("userName", "");
        // Adding the current ques. details for displaying
        try {
            JSONObject quesJsonObject = new JSONObject();
            quesJsonObject.put("QuestionBody", "");
            quesJsonObject.put("QuestionId", questionId);
            quesJsonObject.put("answerId", answerId);
            quesJsonObject.put("creationDate", "");
            quesJsonObject.put("userName", "");

            JSONArray quesJsonArray = new JSONArray();
            quesJsonArray.put(quesJsonObject);

            b.putString("listJSONObject", quesJsonArray.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultIntent.putExtras(b);

        // addParentStack makes Back lead to the activity's declared parent. The fixed request code
        // 201 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so the extras of the
        // newest question are the ones delivered.
        PendingIntent pendingIntent = TaskStackBuilder.create(this).addParentStack(ForumQuestionDetailsFragmentActivity.class).addNextIntent(resultIntent).getPendingIntent(201,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "Other");

        Bitmap largeIcon = null;
        // The cache file is named after the URL's last path segment, so two URLs that end in the
        // same file name share one cached image.
        if (CAUtility.isValidString(imageName)) {
            File file = new File(imageName);
            String fileName = file.getName();
            String imagePath = getFilesDir() + "/Forum Images/" + fileName;
            largeIcon = loadImage(imageName, imagePath);
        }
        mBuilder.setSmallIcon(R.drawable.ic_notification)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setColor(ContextCompat.getColor(this, R.color.ca_red_darker_10))
                .setContentIntent(pendingIntent)
                .setLargeIcon(largeIcon != null ? largeIcon : BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher))
                .setContentText(description);
        mBuilder.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.nuzzle));

        Notification notification = mBuilder.build();
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; the channel id "Other" matches the
        // one given to the builder above.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O){
            notificationManager.createNotificationChannel(CAUtility.notificationChannel("Other", "Other", "Hello english helpline"));
        }
        // The fixed tag and id make each new forum notification replace the previous one instead
        // of stacking.
        notificationManager.notify("forumQuestion", 201, notification);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Bundle extras = intent.getBundleExtra(EXTRA_DATA);
        this.analytics = FirebaseAnalytics.getInstance(getApplicationContext());

        // Intents without the EXTRA_DATA bundle are ignored.
        if (extras != null) {
            try {
                // JSONException and runtime failures from processing are caught here, so a bad
                // payload only ends this work item.
                processNotification(extras);
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }
    }
}
