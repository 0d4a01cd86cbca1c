/*
 * Runs background work for the student side of a paid chat. The Intent's "ACTION" extra picks one
 * of three jobs: ask the server for an availability notice, upload pending yes/no feedback on chat
 * questions, or handle a server push. A push is then split by "sub_type". An availability notice
 * or a coin refund posts a notification and a local "CHAT_AVAILABLE" broadcast. A teacher reply is
 * stored through ChatStudent and announced by an ordered "REPLY_AVAILABLE" broadcast that may end
 * in a notification; a non-text reply is also handed to CAChatStudentDownloader. Work enters
 * through enqueueWork and runs in onHandleWork, with parseMessageText and showNotification serving
 * the reply path.
 */
package com.SyleNex.student;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.SyleNex.database.entity.ChatStudent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.teachers.VideoChatWithTeachers;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JobIntentService subclass, so onHandleWork runs one queued Intent at a time on a background
 * thread, and the blocking server calls below are made there.
 */
public class CAChatStudentMessageHandler  extends CAJobIntentService {
    /**
     * Key for a parcelable ChatStudent; when present, submitFeedback handles only that row instead
     * of the list from ChatStudent.get(null).
     */
    public static final String EXTRA_CHAT_STUDENT = "CHAT_STUDENT";

    /**
     * Key whose value is one of the three STUDENT_ACTION_* constants below; onHandleWork does
     * nothing for an Intent without it.
     */
    public static final String STUDENT_EXTRA_ACTION = "ACTION";


    /**
     * Key read only for STUDENT_ACTION_SERVER_RESPONSE, whose value is one of the three
     * STUDENT_SUBTYPE_* constants.
     */
    public static final String EXTRA_STUDENT_SUB_TYPE = "sub_type";
    public static final String STUDENT_SUBTYPE_REPLY = "reply";
    public static final String STUDENT_SUBTYPE_CHAT_AVAILABLE = "notify_availability";
    public static final String STUDENT_SUBTYPE_REFUND = "refund";
    public static final String STUDENT_ACTION_SEND_NOTIFY_ME = "SEND_NOTIFY_ME";
    public static final String STUDENT_ACTION_SEND_FEEDBACK = "SEND_FEEDBACK";
    public static final String STUDENT_ACTION_SERVER_RESPONSE = "SERVER_RESPONSE";

    /**
     * Every notification posted here uses this id, so a new one replaces the previous one. The
     * same number is also the request code of its PendingIntent.
     */
    public static final int STUDENT_NOTIFICATION_ID_AVAILABLE = 98277;

