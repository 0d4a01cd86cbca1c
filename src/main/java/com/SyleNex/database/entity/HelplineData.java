/*
 * Stores helpline chat messages received as JSON in the SQLite table helplinedata_table and keeps
 * a per-category summary row (HelplineCategory) in step with each insert or update. The static
 * parsers map each incoming JSON object field by field into a HelplineData and normalize its
 * category. They then hand it to saveHelpLineData or updateHelpLineData, which write the row
 * through getValues or getUpdateValues and refresh the matching category. Readers query by user,
 * category, sender or id and turn rows back into JSON through cursorToJson, whose keys mirror the
 * keys the parsers read. Writers announce changes with local broadcasts, and onCreate and
 * onUpgrade own the table's schema.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance holds one row of helplinedata_table. Its public fields are filled directly by the
 * static JSON parsers and read by getValues, getUpdateValues, writeToParcel and toString. A new
 * field therefore has to be added to all of these, to cursorToJson, and to onCreate and onUpgrade,
 * or it will be dropped on one of the paths.
 */
public class HelplineData implements Parcelable {
    // helpline values
    public String mMessageId;
    /**
     * Message text. It may hold {URL:...;LINK:...} tokens, which getChatMessage replaces with
     * their LINK part when a category description or list summary is built from it.
     */
    public String mMessage;
    /**
     * Raw server "type", stored in the type column and never normalized, unlike messageCategory.
     * saveHelpLineData and updateHelpLineData branch on it (question_choose_4, media-image) to
     * choose the category description.
     */
    public String mMessageType;
    /**
     * Holds 1 when the JSON is_read flag is true and 0 otherwise. saveHelpLineData raises the
     * category's unread count only for 0, and getUnReadCount counts rows whose is_read is 0.
     */
    public int mReadStatus;
    /**
     * Boolean flags kept as integers. The parsers write 1 for a JSON true and 0 otherwise, and
     * cursorToJson and toString turn only the value 1 back into true.
     */
    public int isQuestion;
    public int isListenable;
    public String title;
    /**
     * Stored as text in the time column, so ORDER BY time in getAllMessagesForList and
     * getMessagesByTypeSortByTime compares strings. getUpdateValues leaves this field out, so an
     * update keeps the time that was first stored.
     */
    public String mTime;
    public String mMediaServerLink;
    public String mMediaLocalLink;
    /**
     * Download flag for the media link, 1 or 0 from the is_downloaded boolean.
     */
    public int mIsMediaDownloaded;
    /**
     * Taken from optInt, so a missing or non-numeric size is stored as 0.
     */
    public int mediaSize;
    public String mQuestion;
    /**
     * JSON array text. The parsers store "[]" when options is absent or not an array, and
     * cursorToJson parses the text back with new JSONArray, so anything written here must be valid
     * array text.
     */
    public String mQuestionOptions;
    public int mQuestionCorrectIndex;
    /**
     * -159 is only the initial value. The Parcel constructor and every JSON parser overwrite it,
     * and optInt yields 0 when user_answer is absent. The initial value therefore survives only on
     * objects built with the empty constructor and never assigned.
     */
    public int mQuestionUserAnswer = -159;
    public int mQuestionIncorrectAnswerCount;
    /**
     * The -1 initializers here and on mGameEarnedCoins behave like mQuestionUserAnswer's: the
     * parsers replace them with optInt results, which are 0 for missing keys.
     */
    public int mQuestionCoins = -1;
    public String task;
    public String mGameType;
    public String mGameFile;
    public String mGameId;
    public int mGameCoins;
    public int mGameEarnedCoins = -1;
    public int mHaveLessonLinkBeenAnimated;
    /**
     * Text form of a long. storeAllChatMessages writes String.valueOf(optLong), so a missing key
     * becomes "0". The other parsers use optString, so a missing key becomes an empty string,
     * which cursorToJson reads back as -1.
     */
    public String replaceTimestamp;
    /**
     * Stored in key_chat_feedback. It starts at 0, and optInt also gives 0 when the key is absent.
     */
    public int mIsFeedbackDone = 0;
    public String chatId;                   // Stored in the record_id column.
    public String articleId = "";           // This used to store the article id.
    public String articleButtonText = "";           // This used to store the article button text.
    /**
     * receiverId, senderId, senderName and senderImage are copied straight from the JSON keys of
     * the same names. getMessagesByTypeNSenderId and getMessagesByTypeNSenderName filter on the
     * first two sender columns.
     */
    public String receiverId;
    public String senderId;
    public String senderName;
    public String senderImage;
    /**
     * Normalized category key, stored in message_category. Every category query filters on it, and
     * it becomes HelplineCategory.categoryName; categoryName below becomes
     * HelplineCategory.categoryTitle instead.
     */
    public String messageCategory;
    /**
     * Display title for the category. The parsers may overwrite the JSON category_name with fixed
     * titles such as "Word of the day" or "Tip of the day", depending on messageCategory.
     */
    public String categoryName;

    /**
     * Apart from being stored, this value sets the category's readStatus in saveHelpLineData and
     * updateHelpLineData: only "true", ignoring case, gives 1, and any other value, including
     * empty, gives 0.
     */
    public String data1;  //used to save reply_enable
    public String data2;  //used to store og_link
    public String data3;  //used to store og_title
    public String data4;  //used to store og_description
    public String data5;  //used to store og_image
    public String data6;  //used to store og_placeholder
    public String data7;  //used to store articleLink
    public String data8;  //used to store msg_mode
    public String data9;  //used to store msg_imageLink
    public String data10;  //used to store word_details
    // Following are for ads
    public String adUnit;
    public String adPosition;
    /**
     * ad_enabled and ad_expired are stored as integers from optInt. Rows that existed before these
     * columns were added get 0 through the ALTER TABLE defaults in onUpgrade.
     */
    public int adEnabled;
    public int adExpired;
    /**
     * Owner of the row, stored in the user column. Several reads, counts and deletes also accept
     * rows whose user is the literal "unknown". getAllMessagesForList, isIdExists, isImageExists,
     * updateMessageStatusRead and updateHelpLineData match the exact user only.
     */
    public String userId;


    // Following are for video messages

    public String videoData;    // This is the json of this video data
    public String feedbackData; // This is the json of the feedback for this video.
    /**
     * Rows carried over by onUpgrade get 1 from the column default. New rows get whatever optInt
     * returns, which is 0 when the key is absent.
     */
    public int isFeedbackSubmitted; // This parameter tells whether feedback is submitted for this video or not.

