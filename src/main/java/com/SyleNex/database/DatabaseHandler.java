package com.SyleNex.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.practice.dictionary.localDictionaryService;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 108;

    // Database Name
    public static String DATABASE_NAME = "WordList";

    // Context of the Activity
    public Context context;

    public DailyTask dailyTask;
    public Defaults defaults;
    public FetchDataFromCA fetchDataFromCA;
    public FetchDataLocally fetchDataLocally;
    
    
    public static final int NOT_OPEN = 0;
    public static final int READ = 1;

    /**
     * These share the numbers 0 and 1 with NOT_OPEN and READ, so the stored number alone does not
     * tell which set a value belongs to.
     */
    public static final int UNREAD = 0;
    public static final int CORRECT = 1;
    public static final int INCORRECT = 2;
    
    public static boolean isUpgrading = false;

    public static boolean dictionaryLoading = false;

    // Set while the complete dictionary is being written to the database
    public static boolean creatingDictionaryDatabase = false;

    public static boolean cancelLoadingDictionary = false;

    public static void shouldCancelLoadingDictionary(boolean shouldCancel) {
        cancelLoadingDictionary = shouldCancel;
    }

    //Tables name
    private static final String TABLE_DICTIONARY_WORDS = "TableDictionaryWords";

    private static final String TABLE_ARTICLE_READING = "TableArticleReading";
    private static final String TABLE_ARTICLE_QUESTION = "TableArticleQuestion";

    private static final String TABLE_NEWS_ARTICLE_READING = "TableNewsArticleReading";

    private static final String TABLE_NEWS_ARTICLE_QUESTION = "TableNewsArticleQuestion";


    //TABLE_VIDEO for video data
    private static final String TABLE_VIDEO_NEW = "TableVideoNew";

    //TABLE_VIDEO for video question data
    private static final String TABLE_VIDEO_QUESTION_NEW = "TableVideoQuestionNew";

    private static final String TABLE_RANK_STAIRCASE = "TableRankStaircase";
    private static final String TABLE_B2B_LEADERBOARD = "TableB2BLeaderBoard";

    private static final String TABLE_USER_ATTENDENCE = "TableUserAttendence";


    /**
     * The values are not in progress order: SYNCED is 1 and SYNCING is 2.
     */
    public static final int SYNC_STATUS_NOT_SYNCED = 0,
            SYNC_STATUS_SYNCING = 2,
            SYNC_STATUS_SYNCED = 1;


    public static final int NOT_SCHEDULE = 0;

    public static final int SCHEDULE = 1;

    // Constructor
    public DatabaseHandler(Context context, Defaults defaults) {
        // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing installs the
        // next time the database is opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
        this.defaults = defaults;

        // This is built from Defaults.getInstance, not from the defaults argument.
        this.dailyTask = new DailyTask(context, Defaults.getInstance(context));
        this.fetchDataFromCA = new FetchDataFromCA();
        this.fetchDataLocally = new FetchDataLocally();
        try {
            // Opening the database here makes SQLiteOpenHelper create or upgrade it at
            // construction time. A failure is swallowed, and later getWritableDatabase calls try
            // again.
            this.getWritableDatabase();
        } catch (Exception e) {
        }
    }

    public long SaveArticleReadingData(String articleId, String articleTitle, String articleCategory, String articleContent, String articleIMage, String articleBigimage, String articleLanguage,
                                       String articleDate, String articleCoins, String articleDifficulty, String articleSource, int articleWordcount, int articleStatus, int viewed_status,
                                       String broadcastID, int isNotification, int isSchedule, String articleLink, String articleLinkText, String articleNumber,
                                       String articleNumberText, String shouldTrack,String smallImageLink, String articleAdData) throws Exception {
        Log.d("TESTTDD","inside save "+articleAdData);
        SQLiteDatabase StoreData = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // A non-numeric or null id throws NumberFormatException. It is not an SQLException, so
            // it propagates to the caller.
            values.put("article_id", Integer.valueOf(articleId));
            values.put("aricle_tittle", articleTitle);
            values.put("article_category", articleCategory);
            values.put("article_content", articleContent);
            values.put("article_small_image", articleIMage);
            values.put("article_big_image", articleBigimage);
            values.put("article_language", articleLanguage);
            values.put("article_date", articleDate);
            values.put("article_coins", articleCoins);
            values.put("article_source", articleSource);
            values.put("article_difficulty", articleDifficulty);
            values.put("article_wordCount", Integer.valueOf(articleWordcount));
            values.put("article_status", Integer.valueOf(articleStatus));
            values.put("article_phone_number_text",articleNumberText);
            values.put("article_link",articleLink);
            values.put("article_link_text",articleLinkText);
            values.put("article_phone_number",articleNumber);
            values.put("viewStatus", Integer.valueOf(viewed_status));
            values.put("broadcastId", broadcastID);
            values.put("article_is_notification", Integer.valueOf(isNotification));
            values.put("article_is_schedule", Integer.valueOf(isSchedule));
            values.put("article_should_track", shouldTrack);
            values.put("article_image_link", smallImageLink);
            values.put("article_ad_data",articleAdData);
            // When an existing row conflicts with this one, it is kept unchanged and -1 is
            // returned. A thrown SQLException instead returns 0 from the end of the method.
            long rid = StoreData.insertWithOnConflict(TABLE_ARTICLE_READING, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            Log.d("TESTTDD","rowid is : "+rid);
            return rid;
        } catch (SQLException localSQLException) {
            localSQLException.printStackTrace();
        }
        return 0;
    }

    public void SaveCompleteDictionary(String language) {
        Log.i("DicationaryDownload", "Inside SaveCompleteDictionary");
        clearDictionary();
        SQLiteDatabase StoreData = this.getWritableDatabase();
        // The flag is raised only after clearDictionary has run.
        creatingDictionaryDatabase = true;
        String dictionaryData = fetchDataLocally.getLocalDictionary(context, defaults.fromLanguage, defaults.toLanguage);
        Log.i("DicationaryDownload", "saveDic data is " + dictionaryData);
        if (dictionaryData == null) {
            return;
        }
        try {
            // All rows go into one transaction. If any parse or insert throws,
            // setTransactionSuccessful is never reached, and endTransaction rolls back every row
            // written so far.
            StoreData.beginTransactionNonExclusive();
            JSONObject dictionary = new JSONObject(dictionaryData);
            Iterator<String> keys = dictionary.keys();
            while (keys.hasNext()) {
                String english = keys.next();
                String meaning = dictionary.getString(english);
                // A pair with an empty key or an empty meaning is skipped and never stored.
                if (english.length() != 0 && meaning.length() != 0) {
                    // Capitalise the first letter, lower-case the rest
                    String word;
                    if (english.length() > 1) {
                        // The word is normalised before storing, for example "hELLO" becomes
                        // "Hello" and "a" becomes "A". Locale.US keeps the case mapping the same
                        // whatever the device locale is.
                        word = english.substring(0, 1).toUpperCase(Locale.US) + english.substring(1, english.length()).toLowerCase(Locale.US);
                    } else {
                        word = english.toUpperCase(Locale.US);
                    }
                    ContentValues values = new ContentValues();
                    values.put("dict_word", word);
                    values.put("dict_meaning", meaning);
                    // The check gets the normalised word, not the raw JSON key.
                    if (isUserWord(meaning, word)) {
                        values.put("dict_is_userword", Integer.valueOf(1));
                    } else {
                        values.put("dict_is_userword", Integer.valueOf(0));
                    }
                    values.put("dict_language", language);
                    StoreData.insert(TABLE_DICTIONARY_WORDS, null, values);
                }
            }
            StoreData.setTransactionSuccessful();
        } catch (Exception e) {
            String message = e.getLocalizedMessage();
            // This matches the SQLite error text word for word. Any other wording, or a null
            // message, skips the table creation and the service call.
            if (message != null && message.contains("no such table: TableDictionaryWords")) {
                // This runs while the failed transaction is still open and not marked successful,
                // and the finally block then ends that transaction.
                StoreData.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                localDictionaryService.enqueueWork(context, new Intent());
            }
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            StoreData.endTransaction();
        }
        Log.i("DicationaryDownload", "inside save end ");
        creatingDictionaryDatabase = false;
    }

    /**
     * This follows the same steps as SaveCompleteDictionary, but reads getLocalDictionaryDefault
     * and logs each pair and each inserted row id.
     */
    public void SaveCompleteDictionaryDefault(String language) {
        Log.i("DictionaryDefault", "Inside SaveCompleteDictionaryDef");
        clearDictionary();
        SQLiteDatabase StoreData = this.getWritableDatabase();
        creatingDictionaryDatabase = true;
        String dictionaryData = fetchDataLocally.getLocalDictionaryDefault(context, defaults.fromLanguage, defaults.toLanguage);
        Log.i("DictionaryDefault", "saveDic def data is " + dictionaryData);
        if (dictionaryData == null) {
            return;
        }
        try {
            StoreData.beginTransactionNonExclusive();
            JSONObject dictionary = new JSONObject(dictionaryData);
            Iterator<String> keys = dictionary.keys();
            while (keys.hasNext()) {
                String english = keys.next();
                String meaning = dictionary.getString(english);
                Log.d("DictionaryDefault", "english is " + english + ":" + meaning);
                if (english.length() != 0 && meaning.length() != 0) {
                    // Capitalise the first letter, lower-case the rest
                    String word;
                    if (english.length() > 1) {
                        word = english.substring(0, 1).toUpperCase(Locale.US) + english.substring(1, english.length()).toLowerCase(Locale.US);
                    } else {
                        word = english.toUpperCase(Locale.US);
                    }
                    ContentValues values = new ContentValues();
                    values.put("dict_word", word);
                    values.put("dict_meaning", meaning);
                    if (isUserWord(meaning, word)) {
                        values.put("dict_is_userword", Integer.valueOf(1));
                    } else {
                        values.put("dict_is_userword", Integer.valueOf(0));
                    }
                    values.put("dict_language", language);
                    // insert returns -1 on failure instead of throwing, so a failed row is only
                    // visible in this log.
                    Log.d("DictionaryDefault", "st is " + StoreData.insert(TABLE_DICTIONARY_WORDS, null, values));
                }
            }
            StoreData.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("DictionaryDefault", "CATCCHC ins ave ");
            String message = e.getLocalizedMessage();
            if (message != null && message.contains("no such table: TableDictionaryWords")) {
                StoreData.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                localDictionaryService.enqueueWork(context, new Intent());
            }
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            StoreData.endTransaction();
        }
        Log.i("DictionaryDefault", "inside save end ");
        creatingDictionaryDatabase = false;
    }

    public void SaveDictionaryWords(String word, String wordJson, String language) {
        SQLiteDatabase StoreData = this.getWritableDatabase();
        try {
            StoreData.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("dict_json", wordJson);
            // COLLATE NOCASE lets a lower-case lookup such as "hello" match the capitalised
            // "Hello" stored by the dictionary loaders. SQLite NOCASE folds ASCII letters only.
            // When nothing matches, zero rows change and no row is inserted.
            StoreData.update(TABLE_DICTIONARY_WORDS, values, "dict_word=? COLLATE NOCASE and dict_language=?", new String[]{word, language});
            StoreData.setTransactionSuccessful();
        } catch (SQLException localSQLException) {
        } finally {
            StoreData.endTransaction();
        }
    }

    /**
     * Each question is committed in its own transaction, so one failed insert does not undo the
     * questions already stored. A missing key makes getInt or getString throw JSONException, which
     * is not an SQLException. It leaves the method, skips the remaining questions and keeps the
     * earlier ones.
     */
    public void SaveQuestionData(String articleId, JSONArray questionData, int status) throws Exception {
        SQLiteDatabase StoreData = this.getWritableDatabase();
        try {
            for (int i = 0; i < questionData.length(); i++) {
                JSONObject questionObject = questionData.getJSONObject(i);
                int questionId = questionObject.getInt("questionId");
                String question = questionObject.getString("question");
                String answer = questionObject.getString("answer");
                String option1 = questionObject.getString("option1");
                String option2 = questionObject.getString("option2");

                ContentValues values = new ContentValues();
                values.put("article_id", articleId);
                values.put("question_id", Integer.valueOf(questionId));
                values.put("aricle_question_text", question);
                values.put("article_question_option1", option1);
                values.put("article_question_option2", option2);
                values.put("article_question_answer", answer);
                values.put("article_question_status", Integer.valueOf(status));

                StoreData.beginTransactionNonExclusive();
                try {
                    // CONFLICT_IGNORE skips a row that breaks a table constraint and returns -1,
                    // so the loop goes on to the next question.
                    StoreData.insertWithOnConflict( TABLE_ARTICLE_QUESTION, null, values,  SQLiteDatabase.CONFLICT_IGNORE);
                    StoreData.setTransactionSuccessful();
                } catch (Exception e){
                    if(CAUtility.isDebugModeOn){
                        e.printStackTrace();
                    }
                } finally {
                    StoreData.endTransaction();
                }
            }
        } catch (SQLException localSQLException) {
            localSQLException.printStackTrace();
        }
    }

    /**
     * CONFLICT_IGNORE keeps an existing row when a new one conflicts, so the first rank stored
     * stays.
     */
    public void SaveAttendenceData(String attendenceDate, String userEmail, int rank) {
        SQLiteDatabase StoreData = this.getWritableDatabase(); // TABLE_USER_ATTENDENCE
        try {
            StoreData.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("attendenceDate", attendenceDate);
            values.put("userEmail", userEmail);
            values.put("dayRank", Integer.valueOf(rank));
            StoreData.insertWithOnConflict(TABLE_USER_ATTENDENCE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            StoreData.setTransactionSuccessful();
        } catch (SQLException localSQLException) {
            localSQLException.printStackTrace();
        } finally {
            StoreData.endTransaction();
        }
    }

    public void SaveRankStairCaseData(String rank, String coins) {
        // Non-numeric rank or coins throw NumberFormatException here, before the database is
        // touched.
        int userRank = Integer.valueOf(rank);
        int userCoins = Integer.valueOf(coins);
        int previousCoins = getUserCoins(userRank);
        // A row is written only when getUserCoins gives 0 or the new coins are not above it. For
        // example, with a previous value of 500, 450 is inserted and 600 is skipped.
        if(previousCoins == 0 || userCoins <= previousCoins) {
            SQLiteDatabase StoreData = this.getWritableDatabase();
            try {
                StoreData.beginTransactionNonExclusive();
                ContentValues values = new ContentValues();
                values.put("userRank", userRank);
                values.put("userCoins", userCoins);
                // insertOrThrow turns a constraint failure into an SQLException. It is caught
                // below, and the transaction is rolled back.
                StoreData.insertOrThrow(TABLE_RANK_STAIRCASE, null, values);
                StoreData.setTransactionSuccessful();
            } catch (SQLException localSQLException) {
                localSQLException.printStackTrace();
            } finally {
                StoreData.endTransaction();
            }
        }
    }

    public void SaveLeaderBoardDataData(String rank, String coins, String userName, String userAvatarName){
        int userRank = Integer.valueOf(rank);
        int userCoins = Integer.valueOf(coins);
        int previousCoins = getUserCoins(userRank);
        // The gate is the same getUserCoins(userRank) check that SaveRankStairCaseData uses.
        if(previousCoins == 0 || userCoins <= previousCoins) {
            SQLiteDatabase StoreData = this.getWritableDatabase();
            try {
                StoreData.beginTransactionNonExclusive();
                ContentValues values = new ContentValues();
                values.put("b2bUserRank", userRank);
                values.put("b2bUserCoins", userCoins);
                values.put("b2bUserName", userName);
                values.put("b2bUserAvatarName", userAvatarName);
                StoreData.insertOrThrow(TABLE_B2B_LEADERBOARD, null, values);
                StoreData.setTransactionSuccessful();
            } catch (SQLException localSQLException) {
                localSQLException.printStackTrace();
            } finally {
                StoreData.endTransaction();
            }
        }
    }



    public long SaveNewsArticleReadingData(String articleId, String articleTitle, String articleCategory, String articleContent, String articleIMage, String articleBigimage, String articleLanguage,
                                           String articleDate, String articleCoins, String articleDifficulty, String articleSource, int articleWordcount,int articleStatus, String articleNewWords,
                                           int articleIsSchedule, String articleLink, String articleLinkText,String broadcastId,
                                           int articleIsNotification,int articleIsView ,String shouldTrack) throws Exception {
        SQLiteDatabase StoreData = this.getWritableDatabase();
        long rid = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("news_article_id", Integer.valueOf(articleId));
            values.put("news_aricle_tittle", articleTitle);
            values.put("news_article_category", articleCategory);
            values.put("news_article_content", articleContent);
            values.put("news_article_small_image", articleIMage);
            values.put("news_article_new_words", articleNewWords);
            values.put("news_article_big_image", articleBigimage);
            values.put("news_article_language", articleLanguage);
            values.put("news_article_date", articleDate);
            values.put("news_article_coins", articleCoins);
            values.put("news_article_source", articleSource);
            values.put("news_article_difficulty", articleDifficulty);
            values.put("news_article_wordCount", Integer.valueOf(articleWordcount));
            values.put("news_article_status", Integer.valueOf(articleStatus));
            values.put("news_article_link",articleLink);
            values.put("news_article_link_text",articleLinkText);
            values.put("news_article_is_schedule", Integer.valueOf(articleIsSchedule));
            values.put("news_article_broadcast_id",broadcastId);
            values.put("news_article_is_notification", Integer.valueOf(articleIsNotification));
            values.put("news_article_is_view",Integer.valueOf(articleIsView));
            values.put("news_article_should_track", shouldTrack);
            // The return value is -1 when a conflict is ignored, and stays 0 when an SQLException
            // is caught. There is no explicit transaction.
            rid = StoreData.insertWithOnConflict( TABLE_NEWS_ARTICLE_READING, null, values,  SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLException localSQLException) {
            localSQLException.printStackTrace();
        }
        return rid;
    }


    public void SaveNewsQuestionData(String articleId, JSONArray questionData, int status) throws Exception {
        SQLiteDatabase StoreData = this.getWritableDatabase();
        try {
            for (int i = 0; i < questionData.length(); i++) {
                JSONObject questionObject = questionData.getJSONObject(i);
                // The id is read as a string and parsed. A non-numeric value throws
                // NumberFormatException, which escapes the SQLException catch.
                int questionId = Integer.valueOf(questionObject.getString("questionId"));
                String question = questionObject.getString("question");
                String answer = questionObject.getString("answer");
                String option1 = questionObject.getString("option1");
                String option2 = questionObject.getString("option2");
                ContentValues values = new ContentValues();
                values.put("news_article_id", articleId);
                values.put("news_question_id", Integer.valueOf(questionId));
                values.put("news_aricle_question_text", question);
                values.put("news_article_question_option1",option1);
                values.put("news_article_question_option2",option2);
                values.put("news_article_question_answer",answer);
                values.put("news_article_question_status", Integer.valueOf(status));
                // There is no transaction here, so each row commits on its own. The first
                // SQLException, from a constraint for example, ends the loop and leaves the
                // earlier rows stored.
                StoreData.insertOrThrow(TABLE_NEWS_ARTICLE_QUESTION, null, values);
            }
        } catch (SQLException localSQLException) {
            localSQLException.printStackTrace();
        }
    }


    public long SaveVideoData(String videoId, String videoTitle, String videoCategory, String videoContent, String videoImage, String videoLanguage,
                              String videoDate, String videoCoins, String videoDifficulty, String videoPath, String videoQuestionCount, String videoWordCount,
                              int videoStatus, String videoIsYoutubeLink, String videoSource, String shouldTrack, String showAds, String orientation,
                              String bgColor, int isOrg) throws Exception {

        SQLiteDatabase StoreData = this.getWritableDatabase();

        // Starting at -1 means the caller sees -1 both for an ignored conflict and for a caught
        // SQLException.
        long rid = -1;
        try {
            StoreData.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();

            // The video id is stored as the given string and not parsed, unlike the article ids.
            values.put("video_id", videoId);
            values.put("video_tittle", videoTitle);
            values.put("video_category", videoCategory);
            values.put("video_content", videoContent);
            values.put("video_image", videoImage);
            values.put("video_language", videoLanguage);
            values.put("video_date", videoDate);
            values.put("video_path", videoPath);
            values.put("video_question_count", videoQuestionCount);
            values.put("video_word_count", videoWordCount);
            values.put("video_coins", videoCoins);
            values.put("video_difficulty",videoDifficulty);
            values.put("video_isYoutubelink",videoIsYoutubeLink);
            values.put("video_source",videoSource);
            values.put("video_status",videoStatus);
            values.put("video_should_track",shouldTrack);
            values.put("video_show_ads", showAds);
            values.put("video_orientation", orientation);
            values.put("video_bgcolor", bgColor);
            values.put("video_org", isOrg);
            rid = StoreData.insertWithOnConflict( TABLE_VIDEO_NEW, null, values,  SQLiteDatabase.CONFLICT_IGNORE);
            StoreData.setTransactionSuccessful();
        } catch (SQLException localSQLException) {
            localSQLException.printStackTrace();
        } finally {
            StoreData.endTransaction();
        }
        return rid;
    }

    /**
     * Each question has its own transaction, as in SaveQuestionData. A missing required key throws
     * JSONException out of the method, and questions committed earlier stay.
     */
    public void SaveVideoQuestionData(String articleId, JSONArray questionData, int isOrg) throws Exception {
        Log.d("YVNHMQ","SaveVideoQuestionData");
        SQLiteDatabase StoreData = this.getWritableDatabase();
        try {
            for (int i = 0; i < questionData.length(); i++) {
                JSONObject questionObject = questionData.getJSONObject(i);
                Log.d("YVNHMQ",i+" SaveVideoQuestionData questionObject "+questionObject);
                int questionId = questionObject.getInt("questionId");
                String question = questionObject.getString("question");
                String answer = questionObject.getString("answer");
                String option1 = questionObject.getString("option1");
                String option2 = questionObject.getString("option2");
                int status = questionObject.has("status") ? questionObject.getInt("status") : 0;
                // A missing showTime is stored as the four-letter text "null", not as SQL NULL. A
                // missing status is stored as 0.
                String showTime = questionObject.has("showTime") ? questionObject.getString("showTime") : "null";

                ContentValues values = new ContentValues();
                values.put("video_id", articleId);
                values.put("question_id", Integer.valueOf(questionId));
                values.put("video_question_text", question);
                values.put("video_question_option1",option1);
                values.put("video_question_option2",option2);
                values.put("video_question_answer",answer);
                values.put("video_question_showTime",showTime);
                values.put("video_question_status",status);
                values.put("video_question_org",isOrg);
                StoreData.beginTransactionNonExclusive();
                try {
                    long rid = StoreData.insertWithOnConflict( TABLE_VIDEO_QUESTION_NEW, null, values,  SQLiteDatabase.CONFLICT_IGNORE);
                    Log.d("YVNHMQ","st is "+rid);
                    StoreData.setTransactionSuccessful();
                } catch (Exception e){
                    if(CAUtility.isDebugModeOn){
                        e.printStackTrace();
                    }
                } finally {
                    StoreData.endTransaction();
                }
            }
        } catch (SQLException localSQLException) {
            localSQLException.printStackTrace();
        }
    }
}
