package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.student.SessionInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session held with a teacher, stored in the TeacherSessionInfo table.
 */
public class TeacherSessionInfo extends SessionInfo implements Parcelable{

    public String teacherId; // "12345",
    public String teacherEmail;
    public String teacherName;
    public String teacherAvatar;

    public TeacherSessionInfo(){

    }

    /**
     * Note that ttl comes before topicName here, unlike the column order in onCreate; the cursor
     * reads below follow this parameter order.
     */
    public TeacherSessionInfo(int sessionId, String teacherId, String teacherEmail, String sessionStartTime, int topicId, String sessionStatus, String teacherName, String teacherAvatar, int sessionRating, int ttl, String topicName, String recording) {
        this.sessionId = sessionId;
        this.teacherId = teacherId;
        this.teacherEmail = teacherEmail;
        this.sessionStartTime = sessionStartTime;
        this.topicId = topicId;
        this.sessionStatus = sessionStatus;
        this.teacherName = teacherName;
        this.teacherAvatar = teacherAvatar;
        this.sessionRating = sessionRating;
        this.topicName = topicName;
        this.ttl = ttl;
        this.recording = recording;
    }

    /**
     * Inserts a session into the db
     * @param db    Name of the {@link SQLiteDatabase} database instance.
     * @param sessionInfo   {@link TeacherSessionInfo} object.
     * @return  Returns the status of the call.
     */
    public static final boolean add(SQLiteDatabase db, TeacherSessionInfo sessionInfo){
        if(db == null) {
            Context mContext = CAApplication.getApplication();
            DatabaseInterface dbObj = new DatabaseInterface(mContext);
            db = dbObj.getWritableDatabase();
        }
        // return true if inserted successfully
        return db.insert("TeacherSessionInfo", null, sessionInfo.getValues()) != -1;
    }

    public static final boolean add(SQLiteDatabase db, int sessionId, String teacherId, String teacherEmail, String sessionStartTime, int topicId, String sessionStatus, String teacherName, String teacherAvatar, int sessionRating, int ttl, String topicName, String recording) throws JSONException{
        if(db == null) {
            Context mContext = CAApplication.getApplication();
            DatabaseInterface dbObj = new DatabaseInterface(mContext);
            db = dbObj.getWritableDatabase();
        }
        TeacherSessionInfo sessionObj = new TeacherSessionInfo(sessionId, teacherId, teacherEmail, sessionStartTime, topicId, sessionStatus, teacherName, teacherAvatar, sessionRating, ttl, topicName, recording);
        // return true if inserted successfully
        return add(db, sessionObj);
    }

    /**
     * Update session.
     */
    public static final boolean update(SQLiteDatabase db, TeacherSessionInfo sessionInfo) {
        if (db == null) {
            Context mContext = CAApplication.getApplication();
            DatabaseInterface dbObj = new DatabaseInterface(mContext);
            db = dbObj.getWritableDatabase();
        }
        Log.d("dtd", "update session Id is "+sessionInfo.toString());
        // Dumps the whole table to the log before and after the write; a JSONException from these
        // reads is caught so it never blocks the update.
        try {
            ArrayList<TeacherSessionInfo> list = get(db);
            for (int i=0; i<list.size(); i++){
                Log.d("dtd", "61: "+list.get(i));
            }
        }catch (JSONException e){
            Log.d("dtd", "62");
            CAUtility.printStackTrace(e);
        }
        String[] whereClause = {sessionInfo.sessionId+""};
        // Only an existing row is changed; when no row has this sessionId nothing is inserted and
        // the result is false. getValues also writes sessionId, which stays equal to the matched
        // id.
        boolean st = db.update("TeacherSessionInfo", sessionInfo.getValues(), "sessionId=?", whereClause) > 0;
        Log.d("dtd", "st i soa "+st);
        try {
            ArrayList<TeacherSessionInfo> list = get(db);
            for (int i=0; i<list.size(); i++){
                Log.d("dtd", "21y761: "+list.get(i));
            }
        }catch (JSONException e){
            Log.d("dtd", "e787862");
            CAUtility.printStackTrace(e);
        }
        return st;
    }

