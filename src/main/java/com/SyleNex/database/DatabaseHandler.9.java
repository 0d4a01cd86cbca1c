package com.SyleNex.database;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.TacoContent;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for interaction with existing local database and the APIs to get data locally.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    // Global variables
    public Context                 context; // Application's context
    public Defaults defaults; // Handler to the local shared Preferences
    public DailyTask dailyTask;
    public FetchDataLocally fetchDataLocally;

    /**
     * Returns the local succinct game with the given level
     */
    public JSONObject getLocalSuccinctGameObjectByLevel(Integer level) {
        JSONObject jsonObject = new JSONObject();
        JSONObject dataObject = new JSONObject();

        try {
            // Only JSONException is caught, so fetchDataLocally and defaults must be set before
            // this is called.
            JSONObject localJsonObject = new JSONObject(fetchDataLocally.getLocalSuccinctGameData(context, defaults.fromLanguage, defaults.toLanguage));
            JSONArray dataArray = localJsonObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObj = dataArray.getJSONObject(i);
                // Level is compared as text ignoring case, so level must not be null. There is no
                // break, so the last matching entry wins. An empty object comes back when nothing
                // matches or the data cannot be parsed.
                if (dataObj.getString("Level").equalsIgnoreCase(level.toString())) {
                    jsonObject = dataArray.getJSONObject(i);
                }
            }
        } catch (JSONException je) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(je);
        }
        return jsonObject;
    }

    /**
     * Builds multiple-choice questions from the user's own words first, then tops up from lesson
     * content to reach 30. For example, 5 user words with 4 meanings longer than 3 characters give
     * 4 questions, and 26 lesson words are then added.
     */
    public String getLocalUserSangriaData(int toLanguageLevel) {
        JSONArray toReturn = new JSONArray();
        JSONArray userWords = getUserWords();
        Random random = new Random();
        try {
            // The rejection loops below need at least three distinct indices to finish. This check
            // demands four words, so both loops always find a free index.
            if(userWords.length() > 3) {
                for (int i = 0; i < userWords.length(); i++) {
                    // There must be atleast 4 characters in meaning.
                    if (userWords.getJSONObject(i).getString("meaning").length() > 3) {
                        int wrongAnswer1 = -1, wrongAnswer2 = -1;
                        JSONObject sangriaQuestion = new JSONObject();
                        sangriaQuestion.put("question", userWords.getJSONObject(i).getString("word"));
                        sangriaQuestion.put("rightAnswer", userWords.getJSONObject(i).getString("meaning"));
                        do {
                            wrongAnswer1 = random.nextInt(userWords.length());
                        } while (wrongAnswer1 == i);
                        do {
                            wrongAnswer2 = random.nextInt(userWords.length());
                        } while (wrongAnswer2 == wrongAnswer1 || wrongAnswer2 == i);

                        sangriaQuestion.put("worngAnswer1", userWords.getJSONObject(wrongAnswer1).getString("meaning"));
                        sangriaQuestion.put("worngAnswer2", userWords.getJSONObject(wrongAnswer2).getString("meaning"));
                        toReturn.put(sangriaQuestion);
                    }
                }
            }
            // We want atleast 30 word if possible
            if (toReturn.length() < 30) {
                int lessonCount = Lesson.getNumberOfLessons(Defaults.getInstance(context).courseId, 0);
                for(int i = 0; i < lessonCount; i++) {
                    // Lessons are numbered from 1, so loop index i maps to lesson i + 1.
                    SangriaContent sangria = SangriaContent.get(i + 1, toLanguageLevel, null);
                    if(sangria == null)
                        continue;
                    JSONObject strJson = new JSONObject(sangria.getContent());
                    JSONArray words = new JSONArray(strJson.getString("SangriaWords"));
                    for(int j = 0; j < words.length(); j++) {
                        // Only the inner loop stops at 30, so later lessons are still loaded but
                        // add nothing. User questions are never trimmed, so the result can exceed
                        // 30 when the user has many qualifying words.
                        if(toReturn.length() >= 30) {
                            break;
                        }
                        // Lesson entries are appended exactly as stored in SangriaWords and are
                        // not rebuilt into the question/rightAnswer shape used above.
                        toReturn.put(words.get(j));
                    }
                }
            }
        } catch (Exception je) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(je);
        }
        return toReturn.toString();
    }

    /**
     * Returns pairs joined by '^' as meaning^word^meaning^word..., capped at 30 pairs. User
     * meanings must be 4 to 10 characters long. Returns an empty string when nothing qualifies and
     * null on malformed JSON. Other exceptions are not caught here.
     */
    public String getLocalUserTacoObject(int toLanguageLevel) {
        try {
            int len = 0;
            JSONArray userWords = getUserWords();
            StringBuilder tacoString = new StringBuilder();
            for(int i = 0; i < userWords.length(); i++) {
                if(userWords.getJSONObject(i).getString("meaning").length() > 3 && userWords.getJSONObject(i).getString("meaning").length() < 11) {
                    // The first pair starts a fresh builder, so the result never begins with '^'.
                    if(len == 0) {
                        tacoString = new StringBuilder(userWords.getJSONObject(i).getString("meaning"));
                    } else {
                        tacoString.append("^");
                        tacoString.append(userWords.getJSONObject(i).getString("meaning"));
                    }
                    tacoString.append("^");
                    tacoString.append(userWords.getJSONObject(i).getString("word"));
                    len++;
                }
                if(len >= 30) {
                    break;
                }
            }
            // We want atleast 30 word if possible
            if (len < 30) {
                int lessonCount = Lesson.getNumberOfLessons(Defaults.getInstance(context).courseId, 0);
                for(int i = 0; i < lessonCount; i++) {
                    TacoContent taco = TacoContent.get(i + 1, toLanguageLevel, null);
                    if(taco == null)
                        continue;
                    JSONObject strJson = new JSONObject(taco.getContent());
                    // SpellathonWords holds alternating pairs. An odd trailing element is dropped
                    // by length / 2. Only the even-index element is length-checked, and it has no
                    // lower bound.
                    String[] spelathonString = strJson.getString("SpellathonWords").split("\\^");
                    for(int j = 0; j < spelathonString.length / 2; j++) {
                        if(spelathonString[2 * j].length() < 11) {
                            if (len == 0) {
                                tacoString = new StringBuilder(spelathonString[2 * j]);
                            } else {
                                tacoString.append("^");
                                tacoString.append(spelathonString[2 * j]);
                            }
                            tacoString.append("^");
                            tacoString.append(spelathonString[2 * j + 1]);
                            len++;
                        }
                        if(len >= 30) {
                            break;
                        }
                    }
                }
            }
            return tacoString.toString();
        } catch (JSONException je) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(je);
            return null;
        }
    }

    /**
     * Return a news filter by Difficulty
     */
    public JSONArray getNewsArticleDataFilterByDifficultyFromTable(int status) {

        JSONArray toReturn = new JSONArray();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            // Status 0 selects easy, 1 selects moderate, and every other value selects difficult.
            // Only the capitalised and all-lowercase spellings of each level match.
            if (status == 0) {
                String[] args = {"Easy", "easy"};
                db.beginTransaction();
                try {
                    // This is a distinct query ordered newest first by news_article_date. The
                    // transaction covers only the query call, and rows are read after it ends.
                    cursor = db.query(true, "TableNewsArticleReading", null, "news_article_difficulty=? or news_article_difficulty=?", args, null, null, "news_article_date DESC", null);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } else if (status == 1) {
                String[] args = {"Moderate", "moderate"};
                db.beginTransaction();
                try {
                    cursor = db.query(true, "TableNewsArticleReading", null, "news_article_difficulty=? or news_article_difficulty=?", args, null, null, "news_article_date DESC", null);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } else {
                String[] args = {"Difficult", "difficult"};
                db.beginTransaction();
                try {
                    cursor = db.query(true, "TableNewsArticleReading", null, "news_article_difficulty=? or news_article_difficulty=?", args, null, null, "news_article_date DESC", null);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject article = new JSONObject();

                    try {
                        article.put("id", cursor.getString(cursor.getColumnIndex("news_article_id")));
                        article.put("title", cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                        article.put("category", cursor.getString(cursor.getColumnIndex("news_article_category")));
                        article.put("content", cursor.getString(cursor.getColumnIndex("news_article_content")));
                        article.put("smallImageName", cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                        article.put("bigImageName", cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                        article.put("language", cursor.getString(cursor.getColumnIndex("news_article_language")));
                        article.put("date", cursor.getString(cursor.getColumnIndex("news_article_date")));
                        article.put("coins", cursor.getString(cursor.getColumnIndex("news_article_coins")));
                        article.put("source", cursor.getString(cursor.getColumnIndex("news_article_source")));
                        article.put("difficulty", cursor.getString(cursor.getColumnIndex("news_article_difficulty")));
                        // wordCount, status, schedule and view are read as ints and the rest as
                        // strings. With org.json, putting a null string leaves that key out.
                        article.put("wordCount", cursor.getInt(cursor.getColumnIndex("news_article_wordCount")));
                        article.put("status", cursor.getInt(cursor.getColumnIndex("news_article_status")));
                        article.put("schedule", cursor.getInt(cursor.getColumnIndex("news_article_is_schedule")));
                        article.put("newWords", cursor.getString(cursor.getColumnIndex("news_article_new_words")));
                        article.put("articleLink", cursor.getString(cursor.getColumnIndex("news_article_link")));
                        article.put("articleLinkText", cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                        article.put("broadcastId", cursor.getString(cursor.getColumnIndex("news_article_broadcast_id")));
                        article.put("notify", cursor.getString(cursor.getColumnIndex("news_article_is_notification")));
                        article.put("view", cursor.getInt(cursor.getColumnIndex("news_article_is_view")));
                        article.put("shouldTrack", cursor.getString(cursor.getColumnIndex("news_article_should_track")));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    toReturn.put(article);
                } while (cursor.moveToNext());
            }
            // If the query threw, cursor is null here. The outer catch then leaves the array
            // empty.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return toReturn;
    }

    /**
     *            Return the entries with the given newsArticleId and language from table
     */
    public JSONArray getNewsArticleCompleteDataOfIdFromTable(String newId, String language){
        Log.d("FellNewNews","getNewsArticleCompleteDataOfIdFromTable is ");
        SQLiteDatabase db = this.getReadableDatabase();
        JSONArray dataarray = new JSONArray();

        try {
            String[] args = {newId, language};
            Cursor cursor = null;

            db.beginTransaction();

            try {
                cursor = db.query("TableNewsArticleReading", null, "news_article_id=? and news_article_language=?", args, null, null, null);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            // Each row matching both id and language becomes its own object. Its key names differ
            // from getNewsArticleCompleteInfoOfIdFromTable.
            if (cursor != null && cursor.moveToFirst()) {
                Log.d("FellNewNews","getNewsArticleCompleteDataOfIdFromTable  1 ");
                    do{

                        JSONObject dataOnj = new JSONObject();
                        try {

                            dataOnj.put("id", cursor.getString(cursor.getColumnIndex("news_article_id")));
                            dataOnj.put("title", cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                            dataOnj.put("smallImageName", cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                            dataOnj.put("bigImageName", cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                            dataOnj.put("category",cursor.getString(cursor.getColumnIndex("news_article_category")));
                            dataOnj.put("coins",cursor.getString(cursor.getColumnIndex("news_article_coins")));
                            dataOnj.put("viewStatus",cursor.getInt(cursor.getColumnIndex("news_article_is_view")));
                            // broadcastId and isNotify are read as ints here, unlike the other
                            // news methods, so callers receive numbers for them.
                            dataOnj.put("broadcastId",cursor.getInt(cursor.getColumnIndex("news_article_broadcast_id")));
                            dataOnj.put("articleLink", cursor.getString(cursor.getColumnIndex("news_article_link")));
                            dataOnj.put("articleLinkText", cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                            dataOnj.put("isNotify",cursor.getInt(cursor.getColumnIndex("news_article_is_notification")));
                            dataOnj.put("isSchedule",cursor.getInt(cursor.getColumnIndex("news_article_is_schedule")));
                            dataOnj.put("shouldTrack", cursor.getString(cursor.getColumnIndex("news_article_should_track")));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("FellNewNews","getNewsArticleCompleteDataOfIdFromTable is 2 ;  "+dataOnj);
                        dataarray.put(dataOnj);

                    }while(cursor.moveToNext());

            }
            // If the query threw, cursor is null here. The resulting exception is caught below and
            // the array is returned empty.
            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("FellNewNews","daatarray is "+dataarray);
        return dataarray;
    }
    /**
     *            Return the entry with the given newsArticleId and language from table
     */
    public JSONObject getNewsArticleCompleteInfoOfIdFromTable(String newId, String language){
        Log.d("FellNewNews","getNewsArticleCompleteDataOfIdFromTable is ");
        SQLiteDatabase db = this.getReadableDatabase();
        JSONObject dataOnj = new JSONObject();

        try {
            String[] args = {newId, language};
            Cursor cursor = null;

            db.beginTransaction();

            try {
                cursor = db.query("TableNewsArticleReading", null, "news_article_id=? and news_article_language=?", args, null, null, null);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            if (cursor != null && cursor.moveToFirst()) {
                Log.d("FellNewNews","getNewsArticleCompleteDataOfIdFromTable  1 ");
                // Every matching row writes into the same object, so with several rows the last
                // row's values win. With no rows an empty object is returned.
                do{

                    try {
                        // Keys here mix upper and lower case. TEXT, PUBLISH_TIME and
                        // DIFFICULTY_LEVEL carry what the other methods call content, date and
                        // difficulty.
                        dataOnj.put("ID", cursor.getString(cursor.getColumnIndex("news_article_id")));
                        dataOnj.put("TITLE", cursor.getString(cursor.getColumnIndex("news_aricle_tittle")));
                        dataOnj.put("IMAGE", cursor.getString(cursor.getColumnIndex("news_article_small_image")));
                        dataOnj.put("bigImage", cursor.getString(cursor.getColumnIndex("news_article_big_image")));
                        dataOnj.put("CATEGORY",cursor.getString(cursor.getColumnIndex("news_article_category")));
                        dataOnj.put("coins",cursor.getString(cursor.getColumnIndex("news_article_coins")));
                        dataOnj.put("viewStatus",cursor.getInt(cursor.getColumnIndex("news_article_is_view")));
                        dataOnj.put("broadcastId",cursor.getString(cursor.getColumnIndex("news_article_broadcast_id")));
                        dataOnj.put("articleLink", cursor.getString(cursor.getColumnIndex("news_article_link")));
                        dataOnj.put("articleLinkText", cursor.getString(cursor.getColumnIndex("news_article_link_text")));
                        dataOnj.put("isNotify",cursor.getInt(cursor.getColumnIndex("news_article_is_notification")));
                        dataOnj.put("isSchedule",cursor.getInt(cursor.getColumnIndex("news_article_is_schedule")));
                        dataOnj.put("TEXT",cursor.getString(cursor.getColumnIndex("news_article_content")));
                        dataOnj.put("DIFFICULT_WORDS",cursor.getString(cursor.getColumnIndex("news_article_new_words")));
                        dataOnj.put("PUBLISH_TIME",cursor.getString(cursor.getColumnIndex("news_article_date")));
                        dataOnj.put("WORD_COUNT",cursor.getInt(cursor.getColumnIndex("news_article_wordCount")));
                        dataOnj.put("DIFFICULTY_LEVEL",cursor.getString(cursor.getColumnIndex("news_article_difficulty")));
                        dataOnj.put("source",cursor.getString(cursor.getColumnIndex("news_article_source")));
                        dataOnj.put("shouldTrack", cursor.getString(cursor.getColumnIndex("news_article_should_track")));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("FellNewNews","getNewsArticleCompleteDataOfIdFromTable is 2 ;  "+dataOnj);

                }while(cursor.moveToNext());

            }
            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("FellNewNews","daatarray is "+dataOnj);
        return dataOnj;
    }

}
