package com.SyleNex.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.practice.dictionary.localDictionaryService;
import com.SyleNex.settings.course.CAAdvancedCourses;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android SQL Lite Database Handler to store and retrieve the user data
 * 
 * @see {@link SQLiteOpenHelper}
 */

public class DatabaseHandler extends SQLiteOpenHelper{
	public Context context;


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
}
