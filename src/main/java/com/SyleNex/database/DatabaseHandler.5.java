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
 * SQLite helper that reads article rows from the article reading table and turns them into JSON
 * for callers.
 */
public class DatabaseHandler extends SQLiteOpenHelper {


	/**
	 * Table Name
	 */
	private static final String TABLE_ARTICLE_READING = "TableArticleReading";

	public Context context;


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



}
