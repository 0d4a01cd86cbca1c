/*
 * Stores and reads chat messages in the ChatTeacher SQLite table, and carries them between Android
 * components as Parcelables. A message is identified by a session number plus a chat id. The
 * single lookup, the updates and the update-or-insert helper all select rows by that pair, while
 * the two list readers return rows ordered by time. Each add, get and update helper accepts a null
 * database and then opens a writable one from the application context. Rows are built by getValues
 * on the way in and by the String-data constructor on the way out, so the data column must hold
 * parseable JSON text.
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance mirrors one table row, except that isSelectedItem travels only through parcels and
 * toString and never through the database.
 */
public class ChatTeacher implements Parcelable{

    public int sessionId;
    /**
     * Message id, stored in the chatId column and not in _id, which SQLite assigns on insert.
     */
    public long id;
    public String teacherId;
    public String teacherEmail;
    /**
     * Holds SENDER_IS_USER or SENDER_IS_TEACHER; both full constructors reject any other value,
     * but the parcel constructor and direct field writes do not check it.
     */
    public int sender;
    /**
     * Must be non-null before getValues, toString or writeToParcel run, since each of them calls
     * data.toString().
     */
    public JSONObject data;
    public long time;
    public int status;
    public int isSelectedItem;

    public static final int SENDER_IS_USER = 0;
    public static final int SENDER_IS_TEACHER = 1;

    public ChatTeacher() {
    }

    /**
     * Throws IllegalArgumentException for a sender other than 0 or 1; the JSONObject is kept by
     * reference and is not parsed or checked.
     */
    public ChatTeacher(int sessionId,
                                 long id,
                                 String teacherId,
                                 String teacherEmail,
                                 int sender,
                                 JSONObject data,
                                 long time,
                                 int status) {
        this.sessionId = sessionId;
        this.id = id;
        this.teacherId = teacherId;
        this.teacherEmail = teacherEmail;
        this.sender = sender;
        this.data = data;
        this.time = time;
        this.status = status;

        if (sender != SENDER_IS_USER && sender != SENDER_IS_TEACHER) {
            throw new IllegalArgumentException("Invalid sender");
        }
    }


