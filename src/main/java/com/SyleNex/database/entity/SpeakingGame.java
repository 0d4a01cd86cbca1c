/*
 * Keeps read-and-repeat recordings in one SQLite table keyed by source, level and question, and
 * maps its rows to SpeakingGame objects. The two list queries sort takes by progress. Status 0
 * marks a take not yet uploaded, and status 1 with an empty response marks one still waiting for
 * scoring. A caller moves a take along by changing status or response and passing it to update,
 * which only changes a row that add stored first.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * A read-and-repeat take, one row per game source, level and question. status is 0 until the
 * recording has been uploaded and 1 after; response holds the server's scoring.
 */
public class SpeakingGame {

    public static final String TABLE_NAME = "SpeakingGame";

    public String dataSource;
    public int level;
    public int questionId;
    public int serialNumber;
    public String audioPath;
    public String response;
    public int status;

    /**
     * serialNumber is not part of the key; it only orders takes within a level.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "dataSource TEXT," +
                "level INTEGER," +
                "questionId INTEGER," +
                "serialNumber INTEGER," +
                "audioPath TEXT," +
                "response TEXT," +
                "status INTEGER," +
                "PRIMARY KEY(dataSource, level, questionId))");
    }

    /**
     * Creates the table only when it is missing; an existing table keeps its columns and rows.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    private ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("dataSource", dataSource);
        values.put("level", level);
        values.put("questionId", questionId);
        values.put("serialNumber", serialNumber);
        values.put("audioPath", audioPath);
        values.put("response", response);
        values.put("status", status);
        return values;
    }

    /**
     * Returns false when a take with the same source, level and question already exists, because
     * insert returns -1 on the key clash.
     */
    public static boolean add(SpeakingGame game) {
        return EntityDatabase.open(null).insert(TABLE_NAME, null, game.getValues()) != -1;
    }

    /**
     * Matches the row by its three key values and rewrites all of its columns. If no such row
     * exists, nothing is stored and false comes back.
     */
    public static boolean update(SpeakingGame game) {
        return EntityDatabase.open(null).update(TABLE_NAME, game.getValues(), "dataSource=? and level=? and questionId=?",
                new String[]{game.dataSource, String.valueOf(game.level), String.valueOf(game.questionId)}) > 0;
    }

    private static ArrayList<SpeakingGame> query(String selection, String[] selectionArgs) {
        ArrayList<SpeakingGame> games = new ArrayList<SpeakingGame>();
        // Sorted by level, then serialNumber, so level 1 serial 2 comes before level 2 serial 1.
        Cursor c = EntityDatabase.open(null).query(TABLE_NAME, null, selection, selectionArgs, null, null, "level, serialNumber");
        try {
            while (c.moveToNext()) {
                SpeakingGame game = new SpeakingGame();
                game.dataSource = c.getString(c.getColumnIndexOrThrow("dataSource"));
                game.level = c.getInt(c.getColumnIndexOrThrow("level"));
                game.questionId = c.getInt(c.getColumnIndexOrThrow("questionId"));
                game.serialNumber = c.getInt(c.getColumnIndexOrThrow("serialNumber"));
                game.audioPath = c.getString(c.getColumnIndexOrThrow("audioPath"));
                game.response = c.getString(c.getColumnIndexOrThrow("response"));
                game.status = c.getInt(c.getColumnIndexOrThrow("status"));
                games.add(game);
            }
        } finally {
            c.close();
        }
        return games;
    }

    /**
     * The stored take, or null.
     */
    public static SpeakingGame get(String dataSource, int level, int questionId) {
        // The key columns make the list zero or one long. The numbers are passed as text, and the
        // columns' INTEGER affinity makes SQLite compare them as numbers.
        ArrayList<SpeakingGame> games = query("dataSource=? and level=? and questionId=?",
                new String[]{dataSource, String.valueOf(level), String.valueOf(questionId)});
        return games.isEmpty() ? null : games.get(0);
    }

    /**
     * The takes still to upload.
     */
    public static ArrayList<SpeakingGame> getAllNotSubmitted(String dataSource) {
        return query("dataSource=? and status=0", new String[]{dataSource});
    }

    /**
     * The uploaded takes that have no scoring back yet.
     */
    public static ArrayList<SpeakingGame> getAllNotSync(String dataSource) {
        // A null response and an empty one both count as no scoring yet.
        return query("dataSource=? and status=1 and (response is null or response='')", new String[]{dataSource});
    }
}
