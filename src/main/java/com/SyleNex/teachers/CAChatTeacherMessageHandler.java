/*
 * Handles teacher-chat work items queued through enqueueWork and dispatches on the ACTION extra.
 * The actions are sending a notify-me-when-available request, submitting pending feedback answers,
 * or processing a server push. For a push, the sub_type extra picks an availability notice, a
 * refund that credits coins, or a teacher reply. A reply is saved to the chat store and then
 * offered to the app through an ordered REPLY_AVAILABLE broadcast. If no receiver marks it as
 * shown, it becomes a notification, and a non-text reply is also handed to
 * CAChatTeacherDownloader. Server calls here are synchronous, so every path relies on running on
 * the job's worker thread.
 */
package com.SyleNex.teachers;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.ChatTeacher;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAChatTeacherMessageHandler extends CAJobIntentService {

    public static final String TEACHER_ACTION_SEND_FEEDBACK             = "SEND_FEEDBACK";
    public static final String TEACHER_ACTION_SEND_NOTIFY_ME            = "SEND_NOTIFY_ME";
    public static final String TEACHER_ACTION_SERVER_RESPONSE           = "SERVER_RESPONSE";
    public static final String TEACHER_EXTRA_ACTION                     = "ACTION";
    public static final String EXTRA_CHAT_TEACHER                       = "CHAT_TEACHER";
    public static final String EXTRA_TEACHER_SUB_TYPE                   = "sub_type";
    public static final String TEACHER_SUBTYPE_REPLY                    = "reply";
    public static final String TEACHER_SUBTYPE_CHAT_AVAILABLE           = "notify_availability";
    public static final String TEACHER_SUBTYPE_REFUND                   = "refund";

    /**
     * Every notification posted by this class uses this one id, which also serves as the pending
     * intent's request code, so each new notification replaces the previous one.
     */
    public static final int    TEACHER_NOTIFICATION_ID_AVAILABLE        = 98234;

    public static void enqueueWork(Context context, Intent workItem) {
        try {
            // Job id 1063 identifies this service's work queue to JobIntentService. Any failure to
            // enqueue is swallowed and printed only in debug mode.
            JobIntentService.enqueueWork(context, CAChatTeacherMessageHandler.class, 1063, workItem);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Joins the trimmed text fields of a JSON array of objects with single spaces; for example,
     * [{"text":" hi "},{"text":"there"}] yields "hi there". An invalid string yields "". Input
     * that is not an array of objects, such as plain text, fails inside the try and is returned
     * unchanged.
     */
    public final String extractMessageText(String jsonData) {
        String message = jsonData;
        if (CAUtility.isValidString(jsonData)) {
            try {
                StringBuffer buffer = new StringBuffer();
                JSONArray jsonArray = new JSONArray(jsonData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String text = jsonObject.optString("text");
                    // optString returns "" rather than null for a missing key, so an element
                    // without text adds an empty word. For example, [{"text":"a"},{}] builds "a "
                    // and the final trim turns it into "a".
                    if (text != null) {
                        text = text.trim();
                    }
                    if (buffer.length() > 0) {
                        buffer.append(" ");
                    }
                    buffer.append(text);
                }
                message = buffer.toString();
                message = message.trim();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        } else {
            message = "";
        }

        return message;
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Intents without an ACTION extra are dropped. Any other failure, such as a missing
        // sub_type, a bad id or bad JSON, is caught by the Throwable handler below and printed
        // only in debug mode.
        if (intent == null || !intent.hasExtra(TEACHER_EXTRA_ACTION)) {
            return;
        }

        try {
            if (intent.getStringExtra(TEACHER_EXTRA_ACTION).equals(TEACHER_ACTION_SEND_NOTIFY_ME)) {
                sendNotifyMeRequest();
            } else if (intent.getStringExtra(TEACHER_EXTRA_ACTION).equals(TEACHER_ACTION_SEND_FEEDBACK)) {
                submitPendingFeedback(intent);
            } else if(intent.getStringExtra(TEACHER_EXTRA_ACTION).equals(TEACHER_ACTION_SERVER_RESPONSE)) {
                // sub_type is read only for SERVER_RESPONSE actions, and a sub_type that matches
                // none of the three branches does nothing.
                if(intent.getStringExtra(EXTRA_TEACHER_SUB_TYPE).equals(TEACHER_SUBTYPE_CHAT_AVAILABLE)) {
                    showChatNotification(TEACHER_NOTIFICATION_ID_AVAILABLE, getString(R.string.app_name_final), getString(R.string.chat_premium_avail_notif_message), null);

                    // CHAT_AVAILABLE is a local broadcast for screens in this process, and the
                    // refund branch sends the same one after crediting coins.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CHAT_AVAILABLE"));
                } else if(intent.getStringExtra(EXTRA_TEACHER_SUB_TYPE).equals(TEACHER_SUBTYPE_REFUND)) {
                    //Parse the JSON
                    JSONObject jsonData = new JSONObject(intent.getStringExtra("data"));
                    DatabaseInterface di = new DatabaseInterface(this);
                    // Credits the refunded coins to the current user. question_id is read as any
                    // JSON value and turned into a string to serve as the earning's reference.
                    di.updateUserCoins(UserEarning.getUserId(this), UserEarning.EarnedVia.CHAT_PREMIUM_REFUND, String.valueOf(jsonData.get("question_id")), jsonData.getInt("coins"));

                    showChatNotification(TEACHER_NOTIFICATION_ID_AVAILABLE, getString(R.string.app_name_final), getString(R.string.chat_premium_refund_message), null);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CHAT_AVAILABLE"));
                } else if (intent.getStringExtra(EXTRA_TEACHER_SUB_TYPE).equals(TEACHER_SUBTYPE_REPLY)) {
                    CAUtility.playAssetSound(getApplicationContext(), "tap-low");
                    long id = 0;
                    // parseLong throws on a missing or non-numeric id, which ends reply handling
                    // through the outer catch.
                    id = Long.parseLong(intent.getStringExtra("id"));

                    final JSONObject jsonData = new JSONObject(intent.getStringExtra("data"));
                    Log.d("LROFG", "messageHAndler: "+jsonData);
                    final int session_id						= intent.getIntExtra("session_id", 1475491158);
                    String teacher_id						    = intent.getStringExtra("teacher_id");
                    String teacher_email					    = intent.getStringExtra("teacher_email");
                    long dateInMilis = System.currentTimeMillis();

                    // Every step after this runs only when the id is positive and
                    // ChatTeacher.update reports that the reply was stored.
                    if(id > 0 && ChatTeacher.update(null, session_id, id, teacher_id, teacher_email, 1, jsonData, dateInMilis, true, 0)) {
                        final ChatTeacher chatTeacher = ChatTeacher.get(null, session_id, id);
                        Log.d("LROFG", "messageHAndler: chat "+chatTeacher.toString());
                        final Intent replyAvailableIntent = new Intent("REPLY_AVAILABLE");
                        // An ordered broadcast reaches its receivers one at a time and then this
                        // final receiver, which reads the result extras they left behind.
                        getApplicationContext().sendOrderedBroadcast(replyAvailableIntent, null, new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                Log.i("NoChatTesting","onrececive called");
                                // getResultExtras(true) creates an empty bundle when no receiver
                                // set one, so showMessage defaults to false and the notification
                                // is shown. Only a receiver that sets showMessage to true
                                // suppresses it.
                                boolean isDelivered = getResultExtras(true).getBoolean("showMessage", false);
                                Log.i("NoChatTesting","onrececive called isDelivered = "+isDelivered);
                                if(isDelivered == false) {
                                    String message = "";
                                    String type = jsonData.optString("type");
                                    // Text replies show their extracted words, and image replies
                                    // get a photo label. Every other type, including a missing
                                    // one, is labelled as audio.
                                    if("text".equalsIgnoreCase(type)) {
                                        message = "Teacher : "+extractMessageText(jsonData.optString("text"));
                                    } else if("image".equalsIgnoreCase(type)) {
                                        message = "Teacher : "+"New photo message";
                                    } else {
                                        message = "Teacher : "+"New audio message";
                                    }
                                    showChatNotification(TEACHER_NOTIFICATION_ID_AVAILABLE, getString(R.string.app_name_final)+" teacher message", message, chatTeacher);
                                    Log.i("NoChatTesting","onrececive called message not delivered");
                                } else {
                                    Log.i("NoChatTesting","onrececive called message delivered");
                                }
                            }
                        }, null, Activity.RESULT_OK, null, null);
                        // Only non-text replies go on to a download. getString throws when type is
                        // absent, and the outer catch absorbs that.
                        if (!chatTeacher.data.getString("type").equals("text")) {
                            // A status of downloading means the downloader has already started on
                            // this chat, because it sets that status before reading. In that case
                            // no second job is queued.
                            if (!chatTeacher.data.has("uploadStatus") || !chatTeacher.data.getString("uploadStatus").equals("downloading")) {
                                Log.d("GCMTEXT", "23");
                                Intent downloadIntent = new Intent();
                                downloadIntent.putExtra("chat", chatTeacher);
                                downloadIntent.putExtra("chatFilePath", chatTeacher.data.getString("filePath"));
                                CAChatTeacherDownloader.enqueueWork(getApplicationContext(), downloadIntent);
                            } else
                                Log.d("GCMTEXT", "22");
                        }
                    }
                }
            }
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    public final void sendNotifyMeRequest() {
        ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
        parameters.add(new CAServerParameter("server_status", "true"));
        // When no registration id is stored, "NA" is sent in its place.
        parameters.add(new CAServerParameter("gcmId", Preferences.get(this, "GCM_REG_ID", "NA")));
        parameters.add(new CAServerParameter("language", Defaults.getInstance(this).fromLanguage));
        try {
            String response = CAServerInterface.callPremiumActionSync(this, "notifyMeAvailability", parameters);
            JSONObject jsonObject = new JSONObject(response);
            // The error flag is cleared only when the reply contains a success key. Any other
            // reply, a parse failure or a thrown call sets it.
            if(jsonObject.has("success")) {
                Preferences.put(this, "CHAT_PREMIUM_NOTIFY_AVAIL_ERROR", false);
            } else {
                Preferences.put(this, "CHAT_PREMIUM_NOTIFY_AVAIL_ERROR", true);
            }
        } catch(Throwable e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
            Preferences.put(this, "CHAT_PREMIUM_NOTIFY_AVAIL_ERROR", true);
        }
    }

    public final void submitPendingFeedback(Intent intent) throws JSONException {
        ArrayList<ChatTeacher>  sessionArray = new ArrayList<>();
        // With a CHAT_TEACHER extra, only that chat is checked; without one, every stored chat is
        // scanned.
        if(intent.hasExtra(EXTRA_CHAT_TEACHER)) {
            ChatTeacher chatTeacher = intent.getParcelableExtra(EXTRA_CHAT_TEACHER);
            sessionArray.add(chatTeacher);
        } else {
            sessionArray = ChatTeacher.get(null);
        }

        for(int i=0; i<sessionArray.size(); i++) {
            ChatTeacher response = sessionArray.get(i);
            try {
                // A chat qualifies when the user has given feedback that is not yet marked
                // submitted, so each answer is sent until the server confirms it once.
                if (response.data.has("feedback") && !response.data.has("isFeedbackSubmitted")) {
                    boolean feedback = response.data.getBoolean("feedback");
                    final String questionId = response.data.getString("question_id");
                    ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                    parameters.add(new CAServerParameter("question_id", questionId));
                    parameters.add(new CAServerParameter("user_response", feedback + ""));
                    parameters.add(new CAServerParameter("support_team", "true"));

                    String responseStr = CAServerInterface.callPremiumActionSync(this, "storeUserFeedback", parameters);
                    JSONObject jsonObject = new JSONObject(responseStr);
                    if(jsonObject.has("success")) {
                        // The flag is saved only after a success reply, so a failed send is tried
                        // again on the next call.
                        response.data.put("isFeedbackSubmitted", true);
                        ChatTeacher.update(null, response);
                    }
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }
    }

    public final void showChatNotification(int id, String title, String text, ChatTeacher chatTeacher) {
        // Html.fromHtml turns markup into plain text for the notification; for example,
        // "<b>Hi</b>" becomes "Hi".
        title = Html.fromHtml(title).toString();
        text = Html.fromHtml(text).toString();
        Intent callNotificationIntent = new Intent(this, CAChatWithTeachers.class);
        try{
            // The stored session data decides where a tap leads, and the chat screen is the
            // default. With the default "{}", getBoolean throws because session_active is missing,
            // and the catch keeps the chat screen intent.
            String sessionActiveDataPref  		= Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}");
            JSONObject sessionActiveDataObj = new JSONObject(sessionActiveDataPref);
            boolean isSessionActive = sessionActiveDataObj.getBoolean("session_active");
            String preTeacherId = sessionActiveDataObj.optString("teacher_id");
            String teacherEmail = sessionActiveDataObj.optString("teacher_email");
            String teacherName = sessionActiveDataObj.optString("name", "Test");
            String avatar = sessionActiveDataObj.optString("avatar", "avatar_myfn");
            int session_id = sessionActiveDataObj.optInt("session_id");

            String videoId = sessionActiveDataObj.optString("videoId");

            String meetingId = sessionActiveDataObj.optString("meetingId");
            String accessToken = sessionActiveDataObj.optString("token");
            // A non-empty meetingId switches the tap target to the deep-link handler, with a
            // live-class URL built from that id.
            if(CAUtility.isValidString(meetingId)) {
                //create deeplink using meeting id
                callNotificationIntent = new Intent(this, NewDeeplinkUtility.class);
                String url = "https://learning.example/liveclass/" + meetingId;
                callNotificationIntent.putExtra("isCalledFromApp", "true");
                callNotificationIntent.putExtra("url", url);
            }
        } catch (Exception e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        // Added to whichever intent was chosen, so the opened screen can tell it was launched from
        // a notification.
        callNotificationIntent.putExtra("callFromNotification", true);

        // The back stack is built from the parents declared for CAChatWithTeachers.
        // FLAG_CANCEL_CURRENT cancels an earlier pending intent with the same request code, so the
        // new extras take effect.
        PendingIntent pendingIntent = TaskStackBuilder.create(this).addParentStack(CAChatWithTeachers.class).addNextIntent(callNotificationIntent).getPendingIntent(id, PendingIntent.FLAG_CANCEL_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder notBuilder;
        notBuilder = new NotificationCompat.Builder(this, "Other")
                .setContentTitle(title)
                .setContentText(text)
                .setColor(ContextCompat.getColor(this,R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setLights(Color.GREEN, 1000, 1000);
        // Priority is set only on Jelly Bean or later.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        notBuilder.setAutoCancel(true);
        // The sound is the raw not2 resource, addressed through an android.resource URI built from
        // the package name.
        notBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.not2));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification is posted only to a registered channel, so the channel is
        // registered before posting because the builder targets the Other channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            NotificationChannel notificationChannel = CAUtility.notificationChannel("Other", "Other","Hello english helpline");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Posting with the shared id replaces any earlier notification from this handler that is
        // still showing.
        notificationManager.notify(id, notBuilder.build());
    }
}
