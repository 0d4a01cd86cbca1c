/*
 * Stores the audios of the listening list in the Audios table, one row per id. It reads them back
 * either as Audios objects (get) or as JSON arrays of the raw columns for the list screens. update
 * inserts or replaces a whole row, setAudioStatus changes only the completion status, and
 * clearAudioData empties the table. Every read and write goes through EntityDatabase.open(null).
 * Counts and coins are TEXT and come back as strings; status alone is an integer.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An audio of the listening list, one row of Audios per id. status is 1 once all its questions
 * have been answered (AudioQuestion.checkQuestionsForAudioId).
 */
public class Audios {

    public static final String TABLE_NAME = "Audios";

    /**
     * The difficulty filter of the audio list, by index.
     */
    public static final String[] DIFFICULTIES = {"Easy", "Moderate", "Difficult"};

    public String audioId;
    public String audioTitle;
    public String audioCategory;
    public String audioDifficulty;
    public String audioCoins;
    public String audioContent;
    public String audioImage;
    public String date;
    public String language;
    public int status;
    public String audioPath;
    public String audioQuestionCount;
    public String audioWordCount;
    public String audioSource;

    public static void onCreate(SQLiteDatabase db) {
        // id as TEXT PRIMARY KEY is what lets update replace the row of a known audio instead of
        // adding a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "id TEXT PRIMARY KEY," +
                "title TEXT," +
                "category TEXT," +
                "difficulty TEXT," +
                "coins TEXT," +
                "content TEXT," +
                "imageName TEXT," +
                "date TEXT," +
                "language TEXT," +
                "status INTEGER," +
                "path TEXT," +
                "questionCount TEXT," +
                "wordCount TEXT," +
                "source TEXT)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because onCreate uses IF NOT EXISTS, an upgrade leaves an existing table and its rows as
        // they are.
        onCreate(db);
    }

