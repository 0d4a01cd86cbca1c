/*
 * Holds one app session as a plain record and maps it onto the SESSION SQLite table. Values are
 * set through the setters or the public fields; getContentValues then turns them into a column map
 * for an insert or update, storing the sync status as its enum name, and toString renders the same
 * data as a JSON string. onCreate builds the full table, and onUpgrade adds the sessionData and
 * sessionNetworkInfo columns to tables created under older schema versions.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class Session
{
    /**
     * These names must match both the CREATE TABLE in onCreate and the ALTER statements in
     * onUpgrade; getContentValues writes every column here except _id.
     */
    public static final String TABLE_NAME = "SESSION";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SESSION_ID = "sessionId";
    public static final String COLUMN_APP_START = "appStart";
    public static final String COLUMN_APP_CLOSE = "appClose";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_APP_VERSION = "appVersion";
    public static final String COLUMN_SYNC_STATUS = "syncStatus";
    public static final String COLUMN_APP_CODE = "appCode";
    public static final String COLUMN_NID = "nativeLanguageId";
    public static final String COLUMN_LID = "learningLanguageId";
    public static final String COLUMN_ANDROID = "androidV";
    public static final String COLUMN_CREATED_AT = "createdAt";
    public static final String COLUMN_SESSION_DATA = "sessionData";
    public static final String COLUMN_SESSION_NETWORK_INFO = "sessionNetworkInfo";

    /**
     * sessionDuration is stored as given; nothing here derives it from appStartTime and
     * appCloseTime.
     */
    public long sessionId;
    public long appStartTime;
    public long appCloseTime;
    public long sessionDuration;
    public String email;
    public String appVersion;
    public int appCode;
    public int nativeLanguage;
    public int learningLanguage;
    public int androidVersion;
    public long createdAt;
    /**
     * rowId mirrors _id and appears in toString under "id", but getContentValues never writes it,
     * so SQLite assigns it on insert.
     */
    public int rowId;
    public String sessionData;
    public String sessionNetworkInfo;
    /**
     * Kept in the syncStatus TEXT column as the constant's name, which setSyncStatus(String)
     * parses back.
     */
    public SYNC_STATUS syncStatus;
    public enum SYNC_STATUS
    {
        SYNCED,
        NOT_SYNCED,
        SYNCING
    }

    /**
     * LONG is not a native SQLite type, so those columns take numeric affinity; _id as INTEGER
     * PRIMARY KEY aliases the rowid.
     */
    public static void onCreate(SQLiteDatabase db)
    {
        String CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME + "("+
                COLUMN_ID +" INTEGER PRIMARY KEY,"+
                COLUMN_SESSION_ID +" LONG,"+
                COLUMN_APP_START +" LONG,"+
                COLUMN_APP_CLOSE +" LONG,"+
                COLUMN_DURATION +" LONG,"+
                COLUMN_EMAIL +" TEXT,"+
                COLUMN_APP_VERSION +" TEXT,"+
                COLUMN_APP_CODE +" INTEGER,"+
                COLUMN_NID +" INTEGER,"+
                COLUMN_LID +" INTEGER,"+
                COLUMN_ANDROID +" INTEGER,"+
                COLUMN_CREATED_AT +" LONG,"+
                COLUMN_SESSION_DATA +" TEXT,"+
                COLUMN_SYNC_STATUS +" TEXT,"+
                COLUMN_SESSION_NETWORK_INFO +" TEXT"+
                ")";
        db.execSQL(CREATE_TABLE);

    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The defaults fill rows that already exist when a column is added: "{}" for sessionData
        // and "offline" for sessionNetworkInfo.
        String ADD_COLUMN_SESSION_DATA = "ALTER TABLE "+ TABLE_NAME + " ADD COLUMN "+ COLUMN_SESSION_DATA +" TEXT DEFAULT \"{}\"";
        String ADD_COLUMN_SESSION_NETWORK_INFO = "ALTER TABLE "+ TABLE_NAME + " ADD COLUMN "+ COLUMN_SESSION_NETWORK_INFO +" TEXT DEFAULT \"offline\"";

        // Versions 10 to 12 get both columns, while 13 to 26 get only the network-info column. Any
        // other old version changes nothing. No exception is caught here, so a failing ALTER
        // reaches the caller.
        if(oldVersion >= 10 && oldVersion <= 12)
        {
            db.execSQL(ADD_COLUMN_SESSION_DATA);
            db.execSQL(ADD_COLUMN_SESSION_NETWORK_INFO);
        }
        else if(oldVersion >= 13 && oldVersion <= 26)
        {
            db.execSQL(ADD_COLUMN_SESSION_NETWORK_INFO);
        }

    }

    public final long getAppCloseTime()
    {
        return appCloseTime;
    }

    public final void setAppCloseTime(long appCloseTime)
    {
        this.appCloseTime = appCloseTime;
    }

    public final String getAppVersion()
    {
        return appVersion;
    }

    public final void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public final int getAppCode() {
        return appCode;
    }

    public final void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public final long getAppStartTime()
    {
        return appStartTime;
    }

    public final void setAppStartTime(long appStartTime)
    {
        this.appStartTime = appStartTime;
    }

    public final long getSessionId()
    {
        return sessionId;
    }

    public final void setSessionId(long sessionId)
    {
        this.sessionId = sessionId;
    }

    public final long getSessionDuration()
    {
        return sessionDuration;
    }

    public final void setSessionDuration(long sessionDuration)
    {
        this.sessionDuration = sessionDuration;
    }

    public final String getEmail()
    {
        return email;
    }

    public final void setEmail(String email)
    {
        this.email = email;
    }

    public final SYNC_STATUS getSyncStatus()
    {
        return syncStatus;
    }

    public final void setSyncStatus(SYNC_STATUS syncStatus)
    {
        this.syncStatus = syncStatus;
    }

    /**
     * Enum.valueOf needs the exact constant name, such as "NOT_SYNCED"; any other text throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public final void setSyncStatus(String syncStatus)
    {
        this.syncStatus =  SYNC_STATUS.valueOf(syncStatus);
    }

    public final int getId()
    {
        return rowId;
    }

    public final void setId(int id)
    {
        rowId = id;
    }

    public final long getCreatedAt()
    {
        return createdAt;
    }

    public final void setCreatedAt(long createdAt)
    {
        this.createdAt = createdAt;
    }

    public final int getAndroidVersion()
    {
        return androidVersion;
    }

    public final void setAndroidVersion(int androidVersion)
    {
        this.androidVersion = androidVersion;
    }

    public final int getLearningLanguage()
    {
        return learningLanguage;
    }

    public final void setLearningLanguage(int learningLanguage)
    {
        this.learningLanguage = learningLanguage;
    }

    public final int getNativeLanguage()
    {
        return nativeLanguage;
    }

    public final void setNativeLanguage(int nativeLanguage)
    {
        this.nativeLanguage = nativeLanguage;
    }

    /**
     * syncStatus must be set first, because getSyncStatus().toString() throws NullPointerException
     * when it is null. Null strings such as email go in as SQL NULL.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();

        values.put(COLUMN_SESSION_ID,getSessionId());
        values.put(COLUMN_APP_START,getAppStartTime());
        values.put(COLUMN_APP_CLOSE,getAppCloseTime());
        values.put(COLUMN_DURATION,getSessionDuration());
        values.put(COLUMN_EMAIL,getEmail());
        values.put(COLUMN_APP_VERSION,getAppVersion());
        values.put(COLUMN_APP_CODE,getAppCode());
        values.put(COLUMN_NID,getNativeLanguage());
        values.put(COLUMN_LID,getLearningLanguage());
        values.put(COLUMN_ANDROID,getAndroidVersion());
        values.put(COLUMN_CREATED_AT,getCreatedAt());
        values.put(COLUMN_SYNC_STATUS,getSyncStatus().toString());
        values.put(COLUMN_SESSION_DATA, getSessionData());
        values.put(COLUMN_SESSION_NETWORK_INFO, getSessionNetworkInfo());

        return values;
    }

    public final String getSessionData()
    {
        return sessionData;
    }

    public void setSessionData(String sessionData)
    {
        this.sessionData = sessionData;
    }

    public final String getSessionNetworkInfo()
    {
        return sessionNetworkInfo;
    }

    public void setSessionNetworkInfo(String sessionNetworkInfo)
    {
        this.sessionNetworkInfo = sessionNetworkInfo;
    }

    /**
     * Serializes every field, rowId included, as JSON; the created time goes under the key
     * "createAt". A JSONException falls back to the default Object string, but a null syncStatus
     * throws NullPointerException, which the catch does not cover.
     */
    @Override
    public String toString()
    {
        JSONObject sessionObject = new JSONObject();
        try
        {
            sessionObject.put("id",getId());
            sessionObject.put("sessionId",getSessionId());
            sessionObject.put("appStartTime",getAppStartTime());
            sessionObject.put("appCloseTime",getAppCloseTime());
            sessionObject.put("sessionDuration",getSessionDuration());
            sessionObject.put("email",getEmail());
            sessionObject.put("appCode",getAppCode());
            sessionObject.put("appVersion",getAppVersion());
            sessionObject.put("nativeLanguage",getNativeLanguage());
            sessionObject.put("learningLanguage",getLearningLanguage());
            sessionObject.put("androidVersion",getAndroidVersion());
            sessionObject.put("createAt",getCreatedAt());
            sessionObject.put("syncStatus",getSyncStatus().toString());
            sessionObject.put("sessionData",getSessionData());
            sessionObject.put("sessionNetworkInfo",getSessionNetworkInfo());

        } catch (JSONException e) {
            return super.toString();
        }
        return sessionObject.toString();
    }
}
