/*
 * Keeps the word-of-the-day game sets in one SQLite table keyed by groupid, on the application's
 * database from EntityDatabase. onCreate builds the table, and onUpgrade only reruns it, so an
 * existing table keeps its columns. add writes one set, and getAll reads every row back as JSON
 * objects for the list.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The word-of-the-day game sets the server offered, kept so the list shows offline.
 */
public class ChooseWordOfTheDayGameDB {

    public static final String TABLE_NAME = "choosewordodtheday_table";

    public String groupid;
    public String title;
    public int no_of_words;
    public String difficulty;
    /**
     * Stored in the column word_offset, and returned by getAll under the key "offset".
     */
    public int offset;

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "groupid TEXT PRIMARY KEY," +
                "title TEXT," +
                "no_of_words INTEGER," +
                "difficulty TEXT," +
                "word_offset INTEGER)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Row id of the stored set, or -1 when a set of that group is already stored.
     */
    public static long add(ChooseWordOfTheDayGameDB set) {
        ContentValues values = new ContentValues();
        values.put("groupid", set.groupid);
        values.put("title", set.title);
        values.put("no_of_words", set.no_of_words);
        values.put("difficulty", set.difficulty);
        values.put("word_offset", set.offset);
        // CONFLICT_IGNORE keeps the first row of a groupid, so adding the same group again with a
        // new title or word count changes nothing and returns -1.
        return EntityDatabase.open(null).insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The stored sets as {"groupid", "title", "no_of_words", "difficulty", "offset"}.
     */
    public static JSONArray getAll() {
        JSONArray sets = new JSONArray();
        // No order is given, so rows come back in whatever order SQLite reads them.
        Cursor c = EntityDatabase.open(null).query(TABLE_NAME, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                JSONObject set = new JSONObject();
                set.put("groupid", c.getString(c.getColumnIndexOrThrow("groupid")));
                set.put("title", c.getString(c.getColumnIndexOrThrow("title")));
                set.put("no_of_words", c.getInt(c.getColumnIndexOrThrow("no_of_words")));
                set.put("difficulty", c.getString(c.getColumnIndexOrThrow("difficulty")));
                set.put("offset", c.getInt(c.getColumnIndexOrThrow("word_offset")));
                sets.put(set);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return sets;
    }
}