    /**
     * Inserts the audio or replaces the stored one of the same id.
     */
    public static void update(Audios audio) {
        ContentValues values = new ContentValues();
        values.put("id", audio.audioId);
        values.put("title", audio.audioTitle);
        values.put("category", audio.audioCategory);
        values.put("difficulty", audio.audioDifficulty);
        values.put("coins", audio.audioCoins);
        values.put("content", audio.audioContent);
        values.put("imageName", audio.audioImage);
        values.put("date", audio.date);
        values.put("language", audio.language);
        values.put("status", audio.status);
        values.put("path", audio.audioPath);
        values.put("questionCount", audio.audioQuestionCount);
        values.put("wordCount", audio.audioWordCount);
        values.put("source", audio.audioSource);
        // CONFLICT_REPLACE deletes the row holding the same id and inserts the new one, so every
        // column is overwritten, status included; an Audios whose status was never set writes 0.
        EntityDatabase.open(null).insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void setAudioStatus(String audioId, String audioTitle, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Only status changes, and nothing is added when the id is unknown.
        EntityDatabase.open(null).update(TABLE_NAME, values, "id=?", new String[]{audioId});
    }

    public static void clearAudioData() {
        EntityDatabase.open(null).delete(TABLE_NAME, null, null);
    }

    public static ArrayList<Audios> get(String audioId) {
        ArrayList<Audios> audios = new ArrayList<Audios>();
        // At most one row can match, since id is the primary key, so the list holds zero or one
        // audio.
        Cursor c = EntityDatabase.open(null).query(TABLE_NAME, null, "id=?", new String[]{audioId}, null, null, null);
        try {
            while (c.moveToNext()) {
                Audios audio = new Audios();
                audio.audioId = c.getString(c.getColumnIndexOrThrow("id"));
                audio.audioTitle = c.getString(c.getColumnIndexOrThrow("title"));
                audio.audioCategory = c.getString(c.getColumnIndexOrThrow("category"));
                audio.audioDifficulty = c.getString(c.getColumnIndexOrThrow("difficulty"));
                audio.audioCoins = c.getString(c.getColumnIndexOrThrow("coins"));
                audio.audioContent = c.getString(c.getColumnIndexOrThrow("content"));
                audio.audioImage = c.getString(c.getColumnIndexOrThrow("imageName"));
                audio.date = c.getString(c.getColumnIndexOrThrow("date"));
                audio.language = c.getString(c.getColumnIndexOrThrow("language"));
                audio.status = c.getInt(c.getColumnIndexOrThrow("status"));
                audio.audioPath = c.getString(c.getColumnIndexOrThrow("path"));
                audio.audioQuestionCount = c.getString(c.getColumnIndexOrThrow("questionCount"));
                audio.audioWordCount = c.getString(c.getColumnIndexOrThrow("wordCount"));
                audio.audioSource = c.getString(c.getColumnIndexOrThrow("source"));
                audios.add(audio);
            }
        } finally {
            // Closed in finally so the cursor is released even if a column lookup throws.
            c.close();
        }
        return audios;
    }

    /**
     * The rows as JSON objects keyed by column name.
     */
    private static JSONArray getJSON(String selection, String[] selectionArgs, String orderBy) {
        JSONArray audios = new JSONArray();
        Cursor c = EntityDatabase.open(null).query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                JSONObject audio = new JSONObject();
                // Keys follow the table's column names (id, imageName, path and so on), not the
                // field names of Audios.
                for (String column : c.getColumnNames()) {
                    // Only status is read as a number; all other columns are TEXT and read as
                    // strings. A column holding NULL gives a null string, and JSONObject.put with
                    // a null value drops that key from the object.
                    if ("status".equals(column)) {
                        audio.put(column, c.getInt(c.getColumnIndexOrThrow(column)));
                    } else {
                        audio.put(column, c.getString(c.getColumnIndexOrThrow(column)));
                    }
                }
                audios.put(audio);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return audios;
    }

    public static JSONArray getAudioDataFromTable() {
        return getJSON(null, null, null);
    }

    /**
     * Newest first.
     */
    public static JSONArray getAudioDataFilterByDateFromTable() {
        // date is TEXT, so rows are ordered by comparing the stored date strings as text.
        return getJSON(null, null, "date DESC");
    }

    /**
     * The audios of one difficulty, given by its index in DIFFICULTIES.
     */
    public static JSONArray getAudioDataSortByDifficultyFromTable(int difficulty) {
        // difficulty must be 0, 1 or 2, and any other index throws ArrayIndexOutOfBoundsException;
        // for example, 1 selects rows whose difficulty is Moderate.
        return getJSON("difficulty=?", new String[]{DIFFICULTIES[difficulty]}, null);
    }

    public static JSONArray getNotCompletedAudioDataFromTable() {
        // SQLite compares the INTEGER column against '1' as a number, so an audio with status 0 is
        // listed. A row whose status is NULL is left out, because NULL != 1 is not true.
        return getJSON("status!=?", new String[]{"1"}, null);
    }

    public final String getAudioTitle() {
        return audioTitle;
    }

    public final void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public final void setAudioTitle(String audioTitle) {
        this.audioTitle = audioTitle;
    }

    public final void setAudioCategory(String audioCategory) {
        this.audioCategory = audioCategory;
    }

    public final void setAudioDifficulty(String audioDifficulty) {
        this.audioDifficulty = audioDifficulty;
    }

    public final void setAudioCoins(String audioCoins) {
        this.audioCoins = audioCoins;
    }

    public final void setAudioContent(String audioContent) {
        this.audioContent = audioContent;
    }

    public final void setAudioImage(String audioImage) {
        this.audioImage = audioImage;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public final void setAudioQuestionCount(String audioQuestionCount) {
        this.audioQuestionCount = audioQuestionCount;
    }

    public final void setAudioWordCount(String audioWordCount) {
        this.audioWordCount = audioWordCount;
    }

    public final void setAudioSource(String audioSource) {
        this.audioSource = audioSource;
    }
}
