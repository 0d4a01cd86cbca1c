package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

/**
 * The articles of the description game, one row per article id and language. status is 1 once
 * all the article's questions are answered. The rows ship in assets/DescriptionGame.json; an
 * article's content is fetched when it is opened.
 */
public class DescriptionGameDB {

    public static final String TABLE_NAME = "DescriptionGame";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "articleId TEXT," +
                "language TEXT," +
                "title TEXT," +
                "category TEXT," +
                "smallImageName TEXT," +
                "coins TEXT," +
                "content TEXT," +
                "status INTEGER DEFAULT 0," +
                "PRIMARY KEY(articleId, language))");
        try {
            JSONArray articles = new JSONArray(CAUtility.readAssets(CAApplication.getApplication(), "DescriptionGame.json"));
            for (int i = 0; i < articles.length(); i++) {
                JSONObject article = articles.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (Iterator<String> keys = article.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, article.getString(key));
                }
                // an article already stored keeps its status
                db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * The article's row as a JSON object keyed by column name, in an array that is empty when the
     * article is not stored.
     */
    public static JSONArray getArticleCompleteDataOfIdFromTable(int articleId, String language, SQLiteDatabase db) {
        JSONArray articles = new JSONArray();
        Cursor c = EntityDatabase.open(db).query(TABLE_NAME, null, "articleId=? and language=?", new String[]{String.valueOf(articleId), language}, null, null, null);
        try {
            while (c.moveToNext()) {
                JSONObject article = new JSONObject();
                for (String column : c.getColumnNames()) {
                    article.put(column, c.getString(c.getColumnIndexOrThrow(column)));
                }
                articles.put(article);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return articles;
    }

    /**
     * The article's content, or null when it is not stored.
     */
    public static String getDescriptionGameDataOfIdFromTable(String articleId, String language, SQLiteDatabase db) {
        Cursor c = EntityDatabase.open(db).query(TABLE_NAME, new String[]{"content"}, "articleId=? and language=?", new String[]{articleId, language}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public static void setArticleStatus(String articleId, String language, int status, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        EntityDatabase.open(db).update(TABLE_NAME, values, "articleId=? and language=?", new String[]{articleId, language});
    }
}
