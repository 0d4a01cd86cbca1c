/*
 * Stores quiz questions tied to a video in the VideoQuestions table and carries one question
 * between Android components as a Parcelable. saveQuestions turns a JSON array into rows that all
 * start with the same status. updateQuestionStatus later changes the status of one row.
 * getQuestions, getQuestionStatus, checkQuestionsForVideoId and getAttemptedQuestionsCount read
 * those rows back by video id. Each method that saves, reads or updates rows accepts a null
 * database and then opens a writable one through a new DatabaseInterface on the application
 * context.
 */
package com.SyleNex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoQuestion implements Parcelable {

    /**
     * Column names are shared by the CREATE statement, the ContentValues keys and the query
     * clauses, so one constant drives all three.
     */
    public final static String COLUMN_VIDEO_ID = "videoId";
    public final static String COLUMN_VIDEO_QUESTION_ID = "questionId";
    public final static String COLUMN_VIDEO_QUESTION_TEXT = "text";
    public final static String COLUMN_VIDEO_QUESTION_OPTION1 = "option1";
    public final static String COLUMN_VIDEO_QUESTION_OPTION2 = "option2";
    public final static String COLUMN_VIDEO_QUESTION_ANSWER = "answer";
    public final static String COLUMN_VIDEO_QUESTION_STATUS = "status";
    /**
     * showTime is stored under this column, and a row inserted without it gets 0 from the column
     * default.
     */
    public final static String COLUMN_VIDEO_QUESTION_TIME = "question_time";


    public String videoId;
    public int questionId;
    public String text;
    public String option1;
    public String option2;
    public String answer;
    /**
     * The status as stored; the queries here separate 0 from other values and count 1 and 2 as
     * attempted.
     */
    public int status;
    public int showTime;

    /**
     * Leaves every field at its Java default; CREATOR uses the Parcel constructor below instead.
     */
    public VideoQuestion(){

    }


    /**
     * questionId alone is the primary key, so ids must be unique across all videos: saving the
     * same id under a second video keeps the first video's row.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + "VideoQuestions" + "(" +
                COLUMN_VIDEO_QUESTION_ID + " INTEGER PRIMARY KEY," +
                COLUMN_VIDEO_ID + " TEXT," +
                COLUMN_VIDEO_QUESTION_TEXT + " TEXT," +
                COLUMN_VIDEO_QUESTION_OPTION1 + " TEXT," +
                COLUMN_VIDEO_QUESTION_OPTION2 + " TEXT," +
                COLUMN_VIDEO_QUESTION_ANSWER + " TEXT," +
                COLUMN_VIDEO_QUESTION_STATUS + " INTEGER," +
                COLUMN_VIDEO_QUESTION_TIME + " INTEGER DEFAULT 0" +

                ")");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every oldVersion from 1 to 23 falls through to the single onCreate call, so the table is
        // created once whatever the old version was; 24 and above, or 0 and below, change nothing.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                // A failing CREATE, as when the table already exists, is swallowed and printed
                // only in debug mode, so the exception never reaches the caller.
                try {
                    onCreate(db);
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            default:
                break;
        }
    }


    /**
     * Inserts every element of questionArary as a row for videoId, with status defaultStatus, all
     * in one non-exclusive transaction. Each element needs questionId, question, answer, option1
     * and option2. A missing key throws a JSONException, which is not caught here: finally ends
     * the transaction without marking it successful, no row of the batch is kept, and the
     * exception reaches the caller.
     */
    public static void saveQuestions(String videoId, JSONArray questionArary, int defaultStatus, SQLiteDatabase database) throws Exception {
        Log.d("B2BAudioOrg","questionArary in AydioQustion i s: "+ questionArary);
        if (database == null) {
            CAApplication caApplication = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(caApplication);
            database = databaseInterface.getWritableDatabase();
        }


        try {
            database.beginTransactionNonExclusive();

                long retVal;

                for (int n = 0; n < questionArary.length(); n++) {

                    JSONObject questionObject = questionArary.getJSONObject(n);
                    int qId = questionObject.getInt("questionId");
                    String questionText = questionObject.getString("question");
                    String answer = questionObject.getString("answer");
                    String option1 = questionObject.getString("option1");
                    String option2 = questionObject.getString("option2");
                    // optInt gives 0 for a missing or non-numeric showTime, so such a question is
                    // stored with time 0.
                    int showTime = questionObject.optInt("showTime", 0);
                    Log.d("TGFE","Data in save is : "+qId + "; "+questionText+"; "+answer+"; "+showTime+"; "+ videoId);
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_VIDEO_ID, videoId);
                    values.put(COLUMN_VIDEO_QUESTION_ID, qId);
                    values.put(COLUMN_VIDEO_QUESTION_TEXT, questionText);
                    values.put(COLUMN_VIDEO_QUESTION_OPTION1, option1);
                    values.put(COLUMN_VIDEO_QUESTION_OPTION2, option2);
                    values.put(COLUMN_VIDEO_QUESTION_ANSWER, answer);
                    values.put(COLUMN_VIDEO_QUESTION_STATUS, defaultStatus);
                    values.put(COLUMN_VIDEO_QUESTION_TIME, showTime);


                    // A questionId already stored is kept as it is, with its status, and -1 is
                    // returned; the other questions of the array are still saved.
                    retVal = database.insertWithOnConflict("VideoQuestions", null, values, SQLiteDatabase.CONFLICT_IGNORE);

                    Log.d("TGFE","st is "+retVal);
                }
            // This is reached only when every row was inserted or already stored.
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            // Because setTransactionSuccessful was skipped, endTransaction rolls back every row
            // inserted before the SQLException, and the caller sees no error.
            CAUtility.printStackTrace(e);
        } finally {
            database.endTransaction();
        }
        return;
    }

    /**
     * Returns 1 only when exactly three rows of videoId have a status other than 0, and 0
     * otherwise. For example, statuses 1, 2, 1 give a count of 3 and return 1; statuses 1, 2, 0
     * give 2 and return 0; four non-zero rows give 4 and also return 0.
     */
    public static int checkQuestionsForVideoId(String videoId, SQLiteDatabase database) {

        if(database == null) {
            CAApplication application = CAApplication.getApplication();
            database = (new DatabaseInterface(application)).getWritableDatabase();
        }

        int retVal = 0;
        int count = 0;
        try {
            database.beginTransaction();
            // The status is bound as the text 0, and SQLite compares it as a number through the
            // column's INTEGER affinity. A row with a NULL status fails the != test and is not
            // counted.
            Cursor c = database.query(true, "VideoQuestions", null,
                    COLUMN_VIDEO_ID + "=?" + " and " +
                    COLUMN_VIDEO_QUESTION_STATUS + "!=?",
                    new String[]{videoId, String.valueOf(0)}, null, null, null, null);

            // Only the number of cursor steps matters; no column is read.
            if (c.moveToFirst()) {
                do {
                    count++;
                } while (c.moveToNext());

            }
            c.close();
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        if(count == 3){
            return 1;
        }


        return retVal;
    }

    /**
     * Builds one JSON object per stored row of videoId, using the keys saveQuestions reads plus id
     * for the video and status. The array follows SQLite's row order, since no ordering is given.
     * An unknown videoId gives an empty array. An SQLException gives the objects built so far
     * instead of an exception.
     */
    public static JSONArray getQuestions(String videoId, SQLiteDatabase database) {

        SQLiteDatabase db;
        if (database == null) {
            CAApplication application = CAApplication.getApplication();
            db = (new DatabaseInterface(application)).getWritableDatabase();
        } else {
            db = database;
        }
        JSONArray wfdJSONArray = new JSONArray();
        try {
            db.beginTransaction();
            Cursor c = db.query(true, "VideoQuestions", null,
                    COLUMN_VIDEO_ID + "=?",
                    new String[]{videoId}, null, null, null, null);

            if (c.moveToFirst()) {
                do {
                    JSONObject wfdJsonObject = new JSONObject();
                    try {
                        Log.d("TGFE","Insied");
                        wfdJsonObject.put("id", c.getString(c.getColumnIndex(COLUMN_VIDEO_ID)));
                        wfdJsonObject.put("questionId", c.getInt(c.getColumnIndex(COLUMN_VIDEO_QUESTION_ID)));
                        wfdJsonObject.put("question", c.getString(c.getColumnIndex(COLUMN_VIDEO_QUESTION_TEXT)));
                        wfdJsonObject.put("option1", c.getString(c.getColumnIndex(COLUMN_VIDEO_QUESTION_OPTION1)));
                        wfdJsonObject.put("option2", c.getString(c.getColumnIndex(COLUMN_VIDEO_QUESTION_OPTION2)));
                        wfdJsonObject.put("answer", c.getString(c.getColumnIndex(COLUMN_VIDEO_QUESTION_ANSWER)));
                        wfdJsonObject.put("status", c.getInt(c.getColumnIndex(COLUMN_VIDEO_QUESTION_STATUS)));
                        wfdJsonObject.put("showTime", c.getInt(c.getColumnIndex(COLUMN_VIDEO_QUESTION_TIME)));



                    } catch (JSONException exp) {
                        exp.printStackTrace();
                    }
                    // The object is added even when a put above failed, so it may lack the keys
                    // after the failing one.
                    wfdJSONArray.put(wfdJsonObject);
                } while (c.moveToNext());
            }

            c.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        Log.d("TGFE","qestiondata is : "+ wfdJSONArray);
        return wfdJSONArray;
    }

    /**
     * Sets the status of the row that matches both videoId and questionId; questionId arrives as
     * text and is compared with the INTEGER key through affinity. No match updates nothing and
     * logs 0. Only SecurityException is caught here, so an SQLException passes through finally,
     * which rolls the update back, and reaches the caller.
     */
    public static void updateQuestionStatus(String videoId, String questionId,int status, SQLiteDatabase database) {
        if (database == null) {
            CAApplication application = CAApplication.getApplication();
            database = (new DatabaseInterface(application)).getWritableDatabase();
        }

        try {
            database.beginTransactionNonExclusive();
            String whereClause;
            String[] whereArgs = {videoId,questionId};
            whereClause = COLUMN_VIDEO_ID + "=?" + " and " + COLUMN_VIDEO_QUESTION_ID +"=? ";

            ContentValues values = new ContentValues();
            values.put(COLUMN_VIDEO_QUESTION_STATUS, status);

            int upAns = database.update("VideoQuestions", values,
                    whereClause, whereArgs);
            Log.d("NEWDR","ID: "+videoId+"upAns is : "+ upAns);
            database.setTransactionSuccessful();
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the status of the row for videoId and questionId, or 0 when there is no such row, so
     * a missing row reads the same as a stored 0. The query runs outside any transaction.
     * questionId is the primary key, so at most one row matches and the loop runs at most once.
     */
    public static int getQuestionStatus(String videoId,String questionId,SQLiteDatabase database) {
        if (database == null) {
            CAApplication application = CAApplication.getApplication();
            database = (new DatabaseInterface(application)).getWritableDatabase();
        }
        int status = 0;
        Cursor c = database.query(true, "VideoQuestions", null,
                COLUMN_VIDEO_ID + "=?" + " and " +
                        COLUMN_VIDEO_QUESTION_ID + "=? ",
                new String[]{videoId,questionId}, null, null, null, null);

        if (c.moveToFirst()) {
            do {
                status = c.getInt(c.getColumnIndex(COLUMN_VIDEO_QUESTION_STATUS));
            } while (c.moveToNext());
        }

        c.close();
        return status;
    }

    /**
     * Counts the rows of videoId whose status is 1 or 2; for statuses 1, 0, 2 the result is 2. The
     * database comes before videoId here, unlike in the other methods. On an SQLException the
     * value reached so far is returned.
     */
    public static int getAttemptedQuestionsCount(SQLiteDatabase database,String videoId) {
        if (database == null) {
            CAApplication application = CAApplication.getApplication();
            database = (new DatabaseInterface(application)).getWritableDatabase();
        }
        // stays -1 when no attempted question is found
        int cnt = -1;
        try {
            database.beginTransaction();
            Cursor c = database.query(true, "VideoQuestions", null,
                    COLUMN_VIDEO_ID + "=?" + " and " +
                            "(" + COLUMN_VIDEO_QUESTION_STATUS + "=?" +" or " + COLUMN_VIDEO_QUESTION_STATUS + "=?)",
                    new String[]{videoId,String.valueOf(1),String.valueOf(2)}, null, null, null, null);
            if (c.moveToFirst()) {
                Log.d("NEWDR","Inside");
                cnt = 0;
                do {
                    cnt++;
                } while (c.moveToNext());
            }

            c.close();
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        Log.d("INH",videoId+" CNT is "+cnt);
        return cnt;
    }





    /**
     * No file descriptors are written into the parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back in the same
     * order; a field added in one place must be added at the same position in the other, or every
     * later value shifts. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int id) {
        parcel.writeString(videoId);
        parcel.writeInt(questionId);
        parcel.writeString(text);
        parcel.writeString(option1);
        parcel.writeString(option2);
        parcel.writeString(answer);
        parcel.writeInt(status);
        parcel.writeInt(showTime);
    }

    /**
     * Android rebuilds single objects and arrays from a Parcel through this creator, which calls
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<VideoQuestion> CREATOR = new Parcelable.Creator<VideoQuestion>() {
        @Override
        public VideoQuestion createFromParcel(Parcel in) {
            return new VideoQuestion(in);
        }

        @Override
        public VideoQuestion[] newArray(int size) {
            return new VideoQuestion[size];
        }
    };

    public VideoQuestion(Parcel parcel) {
        videoId = parcel.readString();
        questionId = parcel.readInt();
        text = parcel.readString();
        option1 = parcel.readString();
        option2 = parcel.readString();
        answer = parcel.readString();
        status = parcel.readInt();
        showTime = parcel.readInt();
    }
}
