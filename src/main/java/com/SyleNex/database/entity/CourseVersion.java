package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The version of a downloaded list (premium courses, teachers, ...) last stored, one row per list
 * name; -1 makes the next check download the list again.
 */
public class CourseVersion {

    public static final String TABLE_NAME = "CourseVersion";

    public String name;
    public int version;

    public CourseVersion(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(name TEXT PRIMARY KEY, version INTEGER)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * The stored version of the list, or null when none is stored.
     */
    public static CourseVersion get(String name) {
        SQLiteDatabase db = EntityDatabase.open(null);
        Cursor c = db.query(TABLE_NAME, null, "name=?", new String[]{name}, null, null, null);
        try {
            if (c.moveToFirst()) {
                return new CourseVersion(name, c.getInt(c.getColumnIndexOrThrow("version")));
            }
            return null;
        } finally {
            c.close();
        }
    }

    public static void update(CourseVersion courseVersion) {
        SQLiteDatabase db = EntityDatabase.open(null);
        ContentValues values = new ContentValues();
        values.put("name", courseVersion.name);
        values.put("version", courseVersion.version);
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
