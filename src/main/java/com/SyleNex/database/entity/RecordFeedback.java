/*
 * Stores the questions of record-and-feedback tasks in one SQLite table and maps its rows to and
 * from RecordFeedback objects. Callers fill the public fields or setters and pass the object to
 * add or update, which both build the row through getValues. Reads go through query, which copies
 * each cursor row into a new object in question-number order. Every read and write runs on the
 * database returned by EntityDatabase.open(null), and the table created by onCreate must exist
 * there first.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * One question of a record-and-feedback task, keyed by the task id (questionId) and the
 * question's number in it. status is 0 until recorded, 1 when submitted, 2 when reviewed.
 */
public class RecordFeedback {

    /**
     * The DDL and every insert, update and query here use this name, so changing it points all of
     * them at a new, empty table.
     */
    public static final String TABLE_NAME = "RecordFeedback";

    public String questionId;
    public int questionNumber;
    public String description;
    public String language;
    public String date;
    public int status;
    public String comments;
    public String path;

    /**
     * The composite key lets one task hold many questions. A second row with the same task id and
     * question number is refused by add and overwritten by update.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "questionId TEXT," +
                "questionNumber INTEGER," +
                "description TEXT," +
                "language TEXT," +
                "date TEXT," +
                "status INTEGER," +
                "comments TEXT," +
                "path TEXT," +
                "PRIMARY KEY(questionId, questionNumber))");
    }

    /**
     * Only creates the table when it is missing; an existing table keeps its columns and rows
     * whatever the two version numbers are.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Puts all eight fields, nulls included, so a replace through update writes a null field into
     * its column rather than keeping the stored value.
     */
    private ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("questionId", questionId);
        values.put("questionNumber", questionNumber);
        values.put("description", description);
        values.put("language", language);
        values.put("date", date);
        values.put("status", status);
        values.put("comments", comments);
        values.put("path", path);
        return values;
    }

    /**
     * False when the question is already stored.
     */
    public static boolean add(RecordFeedback record) {
        // insert returns -1 when the row can't be added, and a clash with a stored question's key
        // is one such case.
        return EntityDatabase.open(null).insert(TABLE_NAME, null, record.getValues()) != -1;
    }

    /**
     * Stores the question, adding its row the first time.
     */
    public static boolean update(RecordFeedback record) {
        // CONFLICT_REPLACE deletes the row holding the same key and then inserts this one, so
        // nothing of the old row survives.
        return EntityDatabase.open(null).insertWithOnConflict(TABLE_NAME, null, record.getValues(), SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    private static ArrayList<RecordFeedback> query(String selection, String[] selectionArgs) {
        ArrayList<RecordFeedback> records = new ArrayList<RecordFeedback>();
        // Ordering by questionNumber means rows stored as 3, 1, 2 come back as 1, 2, 3.
        Cursor c = EntityDatabase.open(null).query(TABLE_NAME, null, selection, selectionArgs, null, null, "questionNumber");
        try {
            while (c.moveToNext()) {
                RecordFeedback record = new RecordFeedback();
                record.questionId = c.getString(c.getColumnIndexOrThrow("questionId"));
                record.questionNumber = c.getInt(c.getColumnIndexOrThrow("questionNumber"));
                record.description = c.getString(c.getColumnIndexOrThrow("description"));
                record.language = c.getString(c.getColumnIndexOrThrow("language"));
                record.date = c.getString(c.getColumnIndexOrThrow("date"));
                record.status = c.getInt(c.getColumnIndexOrThrow("status"));
                record.comments = c.getString(c.getColumnIndexOrThrow("comments"));
                record.path = c.getString(c.getColumnIndexOrThrow("path"));
                records.add(record);
            }
        } finally {
            c.close();
        }
        return records;
    }

    /**
     * The task's questions in question order.
     */
    public static ArrayList<RecordFeedback> get(String questionId) {
        return query("questionId=?", new String[]{questionId});
    }

    /**
     * One question of the task, or null.
     */
    public static RecordFeedback get(String questionId, String questionNumber) {
        // questionNumber arrives as text, but the column has INTEGER affinity, so SQLite compares
        // "3" as the number 3 and the match works. The key allows at most one row.
        ArrayList<RecordFeedback> records = query("questionId=? and questionNumber=?", new String[]{questionId, questionNumber});
        return records.isEmpty() ? null : records.get(0);
    }

    public final int getQuestionNumber() {
        return questionNumber;
    }

    public final String getDescription() {
        return description;
    }

    public final String getDate() {
        return date;
    }

    public final int getStatus() {
        return status;
    }

    public final void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public final void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setComments(String comments) {
        this.comments = comments;
    }

    public final void setPath(String path) {
        this.path = path;
    }
}
