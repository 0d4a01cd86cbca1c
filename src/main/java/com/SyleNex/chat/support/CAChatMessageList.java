/*
 * Keeps one user's helpline chat messages in memory, with date-header items placed between them,
 * and writes every change through to HelplineData. A constructor reads all messages or those of
 * one type, falling back to built-in default messages when needed. loadMessages then fills
 * mMessages and mMessageIds in stored order. mMessageIds is shared with generateMessageId, so new
 * ids never repeat a loaded or earlier generated id in this list. The add and update methods store
 * each message under the USER_EMAIL preference and send local broadcasts so other screens can
 * refresh.
 */
package com.SyleNex.chat.support;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.helloenglish.ielts.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAChatMessageList implements Serializable {
    public static final long serialVersionUID                   = 1L;
    public static final String KEY_USER_ID                      = "user";
    public static final String KEY_FROM_LANGUAGE                = "from";
    public static final String KEY_TO_LANGUAGE                  = "to";
    public static final String KEY_MESSAGES                     = "messages";
    public static final String MESSAGES_FILE_NAME               = "question_reply_messages.json";

    /**
     * Exclusive upper bound of the random suffix in generated ids, so the first candidate's suffix
     * lies between 0 and 99999.
     */
    public static final long MESSAGE_ID_BASE                    = 100000;

    /**
     * Position in mMessages, counting date headers, of the message whose id equals messageId; it
     * stays -1 when no loaded message matches.
     */
    private int indexofSelectedId=-1;
    private String messageId="";

    private String mUserId;
    private Context mContext;
    private ArrayList<CAChatMessage> mMessages;
    /**
     * Holds the ids of loaded messages plus every id generateMessageId has handed out; it is used
     * only for collision checks.
     */
    private ArrayList<String> mMessageIds;
    private String type;

    /**
     * With a null context both lists stay empty, mUserId stays null and nothing is loaded. When
     * the database returns rows they are wrapped under KEY_MESSAGES; when it returns null the list
     * starts empty; any exception falls back to the two default messages.
     */
    public CAChatMessageList(Context context)
    {
        this.mContext = context;
        mMessageIds = new ArrayList<String>();
        mMessages = new ArrayList<CAChatMessage>();
        JSONObject jsonObject = null;
        Log.d("InnitialMsg", "CAChatsgList ");
        if (mContext == null)
        {
            return;
        }
        mUserId = Preferences.get(mContext, "USER_EMAIL", "unknown");

        JSONArray jsons = null;

        try{
            jsons = HelplineData.getAllMessages(mUserId);

            if (jsons != null) {
                Log.d("InnitialMsg", "jsons is not null");
                jsonObject = new JSONObject();
                jsonObject.put(KEY_MESSAGES, jsons);
            }else{
                Log.d("InnitialMsg", "jsons is null");
            }

            if (jsonObject == null) {
                // With isUrgentQuestionRaised false this yields an empty "messages" array, so
                // loadMessages adds nothing.
                jsonObject = createInitialMessages(jsons, false);
            }

            try {
                Log.d("InnitialMsg", "Try  " + jsonObject);
            }catch (Exception e){
                Log.d("InnitialMsg", "ICATCH  ");
            }
        } catch(Exception e){
            // Any failure while reading or wrapping the rows replaces the result with the default
            // question and answer, which are also stored.
            jsonObject = createDefaultMessages();
        }
        loadMessages(jsonObject);
    }

    /**
     * Expects messages in display order, because a date header is added whenever a message's label
     * differs from the one before it. For example, labels TODAY, TODAY, YESTERDAY give [TODAY
     * header, m1, m2, YESTERDAY header, m3]. A label that comes back after a different one gets a
     * second header. A JSON error stops the loop and keeps whatever was added so far.
     */
    public final void loadMessages(JSONObject jsonObjectList)
    {
        try {
            String previousDate = "";

            JSONArray array1 = jsonObjectList.getJSONArray(KEY_MESSAGES);

            for (int i = 0; i < array1.length(); i++)
            {
                JSONObject jsonObject = array1.getJSONObject(i);

                // Every loaded message is marked read in the JSON before conversion; the database
                // row is not changed here.
                jsonObject.put("is_read", true);

                CAChatMessage tempMsg = new CAChatMessage(jsonObject);

                // these messages are not shown in this list
                if (tempMsg.getMessageId().equalsIgnoreCase("1264035041")
                        || tempMsg.getMessageId().equalsIgnoreCase("1894034862") || tempMsg.getMessageId().equalsIgnoreCase("1344034801")
                        || tempMsg.getMessageId().equalsIgnoreCase("1844034621")
                        || tempMsg.getMessageId().equalsIgnoreCase("1874034561")
                        || tempMsg.getMessageId().equalsIgnoreCase("1064034321") ||
                        tempMsg.getMessageId().equalsIgnoreCase("1734034201")) {
                    continue;
                }

                // The label is taken after the hidden-id check, so hidden messages add no header.
                String dateStr = formatDateLabel(tempMsg.mTime);

                if (!previousDate.equalsIgnoreCase(dateStr))
                {
                    previousDate = dateStr;

                    // A header is an ordinary CAChatMessage with msgItemType "date" and the label
                    // as both its text and dateTag. Its time is the current time, not the time of
                    // the messages it heads.
                    CAChatMessage dateMessage = new CAChatMessage("", "", true, System.currentTimeMillis(), true, false, "");
                    dateMessage.msgItemType = "date";
                    dateMessage.setMessage(dateStr);

                    dateMessage.dateTag = dateStr;
                    mMessages.add(dateMessage);
                }

                if(tempMsg.getMessageId()!=null) {
                    mMessageIds.add(tempMsg.getMessageId()); // Adding ids of messages which is stored in DB to mMessageIds list
                }
                // Each message records the label of the header above it.
                tempMsg.dateTag = previousDate;
                mMessages.add(tempMsg);

                if(messageId!=null&&messageId.equalsIgnoreCase(tempMsg.getMessageId())){
                    // The index is taken after the add, so it points at the message itself and not
                    // at a header.
                    indexofSelectedId = mMessages.size()-1;
                }
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Each message gets an id if it has none, is appended, is stored under the USER_EMAIL
     * preference (not mUserId), and triggers one unread-update broadcast. A "TODAY" header is
     * added first unless the list already contains one that CAChatMessage equality treats as
     * equal.
     */
    public void add(CAChatMessage... messages)
    {
        CAApplication appInstance = CAApplication.getApplication();
        String userId                   = Preferences.get(appInstance, "USER_EMAIL", "unknown");

        for (int k = 0; k < messages.length; k++)
        {
            if(messages[k].getMessageId() == null){
                // generateMessageId returns null after repeated collisions, so the message can
                // still end up without an id.
                String msgId = generateMessageId(); // Generating unique message id
                messages[k].setMessageId(msgId);
            }

            if (mMessages != null)
            {
                CAChatMessage dateMessage = new CAChatMessage("", "", true, System.currentTimeMillis(), true, false, "");
                dateMessage.msgItemType = "date";
                dateMessage.setMessage("TODAY");
                dateMessage.dateTag = "TODAY";

                if (!mMessages.contains(dateMessage))
                {
                    mMessages.add(dateMessage);
                }

            }

            mMessages.add(messages[k]);

            HelplineData.storeChatMessage(messages[k].getJSONFormat(),userId);

            Intent intent = new Intent("ACTION_UNREAD_SUPPORT_REPLY_UPDATE");
            // Without a context, no broadcast is sent; the loop goes on with the next message.
            if(mContext == null)
                continue;
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        }
    }

    /**
     * Stores the message without adding it to mMessages or sending a broadcast; a generated id is
     * still recorded in mMessageIds.
     */
    public void addtoDataBaseOnly(CAChatMessage message){
        if(message.getMessageId() == null){
            String msgId = generateMessageId(); // Generating unique message id
            message.setMessageId(msgId);
        }
        CAApplication appInstance = CAApplication.getApplication();
        String userId                   = Preferences.get(appInstance, "USER_EMAIL", "unknown");
        HelplineData.storeChatMessage(message.getJSONFormat(),userId);
    }

    /**
     * Builds the default question and answer messages and stores them.
     */
    public final JSONObject createDefaultMessages()
    {
        CAChatMessage message;
        JSONArray mListjsons = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            // The empty array is set first, so the early return with a null context still gives
            // loadMessages a valid "messages" key.
            jsonObject.put(KEY_MESSAGES, new JSONArray());
            jsonObject.put(KEY_USER_ID, mUserId);
            JSONArray array = new JSONArray();
            if (mContext == null)
            {
                return jsonObject;
            }

            Resources resources = mContext.getResources();
            String id = generateMessageId();
            String text = resources.getString(R.string.default_support_chat_question);
            // A time of 0 puts both default messages on an epoch-era date label instead of TODAY
            // or YESTERDAY.
            message = new CAChatMessage(text, "", true, 0, true, false, "");
            message.setMessageId(id);
            array.put(message.getJSONFormat());

            id = generateMessageId();
            text = resources.getString(R.string.default_support_chat_answer);
            message = new CAChatMessage(text, "", false, 0, true, false, "");
            message.setMessageId(id);
            array.put(message.getJSONFormat());
            jsonObject.put(KEY_MESSAGES, array);

            // Storage receives the flat message array, as in createInitialMessages.
            mListjsons = array;
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        try {
            // Storage runs even when building failed; mListjsons is then still the empty array it
            // was created as. With a null context the method returns before this point.
            storeChatMessages(mListjsons);
        } catch (FileNotFoundException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return jsonObject;
    }

    /**
     * Builds an empty message list; when isUrgentQuestionRaised is set, the default
     * question and answer messages are added and stored.
     */
    public final JSONObject createInitialMessages(JSONArray jsons, boolean isUrgentQuestionRaised)
    {
        // The jsons argument is not read; the result depends only on isUrgentQuestionRaised and
        // the context.
        Log.d("InnitialMsg", "Insied 1 " + isUrgentQuestionRaised);
        JSONObject jsonObject = new JSONObject();
        try {
            CAChatMessage message;
            Resources resources;
            jsonObject.put(KEY_MESSAGES, new JSONArray());
            jsonObject.put(KEY_USER_ID, mUserId);
            JSONArray array = new JSONArray();
            if (mContext == null)
            {
                return jsonObject;
            }
            resources = mContext.getResources();
            String text;
            if(isUrgentQuestionRaised) {
                String id = generateMessageId();
                text = resources.getString(R.string.default_support_chat_question);
                // These seeded messages use the current time, so loadMessages places them under a
                // TODAY header.
                message = new CAChatMessage(text, "", true, System.currentTimeMillis(), true, false, "");
                message.setMessageId(id);
                array.put(message.getJSONFormat());

                id = generateMessageId();
                text = resources.getString(R.string.default_support_chat_answer);
                message = new CAChatMessage(text, "", false, System.currentTimeMillis(), true, false, "");
                message.setMessageId(id);
                array.put(message.getJSONFormat());
                // The seeded pair is stored before it goes into the result, so a storage
                // IOException leaves the returned "messages" array empty.
                storeChatMessages(array);
                jsonObject.put(KEY_MESSAGES, array);
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } catch (FileNotFoundException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return jsonObject;
    }

    public boolean contains(CAChatMessage message)
    {
        return mMessages.contains(message);
    }

    /**
     * The first candidate is "<current epoch millis>_<random int below 100000>". On a collision it
     * retries ten times, since the loop breaks only once iterations has counted down past 0. If
     * all attempts collide it returns null. Otherwise the id is registered, so a second call in
     * the same millisecond cannot return it again.
     */
    public final String generateMessageId() {
        // The first candidate uses a random integer part, while retries use the raw double.
        String id = Calendar.getInstance().getTime().getTime() + "_" + (int)(Math.random() * MESSAGE_ID_BASE);
        int iterations = 10;

        while (mMessageIds.contains(id)) {
            if (iterations-- <= 0) {
                break;
            } else {
                id = Calendar.getInstance().getTime().getTime() + "_" + Math.random() * MESSAGE_ID_BASE;
            }
        }
        if (mMessageIds.contains(id)) {
            return null;
        } else {
            mMessageIds.add(id);
            return id;
        }
    }

    public boolean doesMessageWithIdExists(String id)
    {
        return mMessageIds.contains(id);
    }

    /**
     * Returns "TODAY", "YESTERDAY" or a "MMM dd, yyyy" date such as "Mar 05, 2021". Each day
     * window runs from local midnight to the next midnight, with both ends excluded. For example,
     * 15:00 on the previous day is outside today's window but between yesterday's and today's
     * midnights, so it gets "YESTERDAY". The JVM default locale is switched to US for the call and
     * restored before returning.
     */
    public final String formatDateLabel(long messageTime)
    {
        Locale loc = Locale.getDefault();
        Locale.setDefault(Locale.US);

        Calendar mCalendaar = Calendar.getInstance();
        mCalendaar.setTimeInMillis(messageTime);
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        Calendar tomorrowCal = Calendar.getInstance();
        tomorrowCal.add(Calendar.DATE, 1);
        tomorrowCal.set(Calendar.HOUR, 0);
        tomorrowCal.set(Calendar.SECOND, 0);
        tomorrowCal.set(Calendar.MINUTE, 0);
        tomorrowCal.set(Calendar.HOUR_OF_DAY, 0);
        String string;

        if (mCalendaar.after(todayCal) && mCalendaar.before(tomorrowCal))
        {
            string =  "TODAY";
        }
        else
        {
            Calendar yesterdayCal = Calendar.getInstance();
            yesterdayCal.add(Calendar.DATE, -1);
            yesterdayCal.set(Calendar.HOUR, 0);
            yesterdayCal.set(Calendar.SECOND, 0);
            yesterdayCal.set(Calendar.MINUTE, 0);
            yesterdayCal.set(Calendar.HOUR_OF_DAY, 0);

            if (mCalendaar.after(yesterdayCal) && mCalendaar.before(todayCal))
            {
                string =  "YESTERDAY";
            }
            else
            {
                Date cnDate = new Date();
                cnDate.setTime(messageTime);
                // The formatter gets Locale.US directly, so month names are English whatever the
                // device locale.
                SimpleDateFormat presentDate = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                string =  presentDate.format(cnDate);
            }
        }
        Locale.setDefault(loc);
        return string;
    }

    public CAChatMessage getMessage(int position)
    {
        return mMessages.get(position);
    }

    /**
     * Returns the replaceTimestamp of the first message whose id equals messageId exactly, or -1
     * when the list is null or nothing matches.
     */
    public Long getReplaceTimestamp(String messageId) {
        if(mMessages == null)
            return -1L;

        for(int i = 0; i<mMessages.size();i++)
        {
            if(mMessages.get(i).getMessageId().equals(messageId)){
                return mMessages.get(i).replaceTimestamp;

            }
        }
        return -1L;
    }

    /**
     * Filters by isUnread and keeps list order; header items are included whenever their own
     * isUnread is true.
     */
    public ArrayList<CAChatMessage> getUnreadMessages()
    {
        ArrayList<CAChatMessage> messages = new ArrayList<CAChatMessage>();

        for (CAChatMessage message : mMessages)
        {
            if (message.isUnread()) {
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Falls back to the application context when none was given, then passes the array to
     * HelplineData under mUserId.
     */
    public final void storeChatMessages(JSONArray jsons) throws IOException
    {
        if (mContext == null) {
            mContext = CAApplication.getApplication();
        }

        Log.i("HelplineTesting", "jsons = "+jsons);

        HelplineData.storeAllChatMessages(jsons,mUserId);
    }

    /**
     * Position of the message selected through the type constructor's msgId, or -1 when it was not
     * found.
     */
    public int indexOfId(){
        return indexofSelectedId;
    }

public void setAllMessagesRead()
{
    // Changes read status only in the database; messages already in mMessages keep their current
    // flags.
    HelplineData.updateMessageStatusRead(mUserId);
}

    /**
     * Only the first message with an exactly equal id is changed. Its new text and timestamp are
     * then saved through updateMessages, which finds the message again by equality.
     */
    public void setReplaceTimestamp(String messageId, long replaceTimeStamp, String message) {
        for(int i = 0; i<mMessages.size();i++)
        {
            if(mMessages.get(i).getMessageId().equals(messageId)){
                mMessages.get(i).replaceTimestamp = replaceTimeStamp;
                mMessages.get(i).mMessage = message;
                updateMessages (mMessages.get(i));
                return;
            }
        }
    }

    public int size()
    {
        return mMessages.size();
    }

    /**
     * Writes to the database whether or not the message is in memory. It then replaces the last
     * in-memory entry whose id matches, ignoring case. The old mTime is copied into the new object
     * so the message keeps its date group. With no match, mMessages is left unchanged.
     */
    public void updateMessage(CAChatMessage message)
    {
        CAApplication appInstance = CAApplication.getApplication();
        String userId                   = Preferences.get(appInstance, "USER_EMAIL", "unknown");
        HelplineData.updateChatMessage(message.getJSONFormat(),userId);

        for (int i = mMessages.size() - 1 ; i >= 0; i --)
        {
            CAChatMessage tempMessage = mMessages.get(i);
            if (tempMessage != null && tempMessage.getMessageId() != null && tempMessage.getMessageId().equalsIgnoreCase(message.getMessageId()))
            {
                message.mTime = tempMessage.mTime;
                mMessages.set(i, message);
                break;
            }
        }
    }

    /**
     * Unlike updateMessage, a message is saved to the database only when indexOf finds an equal
     * entry in mMessages. Messages that are not in the list are skipped entirely.
     */
    public void updateMessages(CAChatMessage... messages)
    {
        CAApplication appInstance = CAApplication.getApplication();
        String userId                   = Preferences.get(appInstance, "USER_EMAIL", "unknown");

        for (int k = 0; k < messages.length; k++)
        {
            int index = mMessages.indexOf(messages[k]);
            if (index > -1)
            {
                mMessages.set(index, messages[k]);
                HelplineData.updateChatMessage(messages[k].getJSONFormat(),userId);
            }
        }

    }


    /**
     * Loads only the messages of one type and remembers msgId so loadMessages can record its
     * position. The five listed types are read sorted by time; any other type uses the plain
     * query.
     */
    public CAChatMessageList(Context context, String type, String msgId)
    {
        this.mContext = context;
        this.type = type;
        mMessageIds = new ArrayList<String>();
        mMessages = new ArrayList<CAChatMessage>();
        this.messageId = msgId;
        JSONObject jsonObject = null;
        if (mContext == null)
        {
            return;
        }
        mUserId = Preferences.get(mContext, "USER_EMAIL", "unknown");

        JSONArray jsons = null;

        try{

            if("regular".equalsIgnoreCase(type) || "question_choose_4".equalsIgnoreCase(type) || "thematic".equalsIgnoreCase(type) || "wod".equalsIgnoreCase(type) || "wod_example".equalsIgnoreCase(type)) {

                jsons = HelplineData.getMessagesByTypeSortByTime(type, mUserId);

            }else{
                jsons = HelplineData.getMessagesByType(type, mUserId);
            }

            if (jsons != null) {
                jsonObject = new JSONObject();
                jsonObject.put(KEY_MESSAGES, jsons);
            }

            Log.i("HelplineTesting","type = "+type);
            Log.i("HelplineTesting","json size = "+jsons);

            if (jsonObject == null) {

                if ("regular".equalsIgnoreCase(type)){

                    // A "regular" chat with no stored rows is seeded with a fresh question and
                    // answer, which are also stored.
                    jsonObject = createInitialMessages(jsons, true);
                    Log.i("HelplineTesting","json = "+jsonObject);

                }else {
                    // Other types with no rows return before loadMessages, so the list stays empty
                    // and indexOfId stays -1.
                    return;
                }

            }
        } catch(Exception e){

            jsonObject = createDefaultMessages();

        }

        loadMessages(jsonObject);
    }



    /**
     * Marks the type's messages read and resets its category unread count. The helpline list
     * refresh is broadcast only when the category update changed at least one row.
     * "premium_course" also triggers a chat-head refresh broadcast.
     */
    public void setAllMessagesRead(String type)
    {
        int i = HelplineData.updateMessageStatusRead(mUserId,type);
        int j = HelplineCategory.updateUnReadCount(mUserId,type);

        Log.i("HelplineTesting","rowupdate = "+ i);
        Log.i("HelplineTesting","updateRow = "+ j);

        if(j > 0){

            Intent intent = new Intent("com.helpline.list.refresh");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            if("premium_course".equalsIgnoreCase(type)){
                Intent queryIntent = new Intent("com.query.chat.head.refresh");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(queryIntent);
            }

        }
    }
}
