/*
 * Pulls a user's chat history from the server on a background thread and merges it into an
 * in-memory message list, skipping entries that already match a listed message. syncChats starts
 * ChatSyncTask, which raises the static syncing flag, calls getChatHistoryOfUser for the stored
 * email and hands the JSON array to doSync. Whatever happens, the task ends by clearing the flag
 * and refreshing the chat screen on the main thread. doSync compares each server object with every
 * listed message through matchesMessage and its per-type helpers, then builds the missing ones
 * with the parse methods for regular, quiz and image types. Helpline rows for the user are read,
 * cleared and written back around each non-empty merge, and haveSyncedChats decides from install
 * state and a preference whether a sync has already counted.
 */
package com.SyleNex.chat.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;

import com.SyleNex.chat.general.CAChatGeneral;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.database.entity.UserEarning;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class communicates with server to sync all chat messages by getChatHistoryOfUser action.
 */
public final class CAChatSyncer {

    // A flag to denote whether chats are currently syncing.
    public static boolean syncing = false;

    /**
     * Merges the chat messages received from the server into the given message list.
     *
     * @param context         Application or activty context
     * @param chatMessageList Chat messages JSON List.
     * @param ragChatMessages Chat messages already present in APP's Chat DB.
     */
    public static void syncMessages(final Context context, final JSONArray chatMessageList, final CAChatMessageList ragChatMessages) {
        // All merging happens in doSync on the caller's thread, which is the sync worker when
        // reached from ChatSyncTask.
        doSync(context, chatMessageList, ragChatMessages);
    }

    /**
     * Dispatches on message_type: regular, question_choose_4 and media-image become messages
     * appended to messageList, and any other type is dropped silently. A missing message_type, or
     * a missing field inside a parse method, raises JSONException to the caller.
     */
    public static void addMessageFromJson(final Context context, final JSONObject msgObject, CAChatMessageList messageList) throws JSONException {
        String msgType = msgObject.getString("message_type");
        Log.d("OldTeacherNUdges", "called from MAin - AdtoStore");
        if (msgType.equals("regular")) {
            CAChatMessage msg = CAChatSyncer.parseRegularMessage(context, msgObject);
            Log.d("OldTeacherNUdges", "regularMsg is " + msg);
            String message = msg.getMessage();
            Log.d("OldTeacherNUdges", "msg is " + message);
            // A regular message is not added when CAChatGeneral.isMessageContainsValriables
            // returns true for its text after the substitution done in parseRegularMessage.
            if (!CAChatGeneral.isMessageContainsValriables(message)) {
                messageList.add(msg);
            }
        } else if (msgType.equals("question_choose_4")) {
            messageList.add(CAChatSyncer.parseQuizQuestionMessage(msgObject));
        } else if (msgType.equals("media-image")) {
            messageList.add(CAChatSyncer.parseMediaImageMessage(msgObject));
        }
    }

    /**
     * Merges server chat objects into ragChatMessages in place. Each object is checked against
     * every message already in the list, and only those with no match are parsed and appended.
     * Failures stay local to one object: a JSONException or runtime error, such as a malformed
     * options or media string, skips that object and the loop goes on.
     */
    public static void doSync(final Context context, final JSONArray chatMessageList, final CAChatMessageList ragChatMessages) {
        Log.d("OldTeacherNUdges", "called from MAin - doSync: " + chatMessageList.length());
        String currentUserId = Preferences.get(CAApplication.getApplication(), "USER_EMAIL", "unknown");
        JSONArray messages = null;
        // Helpline data is touched only when the server returned something. With an empty array
        // this branch and the final restore are both skipped, so the stored rows stay as they
        // were.
        if (chatMessageList.length() > 0) {
            // The messages are read before the delete so they can be written back after the merge
            // under the same user id.
            messages = HelplineData.getAllMessages(currentUserId);
            HelplineData.delete(currentUserId);
            HelplineCategory.delete(currentUserId);
        }
        for (int j = 0; j < chatMessageList.length(); j++) {
            try {
                JSONObject msgObj = chatMessageList.getJSONObject(j);
                Log.d("OldTeacherNUdges", "called from MAin - chat is " + msgObj);
                boolean isPresent = false;
                // Linear scan whose cost is server count times list size; the first match ends the
                // search for that object.
                for (int i = 0; i < ragChatMessages.size(); i++) {
                    if (CAChatSyncer.matchesMessage(msgObj, ragChatMessages.getMessage(i))) {
                        isPresent = true;
                        break;
                    }
                }
                if (!isPresent) {
                    addMessageFromJson(context, msgObj, ragChatMessages);
                }
            } catch (JSONException | RuntimeException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
                /* continue to parse further messages */
            }
        }
        // Store back the helpline messages that were read before clearing them
        if (messages != null && messages.length() > 0) {
            HelplineData.storeAllChatMessages(messages, currentUserId);
        }
    }

