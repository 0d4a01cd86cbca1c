package com.SyleNex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.database.entity.TacoContent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper
{
	public Context context;
	public Defaults defaults;
	public FetchDataLocally fetchDataLocally;

	public int getDoublerBonusCountForData(String userId,
										   UserEarning.EarnedVia earnedVia, int referenceId,int nativeId,
										   int targetId,String mStringIdentifier)
	{
		SQLiteDatabase tableDB = this.getReadableDatabase();
		int count = 0;

		try{
			// The earnedVia column is tested both for equality and with LIKE. The identifier is
			// wrapped in % so it matches anywhere in the value.
			String where = "userId"+"=?" + " and " + "earnedVia"+"=?" + " and " + "challengeNumber"+"=?" + " and " + "nativeLangId"+"=?" + " and " + "earnedVia"+" LIKE " + "?" + " and " + "learningLangId"+"=? ";
			String[] values = { userId,earnedVia.toString(),String.valueOf(referenceId),String.valueOf(nativeId),"%"+mStringIdentifier+"%",String.valueOf(targetId) };
			tableDB.beginTransaction(); // manually start it
			Cursor cursor = null;

			try
			{
				cursor = tableDB.query(true, "USER_EARNINGS", null, where, values, null, null, null, null);
				// The count is read while the transaction is still open. It counts distinct rows
				// only.
				count = cursor.getCount();
				tableDB.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				if(CAUtility.isDebugModeOn)e.printStackTrace();
			}
			finally
			{

				tableDB.endTransaction(); // this will throw exception if there
				// is no begin transaction before this
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}catch(Exception e){
			if(CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);

		}


		// Any failure leaves the count at 0.
		return count;
	}

	public JSONObject getForumQuestionAnswerInformation(String question_or_answer_id,String is_question_or_answer)
	{
		SQLiteDatabase tableDB = this.getReadableDatabase();
		JSONObject result = new JSONObject();
		Log.d("ForumIshaMain","The QAID is " + question_or_answer_id + "IsQuti " + is_question_or_answer);

		try{
			String where = "question_or_answer_id" + "=?" + " and " + "is_question_or_answer" + "=?";

			String[] values = { question_or_answer_id, is_question_or_answer };
			String[] selectCol = { "is_upvoted",
					"is_downvoted"};
			tableDB.beginTransaction(); // manually start it
			Cursor cursor = null;

			try
			{
				cursor = tableDB.query("TableForumDetails",selectCol, where, values, null, null, null);
				tableDB.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				if(CAUtility.isDebugModeOn)e.printStackTrace();
			}
			finally
			{

				tableDB.endTransaction(); // this will throw exception if there
				// is no begin transaction before this
			}
			Log.d("ForumIshaMain","Before cursor.moveForst");
			if (cursor != null && cursor.moveToFirst())
			{
				Log.d("ForumIshaMain","Inside cursor.moveForst");
				// Every row writes the same two keys, so only the last matching row's votes
				// remain. If no row matches, the result is an empty object.
				do
				{
					try
					{
						result.put("isUpVoted", cursor.getInt(cursor.getColumnIndex("is_upvoted")));
						result.put("isDownVoted", cursor.getInt(cursor.getColumnIndex("is_downvoted")));


					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d("ForumIshaMain","The row is " + result);
				} while (cursor.moveToNext());

			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public int getHomeWorkBonusUserEarning(String userId, Calendar today,int nativeLangId, int targetId)
	{
		SQLiteDatabase tableDB = this.getReadableDatabase();
		int totalBonus = 0;

		try
		{

			// The date string is taken before the calendar is cut to midnight. The caller's
			// Calendar is changed in place by the set calls below.
			String todayString = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(today.getTime());

			// Set Calendar to 00:00
			today.set(Calendar.HOUR_OF_DAY, 00);
			today.set(Calendar.MINUTE, 00);
			today.set(Calendar.SECOND, 00);
			today.set(Calendar.MILLISECOND, 00);

			Log.i("HWBONUSCOINS", "input: "+userId+"; "+todayString+"; "+nativeLangId+"; "+targetId);

			// There are 14 earnedVia placeholders that must stay matched one-to-one with the 14
			// bonus values after the first four arguments. Adding a bonus type means adding both.
			String where = "userId"+"=?" + " and stringIdentifier=?" + " and nativeLangId=?" + " and " +
					"learningLangId"+"=? and " +
					"("+"earnedVia"+"=?" + " or " +"earnedVia"+"=?"
					+ " or " +"earnedVia"+"=?" + " or " +"earnedVia"+"=?"
					+ " or " +"earnedVia"+"=?" + " or " +"earnedVia"+"=?"
					+ " or " +"earnedVia"+"=?" + " or " +"earnedVia"+"=?"
					+ " or " +"earnedVia"+"=?" + " or " +"earnedVia"+"=?"
					+ " or " +"earnedVia"+"=?" + " or " +"earnedVia"+"=?"
					+ " or " +"earnedVia"+"=?" + " or " +"earnedVia"+"=?"
					+ " )";
			String[] values = { userId, todayString, String.valueOf(nativeLangId), String.valueOf(targetId),
								UserEarning.EarnedVia.LEARN_LESSON_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_SANGRIA_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_CONVERSATION_BONUS.toString(),
								UserEarning.EarnedVia.ARTICLE_READING_BONUS.toString(),
								UserEarning.EarnedVia.VIDEO_LEARNING_BONUS.toString(),
								UserEarning.EarnedVia.AUDIO_LEARNING_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_FLIP_GAME_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_BONUS.toString(),
								UserEarning.EarnedVia.DESCRIPTION_GAME_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_TRIVIA_GAME_BONUS.toString(),
								UserEarning.EarnedVia.PRACTICE_DUBBING_GAME_BONUS.toString(),
								};

			tableDB.beginTransaction(); // manually start it
			Cursor cursor = null;

			try
			{
				String[] selectCol = null;
				cursor = tableDB.query("USER_EARNINGS", selectCol, where, values, null, null, null, null);
				tableDB.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				if(CAUtility.isDebugModeOn)e.printStackTrace();
			}
			finally
			{

				tableDB.endTransaction(); // this will throw exception if there
				// is no begin transaction before this
			}

			if (cursor != null && cursor.moveToFirst())
			{
				int coinsCount = 0;
				do
				{
					coinsCount = cursor.getInt(cursor.getColumnIndex("coinsCount"));
					Log.i("HWBONUSCOINS", "output3: "+coinsCount+"; "+cursor.getString(cursor.getColumnIndex("earnedVia"))+"; "+cursor.getString(cursor.getColumnIndex("stringIdentifier")));
					// The total is the sum over all matching rows. It stays 0 when nothing matches
					// or the query fails.
					totalBonus = totalBonus + coinsCount;
				} while (cursor.moveToNext());
			}

			cursor.close();
		}
		catch (Exception e)
		{

			if(CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
		}

		return totalBonus;
	}

	public int getHomeworkTaskCompletionCountForLevel(int taskType, int referenceId)
	{

		Log.d("MAxCount"," taskType is " + taskType + " ; "+referenceId);
		int count = 0;
		SQLiteDatabase tableDB = this.getReadableDatabase();
		try
		{

			tableDB.beginTransaction(); // manually start it

			// LEARN_LESSON is the fallback for any taskType not listed. Both 8 and 37 map to
			// VIDEO_LEARNING.
			Enum earnedVia = UserEarning.EarnedVia.LEARN_LESSON;
			if(taskType == 1)
				earnedVia = UserEarning.EarnedVia.PRACTICE_SANGRIA;
			else if(taskType == 2)
				earnedVia = UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE;
			else if(taskType == 3)
				earnedVia = UserEarning.EarnedVia.PRACTICE_CONVERSATION;
			else if(taskType == 4)
				earnedVia = UserEarning.EarnedVia.ARTICLE_READING;
			else if(taskType == 8 || taskType == 37)
				earnedVia = UserEarning.EarnedVia.VIDEO_LEARNING;
			else if(taskType == 9)
				earnedVia = UserEarning.EarnedVia.AUDIO_LEARNING;
			else if(taskType == 10)
				earnedVia = UserEarning.EarnedVia.PRACTICE_FLIP_GAME;
			else if(taskType == 13)
				earnedVia = UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME;
			else if(taskType == 22)
				earnedVia = UserEarning.EarnedVia.PRACTICE_FAST_READING;
			else if(taskType == 36)
				earnedVia = UserEarning.EarnedVia.PRACTICE_TRIVIA_GAME;
			else if(taskType == 23)
				earnedVia = UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME;
			else if(taskType == 38)
				earnedVia = UserEarning.EarnedVia.PRACTICE_DUBBING_GAME;
			else if(taskType == 40)
				earnedVia = UserEarning.EarnedVia.PRACTICE_WORD_MEME_GAME;
			else if(taskType == 43)
				earnedVia = UserEarning.EarnedVia.PRACTICE_CONVERSATION_ADVANCED_CHAT;

			Log.d("MAxCount","earnedVia is " + earnedVia.toString());

			String where = "challengeNumber"+"=?" + " and " + "earnedVia"+"=?";
			String[] values = { String.valueOf(referenceId),earnedVia.toString()};
			// This is a distinct query, so identical rows count once. Only SQLite exceptions are
			// caught; anything else propagates after finally has ended the transaction.
			Cursor cursor = tableDB.query(true, "USER_EARNINGS", null, where, values, null, null, null, null);
			count =  cursor.getCount();
			cursor.close();

			tableDB.setTransactionSuccessful();

		}
		catch (SQLiteCantOpenDatabaseException e)
		{
			if(CAUtility.isDebugModeOn) e.printStackTrace();
		}
		catch (SQLiteException e)
		{

			if(CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);

		}
		finally
		{
			tableDB.endTransaction();
		}

		Log.d("MAxCount","Count is " + count);
		return count;
	}


	public HashMap<String,String> getImagesForDownload(String language)
	{
		HashMap<String,String> urlMap = new HashMap<String,String>();
		try
		{
			SQLiteDatabase tableDB = this.getReadableDatabase();
			// Only rows with status "0" and priority 0 for the given language are collected.
			String[] values = {language,"0", String.valueOf(0)};
			Cursor cursor = tableDB.query("TablethematicOfflineNotification", null, "notificationLanguage=? and notificationStatus=? and thematicNotificationPriority=?", values, null, null, null);
			if (cursor.moveToFirst())
			{
				do
				{
					String resultUrl = cursor.getString(cursor.getColumnIndex("notificationImageName"));
					// The map is keyed by notification id, so a repeated id keeps the image name
					// from the last row read.
					urlMap.put(cursor.getString(cursor.getColumnIndex("thematicNotificationId")), resultUrl);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch (SQLiteException e)
		{
			if(CAUtility.isDebugModeOn) e.printStackTrace();
		}
		catch (Exception e)
		{
			if(CAUtility.isDebugModeOn) e.printStackTrace();
		}
		return urlMap;
	}

	public JSONArray getLeaderBoardData(){
		JSONArray result = new JSONArray();
		SQLiteDatabase tableDB = this.getReadableDatabase();
		try
		{
			tableDB.beginTransaction(); // manually start it

			Cursor cursor = null;

			try
			{
				cursor = tableDB.query(true, "TableB2BLeaderBoard", null, null, null, null,null,null,null);
				tableDB.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				if(CAUtility.isDebugModeOn)e.printStackTrace();
			}
			finally
			{

				tableDB.endTransaction(); // this will throw exception if there
				// is no begin transaction before this
			}
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					// Rows are added in cursor order with no ORDER BY. If a put fails, the partly
					// filled profile is still added.
					JSONObject userProfile = new JSONObject();
					try
					{
						userProfile.put("coins", cursor.getInt(cursor.getColumnIndex("b2bUserCoins")));
						userProfile.put("rank", cursor.getInt(cursor.getColumnIndex("b2bUserRank")));
						userProfile.put("name", cursor.getString(cursor.getColumnIndex("b2bUserName")));
						userProfile.put("initial_avatar", cursor.getString(cursor.getColumnIndex("b2bUserAvatarName")));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					result.put(userProfile);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public String getLessonDataFromJSONFile()
	{
		// The languages come from defaults, not from parameters, so this method reflects the
		// current defaults at call time.
		String result = fetchDataLocally.getLocalLessonData(context,defaults.fromLanguage,defaults.toLanguage);
		return result;
	}

	public ArrayList<LevelContent> getLevelContents(int level, int toLanguage) throws JSONException
	{
		ArrayList<LevelContent> result = new ArrayList<>();
		Log.d("Snippetsss","getLevelCOntents ");
		JSONObject conversationJSON = getLocalConversationObject(toLanguage);
		JSONArray conversationJSONArray;
		// Without a "data" array the lookup below finds nothing, and conversationContent stays
		// null for every lesson.
		if(conversationJSON.has("data")){
			conversationJSONArray = conversationJSON.getJSONArray("data");
		}
		else{
			conversationJSONArray = new JSONArray();
		}
		SQLiteDatabase db = this.getReadableDatabase();

		try
		{
			SQLiteDatabase DB = db;
			ArrayList<Lesson> allLessons;
			if (CAAdvancedCourses.isAdvanceCourse(toLanguage))
			{
				allLessons = Lesson.get(CAAdvancedCourses.getCourseId(toLanguage), toLanguage);
			}
			else
			{
				allLessons = Lesson.get(level, toLanguage);
			}
			Log.d("Snippetsss","Sizeee is " + allLessons.size());
			for (int lessonsIndex = 0; lessonsIndex < allLessons.size(); lessonsIndex++)
			{
				Lesson lesson = allLessons.get(lessonsIndex);
				SangriaContent sangriaContent = SangriaContent.get(lesson.getLessonNumber(), toLanguage, DB);
				JSONObject conversationContent = null;

				TacoContent corporaContent = null;
				if (toLanguage == 0 || CAAdvancedCourses.isAdvanceCourse(toLanguage))
				{
					// The lesson number passed here is 1-based. A positive result selects a
					// conversation from the "data" array by its "Level" value; otherwise Taco
					// content is loaded instead. This means a lesson never gets both.
					int level1 = CAUtility.lessonConversationGameMapping(lessonsIndex + 1, toLanguage);
					if (level1 > 0)
					{
						// Content for Conversation Game.
						for (int conversationJSONIndex = 0; conversationJSONIndex < conversationJSONArray.length(); conversationJSONIndex++)
						{
							JSONObject topLevelData = conversationJSONArray.getJSONObject(conversationJSONIndex);
							if (level1 == topLevelData.getInt("Level"))
							{
								conversationContent = topLevelData;
								break;
							}
						}

					}
					else
					{
						corporaContent = TacoContent.get(lesson.getLessonNumber(), toLanguage, DB);
						if(corporaContent != null){
							JSONObject contentJSON = new JSONObject(corporaContent.getContent());
							if(contentJSON.has("SpellathonWords")){
								// Accept size up to 14 chars
								String spellathonWordsNaming = contentJSON.getString("SpellathonWords");
								StringBuilder spellathonWordBuilder = new StringBuilder();
								String[] spellathonWords = spellathonWordsNaming.split("\\^");
								// Entries come in word^value pairs, so the loop walks pairs and
								// drops any odd trailing entry. A word is kept only when its
								// trimmed length is at most 14, it has at most 10 non-space
								// characters and it has at most 10 spaces. For example, "ice
								// cream" is 9 long with 8 non-space characters, so it is kept.
								for(int i = 0 ; i < spellathonWords.length/2; i++){
									int loc = i * 2;
									int wordLenth = spellathonWords[loc].trim().length();
									int wordWithoutSpace = spellathonWords[loc].trim().replaceAll("[ ]","").length();
									if(wordLenth > 14 || wordWithoutSpace > 10 || wordLenth - wordWithoutSpace > 10){
										continue;
									}
									// The kept pairs are rejoined with "^" so the field keeps the
									// same word^value^word^value layout it was read in.
									if(spellathonWordBuilder.length() != 0){
										spellathonWordBuilder.append("^");
									}
									spellathonWordBuilder.append(spellathonWords[loc]);
									spellathonWordBuilder.append("^");
									spellathonWordBuilder.append(spellathonWords[loc + 1]);
								}
								contentJSON.put("SpellathonWords", spellathonWordBuilder.toString());
								corporaContent.setContent(contentJSON.toString());
							}
						}
					}
				}
				else if (conversationJSON.has(String.valueOf(lessonsIndex + 1)))
				{
					// For other languages the conversation object is keyed by the 1-based lesson
					// number as a string.
					conversationContent = conversationJSON.getJSONObject(String.valueOf(lessonsIndex + 1));
					Log.d("NewConvProb","c is " + conversationContent);
				}
				LevelContent levelContent = new LevelContent(lesson, sangriaContent, corporaContent, conversationContent);

				// Lessons are added in order, so this index always equals the current size and the
				// call acts as an append.
				result.add(lessonsIndex, levelContent);

			}
			ArrayList<Snippet> snippetsList = Snippet.list(DB,level,toLanguage);
			for(int i = 0 ; i < snippetsList.size(); i++)
			{
				Snippet snippet = snippetsList.get(i);
				int position = snippet.position;
				// Each snippet already inserted shifts later positions by one, so position + i
				// keeps the original spacing. For example, snippets at positions 2 and 5 land at
				// indexes 2 and 6. A position of Integer.MAX_VALUE, or one past the current end,
				// appends instead; the <= check still allows inserting exactly at the end.
				if(position != Integer.MAX_VALUE && (position + i) <= result.size())
					result.add(position + i, new LevelContent(snippet));
				else
					result.add(new LevelContent(snippet));
			}

		}
		catch (Exception e)
		{
			// Any failure returns the lessons and snippets collected so far, not an empty list.
			if(CAUtility.isDebugModeOn)e.printStackTrace();
		}
		return result;
	}

}