    /**
     * Update session.
     *
     * @param db             Name of the {@link SQLiteDatabase} database instance.
     * @param insertIfNotFound If session is not found then should it be inserted
     */
    public static final boolean update(SQLiteDatabase db, int sessionId, String teacherId, String teacherEmail, String sessionStartTime, int topicId, String sessionStatus, String teacherName, String teacherAvatar, int sessionRating, int ttl, boolean insertIfNotFound, String topicName, String recording) throws JSONException {
        // Every method opens the database through the application context when no instance is
        // passed, so callers may pass null.
        if (db == null) {
            Context mContext = CAApplication.getApplication();
            DatabaseInterface dbObj = new DatabaseInterface(mContext);
            db = dbObj.getWritableDatabase();
        }
        Log.d("FFTN", "sessionId  is "+sessionId);
        // If session is not found then add it
        TeacherSessionInfo storedChat = get(db, sessionId);
        if (storedChat == null) {
            if (insertIfNotFound) {
                return add(db, sessionId, teacherId, teacherEmail, sessionStartTime, topicId, sessionStatus, teacherName, teacherAvatar, sessionRating, ttl, topicName, recording);
            } else {
                return false;
            }
        }
        TeacherSessionInfo newChat = new TeacherSessionInfo();
        newChat.sessionId = sessionId;
        newChat.ttl = ttl;
        newChat.sessionRating = sessionRating;
        newChat.sessionStartTime = sessionStartTime;
        newChat.sessionStatus = sessionStatus;
        newChat.teacherAvatar = teacherAvatar;
        newChat.teacherEmail = teacherEmail;
        newChat.teacherId = teacherId;
        newChat.teacherName = teacherName;
        newChat.topicId = topicId;
        newChat.topicName = topicName;
        // A null or empty recording is not copied; the stored recording is kept instead, so
        // getValues writes the existing value back into the recording column.
        if (!TextUtils.isEmpty(recording)){
            newChat.recording = recording;
        } else {
            newChat.recording = storedChat.recording;
        }
        Log.d("dtd", "nweChat i s "+newChat);
        return update(db, newChat);
    }

    /**
     * Get all sessions, latest start time first.
     */
    public static final ArrayList<TeacherSessionInfo> get(SQLiteDatabase db) throws JSONException {
        if (db == null) {
            Context mContext = CAApplication.getApplication();
            DatabaseInterface dbObj = new DatabaseInterface(mContext);
            db = dbObj.getWritableDatabase();
        }

        Cursor c = null;
        ArrayList<TeacherSessionInfo> sessionChatList = new ArrayList<TeacherSessionInfo>();
        try {

            // Query for all sessions
            c = db.query("TeacherSessionInfo",
                    null, // columns to return
                    null, // columns for the WHERE clause
                    null, // values for the WHERE clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    "sessionStartTime DESC" // list of orderings
            );

            // An empty table gives an empty list, never null.
            if (c.moveToFirst()) {
                do {
                    sessionChatList.add(new TeacherSessionInfo(c.getInt(c.getColumnIndex("sessionId")),
                            c.getString(c.getColumnIndex("teacherId")),
                            c.getString(c.getColumnIndex("teacherEmail")),
                            c.getString(c.getColumnIndex("sessionStartTime")),
                            c.getInt(c.getColumnIndex("topicId")),
                            c.getString(c.getColumnIndex("sessionStatus")),
                            c.getString(c.getColumnIndex("teacherName")),
                            c.getString(c.getColumnIndex("teacherAvatar")),
                            c.getInt(c.getColumnIndex("sessionRating")),
                            c.getInt(c.getColumnIndex("ttl")),
                            c.getString(c.getColumnIndex("topicName")),
                            c.getString(c.getColumnIndex("recording"))));
                } while (c.moveToNext());
            }
        } finally {
            // The query can throw before c is assigned, hence the null check before closing.
            if (c != null) {
                c.close();
            }
        }

        // Return the session list
        return sessionChatList;
    }

