package com.SyleNex.database;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.Session;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.tasks.DailyTask;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read access to the app's local SQLite tables. Most methods catch query errors and return a
 * default instead: an empty JSON array or list, 0, -1 or 3.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	public Context context;
	public DailyTask dailyTask;

	// Offline search over stored articles, news and videos
	public JSONArray getSearchArticle(String searchText, String isSpeech) {
		JSONArray articles = new JSONArray();
		SQLiteDatabase db = this.getReadableDatabase();

		try {
			Cursor c = null;
			db.beginTransaction();

			try {
				// The text is bound as an argument, not spliced into the SQL, so quotes in it
				// cannot change the statement. The surrounding % makes this a substring match, and
				// % or _ in the text still act as wildcards.
				c = db.query(true, "TableArticleReading", null, "aricle_tittle" + " LIKE ?", new String[]{"%" + searchText + "%"}, null, null, null, null);
				db.setTransactionSuccessful();

			} catch (Exception e) {
				if (CAUtility.isDebugModeOn)
					e.printStackTrace();
			} finally {
				db.endTransaction();
			}

			if (c != null && c.moveToFirst()) {
				do {
					// Putting a null value into an org.json object removes that key, so null
					// columns simply leave their key out. The four link fields below are set to ""
					// instead, so those keys are always present.
					JSONObject article = new JSONObject();
					try {
						article.put("id", c.getString(c.getColumnIndex("article_id")));
						article.put("title", c.getString(c.getColumnIndex("aricle_tittle")));
						article.put("category", c.getString(c.getColumnIndex("article_category")));
						article.put("content", c.getString(c.getColumnIndex("article_content")));
						article.put("smallImageName", c.getString(c.getColumnIndex("article_small_image")));
						article.put("bigImageName", c.getString(c.getColumnIndex("article_big_image")));
						article.put("language", c.getString(c.getColumnIndex("article_language")));
						article.put("date", c.getString(c.getColumnIndex("article_date")));
						article.put("coins", c.getString(c.getColumnIndex("article_coins")));
						article.put("source", c.getString(c.getColumnIndex("article_source")));
						article.put("difficulty", c.getString(c.getColumnIndex("article_difficulty")));
						article.put("wordCount", c.getInt(c.getColumnIndex("article_wordCount")));
						article.put("status", c.getInt(c.getColumnIndex("article_status")));
						if (c.getString(c.getColumnIndex("article_link")) == null) {
							article.put("articleLink", "");
						} else {
							article.put("articleLink", c.getString(c.getColumnIndex("article_link")));
						}

						if (c.getString(c.getColumnIndex("article_link_text")) == null) {
							article.put("articleLinkText", "");
						} else {
							article.put("articleLinkText", c.getString(c.getColumnIndex("article_link_text")));
						}


						if (c.getString(c.getColumnIndex("article_phone_number")) == null) {
							article.put("articlePhoneNumber", "");
						} else {
							article.put("articlePhoneNumber", c.getString(c.getColumnIndex("article_phone_number")));
						}


						if (c.getString(c.getColumnIndex("article_phone_number_text")) == null) {
							article.put("articlePhoneNumberText", "");
						} else {
							article.put("articlePhoneNumberText", c.getString(c.getColumnIndex("article_phone_number_text")));
						}

						article.put("viewStatus", c.getInt(c.getColumnIndex("viewStatus")));
						article.put("broadcastId", c.getInt(c.getColumnIndex("broadcastId")));
						article.put("isNotify", c.getInt(c.getColumnIndex("article_is_notification")));
						article.put("isSchedule", c.getInt(c.getColumnIndex("article_is_schedule")));
						article.put("shouldTrack", c.getString(c.getColumnIndex("article_should_track")));
						article.put("imageLink", c.getString(c.getColumnIndex("article_image_link")));
						article.put("adData", c.getString(c.getColumnIndex("article_ad_data")));
						articles.put(article);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
		return articles;
	}

	public JSONArray getSearchNews(String searchText, String isSpeech) {
		JSONArray newsData = new JSONArray();
		SQLiteDatabase db = this.getReadableDatabase();
		try {

			Cursor c = null;
			db.beginTransaction();
			try {
				// Same substring match as the article search, against the news title.
				c = db.query(true, "TableNewsArticleReading", null, "news_aricle_tittle" + " LIKE ?", new String[]{"%" + searchText + "%"}, null, null, null, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn)
					e.printStackTrace();
			} finally {
				db.endTransaction();
			}

			if (c != null && c.moveToFirst()) {
				do {
					JSONObject article = new JSONObject();
					try {
						article.put("id", c.getString(c.getColumnIndex("news_article_id")));
						article.put("title", c.getString(c.getColumnIndex("news_aricle_tittle")));
						article.put("language", c.getString(c.getColumnIndex("news_article_language")));
						newsData.put(article);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (c.moveToNext());
			}

			if (c != null)
				c.close();
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn)
				e.printStackTrace();
		}

		return newsData;
	}

	public JSONArray getSearchVideo(String searchText, String isSpeech, int videoContentorg) {

		JSONArray videos = new JSONArray();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor c = null;
			db.beginTransaction();
			try {
				// Both conditions must hold: the title contains the text and video_org equals the
				// given value, which is passed as a string argument.
				c = db.query(true, "TableVideoNew", null, "video_tittle" + " LIKE ? and video_org=?", new String[]{"%" + searchText + "%", videoContentorg + ""}, null, null, null, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn)
					e.printStackTrace();
			} finally {
				db.endTransaction();
			}

			if (c != null && c.moveToFirst()) {
				do {
					JSONObject video = new JSONObject();
					try {
						video.put("id", c.getString(c.getColumnIndex("video_id")));
						video.put("title", c.getString(c.getColumnIndex("video_tittle")));
						video.put("category", c.getString(c.getColumnIndex("video_category")));
						video.put("content", c.getString(c.getColumnIndex("video_content")));
						video.put("imageName", c.getString(c.getColumnIndex("video_image")));
						video.put("language", c.getString(c.getColumnIndex("video_language")));
						video.put("date", c.getString(c.getColumnIndex("video_date")));
						video.put("coins", c.getString(c.getColumnIndex("video_coins")));
						video.put("difficulty", c.getString(c.getColumnIndex("video_difficulty")));
						video.put("path", c.getString(c.getColumnIndex("video_path")));
						video.put("questionCount", c.getString(c.getColumnIndex("video_question_count")));
						video.put("wordCount", c.getString(c.getColumnIndex("video_word_count")));
						video.put("isYoutubeLink", c.getString(c.getColumnIndex("video_isYoutubelink")));
						video.put("source", c.getString(c.getColumnIndex("video_source")));
						video.put("status", c.getString(c.getColumnIndex("video_status")));
						video.put("shouldTrack", c.getString(c.getColumnIndex("video_should_track")));
						video.put("showAds", c.getString(c.getColumnIndex("video_show_ads")));
						video.put("orientation", c.getString(c.getColumnIndex("video_orientation")));
						video.put("bgColor", c.getString(c.getColumnIndex("video_bgcolor")));
						video.put("org", c.getInt(c.getColumnIndex("video_org")));

						videos.put(video);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (c.moveToNext());
			}

			if (c != null)
				c.close();

		} catch (Exception e) {
			if (CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
		return videos;
	}


	/**
	 * Get Data which is not synced so far Send it to server as part of analytics sync
	 */
	public ArrayList<Session> getSessionsToBeSynced() {
		ArrayList<Session> sessions = new ArrayList<Session>();
		SQLiteDatabase db = this.getReadableDatabase();
		String selection = "syncStatus=?";

		try {
			// Only rows still marked NOT_SYNCED are read; the list comes back empty if the query
			// fails.
			String[] selectionArgs = { Session.SYNC_STATUS.NOT_SYNCED.toString() };
			db.beginTransaction();
			Cursor cursor = null;
			// Oldest first, so sessions are handed over in the order they were created.
			String orderBy = "createdAt ASC";
			try {
				cursor = db.query("SESSION", null, selection, selectionArgs, null, null, orderBy);

				db.setTransactionSuccessful();
			} catch(Exception e) {
				if(CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			}
			finally {
				db.endTransaction();
			}


			if (cursor != null && cursor.moveToFirst()) {
				Session session = null;
				do {
					session = new Session();
					session.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					session.setSessionId(cursor.getLong(cursor.getColumnIndex("sessionId")));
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

					sessions.add(session);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch(Exception e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		return sessions;
	}




	public int getThematicNotificationCount(String language) {
		SQLiteDatabase db = this.getReadableDatabase();
		int count = 0;
		try {
			// Counts every row of the table, one cursor step per row, with no filter.
			Cursor c = db.query("TablethematicOfflineNotification", null, null, null, null, null, null);

			if (c.moveToFirst()) {
				do {
					count++;
				} while (c.moveToNext());

			}
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public String[] getThematicNotificationData(String language) {
		// Index 0 gets the notification id and index 1 its word data; index 2 is never written
		// here and stays null. All three stay null when neither query matches.
		String data[] = new String[]{null, null, null};


		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selection = "notificationLanguage" + "=? and "
					+ "thematicNotificationPriority" + "=? and "
					+ "notificationPriority" + "=?";
			String[] selectionArgs = {language, String.valueOf(0), String.valueOf(1)};
			String[] columns = {"thematicNotificationId", "thematicNotificationWodData"};

			Cursor c = db.query("TablethematicOfflineNotification", columns, selection, selectionArgs, null, null, null);

			// Only the first matching row is used.
			if (c.moveToFirst()) {
				String str = c.getString(c.getColumnIndex("thematicNotificationWodData"));
				data[0] = c.getString(c.getColumnIndex("thematicNotificationId"));
				data[1] = str;

			} else {
				// Fall back to any notification of this language with the same thematic priority
				selection = "notificationLanguage" + "=? and " + "thematicNotificationPriority" + "=?";
				selectionArgs = new String[]{language, String.valueOf(0)};
				c = db.query("TablethematicOfflineNotification", columns, selection, selectionArgs, null, null, null);
				// The fallback drops the notificationPriority condition and also keeps only the
				// first row.
				if (c.moveToFirst()) {
					String str = c.getString(c.getColumnIndex("thematicNotificationWodData"));
					data[0] = c.getString(c.getColumnIndex("thematicNotificationId"));
					data[1] = str;
				}
			}
			c.close();
		} catch (SQLException e) {
			if (CAUtility.isDebugModeOn)
				e.printStackTrace();
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn)
				e.printStackTrace();
		}

		return data;
	}

	/**
	 * Gets the thematicNotificationId of the notification
	 * @param language
	 * @return the thematicNotificationId of the notification in the DB, -1 if there is no thematic notification in the args
	 * language stored in db
	 */
	public int getThematicNotificationId(String language) {
		SQLiteDatabase db = this.getReadableDatabase();
		int id = -1;

		try {
			String selection = "notificationLanguage" + "=?";
			String[] selectionArgs = {language};
			String[] columns = {"thematicNotificationId"};

			Cursor c = db.query("TablethematicOfflineNotification", columns, selection, selectionArgs, null, null, null);

			if (c.moveToFirst()) {
				do {
					// Overwritten on every row, so the id of the last row in cursor order is
					// returned; it stays -1 when the language has no row or the query throws.
					id = c.getInt(c.getColumnIndex("thematicNotificationId"));
				} while (c.moveToNext());

			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	public int getUnreadQuestionsCountForArticle(String articleId) {

		// Stays 3 when the query fails or no unread row matches; only a non-empty result replaces
		// it with the exact count of unread questions.
		int count = 3;
		SQLiteDatabase db = this.getReadableDatabase();
		try {

			String selection = "article_id" + "=? and " + "article_question_status" + "=?";
			String[] selectionArgs = new String[]{articleId, String.valueOf(0)};
			Cursor c = null;
			db.beginTransaction();
			try {
				c = db.query(true, "TableArticleQuestion", null, selection, selectionArgs, null, null, null, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn)
					e.printStackTrace();
			} finally {
				db.endTransaction();
			}

			if (c != null && c.moveToFirst()) {
				count = 0;
				do {
					count++;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}


	public int getUnreadQuestionsCountForVideo(String videoId) {

		// As for articles, 3 is returned unless at least one unread question row is found.
		int count = 3;
		SQLiteDatabase db = this.getReadableDatabase();
		try {

			String selection = "video_id" + "=? and " + "video_question_status" + "=?";
			String[] selectionArgs = new String[]{videoId, String.valueOf(0)};

			Cursor c = null;
			db.beginTransaction();
			try {
				c = db.query(true, "TableVideoQuestionNew", null, selection, selectionArgs, null, null, null, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if (CAUtility.isDebugModeOn)
					e.printStackTrace();
			} finally {
				db.endTransaction();
			}

			if (c != null && c.moveToFirst()) {
				count = 0;
				do {
					count++;
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}


	// Counts earnings not yet synced, leaving out the anonymous user's entries
	public int getUnsyncedCoinEntriesCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		int count = 0;

		try {
			db.beginTransaction();
			String TABLE_USER_EARNING = "USER_EARNINGS";
			String KEY_SYNC_STATUS = "syncStatus";
			String anonymousId = "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB";
			String selection = KEY_SYNC_STATUS + "=? and userId!=?";
			// A row counts only if its status is NOT_SYNC_ED and its userId differs from the fixed
			// id above.
			String[] selectionArgs = {String.valueOf(UserEarning.SyncStatus.NOT_SYNC_ED), anonymousId};

			Cursor cursor = db.query(true, TABLE_USER_EARNING, null, selection, selectionArgs, null, null, null, null);

			count = cursor.getCount();
			cursor.close();
			db.setTransactionSuccessful();
		} catch (SQLiteCantOpenDatabaseException exception) {
			if(CAUtility.isDebugModeOn) {
				exception.printStackTrace();
			}
		}catch (SQLiteException e){
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}finally {
			db.endTransaction();
		}

		return count;
	}


	/**
	 * Nothing is caught, so a query failure propagates after endTransaction. Returns 0 when the
	 * rank has no row, and the first row's coins when there are several.
	 */
	public int getUserCoins(int rank) {
		int userCoins = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			db.beginTransaction();
			String selection = "userRank" + "=?";
			String[] selectionArgs = {String.valueOf(rank)};
			String[] columns = {"userCoins"};
			Cursor c = db.query(true, "TableRankStaircase", columns, selection, selectionArgs, null, null, null, null);

			if (c.moveToFirst()) {
				userCoins = c.getInt(c.getColumnIndex("userCoins"));
			}
			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return userCoins;
	}

	public int[] getUserCoinsEarning(String userId) {
		int[] coins = new int[2];
		SQLiteDatabase db = this.getReadableDatabase();
		try{
			String[] selectionArgs = {userId};
			String whereClause = "userId" + "=?";
			Cursor cr = null;
			db.beginTransaction();
			try {
				cr = db.query( "USER_EARNINGS", null, whereClause, selectionArgs, null, null, null, null);
				db.setTransactionSuccessful();
			} catch(Exception e) {
				if(CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			}
			finally {
				db.endTransaction();
			}


			// coins[0]: coins acquired, coins[1]: coins spent
			if (null != cr && cr.moveToFirst()) {
				do {
					int coinValue = cr.getInt(cr.getColumnIndex("coinsCount"));
					// Zero counts as acquired. Example: rows 10, -4, 0, -3 give {10, 7}. An
					// exception part way through leaves the sums gathered so far.
					if(coinValue >= 0) {
						coins[0] += coinValue;
					}else {
						coins[1] += -coinValue;
					}
				} while (cr.moveToNext());
			}
			if(cr != null) {
				cr.close();
			}
		}catch(Exception e){
		}

		return coins;
	}


	public int getUserEarning(String userId){
		int coins = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		try{

			db.beginTransaction();
			String[] selectionArgs = {userId};
			String whereClause = "userId" + "=?";
			// SUM nets credits against debits, so rows 10 and -4 give 6. With no rows for the
			// user, SUM still returns one row, holding NULL.
			String selectQuery = "SELECT SUM(" + "coinsCount" + ") FROM " + "USER_EARNINGS" + " WHERE " + whereClause;
			Cursor cr = db.rawQuery(selectQuery, selectionArgs);

			if (cr.moveToFirst()) {
				// Column 0 is the only column, the SUM.
				coins = cr.getInt(0);
				Log.i("CoinTotal", "coinsLeft = " + coins);
			}

			cr.close();
			db.setTransactionSuccessful();
		} catch(SQLException e){

		} finally {
			db.endTransaction();
		}

		Log.d("IOS","userCoins is "+coins);
		return coins;
	}
}