    /**
     * Parses the text with JSONObject, so malformed text throws JSONException before the sender
     * check runs; the database readers build entities through this constructor, so one stored row
     * with bad JSON or an invalid sender makes the whole read fail.
     */
    public ChatTeacher(int sessionId, long id, String teacherId, String teacherEmail, int sender, String data, long time, int status) throws JSONException {
        this.sessionId = sessionId;
        this.id = id;
        this.teacherId = teacherId;
        this.teacherEmail = teacherEmail;
        this.sender = sender;
        this.data = new JSONObject(data);
        this.time = time;
        this.status = status;

        if (sender != SENDER_IS_USER && sender != SENDER_IS_TEACHER) {
            throw new IllegalArgumentException("Invalid sender");
        }
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, with isSelectedItem before
     * status; changing one order without the other shifts every later value. A parse error is
     * rethrown unchecked because createFromParcel cannot throw checked exceptions.
     */
    public ChatTeacher(Parcel from) {
        sessionId = from.readInt();
        id = from.readLong();
        teacherId = from.readString();
        teacherEmail = from.readString();
        sender = from.readInt();
        try {
            data = new JSONObject(from.readString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        time = from.readLong();
        isSelectedItem = from.readInt();
        status = from.readInt();
    }

    /**
     * Building the entity can throw IllegalArgumentException for a bad sender before anything is
     * written.
     */
    public static final boolean add(SQLiteDatabase db, int sessionId, long id, String teacherId,String teacherEmail, int sender, JSONObject data, long time, int status) {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        return add(db, new ChatTeacher(sessionId, id, teacherId, teacherEmail, sender, data, time, status));
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so true means a row was written; the table has
     * no constraint on sessionId and chatId, so two calls for the same pair store two rows, which
     * updateOrAdd avoids by checking first.
     */
    public static final boolean add(SQLiteDatabase db, ChatTeacher chatTeacher) {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        return db.insert("ChatTeacher", null, chatTeacher.getValues()) != -1;
    }

    public static final boolean add(SQLiteDatabase db, int sessionId, long id, String teacherId,String teacherEmail, int sender, String data, long time, int status) throws JSONException {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        return add(db, new ChatTeacher(sessionId, id, teacherId, teacherEmail, sender, data, time, status));
    }

    /**
     * Returns false when no row matches and createIfNotExists is off; inserts a new row when none
     * matches and it is on.
     */
    public static final boolean update(SQLiteDatabase db, int sessionId, long id, String teacherId,String teacherEmail, int sender, JSONObject data, long time, boolean createIfNotExists, int status) throws JSONException {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        ChatTeacher chatTeacher = get(db, sessionId, id);
        if (chatTeacher == null) {
            if (createIfNotExists) {
                return add(db, sessionId, id, teacherId, teacherEmail, sender, data, time, status);
            } else {
                return false;
            }
        } else {
            // An existing entry is left unchanged
            return true;
        }
    }

    /**
     * Here sender comes before teacherId, unlike the other overload and add. When the row exists,
     * the other arguments, including time and status, are ignored and the stored values are
     * written back with the new data.
     */
    public static final boolean update(SQLiteDatabase db, int sessionId, long id, int sender, String teacherId, String teacherEmail, String data, long time, boolean createIfNotExists, int status) throws JSONException {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        ChatTeacher chatTeacher = get(db, sessionId, id);
        if (chatTeacher == null) {
            if (createIfNotExists) {
                return add(db, sessionId, id, teacherId, teacherEmail, sender, data, time, status);
            } else {
                return false;
            }
        } else {
            // Only the data of an existing entry is replaced
            chatTeacher.data = new JSONObject(data);
            return update(db, chatTeacher);
        }
    }

    /**
     * Overwrites every stored column of the rows matching the entity's sessionId and chatId;
     * returns true when at least one row changed and false when none matched.
     */
    public static final boolean update(SQLiteDatabase db, ChatTeacher chatTeacher) {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }
        Log.d("dtd", "60: " + chatTeacher.toString());
        boolean isSuccess = false;

        // Reads the whole table only to log each row before writing; a JSON error there is logged
        // and does not stop the update.
        try {
            ArrayList<ChatTeacher> chatTeachers = get(db);
            for (int i = 0; i < chatTeachers.size(); i++) {
                Log.d("dtd", "61: " + chatTeachers.get(i));
            }
        } catch (JSONException e) {
            Log.d("dtd", "62");
            CAUtility.printStackTrace(e);
        }

        String selection = "sessionId=? and chatId=?";
        String[] selectionArgs = {String.valueOf(chatTeacher.sessionId), String.valueOf(chatTeacher.id)};
        if (db.update("ChatTeacher", chatTeacher.getValues(), selection, selectionArgs) > 0) {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Returns null when no row matches; with several matches only the first row the cursor yields
     * is used. The sessionId and id of the result come from the arguments, not from the columns,
     * and a JSONException from bad stored data propagates.
     */
    public static final ChatTeacher get(SQLiteDatabase db, int sessionId, long id) throws JSONException {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        ChatTeacher chat = null;
        String query = "sessionId=? and chatId=?";
        String[] args = {String.valueOf(sessionId), String.valueOf(id)};
        Cursor cursor = db.query("ChatTeacher", null, query, args, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                chat = new ChatTeacher(sessionId,
                        id,
                        cursor.getString(cursor.getColumnIndex("teacherId")),
                        cursor.getString(cursor.getColumnIndex("teacherEmail")),
                        cursor.getInt(cursor.getColumnIndex("sender")),
                        cursor.getString(cursor.getColumnIndex("data")),
                        cursor.getLong(cursor.getColumnIndex("time")),
                        cursor.getInt(cursor.getColumnIndex("status"))
                        );
            }
        } finally {
            // Closed in finally so the cursor is released even when building the entity throws.
            cursor.close();
        }

        return chat;
    }

    /**
     * Returns the session's messages for one teacher in ascending time order, or an empty list.
     * String.valueOf turns a null teacherId into the text "null", so rows whose teacherId is SQL
     * NULL never match.
     */
    public static final ArrayList<ChatTeacher> get(SQLiteDatabase db, int sessionId, String teacherId) throws JSONException {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        ArrayList<ChatTeacher> chats = new ArrayList<ChatTeacher>();
        String query = "sessionId=? and teacherId=?";
        String[] args = {String.valueOf(sessionId), String.valueOf(teacherId)};
        Cursor cursor = null;

        try {
            cursor = db.query("ChatTeacher", null, query, args, null, null, "time ASC");
            if (cursor.moveToFirst()) {
                do {
                    ChatTeacher chat = new ChatTeacher(cursor.getInt(cursor.getColumnIndex("sessionId")),
                            cursor.getLong(cursor.getColumnIndex("chatId")),
                            cursor.getString(cursor.getColumnIndex("teacherId")),
                            cursor.getString(cursor.getColumnIndex("teacherEmail")),
                            cursor.getInt(cursor.getColumnIndex("sender")),
                            cursor.getString(cursor.getColumnIndex("data")),
                            cursor.getLong(cursor.getColumnIndex("time")),
                            cursor.getInt(cursor.getColumnIndex("status"))
                    );
                    chats.add(chat);
                } while (cursor.moveToNext());
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Logging happens after the cursor is closed and does not change the returned list.
        Log.d("SessionList", "chats siz is " + chats.size());
        for (int k = 0; k < chats.size(); k++) {
            Log.d("SessionList", "cha is  " + chats.get(k).toString());
        }
        return chats;
    }

    /**
     * Uses the same row mapping as the teacher query, but over the whole table, still ordered by
     * time; both update and updateWithChatID call it only to log.
     */
    public static final ArrayList<ChatTeacher> get(SQLiteDatabase db) throws JSONException {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        ArrayList<ChatTeacher> chats = new ArrayList<ChatTeacher>();
        Cursor cursor = null;

        try {
            cursor = db.query("ChatTeacher", null, null, null, null, null, "time ASC");
            if (cursor.moveToFirst()) {
                do {
                    ChatTeacher chat = new ChatTeacher(cursor.getInt(cursor.getColumnIndex("sessionId")),
                            cursor.getLong(cursor.getColumnIndex("chatId")),
                            cursor.getString(cursor.getColumnIndex("teacherId")),
                            cursor.getString(cursor.getColumnIndex("teacherEmail")),
                            cursor.getInt(cursor.getColumnIndex("sender")),
                            cursor.getString(cursor.getColumnIndex("data")),
                            cursor.getLong(cursor.getColumnIndex("time")),
                            cursor.getInt(cursor.getColumnIndex("status"))
                    );
                    chats.add(chat);
                } while (cursor.moveToNext());
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return chats;
    }

    /**
     * Chooses insert or update by a lookup on sessionId and chatId: for session 3 and chat 7, no
     * stored row means a new row is inserted, and an existing row has all its columns overwritten.
     * A stored row whose data is not valid JSON makes the lookup throw, so neither write happens.
     */
    public static final boolean updateOrAdd(SQLiteDatabase db, ChatTeacher chatTeacher) throws JSONException {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        Log.d("FFDTDVDVNEW","1: "+chatTeacher);
        ChatTeacher chatPresent = get(db, chatTeacher.sessionId, chatTeacher.id);
        Log.d("FFDTDVDVNEW","2: "+chatPresent);
        if (chatPresent == null) {
            return add(db, chatTeacher);
        } else {
            return update(db, chatTeacher);
        }
    }

    /**
     * Re-keys a row by matching on sessionId and oldId while writing the entity's values,
     * including its id into chatId. With oldId 5 and chatTeacher.id 42, the stored chatId 5 in
     * that session becomes 42; if no row has chatId 5, it returns false.
     */
    public static final boolean updateWithChatID(SQLiteDatabase db, ChatTeacher chatTeacher, long oldId) {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }
        Log.d("dtd", "60: " + chatTeacher.toString());
        boolean isSuccess = false;

        try {
            ArrayList<ChatTeacher> chatTeachers = get(db);
            for (int i = 0; i < chatTeachers.size(); i++) {
                Log.d("dtd", "61: " + chatTeachers.get(i));
            }
        } catch (JSONException e) {
            Log.d("dtd", "62");
            CAUtility.printStackTrace(e);
        }

        String selection = "sessionId=? and chatId=?";
        String[] selectionArgs = {String.valueOf(chatTeacher.sessionId), String.valueOf(oldId)};
        if (db.update("ChatTeacher", chatTeacher.getValues(), selection, selectionArgs) > 0) {
            isSuccess = true;
        }
        Log.d("KPBNWI", "st is " + isSuccess);
        return isSuccess;
    }

    /**
     * Two messages are equal when their ids match, whatever their sessions; any other object is
     * compared through Object.equals and so is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ChatTeacher) {
            return ((ChatTeacher) o).id == id;
        } else {
            return super.equals(o);
        }
    }

    /**
     * LONG is not an SQLite type name, so chatId and time get numeric affinity, which still stores
     * whole numbers as integers; _id is assigned automatically.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ChatTeacher(_id INTEGER PRIMARY KEY,sessionId INTEGER,chatId LONG,teacherId TEXT,teacherEmail TEXT,sender INTEGER,data TEXT,status INTEGER,time LONG)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 64 or lower drops and rebuilds the table, discarding all stored
        // messages, while later versions leave it untouched; any failure is swallowed and printed
        // only in debug mode.
        if (oldVersion <= 64) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ChatTeacher");
                onCreate(db);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Maps fields to column names: id goes to chatId, data is stored as its JSON text, and
     * isSelectedItem is left out.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("sessionId", sessionId);
        values.put("chatId", id);
        values.put("teacherId", teacherId);
        values.put("teacherEmail", teacherEmail);
        values.put("sender", sender);
        values.put("data", data.toString());
        values.put("time", time);
        values.put("status", status);
        return values;
    }

    /**
     * Builds a JSON string for logging; data is put as text, so it shows as an escaped string and
     * not a nested object, and a null teacherId or teacherEmail is dropped because JSONObject.put
     * with null removes the key.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessionId", sessionId);
            json.put("chatId", id);
            json.put("teacherId", teacherId);
            json.put("teacherEmail", teacherEmail);
            json.put("sender", sender);
            json.put("data", data.toString());
            json.put("time", time);
            json.put("isSelectedItem",isSelectedItem);
            json.put("status", status);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        return json.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sessionId);
        dest.writeLong(id);
        dest.writeString(teacherId);
        dest.writeString(teacherEmail);
        dest.writeInt(sender);
        dest.writeString(data.toString());
        dest.writeLong(time);
        dest.writeInt(isSelectedItem);
        dest.writeInt(status);
    }

    /**
     * Parcelable factory that delegates to the Parcel constructor.
     */
    public static final Creator<ChatTeacher> CREATOR = new Creator<ChatTeacher>() {

        @Override
        public ChatTeacher createFromParcel(Parcel source) {
            return new ChatTeacher(source);
        }

        @Override
        public ChatTeacher[] newArray(int size) {
            return new ChatTeacher[size];
        }
    };


}
