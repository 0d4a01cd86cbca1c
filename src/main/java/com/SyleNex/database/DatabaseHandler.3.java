package com.SyleNex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.Session;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.UserEarning.EarnedVia;
import com.SyleNex.database.entity.UserWord;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {
	public static boolean cancelLoadingDictionary = false;

	public Context context;
	public DailyTask dailyTask;
	public Defaults defaults;
	public FetchDataFromCA fetchDataFromCA;
	    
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

}
