/*
 * Holds one support-chat message and converts it between Java fields, a JSONObject and an Android
 * Parcel. The JSONObject constructor and getJSONFormat form a matching reader and writer over the
 * KEY_ constants. The Parcel constructor and writeToParcel form a second pair over a fixed field
 * order. In both pairs, messageType decides whether a quiz, YouTube-quiz or feedback tail follows
 * the common fields. equals dispatches on messageType to the isSame* helpers, so messages compare
 * by text, options or media link rather than by identity; the rest are accessors and lookups that
 * turn a game code into a class or a label.
 */
package com.SyleNex.chat.support;

import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAUtility;
import com.SyleNex.practice.fastreading.FastReadingGameBroadcast;
import com.SyleNex.practice.listening.RetentionListeningGameBroadcast;
import com.SyleNex.practice.reading.ReadingComprehensionBroadcast;
import com.SyleNex.practice.speaknlearn.ConversationGameAdvance;
import com.SyleNex.practice.speaknlearn.ConversationGameBroadcast;
import com.SyleNex.settings.defaults.Defaults;

import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAChatMessage implements Parcelable {

    /**
     * Local path segments for game data and media; the two server paths below append to
     * Defaults.RESOURCES_BASE_PATH with spaces percent-encoded as %20.
     */
    public static final String CONV_DATA_BASE_LINK_LOCAL = "/Game/";
    public static final String MEDIA_BASE_LINK_LOCAL = "/Media/";
    public static final String MEDIA_BASE_LINK_SERVER = Defaults.RESOURCES_BASE_PATH + "English-App/Support%20Chat/media/";
    public static final String CONV_DATA_BASE_LINK_SERVER = Defaults.RESOURCES_BASE_PATH + "English-App/Support%20Chat/Game%20Practice/";
    /**
     * Codes stored in messageType; the two question types and feedback carry extra tail fields in
     * JSON and parcel form, while equals has its own comparison for regular, question_choose_4,
     * media-image and feedback.
     */
    public static final String MSG_TYPE_REGULAR = "regular";
    public static final String MSG_TYPE_MEDIA_IMAGE = "media-image";
    public static final String MSG_TYPE_ATTENDENCE_BONUS = "attende";
    public static final String MSG_TYPE_QUESTION_CHOOSE_4 = "question_choose_4";
    public static final String MSG_TYPE_YOUTUBE_QUESTION_CHOOSE_4 = "yt_question_choose_4";
    public static final String MSG_TYPE_FEEDBACK = "feedback";
    /**
     * Values for the read flag, so setReadStatus(STATUS_READ) marks a message read and isUnread
     * then returns false.
     */
    public static final boolean STATUS_UNREAD = false;
    public static final boolean STATUS_READ = true;
    /**
     * Sentinel held in userAnswer until an option index is recorded; it is the field's initial
     * value.
     */
    public static final int QUESTION_NOT_ANSWERED = -159;
    /**
     * Key names shared by the JSONObject constructor and getJSONFormat; renaming one changes the
     * stored format, and records written under the old name then decode with defaults.
     */
    public static final String KEY_MESSAGE_ID = "id";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_MESSAGE_TITLE = "title";
    public static final String KEY_MESSAGE_TYPE = "type";
    public static final String KEY_TASK = "task";
    public static final String KEY_IS_QUESTION = "is_question";
    public static final String KEY_IS_READ = "is_read";
    public static final String KEY_TIME = "time";
    public static final String KEY_REPLACE_TIMESTAMP = "replace_timestamp";
    public static final String KEY_CHAT_FEEDBACK = "key_chat_feedback";
    public static final String KEY_CHAT_ID = "record_id";
    public static final String KEY_ARTICLE_ID = "articleId";
    public static final String KEY_ARTICLE_BUTTON_TEXT = "articleButtonText";
    public static final String KEY_ARTICLE_LINK = "articleLink";
    public static final String KEY_HAVE_LESSON_LINK_BEEN_ANIMATED = "lesson_link_animated";


    /**
     * Media keys are written by getJSONFormat for every message type, not only media-image.
     */
    public static final String KEY_MEDIA_SERVER_LINK = "server-link";
    public static final String KEY_MEDIA_SIZE = "size";
    public static final String KEY_MEDIA_LOCAL_LINK = "local-link";
    public static final String KEY_MEDIA_IS_DOWNLOADED = "is_downloaded";

    public static final String KEY_IS_DOWNLOADING_CONVERSATION = "is_downloading_conv";


    /**
     * Question keys are read and written only for question_choose_4, yt_question_choose_4 and
     * feedback; the incorrect-count and quiz_coins keys only for question_choose_4.
     */
    public static final String KEY_QUESTION = "question";
    public static final String KEY_QUESTION_OPTIONS = "options";
    public static final String KEY_QUESTION_CORRECT_INDEX = "correct_index";
    public static final String KEY_QUESTION_USER_ANSWER = "user_answer";
    public static final String KEY_QUESTION_INCORRECT_ANSWER_COUNT = "incorrect_count";
    public static final String KEY_QUESTION_COINS = "quiz_coins";


    /**
     * Game keys appear only inside question_choose_4 records.
     */
    public static final String KEY_GAME_TYPE = "game_type";
    public static final String KEY_GAME_FILE = "game_file";
    public static final String KEY_GAME_ID = "game_id";
    public static final String KEY_GAME_COINS = "game_coins";
    public static final String KEY_GAME_EARNED_COINS = "game_earned_coins";
    public static final String KEY_SENDER_ID = "senderId";
    public static final String KEY_SENDER_NAME = "senderName";
    public static final String KEY_RECEIVER_ID = "receiverId";
    public static final String KEY_SENDER_IMAGE = "senderImage";

    public static final String KEY_MSG_CATEGORY = "message_category";
    public static final String KEY_MSG_CATEGORY_NAME = "category_name";

    public static final String KEY_MSG_OG_LINK = "og_link";
    public static final String KEY_MSG_OG_TITLE = "og_title";
    public static final String KEY_MSG_OG_DESCRIPTION = "og_description";
    public static final String KEY_MSG_OG_IMAGE = "og_image";
    public static final String KEY_MSG_OG_PLACEHOLDER = "og_placeholder";
    public static final String KEY_MSG_REPLY_ENABLE = "reply_enable";
    public static final String KEY_MSG_MODE = "msg_mode";
    public static final String KEY_MSG_IMAGE_LINK = "msg_imageLink";
    public static final String KEY_MSG_WORD_DETAILS = "word_details";

    public static final String KEY_MSG_AD_UNIT = "ad_unit";
    public static final String KEY_MSG_AD_POSITION = "ad_position";
    public static final String KEY_MSG_AD_ENABLED = "ad_enabled";
    public static final String KEY_MSG_AD_EXPIRED = "ad_expired";
    public static final String KEY_MSG_VIDEO_DATA = "video_data";
    public static final String KEY_MSG_FEEDBACK_DATA = "feedback_data";
    public static final String KEY_MSG_IS_FEEDBACK_SUBMITTED = "is_feedback_submitted";

    public static final String KEY_IS_LISTENABLE = "isListenableNew";


    public String messageId;
    /**
     * True selects the creation-time accessors and false the receiving-time ones; both read the
     * same mTime.
     */
    public boolean question;
    public boolean read;
    /**
     * Single time value in milliseconds, returned by both getCreation* and getReceiving* and
     * wrapped by java.sql.Timestamp in the *Timestamp variants.
     */
    public long mTime;
    public String mMessage;
    public String messageTitle = "";
    public String messageType;
    public String task;
    public boolean listenable = false;
    public String questionText;
    public String[] options;
    public int correctIndex;
    public int userAnswer = QUESTION_NOT_ANSWERED;

    /**
     * Stays -1 unless a constructor, a quiz_coins key in JSON, or setQuestionCoins sets it.
     */
    public int questionCoins = -1;

    /**
     * Also gates the parcel: only when it is above zero are gameType and the game id or file
     * written and read back.
     */
    public int gameCoins;
    public String gameType;
    public String gameFile;
    public String gameId;
    public int gameEarnedCoins = -1;

    /**
     * Runtime-only collaborators: neither this listener nor coinTimer is written to JSON or a
     * parcel, so a message rebuilt from either form has neither.
     */
    public CADownloadListener downloadListener;
    public CACoinTimer coinTimer;
    public long replaceTimestamp;
    public int mIsFeedbackDone = 0;

    public String mediaServerLink;
    public String mediaLocalLink;
    public int mediaSize;
    public boolean mediaDownloaded;

    /**
     * Like msgItemType and isOpenRegualarMessage, this is not serialised in either form, so a
     * rebuilt message starts with false.
     */
    public boolean mediaDownloading;
    public boolean lessonLinkAnimated;
    public int questionIncorrectAnswerCount;
    public String chatId;
    public String articleId = "";
    public String articleButtonText = "";
    public String articleLink = "";
    /**
     * These initialisers apply only to the positional and empty constructors; the JSON and Parcel
     * constructors overwrite them unconditionally.
     */
    public String messageCategory = MSG_TYPE_REGULAR;
    public String categoryName = "Helpline : Ask teachers";
    public String replyEnable = "true";
    public String senderImage = "";
    public boolean isOpenRegualarMessage = false;
    public String msgItemType = "";

    public String ogUrl;
    public String ogTitle;
    public String ogDescription;
    public String ogImage;
    public String ogPlaceHolder;
    /**
     * Carried through a parcel but not through JSON, so a message decoded from JSON has a null
     * dateTag.
     */
    public String dateTag;
    public String msgMode = "online";
    public String imageLink = "";
    public String wordDetails = "";

    /**
     * Ad, video and feedback payloads are copied verbatim between JSON and parcel; the int flags
     * come from optInt and are 0 when absent.
     */
    public String adUnit;
    public String adPosition;
    public int isAdEnabled;
    public int adExpired;
    public String videoData;
    public String feedbackData;
    public int isFeedbackSubmitted;

    /**
     * Regular text message: messageType is forced to regular, and message is stored as given, so a
     * null stays null, unlike the quiz constructors.
     */
    public CAChatMessage(String message, String task, boolean isQuestion, long time, boolean isRead, boolean isListenable, String title) {
        this.mMessage = message;
        this.task = task;
        this.messageType = MSG_TYPE_REGULAR;
        this.question = isQuestion;
        this.mTime = time;
        this.read = isRead;
        this.listenable = isListenable;
        this.messageTitle = title;
    }

    /**
     * Same as the previous constructor but also keeps the record id, which getJSONFormat writes
     * under record_id.
     */
    public CAChatMessage(String message, String task, boolean isQuestion, long time, boolean isRead, boolean isListenable, String title, String recordId) {
        this.mMessage = message;
        this.task = task;
        this.messageType = MSG_TYPE_REGULAR;
        this.question = isQuestion;
        this.mTime = time;
        this.read = isRead;
        this.listenable = isListenable;
        this.messageTitle = title;
        this.chatId = recordId;
    }

    /**
     * Question constructor that leaves correctIndex at 0 and userAnswer at QUESTION_NOT_ANSWERED;
     * options must be non-null before getJSONFormat or writeToParcel runs for a question or
     * feedback type, since both read options.length.
     */
    public CAChatMessage(String message, String messageId, String task, String messageType, String questionString, String[] options, boolean isQuestion, long time, boolean isRead) {
        if (message != null) {
            this.mMessage = message;
        } else {
            this.mMessage = "";
        }
        this.messageId = messageId;
        this.task = task;
        this.messageType = messageType;
        this.questionText = questionString;
        this.options = options;
        this.question = isQuestion;
        this.mTime = time;
        this.read = isRead;
    }

    /**
     * Quiz with an attached game; userAnswer keeps its QUESTION_NOT_ANSWERED default, while the
     * constructor below takes it explicitly.
     */
    public CAChatMessage(String message, String task, String messageType, String questionString, String[] options, int correctAnswer, boolean isQuestion, long time, boolean isRead, int questionCoins, String gameType, int gameCoins, String gameFile, String gameId) {
        if (message != null) {
            this.mMessage = message;
        } else {
            this.mMessage = "";
        }

        this.task = task;
        this.messageType = messageType;
        this.questionText = questionString;
        this.options = options;
        this.correctIndex = correctAnswer;
        this.question = isQuestion;
        this.mTime = time;
        this.read = isRead;
        this.questionCoins = questionCoins;
        this.gameCoins = gameCoins;
        this.gameFile = gameFile;
        this.gameId = gameId;
        this.gameType = gameType;
    }

    /**
     * Media-bearing question; questionCoins, gameCoins and the game fields stay at their defaults
     * of -1, 0 and null.
     */
    public CAChatMessage(String message, String task, String messageType, String mediaServerLink, int mediaSize, String questionString, String[] options, int correctAnswer, boolean isQuestion, long time, boolean isRead) {
        if (message != null) {
            this.mMessage = message;
        } else {
            this.mMessage = "";
        }

        this.task = task;
        this.messageType = messageType;
        this.mediaServerLink = mediaServerLink;
        this.mediaSize = mediaSize;
        this.questionText = questionString;
        this.options = options;
        this.correctIndex = correctAnswer;
        this.question = isQuestion;
        this.mTime = time;
        this.read = isRead;
    }

    /**
     * Full quiz constructor, used when the user's answer is already known; a null message becomes
     * an empty string.
     */
    public CAChatMessage(String message, String task, String messageType, String questionString, String[] options, int correctAnswer, boolean isQuestion, long time, boolean isRead, int userAnswer, int questionCoins, String gameType, int gameCoins, String gameFile, String gameId) {
        if (message != null) {
            this.mMessage = message;
        } else {
            this.mMessage = "";
        }

        this.task = task;
        this.messageType = messageType;
        this.questionText = questionString;
        this.options = options;
        this.correctIndex = correctAnswer;
        this.question = isQuestion;
        this.mTime = time;
        this.read = isRead;
        this.userAnswer = userAnswer;
        this.questionCoins = questionCoins;
        this.gameCoins = gameCoins;
        this.gameFile = gameFile;
        this.gameId = gameId;
        this.gameType = gameType;
    }

    /**
     * Media message without question data; options stays null, and getJSONFormat and writeToParcel
     * read options.length for the three question-style types, so pass a type outside them, such as
     * media-image.
     */
    public CAChatMessage(String message, String task, String messageType, String mediaServerLink, int mediaSize, boolean isQuestion, long time, boolean isRead) {
        this.mMessage = message;
        this.task = task;
        this.messageType = messageType;
        this.mediaServerLink = mediaServerLink;
        this.mediaSize = mediaSize;
        this.question = isQuestion;
        this.mTime = time;
        this.read = isRead;
    }

    /**
     * Leaves messageType and mMessage null; equals, hashCode, getJSONFormat and writeToParcel call
     * methods on messageType, so it must be set before any of them runs.
     */
    public CAChatMessage() {
    }

    /**
     * Reads the common fields, then a tail chosen by messageType, then the required flags and
     * display fields; dateTag, msgItemType, mediaDownloading and the listeners keep their Java
     * defaults.
     */
    public CAChatMessage(JSONObject jsonObject) throws JSONException {
        this.messageId = jsonObject.optString(KEY_MESSAGE_ID);
        this.mMessage = jsonObject.optString(KEY_MESSAGE);
        // Set to regular before the type key is read, so a record without a type skips every tail
        // branch below.
        this.messageType = MSG_TYPE_REGULAR;
        if (jsonObject.has(KEY_IS_LISTENABLE)) {
            this.listenable = jsonObject.optBoolean(KEY_IS_LISTENABLE);
        }
        if (jsonObject.has(KEY_MESSAGE_TITLE)) {
            this.messageTitle = jsonObject.optString(KEY_MESSAGE_TITLE);
        }

        if (jsonObject.has(KEY_MESSAGE_TYPE)) {
            this.messageType = jsonObject.optString(KEY_MESSAGE_TYPE);
        }

        // Absent task becomes an empty string; messageId and mMessage come from optString and are
        // likewise empty when their keys are absent.
        if (jsonObject.has(KEY_TASK)) {
            this.task = jsonObject.optString(KEY_TASK);
        } else {
            this.task = "";
        }

        // A record without replace_timestamp gets -1, while the positional constructors leave 0.
        this.replaceTimestamp = jsonObject.optLong(KEY_REPLACE_TIMESTAMP, -1);

        if (jsonObject.has(KEY_CHAT_FEEDBACK)) {
            this.mIsFeedbackDone = jsonObject.optInt(KEY_CHAT_FEEDBACK);
        }

        if (jsonObject.has(KEY_CHAT_ID)) {
            this.chatId = jsonObject.optString(KEY_CHAT_ID);
        }
        this.articleId = jsonObject.optString(KEY_ARTICLE_ID, "");
        this.articleButtonText = jsonObject.optString(KEY_ARTICLE_BUTTON_TEXT, "");
        this.articleLink = jsonObject.optString(KEY_ARTICLE_LINK, "");

        this.mediaServerLink = jsonObject.optString(KEY_MEDIA_SERVER_LINK);
        this.mediaSize = jsonObject.optInt(KEY_MEDIA_SIZE);
        // An absent local link becomes an empty string; mediaServerLink and mediaSize above come
        // out as an empty string and 0 in the same case.
        if (jsonObject.has(KEY_MEDIA_LOCAL_LINK)) {
            this.mediaLocalLink = jsonObject.optString(KEY_MEDIA_LOCAL_LINK);
        } else {
            this.mediaLocalLink = "";
        }

        if (jsonObject.has(KEY_MEDIA_IS_DOWNLOADED)) {
            this.mediaDownloaded = jsonObject.optBoolean(KEY_MEDIA_IS_DOWNLOADED);
        }

        // Only these three types read question data, and only question_choose_4 reads coins,
        // incorrect count and game fields.
        if (messageType.equals(MSG_TYPE_QUESTION_CHOOSE_4)) {
            this.questionText = jsonObject.optString(KEY_QUESTION);
            // options stays null when the key is missing or not an array; an array of n entries
            // yields n strings in the same order.
            JSONArray jsonArray = jsonObject.optJSONArray(KEY_QUESTION_OPTIONS);
            if (jsonArray != null) {
                options = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    options[i] = jsonArray.optString(i);
                }
            }
            this.correctIndex = jsonObject.optInt(KEY_QUESTION_CORRECT_INDEX);
            // A quiz record without user_answer decodes as QUESTION_NOT_ANSWERED.
            this.userAnswer = jsonObject.optInt(KEY_QUESTION_USER_ANSWER, QUESTION_NOT_ANSWERED);

            if (jsonObject.has(KEY_HAVE_LESSON_LINK_BEEN_ANIMATED)) {
                this.lessonLinkAnimated = jsonObject.optBoolean(KEY_HAVE_LESSON_LINK_BEEN_ANIMATED);
            }

            if (jsonObject.has(KEY_QUESTION_INCORRECT_ANSWER_COUNT)) {
                this.questionIncorrectAnswerCount = jsonObject.optInt(KEY_QUESTION_INCORRECT_ANSWER_COUNT);
            }

            if (jsonObject.has(KEY_QUESTION_COINS)) {
                this.questionCoins = jsonObject.optInt(KEY_QUESTION_COINS);
            }

            // Game data is taken only when game_type comes with a game_file or a game_id. For
            // example, {game_type: "listening", game_id: "7"} sets gameType and gameId and leaves
            // gameFile null; a game_file of "" is skipped, so gameFile stays null rather than
            // empty.
            if (jsonObject.has(KEY_GAME_TYPE) && (jsonObject.has(KEY_GAME_FILE) || jsonObject.has(KEY_GAME_ID))) {
                this.gameType = jsonObject.optString(KEY_GAME_TYPE);
                if (jsonObject.has(KEY_GAME_ID)) {
                    this.gameId = jsonObject.optString(KEY_GAME_ID);
                }
                if (jsonObject.has(KEY_GAME_FILE) && !jsonObject.optString(KEY_GAME_FILE).isEmpty()) {
                    this.gameFile = jsonObject.optString(KEY_GAME_FILE);
                }
                if (jsonObject.has(KEY_GAME_COINS)) {
                    this.gameCoins = jsonObject.optInt(KEY_GAME_COINS);
                }
                if (jsonObject.has(KEY_GAME_EARNED_COINS)) {
                    this.gameEarnedCoins = jsonObject.optInt(KEY_GAME_EARNED_COINS);
                }
            }
        } else if (messageType.equals(MSG_TYPE_YOUTUBE_QUESTION_CHOOSE_4)) {
            this.questionText = jsonObject.optString(KEY_QUESTION);
            JSONArray jsonArray = jsonObject.optJSONArray(KEY_QUESTION_OPTIONS);
            if (jsonArray != null) {
                options = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    options[i] = jsonArray.optString(i);
                }
            }
            this.correctIndex = jsonObject.optInt(KEY_QUESTION_CORRECT_INDEX);
            this.userAnswer = jsonObject.optInt(KEY_QUESTION_USER_ANSWER);

            if (jsonObject.has(KEY_HAVE_LESSON_LINK_BEEN_ANIMATED)) {
                // getBoolean here throws JSONException for a present but non-boolean value, and
                // the constructor passes it on.
                this.lessonLinkAnimated = jsonObject.getBoolean(KEY_HAVE_LESSON_LINK_BEEN_ANIMATED);
            }
        } else if (messageType.equals(MSG_TYPE_FEEDBACK)) {
            // Feedback records carry a question, indices and options like a quiz, but no coins or
            // game data.
            this.questionText = jsonObject.optString(KEY_QUESTION);
            if (jsonObject.has(KEY_QUESTION_USER_ANSWER)) {
                this.correctIndex = jsonObject.optInt(KEY_QUESTION_CORRECT_INDEX);
            }
            if (jsonObject.has(KEY_QUESTION_USER_ANSWER)) {
                this.userAnswer = jsonObject.optInt(KEY_QUESTION_USER_ANSWER);
            }
            JSONArray jsonArray = jsonObject.optJSONArray(KEY_QUESTION_OPTIONS);
            if (jsonArray != null) {
                options = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    options[i] = jsonArray.optString(i);
                }
            }
        }

        // Required fields: a record missing any of them is rejected with JSONException instead of
        // getting a default.
        this.question = jsonObject.getBoolean(KEY_IS_QUESTION);
        this.mTime = jsonObject.getLong(KEY_TIME);
        this.read = jsonObject.getBoolean(KEY_IS_READ);

        // A missing key yields an empty string here, replacing initialisers such as categoryName's
        // helpline label and msgMode's "online".
        this.messageCategory = jsonObject.optString(KEY_MSG_CATEGORY);
        this.categoryName = jsonObject.optString(KEY_MSG_CATEGORY_NAME);
        this.replyEnable = jsonObject.optString(KEY_MSG_REPLY_ENABLE);
        this.senderImage = jsonObject.optString(KEY_SENDER_IMAGE);

        this.ogUrl = jsonObject.optString(KEY_MSG_OG_LINK);
        this.ogTitle = jsonObject.optString(KEY_MSG_OG_TITLE);
        this.ogDescription = jsonObject.optString(KEY_MSG_OG_DESCRIPTION);
        this.ogImage = jsonObject.optString(KEY_MSG_OG_IMAGE);
        this.ogPlaceHolder = jsonObject.optString(KEY_MSG_OG_PLACEHOLDER);

        this.msgMode = jsonObject.optString(KEY_MSG_MODE);
        this.imageLink = jsonObject.optString(KEY_MSG_IMAGE_LINK);
        this.wordDetails = jsonObject.optString(KEY_MSG_WORD_DETAILS);
        this.adUnit = jsonObject.optString(KEY_MSG_AD_UNIT);
        this.adPosition = jsonObject.optString(KEY_MSG_AD_POSITION);
        this.isAdEnabled = jsonObject.optInt(KEY_MSG_AD_ENABLED);
        this.adExpired = jsonObject.optInt(KEY_MSG_AD_EXPIRED);
        this.videoData = jsonObject.optString(KEY_MSG_VIDEO_DATA);
        this.feedbackData = jsonObject.optString(KEY_MSG_FEEDBACK_DATA);
        this.isFeedbackSubmitted = jsonObject.optInt(KEY_MSG_IS_FEEDBACK_SUBMITTED);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one method
     * must go in the same position in the other, or every later read lands on the wrong value.
     */
    public CAChatMessage(Parcel parcel) {
        messageId = parcel.readString();

        // The array must have the length that was written (three here, one for the later arrays),
        // because Parcel.readBooleanArray rejects a mismatched length.
        boolean[] booleanArray = new boolean[3];
        parcel.readBooleanArray(booleanArray);
        question = booleanArray[0];
        read = booleanArray[1];
        listenable = booleanArray[2];
        messageTitle = parcel.readString();
        mMessage = parcel.readString();
        task = parcel.readString();
        messageType = parcel.readString();
        mTime = parcel.readLong();
        replaceTimestamp = parcel.readLong();
        mIsFeedbackDone = parcel.readInt();
        chatId = parcel.readString();

        articleId = parcel.readString();
        articleButtonText = parcel.readString();
        articleLink = parcel.readString();

        mediaServerLink = parcel.readString();
        mediaSize = parcel.readInt();
        mediaLocalLink = parcel.readString();

        messageCategory = parcel.readString();
        categoryName = parcel.readString();

        replyEnable = parcel.readString();
        senderImage = parcel.readString();

        ogUrl = parcel.readString();
        ogTitle = parcel.readString();
        ogDescription = parcel.readString();
        ogImage = parcel.readString();
        ogPlaceHolder = parcel.readString();
        dateTag = parcel.readString();
        msgMode = parcel.readString();
        imageLink = parcel.readString();
        wordDetails = parcel.readString();

        adUnit = parcel.readString();
        adPosition = parcel.readString();
        isAdEnabled = parcel.readInt();
        adExpired = parcel.readInt();
        videoData = parcel.readString();
        feedbackData = parcel.readString();
        isFeedbackSubmitted = parcel.readInt();

        // mediaDownloaded travels in its own one-element array after the common fields.
        boolean[] booleanArrayDownloaded = new boolean[1];
        parcel.readBooleanArray(booleanArrayDownloaded);
        mediaDownloaded = booleanArrayDownloaded[0];

        // messageType, read earlier, selects the same tail that writeToParcel chose.
        if (messageType.equals(MSG_TYPE_QUESTION_CHOOSE_4)) {
            questionText = parcel.readString();
            int optionLength = parcel.readInt();
            options = new String[optionLength];
            for (int i = 0; i < options.length; i++) {
                options[i] = parcel.readString();
            }
            correctIndex = parcel.readInt();
            userAnswer = parcel.readInt();

            boolean[] booleanArray2 = new boolean[1];
            parcel.readBooleanArray(booleanArray2);
            lessonLinkAnimated = booleanArray2[0];

            questionIncorrectAnswerCount = parcel.readInt();
            questionCoins = parcel.readInt();
            gameCoins = parcel.readInt();
            gameEarnedCoins = parcel.readInt();
            // The game block exists only when gameCoins > 0: a marker string of "id" means gameId
            // follows, and any other marker (the writer uses "file") means gameFile follows.
            // Example: gameCoins 10 with gameId "g1" reads gameType, then "id", then "g1".
            if (gameCoins > 0) {
                gameType = parcel.readString();
                if (parcel.readString().equals("id")) {
                    gameId = parcel.readString();
                } else {
                    gameFile = parcel.readString();
                }
            }
        } else if (messageType.equals(MSG_TYPE_YOUTUBE_QUESTION_CHOOSE_4)) {
            questionText = parcel.readString();
            int optionLength = parcel.readInt();
            options = new String[optionLength];
            for (int i = 0; i < options.length; i++) {
                options[i] = parcel.readString();
            }
            correctIndex = parcel.readInt();
            userAnswer = parcel.readInt();

            boolean[] booleanArray2 = new boolean[1];
            parcel.readBooleanArray(booleanArray2);
            lessonLinkAnimated = booleanArray2[0];
        } else if (messageType.equals(MSG_TYPE_FEEDBACK)) {
            questionText = parcel.readString();
            correctIndex = parcel.readInt();
            userAnswer = parcel.readInt();
            // For feedback the option count comes after the two indices, whereas in the quiz tails
            // it directly follows the question text.
            int optionLength = parcel.readInt();
            options = new String[optionLength];
            for (int i = 0; i < options.length; i++) {
                options[i] = parcel.readString();
            }
        }
    }

    /**
     * Writes every common field, then the tail the JSON constructor reads for the same type; a
     * JSONException is swallowed and its stack trace printed only in debug mode, so the returned
     * object may be only partly filled.
     */
    public final JSONObject getJSONFormat() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Android's JSONObject.put with a null value removes the key, so null fields such as
            // an unset messageId or chatId are left out rather than written as null.
            jsonObject.put(KEY_MESSAGE_ID, messageId);
            jsonObject.put(KEY_MESSAGE, mMessage);
            jsonObject.put(KEY_TASK, task);
            jsonObject.put(KEY_MESSAGE_TYPE, messageType);
            jsonObject.put(KEY_IS_QUESTION, question);
            jsonObject.put(KEY_IS_READ, read);
            jsonObject.put(KEY_TIME, mTime);
            jsonObject.put(KEY_IS_LISTENABLE, listenable);
            jsonObject.put(KEY_MESSAGE_TITLE, messageTitle);
            jsonObject.put(KEY_REPLACE_TIMESTAMP, replaceTimestamp);
            jsonObject.put(KEY_CHAT_FEEDBACK, mIsFeedbackDone);
            jsonObject.put(KEY_CHAT_ID, chatId);
            jsonObject.put(KEY_ARTICLE_ID, articleId);
            jsonObject.put(KEY_ARTICLE_BUTTON_TEXT, articleButtonText);
            jsonObject.put(KEY_ARTICLE_LINK, articleLink);

            jsonObject.put(KEY_MSG_CATEGORY, messageCategory);
            jsonObject.put(KEY_MSG_CATEGORY_NAME, categoryName);
            jsonObject.put(KEY_MSG_REPLY_ENABLE, replyEnable);
            jsonObject.put(KEY_SENDER_IMAGE, senderImage);

            jsonObject.put(KEY_MSG_OG_LINK, ogUrl);
            jsonObject.put(KEY_MSG_OG_TITLE, ogTitle);
            jsonObject.put(KEY_MSG_OG_DESCRIPTION, ogDescription);
            jsonObject.put(KEY_MSG_OG_IMAGE, ogImage);
            jsonObject.put(KEY_MSG_OG_PLACEHOLDER, ogPlaceHolder);

            jsonObject.put(KEY_MSG_MODE, msgMode);
            jsonObject.put(KEY_MSG_IMAGE_LINK, imageLink);
            jsonObject.put(KEY_MSG_WORD_DETAILS, wordDetails);

            jsonObject.put(KEY_MSG_AD_UNIT, adUnit);
            jsonObject.put(KEY_MSG_AD_POSITION, adPosition);
            jsonObject.put(KEY_MSG_AD_ENABLED, isAdEnabled);
            jsonObject.put(KEY_MSG_AD_EXPIRED, adExpired);
            jsonObject.put(KEY_MSG_VIDEO_DATA, videoData);
            jsonObject.put(KEY_MSG_FEEDBACK_DATA, feedbackData);
            jsonObject.put(KEY_MSG_IS_FEEDBACK_SUBMITTED, isFeedbackSubmitted);

            jsonObject.put(KEY_MEDIA_SERVER_LINK, mediaServerLink);
            jsonObject.put(KEY_MEDIA_SIZE, mediaSize);
            jsonObject.put(KEY_MEDIA_LOCAL_LINK, mediaLocalLink);
            jsonObject.put(KEY_MEDIA_IS_DOWNLOADED, mediaDownloaded);

            if (messageType.equals(MSG_TYPE_QUESTION_CHOOSE_4)) {
                jsonObject.put(KEY_QUESTION, questionText);
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < options.length; i++) {
                    jsonArray.put(options[i]);
                }
                jsonObject.put(KEY_QUESTION_OPTIONS, jsonArray);
                jsonObject.put(KEY_QUESTION_CORRECT_INDEX, correctIndex);
                jsonObject.put(KEY_QUESTION_USER_ANSWER, userAnswer);
                jsonObject.put(KEY_HAVE_LESSON_LINK_BEEN_ANIMATED, lessonLinkAnimated);
                jsonObject.put(KEY_QUESTION_INCORRECT_ANSWER_COUNT, questionIncorrectAnswerCount);
                jsonObject.put(KEY_QUESTION_COINS, questionCoins);

                // Coin counts are always written for quizzes, while file and id are written only
                // when non-null, so the reader's game_type plus file-or-id check decides whether
                // the game block comes back.
                jsonObject.put(KEY_GAME_COINS, gameCoins);
                jsonObject.put(KEY_GAME_EARNED_COINS, gameEarnedCoins);

                if (gameFile != null)
                    jsonObject.put(KEY_GAME_FILE, gameFile);

                if (gameId != null)
                    jsonObject.put(KEY_GAME_ID, gameId);

                // A null gameType drops this key, which makes the JSON constructor skip the whole
                // game block on decode.
                jsonObject.put(KEY_GAME_TYPE, gameType);
            } else if (messageType.equals(MSG_TYPE_YOUTUBE_QUESTION_CHOOSE_4)) {
                jsonObject.put(KEY_QUESTION, questionText);
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < options.length; i++) {
                    jsonArray.put(options[i]);
                }
                jsonObject.put(KEY_QUESTION_OPTIONS, jsonArray);
                jsonObject.put(KEY_QUESTION_CORRECT_INDEX, correctIndex);
                jsonObject.put(KEY_QUESTION_USER_ANSWER, userAnswer);
                jsonObject.put(KEY_HAVE_LESSON_LINK_BEEN_ANIMATED, lessonLinkAnimated);
            } else if (messageType.equals(MSG_TYPE_FEEDBACK)) {
                jsonObject.put(KEY_QUESTION, questionText);
                jsonObject.put(KEY_QUESTION_CORRECT_INDEX, correctIndex);
                jsonObject.put(KEY_QUESTION_USER_ANSWER, userAnswer);
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < options.length; i++) {
                    jsonArray.put(options[i]);
                }
                jsonObject.put(KEY_QUESTION_OPTIONS, jsonArray);
            }

        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return jsonObject;
    }

    public final boolean isQuestion() {
        return question;
    }

    public final boolean isAnswer() {
        return !question;
    }

    public final boolean isRead() {
        return read;
    }

    public final boolean isUnread() {
        return !read;
    }

    public final void setReadStatus(boolean readStatus) {
        read = readStatus;
    }

    /**
     * This and setMessageIsAnswer set the flag that chooses between the creation-time and
     * receiving-time accessors.
     */
    public final void setMessageIsQuestion() {
        question = true;
    }

    public final void setMessageIsAnswer() {
        question = false;
    }

    /**
     * Returns mTime unchanged; the question flag only decides whether this name or
     * getReceivingTime fits the message.
     */
    public final long getCreationTime() {
        if (!question) {
            new Exception("Message is an answer. Creation time not available.");
        }
        return mTime;
    }

    /**
     * Wraps the same mTime, taken as milliseconds since the epoch, in a java.sql.Timestamp.
     */
    public final Timestamp getCreationTimestamp() {
        if (!question) {
            new Exception("Message is an answer. Creation time not available.");
        }
        return new Timestamp(mTime);
    }

    /**
     * Reads the same mTime as getCreationTime, so both give the same number for any message.
     */
    public final long getReceivingTime() {
        if (question) {
            new Exception("Message is a question. Receiving time not available.");
        }
        return mTime;
    }

    public final Timestamp getReceivingTimestamp() {
        if (question) {
            new Exception("Message is a question. Receiving time not available.");
        }
        return new Timestamp(mTime);
    }

    public final String getMessage() {
        return mMessage;
    }

    public final void setMessage(String message) {
        this.mMessage = message;
    }

    public final String getMessageTitle() {
        return messageTitle;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public final String getTask() {
        return task;
    }

    public final boolean isListenable() {

        return this.listenable;
    }

    public final String getMessageType() {
        return messageType;
    }

    public final String getQuestion() {
        return questionText;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show in this message and in
     * later comparisons.
     */
    public final String[] getOptions() {
        return options;
    }

    public final int getCorrectIndex() {
        return correctIndex;
    }

    public final void setCorrectIndex(int correctIndex) {
        this.correctIndex = correctIndex;
    }

    public final int getUserAnswer() {
        return userAnswer;
    }

    /**
     * The index is carried by JSON and the parcel only for the three question-style types; for
     * other types it is lost on a round trip.
     */
    public final void setUserAnswer(int userAnswer) {
        this.userAnswer = userAnswer;
    }

    public int getQuestionCoins() {
        return questionCoins;
    }

    public void setQuestionCoins(int questionCoins) {
        this.questionCoins = questionCoins;
    }

    public int getQuestionIncorrectAnswerCount() {
        return questionIncorrectAnswerCount;
    }

    /**
     * Carried only for question_choose_4 in both JSON and parcel form.
     */
    public void setQuestionIncorrectAnswerCount(int questionIncorrectAnswerCount) {
        this.questionIncorrectAnswerCount = questionIncorrectAnswerCount;
    }

    public final int getGameCoins() {
        return gameCoins;
    }

    /**
     * Setting this to 0 or below before parcelling leaves gameType, gameId and gameFile out of the
     * parcel.
     */
    public final void setGameCoins(int gameCoins) {
        this.gameCoins = gameCoins;
    }

    public final String getGameType() {
        return gameType;
    }

    public final void setGameType(String gameType) {
        this.gameType = gameType;
    }

    /**
     * Maps the gameType code to the screen class that plays it and returns null for unknown codes;
     * gameType must be non-null, and getGameTypeString lists the same five codes, so a new game
     * type belongs in both.
     */
    public final Class<?> getGameTypeClass() {
        if (gameType.equals("speaking")) {
            return ConversationGameBroadcast.class;
        } else if (gameType.equals("reading_comp")) {
            return ReadingComprehensionBroadcast.class;
        } else if (gameType.equals("speed_reading")) {
            return FastReadingGameBroadcast.class;
        } else if (gameType.equals("listening")) {
            return RetentionListeningGameBroadcast.class;
        } else if (gameType.equals("advanced_conv")) {
            return ConversationGameAdvance.class;
        }

        return null;
    }

    /**
     * Display label for the same five codes as getGameTypeClass; any other code gives null.
     */
    public final String getGameTypeString() {
        if (gameType.equals("speaking")) {
            return "Speaking";
        } else if (gameType.equals("reading_comp")) {
            return "Reading Comprehension";
        } else if (gameType.equals("speed_reading")) {
            return "Speed Reading";
        } else if (gameType.equals("listening")) {
            return "Listening";
        } else if (gameType.equals("advanced_conv")) {
            return "Advanced Conversation";
        }

        return null;
    }

    public final String getGameFile() {
        return gameFile;
    }

    public final void setGameFile(String gameFile) {
        this.gameFile = gameFile;
    }

    public final void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public final String getMessageId() {
        return messageId;
    }

    public final String getGameId() {
        return gameId;
    }

    public final void setGameId(String gameUrl) {
        this.gameId = gameUrl;
    }

    public final String getMediaServerLink() {
        return mediaServerLink;
    }

    public final void setMediaServerLink(String mediaServerLink) {
        this.mediaServerLink = mediaServerLink;
    }

    public final String getMediaLocalLink() {
        return mediaLocalLink;
    }

    public final int getMediaSize() {
        return mediaSize;
    }

    public final void setMediaSize(int mediaSize) {
        this.mediaSize = mediaSize;
    }

    public final boolean isMediaDowloaded() {
        return mediaDownloaded;
    }

    /**
     * Unlike mediaDownloading, this flag survives both JSON and parcel round trips.
     */
    public final void setMediaDownloaded(boolean mediaDownloaded) {
        this.mediaDownloaded = mediaDownloaded;
    }

    public final void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public final boolean isMediaDowloading() {
        return mediaDownloading;
    }

    public final void setMediaDownloading(boolean mediaDownloading) {
        this.mediaDownloading = mediaDownloading;
    }

    public final void setMediaLocalLink(String mediaLocalLink) {
        this.mediaLocalLink = mediaLocalLink;
    }

    public final int getGameEarnedCoins() {
        return gameEarnedCoins;
    }

    /**
     * Stays -1 until set; isSameQuiz compares it, so updating the earned coins stops a stored quiz
     * from matching a fresh copy that still has the old value.
     */
    public final void setGameEarnedCoins(int gameEarnedCoins) {
        this.gameEarnedCoins = gameEarnedCoins;
    }

    public final boolean haveLessonLinkBeenAnimated() {
        return lessonLinkAnimated;
    }

    /**
     * Persisted for both quiz types under lesson_link_animated, but not for feedback or other
     * types.
     */
    public final void setHaveLessonLinkBeenAnimated(boolean haveLessonLinkBeenAnimated) {
        this.lessonLinkAnimated = haveLessonLinkBeenAnimated;
    }

    /**
     * Not serialised, so a message rebuilt from a parcel or JSON has no listener until this is
     * called again.
     */
    public final void setDownloadListener(CADownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public final CADownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * Returns the JSON text from getJSONFormat, so each call builds the full object again.
     */
    @Override
    public String toString() {
        return getJSONFormat().toString();
    }

    /**
     * No file descriptors are written, so the content mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the common fields in the fixed order the Parcel constructor reads, then the tail for
     * the type; for question_choose_4 the game block is written only when gameCoins > 0, led by an
     * "id" or "file" marker.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeBooleanArray(new boolean[]{question, read, listenable});

        dest.writeString(messageTitle);
        dest.writeString(mMessage);
        dest.writeString(task);
        dest.writeString(messageType);
        dest.writeLong(mTime);
        dest.writeLong(replaceTimestamp);
        dest.writeInt(mIsFeedbackDone);
        dest.writeString(chatId);

        dest.writeString(articleId);
        dest.writeString(articleButtonText);
        dest.writeString(articleLink);

        dest.writeString(mediaServerLink);
        dest.writeInt(mediaSize);
        dest.writeString(mediaLocalLink);

        dest.writeString(messageCategory);
        dest.writeString(categoryName);

        dest.writeString(replyEnable);
        dest.writeString(senderImage);

        dest.writeString(ogUrl);
        dest.writeString(ogTitle);
        dest.writeString(ogDescription);
        dest.writeString(ogImage);
        dest.writeString(ogPlaceHolder);
        dest.writeString(dateTag);
        dest.writeString(msgMode);
        dest.writeString(imageLink);
        dest.writeString(wordDetails);

        dest.writeString(adUnit);
        dest.writeString(adPosition);
        dest.writeInt(isAdEnabled);
        dest.writeInt(adExpired);
        dest.writeString(videoData);
        dest.writeString(feedbackData);
        dest.writeInt(isFeedbackSubmitted);

        dest.writeBooleanArray(new boolean[]{mediaDownloaded});
        // Each question-style tail reads options.length, so options must be set for these types.
        if (messageType.equals(MSG_TYPE_QUESTION_CHOOSE_4)) {
            dest.writeString(questionText);
            dest.writeInt(options.length);
            for (int i = 0; i < options.length; i++) {
                dest.writeString(options[i]);
            }
            dest.writeInt(correctIndex);
            dest.writeInt(userAnswer);
            dest.writeBooleanArray(new boolean[]{lessonLinkAnimated});
            dest.writeInt(questionIncorrectAnswerCount);
            dest.writeInt(questionCoins);
            dest.writeInt(gameCoins);
            dest.writeInt(gameEarnedCoins);
            if (gameCoins > 0) {
                dest.writeString(gameType);
                // gameId takes precedence when both are set; only one of id or file is carried, so
                // after unparcelling the other one is null.
                if (gameId != null) {
                    dest.writeString("id");
                    dest.writeString(gameId);
                } else {
                    dest.writeString("file");
                    dest.writeString(gameFile);
                }
            }
        } else if (messageType.equals(MSG_TYPE_YOUTUBE_QUESTION_CHOOSE_4)) {
            dest.writeString(questionText);
            dest.writeInt(options.length);
            for (int i = 0; i < options.length; i++) {
                dest.writeString(options[i]);
            }
            dest.writeInt(correctIndex);
            dest.writeInt(userAnswer);
            dest.writeBooleanArray(new boolean[]{lessonLinkAnimated});
        } else if (messageType.equals(MSG_TYPE_FEEDBACK)) {
            dest.writeString(questionText);
            dest.writeInt(correctIndex);
            dest.writeInt(userAnswer);
            dest.writeInt(options.length);
            for (int i = 0; i < options.length; i++) {
                dest.writeString(options[i]);
            }
        }
    }

    /**
     * Factory that Android uses to rebuild messages from a parcel; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Creator<CAChatMessage> CREATOR = new Creator<CAChatMessage>() {
        @Override
        public CAChatMessage createFromParcel(Parcel in) {
            return new CAChatMessage(in);
        }

        @Override
        public CAChatMessage[] newArray(int size) {
            return new CAChatMessage[size];
        }
    };

    /**
     * Two quizzes match when the question text (ignoring case), correct index, game file and id
     * (null-aware, ignoring case), game coins and earned coins agree, and every option here has a
     * case-insensitive match in the other. Example: [A, B] against [b, a, c] is true, but [A, D]
     * against [a, b] is false.
     */
    public final boolean isSameQuiz(CAChatMessage chatMessage) {
        if (getQuestion().equalsIgnoreCase(chatMessage.getQuestion())
                && getCorrectIndex() == chatMessage.getCorrectIndex()
                && (getGameFile() == null ? chatMessage.getGameFile() == null : getGameFile().equalsIgnoreCase(chatMessage.getGameFile()))
                && (getGameId() == null ? chatMessage.getGameId() == null : getGameId().equalsIgnoreCase(chatMessage.getGameId()))
                && getGameCoins() == chatMessage.getGameCoins()
                && getGameEarnedCoins() == chatMessage.getGameEarnedCoins()) {
            String[] existingMsgOptions = getOptions();
            String[] messageOptions = chatMessage.getOptions();
            for (int i = 0; i < existingMsgOptions.length; i++) {
                // Stays true while no match is found, so true after the inner loop means this
                // option is missing from the other message.
                boolean isOptionPresent = true;
                for (int j = 0; j < messageOptions.length; j++) {
                    if (existingMsgOptions[i].equalsIgnoreCase(messageOptions[j])) {
                        isOptionPresent = false;
                        break;
                    }
                }
                if (isOptionPresent) {
                    return false;
                }
            }
            return true;
        }
        // When the scalar fields differ, this falls back to Object.equals, which is identity.
        return super.equals(chatMessage);
    }

    /**
     * Feedback comparison: question text plus the same one-way option containment as isSameQuiz;
     * correct index and answers are not compared.
     */
    public final boolean isSameQuestionOptions(CAChatMessage chatMessage) {
        if (getQuestion().equalsIgnoreCase(chatMessage.getQuestion())) {
            String[] existingMsgOptions = getOptions();
            String[] messageOptions = chatMessage.getOptions();
            for (int i = 0; i < existingMsgOptions.length; i++) {
                boolean isOptionPresent = true;
                for (int j = 0; j < messageOptions.length; j++) {
                    if (existingMsgOptions[i].equalsIgnoreCase(messageOptions[j])) {
                        isOptionPresent = false;
                        break;
                    }
                }
                if (isOptionPresent) {
                    return false;
                }
            }
            return true;
        }
        return super.equals(chatMessage);
    }

    /**
     * Media messages match when both the message text and the server link agree, ignoring case.
     */
    public final boolean isSameMediaMessage(CAChatMessage chatMessage) {
        if (getMessage().equalsIgnoreCase(chatMessage.getMessage()) &&
                getMediaServerLink().equalsIgnoreCase(chatMessage.getMediaServerLink())) {
            return true;
        }
        return false;
    }

    /**
     * Regular messages match on text alone, ignoring case, so two identical replies sent at
     * different times are equal.
     */
    public final boolean isSameRegularMessage(CAChatMessage chatMessage) {
        if (chatMessage.getMessage().equalsIgnoreCase(getMessage())) {
            return true;
        }
        return false;
    }

    public void setMsgCategory(String msgCategory) {
        this.messageCategory = msgCategory;
    }

    public void setCategoryName(String catName) {
        this.categoryName = catName;
    }

    public void setReplyStatus(String replyStatus) {
        this.replyEnable = replyStatus;
    }

    public void setSenderImage(String senderImage) {
        this.senderImage = senderImage;
    }

    /**
     * Held in memory only; neither serialiser writes it.
     */
    public void setIsOpenRegularMsg(boolean isOpenRegular) {
        this.isOpenRegualarMessage = isOpenRegular;
    }

    /**
     * Setting "date" changes equals whenever this message is the argument: then only the message
     * text is compared.
     */
    public void setMsgItemType(String msgItemType) {
        this.msgItemType = msgItemType;
    }

    /**
     * Compares by content, so List.contains and indexOf can find a stored message from a copy
     * rebuilt from JSON or a parcel.
     */
    @Override
    public boolean equals(Object o) {

        if (o instanceof CAChatMessage) {
            // Only the argument's msgItemType is checked: when it is "date", the two are equal if
            // their message text matches ignoring case, whatever their types.
            if ("date".equalsIgnoreCase(((CAChatMessage) o).msgItemType))
                return ((CAChatMessage) o).getMessage().equalsIgnoreCase(getMessage());
            // Otherwise the types must match exactly; yt_question_choose_4 and any type without a
            // branch below fall through to identity.
            if (((CAChatMessage) o).getMessageType().equals(getMessageType())) {
                if (getMessageType().equals(MSG_TYPE_REGULAR)) {
                    return isSameRegularMessage((CAChatMessage) o);
                } else if (getMessageType().equals(MSG_TYPE_QUESTION_CHOOSE_4)) {
                    return isSameQuiz((CAChatMessage) o);
                } else if (getMessageType().equals(MSG_TYPE_MEDIA_IMAGE)) {
                    return isSameMediaMessage((CAChatMessage) o);
                } else if (getMessageType().equals(MSG_TYPE_FEEDBACK)) {
                    return isSameQuestionOptions((CAChatMessage) o);
                }
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Built from the message type only, since equals compares messages of the same type.
        return getMessageType().hashCode();
    }

    /**
     * Overwritten from msg_mode on JSON decode, which gives an empty string when the key is
     * absent.
     */
    public void setMsgMode(String msgMode) {
        this.msgMode = msgMode;
    }

    public CACoinTimer getCACoinTimer() {
        return coinTimer;
    }

    public void setCACoinTimer(CACoinTimer coinTimer) {
        this.coinTimer = coinTimer;
    }
}
