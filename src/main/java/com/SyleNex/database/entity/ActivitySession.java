/*
 * Keeps user session records in the ActivitySession table, each with a sync state. A session
 * object turns into ContentValues for addSession and updateSession. getSessionsToBeSynced reads
 * the rows still marked NOT_SYNCED back into objects, oldest createdAt first, and deleteSession
 * drops one row by its _id. addSession, updateSession, deleteSession and getSessionsToBeSynced
 * each open the database through a new DatabaseInterface on the application context.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves user session information locally
 */
public class ActivitySession {

    public static final String TABLE_NAME = "ActivitySession";
    /**
     * _id is an INTEGER PRIMARY KEY, so SQLite assigns it as the rowid on insert; getContentValues
     * leaves it out for that reason.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SESSION_ID = "sessionId";
    public static final String COLUMN_APP_START = "appStart";
    public static final String COLUMN_APP_CLOSE = "appClose";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_CREATED_AT = "createdAt";
    public static final String COLUMN_SYNC_STATUS = "syncStatus";
    public static final String COLUMN_SYNC_ACTIVITY_TYPE = "activityType";
    public static final String COLUMN_SYNC_ACTIVITY_ID = "activityId";
    public static final String COLUMN_SYNC_ORG = "org";


    /**
     * Filled only when a row is read by getSessionsToBeSynced. A session built in code keeps 0,
     * which matches no row in updateSession, since SQLite assigns rowids starting at 1.
     */
    public int mId;

    public long mSessionId;
    public String mAppStartTime;
    public String mAppCloseTime;
    public long mSessionDuration;
    public String mCreatedAt;
    /**
     * Stored as the constant's name and restored with valueOf, so renaming a constant makes stored
     * rows with the old name fail to load.
     */
    public SYNC_STATUS mSyncStatus;
    public String activityType;
    public String activityId;
    public String org;

    /**
     * LONG is not an SQLite type name, so those columns take NUMERIC affinity: numeric text put
     * there is stored as a number and can be read back with getString or getLong.
     */
    public static void onCreate(SQLiteDatabase database) {
        // activity Session
        database.execSQL("CREATE TABLE " + TABLE_NAME + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY," +
                COLUMN_SESSION_ID + " LONG," +
                COLUMN_APP_START + " LONG," +
                COLUMN_APP_CLOSE + " LONG," +
                COLUMN_DURATION + " LONG," +
                COLUMN_CREATED_AT + " LONG," +
                COLUMN_SYNC_ACTIVITY_TYPE + " TEXT," +
                COLUMN_SYNC_ACTIVITY_ID + " TEXT," +
                COLUMN_SYNC_ORG + " TEXT," +
                COLUMN_SYNC_STATUS + " TEXT)");
    }

