/*
 * Keeps lesson content text in the TacoContent table, one row per lesson number, course id and
 * organization. The course id is always derived from the organization: organizations that
 * CAAdvancedCourses reports as advanced map to their own course id, and all others use the default
 * course id from Defaults. update looks a row up with get, then either adds a new row or rewrites
 * the found row's content through updateRow. The JSON overload stores the whole JSON text under
 * the object's LessonNumber. get(int) lists every row for an organization's course, while onCreate
 * and onUpgrade define and migrate the schema.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TacoContent {
    public int lessonNumber;
    public int courseId;
    public int organization;
    public String content;

    /**
     * These names are shared by the selections, getValues and the CREATE and ALTER statements, so
     * renaming one changes all of them.
     */
    public static final String TABLE_NAME="TacoContent";
    public static final String COLUMN_ID="_id";
    public static final String COLUMN_NUMBER="lessonNumber";
    public static final String COLUMN_CONTENT="content";
    public static final String COLUMN_COURSE_ID="courseId";
    public static final String COLUMN_ORG="organization";

    public TacoContent() {

    }

    /**
     * Returns the first row matching the lesson number, the derived course id and the
     * organization. It returns null when nothing matches or when the query throws.
     */
    public static TacoContent get(int lessonNumber, int organization, SQLiteDatabase db) {
        CAApplication caApplication = CAApplication.getApplication();
        if (db == null) {
            DatabaseInterface databaseInterface = new DatabaseInterface(caApplication);
            db = databaseInterface.getWritableDatabase();
        }
        // The course id is computed the same way as in add, so a row written by add is found here.
        // For example, a non-advanced organization gets the Defaults course id, whatever its
        // number.
        String courseId = (CAAdvancedCourses.isAdvanceCourse(organization)? String.valueOf(CAAdvancedCourses.getCourseId(organization)) : String.valueOf(Defaults.getInstance(caApplication).courseId));
        String selection = COLUMN_NUMBER + "=? and " + COLUMN_COURSE_ID + "=? and " + COLUMN_ORG + "=?";
        String[] selectionArgs = { String.valueOf(lessonNumber), courseId, String.valueOf(organization) };
        Cursor cursor = null;
        TacoContent tacoContent = null;

        // The transaction wraps only the query call; the cursor is read after endTransaction has
        // already run.
        db.beginTransaction();
        try {
            cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }

        // The schema does not make these three columns unique, so if several rows match, only the
        // first one the cursor returns is used.
        if (cursor != null && cursor.moveToFirst()) {
            tacoContent = new TacoContent();
            tacoContent.setLessonNumber(cursor.getInt(cursor.getColumnIndex(COLUMN_NUMBER)));
            tacoContent.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
            tacoContent.setCourseId(cursor.getInt(cursor.getColumnIndex(COLUMN_COURSE_ID)));
            tacoContent.setOrganization(cursor.getInt(cursor.getColumnIndex(COLUMN_ORG)));
        }
        if (cursor != null) cursor.close();
        return tacoContent;
    }

    /**
     * insertOrThrow raises SQLException on failure instead of returning -1, and nothing on this
     * path catches it.
     */
    public static void insert(TacoContent tacoContent, SQLiteDatabase db) {
        if (db == null) {
            CAApplication caApplication = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(caApplication);
            db = databaseInterface.getWritableDatabase();
        }
        db.insertOrThrow(TABLE_NAME, null, tacoContent.getValues());
    }

    /**
     * Matches rows by the object's own lessonNumber, courseId and organization rather than
     * re-deriving the course id, so an object obtained from get updates the rows it came from.
     * Every matching row receives all four columns.
     */
    public static void updateRow(TacoContent tacoContent, SQLiteDatabase db) {

        if (db == null) {
            CAApplication caApplication = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(caApplication);
            db = databaseInterface.getWritableDatabase();
        }
        String selection = COLUMN_NUMBER + "=? and " + COLUMN_COURSE_ID + "=? and " + COLUMN_ORG + "=?";
        String[] selectionArgs = { String.valueOf(tacoContent.getLessonNumber()),
                String.valueOf(tacoContent.getCourseId()), String.valueOf(tacoContent.getOrganization()) };

        db.update(TABLE_NAME, tacoContent.getValues(), selection, selectionArgs);
    }

    /**
     * Derives the course id exactly as get does, so the inserted row is found by later lookups for
     * the same lesson and organization.
     */
    public static void add(int lessonNumber, String content, int organization, SQLiteDatabase db) {
        CAApplication caApplication = CAApplication.getApplication();
        int courseId = (CAAdvancedCourses.isAdvanceCourse(organization)? CAAdvancedCourses.getCourseId(organization) : Defaults.getInstance(caApplication).courseId);
        insert(new TacoContent(lessonNumber, content, courseId, organization), db);
    }

    /**
     * Read-then-write upsert: a missing row is inserted through add, otherwise only the content is
     * replaced. The lookup and the write are not wrapped in one transaction.
     */
    public static void update(int lessonNumber, String content, int organization, SQLiteDatabase db) {
        TacoContent tacoContent = get(lessonNumber, organization, db);
        if (tacoContent == null) {
            add(lessonNumber, content, organization, db);
        } else {
            tacoContent.setContent(content);
            updateRow(tacoContent, db);
        }
    }

    public final int getLessonNumber() {
        return lessonNumber;
    }

    public final void setLessonNumber(int lessonNumber) {
        this.lessonNumber = lessonNumber;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getOrganization() {
        return organization;
    }

    public void setOrganization(int organization) {
        this.organization = organization;
    }

    public static void onCreate(SQLiteDatabase db) {
        String tableCommentCreateQuery = "CREATE TABLE " + TABLE_NAME + "("+COLUMN_ID+" INTEGER PRIMARY KEY,"
                + COLUMN_NUMBER +" INTEGER,"
                + COLUMN_CONTENT +" TEXT,"
                + COLUMN_COURSE_ID + " INTEGER,"
                + COLUMN_ORG + " INTEGER"
                + ")";

        db.execSQL(tableCommentCreateQuery);

    }

    /**
     * From old versions 1 to 13 the table is created fresh, already including the organization
     * column. From 14 to 31 only the organization column is added, with default 0, so existing
     * rows count as organization 0; for example, upgrading from 20 runs just the ALTER. Failures
     * are swallowed, and any other oldVersion does nothing.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        switch(oldVersion){
            case 1 :
            case 2 :
            case 3 :
            case 4 :
            case 5:
            case 6 :
            case 7 :
            case 8 :
            case 9 :
            case 10:
            case 11:
            case 12:
            case 13:
                try {
                    onCreate(db);
                } catch (Throwable e) {
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
                break;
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
                try {
                    db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_ORG+" INTEGER DEFAULT 0");
                } catch (Throwable e) {
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
                break;
        }

    }



    public TacoContent(int number, String content, int courseId, int organization) {
        super();
        this.lessonNumber = number;
        this.content = content;
        this.courseId = courseId;
        this.organization = organization;
    }

    /**
     * Always opens its own writable database and returns an empty list when no row matches or the
     * query fails.
     */
    public static ArrayList<TacoContent> get(int organization) {
        ArrayList<TacoContent> list = new ArrayList<TacoContent>();
        CAApplication caApplication = CAApplication.getApplication();
        DatabaseInterface databaseInterface = new DatabaseInterface(caApplication);
        SQLiteDatabase db = databaseInterface.getWritableDatabase();
        String courseId = (CAAdvancedCourses.isAdvanceCourse(organization)? String.valueOf(CAAdvancedCourses.getCourseId(organization)) : String.valueOf(Defaults.getInstance(caApplication).courseId));
        String selection = COLUMN_COURSE_ID + "=? and " + COLUMN_ORG + "=?";
        String[] selectionArgs = { courseId, String.valueOf(organization) };
        Cursor cursor = null;

        db.beginTransaction();
        try {
            cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            db.endTransaction();
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {
                TacoContent tacoContent = new TacoContent();
                tacoContent.setLessonNumber(cursor.getInt(cursor.getColumnIndex(COLUMN_NUMBER)));
                tacoContent.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
                tacoContent.setCourseId(cursor.getInt(cursor.getColumnIndex(COLUMN_COURSE_ID)));
                tacoContent.setOrganization(cursor.getInt(cursor.getColumnIndex(COLUMN_ORG)));
                list.add(tacoContent);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return list;

    }

    /**
     * The stored content is the full JSON text, while the lesson number is taken from its
     * LessonNumber field. If that field is missing or not an integer, getInt throws JSONException
     * and nothing is stored.
     */
    public static void update(JSONObject tacoContent, int organization) {
        try {
            CAApplication caApplication = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(caApplication);
            SQLiteDatabase db = databaseInterface.getWritableDatabase();
            TacoContent.update(tacoContent.getInt("LessonNumber"), tacoContent.toString(), organization, db);
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * _id is left out, so SQLite assigns it on insert and an update leaves it unchanged.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();

        values.put(COLUMN_NUMBER, this.lessonNumber);
        values.put(COLUMN_CONTENT, this.content);
        values.put(COLUMN_COURSE_ID, this.courseId);
        values.put(COLUMN_ORG, this.organization);

        return values;
    }
}
