/*
 * Holds one notification record and maps it to the NOTIFICATION_INFO table. onCreate makes the
 * table, the setters fill the fields, and getContentValues turns them into a row for an insert or
 * update. The sync state can be set from the enum itself or from its stored text.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * One opened notification kept in NOTIFICATION_INFO until the server has been told of it.
 */
public class NotificationInfoSession
{
    public static final String TABLE_NAME = "NOTIFICATION_INFO";
    /**
     * getContentValues never puts this column, so on insert SQLite assigns it; as an INTEGER
     * PRIMARY KEY column it is the row id.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NOTIFICATION_ID = "notification_id";
    public static final String COLUMN_EMAIL = "notification_email";
    public static final String COLUMN_TIMESTAMP = "notification_timestamp";
    public static final String COLUMN_SYNC_STATUS = "notification_syncStatus";

    public long notificationId;
    public String notificationEmail;
    public long notificationTimeStamp;
    public SYNC_STATUS syncStatus;

    /**
     * Stored as the constant's name and read back with valueOf.
     */
    public enum SYNC_STATUS
    {
        SYNCED,
        NOT_SYNCED,
        SYNCING
    }

    /**
     * IF NOT EXISTS makes a repeat call leave an existing table and its rows as they are.
     */
    public static void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY," +
                COLUMN_NOTIFICATION_ID + " INTEGER," +
                COLUMN_EMAIL + " TEXT," +
                COLUMN_TIMESTAMP + " INTEGER," +
                COLUMN_SYNC_STATUS + " TEXT" +
                ")");
    }

    public final long getNotificationId()
    {
        return notificationId;
    }

    public final void setNotificationId(long notificationId)
    {
        this.notificationId = notificationId;
    }

    public final String getNotificationEmail()
    {
        return notificationEmail;
    }

    public final void setNotificationEmail(String notificationEmail)
    {
        this.notificationEmail = notificationEmail;
    }

    public final long getNotificationTimeStamp()
    {
        return notificationTimeStamp;
    }

    public final void setNotificationTimeStamp(long notificationTimeStamp)
    {
        this.notificationTimeStamp = notificationTimeStamp;
    }

    public final void setSyncStatus(SYNC_STATUS syncStatus)
    {
        this.syncStatus = syncStatus;
    }

    /**
     * valueOf needs an exact constant name such as "SYNCING". Any other text throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public final void setSyncStatus(String syncStatus)
    {
        this.syncStatus = SYNC_STATUS.valueOf(syncStatus);
    }

    public final ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOTIFICATION_ID, notificationId);
        values.put(COLUMN_EMAIL, notificationEmail);
        values.put(COLUMN_TIMESTAMP, notificationTimeStamp);
        // A status never set is stored as NULL, which avoids calling name() on null.
        values.put(COLUMN_SYNC_STATUS, syncStatus == null ? null : syncStatus.name());
        return values;
    }
}