    /**
     * Get the session with a given id
     *
     * @param db Name of the {@link SQLiteDatabase} database instance.
     * @param sessionId Id of the session which is required
     * @return {@link TeacherSessionInfo} object, or null if not found
     */
    public static final TeacherSessionInfo get(SQLiteDatabase db, int sessionId) throws JSONException {
        if(db == null) {
            Context mContext = CAApplication.getApplication();
            DatabaseInterface dbObj = new DatabaseInterface(mContext);
            db = dbObj.getWritableDatabase();
        }
        Log.d("TRE", "20111: "+sessionId);
        TeacherSessionInfo sessionObj = null;
        Cursor c = db.query("TeacherSessionInfo",
                null, // columns to return
                "sessionId=?", // columns for the WHERE clause
                new String[]{String.valueOf(sessionId)}, // values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null// list of orderings
        );

        try {
            Log.d("TRE", "20111: TRy ");
            // Only the first row is read; null is returned when no row has this sessionId.
            if (c.moveToFirst()) {
                Log.d("TRE", "20111: TRy  IF ");

                // The id comes from the argument, not from the cursor, since the WHERE clause
                // already fixes it to that value.
                sessionObj = new TeacherSessionInfo(
                        sessionId,
                        c.getString(c.getColumnIndex("teacherId")),
                        c.getString(c.getColumnIndex("teacherEmail")),
                        c.getString(c.getColumnIndex("sessionStartTime")),
                        c.getInt(c.getColumnIndex("topicId")),
                        c.getString(c.getColumnIndex("sessionStatus")),
                        c.getString(c.getColumnIndex("teacherName")),
                        c.getString(c.getColumnIndex("teacherAvatar")),
                        c.getInt(c.getColumnIndex("sessionRating")),
                        c.getInt(c.getColumnIndex("ttl")),
                        c.getString(c.getColumnIndex("topicName")),
                        c.getString(c.getColumnIndex("recording")));
            }
        } finally {
            c.close();
        }
        Log.d("TRE", "20113:  "+sessionObj);
        return sessionObj;
    }

    /**
     * Get the first session with a specific sessionRating. This is to find an unrated session.
     *
     * @param db Name of the {@link SQLiteDatabase} database instance.
     * @param sessionRating SessionRating of the session which is required
     * @return {@link TeacherSessionInfo} object, or null if not found
     */
    public static final TeacherSessionInfo getUnratedSession(SQLiteDatabase db, int sessionRating) throws JSONException {
        if(db == null) {
            Context mContext = CAApplication.getApplication();
            DatabaseInterface dbObj = new DatabaseInterface(mContext);
            db = dbObj.getWritableDatabase();
        }
        // Logs every stored session before the search; a JSONException here is caught and does not
        // stop the lookup.
        try {
            ArrayList<TeacherSessionInfo> list = get(db);
            Log.d("FFTN", "6u8u81: "+list.size());
            for (int i=0; i<list.size(); i++){
                Log.d("FFTN", "61: "+list.get(i));
            }
        }catch (JSONException e){
            Log.d("FFTN", "62");
            CAUtility.printStackTrace(e);
        }
        TeacherSessionInfo sessionObj = null;
        // No ordering is given, so when several sessions share this rating the one returned is
        // whichever SQLite yields first.
        Cursor c = db.query("TeacherSessionInfo",
                null, // columns to return
                "sessionRating=?", // columns for the WHERE clause
                new String[]{String.valueOf(sessionRating)}, // values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null// list of orderings
        );

        try {
            Log.d("RAting", "20111: TRy ");
            if (c.moveToFirst()) {
                Log.d("TRE", "20111: TRy  IF ");

                sessionObj = new TeacherSessionInfo(
                        c.getInt(c.getColumnIndex("sessionId")),
                        c.getString(c.getColumnIndex("teacherId")),
                        c.getString(c.getColumnIndex("teacherEmail")),
                        c.getString(c.getColumnIndex("sessionStartTime")),
                        c.getInt(c.getColumnIndex("topicId")),
                        c.getString(c.getColumnIndex("sessionStatus")),
                        c.getString(c.getColumnIndex("teacherName")),
                        c.getString(c.getColumnIndex("teacherAvatar")),
                        sessionRating,
                        c.getInt(c.getColumnIndex("ttl")),
                        c.getString(c.getColumnIndex("topicName")),
                        c.getString(c.getColumnIndex("recording")));
            }
        } finally {
            c.close();
        }
        Log.d("TRE", "20113:  "+sessionObj);
        return sessionObj;
    }

