package com.SyleNex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.TacoContent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {

	public Context context;

	/**
	 * Current user settings such as the from/to language
	 */
	public Defaults defaults;

	public DailyTask dailyTask;

	/**
	 * Reads locally stored content data
	 */
	public FetchDataLocally fetchDataLocally;

	/**
	 * Reads the user's earnings from the local database, grouped by level
	 * (keyed by challenge number - 1).
	 */
	public SparseArray<UserEarning[]> getLevelEarnings(String userIdentifier, int nativeLangId, int learningLangId, int stringIdentifier, SparseArray<ArrayList<LevelTask>> earningTypes){
		try {
			SparseArray<UserEarning[]> userEarnings = new SparseArray<>();
			SQLiteDatabase db;
			db = this.getReadableDatabase();

			try{
				int nativeLanguage = nativeLangId;
				int learningLanguage = learningLangId;

				// An advanced course supplies its own language pair, so the passed native and
				// learning ids are replaced by the course's ids before they are bound.
				boolean isAdvancedCourse = CAAdvancedCourses.isAdvanceCourse(stringIdentifier);
				if(isAdvancedCourse){
					int course = CAAdvancedCourses.getCourseId(stringIdentifier);
					nativeLanguage = CAAdvancedCourses.getFromLanguageId(course);
					learningLanguage = CAAdvancedCourses.getToLanguageId(course);
				}

				//Earning Types
				UserEarning.EarnedVia lessonEarningType = UserEarning.EarnedVia.LEARN_LESSON;
				// A non-zero stringIdentifier outside an advanced course selects the B2B earning
				// type; advanced courses keep the plain lesson, sangria, jumble bee and
				// conversation types.
				if(stringIdentifier != 0 && !isAdvancedCourse){
					lessonEarningType = UserEarning.EarnedVia.LEARN_LESSON_B2B;
				}
				UserEarning.EarnedVia practiceSangriaEarningType = UserEarning.EarnedVia.PRACTICE_SANGRIA;
				if(stringIdentifier != 0 && !isAdvancedCourse){
					practiceSangriaEarningType = UserEarning.EarnedVia.PRACTICE_SANGRIA_B2B;
				}
				UserEarning.EarnedVia jumbleBeeEarningType = UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE;
				if(stringIdentifier != 0 && !isAdvancedCourse){
					jumbleBeeEarningType = UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_B2B;
				}
				UserEarning.EarnedVia conversationEarningType = UserEarning.EarnedVia.PRACTICE_CONVERSATION;
				if(stringIdentifier != 0 && !isAdvancedCourse){
					conversationEarningType = UserEarning.EarnedVia.PRACTICE_CONVERSATION_UNLIMITED_PREMIUM;
				}
				UserEarning.EarnedVia videoEarningType = UserEarning.EarnedVia.VIDEO_LEARNING_NORMAL_LEVEL;
				if(stringIdentifier != 0 && !isAdvancedCourse){
					videoEarningType = UserEarning.EarnedVia.VIDEO_LEARNING_B2B;
				}else if(stringIdentifier != 0 && isAdvancedCourse){
					videoEarningType = UserEarning.EarnedVia.VIDEO_LEARNING;
				}
				UserEarning.EarnedVia audioEarningType = UserEarning.EarnedVia.AUDIO_LEARNING_NORMAL_LEVEL;
				if(stringIdentifier != 0 && !isAdvancedCourse){
					audioEarningType = UserEarning.EarnedVia.AUDIO_LEARNING_B2B;
				}else if(stringIdentifier != 0 && isAdvancedCourse){
					audioEarningType = UserEarning.EarnedVia.AUDIO_LEARNING;
				}
				UserEarning.EarnedVia articleEarningType = UserEarning.EarnedVia.ARTICLE_READING_NORMAL_LEVEL;
				if(stringIdentifier != 0 && !isAdvancedCourse){
					articleEarningType = UserEarning.EarnedVia.ARTICLE_READING_B2B;
				}else if(stringIdentifier != 0 && isAdvancedCourse){
					articleEarningType = UserEarning.EarnedVia.ARTICLE_READING;
				}
				UserEarning.EarnedVia flipGameEarningType = UserEarning.EarnedVia.PRACTICE_FLIP_GAME_NORMAL_LEVEL;
				// Flip, succinct and pronunciation use the B2B type whenever stringIdentifier is
				// non-zero, advanced course or not.
				if(stringIdentifier != 0){
					flipGameEarningType = UserEarning.EarnedVia.PRACTICE_FLIP_GAME_B2B;
				}
				UserEarning.EarnedVia succinctGameEarningType = UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_NORMAL_LEVEL;
				if(stringIdentifier != 0){
					succinctGameEarningType = UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_B2B;
				}
				UserEarning.EarnedVia pronunciationGameEarningType = UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME;
				if(stringIdentifier != 0){
					pronunciationGameEarningType = UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_B2B;
				}

				//Set Earnings From Local DB
				String where;
				// Bind order must follow the placeholders in the where clause: userId, the ten
				// earnedVia values, then stringIdentifier when non-zero, then native and learning
				// language. That gives 13 values without stringIdentifier and 14 with it.
				String userId [] = { userIdentifier, lessonEarningType.toString(), jumbleBeeEarningType.toString(), practiceSangriaEarningType.toString(), conversationEarningType.toString(), audioEarningType.toString(), flipGameEarningType.toString(), succinctGameEarningType.toString(), pronunciationGameEarningType.toString(), articleEarningType.toString(), videoEarningType.toString(),
						"" + nativeLanguage, "" + learningLanguage };
				if(stringIdentifier != 0){
					userId = new String []{ userIdentifier, lessonEarningType.toString(), jumbleBeeEarningType.toString(), practiceSangriaEarningType.toString(), conversationEarningType.toString(), audioEarningType.toString(), flipGameEarningType.toString(), succinctGameEarningType.toString(), pronunciationGameEarningType.toString(), articleEarningType.toString(), videoEarningType.toString(),
							String.valueOf(stringIdentifier), "" + nativeLanguage, "" + learningLanguage };
					where = "userId=? and (earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=?) and stringIdentifier=? and nativeLangId=? and learningLangId=? and challengeNumber>0";
				} else {
					where = "userId=? and (earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=? or earnedVia=?) and nativeLangId=? and learningLangId=? and challengeNumber>0";
				}

				// Only the query runs inside the transaction. If it throws, the error is swallowed
				// and cursor stays null, so no rows are read.
				db.beginTransaction();
				Cursor cursor = null;
				try {
					cursor = db.query("USER_EARNINGS", null,
							where ,
							userId, null, null, "challengeNumber asc", null);
					db.setTransactionSuccessful();
				} catch(Exception e) {
					if(CAUtility.isDebugModeOn) {
						e.printStackTrace();
					}
				} finally {
					db.endTransaction();
				}
				// Rows arrive in ascending challengeNumber order, so each level's array is filled
				// one row at a time.
				if(cursor != null && cursor.moveToFirst()){
					do {
						int challengeNumber = cursor.getInt(cursor.getColumnIndex("challengeNumber"));
						// A do-while continue jumps to moveToNext, so rows whose challenge has no
						// entry in earningTypes are skipped.
						ArrayList<LevelTask> levelTasks = earningTypes.get(challengeNumber);
						if (levelTasks == null) {
							continue;
						}

						// Levels are stored zero-based, challenge numbers start at 1
						UserEarning[] challengeEarnings = userEarnings.get(challengeNumber - 1);
						if(challengeEarnings == null){
							// With a stringIdentifier there is one slot per level task, in task
							// order. Otherwise there are always three slots: 0 lesson, 1 sangria,
							// 2 every other type.
							challengeEarnings = new UserEarning [stringIdentifier != 0 ? levelTasks.size() : 3];
						} else {
							challengeEarnings = userEarnings.get(challengeNumber - 1);
						}

						// valueOf throws for an earnedVia text with no matching constant. The
						// outer catch then stops the loop, and the levels collected so far are
						// still returned.
						UserEarning.EarnedVia earnedVia = UserEarning.EarnedVia.valueOf(cursor.getString(cursor.getColumnIndex("earnedVia")));

						UserEarning userEaring = new UserEarning();
						userEaring.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
						userEaring.setEarnedVia(earnedVia);
						userEaring.setChallengeNumber(challengeNumber);
						userEaring.setStringIdentifier(cursor.getString(cursor.getColumnIndex("stringIdentifier")));
						userEaring.setCoinCount(cursor.getInt(cursor.getColumnIndex("coinsCount")));
						userEaring.setCreatedAt(cursor.getLong(cursor.getColumnIndex("createdAt")));
						userEaring.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncStatus")));
						userEaring.setNativeLanguageId(cursor.getInt(cursor.getColumnIndex("nativeLangId")));
						userEaring.setLearningLanguageId(cursor.getInt(cursor.getColumnIndex("learningLangId")));

						if(stringIdentifier != 0){
							for(int i = 0; i < levelTasks.size(); i++){
								LevelTask levelTask = levelTasks.get(i);
								// Every task whose type matches gets the same UserEarning, so two
								// tasks of one type share one row. A later row of the same type
								// overwrites an earlier one.
								if(
									(earnedVia == lessonEarningType && levelTask.type.equals("lesson"))
										|| (earnedVia == practiceSangriaEarningType && levelTask.type.equals("sangria"))
										|| (earnedVia == jumbleBeeEarningType && levelTask.type.equals("jumblebee"))
										|| (earnedVia == conversationEarningType && levelTask.type.equals("conversation"))
										|| (earnedVia == videoEarningType && levelTask.type.equals("video"))
										|| (earnedVia == audioEarningType && levelTask.type.equals("audio"))
										|| (earnedVia == flipGameEarningType && levelTask.type.equals("flip"))
										|| (earnedVia == succinctGameEarningType && levelTask.type.equals("succint"))
										|| (earnedVia == pronunciationGameEarningType && levelTask.type.equals("pronunciation"))
										|| (earnedVia == articleEarningType && levelTask.type.equals("article"))
										){
									Log.d("UCER", "userEaring is " + userEaring.toString());
									challengeEarnings[i] = userEaring;
								}
							}
						} else {
							// stringIdentifier is 0 here, so lessonEarningType is LEARN_LESSON and
							// the sangria type is always PRACTICE_SANGRIA.
							if(earnedVia == lessonEarningType){
								challengeEarnings[0] = userEaring;
							} else if(earnedVia == UserEarning.EarnedVia.PRACTICE_SANGRIA){
								challengeEarnings[1] = userEaring;
							} else {
								// All remaining types share slot 2, so the last such row read for
								// a challenge is the one kept.
								challengeEarnings[2] = userEaring;
							}
						}
						// Challenge 1 is stored under key 0, challenge 5 under key 4.
						userEarnings.put(challengeNumber - 1, challengeEarnings);
					} while(cursor.moveToNext());
				}
				cursor.close();
			}catch (Exception e) {
				if(CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(e);
			}

			// The map may be empty or partly filled; any error while reading leaves what was
			// collected before it.
			return userEarnings;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Reads the locally stored adjective game data
	 * @return  adjective game data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalAdjectiveGameObject(){
		JSONObject adjectiveObject = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalAdjectiveGameData(context, defaults.fromLanguage, defaults.toLanguage);
			adjectiveObject = new JSONObject(temp1);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}catch (Exception ex){
			if(CAUtility.isDebugModeOn) {
				ex.printStackTrace();
			}
		}
		return adjectiveObject;
	}

	/**
	 * Reads the locally stored adjective game data for one level
	 * @param level
	 * @return  JSONObject adjective game obj for the selected level
	 */
	public JSONObject getLocalAdjectiveGameObjectByLevel(Integer level){
		JSONObject adjectiveObject = new JSONObject();
		JSONObject obj_bycategory =new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalAdjectiveGameData(context, defaults.fromLanguage, defaults.toLanguage);
			obj_bycategory = new JSONObject(temp1);

			JSONArray jsonarray = obj_bycategory.getJSONArray("data");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				// Each entry needs a "Level" string. An entry without one throws and ends the
				// search, returning the empty object or the last match found before it. The
				// comparison is textual: level 3 matches "3" but not "03".
				String objLevel = jsonobject.getString("Level");
				// The loop has no break, so when several entries share a level the last one wins.
				if(objLevel.equalsIgnoreCase(level.toString())){
					adjectiveObject = jsonobject;
				}
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}catch (Exception ex){
			if(CAUtility.isDebugModeOn) {
				ex.printStackTrace();
			}
		}
		return adjectiveObject;
	}

	/**
	 * Reads the locally stored conversation list data
	 * @return  conversation list data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalConversationListObject(){
		Log.d("ConvBackTrack", "1");
		JSONObject flipObject = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalConversationListData(context, defaults.fromLanguage, defaults.toLanguage);
			Log.d("ConvBackTrack", "2: " + temp1);
			// When no text is stored, the empty object is returned.
			if(temp1 != null) {
				flipObject = new JSONObject(temp1);
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		Log.d("ConvBackTrack", "3: " + flipObject);
		return flipObject;
	}

	/**
	 * Reads conversation data: for a non-zero level from CAUtility, else the locally stored data
	 * @return  conversation data as JSONObject
	 */
	public JSONObject getLocalConversationObject(Integer level){
		Log.d("ConvBackTrack", "5");
		JSONObject flipObject = new JSONObject();
		try {
			String temp1;
			// Any non-zero level goes through CAUtility and ignores the local data. A null level
			// fails unboxing here and ends with the empty object.
			if(level != 0){
				flipObject = CAUtility.getConversations(context, level, defaults.fromLanguage, defaults.toLanguage);
				Log.d("ConvContent", "mainObj is " + flipObject);
			} else {
				temp1 = fetchDataLocally.getLocalConversationData(context, defaults.fromLanguage, defaults.toLanguage);
				Log.d("ConvBackTrack", "6: " + temp1);
				if(temp1 != null) {
					flipObject = new JSONObject(temp1);
				}
			}
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		Log.d("ConvBackTrack", "mainObj is " + flipObject);
		return flipObject;
	}

	/**
	 * Reads the locally stored conversation data for one level
	 * @param level - level for which data is to be read
	 * @return  conversation data of the selected level, with the isOfflineConversation flag
	 */
	public JSONObject getLocalConversationObjectByLevel(Integer level){
		JSONObject flipObject = new JSONObject();
		JSONObject obj_bycategory =new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalConversationData(context, defaults.fromLanguage, defaults.toLanguage);
			if(temp1 != null) {
				obj_bycategory = new JSONObject(temp1);
				// If the isOfflineConversation flag is missing, getBoolean throws and the method
				// returns the empty object.
				boolean isOfflineConversation = obj_bycategory.getBoolean("isOfflineConversation");
				JSONArray jsonarray = obj_bycategory.getJSONArray("data");
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					String objLevel = jsonobject.getString("Level");
					if (objLevel.equalsIgnoreCase(level.toString())) {
						flipObject = jsonobject;
					}
				}
				// The flag is added even when no level matched. The result is then an object
				// holding only isOfflineConversation.
				flipObject.put("isOfflineConversation", isOfflineConversation);
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return flipObject;
	}

	/**
	 * Reads the locally stored Fast Reading game data
	 * @return  Fast Reading game data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalFastReadingObject(){
		JSONObject flipObject = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalFastReadingData(context, defaults.fromLanguage, defaults.toLanguage);
			flipObject = new JSONObject(temp1);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return flipObject;
	}

	/**
	 * Reads the locally stored Fast Reading data for one level
	 * @return  fastReading data of the selected level as JSONObject
	 */
	public JSONObject getLocalFastReadingObjectByLevel(Integer level){
		JSONObject frObj = new JSONObject();
		JSONObject obj_bycategory =new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalFastReadingData(context, defaults.fromLanguage, defaults.toLanguage);
			obj_bycategory = new JSONObject(temp1);

			JSONArray jsonarray = obj_bycategory.getJSONArray("data");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String objLevel = jsonobject.getString("Level");
				if(objLevel.equalsIgnoreCase(level.toString())){
					frObj = jsonobject;
				}
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return frObj;

    }

	/**
	 * Reads the locally stored flip game data
	 * @return  flip game data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalFlipGameObject(){
		JSONObject flipObject = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalFlipGameData(context, defaults.fromLanguage, defaults.toLanguage);
			flipObject = new JSONObject(temp1);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return flipObject;
	}

	/**
	 * Reads the locally stored flip game data for one level
	 * @param level - level for which data is to be read
	 * @return  flip game data of the selected level as JSONObject
	 */
	public JSONObject getLocalFlipGameObjectByLevel(Integer level){
		JSONObject flipObject = new JSONObject();
		JSONObject obj_bycategory =new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalFlipGameData(context, defaults.fromLanguage, defaults.toLanguage);
			obj_bycategory = new JSONObject(temp1);
			JSONArray jsonarray = obj_bycategory.getJSONArray("data");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String objLevel = jsonobject.getString("Level");
				if(objLevel.equalsIgnoreCase(level.toString())){
					flipObject = jsonobject;
				}
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return flipObject;
	}

	/**
	 * Used to fetch the local Sangria data
	 * @return - returns the Sangria data as JSONObject, or null if none is stored
	 */
	public JSONObject getLocalLessonSangriaData(Integer userId, int levelNumber){
		JSONObject sangriaObject = null;
		try {
			SangriaContent content = SangriaContent.get(userId, levelNumber, null);
			if(content != null) {
				// The stored content is parsed on each call. Content that is not valid JSON is
				// caught below and gives null, the same as no content.
				return new JSONObject(content.getContent());
			}
		}catch (Exception e){
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return sangriaObject;
	}

	/**
	 * Used to fetch the local Sangria data using the given database without locking
	 * @return - returns the Sangria data as JSONObject, or null if none is stored
	 */
	public JSONObject getLocalLessonSangriaDataWithoutLock(int userId, int levelNumber, SQLiteDatabase db){
		JSONObject sangriaObject = null;
		try {
			// Reads through the database the caller passes in rather than opening one.
			SangriaContent content = SangriaContent.getWithoutLock(userId, levelNumber, db);
			if(content != null) {
				return new JSONObject(content.getContent());
			}
		}catch (Exception e){
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return sangriaObject;
	}

	/**
	 * Used to fetch the local Taco Game data
	 * @return - returns the Taco data as JSONObject, or null if none is stored
	 */
	public JSONObject getLocalLessonTacoObject(Integer userId, int levelNumber){
		JSONObject tacoObj = null;
		try {
			// A null userId fails at intValue, is caught, and gives null.
			TacoContent content = TacoContent.get(userId.intValue(), levelNumber, null);
			if(content != null) {
				return new JSONObject(content.getContent());
			}
		}catch (Exception e){
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		return tacoObj;
	}

	/**
	 * Reads the locally stored precision game data
	 * @return  precision game data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalPrecisionGameObject(){
		JSONObject precisionObj = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalPrecisionGameData(context, defaults.fromLanguage, defaults.toLanguage);
			precisionObj = new JSONObject(temp1);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return precisionObj;
	}

	/**
	 * Reads the locally stored precision game data for one level
	 * @param level
	 * @return  precision game data of the selected level as JSONObject
	 */
	public JSONObject getLocalPrecisionGameObjectByLevel(Integer level){
		JSONObject precisionObj = new JSONObject();
		JSONObject obj_bycategory =new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalPrecisionGameData(context, defaults.fromLanguage, defaults.toLanguage);
			obj_bycategory = new JSONObject(temp1);
			JSONArray jsonarray = obj_bycategory.getJSONArray("data");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String objLevel = jsonobject.getString("Level");
				if(objLevel.equalsIgnoreCase(level.toString())){
					precisionObj = jsonobject;
				}
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return precisionObj;
	}


	/**
	 * Reads the locally stored ReadingComprehension data
	 * @return  ReadingComprehension data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalReadingComprehensionObject(){
		JSONObject readingCompObj = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalReadingComprehensionData(context, defaults.fromLanguage, defaults.toLanguage);
			readingCompObj = new JSONObject(temp1);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return readingCompObj;
	}

	/**
	 * Reads the locally stored ReadingComprehension data for one level
	 * @return  ReadingComprehension data of the selected level as JSONObject
	 */
	public JSONObject getLocalReadingComprehensionObjectByLevel(Integer level){
		JSONObject readingCompObj = new JSONObject();
		JSONObject obj_bybenchmark =new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalReadingComprehensionData(context, defaults.fromLanguage, defaults.toLanguage);
			obj_bybenchmark = new JSONObject(temp1);
			JSONArray jsonarray = obj_bybenchmark.getJSONArray("data");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);

				String objLevel = jsonobject.getString("Level");
				if(objLevel.equalsIgnoreCase(level.toString())){
					readingCompObj = jsonobject;
				}
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return readingCompObj;
	}


	/**
	 * Reads the locally stored retentionListening data
	 * @return  retentionListening data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalRetentionListeningObject(){
		JSONObject retentionObj = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalRetentionListeningData(context, defaults.fromLanguage, defaults.toLanguage);
			retentionObj = new JSONObject(temp1);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return retentionObj;
	}


	/**
	 * Reads the locally stored retentionListening data for one level
	 * @param level
	 * @return  retentionListening data of the selected level as JSONObject
	 */
	public JSONObject getLocalRetentionListeningObjectByLevel(Integer level){
		JSONObject retentionObj = new JSONObject();
		JSONObject obj_bycategory =new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalRetentionListeningData(context, defaults.fromLanguage, defaults.toLanguage);
			obj_bycategory = new JSONObject(temp1);
			JSONArray jsonarray = obj_bycategory.getJSONArray("data");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String objLevel = jsonobject.getString("Level");
				if(objLevel.equalsIgnoreCase(level.toString())){
					retentionObj = jsonobject;
				}
			}
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return retentionObj;
	}

	/**
	 * Reads the locally stored succinct game data
	 * @return  succinct game data as JSONObject, empty if it could not be read
	 */
	public JSONObject getLocalSuccinctGameObject(){
		JSONObject flipObject = new JSONObject();
		try {
			String temp1 = fetchDataLocally.getLocalSuccinctGameData(context, defaults.fromLanguage, defaults.toLanguage);
			flipObject = new JSONObject(temp1);
		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
		return flipObject;
	}

}
