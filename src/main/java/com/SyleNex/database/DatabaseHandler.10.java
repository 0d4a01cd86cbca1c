package com.SyleNex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.SyleNex.common.CAUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Database Handler is used to abstract the database insertions/creations/updations from the code where it is invoked.
 */
public class DatabaseHandler extends SQLiteOpenHelper
{
    public Context context;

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

}
