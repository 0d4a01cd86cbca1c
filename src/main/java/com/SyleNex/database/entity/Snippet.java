/*
 * Maps one row of the Snippets SQLite table to an object that can also be sent through an Android
 * Parcel and rendered as JSON. The static helpers create the table and query it by course,
 * advanced course, lesson number or position. Each query helper opens a writable database through
 * DatabaseInterface when passed null, then copies columns into fresh Snippet objects using the
 * same column-to-field mapping. Going the other way, getValues feeds add and update for writes.
 * writeToParcel and the Parcel constructor must keep one shared field order.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.tasks.DailyTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity class describing Snippets
 */
public class Snippet implements Parcelable {
    /**
     * Stored in the lessonNumber column, not in _id. equals and hashCode use this value alone.
     */
    public int id; // lesson number
    public int courseId; // Id of course
    public int advancedCourseId; // Id of advanced course
    public String title; // title
    public String desc;  // description
    public String smallImage;
    public String largeImage;
    /**
     * Ordering key for the list queries. getFirstIncompleteSnippet compares it against the current
     * day number, so it acts as a day index there.
     */
    public int position; // position
    public String type;
    /**
     * Persisted as text via toString(). getValues and writeToParcel call json.toString(), so this
     * must be non-null before either runs.
     */
    public JSONObject json;

    /*
        Static methods to help with snippets table
     */
    /**
     * Create the snippets table
     * @param db
     */
    public static void onCreate(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY is SQLite's rowid alias and is filled in on insert, since
        // getValues never supplies it. Nothing here makes lessonNumber, courseId and advCourseId
        // unique, so update checks for an existing row before inserting.
        String createSnippetsTable = "CREATE TABLE " + "Snippets" + "(" +
                "_id" + " INTEGER PRIMARY KEY," +
                "lessonNumber INTEGER," +
                "courseId INTEGER," +
                "advCourseId INTEGER," +
                "title TEXT," +
                "desc TEXT," +
                "smallImage TEXT," +
                "largeImage TEXT," +
                "position INTEGER," +
                "type TEXT," +
                "json TEXT)";
        db.execSQL(createSnippetsTable);
    }

    /**
     * Create the snippets table when upgrading from an older version
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every case from 1 to 31 falls through to onCreate, so upgrading from any of those
        // versions creates the table. An oldVersion of 32 or more does nothing. For example,
        // oldVersion 5 runs onCreate, while oldVersion 40 skips it.
        switch(oldVersion) {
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
            case 31: {
                try {
                    // If the table already exists, CREATE TABLE without IF NOT EXISTS throws. That
                    // error is swallowed here and printed only in debug mode.
                    onCreate(db);
                } catch (Throwable e) {
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Function to get column index from a cursor.
     * @param cursor Input cursor to fetch from
     * @param column Column to fetch
     * @return Column index
     */
    public static int columnIndexOf(Cursor cursor, String column) {
        // Cursor.getColumnIndex returns -1 when the column is not in the result set.
        return cursor.getColumnIndex(column);
    }

    /**
     * Get a snippet
     * @return
     * @throws JSONException
     */
    public static Snippet get(SQLiteDatabase db, int id, int courseId, int advCourseId) throws JSONException {

        // With no database supplied, a writable one is opened from the application context.
        if (db == null) {
            CAApplication application = CAApplication.getApplication();
            db = new DatabaseInterface(application).getWritableDatabase();
        }
        // Matches on the natural key of the row. The ints are turned into strings by concatenating
        // them with the empty literal, because query arguments must be strings.
        Cursor cursor = db.query("Snippets",
                null,
                "lessonNumber=? and courseId=? and advCourseId=?",
                new String[]{"" + id, "" + courseId, "" + advCourseId},
                null,
                null,
                null);

        Snippet snippet = null;
        try {

            // Only the first matching row is read. When there is no match the method returns null,
            // which update relies on to choose between insert and update.
            if (cursor.moveToFirst()) {
                snippet = new Snippet();
                //Common values
                snippet.id = cursor.getInt(columnIndexOf(cursor, "lessonNumber"));
                snippet.courseId = cursor.getInt(columnIndexOf(cursor, "courseId"));
                snippet.advancedCourseId = cursor.getInt(columnIndexOf(cursor, "advCourseId"));
                snippet.title = cursor.getString(columnIndexOf(cursor, "title"));
                snippet.desc = cursor.getString(columnIndexOf(cursor, "desc"));
                snippet.smallImage = cursor.getString(columnIndexOf(cursor, "smallImage"));
                snippet.largeImage = cursor.getString(columnIndexOf(cursor, "largeImage"));
                snippet.position = cursor.getInt(columnIndexOf(cursor, "position"));
                snippet.type = cursor.getString(columnIndexOf(cursor, "type"));
                // A malformed json column throws JSONException out of this method; the finally
                // block still closes the cursor first.
                snippet.json = new JSONObject(cursor.getString(columnIndexOf(cursor, "json")));
            }
        } finally {
            cursor.close();
        }

        return snippet;
    }