    /**
     * Android's Parcelable machinery finds this static field by name and uses it to rebuild
     * instances through the Parcel constructor and to allocate typed arrays.
     */
    public static final Parcelable.Creator<HelplineData> CREATOR = new Parcelable.Creator<HelplineData>() {
        public HelplineData createFromParcel(Parcel in) {
            return new HelplineData(in);
        }

        public HelplineData[] newArray(int size) {
            return new HelplineData[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
     * so adding, removing or swapping one read without the matching write shifts every later field
     * and mixes up strings and ints.
     */
    public HelplineData(Parcel in) {
        userId = in.readString();
        isQuestion = in.readInt();
        isListenable = in.readInt();
        title = in.readString();
        mMessageId = in.readString();
        mReadStatus = in.readInt();
        mMessage = in.readString();
        mTime = in.readString();
        mMessageType = in.readString();
        mMediaServerLink = in.readString();
        mMediaLocalLink = in.readString();
        mIsMediaDownloaded = in.readInt();
        mediaSize = in.readInt();
        mQuestion = in.readString();
        mQuestionOptions = in.readString();
        mQuestionCorrectIndex = in.readInt();
        mQuestionUserAnswer = in.readInt();
        mQuestionIncorrectAnswerCount = in.readInt();
        mQuestionCoins = in.readInt();
        task = in.readString();
        mGameType = in.readString();
        mGameFile = in.readString();
        mGameId = in.readString();
        mGameCoins = in.readInt();
        mGameEarnedCoins = in.readInt();
        mHaveLessonLinkBeenAnimated = in.readInt();
        replaceTimestamp = in.readString();
        mIsFeedbackDone = in.readInt();
        chatId = in.readString();
        articleId = in.readString();
        articleButtonText = in.readString();
        receiverId = in.readString();
        senderId = in.readString();
        senderName = in.readString();
        senderImage = in.readString();
        messageCategory = in.readString();
        categoryName = in.readString();
        data1 = in.readString();
        data2 = in.readString();
        data3 = in.readString();
        data4 = in.readString();
        data5 = in.readString();
        data6 = in.readString();
        data7 = in.readString();
        data8 = in.readString();
        data9 = in.readString();
        data10 = in.readString();
        adUnit = in.readString();
        adPosition = in.readString();
        adEnabled = in.readInt();
        adExpired = in.readInt();
        videoData = in.readString() ;
        feedbackData = in.readString() ;
        isFeedbackSubmitted = in.readInt() ;
    }

    /**
     * Leaves fields at their initializers, such as empty articleId and articleButtonText and the
     * -1 coin fields. Every JSON parser starts from this constructor and then assigns each field.
     */
    public HelplineData() {
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so the content flags are 0.
        return 0;
    }

    /**
     * Writes every field in the fixed order the Parcel constructor mirrors; the flags argument is
     * not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(isQuestion);
        dest.writeInt(isListenable);
        dest.writeString(title);
        dest.writeString(mMessageId);
        dest.writeInt(mReadStatus);
        dest.writeString(mMessage);
        dest.writeString(mTime);
        dest.writeString(mMessageType);
        dest.writeString(mMediaServerLink);
        dest.writeString(mMediaLocalLink);
        dest.writeInt(mIsMediaDownloaded);
        dest.writeInt(mediaSize);
        dest.writeString(mQuestion);
        dest.writeString(mQuestionOptions);
        dest.writeInt(mQuestionCorrectIndex);
        dest.writeInt(mQuestionUserAnswer);
        dest.writeInt(mQuestionIncorrectAnswerCount);
        dest.writeInt(mQuestionCoins);
        dest.writeString(task);
        dest.writeString(mGameType);
        dest.writeString(mGameFile);
        dest.writeString(mGameId);
        dest.writeInt(mGameCoins);
        dest.writeInt(mGameEarnedCoins);
        dest.writeInt(mHaveLessonLinkBeenAnimated);
        dest.writeString(replaceTimestamp);
        dest.writeInt(mIsFeedbackDone);
        dest.writeString(chatId);
        dest.writeString(articleId);
        dest.writeString(articleButtonText);
        dest.writeString(receiverId);
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(senderImage);
        dest.writeString(messageCategory);
        dest.writeString(categoryName);
        dest.writeString(data1);
        dest.writeString(data2);
        dest.writeString(data3);
        dest.writeString(data4);
        dest.writeString(data5);
        dest.writeString(data6);
        dest.writeString(data7);
        dest.writeString(data8);
        dest.writeString(data9);
        dest.writeString(data10);
        dest.writeString(adUnit);
        dest.writeString(adPosition);
        dest.writeInt(adEnabled);
        dest.writeInt(adExpired);
        dest.writeString(videoData);
        dest.writeString(feedbackData);
        dest.writeInt(isFeedbackSubmitted);
    }

    /**
     * Bulk insert of a server message list, where an id-to-category map can override each
     * message's own category. Entries that are not JSON objects, and the seven listed ids, are
     * skipped. Each remaining message is built and passed to saveHelpLineData without a broadcast,
     * and one list refresh goes out after the loop. Ids already stored are left untouched by the
     * insert. The method returns false on every path, so the result says nothing about success.
     */
    public static boolean storeAllChatMessages(JSONArray messageList, String userId, JSONObject categories) {
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The transaction brackets the whole loop. If any message throws,
            // setTransactionSuccessful is never reached, and endTransaction in finally ends the
            // transaction without marking it successful.
            db.beginTransaction();
            try {
                for (int i = 0; i < messageList.length(); i++) {
                    JSONObject jsonMessage = messageList.optJSONObject(i);
                    if (null != jsonMessage) {
                        // CAChatMessage is used here only for getMessageId, which is compared
                        // case-insensitively against seven fixed ids. A message with one of those
                        // ids is not stored.
                        CAChatMessage message = new CAChatMessage(jsonMessage);
                        if (message.getMessageId().equalsIgnoreCase("1264035041")
                                || message.getMessageId().equalsIgnoreCase("1894034862")
                                || message.getMessageId().equalsIgnoreCase("1344034801")
                                || message.getMessageId().equalsIgnoreCase("1844034621")
                                || message.getMessageId().equalsIgnoreCase("1874034561")
                                || message.getMessageId().equalsIgnoreCase("1064034321")
                                || message.getMessageId().equalsIgnoreCase("1734034201")) {
                            // Do nothing
                        } else {
                            // First step of category resolution: message_category if present,
                            // otherwise type. Example: {"id":"1050","type":"regular"} gives
                            // "regular".
                            String type = jsonMessage.optString("message_category", jsonMessage.optString("type"));
                            String messageId = jsonMessage.optString("id");
                            Log.i("HelplineTesting", "1. ct = " + type + " messageId = " + messageId);
                            // The categories map, keyed by message id, replaces the value when it
                            // has an entry for this id. If the result is not a valid string, the
                            // raw type is used instead.
                            type = categories.optString(messageId, type);
                            if (!CAUtility.isValidString(type)) {
                                type = jsonMessage.optString("type");
                            }
                            Log.i("HelplineTesting", "2. ct = " + type + " messageId = " + messageId);
                            // Messages already in thematic, wod, wod_example or question_choose_4
                            // keep their category. Any other message whose id parses as an integer
                            // is checked against the range below.
                            if ("thematic".equalsIgnoreCase(type)) {
                                // Do nothing
                            } else if ("wod".equalsIgnoreCase(type) || "wod_example".equalsIgnoreCase(type) || "question_choose_4".equalsIgnoreCase(type)) {
                                // Do nothing
                            } else {
                                try {
                                    int id = Integer.valueOf(messageId);
                                    // Both ends are inclusive. Example: id "1050" with category
                                    // "regular" becomes thematic and is later titled "Tip of the
                                    // day", while ids "999" and "1101" stay regular.
                                    if (id >= 1000 && id <= 1100) {
                                        type = "thematic";
                                    }
                                } catch (Exception e) {
                                    // Ids that are not plain integers, such as "abc", throw
                                    // NumberFormatException here and keep their category.
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            Log.i("HelplineTesting", "3. ct = " + type + " messageId = " + messageId);
                            HelplineData chatMessage = new HelplineData();
                            chatMessage.userId = userId;
                            // Booleans become 1 or 0. optBoolean also accepts the strings "true"
                            // and "false" regardless of case, and gives false for a missing key or
                            // any other value.
                            chatMessage.isQuestion = jsonMessage.optBoolean("is_question") ? 1 : 0;
                            chatMessage.isListenable = jsonMessage.optBoolean("isListenableNew") ? 1 : 0;
                            chatMessage.title = jsonMessage.optString("title");
                            chatMessage.mMessageId = jsonMessage.optString("id");
                            chatMessage.mMessageType = jsonMessage.optString("type");
                            chatMessage.mMessage = jsonMessage.optString("message");
                            chatMessage.mReadStatus = jsonMessage.optBoolean("is_read") ? 1 : 0;
                            chatMessage.mTime = jsonMessage.optString("time");
                            chatMessage.mMediaServerLink = jsonMessage.optString("server-link");
                            chatMessage.mMediaLocalLink = jsonMessage.optString("local-link");
                            chatMessage.mIsMediaDownloaded = jsonMessage.optBoolean("is_downloaded") ? 1 : 0;
                            chatMessage.mediaSize = jsonMessage.optInt("size");
                            chatMessage.mQuestion = jsonMessage.optString("question");
                            JSONArray options = jsonMessage.optJSONArray("options");
                            // Options are kept as JSON text. A missing or non-array value is
                            // stored as "[]" so that cursorToJson can always parse it back.
                            chatMessage.mQuestionOptions = (options != null ? options.toString() : "[]");
                            chatMessage.mQuestionCorrectIndex = jsonMessage.optInt("correct_index");
                            chatMessage.mQuestionUserAnswer = jsonMessage.optInt("user_answer");
                            chatMessage.mQuestionIncorrectAnswerCount = jsonMessage.optInt("incorrect_count");
                            chatMessage.mQuestionCoins = jsonMessage.optInt("quiz_coins");
                            chatMessage.task = jsonMessage.optString("task");
                            chatMessage.mGameType = jsonMessage.optString("game_type");
                            chatMessage.mGameFile = jsonMessage.optString("game_file");
                            chatMessage.mGameId = jsonMessage.optString("game_id");
                            chatMessage.mGameCoins = jsonMessage.optInt("game_coins");
                            chatMessage.mGameEarnedCoins = jsonMessage.optInt("game_earned_coins");
                            chatMessage.mHaveLessonLinkBeenAnimated = jsonMessage.optBoolean("lesson_link_animated") ? 1 : 0;
                            // optLong returns 0 for a missing key, so this overload stores "0"
                            // rather than an empty string.
                            chatMessage.replaceTimestamp = String.valueOf(jsonMessage.optLong("replace_timestamp"));
                            chatMessage.mIsFeedbackDone = jsonMessage.optInt("key_chat_feedback");
                            chatMessage.chatId = jsonMessage.optString("record_id");
                            chatMessage.articleId = jsonMessage.optString("articleId");
                            chatMessage.articleButtonText = jsonMessage.optString("articleButtonText");
                            chatMessage.receiverId = jsonMessage.optString("receiverId");
                            chatMessage.senderId = jsonMessage.optString("senderId");
                            chatMessage.senderName = jsonMessage.optString("senderName");
                            chatMessage.senderImage = jsonMessage.optString("senderImage");
                            // The english_teacher string resource is used only when category_name
                            // is absent, and the branches below may replace it anyway.
                            chatMessage.categoryName = jsonMessage.optString("category_name", context.getString(R.string.english_teacher));
                            chatMessage.messageCategory = type;
                            // Normalization table: wod, wod_example and question_choose_4 all
                            // become question_choose_4 titled "Word of the day". media-image,
                            // yt_question_choose_4, feedback and regular become regular with the
                            // english_teacher title. thematic keeps its key and is titled "Tip of
                            // the day". Any other category is stored unchanged with the JSON's
                            // category name.
                            boolean isWodExample = "wod_example".equalsIgnoreCase(type);
                            if (isWodExample || "wod".equalsIgnoreCase(chatMessage.messageCategory) || "question_choose_4".equalsIgnoreCase(chatMessage.messageCategory)) {
                                chatMessage.messageCategory = "question_choose_4";
                                chatMessage.categoryName = "Word of the day";
                            } else if ("media-image".equalsIgnoreCase(chatMessage.messageCategory)
                                    || "yt_question_choose_4".equalsIgnoreCase(chatMessage.messageCategory)
                                    || "feedback".equalsIgnoreCase(chatMessage.messageCategory)
                                    || "regular".equalsIgnoreCase(chatMessage.messageCategory)) {
                                // Old message type for regular category. Rename it to regular
                                chatMessage.categoryName = context.getString(R.string.english_teacher);
                                chatMessage.messageCategory = "regular";
                            } else if ("thematic".equalsIgnoreCase(chatMessage.messageCategory)) {
                                chatMessage.categoryName = "Tip of the day";
                            }

                            // The generic dataN columns hold the JSON keys named at the field
                            // declarations. cursorToJson maps them back to the same keys, so the
                            // pairs here and there must stay in step.
                            chatMessage.data1 = jsonMessage.optString("reply_enable");
                            chatMessage.data2 = jsonMessage.optString("og_link");
                            chatMessage.data3 = jsonMessage.optString("og_title");
                            chatMessage.data4 = jsonMessage.optString("og_description");
                            chatMessage.data5 = jsonMessage.optString("og_image");
                            chatMessage.data6 = jsonMessage.optString("og_placeholder");
                            chatMessage.data7 = jsonMessage.optString("articleLink");
                            chatMessage.data8 = jsonMessage.optString("msg_mode");
                            chatMessage.data9 = jsonMessage.optString("msg_imageLink");
                            chatMessage.data10 = jsonMessage.optString("word_details");
                            chatMessage.adUnit = jsonMessage.optString("ad_unit");
                            chatMessage.adPosition = jsonMessage.optString("ad_position");
                            chatMessage.adEnabled = jsonMessage.optInt("ad_enabled");
                            chatMessage.adExpired = jsonMessage.optInt("ad_expired");
                            chatMessage.videoData = jsonMessage.optString("video_data");
                            chatMessage.feedbackData = jsonMessage.optString("feedback_data");
                            chatMessage.isFeedbackSubmitted = jsonMessage.optInt("is_feedback_submitted");


                            // false suppresses a broadcast for each message; the single refresh
                            // after the loop covers the batch. An id that already exists makes the
                            // insert return -1, leaving both the old row and its category
                            // untouched.
                            saveHelpLineData(chatMessage, false);
                        }
                    }
                }
                // Sent once, after every message has been handled, and only when no exception
                // escaped the loop.
                Intent intentRefresh = new Intent("com.helpline.list.refresh");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentRefresh);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // Reached on every path, success included.
        return false;
    }

    /**
     * Bulk insert without a category map. Compared with the overload above, it takes
     * message_category or type as given and has no 1000 to 1100 id rule. It also leaves
     * categoryName empty when category_name is absent, unless a normalization branch sets a title.
     * Skipping, per-row saving, the single broadcast and the false result are the same.
     */
    public static boolean storeAllChatMessages(JSONArray list, String userId) {
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject jsonMessage = list.optJSONObject(i);
                    if (null != jsonMessage) {
                        CAChatMessage message = new CAChatMessage(jsonMessage);
                        // Same seven-id skip list as the other bulk methods; matching messages are
                        // dropped without being stored.
                        if (message.getMessageId().equalsIgnoreCase("1264035041")
                                || message.getMessageId().equalsIgnoreCase("1894034862")
                                || message.getMessageId().equalsIgnoreCase("1344034801")
                                || message.getMessageId().equalsIgnoreCase("1844034621")
                                || message.getMessageId().equalsIgnoreCase("1874034561")
                                || message.getMessageId().equalsIgnoreCase("1064034321")
                                || message.getMessageId().equalsIgnoreCase("1734034201")) {
                            // Do nothing
                        } else {
                            HelplineData chatMessage = new HelplineData();
                            chatMessage.userId = userId;
                            chatMessage.isQuestion = jsonMessage.optBoolean("is_question") ? 1 : 0;
                            chatMessage.isListenable = jsonMessage.optBoolean("isListenableNew") ? 1 : 0;
                            chatMessage.title = jsonMessage.optString("title");
                            chatMessage.mMessageId = jsonMessage.optString("id");
                            chatMessage.mMessageType = jsonMessage.optString("type");
                            chatMessage.mMessage = jsonMessage.optString("message");
                            chatMessage.mReadStatus = jsonMessage.optBoolean("is_read") ? 1 : 0;
                            chatMessage.mTime = jsonMessage.optString("time");
                            chatMessage.mMediaServerLink = jsonMessage.optString("server-link");
                            chatMessage.mMediaLocalLink = jsonMessage.optString("local-link");
                            chatMessage.mIsMediaDownloaded = jsonMessage.optBoolean("is_downloaded") ? 1 : 0;
                            chatMessage.mediaSize = jsonMessage.optInt("size");
                            chatMessage.mQuestion = jsonMessage.optString("question");
                            // As in the other parsers, options are kept as text, with "[]" when
                            // missing, so cursorToJson can rebuild the array.
                            JSONArray options = jsonMessage.optJSONArray("options");
                            chatMessage.mQuestionOptions = (options != null ? options.toString() : "[]");
                            chatMessage.mQuestionCorrectIndex = jsonMessage.optInt("correct_index");
                            chatMessage.mQuestionUserAnswer = jsonMessage.optInt("user_answer");
                            chatMessage.mQuestionIncorrectAnswerCount = jsonMessage.optInt("incorrect_count");
                            chatMessage.mQuestionCoins = jsonMessage.optInt("quiz_coins");
                            chatMessage.task = jsonMessage.optString("task");
                            chatMessage.mGameType = jsonMessage.optString("game_type");
                            chatMessage.mGameFile = jsonMessage.optString("game_file");
                            chatMessage.mGameId = jsonMessage.optString("game_id");
                            chatMessage.mGameCoins = jsonMessage.optInt("game_coins");
                            chatMessage.mGameEarnedCoins = jsonMessage.optInt("game_earned_coins");
                            chatMessage.mHaveLessonLinkBeenAnimated = jsonMessage.optBoolean("lesson_link_animated") ? 1 : 0;
                            chatMessage.replaceTimestamp = String.valueOf(jsonMessage.optLong("replace_timestamp"));
                            chatMessage.mIsFeedbackDone = jsonMessage.optInt("key_chat_feedback");
                            chatMessage.chatId = jsonMessage.optString("record_id");
                            chatMessage.articleId = jsonMessage.optString("articleId");
                            chatMessage.articleButtonText = jsonMessage.optString("articleButtonText");
                            chatMessage.receiverId = jsonMessage.optString("receiverId");
                            chatMessage.senderId = jsonMessage.optString("senderId");
                            chatMessage.senderName = jsonMessage.optString("senderName");
                            chatMessage.senderImage = jsonMessage.optString("senderImage");
                            chatMessage.categoryName = jsonMessage.optString("category_name");
                            // message_category falls back to the raw type only when the key is
                            // absent.
                            chatMessage.messageCategory = jsonMessage.optString("message_category", chatMessage.mMessageType);
                            boolean isWodExample = "wod_example".equalsIgnoreCase(chatMessage.messageCategory);
                            // Same normalization table as the first overload: the wod family
                            // becomes question_choose_4 "Word of the day", the old regular types
                            // become regular with the english_teacher title, and thematic gets
                            // "Tip of the day".
                            if (isWodExample || "wod".equalsIgnoreCase(chatMessage.messageCategory) || "question_choose_4".equalsIgnoreCase(chatMessage.messageCategory)) {
                                chatMessage.messageCategory = "question_choose_4";
                                chatMessage.categoryName = "Word of the day";
                            } else if ("media-image".equalsIgnoreCase(chatMessage.messageCategory)
                                    || "yt_question_choose_4".equalsIgnoreCase(chatMessage.messageCategory)
                                    || "feedback".equalsIgnoreCase(chatMessage.messageCategory)
                                    || "regular".equalsIgnoreCase(chatMessage.messageCategory)) {
                                // Old message type for regular category. Rename it to regular
                                chatMessage.categoryName = context.getString(R.string.english_teacher);
                                chatMessage.messageCategory = "regular";
                            } else if ("thematic".equalsIgnoreCase(chatMessage.messageCategory)) {
                                chatMessage.categoryName = "Tip of the day";
                            }

                            chatMessage.data1 = jsonMessage.optString("reply_enable");
                            chatMessage.data2 = jsonMessage.optString("og_link");
                            chatMessage.data3 = jsonMessage.optString("og_title");
                            chatMessage.data4 = jsonMessage.optString("og_description");
                            chatMessage.data5 = jsonMessage.optString("og_image");
                            chatMessage.data6 = jsonMessage.optString("og_placeholder");
                            chatMessage.data7 = jsonMessage.optString("articleLink");
                            chatMessage.data8 = jsonMessage.optString("msg_mode");
                            chatMessage.data9 = jsonMessage.optString("msg_imageLink");
                            chatMessage.data10 = jsonMessage.optString("word_details");
                            chatMessage.adUnit = jsonMessage.optString("ad_unit");
                            chatMessage.adPosition = jsonMessage.optString("ad_position");
                            chatMessage.adEnabled = jsonMessage.optInt("ad_enabled");
                            chatMessage.adExpired = jsonMessage.optInt("ad_expired");
                            chatMessage.videoData = jsonMessage.optString("video_data");
                            chatMessage.feedbackData = jsonMessage.optString("feedback_data");
                            chatMessage.isFeedbackSubmitted = jsonMessage.optInt("is_feedback_submitted");
                            // Per-row save without broadcast; a duplicate id returns -1 and is
                            // passed over silently.
                            saveHelpLineData(chatMessage, false);
                        }
                    }
                }
                // One refresh for the whole batch, sent only when the loop finishes without an
                // exception.
                Intent intentRefresh = new Intent("com.helpline.list.refresh");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentRefresh);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Bulk update of existing rows. Each message goes through updateHelpLineData, which changes a
     * row only when the same user and id already exist, so unknown ids are not inserted.
     * Normalization differs from the store paths: only wod_example maps to question_choose_4,
     * while wod and thematic are kept as is. media-image, yt_question_choose_4 and feedback become
     * regular only when category_name is empty. No batch broadcast is sent because
     * updateHelpLineData broadcasts per updated row. Returns false on every path.
     */
    public static boolean updateAllChatMessages(JSONArray list, String userId) {
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject jsonMessage = list.optJSONObject(i);
                    if (null != jsonMessage) {
                        CAChatMessage message = new CAChatMessage(jsonMessage);
                        if (message.getMessageId().equalsIgnoreCase("1264035041")
                                || message.getMessageId().equalsIgnoreCase("1894034862")
                                || message.getMessageId().equalsIgnoreCase("1344034801")
                                || message.getMessageId().equalsIgnoreCase("1844034621")
                                || message.getMessageId().equalsIgnoreCase("1874034561")
                                || message.getMessageId().equalsIgnoreCase("1064034321")
                                || message.getMessageId().equalsIgnoreCase("1734034201")) {
                            // Do nothing
                        } else {
                            HelplineData chatMessage = new HelplineData();
                            chatMessage.userId = userId;
                            chatMessage.isQuestion = jsonMessage.optBoolean("is_question") ? 1 : 0;
                            chatMessage.isListenable = jsonMessage.optBoolean("isListenableNew") ? 1 : 0;
                            chatMessage.title = jsonMessage.optString("title");
                            chatMessage.mMessageId = jsonMessage.optString("id");
                            chatMessage.mMessageType = jsonMessage.optString("type");
                            chatMessage.mMessage = jsonMessage.optString("message");
                            chatMessage.mReadStatus = jsonMessage.optBoolean("is_read") ? 1 : 0;
                            chatMessage.mTime = jsonMessage.optString("time");
                            chatMessage.mMediaServerLink = jsonMessage.optString("server-link");
                            chatMessage.mMediaLocalLink = jsonMessage.optString("local-link");
                            chatMessage.mIsMediaDownloaded = jsonMessage.optBoolean("is_downloaded") ? 1 : 0;
                            chatMessage.mediaSize = jsonMessage.optInt("size");
                            chatMessage.mQuestion = jsonMessage.optString("question");
                            JSONArray options = jsonMessage.optJSONArray("options");
                            chatMessage.mQuestionOptions = (options != null ? options.toString() : "[]");
                            chatMessage.mQuestionCorrectIndex = jsonMessage.optInt("correct_index");
                            chatMessage.mQuestionUserAnswer = jsonMessage.optInt("user_answer");
                            chatMessage.mQuestionIncorrectAnswerCount = jsonMessage.optInt("incorrect_count");
                            chatMessage.mQuestionCoins = jsonMessage.optInt("quiz_coins");
                            chatMessage.task = jsonMessage.optString("task");
                            chatMessage.mGameType = jsonMessage.optString("game_type");
                            chatMessage.mGameFile = jsonMessage.optString("game_file");
                            chatMessage.mGameId = jsonMessage.optString("game_id");
                            chatMessage.mGameCoins = jsonMessage.optInt("game_coins");
                            chatMessage.mGameEarnedCoins = jsonMessage.optInt("game_earned_coins");
                            chatMessage.mHaveLessonLinkBeenAnimated = jsonMessage.optBoolean("lesson_link_animated") ? 1 : 0;
                            // optString, not optLong, so a missing key stores an empty string,
                            // which cursorToJson reads back as -1.
                            chatMessage.replaceTimestamp = String.valueOf(jsonMessage.optString("replace_timestamp"));
                            chatMessage.mIsFeedbackDone = jsonMessage.optInt("key_chat_feedback");
                            chatMessage.chatId = jsonMessage.optString("record_id");
                            chatMessage.articleId = jsonMessage.optString("articleId");
                            chatMessage.articleButtonText = jsonMessage.optString("articleButtonText");
                            chatMessage.receiverId = jsonMessage.optString("receiverId");
                            chatMessage.senderId = jsonMessage.optString("senderId");
                            chatMessage.senderName = jsonMessage.optString("senderName");
                            chatMessage.senderImage = jsonMessage.optString("senderImage");
                            chatMessage.categoryName = jsonMessage.optString("category_name");
                            chatMessage.messageCategory = jsonMessage.optString("message_category", chatMessage.mMessageType);
                            // Example: message_category "media-image" with category_name "Grammar"
                            // keeps both values, while "media-image" with no category_name becomes
                            // regular with the english_teacher title.
                            if ("wod_example".equalsIgnoreCase(chatMessage.messageCategory)) {
                                chatMessage.messageCategory = "question_choose_4";
                                chatMessage.categoryName = "Word of the day";
                            } else if ("media-image".equalsIgnoreCase(chatMessage.messageCategory)) {
                                // Old message type for regular category. Rename it to regular
                                if (CAUtility.isValidString(chatMessage.categoryName)) {
                                    // do nothing
                                } else {
                                    chatMessage.categoryName = context.getString(R.string.english_teacher);
                                    chatMessage.messageCategory = "regular";
                                }
                            } else if ("yt_question_choose_4".equalsIgnoreCase(chatMessage.messageCategory)) {
                                // Old message type for regular category. Rename it to regular
                                if (CAUtility.isValidString(chatMessage.categoryName)) {
                                    // do nothing
                                } else {
                                    chatMessage.categoryName = context.getString(R.string.english_teacher);
                                    chatMessage.messageCategory = "regular";
                                }
                            } else if ("feedback".equalsIgnoreCase(chatMessage.messageCategory)) {
                                // Old message type for regular category. Rename it to regular
                                if (CAUtility.isValidString(chatMessage.categoryName)) {
                                    // do nothing
                                } else {
                                    chatMessage.categoryName = context.getString(R.string.english_teacher);
                                    chatMessage.messageCategory = "regular";
                                }
                            } else if ("question_choose_4".equalsIgnoreCase(chatMessage.messageCategory)) {
                                // question_choose_4 keeps its key but always gets the "Word of the
                                // day" title, and regular likewise always gets the english_teacher
                                // title, whatever category_name the JSON held.
                                chatMessage.categoryName = "Word of the day";
                            } else if ("regular".equalsIgnoreCase(chatMessage.messageCategory)) {
                                chatMessage.categoryName = context.getString(R.string.english_teacher);
                            }

                            chatMessage.data1 = jsonMessage.optString("reply_enable");
                            chatMessage.data2 = jsonMessage.optString("og_link");
                            chatMessage.data3 = jsonMessage.optString("og_title");
                            chatMessage.data4 = jsonMessage.optString("og_description");
                            chatMessage.data5 = jsonMessage.optString("og_image");
                            chatMessage.data6 = jsonMessage.optString("og_placeholder");
                            chatMessage.data7 = jsonMessage.optString("articleLink");
                            chatMessage.data8 = jsonMessage.optString("msg_mode");
                            chatMessage.data9 = jsonMessage.optString("msg_imageLink");
                            chatMessage.data10 = jsonMessage.optString("word_details");
                            chatMessage.adUnit = jsonMessage.optString("ad_unit");
                            chatMessage.adPosition = jsonMessage.optString("ad_position");
                            chatMessage.adEnabled = jsonMessage.optInt("ad_enabled");
                            chatMessage.adExpired = jsonMessage.optInt("ad_expired");
                            chatMessage.videoData = jsonMessage.optString("video_data");
                            chatMessage.feedbackData = jsonMessage.optString("feedback_data");
                            chatMessage.isFeedbackSubmitted = jsonMessage.optInt("is_feedback_submitted");
                            // The updated row count, category refresh and broadcasts are all
                            // handled inside; the return value is not used here.
                            updateHelpLineData(chatMessage);
                        }
                    }
                }
                // Reached only when no message in the batch threw.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Single-message form of updateAllChatMessages with the same field mapping, but with no id
     * skip list. Unlike the bulk update, wod also maps to question_choose_4. A null jsonMessage
     * makes the first optBoolean throw; the exception is caught and nothing is written. Returns
     * false on every path.
     */
    public static boolean updateChatMessage(JSONObject jsonMessage, String userId) {
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // The object is built inside the transaction's try block, so a failure while
                // reading the JSON also skips setTransactionSuccessful.
                HelplineData chatMessage = new HelplineData();
                chatMessage.userId = userId;
                chatMessage.isQuestion = jsonMessage.optBoolean("is_question") ? 1 : 0;
                chatMessage.isListenable = jsonMessage.optBoolean("isListenableNew") ? 1 : 0;
                chatMessage.title = jsonMessage.optString("title");
                chatMessage.mMessageId = jsonMessage.optString("id");
                chatMessage.mMessageType = jsonMessage.optString("type");
                chatMessage.mMessage = jsonMessage.optString("message");
                chatMessage.mReadStatus = jsonMessage.optBoolean("is_read") ? 1 : 0;
                chatMessage.mTime = jsonMessage.optString("time");
                chatMessage.mMediaServerLink = jsonMessage.optString("server-link");
                chatMessage.mMediaLocalLink = jsonMessage.optString("local-link");
                chatMessage.mIsMediaDownloaded = jsonMessage.optBoolean("is_downloaded") ? 1 : 0;
                chatMessage.mediaSize = jsonMessage.optInt("size");
                chatMessage.mQuestion = jsonMessage.optString("question");
                JSONArray options = jsonMessage.optJSONArray("options");
                chatMessage.mQuestionOptions = (options != null ? options.toString() : "[]");
                chatMessage.mQuestionCorrectIndex = jsonMessage.optInt("correct_index");
                chatMessage.mQuestionUserAnswer = jsonMessage.optInt("user_answer");
                chatMessage.mQuestionIncorrectAnswerCount = jsonMessage.optInt("incorrect_count");
                chatMessage.mQuestionCoins = jsonMessage.optInt("quiz_coins");
                chatMessage.task = jsonMessage.optString("task");
                chatMessage.mGameType = jsonMessage.optString("game_type");
                chatMessage.mGameFile = jsonMessage.optString("game_file");
                chatMessage.mGameId = jsonMessage.optString("game_id");
                chatMessage.mGameCoins = jsonMessage.optInt("game_coins");
                chatMessage.mGameEarnedCoins = jsonMessage.optInt("game_earned_coins");
                chatMessage.mHaveLessonLinkBeenAnimated = jsonMessage.optBoolean("lesson_link_animated") ? 1 : 0;
                // A missing replace_timestamp becomes an empty string here, read back as -1 by
                // cursorToJson.
                chatMessage.replaceTimestamp = String.valueOf(jsonMessage.optString("replace_timestamp"));
                chatMessage.mIsFeedbackDone = jsonMessage.optInt("key_chat_feedback");
                chatMessage.chatId = jsonMessage.optString("record_id");
                chatMessage.articleId = jsonMessage.optString("articleId");
                chatMessage.articleButtonText = jsonMessage.optString("articleButtonText");
                chatMessage.receiverId = jsonMessage.optString("receiverId");
                chatMessage.senderId = jsonMessage.optString("senderId");
                chatMessage.senderName = jsonMessage.optString("senderName");
                chatMessage.senderImage = jsonMessage.optString("senderImage");
                chatMessage.messageCategory = jsonMessage.optString("message_category", chatMessage.mMessageType);
                chatMessage.categoryName = jsonMessage.optString("category_name");
                boolean isWodExample = "wod_example".equalsIgnoreCase(chatMessage.messageCategory);
                // Example: category "wod" with category_name "Daily" is stored as
                // question_choose_4 titled "Word of the day", because the fixed title replaces the
                // JSON one.
                if (isWodExample || "wod".equalsIgnoreCase(chatMessage.messageCategory)) {
                    chatMessage.messageCategory = "question_choose_4";
                    chatMessage.categoryName = "Word of the day";
                } else if ("media-image".equalsIgnoreCase(chatMessage.messageCategory)) {
                    // Old message type for regular category. Rename it to regular
                    if (CAUtility.isValidString(chatMessage.categoryName)) {
                        // do nothing
                    } else {
                        chatMessage.categoryName = context.getString(R.string.english_teacher);
                        chatMessage.messageCategory = "regular";
                    }
                } else if ("yt_question_choose_4".equalsIgnoreCase(chatMessage.messageCategory)) {
                    // Old message type for regular category. Rename it to regular
                    if (CAUtility.isValidString(chatMessage.categoryName)) {
                        // do nothing
                    } else {
                        chatMessage.categoryName = context.getString(R.string.english_teacher);
                        chatMessage.messageCategory = "regular";
                    }
                } else if ("feedback".equalsIgnoreCase(chatMessage.messageCategory)) {
                    // Old message type for regular category. Rename it to regular
                    if (CAUtility.isValidString(chatMessage.categoryName)) {
                        // do nothing
                    } else {
                        chatMessage.categoryName = context.getString(R.string.english_teacher);
                        chatMessage.messageCategory = "regular";
                    }
                } else if ("question_choose_4".equalsIgnoreCase(chatMessage.messageCategory)) {
                    chatMessage.categoryName = "Word of the day";
                } else if ("regular".equalsIgnoreCase(chatMessage.messageCategory)) {
                    chatMessage.categoryName = context.getString(R.string.english_teacher);
                }

                chatMessage.data1 = jsonMessage.optString("reply_enable");
                chatMessage.data2 = jsonMessage.optString("og_link");
                chatMessage.data3 = jsonMessage.optString("og_title");
                chatMessage.data4 = jsonMessage.optString("og_description");
                chatMessage.data5 = jsonMessage.optString("og_image");
                chatMessage.data6 = jsonMessage.optString("og_placeholder");
                chatMessage.data7 = jsonMessage.optString("articleLink");
                chatMessage.data8 = jsonMessage.optString("msg_mode");
                chatMessage.data9 = jsonMessage.optString("msg_imageLink");
                chatMessage.data10 = jsonMessage.optString("word_details");
                chatMessage.adUnit = jsonMessage.optString("ad_unit");
                chatMessage.adPosition = jsonMessage.optString("ad_position");
                chatMessage.adEnabled = jsonMessage.optInt("ad_enabled");
                chatMessage.adExpired = jsonMessage.optInt("ad_expired");
                chatMessage.videoData = jsonMessage.optString("video_data");
                chatMessage.feedbackData = jsonMessage.optString("feedback_data");
                chatMessage.isFeedbackSubmitted = jsonMessage.optInt("is_feedback_submitted");

                // Changes the row only when this user and id already exist; otherwise it returns 0
                // and nothing else happens.
                updateHelpLineData(chatMessage);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Inserts one row and folds it into its category summary. With CONFLICT_IGNORE, a row whose id
     * already exists is not written, because id alone is the primary key whatever the user. In
     * that case the result is -1 and nothing else happens. After a real insert, the category for
     * messageCategory and userId is updated or created. If needLocalBroadcast is true, the list
     * refresh is sent, plus a chat-head refresh for premium_course. Returns the new rowid, or -1
     * on conflict or exception.
     */
    public static long saveHelpLineData(HelplineData message, boolean needLocalBroadcast) {
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            long insertedRow = db.insertWithOnConflict("helplinedata_table", null, message.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
            Log.i("HelplineTesting", "insertedRow = " + insertedRow);
            // A successful insert returns a rowid of 0 or more, so > -1 selects only real inserts
            // and skips ignored duplicates.
            if (insertedRow > -1) {
                // Looked up by category key and user; a null result leads to the creation branch
                // below.
                HelplineCategory category = HelplineCategory.getCategory(message.messageCategory, message.userId);
                Log.i("HelplineTesting", "category = " + category);
                if (category != null) {
                    // Existing category: its time, description, title, read flag and message id
                    // follow the newly inserted message. No check compares this message's time
                    // with the one the category already shows.
                    category.time = message.mTime;
                    // The description source depends on the raw type: the question text for
                    // question_choose_4, otherwise the message text with link tokens replaced. An
                    // empty media-image message falls back to "Image message", and any other empty
                    // message to "New message".
                    if ("question_choose_4".equalsIgnoreCase(message.mMessageType)) {
                        category.categoryDescription = getChatMessage(message.mQuestion);
                    } else if ("media-image".equalsIgnoreCase(message.mMessageType)) {
                        if (CAUtility.isValidString(message.mMessage)) {
                            category.categoryDescription = getChatMessage(message.mMessage);
                        } else {
                            category.categoryDescription = "Image message";
                        }
                    } else {
                        if (CAUtility.isValidString(message.mMessage)) {
                            category.categoryDescription = getChatMessage(message.mMessage);
                        } else {
                            category.categoryDescription = "New message";
                        }
                    }
                    category.categoryTitle = message.categoryName;
                    // Each unread insert adds one, so three unread messages in a row raise
                    // unreadCount by 3. Read messages leave it as is, and nothing on this path
                    // lowers it.
                    if (message.mReadStatus == 0) {
                        category.unreadCount++;
                    }
                    // readStatus comes from data1, not from mReadStatus; only a case-insensitive
                    // "true" gives 1.
                    category.readStatus = "true".equalsIgnoreCase(message.data1) ? 1 : 0;
                    // An empty sender image keeps the category's previous image rather than
                    // clearing it.
                    if (CAUtility.isValidString(message.senderImage)) {
                        category.senderImage = message.senderImage;
                    }
                    category.messageId = message.mMessageId;
                    HelplineCategory.updateMessageCategory(category);
                } else {
                    // New category. Unlike the update branch, there is no "Image message" or "New
                    // message" fallback, and getChatMessage returns empty or null input unchanged.
                    // An empty message therefore gives an empty description.
                    category = new HelplineCategory();
                    category.userId = message.userId;
                    category.categoryName = message.messageCategory;
                    category.categoryTitle = message.categoryName;
                    if ("question_choose_4".equalsIgnoreCase(message.mMessageType)) {
                        category.categoryDescription = getChatMessage(message.mQuestion);
                    } else {
                        category.categoryDescription = getChatMessage(message.mMessage);
                    }

                    if (message.mReadStatus == 0) {
                        // An unread first message starts the count at 1; for a read message the
                        // count is not set here.
                        category.unreadCount = 1;
                    }
                    category.readStatus = "true".equalsIgnoreCase(message.data1) ? 1 : 0;
                    category.time = message.mTime;
                    category.senderImage = message.senderImage;
                    category.messageId = message.mMessageId;
                    HelplineCategory.storeMessageCategory(category);
                }

                // Bulk callers pass false and broadcast once themselves; storeChatMessage passes
                // true.
                if (needLocalBroadcast) {
                    // Notify helpline list to refresh itself.
                    Intent intentRefresh = new Intent("com.helpline.list.refresh");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentRefresh);
                    // Notify query chat head to refresh itself.
                    if ("premium_course".equalsIgnoreCase(message.messageCategory)) {
                        Intent intentQuirkHeadRefresh = new Intent("com.query.chat.head.refresh");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentQuirkHeadRefresh);
                    }
                }
            }
            // -1 here means the id already existed. Callers cannot tell that apart from an
            // exception, which also yields -1, including one thrown by the category work after the
            // row was written.
            return insertedRow;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return -1L;
    }

    /**
     * Stores one incoming message with no id skip list, using the update-style normalization. wod
     * and wod_example become question_choose_4, while media-image, yt_question_choose_4 and
     * feedback become regular only without a category_name. It saves with broadcasts on, marks the
     * transaction successful, sends ACTION_UNREAD_SUPPORT_REPLY_UPDATE and returns
     * saveHelpLineData's rowid. A duplicate id still reaches the unread broadcast and returns -1.
     * An exception skips that broadcast and also returns -1.
     */
    public static long storeChatMessage(JSONObject jsonMessage, String userId) {
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                HelplineData chatMessage = new HelplineData();
                chatMessage.userId = userId;
                chatMessage.isQuestion = jsonMessage.optBoolean("is_question") ? 1 : 0;
                chatMessage.isListenable = jsonMessage.optBoolean("isListenableNew") ? 1 : 0;
                chatMessage.title = jsonMessage.optString("title");
                chatMessage.mMessageId = jsonMessage.optString("id");
                chatMessage.mMessageType = jsonMessage.optString("type");
                chatMessage.mMessage = jsonMessage.optString("message");
                chatMessage.mReadStatus = jsonMessage.optBoolean("is_read") ? 1 : 0;
                chatMessage.mTime = jsonMessage.optString("time");
                chatMessage.mMediaServerLink = jsonMessage.optString("server-link");
                chatMessage.mMediaLocalLink = jsonMessage.optString("local-link");
                chatMessage.mIsMediaDownloaded = jsonMessage.optBoolean("is_downloaded") ? 1 : 0;
                chatMessage.mediaSize = jsonMessage.optInt("size");
                chatMessage.mQuestion = jsonMessage.optString("question");
                JSONArray options = jsonMessage.optJSONArray("options");
                chatMessage.mQuestionOptions = (options != null ? options.toString() : "[]");
                chatMessage.mQuestionCorrectIndex = jsonMessage.optInt("correct_index");
                chatMessage.mQuestionUserAnswer = jsonMessage.optInt("user_answer");
                chatMessage.mQuestionIncorrectAnswerCount = jsonMessage.optInt("incorrect_count");
                chatMessage.mQuestionCoins = jsonMessage.optInt("quiz_coins");
                chatMessage.task = jsonMessage.optString("task");
                chatMessage.mGameType = jsonMessage.optString("game_type");
                chatMessage.mGameFile = jsonMessage.optString("game_file");
                chatMessage.mGameId = jsonMessage.optString("game_id");
                chatMessage.mGameCoins = jsonMessage.optInt("game_coins");
                chatMessage.mGameEarnedCoins = jsonMessage.optInt("game_earned_coins");
                chatMessage.mHaveLessonLinkBeenAnimated = jsonMessage.optBoolean("lesson_link_animated") ? 1 : 0;
                // optString keeps a missing replace_timestamp as an empty string rather than "0".
                chatMessage.replaceTimestamp = String.valueOf(jsonMessage.optString("replace_timestamp"));
                chatMessage.mIsFeedbackDone = jsonMessage.optInt("key_chat_feedback");
                chatMessage.chatId = jsonMessage.optString("record_id");
                chatMessage.articleId = jsonMessage.optString("articleId");
                chatMessage.articleButtonText = jsonMessage.optString("articleButtonText");
                chatMessage.receiverId = jsonMessage.optString("receiverId");
                chatMessage.senderId = jsonMessage.optString("senderId");
                chatMessage.senderName = jsonMessage.optString("senderName");
                chatMessage.senderImage = jsonMessage.optString("senderImage");
                chatMessage.categoryName = jsonMessage.optString("category_name");
                chatMessage.messageCategory = jsonMessage.optString("message_category", chatMessage.mMessageType);
                boolean isWodExample = "wod_example".equalsIgnoreCase(chatMessage.messageCategory);
                // Only the wod family is forced to the "Word of the day" title here; thematic is
                // left with whatever category_name the JSON carried.
                if (isWodExample || "wod".equalsIgnoreCase(chatMessage.messageCategory)) {
                    chatMessage.messageCategory = "question_choose_4";
                    chatMessage.categoryName = "Word of the day";
                } else if ("media-image".equalsIgnoreCase(chatMessage.messageCategory)) {
                    // Old message type for regular category. Rename it to regular
                    if (CAUtility.isValidString(chatMessage.categoryName)) {
                        // do nothing
                    } else {
                        chatMessage.categoryName = context.getString(R.string.english_teacher);
                        chatMessage.messageCategory = "regular";
                    }
                } else if ("yt_question_choose_4".equalsIgnoreCase(chatMessage.messageCategory)) {
                    // Old message type for regular category. Rename it to regular
                    if (CAUtility.isValidString(chatMessage.categoryName)) {
                        // do nothing
                    } else {
                        chatMessage.categoryName = context.getString(R.string.english_teacher);
                        chatMessage.messageCategory = "regular";
                    }
                } else if ("feedback".equalsIgnoreCase(chatMessage.messageCategory)) {
                    // Old message type for regular category. Rename it to regular
                    if (CAUtility.isValidString(chatMessage.categoryName)) {
                        // do nothing
                    } else {
                        chatMessage.categoryName = context.getString(R.string.english_teacher);
                        chatMessage.messageCategory = "regular";
                    }
                } else if ("question_choose_4".equalsIgnoreCase(chatMessage.messageCategory)) {
                    chatMessage.categoryName = "Word of the day";
                } else if ("regular".equalsIgnoreCase(chatMessage.messageCategory)) {
                    chatMessage.categoryName = context.getString(R.string.english_teacher);
                }

                chatMessage.data1 = jsonMessage.optString("reply_enable");
                chatMessage.data2 = jsonMessage.optString("og_link");
                chatMessage.data3 = jsonMessage.optString("og_title");
                chatMessage.data4 = jsonMessage.optString("og_description");
                chatMessage.data5 = jsonMessage.optString("og_image");
                chatMessage.data6 = jsonMessage.optString("og_placeholder");
                chatMessage.data7 = jsonMessage.optString("articleLink");
                chatMessage.data8 = jsonMessage.optString("msg_mode");
                chatMessage.data9 = jsonMessage.optString("msg_imageLink");
                chatMessage.data10 = jsonMessage.optString("word_details");
                chatMessage.adUnit = jsonMessage.optString("ad_unit");
                chatMessage.adPosition = jsonMessage.optString("ad_position");
                chatMessage.adEnabled = jsonMessage.optInt("ad_enabled");
                chatMessage.adExpired = jsonMessage.optInt("ad_expired");
                chatMessage.videoData = jsonMessage.optString("video_data");
                chatMessage.feedbackData = jsonMessage.optString("feedback_data");
                chatMessage.isFeedbackSubmitted = jsonMessage.optInt("is_feedback_submitted");

                // true, so the list refresh and, for premium_course, the chat-head refresh are
                // sent from inside saveHelpLineData as soon as the row is inserted.
                long returnValue = saveHelpLineData(chatMessage, true);

                db.setTransactionSuccessful();

                // Sent even when saveHelpLineData returned -1 for an existing id, since that is a
                // normal return, not an exception.
                Intent intentUnreadRefresh = new Intent("ACTION_UNREAD_SUPPORT_REPLY_UPDATE");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentUnreadRefresh);
                // Returning inside try still runs the finally block, so endTransaction ends the
                // transaction before the value reaches the caller.
                return returnValue;
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return -1L;
    }

    /**
     * Replaces each brace-enclosed link token of the form {URL:...;LINK:...} with its LINK text
     * and returns the result; null or empty input and text without such a token come back
     * unchanged. A token counts only if, inside the braces, "URL:" comes after the opening brace
     * and before the first ";", and "LINK:" comes after that ";". Example: "Go {URL:a;LINK:b} now"
     * becomes "Go b now", while "Go {b} now" is returned as is.
     */
    public static String getChatMessage(String message) {
        if (null != message && message.length() > 0) {
            // Index of the first "{" and of the first "}" at or after it, so a "}" before any "{"
            // is passed over.
            int startLinkCashIndex = message.indexOf("{");
            int endLinkCashIndex = message.indexOf("}", startLinkCashIndex);
            if (startLinkCashIndex >= 0 && endLinkCashIndex > startLinkCashIndex) {
                // cachText is the candidate token including both braces, for example
                // "{URL:a;LINK:b}" starting at index 3 of "Go {URL:a;LINK:b} now".
                String cachText = message.substring(startLinkCashIndex, endLinkCashIndex + 1);
                while (cachText.length() > 0) {
                    // startCashIndex locates the candidate in the message; the checks below
                    // subtract it from the brace indices to get offsets inside cachText. Traced on
                    // the example: startCashIndex is 3, ";" is at 6, "URL:" at 1, "LINK:" at 7,
                    // and the closing brace at offset 13. Every bound holds, so the token is
                    // replaced.
                    int startCashIndex = message.indexOf(cachText, startLinkCashIndex);
                    int cashSeparaterIndex = cachText.indexOf(";");
                    int cashSignatureIndex = cachText.indexOf("URL:");
                    int cashParameterIndex = cachText.indexOf("LINK:");
                    if (cashSeparaterIndex > (startLinkCashIndex - startCashIndex)
                            && cashSeparaterIndex < (endLinkCashIndex - startCashIndex)
                            && cashSignatureIndex > (startLinkCashIndex - startCashIndex)
                            && cashSignatureIndex < cashSeparaterIndex
                            && cashParameterIndex > cashSeparaterIndex
                            && cashParameterIndex < (endLinkCashIndex - startCashIndex)) {
                        // Cash Message
                        String parameterStr = cachText.substring(cachText.indexOf("LINK:") + 5, cachText.length() - 1);
                        // parameterStr is everything after "LINK:" up to, but not including, the
                        // closing brace: "b" in the example. String.replace swaps every occurrence
                        // of the same token at once, not just the first.
                        String processedText = message.replace(cachText, parameterStr);
                        // After a replacement, the search starts again from the beginning of the
                        // new text. The method returns as soon as the text has no "{" before its
                        // first "}", as with "Go b now".
                        startLinkCashIndex = processedText.indexOf("{");
                        endLinkCashIndex = processedText.indexOf("}");
                        if (startLinkCashIndex < 0 || endLinkCashIndex <= 0 || startLinkCashIndex >= endLinkCashIndex) {
                            // No more Cash
                            return processedText;
                        } else {
                            // Have more Cash
                            message = processedText;
                            cachText = message.substring(startLinkCashIndex, endLinkCashIndex + 1);
                        }

                    } else {
                        // Not a Cash Message
                        startLinkCashIndex = message.indexOf("{", endLinkCashIndex + 1);
                        // Not a token: the scan moves to the next "{" after the current closing
                        // brace. If there is none, or it has no "}" after it, the loop ends and
                        // the text is returned with any replacements already made.
                        endLinkCashIndex = message.indexOf("}", startLinkCashIndex);
                        // The new "{" must lie past the current candidate's start; -1 from a
                        // failed search fails this test and ends the loop.
                        if (startLinkCashIndex > startCashIndex && endLinkCashIndex > startLinkCashIndex) {
                            cachText = message.substring(startLinkCashIndex, endLinkCashIndex + 1);
                        } else {
                            // No more Cash
                            break;
                        }
                    }
                }
            }
        }
        // Reached when the input is empty or null, has no brace pair, or the scan ran out of
        // candidates.
        return message;
    }

    /**
     * Builds one HelplineCategory per stored message for a flat list, newest first by text order
     * of time. Only rows whose user equals userId exactly are read; "unknown" rows are left out.
     * Each item's description is the message, or the question when the message is empty, with link
     * tokens replaced and line breaks turned into spaces. mediaType is "photo" when server_link is
     * non-empty. An empty list is returned when there are no rows or an error occurs.
     */
    public static ArrayList<HelplineCategory> getAllMessagesForList(String userId) {
        ArrayList<HelplineCategory> list = new ArrayList<>();
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                String whereClause = "user=?";
                String whereArgs[] = new String[]{userId};
                // time is a TEXT column, so DESC compares strings: "9" sorts above "10".
                Cursor cursor = db.query("helplinedata_table", null, whereClause, whereArgs, null, null, "time DESC");
                if (cursor.moveToFirst()) {
                    do {
                        HelplineCategory category = new HelplineCategory();
                        category.userId = cursor.getString(cursor.getColumnIndex("user"));
                        category.messageId = cursor.getString(cursor.getColumnIndex("id"));
                        String message = cursor.getString(cursor.getColumnIndex("message"));
                        if (!CAUtility.isValidString(message)) {
                            // This is the case for question
                            message = cursor.getString(cursor.getColumnIndex("question"));
                        }
                        if (null != message) {
                            // Trimming before and after the newline replacement removes edge
                            // whitespace, including spaces left by line breaks at the ends.
                            // Example: " Hi\nthere\n" becomes "Hi there".
                            message = getChatMessage(message).trim().replaceAll("\n", " ").trim();
                        }
                        category.categoryDescription = message;
                        category.time = cursor.getString(cursor.getColumnIndex("time"));
                        category.categoryName = cursor.getString(cursor.getColumnIndex("message_category"));
                        category.categoryTitle = cursor.getString(cursor.getColumnIndex("category_name"));
                        // Every item from this method is tagged "messages" as its messageType.
                        category.messageType = "messages";
                        if (CAUtility.isValidString(cursor.getString(cursor.getColumnIndex("server_link")))) {
                            category.mediaType = "photo";
                        } else {
                            category.mediaType = "";
                        }
                        // The sender image comes from the category table through
                        // getSenderImageName, not from this row's senderImage column.
                        category.senderImage = HelplineCategory.getSenderImageName(category.categoryName, userId);
                        list.add(category);
                    } while (cursor.moveToNext());
                }
                if (null != cursor) {
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // Holds whatever rows were added before any exception, or nothing.
        return list;
    }

    /**
     * Returns every row of this user and of user "unknown" as JSON in cursorToJson form, with no
     * ORDER BY, so the table's default order applies. The result is null, not an empty array, when
     * nothing matches or the query fails, so callers must check for null.
     */
    public static JSONArray getAllMessages(String userId) {
        JSONArray jsonArray = null;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                String whereClause = "user=? or user=?";
                String whereArgs[] = new String[]{userId, "unknown"};
                Cursor cursor = db.query("helplinedata_table", null, whereClause, whereArgs, null, null, null);
                if (cursor.moveToFirst()) {
                    // The array is created only after the cursor yields a row; this is why a query
                    // with no match returns null.
                    jsonArray = new JSONArray();
                    do {
                        jsonArray.put(cursorToJson(cursor));
                    } while (cursor.moveToNext());
                }
                if (null != cursor) {
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Rows of one message_category for this user or "unknown", ordered by id. id is TEXT, so the
     * order is by string: "100" comes before "99". Returns null when nothing matches.
     */
    public static JSONArray getMessagesByType(String type, String userId) {
        JSONArray jsonArray = null;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                String whereClause = "message_category=? and (user=? or user=?)";
                String whereArgs[] = new String[]{type, userId, "unknown"};
                Cursor cursor = db.query("helplinedata_table", null, whereClause, whereArgs, null, null, "id ASC");
                if (cursor.moveToFirst()) {
                    jsonArray = new JSONArray();
                    do {
                        jsonArray.put(cursorToJson(cursor));
                    } while (cursor.moveToNext());
                }
                if (null != cursor) {
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Same filter as getMessagesByType, but ordered by the TEXT time column ascending; returns
     * null when nothing matches.
     */
    public static JSONArray getMessagesByTypeSortByTime(String type, String userId) {
        JSONArray jsonArray = null;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                String whereClause = "message_category=? and (user=? or user=?)";
                String whereArgs[] = new String[]{type, userId, "unknown"};
                Cursor cursor = db.query("helplinedata_table", null, whereClause, whereArgs, null, null, "time ASC");
                if (cursor.moveToFirst()) {
                    jsonArray = new JSONArray();
                    do {
                        jsonArray.put(cursorToJson(cursor));
                    } while (cursor.moveToNext());
                }

                if (null != cursor) {
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    /**
     * Rows of one category sent by senderId, for any user, since no user filter is applied;
     * returns null when nothing matches.
     */
    public static JSONArray getMessagesByTypeNSenderId(String type, String senderId) {
        JSONArray jsonArray = null;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                String whereClause = "message_category=? and senderId=?";
                String whereArgs[] = new String[]{type, senderId};
                Cursor cursor = db.query("helplinedata_table", null, whereClause, whereArgs, null, null, null);
                if (cursor.moveToFirst()) {
                    jsonArray = new JSONArray();
                    do {
                        jsonArray.put(cursorToJson(cursor));
                    } while (cursor.moveToNext());
                }

                if (null != cursor) {
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    /**
     * Like getMessagesByTypeNSenderId, but matches senderName exactly, case included, across all
     * users.
     */
    public static JSONArray getMessagesByTypeNSenderName(String type, String senderName) {
        JSONArray jsonArray = null;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                String whereClause = "message_category=? and senderName=?";
                String whereArgs[] = new String[]{type, senderName};
                Cursor cursor = db.query("helplinedata_table", null, whereClause, whereArgs, null, null, null);
                if (cursor.moveToFirst()) {
                    jsonArray = new JSONArray();
                    do {
                        jsonArray.put(cursorToJson(cursor));
                    } while (cursor.moveToNext());
                }

                if (null != cursor) {
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    /**
     * Returns unread rows (is_read 0) whose user column equals the argument; the argument is bound
     * to user and no category filter applies. Rows are ordered by TEXT id, descending when
     * CAUtility.isNougat() is true and ascending otherwise. Returns null when none match.
     */
    public static JSONArray getUnReadMessagesByType(String type) {
        JSONArray jsonArray = null;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                String whereClause = "user=? and is_read=?";
                // The text "0" still matches the integer is_read values, because SQLite applies
                // the column's INTEGER affinity to the bound value before comparing.
                String whereArgs[] = new String[]{type, "0"};
                Cursor cursor = null;
                if (CAUtility.isNougat()) {
                    cursor = db.query("helplinedata_table", null, whereClause, whereArgs, null, null, "id DESC");
                } else {
                    cursor = db.query("helplinedata_table", null, whereClause, whereArgs, null, null, "id ASC");
                }
                if (cursor.moveToFirst()) {
                    jsonArray = new JSONArray();
                    do {
                        jsonArray.put(cursorToJson(cursor));
                    } while (cursor.moveToNext());
                }
                if (null != cursor) {
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    /**
     * Looks up one id for this user or "unknown" and returns it in cursorToJson form, or null when
     * absent. Since id is the primary key, at most one row can match.
     */
    public static JSONObject getMessageById(String id, String userId) {
        JSONObject jsonObject = null;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                String whereClause = "(user=? or user=?) and id=?";
                String whereArgs[] = new String[]{userId, "unknown", id};
                Cursor cursor = db.query("helplinedata_table", null, whereClause, whereArgs, null, null, null);
                if (cursor.moveToFirst()) {
                    jsonObject = cursorToJson(cursor);
                }

                if (null != cursor) {
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Turns the current cursor row into JSON using the same keys the parsers read, so its output
     * can be fed back into storeChatMessage or updateChatMessage. Integer flags become booleans
     * exactly where the parsers call optBoolean. The cursor must already be on a row. A failure at
     * any key, such as options text that is not a JSON array, stops the filling, and the partly
     * built object is returned without the later keys.
     */
    public static JSONObject cursorToJson(Cursor cursor) {
        JSONObject message = new JSONObject();
        try {
            message.put("user", cursor.getString(cursor.getColumnIndex("user")));
            message.put("is_question", cursor.getInt(cursor.getColumnIndex("is_question")) == 1);
            message.put("isListenableNew", cursor.getInt(cursor.getColumnIndex("isListenableNew")) == 1);
            message.put("title", cursor.getString(cursor.getColumnIndex("title")));
            message.put("size", cursor.getInt(cursor.getColumnIndex("size")));
            message.put("id", cursor.getString(cursor.getColumnIndex("id")));
            message.put("message", cursor.getString(cursor.getColumnIndex("message")));
            message.put("is_read", cursor.getInt(cursor.getColumnIndex("is_read")) == 1);
            message.put("time", cursor.getString(cursor.getColumnIndex("time")));
            message.put("type", cursor.getString(cursor.getColumnIndex("type")));
            message.put("server-link", cursor.getString(cursor.getColumnIndex("server_link")));
            message.put("local-link", cursor.getString(cursor.getColumnIndex("local_link")));
            message.put("is_downloaded", cursor.getInt(cursor.getColumnIndex("is_downloaded")) == 1);
            message.put("question", cursor.getString(cursor.getColumnIndex("question")));
            // The stored text is parsed back into a real array, so callers get a JSONArray rather
            // than the string getValues wrote.
            message.put("options", new JSONArray(cursor.getString(cursor.getColumnIndex("options"))));
            message.put("correct_index", cursor.getInt(cursor.getColumnIndex("correct_index")));
            message.put("user_answer", cursor.getInt(cursor.getColumnIndex("user_answer")));
            message.put("incorrect_count", cursor.getInt(cursor.getColumnIndex("incorrect_count")));
            message.put("quiz_coins", cursor.getInt(cursor.getColumnIndex("quiz_coins")));
            message.put("task", cursor.getString(cursor.getColumnIndex("task")));
            message.put("game_type", cursor.getString(cursor.getColumnIndex("game_type")));
            message.put("game_file", cursor.getString(cursor.getColumnIndex("game_file")));
            message.put("game_id", cursor.getString(cursor.getColumnIndex("game_id")));
            message.put("game_coins", cursor.getInt(cursor.getColumnIndex("game_coins")));
            message.put("game_earned_coins", cursor.getInt(cursor.getColumnIndex("game_earned_coins")));
            message.put("lesson_link_animated", cursor.getInt(cursor.getColumnIndex("lesson_link_animated")) == 1);
            try {
                // Empty or invalid text becomes -1. A parse failure is caught here so it does not
                // stop the rest of the mapping. Example: "42" gives 42, while "" and "abc" both
                // give -1.
                if (CAUtility.isValidString(cursor.getString(cursor.getColumnIndex("replace_timestamp")))) {
                    message.put("replace_timestamp", Long.valueOf(cursor.getString(cursor.getColumnIndex("replace_timestamp"))));
                } else {
                    message.put("replace_timestamp", -1L);
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                message.put("replace_timestamp", -1L);
            }
            message.put("key_chat_feedback", cursor.getInt(cursor.getColumnIndex("key_chat_feedback")));
            message.put("record_id", cursor.getString(cursor.getColumnIndex("record_id")));
            message.put("articleId", cursor.getString(cursor.getColumnIndex("articleId")));
            message.put("articleButtonText", cursor.getString(cursor.getColumnIndex("articleButtonText")));
            message.put("receiverId", cursor.getString(cursor.getColumnIndex("receiverId")));
            message.put("senderId", cursor.getString(cursor.getColumnIndex("senderId")));
            message.put("senderName", cursor.getString(cursor.getColumnIndex("senderName")));
            message.put("senderImage", cursor.getString(cursor.getColumnIndex("senderImage")));
            message.put("message_category", cursor.getString(cursor.getColumnIndex("message_category")));
            message.put("category_name", cursor.getString(cursor.getColumnIndex("category_name")));
            // data1 to data10 go back out under their JSON names, mirroring the parsers'
            // assignments.
            message.put("reply_enable", cursor.getString(cursor.getColumnIndex("data1")));
            message.put("og_link", cursor.getString(cursor.getColumnIndex("data2")));
            message.put("og_title", cursor.getString(cursor.getColumnIndex("data3")));
            message.put("og_description", cursor.getString(cursor.getColumnIndex("data4")));
            message.put("og_image", cursor.getString(cursor.getColumnIndex("data5")));
            message.put("og_placeholder", cursor.getString(cursor.getColumnIndex("data6")));
            message.put("articleLink", cursor.getString(cursor.getColumnIndex("data7")));
            message.put("msg_mode", cursor.getString(cursor.getColumnIndex("data8")));
            message.put("msg_imageLink", cursor.getString(cursor.getColumnIndex("data9")));
            message.put("word_details", cursor.getString(cursor.getColumnIndex("data10")));
            message.put("ad_unit", cursor.getString(cursor.getColumnIndex("ad_unit")));
            message.put("ad_position", cursor.getString(cursor.getColumnIndex("ad_position")));
            message.put("ad_enabled", cursor.getInt(cursor.getColumnIndex("ad_enabled")));
            message.put("ad_expired", cursor.getInt(cursor.getColumnIndex("ad_expired")));
            message.put("video_data" , cursor.getString(cursor.getColumnIndex("video_data"))) ;
            message.put("feedback_data" , cursor.getString(cursor.getColumnIndex("feedback_data"))) ;
            message.put("is_feedback_submitted" , cursor.getInt(cursor.getColumnIndex("is_feedback_submitted"))) ;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return message;
    }

    /**
     * Column values for an insert, one for every column in onCreate except _id. The keys must
     * match the schema names exactly or the write fails.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();

        values.put("user", userId);
        values.put("is_question", isQuestion);
        values.put("isListenableNew", isListenable);
        values.put("title", title);
        values.put("id", mMessageId);
        values.put("message", mMessage);
        values.put("is_read", mReadStatus);
        values.put("time", mTime);
        values.put("type", mMessageType);
        values.put("server_link", mMediaServerLink);
        values.put("local_link", mMediaLocalLink);
        values.put("is_downloaded", mIsMediaDownloaded);
        values.put("size", mediaSize);
        values.put("question", mQuestion);
        values.put("options", mQuestionOptions);
        values.put("correct_index", mQuestionCorrectIndex);
        values.put("user_answer", mQuestionUserAnswer);
        values.put("incorrect_count", mQuestionIncorrectAnswerCount);
        values.put("quiz_coins", mQuestionCoins);
        values.put("task", task);
        values.put("game_type", mGameType);
        values.put("game_file", mGameFile);
        values.put("game_id", mGameId);
        values.put("game_coins", mGameCoins);
        values.put("game_earned_coins", mGameEarnedCoins);
        values.put("lesson_link_animated", mHaveLessonLinkBeenAnimated);
        values.put("replace_timestamp", replaceTimestamp);
        values.put("key_chat_feedback", mIsFeedbackDone);
        values.put("record_id", chatId);
        values.put("articleId", articleId);
        values.put("articleButtonText", articleButtonText);
        values.put("receiverId", receiverId);
        values.put("senderId", senderId);
        values.put("senderName", senderName);
        values.put("senderImage", senderImage);
        values.put("message_category", messageCategory);
        values.put("category_name", categoryName);
        values.put("data1", data1);
        values.put("data2", data2);
        values.put("data3", data3);
        values.put("data4", data4);
        values.put("data5", data5);
        values.put("data6", data6);
        values.put("data7", data7);
        values.put("data8", data8);
        values.put("data9", data9);
        values.put("data10", data10);
        values.put("ad_unit", adUnit);
        values.put("ad_position", adPosition);
        values.put("ad_enabled", adEnabled);
        values.put("ad_expired", adExpired);
        values.put("video_data", videoData) ;
        values.put("feedback_data", feedbackData) ;
        values.put("is_feedback_submitted", isFeedbackSubmitted) ;
        return values;
    }

    /**
     * Same as getValues but without is_read and time, so updateHelpLineData never changes a stored
     * message's read flag or timestamp. id is included, but it equals the id in that method's
     * WHERE clause, so it stays the same.
     */
    public ContentValues getUpdateValues() {
        ContentValues values = new ContentValues();
        values.put("user", userId);
        values.put("is_question", isQuestion);
        values.put("isListenableNew", isListenable);
        values.put("title", title);
        values.put("id", mMessageId);
        values.put("message", mMessage);
        values.put("type", mMessageType);
        values.put("server_link", mMediaServerLink);
        values.put("local_link", mMediaLocalLink);
        values.put("is_downloaded", mIsMediaDownloaded);
        values.put("size", mediaSize);
        values.put("question", mQuestion);
        values.put("options", mQuestionOptions);
        values.put("correct_index", mQuestionCorrectIndex);
        values.put("user_answer", mQuestionUserAnswer);
        values.put("incorrect_count", mQuestionIncorrectAnswerCount);
        values.put("quiz_coins", mQuestionCoins);
        values.put("task", task);
        values.put("game_type", mGameType);
        values.put("game_file", mGameFile);
        values.put("game_id", mGameId);
        values.put("game_coins", mGameCoins);
        values.put("game_earned_coins", mGameEarnedCoins);
        values.put("lesson_link_animated", mHaveLessonLinkBeenAnimated);
        values.put("replace_timestamp", replaceTimestamp);
        values.put("key_chat_feedback", mIsFeedbackDone);
        values.put("record_id", chatId);
        values.put("articleId", articleId);
        values.put("articleButtonText", articleButtonText);
        values.put("receiverId", receiverId);
        values.put("senderId", senderId);
        values.put("senderName", senderName);
        values.put("senderImage", senderImage);
        values.put("message_category", messageCategory);
        values.put("category_name", categoryName);
        values.put("data1", data1);
        values.put("data2", data2);
        values.put("data3", data3);
        values.put("data4", data4);
        values.put("data5", data5);
        values.put("data6", data6);
        values.put("data7", data7);
        values.put("data8", data8);
        values.put("data9", data9);
        values.put("data10", data10);
        values.put("ad_unit", adUnit);
        values.put("ad_position", adPosition);
        values.put("ad_enabled", adEnabled);
        values.put("ad_expired", adExpired);
        values.put("video_data", videoData) ;
        values.put("feedback_data", feedbackData) ;
        values.put("is_feedback_submitted", isFeedbackSubmitted) ;
        return values;
    }

    /**
     * Creates the table with id as a TEXT primary key, so an id can exist only once across all
     * users. _id is a plain integer column that no code here writes. The column order differs from
     * getValues, which is harmless because ContentValues names each column.
     */
    public static void onCreate(SQLiteDatabase database) {
        String sCreate = "CREATE TABLE " + "helplinedata_table" + "("
                + "_id INTEGER" + ","
                + "id TEXT PRIMARY KEY NOT NULL" + ","
                + "user TEXT" + ","
                + "message TEXT" + ","
                + "is_read INTEGER" + ","
                + "is_question INTEGER" + ","
                + "isListenableNew INTEGER" + ","
                + "title TEXT" + ","
                + "time TEXT" + ","
                + "type TEXT" + ","
                + "server_link TEXT" + ","
                + "local_link TEXT" + ","
                + "is_downloaded INTEGER" + ","
                + "size INTEGER" + ","
                + "question TEXT" + ","
                + "options TEXT" + ","
                + "correct_index INTEGER" + ","
                + "user_answer INTEGER" + ","
                + "incorrect_count INTEGER" + ","
                + "quiz_coins INTEGER" + ","
                + "task TEXT" + ","
                + "game_type TEXT" + ","
                + "game_file TEXT" + ","
                + "game_id TEXT" + ","
                + "game_coins INTEGER" + ","
                + "game_earned_coins INTEGER" + ","
                + "lesson_link_animated INTEGER" + ","
                + "replace_timestamp TEXT" + ","
                + "key_chat_feedback INTEGER" + ","
                + "record_id TEXT" + ","
                + "articleId TEXT" + ","
                + "articleButtonText TEXT" + ","
                + "receiverId TEXT" + ","
                + "senderId TEXT" + ","
                + "senderName TEXT" + ","
                + "senderImage TEXT" + ","
                + "message_category TEXT" + ","
                + "category_name TEXT" + ","
                + "data1" + " TEXT" + ","  //used to save reply_enable
                + "data2" + " TEXT" + ","  //used to store og_link
                + "data3" + " TEXT" + ","  //used to store og_title
                + "data4" + " TEXT" + ","  //used to store og_description
                + "data5" + " TEXT" + ","  //used to store og_image
                + "data6" + " TEXT" + ","  //used to store og_placeholder
                + "data7" + " TEXT" + ","  //used to store articleLink
                + "data8" + " TEXT" + ","  //used to store msg_mode
                + "data9" + " TEXT" + ","  //used to store msg_imageLink
                + "ad_unit" + " TEXT" + ","
                + "ad_position" + " TEXT" + ","
                + "ad_enabled" + " INTEGER" + ","
                + "ad_expired" + " INTEGER" + ","
                + "video_data" + " TEXT" + "," // used to store the video json
                + "is_feedback_submitted" + " INTEGER" + ","
                + "feedback_data" + " TEXT" + "," // stores the feedback json
                + "data10" + " TEXT"  //used to store word_details
                + ")";
        database.execSQL(sCreate);
    }

    /**
     * The migration is chosen by oldVersion alone, and only one branch runs. Below 56 the table is
     * dropped and recreated, losing stored messages. 56 to 87 adds the four ad columns plus
     * video_data, feedback_data and is_feedback_submitted. 88 to 91 adds the last three, and 92 to
     * 97 adds feedback_data and is_feedback_submitted. 98 and above change nothing, and newVersion
     * is not read. Example: oldVersion 90 gets video_data, feedback_data and
     * is_feedback_submitted.
     */
    public static void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            if (oldVersion < 56) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "helplinedata_table");
                onCreate(sqLiteDatabase);
            } else {
                if(oldVersion < 88) {
                    String addAdUnit = "ALTER TABLE " + "helplinedata_table" + " ADD COLUMN " + "ad_unit" + " TEXT DEFAULT ''";
                    sqLiteDatabase.execSQL(addAdUnit);

                    String addAdPosition = "ALTER TABLE " + "helplinedata_table" + " ADD COLUMN " + "ad_position" + " TEXT DEFAULT ''";
                    sqLiteDatabase.execSQL(addAdPosition);

                    String addAdEnabled = "ALTER TABLE " + "helplinedata_table" + " ADD COLUMN " + "ad_enabled" + " INTEGER DEFAULT 0";
                    sqLiteDatabase.execSQL(addAdEnabled);

                    String addAdExpired = "ALTER TABLE " + "helplinedata_table" + " ADD COLUMN " + "ad_expired" + " INTEGER DEFAULT 0";
                    sqLiteDatabase.execSQL(addAdExpired);

                    String videoData = "ALTER TABLE " + "helplinedata_table" + " ADD COLUMN " + "video_data" + " TEXT DEFAULT ''" ;
                    sqLiteDatabase.execSQL(videoData);

                    String feedbackData = "ALTER TABLE " + "helplinedata_table" + " ADD COLUMN " + "feedback_data" + " TEXT DEFAULT ''" ;
                    sqLiteDatabase.execSQL(feedbackData);

                    // Existing rows get 1 for is_feedback_submitted through this default, while
                    // ad_enabled and ad_expired default to 0 and the text columns to an empty
                    // string.
                    String isFeedbackSubmitted = "ALTER TABLE " + "helplinedata_table" + " ADD COLUMN " + "is_feedback_submitted" + " INTEGER DEFAULT 1" ;
                    sqLiteDatabase.execSQL(isFeedbackSubmitted);

                } else if(oldVersion < 92) {

                    String videoData = "ALTER TABLE " + "helplinedata_table" + " ADD COLUMN " + "video_data" + " TEXT DEFAULT ''" ;
                    sqLiteDatabase.execSQL(videoData);

                    String feedbackData = "ALTER TABLE " + "helplinedata_table" + " ADD COLUMN " + "feedback_data" + " TEXT DEFAULT ''" ;
                    sqLiteDatabase.execSQL(feedbackData);

                    String isFeedbackSubmitted = "ALTER TABLE " + "helplinedata_table" + " ADD COLUMN " + "is_feedback_submitted" + " INTEGER DEFAULT 1" ;
                    sqLiteDatabase.execSQL(isFeedbackSubmitted);

                } else if(oldVersion <= 97) {

                    String feedbackData = "ALTER TABLE " + "helplinedata_table" + " ADD COLUMN " + "feedback_data" + " TEXT DEFAULT ''" ;
                    sqLiteDatabase.execSQL(feedbackData);

                    String isFeedbackSubmitted = "ALTER TABLE " + "helplinedata_table" + " ADD COLUMN " + "is_feedback_submitted" + " INTEGER DEFAULT 1" ;
                    sqLiteDatabase.execSQL(isFeedbackSubmitted);

                }
            }
        } catch (Exception e) {
            // A failing ALTER statement stops the rest of its branch, and the exception is
            // swallowed here without being rethrown.
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Deletes every row of a message_category for all users and returns how many were removed, or
     * 0 on error. The HelplineCategory summary is not changed here.
     */
    public static int deleteCategory(String category) {
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "message_category=?";
            String whereArgs[] = new String[]{category};
            return db.delete("helplinedata_table", whereClause, whereArgs);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Deletes one message of this user only. The result is 0 or 1 because id is the primary key,
     * and 0 on error. No category refresh or broadcast follows.
     */
    public static int delete(String id, String userId) {
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "user=? and id=?";
            String whereArgs[] = new String[]{userId, id};
            return db.delete("helplinedata_table", whereClause, whereArgs);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Removes this user's rows together with the rows stored under "unknown", and returns the
     * count.
     */
    public static int delete(String userId) {
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "user=? or user=?";
            String whereArgs[] = new String[]{userId, "unknown"};
            return db.delete("helplinedata_table", whereClause, whereArgs);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Rewrites the user column of every row, whoever owned it, to userId, inside one transaction.
     * Returns the number of rows changed, or 0 on error. Afterwards, user-filtered reads see every
     * stored message as this user's.
     */
    public static int updateUserId(String userId) {
        Context context = CAApplication.getApplication();
        DatabaseInterface dbHelper = new DatabaseInterface(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        try {
            ContentValues values = new ContentValues();
            values.put("user", userId);

            db.beginTransaction();
            // A null WHERE clause matches all rows of the table.
            count = db.update("helplinedata_table", values, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }

        return count;
    }

    /**
     * Overwrites an existing row matched by user and id with getUpdateValues, then refreshes its
     * category and broadcasts a list refresh, plus a chat-head refresh for premium_course. When no
     * row matches, nothing is inserted: 0 is returned and no category or broadcast work happens.
     * Returns -1 on exception.
     */
    public static int updateHelpLineData(HelplineData message) {
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int updatedRow = db.update("helplinedata_table", message.getUpdateValues(), "user=? and id=?", new String[]{message.userId, message.mMessageId});
            Log.i("HelplineTesting", "updatedRow = " + updatedRow);
            if (updatedRow > 0) {
                HelplineCategory category = HelplineCategory.getCategory(message.messageCategory, message.userId);
                if (null != category) {
                    // The description is replaced only when the updated message is the one the
                    // category currently shows. Editing an older message leaves the summary text
                    // alone, though title, read flag and sender image are still refreshed. Time,
                    // unread count and messageId do not change on this path.
                    if (null != message.mMessageId && message.mMessageId.equalsIgnoreCase(category.messageId)) {
                        if ("question_choose_4".equalsIgnoreCase(message.mMessageType)) {
                            category.categoryDescription = getChatMessage(message.mQuestion);
                        } else if ("media-image".equalsIgnoreCase(message.mMessageType)) {
                            if (CAUtility.isValidString(message.mMessage)) {
                                category.categoryDescription = getChatMessage(message.mMessage);
                            } else {
                                category.categoryDescription = "Image message";
                            }
                        } else {
                            if (CAUtility.isValidString(message.mMessage)) {
                                category.categoryDescription = getChatMessage(message.mMessage);
                            } else {
                                category.categoryDescription = "New message";
                            }
                        }
                    }
                    category.categoryTitle = message.categoryName;
                    category.readStatus = "true".equalsIgnoreCase(message.data1) ? 1 : 0;
                    if (CAUtility.isValidString(message.senderImage)) {
                        category.senderImage = message.senderImage;
                    }
                    HelplineCategory.updateMessageCategory(category);
                } else {
                    // No category yet, so one is created from this message. This matches
                    // saveHelpLineData's creation branch, except that no unread count is set.
                    category = new HelplineCategory();
                    category.userId = message.userId;
                    category.categoryName = message.messageCategory;
                    category.categoryTitle = message.categoryName;
                    if ("question_choose_4".equalsIgnoreCase(message.mMessageType)) {
                        category.categoryDescription = getChatMessage(message.mQuestion);
                    } else {
                        category.categoryDescription = getChatMessage(message.mMessage);
                    }
                    category.readStatus = "true".equalsIgnoreCase(message.data1) ? 1 : 0;
                    category.time = message.mTime;
                    category.senderImage = message.senderImage;
                    category.messageId = message.mMessageId;
                    HelplineCategory.storeMessageCategory(category);
                }

                // Notify helpline list to refresh itself.
                Intent intentRefresh = new Intent("com.helpline.list.refresh");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentRefresh);
                // Notify query chat head to refresh itself.
                if ("premium_course".equalsIgnoreCase(message.messageCategory)) {
                    Intent intentQuirkHeadRefresh = new Intent("com.query.chat.head.refresh");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentQuirkHeadRefresh);
                }
            }
            return updatedRow;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Counts rows of this user or "unknown" whose is_read is 0 by walking every row in Java rather
     * than running a COUNT query. Returns 0 when there are none or on error.
     */
    public static int getUnReadCount(String userId) {
        int count = 0;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                String whereClause = "user=? or user=?";
                String whereArgs[] = new String[]{userId, "unknown"};
                Cursor cursor = db.query("helplinedata_table", null, whereClause, whereArgs, null, null, null);
                // Marked successful right after the query. The counting loop below still runs
                // before endTransaction in finally.
                db.setTransactionSuccessful();
                if (cursor.moveToFirst()) {
                    do {
                        if (cursor.getInt(cursor.getColumnIndex("is_read")) == 0) {
                            count++;
                        }
                    } while (cursor.moveToNext());
                }
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Same count as the overload above, limited to one message_category. Example: a category with
     * four rows, one of them read, returns 3.
     */
    public static int getUnReadCount(String userId, String category) {
        int count = 0;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                String whereClause = "(user=? or user=? ) and message_category=?";
                String whereArgs[] = new String[]{userId, "unknown", category};
                Cursor cursor = db.query("helplinedata_table", null, whereClause, whereArgs, null, null, null);
                db.setTransactionSuccessful();
                if (cursor.moveToFirst()) {
                    do {
                        if (cursor.getInt(cursor.getColumnIndex("is_read")) == 0) {
                            count++;
                        }
                    } while (cursor.moveToNext());
                }
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Joins up to 10 ids from this user's and "unknown" rows, walking back from the end of the
     * cursor, with WordDeck.LIST_SEPARATOR between them and none after the last. The query has no
     * ORDER BY, so "last" follows the table's default order. Example: rows a, b, c give c, sep, b,
     * sep, a, and 25 rows give the last 10 ids. No rows give an empty string.
     */
    public static String getLastMessageIds(String userId) {
        StringBuffer stringBuffer = new StringBuffer("");
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String whereClause = "user=? or user=?";
            String whereArgs[] = new String[]{userId, "unknown"};
            db.beginTransaction();
            try {
                Cursor cursor = db.query("helplinedata_table", null, whereClause, whereArgs, null, null, null);
                int count = 0;
                int maxShownValue = 10;
                // moveToLast fails on an empty cursor, leaving the buffer empty.
                if (cursor.moveToLast()) {
                    int dbCount = cursor.getCount();
                    CALogUtility.i("DumpTesting", "dbcount = " + dbCount + " max = " + maxShownValue);
                    if (dbCount < maxShownValue) {
                        maxShownValue = dbCount;
                    }
                    CALogUtility.i("DumpTesting", "dbcount = " + dbCount + " max = " + maxShownValue);
                    do {
                        stringBuffer.append(cursor.getString(cursor.getColumnIndex("id")));
                        count++;
                        // The break comes before the separator is appended, so the string never
                        // ends with one. With 3 rows, maxShownValue drops to 3 and the loop stops
                        // after the third id.
                        if (count >= maxShownValue) {
                            break;
                        }
                        stringBuffer.append(WordDeck.LIST_SEPARATOR);
                    } while (cursor.moveToPrevious());
                }

                if (null != cursor) {
                    cursor.close();
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        CALogUtility.i("DumpTesting", "ids = " + stringBuffer);
        String value = stringBuffer.toString();
        CALogUtility.i("DumpTesting", "value = " + value);
        // Returns a fresh string of the same buffer; value above is used only for logging.
        return stringBuffer.toString();
    }

    /**
     * Marks every row of this exact user as read ("unknown" rows are excluded). Returns the number
     * of rows matched, which includes rows already read, or 0 on error.
     */
    public static int updateMessageStatusRead(String userId) {
        Context context = CAApplication.getApplication();
        DatabaseInterface dbHelper = new DatabaseInterface(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        try {
            String whereArgs[] = new String[]{userId};
            ContentValues values = new ContentValues();
            values.put("is_read", 1);

            db.beginTransaction();
            count = db.update("helplinedata_table", values, "user=?", whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Category form. The is_read != 1 condition limits the update to unread rows, so the count is
     * how many actually changed. Example: 5 rows in the category with 2 already read returns 3.
     */
    public static int updateMessageStatusRead(String userId, String category) {
        Context context = CAApplication.getApplication();
        DatabaseInterface dbHelper = new DatabaseInterface(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        try {
            String whereArgs[] = new String[]{userId, category, "1"};
            ContentValues values = new ContentValues();
            values.put("is_read", 1);

            db.beginTransaction();
            count = db.update("helplinedata_table", values, "user=? and message_category=? and is_read!=?", whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * True when a row with this id belongs to exactly this user; a row stored under "unknown" does
     * not count. False on error.
     */
    public static boolean isIdExists(String id, String userId) {
        boolean isExists = false;
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                String[] columns = null;
                String whereClause = "id=? and user=?";
                String whereArgs[] = new String[]{id, userId};
                Cursor cursor = db.query("helplinedata_table", columns, whereClause, whereArgs, null, null, null);
                db.setTransactionSuccessful();
                isExists = cursor.moveToFirst();
                cursor.close();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return isExists;
    }

    /**
     * Looks at the last row, in default table order, of this user's category and returns true when
     * its server_link is non-empty. Only that one row is checked, so an earlier image message does
     * not count. Returns false when there are no rows or on error.
     */
    public static boolean isImageExists(String category, String userId) {
        try {
            Context context = CAApplication.getApplication();
            DatabaseInterface dbHelper = new DatabaseInterface(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            try {
                String[] columns = null;
                String whereClause = "user=? and message_category=?";
                String whereArgs[] = new String[]{userId, category};
                Cursor cursor = db.query("helplinedata_table", columns, whereClause, whereArgs, null, null, null);
                String serverLink = null;
                if (cursor.moveToLast()) {
                    serverLink = cursor.getString(cursor.getColumnIndex("server_link"));
                }
                cursor.close();
                db.setTransactionSuccessful();
                // Returning inside try still runs finally, so endTransaction ends the transaction
                // before the result is returned.
                return CAUtility.isValidString(serverLink);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Renders the fields as a JSON string. The keys are close to, but not the same as,
     * cursorToJson's. server_link and local_link use underscores where the parsers read hyphens,
     * options stays a string, and replace_timestamp stays text. This output is therefore not read
     * the same way by the parsers. Falls back to Object's toString if building the JSON throws.
     */
    @Override
    public String toString() {
        try {
            JSONObject message = new JSONObject();
            message.put("user", userId);
            message.put("is_question", isQuestion == 1);
            message.put("isListenableNew", isListenable == 1);
            message.put("title", title);
            message.put("size", mediaSize);
            message.put("id", mMessageId);
            message.put("message", mMessage);
            message.put("is_read", mReadStatus == 1);
            message.put("time", mTime);
            message.put("type", mMessageType);
            message.put("server_link", mMediaServerLink);
            message.put("local_link", mMediaLocalLink);
            message.put("is_downloaded", mIsMediaDownloaded == 1);
            message.put("question", mQuestion);
            message.put("options", mQuestionOptions);
            message.put("correct_index", mQuestionCorrectIndex);
            message.put("user_answer", mQuestionUserAnswer);
            message.put("incorrect_count", mQuestionIncorrectAnswerCount);
            message.put("quiz_coins", mQuestionCoins);
            message.put("task", task);
            message.put("game_type", mGameType);
            message.put("game_file", mGameFile);
            message.put("game_id", mGameId);
            message.put("game_coins", mGameCoins);
            message.put("game_earned_coins", mGameEarnedCoins);
            message.put("lesson_link_animated", mHaveLessonLinkBeenAnimated == 1);
            message.put("replace_timestamp", replaceTimestamp);
            message.put("key_chat_feedback", mIsFeedbackDone);
            message.put("record_id", chatId);
            message.put("articleId", articleId);
            message.put("articleButtonText", articleButtonText);
            message.put("receiverId", receiverId);
            message.put("senderId", senderId);
            message.put("senderName", senderName);
            message.put("senderImage", senderImage);
            message.put("message_category", messageCategory);
            message.put("category_name", categoryName);
            message.put("reply_enable", data1);
            message.put("og_link", data2);
            message.put("og_title", data3);
            message.put("og_description", data4);
            message.put("og_image", data5);
            message.put("og_placeholder", data6);
            message.put("articleLink", data7);
            message.put("msg_mode", data8);
            message.put("msg_imageLink", data9);
            message.put("word_details", data10);
            message.put("ad_unit", adUnit);
            message.put("ad_position", adPosition);
            message.put("ad_enabled", adEnabled);
            message.put("ad_expired", adExpired);
            message.put("video_data" , videoData) ;
            message.put("feedback_data" , feedbackData) ;
            message.put("is_feedback_submitted" , isFeedbackSubmitted) ;
            return message.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
