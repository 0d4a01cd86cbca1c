package com.SyleNex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.NotificationInfoSession;
import com.SyleNex.database.entity.Session;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.UserWord;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * The static flags are shared by every handler instance in the process.
     */
    public static boolean isUpgrading;

    /**
     * Set to true when addUserWordsToDatabase starts and back to false after its word loop.
     */
    public static boolean dictionaryLoading;
    public static boolean creatingDictionaryDatabase;
    public Context context;
    public Defaults defaults;
    public DailyTask dailyTask;
    public FetchDataFromCA fetchDataFromCA;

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
        if (wordsScore == null)
            return false;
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

}