    /**
     * Position of the first snippet that is not completed and not before the current day, else 1
     */
    public static int getFirstIncompleteSnippet(SQLiteDatabase db, int courseId, int advCourseId) throws JSONException {
        CAApplication application = CAApplication.getApplication();
        if (db == null) {
            db = new DatabaseInterface(application).getWritableDatabase();
        }
        // Task completion state and the current day both come from DailyTask.
        DailyTask dailyTask = new DailyTask(application);
        Cursor cursor = db.query("Snippets",
                null,
                "courseId=? and advCourseId=?",
                new String[]{"" + courseId, "" + advCourseId},
                null,
                null,
                "position asc");

        int currentDay = dailyTask.getCurrentDay();
        boolean flag = false;

        try {
            // Rows come in ascending position order, so the first row that passes the test is the
            // lowest qualifying position.
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(columnIndexOf(cursor, "lessonNumber"));
                int position = cursor.getInt(columnIndexOf(cursor, "position"));
                Log.d("DEpplinkHandle", currentDay+ " snipId " + id + ":" + position);
                // A lesson counts as completed when the task keyed "LC-" plus its lesson number is
                // done.
                flag = dailyTask.isTaskCompleted("LC-"+id);
                // Positions are checked against the day. For example, with currentDay 3 and
                // positions 1 to 4 where only position 3 is completed, position 1 and 2 fail the
                // day test, 3 is completed, and 4 is returned.
                if(!flag && position >= currentDay){
                    return position;
                }
            }

        }finally {
            cursor.close();
        }

