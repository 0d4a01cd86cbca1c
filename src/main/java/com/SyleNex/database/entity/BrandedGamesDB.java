/*
 * Keeps a daily and a weekly show count for each branded game id in BrandedGames.
 * getAllBrandedGamed loads every row into BrandedGamesDB objects, and update writes the two counts
 * of one game back by its id.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * How often each branded game was shown today and this week; the ad frequency resets set the
 * counts back to 0.
 */
public class BrandedGamesDB {

    public static final String TABLE_NAME = "BrandedGames";

    public String id;
    public int localDaily;
    public int localWeekly;

    public static void onCreate(SQLiteDatabase db) {
        // The DEFAULT 0 counts let a row be inserted with just its id and start from zero.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "id TEXT PRIMARY KEY," +
                "localDaily INTEGER DEFAULT 0," +
                "localWeekly INTEGER DEFAULT 0)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public static ArrayList<BrandedGamesDB> getAllBrandedGamed(SQLiteDatabase db) {
        ArrayList<BrandedGamesDB> games = new ArrayList<BrandedGamesDB>();
        Cursor c = EntityDatabase.open(db).query(TABLE_NAME, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                BrandedGamesDB game = new BrandedGamesDB();
                game.id = c.getString(c.getColumnIndexOrThrow("id"));
                game.localDaily = c.getInt(c.getColumnIndexOrThrow("localDaily"));
                game.localWeekly = c.getInt(c.getColumnIndexOrThrow("localWeekly"));
                games.add(game);
            }
        } finally {
            c.close();
        }
        return games;
    }

    /**
     * Only rewrites an existing row and never inserts; it returns true when a row with game.id was
     * changed and false when there is none.
     */
    public static boolean update(SQLiteDatabase db, BrandedGamesDB game) {
        ContentValues values = new ContentValues();
        values.put("localDaily", game.localDaily);
        values.put("localWeekly", game.localWeekly);
        return EntityDatabase.open(db).update(TABLE_NAME, values, "id=?", new String[]{game.id}) > 0;
    }
}
