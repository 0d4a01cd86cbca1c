/*
 * Stores the user's forum activity records from the server in one table keyed by logId, on the
 * application's database. add inserts a record once and leaves a stored logId untouched. getAll
 * reads every record back, sorted on the date column, as new ForumLogDB objects. onCreate makes
 * the table and onUpgrade only reruns it.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * The user's forum activity log (answers, votes, reports, comments on their posts), one row per
 * server record id.
 */
public class ForumLogDB {

    public static final String TABLE_NAME = "ForumLog";

    /**
     * Primary key; a second record with the same logId is ignored by add.
     */
    public String logId;
    public String answerId;
    public String questionId;
    /**
     * Kept as text, so getAll sorts on the string, not on a parsed time.
     */
    public String date;
    public String description;
    public String questionText;
    public String type;
    public String userEmail;
    public String userName;
    public String imagePath;
    public String helloCode;

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "logId TEXT PRIMARY KEY," +
                "answerId TEXT," +
                "questionId TEXT," +
                "date TEXT," +
                "description TEXT," +
                "questionText TEXT," +
                "type TEXT," +
                "userEmail TEXT," +
                "userName TEXT," +
                "imagePath TEXT," +
                "helloCode TEXT)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Row id of the entry, or -1 when the record is already stored.
     */
    public static long add(ForumLogDB log) {
        ContentValues values = new ContentValues();
        values.put("logId", log.logId);
        values.put("answerId", log.answerId);
        values.put("questionId", log.questionId);
        values.put("date", log.date);
        values.put("description", log.description);
        values.put("questionText", log.questionText);
        values.put("type", log.type);
        values.put("userEmail", log.userEmail);
        values.put("userName", log.userName);
        values.put("imagePath", log.imagePath);
        values.put("helloCode", log.helloCode);
        // Always the application's database; add takes no db argument.
        SQLiteDatabase db = EntityDatabase.open(null);
        // With CONFLICT_IGNORE a record already stored is not updated, even when its fields
        // changed on the server.
        return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The log, newest first. */
    public static java.util.ArrayList<ForumLogDB> getAll() {
        java.util.ArrayList<ForumLogDB> list = new java.util.ArrayList<>();
        // try-with-resources closes the cursor even when a column lookup throws.
        try (android.database.Cursor cursor = EntityDatabase.open(null).query(TABLE_NAME, null, null, null, null, null, "date DESC")) {
            while (cursor.moveToNext()) {
                // Only six columns are read back; answerId, type, userEmail, imagePath and
                // helloCode stay null in the returned objects.
                ForumLogDB log = new ForumLogDB();
                log.logId = cursor.getString(cursor.getColumnIndexOrThrow("logId"));
                log.questionId = cursor.getString(cursor.getColumnIndexOrThrow("questionId"));
                log.questionText = cursor.getString(cursor.getColumnIndexOrThrow("questionText"));
                log.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                log.date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                log.userName = cursor.getString(cursor.getColumnIndexOrThrow("userName"));
                list.add(log);
            }
        }
        return list;
    }
}