        // Returned when the course has no rows, or when every row is either completed or before
        // the current day.
        return 1;
    }

    /**
     * Counts the rows of a course whose position lies in the inclusive range from position to day.
     * For example, position 2 and day 5 count rows at positions 2, 3, 4 and 5. If position is
     * greater than day, the result is 0.
     */
    public static int getSnippetsCountForPosition(SQLiteDatabase db, int courseId, int advCourseId, int position, int day) throws JSONException {

        if(db == null){
            CAApplication application = CAApplication.getApplication();
            db = new DatabaseInterface(application).getWritableDatabase();
        }
        ArrayList<Integer> list = new ArrayList<>();
        Cursor cursor = db.query("Snippets",
                null,
                "courseId=? and advCourseId=? and position>=? and position<=?",
                new String[]{"" + courseId, "" + advCourseId, ""+ position, ""+ day},
                null,
                null,
                null);

        int res = 0;
        // On an empty result moveToFirst is false and res stays 0. Otherwise getCount gives the
        // full row count regardless of where the cursor sits.
        if(cursor.moveToFirst()){
            res = cursor.getCount();
        }
        cursor.close();

        return res;
    }

    /**
     * Get list of snippets in the database
     * @return
     * @throws JSONException
     */
    public static ArrayList<Snippet> list(SQLiteDatabase db, int courseId, int advCourseId) throws JSONException {

        Log.d("Snippetsss", "Inside liststst " + courseId + ";"+ advCourseId);

        if(db == null){
            CAApplication application = CAApplication.getApplication();
            db = new DatabaseInterface(application).getWritableDatabase();
        }
        ArrayList<Snippet> list = new ArrayList<>();
        Cursor cursor = null;
        // The transaction wraps only the query call, and rows are read after it ends. If the query
        // throws, the error is logged only in debug mode, cursor stays null, and an empty list is
        // returned.
        db.beginTransaction();
        try {
            cursor = db.query("Snippets",
                    null,
                    "courseId=? and advCourseId=?",
                    new String[]{"" + courseId, "" + advCourseId},
                    null,
                    null,
                    "position asc");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        finally {
            db.endTransaction();
        }

        // Any failure while reading a row, such as bad JSON, stops the loop. The snippets already
        // added are still returned.
        try {
            while(cursor != null && cursor.moveToNext()) {
                Snippet snippet = new Snippet();
                //Common values
                snippet.id = cursor.getInt(columnIndexOf(cursor, "lessonNumber"));
                snippet.courseId = cursor.getInt(columnIndexOf(cursor, "courseId"));
                snippet.advancedCourseId = cursor.getInt(columnIndexOf(cursor, "advCourseId"));
                snippet.title = cursor.getString(columnIndexOf(cursor, "title"));
                snippet.desc = cursor.getString(columnIndexOf(cursor, "desc"));
                snippet.smallImage = cursor.getString(columnIndexOf(cursor, "smallImage"));
                snippet.largeImage = cursor.getString(columnIndexOf(cursor, "largeImage"));
                snippet.position = cursor.getInt(columnIndexOf(cursor, "position"));
                snippet.type = cursor.getString(columnIndexOf(cursor, "type"));
                snippet.json = new JSONObject(cursor.getString(columnIndexOf(cursor, "json")));

                list.add(snippet);
            }
        } catch(Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Get list of snippets in the database after a position
     * @param db
     * @param courseId
     * @param advCourseId
     * @param position
     * @param count > 0 ? then limit is count else limit is not defined
     * @return
     * @throws JSONException
     */
    public static ArrayList<Snippet> getSnippetsListAfterPosition(SQLiteDatabase db, int courseId, int advCourseId, int position, int count) throws JSONException {

        if(db == null){
            CAApplication application = CAApplication.getApplication();
            db = new DatabaseInterface(application).getWritableDatabase();
        }
        ArrayList<Snippet> list = new ArrayList<>();
        Cursor cursor = db.query("Snippets",
                null,
                "courseId=? and advCourseId=? and position>=?",
                new String[]{"" + courseId, "" + advCourseId, ""+ position},
                null,
                null,
                "position asc");

        int dataFetched = 0;
        try {
            while(cursor.moveToNext()) {
                // Since && binds tighter than ||, a positive count keeps only the first count
                // rows, while zero or a negative count keeps all of them. For example, with count
                // 3 and rows at positions 5 to 10, only positions 5, 6 and 7 are returned. The
                // loop still walks the remaining rows without adding them.
                if( count > 0 && dataFetched < count || count <= 0){
                    Snippet snippet = new Snippet();
                    //Common values
                    snippet.id = cursor.getInt(columnIndexOf(cursor, "lessonNumber"));
                    snippet.courseId = cursor.getInt(columnIndexOf(cursor, "courseId"));
                    snippet.advancedCourseId = cursor.getInt(columnIndexOf(cursor, "advCourseId"));
                    snippet.title = cursor.getString(columnIndexOf(cursor, "title"));
                    snippet.desc = cursor.getString(columnIndexOf(cursor, "desc"));
                    snippet.smallImage = cursor.getString(columnIndexOf(cursor, "smallImage"));
                    snippet.largeImage = cursor.getString(columnIndexOf(cursor, "largeImage"));
                    snippet.position = cursor.getInt(columnIndexOf(cursor, "position"));
                    snippet.type = cursor.getString(columnIndexOf(cursor, "type"));
                    snippet.json = new JSONObject(cursor.getString(columnIndexOf(cursor, "json")));

                    list.add(snippet);
                    dataFetched++;
                }

            }
        } catch(Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Returns one Snippet, never null. With no matching row it is a blank object with id 0 and a
     * null json.
     */
    public static Snippet getSnippetsListForPosition(SQLiteDatabase db, int courseId, int advCourseId, int position) throws JSONException {
        if(db == null){
            CAApplication application = CAApplication.getApplication();
            db = new DatabaseInterface(application).getWritableDatabase();
        }
        Snippet snippet = new Snippet();
        Cursor cursor = db.query("Snippets",
                null,
                "courseId=? and advCourseId=? and position=?",
                new String[]{"" + courseId, "" + advCourseId, ""+ position},
                null,
                null,
                "lessonNumber asc");

        try {
            // Each matching row overwrites the same object. Rows are ordered by lessonNumber
            // ascending, so the result holds the row with the highest lessonNumber at that
            // position.
            while(cursor.moveToNext()) {
                    //Common values
                    snippet.id = cursor.getInt(columnIndexOf(cursor, "lessonNumber"));
                    snippet.courseId = cursor.getInt(columnIndexOf(cursor, "courseId"));
                    snippet.advancedCourseId = cursor.getInt(columnIndexOf(cursor, "advCourseId"));
                    snippet.title = cursor.getString(columnIndexOf(cursor, "title"));
                    snippet.desc = cursor.getString(columnIndexOf(cursor, "desc"));
                    snippet.smallImage = cursor.getString(columnIndexOf(cursor, "smallImage"));
                    snippet.largeImage = cursor.getString(columnIndexOf(cursor, "largeImage"));
                    snippet.position = cursor.getInt(columnIndexOf(cursor, "position"));
                    snippet.type = cursor.getString(columnIndexOf(cursor, "type"));
                    snippet.json = new JSONObject(cursor.getString(columnIndexOf(cursor, "json")));

            }
        } catch(Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            cursor.close();
        }

        return snippet;
    }


    /**
     * Create a new row in the database
     */
    public long add(SQLiteDatabase db) {

        if (db == null) {
            CAApplication application = CAApplication.getApplication();
            db = new DatabaseInterface(application).getWritableDatabase();
        }
        // insertOrThrow raises SQLException on failure instead of returning -1. On success it
        // returns the rowid SQLite assigned to _id.
        return db.insertOrThrow("Snippets", null, getValues());
    }

    public long update(SQLiteDatabase db) throws JSONException {

        if (db == null) {
            CAApplication application = CAApplication.getApplication();
            db = new DatabaseInterface(application).getWritableDatabase();
        }
        // Acts as an insert-or-update on the natural key. It returns the new rowid when inserting,
        // or the number of rows changed when updating, so the two return values mean different
        // things. The lookup itself throws JSONException if the stored json is malformed.
        if (get(db, id, courseId, advancedCourseId) == null) {
            return add(db);
        } else {
            return db.update("Snippets",
                    getValues(),
                    "lessonNumber=? and courseId=? and advCourseId=?",
                    new String[]{"" + id, "" + courseId, "" + advancedCourseId});
        }
    }

    /**
     * Some keys differ from the column names: id instead of lessonNumber, and advancedCourseId
     * instead of advCourseId. The json field is nested as an object, not as a string. On Android,
     * putting a null value removes the key, so null string fields are left out.
     */
    public JSONObject getJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("courseId", courseId);
            jsonObject.put("advancedCourseId", advancedCourseId);
            jsonObject.put("title", title);
            jsonObject.put("desc", desc);
            jsonObject.put("smallImage", smallImage);
            jsonObject.put("largeImage", largeImage);
            jsonObject.put("position", position);
            jsonObject.put("type", type);
            jsonObject.put("json", json);

            return jsonObject;
        } catch (JSONException e) {
            // put only throws here for non-finite numbers, and all numeric fields are ints. The
            // checked exception is rethrown unchecked so callers such as toString need no handler.
            throw new RuntimeException(e);
        }
    }

    /**
     * Keys match the table's column names. _id is left out so SQLite assigns it on insert.
     */
    public ContentValues getValues(){
        ContentValues contentValues = new ContentValues();
        contentValues.put("lessonNumber", id);
        contentValues.put("courseId", courseId);
        contentValues.put("advCourseId", advancedCourseId);
        contentValues.put("title", title);
        contentValues.put("desc", desc);
        contentValues.put("smallImage", smallImage);
        contentValues.put("largeImage", largeImage);
        contentValues.put("position", position);
        contentValues.put("type", type);
        contentValues.put("json", json.toString());

        return contentValues;
    }
    @Override
    public boolean equals(Object lhs) {
        // Only lessonNumber is compared, so snippets from different courses with the same lesson
        // number are equal. Anything that is not a Snippet falls back to Object identity.
        if(lhs instanceof Snippet) {
            return lhs == this || ((Snippet) lhs).id == id;
        } else {
            return super.equals(lhs);
        }
    }
    @Override
    public int hashCode() {
        // Consistent with equals, because both depend only on id.
        return id;
    }
    @Override
    public String toString() {
        return getJSON().toString();
    }

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Snippet(Parcel) exactly. Reordering one
        // side corrupts every field after the change.
        dest.writeInt(id);
        dest.writeInt(courseId);
        dest.writeInt(advancedCourseId);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(smallImage);
        dest.writeString(largeImage);
        dest.writeInt(position);
        dest.writeString(type);
        dest.writeString(json.toString());
    }

    public Snippet(Parcel in) {
        this.id = in.readInt();
        this.courseId = in.readInt();
        this.advancedCourseId = in.readInt();
        this.title = in.readString();
        this.desc = in.readString();
        this.smallImage = in.readString();
        this.largeImage = in.readString();
        this.position = in.readInt();
        this.type = in.readString();
        try{
            // The JSON travels as a string and is parsed again. A parse failure becomes a
            // RuntimeException because a constructor called from CREATOR cannot throw checked
            // exceptions.
            this.json = new JSONObject(in.readString());
        }catch (JSONException e){
            throw new RuntimeException(e);
        }
    }
    /**
     * Leaves every field at its default (0 or null). Callers fill the fields before using
     * getValues or writeToParcel.
     */
    public Snippet(){

    }

    /**
     * Android looks up this static field by name to rebuild Snippets from a Parcel. newArray
     * supplies typed arrays when unparcelling lists.
     */
    public static final Parcelable.Creator<Snippet> CREATOR = new Parcelable.Creator<Snippet>() {
        @Override
        public Snippet createFromParcel(Parcel in) {
            return new Snippet(in);
        }

        @Override
        public Snippet[] newArray(int size) {
            return new Snippet[size];
        }
    };
}