    /**
     * The job id 1051 must stay the same for every enqueue of this class. Any exception from
     * enqueueing is printed only in debug mode and otherwise ignored, so the caller gets no
     * signal.
     */
    public static void enqueueWork(Context context, Intent i) {
        try {
            JobIntentService.enqueueWork(context, CAChatStudentMessageHandler.class, 1051, i);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }
    /**
     * Joins the trimmed "text" fields of a JSON array of objects with single spaces. For example,
     * [{"text":" Hi "},{"text":"there"}] gives "Hi there". An empty element still adds its
     * separator, so "a", "", "b" gives "a  b". An invalid or empty input string gives "".
     */
    public final String parseMessageText(String messageString) {
        String message = "";
        if (CAUtility.isValidString(messageString)) {
            try {
                StringBuffer messageBuffer = new StringBuffer();
                JSONArray messageArray = new JSONArray(messageString);
                for (int i = 0; i < messageArray.length(); i++) {
                    JSONObject element = messageArray.optJSONObject(i);
                    String text = element.optString("text");
                    if (text != null)
                        text = text.trim();

                    // The separator is added only after the first element, so the result never
                    // starts with a space; the final trim removes a trailing one.
                    if (messageBuffer.length() > 0)
                        messageBuffer.append(" ");

                    messageBuffer.append(text);
                }

                message = messageBuffer.toString();
                message = message.trim();

            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
                // On a parse failure the raw input is returned unchanged
                message = messageString;
            }
        }

        return message;
    }




    /**
     * Uploads the feedback answer stored in each chat row's data and marks the row so it is not
     * sent again.
     */
    public final void submitFeedback(Intent intent) throws JSONException {
        ArrayList<ChatStudent> chatStudentList = new ArrayList<ChatStudent>();

        if (intent.hasExtra(EXTRA_CHAT_STUDENT)) {
            chatStudentList.add((ChatStudent) intent.getParcelableExtra(EXTRA_CHAT_STUDENT));
        } else {
            // With no single row in the Intent, every row returned by this lookup is checked.
            chatStudentList = ChatStudent.get(null);
        }


        for (int i = 0; i < chatStudentList.size(); i++) {
            ChatStudent chatStudent = chatStudentList.get(i);

            try {
                // A row is skipped if it has no answer yet or already carries the submitted
                // marker, so repeated runs send each answer at most once.
                if (!chatStudent.data.has("feedback") || chatStudent.data.has("isFeedbackSubmitted"))
                    continue;

                boolean feedback = chatStudent.data.getBoolean("feedback");
                String questionId = chatStudent.data.getString("question_id");

                ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
                nameValuePairs.add(new CAServerParameter("question_id", questionId));
                // The boolean answer is sent as the string "true" or "false".
                nameValuePairs.add(new CAServerParameter("user_response", "" + feedback));
                nameValuePairs.add(new CAServerParameter("support_team", "true"));

                String response = CAServerInterface.callPremiumActionSync(this, "storeUserFeedback", nameValuePairs);
                JSONObject jsonObjectResponse = new JSONObject(response);
                // The marker is written only when the reply has a "success" key. Other replies
                // leave the row unmarked, so a later run sends it again.
                if (jsonObjectResponse.has("success")) {
                    chatStudent.data.put("isFeedbackSubmitted", true);
                    ChatStudent.update(null, chatStudent);
                }

            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Registers for an availability notice and records the outcome in
     * CHAT_PREMIUM_NOTIFY_AVAIL_ERROR: false only on a "success" reply, true on any other reply or
     * exception.
     */
    public final void sendNotifyMeRequest() {
        ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
        nameValuePairs.add(new CAServerParameter("server_status", "true"));
        // The stored registration id is sent, or "NA" if none has been saved.
        nameValuePairs.add(new CAServerParameter("gcmId", Preferences.get(CAChatStudentMessageHandler.this, "GCM_REG_ID", "NA")));
        nameValuePairs.add(new CAServerParameter("language", Defaults.getInstance(CAChatStudentMessageHandler.this).fromLanguage));
        try {
            String response = CAServerInterface.callPremiumActionSync(CAChatStudentMessageHandler.this, "notifyMeAvailability", nameValuePairs);
            JSONObject jsonObjectResponse = new JSONObject(response);
            if (jsonObjectResponse.has("success")) {
                Preferences.put(CAChatStudentMessageHandler.this, "CHAT_PREMIUM_NOTIFY_AVAIL_ERROR", false);
            } else {
                Preferences.put(CAChatStudentMessageHandler.this, "CHAT_PREMIUM_NOTIFY_AVAIL_ERROR", true);
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
            Preferences.put(CAChatStudentMessageHandler.this, "CHAT_PREMIUM_NOTIFY_AVAIL_ERROR", true);
        }

    }



    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d("StudentReply", "onHandleIntent:  student ");
        if (intent != null && intent.hasExtra(STUDENT_EXTRA_ACTION)) {
            try {
                Log.d("StudentReply", "onHandleIntent:  student  va; "+intent.getStringExtra(STUDENT_EXTRA_ACTION));
                if (intent.getStringExtra(STUDENT_EXTRA_ACTION).equals(STUDENT_ACTION_SEND_NOTIFY_ME)) {
                    sendNotifyMeRequest();
                } else if (intent.getStringExtra(STUDENT_EXTRA_ACTION).equals(STUDENT_ACTION_SEND_FEEDBACK)) {
                    submitFeedback(intent);
                } else if (intent.getStringExtra(STUDENT_EXTRA_ACTION).equals(STUDENT_ACTION_SERVER_RESPONSE)) {
                    // If the sub_type extra is missing, this call throws, and the outer catch ends
                    // the job with no effect.
                    if (intent.getStringExtra(EXTRA_STUDENT_SUB_TYPE).equals(STUDENT_SUBTYPE_CHAT_AVAILABLE)) {
                        showNotification(STUDENT_NOTIFICATION_ID_AVAILABLE, getString(R.string.app_name_final), getString(R.string.chat_premium_avail_notif_message), null);

                        Intent localIntent = new Intent("CHAT_AVAILABLE");
                        LocalBroadcastManager.getInstance(CAChatStudentMessageHandler.this).sendBroadcast(localIntent);
                    } else if (intent.getStringExtra(EXTRA_STUDENT_SUB_TYPE).equals(STUDENT_SUBTYPE_REFUND)) {
                        // The refund payload needs "question_id" and an integer "coins".
                        // String.valueOf accepts the id whether the JSON holds it as a number or a
                        // string.
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("data"));

                        DatabaseInterface dbInterface = new DatabaseInterface(this);
                        // The coins are credited to the current user under CHAT_PREMIUM_REFUND
                        // before the notification appears.
                        dbInterface.updateUserCoins(UserEarning.getUserId(this), UserEarning.EarnedVia.CHAT_PREMIUM_REFUND, String.valueOf(jsonObject.get("question_id")), jsonObject.getInt("coins"));

                        showNotification(STUDENT_NOTIFICATION_ID_AVAILABLE, getString(R.string.app_name_final), getString(R.string.chat_premium_refund_message), null);

                        Intent localIntent = new Intent("CHAT_AVAILABLE");
                        LocalBroadcastManager.getInstance(CAChatStudentMessageHandler.this).sendBroadcast(localIntent);
                    } else if (intent.getStringExtra(EXTRA_STUDENT_SUB_TYPE).equals(STUDENT_SUBTYPE_REPLY)) {
                        Log.d("StudentReply", "intet condition");
                        CAUtility.playAssetSound(getApplicationContext(), "tap-low");

                        // The "id" extra is the sender's timestamp and must be a decimal long;
                        // otherwise parseLong throws and the reply is dropped by the outer catch.
                        long senderTimestamp = Long.parseLong(intent.getStringExtra("id"));
                        final JSONObject data = new JSONObject(intent.getStringExtra("data"));
                        Log.d("StudentReply", "intet condition data "+data);

                        int sessionId = intent.getIntExtra("session_id", 1475491158);
                        String senderId = intent.getStringExtra("senderHelloCode");
                        Log.d("StudentReply", "intet condition session_id "+sessionId+" ; "+senderId+" ; "+senderTimestamp);

                        long receiverTimestamp = System.currentTimeMillis();
                        // The row is stored with the receive time. The rest of this branch runs
                        // only for a positive timestamp and when the update reports success.
                        if (senderTimestamp > 0 && ChatStudent.update(null, sessionId, senderTimestamp, senderId, 1, data, receiverTimestamp, true, 0)) {
                            Log.d("StudentReply", "Insidd econ ");
                            final ChatStudent chat = ChatStudent.get(null, sessionId, senderTimestamp);
                            Log.d("StudentReply", "Insidd econ caht is  "+chat);

                            Intent replyIntent = new Intent("REPLY_AVAILABLE");
                            // The final receiver given here runs after every other receiver. An
                            // earlier receiver that sets "showMessage" in the result extras stops
                            // the notification; with no such receiver the flag stays false and the
                            // notification is posted.
                            getApplicationContext().sendOrderedBroadcast(replyIntent, null, new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    Bundle bundle = getResultExtras(true);
                                    boolean showMessage = bundle.getBoolean("showMessage", false);

                                    if (!showMessage) {
                                        // Teacher has sent the message.
                                        String type = data.optString("type");
                                        // The text type shows the parsed message, the image type a
                                        // photo notice, and any other type an audio notice.
                                        String senderMessage = "text".equalsIgnoreCase(type) ? "Teacher : " + parseMessageText(data.optString("text")) : "image".equalsIgnoreCase(type) ? "Teacher : " + "New photo message" : "Teacher : " + "New audio message";

                                        showNotification(STUDENT_NOTIFICATION_ID_AVAILABLE, getString(R.string.app_name_final) + " teacher message", senderMessage, chat);
                                    }
                                }
                            }, null, -1, null, null);

                            // This check runs right after the broadcast is sent, without waiting
                            // for it, so the download can start before the notification appears.
                            if (!chat.data.getString("type").equals("text")) {
                                // A row already marked "downloading" is not queued again, which
                                // avoids a second download of the same file.
                                if (chat.data.has("uploadStatus") && chat.data.getString("uploadStatus").equals("downloading")) {
                                    Log.d("StudentReply", "22");
                                } else {
                                    // need to download the file.
                                    Log.d("StudentReply", "23");
                                    Intent currentIntent = new Intent();
                                    currentIntent.putExtra("chat", chat);
                                    currentIntent.putExtra("chatFilePath", chat.data.getString("filePath"));
                                    CAChatStudentDownloader.enqueueWork(getApplicationContext(), currentIntent);
                                }
                            }

                        }
                    }
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }

    }



    /**
     * Both title and text are treated as HTML and reduced to plain text before display.
     */
    public final void showNotification(int notificationId, String title, String text, ChatStudent chatStudent) {
        title = Html.fromHtml(title).toString();
        text = Html.fromHtml(text).toString();

        Log.d("AceptSession", "Called 2 ");

        // The chat screen is the default target. It is replaced by the video chat screen when the
        // saved session data has a non-empty "videoId".
        Intent notifyIntent = new Intent(this, CAChatWithStudent.class);
        try {

            // With no saved session the default "{}" has no "session_active", so getBoolean
            // throws. The catch then skips every session extra, and the Intent keeps only the two
            // flags set after the block.
            JSONObject activeStusobj =new JSONObject(Preferences.get(getApplicationContext(),"STUDENT_CHAT_SESSION_ACTIVE_DATA","{}"));
            boolean session_active =  activeStusobj.getBoolean("session_active");
            String studentHelloCode = activeStusobj.optString("studentHelloCode");
            String videoId = activeStusobj.optString("videoId");
            if(CAUtility.isValidString(videoId)) {
                notifyIntent = new Intent(this, VideoChatWithTeachers.class);
            }
            notifyIntent.putExtra("isStudent", true);

            String currentStudent = Preferences.get(getApplicationContext(), "USER_HELLO_CODE","");
            // If the saved code is the current user's own, the learner's code is used instead, so
            // "studentId" always names the other side of the session.
            if(studentHelloCode.equals(currentStudent)){
                studentHelloCode = activeStusobj.optString("learnerHelloCode");
            }
            String studentName = activeStusobj.optString("name","Test");
            String studentAvatar = activeStusobj.optString("avatar","avatar_myfn");
            int sessionId = activeStusobj.optInt("session_id");

            notifyIntent.putExtra("studentId", studentHelloCode);
            notifyIntent.putExtra("sessionId", sessionId);
            notifyIntent.putExtra("avatar", studentAvatar);
            notifyIntent.putExtra("name", studentName);
            // An inactive saved session opens the screen as an old session.
            notifyIntent.putExtra("isOldSession", !session_active);

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
        notifyIntent.putExtra("callFromNotification", true);
        // Set again here because an exception thrown before the earlier put skips it.
        notifyIntent.putExtra("isStudent", true);


        // The back stack is built from VideoChatWithTeachers' declared parents whichever screen is
        // the target. FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request
        // code, so tapping opens the extras built in this call.
        PendingIntent resultPendingIntent =
                TaskStackBuilder.create(this)
                        .addParentStack(VideoChatWithTeachers.class)
                        .addNextIntent(notifyIntent)
                        .getPendingIntent(notificationId, PendingIntent.FLAG_CANCEL_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder builder;

        builder = new NotificationCompat.Builder(this, "Other")
                .setContentTitle(title)
                .setContentText(text)
                .setColor(ContextCompat.getColor(CAChatStudentMessageHandler.this, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setLights(Color.GREEN, 1000, 1000);

        // High priority lets the alert appear as a heads-up on versions that read builder
        // priority. Newer versions take importance from the channel instead.
        if (Build.VERSION.SDK_INT >= 16) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        builder.setAutoCancel(true);

        String url = "android.resource://" + this.getPackageName() + "/2131755024";
        builder.setSound(Uri.parse(url));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);

        // The "Other" channel must exist before notify on Android 8 and later. Creating it again
        // on each call is allowed by the platform.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(CAUtility.notificationChannel("Other",
                    "Other", "Hello english helpline"));
        }
        notificationManager.notify(notificationId, builder.build());
    }
}
