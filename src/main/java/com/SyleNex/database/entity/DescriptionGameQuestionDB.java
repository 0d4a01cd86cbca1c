/*
 * Serves the description-game question table by handing each call to QuestionTable with the table
 * name DescriptionGameQuestions, so the storage rules are those of QuestionTable.
 */
package com.SyleNex.database.entity;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The questions of a description-game article (table DescriptionGameQuestions, see
 * QuestionTable).
 */
public class DescriptionGameQuestionDB {

    public static final String TABLE_NAME = "DescriptionGameQuestions";

    /**
     * onUpgrade reruns this, so the table is built through QuestionTable.create in both cases.
     */
    public static void onCreate(SQLiteDatabase db) {
        QuestionTable.create(db, TABLE_NAME);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * JSONException is declared here, so callers must handle it.
     */
    public static void SaveQuestionData(String articleId, JSONArray questions, int status, SQLiteDatabase db) throws JSONException {
        QuestionTable.save(TABLE_NAME, articleId, questions, status, db);
    }

    public static JSONArray getQuestionDataFromTable(String articleId, SQLiteDatabase db) {
        return QuestionTable.get(TABLE_NAME, articleId, db);
    }

    public static void updateQuestionStatus(String articleId, String questionId, int status, SQLiteDatabase db) {
        QuestionTable.updateStatus(TABLE_NAME, articleId, questionId, status, db);
    }

    /**
     * 1 when every question of the article has been answered, else 0.
     */
    public static int checkDEscriptionGameQuestionDataForArticleId(String articleId, SQLiteDatabase db) {
        return QuestionTable.allAnswered(TABLE_NAME, articleId, db);
    }
}
