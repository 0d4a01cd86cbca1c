/*
 * Processes helpline chat push payloads in a background job. enqueueWork queues an intent, and
 * onHandleWork reads the Bundle stored under EXTRA_REPLY_KEY. It then handles delete requests,
 * drops payloads already stored with the same replace timestamp, credits any bonus coins, parses
 * the "message" JSON and hands it by its "t" type to CAChatGeneral processors. A payload whose
 * message fails to parse as JSON falls back to plain-text or titled handling. onHandleWork sets
 * the offlineMode and pullMode fields before anything calls logDiscardedMessage, which reads them.
 */
package com.SyleNex.chat.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.chat.general.CAChatGeneral;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.Events;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.database.entity.UserEarning;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each queued intent is handled on the job's worker thread, one onHandleWork call per intent, and
 * the fields below are overwritten on every call.
 */
public class CAChatNotificationService extends CAJobIntentService {

    public static final String EXTRA_REPLY_KEY = "EXTRA_REPLY_KEY";
    /**
     * Assigned to the application context at the start of each onHandleWork run and used for
     * preferences, the database and broadcasts.
     */
    public Context context;
    /**
     * Stays false until onHandleWork reads the "offline" extra, which happens only after the
     * delete branch.
     */
    public boolean offlineMode = false;
    /**
     * Read from the "isPullNotification" extra; logDiscardedMessage checks it only when
     * offlineMode is false.
     */
    public boolean pullMode = false;

