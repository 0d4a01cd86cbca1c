package com.SyleNex.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.UserWord;
import com.SyleNex.practice.dictionary.localDictionaryService;
import com.SyleNex.settings.defaults.Defaults;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for the app database
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	public static final String COLUMN_USER_ID = "userId";
	public static final String COLUMN_SYNC_STATUS = "syncStatus";
	static final String USER_EARNINGS_TABLE_NAME = "USER_EARNINGS";
	/**
	 * userId, earnedVia, challengeNumber or stringIdentifier, and the two language columns
	 * together identify an earning row.
	 */
	private static final String	COLUMN_EARNED_VIA = "earnedVia";
	private static final String	COLUMN_CHALLENGE_NUMBER = "challengeNumber";
	private static final String	COLUMN_STRING_IDENTIFIER = "stringIdentifier";
	private static final String COLUMN_COINS_COUNT = "coinsCount";
	private static final String COLUMN_CREATED_AT = "createdAt";
	public static final String COLUMN_NATIVE_LANGUAGE = "nativeLangId";
	public static final String COLUMN_LEARNING_LANGUAGE = "learningLangId";

	/**
	 * Static, so every handler instance shares it. updateUserWord sets it while its update runs.
	 */
	public static boolean dictionaryLoading = false;

	public Context context;
	public Defaults defaults;
	public FetchDataFromCA fetchDataFromCA;
	public FetchDataLocally fetchDataLocally;

	/**
	 * Update entry in the user earnings table worth the values as sent
	 *
	 * @param userEarning object to be entered in the database.
	 * @return true
	 */
	public boolean updateUserEarning(UserEarning userEarning) {
		boolean status = false;
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put(COLUMN_USER_ID, userEarning.getUserId());
			values.put(COLUMN_EARNED_VIA, userEarning.getEarnedViaString());
			values.put(COLUMN_CHALLENGE_NUMBER, userEarning.getChallengeNumber());
			values.put(COLUMN_STRING_IDENTIFIER, userEarning.getStringIdentifier());
			values.put(COLUMN_COINS_COUNT, userEarning.getCoinCount());
			values.put(COLUMN_CREATED_AT, userEarning.getCreatedAt());
			values.put(COLUMN_SYNC_STATUS, userEarning.getSyncStatusString());
			values.put(COLUMN_NATIVE_LANGUAGE, userEarning.getNativeLanguageId());
			values.put(COLUMN_LEARNING_LANGUAGE, userEarning.getLearningLanguageId());

			// The key is all six identifying columns. If no row matches, nothing is written and no
			// row is inserted.
			String whereClause = COLUMN_USER_ID + "=? and " +
					COLUMN_EARNED_VIA + "=? and " +
					COLUMN_CHALLENGE_NUMBER + "=? and " +
					COLUMN_STRING_IDENTIFIER + "=? and " +
					COLUMN_NATIVE_LANGUAGE + "=? and " +
					COLUMN_LEARNING_LANGUAGE + "=? ";
			String[] whereClauseArgument = new String[]{
					userEarning.getUserId(),
					userEarning.getEarnedViaString(),
					String.valueOf(userEarning.getChallengeNumber()),
					userEarning.getStringIdentifier(),
					String.valueOf(userEarning.getNativeLanguageId()),
					String.valueOf(userEarning.getLearningLanguageId())};

			// The key columns are also in values, with the same values they are matched on, so
			// only coins, createdAt and sync status change.
			db.update(USER_EARNINGS_TABLE_NAME, values,
					whereClause,
					whereClauseArgument);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		} finally {
			db.endTransaction();
		}
		status = true;
		return status;

	}

	/**
	 * Update earnning userId.
	 *
	 * @param oldUserId Old user Id
	 * @param newUserId Updated User Id
	 * @return number of rows moved to the new user id.
	 */
	public int updateUserEarningUserId(String oldUserId, String newUserId) {
		int status = 0;
		// Merge pass: an old earning whose key already exists under the new user is folded into
		// that row, keeping the larger coin count, and then deleted, so the bulk rename below
		// cannot leave two rows with the same key. Example: old 30 and new 20 coins makes the new
		// row 30; old 10 and new 20 leaves it at 20.
		ArrayList<UserEarning> oldEanrnings = getUserEarnings(oldUserId);

		for(int count = 0; count < oldEanrnings.size(); count++) {
			UserEarning userEarning = oldEanrnings.get(count);
			UserEarning newUserEarning = getUserEarning(newUserId, userEarning.getEarnedVia(), userEarning.getChallengeNumber(), userEarning.getNativeLanguageId(), userEarning.getLearningLanguageId());
			// "NOT SET" marks an earning keyed by challenge number; any other string identifier is
			// used as the lookup key instead.
			if(!"NOT SET".equalsIgnoreCase(userEarning.getStringIdentifier())) {
				newUserEarning = getUserEarning(newUserId, userEarning.getEarnedVia(), userEarning.getStringIdentifier(), userEarning.getNativeLanguageId(), userEarning.getLearningLanguageId());
			}
			if(newUserEarning != null) {
				if(userEarning.getCoinCount() > newUserEarning.getCoinCount()) {
					newUserEarning.setCoinCount(userEarning.getCoinCount());
					updateUserEarning(newUserEarning);
				}
				deleteUserEarning(userEarning);
			}
		}

		// Only old rows with no counterpart under the new user remain here. They are moved by
		// rewriting userId, and only they are counted in the return value.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.beginTransactionNonExclusive();

			ContentValues values = new ContentValues();
			values.put(COLUMN_USER_ID, newUserId);

            String whereClause = "userId=?";
			int o = db.update(USER_EARNINGS_TABLE_NAME, values,
					whereClause,
					new String[]{oldUserId});
			status = o;
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		} finally {
			db.endTransaction();
		}
		return status;

	}

	/**
	 * Adds the given change to the score of an existing user word and sets its category.
	 */
	public void updateUserWord(String word, String translatedWord, String romanizedWord, int scoreChange, String category) {
		// The static flag stays true for the whole update and is reset at the end.
		dictionaryLoading = true;
		SQLiteDatabase db = getReadableDatabase();
		try {
			db.beginTransaction();
			String[] args = new String[]{defaults.fromLanguage, defaults.toLanguage, word, translatedWord};
			// Word and translation are matched case-insensitively within the current language
			// pair, and only the first row is used.
			Cursor cursor = db.rawQuery("select distinct(id), word, translatedWord, romanizedWord, categoryId, wordScore, isFaviorate, isDelete from UserWord where fromLanguage=? and toLanguage=? and word=? COLLATE NOCASE and translatedWord=? COLLATE NOCASE", args);
			if (cursor.moveToFirst()) {
				UserWord userWord = new UserWord();
				userWord.setWord(cursor.getString(1));
				userWord.setTranslatedWord(cursor.getString(2));
				userWord.setRomanizedWord(cursor.getString(3));
				userWord.setCategoryId(cursor.getInt(4));
				// The change is added to the stored score. Example: stored 20 with scoreChange -5
				// gives 15.
				userWord.setWordScore(cursor.getInt(5) + scoreChange);
				userWord.setIsFaviorate(cursor.getInt(6));
				userWord.setIsDelete(cursor.getInt(7));
				userWord.setFromLanguage(defaults.fromLanguage);
				userWord.setToLanguage(defaults.toLanguage);
				userWord.setCategory(category);
				updateUserWord2(cursor.getInt(0), userWord);
			} else if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(new Exception("Unable to update. No such word exists."));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		} finally {
			db.endTransaction();
		}
		dictionaryLoading = false;
	}

	/**
	 * Adds the user coins
	 *
	 * @return true if user coins added successfully.
	 */
	public boolean addUserCoins(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int coinCount, int nativeLangId, int leangugaeId) {
		boolean success = false;
		UserEarning userEarning = getUserEarning(userId, earnedVia, stringIdentifier, nativeLangId, leangugaeId);
		if (userEarning != null) {

			// The amount is added to the stored count, and the row is restamped with the current
			// time. Example: stored 10, coinCount 5, saved 15.
			userEarning.setCoinCount(userEarning.getCoinCount() + coinCount);
			userEarning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
			userEarning.setCreatedAt(System.currentTimeMillis());
			success = updateUserEarning(userEarning);
		} else {

			userEarning = new UserEarning(userId, earnedVia, stringIdentifier, coinCount, nativeLangId, leangugaeId, UserEarning.SyncStatus.NOT_SYNC_ED);
			userEarning.setCreatedAt(System.currentTimeMillis());
			success = addUserEarning(userEarning);
		}
		return success;
	}

	public boolean updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int coinCount, int nativeLangId, int leangugaeId, boolean sendToServer, long createdAt) {
		boolean success = false;
		UserEarning userEarning = getUserEarning(userId, earnedVia, challengeNumber, nativeLangId, leangugaeId);
		if (userEarning != null) {
			int oldCoins = userEarning.getCoinCount();
			// A lower count is never applied through this overload. The row is still restamped and
			// marked unsynced because the count differs from the stored one. Example: stored 50,
			// given 40, the row keeps 50 and becomes NOT_SYNC_ED.
			if(coinCount >= oldCoins)
				userEarning.setCoinCount(coinCount);
			// An unchanged count that need not go to the server keeps its stored createdAt and
			// sync status.
			if (oldCoins == coinCount && !sendToServer) {
			} else {
				userEarning.setCreatedAt(createdAt);
				userEarning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
			}
			Log.i("CoinsIssue", "updating: " + userEarning);
			success = updateUserEarning(userEarning);
		} else {

			// When sendToServer is false, a new row is recorded as already SYNC_ED.
			userEarning = new UserEarning(userId, earnedVia, challengeNumber, coinCount, nativeLangId, leangugaeId, !sendToServer?UserEarning.SyncStatus.SYNC_ED:UserEarning.SyncStatus.NOT_SYNC_ED);
			userEarning.setCreatedAt(createdAt);
			Log.i("CoinsIssue", "adding: " + userEarning);
			success = addUserEarning(userEarning);
		}
		return success;
	}

	/**
	 * Sets the user coins of the earning with the given string identifier, or adds it if missing
	 *
	 * @return true if user coins were saved.
	 */
	public boolean updateUserCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int coinCount, int nativeLangId, int learningLangId, boolean sendToServer, long createdAt, String stringIdentifier) {
		boolean success = false;
		UserEarning userEarning = getUserEarning(userId, earnedVia, challengeNumber, nativeLangId, learningLangId, stringIdentifier);
		if (userEarning != null) {
			int oldCoins = userEarning.getCoinCount();
			// This overload overwrites the count even when it is lower. Example: stored 50, given
			// 40, the row becomes 40 and NOT_SYNC_ED.
			userEarning.setCoinCount(coinCount);
			if (oldCoins != coinCount || sendToServer) {
				userEarning.setCreatedAt(createdAt);
				userEarning.setSyncStatus(UserEarning.SyncStatus.NOT_SYNC_ED);
			}
			success = updateUserEarning(userEarning);
		} else {

			userEarning = new UserEarning(userId, earnedVia, challengeNumber, coinCount, nativeLangId, learningLangId, !sendToServer?UserEarning.SyncStatus.SYNC_ED:UserEarning.SyncStatus.NOT_SYNC_ED, stringIdentifier);
			userEarning.setCreatedAt(createdAt);
			success = addUserEarning(userEarning);
		}
		return success;
	}

	/**
	 * Adds the user coins
	 *
	 * @return true if user coins added successfully.
	 */
	public boolean updateUserCoinsOnLogin(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int coinCount, int nativeLangId, int leangugaeId, boolean sendToServer, long createdAt, String stringIdentifier) {
		boolean success = false;
		// This inserts without looking for an existing row, and a failed insert returns false.
		UserEarning userEarning = new UserEarning(userId, earnedVia, challengeNumber, coinCount, nativeLangId, leangugaeId, !sendToServer?UserEarning.SyncStatus.SYNC_ED:UserEarning.SyncStatus.NOT_SYNC_ED, stringIdentifier);
		userEarning.setCreatedAt(createdAt);
		success = addUserEarningOnLogin(userEarning);
		return success;
	}

	/**
	 * Adds the user coins
	 *
	 * @return true if user coins added successfully.
	 */
	public boolean updateUserCoinsOnLogin(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, int coinCount, int nativeLangId, int leangugaeId, boolean sendToServer, long createdAt, SQLiteDatabase db) {
		boolean success = false;
		UserEarning userEarning = new UserEarning(userId, earnedVia, challengeNumber, coinCount, nativeLangId, leangugaeId, !sendToServer? UserEarning.SyncStatus.SYNC_ED: UserEarning.SyncStatus.NOT_SYNC_ED);
		userEarning.setCreatedAt(createdAt);
		success = addUserEarningOnLogin(userEarning, db);
		return success;
	}

	/**
	 * Adds the user coins
	 *
	 * @return true if user coins added successfully.
	 */
	public boolean updateUserCoinsOnLogin(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int coinCount, int nativeLangId, int leangugaeId, boolean sendToServer, long createdAt, SQLiteDatabase db) {
		boolean success = false;
		UserEarning userEarning = new UserEarning(userId, earnedVia, stringIdentifier, coinCount, nativeLangId, leangugaeId, !sendToServer?UserEarning.SyncStatus.SYNC_ED: UserEarning.SyncStatus.NOT_SYNC_ED);
		userEarning.setCreatedAt(createdAt);
		success = addUserEarningOnLogin(userEarning);
		return success;
	}

	/**
	 * Returns user coins corresponding to the earnedVia, challengeNumber, and stringIdentifier
	 *
	 * @param earnedVia        earned via
	 * @param challengeNumber  challenge number
	 * @param stringIdentifier string identifier
	 * @return coin count, or -1 if there is no such earning
	 */
	public int getUserEarningCoins(String userId, UserEarning.EarnedVia earnedVia, int challengeNumber, String stringIdentifier, int nativeLangId, int learningLangId) {
		// -1 separates a missing earning from one with zero coins.
		int coins = -1;
		UserEarning userEarning = getUserEarning(userId, earnedVia, challengeNumber, nativeLangId, learningLangId, stringIdentifier);
		if (userEarning != null) {
			coins = userEarning.getCoinCount();
		}

		return coins;
	}

	/**
	 * Returns user coins corresponding to the earnedVia, and stringIdentifier
	 *
	 * @param earnedVia        earned via
	 * @param stringIdentifier string identifier
	 * @return coin count, or -1 if there is no such earning
	 */
	public int getUserEarningCoins(String userId, UserEarning.EarnedVia earnedVia, String stringIdentifier, int nativeLangId, int learningLangId) {
		int coins = -1;
		UserEarning userEarning = getUserEarning(userId, earnedVia, stringIdentifier, nativeLangId, learningLangId);
		if (userEarning != null) {
			coins = userEarning.getCoinCount();
		}

		return coins;
	}

	public void addUserWord(java.lang.String word, java.lang.String translatedWord, java.lang.String romanizedWord, int categoryId, String category) {
		UserWord userWord = new UserWord();
		userWord.setWord(word);
		userWord.setTranslatedWord(translatedWord);
		// New words start with score 20, not favourite and not deleted, in the current language
		// pair.
		userWord.setWordScore(20);
		userWord.setToLanguage(defaults.toLanguage);
		userWord.setFromLanguage(defaults.fromLanguage);
		userWord.setRomanizedWord(romanizedWord);
		userWord.setCategoryId(categoryId);
		userWord.setIsDelete(0);
		userWord.setIsFaviorate(0);
		userWord.setCategory(category);

		addUserWord(userWord);
		// The word count is updated after the insert so that it includes the new word.
		updateWordCount();
	}

	/**
	 * Returns meaning of the word from the stored dictionary data.
	 *
	 * @param word
	 * @return
	 */
	public String getDictionaryMeaningFromTable(String word, String fromLanguage, String toLanguage){
		String json = null;

		SQLiteDatabase db = getReadableDatabase();
		// Capitalize the first letter.
		if(word.length() > 1) {
			// Locale.US keeps the casing independent of the device locale. Example: "hELLO"
			// becomes "Hello", and "a" becomes "A".
			word = word.substring(0, 1).toUpperCase(Locale.US) + word.substring(1, word.length()).toLowerCase(Locale.US);
		} else {
			word = word.toUpperCase(Locale.US);
		}
		try {
			db.beginTransaction();
			// From English the word is looked up and its meaning returned. Otherwise the lookup is
			// reversed: the meaning column is matched and the word returned.
			if(fromLanguage.equals("english")) {
				Cursor cursor = db.query(true, "TableDictionaryWords", new String[]{"dict_meaning"}, "dict_word=? and dict_language=?", new String[]{word, toLanguage}, null, null, null, null);

				if (cursor.moveToFirst()) {
					// With several matching rows, the last one read is returned.
					do {
						json = cursor.getString(cursor.getColumnIndex("dict_meaning"));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}else {
				Cursor cursor = db.query(true, "TableDictionaryWords", new String[]{"dict_word"}, "dict_meaning=? and dict_language=?", new String[]{word, toLanguage}, null, null, null, null);

				if (cursor.moveToFirst()) {
					do {
						json = cursor.getString(cursor.getColumnIndex("dict_word"));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		}catch (SQLiteException e){
			String error = e.getLocalizedMessage();
			// A missing table is created empty and the dictionary service is queued to fill it.
			// This call still returns null.
			if(error != null && error.contains("no such table: TableDictionaryWords")) {
				db.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
				localDictionaryService.enqueueWork(context, new Intent());
			}

		} finally {
			db.endTransaction();
		}
		return json;
	}

	/**
	 * Returns all dictionary words from table
	 * @return  list of words
	 */
	public ArrayList<String> getDictionaryFromTable(String toLanguage){
		ArrayList<String> words = new ArrayList<>();

		SQLiteDatabase db = getReadableDatabase();
		try {
			db.beginTransaction();
			Cursor cursor = db.query(true, "TableDictionaryWords", new String[]{"dict_word", "dict_meaning"}, "dict_language=?", new String[]{toLanguage}, null, null, "dict_word ASC", null);

			// Words come sorted ascending. An SQLException is swallowed and the words read so far
			// are returned.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String word = cursor.getString(cursor.getColumnIndex("dict_word"));
					words.add(word);
				} while (cursor.moveToNext());
				cursor.close();
			}
			db.setTransactionSuccessful();
		}catch (SQLException e){

		} finally {
			db.endTransaction();
		}
		return words;
	}


	/**
	 * Updates video questions
	 * @param videoId				video id question
	 * @param videoQuestionsId		video question id
	 * @param videoOrderPosition
	 */
	public void updateVideoQuestionStatus(String videoId, String videoQuestionsId, int status, int videoOrderPosition){
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransactionNonExclusive();

			// The order position is passed and compared as text.
			String[] args = new String[]{videoId, videoQuestionsId, "" + videoOrderPosition};
			ContentValues values = new ContentValues();
			values.put("video_question_status", status);

			db.update("TableVideoQuestionNew", values, "video_id=? and question_id=? and video_question_org=?", args);
			db.setTransactionSuccessful();
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Adds the user coins
	 *
	 * @param userEarning object to be entered in the database.
	 * @return true if data added successfully.
	 */
	public boolean addUserEarningOnLogin(UserEarning userEarning, SQLiteDatabase db) {
		// This opens no transaction. The caller owns any transaction on db, so many login inserts
		// can share one.
		boolean status = false;
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_USER_ID, userEarning.getUserId());
			values.put(COLUMN_EARNED_VIA, userEarning.getEarnedViaString());
			values.put(COLUMN_CHALLENGE_NUMBER, userEarning.getChallengeNumber());
			values.put(COLUMN_STRING_IDENTIFIER, userEarning.getStringIdentifier());
			values.put(COLUMN_COINS_COUNT, userEarning.getCoinCount());
			values.put(COLUMN_CREATED_AT, userEarning.getCreatedAt());
			values.put(COLUMN_SYNC_STATUS, userEarning.getSyncStatusString());
			values.put(COLUMN_NATIVE_LANGUAGE, userEarning.getNativeLanguageId());
			values.put(COLUMN_LEARNING_LANGUAGE, userEarning.getLearningLanguageId());

			// Inserting Row
			db.insertOrThrow(USER_EARNINGS_TABLE_NAME, null, values);
			status = true;
		} catch (SQLiteException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return status;

	}

	/**
	 * Adds the user earnings
	 *
	 * @param userEarning object to be entered in the database.
	 * @return true if data added successfully.
	 */
	public boolean addUserEarning(UserEarning userEarning, SQLiteDatabase db) {
		boolean status = false;
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_USER_ID, userEarning.getUserId());
			values.put(COLUMN_EARNED_VIA, userEarning.getEarnedViaString());
			values.put(COLUMN_CHALLENGE_NUMBER, userEarning.getChallengeNumber());
			values.put(COLUMN_STRING_IDENTIFIER, userEarning.getStringIdentifier());
			values.put(COLUMN_COINS_COUNT, userEarning.getCoinCount());
			values.put(COLUMN_CREATED_AT, userEarning.getCreatedAt());
			values.put(COLUMN_SYNC_STATUS, userEarning.getSyncStatusString());
			values.put(COLUMN_NATIVE_LANGUAGE, userEarning.getNativeLanguageId());
			values.put(COLUMN_LEARNING_LANGUAGE, userEarning.getLearningLanguageId());

			// Inserting Row
			db.beginTransaction();
			db.insertOrThrow(USER_EARNINGS_TABLE_NAME, null, values);
			status = true;
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		} finally {
			db.endTransaction();
		}
		return status;

	}

	/**
	 * Update entry in the user earnings table worth the values as sent
	 *
	 * @param userEarning object to be entered in the database.
	 * @return true
	 */
	public boolean updateUserEarning(UserEarning userEarning, SQLiteDatabase db) {
		boolean status = false;
		try {
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put(COLUMN_USER_ID, userEarning.getUserId());
			values.put(COLUMN_EARNED_VIA, userEarning.getEarnedViaString());
			values.put(COLUMN_CHALLENGE_NUMBER, userEarning.getChallengeNumber());
			values.put(COLUMN_STRING_IDENTIFIER, userEarning.getStringIdentifier());
			values.put(COLUMN_COINS_COUNT, userEarning.getCoinCount());
			values.put(COLUMN_CREATED_AT, userEarning.getCreatedAt());
			values.put(COLUMN_SYNC_STATUS, userEarning.getSyncStatusString());
			values.put(COLUMN_NATIVE_LANGUAGE, userEarning.getNativeLanguageId());
			values.put(COLUMN_LEARNING_LANGUAGE, userEarning.getLearningLanguageId());

			String whereClause = COLUMN_USER_ID + "=? and " +
					COLUMN_EARNED_VIA + "=? and " +
					COLUMN_CHALLENGE_NUMBER + "=? and " +
					COLUMN_NATIVE_LANGUAGE + "=? and " +
					COLUMN_LEARNING_LANGUAGE + "=? ";
			String[] whereClauseArgument = new String[]{
					userEarning.getUserId(),
					userEarning.getEarnedViaString(),
					String.valueOf(userEarning.getChallengeNumber()),
					String.valueOf(userEarning.getNativeLanguageId()),
					String.valueOf(userEarning.getLearningLanguageId())};

			// With a real string identifier, the row is matched by it instead of by challenge
			// number. The one-argument updateUserEarning matches on both.
			if(!"NOT SET".equalsIgnoreCase(userEarning.getStringIdentifier())) {
				whereClause = COLUMN_USER_ID + "=? and " +
						COLUMN_EARNED_VIA + "=? and " +
						COLUMN_STRING_IDENTIFIER + "=? and " +
						COLUMN_NATIVE_LANGUAGE + "=? and " +
						COLUMN_LEARNING_LANGUAGE + "=? ";
				whereClauseArgument = new String[]{
						userEarning.getUserId(),
						userEarning.getEarnedViaString(),
						userEarning.getStringIdentifier(),
						String.valueOf(userEarning.getNativeLanguageId()),
						String.valueOf(userEarning.getLearningLanguageId())};
			}
			db.update(USER_EARNINGS_TABLE_NAME, values,
					whereClause,
					whereClauseArgument);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		} finally {
			db.endTransaction();
		}
		status = true;
		return status;

	}

	public JSONObject getLocalSuccinctGameObjectByLevel(Integer level, int chooseJsonForVersion){
		JSONObject gameObject = new JSONObject();
		JSONObject resultObject = new JSONObject();
		try{
			String json = fetchDataLocally.getLocalSuccinctGameData(context, defaults.fromLanguage, defaults.toLanguage, chooseJsonForVersion);
			if(!TextUtils.isEmpty(json)) {
				resultObject = new JSONObject(json);
				JSONArray dataArray = resultObject.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject jsonObject = dataArray.getJSONObject(i);
					String levelOfJson =  jsonObject.getString("Level");
					// Levels are compared as text, ignoring case, and the last entry with a
					// matching level wins. An empty object is returned when nothing matches, the
					// JSON is empty or parsing fails.
					if (levelOfJson.equalsIgnoreCase(level.toString())) {
						gameObject = dataArray.getJSONObject(i);
					}
				}
			}
		} catch (JSONException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return gameObject;
	}

	public JSONObject getLocalFlipGameObjectByLevel(Integer level, int chooseJsonForVersion){
		JSONObject gameObject = new JSONObject();
		JSONObject resultObject = new JSONObject();
		try{
			String json = fetchDataLocally.getLocalFlipGameData(context, defaults.fromLanguage, defaults.toLanguage, chooseJsonForVersion);
			if(!TextUtils.isEmpty(json)) {
				resultObject = new JSONObject(json);
				JSONArray dataArray = resultObject.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject jsonObject = dataArray.getJSONObject(i);
					String levelOfJson =  jsonObject.getString("Level");
					if (levelOfJson.equalsIgnoreCase(level.toString())) {
						gameObject = dataArray.getJSONObject(i);
					}
				}
			}
		} catch (JSONException e) {
			if (CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return gameObject;
	}

	/**
	 * Returns {sum of positive coin counts, 1 if any row matched else 0}. Example: rows with 10,
	 * -5 and 7 coins give {17, 1}.
	 */
	public int[] getUserEarning(String userId, int nId, int clubsOnly) { // To fetch sum by nativeID
		int totalCoins = 0;
		int[] singleUserEarning = new int[]{0,0};
		Log.d("COINSWON","nId in userEarnings is "+ nId +" userId:  "+ userId);
		SQLiteDatabase db = getReadableDatabase();
		try
		{
			String selectQuery;

			String[] selectionArgs = {userId,String.valueOf(nId),"-1","QUIZ_RESPONSE"};
			if(clubsOnly != 0){
				// In LIKE, '_' matches any one character, so this matches any earnedVia that
				// contains B2B after at least one character.
				selectionArgs = new String[]{userId,"%_B2B%"};

				selectQuery = "userId=? and earnedVia LIKE ?";

			}
			else {
				// Counts rows of native language nId, plus QUIZ_RESPONSE rows stored with native
				// language -1.
				selectQuery = COLUMN_USER_ID + "=? and (" + COLUMN_NATIVE_LANGUAGE +"=? or ("+COLUMN_NATIVE_LANGUAGE+"=?  and "+COLUMN_EARNED_VIA+"=?))";
			}
			Cursor cursor = null;

			db.beginTransaction();
			try
			{
				// Only the query runs inside the transaction; the cursor is read after the
				// transaction ends.
				cursor = db.query(USER_EARNINGS_TABLE_NAME, null, selectQuery,selectionArgs,null,null,null,null);
				db.setTransactionSuccessful();

			}
			catch (Exception e)
			{
				if ( CAUtility.isDebugModeOn)
					e.printStackTrace();
			}
			finally
			{
				db.endTransaction();
			}
			// looping through all rows and adding to list
			if (cursor != null)
			{

				if (cursor.moveToFirst()) {
					do {
						int coins = cursor.getInt(cursor.getColumnIndex(COLUMN_COINS_COUNT));
						// Zero and negative counts are left out of the sum but still set the found
						// flag.
						if (coins>0)
						{
							totalCoins += cursor.getInt(cursor.getColumnIndex(COLUMN_COINS_COUNT));

						}
						singleUserEarning[0] = totalCoins;

						singleUserEarning[1] = 1;
					} while (cursor.moveToNext());
				}

				cursor.close();
			}

		} catch (Exception e) {
		}


		return singleUserEarning;
	}

}
