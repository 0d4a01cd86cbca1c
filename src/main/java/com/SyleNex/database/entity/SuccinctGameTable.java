/*
 * Stores one row per level in the SuccinctGameTable SQLite table, holding a questions string and a
 * title string keyed by the level string in succId. saveSuccinctForLevel wraps its arguments in an
 * instance, turns it into ContentValues through getValues, and then inside a transaction either
 * updates the existing row or inserts a new one. getSUccinctForLevel reads that row back into a
 * JSONObject with the keys Level, Questions and Title. Both methods open a writable database from
 * the application when db is null. onCreate defines the schema, and onUpgrade creates the table
 * for databases coming from old versions 1 through 44.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccinctGameTable {
    public String succId;
    public String succQuestions;
    public String succTitle;

    public SuccinctGameTable() {}

    /**
     * Upserts by querying succId first: a found row has all three columns overwritten, otherwise a
     * row is inserted with CONFLICT_IGNORE, so a key clash makes insertWithOnConflict return -1
     * (the logged st) instead of throwing.
     */
    public static void saveSuccinctForLevel(String level, String ques, String title, SQLiteDatabase db) throws Exception {
        if (db == null) {
            CAApplication caApplication = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(caApplication);
            db = databaseInterface.getWritableDatabase();
        }
        try {
            db.beginTransactionNonExclusive();
            SuccinctGameTable succinctGameTable = new SuccinctGameTable(level, ques, title);
            ContentValues newRecord = succinctGameTable.getValues();
            String selection = "succId=?";
            String[] selectionArgs = { String.valueOf(level) };
            Cursor cursor = db.query("SuccinctGameTable", null, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.close();
                db.update("SuccinctGameTable", newRecord, selection, selectionArgs);
            } else {
                cursor.close();
                long st = db.insertWithOnConflict(
                        "SuccinctGameTable",
                        null,
                        newRecord,
                        SQLiteDatabase.CONFLICT_IGNORE);
                Log.d("SuccincGeneric", "long st is " + st);
            }
            // Reaching this marks the transaction for commit; a caught SQLException skips it, so
            // endTransaction rolls back, and any other exception propagates to the caller after
            // the finally block rolls back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Returns an empty JSONObject when no row matches or the query fails. Since succId is the
     * primary key, at most one row matches, so the loop body runs at most once. A null column
     * leaves its key absent, because JSONObject.put removes a key that is given null.
     */
    public static JSONObject getSUccinctForLevel(String level, SQLiteDatabase db) {
        JSONObject object = new JSONObject();
        if(db == null) {
            CAApplication caApplication = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(caApplication);
            db = databaseInterface.getWritableDatabase();
        }
        try {
            // The read runs inside an exclusive transaction, unlike the non-exclusive one taken in
            // saveSuccinctForLevel.
            db.beginTransaction();
            String[] allFields = null ;
            String condition = "succId=?" ;
            String[] conditionArgs= new String[]{level};
            Cursor cursor = db.query("SuccinctGameTable",allFields,condition,conditionArgs,null,null,null);
            if (cursor.moveToFirst()) {
                do {
                    try {
                        object.put("Level", cursor.getString(cursor.getColumnIndex("succId")));
                        object.put("Questions",cursor.getString(cursor.getColumnIndex("succQuestions")));
                        object.put("Title",cursor.getString(cursor.getColumnIndex("succTitle")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return  object;
    }
    public static void onCreate(SQLiteDatabase db) {

        // Declaring succId as TEXT PRIMARY KEY keeps level strings unique, and the
        // update-or-insert in saveSuccinctForLevel relies on that.
        String createTable = "CREATE TABLE " + "SuccinctGameTable" + "(" + "succId TEXT PRIMARY KEY," + "succQuestions TEXT,"
                + "succTitle TEXT" + ")";
        db.execSQL(createTable);
    }
    /**
     * Every oldVersion from 1 to 44 falls through to a single onCreate call. Any failure, such as
     * the table already existing, is swallowed and printed only in debug mode. Any other
     * oldVersion does nothing.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
                try {
                    onCreate(db);
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
                break;
        }
    }
    /**
     * The column names must match those created in onCreate; the same values serve both the update
     * and the insert path.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("succId", this.succId);
        values.put("succQuestions", this.succQuestions);
        values.put("succTitle", this.succTitle);
        return values;
    }
    public SuccinctGameTable(String succId, String succQuestions, String succTitle) {
        this.succId = succId;
        this.succQuestions = succQuestions;
        this.succTitle = succTitle;
    }

}
