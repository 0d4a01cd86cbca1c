/*
 * Keeps the user's answers to English test questions in one SQLite table keyed by test id and
 * question id, and maps its rows to TestResponse objects. add and update write the row built by
 * values. The get methods read through query, sorted by question number, and two of them filter on
 * syncStatus so an upload can pick the answers it still has to send. A caller records upload
 * progress by setting syncStatus and passing the object to update, which only touches a row
 * already stored.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The user's answer to one question of an English test. syncStatus is 0 until uploaded, 2 while
 * the upload runs and 1 once the server has it.
 */
public class TestResponse {

    public static final String TABLE_NAME = "TestResponse";

    public String testId;
    public String groupId;
    public String setId;
    public String questionId;
    public int questionNumber;
    public String question;
    public String userResponse;
    public int isCorrect;
    public String examType;
    public int score;
    public String extrasValues;
    public int syncStatus;

    /**
     * add and update never fall back on the DEFAULT 0 for syncStatus, because values always puts
     * the field's own value; for a new object that value is already 0.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "testId TEXT," +
                "groupId TEXT," +
                "setId TEXT," +
                "questionId TEXT," +
                "questionNumber INTEGER," +
                "question TEXT," +
                "userResponse TEXT," +
                "isCorrect INTEGER," +
                "examType TEXT," +
                "score INTEGER," +
                "extrasValues TEXT," +
                "syncStatus INTEGER DEFAULT 0," +
                "PRIMARY KEY(testId, questionId))");
    }

    /**
     * Creates the table only when it is missing; an existing table keeps its columns and rows
     * whatever the versions are.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /** Keeps a question's answer, replacing an earlier answer to the same question of the test. */
    public static void add(TestResponse response) {
        // The row id from insertWithOnConflict is dropped, so unlike update this gives the caller
        // no success flag.
        EntityDatabase.open(null).insertWithOnConflict(TABLE_NAME, null, values(response), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static boolean update(TestResponse response) {
        // Only an existing row with the same testId and questionId is changed. When 0 rows match,
        // false comes back and nothing is stored.
        return EntityDatabase.open(null).update(TABLE_NAME, values(response), "testId=? and questionId=?", new String[]{response.testId, response.questionId}) > 0;
    }

    /**
     * Puts all twelve columns, nulls included, so both add and update overwrite every stored
     * column of the row.
     */
    private static ContentValues values(TestResponse response) {
        ContentValues values = new ContentValues();
        values.put("testId", response.testId);
        values.put("groupId", response.groupId);
        values.put("setId", response.setId);
        values.put("questionId", response.questionId);
        values.put("questionNumber", response.questionNumber);
        values.put("question", response.question);
        values.put("userResponse", response.userResponse);
        values.put("isCorrect", response.isCorrect);
        values.put("examType", response.examType);
        values.put("score", response.score);
        values.put("extrasValues", response.extrasValues);
        values.put("syncStatus", response.syncStatus);
        return values;
    }

    private static ArrayList<TestResponse> query(String selection, String[] selectionArgs) {
        ArrayList<TestResponse> responses = new ArrayList<TestResponse>();
        // questionNumber is the only sort key, so getAll mixes tests. Question 1 of two tests
        // comes before question 2 of either, and the query does not fix the order between the two
        // question 1 rows.
        Cursor c = EntityDatabase.open(null).query(TABLE_NAME, null, selection, selectionArgs, null, null, "questionNumber");
        try {
            while (c.moveToNext()) {
                TestResponse response = new TestResponse();
                response.testId = c.getString(c.getColumnIndexOrThrow("testId"));
                response.groupId = c.getString(c.getColumnIndexOrThrow("groupId"));
                response.setId = c.getString(c.getColumnIndexOrThrow("setId"));
                response.questionId = c.getString(c.getColumnIndexOrThrow("questionId"));
                response.questionNumber = c.getInt(c.getColumnIndexOrThrow("questionNumber"));
                response.question = c.getString(c.getColumnIndexOrThrow("question"));
                response.userResponse = c.getString(c.getColumnIndexOrThrow("userResponse"));
                response.isCorrect = c.getInt(c.getColumnIndexOrThrow("isCorrect"));
                response.examType = c.getString(c.getColumnIndexOrThrow("examType"));
                response.score = c.getInt(c.getColumnIndexOrThrow("score"));
                response.extrasValues = c.getString(c.getColumnIndexOrThrow("extrasValues"));
                response.syncStatus = c.getInt(c.getColumnIndexOrThrow("syncStatus"));
                responses.add(response);
            }
        } finally {
            c.close();
        }
        return responses;
    }

    public static ArrayList<TestResponse> getAll() {
        return query(null, null);
    }

    public static ArrayList<TestResponse> get(String testId) {
        return query("testId=?", new String[]{testId});
    }

    /**
     * Rows at 2 are left out, so answers whose upload started but never finished are not picked up
     * here.
     */
    public static ArrayList<TestResponse> getUnsyncedTests(String testId) {
        return query("testId=? and syncStatus=0", new String[]{testId});
    }

    /**
     * Includes the responses whose upload was cut off (still 2).
     */
    public static ArrayList<TestResponse> getUnsyncedAndSyncingTests(String testId) {
        return query("testId=? and syncStatus in (0, 2)", new String[]{testId});
    }

    public final String getTestId() {
        return testId;
    }

    public final String getGroupId() {
        return groupId;
    }

    public final String getSetId() {
        return setId;
    }

    public final String getQuestionId() {
        return questionId;
    }

    public final int getQuestionNumber() {
        return questionNumber;
    }

    public final String getQuestion() {
        return question;
    }

    public final String getUserResponse() {
        return userResponse;
    }

    public final int getIsCorrect() {
        return isCorrect;
    }

    public final String getExamType() {
        return examType;
    }

    public final int getScore() {
        return score;
    }

    /**
     * Changes only this object. The stored row keeps its old syncStatus until the object goes
     * through update or add.
     */
    public final void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }
}
