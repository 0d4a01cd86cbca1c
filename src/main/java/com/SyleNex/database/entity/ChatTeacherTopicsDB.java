/*
 * Keeps a table of chat topics, each with a name, language and status text, keyed by a numeric
 * topic id, and passes them between Android components as Parcelables. Single lookups and the
 * insert-or-update paths work on the id, while the list readers filter by language, or by language
 * and status, and order by id. Each add, get and update helper accepts a null database and then
 * opens a writable one from the application context. Writes go through getValues, so a stored row
 * always receives all four fields.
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
 * All four fields are both persisted and parcelled.
 */
public class ChatTeacherTopicsDB implements Parcelable {

    /**
     * Primary key of the table, so no two stored topics share an id.
     */
    public int topicId;
    public String topicName;
    public String topicLang;
    public String topicStatus;


    public ChatTeacherTopicsDB() {
    }

    public ChatTeacherTopicsDB(int topicId,
                        String topicName,
                        String topicLang,
                        String topicStatus) {

        this.topicId = topicId;
        this.topicName = topicName;
        this.topicLang = topicLang;
        this.topicStatus = topicStatus;

    }





    public static final boolean add(SQLiteDatabase db, int topicId,String topicName, String topicLang, String topicStatus) throws JSONException {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        return add(db, new ChatTeacherTopicsDB(topicId, topicName, topicLang, topicStatus));
    }

    /**
     * Returns false when the insert fails, including when the topicId already exists, because
     * topicId is the primary key and SQLiteDatabase.insert reports the conflict as -1.
     */
    public static final boolean add(SQLiteDatabase db, ChatTeacherTopicsDB chatTopics) {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        return db.insert("ChatTeacherTopicsDB", null, chatTopics.getValues()) != -1;
    }



    /**
     * Returns the topic with that id, or null; the id of the result is the argument and not the
     * column. The cursor is closed in finally even if reading a column throws.
     */
    public static final ChatTeacherTopicsDB get(SQLiteDatabase db, int topicId) throws JSONException {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        ChatTeacherTopicsDB topics = null;
        String query = "topicId=?";
        String[] args = {String.valueOf(topicId)};
        Cursor cursor = db.query("ChatTeacherTopicsDB", null, query, args, null, null, null);
        try {
            android.util.Log.d("TRE","20111: TRy ");
            if (cursor.moveToFirst()) {
                android.util.Log.d("TRE","20111: TRy  IF ");
                topics = new ChatTeacherTopicsDB(topicId,
                        cursor.getString(cursor.getColumnIndex("topicName")),
                        cursor.getString(cursor.getColumnIndex("topicLang")),
                        cursor.getString(cursor.getColumnIndex("topicStatus"))
                );
            }
        } finally {
            cursor.close();
        }
        android.util.Log.d("TRE","20113:  "+topics);
        return topics;
    }

    /**
     * Declaring topicId INTEGER PRIMARY KEY makes it the row's rowid, so the supplied id becomes
     * the row key.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ChatTeacherTopicsDB(topicId INTEGER PRIMARY KEY,topicName TEXT,topicLang TEXT,topicStatus TEXT)");
    }

    /**
     * Upgrading from version 64 or lower drops and rebuilds the table, losing stored topics;
     * errors are swallowed and printed only in debug mode.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 64) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ChatTeacherTopicsDB");
                onCreate(db);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }


    /**
     * When the topic exists, every field is replaced by the arguments. When it is absent, a row is
     * inserted only if createIfNotExists is true; otherwise false is returned.
     */
    public static final boolean update(SQLiteDatabase db, int topicId, String topicName,String topicLang,String topicStatus, boolean createIfNotExists) throws JSONException {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        ChatTeacherTopicsDB topics = get(db, topicId);
        if (topics == null) {
            if (createIfNotExists) {
                return add(db, topicId, topicName, topicLang, topicStatus);
            } else {
                return false;
            }
        } else {
            return update(db, new ChatTeacherTopicsDB(topicId, topicName, topicLang, topicStatus));
        }
    }


    /**
     * Reads and logs the topics that share the entity's language before writing. A JSON error
     * there is only logged. The write sets all four columns of the row with the same topicId and
     * reports whether a row changed.
     */
    public static final boolean update(SQLiteDatabase db, ChatTeacherTopicsDB topicsdb) {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }
        boolean isSuccess = false;

        try {
            ArrayList<ChatTeacherTopicsDB> chatTeachers = get(db, topicsdb.topicLang);
            for (int i = 0; i < chatTeachers.size(); i++) {
                android.util.Log.d("dtd", "61: " + chatTeachers.get(i));
            }
        } catch (JSONException e) {
            android.util.Log.d("dtd", "62");
            CAUtility.printStackTrace(e);
        }

