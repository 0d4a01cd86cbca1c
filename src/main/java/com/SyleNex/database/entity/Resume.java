/*
 * Keeps resumes sent for review in one SQLite table keyed by resume id and maps its rows to Resume
 * objects. add and update both write the whole object through getValues, while get and getAll read
 * through query, which turns each cursor row into a new Resume. Reads and writes go to the
 * database returned by EntityDatabase.open(null), which needs the table that onCreate makes.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * A resume the user sent for review, one row per resume id. status is 1 when submitted and 2
 * when reviewed; comments then holds the reviewer's comments as JSON.
 */
public class Resume {

    public static final String TABLE_NAME = "Resume";

    public String resumeId;
    public String timeStamp;
    public int totalPages;
    public String date;
    public String language;
    public int status;
    public String comments;

    /**
     * resumeId alone is the key, so a resume has at most one row: a second add of the same id
     * fails and a second update replaces it.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "resumeId TEXT PRIMARY KEY," +
                "timeStamp TEXT," +
                "totalPages INTEGER," +
                "date TEXT," +
                "language TEXT," +
                "status INTEGER," +
                "comments TEXT)");
    }

    /**
     * Creates the table only when it is missing; an existing table keeps its columns and rows
     * whatever the versions are.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * All seven fields go into the row, so update overwrites the stored comments with whatever
     * this object holds, null included.
     */
    private ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("resumeId", resumeId);
        values.put("timeStamp", timeStamp);
        values.put("totalPages", totalPages);
        values.put("date", date);
        values.put("language", language);
        values.put("status", status);
        values.put("comments", comments);
        return values;
    }

    /**
     * False when the resume is already stored.
     */
    public static boolean add(Resume resume) {
        return EntityDatabase.open(null).insert(TABLE_NAME, null, resume.getValues()) != -1;
    }

    /**
     * Stores the resume, adding its row the first time.
     */
    public static boolean update(Resume resume) {
        // Replace deletes the row with the same resumeId before inserting. Any field not set on
        // this object is stored as its Java default, which is null or 0.
        return EntityDatabase.open(null).insertWithOnConflict(TABLE_NAME, null, resume.getValues(), SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    private static ArrayList<Resume> query(String selection, String[] selectionArgs) {
        ArrayList<Resume> resumes = new ArrayList<Resume>();
        // No sort order is passed, so getAll returns rows in whatever order SQLite scans them.
        Cursor c = EntityDatabase.open(null).query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                Resume resume = new Resume();
                resume.resumeId = c.getString(c.getColumnIndexOrThrow("resumeId"));
                resume.timeStamp = c.getString(c.getColumnIndexOrThrow("timeStamp"));
                resume.totalPages = c.getInt(c.getColumnIndexOrThrow("totalPages"));
                resume.date = c.getString(c.getColumnIndexOrThrow("date"));
                resume.language = c.getString(c.getColumnIndexOrThrow("language"));
                resume.status = c.getInt(c.getColumnIndexOrThrow("status"));
                resume.comments = c.getString(c.getColumnIndexOrThrow("comments"));
                resumes.add(resume);
            }
        } finally {
            c.close();
        }
        return resumes;
    }

    /**
     * The stored resume, or null.
     */
    public static Resume get(String resumeId) {
        // resumeId is the primary key, so the list holds zero or one resume.
        ArrayList<Resume> resumes = query("resumeId=?", new String[]{resumeId});
        return resumes.isEmpty() ? null : resumes.get(0);
    }

    public static ArrayList<Resume> getAll() {
        return query(null, null);
    }

    public final int getStatus() {
        return status;
    }

    public final String getComments() {
        return comments;
    }

    public final int getTotalPages() {
        return totalPages;
    }

    public final void setResumeId(String resumeId) {
        this.resumeId = resumeId;
    }

    public final void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public final void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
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

    public final void setComments(String comments) {
        this.comments = comments;
    }
}
