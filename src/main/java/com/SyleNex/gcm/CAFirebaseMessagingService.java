/*
 * Turns incoming push messages and token changes into app actions. onMessageReceived copies the
 * data payload into a Bundle and hands it to dispatchMessage, which picks a route by the "type"
 * key. Most types are queued to a job service or sent as a broadcast, a few are handled in this
 * class, and untyped messages become a helpline notification through showFirstNotification plus a
 * hand-off to CAChatNotificationService. State shared across calls lives in Preferences: the
 * stored token, subscribed topics, subscription flags, pending payments and the ids of the last 50
 * shown notifications. onNewToken stores a changed token and, when online, triggers registration
 * and topic resubscription.
 */
package com.SyleNex.gcm;

import android.annotation.TargetApi;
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
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.SyleNex.Forum.ForumNotificationService;
import com.SyleNex.chat.general.CAChatGeneral;
import com.SyleNex.chat.premium.CAChatPremiumMessageHandler;
import com.SyleNex.chat.support.CAChatNotificationService;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.chat.support.CAChatWithSupportLauncher;
import com.SyleNex.chat.support.PullNotificationService;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.Events;
import com.SyleNex.common.preferences.PreferenceService;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.course.advanced.list.CertifiedTestGCMResponse;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.StudentSessionInfo;
import com.SyleNex.database.entity.TranslationDB;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.WordDeck;
import com.SyleNex.friends.FriendGCMResponse;
import com.SyleNex.japanese.english.FetchHWFromServerService;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.live.CAChatService;
import com.SyleNex.login.RegistrationBroadcast;
import com.SyleNex.practice.articemeaning.ArticleDownloadFromGCMService;
import com.SyleNex.practice.articemeaning.ArticleDownloadService;
import com.SyleNex.practice.newsarticlemeaning.NewsArticleDownloadFromGCMService;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.proMode.CAProFeaturesList;
import com.SyleNex.referral.tracking.ReferralAcceptReceiver;
import com.SyleNex.settings.test.ResultUploadService;
import com.SyleNex.student.CAChatStudentMessageHandler;
import com.SyleNex.student.CAStudentAcceptDeclineSession;
import com.SyleNex.student.TalkToAStudentActivity;
import com.SyleNex.teachers.CAChatTeacherMessageHandler;
import com.SyleNex.teachers.CATeacherSessionNotificationService;
import com.SyleNex.teachers.VideoChatWithTeachers;
import com.SyleNex.user.progress.ProgressDataReceiver;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives FCM messages and token updates and routes them to the matching handlers of the app.
 */
public class CAFirebaseMessagingService extends FirebaseMessagingService {

    public static final String HOMEWORK_REMINDER = "Homework Reminder";
    /**
     * Channel id that handlePaymentResponse registers on Android O and above, shown to the user
     * under the name "App Channel".
     */
    public static final String DEFAULT_CHANNEL = "Helpline";
    /**
     * Used as channel id, name and description for the verified translation and grammar
     * notification, and as the channel id given to its builder.
     */
    public static final String OTHER_CHANNEL = "Other";
    public static final int VOICE_NOTIFICATION_ID = 240718;