    /**
     * A quiz object matches when three things hold: the question text is equal ignoring case,
     * correct_index is the same, and every stored option appears among the server's options
     * ignoring case. Extra server options do not break a match.
     */
    public static boolean matchesQuizQuestion(JSONObject msgObject, CAChatMessage message) throws JSONException {
        boolean matches = true;
        // question
        matches = matches && message.getQuestion().equalsIgnoreCase(msgObject.getString("question"));
        // correctIndex
        matches = matches && message.getCorrectIndex() == msgObject.getInt("correct_index");
        if (!matches) {
            return false;
        }
        // options.
        String options = msgObject.getString("options");
        // Options are the text between the first [ and the last ], split on commas, e.g. [Apple,
        // pear ] gives Apple and pear after trimming. An option containing a comma is split into
        // pieces, and missing brackets make substring throw.
        String[] optionsList = options.substring(options.indexOf("[") + 1, options.lastIndexOf("]")).split(",");
        String[] ragOptions = message.getOptions();
        for (int i = 0; i < ragOptions.length; i++) {
            boolean optionMatches = false;
            for (int j = 0; j < optionsList.length; j++) {
                optionMatches = optionMatches || ragOptions[i].equalsIgnoreCase(optionsList[j].trim());
                if (optionMatches) {
                    break;
                }
            }
            matches = matches && optionMatches;
            if (!matches) {
                return false;
            }
        }
        return true;
    }

    /**
     * A media object matches when its caption equals the stored message and the file name cut from
     * media_file_names equals the stored server link, both ignoring case. The file name is taken
     * only after the caption matches, so a malformed string throws only in that case.
     */
    public static boolean matchesMediaImage(JSONObject msgObject, CAChatMessage message) throws JSONException {
        String mediaFileNames = msgObject.getString("media_file_names");
        int start = mediaFileNames.indexOf("name: \"");
        int end = mediaFileNames.indexOf("\", size:");
        if (message.getMessage().equalsIgnoreCase(msgObject.getString("message"))) {
            // The name starts after the seven characters name: " and ends at the quote before ,
            // size:, so [{name: "pic.jpg", size: 2048}] yields pic.jpg.
            String mediaFileName = mediaFileNames.substring(start + 7, end);
            return message.getMediaServerLink().equalsIgnoreCase(mediaFileName);
        }
        return false;
    }

    /**
     * Routes by the server's message_type. A yt_question_choose_4 object counts as present against
     * any message, so doSync never adds one. For other types, the stored type must equal the
     * server type before the type-specific check runs. Any other type never matches.
     */
    public static boolean matchesMessage(JSONObject msgObject, CAChatMessage message) throws JSONException {
        String messageType = msgObject.getString("message_type");
        if ("yt_question_choose_4".equals(messageType)) {
            return true;
        } else if (!message.getMessageType().equals(messageType)) {
            return false;
        } else if (messageType.equals("regular")) {
            return matchesRegularMessage(msgObject, message);
        } else if (messageType.equals("question_choose_4")) {
            return matchesQuizQuestion(msgObject, message);
        } else if (messageType.equals("media-image")) {
            return matchesMediaImage(msgObject, message);
        }
        return false;
    }

