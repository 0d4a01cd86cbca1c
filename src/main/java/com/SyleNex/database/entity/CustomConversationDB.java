package com.SyleNex.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversations made for this user, beyond the course's conversation file: converData is the
 * conversation the game plays, listData its entry in the conversation list.
 */
public class CustomConversationDB {

    public static final String TABLE_NAME = "CustomConversation";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "id INTEGER PRIMARY KEY," +
                "converData TEXT," +
                "listData TEXT)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * {"id", "converData"} of the conversation, or an empty object when it is not stored.
     */
    public static JSONObject getCustomConversationCompleteDataOfIdFromTable(int id, SQLiteDatabase db) {
        JSONObject conversation = new JSONObject();
        Cursor c = EntityDatabase.open(db).query(TABLE_NAME, null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (c.moveToFirst()) {
                conversation.put("id", id);
                conversation.put("converData", c.getString(c.getColumnIndexOrThrow("converData")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return conversation;
    }

    /**
     * The list entries of the stored conversations, in id order.
     */
    public static JSONArray getCustomConversationToBeAddedToList(SQLiteDatabase db) {
        JSONArray list = new JSONArray();
        Cursor c = EntityDatabase.open(db).query(TABLE_NAME, new String[]{"listData"}, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                list.put(new JSONObject(c.getString(0)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return list;
    }
}