    /**
     * Shows a notification for tip of the day, word of the day and multiplayer challenge messages.
     *
     * @param context context used to build the notification.
     * @param extras data received from server.
     * @return true if the message was handled here.
     */
    public static boolean showFirstNotification(Context context, Bundle extras) {
        // A null Bundle means there is nothing to show, so the caller is told the message was not
        // handled and does not record its id as shown.
        if(extras == null) {
            return false;
        }

        // The id falls back to "-1" so that Long.parseLong below still gets a number; a
        // non-numeric id throws there, lands in the outer catch, is reported there and makes the
        // method return false.
        String senderId = extras.getString("id", "-1");
        String broadcast_type = extras.getString("broadcast_type", "other");
        // Bundles built in onMessageReceived hold only strings, so getBoolean reads false for them
        // and their analytics mode is "online"; only callers that store a real boolean under this
        // key get "pull".
        boolean isPullNotification = extras.getBoolean("isPullNotification", false);
        try {
            // The "message" extra must hold a JSON object string; a missing or malformed value
            // throws JSONException, which the outer catch handles.
            JSONObject message = new JSONObject(extras.getString("message"));
            String notificationMessage = null;
            String notificationTitle = null;
            String contentType = message.optString("ct", "regular");
            // Both word-of-the-day variants are folded into one content type, so the open-chat
            // check, the category, the channel and the default title all treat them as
            // question_choose_4.
            if ("wod".equalsIgnoreCase(contentType) || "wod_example".equalsIgnoreCase(contentType)) {
                contentType = "question_choose_4";
            }

            // When the general chat screen is open, not stopped, and showing this same content
            // type, the message counts as handled without posting anything, so the caller still
            // records its id as shown.
            if(CAChatGeneral.getChatWindow() != null && CAChatGeneral.getChatFragment().type.equalsIgnoreCase(contentType) && !CAChatGeneral.getChatWindow().isStopped) {
                return true;
            }

            // Only these content types produce a notification here; any other type skips the block
            // and the method returns false, leaving the message to the chat notification service
            // that the caller queues afterwards.
            if ("thematic".equalsIgnoreCase(contentType) || "question_choose_4".equalsIgnoreCase(contentType) || "wod".equalsIgnoreCase(contentType) || "wod_example".equalsIgnoreCase(contentType) || "multiplayer_challenge".equalsIgnoreCase(contentType)) {
                // notifId serves as the notification id, the PendingIntent request code and the
                // group key; messages sharing it replace one another, and without it every message
                // uses 2000.
                int notificationId = message.optInt("notifId", 2000);

                // An analytics failure is logged and ignored so it cannot stop the notification
                // from being shown.
                try {
                    FirebaseAnalytics firebaseAnalytics = Events.getFirebaseAnalyticsInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("notifId", senderId);
                    bundle.putString("notificationMode", (isPullNotification ? "pull" : "online"));
                    bundle.putString("notificationType", broadcast_type);
                    firebaseAnalytics.logEvent("HelplineMessageShown", bundle);
                }
                catch (Exception e) {
                    CAUtility.printStackTrace(e);
                }



                // nt and nm are the server's title and body text; empty or invalid values are
                // replaced by string resources a few lines below.
                notificationTitle = message.optString("nt", "");
                notificationMessage = message.optString("nm", "");
                // defaultTitle is the fallback for the category title, the channel id handed to
                // the builder, and the name and description passed when the channel is created on
                // Android O.
                String defaultTitle = context.getString(R.string.english_teacher);

                if("thematic".equalsIgnoreCase(contentType)) {
                    defaultTitle = "Tip of the day";
                } else if("question_choose_4".equalsIgnoreCase(contentType) || "wod_example".equalsIgnoreCase(contentType) || "wod".equalsIgnoreCase(contentType)) {
                    defaultTitle = "Word of the day";
                }

                // "cn" only changes the category title sent to the chat launcher; defaultTitle,
                // which the builder and the channel use, stays as chosen above.
                String title = message.optString("cn", defaultTitle);
                // One timestamp is shared by whichever intent is built, so the opened screen
                // receives the time the notification was posted.
                long timestamp = System.currentTimeMillis();

                if(!CAUtility.isValidString(notificationMessage)) {
                    notificationMessage = context.getString(R.string.notification_chat_message);
                }

                if(!CAUtility.isValidString(notificationTitle)) {
                    notificationTitle = context.getString(R.string.app_name_final);
                }

                String deeplink = "";
                // A deep link is used only when launchType is exactly "1"; otherwise the
                // notification opens the helpline chat even if deepLink is present.
                if("1".equalsIgnoreCase(message.optString("launchType", "0"))) {
                    deeplink = message.optString("deepLink", "");
                }
                PendingIntent pendingIntent;
                // Both branches pass the same tracking extras (user id, timestamp, numeric id,
                // mode and type); they differ in the target activity, its parent stack and the
                // launcher-only category, image and source extras.
                if(CAUtility.isValidString(deeplink)) {
                    Intent notifyIntent = new Intent(context, NewDeeplinkUtility.class);
                    notifyIntent.putExtra("isCalledFromApp", "true");
                    notifyIntent.putExtra("url", deeplink);
                    notifyIntent.putExtra("isCallFromNotification", true);
                    notifyIntent.putExtra("Email", UserEarning.getUserId(context));
                    notifyIntent.putExtra("TimeStamp", timestamp);
                    notifyIntent.putExtra("Id", Long.parseLong(senderId));
                    notifyIntent.putExtra("notificationMode", "online");
                    notifyIntent.putExtra("notificationType", broadcast_type);
                    // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request
                    // code, so a tap always carries the extras of the newest message for that
                    // notifId.
                    pendingIntent = TaskStackBuilder.create(context)
                            .addParentStack(NewDeeplinkUtility.class)
                            .addNextIntent(notifyIntent)
                            .getPendingIntent(notificationId,
                                    PendingIntent.FLAG_CANCEL_CURRENT);
                }
                else {
                    Intent notifyIntent = new Intent(context, CAChatWithSupportLauncher.class);
                    // The launcher receives a category built from this message, pairing the
                    // resolved title with the content type, so it can open the matching chat
                    // thread.
                    HelplineCategory category = new HelplineCategory();
                    category.categoryTitle = title;
                    category.categoryName = contentType;
                    notifyIntent.putExtra("category", category);
                    notifyIntent.putExtra("circleImage", "english_teacher");
                    notifyIntent.putExtra("Email", UserEarning.getUserId(context));
                    notifyIntent.putExtra("TimeStamp", timestamp);
                    notifyIntent.putExtra("Id", Long.parseLong(senderId));
                    notifyIntent.putExtra("EXTRA_SOURCE", CAChatNotificationService.class.getSimpleName());
                    notifyIntent.putExtra("notificationMode", "online");
                    notifyIntent.putExtra("notificationType", broadcast_type);
                    pendingIntent = TaskStackBuilder.create(context)
                            .addParentStack(CAChatWithSupport.class)
                            .addNextIntent(notifyIntent)
                            .getPendingIntent(notificationId,
                                    PendingIntent.FLAG_CANCEL_CURRENT);
                }

                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, defaultTitle)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationMessage)
                        .setColor(ContextCompat.getColor(context, R.color.ca_red_darker_10))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(bitmap)
                        .setContentIntent(pendingIntent)
                        .setLights(Color.GREEN, 1000, 1000);

                // Auto-cancel removes the notification from the shade once it is tapped.
                notificationBuilder.setAutoCancel(true);

                // Priority mapping: "max" gives PRIORITY_MAX, "high" gives HIGH, "normal" gives
                // DEFAULT and "low" gives LOW; a missing field, an unknown word such as "urgent",
                // or an error reading it all fall back to maximum priority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    String priority = null;
                    try {
                        if (message.has("priority")) {
                            priority = message.getString("priority");
                        }

                        if (priority != null) {
                            if ("max".equalsIgnoreCase(priority)) {
                                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                            }
                            else if ("high".equalsIgnoreCase(priority)) {
                                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                            }
                            else if ("normal".equalsIgnoreCase(priority)) {
                                notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                            }
                            else if ("low".equalsIgnoreCase(priority)) {
                                notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
                            }
                            else {
                                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                            }
                        } else {
                            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                        }
                    }
                    catch(Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                        notificationBuilder.setPriority(Notification.PRIORITY_MAX);

                    }
                }

