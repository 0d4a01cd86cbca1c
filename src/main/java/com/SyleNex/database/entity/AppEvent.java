/*
 * Models one analytics event row. onCreate makes the APP_EVENTS table, and the setters fill an
 * instance, with the String overloads turning stored enum names back into constants.
 * getContentValues then turns the instance into column values for an insert or update.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * One analytics event kept in APP_EVENTS until it is synced. eventId maps to _id.
 */
public class AppEvent
{
    /**
     * Table and column names are shared by onCreate and getContentValues, so the created schema
     * and the written values stay in step.
     */
    public static final String TABLE_NAME = "APP_EVENTS";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_ACTION = "action";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_CREATED_AT = "createdAt";
    public static final String COLUMN_SYNC_STATUS = "syncStatus";

    public int eventId;
    public Category category;
    public String action;
    public String label;
    public int value;
    /**
     * Written to the createdAt column.
     */
    public long timestamp;
    public SYNC_STATUS syncStatus;

    /**
     * Stored as the constant's name and read back with valueOf.
     */
    public enum Category
    {
        ADVANCED_CHAT
    }

    public enum SYNC_STATUS
    {
        NOT_SYNCED
    }

    public static void onCreate(SQLiteDatabase db)
    {
        // IF NOT EXISTS makes a repeated call a no-op, so an existing table and its rows are kept.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY," +
                COLUMN_CATEGORY + " TEXT," +
                COLUMN_ACTION + " TEXT," +
                COLUMN_LABEL + " TEXT," +
                COLUMN_VALUE + " INTEGER," +
                COLUMN_CREATED_AT + " INTEGER," +
                COLUMN_SYNC_STATUS + " TEXT" +
                ")");
    }

    public final int getEventId()
    {
        return eventId;
    }

    public final void setEventId(int eventId)
    {
        this.eventId = eventId;
    }

    public final void setCategory(Category category)
    {
        this.category = category;
    }

    public final void setCategory(String category)
    {
        // valueOf needs the exact constant name, as written by getContentValues; any other text
        // throws IllegalArgumentException, and null throws NullPointerException.
        this.category = Category.valueOf(category);
    }

    public final void setAction(String action)
    {
        this.action = action;
    }

    public final void setLabel(String label)
    {
        this.label = label;
    }

    public final void setValue(int value)
    {
        this.value = value;
    }

    public final void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public final void setSyncStatus(SYNC_STATUS syncStatus)
    {
        this.syncStatus = syncStatus;
    }

    public final void setSyncStatus(String syncStatus)
    {
        // Same rule as setCategory(String): only the name of a SYNC_STATUS constant is accepted.
        this.syncStatus = SYNC_STATUS.valueOf(syncStatus);
    }

    /**
     * _id is left out, so an insert gets the next rowid and an update keeps the row's own.
     */
    public final ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        // A null enum is stored as SQL NULL instead of failing on name().
        values.put(COLUMN_CATEGORY, category == null ? null : category.name());
        values.put(COLUMN_ACTION, action);
        values.put(COLUMN_LABEL, label);
        // value and timestamp are primitives, so an event whose setters were never called writes 0
        // to value and createdAt.
        values.put(COLUMN_VALUE, value);
        values.put(COLUMN_CREATED_AT, timestamp);
        values.put(COLUMN_SYNC_STATUS, syncStatus == null ? null : syncStatus.name());
        return values;
    }
}
