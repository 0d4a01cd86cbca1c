/*
 * Background job that carries out premium chat work handed to it as intents: it signs the user up
 * for availability alerts, uploads pending answer feedback, and reacts to server pushes about
 * availability, refunds and replies. enqueueWork queues intents, and onHandleWork picks a branch
 * from the ACTION extra and, for server responses, from the sub_type extra. The push branches post
 * a notification through showHelplineNotification, which also updates the "regular" helpline
 * category on a separate thread. They also send a local broadcast so an open screen can refresh.
 * Results are written to Preferences and ChatPremium records rather than returned to the caller.
 */
package com.SyleNex.chat.premium;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.ChatPremium;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CAChatPremiumMessageHandler extends CAJobIntentService {

    /**
     * onHandleWork compares EXTRA_ACTION against the three ACTION_ values, and for
     * ACTION_SERVER_RESPONSE it compares the sub_type extra against the SUBTYPE_ values below.
     */
    public static final String EXTRA_ACTION = "ACTION";
    public static final String ACTION_SEND_FEEDBACK = "SEND_FEEDBACK";
    public static final String ACTION_SERVER_RESPONSE = "SERVER_RESPONSE";
    public static final String ACTION_SEND_NOTIFY_ME = "SEND_NOTIFY_ME";
    public static final String EXTRA_CHAT_PREMIUM = "CHAT_PREMIUM";
    public static final String EXTRA_SUB_TYPE  = "sub_type";

    public static final String SUBTYPE_REPLY = "reply";


    public static final String SUBTYPE_REFUND = "refund";

    public static final String SUBTYPE_CHAT_AVAILABLE = "notify_availability";

    /**
     * All three server-response branches share this id, so a newer notification replaces the
     * earlier one in the tray. The id is also the PendingIntent request code and the "Id" extra.
     */
    public static final int NOTIFICATION_ID_AVAILABLE = 98234;
    /**
     * Set at the start of each onHandleWork. It stays null if getInstance throws, and
     * showHelplineNotification then skips its analytics event.
     */
    public FirebaseAnalytics analytics;

    public CAChatPremiumMessageHandler() {
    }

    public static void enqueueWork(Context context, Intent intent) {
        try {
            // JobIntentService expects one fixed job id per service class, so 1001 must stay the
            // same across calls. Scheduling errors are swallowed here, so the caller gets no sign
            // that the work was dropped.
            JobIntentService.enqueueWork(context, CAChatPremiumMessageHandler.class, 1001,
                    intent);
        } catch (Exception ex) {
            if(CAUtility.isDebugModeOn)
                ex.printStackTrace();
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d("SequencingJobs", "CAChatPremiumMessageHandler - start ");
        // Intents without an ACTION extra are ignored before analytics is set up.
        if (intent == null || !intent.hasExtra(EXTRA_ACTION)) {
            return;
        }


        try{
            analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        }catch (Exception e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        try {
            // An action or sub type that matches none of the constants falls through and does
            // nothing. A missing sub_type makes equals throw, and the outer catch swallows that.
            if (intent.getStringExtra(EXTRA_ACTION).equals(ACTION_SEND_NOTIFY_ME)) {
                notifyMeAvailability();
            }else if (intent.getStringExtra(EXTRA_ACTION).equals(ACTION_SEND_FEEDBACK)) {
                sendFeedback(intent);
            }else if (intent.getStringExtra(EXTRA_ACTION).equals(ACTION_SERVER_RESPONSE)) {
                if(intent.getStringExtra(EXTRA_SUB_TYPE).equals(SUBTYPE_CHAT_AVAILABLE)){
                    showHelplineNotification(NOTIFICATION_ID_AVAILABLE,getString(R.string.app_name_final),
                            getString(R.string.chat_premium_avail_notif_message),null);
                    //Notify Activity
                    Intent intentLocal = new Intent("CHAT_AVAILABLE");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intentLocal);

                } else if (intent.getStringExtra(EXTRA_SUB_TYPE).equals(SUBTYPE_REFUND)) {
                    // The "data" extra must be a JSON string holding question_id and coins. For
                    // example, {"question_id":57,"coins":10} credits 10 coins with reference "57".
                    // If either key is missing, a JSONException is thrown before any coins or
                    // notification.
                    JSONObject data = new JSONObject(intent.getStringExtra("data"));
                    // Reward user with coins
                    new DatabaseInterface(this).updateUserCoins(UserEarning.getUserId(this), UserEarning.EarnedVia.CHAT_PREMIUM_REFUND, String.valueOf(data.get("question_id")), data.getInt("coins"));
                    //Notify about refund question and reward

                    showHelplineNotification(NOTIFICATION_ID_AVAILABLE, getString(R.string.app_name_final),
                            getString(R.string.chat_premium_refund_message), data);
                    //Notify Activity
                    Intent intentLocal = new Intent("CHAT_AVAILABLE");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intentLocal);

                } else if (intent.getStringExtra(EXTRA_SUB_TYPE).equals(SUBTYPE_REPLY)) {
                    // A non-numeric "id" throws NumberFormatException, which ends in the outer
                    // catch with nothing shown.
                    long questionId = Long.parseLong(intent.getStringExtra("id"));
                    JSONObject data = new JSONObject(intent.getStringExtra("data"));
                    long date = System.currentTimeMillis();

                    // The broadcast, notification and unread counter happen only for a positive id
                    // whose ChatPremium.update call returns true.
                    if(questionId > 0 && ChatPremium.update(null, questionId, 1, data, date, true)){
                        //Notify Activity
                        Intent intentLocal = new Intent("REPLY_AVAILABLE");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intentLocal);
                        //Notify about response
                        showHelplineNotification(NOTIFICATION_ID_AVAILABLE, getString(R.string.app_name_final),
                                getString(R.string.chat_premium_response_notif_message), data);

                        // The counter defaults to 0, so the first reply stores 1 and each later
                        // successful reply adds one.
                        Preferences.put(this, "CHAT_PREMIUM_UNREAD_COUNT", Preferences.get(this, "CHAT_PREMIUM_UNREAD_COUNT", 0) + 1);
                        }
                }
            }

        } catch (Throwable e) {
            // Every error from any branch is swallowed here, so the job always reaches its end
            // log. Stack traces are printed only in debug mode.
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        Log.d("SequencingJobs", "CAChatPremiumMessageHandler - end ");

    }

    /**
     * Uploads feedback either for the single question passed as a parcelable extra or, without
     * one, for every record returned by ChatPremium.get(null).
     */
    public final void sendFeedback(Intent intent) throws JSONException {
        ArrayList<ChatPremium> questionList = new ArrayList<>();
        if (intent.hasExtra(EXTRA_CHAT_PREMIUM)) {
            ChatPremium chatPremium = intent.getParcelableExtra(EXTRA_CHAT_PREMIUM);
            questionList.add(chatPremium);
        } else {
            questionList = ChatPremium.get(null);
        }
        for (int i = 0; i < questionList.size(); i++) {
            ChatPremium chatPremium = questionList.get(i);
            try {
                // Only entries that hold feedback but lack the isFeedbackSubmitted marker are
                // sent. This way, running it again skips questions already uploaded.
                if (chatPremium.data.has("feedback") && !chatPremium.data.has("isFeedbackSubmitted")
                        ) {
                    boolean feedback = chatPremium.data.getBoolean("feedback");
                    String questionId = chatPremium.data.getString("question_id");
                    // Send to the server
                    ArrayList<CAServerParameter> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new CAServerParameter("question_id", questionId));
                    // The boolean goes to the server as the string "true" or "false".
                    nameValuePairs.add(new CAServerParameter("user_response", feedback + ""));
                    nameValuePairs.add(new CAServerParameter("support_team", "true"));
                    // This blocking call runs on the job's worker thread, not the main thread.
                    String response = CAServerInterface.callPremiumActionSync(this, "storeUserFeedback", nameValuePairs);

                    JSONObject responseJSONObject = new JSONObject(response);
                    // A response without a success key leaves the entry unmarked, so the next
                    // sendFeedback run sends it again.
                    if (responseJSONObject.has("success")) {
                        // Successfully uploaded
                        chatPremium.data.put("isFeedbackSubmitted", true);
                        ChatPremium.update(null, chatPremium);
                    }
                }
            } catch (Throwable e) {
                // The catch is inside the loop, so one failed question does not stop the rest from
                // being tried.
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }

        }
    }


    public final void notifyMeAvailability() {
        ArrayList<CAServerParameter> nameValuePairs = new ArrayList<>();
        // error starts true and is cleared only by a response containing success. A network
        // failure, unparsable response or missing key therefore all store true below.
        boolean error = true;
        nameValuePairs.add(new CAServerParameter("server_status", "true"));
        // "NA" is sent when no registration id has been stored.
        nameValuePairs.add(new CAServerParameter("gcmId", Preferences.get(this, "GCM_REG_ID", "NA")));
        nameValuePairs.add(new CAServerParameter("language", Defaults.getInstance(this).fromLanguage));
        try {

            String response = CAServerInterface.callPremiumActionSync(this, "notifyMeAvailability", nameValuePairs);

            JSONObject responseJSONObject = new JSONObject(response);
            if (responseJSONObject.has("success")) {
                error = false;
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        Preferences.put(this, "CHAT_PREMIUM_NOTIFY_AVAIL_ERROR", error);
    }

    /**
     * Id is used as the notification id, the PendingIntent request code and the "Id" extra.
     * title and body are the notification's texts. The "text" in data only changes the helpline
     * list entry, not the notification text.
     */
    public final void showHelplineNotification(final int Id, final String title, final String body, JSONObject data) {

            // The category update runs on its own thread, so the notification below can be posted
            // before the database write and the list refresh broadcast finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
            //Create local entry for messaging helpline
            final String userEmail = Preferences.get(getApplicationContext(), "USER_EMAIL", "unknown");
            // The category is looked up by the fixed name "regular" and the stored email, or
            // "unknown" when no email is saved.
            HelplineCategory currentCategory = HelplineCategory.getCategory("regular", userEmail);

            String inputMessage = body;
            // The list description uses the payload text when it is valid and otherwise body.
            if (data != null) {
                inputMessage = data.optString("text");
                if (!CAUtility.isValidString(inputMessage)) {
                    inputMessage = body;
                }
            }

            // An existing category gets one more unread message and the latest text and time.
            // Otherwise a new one is stored with an unread count of 1.
            if (currentCategory != null) {
                //Updating category,may be latest message, time and unread count.
                currentCategory.categoryName = "regular";
                currentCategory.unreadCount += 1;
                currentCategory.userId = userEmail;
                currentCategory.categoryTitle = getString(R.string.english_teacher);
                currentCategory.categoryDescription = inputMessage;
                // The time is stored as epoch milliseconds in string form.
                currentCategory.time = String.valueOf(System.currentTimeMillis());
                HelplineCategory.updateMessageCategory(currentCategory); //category time and number of unread count updation
            } else {
                //Create category for the first time, store in database .
                currentCategory = new HelplineCategory();
                currentCategory.unreadCount = 1;
                currentCategory.categoryName = "regular";
                currentCategory.userId = userEmail;
                currentCategory.categoryTitle = getString(R.string.english_teacher);
                currentCategory.categoryDescription = inputMessage;
                currentCategory.time = String.valueOf(System.currentTimeMillis());
                HelplineCategory.storeMessageCategory(currentCategory);
            }
                    // Sent after the store or update so listeners reload the list with the new
                    // entry.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.helpline.list.refresh"));
                }
            }).start();
            try{
                // The event is logged only when onHandleWork managed to get the analytics
                // instance.
                if(analytics != null){
                    Bundle bundles = new Bundle();
                    bundles.putString("notifId", String.valueOf(Id));
                    bundles.putString("notificationMode", "online");
                    bundles.putString("notificationType", "premium_helpline");
                    analytics.logEvent("HelplineMessageShown", bundles);
                }
            }catch(Exception e){
                e.printStackTrace();
            }



        //Message sender to Chat with support

        Intent intent = new Intent(this, CAChatWithSupport.class);
        intent.putExtra("title", getString(R.string.english_teacher));
        intent.putExtra("type", "regular");
        // Id is widened to long because the extra is put as a long value.
        intent.putExtra("Id", (long) Id);
        intent.putExtra("EXTRA_FRAGMENT", 1);


        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your app to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(CAChatWithSupport.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code.
        // Because callers pass a shared Id, tapping opens the screen with the newest extras.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        Id,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );


        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);

        int notificationResId = R.drawable.ic_notification;
        String channelId = "Other";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(title)
                .setContentText(body)
                .setColor(ContextCompat.getColor(this, R.color.ca_red_darker_10))
                .setSmallIcon(notificationResId)
                .setLargeIcon(bitmap)
                .setContentIntent(resultPendingIntent)
                .setLights(Color.GREEN, 1000, 1000);

        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN){
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        builder.setAutoCancel(true);

        //set sound for the notification
        Uri soundToPlay = Uri.parse("android.resource://"+ getPackageName() + "/"+R.raw.notification);
        builder.setSound(soundToPlay);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification needs a channel. Its id matches the builder's channelId,
        // and creating a channel that already exists does not add a second one.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O){
            String name = "Other";
            String description = "Hello english helpline";

            NotificationChannel channel = CAUtility.notificationChannel(channelId, name, description);

            mNotifyMgr.createNotificationChannel(channel);
        }

        // Posting with the same Id replaces any notification already shown under it.
        mNotifyMgr.notify(Id, builder.build());
    }
}
