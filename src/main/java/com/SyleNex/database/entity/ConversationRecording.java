/*
 * Holds one speaking-practice recording with its scores, audio file path, sample rate and upload
 * flag. It writes these to a table whose key is the user, course, advanced course, lesson and
 * practice number. onCreate makes the table and onUpgrade only reruns it. update is the write
 * path: it stores the instance's fields as a row and replaces whatever was stored for the same
 * key.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * A speaking-slide recording and its score, kept until it is uploaded (syncStatus 0 until then).
 */
public class ConversationRecording {

    public static final String TABLE_NAME = "ConversationRecording";

    public String userId;
    public int courseId;
    public int advCourseId;
    public int lessonNumber;
    public int practiceNumber;
    public String question;
    public float highestScore;
    public String highestScoreResult;
    public float percentScore;
    public String filePath;
    public int syncStatus;
    public int sampleRate;

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "userId TEXT," +
                "courseId INTEGER," +
                "advCourseId INTEGER," +
                "lessonNumber INTEGER," +
                "practiceNumber INTEGER," +
                "question TEXT," +
                "highestScore REAL," +
                "highestScoreResult TEXT," +
                "percentScore REAL," +
                "filePath TEXT," +
                "syncStatus INTEGER," +
                "sampleRate INTEGER," +
                "PRIMARY KEY(userId, courseId, advCourseId, lessonNumber, practiceNumber))");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Stores this recording, replacing the stored one of the same practice.
     */
    public final boolean update(SQLiteDatabase db) {
        // A null db falls back to the application's writable database.
        db = EntityDatabase.open(db);
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("courseId", courseId);
        values.put("advCourseId", advCourseId);
        values.put("lessonNumber", lessonNumber);
        values.put("practiceNumber", practiceNumber);
        values.put("question", question);
        values.put("highestScore", highestScore);
        values.put("highestScoreResult", highestScoreResult);
        values.put("percentScore", percentScore);
        values.put("filePath", filePath);
        values.put("syncStatus", syncStatus);
        values.put("sampleRate", sampleRate);
        // CONFLICT_REPLACE deletes a stored row with the same five key values before inserting, so
        // a second recording of a practice overwrites scores, file path and syncStatus. question
        // is not part of the key. The result is false only when the insert returns -1.
        return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
}