                // On Nougat and above each notification is put in a group named after its own id
                // and is not a summary, so notifications with different notifIds sit in different
                // groups.
                if (CAUtility.isNougat()) {
                    notificationBuilder.setGroup(notificationId + "");
                    notificationBuilder.setGroupSummary(false);
                }

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Notification channels exist only from Android O; creating a channel that already
                // exists does not duplicate it, so this runs for every message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = CAUtility.notificationChannel(contentType, defaultTitle, defaultTitle);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // Reusing notificationId means a later message with the same notifId replaces this
                // one in the shade instead of adding a second entry.
                notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());

                return true;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }

            // Any failure while parsing or building the notification is reported through
            // notificationProcessEvent with code 5000, and the method then falls through to return
            // false.
            CAChatGeneral.notificationProcessEvent(senderId, broadcast_type, 5000, false, isPullNotification);
        }

        // Reached for content types outside the list above and after a caught failure; the caller
        // then leaves the id unrecorded.
        return false;
    }

    /**
     * Builds a platform Notification for Android O and above, which is why the method targets API
     * 26: the two-argument Notification.Builder constructor that takes a channel id exists only
     * from that level. The channel id is "default", the notification closes when tapped, and the
     * extras Bundle is attached so the posted notification carries the raw message data.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public Notification buildNotification(String title, String messageBody, PendingIntent pendingIntent, Bundle extras) {
        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), "default")
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red_darker_10))
                .setContentTitle(title)
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .setExtras(extras)
                .setAutoCancel(true);
        return notificationBuilder.build();
    }

    /**
     * Handles a payment result push. When msg.success equals "success", it sets the local
     * subscription flags and expiry dates for the bought product, removes that product from the
     * PENDING_PAYMENT object and stores the payment id; in every case it then posts notification
     * 1005 with the server's title and text. Any exception, including a missing message, is
     * swallowed after optional logging.
     */
    public final void handlePaymentResponse(Bundle extras) {
        try {
            JSONObject jsonObject = new JSONObject(extras.getString("message"));
            // msg holds the result fields; when it is missing or not an object it is null, the
            // preference updates are skipped, and the notification below is still posted.
            JSONObject msg = jsonObject.optJSONObject("msg");
            String title = jsonObject.optString("nt");
            String message = jsonObject.optString("nm");
            String deeplink = jsonObject.optString("link");

            // Only the literal "success" in the success field unlocks the flags; any other value
            // is treated as unpaid.
            if (msg != null && msg.has("success") && "success".equalsIgnoreCase(msg.optString("success"))) {
                String productName = msg.optString("product");
                // Each product name sets its own group of flags; names are compared
                // case-insensitively, and since the names differ, at most one of these blocks
                // matches a given product.
                if ("HelloEnglishPro".equalsIgnoreCase(productName)) {
                    Preferences.put(getApplicationContext(), "IS_PRO_USER", true);
                    if (msg.has("validTillPro")) {
                        String validTill = msg.getString("validTillPro");
                        Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", validTill);
                    }
                }

                if ("HelloEnglishJobsPro".equalsIgnoreCase(productName)) {
                    Preferences.put(getApplicationContext(), "IS_PRO_USER", true);
                    if (msg.has("validTillJobsPro")) {
                        String validTill = msg.getString("validTillJobsPro");
                        Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", validTill);
                    }
                }

                // This tier turns on both the pro and the gold flag and stores its own expiry date
                // under GOLD_USER_VALID_TILL.
                if ("HelloEnglishGold".equalsIgnoreCase(productName)) {
                    Preferences.put(getApplicationContext(), "IS_PRO_USER", true);
                    Preferences.put(getApplicationContext(), "IS_GOLD_USER", true);
                    if (msg.has("validTillGold")) {
                        String validTill = msg.getString("validTillGold");
                        Preferences.put(getApplicationContext(), "GOLD_USER_VALID_TILL", validTill);
                        if (!Preferences.get(getApplicationContext(), "IS_PRO_USER", false)) {
                            Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", validTill);
                        }
                    }
                }

                // This tier also grants pro, and copies its expiry into PRO_USER_VALID_TILL only
                // when the user was not already pro, so an existing pro expiry is kept.
                if ("HelloEnglishPlatinum".equalsIgnoreCase(productName)) {
                    Preferences.put(getApplicationContext(), "IS_PLATINUM_USER", true);
                    if (msg.has("validTillPlatinum")) {
                        String validTill = msg.getString("validTillPlatinum");
                        Preferences.put(getApplicationContext(), "PLATINUM_USER_VALID_TILL", validTill);
                        if (!Preferences.get(getApplicationContext(), "IS_PRO_USER", false)) {
                            Preferences.put(getApplicationContext(), "IS_PRO_USER", true);
                            Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", validTill);
                        }
                    }
                }


                // PENDING_PAYMENT is a JSON object keyed by product name; removing the paid
                // product leaves other pending purchases in place, and an empty value is skipped
                // rather than parsed.
                String paymentDetails = Preferences.get(getApplicationContext(), "PENDING_PAYMENT", "");
                if (CAUtility.isValidString(paymentDetails)) {
                    JSONObject tempPaymentObj = new JSONObject(paymentDetails);
                    tempPaymentObj.remove(productName);
                    Preferences.put(getApplicationContext(), "PENDING_PAYMENT", tempPaymentObj.toString());
                }

                // Stored even when the server sent no paymentId, because optString then returns an
                // empty string.
                String id = msg.optString("paymentId");
                Preferences.put(getApplicationContext(), "PAYMENT_ID", id);
            }

            PendingIntent pendingIntent = null;
            // A non-empty link opens the deep link handler; otherwise the tap opens one of two
            // feature screens chosen by PRO_PURCHASE_SCREEN_TYPE, where the default "2" selects
            // CAProFeatureListNew.
            if (CAUtility.isValidString(deeplink)) {
                Intent notifyIntent = new Intent(getApplicationContext(), NewDeeplinkUtility.class);
                notifyIntent.putExtra("isCalledFromApp", "true");
                notifyIntent.putExtra("url", deeplink);
                // Request code and notification id are both 1005, so a newer payment message
                // replaces the older notification and its PendingIntent.
                pendingIntent = TaskStackBuilder.create(getApplicationContext())
                        .addParentStack(NewDeeplinkUtility.class)
                        .addNextIntent(notifyIntent)
                        .getPendingIntent(1005,
                                PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                Intent notifyIntent = new Intent(getApplicationContext(), CAProFeaturesList.class);
                if ("2".equalsIgnoreCase(Preferences.get(getApplicationContext(), "PRO_PURCHASE_SCREEN_TYPE", "2"))) {
                    notifyIntent = new Intent(getApplicationContext(), CAProFeatureListNew.class);
                }
                pendingIntent = TaskStackBuilder.create(getApplicationContext())
                        .addParentStack(CAChatWithSupport.class)
                        .addNextIntent(notifyIntent)
                        .getPendingIntent(1005,
                                PendingIntent.FLAG_CANCEL_CURRENT);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Android O and above needs a registered channel and the platform builder in
            // buildNotification; older versions use NotificationCompat without any channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "App Channel";

                android.app.NotificationChannel mChannel = new android.app.NotificationChannel(DEFAULT_CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setLightColor(Color.GREEN);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(mChannel);

                Notification notification = buildNotification(title, message, pendingIntent, extras);
                notificationManager.notify(1005, notification);
            } else {
                // The second setColor call overrides the resource color set earlier in the chain,
                // so this path shows the fixed RGB color.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red_darker_10))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setExtras(extras)
                        .setContentIntent(pendingIntent)
                        .setColor(Color.rgb(214, 10, 37));
                notificationManager.notify(1005, notificationBuilder.build());
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server whether a student chat session is active; if so, it saves the session data
     * and opens the video chat screen, and if not, marks the stored session as ended. It returns
     * at once when offline, and the server call blocks the calling thread.
     * isStudentChatSessionActive equal to 1 also writes the session into StudentSessionInfo; 0
     * skips that write.
     */
    public final void startStudentChatSession(final String student_image, final String student_name, final String studentHelloCode, final int sessionId, final int isStudentChatSessionActive) {
        CALogUtility.d("SessionFinish", "inside gcm isStudentChatSessionActive: " +isStudentChatSessionActive);
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            return;
        }


        ArrayList<CAServerParameter> params = new ArrayList<>();
        String helloCode = Preferences.get(this.getApplicationContext(), "USER_HELLO_CODE", "");
        params.add(new CAServerParameter("helloCode", helloCode));
        params.add(new CAServerParameter("student_chat", "true"));
        // The push token is sent along with the request, or "NA" when none is stored.
        params.add(new CAServerParameter("gcmId", Preferences.get(getApplicationContext(), "GCM_REG_ID", "NA")));

        // Starts as an empty JSON object, so a failed call parses to an object without "success"
        // and the method does nothing further.
        String responseString = "{}";
        try {
            responseString = CAServerInterface.callPHPActionSync(getApplicationContext(), "getActiveSessionIfAny", params);
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
        }

        // The same fallback covers an unparsable response: the empty object skips all session
        // handling.
        JSONObject responseObj = new JSONObject();
        try {
            responseObj = new JSONObject(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CALogUtility.d("SessionFinish", "responseObj is " +responseObj);
        if (responseObj.has("success")) {
            try {
                JSONObject succObj = responseObj.getJSONObject("success");
                CALogUtility.d("SessionFinish", "fcm succObj is " +succObj);
                // Only the string "true" in session_active counts as active; any other value,
                // including a missing key, takes the end-of-session branch.
                if ("true".equalsIgnoreCase(succObj.optString("session_active"))) {
                    // started a active session now
                    Preferences.put(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", succObj.toString());
                    String startTime = succObj.optString("startTime");
                    CALogUtility.d("Popup","update 1Val  "+isStudentChatSessionActive);
                    if (isStudentChatSessionActive == 1) {
                        // Only the side called with flag 1 records the session locally, with the
                        // server's start time and the status "active".
                        StudentSessionInfo.update(null, sessionId, studentHelloCode, startTime, 0,
                                "active", student_name, student_image, -1, 0, true, "");
                    }

                    CALogUtility.d("AceptSession", "Called 1 ");
                    // automatically launch the starting page
                    Intent intent = new Intent(getApplicationContext(), VideoChatWithTeachers.class);
                    intent.putExtra("studentId", studentHelloCode);
                    intent.putExtra("sessionId", sessionId);
                    intent.putExtra("avatar", student_image);
                    intent.putExtra("name", student_name);
                    // The ttl extra is fixed at 20 * 60, that is 1200, whatever the server
                    // response says.
                    intent.putExtra("ttl", 20 * 60);
                    intent.putExtra("isStudent", true);
                    // NEW_TASK is required because the activity is started from a service context
                    // rather than from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Adding the parent stack lets back navigation from the video screen go to its
                    // declared parent activity instead of leaving the app.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addNextIntentWithParentStack(intent);
                    stackBuilder.startActivities();


                } else {
                    // no more active session
                    // stop it here
                    JSONObject old = new JSONObject(Preferences.get(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", "{}"));
                    // The stored session JSON keeps its other fields with session_active set to
                    // false, and the started flag is cleared; if nothing was stored, "{}" becomes
                    // an object holding only that key.
                    old.put("session_active", false);
                    Preferences.put(getApplicationContext(), "IS_STUDENT_CHAT_SESSION_STARTED", false);
                    Preferences.put(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", old.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores a changed push token and, when online, sends the registration broadcast and
     * resubscribes to saved topics. An empty or invalid token, or one equal to the stored token,
     * changes nothing.
     */
    public final void handleTokenRefresh(String token) {
        try {
            if (CAUtility.isValidString(token)) {
                CALogUtility.i("GCMTest", "onTokenRefresh to server token = " + token);

                //Resubscribe to topics
                String regId = Preferences.get(getApplicationContext(), "GCM_REG_ID", "");
                if (CAUtility.isValidString(regId)) {
                    if (regId.equals(token)) {
                        return;
                    }
                    // The previous token is kept under OLD_GCM_REG_ID before being overwritten,
                    // and only when one was stored.
                    Preferences.put(getApplicationContext(), "OLD_GCM_REG_ID", regId);
                }
                // The delivered token is the one the registration sends (GCMServerUtilities).
                Preferences.put(getApplicationContext(), "GCM_REG_ID", token);

                // Removed before the registration broadcast below goes out, so whatever that
                // broadcast starts already sees the entry gone.
                Preferences.remove(getApplicationContext(), "GCM_REG_SAVED_ON_CA");
                // Offline, the kept token is sent by the registration that SyncService starts once
                // the device is online again (ConnectivityChangeReceiver).
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    sendBroadcast(new Intent(getApplicationContext(), RegistrationBroadcast.class)
                            .putExtra("CallFrom", "CAFirebaseInstanceIDService"));

                    try {
                        // SUBSCRIBED_TOPICS is a comma-separated list; it is cleared and each
                        // entry is then resubscribed with the false flag. An empty saved value
                        // still splits into one empty string, so subscribeToTopic is then called
                        // once with "".
                        String savedTopics = Preferences.get(getApplicationContext(), "SUBSCRIBED_TOPICS", "");
                        String[] topics = savedTopics.split(",");
                        if (topics != null && topics.length > 0) {
                            Preferences.put(getApplicationContext(), "SUBSCRIBED_TOPICS", "");
                            for (String topic : topics) {
                                CAUtility.subscribeToTopic(topic, false);
                            }
                        }
                    }
                    catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the message as a multiplayer rank message and sends it to CAChatNotificationService.
     *
     * @param extras data received from server.
     */
    public final void handleMultiplayerRank(Bundle extras) {
        Intent pushNotification = new Intent();
        try {
            JSONObject message = new JSONObject(extras.getString("message"));
            // isMultiplayerRank is added to the message JSON and written back into the same
            // Bundle; if the message is missing or not JSON, the Bundle is forwarded unchanged.
            message.put("isMultiplayerRank", true);
            extras.putString("message", message.toString());
        }
        catch(Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // The whole Bundle travels under EXTRA_REPLY_KEY, the same key the untyped path in
        // dispatchMessage uses for this service.
        pushNotification.putExtra("EXTRA_REPLY_KEY", extras);
        CAChatNotificationService.enqueueWork(getApplicationContext(), pushNotification);
    }

    /**
     * Routes one data message. Receipt is logged to analytics first; then "inAppChat" is queued to
     * CAChatService and returns, each other known type goes to its handler, and untyped messages
     * take the broadcast notification path at the end. A null Bundle is ignored.
     */
    public final void dispatchMessage(Bundle extras) {
        if(extras == null) {
            return;
        }

        String broadcast_type = extras.getString("broadcast_type", "other");

        try {
            FirebaseAnalytics firebaseAnalytics = Events.getFirebaseAnalyticsInstance();
            if(firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                // String.valueOf turns a missing id into the text "null" rather than failing.
                bundle.putString("notifId", String.valueOf(extras.getString("id")));
                bundle.putString("notificationType", broadcast_type);
                bundle.putString("notificationMode", "online");
                firebaseAnalytics.logEvent("HelplineMessageReceived_ID", bundle);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Check if message contains a data payload.
        if (!extras.isEmpty()) {
            // Only non-empty Bundles get here; type stays null when the key is absent, which later
            // selects the broadcast path.
            String type = null;
            if (extras.containsKey("type")) {
                type = extras.getString("type");
                // In-app chat messages skip the rest of the method, including the broadcast checks
                // below.
                if ("inAppChat".equalsIgnoreCase(type)) {
                    Intent pushNotification = new Intent();
                    pushNotification.putExtras(extras);

                    CAChatService.enqueueWork(getApplicationContext(), pushNotification);

                    return;
                }

                // The chain picks at most one branch; unlisted types do nothing here but still
                // reach the broadcast checks below, where a non-null type keeps them out of the
                // notification path.
                if ("multiplayer_rank".equalsIgnoreCase(type)) {
                    //Multiplayer game is over
                    handleMultiplayerRank(extras);
                } else if ("translation".equalsIgnoreCase(type) || "grammar".equalsIgnoreCase(type)) {
                    //Its a translation answer verified. Get verified answer, update db and show in Notification Bar.
                    handleTranslationCorrection(extras, type);
                } else if ("ebanx".equalsIgnoreCase(type)) {
                    //Payment result
                    handlePaymentResponse(extras);
                } else if ("DialogGameSendMessage".equals(type)) {
                    // do nothing
                } else if ("voice".equals(type)) {
                    // Hands the session id and message text to CAUtility.voiceNotification; the
                    // text defaults to an empty string.
                    CAUtility.voiceNotification(this, extras.getString("session_id"), extras.getString("message", ""));
                } else if ("ReferralAccept".equals(type)) {
                    Intent referralAcceptBroadcastIntent = new Intent(this, ReferralAcceptReceiver.class);
                    referralAcceptBroadcastIntent.putExtra("EXTRA_REPLY_KEY", extras);
                    sendBroadcast(referralAcceptBroadcastIntent);
                } else if ("CoinsExchange".equals(type)) {
                    // do nothing
                } else if ("SendUserData".equals(type)) {
                    Intent pushedProgressIntent = new Intent(this, ProgressDataReceiver.class);
                    pushedProgressIntent.putExtras(extras);
                    sendBroadcast(pushedProgressIntent);
                } else if ("unlimited_article".equals(type)) {
                    // The article download job gets an empty intent; none of the message data is
                    // passed on.
                    Intent pushNotification = new Intent();
                    ArticleDownloadService.enqueueWork(this, pushNotification);
                } else if ("news".equals(type)) {
                    //Intent to sync article
                    if (Preferences.get(this, "IS_NEWS_ENABLED", false)) {
                        // News sync runs only when IS_NEWS_ENABLED is on, and that preference
                        // defaults to off.
                        Intent pushNotification = new Intent();
                        pushNotification.putExtra("EXTRA_REPLY_KEY", extras);
                        NewsArticleDownloadFromGCMService.enqueueWork(this, pushNotification);
                    }
                } else if ("article".equals(type)) {
                    Intent pushNotification = new Intent();
                    pushNotification.putExtra("EXTRA_REPLY_KEY", extras);
                    ArticleDownloadFromGCMService.enqueueWork(this, pushNotification);
                } else if ("pref_change".equals(type)) {
                    Intent serviceIntent = new Intent();
                    // pref_change and pref_read share PreferenceService and differ only in the
                    // extra key that holds the Bundle.
                    serviceIntent.putExtra("com.SyleNex.extra.UPDATES", extras);
                    PreferenceService.enqueueWork(this, serviceIntent);
                } else if ("pref_read".equals(type)) {
                    Intent serviceIntent = new Intent();
                    serviceIntent.putExtra("com.SyleNex.extra.READS", extras);
                    PreferenceService.enqueueWork(this, serviceIntent);
                } else if ("chat_premium".equals(type)) {
                    Intent serviceIntent = new Intent();
                    // Premium, teacher and student chat handlers are all fed through enqueueWork
                    // with ACTION set to SERVER_RESPONSE.
                    serviceIntent.putExtra("ACTION", "SERVER_RESPONSE");
                    serviceIntent.putExtras(extras);
                    CAChatPremiumMessageHandler.enqueueWork(this, serviceIntent);
                } else if ("friends".equals(type)) {
                    Intent serviceIntent = new Intent();
                    serviceIntent.putExtra("EXTRA_FRIEND", extras);
                    FriendGCMResponse.enqueueWork(getApplicationContext(), serviceIntent);
                } else if ("test_data".equals(type)) {
                    Intent serviceIntent = new Intent();
                    // isAllData is set on the shared Bundle before it is attached, so the upload
                    // service finds it inside test_extras.
                    extras.putBoolean("isAllData", true);
                    serviceIntent.putExtra("test_extras", extras);
                    ResultUploadService.enqueueWork(this, serviceIntent);
                } else if ("test_result".equals(type)) {
                    Intent serviceIntent = new Intent();
                    serviceIntent.putExtra("EXTRA_TEST_RESULT", extras);
                    CertifiedTestGCMResponse.enqueueWork(this, serviceIntent);
                } else if ("forum_questions".equals(type)) {
                    Intent serviceIntent = new Intent();
                    serviceIntent.putExtra("EXTRA_DATA", extras);
                    ForumNotificationService.enqueueWork(this, serviceIntent);
                } else if ("chat_teacher_audio".equals(type)) {
                    Intent serviceIntent = new Intent();
                    serviceIntent.putExtra("ACTION", "SERVER_RESPONSE");

                    // json starts empty, so a missing or malformed "data" field still forwards
                    // "{}".
                    JSONObject json = new JSONObject();
                    try {
                        String msgJson = extras.getString("data");
                        json = new JSONObject(msgJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CALogUtility.d("ReceiverTeacherResponse", "inside chat_teacher_audio 2: " +json);
                    serviceIntent.putExtra("sub_type", "reply");
                    serviceIntent.putExtra("id", extras.getString("id"));
                    // session_id must be a decimal integer string; Integer.valueOf throws
                    // NumberFormatException otherwise, and this method has no catch around it.
                    serviceIntent.putExtra("session_id", Integer.valueOf(extras.getString("session_id")).intValue());
                    serviceIntent.putExtra("teacher_id", extras.getString("teacher_id"));
                    serviceIntent.putExtra("teacher_email", extras.getString("teacher_email"));
                    serviceIntent.putExtra("data", json.toString());
                    CAChatTeacherMessageHandler.enqueueWork(this, serviceIntent);
                } else if("sessionReminder".equalsIgnoreCase(type)) {
                    Intent pushNotification = new Intent();
                    pushNotification.putExtras(extras);
                    CATeacherSessionNotificationService.enqueueWork(this, pushNotification);
                } else if("hw_fetch".equals(type)) {
                    // The homework fetch needs no message data, so an empty intent is queued.
                    FetchHWFromServerService.enqueueWork(this, (new Intent()));
                } else if("student_chat".equals(type)) {
                    CALogUtility.d("StudentGCM", "Receive GCM Firebase message");
                    String subType = extras.getString("sub_type");

                    // sub_type selects the student chat action: session start, session request,
                    // reply or decline; any other value does nothing.
                    if(subType.equals("session_start")){
                        CALogUtility.d("StudentGCM", "Insde subType is session_start");

                        final String student_image = extras.getString("student_image");
                        final String student_name = extras.getString("student_name");
                        final int sessionId = Integer.valueOf(extras.getString("session_id"));

                        CALogUtility.d("StudentChatUpload", "session_id is "+sessionId);

                        final String studentHelloCode = extras.getString("student_hellocode");

                        String helloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");

                        // If the student hello code equals this user's code, the learner fields
                        // are passed with flag 0, which skips the local session record; otherwise
                        // the student fields are passed with flag 1, which records it.
                        if(studentHelloCode.equals(helloCode)){
                            // for Learner
                            final String learnerImage = extras.getString("learner_image");
                            final String learnerName = extras.getString("learner_name");
                            final String learnerHelloCode = extras.getString("learner_hellocode");

                            startStudentChatSession(learnerImage, learnerName, learnerHelloCode, sessionId, 0);
                        }else{
                            // for student
                            startStudentChatSession(student_image, student_name, studentHelloCode, sessionId, 1);
                        }





                    }else if(subType.equals("session_request")){
                        CALogUtility.d("StudentGCM", "Insde subType is session_request");

                        // The request screen gets a fresh Bundle with session_id converted to int
                        // and price stored under priceVal.
                        Bundle bundle = new Bundle();
                        final String learnerEmail = extras.getString("learner_email");
                        final String sessionIdReq = extras.getString("session_id");
                        final String price = extras.getString("price");
                        final int sessionId = Integer.valueOf(sessionIdReq);
                        CALogUtility.d("StudentChatUpload", " req session_id is "+sessionId);
                        final String learnerHelloCode = extras.getString("learner_hellocode");

                        bundle.putString("learner_email", learnerEmail);
                        bundle.putInt("session_id", sessionId);
                        bundle.putString("priceVal", price);
                        bundle.putString("learner_hellocode", learnerHelloCode);

                        Intent intent = new Intent(this, CAStudentAcceptDeclineSession.class);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Started directly in a new task because a service has no activity to
                        // launch from.
                        startActivity(intent);
                    }else if(subType.equals("reply")){
                        Intent serviceIntent = new Intent();
                        serviceIntent.putExtra("ACTION", "SERVER_RESPONSE");
                        JSONObject json = new JSONObject();
                        try {
                            String msgJson = extras.getString("data");
                            json = new JSONObject(msgJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CALogUtility.d("StudentReply", "inside reply 2: " +json);
                        serviceIntent.putExtra("sub_type", "reply");
                        serviceIntent.putExtra("id", extras.getString("id"));
                        serviceIntent.putExtra("session_id", Integer.valueOf(extras.getString("session_id")).intValue());
                        serviceIntent.putExtra("senderHelloCode", extras.getString("senderHelloCode"));
                        serviceIntent.putExtra("data", json.toString());
                        CAChatStudentMessageHandler.enqueueWork(this, serviceIntent);
                    }else if(subType.equals("session_decline")){
                        // A decline brings TalkToAStudentActivity to the front together with its
                        // parent stack.
                        Intent resultIntent = new Intent(getApplicationContext(), TalkToAStudentActivity.class);
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        stackBuilder.addNextIntentWithParentStack(resultIntent);
                        stackBuilder.startActivities();
                    }



                }
            }

            // mp_message, when present, replaces "message", so showFirstNotification and the chat
            // notification service read it under the usual key.
            if (extras.containsKey("mp_message")) {
                extras.putString("message", extras.getString("mp_message"));
            }

            // Broadcasts default to enabled; when disabled, every message reaching this point,
            // typed or untyped, is reported through notificationProcessEvent with code 1000.
            boolean isBroadcastEnabled = Preferences.get(this, "IS_BROADCAST_NOTIFICATION_ENABLED", true);
            if (!isBroadcastEnabled) {
                CAChatGeneral.notificationProcessEvent(extras.getString("id", "-1"), extras.getString("broadcast_type", "other"), 1000, false, false);
            }

            // Only untyped messages reach the helpline notification path, and only while
            // broadcasts are enabled.
            if (type == null && isBroadcastEnabled) {
                try {
                    String senderId = extras.getString("id");
                    // NOTIFICATION_IDS keeps recent message ids so a message delivered again with
                    // the same id is not shown a second time by showFirstNotification.
                    String senderIdsString = Preferences.get(getApplicationContext(), "NOTIFICATION_IDS", "");
                    ArrayList<String> senderIdsList = new ArrayList<>();
                    if (CAUtility.isValidString(senderIdsString)) {
                        senderIdsList = WordDeck.convertStringToList(senderIdsString);
                    }

                    // The id is recorded only when showFirstNotification reports the message
                    // handled; an unhandled or failed message can be shown if it arrives again.
                    if (!senderIdsList.contains(senderId) && CAFirebaseMessagingService.showFirstNotification(getApplicationContext(), extras)) {
                        senderIdsList.add(senderId);

                        // The list keeps at most 50 ids, oldest first: adding a 51st makes the
                        // size 51, so index 0 is dropped and 50 remain.
                        if(senderIdsList.size() > 50) {
                            senderIdsList.remove(0);
                        }

                        Preferences.put(getApplicationContext(), "NOTIFICATION_IDS", WordDeck.convertListToString(senderIdsList));
                    }
                }
                catch(Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                // CAChatNotificationService is queued for every untyped message while broadcasts
                // are enabled, whether it was a duplicate, shown above, or skipped.
                Intent pushNotification = new Intent();
                pushNotification.putExtra("EXTRA_REPLY_KEY", extras);
                CAChatNotificationService.enqueueWork(getApplicationContext(), pushNotification);
            }
        }
    }

    /**
     * Stores the verified answer that came from server and shows it in the notification bar.
     * @param extras data received from server.
     * @param type "translation" or "grammar".
     */
    public final void handleTranslationCorrection(Bundle extras, String type) {
        try {
            // fid, rid and m are read into forumId, requestId and verifiedAnswer; missing keys
            // become empty strings.
            JSONObject jsonObject = new JSONObject(extras.getString("message"));
            final String forumId = jsonObject.optString("fid");
            final String requestId = jsonObject.optString("rid");
            final String verifiedAnswer = jsonObject.optString("m");

            // uiIndices defaults to an empty array when "ui" is absent; if "ui" exists but is not
            // an array, optJSONArray yields null and the underline indices are left untouched
            // below.
            JSONArray tempUi, uiIndices = new JSONArray();
            if (jsonObject.has("ui")) {
                tempUi = jsonObject.optJSONArray("ui");
                uiIndices = tempUi;
            }
            // Copied into a final variable for the background thread below, which does the
            // database lookup, update and notification; exceptions on that thread are not caught
            // by the surrounding try, which only covers parsing and starting the thread.
            final JSONArray finalUiIndices = uiIndices;

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    TranslationDB currentTranslation = TranslationDB.getTranslation(requestId);
                    // An unknown request id produces no update and no notification.
                    if (currentTranslation != null) {
                        Calendar rightNow = Calendar.getInstance();
                        currentTranslation.verifiedAnswer = verifiedAnswer;
                        currentTranslation.forumId = forumId;
                        currentTranslation.lastSeen = rightNow.getTime().getTime();
                        // Status 2 is stored together with the verified answer, the forum id and
                        // the current time as lastSeen.
                        currentTranslation.status = 2;
                        String url = "";
                        Log.d("DeepLinkCorrection", "type is " +type);
                        String typeTemp = "translation/";
                        // "grammar" is stored as its own type and links through the grammar
                        // correction path; any other type is stored as "translate" and uses the
                        // translation path.
                        if(type.equals("grammar")) {
                            currentTranslation.type = type;
                            typeTemp = "GrammarCorrection/";
                        } else {
                            currentTranslation.type = "translate";
                        }
                        if (finalUiIndices != null) {
                            currentTranslation.underlineIndices = finalUiIndices.toString();
                        }
                        Log.d("TRANNP", "currentTranslation update 51 "+currentTranslation.toString());
                        TranslationDB.updateTranslation(currentTranslation);
                        // The deep link joins the source and target languages, the original
                        // message, the verified answer, the request id and the forum id as path
                        // segments, followed by a verified suffix.
                        url = "https://deeplink.example/"+typeTemp + currentTranslation.fromLang + "/" + currentTranslation.toLang + "/" + currentTranslation.message + "/" + verifiedAnswer + "/" + requestId + "/" + forumId + "/verified";

                        PendingIntent pendingIntent = null;
                        Intent notifyIntent = new Intent(getApplicationContext(), NewDeeplinkUtility.class);
                        notifyIntent.putExtra("isCalledFromApp", "true");
                        notifyIntent.putExtra("url", url);

                        if (finalUiIndices != null) {
                            notifyIntent.putExtra("ui", finalUiIndices.toString());
                        }
                        // The fixed request code and notification id 12345 mean a newer
                        // verification replaces the previous notification and its PendingIntent.
                        pendingIntent = TaskStackBuilder.create(getApplicationContext())
                                .addParentStack(NewDeeplinkUtility.class)
                                .addNextIntent(notifyIntent)
                                .getPendingIntent(12345,
                                        PendingIntent.FLAG_CANCEL_CURRENT);

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        String title = getString(R.string.get_verified_notification_heading);
                        if(type.equals("grammar")) {
                            title = getString(R.string.get_grammar_verified_notification_heading);
                        }
                        // The body shows the original message followed by the verified answer.
                        String text = currentTranslation.message + " - " + currentTranslation.verifiedAnswer;
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), OTHER_CHANNEL)
                                .setSmallIcon(R.drawable.ic_notification)
                                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red_darker_10))
                                .setContentTitle(title)
                                .setContentText(text)
                                .setAutoCancel(true)
                                .setExtras(extras)
                                .setContentIntent(pendingIntent)
                                .setColor(Color.rgb(214, 10, 37));

                        // The Other channel is created on Android O and above before posting,
                        // because the builder targets OTHER_CHANNEL.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel notificationChannel = CAUtility.notificationChannel(OTHER_CHANNEL, OTHER_CHANNEL, OTHER_CHANNEL);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }

                        notificationManager.notify(12345  /* ID of notification */, notificationBuilder.build());
                    }
                }
            })).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeletedMessages() {
        // FCM calls this when it has discarded pending messages for this device; after logging, a
        // pull of type "all" is queued through PullNotificationService so the dropped messages can
        // be fetched from the server.
        super.onDeletedMessages();

        try {
            CAUtility.event(getApplicationContext(), "HelplineDeletedMessages", null);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        try {
            Intent pullIntent = new Intent();
            pullIntent.putExtra("type", "all");
            PullNotificationService.enqueueWork(getApplicationContext(), pullIntent);
        }
        catch(Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        CALogUtility.i("MyMessagingService", "onMessageReceived called");

        try {
            FirebaseAnalytics firebaseAnalytics = Events.getFirebaseAnalyticsInstance();
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent("HelplineMessageReceived", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (remoteMessage != null) {
            // Only the data map is used; a message without data has an empty map and is ignored.
            Map<String, String> bundle = remoteMessage.getData();

            if (bundle != null && bundle.size() > 0) {
                CALogUtility.i("MyMessagingService", "data = " + bundle);

                // Every key and value is copied as a string, so handlers must parse numbers such
                // as session_id themselves.
                Iterator<Map.Entry<String, String>> iterator = bundle.entrySet().iterator();
                Bundle extras = new Bundle();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    extras.putString(entry.getKey(), entry.getValue());
                }

                // FCM calls onMessageReceived on a background thread, so the blocking server call
                // that dispatchMessage can reach through startStudentChatSession stays off the
                // main thread.
                dispatchMessage(extras);
            }
        }
    }

    /**
     * Called when a new FCM token is generated for this app instance.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        // The token goes straight to handleTokenRefresh, which ignores it when it matches the
        // saved one.
        CALogUtility.i("GCMTest", "onTokenRefresh refreshedToken = " + refreshedToken);

        //Resubscribe to topics
        handleTokenRefresh(refreshedToken);
    }
}
