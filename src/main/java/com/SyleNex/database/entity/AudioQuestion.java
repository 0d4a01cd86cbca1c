/*
 * Thin wrapper that runs the audio question operations against the AudioQuestions table by passing
 * TABLE_NAME to the QuestionTable helpers, so the storage rules live in QuestionTable.
 */
package com.SyleNex.database.entity;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The questions of an audio (table AudioQuestions, see QuestionTable).
 */
public class AudioQuestion {

    public static final String TABLE_NAME = "AudioQuestions";

    public static void onCreate(SQLiteDatabase db) {
        QuestionTable.create(db, TABLE_NAME);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade runs the same creation step as a fresh install.
        onCreate(db);
    }

    /**
     * Stores the questions as unanswered.
     */
    public static void saveQuestions(String audioId, JSONArray questions, SQLiteDatabase db) throws JSONException {
        // The 0 is the status each saved question starts with; updateQuestionStatus later changes
        // it one question at a time.
        QuestionTable.save(TABLE_NAME, audioId, questions, 0, db);
    }

    public static JSONArray getQuestions(String audioId, SQLiteDatabase db) {
        return QuestionTable.get(TABLE_NAME, audioId, db);
    }

    public static void updateQuestionStatus(String audioId, String questionId, int status, SQLiteDatabase db) {
        QuestionTable.updateStatus(TABLE_NAME, audioId, questionId, status, db);
    }

    /**
     * 1 when every question of the audio has been answered, else 0.
     */
    public static int checkQuestionsForAudioId(String audioId, SQLiteDatabase db) {
        return QuestionTable.allAnswered(TABLE_NAME, audioId, db);
    }
}