    /**
     * Get the number of stored sessions
     *
     * @param db Name of the {@link SQLiteDatabase} database instance.
     * @return sessions Count
     */
    public static final int getTeacherSessionsCount(SQLiteDatabase db) throws JSONException {
        if (db == null) {
            Context mContext = CAApplication.getApplication();
            DatabaseInterface dbObj = new DatabaseInterface(mContext);
            db = dbObj.getWritableDatabase();
        }

        Cursor c = null;
        int count = 0;
        try {

            // Query for all sessions
            c = db.query("TeacherSessionInfo",
                    null, // columns to return
                    null, // columns for the WHERE clause
                    null, // values for the WHERE clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    null// list of orderings
            );

            count = c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return count;

    }

    /**
     * Creates the TeacherSessionInfo table.
     *
     * @param db Name of the {@link SQLiteDatabase} database instance.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + "TeacherSessionInfo" + "(" +
                        "sessionId INTEGER PRIMARY KEY," +
                        "teacherId TEXT," +
                        "teacherEmail TEXT," +
                        "sessionStartTime TEXT," +
                        "topicId INTEGER," +
                        "sessionStatus TEXT," +
                        "teacherName TEXT," +
                        "teacherAvatar TEXT," +
                        "sessionRating INTEGER," +
                        "topicName TEXT," +
                        "ttl INTEGER," +
                        "recording TEXT" + // update version 101
                        ")"
        );
    }

    /**
     * Upgrades the TeacherSessionInfo table.
     *
     * @param db         Name of the {@link SQLiteDatabase} database instance.
     * @param oldVersion Old database version.
     * @param newVersion New database version.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any failure, such as the column already existing, is swallowed so one table's upgrade
        // cannot abort the whole database upgrade; the stack trace appears only in debug mode.
        try {
            // Databases at version 64 or older lose every stored session here, because the table
            // is dropped and recreated rather than altered.
            if (oldVersion <= 64) {
                db.execSQL("DROP TABLE IF EXISTS " + "TeacherSessionInfo");
                onCreate(db);
            } else if (oldVersion > 64 && oldVersion <= 100) {  // added in version 101
                db.execSQL("ALTER TABLE " + "TeacherSessionInfo" + " ADD COLUMN recording TEXT DEFAULT ''");
            }
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Column names here must match those in onCreate; the map is shared by insert and update.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();

        values.put("sessionId", sessionId);
        values.put("teacherId", teacherId);
        values.put("teacherEmail", teacherEmail);
        values.put("sessionStartTime", sessionStartTime);
        values.put("topicId", topicId);
        values.put("sessionStatus", sessionStatus);
        values.put("teacherName", teacherName);
        values.put("teacherAvatar", teacherAvatar);
        values.put("sessionRating", sessionRating);
        values.put("ttl", ttl);
        values.put("topicName", topicName);
        values.put("recording", recording);
        return values;
    }

    @Override
    public String toString() {
        // Builds a JSON string of all fields for the log lines above; a put failure leaves the
        // remaining keys out but still returns a string.
        JSONObject teacherSessionInfo = new JSONObject();
        try {
            teacherSessionInfo.put("sessionId", sessionId);
            teacherSessionInfo.put("teacherId", teacherId);
            teacherSessionInfo.put("teacherEmail", teacherEmail);
            teacherSessionInfo.put("sessionStartTime", sessionStartTime);
            teacherSessionInfo.put("topicId", topicId);
            teacherSessionInfo.put("sessionStatus", sessionStatus);
            teacherSessionInfo.put("teacherName", teacherName);
            teacherSessionInfo.put("teacherAvatar", teacherAvatar);
            teacherSessionInfo.put("sessionRating", sessionRating);
            teacherSessionInfo.put("ttl", ttl);
            teacherSessionInfo.put("topicName", topicName);
            teacherSessionInfo.put("recording", recording);
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return teacherSessionInfo.toString();
    }


    public static final Creator<TeacherSessionInfo> CREATOR = new Creator<TeacherSessionInfo>() {
        @Override
        public TeacherSessionInfo createFromParcel(Parcel in) {
            return new TeacherSessionInfo(in);
        }

        @Override
        public TeacherSessionInfo[] newArray(int size) {
            return new TeacherSessionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here is the contract for the Parcel constructor below, so add new fields
        // at the end of both.
        parcel.writeInt(sessionId);
        parcel.writeString(teacherId);
        parcel.writeString(teacherEmail);
        parcel.writeString(sessionStartTime);
        parcel.writeInt(topicId);
        parcel.writeString(sessionStatus);
        parcel.writeString(teacherName);
        parcel.writeString(teacherAvatar);
        parcel.writeInt(sessionRating);
        parcel.writeInt(ttl);
        parcel.writeString(topicName);
        parcel.writeString(recording);
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; changing one side
     * without the other shifts every later field.
     */
    public TeacherSessionInfo(Parcel in){
        sessionId = in.readInt();
        teacherId = in.readString();
        teacherEmail = in.readString();
        sessionStartTime = in.readString();
        topicId = in.readInt();
        sessionStatus = in.readString();
        teacherName = in.readString();
        teacherAvatar = in.readString();
        sessionRating = in.readInt();
        ttl = in.readInt();
        topicName = in.readString();
        recording = in.readString();
    }
}
