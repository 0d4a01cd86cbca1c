package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * The chat-head popups shown, one row per popup type and course, with how often each was shown
 * against its daily, weekly and overall caps.
 */
public class ChatheadData {

    public static final String TABLE_NAME = "ChatheadData";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "type TEXT," +
                "courseId TEXT," +
                "showCountDaily INTEGER," +
                "maxCountDaily INTEGER," +
                "showCountWeekly INTEGER," +
                "maxCountWeekly INTEGER," +
                "showCountOverall INTEGER," +
                "maxCountOverall INTEGER," +
                "popupData TEXT," +
                "PRIMARY KEY(type, courseId))");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Stores the popup's counts, adding its row the first time.
     */
    public static boolean update(SQLiteDatabase db, String type, String courseId, int showCountDaily, int maxCountDaily,
                                 int showCountWeekly, int maxCountWeekly, int showCountOverall, int maxCountOverall, String popupData) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("courseId", courseId);
        values.put("showCountDaily", showCountDaily);
        values.put("maxCountDaily", maxCountDaily);
        values.put("showCountWeekly", showCountWeekly);
        values.put("maxCountWeekly", maxCountWeekly);
        values.put("showCountOverall", showCountOverall);
        values.put("maxCountOverall", maxCountOverall);
        values.put("popupData", popupData);
        return EntityDatabase.open(db).insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * A new day: the daily counts of the popups of this type start again from 0.
     */
    public static void updateDailyCounters(SQLiteDatabase db, String type) {
        ContentValues values = new ContentValues();
        values.put("showCountDaily", 0);
        EntityDatabase.open(db).update(TABLE_NAME, values, "type=?", new String[]{type});
    }
}
