package com.SyleNex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseIntArray;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.NotificationInfoSession;
import com.SyleNex.database.entity.UserEarning;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Query helpers that read rows from the local database tables, such as videos,
// articles, news, notifications, earnings and ranks, and convert them into JSON
// or plain Java values.
public class DatabaseHandler extends SQLiteOpenHelper {
    public Context context;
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
                        arrayObject.put("adData",cursor.getInt(cursor.getColumnIndex("article_ad_data")));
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
}