    /**
     * All work for this class shares job id 1005. Any exception from scheduling is swallowed and
     * printed only in debug mode, so the caller gets no failure signal.
     */
    public static void enqueueWork(Context context, Intent jobIntent) {
        try {
            JobIntentService.enqueueWork(context, CAChatNotificationService.class, 1005, jobIntent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs a "HelplineMessageDiscarded" analytics event with the payload id, which defaults to
     * "-1", and the broadcast type. The mode label checks offline first, then pull: with both
     * flags true the label is "offline", and with neither it is "online".
     */
    public final void logDiscardedMessage(Bundle extraData) {
        try {
            FirebaseAnalytics firebaseAnalytics = Events.getFirebaseAnalyticsInstance();

            Bundle eventData = new Bundle();
            String messageId = extraData.getString("id", "-1");
            String broadcastType = extraData.getString("broadcast_type", "other");

            eventData.putString("notifId", messageId);

            if (offlineMode) {
                eventData.putString("notificationMode", "offline");
            } else if (pullMode) {
                eventData.putString("notificationMode", "pull");
            } else {
                eventData.putString("notificationMode", "online");
            }

            eventData.putString("notificationType", broadcastType);
            firebaseAnalytics.logEvent("HelplineMessageDiscarded", eventData);
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        context = getApplicationContext();
        CALogUtility.d("HUmaraBajaj", "onReceive SupoortReply");

        // -1 is the default, so the thematic alarm is scheduled only while no notification minute
        // has been stored yet.
        if(Preferences.get(context, "NOTIFICATION_TIME_MINUTE", -1) == -1) {
            CAApplication.setThematicNotificationAlarm(context);
        }

        // Every later step reads from this bundle, so the job intent must carry one under
        // EXTRA_REPLY_KEY.
        Bundle extra = intent.getBundleExtra(EXTRA_REPLY_KEY);

        String broadcastType = "other";
        if (extra.containsKey("broadcast_type")) {
            broadcastType = extra.getString("broadcast_type");
        }

        String id = extra.getString("id");


        // A recordId takes precedence over a forumId: recordId "42" gives "recordId:42". With
        // neither key, type stays null. The value is passed on only to the regular-message
        // processors.
        String type = null;
        if (extra.containsKey("recordId")) {
            type = "recordId:" + extra.getString("recordId");
        }

        if (type == null) {
            if (extra.containsKey("forumId")) {
                type = "forumId:" + extra.getString("forumId");
            }
        }
        // A delete payload removes the pending thematic entry and the stored message for this id
        // and the current user. The category reset, list refresh broadcasts and notification
        // cancel happen only when at least one row was deleted. In every case the method returns
        // here.
        if (extra.containsKey("delete")) {
            String loginId = Preferences.get(context, "USER_EMAIL", "unknown");
            DatabaseInterface dbInterface = new DatabaseInterface(context);
            dbInterface.deleteThematicNotificationById(id);
            int deletedRows = HelplineData.delete(id, loginId);
            CALogUtility.i("HelplineTesting", "id = " + id + " ,deletedRows = " + deletedRows);
            if (deletedRows > 0) {
                HelplineCategory.resetCategoryDescription(loginId, id);
                if(context != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.helpline.list.refresh"));
                    Intent updateUnreadCountIntent = new Intent("ACTION_UNREAD_SUPPORT_REPLY_UPDATE");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(updateUnreadCountIntent);
                }
                CAUtility.cancelAllNotification(context);
            }
            return;
        }
        offlineMode = extra.getBoolean("offline", false);
        pullMode = extra.getBoolean("isPullNotification", false);
        // Reported before the duplicate check, so this event fires even for payloads that are
        // later discarded.
        CAChatGeneral.notificationProcessEvent(id, broadcastType, 1, offlineMode, pullMode);

        // A stored message with the same id for this user marks the payload as already added.
        String loginId = Preferences.get(CAApplication.getApplication(), "USER_EMAIL", "unknown");
        JSONObject messageObj = HelplineData.getMessageById(id, loginId);
        boolean alreadyAdded = (messageObj != null);
        // The replace timestamp may arrive as a long or as a string. A string such as "1700"
        // becomes 1700, while a missing or unparsable value leaves -1.
        long replaceTimeStamp = extra.getLong("replace", -1);
        if (replaceTimeStamp == -1) {
            // Check if it is send as a string
            try {
                replaceTimeStamp = Long.valueOf(extra.getString("replace", "-1"));
            } catch (Throwable e) {

            }
        }
        CALogUtility.d("HUmaraBajaj", "replaceTimeStamp is " + replaceTimeStamp + " id: " + id);

        // A stored message is discarded when no replace timestamp came in or when the stored one
        // matches. For example, stored 1700 and incoming 1700 is dropped, but incoming 1800 is
        // processed again. If reading the stored value throws, the payload is discarded only when
        // a replace timestamp was supplied.
        if (alreadyAdded) {
            CALogUtility.d("HUmaraBajaj", "Exissttss ");
            try {
                Long existingTimeStamp = messageObj.optLong("replace_timestamp");
                CALogUtility.d("HUmaraBajaj", "existingTimestamp is " + existingTimeStamp + " id: " + id);

                // Already stored without a replacement, or already replaced with this timestamp
                if (replaceTimeStamp == -1 || existingTimeStamp.longValue() == replaceTimeStamp) {
                    CALogUtility.d("HUmaraBajaj", "Already erplaced");

                    logDiscardedMessage(extra);
                    return;
                }
            } catch (Throwable e) {
                CAUtility.printStackTrace("ReplaceThem", e);
                if (replaceTimeStamp != -1) {
                    logDiscardedMessage(extra);
                    return;
                }
            }
        }

        CAChatGeneral.notificationProcessEvent(id, broadcastType, 2, offlineMode, pullMode);
        CAChatGeneral.startAlarmServices(context);

        // Coins are credited before the message is parsed or checked against blocked categories,
        // so a later failure does not undo them. A non-numeric "bonus" throws here, is caught, and
        // credits nothing.
        try {
            if (extra.containsKey("bonus") && Integer.parseInt(extra.getString("bonus")) > 0) {
                String syleNexId = UserEarning.getUserId(context);
                Integer reward = Integer.parseInt(extra.getString("bonus"));
                DatabaseInterface dbInterface = new DatabaseInterface(context);
                dbInterface.addUserCoins(syleNexId, UserEarning.EarnedVia.SYLENEX_BONUS, String.valueOf(System.currentTimeMillis()), reward.intValue());
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }

        // Captured once and passed to every processor, so all handlers stamp the message with the
        // same time.
        long currentTime = Calendar.getInstance().getTime().getTime();
        JSONObject pushMessage = null;
        JSONException parseError = null;
        try {
            pushMessage = new JSONObject(extra.getString("message"));
            // These flags are written into the JSON so the downstream processors can read how the
            // payload arrived.
            pushMessage.put("broadcast_type", broadcastType);
            pushMessage.put("isPullNotification", pullMode);
            pushMessage.put("isOfflineThematic", offlineMode);
            String category = pushMessage.optString("ct", "");
            HelplineCategory helplineCategory = HelplineCategory.getCategory(category, loginId);
            boolean isThematic = "thematic".equalsIgnoreCase(category);

            // The five listed categories always pass. Any other category is dropped only if it is
            // known for this user and its isBlock is 1; an unknown category (null lookup) passes.
            if (isThematic || "regular".equalsIgnoreCase(category)
                    || "question_choose_4".equalsIgnoreCase(category) || "wod".equalsIgnoreCase(category)
                    || "wod_example".equalsIgnoreCase(category)) {
                // Allow All the Notification of Thematic & Regular
            } else if (helplineCategory != null && helplineCategory.isBlock == 1) {
                // Return/Don't process the Notification
                // If the Category of this Notification id Blocked
                return;
            }
            CAChatGeneral.notificationProcessEvent(id, broadcastType, 3, offlineMode, pullMode);

            CALogUtility.d("teacherNudges", "pushMessage is " + pushMessage);
            // Taken from the payload before variable replacement, with -1 when "notifId" is
            // absent.
            CAChatGeneral.DYNAMIC_NOTIFICATION_ID = pushMessage.optInt("notifId", -1);
            pushMessage = CAChatGeneral.replaceVariablesFromPushMessage(context, pushMessage);
            // A missing "t" throws JSONException, which skips every handler below and sends
            // control to the plain-text fallback after the try.
            String messageType = pushMessage.getString("t");
            CALogUtility.d("teacherNudges", "msgType is " + messageType);
            try {
                // Thematic reminder handling.
                String regularMessage = null;

                // broadcast_type was put into pushMessage above, so this branch is always taken.
                if (pushMessage.has("broadcast_type")) {
                    regularMessage = pushMessage.getString("broadcast_type");
                }
                // Stores today's formatted date for the pull kinds. An online thematic payload
                // deletes its pending thematic entry. An offline one returns when the stored
                // offline date equals today, which limits offline thematic messages to one per
                // formatted date.
                String timeStampStr = CAUtility.getFormattedDate(Calendar.getInstance().getTime().getTime());
                if ("thematic".equalsIgnoreCase(regularMessage)) {
                    CALogUtility.i("PullService", "Thematic notification regularMessage = " + regularMessage + " isOfflineNotification = " + offlineMode);
                    if (!offlineMode) {
                        DatabaseInterface dbInterface = new DatabaseInterface(context);
                        dbInterface.deleteThematicNotificationById(id);
                    } else {
                        String offlineNotificationDate = Preferences.get(getApplicationContext(), "OFFLINE_THEMATIC_DATE", "-1");
                        if (timeStampStr.equalsIgnoreCase(offlineNotificationDate)) {
                            return;
                        }
                    }
                    Preferences.put(context, "THEMATIC_PULL_DAY", timeStampStr);
                    Preferences.put(context, "OFFLINE_THEMATIC_DATE", timeStampStr);
                    pushMessage.put("isOfflineThematic", offlineMode);
                } else if ("wodExample".equalsIgnoreCase(regularMessage) || "wod_example".equalsIgnoreCase(regularMessage)) {
                    Preferences.put(context, "WOD_EXAMPLE_PULL_DAY", timeStampStr);
                } else if ("wod".equalsIgnoreCase(regularMessage) || "question_choose_4".equalsIgnoreCase(regularMessage)) {
                    Preferences.put(context, "WOD_PULL_DAY", timeStampStr);
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // Only non-rank multiplayer_challenge messages with a valid deep link are handled.
            // "challenge" saves the link, player name (default "Friend") and image as JSON in
            // preferences. "completed" makes sure the link contains "completed": "x/game" becomes
            // "x/game/completed", and a score refresh is then broadcast.
            try {
                String gameType = null;
                if ("multiplayer_challenge".equalsIgnoreCase(pushMessage.optString("ct")) && !pushMessage.optBoolean("isMultiplayerRank")) {
                    String link = pushMessage.optString("deepLink", "");

                    if (CAUtility.isValidString(link)) {
                        gameType = pushMessage.optString("gameType");
                        if ("challenge".equalsIgnoreCase(gameType)) {
                            String name = pushMessage.optString("playerName", "Friend");
                            String image = pushMessage.optString("playerImage");

                            JSONObject gameData = new JSONObject();
                            gameData.put("link", link);
                            gameData.put("name", name);
                            gameData.put("image", image);

                            Preferences.put(getApplicationContext(), "GAME_NOTIFICATION_DATA", gameData.toString());
                        } else if ("completed".equalsIgnoreCase(gameType)) {
                            // Incase the Link doesn't have completed, Append that
                            link = pushMessage.optString("deepLink", "");
                            if (!link.contains("completed")) {
                                link = link + "/completed";
                                pushMessage.put("deepLink", link);
                            }

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.multiplayer.score"));
                        }
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            // Regular messages collect the optional nt, nm, ni, ti and listen fields. listen is
            // true only when the value is the integer 1. Types not matched by any branch return
            // without processing.
            if (messageType.equalsIgnoreCase("regular")) {
                String nt = null;
                if (pushMessage.has("nt")) {
                    nt = pushMessage.getString("nt");
                }
                String nm = null;
                if (pushMessage.has("nm")) {
                    nm = pushMessage.getString("nm");
                }
                String ni = null;
                if (pushMessage.has("ni")) {
                    ni = pushMessage.getString("ni");
                }
                boolean listen = false;
                if (pushMessage.has("listen")) {
                    listen = (pushMessage.getInt("listen") == 1);
                }
                String title = null;
                if (pushMessage.has("ti")) {
                    title = pushMessage.getString("ti");
                }
                CAChatGeneral.notificationProcessEvent(id, broadcastType, 4, offlineMode, pullMode);
                CAChatGeneral.processRegularMessage(context, id, pushMessage, currentTime, nt, nm, ni, listen, title, type, broadcastType);
            } else if (messageType.equalsIgnoreCase("media-image")) {
                CAChatGeneral.processMediaMessage(context, id, pushMessage, currentTime, broadcastType);
                return;
            } else if (messageType.equalsIgnoreCase("question_choose_4")) {
                CAChatGeneral.notificationProcessEvent(id, broadcastType, 4, offlineMode, pullMode);
                CAChatGeneral.processChooseFourMessage(context, id, pushMessage, currentTime, broadcastType);
                return;
            } else if (messageType.equalsIgnoreCase("yt_question_choose_4")) {
                CAChatGeneral.processYoutubeQuizMessage(context, id, pushMessage, currentTime, broadcastType);
                return;
            } else if (messageType.equalsIgnoreCase("feedback")) {
                CAChatGeneral.notificationProcessEvent(id, broadcastType, 4, offlineMode, pullMode);
                CAChatGeneral.processFeedbackMessage(context, id, pushMessage, currentTime, broadcastType);
                return;
            }
            // Every path through this try returns, so only a JSONException reaches the fallback
            // below the catches.
            return;
        } catch (JSONException e) {
            parseError = e;
            CAChatGeneral.notificationProcessEvent(id, broadcastType, 2000, offlineMode, pullMode);
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            CAChatGeneral.notificationProcessEvent(id, broadcastType, 2000, offlineMode, pullMode);
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            return;
        }

        // The message could not be handled as JSON.
        String message = extra.getString("message");


        if (extra.containsKey("title")) {
            // Probably a MixPanel notification.
            if (message != null && message.length() > 0 && message.charAt(0) != '{') {
                String title = "";
                CAChatGeneral.processMixPanelMessage(context, extra, id, message, title, currentTime, true, pushMessage);
            } else {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(parseError);
                }
            }
        } else if (message != null && message.length() > 0 && message.charAt(0) != '{') {
            // Probably a Text only notification (check at the starting string is not {   for preventing json parsing error)
            boolean listen = false;
            String title = "";
            // The plain-text overload receives the recordId/forumId type and the null pushMessage
            // left by the failed parse.
            CAChatGeneral.processRegularMessage(context, id, message, title, currentTime, true, null,
                    null, null, listen, "", pushMessage, type);
        } else {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(parseError);
            }
        }
    }
}
