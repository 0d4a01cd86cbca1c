/*
 * Keeps slide performance lines in a SQLite table and writes them out as a CSV file under the
 * app's private files directory. onCreate makes the table. export reads createdAt and log from
 * each row in _id order and writes one line per row.
 */
package com.SyleNex.database.entity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Lesson slide performance lines, one row each, that UploadSlideLogToServer sends as a CSV file.
 */
public class SlidePerformanceLog {

    public static final String TABLE_NAME = "SlidePerformanceLog";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "_id INTEGER PRIMARY KEY," +
                "createdAt INTEGER," +
                "log TEXT)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Writes every row as "createdAt,log" to files/AppLogs/SlideLogs.csv, replacing the file.
     */
    public static void export(Context context) {
        // Opens its own handle through DatabaseInterface rather than going through
        // EntityDatabase.open, which is why it needs a Context.
        SQLiteDatabase db = new DatabaseInterface(context).getWritableDatabase();
        File directory = new File(context.getFilesDir(), "AppLogs");
        // The result is ignored. If the directory can't be made, the FileWriter below throws an
        // IOException, which is caught.
        directory.mkdirs();
        Cursor c = db.query(TABLE_NAME, new String[]{"createdAt", "log"}, null, null, null, null, "_id");
        try {
            // A FileWriter opened without append truncates an existing file. The rows stay in the
            // table after export.
            FileWriter writer = new FileWriter(new File(directory, "SlideLogs.csv"));
            try {
                while (c.moveToNext()) {
                    writer.write(c.getLong(0) + "," + c.getString(1) + "\n");
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            // The cursor is closed here even when opening or writing the file failed.
            c.close();
        }
    }
}
