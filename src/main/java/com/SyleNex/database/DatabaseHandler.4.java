package com.SyleNex.database;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AppEvent;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {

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

}
