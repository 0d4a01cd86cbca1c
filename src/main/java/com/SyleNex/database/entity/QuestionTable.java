package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The table shape AudioQuestion and DescriptionGameQuestionDB share: the three-option questions of
 * one item (an audio, an article), keyed by the item's id and the question's id. status is 0 while
 * unanswered, 1 when answered right and 2 when answered wrong.
 */
final class QuestionTable {

    private QuestionTable() {
    }

    static void create(SQLiteDatabase db, String table) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "(" +
                "itemId TEXT," +
                "questionId INTEGER," +
                "question TEXT," +
                "option1 TEXT," +
                "option2 TEXT," +
                "answer TEXT," +
                "status INTEGER DEFAULT 0," +
                "PRIMARY KEY(itemId, questionId))");
    }

    /**
     * Stores the questions with the given status, replacing stored ones of the same ids. A
     * question missing a key throws and nothing of the array is kept.
     */
    static void save(String table, String itemId, JSONArray questions, int status, SQLiteDatabase db) throws JSONException {
        db = EntityDatabase.open(db);
        db.beginTransactionNonExclusive();
        try {
            for (int i = 0; i < questions.length(); i++) {
                JSONObject question = questions.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("itemId", itemId);
                values.put("questionId", question.getInt("questionId"));
                values.put("question", question.getString("question"));
                values.put("option1", question.getString("option1"));
                values.put("option2", question.getString("option2"));
                values.put("answer", question.getString("answer"));
                values.put("status", status);
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The item's questions in id order, with the keys save reads plus "status".
     */
    static JSONArray get(String table, String itemId, SQLiteDatabase db) {
        db = EntityDatabase.open(db);
        JSONArray questions = new JSONArray();
        Cursor c = db.query(table, null, "itemId=?", new String[]{itemId}, null, null, "questionId");
        try {
            while (c.moveToNext()) {
                JSONObject question = new JSONObject();
                question.put("questionId", c.getInt(c.getColumnIndexOrThrow("questionId")));
                question.put("question", c.getString(c.getColumnIndexOrThrow("question")));
                question.put("option1", c.getString(c.getColumnIndexOrThrow("option1")));
                question.put("option2", c.getString(c.getColumnIndexOrThrow("option2")));
                question.put("answer", c.getString(c.getColumnIndexOrThrow("answer")));
                question.put("status", c.getInt(c.getColumnIndexOrThrow("status")));
                questions.put(question);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return questions;
    }

    static void updateStatus(String table, String itemId, String questionId, int status, SQLiteDatabase db) {
        db = EntityDatabase.open(db);
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update(table, values, "itemId=? and questionId=?", new String[]{itemId, questionId});
    }

    /**
     * 1 when the item has questions and every one of them has been answered, else 0.
     */
    static int allAnswered(String table, String itemId, SQLiteDatabase db) {
        db = EntityDatabase.open(db);
        Cursor c = db.rawQuery("select count(*), sum(status != 0) from " + table + " where itemId=?", new String[]{itemId});
        try {
            return c.moveToFirst() && c.getInt(0) > 0 && c.getInt(0) == c.getInt(1) ? 1 : 0;
        } finally {
            c.close();
        }
    }
}