        String selection = "topicId=?";
        String[] selectionArgs = {String.valueOf(topicsdb.topicId)};
        if(db.update("ChatTeacherTopicsDB", topicsdb.getValues(), selection, selectionArgs) > 0) {
            isSuccess = true;
        }
        return isSuccess;
    }


    /**
     * Looks up by topicId first, so an existing id takes the update path and does not hit the
     * failed insert that add would give.
     */
    public static final boolean updateOrAdd(SQLiteDatabase db, ChatTeacherTopicsDB topicsdb) throws JSONException {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        ChatTeacherTopicsDB chatPresent = get(db, topicsdb.topicId);

        android.util.Log.d("TopicREvamp", "chatPrsent is " + chatPresent);
        if (chatPresent == null) {
            return add(db, topicsdb);
        } else {
            return update(db, topicsdb);
        }
    }

    /**
     * Matches both strings exactly and returns an empty list when nothing matches; String.valueOf
     * makes a null argument the text "null", so it never matches a SQL NULL column.
     */
    public static final ArrayList<ChatTeacherTopicsDB> get(SQLiteDatabase db, String topicLang, String topicstatus) throws JSONException {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        ArrayList<ChatTeacherTopicsDB> chatTopiclist = new ArrayList<ChatTeacherTopicsDB>();
        String query = "topicLang=? and topicStatus=?";
        String[] args = {String.valueOf(topicLang), String.valueOf(topicstatus)};
        Cursor cursor = null;
        try {
            cursor = db.query("ChatTeacherTopicsDB", null, query, args, null, null, "topicId ASC");
            if (cursor.moveToFirst()) {
                do {
                    ChatTeacherTopicsDB topicschat = new ChatTeacherTopicsDB(cursor.getInt(cursor.getColumnIndex("topicId")),
                            cursor.getString(cursor.getColumnIndex("topicName")),
                            cursor.getString(cursor.getColumnIndex("topicLang")),
                            cursor.getString(cursor.getColumnIndex("topicStatus"))

                    );
                    chatTopiclist.add(topicschat);
                } while (cursor.moveToNext());
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatTopiclist;
    }

    /**
     * Uses the same mapping filtered by language alone; update calls it only to log the matching
     * topics.
     */
    public static final ArrayList<ChatTeacherTopicsDB> get(SQLiteDatabase db, String topicLang) throws JSONException {
        if (db == null) {
            db = new DatabaseInterface(CAApplication.getApplication()).getWritableDatabase();
        }

        ArrayList<ChatTeacherTopicsDB> chatTopiclist = new ArrayList<ChatTeacherTopicsDB>();
        String query = "topicLang=?";
        String[] args = {String.valueOf(topicLang)};
        Cursor cursor = null;
        try {
            cursor = db.query("ChatTeacherTopicsDB", null, query, args, null, null, "topicId ASC");
            if (cursor.moveToFirst()) {
                do {
                    ChatTeacherTopicsDB topicschat = new ChatTeacherTopicsDB(cursor.getInt(cursor.getColumnIndex("topicId")),
                            cursor.getString(cursor.getColumnIndex("topicName")),
                            cursor.getString(cursor.getColumnIndex("topicLang")),
                            cursor.getString(cursor.getColumnIndex("topicStatus"))

                    );
                    chatTopiclist.add(topicschat);
                } while (cursor.moveToNext());
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatTopiclist;
    }

    /**
     * topicId is a primitive and is always written, so an entity built with the empty constructor
     * writes id 0 and null text columns.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("topicId", topicId);
        values.put("topicName", topicName);
        values.put("topicLang", topicLang);
        values.put("topicStatus", topicStatus);
        return values;
    }

    /**
     * JSON text for logging; a null name, language or status is left out because JSONObject.put
     * with null removes the key.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("topicId", topicId);
            json.put("topicName", topicName);
            json.put("topicLang", topicLang);
            json.put("topicStatus", topicStatus);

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
     * Reads in the order writeToParcel writes: id, name, language, status.
     */
    public ChatTeacherTopicsDB(Parcel from) {
        topicId = from.readInt();
        topicName = from.readString();
        topicLang = from.readString();
        topicStatus = from.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
         dest.writeInt(topicId);
         dest.writeString(topicName);
         dest.writeString(topicLang);
         dest.writeString(topicStatus);
    }

    /**
     * Parcelable factory that delegates to the Parcel constructor.
     */
    public static final Creator<ChatTeacherTopicsDB> CREATOR = new Creator<ChatTeacherTopicsDB>() {

        @Override
        public ChatTeacherTopicsDB createFromParcel(Parcel source) {
            return new ChatTeacherTopicsDB(source);
        }

        @Override
        public ChatTeacherTopicsDB[] newArray(int size) {
            return new ChatTeacherTopicsDB[size];
        }
    };

}
