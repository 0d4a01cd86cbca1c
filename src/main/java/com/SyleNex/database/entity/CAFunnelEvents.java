/*
 * Appends funnel events to CAFunnelEvents through add and empties the table through
 * resetFunnelEvents. Both run on the database that EntityDatabase.open returns for the given db.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Onboarding funnel events and user properties (CAAnalyticsUtility), kept until they are sent.
 */
public class CAFunnelEvents {

    public static final String TABLE_NAME = "CAFunnelEvents";

    public static void onCreate(SQLiteDatabase db) {
        // _id as INTEGER PRIMARY KEY is the rowid, so each add gets the next id without setting
        // it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "_id INTEGER PRIMARY KEY," +
                "category TEXT," +
                "action TEXT," +
                "label TEXT," +
                "syncStatus TEXT)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public static long add(SQLiteDatabase db, String category, String action, String label, String syncStatus) {
        db = EntityDatabase.open(db);
        ContentValues values = new ContentValues();
        values.put("category", category);
        values.put("action", action);
        values.put("label", label);
        values.put("syncStatus", syncStatus);
        // Returns the new rowid, or -1 when the insert fails.
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * Drops every stored event, for a funnel that starts over.
     */
    public static void resetFunnelEvents(SQLiteDatabase db) {
        db = EntityDatabase.open(db);
        db.delete(TABLE_NAME, null, null);
    }
}
