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
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.NotificationInfoSession;
import com.SyleNex.database.entity.Session;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.UserWord;
import java.util.Calendar;
import com.SyleNex.database.entity.UserEarning.EarnedVia;
import java.io.File;
import java.util.ArrayList;
import org.json.JSONException;
import com.SyleNex.settings.course.CAAdvancedCourses;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.database.entity.TacoContent;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import android.util.SparseArray;
import com.SyleNex.database.entity.LevelTask;
import java.util.Random;
import com.SyleNex.common.unzip.FileUnzipper;
import java.io.IOException;
import java.io.InputStream;
import android.util.SparseIntArray;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.ActivitySession;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.AppWordList;
import com.SyleNex.database.entity.AudioQuestion;
import com.SyleNex.database.entity.AudioTest;
import com.SyleNex.database.entity.Audios;
import com.SyleNex.database.entity.Bookmark;
import com.SyleNex.database.entity.BookmarkFolder;
import com.SyleNex.database.entity.BrandedGamesDB;
import com.SyleNex.database.entity.CAFunnelEvents;
import com.SyleNex.database.entity.CAUserProperties;
import com.SyleNex.database.entity.ChatBotDB;
import com.SyleNex.database.entity.ChatPremium;
import com.SyleNex.database.entity.ChatStudent;
import com.SyleNex.database.entity.ChatTeacher;
import com.SyleNex.database.entity.ChatTeacherTopicsDB;
import com.SyleNex.database.entity.ChatheadData;
import com.SyleNex.database.entity.ChooseWordOfTheDayGameDB;
import com.SyleNex.database.entity.Conversation;
import com.SyleNex.database.entity.ConversationPreview;
import com.SyleNex.database.entity.ConversationRecording;
import com.SyleNex.database.entity.CourseVersion;
import com.SyleNex.database.entity.CustomConversationDB;
import com.SyleNex.database.entity.DescriptionGameDB;
import com.SyleNex.database.entity.DescriptionGameQuestionDB;
import com.SyleNex.database.entity.Dubbing;
import com.SyleNex.database.entity.DubbingPreview;
import com.SyleNex.database.entity.EnglishTest;
import com.SyleNex.database.entity.ForumLogDB;
import com.SyleNex.database.entity.Friends;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.HelloEnglishActivityInfo;
import com.SyleNex.database.entity.HelloEnglishBadge;
import com.SyleNex.database.entity.HelloEnglishWebinars;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.database.entity.LessonProgressInformation;
import com.SyleNex.database.entity.LiveCoursesDB;
import com.SyleNex.database.entity.MockInterview;
import com.SyleNex.database.entity.OldLessonCompletionHistory;
import com.SyleNex.database.entity.PayWithCash;
import com.SyleNex.database.entity.Payment;
import com.SyleNex.database.entity.PaymentHistory;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.ProFunnel;
import com.SyleNex.database.entity.RecordFeedback;
import com.SyleNex.database.entity.Resume;
import com.SyleNex.database.entity.ResumeService;
import com.SyleNex.database.entity.SlidePerformanceLog;
import com.SyleNex.database.entity.SpeakingGame;
import com.SyleNex.database.entity.StudentSessionInfo;
import com.SyleNex.database.entity.StudentTopicsDB;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.TestResponse;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.database.entity.TranslationDB;
import com.SyleNex.database.entity.UserKeysDB;
import com.SyleNex.database.entity.WordDeck;
import com.SyleNex.database.entity.WordDetails;
import com.SyleNex.database.entity.WordofthedayGameDB;
import android.text.TextUtils;
import com.SyleNex.lessons.quiz.CAQuizUtility;
import com.SyleNex.settings.course.CAAvailableCourses;
import java.util.Hashtable;

/**
 * Android SQL Lite Database Handler to store and retrieve the user data
 *
 * Handler for interaction with existing local database and the APIs to get data locally.
 *
 * The Database Handler is used to abstract the database insertions/creations/updations from the code where it is invoked.
 *
 * Open helper for the "WordList" database; onCreate builds the whole schema, and the read helpers
 * return defaults instead of throwing when a query fails.
 *
 * SQLite helper for the app's local tables that also loads the dictionary into Defaults. The two
 * dictionary flags are static and shared by all instances.
 *
 * Read access to the app's local SQLite tables. Most methods catch query errors and return a
 * default instead: an empty JSON array or list, 0, -1 or 3.
 *
 * SQLite helper whose reader methods wrap each query in a transaction and log caught exceptions
 * instead of throwing, returning whatever result was built so far.
 *
 * SQLite helper that reads article rows from the article reading table and turns them into JSON
 * for callers.
 *
 * Query helpers that read rows from the local database tables, such as videos,
 * articles, news, notifications, earnings and ranks, and convert them into JSON
 * or plain Java values.
 *
 * Reads rows of TableVideoNew and turns each row into a JSONObject with fixed keys. The reading
 * methods below return an empty array rather than null when nothing matches.
 *
 * Upgrades the app's SQLite database in two independent stages. First each entity class upgrades
 * its own tables. Then a chain keyed on oldVersion adds columns to TableVideoNew,
 * TableArticleReading and TableNewsArticleReading. Every Throwable from either stage is caught
 * here, so onUpgrade itself never throws.
 *
 * Reads and writes coin earnings in the USER_EARNINGS table. Errors are caught inside each method
 * and printed only in debug mode. Callers of the lookups therefore get null, an empty list or 0
 * rather than an exception.
 *
 * @see {@link SQLiteOpenHelper}
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 108;

    // Database Name
	/**
	 * isDatabaseExist looks the file up by this name, so changing it makes that check look at a
	 * different file.
	 */
	public static String DATABASE_NAME = "WordList";

    // Global variables
    // Context of the Activity
    // Application's context
    /**
     * Used by the dictionary load and by the current-day step of the completed task rebuild, and
     * replaced by reloadDatabaseHandler.
     *
     * context, defaults and fetchDataLocally are dereferenced by the word queries, so they must be
     * set before those queries run.
     */
    public Context context;

    /**
     * context, defaults and dailyTask are dereferenced by the practice-game methods, so they must
     * be assigned before any of those methods run.
     */
    public DailyTask dailyTask;
	// Handler to the local shared Preferences
	/**
	 * Current user settings such as the from/to language
	 */
	public Defaults defaults;
    public FetchDataFromCA fetchDataFromCA;
	/**
	 * Reads locally stored content data
	 */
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
    
    // True while onCreate is creating the tables.
    /**
     * The static flags are shared by every handler instance in the process.
     *
     * Static, so one value is shared by every DatabaseHandler instance.
     */
    public static boolean isUpgrading;

    /**
     * Set by getUserWords and getUserWordsSpeakByScore while they load, and cleared when they
     * return normally. Because it is static, the flag is shared by every instance of this helper.
     *
     * Set to true when addUserWordsToDatabase starts and back to false after its word loop.
     *
     * Static, so every handler instance sees the same value through isReadingDatabase.
     *
	 * Static, so every handler instance shares it. updateUserWord sets it while its update runs.
     */
    public static boolean dictionaryLoading;

    // Set while the complete dictionary is being written to the database
	/**
	 * Static like the other flags; isCreatingDictionaryDatabase reports it for any instance.
	 */
	public  static boolean creatingDictionaryDatabase;

    public static boolean cancelLoadingDictionary = false;

    public static void shouldCancelLoadingDictionary(boolean shouldCancel) {
        cancelLoadingDictionary = shouldCancel;
    }

    //Tables name
    private static final String TABLE_DICTIONARY_WORDS = "TableDictionaryWords";

	/**
	 * Table Name
	 */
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
            creatingDictionaryDatabase = false;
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
                    if (hasUserWord(meaning, word)) {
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
            creatingDictionaryDatabase = false;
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
                    if (hasUserWord(meaning, word)) {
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

    /**
     * Moves the user earnings into a recreated table that has the
     * string identifier and language columns.
     */
    public final void migrateUserEarnings(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // migrate older users earning
            Cursor earningUserCursor = null;
            try {
                // The rename comes first so the new table can take the USER_EARNINGS name. The old
                // rows stay readable under TEMP_USER_EARNINGS until the DROP at the end.
                db.execSQL("ALTER TABLE USER_EARNINGS RENAME TO TEMP_USER_EARNINGS");
                // create new Table
                db.execSQL("CREATE TABLE USER_EARNINGS(id INTEGER PRIMARY KEY,userId TEXT,earnedVia TEXT,challengeNumber INTEGER," +
                        "stringIdentifier TEXT,coinsCount INTEGER,createdAt LONG DEFAULT 0,syncStatus TEXT,nativeLangId INTEGER,learningLangId INTEGER)");
                // Read the old earnings
                earningUserCursor = db.query(true, "TEMP_USER_EARNINGS", null, null, null, null, null, null, null);
                // Only the rename, the create and the read are inside this transaction. The row
                // copies below run outside it, each insert on its own.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            if (earningUserCursor != null) {
                if (earningUserCursor.moveToFirst()) {
                    do {
                        UserEarning earning = new UserEarning();
                        earning.setUserId(earningUserCursor.getString(earningUserCursor.getColumnIndex("userId")));
                        earning.setEarnedViaString(earningUserCursor.getString(earningUserCursor.getColumnIndex("earnedVia")));
                        earning.setChallengeNumber(earningUserCursor.getInt(earningUserCursor.getColumnIndex("challengeNumber")));
                        earning.setCoinCount(earningUserCursor.getInt(earningUserCursor.getColumnIndex("coinsCount")));
                        earning.setCreatedAt(earningUserCursor.getLong(earningUserCursor.getColumnIndex("createdAt")));
                        // Every migrated row is marked NOT_SYNC_ED, whatever status it had in the
                        // old table.
                        earning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
                        ContentValues values = new ContentValues();
                        values.put("userId", earning.getUserId());
                        values.put("earnedVia", earning.getEarnedViaString());
                        values.put("challengeNumber", earning.getChallengeNumber());
                        // "NOT SET" is the marker deleteUserEarning looks for. Rows carrying it
                        // are matched there by challengeNumber instead of stringIdentifier, so
                        // this value must stay identical in both places.
                        values.put("stringIdentifier", "NOT SET");
                        values.put("coinsCount", earning.getCoinCount());
                        values.put("createdAt", earning.getCreatedAt());
                        values.put("syncStatus", earning.getSyncStatusString());
                        // Language-independent earnings are stored with -1 for both language ids.
                        // All other migrated rows get the fixed ids 6 and 5, because the old table
                        // kept no language.
                        if (UserEarning.isLanguageIndependentEarnedVia(earning.getEarnedVia())) {
                            values.put("nativeLangId", -1);
                            values.put("learningLangId", -1);
                        } else {
                            values.put("nativeLangId", 6);
                            values.put("learningLangId", 5);
                        }
                        try {
                            // A row that fails to insert is logged and skipped, and the remaining
                            // rows are still copied.
                            db.insertOrThrow("USER_EARNINGS", null, values);
                        } catch (SQLException e) {
                            if (CAUtility.isDebugModeOn)
                                CAUtility.printStackTrace(e);
                        }
                    } while (earningUserCursor.moveToNext());
                }
            }
            if (earningUserCursor != null)
                earningUserCursor.close();
            // Drop the TEMP table
            db.execSQL("DROP TABLE TEMP_USER_EARNINGS");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    public void addAppEvent(AppEvent.Category category, String action, String label, int value, long timestamp) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Non-exclusive mode begins an IMMEDIATE transaction, so other connections can keep
            // reading while this write is pending.
            db.beginTransactionNonExclusive();
            AppEvent appEvent = new AppEvent();
            appEvent.setCategory(category);
            appEvent.setAction(action);
            appEvent.setLabel(label);
            appEvent.setValue(value);
            appEvent.setTimestamp(timestamp);
            appEvent.setSyncStatus(AppEvent.SYNC_STATUS.NOT_SYNCED);

            // insert reports failure by returning -1 rather than throwing, so the transaction
            // still commits when the row is rejected.
            db.insert("APP_EVENTS", null, appEvent.getContentValues());
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Nothing is written when the database file does not exist. The row is always stored as
     * NOT_SYNCED.
     */
    public void addNotificationSession(long notificationId,long notificationTimeStamp, String notificationEmail) {
        if (!isDatabaseExist())
            return;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.beginTransactionNonExclusive();
            NotificationInfoSession notificationInfoSession = new NotificationInfoSession();
            notificationInfoSession.setNotificationId(notificationId);
            notificationInfoSession.setNotificationEmail(UserEarning.getUserId(context));
            notificationInfoSession.setNotificationTimeStamp(notificationTimeStamp);
            notificationInfoSession.setSyncStatus(NotificationInfoSession.SYNC_STATUS.NOT_SYNCED);

            db.insert("NOTIFICATION_INFO", null, notificationInfoSession.getContentValues());
            // When the current user id differs from the fixed string, updateSessionEmail is called
            // with that string and the id. Anything it throws is swallowed, so the notification
            // insert still commits.
            if (!notificationInfoSession.getNotificationEmail().equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
                try {
                    updateSessionEmail("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", notificationInfoSession.getNotificationEmail());
                } catch (Throwable throwable) {
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Nothing is written when the database file does not exist. createdAt is the time of this
     * call, not appStartTime or appCloseTime. Languages, app version and SDK level are read at
     * insert time.
     */
    public void addSession(long sessionId, long appStartTime, long appCloseTime, long sessionDuration,String sessionData, String sessionNetworkInfo) {
        if (!isDatabaseExist())
            return;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.beginTransactionNonExclusive();
            Session session = new Session();
            session.setSessionId(sessionId);
            session.setAppStartTime(appStartTime);
            session.setAppCloseTime(appCloseTime);
            session.setSessionDuration(sessionDuration);
            session.setEmail(UserEarning.getUserId(context));
            session.setAppCode(CAUtility.getAppVersionCode(context));
            session.setAppVersion(CAUtility.getAppVersionName(context));
            session.setSessionData(sessionData);
            session.setSessionNetworkInfo(sessionNetworkInfo);
            // Fetching Defaults
            Defaults defaults = Defaults.getInstance(context);
            session.setNativeLanguage(defaults.fromLanguageId);
            session.setLearningLanguage(defaults.toLanguageId);
            session.setAndroidVersion(Build.VERSION.SDK_INT);
            session.setCreatedAt(Calendar.getInstance().getTimeInMillis());
            session.setSyncStatus(Session.SYNC_STATUS.NOT_SYNCED);
            db.insert("SESSION", null, session.getContentValues());
            // Same rule as for notifications. A throwable from updateSessionEmail is ignored so
            // the session row is kept.
            if (!session.getEmail().equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
                try {
                    updateSessionEmail("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", session.getEmail());
                } catch (Throwable throwable) {
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds coins to an existing user earning, or stores a new earning if none exists.
     */
    public boolean addUserCoins(String email, UserEarning.EarnedVia earnedVia, int earnedViaIdentifier, int coins, int nativeLanguageId, int learningLanguageId) {
        boolean isSuccess = false;
        UserEarning earning = getUserEarning(email, earnedVia, earnedViaIdentifier, nativeLanguageId, learningLanguageId);
        if (earning != null) {
            earning.setCoinCount(earning.getCoinCount() + coins);
            earning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
            earning.setCreatedAt(System.currentTimeMillis());
            isSuccess = updateUserEarning(earning);
        } else {
            earning = new UserEarning(email, earnedVia, earnedViaIdentifier, coins, nativeLanguageId, learningLanguageId, UserEarning.SyncStatus.NOT_SYNC_ED);
            earning.setCreatedAt(System.currentTimeMillis());
            isSuccess = addUserEarning(earning);
        }
        return isSuccess;
    }

    public boolean addUserEarning(UserEarning earning) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean isEntrySuccess = true;
        try {
            ContentValues values = new ContentValues();

            values.put("userId", earning.getUserId());
            values.put("earnedVia", earning.getEarnedViaString());
            values.put("challengeNumber", earning.getChallengeNumber());
            values.put("stringIdentifier", earning.getStringIdentifier());
            values.put("coinsCount", earning.getCoinCount());
            values.put("createdAt", earning.getCreatedAt());
            values.put("syncStatus", earning.getSyncStatusString());
            values.put("nativeLangId", earning.getNativeLanguageId());
            values.put("learningLangId", earning.getLearningLanguageId());
            db.beginTransaction();
            // insertOrThrow turns constraint and other SQLite errors into an exception, which
            // becomes a false return. Plain insert would only return -1.
            db.insertOrThrow("USER_EARNINGS", null, values);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            isEntrySuccess = false;
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        } finally {
            db.endTransaction();
        }
        return isEntrySuccess;
    }

    /**
     * Same columns as addUserEarning, but with no transaction of its own. The insert joins any
     * transaction the calling thread already holds on this database, or runs alone.
     */
    public boolean addUserEarningOnLogin(UserEarning earning) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean isEntrySuccess = true;
        try {
            ContentValues values = new ContentValues();

            values.put("userId", earning.getUserId());
            values.put("earnedVia", earning.getEarnedViaString());
            values.put("challengeNumber", earning.getChallengeNumber());
            values.put("stringIdentifier", earning.getStringIdentifier());
            values.put("coinsCount", earning.getCoinCount());
            values.put("createdAt", earning.getCreatedAt());
            values.put("syncStatus", earning.getSyncStatusString());
            values.put("nativeLangId", earning.getNativeLanguageId());
            values.put("learningLangId", earning.getLearningLanguageId());
            db.insertOrThrow("USER_EARNINGS", null, values);

        } catch (SQLiteException e) {
            isEntrySuccess = false;
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return isEntrySuccess;
    }

    /**
     * Insert failures are logged only in debug mode. Callers get no signal that the word was not
     * stored.
     */
    public void addUserWord(UserWord word) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.beginTransactionNonExclusive();

            ContentValues values = new ContentValues();
            values.put("word", word.getWord());
            values.put("translatedWord", word.getTranslatedWord());
            values.put("romanizedWord", word.getRomanizedWord());
            values.put("toLanguage", word.getToLanguage());
            values.put("fromLanguage", word.getFromLanguage());
            values.put("categoryId", word.getCategoryId());
            values.put("wordScore", word.getWordScore());
            values.put("isFaviorate", word.getIsFaviorate());
            values.put("isDelete", word.getIsDelete());
            values.put("category", word.getCategory());

            // Inserting Row
            db.insertOrThrow("UserWord", null, values);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Add User earned words to database to show status
     */
    public boolean addUserWordsToDatabase(String emailId, final String fromLanguage, JSONObject wordsScore) {
        dictionaryLoading = true;
        // Get Word Score
        if (wordsScore == null) {
            wordsScore = fetchDataFromCA.fetchUserWords(context, emailId, fromLanguage);
        }
        if (wordsScore == null) {
            dictionaryLoading = false;
            return false;
        }
        // Update dictionary table of words.
        try {
            if (wordsScore.has("data")) {
                // "data" is read as a string and parsed, so it works whether the field holds an
                // array or a JSON-encoded string of one.
                JSONArray jsonArray = new JSONArray(wordsScore.getString("data"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    String word = data.getString("word");
                    String translation = data.getString("meaning");
                    // Pairs already present are skipped, so repeated runs do not add duplicates or
                    // re-mark the dictionary entry.
                    if (!hasUserWord(word, translation)) {
                        UserWord userWord = new UserWord();
                        userWord.setWord(word);
                        userWord.setTranslatedWord(translation);
                        userWord.setWordScore(data.getInt("score"));
                        // Languages come from defaults, not from the fromLanguage argument.
                        userWord.setToLanguage(defaults.toLanguage);
                        userWord.setFromLanguage(defaults.fromLanguage);
                        userWord.setRomanizedWord("");
                        userWord.setCategoryId(0);
                        userWord.setIsDelete(0);
                        userWord.setIsFaviorate(0);
                        userWord.setCategory(data.getString("category"));

                        addUserWord(userWord);
                        updateDictionaryWordStatus(translation, defaults.fromLanguage, 1);
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        dictionaryLoading = false;
        return true;
    }

    /**
     * Returns the number of rows deleted, 0 when none matched, or -1 when SQLite threw.
     */
    public final int deleteUserEarning(UserEarning earning) {
        SQLiteDatabase db = this.getWritableDatabase();
        int isEntrySuccess = -1;
        try {
            db.beginTransactionNonExclusive();
            String selection = "userId=? and earnedVia=? and challengeNumber=? and nativeLangId=? and learningLangId=? ";
            String[] args = new String[]{earning.getUserId(), earning.getEarnedViaString(), String.valueOf(earning.getChallengeNumber()), String.valueOf(earning.getNativeLanguageId()), String.valueOf(earning.getLearningLanguageId())};
            // Earnings whose stringIdentifier is "NOT SET" (in any letter case) are matched by
            // challengeNumber. All others are matched by stringIdentifier, and challengeNumber is
            // ignored. Both paths also require the same user and both language ids.
            if (!"NOT SET".equalsIgnoreCase(earning.getStringIdentifier())) {
                selection = "userId=? and earnedVia=? and stringIdentifier=? and nativeLangId=? and learningLangId=?  ";
                args = new String[]{earning.getUserId(), earning.getEarnedViaString(), earning.getStringIdentifier(), String.valueOf(earning.getNativeLanguageId()), String.valueOf(earning.getLearningLanguageId())};
            }
            isEntrySuccess = db.delete("USER_EARNINGS", selection, args);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        } finally {
            db.endTransaction();
        }
        return isEntrySuccess;
    }

    /**
     * Check if a word is already added to the table.
     */
    public final boolean hasUserWord(String word, String translation) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean isPresent = false;
        try {
            db.beginTransaction();
            String selection = "word=? and translatedWord=?";
            String[] args = new String[]{word, translation};
            Cursor cursor = db.query("UserWord", new String[]{"word"}, selection, args, null, null, null);
            isPresent = cursor.moveToFirst();
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        } finally {
            db.endTransaction();
        }
        return isPresent;
    }

    /**
     * True when at least one dictionary row exists for the language. A query error reports false.
     */
    public boolean checkForDictionary(String language) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean isPresent = false;
        try {
            db.beginTransaction();
            String selection = "dict_language=?";
            String[] args = new String[]{language};
            Cursor cursor = db.query(true, "TableDictionaryWords", null, selection, args, null, null, null, null);
            isPresent = cursor.moveToFirst();
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        } finally {
            db.endTransaction();
        }
        return isPresent;
    }

    /**
     * Check for attendence Status. ie if assigned or not.
     */
    public boolean checkIfAttendence(String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        String [] args={date};
        int count = -1;
        db.beginTransaction();

        try {
            cursor = db.query(true, "TableUserAttendence", null, "attendenceDate=?", args, null, null, null, null);
            count = cursor.getCount();
            Log.d("DailyPOpup","Inside try count "+count);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        if(cursor!=null){
            cursor.close();
        }
       Log.d("DailyPOpup","Inside dddb "+count);
        if (count > 0)
            return true;
        else
            return false;
    }

    /**
     * Counts this article's question rows whose status is not 0. The result is 1 only when exactly
     * 3 match, so 2 or 4 rows both give 0. A query error also gives 0.
     */
    public int checkNewsQuestionDataForArticleId(String articleId) {
        SQLiteDatabase table = this.getReadableDatabase();
        int questionCount = 0;
        try {
            String selection = "news_article_id=? and news_article_question_status!=?";
            String[] args = new String[]{articleId, String.valueOf(0)};
            table.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = table.query(true, "TableNewsArticleQuestion", null, selection, args, null, null, null, null);
                table.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                table.endTransaction();
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        questionCount++;
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (questionCount == 3) {
            return 1; // means 3 questions were answered
        }
        return 0;
    }

    /**
     * Same rule as the news check: 1 only for exactly 3 rows with a status other than 0, otherwise
     * 0.
     */
    public int checkQuestionDataForArticleId(String articleId) {
        SQLiteDatabase table = this.getReadableDatabase();
        int questionCount = 0;

        try {
            String selection = "article_id=? and article_question_status!=?";
            String[] args = new String[]{articleId, String.valueOf(0)};
            table.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = table.query(true, "TableArticleQuestion", null, selection, args, null, null, null, null);
                table.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                table.endTransaction();
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        questionCount++;
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (questionCount == 3) {
            return 1; // means 3 questions were answered
        }
        return 0;
    }

    /**
     * Also filters on questionOrg, so 3 answered rows must share both the video id and the same
     * org value to return 1.
     */
    public int checkQuestionDataForVideoId(String videoId, int questionOrg) {
        SQLiteDatabase table = this.getReadableDatabase();
        int questionCount = 0;

        try {
            String selection = "video_id=? and video_question_org=? and video_question_status!=?";
            String[] args = new String[]{videoId, "" + questionOrg, String.valueOf(0)};
            table.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = table.query(true, "TableVideoQuestionNew", null, selection, args, null, null, null, null);
                table.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                table.endTransaction();
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        questionCount++;
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (questionCount == 3) {
            return 1; // means 3 questions were answered
        }
        return 0;
    }

    /**
     * Clears the article reading data.
     */
    public void clearArticleData() throws Exception {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete("TableArticleReading", null, null);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear the local Dictionary DB
     */
    public void clearDictionary() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("TableDictionaryWords", null, null);
        } catch (Throwable e) {
        }
    }

    /**
     * Clears the leader board data.
     */
    public void clearLeaderBoardData() throws Exception {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            db.delete("TableB2BLeaderBoard", null, null);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the reading data of a news article.
     */
    public void clearNewsArticleData(String articleId) throws Exception {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String whereClause = "news_article_id=?";
            String[] whereArgs = new String[]{articleId};
            db.delete("TableNewsArticleReading", whereClause, whereArgs);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the given article's question rows are removed, so checkNewsQuestionDataForArticleId
     * then returns 0 for it.
     */
    public void clearNewsQuestionData(String articleId) throws Exception {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String whereClause = "news_article_id=?";
            String[] whereArgs = new String[]{articleId};
            db.delete("TableNewsArticleQuestion", whereClause, whereArgs);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the rank staircase data.
     */
    public void clearStaircaseData() throws Exception {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            db.delete("TableRankStaircase", null, null);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

	public boolean clearUserWords() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("delete from UserWord");
			// No transaction wraps this delete. Any exception is swallowed and reported as false.
			return true;
		} catch (Exception e) {

		}
		return false;
	}

	/*
	 * Delete the videos of the given scope
	 */
	public void clearVideoData(int videoScope) throws Exception{

        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();


        // An SQLException is logged and not rethrown. setTransactionSuccessful is then never
        // reached, so endTransaction rolls the delete back.
        try {
			// begin transaction
			db.beginTransactionNonExclusive();
			// delete table content
			String whereClause = "video_org"+"=?";
			// videoScope is bound as text. Because video_org has INTEGER affinity, SQLite converts
			// text such as "3" to 3 before comparing.
			String[] whereArgs = new String[] { videoScope+"" };
			db.delete("TableVideoNew", whereClause, whereArgs);
			// set successful transcation
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		}  finally {
        	// end transaction
        	db.endTransaction();
        }
	}

	/*
	 * Delete all video questions
	 */
	public void clearVideoQuestionData() throws Exception{

        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();


        // As in clearVideoData, an SQLException leaves the transaction unmarked, and
        // endTransaction rolls it back.
        try {
			// begin transaction
			db.beginTransactionNonExclusive();
			// delete table content
			db.delete("TableVideoQuestionNew", null, null);
			// set successful transcation
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		}  finally {
        	// end transaction
        	db.endTransaction();
        }
	}

	/*
	 * This method is used to get the string prefix of earned via. 
	 */
	public final String getEarnedViaPrefix(String earnedVia, int learningLangId, int nativeLangId) {
		// A prefix is built only for learning language 0; any other learning language gives the
		// empty string. For example, LEARN_LESSON with nativeLangId 5 gives "L-5".
		if ( learningLangId == 0) {
			// EarnedVia.valueOf runs only when learningLangId is 0. It throws
			// IllegalArgumentException for a name that is not a constant of the enum and
			// NullPointerException for null. Neither is caught here.
			if ( EarnedVia.valueOf(earnedVia) == EarnedVia.LEARN_LESSON) {
				return "L-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_SANGRIA) {
				return "S-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_JUMBLE_BEE) {
				return "T-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_TRIVIA_GAME) {
				return "TG-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_ADJECTIVE_GAME_UNLIMITED) {
				return "UADG-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_ADJECTIVE_GAME) {
				return "LADG-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.AUDIO_LEARNING) {
				return "A-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_EMPHASIS_GAME_UNLIMITED) {
				return "UEMG-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_EMPHASIS_GAME) {
				return "LEMG-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_FAST_READING_UNLIMITED) {
				return "UFRG-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_FAST_READING) {
				return "LFRG-" + nativeLangId;
			}  else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_FLIP_GAME_UNLIMITED) {
				return "UFLG-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_FLIP_GAME) {
				return "LFLG-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_PRONUNCIATION_GAME_UNLIMITED) {
				return "UPRG-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_PRONUNCIATION_GAME) {
				return "LPRG-" + nativeLangId;
			}  else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_CONVERSATION_UNLIMITED) {
				return "UCG-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_CONVERSATION) {
				return "LCG-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_SUCCINCT_GAME_UNLIMITED) {
				return "USUG-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.PRACTICE_SUCCINCT_GAME) {
				return "LSUG-" + nativeLangId;
			} else if ( EarnedVia.valueOf(earnedVia) == EarnedVia.VIDEO_LEARNING) {
				return "V-" + nativeLangId;
			} 
		}
		// Also reached for a valid EarnedVia that has no branch above, so callers get "" both for
		// an unlisted source and for a non-zero learning language.
		return "";
	}

	/*
	 * Delete article for given article_id
	 */
	public int deleteArticleForId(String id){

        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("DeleteArticle", "1");

		// 0 is returned both when no article matched and when the delete threw, so callers cannot
		// tell the two apart.
		int deleteStatus = 0;


		try {
			String whereClause = "article_id"+"=?";
			String[] whereArgs = new String[] { id };
			deleteStatus = db.delete("TableArticleReading", whereClause, whereArgs);
			Log.d("DeleteArticle", "2: "+deleteStatus);
		}catch (Exception e){
			e.printStackTrace();
		}


		return deleteStatus;

	}

	/*
	 * Delete all the earned rows.
	 */
	public void deleteCompleteUserEarningTableData() {
		//Get the writable instance of database.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.beginTransactionNonExclusive();
			String tableName = "USER_EARNINGS";
			//No where clause. If null then all the rows are deleted.
			String whereClause = null;
			String[] whereArgs = null;
			
			db.delete(tableName, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			// The failure is printed only in debug mode. The delete is rolled back because the
			// transaction was never marked successful.
			if ( CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		} finally {
			db.endTransaction();
		}
	}

	/*
	 * Sets the language ids to -1 for earnings that are not tied to a language.
	 */
	public final void resetUserEarningLanguages(SQLiteDatabase db){
		try {
			db.beginTransactionNonExclusive();
			
			String tableName = "USER_EARNINGS";
			// There are eight placeholders, bound in order to the eight values below. Adding an
			// earning source means adding both a "=?" here and a value there.
			String whereClause = "earnedVia" + "=?" + " or " + 
									"earnedVia" + "=?" + " or " + 
									"earnedVia" + "=?" + " or " + 
									"earnedVia" + "=?"	+ " or " + 
									"earnedVia" + "=?" + " or " + 
									"earnedVia" + "=?"	+ " or " + 
									"earnedVia" + "=?" + " or " + 
									"earnedVia" + "=?" ;
			String[] whereArgs = new String[] { UserEarning.EarnedVia.BORROWED_FROM_FRIEND.toString(),
												UserEarning.EarnedVia.SYLENEX_BONUS.toString(),
												UserEarning.EarnedVia.INVITE.toString(),
												UserEarning.EarnedVia.LOGIN_FACEBOOK.toString(),
												UserEarning.EarnedVia.MISC_RATE_US.toString(),
												UserEarning.EarnedVia.PURCHASE_COINS.toString(),
												UserEarning.EarnedVia.QUIZ_RESPONSE.toString(),
												UserEarning.EarnedVia.SENT_TO_FRIEND.toString()};
			ContentValues newValues = new ContentValues();
			// -1 in both language columns marks an earning that belongs to no language pair.
			newValues.put("nativeLangId", -1);
			newValues.put("learningLangId", -1);
			
			db.update(tableName, newValues, whereClause, whereArgs);
			db.setTransactionSuccessful();
			
		} catch (SQLiteException e) {
			if ( CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		} finally {
			db.endTransaction();
		}
	}

	/*
	 * Deletes all default articles
	 */
	public int deleteDefaultArticles(){
        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();
		// -1 signals an SQLiteException; otherwise this is the number of matching rows removed.
		int deleteStatus = -1;

		try {
			// There are eight placeholders, paired in order with the eight ids in whereArgs. The
			// two counts must stay equal.
			String whereClause = "article_id"+"=? OR "
					+"article_id"+"=? OR "
					+"article_id"+"=? OR "
					+"article_id"+"=? OR "
					+"article_id"+"=? OR "
					+"article_id"+"=? OR "
					+"article_id"+"=? OR "
					+"article_id"+"=? ";
			String[] whereArgs = new String[] {"15", "22","24","10","12","9","16","18" };
			deleteStatus = db.delete("TableArticleReading", whereClause, whereArgs);
		} catch (SQLiteException e) {
			if ( CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return deleteStatus;
	}

	/**
	 * This deletes only rows whose thematicNotificationPriority is 1 for the given language. Image
	 * files named by those rows are removed separately by deleteThematicNotificationIcon.
	 */
	public void deleteThematicNotification(String language){

        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();
        try {
			String whereClause = "notificationLanguage"+"=? and "+"thematicNotificationPriority"+"=?";

			String[] whereArgs = new String[] { language,1+""};
			db.delete("TablethematicOfflineNotification", whereClause, whereArgs);
        } catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteThematicNotificationIcon(String language, String savePath){

		File file;
        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = null;
		try {
			cursor = db.query("TablethematicOfflineNotification", null, "notificationLanguage"+"=? and "
					+"thematicNotificationPriority"+"=?", new String[]{language,1+""}, null, null ,null);
			if ( cursor != null && cursor.moveToFirst() ){
				do{
					String imagename = cursor.getString(cursor.getColumnIndex("notificationImageName"));
					Log.i("OfflineThematic","imagename = "+imagename);
					// This skips null, the literal text "null" and empty names, so no path is
					// built from them.
					if (imagename != null && !"null".equals(imagename) && !imagename.isEmpty() ) {
						String imageName = imagename;
						// savePath is joined with no separator, so it must end with one: "dir/" +
						// "a.png" gives "dir/a.png".
						String imagePath = savePath + imageName;
						Log.i("OfflineThematic","savePath = "+imagePath);
						file = new File(imagePath);

						if (file.exists()) {
							file.delete();
							Log.i("OfflineThematic","deleted :"+file.toString());
						}
					}
				}while (cursor.moveToNext());

			}

			if ( cursor != null){
				cursor.close();
			}
        } catch (SQLException e) {
			e.printStackTrace();

		}

	}

	public void deleteThematicNotificationById(String thematicNotificationId){

        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();
        try {
			String whereClause = "thematicNotificationId"+"=?";
			String[] whereArgs = new String[] { thematicNotificationId};
			db.delete("TablethematicOfflineNotification", whereClause, whereArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteWodNotification(String language){

        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();
        try {
			db.beginTransactionNonExclusive();

			// This deletes only word-of-the-day rows (isShowWod 1) for the language; other offline
			// notifications stay.
			String whereClause = "notificationLanguage"+"=? and "+"isShowWod"+"=?";

			String[] whereArgs = new String[] { language,1+""};

			db.delete("TableOfflineNotification", whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		}  finally {
        	// end transaction
        	db.endTransaction();
        }
	}

	/*
	 * Delete user word
	 */
	public int deleteUserWords(String wordInLearningLanguage) {
		// get writable database
		SQLiteDatabase db = this.getWritableDatabase();

		// -1 means the delete raised an SQLiteException, 0 means no row matched, and anything else
		// is the number of rows removed.
		int status = -1;
		try {
			// begin transaction
			db.beginTransactionNonExclusive();
			String tableName = "UserWord";
			// This matches on the learning-language word together with the current fromLanguage,
			// so the same word under another language is kept.
			String whereClause = "translatedWord" + "=?" + " and " + "fromLanguage" + "=? ";
			// defaults must be assigned before this call; this class never sets it.
			String[] whereArgs = new String[] { wordInLearningLanguage, defaults.fromLanguage };
			
			status = db.delete(tableName, whereClause, whereArgs);
			
			System.out.println("devuser status: "+status);
			// set successful transcation
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		} finally {
			// end transaction
			db.endTransaction();
		}
		return status;
	}

	public final void createTables(SQLiteDatabase database) {
		// CREATE TABLE has no IF NOT EXISTS, so running this on a database that already has these
		// tables throws. No transaction wraps these statements, so a failure leaves the earlier
		// ones applied.
		database.execSQL("CREATE TABLE TableArticleReading("+ 
				"article_id" +" INTEGER PRIMARY KEY," + 
				"aricle_tittle" +" TEXT," + 
				"article_category" +" TEXT," + 
				"article_content" +" TEXT," + 
				"article_language" +" TEXT," + 
				"article_date" +" TEXT," + 
				"article_small_image" +" TEXT," + 
				"article_big_image" +" TEXT," +
				"article_coins" +" TEXT," +
				"article_source" +" TEXT," +
				"broadcastId" +" TEXT," +
				"viewStatus" +" INTEGER," + 
				"article_status" +" INTEGER," + 
				"article_wordCount" +" INTEGER," +
				"article_link" +" TEXT," +
				"article_link_text" +" TEXT," +
				"article_phone_number" +" TEXT," +
				"article_phone_number_text" +" TEXT," +
				"article_is_notification" +" INTEGER," +
				"article_is_schedule" +" INTEGER," +
				"article_should_track" +" TEXT," + 
				"article_image_link" +" TEXT," +
				"article_ad_data" +" TEXT," +
				"article_difficulty" +" TEXT" +
			")");
		// In this table article_id is TEXT, while TableArticleReading keys it as INTEGER.
		database.execSQL("CREATE TABLE TableArticleQuestion("+ 
				"question_id" +" INTEGER PRIMARY KEY," + 
				"article_id" +" TEXT," + 
				"aricle_question_text" +" TEXT," + 
				"article_question_option1" +" TEXT," +
				"article_question_option2" +" TEXT," +
				"article_question_answer" +" TEXT," +
				"article_question_status" +" INTEGER" +
			")");
		database.execSQL("CREATE TABLE "+"TableVideoNew"+"("+ 
				"video_id" +" TEXT PRIMARY KEY NOT NULL," + 
				"video_tittle" +" TEXT," + 
				"video_category" +" TEXT," + 
				"video_content" +" TEXT DEFAULT NULL," + 
				"video_language" +" TEXT," + 
				"video_date" +" TEXT," + 
				"video_image" +" TEXT," + 
				"video_path" +" TEXT," +
				"video_word_count" +" TEXT," +
				"video_question_count" +" TEXT," +
				"video_coins" +" TEXT," +
				"video_isYoutubelink" +" TEXT," +
				"video_source" +" TEXT," +
				"video_status" +" INTEGER," + 
				"video_should_track" +" TEXT," + 
				"video_show_ads" +" TEXT," +
				"video_orientation" +" TEXT,"+
				"video_bgcolor" +" TEXT,"+
				"video_org" +" INTEGER,"+
				"video_difficulty" +" TEXT"+
			")");
		database.execSQL("CREATE TABLE "+"TableVideoQuestionNew"+"("+ 
				"question_id" +" INTEGER PRIMARY KEY," + 
				"video_id" +" TEXT," + 
				"video_question_text" +" TEXT," + 
				"video_question_option1" +" TEXT," +
				"video_question_option2" +" TEXT," +
				"video_question_answer" +" TEXT," +
				"video_question_showTime" +" TEXT," +
				"video_question_org" +" INTEGER,"+
				"video_question_status" +" INTEGER" +
			")");
		
		// userCoins is the key, so each coin count maps to exactly one rank row.
		database.execSQL("CREATE TABLE TableRankStaircase("+ 
				"userRank" +" INTEGER ," + 
				"userCoins" +" INTEGER PRIMARY KEY" + 
			")");

		// There is one attendance row per date; a second insert for the same date conflicts.
		database.execSQL("CREATE TABLE "+"TableUserAttendence"+"("+ 
				"attendenceDate" +" TEXT PRIMARY KEY NOT NULL," + 
				"userEmail" +" TEXT," + 
				"dayRank" +" INTEGER" + 
			")");
		
		database.execSQL("CREATE TABLE "+"TableForumDetails"+"("+ 
				"question_or_answer_id" +" TEXT PRIMARY KEY NOT NULL," + 
				"is_upvoted" +" INTEGER," + 
				"is_downvoted" +" INTEGER," + 
				"is_question_or_answer" +" TEXT" + 
			")");
		
		// This requires TableDictionaryWords to exist and not yet have dict_meaning, otherwise it
		// throws. Existing rows take the default.
		database.execSQL("ALTER TABLE "+"TableDictionaryWords"+" ADD COLUMN "+"dict_meaning" +" TEXT DEFAULT \"\"");
		database.execSQL("CREATE TABLE "+ "TableOfflineNotification" +"("+
				"notificationId" +" INTEGER PRIMARY KEY," +
				"notificationWodData" +" TEXT," +
				"notificationWodExampleData" +" TEXT," +
				"notificationDate" +" TEXT," +
				"isShowWod" +" INTEGER," +
				"notificationLanguage" +" TEXT"+
				")");
	}

	/*
	 * Update the user word with the given id
	 */
	public final void updateUserWord(int id, UserWord word) {
		// get writable database
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// begin transaction
			db.beginTransactionNonExclusive();
			ContentValues newValues = new ContentValues();
			newValues.put("word", word.getWord());
			newValues.put("translatedWord", word.getTranslatedWord());
			newValues.put("romanizedWord", word.getRomanizedWord());
			newValues.put("toLanguage", word.getToLanguage());
			newValues.put("fromLanguage", word.getFromLanguage());
			newValues.put("categoryId", word.getCategoryId());
			newValues.put("wordScore", word.getWordScore());
			newValues.put("isFaviorate", word.getIsFaviorate());
			newValues.put("isDelete", word.getIsDelete());
			newValues.put("category", word.getCategory());

			// Only the columns put above are written; any other column of the row keeps its value.
			db.update("UserWord", newValues, "id=?", new String[] { String.valueOf(id) });
			// set successful transcation
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		} finally {
			// end transaction
			db.endTransaction();
		}
	}

	public ArrayList<Session> getAllSessionsInfo ()
	{
		Cursor cursor = null;
		ArrayList<Session> sessionList = new ArrayList<Session>();

		SQLiteDatabase db = this.getReadableDatabase();
		try {
			// The transaction covers only the query call. Rows are read through the cursor after
			// it has ended.
			db.beginTransaction();
			try {
				cursor = db.query("SESSION", null,
						null, null, null, null, "createdAt" + " ASC");
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if ( CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			}
			finally {
				db.endTransaction();
			}


			// looping through all rows and adding to list
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Session session = new Session();
					session.setId(cursor.getInt( cursor.getColumnIndex( "_id" )));
					session.setSessionId(cursor.getLong( cursor.getColumnIndex( "sessionId" )));
					session.setAppStartTime(cursor.getLong(cursor.getColumnIndex("appStart")));
					session.setAppCloseTime(cursor.getLong(cursor.getColumnIndex("appClose")));
					session.setSessionDuration(cursor.getLong(cursor.getColumnIndex("duration")));
					session.setEmail(cursor.getString(cursor.getColumnIndex("email")));
					session.setAppVersion(cursor.getString(cursor.getColumnIndex("appVersion")));
					session.setAppCode(cursor.getInt(cursor.getColumnIndex("appCode")));
					session.setNativeLanguage(cursor.getInt(cursor.getColumnIndex("nativeLanguageId")));
					session.setLearningLanguage(cursor.getInt(cursor.getColumnIndex("learningLanguageId")));
					session.setAndroidVersion(cursor.getInt(cursor.getColumnIndex("androidV")));
					session.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
					session.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
					session.setSessionData(cursor.getString(cursor.getColumnIndex("sessionData")));
					session.setSessionNetworkInfo(cursor.getString(cursor.getColumnIndex("sessionNetworkInfo")));

					// Adding session to list
					sessionList.add(session);

				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			if ( CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		// return session list
		return sessionList;
	}

	public ArrayList<AppEvent> getAppEvents ()
	{
		ArrayList<AppEvent> appEventList = new ArrayList<AppEvent>();

		// Get readable instance of database
		Cursor cursor = null;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			db.beginTransaction();
			try {
				cursor = db.query("APP_EVENTS", null,
						null, null, null, null, "createdAt" + " DESC");
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if ( CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			}
			finally {
				db.endTransaction();
			}

			// looping through all rows and adding to list
			if (cursor != null && cursor.moveToFirst()) {
				do {
					AppEvent appEvent = new AppEvent();
					appEvent.setEventId(cursor.getInt( cursor.getColumnIndex( "_id" )));
					appEvent.setCategory(cursor.getString(cursor.getColumnIndex("category")));
					appEvent.setAction(cursor.getString(cursor.getColumnIndex("action")));
					appEvent.setLabel(cursor.getString(cursor.getColumnIndex("label")));
					appEvent.setValue(cursor.getInt(cursor.getColumnIndex("value")));
					appEvent.setTimestamp(cursor.getLong(cursor.getColumnIndex("createdAt")));
					appEvent.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));

					// Adding event to list
					appEventList.add(appEvent);

				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			if ( CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		// return event list
		return appEventList;
	}

	/**
	 * This reads every row, with no language filter.
	 */
	public JSONArray getAllThematicNotification() {
		Cursor cursor = null;
		SQLiteDatabase db = this.getReadableDatabase();
		JSONArray array = new JSONArray();
		try {
			cursor = db.query("TablethematicOfflineNotification", null, null
					, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					// The per-row try means a row whose values fail to read or convert is skipped,
					// and the remaining rows are still returned.
					try {
						String thematicNotificationId =cursor.getString(cursor.getColumnIndex("thematicNotificationId"));

						String thematicNotificationData =cursor.getString(cursor.getColumnIndex("thematicNotificationWodData"));

						String thematicNotificationStatus =cursor.getString(cursor.getColumnIndex("thematicNotificationPriority"));
						String notificationPriority =cursor.getString(cursor.getColumnIndex("notificationPriority"));

						String notificationImageName =cursor.getString(cursor.getColumnIndex("notificationImageName"));
						String notificationImageStatus = cursor.getString(cursor.getColumnIndex("notificationStatus"));

						String language = cursor.getString(cursor.getColumnIndex("notificationLanguage"));


						JSONObject tempObject = new JSONObject();
						// The JSON keys do not match the column names. "status" carries
						// thematicNotificationPriority, "priority" carries notificationPriority
						// and "imageStatus" carries notificationStatus.
						tempObject.put("id", thematicNotificationId);
						tempObject.put("status", thematicNotificationStatus);
						tempObject.put("priority", notificationPriority);
						tempObject.put("imageName", notificationImageName);
						tempObject.put("imageStatus", notificationImageStatus);
						tempObject.put("language", language);
						tempObject.put("data", thematicNotificationData);

						array.put(tempObject);
					} catch (Exception e) {
						if (CAUtility.isDebugModeOn) {
							e.printStackTrace();
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return array;
	}

	public Context cn;

	/**
	 * Reads every APP_EVENTS row still marked NOT_SYNCED into AppEvent objects.
	 */
	public ArrayList<AppEvent> getAppEventsToBeSynced() {
		ArrayList<AppEvent> appEvents = new ArrayList<AppEvent>();
		SQLiteDatabase db = getReadableDatabase();
	 	try {
			String[] columns = null;
			String whereClause = "syncStatus=?";
			// The status is matched by its enum string form, so the stored column must hold that
			// same text.
			String[] whereArgs = new String[]{""+ AppEvent.SYNC_STATUS.NOT_SYNCED.toString()};
			String groupBy = null;
			String having = null;
			// Oldest first, so events are handed to sync in the order they were created.
			String orderBy = "createdAt ASC";
			Cursor cursor = null;
			// The transaction wraps only the query, and endTransaction in finally closes it even
			// when the query throws and leaves cursor null.
			db.beginTransaction();
			try{
				cursor = db.query("APP_EVENTS", columns, whereClause, whereArgs,
						groupBy, having, orderBy);
				db.setTransactionSuccessful();
			}catch (Exception e) {
				if(CAUtility.isDebugModeOn){
					e.printStackTrace();
				}
			}finally{
				db.endTransaction();		
			}
			// moveToFirst is false for an empty result, so no pending rows gives an empty list.
			if(cursor != null && cursor.moveToFirst()){
				do {
					AppEvent appEvent = new AppEvent();
					appEvent.setEventId(cursor.getInt(cursor.getColumnIndex("_id")));
					appEvent.setCategory(cursor.getString(cursor.getColumnIndex("category")));
					appEvent.setAction(cursor.getString(cursor.getColumnIndex("action")));
					appEvent.setLabel(cursor.getString(cursor.getColumnIndex("label")));
					appEvent.setValue(cursor.getInt(cursor.getColumnIndex("value")));
					appEvent.setTimestamp(cursor.getLong(cursor.getColumnIndex("createdAt")));
					appEvent.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
					appEvents.add(appEvent);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn){
				CAUtility.printStackTrace(e);
			}
		}
		// Never null. The list is empty when nothing is pending or the query fails, and it holds
		// the rows read so far if a read fails midway.
		return appEvents;
	}

	/**
	 * To get Complete Data of one article from TableArticleReading
	 */
	public JSONArray getArticleCompleteDataOfIdFromTable( String articleId, String articleLanguage) {
		JSONArray data = new JSONArray();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			// Define a projection that specifies which columns from the database
			// you will actually use after this query.
			String[] projection = null;

			String selection = "article_id=? and article_language=?";
			String[] selectionArgs = {articleId, articleLanguage};

			Cursor cursor =null;
			db.beginTransaction();
			try{
				cursor = db.query(
						"TableArticleReading",  // The table to query
						projection,            // The columns to return
						selection,              // The columns for the WHERE clause
						selectionArgs,          // The values for the WHERE clause
						null,                   // don't group the rows
						null,                   // don't filter by row groups
						null               // The sort order
				);
				db.setTransactionSuccessful();
			}catch (Exception e) {
				if(CAUtility.isDebugModeOn){
					e.printStackTrace();
				}
			}
			finally{
				db.endTransaction();		
			}
			// An empty result or a failed query adds nothing, so the array stays empty.
			if(cursor != null && cursor.moveToFirst()){
				do {
					JSONObject innerData = new JSONObject();
					try{
						innerData.put("id", cursor.getString(cursor.getColumnIndex("article_id")));
						// Column names must match the table exactly as written, including
						// aricle_tittle.
						innerData.put("title", cursor.getString(cursor.getColumnIndex("aricle_tittle")));
						innerData.put("smallImageName", cursor.getString(cursor.getColumnIndex("article_small_image")));
						innerData.put("bigImageName", cursor.getString(cursor.getColumnIndex("article_big_image")));
						innerData.put("category", cursor.getString(cursor.getColumnIndex("article_category")));
						innerData.put("coins", cursor.getString(cursor.getColumnIndex("article_coins")));
						innerData.put("viewStatus", cursor.getInt(cursor.getColumnIndex("viewStatus")));
						innerData.put("broadcastId", cursor.getInt(cursor.getColumnIndex("broadcastId")));
						// A null link is stored as "" because JSONObject.put with a null value
						// removes the key, so articleLink is present in every object.
						if(cursor.getString(cursor.getColumnIndex("article_link")) == null) {
							innerData.put("articleLink", "");
						}
						else {
							innerData.put("articleLink", cursor.getString(cursor.getColumnIndex("article_link")));
						}
						if(cursor.getString(cursor.getColumnIndex("article_link_text")) == null) {
							innerData.put("articleLinkText", "");
						}
						else {
							innerData.put("articleLinkText", cursor.getString(cursor.getColumnIndex("article_link_text")));
						}
						if(cursor.getString(cursor.getColumnIndex("article_phone_number")) == null) {
							innerData.put("articlePhoneNumber", "");
						}
						else {
							innerData.put("articlePhoneNumber", cursor.getString(cursor.getColumnIndex("article_phone_number")));
						}
						if(cursor.getString(cursor.getColumnIndex("article_phone_number_text")) == null) {
							innerData.put("articlePhoneNumberText", "");
						}
						else {
							innerData.put("articlePhoneNumberText", cursor.getString(cursor.getColumnIndex("article_phone_number_text")));
						}
						innerData.put("isNotify", cursor.getInt(cursor.getColumnIndex("article_is_notification")));
						innerData.put("isSchedule", cursor.getInt(cursor.getColumnIndex("article_is_schedule")));
						// These three are put as read, so a null column leaves its key out of the
						// object rather than holding null.
						innerData.put("shouldTrack", cursor.getString(cursor.getColumnIndex("article_should_track")));
						innerData.put("imageLink", cursor.getString(cursor.getColumnIndex("article_image_link")));
						innerData.put("adData", cursor.getString(cursor.getColumnIndex("article_ad_data")));
					}catch(JSONException e) {
						e.printStackTrace();
					}
					data.put(innerData);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * To get Data from TableArticleReading filtered by difficulty
	 * (0 = easy, 1 = moderate, anything else = difficult), newest first
	 */
	public JSONArray getArticleDataFilterByDifficultyFromTable(int difficulty) {
		JSONArray data = new JSONArray();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cursor =null;
			if(difficulty == 0) {
				// Both spellings are listed because the comparison is case-sensitive, so "EASY" or
				// any other casing matches nothing.
				String selection = "article_difficulty=? or article_difficulty=?";
				String[] selectionArgs = {"Easy", "easy"};
				db.beginTransaction();
				try{
					// distinct=true drops duplicate rows, and the trailing null means no row
					// limit.
					cursor = db.query(
							true,			// distinct
							"TableArticleReading",  // The table to query
							null,            // The columns to return
							selection,              // The columns for the WHERE clause
							selectionArgs,          // The values for the WHERE clause
							null,                   // don't group the rows
							null,                   // don't filter by row groups
							"article_date DESC",               // The sort order
							null
					);
					db.setTransactionSuccessful();
				}catch (Exception e) {
					if(CAUtility.isDebugModeOn){
						e.printStackTrace();
					}
				}
				finally{
					db.endTransaction();		
				}
			}
			else if (difficulty == 1) {
				String selection = "article_difficulty=? or article_difficulty=?";
				String[] selectionArgs = {"Moderate", "moderate"};
				db.beginTransaction();
				try{
					cursor = db.query(
							true,			// distinct
							"TableArticleReading",  // The table to query
							null,            // The columns to return
							selection,              // The columns for the WHERE clause
							selectionArgs,          // The values for the WHERE clause
							null,                   // don't group the rows
							null,                   // don't filter by row groups
							"article_date DESC",               // The sort order
							null
					);
					db.setTransactionSuccessful();
				}catch (Exception e) {
					if(CAUtility.isDebugModeOn){
						e.printStackTrace();
					}
				}
				finally{
					db.endTransaction();		
				}
			}
			else {
				String selection = "article_difficulty=? or article_difficulty=?";
				String[] selectionArgs = {"Difficult", "difficult"};
				db.beginTransaction();
				try{
					cursor = db.query(
							true,			// distinct
							"TableArticleReading",  // The table to query
							null,            // The columns to return
							selection,              // The columns for the WHERE clause
							selectionArgs,          // The values for the WHERE clause
							null,                   // don't group the rows
							null,                   // don't filter by row groups
							"article_date DESC",               // The sort order
							null
					);
					db.setTransactionSuccessful();
				}catch (Exception e) {
					if(CAUtility.isDebugModeOn){
						e.printStackTrace();
					}
				}
				finally{
					db.endTransaction();		
				}
			}

			if(cursor != null && cursor.moveToFirst()){
				do {
					JSONObject innerData = new JSONObject();
					try{
						innerData.put("id", cursor.getString(cursor.getColumnIndex("article_id")));
						innerData.put("title", cursor.getString(cursor.getColumnIndex("aricle_tittle")));
						innerData.put("category", cursor.getString(cursor.getColumnIndex("article_category")));
						innerData.put("content", cursor.getString(cursor.getColumnIndex("article_content")));
						innerData.put("smallImageName", cursor.getString(cursor.getColumnIndex("article_small_image")));
						innerData.put("bigImageName", cursor.getString(cursor.getColumnIndex("article_big_image")));
						innerData.put("language", cursor.getString(cursor.getColumnIndex("article_language")));						
						innerData.put("date", cursor.getString(cursor.getColumnIndex("article_date")));
						innerData.put("coins", cursor.getString(cursor.getColumnIndex("article_coins")));
						innerData.put("source", cursor.getString(cursor.getColumnIndex("article_source")));
						innerData.put("difficulty", cursor.getString(cursor.getColumnIndex("article_difficulty")));
						innerData.put("wordCount", cursor.getInt(cursor.getColumnIndex("article_wordCount")));
						innerData.put("status", cursor.getInt(cursor.getColumnIndex("article_status")));
						if(cursor.getString(cursor.getColumnIndex("article_link")) == null) {
							innerData.put("articleLink", "");
						}
						else {
							innerData.put("articleLink", cursor.getString(cursor.getColumnIndex("article_link")));
						}
						if(cursor.getString(cursor.getColumnIndex("article_link_text")) == null) {
							innerData.put("articleLinkText", "");
						}
						else {
							innerData.put("articleLinkText", cursor.getString(cursor.getColumnIndex("article_link_text")));
						}
						if(cursor.getString(cursor.getColumnIndex("article_phone_number")) == null) {
							innerData.put("articlePhoneNumber", "");
						}
						else {
							innerData.put("articlePhoneNumber", cursor.getString(cursor.getColumnIndex("article_phone_number")));
						}
						if(cursor.getString(cursor.getColumnIndex("article_phone_number_text")) == null) {
							innerData.put("articlePhoneNumberText", "");
						}
						else {
							innerData.put("articlePhoneNumberText", cursor.getString(cursor.getColumnIndex("article_phone_number_text")));
						}
						innerData.put("viewStatus", cursor.getInt(cursor.getColumnIndex("viewStatus")));
						innerData.put("broadcastId", cursor.getInt(cursor.getColumnIndex("broadcastId")));
						innerData.put("isNotify", cursor.getInt(cursor.getColumnIndex("article_is_notification")));
						innerData.put("isSchedule", cursor.getInt(cursor.getColumnIndex("article_is_schedule")));
						innerData.put("shouldTrack", cursor.getString(cursor.getColumnIndex("article_should_track")));
						innerData.put("imageLink", cursor.getString(cursor.getColumnIndex("article_image_link")));
						innerData.put("adData", cursor.getString(cursor.getColumnIndex("article_ad_data")));
					}catch(JSONException e) {
						e.printStackTrace();
					}
					data.put(innerData);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Never null. If a read fails partway, the rows built so far are returned.
		return data;
	}

	/**
	 * Table Columns names
	 */
	private static final String KEY_ARTICLE_ID = "article_id";

	/**
	 * The stored column name is spelled exactly like this. Rows written earlier under this name
	 * would no longer be found if the string were changed.
	 */
	private static final String KEY_ARTICLE_TITTLE = "aricle_tittle";

	private static final String KEY_ARTICLE_CATEGORY = "article_category";

	private static final String KEY_ARTICLE_CONTENT = "article_content";

	private static final String KEY_ARTICLE_SMALL_IMAGE = "article_small_image";

	private static final String KEY_ARTICLE_BIG_IMAGE = "article_big_image";

	private static final String KEY_ARTICLE_LANGUAGE = "article_language";

	private static final String KEY_ARTICLE_DATE = "article_date";

	private static final String KEY_ARTICLE_COINS = "article_coins";

	private static final String KEY_ARTICLE_SOURCE = "article_source";

	private static final String KEY_ARTICLE_DIFFICULTY = "article_difficulty";

	private static final String KEY_ARTICLE_WORD_COUNT = "article_wordCount";

	private static final String KEY_ARTICLE_STATUS = "article_status";

	private static final String KEY_ARTICLE_LINK = "article_link";

	private static final String KEY_ARTICLE_LINK_TEXT = "article_link_text";

	private static final String KEY_ARTICLE_PHONE_NO= "article_phone_number";

	private static final String KEY_ARTICLE_PHONE_NO_TEXT = "article_phone_number_text";

	private static final String KEY_ARTICLE_VIEW_STATUS = "viewStatus";

	private static final String KEY_ARTICLE_BROADCAST_ID = "broadcastId";

	private static final String KEY_ARTICLE_IS_NOTIFICATION = "article_is_notification";

	private static final String KEY_ARTICLE_IS_SCHEDULE = "article_is_schedule";

	private static final String KEY_ARTICLE_SHOULD_TRACK = "article_should_track";

	private static final String KEY_ARTICLE_IMAGE_LINK = "article_image_link";

	private static final String KEY_ARTICLE_AD_DATA = "article_ad_data";

	/**
	 * Builds one JSON array of all articles whose difficulty is one of six exact spellings:
	 * "Easy", "easy", "Moderate", "moderate", "Difficult" or "difficult". Rows with any other
	 * value are left out. The array is never null; it is empty when nothing matches. If any step
	 * throws, the outer catch returns whatever rows were collected up to that point.
	 */
	public JSONArray getArticleDataFromTable()
	{
		JSONArray articleData = new JSONArray();
		Cursor cursor = null;
		SQLiteDatabase db = this.getReadableDatabase();

		try {
			// Both capitalisations are matched because the query compares text exactly, so "EASY"
			// would still not match.
			String[] params = { "Easy", "easy" };
			// lock database for any further operations
			db.beginTransaction();

			try {
				// The distinct flag drops rows that are identical in every column. Each band is
				// ordered newest first by the stored date value, so the final order is all Easy
				// rows, then Moderate, then Difficult. For example, Easy dated 5 and 3 followed by
				// Moderate dated 9 gives the order 5, 3, 9.
				cursor = db.query(true, TABLE_ARTICLE_READING, null, KEY_ARTICLE_DIFFICULTY + "=? or " + KEY_ARTICLE_DIFFICULTY + "=?" , params, null, null, KEY_ARTICLE_DATE  + " DESC", null);
				// set transaction successful at the last method in transaction
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn)
					e.printStackTrace();
			} finally {
				// end transaction
				db.endTransaction();
			}

			// Rows are read only after the transaction has ended, so the transaction covers only
			// the query call, not the reading of the rows.
			if (cursor != null && cursor.moveToFirst()) {

				do{
					JSONObject articleRecordJsonObject = new JSONObject();
					try {
						// JSONObject.put with a null value removes the key. Here, a row with a
						// null title has no "title" key at all rather than a null entry.
						articleRecordJsonObject.put("id", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_ID)));
						articleRecordJsonObject.put("title", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_TITTLE)));
						articleRecordJsonObject.put("category", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_CATEGORY)));
						articleRecordJsonObject.put("content", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_CONTENT)));
						articleRecordJsonObject.put("smallImageName", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_SMALL_IMAGE)));
						articleRecordJsonObject.put("bigImageName", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_BIG_IMAGE)));
						articleRecordJsonObject.put("language", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_LANGUAGE)));
						articleRecordJsonObject.put("date", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_DATE)));
						articleRecordJsonObject.put("coins", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_COINS)));
						articleRecordJsonObject.put("difficulty", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_DIFFICULTY)));
						// The word count, status and the flag columns below are read as ints, but
						// coins and shouldTrack are kept as strings. Callers must read each key
						// with the matching type.
						articleRecordJsonObject.put("wordCount", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_WORD_COUNT)));
						articleRecordJsonObject.put("source", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_SOURCE)));
						articleRecordJsonObject.put("status", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_STATUS)));
						// The link and phone fields are mapped to an empty string instead of null.
						// These four keys are therefore always present, unlike the other string
						// keys.
						if(cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_LINK)) == null){
							articleRecordJsonObject.put("articleLink", "");
						}else{
							articleRecordJsonObject.put("articleLink", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_LINK)));
						}
						if(cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_LINK_TEXT)) == null){
							articleRecordJsonObject.put("articleLinkText", "");
						}else{
							articleRecordJsonObject.put("articleLinkText", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_LINK_TEXT)));
						}
						if(cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_PHONE_NO)) == null){
							articleRecordJsonObject.put("articlePhoneNumber", "");
						}else{
							articleRecordJsonObject.put("articlePhoneNumber", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_PHONE_NO)));
						}
						if(cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_PHONE_NO_TEXT)) == null){
							articleRecordJsonObject.put("articlePhoneNumberText", "");
						}else{
							articleRecordJsonObject.put("articlePhoneNumberText", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_PHONE_NO_TEXT)));
						}
						articleRecordJsonObject.put("viewStatus", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_VIEW_STATUS)));
						articleRecordJsonObject.put("broadcastId", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_BROADCAST_ID)));
						articleRecordJsonObject.put("isNotify", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_IS_NOTIFICATION)));
						articleRecordJsonObject.put("isSchedule", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_IS_SCHEDULE)));
						articleRecordJsonObject.put("shouldTrack", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_SHOULD_TRACK)));
						articleRecordJsonObject.put("imageLink", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_IMAGE_LINK)));
						articleRecordJsonObject.put("adData", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_AD_DATA)));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					articleData.put(articleRecordJsonObject);
				}while(cursor.moveToNext());
			}


			// The cursor is closed before the variable is reused for the next difficulty band.
			if (cursor != null)
				cursor.close();

			String[] params1 = { "Moderate", "moderate" };
			// lock database for any further operations
			db.beginTransaction();
			// The variable is reset so that, if the next query throws, the cursor already closed
			// above is not read again. The null check below then skips the band.
			cursor = null;

			try {
				// This is the same query and row mapping as the Easy band. Any column added to one
				// band's mapping has to be added to all three, or entries will differ by
				// difficulty.
				cursor = db.query(true, TABLE_ARTICLE_READING, null, KEY_ARTICLE_DIFFICULTY + "=? or " + KEY_ARTICLE_DIFFICULTY + "=?" , params1, null, null, KEY_ARTICLE_DATE  + " DESC", null);
				// set transaction successful at the last method in transaction
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn)
					e.printStackTrace();
			} finally {
				// end transaction
				db.endTransaction();
			}

			if (cursor != null && cursor.moveToFirst()) {

				do{
					JSONObject articleRecordJsonObject = new JSONObject();
					try {
						articleRecordJsonObject.put("id", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_ID)));
						articleRecordJsonObject.put("title", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_TITTLE)));
						articleRecordJsonObject.put("category", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_CATEGORY)));
						articleRecordJsonObject.put("content", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_CONTENT)));
						articleRecordJsonObject.put("smallImageName", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_SMALL_IMAGE)));
						articleRecordJsonObject.put("bigImageName", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_BIG_IMAGE)));
						articleRecordJsonObject.put("language", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_LANGUAGE)));
						articleRecordJsonObject.put("date", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_DATE)));
						articleRecordJsonObject.put("coins", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_COINS)));
						// The keys are put in a different order than in the Easy band. JSON object
						// key order does not affect lookups, so entries stay equivalent.
						articleRecordJsonObject.put("source", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_SOURCE)));
						articleRecordJsonObject.put("difficulty", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_DIFFICULTY)));
						articleRecordJsonObject.put("wordCount", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_WORD_COUNT)));
						articleRecordJsonObject.put("status", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_STATUS)));
						if(cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_LINK)) == null){
							articleRecordJsonObject.put("articleLink", "");
						}else{
							articleRecordJsonObject.put("articleLink", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_LINK)));
						}
						if(cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_LINK_TEXT)) == null){
							articleRecordJsonObject.put("articleLinkText", "");
						}else{
							articleRecordJsonObject.put("articleLinkText", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_LINK_TEXT)));
						}
						if(cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_PHONE_NO)) == null){
							articleRecordJsonObject.put("articlePhoneNumber", "");
						}else{
							articleRecordJsonObject.put("articlePhoneNumber", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_PHONE_NO)));
						}
						if(cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_PHONE_NO_TEXT)) == null){
							articleRecordJsonObject.put("articlePhoneNumberText", "");
						}else{
							articleRecordJsonObject.put("articlePhoneNumberText", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_PHONE_NO_TEXT)));
						}
						articleRecordJsonObject.put("viewStatus", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_VIEW_STATUS)));
						articleRecordJsonObject.put("broadcastId", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_BROADCAST_ID)));
						articleRecordJsonObject.put("isNotify", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_IS_NOTIFICATION)));
						articleRecordJsonObject.put("isSchedule", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_IS_SCHEDULE)));
						articleRecordJsonObject.put("shouldTrack", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_SHOULD_TRACK)));
						articleRecordJsonObject.put("imageLink", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_IMAGE_LINK)));

						articleRecordJsonObject.put("adData", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_AD_DATA)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					articleData.put(articleRecordJsonObject);
				}while(cursor.moveToNext());
			}

			if (cursor != null)
				cursor.close();



			// This is the last band, so Difficult rows always come after every Easy and Moderate
			// row in the result.
			String[] params2 = { "Difficult", "difficult" };
			// lock database for any further operations
			db.beginTransaction();
			cursor = null;

			try {
				cursor = db.query(true, TABLE_ARTICLE_READING, null, KEY_ARTICLE_DIFFICULTY + "=? or " + KEY_ARTICLE_DIFFICULTY + "=?" , params2, null, null, KEY_ARTICLE_DATE  + " DESC", null);
				// set transaction successful at the last method in transaction
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn)
					e.printStackTrace();
			} finally {
				// end transaction
				db.endTransaction();
			}

			if (cursor.moveToFirst()) {

				do{
					JSONObject articleRecordJsonObject = new JSONObject();
					try {
						articleRecordJsonObject.put("id", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_ID)));
						articleRecordJsonObject.put("title", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_TITTLE)));
						articleRecordJsonObject.put("category", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_CATEGORY)));
						articleRecordJsonObject.put("content", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_CONTENT)));
						articleRecordJsonObject.put("smallImageName", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_SMALL_IMAGE)));
						articleRecordJsonObject.put("bigImageName", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_BIG_IMAGE)));
						articleRecordJsonObject.put("language", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_LANGUAGE)));
						articleRecordJsonObject.put("date", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_DATE)));
						articleRecordJsonObject.put("coins", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_COINS)));
						articleRecordJsonObject.put("source", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_SOURCE)));
						articleRecordJsonObject.put("difficulty", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_DIFFICULTY)));
						articleRecordJsonObject.put("wordCount", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_WORD_COUNT)));
						articleRecordJsonObject.put("status", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_STATUS)));
						if(cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_LINK)) == null){
							articleRecordJsonObject.put("articleLink", "");
						}else{
							articleRecordJsonObject.put("articleLink", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_LINK)));
						}
						if(cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_LINK_TEXT)) == null){
							articleRecordJsonObject.put("articleLinkText", "");
						}else{
							articleRecordJsonObject.put("articleLinkText", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_LINK_TEXT)));
						}
						if(cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_PHONE_NO)) == null){
							articleRecordJsonObject.put("articlePhoneNumber", "");
						}else{
							articleRecordJsonObject.put("articlePhoneNumber", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_PHONE_NO)));
						}
						if(cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_PHONE_NO_TEXT)) == null){
							articleRecordJsonObject.put("articlePhoneNumberText", "");
						}else{
							articleRecordJsonObject.put("articlePhoneNumberText", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_PHONE_NO_TEXT)));
						}
						articleRecordJsonObject.put("viewStatus", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_VIEW_STATUS)));
						articleRecordJsonObject.put("broadcastId", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_BROADCAST_ID)));
						articleRecordJsonObject.put("isNotify", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_IS_NOTIFICATION)));
						articleRecordJsonObject.put("isSchedule", cursor.getInt(cursor.getColumnIndex(KEY_ARTICLE_IS_SCHEDULE)));
						articleRecordJsonObject.put("shouldTrack", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_SHOULD_TRACK)));
						articleRecordJsonObject.put("imageLink", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_IMAGE_LINK)));
						articleRecordJsonObject.put("adData", cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_AD_DATA)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					articleData.put(articleRecordJsonObject);
				}while(cursor.moveToNext());
			}

			cursor.close();

		}catch (Exception e){
			e.printStackTrace();
		}

		return articleData;
	}

	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public JSONArray getArticleDataOfDifficultyAndTitleFromTable(String article_difficulty, String aricle_tittle){	
		JSONArray resultJsonArray = new JSONArray();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor myCursor = null;
		try {

			String[] args = {
					article_difficulty,aricle_tittle
			};
			// The transaction spans only the query call. Rows are read when the cursor first
			// moves, which happens after endTransaction.
			db.beginTransaction();
			try{
				myCursor = db.query("TableArticleReading", null, "article_difficulty=? and aricle_tittle=?", args,null,null,null);
				db.setTransactionSuccessful();
			}catch(Exception e){		
				if(CAUtility.isDebugModeOn)
					e.printStackTrace();
			}finally{
				db.endTransaction();
			}
			if (null != myCursor ) {
				if(myCursor.moveToFirst()) {
					do {
			
						JSONObject c = new JSONObject();
						try {
							c.put("id", myCursor.getString(myCursor.getColumnIndex("article_id")));
							c.put("title", myCursor.getString(myCursor.getColumnIndex("aricle_tittle")));
							c.put("smallImageName", myCursor.getString(myCursor.getColumnIndex("article_small_image")));
							c.put("bigImageName", myCursor.getString(myCursor.getColumnIndex("article_big_image")));
							c.put("category", myCursor.getString(myCursor.getColumnIndex("article_category")));
							c.put("coins", myCursor.getString(myCursor.getColumnIndex("article_coins")));

							// JSONObject.put with a null value removes the key. Mapping NULL to ""
							// keeps these four keys present in every object.
							if(myCursor.getString(myCursor.getColumnIndex("article_link")) == null){
								c.put("articleLink", "");
							}else{
								c.put("articleLink", myCursor.getString(myCursor.getColumnIndex("article_link")));
							}
							
							if(myCursor.getString(myCursor.getColumnIndex("article_link_text")) == null){
								c.put("articleLinkText", "");
							}else{
								c.put("articleLinkText", myCursor.getString(myCursor.getColumnIndex("article_link_text")));
							}
							
							if(myCursor.getString(myCursor.getColumnIndex("article_phone_number")) == null){
								c.put("articlePhoneNumber", "");
							}else{
								c.put("articlePhoneNumber", myCursor.getString(myCursor.getColumnIndex("article_phone_number")));
							}
							
							if(myCursor.getString(myCursor.getColumnIndex("article_phone_number_text")) == null){
								c.put("articlePhoneNumberText", "");
							}else{
								c.put("articlePhoneNumberText", myCursor.getString(myCursor.getColumnIndex("article_phone_number_text")));
							}
							
							// getInt returns 0 for a NULL column value.
							c.put("viewStatus", myCursor.getInt(myCursor.getColumnIndex("viewStatus")));
							
							c.put("broadcastId", myCursor.getInt(myCursor.getColumnIndex("broadcastId")));
							c.put("isNotify", myCursor.getInt(myCursor.getColumnIndex("article_is_notification")));
							c.put("isSchedule", myCursor.getInt(myCursor.getColumnIndex("article_is_schedule")));
							c.put("shouldTrack", myCursor.getString(myCursor.getColumnIndex("article_should_track")));
							c.put("imageLink", myCursor.getString(myCursor.getColumnIndex("article_image_link")));
							c.put("adData", myCursor.getString(myCursor.getColumnIndex("article_ad_data")));
		
						} catch (JSONException e) {
							e.printStackTrace();
						}
						resultJsonArray.put(c);
		
					} while (myCursor.moveToNext());	
				}

				
			}
			myCursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return resultJsonArray;		
	}

	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public String getArticleDataOfIdFromTable(String article_id, String article_language){
		// Logs the requested id and language on every call.
		Log.i("InterviewArticle", "getArticleDataOfIdFromTable: "+article_id+"; "+article_language);
		SQLiteDatabase db = this.getReadableDatabase();
		String article_content = null;
		try {

			try {
				db.beginTransaction();
				String[] args = {
						article_id, article_language
				};
				String[] columns = new String[3];

				columns[0] = "article_content";
				columns[1] = "article_id";
				columns[2] = "article_language";
				Cursor myCursor = db.query("TableArticleReading", columns,  "article_id=? and article_language=?", args, null, null, null);
				// Only the first matching row is read. The result is null when no article matches
				// the id and language.
				if(myCursor.moveToFirst()) {
					int article_contentIndex = myCursor.getColumnIndex("article_content");
					article_content =  myCursor.getString(article_contentIndex);
				}
				myCursor.close();
				db.setTransactionSuccessful();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
		}finally{
			db.endTransaction();	
		}
		return article_content;		
	}

	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public JSONArray getArticleDataSortyByDateFromTable(){	
		JSONArray resultJsonArray = new JSONArray();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor myCursor = null;
		try {
			db.beginTransaction();
			try{
				// DISTINCT over all columns removes identical rows. Rows are ordered by the stored
				// article_date value, highest first.
				myCursor = db.query(true,"TableArticleReading", null, null, null, null,null,"article_date DESC",null);
				db.setTransactionSuccessful();
			}catch(Exception e){		
				if(CAUtility.isDebugModeOn)
					e.printStackTrace();
			}finally{
				db.endTransaction();
			}

			if (null != myCursor ) {

				if(myCursor.moveToFirst()) {
					do {
		
						JSONObject c = new JSONObject();
						try {
							
							c.put("id", myCursor.getString(myCursor.getColumnIndex("article_id")));
							c.put("title",  myCursor.getString(myCursor.getColumnIndex("aricle_tittle")));
							c.put("category", myCursor.getString(myCursor.getColumnIndex("article_category")));
							c.put("content", myCursor.getString(myCursor.getColumnIndex("article_content")));
							c.put("smallImageName", myCursor.getString(myCursor.getColumnIndex("article_small_image")));
							c.put("bigImageName", myCursor.getString(myCursor.getColumnIndex("article_big_image")));
							c.put("language", myCursor.getString(myCursor.getColumnIndex("article_language")));
							c.put("date", myCursor.getString(myCursor.getColumnIndex("article_date")));
							c.put("coins", myCursor.getString(myCursor.getColumnIndex("article_coins")));
							c.put("source", myCursor.getString(myCursor.getColumnIndex("article_source")));
							c.put("difficulty", myCursor.getString(myCursor.getColumnIndex("article_difficulty")));
							c.put("wordCount", myCursor.getInt(myCursor.getColumnIndex("article_wordCount")));
							c.put("status", myCursor.getInt(myCursor.getColumnIndex("article_status")));								
							
							// NULL link and phone fields become "" so that the keys are always
							// present.
							if(myCursor.getString(myCursor.getColumnIndex("article_link")) == null){
								c.put("articleLink", "");
							}else{
								c.put("articleLink", myCursor.getString(myCursor.getColumnIndex("article_link")));
							}
							
							if(myCursor.getString(myCursor.getColumnIndex("article_link_text")) == null){
								c.put("articleLinkText", "");
							}else{
								c.put("articleLinkText", myCursor.getString(myCursor.getColumnIndex("article_link_text")));
							}
							
							if(myCursor.getString(myCursor.getColumnIndex("article_phone_number")) == null){
								c.put("articlePhoneNumber", "");
							}else{
								c.put("articlePhoneNumber", myCursor.getString(myCursor.getColumnIndex("article_phone_number")));
							}
							
							if(myCursor.getString(myCursor.getColumnIndex("article_phone_number_text")) == null){
								c.put("articlePhoneNumberText", "");
							}else{
								c.put("articlePhoneNumberText", myCursor.getString(myCursor.getColumnIndex("article_phone_number_text")));
							}
							
							c.put("viewStatus", myCursor.getInt(myCursor.getColumnIndex("viewStatus")));
							
							c.put("broadcastId", myCursor.getInt(myCursor.getColumnIndex("broadcastId")));
							c.put("isNotify", myCursor.getInt(myCursor.getColumnIndex("article_is_notification")));
							c.put("isSchedule", myCursor.getInt(myCursor.getColumnIndex("article_is_schedule")));
							c.put("shouldTrack", myCursor.getString(myCursor.getColumnIndex("article_should_track")));
							c.put("imageLink", myCursor.getString(myCursor.getColumnIndex("article_image_link")));
							c.put("adData", myCursor.getString(myCursor.getColumnIndex("article_ad_data")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						resultJsonArray.put(c);
		
					} while (myCursor.moveToNext());	
				}

				
			}
			myCursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return resultJsonArray;		
	}

	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public int getArticleVisibility(String articleId,String language){
		// Stays 0 when no row matches.
		int viewStatus = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			try {
				db.beginTransaction();
				String[] args = {
						articleId,language
				};
				String[] columns = {"viewStatus"};
				Cursor myCursor = db.query(true, "TableArticleReading", columns,  "article_id=? and article_language=? ", args, null, null, null,null);
				if(myCursor.moveToFirst()) {
					int viewStaus = myCursor.getColumnIndex("viewStatus");
					viewStatus =  myCursor.getInt(viewStaus);					
				}
				myCursor.close();
				db.setTransactionSuccessful();
			} catch (SecurityException sqle) {
				sqle.printStackTrace();
			}
		}finally{
			db.endTransaction();
		}
		return viewStatus;		
	}

	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public JSONObject getArticleInfoOfIdFromTable(String article_id, String article_language){
		Log.i("InterviewArticle", "getArticleDataOfIdFromTable: "+article_id+"; "+article_language);
		// The object is returned empty when no row matches or the query fails.
		JSONObject articleInfo = new JSONObject();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			db.beginTransaction();
			String[] args = {
					article_id, article_language
			};
			Cursor myCursor = db.query("TableArticleReading", null,  "article_id=? and article_language=?", args, null, null, null);
			if(myCursor.moveToFirst()) {
					int article_contentIndex = myCursor.getColumnIndex("article_content");
					// The "imageName" key receives the article_small_image column.
					int bigImageNameIndex = myCursor.getColumnIndex("article_small_image");
					int articleTitleIndex = myCursor.getColumnIndex("aricle_tittle");
					int sourceIndex = myCursor.getColumnIndex("article_source");
					int linkIndex = myCursor.getColumnIndex("article_link");
					int linkTxtIndex = myCursor.getColumnIndex("article_link_text");
					int numberIndex = myCursor.getColumnIndex("article_phone_number");
					int numberTxtIndex = myCursor.getColumnIndex("article_phone_number_text");
					int coinIndex = myCursor.getColumnIndex("article_coins");
					int adIndex = myCursor.getColumnIndex("article_ad_data");
					
					String article_content =  myCursor.getString(article_contentIndex);
					String bigImageName =  myCursor.getString(bigImageNameIndex);
					String articleTitleString = myCursor.getString(articleTitleIndex);
					String sourceString =  myCursor.getString(sourceIndex);
					String linkString =  myCursor.getString(linkIndex);
					String linkTxtString =  myCursor.getString(linkTxtIndex);
					String numberString =  myCursor.getString(numberIndex);
					String numberTxtString =  myCursor.getString(numberTxtIndex);
					String coinString =  myCursor.getString(coinIndex);
					String adDataString =  myCursor.getString(adIndex);
					
					// Columns that are NULL drop their key from the object, because put with null
					// removes the mapping.
					articleInfo.put("content", article_content);
					articleInfo.put("imageName", bigImageName);
					articleInfo.put("articleTitleString", articleTitleString);
					articleInfo.put("source", sourceString);
					articleInfo.put("articleLink", linkString);
					articleInfo.put("articleLinkText", linkTxtString);
					articleInfo.put("articlePhoneNumber", numberString);
					articleInfo.put("articlePhoneNumberText", numberTxtString);
					articleInfo.put("coins", coinString);
					articleInfo.put("adData", adDataString);
					
			}
			myCursor.close();
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally{
			db.endTransaction();
		}
		return articleInfo;		
	}

	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public String getArticleTitleOfIdFromTable(String article_id, String article_language){
		SQLiteDatabase db = this.getReadableDatabase();
		String aricle_tittle = null;
		try {

			try {
				db.beginTransaction();
				String[] args = {
						article_id, article_language
				};
				String[] columns = new String[3];

				columns[0] = "aricle_tittle";
				columns[1] = "article_id";
				columns[2] = "article_language";
				Cursor myCursor = db.query("TableArticleReading", columns,  "article_id=? and article_language=?", args, null, null, null);
				// Only the first match is read. The result is null when no row matches.
				if(myCursor.moveToFirst()) {
					int article_contentIndex = myCursor.getColumnIndex("aricle_tittle");
					aricle_tittle =  myCursor.getString(article_contentIndex);
				}
				myCursor.close();
				db.setTransactionSuccessful();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
		}finally{
			db.endTransaction();	
		}
		return aricle_tittle;		
	}

	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public int getAttendenceData(){	
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor myCursor = null;
		int result = 0 ;
		try {

			db.beginTransaction();
			try{
				// Counts rows one by one. DISTINCT over all columns means identical rows count
				// once, and an empty table gives 0.
				myCursor = db.query(true,"TableUserAttendence", null, null, null, null,null,null,null);
				db.setTransactionSuccessful();
			}catch(Exception e){		
				if(CAUtility.isDebugModeOn)
					e.printStackTrace();
			}finally{
				db.endTransaction();
			}

			if (null != myCursor ) {

				if(myCursor.moveToFirst()) {
					do {
		
						result = result+1;
		
					} while (myCursor.moveToNext());	
				}

				
			}
			myCursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;		
	}

	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public int getAttendenceDataForADate(String date){	
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor myCursor = null;
		int result = 0 ;
		try {

			try {

				db.beginTransaction();
				String [] args = {
				date		
				};
				db.beginTransaction();
				try{
					// Exact text match on attendenceDate, so the date must be in the same format
					// as stored. Identical rows count once because of DISTINCT.
					myCursor = db.query(true,"TableUserAttendence", null,"attendenceDate=? ", args,null,null,null,null);
					db.setTransactionSuccessful();
				}catch(Exception e){		
					if(CAUtility.isDebugModeOn)
						e.printStackTrace();
				}finally{
					db.endTransaction();
				}

				if (null != myCursor ) {

					if(myCursor.moveToFirst()) {
						do {
			
							result = result+1;
			
						} while (myCursor.moveToNext());	
					}

					
				}
				myCursor.close();
				db.setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
			}
		}finally{
			db.endTransaction();
		}
		return result;		
	}

    /**
     * Get list of completed lesson numbers
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public JSONArray getCompletedLessons(String userId, int nativeFilter, int learningFilter, int advanceCourse) {
        JSONArray completedLessons = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Advanced courses use the languages of their own course.
            if (CAAdvancedCourses.isAdvanceCourse(advanceCourse)) {
                int courseId = CAAdvancedCourses.getCourseId(advanceCourse);
                nativeFilter = CAAdvancedCourses.getFromLanguageId(courseId);
                learningFilter = CAAdvancedCourses.getToLanguageId(courseId);
            }
            String [] args = {
                    userId,
                    UserEarning.EarnedVia.LEARN_LESSON.toString(),
                    nativeFilter + "",
                    learningFilter + ""
            };
            db.beginTransaction();
            Cursor cursor = null;
            try{
                // challengeNumber>0 excludes rows without a lesson number. Results come back
                // ascending, and the query is not DISTINCT, so a lesson earned twice appears
                // twice.
                cursor = db.query("USER_EARNINGS", null, "userId=? and (earnedVia=?) and nativeLangId=? and learningLangId=? and challengeNumber>0", args, null, null, "challengeNumber asc" , null);
                db.setTransactionSuccessful();
            }catch(Exception e){
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }finally{
                db.endTransaction();
            }

            // The array stays empty when nothing matches or the query failed.
            if (cursor  != null && cursor.moveToFirst() ) {
                do {
                    completedLessons.put(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        Log.d("PreviousLEssonsUnlocked", "completedLessons are: " + completedLessons);
        return completedLessons;
    }

    /**
     * Function to get the stored JSON data of a dictionary word from TableDictionaryWords,
     * matching the word case-insensitively
     *
     * @param dictionaryWord
     * @param lang
     * @return the JSON data of the last matching row, or null
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public String getDictionaryDataFromTable(String dictionaryWord, String lang){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        String singleJson = null;
        try {
            String[] args = {
                    dictionaryWord, lang
            };
            db.beginTransaction();
            try {
                // COLLATE NOCASE applies only to the dict_word comparison. dict_language must
                // still match exactly. Because the query is DISTINCT over all columns, rows that
                // differ only in case each come back.
                cursor = db.query(true, "TableDictionaryWords", null, "dict_word=? COLLATE NOCASE and dict_language=?", args, null, null, null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            if ( null != cursor ) {
                if (cursor.moveToFirst()) {
                    do {
                        // Each row overwrites the previous value, so the dict_json of the last
                        // matching row is returned. The result is null when nothing matches or the
                        // query fails.
                        singleJson = cursor.getString(cursor.getColumnIndex("dict_json"));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return singleJson;
    }

	/**
	 * Function to get the dictionary words of a language that start with the query from TableDictionaryWords
	 * 
	 * @param lang
	 * @param query
	 * @return
	 * 			Cursor over the matching words, their meanings and user-word flags, sorted by word
	 */
	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public Cursor getDictionaryFromTable(String lang,String query){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor myCursor = null;
		try {
			db.beginTransaction();	
			String[] args = {
				lang, query+"%"
			};
			
			String[] columns = new String[3];
			columns[0] = "dict_word";
			columns[1] = "dict_meaning";
			columns[2] = "dict_is_userword";
			// The cursor is returned open and the caller must close it. It is null if the query
			// threw an SQLException.
			myCursor = db.query(true,"TableDictionaryWords", columns, "dict_language=? and dict_word LIKE ?", args,null,null,"dict_word ASC",null);
			
			db.setTransactionSuccessful();
		} catch (SQLException sqle) {
		}finally{
			db.endTransaction();
		}
		return myCursor;
	}

	/**
	 * Function to get dictionary meaning of the word from TableDictionaryWords
	 * 
	 * @param dictionaryWord
	 * @param lang
	 * @return
	 * 			Return the dictionary meaning against the word
	 */
	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public String getDictionaryMeaningFromTable(String dictionaryWord, String lang){
		SQLiteDatabase db = this.getReadableDatabase();
        Cursor myCursor = null;
		String meaning = null;

		try {
			if(dictionaryWord == null)
			{
				return null;
			}
			String singleWord = "";
			
			if (dictionaryWord.length() > 1) {
				// The lookup below is case-sensitive, so the word is normalised to a capital first
				// letter and lower case for the rest, e.g. "hELLO" gives "Hello". Locale.US keeps
				// the case mapping independent of the device locale.
				singleWord = dictionaryWord.substring(0, 1).toUpperCase(Locale.US) + dictionaryWord.substring(1, dictionaryWord.length()).toLowerCase(Locale.US);
			} else {
				// A one-character word is just upper-cased, e.g. "a" gives "A". An empty string
				// stays empty.
				singleWord = dictionaryWord.toUpperCase(Locale.US);
			}
				String[] args = {
						singleWord, lang
				};
				String[] columns = new String[1];

				columns[0] = "dict_meaning";
				db.beginTransaction();

				try {
					myCursor = db.query(true,"TableDictionaryWords", columns, "dict_word=? and dict_language=?", args,null,null,null,null);

					db.setTransactionSuccessful();
				}catch(Exception e){		
					if(CAUtility.isDebugModeOn)
						e.printStackTrace();
				}finally{
					db.endTransaction();
				}

				if(null != myCursor ){
					if(myCursor.moveToFirst()){

						do {
						
							int ansIndex = myCursor.getColumnIndex("dict_meaning");
							// The loop keeps overwriting, so when several distinct meanings exist
							// the last row's meaning is returned.
							meaning =  myCursor.getString(ansIndex);						

						} while (myCursor.moveToNext());	
					}	
				}
				myCursor.close();
		
		} catch(Exception e){
			String errorMessage = e.getLocalizedMessage();
			if(errorMessage != null){
				// A missing table is created with the same five columns read elsewhere in this
				// class. localDictionaryService is then queued with an empty Intent. This call
				// still returns null.
				if(errorMessage.contains("no such table: TableDictionaryWords"))	{
	                db.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
	                Intent i = new Intent();
	                localDictionaryService.enqueueWork(context,i);
	            }
			}
		}
		return meaning;
	}

	/**
	 * Function to get dictionary meaning of the word from TableDictionaryWords,
	 * without opening a transaction
	 *
	 * @param dictionaryWord
	 * @param lang
	 * @param db database to use, or null to use the readable database
	 * @return
	 * 			Return the dictionary meaning against the word, takes the first meaning
	 */
	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public String getDictionaryMeaningFromTableWithoutLock(String dictionaryWord, String lang, SQLiteDatabase db){
		// The caller's database is used as given, with no transaction around the query. Unlike
		// getDictionaryMeaningFromTable, this takes the first matching row and does not query
		// DISTINCT.
		if(db == null) {
			db = this.getReadableDatabase();
		}
		String meaning = null;
		if (dictionaryWord == null) {
			return null;
		}
		String singleWord = "";

		if (dictionaryWord.length() > 1) {
			singleWord = dictionaryWord.substring(0, 1).toUpperCase(Locale.US) + dictionaryWord.substring(1, dictionaryWord.length()).toLowerCase(Locale.US);
		} else {
			singleWord = dictionaryWord.toUpperCase(Locale.US);
		}
		try {
			String[] args = {
					singleWord, lang
			};
			String[] columns = new String[1];

			columns[0] = "dict_meaning";

			Cursor myCursor = null;
			try {
				myCursor = db.query("TableDictionaryWords", columns, "dict_word=? and dict_language=?", args, null, null, null, null);
				if (myCursor.moveToFirst()) {
					int ansIndex = myCursor.getColumnIndex("dict_meaning");
					meaning = myCursor.getString(ansIndex);
				}
			} catch(Exception exc) {
				if (CAUtility.isDebugModeOn)
					exc.printStackTrace();
			} finally{
				myCursor.close();
			}
		} catch(Exception e){
			String errorMessage = e.getLocalizedMessage();
			if(errorMessage != null){
				// Same recovery as in getDictionaryMeaningFromTable: create the empty table and
				// queue localDictionaryService. The meaning stays null for this call.
				if(errorMessage.contains("no such table: TableDictionaryWords"))	{
					db.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
					Intent i = new Intent();
					localDictionaryService.enqueueWork(context,i);
				}
			}
		}
		return meaning;
	}

    /**
     * Function to get the dictionary words of a language that contain the search term from TableDictionaryWords
     *
     * @param lang
     * @param searchTerm
     * @return Cursor over the matching words, their meanings and user-word flags, sorted by word
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public Cursor getDictionarySearchListFromTable(String lang, String searchTerm) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor myCursor = null;
        try {
            db.beginTransaction();
            String[] args = {
                    lang, "%" + searchTerm + "%"
            };

            String[] columns = new String[3];
            columns[0] = "dict_word";
            columns[1] = "dict_meaning";
            columns[2] = "dict_is_userword";
            // The cursor is returned open for the caller to close. It is null if the query threw
            // an SQLException.
            myCursor = db.query(true, "TableDictionaryWords", columns, "dict_language=? and dict_word LIKE ?", args, null, null, "dict_word ASC", null);

            db.setTransactionSuccessful();
        }
        catch (SQLException sqle) {
        }
        finally {
            db.endTransaction();
        }
        return myCursor;
    }

	public int getDoublerBonusCountForData(String userId,
										   UserEarning.EarnedVia earnedVia, int referenceId,int nativeId,
										   int targetId,String mStringIdentifier)
	{
		SQLiteDatabase tableDB = this.getReadableDatabase();
		int count = 0;

		try{
			// The stringIdentifier column is tested with LIKE. The identifier is wrapped in % so
			// it matches anywhere in the value.
			String where = "userId"+"=?" + " and " + "earnedVia"+"=?" + " and " + "challengeNumber"+"=?" + " and " + "nativeLangId"+"=?" + " and " + "stringIdentifier"+" LIKE " + "?" + " and " + "learningLangId"+"=? ";
			String[] values = { userId,earnedVia.toString(),String.valueOf(referenceId),String.valueOf(nativeId),"%"+mStringIdentifier+"%",String.valueOf(targetId) };
			tableDB.beginTransaction(); // manually start it
			Cursor cursor = null;

			try
			{
				cursor = tableDB.query(true, "USER_EARNINGS", null, where, values, null, null, null, null);
				// The count is read while the transaction is still open. It counts distinct rows
				// only.
				count = cursor.getCount();
				tableDB.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				if(CAUtility.isDebugModeOn)e.printStackTrace();
			}
			finally
			{

				tableDB.endTransaction(); // this will throw exception if there
				// is no begin transaction before this
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}catch(Exception e){
			if(CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);

		}


		// Any failure leaves the count at 0.
		return count;
	}

	public JSONObject getForumQuestionAnswerInformation(String question_or_answer_id,String is_question_or_answer)
	{
		SQLiteDatabase tableDB = this.getReadableDatabase();
		JSONObject result = new JSONObject();
		Log.d("ForumIshaMain","The QAID is " + question_or_answer_id + "IsQuti " + is_question_or_answer);

		try{
			String where = "question_or_answer_id" + "=?" + " and " + "is_question_or_answer" + "=?";

			String[] values = { question_or_answer_id, is_question_or_answer };
			String[] selectCol = { "is_upvoted",
					"is_downvoted"};
			tableDB.beginTransaction(); // manually start it
			Cursor cursor = null;

			try
			{
				cursor = tableDB.query("TableForumDetails",selectCol, where, values, null, null, null);
				tableDB.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				if(CAUtility.isDebugModeOn)e.printStackTrace();
			}
			finally
			{

				tableDB.endTransaction(); // this will throw exception if there
				// is no begin transaction before this
			}
			Log.d("ForumIshaMain","Before cursor.moveForst");
			if (cursor != null && cursor.moveToFirst())
			{
				Log.d("ForumIshaMain","Inside cursor.moveForst");
				// Every row writes the same two keys, so only the last matching row's votes
				// remain. If no row matches, the result is an empty object.
				do
				{
					try
					{
						result.put("isUpVoted", cursor.getInt(cursor.getColumnIndex("is_upvoted")));
						result.put("isDownVoted", cursor.getInt(cursor.getColumnIndex("is_downvoted")));


					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d("ForumIshaMain","The row is " + result);
				} while (cursor.moveToNext());

			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public int getHomeWorkBonusUserEarning(String userId, Calendar today,int nativeLangId, int targetId)
	{
		SQLiteDatabase tableDB = this.getReadableDatabase();
		int totalBonus = 0;

		try
		{

			// The date string is taken before the calendar is cut to midnight. The caller's
			// Calendar is changed in place by the set calls below.
			String todayString = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(today.getTime());

			// Set Calendar to 00:00
			today.set(Calendar.HOUR_OF_DAY, 00);
			today.set(Calendar.MINUTE, 00);
			today.set(Calendar.SECOND, 00);
			today.set(Calendar.MILLISECOND, 00);

			Log.i("HWBONUSCOINS", "input: "+userId+"; "+todayString+"; "+nativeLangId+"; "+targetId);

			// There are 14 earnedVia placeholders that must stay matched one-to-one with the 14
			// bonus values after the first four arguments. Adding a bonus type means adding both.
			String where = "userId"+"=?" + " and stringIdentifier=?" + " and nativeLangId=?" + " and " +
					"learningLangId"+"=? and " +
					"("+"earnedVia"+"=?" + " or " +"earnedVia"+"=?"
					+ " or " +"earnedVia"+"=?" + " or " +"earnedVia"+"=?"
					+ " or " +"earnedVia"+"=?" + " or " +"earnedVia"+"=?"
					+ " or " +"earnedVia"+"=?" + " or " +"earnedVia"+"=?"
					+ " or " +"earnedVia"+"=?" + " or " +"earnedVia"+"=?"
					+ " or " +"earnedVia"+"=?" + " or " +"earnedVia"+"=?"
					+ " or " +"earnedVia"+"=?" + " or " +"earnedVia"+"=?"
					+ " )";
			String[] values = { userId, todayString, String.valueOf(nativeLangId), String.valueOf(targetId),
								UserEarning.EarnedVia.LEARN_LESSON_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_SANGRIA_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_CONVERSATION_BONUS.toString(),
								UserEarning.EarnedVia.ARTICLE_READING_BONUS.toString(),
								UserEarning.EarnedVia.VIDEO_LEARNING_BONUS.toString(),
								UserEarning.EarnedVia.AUDIO_LEARNING_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_FLIP_GAME_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_BONUS.toString(),
								UserEarning.EarnedVia.DESCRIPTION_GAME_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_TRIVIA_GAME_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_DUBBING_GAME_BONUS.toString(),
								};

			tableDB.beginTransaction(); // manually start it
			Cursor cursor = null;

			try
			{
				String[] selectCol = null;
				cursor = tableDB.query("USER_EARNINGS", selectCol, where, values, null, null, null, null);
				tableDB.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				if(CAUtility.isDebugModeOn)e.printStackTrace();
			}
			finally
			{

				tableDB.endTransaction(); // this will throw exception if there
				// is no begin transaction before this
			}

			if (cursor != null && cursor.moveToFirst())
			{
				int coinsCount = 0;
				do
				{
					coinsCount = cursor.getInt(cursor.getColumnIndex("coinsCount"));
					Log.i("HWBONUSCOINS", "output3: "+coinsCount+"; "+cursor.getString(cursor.getColumnIndex("earnedVia"))+"; "+cursor.getString(cursor.getColumnIndex("stringIdentifier")));
					// The total is the sum over all matching rows. It stays 0 when nothing matches
					// or the query fails.
					totalBonus = totalBonus + coinsCount;
				} while (cursor.moveToNext());
			}

			cursor.close();
		}
		catch (Exception e)
		{

			if(CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
		}

		return totalBonus;
	}

	public int getHomeworkTaskCompletionCountForLevel(int taskType, int referenceId)
	{

		Log.d("MAxCount"," taskType is " + taskType + " ; "+referenceId);
		int count = 0;
		SQLiteDatabase tableDB = this.getReadableDatabase();
		try
		{

			tableDB.beginTransaction(); // manually start it

			// LEARN_LESSON is the fallback for any taskType not listed. Both 8 and 37 map to
			// VIDEO_LEARNING.
			Enum earnedVia = UserEarning.EarnedVia.LEARN_LESSON;
			if(taskType == 1)
				earnedVia = UserEarning.EarnedVia.PRACTICE_SANGRIA;
			else if(taskType == 2)
				earnedVia = UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE;
			else if(taskType == 3)
				earnedVia = UserEarning.EarnedVia.PRACTICE_CONVERSATION;
			else if(taskType == 4)
				earnedVia = UserEarning.EarnedVia.ARTICLE_READING;
			else if(taskType == 8 || taskType == 37)
				earnedVia = UserEarning.EarnedVia.VIDEO_LEARNING;
			else if(taskType == 9)
				earnedVia = UserEarning.EarnedVia.AUDIO_LEARNING;
			else if(taskType == 10)
				earnedVia = UserEarning.EarnedVia.PRACTICE_FLIP_GAME;
			else if(taskType == 13)
				earnedVia = UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME;
			else if(taskType == 22)
				earnedVia = UserEarning.EarnedVia.PRACTICE_FAST_READING;
			else if(taskType == 36)
				earnedVia = UserEarning.EarnedVia.PRACTICE_TRIVIA_GAME;
			else if(taskType == 23)
				earnedVia = UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME;
			else if(taskType == 38)
				earnedVia = UserEarning.EarnedVia.PRACTICE_DUBBING_GAME;
			else if(taskType == 40)
				earnedVia = UserEarning.EarnedVia.PRACTICE_WORD_MEME_GAME;
			else if(taskType == 43)
				earnedVia = UserEarning.EarnedVia.PRACTICE_CONVERSATION_ADVANCED_CHAT;

			Log.d("MAxCount","earnedVia is " + earnedVia.toString());

			String where = "challengeNumber"+"=?" + " and " + "earnedVia"+"=?";
			String[] values = { String.valueOf(referenceId),earnedVia.toString()};
			// This is a distinct query, so identical rows count once. Only SQLite exceptions are
			// caught; anything else propagates after finally has ended the transaction.
			Cursor cursor = tableDB.query(true, "USER_EARNINGS", null, where, values, null, null, null, null);
			count =  cursor.getCount();
			cursor.close();

			tableDB.setTransactionSuccessful();

		}
		catch (SQLiteCantOpenDatabaseException e)
		{
			if(CAUtility.isDebugModeOn) e.printStackTrace();
		}
		catch (SQLiteException e)
		{

			if(CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);

		}
		finally
		{
			tableDB.endTransaction();
		}

		Log.d("MAxCount","Count is " + count);
		return count;
	}

	public HashMap<String,String> getImagesForDownload(String language)
	{
		HashMap<String,String> urlMap = new HashMap<String,String>();
		try
		{
			SQLiteDatabase tableDB = this.getReadableDatabase();
			// Only rows with status "0" and priority 0 for the given language are collected.
			String[] values = {language,"0", String.valueOf(0)};
			Cursor cursor = tableDB.query("TablethematicOfflineNotification", null, "notificationLanguage=? and notificationStatus=? and thematicNotificationPriority=?", values, null, null, null);
			if (cursor.moveToFirst())
			{
				do
				{
					String resultUrl = cursor.getString(cursor.getColumnIndex("notificationImageName"));
					// The map is keyed by notification id, so a repeated id keeps the image name
					// from the last row read.
					urlMap.put(cursor.getString(cursor.getColumnIndex("thematicNotificationId")), resultUrl);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch (SQLiteException e)
		{
			if(CAUtility.isDebugModeOn) e.printStackTrace();
		}
		catch (Exception e)
		{
			if(CAUtility.isDebugModeOn) e.printStackTrace();
		}
		return urlMap;
	}

	public JSONArray getLeaderBoardData(){
		JSONArray result = new JSONArray();
		SQLiteDatabase tableDB = this.getReadableDatabase();
		try
		{
			tableDB.beginTransaction(); // manually start it

			Cursor cursor = null;

			try
			{
				cursor = tableDB.query(true, "TableB2BLeaderBoard", null, null, null, null,null,null,null);
				tableDB.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				if(CAUtility.isDebugModeOn)e.printStackTrace();
			}
			finally
			{

				tableDB.endTransaction(); // this will throw exception if there
				// is no begin transaction before this
			}
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					// Rows are added in cursor order with no ORDER BY. If a put fails, the partly
					// filled profile is still added.
					JSONObject userProfile = new JSONObject();
					try
					{
						userProfile.put("coins", cursor.getInt(cursor.getColumnIndex("b2bUserCoins")));
						userProfile.put("rank", cursor.getInt(cursor.getColumnIndex("b2bUserRank")));
						userProfile.put("name", cursor.getString(cursor.getColumnIndex("b2bUserName")));
						userProfile.put("initial_avatar", cursor.getString(cursor.getColumnIndex("b2bUserAvatarName")));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					result.put(userProfile);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public String getLessonDataFromJSONFile()
	{
		// The languages come from defaults, not from parameters, so this method reflects the
		// current defaults at call time.
		String result = fetchDataLocally.getLocalLessonData(context,defaults.fromLanguage,defaults.toLanguage);
		return result;
	}

	public ArrayList<LevelContent> getLevelContents(int level, int toLanguage) throws JSONException
	{
		ArrayList<LevelContent> result = new ArrayList<>();
		Log.d("Snippetsss","getLevelCOntents ");
		JSONObject conversationJSON = getLocalConversationObject(toLanguage);
		JSONArray conversationJSONArray;
		// Without a "data" array the lookup below finds nothing, and conversationContent stays
		// null for every lesson.
		if(conversationJSON.has("data")){
			conversationJSONArray = conversationJSON.getJSONArray("data");
		}
		else{
			conversationJSONArray = new JSONArray();
		}
		SQLiteDatabase db = this.getReadableDatabase();

		try
		{
			SQLiteDatabase DB = db;
			ArrayList<Lesson> allLessons;
			if (CAAdvancedCourses.isAdvanceCourse(toLanguage))
			{
				allLessons = Lesson.get(CAAdvancedCourses.getCourseId(toLanguage), toLanguage);
			}
			else
			{
				allLessons = Lesson.get(level, toLanguage);
			}
			Log.d("Snippetsss","Sizeee is " + allLessons.size());
			for (int lessonsIndex = 0; lessonsIndex < allLessons.size(); lessonsIndex++)
			{
				Lesson lesson = allLessons.get(lessonsIndex);
				SangriaContent sangriaContent = SangriaContent.get(lesson.getLessonNumber(), toLanguage, DB);
				JSONObject conversationContent = null;

				TacoContent corporaContent = null;
				if (toLanguage == 0 || CAAdvancedCourses.isAdvanceCourse(toLanguage))
				{
					// The lesson number passed here is 1-based. A positive result selects a
					// conversation from the "data" array by its "Level" value; otherwise Taco
					// content is loaded instead. This means a lesson never gets both.
					int level1 = CAUtility.lessonConversationGameMapping(lessonsIndex + 1, toLanguage);
					if (level1 > 0)
					{
						// Content for Conversation Game.
						for (int conversationJSONIndex = 0; conversationJSONIndex < conversationJSONArray.length(); conversationJSONIndex++)
						{
							JSONObject topLevelData = conversationJSONArray.getJSONObject(conversationJSONIndex);
							if (level1 == topLevelData.getInt("Level"))
							{
								conversationContent = topLevelData;
								break;
							}
						}

					}
					else
					{
						corporaContent = TacoContent.get(lesson.getLessonNumber(), toLanguage, DB);
						if(corporaContent != null){
							JSONObject contentJSON = new JSONObject(corporaContent.getContent());
							if(contentJSON.has("SpellathonWords")){
								// Accept size up to 14 chars
								String spellathonWordsNaming = contentJSON.getString("SpellathonWords");
								StringBuilder spellathonWordBuilder = new StringBuilder();
								String[] spellathonWords = spellathonWordsNaming.split("\\^");
								// Entries come in word^value pairs, so the loop walks pairs and
								// drops any odd trailing entry. A word is kept only when its
								// trimmed length is at most 14, it has at most 10 non-space
								// characters and it has at most 10 spaces. For example, "ice
								// cream" is 9 long with 8 non-space characters, so it is kept.
								for(int i = 0 ; i < spellathonWords.length/2; i++){
									int loc = i * 2;
									int wordLenth = spellathonWords[loc].trim().length();
									int wordWithoutSpace = spellathonWords[loc].trim().replaceAll("[ ]","").length();
									if(wordLenth > 14 || wordWithoutSpace > 10 || wordLenth - wordWithoutSpace > 10){
										continue;
									}
									// The kept pairs are rejoined with "^" so the field keeps the
									// same word^value^word^value layout it was read in.
									if(spellathonWordBuilder.length() != 0){
										spellathonWordBuilder.append("^");
									}
									spellathonWordBuilder.append(spellathonWords[loc]);
									spellathonWordBuilder.append("^");
									spellathonWordBuilder.append(spellathonWords[loc + 1]);
								}
								contentJSON.put("SpellathonWords", spellathonWordBuilder.toString());
								corporaContent.setContent(contentJSON.toString());
							}
						}
					}
				}
				else if (conversationJSON.has(String.valueOf(lessonsIndex + 1)))
				{
					// For other languages the conversation object is keyed by the 1-based lesson
					// number as a string.
					conversationContent = conversationJSON.getJSONObject(String.valueOf(lessonsIndex + 1));
					Log.d("NewConvProb","c is " + conversationContent);
				}
				LevelContent levelContent = new LevelContent(lesson, sangriaContent, corporaContent, conversationContent);

				// Lessons are added in order, so this index always equals the current size and the
				// call acts as an append.
				result.add(lessonsIndex, levelContent);

			}
			ArrayList<Snippet> snippetsList = Snippet.list(DB,level,toLanguage);
			for(int i = 0 ; i < snippetsList.size(); i++)
			{
				Snippet snippet = snippetsList.get(i);
				int position = snippet.position;
				// Each snippet already inserted shifts later positions by one, so position + i
				// keeps the original spacing. For example, snippets at positions 2 and 5 land at
				// indexes 2 and 6. A position of Integer.MAX_VALUE, or one past the current end,
				// appends instead; the <= check still allows inserting exactly at the end.
				if(position != Integer.MAX_VALUE && (position + i) <= result.size())
					result.add(position + i, new LevelContent(snippet));
				else
					result.add(new LevelContent(snippet));
			}

		}
		catch (Exception e)
		{
			// Any failure returns the lessons and snippets collected so far, not an empty list.
			if(CAUtility.isDebugModeOn)e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the user's earnings from the local database, grouped by level
	 * (keyed by challenge number - 1).
	 */
	public SparseArray<UserEarning[]> getLevelEarnings(String userIdentifier, int nativeLangId, int learningLangId, int stringIdentifier, SparseArray<ArrayList<LevelTask>> earningTypes){
			SparseArray<UserEarning[]> userEarnings = new SparseArray<>();
			SQLiteDatabase db;
			db = this.getReadableDatabase();

			try{
				int nativeLanguage = nativeLangId;
				int learningLanguage = learningLangId;

				// An advanced course supplies its own language pair, so the passed native and
				// learning ids are replaced by the course's ids before they are bound.
				boolean isAdvancedCourse = CAAdvancedCourses.isAdvanceCourse(stringIdentifier);
				if(isAdvancedCourse){
					int course = CAAdvancedCourses.getCourseId(stringIdentifier);
					nativeLanguage = CAAdvancedCourses.getFromLanguageId(course);
					learningLanguage = CAAdvancedCourses.getToLanguageId(course);
				}

				//Earning Types
				UserEarning.EarnedVia lessonEarningType = UserEarning.EarnedVia.LEARN_LESSON;
				// A non-zero stringIdentifier outside an advanced course selects the B2B earning
				// type; advanced courses keep the plain lesson, sangria, jumble bee and
				// conversation types.
				if(stringIdentifier != 0 && !isAdvancedCourse){
					lessonEarningType = UserEarning.EarnedVia.LEARN_LESSON_B2B;
				}
				UserEarning.EarnedVia practiceSangriaEarningType = UserEarning.EarnedVia.PRACTICE_SANGRIA;
				if(stringIdentifier != 0 && !isAdvancedCourse){
					practiceSangriaEarningType = UserEarning.EarnedVia.PRACTICE_SANGRIA_B2B;
				}
				UserEarning.EarnedVia jumbleBeeEarningType = UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE;
				if(stringIdentifier != 0 && !isAdvancedCourse){
					jumbleBeeEarningType = UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_B2B;
				}
				UserEarning.EarnedVia conversationEarningType = UserEarning.EarnedVia.PRACTICE_CONVERSATION;
				if(stringIdentifier != 0 && !isAdvancedCourse){
					conversationEarningType = UserEarning.EarnedVia.PRACTICE_CONVERSATION_UNLIMITED_PREMIUM;
				}
				UserEarning.EarnedVia videoEarningType = UserEarning.EarnedVia.VIDEO_LEARNING_NORMAL_LEVEL;
				if(stringIdentifier != 0 && !isAdvancedCourse){
					videoEarningType = UserEarning.EarnedVia.VIDEO_LEARNING_B2B;
				}else if(stringIdentifier != 0 && isAdvancedCourse){
					videoEarningType = UserEarning.EarnedVia.VIDEO_LEARNING;
				}
				UserEarning.EarnedVia audioEarningType = UserEarning.EarnedVia.AUDIO_LEARNING_NORMAL_LEVEL;
				if(stringIdentifier != 0 && !isAdvancedCourse){
					audioEarningType = UserEarning.EarnedVia.AUDIO_LEARNING_B2B;
				}else if(stringIdentifier != 0 && isAdvancedCourse){
					audioEarningType = UserEarning.EarnedVia.AUDIO_LEARNING;
				}
				UserEarning.EarnedVia articleEarningType = UserEarning.EarnedVia.ARTICLE_READING_NORMAL_LEVEL;
				if(stringIdentifier != 0 && !isAdvancedCourse){
					articleEarningType = UserEarning.EarnedVia.ARTICLE_READING_B2B;
				}else if(stringIdentifier != 0 && isAdvancedCourse){
					articleEarningType = UserEarning.EarnedVia.ARTICLE_READING;
				}
				UserEarning.EarnedVia flipGameEarningType = UserEarning.EarnedVia.PRACTICE_FLIP_GAME_NORMAL_LEVEL;
				// Flip, succinct and pronunciation use the B2B type whenever stringIdentifier is
				// non-zero, advanced course or not.
				if(stringIdentifier != 0){
					flipGameEarningType = UserEarning.EarnedVia.PRACTICE_FLIP_GAME_B2B;
				}
				UserEarning.EarnedVia succinctGameEarningType = UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_NORMAL_LEVEL;
				if(stringIdentifier != 0){
					succinctGameEarningType = UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_B2B;
				}
				UserEarning.EarnedVia pronunciationGameEarningType = UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME;
				if(stringIdentifier != 0){
					pronunciationGameEarningType = UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_B2B;
				}

				//Set Earnings From Local DB
				String where;
				// Bind order must follow the placeholders in the where clause: userId, the ten
				// earnedVia values, then stringIdentifier when non-zero, then native and learning
				// language. That gives 13 values without stringIdentifier and 14 with it.
				String userId [] = { userIdentifier, lessonEarningType.toString(), jumbleBeeEarningType.toString(), practiceSangriaEarningType.toString(), conversationEarningType.toString(), audioEarningType.toString(), flipGameEarningType.toString(), succinctGameEarningType.toString(), pronunciationGameEarningType.toString(), articleEarningType.toString(), videoEarningType.toString(),
						"" + nativeLanguage, "" + learningLanguage };
				if(stringIdentifier != 0){
					userId = new String []{ userIdentifier, lessonEarningType.toString(), jumbleBeeEarningType.toString(), practiceSangriaEarningType.toString(), conversationEarningType.toString(), audioEarningType.toString(), flipGameEarningType.toString(), succinctGameEarningType.toString(), pronunciationGameEarningType.toString(), articleEarningType.toString(), videoEarningType.toString(),
							String.valueOf(stringIdentifier), "" + nativeLanguage, "" + learningLanguage };
					where = "userId=? and (earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=?) and stringIdentifier=? and nativeLangId=? and learningLangId=? and challengeNumber>0";
				} else {
					where = "userId=? and (earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=?) and nativeLangId=? and learningLangId=? and challengeNumber>0";
				}

				// Only the query runs inside the transaction. If it throws, the error is swallowed
				// and cursor stays null, so no rows are read.
				db.beginTransaction();
				Cursor cursor = null;
				try {
					cursor = db.query("USER_EARNINGS", null,
							where ,
							userId, null, null, "challengeNumber asc", null);
					db.setTransactionSuccessful();
				} catch(Exception e) {
					if(CAUtility.isDebugModeOn) {
						e.printStackTrace();
					}
				} finally {
					db.endTransaction();
				}
				// Rows arrive in ascending challengeNumber order, so each level's array is filled
				// one row at a time.
				if(cursor != null && cursor.moveToFirst()){
					do {
						int challengeNumber = cursor.getInt(cursor.getColumnIndex("challengeNumber"));
						// A do-while continue jumps to moveToNext, so rows whose challenge has no
						// entry in earningTypes are skipped.
						ArrayList<LevelTask> levelTasks = earningTypes.get(challengeNumber);
						if (levelTasks == null) {
							continue;
						}

						// Levels are stored zero-based, challenge numbers start at 1
						UserEarning[] challengeEarnings = userEarnings.get(challengeNumber - 1);
						if(challengeEarnings == null){
							// With a stringIdentifier there is one slot per level task, in task
							// order. Otherwise there are always three slots: 0 lesson, 1 sangria,
							// 2 every other type.
							challengeEarnings = new UserEarning [stringIdentifier != 0 ? levelTasks.size() : 3];
						} else {
							challengeEarnings = userEarnings.get(challengeNumber - 1);
						}

						// valueOf throws for an earnedVia text with no matching constant. The
						// outer catch then stops the loop, and the levels collected so far are
						// still returned.
						UserEarning.EarnedVia earnedVia = UserEarning.EarnedVia.valueOf(cursor.getString(cursor.getColumnIndex("earnedVia")));

						UserEarning userEaring = new UserEarning();
						userEaring.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
						userEaring.setEarnedVia(earnedVia);
						userEaring.setChallengeNumber(challengeNumber);
						userEaring.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
						userEaring.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
						userEaring.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
						userEaring.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
						userEaring.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
						userEaring.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));

						if(stringIdentifier != 0){
							for(int i = 0; i < levelTasks.size(); i++){
								LevelTask levelTask = levelTasks.get(i);
								// Every task whose type matches gets the same UserEarning, so two
								// tasks of one type share one row. A later row of the same type
								// overwrites an earlier one.
								if(
									(earnedVia == lessonEarningType && levelTask.type.equals("lesson"))
										|| (earnedVia == practiceSangriaEarningType && levelTask.type.equals("sangria"))
										|| (earnedVia == jumbleBeeEarningType && levelTask.type.equals("jumblebee"))
										|| (earnedVia == conversationEarningType && levelTask.type.equals("conversation"))
										|| (earnedVia == videoEarningType && levelTask.type.equals("video"))
										|| (earnedVia == audioEarningType && levelTask.type.equals("audio"))
										|| (earnedVia == flipGameEarningType && levelTask.type.equals("flip"))
										|| (earnedVia == succinctGameEarningType && levelTask.type.equals("succint"))
										|| (earnedVia == pronunciationGameEarningType && levelTask.type.equals("pronunciation"))
										|| (earnedVia == articleEarningType && levelTask.type.equals("article"))
										){
									Log.d("UCER", "userEaring is " + userEaring.toString());
									challengeEarnings[i] = userEaring;
								}
							}
						} else {
							// stringIdentifier is 0 here, so lessonEarningType is LEARN_LESSON and
							// the sangria type is always PRACTICE_SANGRIA.
							if(earnedVia == lessonEarningType){
								challengeEarnings[0] = userEaring;
							} else if(earnedVia == UserEarning.EarnedVia.PRACTICE_SANGRIA){
								challengeEarnings[1] = userEaring;
							} else {
								// All remaining types share slot 2, so the last such row read for
								// a challenge is the one kept.
								challengeEarnings[2] = userEaring;
							}
						}
						// Challenge 1 is stored under key 0, challenge 5 under key 4.
						userEarnings.put(challengeNumber - 1, challengeEarnings);
					} while(cursor.moveToNext());
				}
				cursor.close();
			}catch (Exception e) {
				if(CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(e);
			}

			// The map may be empty or partly filled; any error while reading leaves what was
			// collected before it.
			return userEarnings;
	}

	/**
	 * Reads the locally stored adjective game data
	 * @return  adjective game data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalAdjectiveGameObject(){
		JSONObject adjectiveObject = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalAdjectiveGameData(context, defaults.fromLanguage, defaults.toLanguage);
			adjectiveObject = new JSONObject(temp1);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}catch (Exception ex){
			if(CAUtility.isDebugModeOn) {
				ex.printStackTrace();
			}
		}
		return adjectiveObject;
	}

	/**
	 * Reads the locally stored adjective game data for one level
	 * @param level
	 * @return  JSONObject adjective game obj for the selected level
	 */
	public JSONObject getLocalAdjectiveGameObjectByLevel(Integer level){
		JSONObject adjectiveObject = new JSONObject();
		JSONObject obj_bycategory =new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalAdjectiveGameData(context, defaults.fromLanguage, defaults.toLanguage);
			obj_bycategory = new JSONObject(temp1);

			JSONArray jsonarray = obj_bycategory.getJSONArray("data");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				// Each entry needs a "Level" string. An entry without one throws and ends the
				// search, returning the empty object or the last match found before it. The
				// comparison is textual: level 3 matches "3" but not "03".
				String objLevel = jsonobject.getString("Level");
				// The loop has no break, so when several entries share a level the last one wins.
				if(objLevel.equalsIgnoreCase(level.toString())){
					adjectiveObject = jsonobject;
				}
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}catch (Exception ex){
			if(CAUtility.isDebugModeOn) {
				ex.printStackTrace();
			}
		}
		return adjectiveObject;
	}

	/**
	 * Reads the locally stored conversation list data
	 * @return  conversation list data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalConversationListObject(){
		Log.d("ConvBackTrack", "1");
		JSONObject flipObject = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalConversationListData(context, defaults.fromLanguage, defaults.toLanguage);
			Log.d("ConvBackTrack", "2: " + temp1);
			// When no text is stored, the empty object is returned.
			if(temp1 != null) {
				flipObject = new JSONObject(temp1);
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		Log.d("ConvBackTrack", "3: " + flipObject);
		return flipObject;
	}

	/**
	 * Reads conversation data: for a non-zero level from CAUtility, else the locally stored data
	 * @return  conversation data as JSONObject
	 */
	public JSONObject getLocalConversationObject(Integer level){
		Log.d("ConvBackTrack", "5");
		JSONObject flipObject = new JSONObject();
		try {
			String temp1;
			// Any non-zero level goes through CAUtility and ignores the local data. A null level
			// fails unboxing here and ends with the empty object.
			if(level != 0){
				flipObject = CAUtility.getConversations(context, level, defaults.fromLanguage, defaults.toLanguage);
				Log.d("ConvContent", "mainObj is " + flipObject);
			} else {
				temp1 = fetchDataLocally.getLocalConversationData(context, defaults.fromLanguage, defaults.toLanguage);
				Log.d("ConvBackTrack", "6: " + temp1);
				if(temp1 != null) {
					flipObject = new JSONObject(temp1);
				}
			}
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		Log.d("ConvBackTrack", "mainObj is " + flipObject);
		return flipObject;
	}

	/**
	 * Reads the locally stored conversation data for one level
	 * @param level - level for which data is to be read
	 * @return  conversation data of the selected level, with the isOfflineConversation flag
	 */
	public JSONObject getLocalConversationObjectByLevel(Integer level){
		JSONObject flipObject = new JSONObject();
		JSONObject obj_bycategory =new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalConversationData(context, defaults.fromLanguage, defaults.toLanguage);
			if(temp1 != null) {
				obj_bycategory = new JSONObject(temp1);
				// If the isOfflineConversation flag is missing, getBoolean throws and the method
				// returns the empty object.
				boolean isOfflineConversation = obj_bycategory.getBoolean("isOfflineConversation");
				JSONArray jsonarray = obj_bycategory.getJSONArray("data");
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					String objLevel = jsonobject.getString("Level");
					if (objLevel.equalsIgnoreCase(level.toString())) {
						flipObject = jsonobject;
					}
				}
				// The flag is added even when no level matched. The result is then an object
				// holding only isOfflineConversation.
				flipObject.put("isOfflineConversation", isOfflineConversation);
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return flipObject;
	}

	/**
	 * Reads the locally stored Fast Reading game data
	 * @return  Fast Reading game data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalFastReadingObject(){
		JSONObject flipObject = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalFastReadingData(context, defaults.fromLanguage, defaults.toLanguage);
			flipObject = new JSONObject(temp1);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return flipObject;
	}

	/**
	 * Reads the locally stored Fast Reading data for one level
	 * @return  fastReading data of the selected level as JSONObject
	 */
	public JSONObject getLocalFastReadingObjectByLevel(Integer level){
		JSONObject frObj = new JSONObject();
		JSONObject obj_bycategory =new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalFastReadingData(context, defaults.fromLanguage, defaults.toLanguage);
			obj_bycategory = new JSONObject(temp1);

			JSONArray jsonarray = obj_bycategory.getJSONArray("data");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String objLevel = jsonobject.getString("Level");
				if(objLevel.equalsIgnoreCase(level.toString())){
					frObj = jsonobject;
				}
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return frObj;

    }

	/**
	 * Reads the locally stored flip game data
	 * @return  flip game data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalFlipGameObject(){
		JSONObject flipObject = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalFlipGameData(context, defaults.fromLanguage, defaults.toLanguage);
			flipObject = new JSONObject(temp1);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return flipObject;
	}

	/**
	 * Reads the locally stored flip game data for one level
	 * @param level - level for which data is to be read
	 * @return  flip game data of the selected level as JSONObject
	 */
	public JSONObject getLocalFlipGameObjectByLevel(Integer level){
		JSONObject flipObject = new JSONObject();
		JSONObject obj_bycategory =new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalFlipGameData(context, defaults.fromLanguage, defaults.toLanguage);
			obj_bycategory = new JSONObject(temp1);
			JSONArray jsonarray = obj_bycategory.getJSONArray("data");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String objLevel = jsonobject.getString("Level");
				if(objLevel.equalsIgnoreCase(level.toString())){
					flipObject = jsonobject;
				}
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return flipObject;
	}

	/**
	 * Used to fetch the local Sangria data
	 * @return - returns the Sangria data as JSONObject, or null if none is stored
	 */
	public JSONObject getLocalLessonSangriaData(Integer userId, int levelNumber){
		JSONObject sangriaObject = null;
		try {
			SangriaContent content = SangriaContent.get(userId, levelNumber, null);
			if(content != null) {
				// The stored content is parsed on each call. Content that is not valid JSON is
				// caught below and gives null, the same as no content.
				return new JSONObject(content.getContent());
			}
		}catch (Exception e){
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return sangriaObject;
	}

	/**
	 * Used to fetch the local Sangria data using the given database without locking
	 * @return - returns the Sangria data as JSONObject, or null if none is stored
	 */
	public JSONObject getLocalLessonSangriaDataWithoutLock(int userId, int levelNumber, SQLiteDatabase db){
		JSONObject sangriaObject = null;
		try {
			// Reads through the database the caller passes in rather than opening one.
			SangriaContent content = SangriaContent.getWithoutLock(userId, levelNumber, db);
			if(content != null) {
				return new JSONObject(content.getContent());
			}
		}catch (Exception e){
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return sangriaObject;
	}

	/**
	 * Used to fetch the local Taco Game data
	 * @return - returns the Taco data as JSONObject, or null if none is stored
	 */
	public JSONObject getLocalLessonTacoObject(Integer userId, int levelNumber){
		JSONObject tacoObj = null;
		try {
			// A null userId fails at intValue, is caught, and gives null.
			TacoContent content = TacoContent.get(userId.intValue(), levelNumber, null);
			if(content != null) {
				return new JSONObject(content.getContent());
			}
		}catch (Exception e){
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return tacoObj;
	}

	/**
	 * Reads the locally stored precision game data
	 * @return  precision game data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalPrecisionGameObject(){
		JSONObject precisionObj = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalPrecisionGameData(context, defaults.fromLanguage, defaults.toLanguage);
			precisionObj = new JSONObject(temp1);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return precisionObj;
	}

	/**
	 * Reads the locally stored precision game data for one level
	 * @param level
	 * @return  precision game data of the selected level as JSONObject
	 */
	public JSONObject getLocalPrecisionGameObjectByLevel(Integer level){
		JSONObject precisionObj = new JSONObject();
		JSONObject obj_bycategory =new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalPrecisionGameData(context, defaults.fromLanguage, defaults.toLanguage);
			obj_bycategory = new JSONObject(temp1);
			JSONArray jsonarray = obj_bycategory.getJSONArray("data");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String objLevel = jsonobject.getString("Level");
				if(objLevel.equalsIgnoreCase(level.toString())){
					precisionObj = jsonobject;
				}
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return precisionObj;
	}

	/**
	 * Reads the locally stored ReadingComprehension data
	 * @return  ReadingComprehension data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalReadingComprehensionObject(){
		JSONObject readingCompObj = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalReadingComprehensionData(context, defaults.fromLanguage, defaults.toLanguage);
			readingCompObj = new JSONObject(temp1);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return readingCompObj;
	}

	/**
	 * Reads the locally stored ReadingComprehension data for one level
	 * @return  ReadingComprehension data of the selected level as JSONObject
	 */
	public JSONObject getLocalReadingComprehensionObjectByLevel(Integer level){
		JSONObject readingCompObj = new JSONObject();
		JSONObject obj_bybenchmark =new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalReadingComprehensionData(context, defaults.fromLanguage, defaults.toLanguage);
			obj_bybenchmark = new JSONObject(temp1);
			JSONArray jsonarray = obj_bybenchmark.getJSONArray("data");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);

				String objLevel = jsonobject.getString("Level");
				if(objLevel.equalsIgnoreCase(level.toString())){
					readingCompObj = jsonobject;
				}
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return readingCompObj;
	}

	/**
	 * Reads the locally stored retentionListening data
	 * @return  retentionListening data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalRetentionListeningObject(){
		JSONObject retentionObj = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalRetentionListeningData(context, defaults.fromLanguage, defaults.toLanguage);
			retentionObj = new JSONObject(temp1);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return retentionObj;
	}

	/**
	 * Reads the locally stored retentionListening data for one level
	 * @param level
	 * @return  retentionListening data of the selected level as JSONObject
	 */
	public JSONObject getLocalRetentionListeningObjectByLevel(Integer level){
		JSONObject retentionObj = new JSONObject();
		JSONObject obj_bycategory =new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalRetentionListeningData(context, defaults.fromLanguage, defaults.toLanguage);
			obj_bycategory = new JSONObject(temp1);
			JSONArray jsonarray = obj_bycategory.getJSONArray("data");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String objLevel = jsonobject.getString("Level");
				if(objLevel.equalsIgnoreCase(level.toString())){
					retentionObj = jsonobject;
				}
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return retentionObj;
	}

	/**
	 * Reads the locally stored succinct game data
	 * @return  succinct game data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalSuccinctGameObject(){
		JSONObject flipObject = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalSuccinctGameData(context, defaults.fromLanguage, defaults.toLanguage);
			flipObject = new JSONObject(temp1);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return flipObject;
	}

    /**
     * Returns the local succinct game with the given level
     */
    public JSONObject getLocalSuccinctGameObjectByLevel(Integer level) {
        JSONObject jsonObject = new JSONObject();
        JSONObject dataObject = new JSONObject();

        try {
            // Only JSONException is caught, so fetchDataLocally and defaults must be set before
            // this is called.
            JSONObject localJsonObject = new JSONObject(fetchDataLocally.getLocalSuccinctGameData(context, defaults.fromLanguage, defaults.toLanguage));
            JSONArray dataArray = localJsonObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObj = dataArray.getJSONObject(i);
                // Level is compared as text ignoring case, so level must not be null. There is no
                // break, so the last matching entry wins. An empty object comes back when nothing
                // matches or the data cannot be parsed.
                if (dataObj.getString("Level").equalsIgnoreCase(level.toString())) {
                    jsonObject = dataArray.getJSONObject(i);
                }
            }
        } catch (JSONException je) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(je);
        }
        return jsonObject;
    }

    /**
     * Builds multiple-choice questions from the user's own words first, then tops up from lesson
     * content to reach 30. For example, 5 user words with 4 meanings longer than 3 characters give
     * 4 questions, and 26 lesson words are then added.
     */
    public String getLocalUserSangriaData(int toLanguageLevel) {
        JSONArray toReturn = new JSONArray();
        JSONArray userWords = getUserWords();
        Random random = new Random();
        try {
            // The rejection loops below need at least three distinct indices to finish. This check
            // demands four words, so both loops always find a free index.
            if(userWords.length() > 3) {
                for (int i = 0; i < userWords.length(); i++) {
                    // There must be atleast 4 characters in meaning.
                    if (userWords.getJSONObject(i).getString("meaning").length() > 3) {
                        int wrongAnswer1 = -1, wrongAnswer2 = -1;
                        JSONObject sangriaQuestion = new JSONObject();
                        sangriaQuestion.put("question", userWords.getJSONObject(i).getString("word"));
                        sangriaQuestion.put("rightAnswer", userWords.getJSONObject(i).getString("meaning"));
                        do {
                            wrongAnswer1 = random.nextInt(userWords.length());
                        } while (wrongAnswer1 == i);
                        do {
                            wrongAnswer2 = random.nextInt(userWords.length());
                        } while (wrongAnswer2 == wrongAnswer1 || wrongAnswer2 == i);

                        sangriaQuestion.put("worngAnswer1", userWords.getJSONObject(wrongAnswer1).getString("meaning"));
                        sangriaQuestion.put("worngAnswer2", userWords.getJSONObject(wrongAnswer2).getString("meaning"));
                        toReturn.put(sangriaQuestion);
                    }
                }
            }
            // We want atleast 30 word if possible
            if (toReturn.length() < 30) {
                int lessonCount = Lesson.getNumberOfLessons(Defaults.getInstance(context).courseId, 0);
                for(int i = 0; i < lessonCount; i++) {
                    // Lessons are numbered from 1, so loop index i maps to lesson i + 1.
                    SangriaContent sangria = SangriaContent.get(i + 1, toLanguageLevel, null);
                    if(sangria == null)
                        continue;
                    JSONObject strJson = new JSONObject(sangria.getContent());
                    JSONArray words = new JSONArray(strJson.getString("SangriaWords"));
                    for(int j = 0; j < words.length(); j++) {
                        // Only the inner loop stops at 30, so later lessons are still loaded but
                        // add nothing. User questions are never trimmed, so the result can exceed
                        // 30 when the user has many qualifying words.
                        if(toReturn.length() >= 30) {
                            break;
                        }
                        // Lesson entries are appended exactly as stored in SangriaWords and are
                        // not rebuilt into the question/rightAnswer shape used above.
                        toReturn.put(words.get(j));
                    }
                }
            }
        } catch (Exception je) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(je);
        }
        return toReturn.toString();
    }

    /**
     * Returns pairs joined by '^' as meaning^word^meaning^word..., capped at 30 pairs. User
     * meanings must be 4 to 10 characters long. Returns an empty string when nothing qualifies and
     * null on malformed JSON. Other exceptions are not caught here.
     */
    public String getLocalUserTacoObject(int toLanguageLevel) {
        try {
            int len = 0;
            JSONArray userWords = getUserWords();
            StringBuilder tacoString = new StringBuilder();
            for(int i = 0; i < userWords.length(); i++) {
                if(userWords.getJSONObject(i).getString("meaning").length() > 3 && userWords.getJSONObject(i).getString("meaning").length() < 11) {
                    // The first pair starts a fresh builder, so the result never begins with '^'.
                    if(len == 0) {
                        tacoString = new StringBuilder(userWords.getJSONObject(i).getString("meaning"));
                    } else {
                        tacoString.append("^");
                        tacoString.append(userWords.getJSONObject(i).getString("meaning"));
                    }
                    tacoString.append("^");
                    tacoString.append(userWords.getJSONObject(i).getString("word"));
                    len++;
                }
                if(len >= 30) {
                    break;
                }
            }
            // We want atleast 30 word if possible
            if (len < 30) {
                int lessonCount = Lesson.getNumberOfLessons(Defaults.getInstance(context).courseId, 0);
                for(int i = 0; i < lessonCount; i++) {
                    TacoContent taco = TacoContent.get(i + 1, toLanguageLevel, null);
                    if(taco == null)
                        continue;
                    JSONObject strJson = new JSONObject(taco.getContent());
                    // SpellathonWords holds alternating pairs. An odd trailing element is dropped
                    // by length / 2. Only the even-index element is length-checked, and it has no
                    // lower bound.
                    String[] spelathonString = strJson.getString("SpellathonWords").split("\\^");
                    for(int j = 0; j < spelathonString.length / 2; j++) {
                        if(spelathonString[2 * j].length() < 11) {
                            if (len == 0) {
                                tacoString = new StringBuilder(spelathonString[2 * j]);
                            } else {
                                tacoString.append("^");
                                tacoString.append(spelathonString[2 * j]);
                            }
                            tacoString.append("^");
                            tacoString.append(spelathonString[2 * j + 1]);
                            len++;
                        }
                        if(len >= 30) {
                            break;
                        }
                    }
                }
            }
            return tacoString.toString();
        } catch (JSONException je) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(je);
            return null;
        }
    }

    /**
     * Return a news filter by Difficulty
     */
    public JSONArray getNewsArticleDataFilterByDifficultyFromTable(int status) {

        JSONArray toReturn = new JSONArray();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            // Status 0 selects easy, 1 selects moderate, and every other value selects difficult.
            // Only the capitalised and all-lowercase spellings of each level match.
            if (status == 0) {
                String[] args = {"Easy", "easy"};
                db.beginTransaction();
                try {
                    // This is a distinct query ordered newest first by news_article_date. The
                    // transaction covers only the query call, and rows are read after it ends.
                    cursor = db.query(true, "TableNewsArticleReading", null, "news_article_difficulty=? or news_article_difficulty=?", args, null, null, "news_article_date DESC", null);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } else if (status == 1) {
                String[] args = {"Moderate", "moderate"};
                db.beginTransaction();
                try {
                    cursor = db.query(true, "TableNewsArticleReading", null, "news_article_difficulty=? or news_article_difficulty=?", args, null, null, "news_article_date DESC", null);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } else {
                String[] args = {"Difficult", "difficult"};
                db.beginTransaction();
                try {
                    cursor = db.query(true, "TableNewsArticleReading", null, "news_article_difficulty=? or news_article_difficulty=?", args, null, null, "news_article_date DESC", null);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject article = new JSONObject();

                    try {
                        article.put("id", cursor.getString(cursor.getColumnIndex("news_article_id")));
                        article.put("title", cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                        article.put("category", cursor.getString(cursor.getColumnIndex("news_article_category")));
                        article.put("content", cursor.getString(cursor.getColumnIndex("news_article_content")));
                        article.put("smallImageName", cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                        article.put("bigImageName", cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                        article.put("language", cursor.getString(cursor.getColumnIndex("news_article_language")));
                        article.put("date", cursor.getString(cursor.getColumnIndex("news_article_date")));
                        article.put("coins", cursor.getString(cursor.getColumnIndex("news_article_coins")));
                        article.put("source", cursor.getString(cursor.getColumnIndex("news_article_source")));
                        article.put("difficulty", cursor.getString(cursor.getColumnIndex("news_article_difficulty")));
                        // wordCount, status, schedule and view are read as ints and the rest as
                        // strings. With org.json, putting a null string leaves that key out.
                        article.put("wordCount", cursor.getInt(cursor.getColumnIndex("news_article_wordCount")));
                        article.put("status", cursor.getInt(cursor.getColumnIndex("news_article_status")));
                        article.put("schedule", cursor.getInt(cursor.getColumnIndex("news_article_is_schedule")));
                        article.put("newWords", cursor.getString(cursor.getColumnIndex("news_article_new_words")));
                        article.put("articleLink", cursor.getString(cursor.getColumnIndex("news_article_link")));
                        article.put("articleLinkText", cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                        article.put("broadcastId", cursor.getString(cursor.getColumnIndex("news_article_broadcast_id")));
                        article.put("notify", cursor.getString(cursor.getColumnIndex("news_article_is_notification")));
                        article.put("view", cursor.getInt(cursor.getColumnIndex("news_article_is_view")));
                        article.put("shouldTrack", cursor.getString(cursor.getColumnIndex("news_article_should_track")));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    toReturn.put(article);
                } while (cursor.moveToNext());
            }
            // If the query threw, cursor is null here. The outer catch then leaves the array
            // empty.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return toReturn;
    }

    /**
     *            Return the entries with the given newsArticleId and language from table
     */
    public JSONArray getNewsArticleCompleteDataOfIdFromTable(String newId, String language){
        Log.d("FellNewNews","getNewsArticleCompleteDataOfIdFromTable is ");
        SQLiteDatabase db = this.getReadableDatabase();
        JSONArray dataarray = new JSONArray();

        try {
            String[] args = {newId, language};
            Cursor cursor = null;

            db.beginTransaction();

            try {
                cursor = db.query("TableNewsArticleReading", null, "news_article_id=? and news_article_language=?", args, null, null, null);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            // Each row matching both id and language becomes its own object. Its key names differ
            // from getNewsArticleCompleteInfoOfIdFromTable.
            if (cursor != null && cursor.moveToFirst()) {
                Log.d("FellNewNews","getNewsArticleCompleteDataOfIdFromTable  1 ");
                    do{

                        JSONObject dataOnj = new JSONObject();
                        try {

                            dataOnj.put("id", cursor.getString(cursor.getColumnIndex("news_article_id")));
                            dataOnj.put("title", cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                            dataOnj.put("smallImageName", cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                            dataOnj.put("bigImageName", cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                            dataOnj.put("category",cursor.getString(cursor.getColumnIndex("news_article_category")));
                            dataOnj.put("coins",cursor.getString(cursor.getColumnIndex("news_article_coins")));
                            dataOnj.put("viewStatus",cursor.getInt(cursor.getColumnIndex("news_article_is_view")));
                            // broadcastId and isNotify are read as ints here, unlike the other
                            // news methods, so callers receive numbers for them.
                            dataOnj.put("broadcastId",cursor.getInt(cursor.getColumnIndex("news_article_broadcast_id")));
                            dataOnj.put("articleLink", cursor.getString(cursor.getColumnIndex("news_article_link")));
                            dataOnj.put("articleLinkText", cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                            dataOnj.put("isNotify",cursor.getInt(cursor.getColumnIndex("news_article_is_notification")));
                            dataOnj.put("isSchedule",cursor.getInt(cursor.getColumnIndex("news_article_is_schedule")));
                            dataOnj.put("shouldTrack", cursor.getString(cursor.getColumnIndex("news_article_should_track")));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("FellNewNews","getNewsArticleCompleteDataOfIdFromTable is 2 ;  "+dataOnj);
                        dataarray.put(dataOnj);

                    }while(cursor.moveToNext());

            }
            // If the query threw, cursor is null here. The resulting exception is caught below and
            // the array is returned empty.
            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("FellNewNews","daatarray is "+dataarray);
        return dataarray;
    }

    /**
     *            Return the entry with the given newsArticleId and language from table
     */
    public JSONObject getNewsArticleCompleteInfoOfIdFromTable(String newId, String language){
        Log.d("FellNewNews","getNewsArticleCompleteDataOfIdFromTable is ");
        SQLiteDatabase db = this.getReadableDatabase();
        JSONObject dataOnj = new JSONObject();

        try {
            String[] args = {newId, language};
            Cursor cursor = null;

            db.beginTransaction();

            try {
                cursor = db.query("TableNewsArticleReading", null, "news_article_id=? and news_article_language=?", args, null, null, null);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                Log.d("FellNewNews","getNewsArticleCompleteDataOfIdFromTable  1 ");
                // Every matching row writes into the same object, so with several rows the last
                // row's values win. With no rows an empty object is returned.
                do{

                    try {
                        // Keys here mix upper and lower case. TEXT, PUBLISH_TIME and
                        // DIFFICULTY_LEVEL carry what the other methods call content, date and
                        // difficulty.
                        dataOnj.put("ID", cursor.getString(cursor.getColumnIndex("news_article_id")));
                        dataOnj.put("TITLE", cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                        dataOnj.put("IMAGE", cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                        dataOnj.put("bigImage", cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                        dataOnj.put("CATEGORY",cursor.getString(cursor.getColumnIndex("news_article_category")));
                        dataOnj.put("coins",cursor.getString(cursor.getColumnIndex("news_article_coins")));
                        dataOnj.put("viewStatus",cursor.getInt(cursor.getColumnIndex("news_article_is_view")));
                        dataOnj.put("broadcastId",cursor.getString(cursor.getColumnIndex("news_article_broadcast_id")));
                        dataOnj.put("articleLink", cursor.getString(cursor.getColumnIndex("news_article_link")));
                        dataOnj.put("articleLinkText", cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                        dataOnj.put("isNotify",cursor.getInt(cursor.getColumnIndex("news_article_is_notification")));
                        dataOnj.put("isSchedule",cursor.getInt(cursor.getColumnIndex("news_article_is_schedule")));
                        dataOnj.put("TEXT",cursor.getString(cursor.getColumnIndex("news_article_content")));
                        dataOnj.put("DIFFICULT_WORDS",cursor.getString(cursor.getColumnIndex("news_article_new_words")));
                        dataOnj.put("PUBLISH_TIME",cursor.getString(cursor.getColumnIndex("news_article_date")));
                        dataOnj.put("WORD_COUNT",cursor.getInt(cursor.getColumnIndex("news_article_wordCount")));
                        dataOnj.put("DIFFICULTY_LEVEL",cursor.getString(cursor.getColumnIndex("news_article_difficulty")));
                        dataOnj.put("source",cursor.getString(cursor.getColumnIndex("news_article_source")));
                        dataOnj.put("shouldTrack", cursor.getString(cursor.getColumnIndex("news_article_should_track")));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("FellNewNews","getNewsArticleCompleteDataOfIdFromTable is 2 ;  "+dataOnj);

                }while(cursor.moveToNext());

            }
            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("FellNewNews","daatarray is "+dataOnj);
        return dataOnj;
    }

    /**
     * Returns every easy, then moderate, then difficult article as one flat array, each level
     * sorted newest first. Rows whose difficulty matches none of the six accepted spellings are
     * left out. An empty table gives an empty array, never null.
     */
    public JSONArray getNewsArticleDataFromTable(){
        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = null;
            // Both capitalisations are matched because equality on a text column here is case
            // sensitive. Any other casing, such as all capitals, falls outside every level.
            String [] articlesQuery = new String[] {"Easy","easy"};
            database.beginTransaction();
            try{
                // distinct=true with a null column list drops a row only when every column equals
                // another row's. The sort runs on the stored news_article_date values, and with no
                // limit every matching row is returned.
                cursor = database.query(true, "TableNewsArticleReading", null, "news_article_difficulty=? or news_article_difficulty=?", articlesQuery, null, null, "news_article_date DESC", null);
                database.setTransactionSuccessful();
            }
            catch (Exception ex){
                if(CAUtility.isDebugModeOn)
                    ex.printStackTrace();
            }
            finally {
                database.endTransaction();
            }

            // Cursor is null only when the query above threw. In that case this level adds nothing
            // and the next level still runs.
            if(cursor !=null){
                if(cursor.moveToFirst()){
                    do {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id", cursor.getString(cursor.getColumnIndex("news_article_id")));
                            // The column name is spelled exactly as in the table, and every read
                            // of the title must keep that spelling. A differently spelled name
                            // makes getColumnIndex return -1, and the read then throws.
                            jsonObject.put("title", cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                            jsonObject.put("category", cursor.getString(cursor.getColumnIndex("news_article_category")));
                            jsonObject.put("content", cursor.getString(cursor.getColumnIndex("news_article_content")));
                            jsonObject.put("smallImageName", cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                            jsonObject.put("bigImageName", cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                            jsonObject.put("language", cursor.getString(cursor.getColumnIndex("news_article_language")));
                            jsonObject.put("date", cursor.getString(cursor.getColumnIndex("news_article_date")));
                            jsonObject.put("coins", cursor.getString(cursor.getColumnIndex("news_article_coins")));
                            jsonObject.put("difficulty", cursor.getString(cursor.getColumnIndex("news_article_difficulty")));
                            // wordCount, status, schedule and view are stored as ints in the JSON.
                            // Every other field, coins and notify included, is stored as a string,
                            // so consumers must read each key with the matching type.
                            jsonObject.put("wordCount", cursor.getInt(cursor.getColumnIndex("news_article_wordCount")));
                            jsonObject.put("source", cursor.getString(cursor.getColumnIndex("news_article_source")));
                            jsonObject.put("status", cursor.getInt(cursor.getColumnIndex("news_article_status")));
                            jsonObject.put("schedule", cursor.getInt(cursor.getColumnIndex("news_article_is_schedule")));
                            jsonObject.put("newWords",cursor.getString(cursor.getColumnIndex("news_article_new_words")));
                            jsonObject.put("articleLink",cursor.getString(cursor.getColumnIndex("news_article_link")));
                            jsonObject.put("articleLinkText",cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                            jsonObject.put("broadcastId",cursor.getString(cursor.getColumnIndex("news_article_broadcast_id")));
                            jsonObject.put("notify",cursor.getString(cursor.getColumnIndex("news_article_is_notification")));
                            jsonObject.put("view",cursor.getInt(cursor.getColumnIndex("news_article_is_view")));
                            jsonObject.put("shouldTrack",cursor.getString(cursor.getColumnIndex("news_article_should_track")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The object is appended even when a put above threw. Such an entry can
                        // lack every key after the one that failed, so readers should not assume
                        // all keys are present.
                        jsonArray.put(jsonObject);
                    }while(cursor.moveToNext());
                }
            }
            if(cursor !=null){
                cursor.close();
            }

            //Articles for moderate level
            String [] moderateQuery = new String []{"Moderate", "moderate"};
            database.beginTransaction();
            // Reset before the moderate query. If that query throws, the loop below then sees null
            // and adds nothing, rather than reading the easy-level cursor, which is already
            // closed.
            cursor = null;
            try{
                cursor = database.query(true, "TableNewsArticleReading", null, "news_article_difficulty=? or news_article_difficulty=?", moderateQuery, null, null, "news_article_date DESC", null);

                database.setTransactionSuccessful();

            }catch (Exception ex){
                if(CAUtility.isDebugModeOn)
                    ex.printStackTrace();
            }
            finally {
                database.endTransaction();
            }

            if(cursor !=null){
                if(cursor.moveToFirst()){
                    do {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id", cursor.getString(cursor.getColumnIndex("news_article_id")));
                            jsonObject.put("title", cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                            jsonObject.put("category", cursor.getString(cursor.getColumnIndex("news_article_category")));
                            jsonObject.put("content", cursor.getString(cursor.getColumnIndex("news_article_content")));
                            jsonObject.put("smallImageName", cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                            jsonObject.put("bigImageName", cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                            jsonObject.put("language", cursor.getString(cursor.getColumnIndex("news_article_language")));
                            jsonObject.put("date", cursor.getString(cursor.getColumnIndex("news_article_date")));
                            jsonObject.put("coins", cursor.getString(cursor.getColumnIndex("news_article_coins")));
                            jsonObject.put("source", cursor.getString(cursor.getColumnIndex("news_article_source")));
                            jsonObject.put("difficulty", cursor.getString(cursor.getColumnIndex("news_article_difficulty")));
                            jsonObject.put("wordCount", cursor.getInt(cursor.getColumnIndex("news_article_wordCount")));
                            jsonObject.put("status", cursor.getInt(cursor.getColumnIndex("news_article_status")));
                            jsonObject.put("schedule", cursor.getInt(cursor.getColumnIndex("news_article_is_schedule")));
                            jsonObject.put("newWords",cursor.getString(cursor.getColumnIndex("news_article_new_words")));
                            jsonObject.put("articleLink",cursor.getString(cursor.getColumnIndex("news_article_link")));
                            jsonObject.put("articleLinkText",cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                            jsonObject.put("broadcastId",cursor.getString(cursor.getColumnIndex("news_article_broadcast_id")));
                            jsonObject.put("notify",cursor.getString(cursor.getColumnIndex("news_article_is_notification")));
                            jsonObject.put("view",cursor.getInt(cursor.getColumnIndex("news_article_is_view")));
                            jsonObject.put("shouldTrack",cursor.getString(cursor.getColumnIndex("news_article_should_track")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }while(cursor.moveToNext());
                }
            }

            if(cursor!=null){
                cursor.close();
            }

            //Articles for difficult level
            String [] difficultQuery = new String []{"Difficult","difficult"};
            database.beginTransaction();
            // Same reset for the difficult level, so a failed query here adds nothing instead of
            // going back to the closed moderate cursor.
            cursor = null;
            try{
                cursor = database.query(true, "TableNewsArticleReading", null, "news_article_difficulty=? or news_article_difficulty=?", difficultQuery, null, null, "news_article_date DESC", null);

                database.setTransactionSuccessful();

            }catch (Exception ex){
                if(CAUtility.isDebugModeOn)
                    ex.printStackTrace();
            }
            finally {
                database.endTransaction();
            }

            if(cursor!=null){
                if(cursor.moveToFirst()){
                    do {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id", cursor.getString(cursor.getColumnIndex("news_article_id")));
                            jsonObject.put("title", cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                            jsonObject.put("category", cursor.getString(cursor.getColumnIndex("news_article_category")));
                            jsonObject.put("content", cursor.getString(cursor.getColumnIndex("news_article_content")));
                            jsonObject.put("smallImageName", cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                            jsonObject.put("bigImageName", cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                            jsonObject.put("language", cursor.getString(cursor.getColumnIndex("news_article_language")));
                            jsonObject.put("date", cursor.getString(cursor.getColumnIndex("news_article_date")));
                            jsonObject.put("coins", cursor.getString(cursor.getColumnIndex("news_article_coins")));
                            jsonObject.put("source", cursor.getString(cursor.getColumnIndex("news_article_source")));
                            jsonObject.put("difficulty", cursor.getString(cursor.getColumnIndex("news_article_difficulty")));
                            jsonObject.put("wordCount", cursor.getInt(cursor.getColumnIndex("news_article_wordCount")));
                            jsonObject.put("status", cursor.getInt(cursor.getColumnIndex("news_article_status")));
                            jsonObject.put("schedule", cursor.getInt(cursor.getColumnIndex("news_article_is_schedule")));
                            jsonObject.put("newWords",cursor.getString(cursor.getColumnIndex("news_article_new_words")));
                            jsonObject.put("articleLink",cursor.getString(cursor.getColumnIndex("news_article_link")));
                            jsonObject.put("articleLinkText",cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                            jsonObject.put("broadcastId",cursor.getString(cursor.getColumnIndex("news_article_broadcast_id")));
                            jsonObject.put("notify",cursor.getString(cursor.getColumnIndex("news_article_is_notification")));
                            jsonObject.put("view",cursor.getInt(cursor.getColumnIndex("news_article_is_view")));
                            jsonObject.put("shouldTrack",cursor.getString(cursor.getColumnIndex("news_article_should_track")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }while(cursor.moveToNext());
                }
            }
            if(cursor!=null) {
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return  jsonArray;
    }

    /**
     * Returns the rows whose difficulty and title both match exactly and case sensitively, with
     * only the projected columns below. The JSON carries no content, date, language, difficulty,
     * source or wordCount keys.
     */
    public JSONArray getNewsArticleDataOfDifficultyAndTitleFromTable(String difficulty, String title){
        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        try{
            String [] select  = {difficulty,title};
            // Every column read in the loop must appear in this list, because a column left out
            // makes getColumnIndex return -1.
            String [] articlesColumn = {"news_article_id","news_aricle_tittle","news_article_small_image","news_article_big_image","news_article_category","news_article_coins","news_article_should_track",
                    "news_article_new_words","news_article_is_schedule","news_article_link","news_article_link_text","news_article_broadcast_id","news_article_is_notification","news_article_is_view"};
            database.beginTransaction();
            try {
                // No sort order is given, so when several rows match, their order in the array is
                // not fixed.
                cursor = database.query("TableNewsArticleReading", articlesColumn, "news_article_difficulty=? and news_aricle_tittle=?", select, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn)
                    ex.printStackTrace();
            } finally {
                database.endTransaction();
            }
            if(cursor!=null){
                if(cursor.moveToFirst()){
                    do{
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("newWords",cursor.getString(cursor.getColumnIndex("news_article_new_words")));
                            jsonObject.put("id",cursor.getString(cursor.getColumnIndex("news_article_id")));
                            jsonObject.put("title",cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                            jsonObject.put("smallImageName",cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                            jsonObject.put("bigImageName",cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                            jsonObject.put("category",cursor.getString(cursor.getColumnIndex("news_article_category")));
                            jsonObject.put("schedule",cursor.getInt(cursor.getColumnIndex("news_article_is_schedule")));
                            jsonObject.put("coins",cursor.getString(cursor.getColumnIndex("news_article_coins")));
                            jsonObject.put("articleLink",cursor.getString(cursor.getColumnIndex("news_article_link")));
                            jsonObject.put("articleLinkText",cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                            jsonObject.put("broadcastId",cursor.getString(cursor.getColumnIndex("news_article_broadcast_id")));
                            jsonObject.put("notify",cursor.getString(cursor.getColumnIndex("news_article_is_notification")));
                            jsonObject.put("view",cursor.getInt(cursor.getColumnIndex("news_article_is_view")));
                            jsonObject.put("shouldTrack",cursor.getString(cursor.getColumnIndex("news_article_should_track")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }while(cursor.moveToNext());
                }
            }
            // If the query threw, cursor is still null here. The exception this raises is caught
            // below, so the caller gets an empty array rather than a crash.
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Returns the content of the first row matching both id and language. Returns null when no row
     * matches, when the stored content is null, or when any exception occurs.
     */
    public String getNewsArticleDataOfIdFromTable(String id, String language){
        SQLiteDatabase database = this.getReadableDatabase();
        String content = null;
        try {
            String [] whereArgs = {id,language};
            Cursor cursor = database.query("TableNewsArticleReading", new String[]{"news_article_content","news_article_id","news_article_language"}, "news_article_id=? and news_article_language=?", whereArgs, null, null, null);
            // With no ordering, "first" is whichever matching row SQLite returns first when more
            // than one row shares this id and language.
            if(cursor.moveToFirst()){
                content = cursor.getString(cursor.getColumnIndex("news_article_content"));
            }
            // If getString throws, this close is skipped, because the catch below only logs the
            // exception.
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return content;
    }

    public JSONObject getNewsArticleFirstEntry(){

    	JSONObject newsObj = new JSONObject();
    	
        SQLiteDatabase db = getReadableDatabase();

        try {

            // select from table
                Cursor cursor = db.query(true, "TableNewsArticleReading", null, null, null, null, null, "news_article_id ASC", null);
    					
            // Only the first row is read, which with ascending news_article_id is the lowest id.
            // An empty table yields an empty JSONObject, not null.
            if (cursor.moveToFirst()) {
			
                		try
                		{
                			// Each column maps to a fixed JSON key. wordCount, status, schedule
                			// and view are stored as numbers, and every other field, including
                			// notify and shouldTrack, as strings. If a put throws, the keys added
                			// before it stay and the partial object is returned.
                			newsObj.put("id",cursor.getString(cursor.getColumnIndex("news_article_id")));	
                    		newsObj.put("title",cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                    		newsObj.put("category",cursor.getString(cursor.getColumnIndex("news_article_category")));
                    		newsObj.put("content",cursor.getString(cursor.getColumnIndex("news_article_content")));
                    		newsObj.put("smallImageName",cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                    		newsObj.put("bigImageName",cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                    		newsObj.put("language",cursor.getString(cursor.getColumnIndex("news_article_language")));
                    		newsObj.put("date",cursor.getString(cursor.getColumnIndex("news_article_date")));
                    		newsObj.put("coins",cursor.getString(cursor.getColumnIndex("news_article_coins")));
                    		newsObj.put("source",cursor.getString(cursor.getColumnIndex("news_article_source")));
                    		newsObj.put("difficulty",cursor.getString(cursor.getColumnIndex("news_article_difficulty")));
                    		newsObj.put("wordCount",cursor.getInt(cursor.getColumnIndex("news_article_wordCount")));
                    		newsObj.put("status",cursor.getInt(cursor.getColumnIndex("news_article_status")));
                    		newsObj.put("schedule",cursor.getInt(cursor.getColumnIndex("news_article_is_schedule")));
                    		newsObj.put("newWords",cursor.getString(cursor.getColumnIndex("news_article_new_words")));
                    		newsObj.put("articleLink",cursor.getString(cursor.getColumnIndex("news_article_link")));
                    		newsObj.put("articleLinkText",cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                    		newsObj.put("broadcastId",cursor.getString(cursor.getColumnIndex("news_article_broadcast_id")));
                    		newsObj.put("notify",cursor.getString(cursor.getColumnIndex("news_article_is_notification")));
                    		newsObj.put("view",cursor.getInt(cursor.getColumnIndex("news_article_is_view")));
                    		newsObj.put("shouldTrack",cursor.getString(cursor.getColumnIndex("news_article_should_track")));
                       		
                    		}catch(JSONException e)
                    		{
                    			e.printStackTrace();
                    		}
            }

            cursor.close();
        
    	} catch (Exception e) {
            e.printStackTrace();
        }
        // The result is never null. Failures leave it empty or partly filled.
        return newsObj;
    }

    public JSONObject getNewsArticleLastEntry(){

    	JSONObject newsObj = new JSONObject();
    	
        SQLiteDatabase db = getReadableDatabase();

        try {

            // select from table
                Cursor cursor = db.query(true, "TableNewsArticleReading", null, null, null, null, null, "news_article_id DESC", null);
                
			
                // Descending order makes the single row read here the one with the highest
                // news_article_id. An empty table yields an empty JSONObject.
                if (cursor.moveToFirst()) {
			
                		try
                		{
                			// Same key mapping and value types as the first-entry method.
                			newsObj.put("id",cursor.getString(cursor.getColumnIndex("news_article_id")));	
                    		newsObj.put("title",cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                    		newsObj.put("category",cursor.getString(cursor.getColumnIndex("news_article_category")));
                    		newsObj.put("content",cursor.getString(cursor.getColumnIndex("news_article_content")));
                    		newsObj.put("smallImageName",cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                    		newsObj.put("bigImageName",cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                    		newsObj.put("language",cursor.getString(cursor.getColumnIndex("news_article_language")));
                    		newsObj.put("date",cursor.getString(cursor.getColumnIndex("news_article_date")));
                    		newsObj.put("coins",cursor.getString(cursor.getColumnIndex("news_article_coins")));
                    		newsObj.put("source",cursor.getString(cursor.getColumnIndex("news_article_source")));
                    		newsObj.put("difficulty",cursor.getString(cursor.getColumnIndex("news_article_difficulty")));
                    		newsObj.put("wordCount",cursor.getInt(cursor.getColumnIndex("news_article_wordCount")));
                    		newsObj.put("status",cursor.getInt(cursor.getColumnIndex("news_article_status")));
                    		newsObj.put("schedule",cursor.getInt(cursor.getColumnIndex("news_article_is_schedule")));
                    		newsObj.put("newWords",cursor.getString(cursor.getColumnIndex("news_article_new_words")));
                    		newsObj.put("articleLink",cursor.getString(cursor.getColumnIndex("news_article_link")));
                    		newsObj.put("articleLinkText",cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                    		newsObj.put("broadcastId",cursor.getString(cursor.getColumnIndex("news_article_broadcast_id")));
                    		newsObj.put("notify",cursor.getString(cursor.getColumnIndex("news_article_is_notification")));
                    		newsObj.put("view",cursor.getInt(cursor.getColumnIndex("news_article_is_view")));
                    		newsObj.put("shouldTrack",cursor.getString(cursor.getColumnIndex("news_article_should_track")));
                       		
                    		}catch(JSONException e)
                    		{
                    			e.printStackTrace();
                    		}
            }

            cursor.close();
        
    	} catch (Exception e) {
            e.printStackTrace();
        }
        return newsObj;
    }

    public int getNewsArticleVisibility(String articleId, String language){

        SQLiteDatabase db = getReadableDatabase();
    	int visibility = 0;

        // Only SecurityException is caught here, so any other failure from the query reaches the
        // caller.
        try {

        	// A row counts only when both the article id and the language match.
        	String[] whereArgs={articleId,language};
                Cursor cursor = db.query(true, "TableNewsArticleReading", new String[] {"news_article_is_view"} , "news_article_id=? and news_article_language=? ", whereArgs, null, null, null, null); 
			
                if (cursor.moveToFirst()) {
                	// With no matching row, visibility stays 0. If several rows match, only the
                	// first is used.
                	visibility = cursor.getInt(cursor.getColumnIndex("news_article_is_view"));
                }

                cursor.close();
        
    	} catch (SecurityException e) {
            e.printStackTrace();
        }
        return visibility;
    }

    public JSONArray getNewsArticleForNotification(String dateNow){

    	JSONArray newsDataArray = new JSONArray();
    	
        SQLiteDatabase db = getReadableDatabase();

        try {

        	// Both filters compare against "1", so only rows flagged for both schedule and
        	// notification are returned, newest news_article_date first.
        	String[] whereArgs={String.valueOf(1),"1"};
            // select from table
            db.beginTransaction();

            Cursor cursor=null;
			try {
				// The transaction brackets only the query call, and rows are read from the cursor
				// after endTransaction. If the query fails, cursor stays null and the caller gets
				// an empty array.
				cursor = db.query(true, "TableNewsArticleReading",
						null, "news_article_is_schedule=? and news_article_is_notification=?",
						whereArgs, null, null, "news_article_date DESC", null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			} finally {
				db.endTransaction();
			}

            if (cursor != null && cursor.moveToFirst()) {
                    do {
                    	JSONObject newsObj = new JSONObject();
                		try
                		{
                    		newsObj.put("id",cursor.getString(cursor.getColumnIndex("news_article_id")));	
                    		newsObj.put("title",cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                    		newsObj.put("category",cursor.getString(cursor.getColumnIndex("news_article_category")));
                    		newsObj.put("content",cursor.getString(cursor.getColumnIndex("news_article_content")));
                    		newsObj.put("smallImageName",cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                    		newsObj.put("bigImageName",cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                    		newsObj.put("language",cursor.getString(cursor.getColumnIndex("news_article_language")));
                    		newsObj.put("date",cursor.getString(cursor.getColumnIndex("news_article_date")));
                    		newsObj.put("coins",cursor.getString(cursor.getColumnIndex("news_article_coins")));
                    		newsObj.put("source",cursor.getString(cursor.getColumnIndex("news_article_source")));          		
                    		newsObj.put("difficulty",cursor.getString(cursor.getColumnIndex("news_article_difficulty")));      		
                       		newsObj.put("wordCount",cursor.getInt(cursor.getColumnIndex("news_article_wordCount")));
                    		newsObj.put("status",cursor.getInt(cursor.getColumnIndex("news_article_status")));
                    		newsObj.put("schedule",cursor.getInt(cursor.getColumnIndex("news_article_is_schedule")));
                    		newsObj.put("newWords",cursor.getString(cursor.getColumnIndex("news_article_new_words")));
                    		newsObj.put("articleLink",cursor.getString(cursor.getColumnIndex("news_article_link")));
                    		newsObj.put("articleLinkText",cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                    		newsObj.put("broadcastId",cursor.getString(cursor.getColumnIndex("news_article_broadcast_id")));
                    		newsObj.put("notify",cursor.getString(cursor.getColumnIndex("news_article_is_notification")));
                    		newsObj.put("view",cursor.getInt(cursor.getColumnIndex("news_article_is_view")));
                    		newsObj.put("shouldTrack",cursor.getString(cursor.getColumnIndex("news_article_should_track")));
                    		}catch(JSONException e)
                    		{
                    			e.printStackTrace();
                    		}
                        // The object is appended even when a put failed, so the array holds one
                        // entry per row, possibly only partly filled.
                        newsDataArray.put(newsObj);

                    } while (cursor.moveToNext());
            }

            cursor.close();
        
    	} catch (Exception e) {
            e.printStackTrace();
        }
        // The result is never null. With no matching rows or a failed query it is an empty array.
        return newsDataArray;
    }

    public JSONArray getNewsArticleDataSortyByDateFromTable(){

    	JSONArray newsDataArray = new JSONArray();
    	
        SQLiteDatabase db = getReadableDatabase();

        try {

            // select from table
            db.beginTransaction();

            Cursor cursor=null;
			try {
				// All rows are returned with no filter or limit, newest news_article_date first.
				cursor = db.query(true, "TableNewsArticleReading",
						null, null, null, null, null, "news_article_date DESC", null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			} finally {
				db.endTransaction();
			}

            if (cursor != null && cursor.moveToFirst()) {
                    do {
                    	JSONObject newsObj = new JSONObject();
                		try
                		{
                    		newsObj.put("id",cursor.getString(cursor.getColumnIndex("news_article_id")));	
                    		newsObj.put("title",cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                    		newsObj.put("category",cursor.getString(cursor.getColumnIndex("news_article_category")));
                    		newsObj.put("content",cursor.getString(cursor.getColumnIndex("news_article_content")));
                    		newsObj.put("smallImageName",cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                    		newsObj.put("bigImageName",cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                    		newsObj.put("language",cursor.getString(cursor.getColumnIndex("news_article_language")));
                    		newsObj.put("date",cursor.getString(cursor.getColumnIndex("news_article_date")));
                    		newsObj.put("coins",cursor.getString(cursor.getColumnIndex("news_article_coins")));
                    		newsObj.put("source",cursor.getString(cursor.getColumnIndex("news_article_source")));
                    		newsObj.put("difficulty",cursor.getString(cursor.getColumnIndex("news_article_difficulty")));
                    		newsObj.put("wordCount",cursor.getInt(cursor.getColumnIndex("news_article_wordCount")));
                    		newsObj.put("status",cursor.getInt(cursor.getColumnIndex("news_article_status")));
                    		newsObj.put("schedule",cursor.getInt(cursor.getColumnIndex("news_article_is_schedule")));
                    		newsObj.put("newWords",cursor.getString(cursor.getColumnIndex("news_article_new_words")));
                    		newsObj.put("articleLink",cursor.getString(cursor.getColumnIndex("news_article_link")));
                    		newsObj.put("articleLinkText",cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                    		newsObj.put("broadcastId",cursor.getString(cursor.getColumnIndex("news_article_broadcast_id")));
                    		newsObj.put("notify",cursor.getString(cursor.getColumnIndex("news_article_is_notification")));
                    		newsObj.put("view",cursor.getInt(cursor.getColumnIndex("news_article_is_view")));
                    		newsObj.put("shouldTrack",cursor.getString(cursor.getColumnIndex("news_article_should_track")));
                    		}catch(JSONException e)
                    		{
                    			e.printStackTrace();
                    		}
                        newsDataArray.put(newsObj);

                    } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        
    	} catch (Exception e) {
            e.printStackTrace();
        }
        return newsDataArray;
    }

    public JSONArray getNewsDataOfTitleFromTable(String newsTitle){

    	JSONArray newsDataArray = new JSONArray();
    	
        SQLiteDatabase db = getReadableDatabase();

        try {
        	String[] whereArgs={newsTitle};
            // select from table
            db.beginTransaction();

            Cursor cursor=null;
			try {
				// This is an exact title match without distinct, so every article sharing the
				// title comes back.
				cursor = db.query("TableNewsArticleReading",
						null, "news_aricle_tittle=? ", whereArgs, null, null, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			} finally {
				db.endTransaction();
			}

            if (cursor != null && cursor.moveToFirst()) {
                    do {
                    	JSONObject newsObj = new JSONObject();
                		try
                		{
                    		// Only a subset of fields is copied. Content, language, date,
                    		// difficulty and the flag columns are not included.
                    		newsObj.put("id",cursor.getString(cursor.getColumnIndex("news_article_id")));	
                    		newsObj.put("title",cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                    		newsObj.put("smallImageName",cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                    		newsObj.put("bigImageName",cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                    		newsObj.put("category",cursor.getString(cursor.getColumnIndex("news_article_category")));
                    		newsObj.put("coins",cursor.getString(cursor.getColumnIndex("news_article_coins")));
                    		newsObj.put("articleLink",cursor.getString(cursor.getColumnIndex("news_article_link")));
                    		newsObj.put("articleLinkText",cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                    		newsObj.put("shouldTrack",cursor.getString(cursor.getColumnIndex("news_article_should_track")));
                    		}catch(JSONException e)
                    		{
                    			e.printStackTrace();
                    		}
                        newsDataArray.put(newsObj);

                    } while (cursor.moveToNext());
            }

            cursor.close();
        
    	} catch (Exception e) {
            e.printStackTrace();
        }
        return newsDataArray;
    }

    public JSONArray getNewsQuestionDataFromTable(String articleId){

    	JSONArray newsQuestionDataArray = new JSONArray();
    	
        SQLiteDatabase db = getReadableDatabase();

        try {
        	String[] whereArgs={articleId};
            // select from table
            db.beginTransaction();

            Cursor cursor=null;
			try {
				 // Returns all questions for one article, in no guaranteed order since no ordering
				 // is given.
				 cursor = db.query(true, "TableNewsArticleQuestion",
							null, "news_article_id=?", whereArgs, null, null, null, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			} finally {
				db.endTransaction();
			}

            if (cursor != null && cursor.moveToFirst()) {
                    do {
                    	JSONObject newsObj = new JSONObject();
                		try
                		{
                    		// questionId and status are stored as ints. The other fields are
                    		// strings, with exactly two options per question.
                    		newsObj.put("questionId",cursor.getInt(cursor.getColumnIndex("news_question_id")));	
                    		newsObj.put("question",cursor.getString(cursor.getColumnIndex("news_aricle_question_text")));
                    		newsObj.put("option1",cursor.getString(cursor.getColumnIndex("news_article_question_option1")));
                    		newsObj.put("option2",cursor.getString(cursor.getColumnIndex("news_article_question_option2")));
                    		newsObj.put("answer",cursor.getString(cursor.getColumnIndex("news_article_question_answer")));
                    		newsObj.put("status",cursor.getInt(cursor.getColumnIndex("news_article_question_status")));
                    		}catch(JSONException e)
                    		{
                    			e.printStackTrace();
                    		}
                        newsQuestionDataArray.put(newsObj);

                    } while (cursor.moveToNext());
            }

            cursor.close();
        
    	} catch (Exception e) {
            e.printStackTrace();
        }
        return newsQuestionDataArray;
    }

    public ArrayList<Integer> getNotCompletedPracticeFastReadingGame() {
        ArrayList<Integer> levels = new ArrayList<>();
        JSONArray readingArray = new JSONArray();
        try {
            // unzip the bundled game data into the downloadable lessons folder
            InputStream zipStream = context.getAssets().open("fastreading_game_json.zip");
            // The zip must contain an entry named fastreading_game_json.json at its top level,
            // since jsonPath expects it directly inside this folder under the app's private files
            // directory.
            String lessonsPath = context.getFilesDir() + "/Downloadable Lessons/";
            String jsonPath = lessonsPath + "fastreading_game_json.json";
            new File(jsonPath);
            // The bundled zip is extracted on every call, before the file is read, so the JSON
            // read below always follows this call's extraction into the lessons folder.
            new FileUnzipper(zipStream, lessonsPath, false).unzip();
            try {
                String fileContent = CAUtility.readFile(jsonPath);
                readingArray = new JSONArray(fileContent);
            } catch (Throwable e) {
                // A missing or unparsable JSON file likewise leaves readingArray empty, so no
                // levels are reported.
                e.printStackTrace();
            }
        } catch (IOException e) {
            // If the asset cannot be opened or unzipping fails, readingArray stays empty and the
            // method returns an empty list instead of throwing.
            e.printStackTrace();
        }
        Log.d("PracticeExtraHW", "readingarray length  is " + readingArray.length());
        for (int index = 0; index < readingArray.length(); index++) {
            try {
                JSONObject readObj = readingArray.getJSONObject(index);
                Log.d("PracticeExtraHW", "readObj is " + readObj);
                String level = readObj.getString("Level");
                // A level counts as open unless dailyTask reports its key complete, e.g. Level "3"
                // gives "UFRG-3". Levels keep the order of the JSON array.
                String compStr = "UFRG-" + level;
                Log.d("PracticeExtraHW", "compStr is " + compStr);
                if (!dailyTask.isTaskCompleted(compStr)) {
                    // Level must be a plain decimal integer such as "3". Integer.valueOf throws
                    // NumberFormatException otherwise, and the JSONException catch below does not
                    // handle that.
                    levels.add(Integer.valueOf(level));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return levels;
    }

    public ArrayList<Integer> getNotCompletedPracticeFlipGame() {
        ArrayList<Integer> levels = new ArrayList<>();
        JSONObject localFlipGameObject = getLocalFlipGameObject();
        try {
            // If "data" is missing or an entry lacks Level, the JSONException ends the loop.
            // Levels collected before the failure are still returned.
            JSONArray dataArray = localFlipGameObject.getJSONArray("data");
            for (int index = 0; index < dataArray.length(); index++) {
                String level = dataArray.getJSONObject(index).getString("Level");
                // Each game uses its own key prefix, e.g. Level "2" gives "UFLG-2", so equal level
                // numbers in different games are tracked separately.
                String compStr = "UFLG-" + level;
                Log.d("PracticeExtraHW", "flip compStr is " + compStr);
                if (!dailyTask.isTaskCompleted(compStr)) {
                    levels.add(Integer.valueOf(level));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return levels;
    }

    public ArrayList<Integer> getNotCompletedPracticePronunciationGame() {
        ArrayList<Integer> levels = new ArrayList<>();
        FetchDataLocally fetchDataLocally = new FetchDataLocally();
        fetchDataLocally.getLocalPronunciationData(context, defaults.fromLanguage, defaults.toLanguage, 0);
        return levels;
    }

    public ArrayList<Integer> getNotCompletedPracticeSuccinctGame() {
        ArrayList<Integer> levels = new ArrayList<>();
        JSONObject localSuccinctGameObject = getLocalSuccinctGameObject();
        try {
            JSONArray dataArray = localSuccinctGameObject.getJSONArray("data");
            for (int index = 0; index < dataArray.length(); index++) {
                String level = dataArray.getJSONObject(index).getString("Level");
                // Keys take the form "USUG-" plus the level, e.g. "USUG-4". An open level is one
                // whose key dailyTask does not report complete.
                String compStr = "USUG-" + level;
                Log.d("PracticeExtraHW", "Succinct compStr is " + compStr);
                if (!dailyTask.isTaskCompleted(compStr)) {
                    levels.add(Integer.valueOf(level));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return levels;
    }

    public ArrayList<Integer> getNotCompletedPracticeSynonymGame() {
        ArrayList<Integer> levels = new ArrayList<>();
        // The synonym list is built from the adjective game data and checked under the "UADG-"
        // prefix.
        JSONObject localAdjectiveGameObject = getLocalAdjectiveGameObject();
        try {
            JSONArray dataArray = localAdjectiveGameObject.getJSONArray("data");
            for (int index = 0; index < dataArray.length(); index++) {
                String level = dataArray.getJSONObject(index).getString("Level");
                String compStr = "UADG-" + level;
                Log.d("PracticeExtraHW", "Synonym compStr is " + compStr);
                if (!dailyTask.isTaskCompleted(compStr)) {
                    // Level must parse as an integer here too. A NumberFormatException is not
                    // caught by the JSONException handler.
                    levels.add(Integer.valueOf(level));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return levels;
    }

    /**
     * Returns videos with status 0, newest first, as JSON objects keyed by the short names below.
     * The array is empty when nothing matches or the query fails.
     */
    public JSONArray getNotCompletedVideoDataFromTable(){
        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        // Any exception while reading rows stops the loop, and the rows already added are still
        // returned.
        try {
            String[] tableColumns = null; // selctng null means selecting all
            String whereClause = "video_status=? and (video_isYoutubelink=? or video_isYoutubelink=?)";
            // Keeps only status 0 rows whose YouTube flag is exactly 0 or 1. Rows with any other
            // flag value are left out.
            String[] whereArgs = {"0","0","1"};
            String groupBy = null;
            String having = null;
            String order = "video_date DESC";
            String limit = null;

            // The transaction covers only the query call, and rows are read after it has ended. If
            // the query throws, cursor stays null, no rows are read and the array comes back
            // empty.
            db.beginTransaction();
            Cursor cursor = null;
            try{
                // Distinct over all columns only collapses rows that are identical in every
                // column. Two rows sharing a video_id but differing elsewhere still both appear.
                cursor = db.query(true, "TableVideoNew", tableColumns, whereClause, whereArgs,
                        groupBy, having, order, limit);
                db.setTransactionSuccessful();
            }catch (Exception e){
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject arrayObject = new JSONObject();
                    try {
                        // getColumnIndex gives -1 for a column that does not exist. The names
                        // below must match the table's columns exactly as spelled, including
                        // "video_tittle".
                        arrayObject.put("id",cursor.getString(cursor.getColumnIndex("video_id")));
                        arrayObject.put("title",cursor.getString(cursor.getColumnIndex("video_tittle")));
                        arrayObject.put("category",cursor.getString(cursor.getColumnIndex("video_category")));
                        arrayObject.put("content",cursor.getString(cursor.getColumnIndex("video_content")));
                        arrayObject.put("imageName",cursor.getString(cursor.getColumnIndex("video_image")));
                        arrayObject.put("language",cursor.getString(cursor.getColumnIndex("video_language")));
                        arrayObject.put("date",cursor.getString(cursor.getColumnIndex("video_date")));
                        // Numeric-looking fields are copied with getString, so callers receive "5"
                        // rather than 5.
                        arrayObject.put("coins",cursor.getString(cursor.getColumnIndex("video_coins")));
                        arrayObject.put("difficulty",cursor.getString(cursor.getColumnIndex("video_difficulty")));
                        arrayObject.put("path",cursor.getString(cursor.getColumnIndex("video_path")));
                        arrayObject.put("questionCount",cursor.getString(cursor.getColumnIndex("video_question_count")));
                        arrayObject.put("wordCount",cursor.getString(cursor.getColumnIndex("video_word_count")));
                        arrayObject.put("isYoutubeLink",cursor.getString(cursor.getColumnIndex("video_isYoutubelink")));
                        arrayObject.put("source",cursor.getString(cursor.getColumnIndex("video_source")));
                        arrayObject.put("status",cursor.getString(cursor.getColumnIndex("video_status")));
                        arrayObject.put("shouldTrack",cursor.getString(cursor.getColumnIndex("video_should_track")));
                        arrayObject.put("showAds",cursor.getString(cursor.getColumnIndex("video_show_ads")));
                        arrayObject.put("orientation",cursor.getString(cursor.getColumnIndex("video_orientation")));
                        arrayObject.put("bgColor",cursor.getString(cursor.getColumnIndex("video_bgcolor")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(arrayObject);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Returns unread articles for one language and difficulty, in whatever order SQLite yields
     * them.
     */
    public JSONArray getNotReadArticleDataOfIdAdDifficultyFromTable(String id,String difficulty){
        JSONArray jsonArray = new JSONArray();

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String[] tableColumns = null; // selctng null means selecting all
            // Only unread (status 0) articles in the given language that pay more than 0 coins are
            // returned.
            String whereClause = "article_status=? and article_language=? and ( article_difficulty=? or article_difficulty=?) and article_coins>?";
            // The difficulty matches either as passed or lower-cased, so "Easy" also finds rows
            // stored as "easy". A null difficulty throws here, and the method then returns an
            // empty array.
            String[] whereArgs = {String.valueOf(0),id,difficulty,difficulty.toLowerCase(),"0"};
            String groupBy = null;
            String having = null;
            String order = null;

            db.beginTransaction();
            Cursor cursor = null;
            try{
                cursor = db.query("TableArticleReading", tableColumns, whereClause, whereArgs,
                        groupBy, having, order);
                db.setTransactionSuccessful();
            }catch (Exception e){
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject arrayObject = new JSONObject();
                    try {
                        arrayObject.put("id",cursor.getString(cursor.getColumnIndex("article_id")));
                        // Column names here must match the table exactly as spelled, including
                        // "aricle_tittle".
                        arrayObject.put("title",cursor.getString(cursor.getColumnIndex("aricle_tittle")));
                        arrayObject.put("smallImageName",cursor.getString(cursor.getColumnIndex("article_small_image")));
                        arrayObject.put("bigImageName",cursor.getString(cursor.getColumnIndex("article_big_image")));
                        // A null column is stored as "" because putting null into a JSONObject
                        // drops the key. Callers can rely on these four link and phone keys always
                        // being present.
                        if (cursor.getString(cursor.getColumnIndex("article_link")) == null) {
                            arrayObject.put("articleLink", "");
                        } else {
                            arrayObject.put("articleLink", cursor.getString(cursor.getColumnIndex("article_link")));
                        }

                        if (cursor.getString(cursor.getColumnIndex("article_link_text")) == null) {
                            arrayObject.put("articleLinkText", "");
                        } else {
                            arrayObject.put("articleLinkText", cursor.getString(cursor.getColumnIndex("article_link_text")));
                        }

                        if (cursor.getString(cursor.getColumnIndex("article_phone_number")) == null) {
                            arrayObject.put("articlePhoneNumber", "");
                        } else {
                            arrayObject.put("articlePhoneNumber", cursor.getString(cursor.getColumnIndex("article_phone_number")));
                        }
                        if (cursor.getString(cursor.getColumnIndex("article_phone_number_text")) == null) {
                            arrayObject.put("articlePhoneNumberText", "");
                        } else {
                            arrayObject.put("articlePhoneNumberText", cursor.getString(cursor.getColumnIndex("article_phone_number_text")));
                        }

                        arrayObject.put("viewStatus",cursor.getInt(cursor.getColumnIndex("viewStatus")));
                        arrayObject.put("broadcastId",cursor.getInt(cursor.getColumnIndex("broadcastId")));
                        arrayObject.put("isNotify",cursor.getInt(cursor.getColumnIndex("article_is_notification")));
                        arrayObject.put("isSchedule",cursor.getInt(cursor.getColumnIndex("article_is_schedule")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(arrayObject);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Returns unread articles for one language at any difficulty, in whatever order SQLite yields
     * them.
     */
    public JSONArray getNotReadArticleDataOfIdFromTable(String id){
        JSONArray jsonArray = new JSONArray();

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String[] tableColumns = null; // selctng null means selecting all
            // Same filter as the difficulty variant, without the difficulty test. Unlike that
            // variant, each object also carries adData.
            String whereClause = "article_status=? and article_language=? and article_coins>?";
            String[] whereArgs = {String.valueOf(0),id,"0"};
            String groupBy = null;
            String having = null;
            String order = null;

            db.beginTransaction();
            Cursor cursor = null;
            try{
                cursor = db.query("TableArticleReading", tableColumns, whereClause, whereArgs,
                        groupBy, having, order);
                db.setTransactionSuccessful();
            }catch (Exception e){
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject arrayObject = new JSONObject();
                    try {
                        arrayObject.put("id",cursor.getString(cursor.getColumnIndex("article_id")));
                        arrayObject.put("title",cursor.getString(cursor.getColumnIndex("aricle_tittle")));
                        arrayObject.put("smallImageName",cursor.getString(cursor.getColumnIndex("article_small_image")));
                        arrayObject.put("bigImageName",cursor.getString(cursor.getColumnIndex("article_big_image")));

                        if (cursor.getString(cursor.getColumnIndex("article_link")) == null) {
                            arrayObject.put("articleLink", "");
                        } else {
                            arrayObject.put("articleLink", cursor.getString(cursor.getColumnIndex("article_link")));
                        }

                        if (cursor.getString(cursor.getColumnIndex("article_link_text")) == null) {
                            arrayObject.put("articleLinkText", "");
                        } else {
                            arrayObject.put("articleLinkText", cursor.getString(cursor.getColumnIndex("article_link_text")));
                        }

                        if (cursor.getString(cursor.getColumnIndex("article_phone_number")) == null) {
                            arrayObject.put("articlePhoneNumber", "");
                        } else {
                            arrayObject.put("articlePhoneNumber", cursor.getString(cursor.getColumnIndex("article_phone_number")));
                        }
                        if (cursor.getString(cursor.getColumnIndex("article_phone_number_text")) == null) {
                            arrayObject.put("articlePhoneNumberText", "");
                        } else {
                            arrayObject.put("articlePhoneNumberText", cursor.getString(cursor.getColumnIndex("article_phone_number_text")));
                        }

                        arrayObject.put("viewStatus",cursor.getInt(cursor.getColumnIndex("viewStatus")));
                        arrayObject.put("broadcastId",cursor.getInt(cursor.getColumnIndex("broadcastId")));
                        arrayObject.put("isNotify",cursor.getInt(cursor.getColumnIndex("article_is_notification")));
                        arrayObject.put("isSchedule",cursor.getInt(cursor.getColumnIndex("article_is_schedule")));
                        arrayObject.put("adData",cursor.getString(cursor.getColumnIndex("article_ad_data")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(arrayObject);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Returns news articles with status 0 that pay coins, newest first.
     */
    public JSONArray getNotReadNewsArticleDataSortyByDateFromTableAndHasQuestions(){
        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        String whereClause = "news_article_status=? and news_article_coins>?";
        String groupBy = null;
        String having = null;
        String order = "news_article_date DESC";
        String limit = null;
        String[] whereArgs = {String.valueOf(0),"0"};

        try {

            db.beginTransaction();
            Cursor cursor = null;
            try{
                cursor = db.query(true, "TableNewsArticleReading", null, whereClause, whereArgs,
                        groupBy, having, order, limit);
                db.setTransactionSuccessful();
            }catch (Exception e){
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject arrayObject = new JSONObject();
                    try {
                        arrayObject.put("id",cursor.getString(cursor.getColumnIndex("news_article_id")));
                        arrayObject.put("title",cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                        arrayObject.put("category",cursor.getString(cursor.getColumnIndex("news_article_category")));
                        arrayObject.put("content",cursor.getString(cursor.getColumnIndex("news_article_content")));
                        arrayObject.put("smallImageName",cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                        arrayObject.put("bigImageName",cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                        arrayObject.put("language",cursor.getString(cursor.getColumnIndex("news_article_language")));
                        arrayObject.put("date",cursor.getString(cursor.getColumnIndex("news_article_date")));
                        arrayObject.put("coins",cursor.getString(cursor.getColumnIndex("news_article_coins")));
                        arrayObject.put("source",cursor.getString(cursor.getColumnIndex("news_article_source")));
                        arrayObject.put("difficulty",cursor.getString(cursor.getColumnIndex("news_article_difficulty")));
                        // wordCount, status, schedule and view are numbers in the JSON, while
                        // coins, broadcastId and notify stay strings.
                        arrayObject.put("wordCount",cursor.getInt(cursor.getColumnIndex("news_article_wordCount")));
                        arrayObject.put("status",cursor.getInt(cursor.getColumnIndex("news_article_status")));
                        arrayObject.put("schedule",cursor.getInt(cursor.getColumnIndex("news_article_is_schedule")));
                        arrayObject.put("newWords",cursor.getString(cursor.getColumnIndex("news_article_new_words")));
                        // Null link values are not replaced here, unlike in the article queries.
                        // The key is missing from the object when the column is null.
                        arrayObject.put("articleLink",cursor.getString(cursor.getColumnIndex("news_article_link")));
                        arrayObject.put("articleLinkText",cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                        arrayObject.put("broadcastId",cursor.getString(cursor.getColumnIndex("news_article_broadcast_id")));
                        arrayObject.put("notify",cursor.getString(cursor.getColumnIndex("news_article_is_notification")));
                        arrayObject.put("view",cursor.getInt(cursor.getColumnIndex("news_article_is_view")));
                        arrayObject.put("shouldTrack",cursor.getString(cursor.getColumnIndex("news_article_should_track")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(arrayObject);
                }while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Returns 0 for a language with no stored notifications.
     */
    public int getNotificationCount(String language){
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // Only SQLException is handled by the outer catch, so other exceptions reach the caller.
        try{
            String[] columns = null;
            String selectClause = "notificationLanguage=?";
            String[] selectArgs = { language };
            String limit = null;
            String groupBy = null;
            String orderBy = null;
            String having = null;
            db.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = db.query("TableOfflineNotification", columns, selectClause, selectArgs, groupBy, having, orderBy, limit);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            // Rows are counted by stepping through the cursor. The result is the number of
            // notifications stored for the language, and 0 when there are none or the query fails.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    count++;
                } while (cursor.moveToNext());
            }
            if(cursor!=null)
                cursor.close();
        }catch(SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns null when the language has no stored notification or the query fails.
     */
    public String getNotificationDate(String language){
        String date = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // Only SQLException is handled by the outer catch, so other exceptions reach the caller.
        try{
            String[] columns = { "notificationDate" };
            String selectClause = "notificationLanguage=?";
            String[] selectArgs = { language };
            String limit = null;
            String groupBy = null;
            String orderBy = null;
            String having = null;
            db.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = db.query("TableOfflineNotification", columns, selectClause, selectArgs, groupBy, having, orderBy, limit);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Each row overwrites the previous value, so the last row's date wins. With no
                    // ORDER BY, that is whichever row SQLite yields last.
                    date = cursor.getString(cursor.getColumnIndex("notificationDate"));
                } while (cursor.moveToNext());
            }
            if(cursor!=null)
                cursor.close();
        }catch(SQLException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns -1 when the language has no stored notification or the query fails.
     */
    public int getNotificationId(String language){
        int id = -1;
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            String[] columns = { "notificationId" };
            String selectClause = "notificationLanguage=?";
            String[] selectArgs = { language };
            String limit = null;
            String groupBy = null;
            String orderBy = null;
            String having = null;
            db.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = db.query("TableOfflineNotification", columns, selectClause, selectArgs, groupBy, having, orderBy, limit);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // As with the date lookup, the last row's id is kept. -1 remains when the
                    // language has no row.
                    id = cursor.getInt(cursor.getColumnIndex("notificationId"));
                } while (cursor.moveToNext());
            }
            if(cursor!=null)
                cursor.close();
        }catch(SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns the sessions not yet synced. An empty list means either there are none or the query
     * failed.
     */
    public ArrayList<NotificationInfoSession> getNotificationSessionsToBeSynced() {
        ArrayList<NotificationInfoSession> notificationInfoSessionList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String[] tableColumns = null; // selctng null means selecting all
            String whereClause = "notification_syncStatus=?";
            // The status column is compared with the enum constant's string form. Stored values
            // must be written with the same toString to be found.
            String[] whereArgs = {NotificationInfoSession.SYNC_STATUS.NOT_SYNCED.toString()};

            db.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = db.query("NOTIFICATION_INFO", tableColumns, whereClause, whereArgs,
                        null, null, null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if(cursor != null && cursor.moveToFirst()){
                do {
                    NotificationInfoSession notificationInfoSession = new NotificationInfoSession();
                    notificationInfoSession.setNotificationId(cursor.getLong(cursor.getColumnIndex("notification_id")));
                    notificationInfoSession.setNotificationEmail(cursor.getString(cursor.getColumnIndex("notification_email")));
                    notificationInfoSession.setNotificationTimeStamp(cursor.getLong(cursor.getColumnIndex("notification_timestamp")));
                    notificationInfoSession.setSyncStatus(cursor.getString(cursor.getColumnIndex("notification_syncStatus")));
                    notificationInfoSessionList.add(notificationInfoSession);
                } while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        return notificationInfoSessionList;
    }

    /**
     * Returns the zero-based index of the article in the full news list sorted by date descending.
     * Returns -1 when no row has that id or the query fails.
     */
    public int getPositionOfNews(String articleId){
        int pos = -1;
        SQLiteDatabase db = this.getReadableDatabase();
        String groupBy = null;
        String having = null;
        String order = "news_article_date DESC";
        String limit = null;
        String where = null;
        String[] whereArgs = null;
        try {
            db.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = db.query(true, "TableNewsArticleReading", null, where, whereArgs,
                        groupBy, having, order, limit);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Log.d("FeedNewsNews","inside cursor");
                    String id =  cursor.getString(cursor.getColumnIndex("news_article_id"));
                    Log.d("FeedNewsNews","inside cursor id is "+ id);
                    pos++;
                    // Positions count from 0 over every news row, newest first, with no status
                    // filter. For ids b, c, a in that date order, asking for "c" gives 1.
                    if(articleId.equals(id)) {
                        Log.d("FeedNewsNews","inside curso - return position : "+ pos);
                        return pos;
                    }

                } while (cursor.moveToNext());
            }
            if(cursor!=null)
                cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("FeedNewsNews","position return is "+ pos);
        return pos;

    }

    /**
     * Returns the challenge numbers unlocked by this user for this native and learning language
     * pair, as ints.
     */
    public JSONArray getPuchasedLesson(String userId, int nativeLangId, int learningLangId, int isB2b) {
        JSONArray array = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String[] tableColumns = null; // selctng null means selecting all
            String whereClause = "userId=? and earnedVia=? and nativeLangId=? and learningLangId=? ";
            // Any isB2b other than 0 selects the B2B earning kind, so 2 or -1 behave the same as
            // 1.
            String[] whereArgs = {userId, (isB2b==0) ? UserEarning.EarnedVia.UNLOCKED_DAY.toString() :UserEarning.EarnedVia.UNLOCKED_DAY_B2B.toString(), String.valueOf(nativeLangId), String.valueOf(learningLangId)};


            db.beginTransaction();
            Cursor cursor = null;
            try{
                cursor = db.query(true, "USER_EARNINGS", tableColumns, whereClause, whereArgs, null, null, null, null);
                db.setTransactionSuccessful();
            }catch (Exception e){
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if(cursor != null && cursor.moveToFirst()){
                do{
                    // Each matching earning row adds its challengeNumber. The same number can
                    // appear twice when two rows differ in another column, since distinct compares
                    // whole rows.
                    array.put(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        return array;
    }

    /**
     * Returns the questions stored for one article, each with two options, an answer and a status.
     * The array is empty when none match or the query fails.
     */
    public JSONArray getQuestionDataFromTable(String articleId){
        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String[] tableColumns = null; // selctng null means selecting all
            String whereClause = "article_id=?";
            String[] whereArgs = {articleId};
            String groupBy = null;
            String having = null;
            String order = null;
            String limit = null;

            db.beginTransaction();
            Cursor cursor = null;
            try{
                cursor = db.query(true, "TableArticleQuestion", tableColumns, whereClause, whereArgs,
                        groupBy, having, order, limit);
                db.setTransactionSuccessful();
            }catch (Exception e){
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if(cursor != null && cursor.moveToFirst()){
                do{
                    JSONObject arrayObject = new JSONObject();
                    try {
                        arrayObject.put("questionId",cursor.getInt(cursor.getColumnIndex("question_id")));
                        arrayObject.put("question",cursor.getString(cursor.getColumnIndex("aricle_question_text")));
                        arrayObject.put("option1",cursor.getString(cursor.getColumnIndex("article_question_option1")));
                        arrayObject.put("option2",cursor.getString(cursor.getColumnIndex("article_question_option2")));
                        arrayObject.put("answer",cursor.getString(cursor.getColumnIndex("article_question_answer")));
                        arrayObject.put("status",cursor.getInt(cursor.getColumnIndex("article_question_status")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(arrayObject);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Maps each rank to its coin value from the staircase table. The map is empty when the table
     * is empty or the query fails.
     */
    public SparseIntArray getRank(){
        SQLiteDatabase db = this.getReadableDatabase();
        SparseIntArray rankArray = new SparseIntArray();
        try {
            db.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = db.query(true, "TableRankStaircase", null, null, null,
                        null, null, null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A repeated userRank keeps only the last row's coins, because put replaces an
                    // existing key. SparseIntArray holds its keys in ascending order.
                    rankArray.put(cursor.getInt(cursor.getColumnIndex("userRank")),cursor.getInt(cursor.getColumnIndex("userCoins")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rankArray;
    }

	// Offline search over stored articles, news and videos
	public JSONArray getSearchArticle(String searchText, String isSpeech) {
		JSONArray articles = new JSONArray();
		SQLiteDatabase db = this.getReadableDatabase();

		try {
			Cursor c = null;
			db.beginTransaction();

			try {
				// The text is bound as an argument, not spliced into the SQL, so quotes in it
				// cannot change the statement. The surrounding % makes this a substring match, and
				// % or _ in the text still act as wildcards.
				c = db.query(true, "TableArticleReading", null, "aricle_tittle" + " LIKE ?", new String[]{"%" + searchText + "%"}, null, null, null, null);
				db.setTransactionSuccessful();

			} catch (Exception e) {
				if (CAUtility.isDebugModeOn)
					e.printStackTrace();
			} finally {
				db.endTransaction();
			}

			if (c != null && c.moveToFirst()) {
				do {
					// Putting a null value into an org.json object removes that key, so null
					// columns simply leave their key out. The four link fields below are set to ""
					// instead, so those keys are always present.
					JSONObject article = new JSONObject();
					try {
						article.put("id", c.getString(c.getColumnIndex("article_id")));
						article.put("title", c.getString(c.getColumnIndex("aricle_tittle")));
						article.put("category", c.getString(c.getColumnIndex("article_category")));
						article.put("content", c.getString(c.getColumnIndex("article_content")));
						article.put("smallImageName", c.getString(c.getColumnIndex("article_small_image")));
						article.put("bigImageName", c.getString(c.getColumnIndex("article_big_image")));
						article.put("language", c.getString(c.getColumnIndex("article_language")));
						article.put("date", c.getString(c.getColumnIndex("article_date")));
						article.put("coins", c.getString(c.getColumnIndex("article_coins")));
						article.put("source", c.getString(c.getColumnIndex("article_source")));
						article.put("difficulty", c.getString(c.getColumnIndex("article_difficulty")));
						article.put("wordCount", c.getInt(c.getColumnIndex("article_wordCount")));
						article.put("status", c.getInt(c.getColumnIndex("article_status")));
						if (c.getString(c.getColumnIndex("article_link")) == null) {
							article.put("articleLink", "");
						} else {
							article.put("articleLink", c.getString(c.getColumnIndex("article_link")));
						}

						if (c.getString(c.getColumnIndex("article_link_text")) == null) {
							article.put("articleLinkText", "");
						} else {
							article.put("articleLinkText", c.getString(c.getColumnIndex("article_link_text")));
						}


						if (c.getString(c.getColumnIndex("article_phone_number")) == null) {
							article.put("articlePhoneNumber", "");
						} else {
							article.put("articlePhoneNumber", c.getString(c.getColumnIndex("article_phone_number")));
						}


						if (c.getString(c.getColumnIndex("article_phone_number_text")) == null) {
							article.put("articlePhoneNumberText", "");
						} else {
							article.put("articlePhoneNumberText", c.getString(c.getColumnIndex("article_phone_number_text")));
						}

						article.put("viewStatus", c.getInt(c.getColumnIndex("viewStatus")));
						article.put("broadcastId", c.getInt(c.getColumnIndex("broadcastId")));
						article.put("isNotify", c.getInt(c.getColumnIndex("article_is_notification")));
						article.put("isSchedule", c.getInt(c.getColumnIndex("article_is_schedule")));
						article.put("shouldTrack", c.getString(c.getColumnIndex("article_should_track")));
						article.put("imageLink", c.getString(c.getColumnIndex("article_image_link")));
						article.put("adData", c.getString(c.getColumnIndex("article_ad_data")));
						articles.put(article);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
		return articles;
	}

	public JSONArray getSearchNews(String searchText, String isSpeech) {
		JSONArray newsData = new JSONArray();
		SQLiteDatabase db = this.getReadableDatabase();
		try {

			Cursor c = null;
			db.beginTransaction();
			try {
				// Same substring match as the article search, against the news title.
				c = db.query(true, "TableNewsArticleReading", null, "news_aricle_tittle" + " LIKE ?", new String[]{"%" + searchText + "%"}, null, null, null, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn)
					e.printStackTrace();
			} finally {
				db.endTransaction();
			}

			if (c != null && c.moveToFirst()) {
				do {
					JSONObject article = new JSONObject();
					try {
						article.put("id", c.getString(c.getColumnIndex("news_article_id")));
						article.put("title", c.getString(c.getColumnIndex("news_aricle_tittle")));
						article.put("language", c.getString(c.getColumnIndex("news_article_language")));
						newsData.put(article);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (c.moveToNext());
			}

			if (c != null)
				c.close();
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn)
				e.printStackTrace();
		}

		return newsData;
	}

	public JSONArray getSearchVideo(String searchText, String isSpeech, int videoContentorg) {

		JSONArray videos = new JSONArray();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor c = null;
			db.beginTransaction();
			try {
				// Both conditions must hold: the title contains the text and video_org equals the
				// given value, which is passed as a string argument.
				c = db.query(true, "TableVideoNew", null, "video_tittle" + " LIKE ? and video_org=?", new String[]{"%" + searchText + "%", videoContentorg + ""}, null, null, null, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn)
					e.printStackTrace();
			} finally {
				db.endTransaction();
			}

			if (c != null && c.moveToFirst()) {
				do {
					JSONObject video = new JSONObject();
					try {
						video.put("id", c.getString(c.getColumnIndex("video_id")));
						video.put("title", c.getString(c.getColumnIndex("video_tittle")));
						video.put("category", c.getString(c.getColumnIndex("video_category")));
						video.put("content", c.getString(c.getColumnIndex("video_content")));
						video.put("imageName", c.getString(c.getColumnIndex("video_image")));
						video.put("language", c.getString(c.getColumnIndex("video_language")));
						video.put("date", c.getString(c.getColumnIndex("video_date")));
						video.put("coins", c.getString(c.getColumnIndex("video_coins")));
						video.put("difficulty", c.getString(c.getColumnIndex("video_difficulty")));
						video.put("path", c.getString(c.getColumnIndex("video_path")));
						video.put("questionCount", c.getString(c.getColumnIndex("video_question_count")));
						video.put("wordCount", c.getString(c.getColumnIndex("video_word_count")));
						video.put("isYoutubeLink", c.getString(c.getColumnIndex("video_isYoutubelink")));
						video.put("source", c.getString(c.getColumnIndex("video_source")));
						video.put("status", c.getString(c.getColumnIndex("video_status")));
						video.put("shouldTrack", c.getString(c.getColumnIndex("video_should_track")));
						video.put("showAds", c.getString(c.getColumnIndex("video_show_ads")));
						video.put("orientation", c.getString(c.getColumnIndex("video_orientation")));
						video.put("bgColor", c.getString(c.getColumnIndex("video_bgcolor")));
						video.put("org", c.getInt(c.getColumnIndex("video_org")));

						videos.put(video);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (c.moveToNext());
			}

			if (c != null)
				c.close();

		} catch (Exception e) {
			if (CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
		return videos;
	}

	/**
	 * Get Data which is not synced so far Send it to server as part of analytics sync
	 */
	public ArrayList<Session> getSessionsToBeSynced() {
		ArrayList<Session> sessions = new ArrayList<Session>();
		SQLiteDatabase db = this.getReadableDatabase();
		String selection = "syncStatus=?";

		try {
			// Only rows still marked NOT_SYNCED are read; the list comes back empty if the query
			// fails.
			String[] selectionArgs = { Session.SYNC_STATUS.NOT_SYNCED.toString() };
			db.beginTransaction();
			Cursor cursor = null;
			// Oldest first, so sessions are handed over in the order they were created.
			String orderBy = "createdAt ASC";
			try {
				cursor = db.query("SESSION", null, selection, selectionArgs, null, null, orderBy);

				db.setTransactionSuccessful();
			} catch(Exception e) {
				if(CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			}
			finally {
				db.endTransaction();
			}


			if (cursor != null && cursor.moveToFirst()) {
				Session session = null;
				do {
					session = new Session();
					session.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					session.setSessionId(cursor.getLong(cursor.getColumnIndex("sessionId")));
					session.setAppStartTime(cursor.getLong(cursor.getColumnIndex("appStart")));
					session.setAppCloseTime(cursor.getLong(cursor.getColumnIndex("appClose")));
					session.setSessionDuration(cursor.getLong(cursor.getColumnIndex("duration")));
					session.setEmail(cursor.getString(cursor.getColumnIndex("email")));
					session.setAppVersion(cursor.getString(cursor.getColumnIndex("appVersion")));
					session.setAppCode(cursor.getInt(cursor.getColumnIndex("appCode")));
					session.setNativeLanguage(cursor.getInt(cursor.getColumnIndex("nativeLanguageId")));
					session.setLearningLanguage(cursor.getInt(cursor.getColumnIndex("learningLanguageId")));
					session.setAndroidVersion(cursor.getInt(cursor.getColumnIndex("androidV")));
					session.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
					session.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
					session.setSessionData(cursor.getString(cursor.getColumnIndex("sessionData")));
					session.setSessionNetworkInfo(cursor.getString(cursor.getColumnIndex("sessionNetworkInfo")));

					sessions.add(session);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch(Exception e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		return sessions;
	}

	public int getThematicNotificationCount(String language) {
		SQLiteDatabase db = this.getReadableDatabase();
		int count = 0;
		try {
			// Counts every row of the table, one cursor step per row, with no filter.
			Cursor c = db.query("TablethematicOfflineNotification", null, null, null, null, null, null);

			if (c.moveToFirst()) {
				do {
					count++;
				} while (c.moveToNext());

			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public String[] getThematicNotificationData(String language) {
		// Index 0 gets the notification id and index 1 its word data; index 2 is never written
		// here and stays null. All three stay null when neither query matches.
		String data[] = new String[]{null, null, null};


		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selection = "notificationLanguage" + "=? and "
					+ "thematicNotificationPriority" + "=? and "
					+ "notificationPriority" + "=?";
			String[] selectionArgs = {language, String.valueOf(0), String.valueOf(1)};
			String[] columns = {"thematicNotificationId", "thematicNotificationWodData"};

			Cursor c = db.query("TablethematicOfflineNotification", columns, selection, selectionArgs, null, null, null);

			// Only the first matching row is used.
			if (c.moveToFirst()) {
				String str = c.getString(c.getColumnIndex("thematicNotificationWodData"));
				data[0] = c.getString(c.getColumnIndex("thematicNotificationId"));
				data[1] = str;

			} else {
				// Fall back to any notification of this language with the same thematic priority
				selection = "notificationLanguage" + "=? and " + "thematicNotificationPriority" + "=?";
				selectionArgs = new String[]{language, String.valueOf(0)};
				c = db.query("TablethematicOfflineNotification", columns, selection, selectionArgs, null, null, null);
				// The fallback drops the notificationPriority condition and also keeps only the
				// first row.
				if (c.moveToFirst()) {
					String str = c.getString(c.getColumnIndex("thematicNotificationWodData"));
					data[0] = c.getString(c.getColumnIndex("thematicNotificationId"));
					data[1] = str;
				}
			}
			c.close();
		} catch (SQLException e) {
			if (CAUtility.isDebugModeOn)
				e.printStackTrace();
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn)
				e.printStackTrace();
		}

		return data;
	}

	/**
	 * Gets the thematicNotificationId of the notification
	 * @param language
	 * @return the thematicNotificationId of the notification in the DB, -1 if there is no thematic notification in the args
	 * language stored in db
	 */
	public int getThematicNotificationId(String language) {
		SQLiteDatabase db = this.getReadableDatabase();
		int id = -1;

		try {
			String selection = "notificationLanguage" + "=?";
			String[] selectionArgs = {language};
			String[] columns = {"thematicNotificationId"};

			Cursor c = db.query("TablethematicOfflineNotification", columns, selection, selectionArgs, null, null, null);

			if (c.moveToFirst()) {
				do {
					// Overwritten on every row, so the id of the last row in cursor order is
					// returned; it stays -1 when the language has no row or the query throws.
					id = c.getInt(c.getColumnIndex("thematicNotificationId"));
				} while (c.moveToNext());

			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	public int getUnreadQuestionsCountForArticle(String articleId) {

		// Stays 3 when the query fails or no unread row matches; only a non-empty result replaces
		// it with the exact count of unread questions.
		int count = 3;
		SQLiteDatabase db = this.getReadableDatabase();
		try {

			String selection = "article_id" + "=? and " + "article_question_status" + "=?";
			String[] selectionArgs = new String[]{articleId, String.valueOf(0)};
			Cursor c = null;
			db.beginTransaction();
			try {
				c = db.query(true, "TableArticleQuestion", null, selection, selectionArgs, null, null, null, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn)
					e.printStackTrace();
			} finally {
				db.endTransaction();
			}

			if (c != null && c.moveToFirst()) {
				count = 0;
				do {
					count++;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	public int getUnreadQuestionsCountForVideo(String videoId) {

		// As for articles, 3 is returned unless at least one unread question row is found.
		int count = 3;
		SQLiteDatabase db = this.getReadableDatabase();
		try {

			String selection = "video_id" + "=? and " + "video_question_status" + "=?";
			String[] selectionArgs = new String[]{videoId, String.valueOf(0)};

			Cursor c = null;
			db.beginTransaction();
			try {
				c = db.query(true, "TableVideoQuestionNew", null, selection, selectionArgs, null, null, null, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn)
					e.printStackTrace();
			} finally {
				db.endTransaction();
			}

			if (c != null && c.moveToFirst()) {
				count = 0;
				do {
					count++;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	// Counts earnings not yet synced, leaving out the anonymous user's entries
	public int getUnsyncedCoinEntriesCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		int count = 0;

		try {
			db.beginTransaction();
			String TABLE_USER_EARNING = "USER_EARNINGS";
			String KEY_SYNC_STATUS = "syncStatus";
			String anonymousId = "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB";
			String selection = KEY_SYNC_STATUS + "=? and userId!=?";
			// A row counts only if its status is NOT_SYNC_ED and its userId differs from the fixed
			// id above.
			String[] selectionArgs = {String.valueOf(UserEarning.SyncStatus.NOT_SYNC_ED), anonymousId};

			Cursor cursor = db.query(true, TABLE_USER_EARNING, null, selection, selectionArgs, null, null, null, null);

			count = cursor.getCount();
			cursor.close();
			db.setTransactionSuccessful();
		} catch (SQLiteCantOpenDatabaseException exception) {
			if(CAUtility.isDebugModeOn) {
				exception.printStackTrace();
			}
		}catch (SQLiteException e){
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}finally {
			db.endTransaction();
		}

		return count;
	}

	/**
	 * Nothing is caught, so a query failure propagates after endTransaction. Returns 0 when the
	 * rank has no row, and the first row's coins when there are several.
	 */
	public int getUserCoins(int rank) {
		int userCoins = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			db.beginTransaction();
			String selection = "userRank" + "=?";
			String[] selectionArgs = {String.valueOf(rank)};
			String[] columns = {"userCoins"};
			Cursor c = db.query(true, "TableRankStaircase", columns, selection, selectionArgs, null, null, null, null);

			if (c.moveToFirst()) {
				userCoins = c.getInt(c.getColumnIndex("userCoins"));
			}
			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return userCoins;
	}

	public int[] getUserCoinsEarning(String userId) {
		int[] coins = new int[2];
		SQLiteDatabase db = this.getReadableDatabase();
		try{
			String[] selectionArgs = {userId};
			String whereClause = "userId" + "=?";
			Cursor cr = null;
			db.beginTransaction();
			try {
				cr = db.query( "USER_EARNINGS", null, whereClause, selectionArgs, null, null, null, null);
				db.setTransactionSuccessful();
			} catch(Exception e) {
				if(CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			}
			finally {
				db.endTransaction();
			}


			// coins[0]: coins acquired, coins[1]: coins spent
			if (null != cr && cr.moveToFirst()) {
				do {
					int coinValue = cr.getInt(cr.getColumnIndex("coinsCount"));
					// Zero counts as acquired. Example: rows 10, -4, 0, -3 give {10, 7}. An
					// exception part way through leaves the sums gathered so far.
					if(coinValue >= 0) {
						coins[0] += coinValue;
					}else {
						coins[1] += -coinValue;
					}
				} while (cr.moveToNext());
			}
			if(cr != null) {
				cr.close();
			}
		}catch(Exception e){
		}

		return coins;
	}

	public int getUserEarning(String userId){
		int coins = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		try{

			db.beginTransaction();
			String[] selectionArgs = {userId};
			String whereClause = "userId" + "=?";
			// SUM nets credits against debits, so rows 10 and -4 give 6. With no rows for the
			// user, SUM still returns one row, holding NULL.
			String selectQuery = "SELECT SUM(" + "coinsCount" + ") FROM " + "USER_EARNINGS" + " WHERE " + whereClause;
			Cursor cr = db.rawQuery(selectQuery, selectionArgs);

			if (cr.moveToFirst()) {
				// Column 0 is the only column, the SUM.
				coins = cr.getInt(0);
				Log.i("CoinTotal", "coinsLeft = " + coins);
			}

			cr.close();
			db.setTransactionSuccessful();
		} catch(SQLException e){

		} finally {
			db.endTransaction();
		}

		Log.d("IOS","userCoins is "+coins);
		return coins;
	}

    /**
     * Query to get the earnings of a user created on or after a given date.
     * Index 0 holds the summed coins, index 1 is 1 if any earning was found.
     */
    public int[] getUserEarningAfterDate(String userId, int nId, int b2b, long createdAt){
        Log.d("24Sept", "nId in userEarnings is "+ nId + " userId:  "+  userId + " ; " + createdAt);
        int userEarning = 0;
        boolean hasEarnedCoins = false;
        int [] userCoins = {0,0};
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.beginTransaction();
            // Outside B2B, this matches rows for this native language, plus rows stored with
            // nativeLangId -1 that were earned via QUIZ_RESPONSE.
            String selection = "createdAt>=? and userId=? and (nativeLangId=? or (nativeLangId=?  and earnedVia=?))";
            String[] selectionArgs = {String.valueOf(createdAt), userId, String.valueOf(nId), String.valueOf(-1), "QUIZ_RESPONSE"};
            Log.d("24Sept", "900");
            if(b2b!=0){//b2b
                Log.d("24Sept", "b2b ahi");
                // B2B mode ignores nId. In LIKE, "_" matches any single character, so this matches
                // earnedVia values that contain "B2B" with at least one character before it.
                selection = "userId=? and createdAt>=? and earnedVia LIKE ?";
                selectionArgs = new String[]{userId, String.valueOf(createdAt), "%_B2B%" };
            }
            Log.d("24Sept", "901");
            Cursor cursor = db.query("USER_EARNINGS", null, selection, selectionArgs , null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    Log.d("24Sept", "902");
                    int coins = cursor.getInt(cursor.getColumnIndex("coinsCount"));
                    Log.d("24Sept", "903");
                    long earnedAt = cursor.getLong(cursor.getColumnIndex("createdAt"));
                    Log.d("24Sept", "904");
                    int quest = cursor.getInt(cursor.getColumnIndex("challengeNumber"));
                    Log.d("24Sept", "905");
                    String topic = cursor.getString(cursor.getColumnIndex("stringIdentifier"));
                    Log.d("24Sept", "906");
                    String earnedVia = cursor.getString(cursor.getColumnIndex("earnedVia"));
                    Log.d("24Sept","coiin is "+coins + " ; "+earnedAt + " ; "+quest + " ; "+topic +" ; "+earnedVia);

                    // Only positive amounts are summed, but zero or negative rows still set the
                    // found flag at index 1. Rows of 5, -3 and 2 give {7, 1}, and no rows give {0,
                    // 0}.
                    if(coins>0) {
                        userEarning+=coins;
                    }
                    hasEarnedCoins = true;
                    userCoins[1] = 1;
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            CAUtility.printStackTrace(e);
        } finally {
            db.endTransaction();
        }
        Log.d("24Sept", "907");

        if(hasEarnedCoins){
            userCoins[0] = userEarning;
        }

        Log.d("B2BRankNewLogic", "userCoins is "+userCoins);
        return userCoins;
    }

    public int getUserEarningCoins(String userId, UserEarning.EarnedVia earnedVia, int nativeLanguageId, int learningLanguageId, int challengeNumber) {
        // -1 marks that no earning row was found, keeping it apart from a stored count of 0.
        int coins = -1;
        UserEarning earning = getUserEarning(userId, earnedVia, nativeLanguageId, learningLanguageId, challengeNumber);
        Log.i("CoinsIssue", "got: " + earning);
        if (earning != null) {
            coins = earning.getCoinCount();
        }

        return coins;
    }

    /**
     * Newest first by id. If an exception occurs, the rows read so far are returned.
     */
    public ArrayList<UserEarning> getUserEarnings(String userId, UserEarning.EarnedVia earnedVia) {
        ArrayList<UserEarning> list = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String selection = "userId=? and earnedVia=?";
            String[] selectionArgs = {userId, earnedVia.toString()};
            String orderBy = "id desc";
            db.beginTransaction();
            try {
                cursor = db.query("USER_EARNINGS", null, selection, selectionArgs, null, null, orderBy, null);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserEarning earning = new UserEarning();
                    earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                    earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                    earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                    earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                    earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                    earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                    earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                    earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));

                    list.add(earning);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        }

        return list;
    }

    /**
     * Returns the number of matching rows, or 0 if the query fails.
     */
    public int getUserEarningsCompleted(String userId, UserEarning.EarnedVia earnedVia) {
        int count = 0;

        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String selection = "userId=? and earnedVia=?";
            String[] selectionArgs = {userId, earnedVia.toString()};
            String orderBy = "createdAt asc";
            db.beginTransaction();
            try {
                cursor = db.query("USER_EARNINGS", null, selection, selectionArgs, null, null, orderBy, null);
                count = cursor.getCount();
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            cursor.close();
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        }

        return count;
    }

    /**
     * Newest first by id. Only SQLiteException is caught, and any rows read before it stay in the
     * list.
     */
    public ArrayList<UserEarning> getUserEarningsForLanguage(String userId, UserEarning.EarnedVia earnedVia, int nativeLanguageId) {
        ArrayList<UserEarning> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.beginTransaction();

            Cursor cursor = db.query("USER_EARNINGS", null, "userId=? and earnedVia=? and nativeLangId=?", new String[]{userId, earnedVia.toString(), String.valueOf(nativeLanguageId)}, null, null, "id desc", null);

            if (cursor.moveToFirst()) {
                do {
                    UserEarning earning = new UserEarning();
                    earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                    earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                    earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                    earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                    earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                    earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                    earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                    earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));

                    list.add(earning);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        } finally {
            db.endTransaction();
        }

        return list;
    }

    /**
     * Returns every earning of the user, oldest first by createdAt.
     */
    public ArrayList<UserEarning> getUserEarningsOrdered(String userId) {
        ArrayList<UserEarning> list = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String whereClause = "userId=?";
            String[] whereArgs = new String[]{userId};
            String orderBy = "createdAt asc";
            db.beginTransaction();
            try {
                cursor = db.query("USER_EARNINGS", null, whereClause, whereArgs, null, null, orderBy, null);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserEarning earning = new UserEarning();
                    earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                    earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                    earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                    earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                    earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                    earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                    earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                    earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));

                    list.add(earning);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteException ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        }

        return list;
    }

    /**
     * Same filter as getUserEarnings, but ordered oldest first by createdAt.
     */
    public ArrayList<UserEarning> getUserEarningsSorted(String userId, UserEarning.EarnedVia earnedVia) {
        ArrayList<UserEarning> list = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String selection = "userId=? and earnedVia=?";
            String[] selectionArgs = {userId, earnedVia.toString()};
            String orderBy = "createdAt asc";
            db.beginTransaction();
            try {
                cursor = db.query("USER_EARNINGS", null, selection, selectionArgs, null, null, orderBy, null);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserEarning earning = new UserEarning();
                    earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                    earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                    earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                    earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                    earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                    earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                    earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                    earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));

                    list.add(earning);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        }

        return list;
    }

    /**
     * Returns NOT_SYNC_ED earnings, newest first. Any exception, including a database that cannot
     * be opened, is caught and the rows collected so far are returned.
     */
    public ArrayList<UserEarning> getUserEarningsToBeSynced() {
        ArrayList<UserEarning> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String selection = "syncStatus=? and userId!=?";
            // Rows whose userId equals this fixed value are never returned for syncing.
            String[] selectionArgs = {String.valueOf(UserEarning.SyncStatus.NOT_SYNC_ED), "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"};
            String orderBy = "createdAt desc";
            Cursor cursor = null;
            db.beginTransaction();
            try {
                // No columns are listed, so distinct applies to all of them. Only rows that are
                // identical in every column collapse into one.
                cursor = db.query(true, "USER_EARNINGS", null, selection, selectionArgs, null, null, orderBy, null);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserEarning earning = new UserEarning();
                    earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                    earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                    earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                    earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                    earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                    earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                    earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                    earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));

                    list.add(earning);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteCantOpenDatabaseException ex) {
            if (CAUtility.isDebugModeOn) {
                ex.printStackTrace();
            }
        } catch (SQLiteException ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        }

        return list;
    }

    /**
     * Returns word and meaning pairs for the current fromLanguage and toLanguage, with the score
     * stored as a string.
     */
    public JSONArray getUserWords() {
        // Stays true while the word list is built.
        dictionaryLoading = true;

        JSONArray words = new JSONArray();

        SQLiteDatabase db = this.getReadableDatabase();
        try {

            String whereClause = "select distinct(id), word, translatedWord, romanizedWord, wordScore, isFaviorate, clickCount from UserWord where fromLanguage=? and toLanguage=? order by translatedWord desc";
            String[] whereArgs = new String[]{defaults.fromLanguage, defaults.toLanguage};
            Cursor cursor = null;
            db.beginTransaction();

            try {
                cursor = db.rawQuery(whereClause, whereArgs);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            // The query sorts by translatedWord descending and this loop walks from the last row
            // back, so the array comes out in ascending translatedWord order.
            if (cursor != null && cursor.moveToLast()) {
                do {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("word", cursor.getString(1));
                        object.put("meaning", cursor.getString(2));
                        // Column indexes follow the select list: 1 is word, 2 is translatedWord
                        // and 4 is wordScore.
                        object.put("score", cursor.getString(4));
                        words.put(object);
                    } catch (JSONException e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }

                } while (cursor.moveToPrevious());
            }

            if(cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on normal return and after any Exception caught above.
        dictionaryLoading = false;
        return words;
    }

    /**
     * Returns up to count words, lowest wordScore first, then spellathon words from stored
     * content. Each entry carries an "otherOption" string of alternatives.
     */
    public JSONArray getUserWordsSpeakByScore(int count) {
        dictionaryLoading = true;

        JSONArray words = new JSONArray();

        SQLiteDatabase db = this.getReadableDatabase();
        try {

            String whereClause = "select distinct(id), word, translatedWord, romanizedWord, isFaviorate, clickCount from UserWord where fromLanguage=? and toLanguage=? order by wordScore asc";
            String[] whereArgs = new String[]{defaults.fromLanguage, defaults.toLanguage};
            Cursor cursor = null;
            db.beginTransaction();
            try {
                cursor = db.rawQuery(whereClause, whereArgs);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }

            JSONObject dataJsonObject = null;
            JSONArray dataJsonArray = null;
            // dataJsonArray comes from the "data" array of this locally fetched response. It
            // supplies the alternative options that are looked up by Word below.
            String response = fetchDataLocally.getAnserAlike(context, defaults.fromLanguage, defaults.toLanguage);
            try {
                dataJsonObject = new JSONObject(response);
                dataJsonArray = dataJsonObject.getJSONArray("data");
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }

            int i = 0;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        // This select list has no wordScore, so index 2 is translatedWord. Rows
                        // are sorted by score but not returned with it.
                        if (cursor.getString(2).length() <= 3) {
                            // In a do-while, continue jumps to the moveToNext() check, so a
                            // skipped row still advances the cursor. Meanings of three characters
                            // or fewer are dropped and do not count toward the limit.
                            continue;
                        }
                        JSONObject object = new JSONObject();
                        object.put("word", cursor.getString(1));
                        object.put("meaning", cursor.getString(2));
                        object.put("sc", "");
                        object.put("sm", "");
                        object.put("phonetics", "");
                        StringBuilder otherOptions = new StringBuilder();
                        for(int ii=0;ii<dataJsonArray.length();ii++){
                            if(dataJsonArray.getJSONObject(ii).getString("Word").equalsIgnoreCase(cursor.getString(2))){
                                for (int j = 0; j < dataJsonArray.getJSONObject(ii).getJSONArray("OtherOptions").length(); j++) {
                                    otherOptions.append(dataJsonArray.getJSONObject(ii).getJSONArray("OtherOptions").getString(j)).append("*&");
                                }
                            }
                        }
                        // Options from every case-insensitive match on "Word" come first, each
                        // followed by "*&", and the meaning itself goes last. Options ["a","b"]
                        // with meaning "cat" give "a*&b*&cat".
                        otherOptions.append(cursor.getString(2));
                        object.put("otherOption", otherOptions.toString());
                        words.put(object);
                        i++;
                        // i is at least 1 here, so a count of zero or less is never matched and
                        // every qualifying row is taken.
                        if (i == count) {
                            break;
                        }
                    } catch (JSONException e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                } while (cursor.moveToNext());// rows come in ascending score order
            }

            if (cursor != null)
                cursor.close();


            try {
                TacoContent tacoContent = TacoContent.get(1, 0, db);
                JSONObject jsonObject = new JSONObject();
                // When no content is found, the object stays empty and getString throws. The catch
                // below then ends the method with no spellathon words added.
                if (tacoContent != null) {
                    jsonObject = new JSONObject(tacoContent.getContent());
                }
                // split() takes a regex, so the caret is escaped. The string alternates meaning
                // and word: "m1^w1^m2^w2" gives word w1 with meaning m1, then word w2 with meaning
                // m2. The length / 2 bound skips an unpaired trailing entry.
                String[] spellathonWords = jsonObject.getString("SpellathonWords").split("\\^");
                for (int jj = 0; jj < spellathonWords.length / 2; jj++) {
                    JSONObject object = new JSONObject();
                    object.put("word", spellathonWords[2 * jj + 1]);
                    object.put("meaning", spellathonWords[2 * jj]);
                    object.put("sc", "");
                    object.put("sm", "");
                    object.put("phonetics", "");
                    String otherOptions = "";
                    for (int jk = 0; jk < dataJsonArray.length(); jk++) {
                        if (dataJsonArray.getJSONObject(jk).getString("Word").equalsIgnoreCase(spellathonWords[2 * jj])) {
                            for (int k = 0; k < dataJsonArray.getJSONObject(jk).getJSONArray("OtherOptions").length(); k++) {
                                otherOptions = otherOptions + dataJsonArray.getJSONObject(jk).getJSONArray("OtherOptions").getString(k) + "*&";
                            }
                        }
                    }
                    otherOptions += spellathonWords[2 * jj];
                    object.put("otherOption", otherOptions);
                    words.put(object);
                    // i carries over from the cursor loop, so this break fires only when the
                    // combined count from both sources equals count exactly.
                    i++;
                    if (i == count) {
                        break;
                    }
                }
            }catch (Exception e){
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }

        } catch (SQLiteException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        dictionaryLoading = false;
        return words;
    }

    // Table Video TABLE name
    private static final String Table_Video_New = "TableVideoNew";

    /********* columns of Table Video ***************/
    private static final String KEY_video_id = "video_id";

    private static final String KEY_video_tittle = "video_tittle";

    private static final String KEY_video_category = "video_category";

    private static final String KEY_video_image = "video_image";

    private static final String KEY_video_content = "video_content";

    private static final String KEY_video_language = "video_language";

    private static final String KEY_video_date = "video_date";

    private static final String KEY_video_coins = "video_coins";

    private static final String KEY_video_difficulty = "video_difficulty";

    private static final String KEY_video_source = "video_source";

    private static final String KEY_video_path = "video_path";

    private static final String KEY_video_shouldTrack = "video_should_track";

    private static final String KEY_video_question_count = "video_question_count";

    private static final String KEY_video_isYoutubeLink = "video_isYoutubelink";

    private static final String KEY_video_status = "video_status";

    private static final String KEY_video_orientation = "video_orientation";

    private static final String KEY_video_word_count = "video_word_count";

    private static final String KEY_video_show_ads = "video_show_ads";

    private static final String KEY_video_bgcolor = "video_bgcolor";

    private static final String KEY_video_org = "video_org";

    /**
     * This is to get Video data of an org from Table_Video, newest first
     *
     * @return JSONArray
     */
    public JSONArray getVideoDataFilterByDateFromTable(int org) {
        JSONArray tableVideoDataFilterByDate = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor episodeDatas = null;
            // Only the query call is inside this transaction. The cursor fills its rows when it is
            // first moved, and that happens after endTransaction.
            db.beginTransaction();
            try {


                // Passing true for distinct with null columns makes rows that are equal in every
                // column come back once. The org is bound as text because selectionArgs only take
                // strings.
                episodeDatas = db.query(true, Table_Video_New, null, KEY_video_org + "=?", new String[]{org + ""}, null,
                        null, KEY_video_date + " DESC", null);
                // Reached only if the query did not throw. A thrown query leaves episodeDatas
                // null, so the loop below is skipped.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // Query errors are printed only when CAUtility.isDebugModeOn is set. Otherwise
                // they pass silently.
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            // moveToFirst is false for an empty result, so no object is added.
            if (episodeDatas != null && episodeDatas.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // getColumnIndex gives -1 for a column the table lacks, and reading index
                        // -1 throws. The outer catch then returns the rows gathered so far.
                        // getString gives null for an SQL NULL, and org.json drops a key put with
                        // a null value, so NULL columns are absent from the object rather than
                        // present as null.
                        jsonObject.put("id", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_id)));
                        jsonObject.put("title", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_tittle)));
                        jsonObject.put("category", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_category)));
                        jsonObject.put("content", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_content)));
                        jsonObject.put("imageName", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_image)));
                        jsonObject.put("language", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_language)));
                        jsonObject.put("date", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_date)));
                        jsonObject.put("coins", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_coins)));
                        jsonObject.put("difficulty", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_difficulty)));
                        jsonObject.put("path", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_path)));
                        jsonObject.put("questionCount", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_question_count)));
                        jsonObject.put("wordCount", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_word_count)));
                        jsonObject.put("isYoutubeLink", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_isYoutubeLink)));
                        jsonObject.put("source", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_source)));
                        jsonObject.put("status", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_status)));
                        jsonObject.put("shouldTrack", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_shouldTrack)));
                        jsonObject.put("showAds", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_show_ads)));
                        jsonObject.put("orientation", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_orientation)));
                        jsonObject.put("bgColor", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_bgcolor)));
                        // org is read as an int, so it is the one numeric value in the object.
                        // Every other field is a string.
                        jsonObject.put("org", episodeDatas.getInt(episodeDatas.getColumnIndex(KEY_video_org)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // array of datas
                    tableVideoDataFilterByDate.put(jsonObject);
                }
                while (episodeDatas.moveToNext());
            }
            episodeDatas.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tableVideoDataFilterByDate;
    }

    /**
     * This is to get Video data from Table_Video
     *
     * @return JSONArray
     */
    public JSONArray getVideoDataFromTable(int org) {
        JSONArray tableVideoData = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        try {

            Cursor easyCursor = null;
            db.beginTransaction();
            try {
                // Difficulty values are matched exactly, so "easy" would not match "Easy".
                easyCursor = db.query(true, Table_Video_New, null, KEY_video_difficulty + "=? and " + KEY_video_org + "=?", new String[]{"Easy", org + ""}, null,
                        null, KEY_video_date + " DESC", null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            if (easyCursor != null && easyCursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_id)));
                        jsonObject.put("title", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_tittle)));
                        jsonObject.put("category", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_category)));
                        jsonObject.put("content", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_content)));
                        jsonObject.put("imageName", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_image)));
                        jsonObject.put("language", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_language)));
                        jsonObject.put("date", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_date)));
                        jsonObject.put("coins", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_coins)));
                        jsonObject.put("difficulty", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_difficulty)));
                        jsonObject.put("path", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_path)));
                        jsonObject.put("questionCount", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_question_count)));
                        jsonObject.put("wordCount", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_word_count)));
                        jsonObject.put("isYoutubeLink", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_isYoutubeLink)));
                        jsonObject.put("source", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_source)));
                        jsonObject.put("status", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_status)));
                        jsonObject.put("shouldTrack", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_shouldTrack)));
                        jsonObject.put("showAds", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_show_ads)));
                        jsonObject.put("orientation", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_orientation)));
                        jsonObject.put("bgColor", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_bgcolor)));
                        jsonObject.put("org", easyCursor.getInt(easyCursor.getColumnIndex(KEY_video_org)));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Appending in query order is what keeps the groups in Easy, Moderate,
                    // Difficult order.
                    tableVideoData.put(jsonObject);
                }
                while (easyCursor.moveToNext());
            }
            easyCursor.close();

            // Each difficulty gets its own query and transaction, so a failure in one query does
            // not undo the others.
            Cursor moderateCursor = null;

            db.beginTransaction();
            try {
                moderateCursor = db.query(true, Table_Video_New, null, KEY_video_difficulty + "=? and " + KEY_video_org + "=?", new String[]{"Moderate", org + ""}, null,
                        null, KEY_video_date + " DESC", null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            if (moderateCursor != null && moderateCursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_id)));
                        jsonObject.put("title", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_tittle)));
                        jsonObject.put("category", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_category)));
                        jsonObject.put("content", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_content)));
                        jsonObject.put("imageName", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_image)));
                        jsonObject.put("language", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_language)));
                        jsonObject.put("date", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_date)));
                        jsonObject.put("coins", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_coins)));
                        jsonObject.put("difficulty", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_difficulty)));
                        jsonObject.put("path", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_path)));
                        jsonObject.put("questionCount", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_question_count)));
                        jsonObject.put("wordCount", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_word_count)));
                        jsonObject.put("isYoutubeLink", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_isYoutubeLink)));
                        jsonObject.put("source", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_source)));
                        jsonObject.put("status", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_status)));
                        jsonObject.put("shouldTrack", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_shouldTrack)));
                        jsonObject.put("showAds", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_show_ads)));
                        jsonObject.put("orientation", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_orientation)));
                        jsonObject.put("bgColor", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_bgcolor)));
                        jsonObject.put("org", moderateCursor.getInt(moderateCursor.getColumnIndex(KEY_video_org)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } // array of datas
                    tableVideoData.put(jsonObject);
                }
                while (moderateCursor.moveToNext());
            }
            moderateCursor.close();

            Cursor difficultCursor = null;

            db.beginTransaction();
            try {
                difficultCursor = db.query(true, Table_Video_New, null, KEY_video_difficulty + "=? and " + KEY_video_org + "=?", new String[]{"Difficult", org + ""}, null, null,
                        KEY_video_date + " DESC", null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            if (difficultCursor != null && difficultCursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_id)));
                        jsonObject.put("title", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_tittle)));
                        jsonObject.put("category", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_category)));
                        jsonObject.put("content", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_content)));
                        jsonObject.put("imageName", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_image)));
                        jsonObject.put("language", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_language)));
                        jsonObject.put("date", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_date)));
                        jsonObject.put("coins", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_coins)));
                        jsonObject.put("difficulty", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_difficulty)));
                        jsonObject.put("path", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_path)));
                        jsonObject.put("questionCount", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_question_count)));
                        jsonObject.put("wordCount", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_word_count)));
                        jsonObject.put("isYoutubeLink", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_isYoutubeLink)));
                        jsonObject.put("source", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_source)));
                        jsonObject.put("status", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_status)));
                        jsonObject.put("shouldTrack", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_shouldTrack)));
                        jsonObject.put("showAds", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_show_ads)));
                        jsonObject.put("orientation", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_orientation)));
                        jsonObject.put("bgColor", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_bgcolor)));
                        jsonObject.put("org", difficultCursor.getInt(difficultCursor.getColumnIndex(KEY_video_org)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } // array of datas
                    tableVideoData.put(jsonObject);
                }
                while (difficultCursor.moveToNext());
            }
            difficultCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return tableVideoData;
    }

    /**
     * This is to get Video data based on Id from Table_Video
     *
     * @param id - Id
     * @return JSONArray
     */
    public JSONArray getVideoDataOfIdFromTable(String id, int org) {
        JSONArray tableVideoData = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        // There is no distinct flag here, so duplicate rows all come back. String.valueOf turns a
        // null id into the text "null", which only matches an id stored as that text.
        Cursor cursor = db.query(Table_Video_New, null, KEY_video_id + "=? and " + KEY_video_org + "=?", new String[]{String.valueOf(id), org + ""}, null, null,
                KEY_video_date + " DESC");

        // An id with no match gives an empty array, not null.
        if (cursor.moveToFirst()) {
            do {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", cursor.getString(cursor.getColumnIndex(KEY_video_id)));
                    jsonObject.put("title", cursor.getString(cursor.getColumnIndex(KEY_video_tittle)));
                    jsonObject.put("category", cursor.getString(cursor.getColumnIndex(KEY_video_category)));
                    jsonObject.put("content", cursor.getString(cursor.getColumnIndex(KEY_video_content)));
                    // This method stores the image under "image" where the other readers use
                    // "imageName". It also puts no "status" key.
                    jsonObject.put("image", cursor.getString(cursor.getColumnIndex(KEY_video_image)));
                    jsonObject.put("language", cursor.getString(cursor.getColumnIndex(KEY_video_language)));
                    jsonObject.put("date", cursor.getString(cursor.getColumnIndex(KEY_video_date)));
                    jsonObject.put("coins", cursor.getString(cursor.getColumnIndex(KEY_video_coins)));
                    jsonObject.put("difficulty", cursor.getString(cursor.getColumnIndex(KEY_video_difficulty)));
                    jsonObject.put("path", cursor.getString(cursor.getColumnIndex(KEY_video_path)));
                    jsonObject.put("questionCount", cursor.getString(cursor.getColumnIndex(KEY_video_question_count)));
                    jsonObject.put("isYoutubeLink", cursor.getString(cursor.getColumnIndex(KEY_video_isYoutubeLink)));
                    jsonObject.put("source", cursor.getString(cursor.getColumnIndex(KEY_video_source)));
                    jsonObject.put("wordCount", cursor.getString(cursor.getColumnIndex(KEY_video_word_count)));
                    jsonObject.put("shouldTrack", cursor.getString(cursor.getColumnIndex(KEY_video_shouldTrack)));
                    jsonObject.put("showAds", cursor.getString(cursor.getColumnIndex(KEY_video_show_ads)));
                    jsonObject.put("orientation", cursor.getString(cursor.getColumnIndex(KEY_video_orientation)));
                    jsonObject.put("bgColor", cursor.getString(cursor.getColumnIndex(KEY_video_bgcolor)));
                    jsonObject.put("org", cursor.getInt(cursor.getColumnIndex(KEY_video_org)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // array of datas
                tableVideoData.put(jsonObject);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return tableVideoData;
    }

    /**
     * This is to get Video data sort by difficulty from Table_Video
     *
     * @return JSONArray
     */
    public JSONArray getVideoDataSortByDifficultyFromTable(int currentIndex, int org) {
        JSONArray tableVideoData = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = null;
            // Only the selection value differs between the branches. The ordering and distinct
            // flag are the same as in getVideoDataFromTable.
            if (currentIndex == 0) {
                db.beginTransaction();
                try {
                    cursor = db.query(true, Table_Video_New, null, KEY_video_difficulty + "=? and " + KEY_video_org + "=?", new String[]{"Easy", org + ""}, null,
                            null, KEY_video_date + " DESC", null);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } else if (currentIndex == 1) {
                db.beginTransaction();
                try {
                    cursor = db.query(true, Table_Video_New, null, KEY_video_difficulty + "=? and " + KEY_video_org + "=?", new String[]{"Moderate", org + ""}, null,
                            null, KEY_video_date + " DESC", null);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                } finally {
                    db.endTransaction();
                }


            } else {
                db.beginTransaction();
                try {
                    cursor = db.query(true, Table_Video_New, null, KEY_video_difficulty + "=? and " + KEY_video_org + "=?", new String[]{"Difficult", org + ""}, null,
                            null, KEY_video_date + " DESC", null);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                } finally {
                    db.endTransaction();
                }

            }
            // A failed query leaves cursor null, and then nothing is added.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", cursor.getString(cursor.getColumnIndex(KEY_video_id)));
                        jsonObject.put("title", cursor.getString(cursor.getColumnIndex(KEY_video_tittle)));
                        jsonObject.put("category", cursor.getString(cursor.getColumnIndex(KEY_video_category)));
                        jsonObject.put("content", cursor.getString(cursor.getColumnIndex(KEY_video_content)));
                        jsonObject.put("imageName", cursor.getString(cursor.getColumnIndex(KEY_video_image)));
                        jsonObject.put("language", cursor.getString(cursor.getColumnIndex(KEY_video_language)));
                        jsonObject.put("date", cursor.getString(cursor.getColumnIndex(KEY_video_date)));
                        jsonObject.put("coins", cursor.getString(cursor.getColumnIndex(KEY_video_coins)));
                        jsonObject.put("difficulty", cursor.getString(cursor.getColumnIndex(KEY_video_difficulty)));
                        jsonObject.put("path", cursor.getString(cursor.getColumnIndex(KEY_video_path)));
                        jsonObject.put("questionCount", cursor.getString(cursor.getColumnIndex(KEY_video_question_count)));
                        jsonObject.put("wordCount", cursor.getString(cursor.getColumnIndex(KEY_video_word_count)));
                        jsonObject.put("isYoutubeLink", cursor.getString(cursor.getColumnIndex(KEY_video_isYoutubeLink)));
                        jsonObject.put("source", cursor.getString(cursor.getColumnIndex(KEY_video_source)));
                        jsonObject.put("status", cursor.getString(cursor.getColumnIndex(KEY_video_status)));
                        jsonObject.put("shouldTrack", cursor.getString(cursor.getColumnIndex(KEY_video_shouldTrack)));
                        jsonObject.put("showAds", cursor.getString(cursor.getColumnIndex(KEY_video_show_ads)));
                        jsonObject.put("orientation", cursor.getString(cursor.getColumnIndex(KEY_video_orientation)));
                        jsonObject.put("bgColor", cursor.getString(cursor.getColumnIndex(KEY_video_bgcolor)));
                        jsonObject.put("org", cursor.getInt(cursor.getColumnIndex(KEY_video_org)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // array of datas
                    tableVideoData.put(jsonObject);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tableVideoData;
    }

	/**
	 * Inform whether the creation (upgrading) of database is in progress.
	 */
	public boolean isCreatingDatabase() {
		return isUpgrading;
	}

	/**
	 * Inform whether the creation of dictionary database is in progress.
	 */
	public boolean isCreatingDictionaryDatabase() {
		return DatabaseHandler.creatingDictionaryDatabase;
	}

	// Checks whether the database file exists.
	public boolean isDatabaseExist() {
        // Checks only the file on disk and never opens it, so calling this does not trigger
        // onCreate.
        return  context.getApplicationContext().getDatabasePath(DATABASE_NAME).exists();
	}

	/**
	 * Inform whether reading of database is in progress.
	 */
	public boolean isReadingDatabase() {
		return dictionaryLoading;
	}

    /**
     * Returns one JSON object per question of the given video and org; the array is empty when
     * nothing matches or the query fails.
     */
    public JSONArray getVideoQuestionDataFromTable(String videoId, int video_question_org1) {
        SQLiteDatabase db = this.getReadableDatabase();

        JSONArray videoQuestions = new JSONArray();
        try {

            // Selection arguments bind as text; the INTEGER affinity of video_question_org turns
            // "2" back into 2 before comparing.
            String[] whereArgs = {videoId, video_question_org1 + ""};
            Cursor cursor = null;

            db.beginTransaction();
            try {
                // Distinct over all columns cannot drop rows here, because question_id is the
                // primary key and every row already differs.
                cursor = db.query(true, "TableVideoQuestionNew", null, "video_id=? and video_question_org=?", whereArgs, null, null, null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            } finally {
                db.endTransaction();
            }
            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst() == true) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // These key names are what callers read; getColumnIndex gives -1 for a
                        // column missing from the table, and the getter then throws.
                        jsonObject.put("questionId", cursor.getInt(cursor.getColumnIndex("question_id")));
                        jsonObject.put("question", cursor.getString(cursor.getColumnIndex("video_question_text")));
                        jsonObject.put("option1", cursor.getString(cursor.getColumnIndex("video_question_option1")));
                        jsonObject.put("option2", cursor.getString(cursor.getColumnIndex("video_question_option2")));
                        jsonObject.put("answer", cursor.getString(cursor.getColumnIndex("video_question_answer")));
                        // Kept as a string because video_question_showTime is a TEXT column.
                        jsonObject.put("showTime", cursor.getString(cursor.getColumnIndex("video_question_showTime")));
                        jsonObject.put("status", cursor.getInt(cursor.getColumnIndex("video_question_status")));
                        jsonObject.put("org", cursor.getInt(cursor.getColumnIndex("video_question_org")));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    videoQuestions.put(jsonObject);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoQuestions;
    }

    /**
     * Returns {id, word of the day data, date} for the language; all three stay null when no row
     * matches or an SQLException occurs.
     */
    public String[] getWODData(String language){
        SQLiteDatabase db = this.getReadableDatabase();
        String[] wodData = {null,null,null};
        try{
            db.beginTransaction();

            String[] selectionArgs = {language };

            String[] columns = { "notificationId","notificationWodData","notificationDate" };

            // There is no ORDER BY, and notificationLanguage is not unique, so with several rows
            // for one language the first row SQLite yields is used.
            Cursor cursor = db.query("TableOfflineNotification", columns, "notificationLanguage=?", selectionArgs, null, null, null);

            if(cursor != null && cursor.moveToFirst()){

                String wodDataString = cursor.getString(cursor.getColumnIndex("notificationWodData"));
                int id = cursor.getInt(cursor.getColumnIndex("notificationId"));
                String date = cursor.getString(cursor.getColumnIndex("notificationDate"));

                // The integer id is turned into text so it fits the String array, e.g. 12 becomes
                // "12".
                wodData[0] = String.valueOf(id);
                wodData[1] = wodDataString;
                wodData[2] = date;
            }

            db.setTransactionSuccessful();
            if(cursor != null){
                cursor.close();
            }
        }catch(SQLException e){
            e.printStackTrace();
        }finally{
            db.endTransaction();
        }
        return wodData;
    }

    /**
     * Same lookup as getWODData but returns the example column in slot 1.
     */
    public String[] getWODExampleData(String language){
        SQLiteDatabase db = this.getReadableDatabase();
        String[] wodExampleData = {null,null,null};
        try{
            db.beginTransaction();

            String[] selectionArgs = {language };

            String[] columns = { "notificationId","notificationWodExampleData","notificationDate" };

            Cursor cursor = db.query("TableOfflineNotification", columns, "notificationLanguage=?", selectionArgs, null, null, null);

            if(cursor != null && cursor.moveToFirst()){

                String wodDataString = cursor.getString(cursor.getColumnIndex("notificationWodExampleData"));
                int id = cursor.getInt(cursor.getColumnIndex("notificationId"));
                String date = cursor.getString(cursor.getColumnIndex("notificationDate"));

                wodExampleData[0] = String.valueOf(id);
                wodExampleData[1] = wodDataString;
                wodExampleData[2] = date;
            }

            db.setTransactionSuccessful();
            if(cursor != null){
                cursor.close();
            }
        }catch(SQLException e){
            e.printStackTrace();
        }finally{
            db.endTransaction();
        }
        return wodExampleData;
    }

    /**
     * Returns isShowWod for the language's first row; 0 means both "no row" and "stored as 0", and
     * a NULL column also reads as 0.
     */
    public int getWODStatus(String language){
        SQLiteDatabase db = this.getReadableDatabase();
        int wodstatus = 0;
        try{
            db.beginTransaction();

            String[] selectionArgs = {language };

            String[] columns = { "isShowWod" };

            Cursor cursor = db.query("TableOfflineNotification", columns, "notificationLanguage=?", selectionArgs, null, null, null);

            if(cursor != null && cursor.moveToFirst()){

                wodstatus = cursor.getInt(cursor.getColumnIndex("isShowWod"));

            }

            if(cursor != null){
                cursor.close();
            }
            db.setTransactionSuccessful();

        }catch(SQLException e){
            e.printStackTrace();
        }finally{
            db.endTransaction();
        }
        return wodstatus;
    }

    /**
     * Update the word count in preferences
     */
    public final void updateWordCount() {
        // Stores the count of this language pair's words under NUMBER_OF_WORDS; on SQLiteException
        // the stored value is left as it was.
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            db.beginTransaction();

            // defaults must be assigned before this runs, since its languages are bound into the
            // query.
            String[] whereArgs = {defaults.fromLanguage, defaults.toLanguage};

            // id is the primary key of UserWord, so distinct(id) counts rows, e.g. ids 4, 7 and 9
            // for the current pair store 3.
            Cursor cur = db.rawQuery("select distinct(id) from UserWord where fromLanguage=? and toLanguage=?", whereArgs);

            // getCount runs the query through to count every result row.
            Preferences.put(context, "NUMBER_OF_WORDS", cur.getCount() );

            cur.close();

            db.setTransactionSuccessful();

        } catch (SQLiteException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }

        }finally {
            db.endTransaction();
        }
    }

	/**
	 * SQLiteOpenHelper calls this only when the database has no schema yet and wraps it in one
	 * transaction, so a failing statement rolls back every table created before it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		isUpgrading = true;
        // clickCount and wordScore start at 0 when an insert leaves them out; updateWordCount
        // filters on fromLanguage and toLanguage.
        String createUserWord = "CREATE TABLE UserWord(id INTEGER PRIMARY KEY,"
                + "word TEXT,"
                + "translatedWord TEXT,"
                + "romanizedWord TEXT,"
                + "categoryId INTEGER,"
                + "fromLanguage TEXT,"
                + "toLanguage TEXT,"
                + "isFaviorate INTEGER,"
                + "clickCount INTEGER DEFAULT 0,"
                + "wordScore INTEGER DEFAULT 0,"
                + "isDelete INTEGER, category TEXT)";

		db.execSQL(createUserWord);


        // Inserts that omit them get repliedToMsgId '0', via 0 and createdAt as SQLite's UTC
        // "YYYY-MM-DD HH:MM:SS" text.
        String createConversationsTable = "CREATE TABLE CONVERSATIONS(id INTEGER PRIMARY KEY,convID TEXT,userName TEXT,userId TEXT,msgId TEXT,topic_id TEXT,topicMsgId TEXT,repliedToMsgId TEXT NOT NULL DEFAULT '0',via INTEGER NOT NULL DEFAULT 0,createdAt TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,sentOrRcvd INTEGER)";
		db.execSQL(createConversationsTable);

		// SQLite gives the declared type LONG NUMERIC affinity, so createdAt holds numbers and
		// defaults to 0.
		String createUserEarningsForDaily = "CREATE TABLE USER_EARNINGS(id INTEGER PRIMARY KEY," +
				"userId TEXT,"+
				"earnedVia TEXT," +
				"challengeNumber INTEGER," +
				"stringIdentifier TEXT," +
				"coinsCount INTEGER," +
				"createdAt LONG DEFAULT 0," +
				"syncStatus TEXT," +
				"nativeLangId INTEGER,"+
				"learningLangId INTEGER" +
				")";

		db.execSQL(createUserEarningsForDaily);



		//This Table is Added to Display Words on the Search Screen and its offline as well...
        db.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");

        // Entity classes create their own tables on this same handle, so they run inside the same
        // creation transaction.
        AppEvent.onCreate(db);
		Session.onCreate(db);
		NotificationInfoSession.onCreate(db);
		SangriaContent.onCreate(db);
        TacoContent.onCreate(db);
		LessonPackage.onCreate(db);
		Lesson.onCreate(db);
        Testout.onCreate(db);
        Audios.onCreate(db);
        TestResponse.onCreate(db);
        Payment.onCreate(db);
		EnglishTest.onCreate(db);
		PremiumCourse.onCreate(db);
        CourseVersion.onCreate(db);
        Friends.onCreate(db);
        AudioTest.onCreate(db);
		ResumeService.onCreate(db);
		PaymentHistory.onCreate(db);
		PayWithCash.onCreate(db);

        String createTableArticleReading = "CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY," +
                "aricle_tittle TEXT," +
                "article_category TEXT," +
                "article_content TEXT," +
                "article_language TEXT," +
                "article_date TEXT," +
                "article_small_image TEXT," +
                "article_big_image TEXT," +
                "article_coins TEXT," +
                "article_source TEXT," +
                "broadcastId TEXT,"+
                "viewStatus INTEGER,"+
                "article_status INTEGER,"+
                "article_wordCount INTEGER,"+
                "article_link TEXT,"+
                "article_link_text TEXT,"+
                "article_phone_number TEXT,"+
                "article_phone_number_text TEXT,"+
                "article_is_notification INTEGER,"+
                "article_is_schedule INTEGER,"+
                "article_should_track TEXT,"+
				"article_image_link TEXT,"
                + "article_ad_data TEXT,"
                + "article_difficulty TEXT"
                +  ")";
        db.execSQL(createTableArticleReading);

        String createTableArticleQuestion= "CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY," +
                "article_id TEXT," +
                "aricle_question_text TEXT," +
                "article_question_option1 TEXT," +
                "article_question_option2 TEXT," +
                "article_question_answer TEXT," +
                "article_question_status INTEGER" +
                ")";
        db.execSQL(createTableArticleQuestion);

        // video_id is the text key that TableVideoQuestionNew rows point to through their own
        // video_id column.
        String createTableVideoReading = "CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL," +
                "video_tittle TEXT," +
                "video_category TEXT," +
                "video_content TEXT DEFAULT NULL," +
                "video_language TEXT," +
                "video_date TEXT," +
                "video_image TEXT," +
                "video_path TEXT," +
                "video_word_count TEXT," +
                "video_question_count TEXT," +
                "video_coins TEXT," +
                "video_isYoutubelink TEXT," +
                "video_source TEXT," +
                "video_status INTEGER," +
                "video_should_track TEXT," +
                "video_show_ads TEXT,"+
                "video_orientation TEXT," +
                "video_bgcolor TEXT," +
                "video_org INTEGER,"+
                "video_difficulty TEXT" +
                ")";
        db.execSQL(createTableVideoReading);

        String createTableVideoQuestion= "CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY," +
                "video_id TEXT," +
                "video_question_text TEXT," +
                "video_question_option1 TEXT," +
                "video_question_option2 TEXT," +
                "video_question_answer TEXT," +
                "video_question_showTime TEXT," +
                "video_question_org INTEGER," +
                "video_question_status INTEGER" +
                ")";
        db.execSQL(createTableVideoQuestion);

        // userCoins is the key, so each coin total has exactly one rank while the same rank may
        // appear for several totals.
        String createTableRankStaircase= "CREATE TABLE TableRankStaircase(userRank INTEGER ," +
                "userCoins INTEGER PRIMARY KEY" +
                ")";
        db.execSQL(createTableRankStaircase);

        // The date is the key, so there is at most one attendance row per date.
        String createTableAttendence= "CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL," +
                "userEmail TEXT," +
                "dayRank INTEGER" +
                ")";
        db.execSQL(createTableAttendence);

        //Tracking for Upvotes and Downvotes in forum
        String createForumDetailsForVotes= "CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL," +
                "is_upvoted INTEGER," +
                "is_downvoted INTEGER," +
                "is_question_or_answer TEXT" +
                ")";
        db.execSQL(createForumDetailsForVotes);

        //To Store Word Of the day offline
		db.execSQL("CREATE TABLE TableOfflineNotification("
                + "notificationId INTEGER PRIMARY KEY,"
                + "notificationWodData TEXT,"
                + "notificationWodExampleData TEXT,"
                + "notificationDate TEXT,"
                + "isShowWod INTEGER,"
                + "notificationLanguage TEXT"
				+ ")");

        ChatPremium.onCreate(db);
        CAFunnelEvents.onCreate(db);
        CAUserProperties.onCreate(db);

		/*
		** Tables for news articles and their questions
		 */
		String createNewsTableArticleReading = "CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY," +
				"news_aricle_tittle TEXT," +
				"news_article_category TEXT," +
				"news_article_content TEXT," +
				"news_article_language TEXT," +
				"news_article_date TEXT," +
				"news_article_small_image TEXT," +
				"news_article_big_image TEXT," +
				"news_article_coins TEXT," +
				"news_article_source TEXT," +
				"news_article_new_words TEXT,"+
				"news_article_is_schedule INTEGER,"+
				"news_article_status INTEGER,"+
				"news_article_link TEXT,"+
				"news_article_link_text TEXT,"+
				"news_article_broadcast_id TEXT,"+
				"news_article_is_notification INTEGER,"+
				"news_article_is_view INTEGER,"+
				"news_article_wordCount INTEGER,"+
				"news_article_should_track TEXT,"+
                "news_article_difficulty TEXT" +
				")";
		db.execSQL(createNewsTableArticleReading);

		String createNewsTableArticleQuestion= "CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY," +
				"news_article_id TEXT," +
				"news_aricle_question_text TEXT," +
				"news_article_question_option1 TEXT," +
				"news_article_question_option2 TEXT," +
				"news_article_question_answer TEXT," +
				"news_article_question_status INTEGER" +
				")";
		db.execSQL(createNewsTableArticleQuestion);
        // No primary key, so rows are not deduplicated.
        db.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,"
                + "b2bUserName TEXT ,"
                + "b2bUserAvatarName TEXT ,"
                + "b2bUserCoins INTEGER"
                + ")");
        // The composite key allows the same notification id once per language.
        db.execSQL("CREATE TABLE TablethematicOfflineNotification("
                + "thematicNotificationId TEXT NOT NULL,"
                + "thematicNotificationWodData TEXT,"
                + "thematicNotificationPriority INTEGER,"
                + "notificationPriority INTEGER,"
                + "notificationImageName TEXT,"
                + "notificationStatus INTEGER,"
                + "notificationLanguage TEXT NOT NULL,"
                + "PRIMARY KEY(thematicNotificationId,notificationLanguage)"
                + ")");


        LevelTask.onCreate(db);
        Snippet.onCreate(db);
		MockInterview.onCreate(db);
		RecordFeedback.onCreate(db);
        Resume.onCreate(db);
        AudioQuestion.onCreate(db);
        CustomConversationDB.onCreate(db);
		VideoQuestion.onCreate(db);
        OldLessonCompletionHistory.onCreate(db);
        LessonProgressInformation.onCreate(db);
        DescriptionGameDB.onCreate(db);
        DescriptionGameQuestionDB.onCreate(db);
        ChatTeacher.onCreate(db);
        TeacherSessionInfo.onCreate(db);
        ChatTeacherTopicsDB.onCreate(db);
		ConversationRecording.onCreate(db);
        SpeakingGame.onCreate(db);
		PremiumListTable.onCreate(db);
		SlidePerformanceLog.onCreate(db);
		Conversation.onCreate(db);
		Bookmark.onCreate(db);

		BookmarkFolder.onCreate(db);
		WordofthedayGameDB.onCreate(db);
		FriendsFollowers.onCreate(db);
		ChooseWordOfTheDayGameDB.onCreate(db);
		ForumLogDB.onCreate(db);
		BrandedGamesDB.onCreate(db);
		AppWordList.onCreate(db);
		HelplineData.onCreate(db);
		HelplineCategory.onCreate(db);
		ConversationPreview.onCreate(db);
		DubbingPreview.onCreate(db);
		Dubbing.onCreate(db);
        TeacherListDB.onCreate(db);
        ChatStudent.onCreate(db);
        StudentSessionInfo.onCreate(db);
        StudentTopicsDB.onCreate(db);
        WordDeck.onCreate(db);
        WordDetails.onCreate(db);
        ChatBotDB.onCreate(db);
		ProFunnel.onCreate(db);
        ChatheadData.onCreate(db);
        LiveCoursesDB.onCreate(db);
        TranslationDB.onCreate(db);
        UserKeysDB.onCreate(db);
        HelloEnglishActivityInfo.onCreate(db);
        HelloEnglishBadge.onCreate(db);
        HelloEnglishWebinars.onCreate(db);
        AllCourses.onCreate(db);
        ActivitySession.onCreate(db);


		// Reached only after every CREATE statement above has succeeded.
		isUpgrading = false;
	}

    /**
     * SQLiteOpenHelper calls this only when the stored version is lower than the requested one, so
     * oldVersion is at least 1 and below newVersion. The helper runs it inside one transaction
     * and, once it returns normally, commits the work and stores newVersion. Both stages below
     * catch every Throwable, so that commit also happens after a failed statement. Statements
     * before the failure stay applied, and the ones after it are not run. They are not tried again
     * on a later open, because the stored version has already moved on.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every entity gets the same pair of versions and picks its own steps from them. The calls
        // share one try and run in the order written, so a throw from any of them skips every
        // entity upgrade listed after it.
        try {
            // Upgrade SangriaContent entity
            SangriaContent.onUpgrade(database, oldVersion, newVersion);

            // upgrade taco entity
            TacoContent.onUpgrade(database, oldVersion, newVersion);

            // upgrade package & lesson entity
            LessonPackage.onUpgrade(database, oldVersion, newVersion);
            Lesson.onUpgrade(database, oldVersion, newVersion);
            Testout.onUpgrade(database, oldVersion, newVersion);

            LevelTask.onUpgrade(database, oldVersion, newVersion);

            ChatPremium.onUpgrade(database, oldVersion, newVersion);

            //Snippet Entity
            Snippet.onUpgrade(database, oldVersion, newVersion);

            //Interview Entity
            MockInterview.onUpgrade(database, oldVersion, newVersion);

            VideoQuestion.onUpgrade(database, oldVersion, newVersion);

            //FunnelActivity
            CAFunnelEvents.onUpgrade(database, oldVersion, newVersion);

            //Record Feedback
            RecordFeedback.onUpgrade(database, oldVersion, newVersion);

            //Resume
            Resume.onUpgrade(database, oldVersion, newVersion);

            //User CA properties
            CAUserProperties.onUpgrade(database, oldVersion, newVersion);

            Session.onUpgrade(database, oldVersion, newVersion);

            Audios.onUpgrade(database, oldVersion, newVersion);
            AudioQuestion.onUpgrade(database, oldVersion, newVersion);
            TestResponse.onUpgrade(database, oldVersion, newVersion);
            EnglishTest.onUpgrade(database, oldVersion, newVersion);
            Payment.onUpgrade(database, oldVersion, newVersion);
            ConversationRecording.onUpgrade(database, oldVersion, newVersion);
            PremiumCourse.onUpgrade(database, oldVersion, newVersion);
            CourseVersion.onUpgrade(database, oldVersion, newVersion);
            Friends.onUpgrade(database, oldVersion, newVersion);
            CustomConversationDB.onUpgrade(database, oldVersion, newVersion);
            AudioTest.onUpgrade(database, oldVersion, newVersion);
            OldLessonCompletionHistory.onUpgrade(database, oldVersion, newVersion);
            LessonProgressInformation.onUpgrade(database, oldVersion, newVersion);
            ResumeService.onUpgrade(database, oldVersion, newVersion);

            PaymentHistory.onUpgrade(database, oldVersion, newVersion);
            DescriptionGameDB.onUpgrade(database, oldVersion, newVersion);
            DescriptionGameQuestionDB.onUpgrade(database, oldVersion, newVersion);
            PayWithCash.onUpgrade(database, oldVersion, newVersion);
            ChatTeacher.onUpgrade(database, oldVersion, newVersion);
            TeacherSessionInfo.onUpgrade(database, oldVersion, newVersion);
            ChatTeacherTopicsDB.onUpgrade(database, oldVersion, newVersion);
            SpeakingGame.onUpgrade(database, oldVersion, newVersion);
            PremiumListTable.onUpgrade(database, oldVersion, newVersion);
            SlidePerformanceLog.onUpgrade(database, oldVersion, newVersion);
            Conversation.onUpgrade(database, oldVersion, newVersion);
            Bookmark.onUpgrade(database, oldVersion, newVersion);
            WordofthedayGameDB.onUpgrade(database, oldVersion, newVersion);
            ChooseWordOfTheDayGameDB.onUpgrade(database, oldVersion, newVersion);
            BookmarkFolder.onUpgrade(database, oldVersion, newVersion);
            FriendsFollowers.onUpgrade(database, oldVersion, newVersion);
            ForumLogDB.onUpgrade(database, oldVersion, newVersion);
            BrandedGamesDB.onUpgrade(database, oldVersion, newVersion);
            AppWordList.onUpgrade(database, oldVersion, newVersion);
            HelplineData.onUpgrade(database, oldVersion, newVersion);
            HelplineCategory.onUpgrade(database, oldVersion, newVersion);
            ConversationPreview.onUpgrade(database, oldVersion, newVersion);
            DubbingPreview.onUpgrade(database, oldVersion, newVersion);
            Dubbing.onUpgrade(database, oldVersion, newVersion);
            TeacherListDB.onUpgrade(database, oldVersion, newVersion);
            ChatStudent.onUpgrade(database, oldVersion, newVersion);
            StudentSessionInfo.onUpgrade(database, oldVersion, newVersion);
            StudentTopicsDB.onUpgrade(database, oldVersion, newVersion);
            WordDeck.onUpgrade(database, oldVersion, newVersion);
            WordDetails.onUpgrade(database, oldVersion, newVersion);
            ChatBotDB.onUpgrade(database, oldVersion, newVersion);
            ProFunnel.onUpgrade(database, oldVersion, newVersion);
            ChatheadData.onUpgrade(database, oldVersion, newVersion);
            LiveCoursesDB.onUpgrade(database, oldVersion, newVersion);
            TranslationDB.onUpgrade(database, oldVersion, newVersion);
            UserKeysDB.onUpgrade(database, oldVersion, newVersion);

            HelloEnglishActivityInfo.onUpgrade(database, oldVersion, newVersion);
            HelloEnglishBadge.onUpgrade(database, oldVersion, newVersion);
            HelloEnglishWebinars.onUpgrade(database, oldVersion, newVersion);

            AllCourses.onUpgrade(database, oldVersion, newVersion);

            ActivitySession.onUpgrade(database, oldVersion, newVersion);
        } catch (Throwable e) {
            // The error is printed only when CAUtility.isDebugModeOn is set; otherwise nothing
            // records it. Execution then goes on to the column chain below, which runs whether or
            // not every entity upgrade finished.
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        // This stage is a separate try, so a failure in the entity upgrades above does not stop
        // it.
        try {
            // Only oldVersion picks the branch here; newVersion is not read in this stage. The
            // bounds are inclusive and tested top to bottom, and each of the first four branches
            // ends in return, so exactly one of them handles any oldVersion from 29 to 102 other
            // than 56. Versions 29 to 55 get all ten columns of this list. Each later range gets a
            // shorter tail of the same list. Example: a database at version 60 runs the seven
            // statements of the next branch, and one at version 75 runs the six of the branch
            // after it. Versions below 29 and version 56 match no branch and go on to the
            // version-56 block or the switch below.
            if (oldVersion >= 29 && oldVersion <= 55) {
                // ALTER TABLE ... ADD COLUMN throws when the table is missing or already has the
                // column. The throw goes to the outer catch, so every column listed after the
                // failing one stays unadded for this database.
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_should_track TEXT DEFAULT ''");
                // SQLite fills an added column from its DEFAULT for rows already in the table.
                // Every text column added with DEFAULT '' therefore holds an empty string rather
                // than NULL in existing rows.
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_show_ads TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                // Existing TableVideoNew rows read 'portrait' in this column.
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_orientation TEXT DEFAULT 'portrait'");
                // Existing rows take '#000000' the same way.
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_bgcolor TEXT DEFAULT '#000000'");
                // Existing rows read 0 here and in video_question_org.
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_org INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_question_org INTEGER DEFAULT 0");
                // This return ends onUpgrade, so nothing after the chain runs for these versions.
                // A step that every old version needs must be written into each returning branch
                // or placed before the chain.
                return;
            } else if (oldVersion >= 57 && oldVersion <= 71) {
                // Version 56 lies outside both this range and the one above, and is handled by the
                // oldVersion == 56 block below. Versions 57 to 71 skip the three *_should_track
                // columns and start at video_show_ads.
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_show_ads TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_orientation TEXT DEFAULT 'portrait'");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_bgcolor TEXT DEFAULT '#000000'");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_org INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_question_org INTEGER DEFAULT 0");
                return;
            } else if (oldVersion >= 72 && oldVersion <= 80) {
                // Versions 72 to 80 also skip video_show_ads and start at article_ad_data.
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_orientation TEXT DEFAULT 'portrait'");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_bgcolor TEXT DEFAULT '#000000'");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_org INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_question_org INTEGER DEFAULT 0");
                return;
            } else if (oldVersion >= 81 && oldVersion < 103) {
                // This branch takes oldVersion 81 to 102. All of them get only video_orientation,
                // video_bgcolor, video_org and video_question_org.
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_orientation TEXT DEFAULT 'portrait'");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_bgcolor TEXT DEFAULT '#000000'");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_org INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_question_org INTEGER DEFAULT 0");
                return;
            } else if(oldVersion == 103) {
                // Unlike the branches above, this one does not return, so control goes on to the
                // checks that follow.
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_org INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_question_org INTEGER DEFAULT 0");
            }
            // Compared with the 29-to-55 list, this block leaves out video_should_track.
            if (oldVersion == 56){
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_show_ads TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_orientation TEXT DEFAULT 'portrait'");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_bgcolor TEXT DEFAULT '#000000'");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_org INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_question_org INTEGER DEFAULT 0");
                return;
            } else {
                // Each case ends in break, so a case runs only its own statements and never falls
                // into the next. Statements shared by several versions are written out again in
                // every case that uses them. Almost every statement is either a CREATE TABLE
                // without IF NOT EXISTS or an ALTER TABLE ADD COLUMN. Both throw when their target
                // already exists, and that throw ends the whole case through the outer catch.
                switch (oldVersion) {
                    case 1:
                        // id INTEGER PRIMARY KEY makes id the rowid, so an insert that leaves it
                        // out gets the next free id. When an insert omits createdAt, SQLite fills
                        // it with CURRENT_TIMESTAMP, a UTC text such as 'YYYY-MM-DD HH:MM:SS'.
                        // TIMESTAMP contains none of the type names SQLite's affinity rules look
                        // for, so the column gets NUMERIC affinity and that text is kept as text.
                        database.execSQL("CREATE TABLE CONVERSATIONS(id INTEGER PRIMARY KEY,convID TEXT,userName TEXT,userId TEXT,msgId TEXT,topic_id TEXT,topicMsgId TEXT,repliedToMsgId TEXT NOT NULL DEFAULT '0',via INTEGER NOT NULL DEFAULT 0,createdAt TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,sentOrRcvd INTEGER)");
                        // LONG is not a SQLite type either and also yields NUMERIC affinity. A
                        // whole number written to createdAt, such as a Java long, is still stored
                        // as an integer.
                        database.execSQL("CREATE TABLE USER_EARNINGS(id INTEGER PRIMARY KEY,userId TEXT,earnedVia TEXT,challengeNumber INTEGER,stringIdentifier TEXT,coinsCount INTEGER,createdAt LONG DEFAULT 0,syncStatus TEXT,nativeLangId INTEGER,learningLangId INTEGER)");
                        // These entity onCreate calls run between the raw statements, so a throw
                        // from any of them also ends the case at that point.
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        // Existing UserWord rows take 'LESSON_WORDS' in the new category column.
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        // There is no key here, so the same word can be stored more than once,
                        // even for the same dict_language.
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        // video_id is a TEXT key, not a rowid alias. The explicit NOT NULL matters
                        // because SQLite otherwise accepts NULL in a primary key that is not
                        // INTEGER PRIMARY KEY.
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        // video_id has no REFERENCES clause, so SQLite does not tie these
                        // questions to a row in TableVideoNew. Deleting a video leaves its
                        // questions in place.
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        // userCoins is the key, so only one row can exist per coin count. A second
                        // row with the same count conflicts unless the insert resolves the
                        // conflict.
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        // Only one row can exist per attendenceDate.
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        // Only one row can exist per question_or_answer_id; a repeated id
                        // conflicts.
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        // There is no key, so inserting the same leaderboard entry twice adds two
                        // rows.
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        // The key is the pair (thematicNotificationId, notificationLanguage), so
                        // the same id may appear once per language. Both parts must be non-null.
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    case 2:
                        // DROP TABLE IF EXISTS discards every stored CONVERSATIONS row before the
                        // table is built again. IF EXISTS keeps the drop from throwing when the
                        // table is absent.
                        database.execSQL("DROP TABLE IF EXISTS CONVERSATIONS");
                        database.execSQL("CREATE TABLE CONVERSATIONS(id INTEGER PRIMARY KEY,convID TEXT,userName TEXT,userId TEXT,msgId TEXT,topic_id TEXT,topicMsgId TEXT,repliedToMsgId TEXT NOT NULL DEFAULT '0',via INTEGER NOT NULL DEFAULT 0,createdAt TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,sentOrRcvd INTEGER)");
                        database.execSQL("CREATE TABLE USER_EARNINGS(id INTEGER PRIMARY KEY,userId TEXT,earnedVia TEXT,challengeNumber INTEGER,stringIdentifier TEXT,coinsCount INTEGER,createdAt LONG DEFAULT 0,syncStatus TEXT,nativeLangId INTEGER,learningLangId INTEGER)");
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    case 3:
                        // This case matches case 2 except that CONVERSATIONS is left untouched.
                        database.execSQL("CREATE TABLE USER_EARNINGS(id INTEGER PRIMARY KEY,userId TEXT,earnedVia TEXT,challengeNumber INTEGER,stringIdentifier TEXT,coinsCount INTEGER,createdAt LONG DEFAULT 0,syncStatus TEXT,nativeLangId INTEGER,learningLangId INTEGER)");
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    case 4:
                        // migrateUserEarnings stands where cases 1 to 3 create USER_EARNINGS
                        // outright; the statements after it match case 3.
                        migrateUserEarnings(database);
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    case 5:
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN stringIdentifier TEXT DEFAULT \"NOT SET\"");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN createdAt LONG DEFAULT 0");
                        // Existing USER_EARNINGS rows read 6 in nativeLangId and, from the next
                        // line, 5 in learningLangId. createdAt reads 0.
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN nativeLangId INTEGER DEFAULT 6");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN learningLangId INTEGER DEFAULT 5");
                        // resetUserEarningLanguages is called only after both language columns
                        // have been added, so they are present when it runs.
                        resetUserEarningLanguages(database);
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // Same statements as case 5.
                    case 6:
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN stringIdentifier TEXT DEFAULT \"NOT SET\"");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN createdAt LONG DEFAULT 0");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN nativeLangId INTEGER DEFAULT 6");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN learningLangId INTEGER DEFAULT 5");
                        resetUserEarningLanguages(database);
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // Starts at createdAt; stringIdentifier is not added here.
                    case 7:
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN createdAt LONG DEFAULT 0");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN nativeLangId INTEGER DEFAULT 6");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN learningLangId INTEGER DEFAULT 5");
                        resetUserEarningLanguages(database);
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // Adds only the two language columns before resetUserEarningLanguages.
                    case 8:
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN nativeLangId INTEGER DEFAULT 6");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN learningLangId INTEGER DEFAULT 5");
                        resetUserEarningLanguages(database);
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // No USER_EARNINGS change; starts at the three entity onCreate calls.
                    case 9:
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // NotificationInfoSession.onCreate is the only entity call left in this case.
                    case 10:
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // Same as case 10 without the UserWord category column.
                    case 11:
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // TableDictionaryWords is not created in this case. The two ALTERs on it throw
                    // if the table is absent or already has dict_meaning.
                    case 12:
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");

                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_meaning TEXT DEFAULT \"\"");
                        // Existing dictionary rows read 0 in dict_is_userword.
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_is_userword INTEGER DEFAULT 0");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // Same statements as case 12, in the same order.
                    case 13:
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");

                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");

                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_meaning TEXT DEFAULT \"\"");
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_is_userword INTEGER DEFAULT 0");

                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // Same statements as case 12, in the same order.
                    case 14:
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");

                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");

                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_meaning TEXT DEFAULT \"\"");
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_is_userword INTEGER DEFAULT 0");

                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // Differs from case 14 only in leaving out TableForumDetails and placing the
                    // offline-notification CREATE between the two dictionary ALTERs.
                    case 15:
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");

                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_meaning TEXT DEFAULT \"\"");

                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_is_userword INTEGER DEFAULT 0");

                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;

                    // From this case on, TableArticleReading is not created but extended with
                    // ALTER statements, so the table must already exist. A missing table makes the
                    // first ALTER on it throw and ends the case.
                    case 16:
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_meaning TEXT DEFAULT \"\"");
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_is_userword INTEGER DEFAULT 0");
                        // Adding the Logic for NewsArticle Reading
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        // Added the logic for the Read article
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN viewStatus INTEGER DEFAULT 0");
                        // DEFAULT NULL leaves existing rows with NULL, the same as declaring no
                        // default.
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN broadcastId TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_notification INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_schedule INTEGER DEFAULT 0");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        //Adding the Logic for the website link  and mobile number
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link_text TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number_text TEXT DEFAULT NULL");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;

                    case 17:
                        // rebuild the dictionary table when its meaning column is missing
                        try {
                            // rawQuery compiles its statement at once, so a TableDictionaryWords
                            // without dict_meaning makes this line throw SQLiteException. The
                            // catch only handles SQLiteException; any other throw from the probe
                            // goes to the outer catch and ends the case.
                            database.rawQuery("select dict_meaning from TableDictionaryWords limit 1", null);
                        } catch (SQLiteException exception) {
                            createTables(database);
                        }

                        // This runs whether or not the probe threw, and it throws in turn if
                        // dict_is_userword is already present.
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_is_userword INTEGER DEFAULT 0");
                        // Adding the Logic for NewsArticle Reading
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        // Added the logic for the Read article
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN viewStatus INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN broadcastId TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_notification INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_schedule INTEGER DEFAULT 0");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        //Adding the Logic for the website link  and mobile number
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link_text TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number_text TEXT DEFAULT NULL");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;

                    // Same as case 17 without the dictionary probe.
                    case 18:
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_is_userword INTEGER DEFAULT 0");
                        // Adding the Logic for NewsArticle Reading
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        // Added the logic for the Read article
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN viewStatus INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN broadcastId TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_notification INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_schedule INTEGER DEFAULT 0");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        //Adding the Logic for the website link  and mobile number
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link_text TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number_text TEXT DEFAULT NULL");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;

                    // Same as case 18 without the dict_is_userword ALTER.
                    case 19:
                        // Adding the Logic for NewsArticle Reading
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        // Added the logic for the Read article
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN viewStatus INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN broadcastId TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_notification INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_schedule INTEGER DEFAULT 0");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        //Adding the Logic for the website link  and mobile number
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link_text TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number_text TEXT DEFAULT NULL");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    // Case 19 minus the two news CREATEs, with news_article_should_track added to
                    // the existing news table instead.
                    case 20:
                        // Added the logic for the Read article
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN viewStatus INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN broadcastId TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_notification INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_schedule INTEGER DEFAULT 0");
                        //Adding the Logic for the website link  and mobile number
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link_text TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number_text TEXT DEFAULT NULL");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        // Cases 16 to 19 create TableNewsArticleReading with this column included.
                        // From case 20 on, the column is added to a table that must already exist.
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    // Starts at the link and phone columns; viewStatus, broadcastId and the two
                    // article flags are not added here.
                    case 21:
                        //Adding the Logic for the website link  and mobile number
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link_text TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number_text TEXT DEFAULT NULL");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    // Only the thematic table, the two video tables and the four tracking, ad and
                    // image columns remain.
                    case 22:
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    // Same statements as case 22.
                    case 23:
                        // Upgrading the Thematic Notification
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    // TablethematicOfflineNotification is extended here instead of created, so it
                    // must already exist.
                    case 24:
                        // image name and status columns of the thematic notifications
                        database.execSQL("ALTER TABLE TablethematicOfflineNotification ADD COLUMN notificationImageName TEXT DEFAULT 'null'");
                        // Existing thematic rows read 0 in notificationStatus.
                        database.execSQL("ALTER TABLE TablethematicOfflineNotification ADD COLUMN notificationStatus INTEGER DEFAULT 0");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    // Only the two video tables and the four tracking, ad and image columns; cases
                    // 26 to 28 repeat this list unchanged.
                    case 25:
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    case 26:
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    case 27:
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    case 28:
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                }
            }

        } catch (Throwable e) {
            // Same handling as the first stage: printed only in debug mode, otherwise dropped. The
            // method then returns normally, which lets the helper commit and store newVersion.
            if(CAUtility.isDebugModeOn)
            {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Read dictionary data from local JSON file.
     *
     * @return boolean returns true if reading was successful, false otherwise
     */
    public boolean readDictionaryDataFromJSONFile() {
    	// Static, so a running load is visible through any handler instance.
    	dictionaryLoading = true;
        String jsonString = fetchDataLocally.getLocalDictionary(context, defaults.fromLanguage, defaults.toLanguage);

        boolean isSuccess = false;

        // create dictionary hash map from json string which will be filled with the words
        Hashtable<String, JSONArray> dictionaryHashMap = new Hashtable<String, JSONArray>();
        Hashtable<String, JSONArray> reverseDictionaryHashMap = new Hashtable<String, JSONArray>();
        Hashtable<String, String> reverseKeyDictionaryHashMap = new Hashtable<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> iter = jsonObject.keys();
            // Learned words are read once, and each entry is then compared against the whole list,
            // so the cost grows with entries times learned words.
            JSONArray learnedWords = getUserWords();
            while (iter.hasNext()) {
            	// Checked before each entry. A cancelled load returns false and leaves the maps in
            	// defaults untouched.
            	if(cancelLoadingDictionary) {
            		return false;
            	}
                try {
                    String key = iter.next();
                    String value = jsonObject.getString(key);
                    // skip entries with an empty key or value
                    if (key.length() != 0 && value.length()!= 0) {
                        // the value is stored as the word, the key as its meaning
                        JSONObject valueJson = new JSONObject();
                        valueJson.put("word", value);
                        valueJson.put("meaning", key);

                        // fresh arrays for this entry
                        JSONArray tempArray = new JSONArray();
                        JSONArray tempReverseArray = new JSONArray();

                        // mark the entry if the user has already learnt this word
                        int i = 0;
                        // A match needs both word and meaning equal, ignoring case. The flag is
                        // the string "true", not a boolean, and the scan goes on after a hit.
                        while(i < learnedWords.length()) {
                        	JSONObject learnWord = learnedWords.getJSONObject(i);
                        	if(learnWord.getString("word").equalsIgnoreCase(value)
                        			&& learnWord.getString("meaning").equalsIgnoreCase(key))
                        	{
                        		valueJson.put("isLearntWord", String.valueOf(true));
                        	}
                        	i++;
                        }

                        // now add value json in the corresponding json array
                        tempReverseArray.put(valueJson);
                        // The same valueJson instance goes into both maps, so a later change made
                        // through one map shows through the other. The reverse map is keyed by
                        // word, so when two meanings share a word, the one iterated last replaces
                        // the earlier entry.
                        reverseDictionaryHashMap.put(value, tempReverseArray);

                        tempArray.put(valueJson);
                        // now add the new json array object corresponding to the key to the dictionary hash map
                        dictionaryHashMap.put(key, tempArray);
                        reverseKeyDictionaryHashMap.put(value, key);
                    }
                } catch (JSONException e) {
                    // skip this entry and go on with the next one
                    if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
                }
            }
            // True even when some entries were skipped or none were usable.
            isSuccess = true;
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
            isSuccess = false;
        }
        // An empty or unparsable file keeps the previous dictionary in defaults.
        if (dictionaryHashMap.size() > 0) {
        	// Last cancellation check, so a cancelled load never replaces the published maps.
        	if(cancelLoadingDictionary) {
        		return false;
        	}
        	// now update the dictionary hash map in defaults
            defaults.dictionary = dictionaryHashMap;
            defaults.reverseDictionary = reverseDictionaryHashMap;

            defaults.reverseKeys = reverseKeyDictionaryHashMap;
        }
        dictionaryLoading = false;

        // return whether reading was successful or not
        return isSuccess;
    }

    /**
     * Replace the context and defaults used by this handler.
     *
     * @param context  new context
     * @param defaults new defaults
     */
    public void reloadDatabaseHandler(Context context, Defaults defaults) {
        this.context = context;
        this.defaults = defaults;
    }

    /**
     * Rebuild the completed task list in preferences from the user's earnings rows
     * and update the user's current day.
     *
     * @param context Context used for preferences
     * @param userId  id of the user whose earnings are read
     */
    public void repopulateCompletedTaskWithCoinsTable(Context context, String userId) {
        Log.d("LevelDynamics", "isndie repopulateCompletedTaskWithCoinsTable ");
        SQLiteDatabase db = getReadableDatabase();
        try {
            // The preference holds a JSON object whose "completed_task" field is itself a JSON
            // string mapping course key to task array. getString also turns the default's empty
            // object into "{}", so a missing preference starts from an empty map.
            String completedTaskString = new JSONObject(Preferences.get(context, "COMPLETED_TASK", "{\"completed_task\":{}}"))
                    .getString("completed_task");
            JSONObject completedTask = new JSONObject(completedTaskString);
            String[] selectionArgs = {userId};
            Cursor cursor = null;
            // Only the query runs inside the transaction; the rows are read from the cursor after
            // it has ended.
            db.beginTransaction();
            try {
                cursor = db.query("USER_EARNINGS", null, "userId=?", selectionArgs, null, null, null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            // collect the task identifier of each earning row under its course key
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int coinsCount = cursor.getInt(cursor.getColumnIndex("coinsCount"));
                    int nativeLangId = cursor.getInt(cursor.getColumnIndex("nativeLangId"));
                    int challengeNumber = cursor.getInt(cursor.getColumnIndex("challengeNumber"));
                    String earnedVia = cursor.getString(cursor.getColumnIndex("earnedVia"));
                    cursor.getString(cursor.getColumnIndex("stringIdentifier"));
                    String fromLanguage = CAAvailableCourses.getFromLanguageForLanguageId(nativeLangId);
                    // Rows whose language id maps to no from-language, or whose coinsCount is -1,
                    // add no task.
                    if (!TextUtils.isEmpty(fromLanguage) && coinsCount != -1) {
                        Locale locale = Locale.US;
                        // The from-language comes from the row but the to-language comes from the
                        // current defaults. With "English" and "Spanish" the key is
                        // "english_to_spanish". Locale.US keeps the lowercasing independent of the
                        // device locale.
                        String courseKey = fromLanguage.toLowerCase(locale) + "_to_"
                                + Defaults.getInstance(context).toLanguage.toLowerCase(locale);
                        String taskIdentifier = getEarnedViaPrefix(earnedVia, 0, challengeNumber);
                        // An earnedVia name that is not a constant of the enum throws here, and
                        // the outer catch then ends the whole rebuild before any preference is
                        // written.
                        if (UserEarning.EarnedVia.valueOf(earnedVia) == UserEarning.EarnedVia.ARTICLE_READING) {
                            try {
                                // The article is keyed by the challenge number, with the language
                                // fixed to "english", and marked with status 1. Any failure here
                                // is ignored so one article does not stop the rebuild.
                                setArticleStatus("" + challengeNumber, "english", 1);
                            } catch (Exception e) {
                            }
                        }
                        if (completedTask.has(courseKey) && !TextUtils.isEmpty(taskIdentifier)) {
                            JSONArray tasks = completedTask.getJSONArray(courseKey);
                            // Duplicates are found by searching the array's JSON text for the
                            // quoted identifier, so each identifier is added once per course.
                            if (!tasks.toString().contains("\"" + taskIdentifier + "\"")) {
                                tasks.put(taskIdentifier);
                                completedTask.put(courseKey, tasks);
                            }
                        } else if (!TextUtils.isEmpty(taskIdentifier)) {
                            JSONArray tasks = new JSONArray();
                            tasks.put(taskIdentifier);
                            completedTask.put(courseKey, tasks);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            JSONObject completedTaskJson = new JSONObject();
            // Re-encode completedTask as a string inside the wrapper so the stored shape matches
            // what is parsed at the top of this method.
            completedTaskJson.put("completed_task", completedTask.toString());
            Preferences.put(context, "COMPLETED_TASK", completedTaskJson.toString());

            // This read goes through preferences, so it must stay after the write above to see the
            // rebuilt list.
            JSONArray completedTasks = new DailyTask(context).getCompletedTasks();
            int organizationId = Defaults.getInstance(context).organizationId;
            // This uses the handler's context field, not the context parameter. One is added to
            // the derived day: a derived day of 4 gives 5, and a test-out level of 7 then stores
            // 7.
            int currentDay = CAUtility.getCurrentDayFomCompletedTask(this.context, completedTasks) + 1;
            int testOutLevel = CAQuizUtility.getTestOutLevel(context);
            Log.d("LevelDynamics", "repopupap : " + Math.max(currentDay, testOutLevel));
            // Taking the larger value means a test-out level above the derived day wins over it.
            Preferences.put(context, "USER_CURRENTDAY", Math.max(currentDay, testOutLevel));
            if (organizationId != 0) {
                // Organization users also get their B2B day set back to 1 on every rebuild.
                Preferences.put(context, "USER_CURRENTDAY_B2B", 1);
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Save forum vote details to the forum table, if the row does not exists
     * else updates the database row
     *
     * @param qaId               id of the question or answer
     * @param isUpvoted          upvote flag
     * @param isDownVoted        downvote flag
     * @param isQuestionOrAnswer whether the id belongs to a question or an answer
     * @throws Exception
     */
    public void saveForumDetailsData(String qaId, int isUpvoted, int isDownVoted, String isQuestionOrAnswer) throws Exception {
        Log.d("HopeForum", "SaveForumDetailsData in dbHandler");
        Log.d("HopeForum", "The qaId is " + qaId + "isUpvoted " + isUpvoted + "isDownVoted " + isDownVoted + "isQuestionorAnswer " + isQuestionOrAnswer);
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.beginTransactionNonExclusive();
            Log.d("HopeForum","Inside TRY");
            String selection = "question_or_answer_id=? and is_question_or_answer=?";
            String[] selectionArgs = {qaId, isQuestionOrAnswer};

            ContentValues values = new ContentValues();
            values.put("question_or_answer_id", qaId);
            values.put("is_upvoted", isUpvoted);
            values.put("is_downvoted", isDownVoted);
            values.put("is_question_or_answer", isQuestionOrAnswer);

            //then update the database
            Log.d("HopeForum","The values are "+values);
            // Update first and insert only when no row matched, all in one transaction, so a pair
            // that already has a row is not inserted again. The type is part of the match, so a
            // question and an answer may share an id.
            long testIfValueExists = db.update("TableForumDetails", values, selection, selectionArgs);
            Log.d("HopeForum","Testing ki value is "+testIfValueExists);
            if (testIfValueExists == 0) {
                //if values does not exists, then normal insertion
                long testValue = db.insertOrThrow("TableForumDetails", null, values);
                Log.d("HopeForum","THe test value is "+testValue);
            }
            db.setTransactionSuccessful();
        }
        catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();

        }
    }

    /***
     * Save Offline Notification WOD data.
     *
     * @param notificationId      notification id
     * @param wodData JSON object of wod data
     * @param wodExampleData JSON object of wod example data
     * @param notificationDate Date on which this notifiation id displayed
     * @param notificationLanguage language of the notification
     */
    public void saveOfflineNotificationData(int notificationId, String wodData, String wodExampleData, String notificationDate, String notificationLanguage) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // begin transaction as we may have to insert/update/delete many entries here
            db.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("notificationId", notificationId);
            values.put("notificationWodData", wodData);
            values.put("notificationWodExampleData", wodExampleData);
            values.put("notificationDate", notificationDate);
            // New WOD notifications always start with isShowWod set to 0.
            values.put("isShowWod", 0);
            values.put("notificationLanguage", notificationLanguage);
            // A rejected insert throws, is caught below, and the transaction rolls back.
            db.insertOrThrow("TableOfflineNotification", null, values);

            // declare the transaction as done
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Method to save the thematic notifications
     */
    public void saveThematicOfflineNotificationData(String notificationId, String featuredPhrase, String language, int priority, String imageUrl, int status){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("thematicNotificationId", notificationId);
            values.put("thematicNotificationWodData", featuredPhrase);
            values.put("notificationLanguage", language);

            // thematic priority starts at 0
            values.put("thematicNotificationPriority", 0);
            // The caller's priority goes to notificationPriority. thematicNotificationPriority is
            // changed later by setThematicOfflineNotificationStatus.
            values.put("notificationPriority", priority);
            values.put("notificationImageName", imageUrl);
            values.put("notificationStatus", status);

            // With CONFLICT_IGNORE, a row that conflicts with an existing one is dropped, the
            // existing row is kept, and -1 is returned. This runs without a transaction.
            long row = db.insertWithOnConflict("TablethematicOfflineNotification", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            Log.i("NewThematic","row = "+row);
        }
        catch(SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Update attendence values in the database table
     *
     * @param userEmail      String email id of the user whose row needs to updated
     * @param attendenceDate String date row which needs to be updated
     * @param dayRank        Integer day rank to set
     */
    public void updateAttendenceData(String userEmail, String attendenceDate, int dayRank) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            String selection = "attendenceDate=? and userEmail=?";
            String[] selectionArgs = {attendenceDate, userEmail};

            ContentValues values = new ContentValues();
            values.put("dayRank", dayRank);

            // Update only: with no row for this date and email, nothing is written.
            db.update("TableUserAttendence", values, selection, selectionArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();

        }
    }

    /**
     * Update whether a dictionary word is a user word
     *
     * @param word       dictionary word, matched case-insensitively
     * @param language   dictionary language
     * @param isUserWord new value for the user word flag
     */
    public void updateDictionaryWordStatus(String word, String language, int isUserWord) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("dict_is_userword", isUserWord);
            // NOCASE applies to the word only; the language must match exactly. Errors are
            // swallowed and the change rolls back.
            db.update("TableDictionaryWords", values, "dict_word=? COLLATE NOCASE and dict_language=?",
                    new String[]{word, language});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reset the offline notification WOD display flag
     *
     * @param notificationId notificationId
     * @param isShowWod      new value for isShowWod flag
     */
    public void setOfflineNotificationFlag(int notificationId, int isShowWod, String articleLanguage){
        // Only SecurityException is caught, so an SQLite error still reaches the caller after the
        // finally block rolls back.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // begin transaction as we may have to insert/update/delete many entries here
            db.beginTransactionNonExclusive();
            String selection = "notificationId=? and notificationLanguage=? ";
            String[] selectionArgs = {String.valueOf(notificationId),articleLanguage};
            ContentValues values = new ContentValues();
            values.put("isShowWod", isShowWod);

            db.update("TableOfflineNotification", values, selection, selectionArgs);

            // declare the transaction as done
            db.setTransactionSuccessful();
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Method to set the image download status, used to predict whether
     * image was futher loaded or not
     *
     * @param notificationId
     * @param status
     */
    public void setImageDownloadStatus(String notificationId, String notificationLanguage, int status){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String selection = "thematicNotificationId=? and notificationLanguage=?";
            String[] selectionArgs = {notificationId, notificationLanguage};
            ContentValues values = new ContentValues();
            values.put("notificationStatus", status);
            // No transaction is used; a missing row only shows as 0 in the log.
            int row = db.update("TablethematicOfflineNotification", values, selection, selectionArgs);
            Log.i("Thematic","image row updated on download image change row = "+row);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to update the article content
     *
     * @param articleId        Article Id
     * @param articleLanguage  Article Language
     * @param articleContent   Updated article content value.
     */
    public int setArticleContent(String articleId, String articleLanguage, String articleContent) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowUpdated = 0;
        try {

            String selection = "article_id=? and article_language=? ";

            String[] selectionArgs = {articleId, articleLanguage};

            // set values in content values that will used for updates
            ContentValues values = new ContentValues();
            values.put("article_content", articleContent);

            // update the article content
            rowUpdated = db.update("TableArticleReading", values, selection, selectionArgs);

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return rowUpdated;
    }

    /**
     * Method to update the article status
     *
     * @param articleId        Article Id
     * @param articleLanguage  Article Language
     * @param articleStatus    Updated article status value.
     */
    public int setArticleStatus(String articleId, String articleLanguage, int articleStatus) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowUpdated = 0;
        try {
            String selection = "article_id=? and article_language=? ";
            String[] selectionArgs = {articleId, articleLanguage};

            // set values in content values that will used for updates
            ContentValues values = new ContentValues();
            values.put("article_status", articleStatus);
            // update the article status
            rowUpdated = db.update("TableArticleReading", values, selection, selectionArgs);
            Log.d("ArticleUpdateStatusNew", articleId + " rowUpdated: " + rowUpdated + " ; " + articleLanguage);

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return rowUpdated;
    }

    /**
     * Method to update the article viewing status
     *
     * @param articleId        Article Id
     * @param articleLanguage  Article Language
     * @param articleViewStatus    Updated article status value.
     */
    public int setArticleVisibility(String articleId, String articleLanguage, int articleViewStatus) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowUpdated = 0;
        try {
            String selection = "article_id=? and article_language=? ";
            String[] selectionArgs = {articleId, articleLanguage};

            // set values in content values that will used for updates
            ContentValues values = new ContentValues();
            values.put("viewStatus", articleViewStatus);
            // update the article view status
            rowUpdated = db.update("TableArticleReading", values, selection, selectionArgs);

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return rowUpdated;
    }

    /**
     * Method to update the news article status
     *
     * @param newsArticleId        News Article Id
     * @param newsArticleLanguage  News Article Language
     * @param newsArticleStatus    Updated news article status value.
     */
    public int setNewsArticleStatus(String newsArticleId, String newsArticleLanguage, int newsArticleStatus) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowUpdated = 0;
        try {
            String selection = "news_article_id=? and news_article_language=? ";
            String[] selectionArgs = {newsArticleId, newsArticleLanguage};

            // set values in content values that will used for updates
            ContentValues values = new ContentValues();
            values.put("news_article_status", newsArticleStatus);

            // update the news article status
            rowUpdated = db.update("TableNewsArticleReading", values, selection, selectionArgs);

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return rowUpdated;
    }

    /**
     * Method to update the news article content
     *
     * @param newsArticleId        News Article Id
     * @param newsArticleLanguage  News Article Language
     * @param newsArticleContent   Updated news article content value.
     */
    public int setNewsArticleContent(String newsArticleId, String newsArticleLanguage, String newsArticleContent) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowUpdated = 0;
        try {

            String selection = "news_article_id=? and news_article_language=? ";

            String[] selectionArgs = {newsArticleId, newsArticleLanguage};

            // set values in content values that will used for updates
            ContentValues values = new ContentValues();
            values.put("news_article_content", newsArticleContent);

            // update the news article content
            rowUpdated = db.update("TableNewsArticleReading", values, selection, selectionArgs);

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return rowUpdated;
    }

    /**
     * Method to update the news article schedule flag
     *
     * @param newsArticleId        News Article Id
     * @param newsArticleLanguage  News Article Language
     * @param isSchedule           Updated schedule flag value.
     */
    public int setNewsArticleScheduleFlag(String newsArticleId, String newsArticleLanguage, int isSchedule) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowUpdated = 0;
        try {
            String selection = "news_article_id=? and news_article_language=? ";
            String[] selectionArgs = {newsArticleId, newsArticleLanguage};

            // set values in content values that will used for updates
            ContentValues values = new ContentValues();
            values.put("news_article_is_schedule", isSchedule);

            // update the news article schedule flag
            rowUpdated = db.update("TableNewsArticleReading", values, selection, selectionArgs);

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return rowUpdated;
    }

    /**
     * Method to update the news article viewing status
     *
     * @param newsArticleId        News Article Id
     * @param newsArticleLanguage  News Article Language
     * @param newsArticleIsViewStatus    Updated news article status value.
     */
    public int setNewsArticleVisibility(String newsArticleId, String newsArticleLanguage, int newsArticleIsViewStatus) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowUpdated = 0;
        try {
            String selection = "news_article_id=? and news_article_language=? ";
            String[] selectionArgs = {newsArticleId, newsArticleLanguage};

            // set values in content values that will used for updates
            ContentValues values = new ContentValues();
            values.put("news_article_is_view", newsArticleIsViewStatus);

            // update the news article view status
            rowUpdated = db.update("TableNewsArticleReading", values, selection, selectionArgs);

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return rowUpdated;
    }

    /**
     * Method to update the video viewing status
     *
     * @param videoId        Video Id
     * @param videoLanguage  Video Language
     * @param videoStatus    Updated video status value.
     * @param org            Video organization
     */
    public int setVideoStatus(String videoId, String videoLanguage, int videoStatus, int org) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowUpdated = 0;
        try {
            // begin transaction as we may have to insert/update/delete many entries here
            db.beginTransactionNonExclusive();
            String selection = "video_id=? and video_language=? and video_org=?";
            // The org number is bound as text, like every selection argument.
            String[] selectionArgs = {videoId, videoLanguage, "" + org};

            // set values in content values that will used for updates
            ContentValues values = new ContentValues();
            values.put("video_status", videoStatus);
            // update the video status
            rowUpdated = db.update("TableVideoNew", values, selection, selectionArgs);
            db.setTransactionSuccessful();

        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return rowUpdated;
    }

    /**
     * Method to update the news question status
     *
     * @param newsArticleId        News Article Id
     * @param newsQuestionId  News Question Id
     * @param newsArticleQuestionStatus    News Article Question status value.
     */
    public void updateNewsQuestionStatus(String newsArticleId, String newsQuestionId, int newsArticleQuestionStatus){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String selection = "news_article_id=? and news_question_id=? ";

            String[] selectionArgs = {newsArticleId, newsQuestionId};

            // set values in content values that will used for updates
            ContentValues values = new ContentValues();
            values.put("news_article_question_status", newsArticleQuestionStatus);
            // update the existing question status
            db.update("TableNewsArticleQuestion", values, selection, selectionArgs);

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to update the article question status
     *
     * @param articleId        Article Id
     * @param questionId  Question Id
     * @param articleQuestionStatus    Article Question status value.
     */
    public void updateQuestionStatus(String articleId, String questionId, int articleQuestionStatus) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // begin transaction as we may have to insert/update/delete many entries here
            db.beginTransactionNonExclusive();
            String selection = "article_id=? and question_id=? ";

            String[] selectionArgs = {articleId, questionId};

            // set values in content values that will used for updates
            ContentValues values = new ContentValues();
            values.put("article_question_status", articleQuestionStatus);
            // update the existing question status
            db.update("TableArticleQuestion", values, selection, selectionArgs);

            db.setTransactionSuccessful();

        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * To update thee thematic notificationn status after making it true
     *
     * @param notificationId
     * @param notificationPriority
     */
    public void setThematicOfflineNotificationStatus(String notificationId, int notificationPriority, String notificationLanguage){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            String[] selectionArgs = {notificationId, notificationLanguage};

            ContentValues values = new ContentValues();
            values.put("thematicNotificationPriority", notificationPriority);

            // Sets the thematic priority for one id and language pair only. Every exception is
            // swallowed.
            db.update("TablethematicOfflineNotification", values, "thematicNotificationId=? and notificationLanguage=? ", selectionArgs);
        }


        catch (SecurityException e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
        catch (Exception e){
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
    }

    /**
     * Method to update the language of thematic notification
     *
     * @param notificationId
     */
    public void updateThematicOfflineNotificationData(String notificationId, String notificationWodData, String notificationLanguage, int notificationPriority) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String[] selectionArgs = {notificationId};

            ContentValues values = new ContentValues();
            values.put("thematicNotificationWodData", notificationWodData);
            values.put("notificationLanguage", notificationLanguage);
            values.put("notificationPriority", notificationPriority);


            // Matched on id alone, so every row with this id, whatever its language, gets the new
            // text, language and priority.
            int row = db.update("TablethematicOfflineNotification", values, "thematicNotificationId=?", selectionArgs);
            Log.i("NewThematic","row updated on language change row = "+row);
        } catch (SecurityException e) {

            e.printStackTrace();
        }
    }

    /**
     * Method to update current active sessions locally in database.
     *
     * @param session to be updated with given id and updated values
     */
    public void updateSession(Session session) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            // Matched on the row id of the session; zero matching rows is not an error.
            db.update("SESSION",
                    session.getContentValues(),
                    android.provider.BaseColumns._ID + "=?",
                    new String[]{String.valueOf(session.getId())});

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            if(CAUtility.isDebugModeOn)CAUtility.printStackTrace(e); // common logging method
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Method to update session email.
     *
     * @param oldEmail old email
     * @param newEmail new email
     */
    public void updateSessionEmail(String oldEmail, String newEmail) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            ContentValues contentValues = new ContentValues();
            contentValues.put("email", newEmail);
            // Renames every session row that has the old email, not just one.
            db.update("SESSION",
                    contentValues,
                    "email=?",
                    new String[]{oldEmail});

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            if(CAUtility.isDebugModeOn)CAUtility.printStackTrace(e); // common logging method
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Method to update current active app events session locally in database.
     *
     * @param appEvent to be updated with given id and updated values
     */
    public void updateAppEvent(AppEvent appEvent) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            String selection = android.provider.BaseColumns._ID + "=?";
            String selectionArgs[] = {String.valueOf(appEvent.getEventId())};
            db.update("APP_EVENTS",
                    appEvent.getContentValues(),
                    selection,
                    selectionArgs);

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            if(CAUtility.isDebugModeOn)CAUtility.printStackTrace(e); // common logging method
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Method to update session locally in database.
     *
     * @param notificationInfoSession information to be stored in database
     */
    public void updateNotificationSession(NotificationInfoSession notificationInfoSession) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            // Matched on notification_id, so every row with that id is updated.
            db.update("NOTIFICATION_INFO",
                    notificationInfoSession.getContentValues(),
                    "notification_id=?",
                    new String[]{String.valueOf(notificationInfoSession.getNotificationId())});

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            if(CAUtility.isDebugModeOn)CAUtility.printStackTrace(e); // common logging method
        } finally {
            db.endTransaction();
        }
    }

	public static final String COLUMN_USER_ID = "userId";

	public static final String COLUMN_SYNC_STATUS = "syncStatus";

	static final String USER_EARNINGS_TABLE_NAME = "USER_EARNINGS";

	/**
	 * userId, earnedVia, challengeNumber or stringIdentifier, and the two language columns
	 * together identify an earning row.
	 */
	private static final String	COLUMN_EARNED_VIA = "earnedVia";

	private static final String	COLUMN_CHALLENGE_NUMBER = "challengeNumber";

	private static final String	COLUMN_STRING_IDENTIFIER = "stringIdentifier";

	private static final String COLUMN_COINS_COUNT = "coinsCount";

	private static final String COLUMN_CREATED_AT = "createdAt";

	public static final String COLUMN_NATIVE_LANGUAGE = "nativeLangId";

	public static final String COLUMN_LEARNING_LANGUAGE = "learningLangId";

	/**
	 * Update entry in the user earnings table worth the values as sent
	 *
	 * @param userEarning object to be entered in the database.
	 * @return true
	 */
	public boolean updateUserEarning(UserEarning userEarning) {
		boolean status = false;
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put(COLUMN_USER_ID, userEarning.getUserId());
			values.put(COLUMN_EARNED_VIA, userEarning.getEarnedViaString());
			values.put(COLUMN_CHALLENGE_NUMBER, userEarning.getChallengeNumber());
			values.put(COLUMN_STRING_IDENTIFIER, userEarning.getStringIdentifier());
			values.put(COLUMN_COINS_COUNT, userEarning.getCoinCount());
			values.put(COLUMN_CREATED_AT, userEarning.getCreatedAt());
			values.put(COLUMN_SYNC_STATUS, userEarning.getSyncStatusString());
			values.put(COLUMN_NATIVE_LANGUAGE, userEarning.getNativeLanguageId());
			values.put(COLUMN_LEARNING_LANGUAGE, userEarning.getLearningLanguageId());

			// The key is all six identifying columns. If no row matches, nothing is written and no
			// row is inserted.
			String whereClause = COLUMN_USER_ID + "=? and " +
					COLUMN_EARNED_VIA + "=? and " +
					COLUMN_CHALLENGE_NUMBER + "=? and " +
					COLUMN_STRING_IDENTIFIER + "=? and " +
					COLUMN_NATIVE_LANGUAGE + "=? and " +
					COLUMN_LEARNING_LANGUAGE + "=? ";
			String[] whereClauseArgument = new String[]{
					userEarning.getUserId(),
					userEarning.getEarnedViaString(),
					String.valueOf(userEarning.getChallengeNumber()),
					userEarning.getStringIdentifier(),
					String.valueOf(userEarning.getNativeLanguageId()),
					String.valueOf(userEarning.getLearningLanguageId())};

			// The key columns are also in values, with the same values they are matched on, so
			// only coins, createdAt and sync status change.
			db.update(USER_EARNINGS_TABLE_NAME, values,
					whereClause,
					whereClauseArgument);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		} finally {
			db.endTransaction();
		}
		status = true;
		return status;

	}

	/**
	 * Update earnning userId.
	 *
	 * @param oldUserId Old user Id
	 * @param newUserId Updated User Id
	 * @return number of rows moved to the new user id.
	 */
	public int updateUserEarningUserId(String oldUserId, String newUserId) {
		int status = 0;
		// Merge pass: an old earning whose key already exists under the new user is folded into
		// that row, keeping the larger coin count, and then deleted, so the bulk rename below
		// cannot leave two rows with the same key. Example: old 30 and new 20 coins makes the new
		// row 30; old 10 and new 20 leaves it at 20.
		ArrayList<UserEarning> oldEanrnings = getUserEarnings(oldUserId);

		for(int count = 0; count < oldEanrnings.size(); count++) {
			UserEarning userEarning = oldEanrnings.get(count);
			UserEarning newUserEarning = getUserEarning(newUserId, userEarning.getEarnedVia(), userEarning.getChallengeNumber(), userEarning.getNativeLanguageId(), userEarning.getLearningLanguageId());
			// "NOT SET" marks an earning keyed by challenge number; any other string identifier is
			// used as the lookup key instead.
			if(!"NOT SET".equalsIgnoreCase(userEarning.getStringIdentifier())) {
				newUserEarning = getUserEarning(newUserId, userEarning.getEarnedVia(), userEarning.getStringIdentifier(), userEarning.getNativeLanguageId(), userEarning.getLearningLanguageId());
			}
			if(newUserEarning != null) {
				if(userEarning.getCoinCount() > newUserEarning.getCoinCount()) {
					newUserEarning.setCoinCount(userEarning.getCoinCount());
					updateUserEarning(newUserEarning);
				}
				deleteUserEarning(userEarning);
			}
		}

		// Only old rows with no counterpart under the new user remain here. They are moved by
		// rewriting userId, and only they are counted in the return value.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.beginTransactionNonExclusive();

			ContentValues values = new ContentValues();
			values.put(COLUMN_USER_ID, newUserId);

            String whereClause = "userId=?";
			int o = db.update(USER_EARNINGS_TABLE_NAME, values,
					whereClause,
					new String[]{oldUserId});
			status = o;
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		} finally {
			db.endTransaction();
		}
		return status;

	}

	/**
	 * Adds the given change to the score of an existing user word and sets its category.
	 */
	public void updateUserWord(String word, String translatedWord, String romanizedWord, int scoreChange, String category) {
		// The static flag stays true for the whole update and is reset at the end.
		dictionaryLoading = true;
		SQLiteDatabase db = getReadableDatabase();
		try {
			db.beginTransaction();
			String[] args = new String[]{defaults.fromLanguage, defaults.toLanguage, word, translatedWord};
			// Word and translation are matched case-insensitively within the current language
			// pair, and only the first row is used.
			Cursor cursor = db.rawQuery("select distinct(id), word, translatedWord, romanizedWord, categoryId, wordScore, isFaviorate, isDelete from UserWord where fromLanguage=? and toLanguage=? and word=? COLLATE NOCASE and translatedWord=? COLLATE NOCASE", args);
			if (cursor.moveToFirst()) {
				UserWord userWord = new UserWord();
				userWord.setWord(cursor.getString(1));
				userWord.setTranslatedWord(cursor.getString(2));
				userWord.setRomanizedWord(cursor.getString(3));
				userWord.setCategoryId(cursor.getInt(4));
				// The change is added to the stored score. Example: stored 20 with scoreChange -5
				// gives 15.
				userWord.setWordScore(cursor.getInt(5) + scoreChange);
				userWord.setIsFaviorate(cursor.getInt(6));
				userWord.setIsDelete(cursor.getInt(7));
				userWord.setFromLanguage(defaults.fromLanguage);
				userWord.setToLanguage(defaults.toLanguage);
				userWord.setCategory(category);
				updateUserWord(cursor.getInt(0), userWord);
			} else if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(new Exception("Unable to update. No such word exists."));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		} finally {
			db.endTransaction();
		}
		dictionaryLoading = false;
	}

	/**
	 * Adds the user coins
	 *
	 * @return true if user coins added successfully.
	 */
	public boolean addUserCoins(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int coinCount, int nativeLangId, int leangugaeId) {
		boolean success = false;
		UserEarning userEarning = getUserEarning(userId, earnedVia, stringIdentifier, nativeLangId, leangugaeId);
		if (userEarning != null) {

			// The amount is added to the stored count, and the row is restamped with the current
			// time. Example: stored 10, coinCount 5, saved 15.
			userEarning.setCoinCount(userEarning.getCoinCount() + coinCount);
			userEarning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
			userEarning.setCreatedAt(System.currentTimeMillis());
			success = updateUserEarning(userEarning);
		} else {

			userEarning = new UserEarning(userId, earnedVia, stringIdentifier, coinCount, nativeLangId, leangugaeId, UserEarning.SyncStatus.NOT_SYNC_ED);
			userEarning.setCreatedAt(System.currentTimeMillis());
			success = addUserEarning(userEarning);
		}
		return success;
	}

	public boolean updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int coinCount, int nativeLangId, int leangugaeId, boolean sendToServer, long createdAt) {
		boolean success = false;
		UserEarning userEarning = getUserEarning(userId, earnedVia, challengeNumber, nativeLangId, leangugaeId);
		if (userEarning != null) {
			int oldCoins = userEarning.getCoinCount();
			// A lower count is never applied through this overload. The row is still restamped and
			// marked unsynced because the count differs from the stored one. Example: stored 50,
			// given 40, the row keeps 50 and becomes NOT_SYNC_ED.
			if(coinCount >= oldCoins)
				userEarning.setCoinCount(coinCount);
			// An unchanged count that need not go to the server keeps its stored createdAt and
			// sync status.
			if (oldCoins == coinCount && !sendToServer) {
			} else {
				userEarning.setCreatedAt(createdAt);
				userEarning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
			}
			Log.i("CoinsIssue", "updating: " + userEarning);
			success = updateUserEarning(userEarning);
		} else {

			// When sendToServer is false, a new row is recorded as already SYNC_ED.
			userEarning = new UserEarning(userId, earnedVia, challengeNumber, coinCount, nativeLangId, leangugaeId, !sendToServer?UserEarning.SyncStatus.SYNC_ED:UserEarning.SyncStatus.NOT_SYNC_ED);
			userEarning.setCreatedAt(createdAt);
			Log.i("CoinsIssue", "adding: " + userEarning);
			success = addUserEarning(userEarning);
		}
		return success;
	}

	/**
	 * Sets the user coins of the earning with the given string identifier, or adds it if missing
	 *
	 * @return true if user coins were saved.
	 */
	public boolean updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int coinCount, int nativeLangId, int learningLangId, boolean sendToServer, long createdAt, String stringIdentifier) {
		boolean success = false;
		UserEarning userEarning = getUserEarning(userId, earnedVia, challengeNumber, nativeLangId, learningLangId, stringIdentifier);
		if (userEarning != null) {
			int oldCoins = userEarning.getCoinCount();
			// This overload overwrites the count even when it is lower. Example: stored 50, given
			// 40, the row becomes 40 and NOT_SYNC_ED.
			userEarning.setCoinCount(coinCount);
			if (oldCoins != coinCount || sendToServer) {
				userEarning.setCreatedAt(createdAt);
				userEarning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
			}
			success = updateUserEarning(userEarning);
		} else {

			userEarning = new UserEarning(userId, earnedVia, challengeNumber, coinCount, nativeLangId, learningLangId, !sendToServer?UserEarning.SyncStatus.SYNC_ED:UserEarning.SyncStatus.NOT_SYNC_ED, stringIdentifier);
			userEarning.setCreatedAt(createdAt);
			success = addUserEarning(userEarning);
		}
		return success;
	}

	/**
	 * Adds the user coins
	 *
	 * @return true if user coins added successfully.
	 */
	public boolean updateUserCoinsOnLogin(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int coinCount, int nativeLangId, int leangugaeId, boolean sendToServer, long createdAt, String stringIdentifier) {
		boolean success = false;
		// This inserts without looking for an existing row, and a failed insert returns false.
		UserEarning userEarning = new UserEarning(userId, earnedVia, challengeNumber, coinCount, nativeLangId, leangugaeId, !sendToServer?UserEarning.SyncStatus.SYNC_ED:UserEarning.SyncStatus.NOT_SYNC_ED, stringIdentifier);
		userEarning.setCreatedAt(createdAt);
		success = addUserEarningOnLogin(userEarning);
		return success;
	}

	/**
	 * Adds the user coins
	 *
	 * @return true if user coins added successfully.
	 */
	public boolean updateUserCoinsOnLogin(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int coinCount, int nativeLangId, int leangugaeId, boolean sendToServer, long createdAt, SQLiteDatabase db) {
		boolean success = false;
		UserEarning userEarning = new UserEarning(userId, earnedVia, challengeNumber, coinCount, nativeLangId, leangugaeId, !sendToServer? UserEarning.SyncStatus.SYNC_ED: UserEarning.SyncStatus.NOT_SYNC_ED);
		userEarning.setCreatedAt(createdAt);
		success = addUserEarningOnLogin(userEarning, db);
		return success;
	}

	/**
	 * Adds the user coins
	 *
	 * @return true if user coins added successfully.
	 */
	public boolean updateUserCoinsOnLogin(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int coinCount, int nativeLangId, int leangugaeId, boolean sendToServer, long createdAt, SQLiteDatabase db) {
		boolean success = false;
		UserEarning userEarning = new UserEarning(userId, earnedVia, stringIdentifier, coinCount, nativeLangId, leangugaeId, !sendToServer?UserEarning.SyncStatus.SYNC_ED: UserEarning.SyncStatus.NOT_SYNC_ED);
		userEarning.setCreatedAt(createdAt);
		success = addUserEarningOnLogin(userEarning);
		return success;
	}

	/**
	 * Returns user coins corresponding to the earnedVia, challengeNumber, and stringIdentifier
	 *
	 * @param earnedVia        earned via
	 * @param challengeNumber  challenge number
	 * @param stringIdentifier string identifier
	 * @return coin count, or -1 if there is no such earning
	 */
	public int getUserEarningCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, String stringIdentifier, int nativeLangId, int learningLangId) {
		// -1 separates a missing earning from one with zero coins.
		int coins = -1;
		UserEarning userEarning = getUserEarning(userId, earnedVia, challengeNumber, nativeLangId, learningLangId, stringIdentifier);
		if (userEarning != null) {
			coins = userEarning.getCoinCount();
		}

		return coins;
	}

	/**
	 * Returns user coins corresponding to the earnedVia, and stringIdentifier
	 *
	 * @param earnedVia        earned via
	 * @param stringIdentifier string identifier
	 * @return coin count, or -1 if there is no such earning
	 */
	public int getUserEarningCoins(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int nativeLangId, int learningLangId) {
		int coins = -1;
		UserEarning userEarning = getUserEarning(userId, earnedVia, stringIdentifier, nativeLangId, learningLangId);
		if (userEarning != null) {
			coins = userEarning.getCoinCount();
		}

		return coins;
	}

	public void addUserWord(java.lang.String word, java.lang.String translatedWord, java.lang.String romanizedWord, int categoryId, String category) {
		UserWord userWord = new UserWord();
		userWord.setWord(word);
		userWord.setTranslatedWord(translatedWord);
		// New words start with score 20, not favourite and not deleted, in the current language
		// pair.
		userWord.setWordScore(20);
		userWord.setToLanguage(defaults.toLanguage);
		userWord.setFromLanguage(defaults.fromLanguage);
		userWord.setRomanizedWord(romanizedWord);
		userWord.setCategoryId(categoryId);
		userWord.setIsDelete(0);
		userWord.setIsFaviorate(0);
		userWord.setCategory(category);

		addUserWord(userWord);
		// The word count is updated after the insert so that it includes the new word.
		updateWordCount();
	}

	/**
	 * Returns meaning of the word from the stored dictionary data.
	 *
	 * @param word
	 * @return
	 */
	public String getDictionaryMeaningFromTable(String word, String fromLanguage, String toLanguage){
		String json = null;

		SQLiteDatabase db = getReadableDatabase();
		// Capitalize the first letter.
		if(word.length() > 1) {
			// Locale.US keeps the casing independent of the device locale. Example: "hELLO"
			// becomes "Hello", and "a" becomes "A".
			word = word.substring(0, 1).toUpperCase(Locale.US) + word.substring(1, word.length()).toLowerCase(Locale.US);
		} else {
			word = word.toUpperCase(Locale.US);
		}
		try {
			db.beginTransaction();
			// From English the word is looked up and its meaning returned. Otherwise the lookup is
			// reversed: the meaning column is matched and the word returned.
			if(fromLanguage.equals("english")) {
				Cursor cursor = db.query(true, "TableDictionaryWords", new String[]{"dict_meaning"}, "dict_word=? and dict_language=?", new String[]{word, toLanguage}, null, null, null, null);

				if (cursor.moveToFirst()) {
					// With several matching rows, the last one read is returned.
					do {
						json = cursor.getString(cursor.getColumnIndex("dict_meaning"));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}else {
				Cursor cursor = db.query(true, "TableDictionaryWords", new String[]{"dict_word"}, "dict_meaning=? and dict_language=?", new String[]{word, toLanguage}, null, null, null, null);

				if (cursor.moveToFirst()) {
					do {
						json = cursor.getString(cursor.getColumnIndex("dict_word"));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		}catch (SQLiteException e){
			String error = e.getLocalizedMessage();
			// A missing table is created empty and the dictionary service is queued to fill it.
			// This call still returns null.
			if(error != null && error.contains("no such table: TableDictionaryWords")) {
				db.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
				localDictionaryService.enqueueWork(context, new Intent());
			}

		} finally {
			db.endTransaction();
		}
		return json;
	}

	/**
	 * Returns all dictionary words from table
	 * @return  list of words
	 */
	public ArrayList<String> getDictionaryFromTable(String toLanguage){
		ArrayList<String> words = new ArrayList<>();

		SQLiteDatabase db = getReadableDatabase();
		try {
			db.beginTransaction();
			Cursor cursor = db.query(true, "TableDictionaryWords", new String[]{"dict_word", "dict_meaning"}, "dict_language=?", new String[]{toLanguage}, null, null, "dict_word ASC", null);

			// Words come sorted ascending. An SQLException is swallowed and the words read so far
			// are returned.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String word = cursor.getString(cursor.getColumnIndex("dict_word"));
					words.add(word);
				} while (cursor.moveToNext());
				cursor.close();
			}
			db.setTransactionSuccessful();
		}catch (SQLException e){

		} finally {
			db.endTransaction();
		}
		return words;
	}

	/**
	 * Updates video questions
	 * @param videoId				video id question
	 * @param videoQuestionsId		video question id
	 * @param videoOrderPosition
	 */
	public void updateVideoQuestionStatus(String videoId, String videoQuestionsId, int status, int videoOrderPosition){
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransactionNonExclusive();

			// The order position is passed and compared as text.
			String[] args = new String[]{videoId, videoQuestionsId, "" + videoOrderPosition};
			ContentValues values = new ContentValues();
			values.put("video_question_status", status);

			db.update("TableVideoQuestionNew", values, "video_id=? and question_id=? and video_question_org=?", args);
			db.setTransactionSuccessful();
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Adds the user coins
	 *
	 * @param userEarning object to be entered in the database.
	 * @return true if data added successfully.
	 */
	public boolean addUserEarningOnLogin(UserEarning userEarning, SQLiteDatabase db) {
		// This opens no transaction. The caller owns any transaction on db, so many login inserts
		// can share one.
		boolean status = false;
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_USER_ID, userEarning.getUserId());
			values.put(COLUMN_EARNED_VIA, userEarning.getEarnedViaString());
			values.put(COLUMN_CHALLENGE_NUMBER, userEarning.getChallengeNumber());
			values.put(COLUMN_STRING_IDENTIFIER, userEarning.getStringIdentifier());
			values.put(COLUMN_COINS_COUNT, userEarning.getCoinCount());
			values.put(COLUMN_CREATED_AT, userEarning.getCreatedAt());
			values.put(COLUMN_SYNC_STATUS, userEarning.getSyncStatusString());
			values.put(COLUMN_NATIVE_LANGUAGE, userEarning.getNativeLanguageId());
			values.put(COLUMN_LEARNING_LANGUAGE, userEarning.getLearningLanguageId());

			// Inserting Row
			db.insertOrThrow(USER_EARNINGS_TABLE_NAME, null, values);
			status = true;
		} catch (SQLiteException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return status;

	}

	/**
	 * Adds the user earnings
	 *
	 * @param userEarning object to be entered in the database.
	 * @return true if data added successfully.
	 */
	public boolean addUserEarning(UserEarning userEarning, SQLiteDatabase db) {
		boolean status = false;
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_USER_ID, userEarning.getUserId());
			values.put(COLUMN_EARNED_VIA, userEarning.getEarnedViaString());
			values.put(COLUMN_CHALLENGE_NUMBER, userEarning.getChallengeNumber());
			values.put(COLUMN_STRING_IDENTIFIER, userEarning.getStringIdentifier());
			values.put(COLUMN_COINS_COUNT, userEarning.getCoinCount());
			values.put(COLUMN_CREATED_AT, userEarning.getCreatedAt());
			values.put(COLUMN_SYNC_STATUS, userEarning.getSyncStatusString());
			values.put(COLUMN_NATIVE_LANGUAGE, userEarning.getNativeLanguageId());
			values.put(COLUMN_LEARNING_LANGUAGE, userEarning.getLearningLanguageId());

			// Inserting Row
			db.beginTransaction();
			db.insertOrThrow(USER_EARNINGS_TABLE_NAME, null, values);
			status = true;
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		} finally {
			db.endTransaction();
		}
		return status;

	}

	/**
	 * Update entry in the user earnings table worth the values as sent
	 *
	 * @param userEarning object to be entered in the database.
	 * @return true
	 */
	public boolean updateUserEarning(UserEarning userEarning, SQLiteDatabase db) {
		boolean status = false;
		try {
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put(COLUMN_USER_ID, userEarning.getUserId());
			values.put(COLUMN_EARNED_VIA, userEarning.getEarnedViaString());
			values.put(COLUMN_CHALLENGE_NUMBER, userEarning.getChallengeNumber());
			values.put(COLUMN_STRING_IDENTIFIER, userEarning.getStringIdentifier());
			values.put(COLUMN_COINS_COUNT, userEarning.getCoinCount());
			values.put(COLUMN_CREATED_AT, userEarning.getCreatedAt());
			values.put(COLUMN_SYNC_STATUS, userEarning.getSyncStatusString());
			values.put(COLUMN_NATIVE_LANGUAGE, userEarning.getNativeLanguageId());
			values.put(COLUMN_LEARNING_LANGUAGE, userEarning.getLearningLanguageId());

			String whereClause = COLUMN_USER_ID + "=? and " +
					COLUMN_EARNED_VIA + "=? and " +
					COLUMN_CHALLENGE_NUMBER + "=? and " +
					COLUMN_NATIVE_LANGUAGE + "=? and " +
					COLUMN_LEARNING_LANGUAGE + "=? ";
			String[] whereClauseArgument = new String[]{
					userEarning.getUserId(),
					userEarning.getEarnedViaString(),
					String.valueOf(userEarning.getChallengeNumber()),
					String.valueOf(userEarning.getNativeLanguageId()),
					String.valueOf(userEarning.getLearningLanguageId())};

			// With a real string identifier, the row is matched by it instead of by challenge
			// number. The one-argument updateUserEarning matches on both.
			if(!"NOT SET".equalsIgnoreCase(userEarning.getStringIdentifier())) {
				whereClause = COLUMN_USER_ID + "=? and " +
						COLUMN_EARNED_VIA + "=? and " +
						COLUMN_STRING_IDENTIFIER + "=? and " +
						COLUMN_NATIVE_LANGUAGE + "=? and " +
						COLUMN_LEARNING_LANGUAGE + "=? ";
				whereClauseArgument = new String[]{
						userEarning.getUserId(),
						userEarning.getEarnedViaString(),
						userEarning.getStringIdentifier(),
						String.valueOf(userEarning.getNativeLanguageId()),
						String.valueOf(userEarning.getLearningLanguageId())};
			}
			db.update(USER_EARNINGS_TABLE_NAME, values,
					whereClause,
					whereClauseArgument);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		} finally {
			db.endTransaction();
		}
		status = true;
		return status;

	}

	public JSONObject getLocalSuccinctGameObjectByLevel(Integer level, int chooseJsonForVersion){
		JSONObject gameObject = new JSONObject();
		JSONObject resultObject = new JSONObject();
		try{
			String json = fetchDataLocally.getLocalSuccinctGameData(context, defaults.fromLanguage, defaults.toLanguage, chooseJsonForVersion);
			if(!TextUtils.isEmpty(json)) {
				resultObject = new JSONObject(json);
				JSONArray dataArray = resultObject.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject jsonObject = dataArray.getJSONObject(i);
					String levelOfJson =  jsonObject.getString("Level");
					// Levels are compared as text, ignoring case, and the last entry with a
					// matching level wins. An empty object is returned when nothing matches, the
					// JSON is empty or parsing fails.
					if (levelOfJson.equalsIgnoreCase(level.toString())) {
						gameObject = dataArray.getJSONObject(i);
					}
				}
			}
		} catch (JSONException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return gameObject;
	}

	public JSONObject getLocalFlipGameObjectByLevel(Integer level, int chooseJsonForVersion){
		JSONObject gameObject = new JSONObject();
		JSONObject resultObject = new JSONObject();
		try{
			String json = fetchDataLocally.getLocalFlipGameData(context, defaults.fromLanguage, defaults.toLanguage, chooseJsonForVersion);
			if(!TextUtils.isEmpty(json)) {
				resultObject = new JSONObject(json);
				JSONArray dataArray = resultObject.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject jsonObject = dataArray.getJSONObject(i);
					String levelOfJson =  jsonObject.getString("Level");
					if (levelOfJson.equalsIgnoreCase(level.toString())) {
						gameObject = dataArray.getJSONObject(i);
					}
				}
			}
		} catch (JSONException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return gameObject;
	}

	/**
	 * Returns {sum of positive coin counts, 1 if any row matched else 0}. Example: rows with 10,
	 * -5 and 7 coins give {17, 1}.
	 */
	public int[] getUserEarning(String userId, int nId, int clubsOnly) { // To fetch sum by nativeID
		int totalCoins = 0;
		int[] singleUserEarning = new int[]{0,0};
		Log.d("COINSWON","nId in userEarnings is "+ nId +" userId:  "+ userId);
		SQLiteDatabase db = getReadableDatabase();
		try
		{
			String selectQuery;

			String[] selectionArgs = {userId,String.valueOf(nId),"-1","QUIZ_RESPONSE"};
			if(clubsOnly != 0){
				// In LIKE, '_' matches any one character, so this matches any earnedVia that
				// contains B2B after at least one character.
				selectionArgs = new String[]{userId,"%_B2B%"};

				selectQuery = "userId=? and earnedVia LIKE ?";

			}
			else {
				// Counts rows of native language nId, plus QUIZ_RESPONSE rows stored with native
				// language -1.
				selectQuery = COLUMN_USER_ID + "=? and (" + COLUMN_NATIVE_LANGUAGE +"=? or ("+COLUMN_NATIVE_LANGUAGE+"=?  and "+COLUMN_EARNED_VIA+"=?))";
			}
			Cursor cursor = null;

			db.beginTransaction();
			try
			{
				// Only the query runs inside the transaction; the cursor is read after the
				// transaction ends.
				cursor = db.query(USER_EARNINGS_TABLE_NAME, null, selectQuery,selectionArgs,null,null,null,null);
				db.setTransactionSuccessful();

			}
			catch (Exception e)
			{
				if ( CAUtility.isDebugModeOn)
					e.printStackTrace();
			}
			finally
			{
				db.endTransaction();
			}
			// looping through all rows and adding to list
			if (cursor != null)
			{

				if (cursor.moveToFirst()) {
					do {
						int coins = cursor.getInt(cursor.getColumnIndex(COLUMN_COINS_COUNT));
						// Zero and negative counts are left out of the sum but still set the found
						// flag.
						if (coins>0)
						{
							totalCoins += cursor.getInt(cursor.getColumnIndex(COLUMN_COINS_COUNT));

						}
						singleUserEarning[0] = totalCoins;

						singleUserEarning[1] = 1;
					} while (cursor.moveToNext());
				}

				cursor.close();
			}

		} catch (Exception e) {
		}


		return singleUserEarning;
	}

    /**
     * Upsert keyed on user, source, string identifier and both language ids. The stored count is
     * replaced by coins, not added to.
     */
    public boolean updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int coins, int nativeLanguageId, int learningLanguageId,boolean isCsfSeen,long createdAt) {
        UserEarning earning = getUserEarning(userId, earnedVia, stringIdentifier, nativeLanguageId, learningLanguageId);

        if (earning != null) {
            int oldCoins = earning.getCoinCount();
            earning.setCoinCount(coins);
            // An unchanged count keeps the stored createdAt and sync status, so writing the same
            // value again does not mark the row for another sync. isCsfSeen forces the reset
            // anyway.
            if(oldCoins != coins || isCsfSeen){
                earning.setCreatedAt(createdAt);
                earning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
            }
            return updateUserEarning(earning);
        } else {
            UserEarning.SyncStatus syncStatus = UserEarning.SyncStatus.NOT_SYNC_ED;
            // A new row is stored as already synced unless isCsfSeen is set.
            if(!isCsfSeen){
                syncStatus = UserEarning.SyncStatus.SYNC_ED;
            }

            earning = new UserEarning(userId, earnedVia, stringIdentifier, coins, nativeLanguageId, learningLanguageId,syncStatus);
            earning.setCreatedAt(createdAt);
            return addUserEarning(earning);
        }
    }

    /**
     * Returns the first row matching all six keys, or null when none matches or the query fails.
     * The distinct query may still yield several rows, and only the first is read.
     */
    public UserEarning getUserEarning(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int nativeLanguageId, int learningLanguageId, String stringIdentifier) {
        SQLiteDatabase database = getReadableDatabase();

        UserEarning earning = null;
        try {
            String selection = "userId=? and earnedVia=? and challengeNumber=? and nativeLangId=? and learningLangId=? and stringIdentifier=? ";
            String[] selectionArgs = {userId, earnedVia.toString(), String.valueOf(challengeNumber), String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId), stringIdentifier};

            Cursor cursor = null;
            // The transaction wraps only the query call and ends before the cursor is read.
            database.beginTransaction();
            try {
                cursor = database.query(true, "USER_EARNINGS", null, selection, selectionArgs, null, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                database.endTransaction();
            }

            // If the query threw, cursor is null here. The close below then throws into the outer
            // catch, and the result stays null.
            if (cursor != null && cursor.moveToFirst()) {
                // An exception while reading the columns leaves this object partly filled, and it
                // is still returned.
                earning = new UserEarning();
                earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));
            }
            cursor.close();
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }

        return earning;
    }

    /**
     * Returns every earning of the user across all sources and languages. No ordering is
     * requested. The list is empty when nothing matches or the query fails.
     */
    public ArrayList<UserEarning> getUserEarnings(String userId) {
        ArrayList<UserEarning> earnings = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();

        try {
            String selection = "userId=?";
            String[] selectionArgs = {userId};
            Cursor cursor = null;
            database.beginTransaction();
            try {
                cursor = database.query("USER_EARNINGS", null, selection, selectionArgs, null, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                database.endTransaction();
            }

            // A failure partway through the rows returns the earnings added before it.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserEarning earning = new UserEarning();
                    earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                    earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                    earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                    earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                    earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                    earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                    earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                    earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));

                    earnings.add(earning);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (SQLiteException e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }
        return earnings;
    }

    /**
     * Same upsert rules as the string-identifier version, but keyed on challengeNumber. Both the
     * lookup and the write go through the given database.
     */
    public boolean updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int coins, int nativeLanguageId, int learningLanguageId,boolean isCsfSeen,long createdAt, SQLiteDatabase writableDatabase) {
        UserEarning earning = getUserEarning(userId, earnedVia, challengeNumber, nativeLanguageId, learningLanguageId, writableDatabase);

        if (earning != null) {
            int oldCoins = earning.getCoinCount();
            earning.setCoinCount(coins);
            // As above, an unchanged count with isCsfSeen false keeps the stored createdAt and
            // sync status.
            if(oldCoins != coins || isCsfSeen){
                earning.setCreatedAt(createdAt);
                earning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
            }

            return updateUserEarning(earning, writableDatabase);
        } else {
            UserEarning.SyncStatus syncStatus = UserEarning.SyncStatus.NOT_SYNC_ED;
            if(!isCsfSeen){
                syncStatus = UserEarning.SyncStatus.SYNC_ED;
            }
            earning = new UserEarning(userId, earnedVia, challengeNumber, coins, nativeLanguageId, learningLanguageId, syncStatus);
            earning.setCreatedAt(createdAt);

            return addUserEarning(earning, writableDatabase);
        }
    }

    // The given database is not used here; lookup and write go through the helper's own database.
    public boolean updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int coins, int nativeLanguageId, int learningLanguageId,boolean isCsfSeen,long createdAt, SQLiteDatabase writableDatabase) {
        UserEarning earning = getUserEarning(userId, earnedVia, stringIdentifier, nativeLanguageId, learningLanguageId);

        if (earning != null) {
            int oldCoins = earning.getCoinCount();
            earning.setCoinCount(coins);
            if(oldCoins != coins || isCsfSeen){
                earning.setCreatedAt(createdAt);
                earning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
            }

            return updateUserEarning(earning);
        } else {
            UserEarning.SyncStatus syncStatus = UserEarning.SyncStatus.NOT_SYNC_ED;
            if(!isCsfSeen){
                syncStatus = UserEarning.SyncStatus.SYNC_ED;
            }
            earning = new UserEarning(userId, earnedVia, stringIdentifier, coins, nativeLanguageId, learningLanguageId, syncStatus);
            earning.setCreatedAt(createdAt);

            return addUserEarning(earning);
        }
    }

    /**
     * Matches on challengeNumber and ignores stringIdentifier. Rows that differ only in identifier
     * cannot be told apart here, and the first one returned wins.
     */
    public UserEarning getUserEarning(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int nativeLanguageId, int learningLanguageId) {
        SQLiteDatabase database = getReadableDatabase();

        UserEarning earning = null;
        try {
            String selection = "userId=? and earnedVia=? and challengeNumber=? and nativeLangId=? and learningLangId=? ";
            String[] selectionArgs = {userId, earnedVia.toString(), String.valueOf(challengeNumber), String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId)};

            Cursor cursor = null;
            database.beginTransaction();
            try {
                cursor = database.query(true, "USER_EARNINGS", null, selection, selectionArgs, null, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                database.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                earning = new UserEarning();
                earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));
            }
            cursor.close();
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }

        return earning;
    }

    /**
     * Matches on stringIdentifier and ignores challengeNumber. Null is returned on no match or on
     * a failed query, as in the other lookups.
     */
    public UserEarning getUserEarning(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int nativeLanguageId, int learningLanguageId) {
        SQLiteDatabase database = getReadableDatabase();

        UserEarning earning = null;
        try {
            String selection = "userId=? and earnedVia=? and stringIdentifier=? and nativeLangId=? and learningLangId=? ";
            String[] selectionArgs = {userId, earnedVia.toString(), stringIdentifier, String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId)};

            Cursor cursor = null;
            database.beginTransaction();
            try {
                cursor = database.query(true, "USER_EARNINGS", null, selection, selectionArgs, null, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                database.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                earning = new UserEarning();
                earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));
            }
            cursor.close();
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }

        return earning;
    }

    /**
     * Runs the query and its short transaction on the caller's database. This method never closes
     * that database.
     */
    public UserEarning getUserEarning(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int nativeLanguageId, int learningLanguageId, SQLiteDatabase writableDatabase) {
        UserEarning earning = null;

        try {
            String selection = "userId=? and earnedVia=? and challengeNumber=? and nativeLangId=? and learningLangId=? ";
            String[] selectionArgs = {userId, earnedVia.toString(), String.valueOf(challengeNumber), String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId)};

            Cursor cursor = null;
            // If the caller already holds a transaction, this one nests inside it.
            writableDatabase.beginTransaction();
            try {
                cursor = writableDatabase.query(true, "USER_EARNINGS", null, selection, selectionArgs, null, null, null, null);
                writableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                writableDatabase.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                earning = new UserEarning();
                earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));
            }
            cursor.close();
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }

        return earning;
    }

    /**
     * Same rules as the challengeNumber variant on the caller's database, keyed on
     * stringIdentifier instead.
     */
    public UserEarning getUserEarning(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int nativeLanguageId, int learningLanguageId, SQLiteDatabase writableDatabase) {
        UserEarning earning = null;

        try {
            String selection = "userId=? and earnedVia=? and stringIdentifier=? and nativeLangId=? and learningLangId=? ";
            String[] selectionArgs = {userId, earnedVia.toString(), stringIdentifier, String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId)};

            Cursor cursor = null;
            writableDatabase.beginTransaction();
            try {
                cursor = writableDatabase.query(true, "USER_EARNINGS", null, selection, selectionArgs, null, null, null, null);
                writableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                writableDatabase.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                earning = new UserEarning();
                earning.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                earning.setEarnedViaString(cursor.getString(cursor.getColumnIndex("earnedVia")));
                earning.setChallengeNumber(cursor.getInt(cursor.getColumnIndex("challengeNumber")));
                earning.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
                earning.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
                earning.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
                earning.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
                earning.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
                earning.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));
            }
            cursor.close();
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }

        return earning;
    }

    // Sums the coins of all earnings with the given string identifier.
    public int getUserEarning(String userId, String stringIdentifier, int nativeLanguageId, int learningLanguageId) {
        SQLiteDatabase database = getReadableDatabase();
        int totalCoins = 0;
        try {
            String selection = "userId=? and stringIdentifier=? and nativeLangId=? and learningLangId=? ";
            String[] selectionArgs = {userId, stringIdentifier, String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId)};
            String[] columns = {"coinsCount"};
            Cursor cursor = null;
            database.beginTransaction();
            try {
                cursor = database.query("USER_EARNINGS", columns, selection, selectionArgs, null, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                database.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The value is read as text and parsed. A null or non-numeric value throws,
                    // and the empty catch below returns the sum reached so far, with no log.
                    String coinsCount = cursor.getString(cursor.getColumnIndex("coinsCount"));
                    totalCoins = totalCoins + Integer.valueOf(coinsCount);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        }
        return totalCoins;
    }

    // Counts the earnings made through the given source.
    public int getUserEarning(String userId, UserEarning.EarnedVia earnedVia, int nativeLanguageId, int learningLanguageId) {
        SQLiteDatabase database = getReadableDatabase();
        int totalCoins = 0;
        try {
            String selection = "userId=? and earnedVia=? and nativeLangId=? and learningLangId=? ";
            String[] selectionArgs = {userId, earnedVia.toString(), String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId)};

            Cursor cursor = null;
            database.beginTransaction();
            try {
                cursor = database.query("USER_EARNINGS", null, selection, selectionArgs, null, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                database.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    totalCoins += 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        }
        return totalCoins;
    }

    // Counts the earnings made through any of the given sources.
    public int getUserEarning(String userId, UserEarning.EarnedVia[] earnedVia, int nativeLanguageId, int learningLanguageId) {
        SQLiteDatabase database = getReadableDatabase();
        int totalCoins = 0;
        String query = "";
        // A null array throws here, outside the try. An empty array still leaves one earnedVia
        // placeholder with no value. The query then fails, the cursor stays null and 0 is
        // returned.
        for(int i = 0;i < earnedVia.length - 1 ; i++){
            query += "earnedVia=? or ";
        }
        query += "earnedVia=? )";
        try {
            String selection = "userId=? and nativeLangId=? and learningLangId=? and ("+query;
            String[] selectionArgs = {userId, String.valueOf(nativeLanguageId), String.valueOf(learningLanguageId)};


            // Arguments must follow the placeholder order: the three fixed values first, then the
            // sources in array order. That gives 3 + earnedVia.length entries.
            String[] sel = new String[selectionArgs.length + earnedVia.length];
            // These logs run whether or not CAUtility.isDebugModeOn is set.
            Log.d("CSFActivityArg","length "+earnedVia.length +":"+sel.length);
            sel[0] = selectionArgs[0];
            sel[1] = selectionArgs[1];
            sel[2] = selectionArgs[2];
            for(int i = 3; i < sel.length ; i++){
                Log.d("CSFActivityArg",i+"i is "+earnedVia[i-3].toString());
                sel[i] = earnedVia[i-3].toString();
            }
            Cursor cursor = null;
            database.beginTransaction();
            try {
                cursor = database.query("USER_EARNINGS", null, selection, sel, null, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("CSFActivityArg","Cathcc 22 ");
                CAUtility.printStackTrace(e);
            } finally {
                database.endTransaction();
            }

            // Each row counts once, so a source listed twice in the array does not double the
            // result.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    totalCoins += 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d("CSFActivityArg","Cathcc ");
            CAUtility.printStackTrace(e);
        }
        return totalCoins;
    }

    /**
     * Holds either the lesson, sangria, taco and conversation group, or a snippet alone, depending
     * on the constructor used. The fields the chosen constructor does not set stay null.
     */
    public static class LevelContent {
        public Lesson lesson;
        public SangriaContent sangria;
        public TacoContent taco;
        public JSONObject conversation;
        public Snippet snippet;

        public LevelContent(Lesson lesson, SangriaContent sangria, TacoContent taco, JSONObject conversation) {
            this.lesson = lesson;
            this.sangria = sangria;
            this.taco = taco;
            this.conversation = conversation;
        }

        public LevelContent(Snippet snippet) {
            this.snippet = snippet;
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                if (lesson != null) {
                    json.put("lesson", lesson);
                }

                if (sangria != null) {
                    json.put("sangria", sangria);
                }

                if (taco != null) {
                    json.put("taco", taco);
                }

                if (conversation != null) {
                    json.put("conversation", conversation);
                }

                if (snippet != null) {
                    json.put("snippet", snippet);
                }
            } catch (Throwable throwable) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(throwable);
                }
            }
            return json.toString();
        }
    }

    public enum INSERT_STATUS {
        ALREADY_EXISTS,
        SUCCESS,
        ERROR
    }

    public enum UPDATE_STATUS {
        NOT_EXISTS,
        SUCCESS,
        ERROR
    }
}
