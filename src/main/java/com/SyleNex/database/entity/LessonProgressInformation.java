/*
 * Records lesson completions as rows of the lessonProgressInformation table, each holding a lesson
 * number, a completion timestamp, a score and a native language id. Every static method takes a
 * SQLiteDatabase and opens a writable one through DatabaseInterface when given null. The add
 * overload with field values calls get first, so through that path at most one row is written for
 * each lesson number and completion date. getDetailed only writes rows to the debug log, and
 * onCreate and onUpgrade build the table.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

public class LessonProgressInformation {

    public int lessonNum;
    public long completedDate;
    public int completedScore;
    public int nativeLanguageId;

    public LessonProgressInformation() {
    }

    public LessonProgressInformation(int lessonNum, long completedDate, int completedScore, int nativeLanguageId) {
        this.lessonNum = lessonNum;
        this.completedDate = completedDate;
        this.completedScore = completedScore;
        this.nativeLanguageId = nativeLanguageId;
    }

    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("lessonNum", lessonNum);
        values.put("completedDate", completedDate);
        values.put("completedScore", completedScore);
        values.put("nativeLanguageId", nativeLanguageId);
        return values;
    }
    /**
     * Returns false when a row with the same lessonNum and completedDate already exists, even if
     * its score or nativeLanguageId differ; otherwise returns whether the insert succeeded.
     */
    public static final boolean add(SQLiteDatabase database, int lessonNum, long completedDate, int completedScore, int nativeLanguageId) {
        if(database == null) {
            Context context = CAApplication.getApplication();
            DatabaseInterface databaseHelper = new DatabaseInterface(context);
            database = databaseHelper.getWritableDatabase();
        }
        LessonProgressInformation info = get(database, lessonNum, completedDate);
        if(info == null) {
            LessonProgressInformation lessonInfo = new LessonProgressInformation(lessonNum, completedDate, completedScore, nativeLanguageId);
            return add(database, lessonInfo);
        }
        return false;
    }

    public static final boolean add(SQLiteDatabase database, LessonProgressInformation lessonInfo) {
        if(database == null) {
            Context context = CAApplication.getApplication();
            DatabaseInterface databaseHelper = new DatabaseInterface(context);
            database = databaseHelper.getWritableDatabase();
        }

        // SQLiteDatabase.insert returns -1 instead of throwing when the insert fails, which
        // becomes false here; this overload does no duplicate check.
        return database.insert("lessonProgressInformation", null, lessonInfo.getValues()) != -1;
    }

    public static final LessonProgressInformation get(SQLiteDatabase database, int lessonNum, long completedDate) {
        if(database == null) {
            Context context = CAApplication.getApplication();
            DatabaseInterface databaseHelper = new DatabaseInterface(context);
            database = databaseHelper.getWritableDatabase();
        }

        LessonProgressInformation lessonInfo = null;

        Cursor cursor = database.query("lessonProgressInformation", null, "lessonNum=? and completedDate=?", new String[]{String.valueOf(lessonNum), String.valueOf(completedDate)}, null, null, null);
        try {
            if(cursor.moveToFirst()) {
                // lessonNum comes from the argument, which the WHERE clause makes equal to the
                // row's value; only the first matching row is read.
                lessonInfo = new LessonProgressInformation(lessonNum, cursor.getLong(cursor.getColumnIndex("completedDate")), cursor.getInt(cursor.getColumnIndex("completedScore")), cursor.getInt(cursor.getColumnIndex("nativeLanguageId")));
            }
        } finally {
            cursor.close();
        }
        return lessonInfo;
    }

    // Logs every stored row for the given native language
    public static void getDetailed(SQLiteDatabase database, int nativeLanguageId) {
        if(database == null) {
            Context context = CAApplication.getApplication();
            DatabaseInterface databaseHelper = new DatabaseInterface(context);
            database = databaseHelper.getWritableDatabase();
        }
        try {

            String[] agrs = {String.valueOf(nativeLanguageId)};
            Cursor cursor1 = null;
            database.beginTransaction();
            try {

                // The leading true requests DISTINCT rows. The transaction ends before the cursor
                // is read; if the query throws, cursor1 stays null and the transaction ends
                // without being marked successful.
                cursor1 = database.query(true, "lessonProgressInformation", null, "nativeLanguageId=? ", agrs, null, null, null, null);
                database.setTransactionSuccessful();
            } catch (Exception e){
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }finally {
                database.endTransaction();
            }

            if(cursor1 != null) {
                if (cursor1.moveToFirst()) {
                    do {
                        int lessonNum = cursor1.getInt(cursor1.getColumnIndex("lessonNum"));
                        long completedDate = cursor1.getLong(cursor1.getColumnIndex("completedDate"));
                        int completedScore = cursor1.getInt(cursor1.getColumnIndex("completedScore"));
                        int unitId = cursor1.getInt(cursor1.getColumnIndex("nativeLanguageId"));

                        String valueDes = "DEtail Table val  " + lessonNum + " ; " + completedDate + " ; " + completedScore + " ; " + unitId;

                        // Each row goes to the debug log under the tag AggregateUpdate; the last
                        // value is the row's nativeLanguageId.
                        Log.d("AggregateUpdate", valueDes);
                    } while (cursor1.moveToNext());
                }
                cursor1.close();
            }
        } catch (Exception e){
            // Unlike the inner catch, this prints the trace whether or not debug mode is on.
            e.printStackTrace();
        }
    }

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE lessonProgressInformation("
                + "_id INTEGER PRIMARY KEY,"
                + "lessonNum INTEGER,"
                + "completedDate LONG,"
                + "completedScore INTEGER,"
                + "nativeLanguageId INTEGER"
                + ")");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Versions 1 to 36 all run onCreate; if the table already exists, CREATE TABLE throws and
        // the error is caught, printed only in debug mode. Versions above 36 match no case and are
        // left unchanged.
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
                try {
                    onCreate(database);
                } catch (Throwable t) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    }
                }
        }
    }

}
