package com.SyleNex.database.entity;

import android.database.sqlite.SQLiteDatabase;

/**
 * DatabaseHandler creates and upgrades each entity's table through these. No code stores or reads
 * rows of AudioTest, so there is no table to create or upgrade.
 */
public class AudioTest {

    public static void onCreate(SQLiteDatabase db) {
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
