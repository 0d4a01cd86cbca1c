package com.SyleNex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.NotificationInfoSession;
import com.SyleNex.database.entity.Session;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.lessons.quiz.CAQuizUtility;
import com.SyleNex.settings.course.CAAvailableCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite helper for the app's local tables that also loads the dictionary into Defaults. The two
 * dictionary flags are static and shared by all instances.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    public Defaults defaults;
    public static boolean dictionaryLoading = false;
    public static boolean cancelLoadingDictionary = false;
    public DailyTask dailyTask;
    public FetchDataLocally fetchDataLocally;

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
     * Used by the dictionary load and by the current-day step of the completed task rebuild, and
     * replaced by reloadDatabaseHandler.
     */
    public Context context;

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
            String selection = "notificationId=? and article_language=? ";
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

}
