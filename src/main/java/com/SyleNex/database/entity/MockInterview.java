/*
 * Keeps booked mock interview calls in a table keyed by callId and moves them between rows and
 * MockInterview objects. get builds an object from the stored row, and update writes one back,
 * replacing any row with the same callId. Both open the application's database themselves. The
 * getters and setters only read and set fields, so a caller fills an object with them before
 * update and reads it after get. onUpgrade only reruns the table creation.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A mock interview call the user booked, one row per call id. status is 1 once booked.
 */
public class MockInterview {

    public static final String TABLE_NAME = "MockInterview";

    /**
     * Primary key of the table; update replaces the stored call with the same id.
     */
    public String callId;
    public String timeStamp;
    public String date;
    public String time;
    public String duration;
    public String phoneNumber;
    public String language;
    /**
     * Stored as INTEGER; the other fields are all text.
     */
    public int status;

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "callId TEXT PRIMARY KEY," +
                "timeStamp TEXT," +
                "date TEXT," +
                "time TEXT," +
                "duration TEXT," +
                "phoneNumber TEXT," +
                "language TEXT," +
                "status INTEGER)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * The stored call, or null.
     */
    public static MockInterview get(String callId) {
        Cursor c = EntityDatabase.open(null).query(TABLE_NAME, null, "callId=?", new String[]{callId}, null, null, null);
        try {
            // An unknown callId gives null; the finally block still closes the cursor.
            if (!c.moveToFirst()) {
                return null;
            }
            MockInterview interview = new MockInterview();
            // callId is set from the argument rather than read from the row, since the query
            // matched on it.
            interview.callId = callId;
            interview.timeStamp = c.getString(c.getColumnIndexOrThrow("timeStamp"));
            interview.date = c.getString(c.getColumnIndexOrThrow("date"));
            interview.time = c.getString(c.getColumnIndexOrThrow("time"));
            interview.duration = c.getString(c.getColumnIndexOrThrow("duration"));
            interview.phoneNumber = c.getString(c.getColumnIndexOrThrow("phoneNumber"));
            interview.language = c.getString(c.getColumnIndexOrThrow("language"));
            interview.status = c.getInt(c.getColumnIndexOrThrow("status"));
            return interview;
        } finally {
            c.close();
        }
    }

    /**
     * Stores the call, adding its row the first time.
     */
    public static boolean update(MockInterview interview) {
        ContentValues values = new ContentValues();
        values.put("callId", interview.callId);
        values.put("timeStamp", interview.timeStamp);
        values.put("date", interview.date);
        values.put("time", interview.time);
        values.put("duration", interview.duration);
        values.put("phoneNumber", interview.phoneNumber);
        values.put("language", interview.language);
        values.put("status", interview.status);
        // CONFLICT_REPLACE writes all eight columns, so fields left null in the object become null
        // in the stored row. The result is false only when the insert gives -1.
        return EntityDatabase.open(null).insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public final String getTimeStamp() {
        return timeStamp;
    }

    public final String getLanguage() {
        return language;
    }

    /**
     * Changing the id makes the next update write a different row; the row of the old id stays.
     */
    public final void setCallId(String callId) {
        this.callId = callId;
    }

    public final void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final void setDuration(String duration) {
        this.duration = duration;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setStatus(int status) {
        this.status = status;
    }
}
