/*
 * Stores chat messages with students in the ChatStudent table and passes them between components
 * as Parcelables. Messages are looked up by sessionId plus chatId, which is the message id. add
 * always inserts, update rewrites by that pair, and the create-if-missing update only adds a
 * message when the pair is not stored yet. All reads go through query, which orders rows by time
 * and rebuilds the data JSON from its stored text.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One message of a chat session with a student, like ChatTeacher for teachers. id is the
 * message's timestamp id, sender 0 for this user and 1 for the student, data the message JSON.
 * Parcelable, so a message can ride in the intents of the chat's services.
 */
public class ChatStudent implements Parcelable {

    public static final String TABLE_NAME = "ChatStudent";

    public int sessionId;
    public long id;
    public String studentId;
    public int sender;
    public JSONObject data;
    public long time;
    public int status;
    /**
     * Not stored in the table and not set by the main constructor; only the Parcel round trip
     * carries it.
     */
    public int isSelectedItem;

    public ChatStudent(int sessionId, long id, String studentId, int sender, JSONObject data, long time, int status) {
        this.sessionId = sessionId;
        this.id = id;
        this.studentId = studentId;
        this.sender = sender;
        this.data = data;
        this.time = time;
        this.status = status;
    }

    public static void onCreate(SQLiteDatabase db) {
        // There is no unique constraint on sessionId and chatId, so add can store the same message
        // twice, and lookups then see the earliest by time first.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "_id INTEGER PRIMARY KEY," +
                "sessionId INTEGER," +
                "chatId INTEGER," +
                "studentId TEXT," +
                "sender INTEGER," +
                "data TEXT," +
                "time INTEGER," +
                "status INTEGER)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    private ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("sessionId", sessionId);
        // The id field is stored in chatId; _id stays the rowid.
        values.put("chatId", id);
        values.put("studentId", studentId);
        values.put("sender", sender);
        // data is saved as its JSON text, so it must not be null here or in writeToParcel.
        values.put("data", data.toString());
        values.put("time", time);
        values.put("status", status);
        return values;
    }

    public static boolean add(SQLiteDatabase db, ChatStudent chat) {
        // insert returns -1 on failure, which becomes false.
        return EntityDatabase.open(db).insert(TABLE_NAME, null, chat.getValues()) != -1;
    }

    /**
     * Rewrites the stored message of the same session and id; false when there is none.
     */
    public static boolean update(SQLiteDatabase db, ChatStudent chat) {
        return EntityDatabase.open(db).update(TABLE_NAME, chat.getValues(), "sessionId=? and chatId=?",
                new String[]{String.valueOf(chat.sessionId), String.valueOf(chat.id)}) > 0;
    }

    /**
     * A message already stored is left as it is (true); a new one is added when
     * createIfNotExists is set.
     */
    public static boolean update(SQLiteDatabase db, int sessionId, long id, String studentId, int sender, JSONObject data,
                                 long time, boolean createIfNotExists, int status) throws JSONException {
        db = EntityDatabase.open(db);
        // An existing message wins: if session 3 and id 42 are already stored, the call returns
        // true and the data, time and status passed in are not written.
        if (get(db, sessionId, id) != null) {
            return true;
        }
        // When the message is missing, this returns false if createIfNotExists is false and
        // otherwise the result of add.
        return createIfNotExists && add(db, new ChatStudent(sessionId, id, studentId, sender, data, time, status));
    }

    private static ArrayList<ChatStudent> query(SQLiteDatabase db, String selection, String[] selectionArgs) throws JSONException {
        ArrayList<ChatStudent> chats = new ArrayList<ChatStudent>();
        // Every read is sorted by time ascending, so chat history comes oldest first.
        Cursor c = EntityDatabase.open(db).query(TABLE_NAME, null, selection, selectionArgs, null, null, "time ASC");
        try {
            while (c.moveToNext()) {
                chats.add(new ChatStudent(c.getInt(c.getColumnIndexOrThrow("sessionId")),
                        c.getLong(c.getColumnIndexOrThrow("chatId")),
                        c.getString(c.getColumnIndexOrThrow("studentId")),
                        c.getInt(c.getColumnIndexOrThrow("sender")),
                        new JSONObject(c.getString(c.getColumnIndexOrThrow("data"))),
                        c.getLong(c.getColumnIndexOrThrow("time")),
                        c.getInt(c.getColumnIndexOrThrow("status"))));
            }
        } finally {
            c.close();
        }
        return chats;
    }

    /**
     * Every stored message, oldest first.
     */
    public static ArrayList<ChatStudent> get(SQLiteDatabase db) throws JSONException {
        return query(db, null, null);
    }

    /**
     * The session's messages with the student, oldest first.
     */
    public static ArrayList<ChatStudent> get(SQLiteDatabase db, int sessionId, String studentId) throws JSONException {
        return query(db, "sessionId=? and studentId=?", new String[]{String.valueOf(sessionId), studentId});
    }

    /**
     * The stored message, or null.
     */
    public static ChatStudent get(SQLiteDatabase db, int sessionId, long id) throws JSONException {
        ArrayList<ChatStudent> chats = query(db, "sessionId=? and chatId=?", new String[]{String.valueOf(sessionId), String.valueOf(id)});
        // If the pair is stored more than once, the row with the smallest time is returned.
        return chats.isEmpty() ? null : chats.get(0);
    }

    public ChatStudent(Parcel from) {
        // Reads fields in exactly the order writeToParcel writes them; changing one side without
        // the other misreads every later field.
        sessionId = from.readInt();
        id = from.readLong();
        studentId = from.readString();
        sender = from.readInt();
        try {
            data = new JSONObject(from.readString());
        } catch (JSONException e) {
            // A bad JSON string is rethrown unchecked because createFromParcel cannot throw
            // JSONException.
            throw new RuntimeException(e);
        }
        time = from.readLong();
        status = from.readInt();
        isSelectedItem = from.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sessionId);
        dest.writeLong(id);
        dest.writeString(studentId);
        dest.writeInt(sender);
        dest.writeString(data.toString());
        dest.writeLong(time);
        dest.writeInt(status);
        dest.writeInt(isSelectedItem);
    }

    public static final Creator<ChatStudent> CREATOR = new Creator<ChatStudent>() {
        @Override
        public ChatStudent createFromParcel(Parcel source) {
            return new ChatStudent(source);
        }

        @Override
        public ChatStudent[] newArray(int size) {
            return new ChatStudent[size];
        }
    };
}