    /**
     * Regular messages are compared by text alone, ignoring case; sender, task and time play no
     * part.
     */
    public static boolean matchesRegularMessage(JSONObject msgObject, CAChatMessage message) throws JSONException {
        return (message.getMessage().equalsIgnoreCase(msgObject.getString("message")));
    }

    /**
     * Clears the flag, then schedules a refresh of the chat screen on the main thread, so it can
     * be called from the worker thread.
     */
    public static void finishedChatSync() {
        syncing = false;
        refreshChatFragment();
    }

    /**
     * Builds a question_choose_4 message with the category question_choose_4 and the name Word of
     * the day, whatever the server sends. fromUser is false only when sender_email_id equals the
     * fixed helpline sender address, compared ignoring case. answerTime is passed as 0.
     */
    public static CAChatMessage parseQuizQuestionMessage(JSONObject msgObject) throws JSONException {
        String message = msgObject.getString("message");
        String task = msgObject.has("task") ? msgObject.getString("task") : "";
        boolean fromUser = !msgObject.getString("sender_email_id").equalsIgnoreCase("contact@helpline.example");
        String dateString = msgObject.getString("created_at");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        long creationTime = 0;
        // created_at is read as yyyy-MM-dd HH:mm:ss in the device's default time zone. An
        // unparseable value leaves creationTime at 0 instead of failing the message.
        try {
            date = sdf.parse(dateString);
            creationTime = date.getTime();
        } catch (ParseException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        String question = msgObject.getString("question");
        String options = msgObject.getString("options");
        // Same bracket-and-comma split as matchesQuizQuestion, with each option trimmed before it
        // is stored.
        String[] optionsList = options.substring(options.indexOf("[") + 1, options.lastIndexOf("]")).split(",");
        for (int i = 0; i < optionsList.length; i++) {
            optionsList[i] = optionsList[i].trim();
        }
        int correctIndex = msgObject.getInt("correct_index");
        JSONArray jsonArray = msgObject.getJSONArray("responses");
        // userAnswer becomes correct_index only when some response's quiz_answer equals it;
        // otherwise it keeps this starting value.
        int userAnswer = -159;
        int answerTime = 0;
        for (int k = 0; k < jsonArray.length(); k++) {
            // quiz_answer arrives as a string and is trimmed before parsing. A non-numeric value
            // throws NumberFormatException, which doSync catches, skipping the whole message.
            int quiz_answer = Integer.parseInt(jsonArray.getJSONObject(k).getString("quiz_answer").trim());
            if (correctIndex == quiz_answer) {
                userAnswer = quiz_answer;
                break;
            }
        }

        CAChatMessage quizMsg = new CAChatMessage(message, task, "question_choose_4", question, optionsList, correctIndex,
                fromUser, creationTime, true, userAnswer, msgObject.optString(CAChatMessage.KEY_GAME_TYPE, null), answerTime,
                msgObject.optString(CAChatMessage.KEY_GAME_FILE, null), null);
        String category = "question_choose_4";
        String categoryName = "Word of the day";
        quizMsg.setMsgCategory(category);
        quizMsg.setCategoryName(categoryName);
        return quizMsg;
    }

    /**
     * Check whether the user has synced chats or not.
     *
     * @param context Activity context
     */
    public static boolean haveSyncedChats(Context context) {
        // Returns true in any of three cases: the app has been updated since first install,
        // HAVE_SYNCED_CHATS is set, or the user id is one of two fixed helpline accounts. If the
        // package lookup fails, the same test runs without the install-time check.
        String currentUserId = UserEarning.getUserId(context);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // An updated install counts as synced even if the flag was never written. A fresh
            // install, where lastUpdateTime equals firstInstallTime, relies on the flag.
            if (info.lastUpdateTime > info.firstInstallTime
                    || Preferences.get(context, "HAVE_SYNCED_CHATS", false)
                    || currentUserId.equals("admin@helpline.example")
                    || currentUserId.equals("contact@helpline.example")) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return Preferences.get(context, "HAVE_SYNCED_CHATS", false)
                    || currentUserId.equals("admin@helpline.example")
                    || currentUserId.equals("contact@helpline.example");
        }
        return false;
    }

