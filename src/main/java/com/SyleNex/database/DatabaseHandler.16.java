package com.SyleNex.database;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.ActivitySession;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.AppEvent;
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
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.database.entity.LessonProgressInformation;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.LiveCoursesDB;
import com.SyleNex.database.entity.MockInterview;
import com.SyleNex.database.entity.NotificationInfoSession;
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
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.Session;
import com.SyleNex.database.entity.SlidePerformanceLog;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.database.entity.SpeakingGame;
import com.SyleNex.database.entity.StudentSessionInfo;
import com.SyleNex.database.entity.StudentTopicsDB;
import com.SyleNex.database.entity.TacoContent;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.TestResponse;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.database.entity.TranslationDB;
import com.SyleNex.database.entity.UserKeysDB;
import com.SyleNex.database.entity.WordDeck;
import com.SyleNex.database.entity.WordDetails;
import com.SyleNex.database.entity.WordofthedayGameDB;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Open helper for the "WordList" database; onCreate builds the whole schema, and the read helpers
 * return defaults instead of throwing when a query fails.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * isDatabaseExist looks the file up by this name, so changing it makes that check look at a
	 * different file.
	 */
	public static String DATABASE_NAME = "WordList";
	public static boolean isUpgrading; // True while onCreate is creating the tables.
    /**
     * Static, so every handler instance sees the same value through isReadingDatabase.
     */
    public static boolean dictionaryLoading;

	public Context context;
	public FetchDataLocally fetchDataLocally ;
	public DailyTask dailyTask;
	public Defaults defaults;
	/**
	 * Static like the other flags; isCreatingDictionaryDatabase reports it for any instance.
	 */
	public  static boolean creatingDictionaryDatabase;
	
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

	
}
