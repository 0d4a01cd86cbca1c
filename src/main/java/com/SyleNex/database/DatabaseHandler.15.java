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
 * Reads rows of TableVideoNew and turns each row into a JSONObject with fixed keys. The reading
 * methods below return an empty array rather than null when nothing matches.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    // Table Video TABLE name
    private static final String Table_Video_New = "TableVideoNew";
    /********* columns of Table Video ***************/
    private static final String KEY_video_id = "video_id";
    private static final String KEY_video_tittle = "video_tittle";
    private static final String KEY_video_category = "video_category";
    private static final String KEY_video_image = "video_image";
    private static final String KEY_video_content = "video_content";
    private static final String KEY_video_language = "video_language";
    private static final String KEY_video_date = "video_date";
    private static final String KEY_video_coins = "video_coins";
    private static final String KEY_video_difficulty = "video_difficulty";
    private static final String KEY_video_source = "video_source";
    private static final String KEY_video_path = "video_path";
    private static final String KEY_video_shouldTrack = "video_should_track";
    private static final String KEY_video_question_count = "video_question_count";
    private static final String KEY_video_isYoutubeLink = "video_isYoutubelink";
    private static final String KEY_video_status = "video_status";
    private static final String KEY_video_orientation = "video_orientation";
    private static final String KEY_video_word_count = "video_word_count";
    private static final String KEY_video_show_ads = "video_show_ads";
    private static final String KEY_video_bgcolor = "video_bgcolor";
    private static final String KEY_video_org = "video_org";

    public Context context;

    /**
     * This is to get Video data of an org from Table_Video, newest first
     *
     * @return JSONArray
     */
    public JSONArray getVideoDataFilterByDateFromTable(int org) {
        JSONArray tableVideoDataFilterByDate = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor episodeDatas = null;
            // Only the query call is inside this transaction. The cursor fills its rows when it is
            // first moved, and that happens after endTransaction.
            db.beginTransaction();
            try {


                // Passing true for distinct with null columns makes rows that are equal in every
                // column come back once. The org is bound as text because selectionArgs only take
                // strings.
                episodeDatas = db.query(true, Table_Video_New, null, KEY_video_org + "=?", new String[]{org + ""}, null,
                        null, KEY_video_date + " DESC", null);
                // Reached only if the query did not throw. A thrown query leaves episodeDatas
                // null, so the loop below is skipped.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // Query errors are printed only when CAUtility.isDebugModeOn is set. Otherwise
                // they pass silently.
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            // moveToFirst is false for an empty result, so no object is added.
            if (episodeDatas != null && episodeDatas.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // getColumnIndex gives -1 for a column the table lacks, and reading index
                        // -1 throws. The outer catch then returns the rows gathered so far.
                        // getString gives null for an SQL NULL, and org.json drops a key put with
                        // a null value, so NULL columns are absent from the object rather than
                        // present as null.
                        jsonObject.put("id", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_id)));
                        jsonObject.put("title", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_tittle)));
                        jsonObject.put("category", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_category)));
                        jsonObject.put("content", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_content)));
                        jsonObject.put("imageName", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_image)));
                        jsonObject.put("language", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_language)));
                        jsonObject.put("date", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_date)));
                        jsonObject.put("coins", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_coins)));
                        jsonObject.put("difficulty", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_difficulty)));
                        jsonObject.put("path", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_path)));
                        jsonObject.put("questionCount", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_question_count)));
                        jsonObject.put("wordCount", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_word_count)));
                        jsonObject.put("isYoutubeLink", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_isYoutubeLink)));
                        jsonObject.put("source", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_source)));
                        jsonObject.put("status", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_status)));
                        jsonObject.put("shouldTrack", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_shouldTrack)));
                        jsonObject.put("showAds", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_show_ads)));
                        jsonObject.put("orientation", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_orientation)));
                        jsonObject.put("bgColor", episodeDatas.getString(episodeDatas.getColumnIndex(KEY_video_bgcolor)));
                        // org is read as an int, so it is the one numeric value in the object.
                        // Every other field is a string.
                        jsonObject.put("org", episodeDatas.getInt(episodeDatas.getColumnIndex(KEY_video_org)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // array of datas
                    tableVideoDataFilterByDate.put(jsonObject);
                }
                while (episodeDatas.moveToNext());
            }
            episodeDatas.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tableVideoDataFilterByDate;
    }

    /**
     * This is to get Video data from Table_Video
     *
     * @return JSONArray
     */
    public JSONArray getVideoDataFromTable(int org) {
        JSONArray tableVideoData = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        try {

            Cursor easyCursor = null;
            db.beginTransaction();
            try {
                // Difficulty values are matched exactly, so "easy" would not match "Easy".
                easyCursor = db.query(true, Table_Video_New, null, KEY_video_difficulty + "=? and " + KEY_video_org + "=?", new String[]{"Easy", org + ""}, null,
                        null, KEY_video_date + " DESC", null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            if (easyCursor != null && easyCursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_id)));
                        jsonObject.put("title", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_tittle)));
                        jsonObject.put("category", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_category)));
                        jsonObject.put("content", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_content)));
                        jsonObject.put("imageName", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_image)));
                        jsonObject.put("language", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_language)));
                        jsonObject.put("date", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_date)));
                        jsonObject.put("coins", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_coins)));
                        jsonObject.put("difficulty", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_difficulty)));
                        jsonObject.put("path", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_path)));
                        jsonObject.put("questionCount", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_question_count)));
                        jsonObject.put("wordCount", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_word_count)));
                        jsonObject.put("isYoutubeLink", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_isYoutubeLink)));
                        jsonObject.put("source", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_source)));
                        jsonObject.put("status", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_status)));
                        jsonObject.put("shouldTrack", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_shouldTrack)));
                        jsonObject.put("showAds", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_show_ads)));
                        jsonObject.put("orientation", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_orientation)));
                        jsonObject.put("bgColor", easyCursor.getString(easyCursor.getColumnIndex(KEY_video_bgcolor)));
                        jsonObject.put("org", easyCursor.getInt(easyCursor.getColumnIndex(KEY_video_org)));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Appending in query order is what keeps the groups in Easy, Moderate,
                    // Difficult order.
                    tableVideoData.put(jsonObject);
                }
                while (easyCursor.moveToNext());
            }
            easyCursor.close();

            // Each difficulty gets its own query and transaction, so a failure in one query does
            // not undo the others.
            Cursor moderateCursor = null;

            db.beginTransaction();
            try {
                moderateCursor = db.query(true, Table_Video_New, null, KEY_video_difficulty + "=? and " + KEY_video_org + "=?", new String[]{"Moderate", org + ""}, null,
                        null, KEY_video_date + " DESC", null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            if (moderateCursor != null && moderateCursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_id)));
                        jsonObject.put("title", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_tittle)));
                        jsonObject.put("category", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_category)));
                        jsonObject.put("content", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_content)));
                        jsonObject.put("imageName", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_image)));
                        jsonObject.put("language", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_language)));
                        jsonObject.put("date", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_date)));
                        jsonObject.put("coins", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_coins)));
                        jsonObject.put("difficulty", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_difficulty)));
                        jsonObject.put("path", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_path)));
                        jsonObject.put("questionCount", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_question_count)));
                        jsonObject.put("wordCount", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_word_count)));
                        jsonObject.put("isYoutubeLink", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_isYoutubeLink)));
                        jsonObject.put("source", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_source)));
                        jsonObject.put("status", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_status)));
                        jsonObject.put("shouldTrack", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_shouldTrack)));
                        jsonObject.put("showAds", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_show_ads)));
                        jsonObject.put("orientation", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_orientation)));
                        jsonObject.put("bgColor", moderateCursor.getString(moderateCursor.getColumnIndex(KEY_video_bgcolor)));
                        jsonObject.put("org", moderateCursor.getInt(moderateCursor.getColumnIndex(KEY_video_org)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } // array of datas
                    tableVideoData.put(jsonObject);
                }
                while (moderateCursor.moveToNext());
            }
            moderateCursor.close();

            Cursor difficultCursor = null;

            db.beginTransaction();
            try {
                difficultCursor = db.query(true, Table_Video_New, null, KEY_video_difficulty + "=? and " + KEY_video_org + "=?", new String[]{"Difficult", org + ""}, null, null,
                        KEY_video_date + " DESC", null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            if (difficultCursor != null && difficultCursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_id)));
                        jsonObject.put("title", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_tittle)));
                        jsonObject.put("category", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_category)));
                        jsonObject.put("content", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_content)));
                        jsonObject.put("imageName", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_image)));
                        jsonObject.put("language", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_language)));
                        jsonObject.put("date", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_date)));
                        jsonObject.put("coins", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_coins)));
                        jsonObject.put("difficulty", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_difficulty)));
                        jsonObject.put("path", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_path)));
                        jsonObject.put("questionCount", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_question_count)));
                        jsonObject.put("wordCount", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_word_count)));
                        jsonObject.put("isYoutubeLink", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_isYoutubeLink)));
                        jsonObject.put("source", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_source)));
                        jsonObject.put("status", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_status)));
                        jsonObject.put("shouldTrack", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_shouldTrack)));
                        jsonObject.put("showAds", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_show_ads)));
                        jsonObject.put("orientation", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_orientation)));
                        jsonObject.put("bgColor", difficultCursor.getString(difficultCursor.getColumnIndex(KEY_video_bgcolor)));
                        jsonObject.put("org", difficultCursor.getInt(difficultCursor.getColumnIndex(KEY_video_org)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } // array of datas
                    tableVideoData.put(jsonObject);
                }
                while (difficultCursor.moveToNext());
            }
            difficultCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return tableVideoData;
    }

    /**
     * This is to get Video data based on Id from Table_Video
     *
     * @param id - Id
     * @return JSONArray
     */
    public JSONArray getVideoDataOfIdFromTable(String id, int org) {
        JSONArray tableVideoData = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        // There is no distinct flag here, so duplicate rows all come back. String.valueOf turns a
        // null id into the text "null", which only matches an id stored as that text.
        Cursor cursor = db.query(Table_Video_New, null, KEY_video_id + "=? and " + KEY_video_org + "=?", new String[]{String.valueOf(id), org + ""}, null, null,
                KEY_video_date + " DESC");

        // An id with no match gives an empty array, not null.
        if (cursor.moveToFirst()) {
            do {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", cursor.getString(cursor.getColumnIndex(KEY_video_id)));
                    jsonObject.put("title", cursor.getString(cursor.getColumnIndex(KEY_video_tittle)));
                    jsonObject.put("category", cursor.getString(cursor.getColumnIndex(KEY_video_category)));
                    jsonObject.put("content", cursor.getString(cursor.getColumnIndex(KEY_video_content)));
                    // This method stores the image under "image" where the other readers use
                    // "imageName". It also puts no "status" key.
                    jsonObject.put("image", cursor.getString(cursor.getColumnIndex(KEY_video_image)));
                    jsonObject.put("language", cursor.getString(cursor.getColumnIndex(KEY_video_language)));
                    jsonObject.put("date", cursor.getString(cursor.getColumnIndex(KEY_video_date)));
                    jsonObject.put("coins", cursor.getString(cursor.getColumnIndex(KEY_video_coins)));
                    jsonObject.put("difficulty", cursor.getString(cursor.getColumnIndex(KEY_video_difficulty)));
                    jsonObject.put("path", cursor.getString(cursor.getColumnIndex(KEY_video_path)));
                    jsonObject.put("questionCount", cursor.getString(cursor.getColumnIndex(KEY_video_question_count)));
                    jsonObject.put("isYoutubeLink", cursor.getString(cursor.getColumnIndex(KEY_video_isYoutubeLink)));
                    jsonObject.put("source", cursor.getString(cursor.getColumnIndex(KEY_video_source)));
                    jsonObject.put("wordCount", cursor.getString(cursor.getColumnIndex(KEY_video_word_count)));
                    jsonObject.put("shouldTrack", cursor.getString(cursor.getColumnIndex(KEY_video_shouldTrack)));
                    jsonObject.put("showAds", cursor.getString(cursor.getColumnIndex(KEY_video_show_ads)));
                    jsonObject.put("orientation", cursor.getString(cursor.getColumnIndex(KEY_video_orientation)));
                    jsonObject.put("bgColor", cursor.getString(cursor.getColumnIndex(KEY_video_bgcolor)));
                    jsonObject.put("org", cursor.getInt(cursor.getColumnIndex(KEY_video_org)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // array of datas
                tableVideoData.put(jsonObject);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return tableVideoData;
    }

    /**
     * This is to get Video data sort by difficulty from Table_Video
     *
     * @return JSONArray
     */
    public JSONArray getVideoDataSortByDifficultyFromTable(int currentIndex, int org) {
        JSONArray tableVideoData = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = null;
            // Only the selection value differs between the branches. The ordering and distinct
            // flag are the same as in getVideoDataFromTable.
            if (currentIndex == 0) {
                db.beginTransaction();
                try {
                    cursor = db.query(true, Table_Video_New, null, KEY_video_difficulty + "=? and " + KEY_video_org + "=?", new String[]{"Easy", org + ""}, null,
                            null, KEY_video_date + " DESC", null);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            } else if (currentIndex == 1) {
                db.beginTransaction();
                try {
                    cursor = db.query(true, Table_Video_New, null, KEY_video_difficulty + "=? and " + KEY_video_org + "=?", new String[]{"Moderate", org + ""}, null,
                            null, KEY_video_date + " DESC", null);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                } finally {
                    db.endTransaction();
                }


            } else {
                db.beginTransaction();
                try {
                    cursor = db.query(true, Table_Video_New, null, KEY_video_difficulty + "=? and " + KEY_video_org + "=?", new String[]{"Difficult", org + ""}, null,
                            null, KEY_video_date + " DESC", null);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                } finally {
                    db.endTransaction();
                }

            }
            // A failed query leaves cursor null, and then nothing is added.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", cursor.getString(cursor.getColumnIndex(KEY_video_id)));
                        jsonObject.put("title", cursor.getString(cursor.getColumnIndex(KEY_video_tittle)));
                        jsonObject.put("category", cursor.getString(cursor.getColumnIndex(KEY_video_category)));
                        jsonObject.put("content", cursor.getString(cursor.getColumnIndex(KEY_video_content)));
                        jsonObject.put("imageName", cursor.getString(cursor.getColumnIndex(KEY_video_image)));
                        jsonObject.put("language", cursor.getString(cursor.getColumnIndex(KEY_video_language)));
                        jsonObject.put("date", cursor.getString(cursor.getColumnIndex(KEY_video_date)));
                        jsonObject.put("coins", cursor.getString(cursor.getColumnIndex(KEY_video_coins)));
                        jsonObject.put("difficulty", cursor.getString(cursor.getColumnIndex(KEY_video_difficulty)));
                        jsonObject.put("path", cursor.getString(cursor.getColumnIndex(KEY_video_path)));
                        jsonObject.put("questionCount", cursor.getString(cursor.getColumnIndex(KEY_video_question_count)));
                        jsonObject.put("wordCount", cursor.getString(cursor.getColumnIndex(KEY_video_word_count)));
                        jsonObject.put("isYoutubeLink", cursor.getString(cursor.getColumnIndex(KEY_video_isYoutubeLink)));
                        jsonObject.put("source", cursor.getString(cursor.getColumnIndex(KEY_video_source)));
                        jsonObject.put("status", cursor.getString(cursor.getColumnIndex(KEY_video_status)));
                        jsonObject.put("shouldTrack", cursor.getString(cursor.getColumnIndex(KEY_video_shouldTrack)));
                        jsonObject.put("showAds", cursor.getString(cursor.getColumnIndex(KEY_video_show_ads)));
                        jsonObject.put("orientation", cursor.getString(cursor.getColumnIndex(KEY_video_orientation)));
                        jsonObject.put("bgColor", cursor.getString(cursor.getColumnIndex(KEY_video_bgcolor)));
                        jsonObject.put("org", cursor.getInt(cursor.getColumnIndex(KEY_video_org)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // array of datas
                    tableVideoData.put(jsonObject);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tableVideoData;
    }


}