    /**
     * Creates the table for any database older than version 107. No exception is caught, so a
     * failing CREATE reaches the caller.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 107) {
            onCreate(database);
        }
    }

    /**
     * mSyncStatus must be set, because a null status throws NullPointerException at toString. mId
     * is left out, so insert lets SQLite choose _id and update never changes a row's key.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SESSION_ID, mSessionId);
        values.put(COLUMN_APP_START, mAppStartTime);
        values.put(COLUMN_APP_CLOSE, mAppCloseTime);
        values.put(COLUMN_DURATION, mSessionDuration);
        values.put(COLUMN_CREATED_AT, mCreatedAt);
        values.put(COLUMN_SYNC_STATUS, mSyncStatus.toString());
        values.put(COLUMN_SYNC_ACTIVITY_TYPE, activityType);
        values.put(COLUMN_SYNC_ACTIVITY_ID, activityId);
        values.put(COLUMN_SYNC_ORG, org);
        return values;
    }

    /**
     * Builds a JSON rendering of every field, with the created time under the key createAt; if a
     * put throws, the default Object form is returned instead.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", mId);
            json.put("sessionId", mSessionId);
            json.put("appStartTime", mAppStartTime);
            json.put("appCloseTime", mAppCloseTime);
            json.put("sessionDuration", mSessionDuration);
            json.put("createAt", mCreatedAt);
            json.put("syncStatus", mSyncStatus);
            json.put("activityType" , activityType);
            json.put("activityId" , activityId);
            json.put("org" , org);
            return json.toString();
        } catch (JSONException exp) {

        }
        return super.toString();
    }

    /**
     * Returns all sessions that are yet to be synced to server
     */
    public static ArrayList<ActivitySession> getSessionsToBeSynced() {
        ArrayList<ActivitySession> activitySessions = new ArrayList<>();
        try {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(application);
            SQLiteDatabase database = databaseInterface.getReadableDatabase();
            String whereClause = COLUMN_SYNC_STATUS + "=?";
            String[] whereArgs = {SYNC_STATUS.NOT_SYNCED.toString()};
            Cursor cursor = null;
            // Only the query runs inside the transaction; the cursor is read after endTransaction.
            database.beginTransaction();
            try {
                cursor = database.query(TABLE_NAME, null, whereClause, whereArgs, null, null, COLUMN_CREATED_AT + " ASC");
                database.setTransactionSuccessful();
            } catch (Exception exp) {
                if (CAUtility.isDebugModeOn) {
                    exp.printStackTrace();
                }
            } finally {
                database.endTransaction();
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ActivitySession activitySession = new ActivitySession();
                        activitySession.mId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                        activitySession.mSessionId = cursor.getLong(cursor.getColumnIndex(COLUMN_SESSION_ID));
                        activitySession.mAppStartTime = cursor.getString(cursor.getColumnIndex(COLUMN_APP_START));
                        activitySession.mAppCloseTime = cursor.getString(cursor.getColumnIndex(COLUMN_APP_CLOSE));
                        activitySession.mSessionDuration = cursor.getLong(cursor.getColumnIndex(COLUMN_DURATION));
                        activitySession.mCreatedAt = cursor.getString(cursor.getColumnIndex(COLUMN_CREATED_AT));
                        // valueOf throws for a NULL or unrecognised status text, and the outer
                        // catch then returns the sessions read before that row.
                        activitySession.mSyncStatus = ActivitySession.SYNC_STATUS.valueOf(cursor.getString(cursor.getColumnIndex(COLUMN_SYNC_STATUS)));
                        activitySession.activityType = cursor.getString(cursor.getColumnIndex(COLUMN_SYNC_ACTIVITY_TYPE));
                        activitySession.activityId = cursor.getString(cursor.getColumnIndex(COLUMN_SYNC_ACTIVITY_ID));
                        activitySession.org = cursor.getString(cursor.getColumnIndex(COLUMN_SYNC_ORG));
                        activitySessions.add(activitySession);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception exp) {
            // Any failure, including one while opening the database, ends in the list as built so
            // far, which is empty at worst.
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(exp);
            }
        }
        return activitySessions;
    }

    /**
     * Adds new session to the local database
     */
    public static void addSession(ActivitySession activitySession) {
        CAApplication application = CAApplication.getApplication();
        DatabaseInterface databaseInterface = new DatabaseInterface(application);
        SQLiteDatabase database = databaseInterface.getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();
            // insert returns -1 rather than throwing when a row fails, so a session that was not
            // stored is not reported. The new _id is also not written back into mId.
            database.insert(TABLE_NAME, null, activitySession.getContentValues());
            database.setTransactionSuccessful();
        } catch (SQLiteException exp) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(exp);
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Updates the existing session with latest information
     */
    public static void updateSession(ActivitySession activitySession) {
        CAApplication application = CAApplication.getApplication();
        DatabaseInterface databaseInterface = new DatabaseInterface(application);
        SQLiteDatabase database = databaseInterface.getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();
            // Matches on mId alone, and every column from getContentValues, including the sync
            // status, overwrites that row.
            database.update(TABLE_NAME, activitySession.getContentValues(), COLUMN_ID + "=?", new String[]{String.valueOf(activitySession.mId)});
            database.setTransactionSuccessful();
        } catch (SQLiteException exp) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(exp);
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes particular session from local database.
     */
    public static void deleteSession(String id) {
        CAApplication application = CAApplication.getApplication();
        DatabaseInterface databaseInterface = new DatabaseInterface(application);
        SQLiteDatabase database = databaseInterface.getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();
            // id is bound as text against _id; an id with no row deletes nothing and raises no
            // error.
            database.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{id});
            database.setTransactionSuccessful();
        } catch (SQLiteException exp) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(exp);
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * States of each session in local database.
     */
    public enum SYNC_STATUS {
        // Successfully synced to server
        SYNCED,
        // Not synced to server yet.
        NOT_SYNCED,
        // Currently being synced to server
        SYNCING
    }
}