    /**
     * Builds a media-image message whose server link is the file name inside media_file_names and
     * whose size is the number after it. Category and category name default to regular and
     * Helpline : Ask teachers when absent. Sender and date follow the same rules as the quiz
     * parser.
     */
    public static CAChatMessage parseMediaImageMessage(JSONObject msgObject) throws JSONException {
        String message = msgObject.getString("message");
        String task = msgObject.has("task") ? msgObject.getString("task") : "";
        boolean fromUser = !msgObject.getString("sender_email_id").equalsIgnoreCase("contact@helpline.example");
        String dateString = msgObject.getString("created_at");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        long creationTime = 0;
        try {
            date = sdf.parse(dateString);
            creationTime = date.getTime();
        } catch (ParseException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        String mediaFileNames = msgObject.getString("media_file_names");
        String mediaFilePath = "";
        int start = mediaFileNames.indexOf("name: \"");
        int end = mediaFileNames.indexOf("\", size: ");
        int endBrace = mediaFileNames.indexOf("}]");
        mediaFilePath = mediaFileNames.substring(start + 7, end);
        // For [{name: "pic.jpg", size: 2048}], end + 9 skips the nine characters from the closing
        // quote through size: and its space, and the text up to }] trims to 2048. A non-numeric
        // size or a missing }] throws, and doSync then drops the message.
        int sizeMediaFile = Integer.parseInt(mediaFileNames.substring(end + 9, endBrace).trim());
        CAChatMessage mediaMessage = new CAChatMessage(message, task, "media-image", mediaFilePath, sizeMediaFile, fromUser, creationTime, true);
        String category = msgObject.optString("message_category", "regular");
        String categoryName = msgObject.optString("category_name", "Helpline : Ask teachers");
        mediaMessage.setMsgCategory(category);
        mediaMessage.setCategoryName(categoryName);
        return mediaMessage;
    }

    /**
     * Return whether syncing is in process.
     */
    public static boolean isSyncingChats() {
        return syncing;
    }

    /**
     * Substitutes variables in the text through CAChatGeneral.replaceVariableWithString before
     * building the message. If that throws, the raw text is kept and the stack trace is printed.
     * Sender, date and category follow the same rules as the media parser.
     */
    public static CAChatMessage parseRegularMessage(Context context, JSONObject msgObject) throws JSONException {
        String message = msgObject.getString("message");
        try {
            Log.d("OldTeacherNUdges", "1: " + message);
            message = CAChatGeneral.replaceVariableWithString(context, message);
            Log.d("OldTeacherNUdges", "2: " + message);
        } catch (Exception ee) {
            Log.d("OldTeacherNUdges", "CTCAH");
            CAUtility.printStackTrace(ee);
        }

        String task = msgObject.has("task") ? msgObject.getString("task") : "";
        boolean fromUser = !msgObject.getString("sender_email_id").equalsIgnoreCase("contact@helpline.example");
        String dateString = msgObject.getString("created_at");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        long creationTime = 0;
        try {
            date = sdf.parse(dateString);
            creationTime = date.getTime();
        } catch (ParseException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        CAChatMessage chatMessage = new CAChatMessage(message, task, fromUser, creationTime, true, false, "");
        String category = msgObject.optString("message_category", "regular");
        String categoryName = msgObject.optString("category_name", "Helpline : Ask teachers");
        chatMessage.setMsgCategory(category);
        chatMessage.setCategoryName(categoryName);
        return chatMessage;
    }

    /**
     * Posts to the main looper because the refresh touches views and callers such as ChatSyncTask
     * run on a worker thread. The fragment is looked up when the runnable runs, so nothing happens
     * if no chat fragment exists at that moment.
     */
    public static void refreshChatFragment() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                CAChatGeneral chatFragment = CAChatGeneral.getChatFragment();
                if (chatFragment != null) {
                    chatFragment.refreshChats();
                }
            }
        });
    }

    /**
     * Called at the start of ChatSyncTask.run, before any early return, so each path that later
     * calls finishedChatSync follows a set.
     */
    public static void startedChatSync() {
        syncing = true;
    }

    /**
     * Issue a chat sync request to the server for all messages of user by syncing.
     *
     * @param context     Application context.
     * @param ragMessages Chat messages already present in APP's Chat DB.
     */
    public static void syncChats(Context context, CAChatMessageList ragMessages) {
        // Each call starts a fresh thread without checking isSyncingChats, so callers wanting one
        // sync at a time must check it themselves.
        Log.d("OldTeacherNUdges", "called from MAin - 3");
        new Thread(new ChatSyncTask(context, ragMessages)).start();
    }

    /**
     * Background job for one sync. It validates the stored email, fetches the history
     * synchronously and merges it into list. On success it records HAVE_SYNCED_CHATS, and it
     * resets the syncing flag in every outcome.
     */
    public static class ChatSyncTask implements Runnable {

        public Context context;
        public CAChatMessageList list;

        public ChatSyncTask(Context context, CAChatMessageList list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public void run() {
            Log.d("OldTeacherNUdges", "called from MAin - 4");
            startedChatSync();
            Log.d("OldTeacherNUdges", "called from MAin - 5");
            // DEFAULT_EMAIL serves only as the fallback; a stored USER_EMAIL wins.
            String userEmail = Preferences.get(context, "DEFAULT_EMAIL", "");
            userEmail = Preferences.get(context, "USER_EMAIL", userEmail);
            // A missing or malformed address ends the sync without a server call and without
            // setting HAVE_SYNCED_CHATS. This return comes before the try, so finishedChatSync
            // runs once on this path.
            if ((userEmail == null)
                    || userEmail.isEmpty()
                    || (Patterns.EMAIL_ADDRESS.matcher(userEmail).matches() == false)) {
                finishedChatSync();
                return;
            }
            Log.d("OldTeacherNUdges", "called from MAin - 6");
            ArrayList<CAServerParameter> parameterList = new ArrayList<CAServerParameter>();
            parameterList.add(new CAServerParameter("email", userEmail));
            parameterList.add(new CAServerParameter("support", "true"));
            String response = null;
            try {
                // The blocking call is acceptable here because run executes on its own thread. The
                // response is expected to be JSON array text.
                response = CAServerInterface.callPHPActionSync(context, "getChatHistoryOfUser", parameterList);
                // Returning here still runs the finally block, so HAVE_SYNCED_CHATS stays unset and
                // finishedChatSync runs a second time.
                if (response == null) {
                    finishedChatSync();
                    return;
                }
                Log.d("OldTeacherNUdges", "called from MAin - 7: " + response);
                // A response that is not an array throws JSONException, which is caught below,
                // leaving HAVE_SYNCED_CHATS unset.
                JSONArray chatArray = new JSONArray(response);
                syncMessages(context, chatArray, list);
                // Written only after the merge returns. doSync swallows per-message errors, so a
                // partly merged history still sets the flag.
                Preferences.put(context, "HAVE_SYNCED_CHATS", true);
            } catch (Throwable t) {
                Log.d("OldTeacherNUdges", "called from MAin - CATCH");
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(t);
                }
            } finally {
                finishedChatSync();
            }
        }
    }
}
