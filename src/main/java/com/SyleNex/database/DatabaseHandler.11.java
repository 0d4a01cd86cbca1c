package com.SyleNex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Application Database Handler
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    public Context context;
    public Defaults defaults;
    /**
     * context, defaults and dailyTask are dereferenced by the practice-game methods, so they must
     * be assigned before any of those methods run.
     */
    public DailyTask dailyTask;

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

}
