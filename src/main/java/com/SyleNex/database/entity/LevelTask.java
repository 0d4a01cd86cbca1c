/*
 * LevelTask maps rows of the SQLite table "LevelTask" (lesson number, type, main flag,
 * organization, task id) to objects and back. The static methods take a database or, when given
 * null, open a writable one through DatabaseInterface, then insert, update, delete or query rows.
 * Queries return tasks grouped by lessonNumber in a SparseArray, as a flat list for one lesson, or
 * as one matching row. onCreate builds the table and onUpgrade adapts older schemas. Instances
 * move between components as Parcelables and print as JSON. getTaskType turns a stored type string
 * into an integer page type, and getNextTaskType uses it to choose which of a lesson's tasks to
 * open.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This entity denotes a Mission's Level Task.
 */
public class LevelTask implements Parcelable {
    /**
     * Values stored in the type column and compared case-sensitively by getTaskType;
     * TASK_FLIP_GAME, TASK_FASTREADING, TASK_SUCCINCT_GAME, TASK_PRONUNCIATION, TASK_SWF,
     * TASK_DEEPLINK and TASK_B2BCONVERSATION have no branch there and map to -1.
     */
    public static final String TASK_LESSON = "lesson";
    public static final String TASK_ARTICLE = "article";
    public static final String TASK_AUDIO = "audio";
    public static final String TASK_VIDEO = "video";
    /**
     * The stored string for this constant is "jumblebee", and getTaskType maps it to 2.
     */
    public static final String TASK_TACO = "jumblebee";
    public static final String TASK_SANGRIA = "sangria";
    public static final String TASK_CONVERSATION = "conversation";
    public static final String TASK_VIDEO_HTML = "videohtml";
    public static final String TASK_DUBBING_GAME = "dubbinggame";
    public static final String TASK_COURSE_TEST = "course_test";
    public static final String TASK_WORD_MEME_GAME = "wordmemegame";
    public static final String TASK_SPEED_GAME = "speedgame";
    public static final String TASK_FLIP_GAME = "flip";
    public static final String TASK_CONVERSATION_ADVANCED_CHAT = "chatbot";
    public static final String TASK_FASTREADING = "fastreading";
    public static final String TASK_SUCCINCT_GAME = "succint";
    public static final String TASK_PRONUNCIATION = "pronunciation";
    public static final String TASK_SWF = "sampleTraining";
    public static final String TASK_DEEPLINK = "DEEPLINK";
    public static final String TASK_B2BCONVERSATION = "b2b_conversation";
    public static final String TASK_HELLOENGLISH_PLUS = "helloenglishplus";
    public static final String TASK_QUIZATHON = "quizathon";
    public static final String TASK_SPELLATHON = "spellathon";
    public static final String TASK_MID_ASSESSMENT = "midassessment";
    public static final String TASK_POST_ASSESSMENT = "postassessment";

    /**
     * Key used to group tasks in the SparseArray results and half of the organization/lesson
     * filter in delete and get.
     */
    public int lessonNumber;
    /**
     * Persisted as the integer 1 or 0, and read back as true only when the column equals 1.
     */
    public boolean isMain;
    /**
     * Written to and read from the "organization" column, not a column named org.
     */
    public int org;
    public String type;
    /**
     * Rows upgraded from schema versions 23 to 104 carry the default '' here, not null.
     */
    public String taskId;

    /**
     * Rebuilds an instance through the Parcel constructor, which reads fields in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<LevelTask> CREATOR
            = new Parcelable.Creator<LevelTask>() {
        public LevelTask createFromParcel(Parcel in) {
            return new LevelTask(in);
        }

        public LevelTask[] newArray(int size) {
            return new LevelTask[size];
        }
    };

    /**
     * Used by the query methods, which fill every field from the cursor right after construction.
     */
    public LevelTask() {
    }

    /**
     * Add a task to current mission.
     *
     * @param lessonTask
     *            - A valid Task which is to be added to mission.
     * @return A boolean value indicating if the task has been
     *         added to mission or not.
     */
    public static final boolean add(LevelTask lessonTask, SQLiteDatabase database) {
        // There is no check for an existing row, so adding the same task twice stores two rows;
        // update does a lookup first and acts as an insert-or-update.
        boolean result;
        ContentValues values;

        if(database == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(application);
            database = databaseInterface.getWritableDatabase();
        }

        // getValues omits _id, so SQLite assigns a new primary key on each insert.
        values = lessonTask.getValues();
        // SQLiteDatabase.insert returns -1 on failure, so true means a row was written.
        result = database.insert("LevelTask", null, values) != -1;
        return result;
    }

    /**
     * Delete the tasks of a lesson from current mission.
     *
     * @param lesson
     *            - A valid lesson number whose tasks have to be removed from mission.
     */
    public static void delete(int organization, int lesson) {
        // Removes every task of the lesson for that organization, whatever its type. Failures are
        // swallowed and printed only in debug mode, so callers cannot tell whether anything was
        // deleted.
        try {
            CAApplication application = CAApplication.getApplication();

            DatabaseInterface databaseInterface = new DatabaseInterface(application);
            SQLiteDatabase database = databaseInterface.getWritableDatabase();
            database.delete("LevelTask",
                    "organization=? and lessonNumber=? ",
                    new String[]{organization + "", lesson + ""});
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get the tasks of an organization, grouped by lesson number.
     *
     * @return A sparse array containing the task(s) of each lesson.
     */
    public static SparseArray<ArrayList<LevelTask>>get(SQLiteDatabase database, int organization) {

        // Without a passed-in database, each call opens one through a new DatabaseInterface over
        // the application context.
        if(database == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(application);
            database = databaseInterface.getWritableDatabase();
        }


        SparseArray<ArrayList<LevelTask>> list = new SparseArray<>();
        // Sorting by lessonNumber ascending means keys are put into the SparseArray in increasing
        // order.
        Cursor cursor = database.query("LevelTask", null, "organization=? ",
                new String[]{organization + ""}, null, null, "lessonNumber asc");
        try {
            if (cursor.moveToFirst()) {
                do {
                    LevelTask task = new LevelTask();
                    task.lessonNumber = cursor.getInt(cursor.getColumnIndex("lessonNumber"));
                    task.type = cursor.getString(cursor.getColumnIndex("type"));
                    task.isMain = cursor.getInt(cursor.getColumnIndex("isMain")) == 1;
                    task.org = cursor.getInt(cursor.getColumnIndex("organization"));
                    task.taskId = cursor.getString(cursor.getColumnIndex("task_id"));

                    // The default list is allocated on every row but only kept when the lesson has
                    // no entry yet; for an existing key the stored list is returned, appended to
                    // and put back. Example: rows (3, lesson), (3, sangria), (5, article) give {3:
                    // [lesson, sangria], 5: [article]}.
                    ArrayList<LevelTask> taskArrayList = list.get(task.lessonNumber, new ArrayList<LevelTask>());
                    taskArrayList.add(task);
                    list.put(task.lessonNumber, taskArrayList);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even when reading a row throws; unlike the single-lesson list
            // query, the exception still reaches the caller.
            cursor.close();
        }

        return list;
    }


    /**
     * Same grouping as get, filtered to one type; since type + "" turns null into the text "null",
     * a null type matches only rows whose type is that literal string.
     */
    public static SparseArray<ArrayList<LevelTask>>getLevelsForTaskType(SQLiteDatabase database, int organization, String type) {

        if(database == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(application);
            database = databaseInterface.getWritableDatabase();
        }


        SparseArray<ArrayList<LevelTask>> list = new SparseArray<>();
        Cursor cursor = database.query("LevelTask", null, "organization=? and type=? ",
                new String[]{organization + "", type + ""}, null, null, "lessonNumber asc");
        try {
            if (cursor.moveToFirst()) {
                do {
                    LevelTask task = new LevelTask();
                    task.lessonNumber = cursor.getInt(cursor.getColumnIndex("lessonNumber"));
                    task.type = cursor.getString(cursor.getColumnIndex("type"));
                    task.isMain = cursor.getInt(cursor.getColumnIndex("isMain")) == 1;
                    task.org = cursor.getInt(cursor.getColumnIndex("organization"));
                    task.taskId = cursor.getString(cursor.getColumnIndex("task_id"));

                    ArrayList<LevelTask> taskArrayList = list.get(task.lessonNumber, new ArrayList<LevelTask>());
                    taskArrayList.add(task);
                    list.put(task.lessonNumber, taskArrayList);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Picks the task matching the current type, else the last lesson task,
     * else the first task, and returns its page type.
     */
    public static int getNextTaskType(String currentTaskType, ArrayList<LevelTask> taskArrayList) {
        // The list must hold at least one task: with one element it is returned directly, and an
        // empty list fails on get(0).
        if(taskArrayList.size() == 1) {
            return getTaskType(taskArrayList.get(0).type);
        }

        LevelTask nextTask = null;
        // The loop stops at the first task whose type equals currentTaskType; until then it
        // remembers the last "lesson" task seen. Example: types [sangria, lesson, article] with
        // current "audio" pick the lesson task (0), while current "article" picks article (20)
        // because the match overrides the earlier lesson choice.
        for(int i = 0 ; i < taskArrayList.size() ; i++) {
            LevelTask task = taskArrayList.get(i);
            // Each task's type must be non-null, since equals is called on it; a null
            // currentTaskType simply never matches.
            if(task.type.equals(currentTaskType)) {
                nextTask = task;
                break;
            }
            if(task.type.equals(TASK_LESSON)) {
                nextTask = task;
            }
        }

        // With neither a match nor a lesson task, the first task in the list is used.
        return getTaskType(nextTask == null ? taskArrayList.get(0).type : nextTask.type);
    }

    /**
     * Maps a task type to its page type, or -1 if unknown.
     */
    public static final int getTaskType(String taskType) {
        // taskType must be non-null. The returned codes are not contiguous, and a caller must
        // treat -1 as an unmapped type.
        if(taskType.equals(TASK_LESSON)) { // Lesson Card
            return 0;
        } else if(taskType.equals(TASK_SANGRIA)) { // Sangria Card
            return 1;
        } else if(taskType.equals(TASK_TACO)) { // Taco Card
            return 2;
        } else if(taskType.equals(TASK_CONVERSATION)) {
            return 12;
        } else if(taskType.equals(TASK_ARTICLE)) {
            return 20;
        } else if(taskType.equals(TASK_AUDIO)) {
            return 9;
        } else if(taskType.equals(TASK_VIDEO)) {
            return 8;
        } else if (taskType.equals(TASK_VIDEO_HTML)) {
            return 37;
        } else if(taskType.equals(TASK_DUBBING_GAME)) {
            return 38;
        } else if(taskType.equals(TASK_COURSE_TEST)) {
            return 39;
        } else if(taskType.equals(TASK_WORD_MEME_GAME)) {
            return 40;
        } else if(taskType.equals(TASK_SPEED_GAME)) {
            return 41;
        } else if(taskType.equals(TASK_CONVERSATION_ADVANCED_CHAT)) {
            return 43;
        }else if(taskType.equals(TASK_HELLOENGLISH_PLUS)) {
            return 44;
        }else if(taskType.equals(TASK_QUIZATHON)){
            return 45;
        }else if(taskType.equals(TASK_SPELLATHON)){
            return 46;
        } else if(taskType.equals(TASK_MID_ASSESSMENT)) {
            return 47;
        } else if(taskType.equals(TASK_POST_ASSESSMENT)) {
            return 48;
        }

        return -1;
    }

    /**
     * Should be called on db upgrade from previous version.
     *
     * @param sqLiteDatabase
     *            - The database to be updated.
     * @param oldVersion
     *            - The database's old version.
     * @param newVersion
     *            - The database's new version.
     */
    public static void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            // Old versions 23 to 104 already have the table, so only the task_id column is added,
            // with '' as its default for existing rows. Versions 1 to 22 get onCreate, whose
            // schema already contains task_id. Version 105 and above, and 0 or below, are left
            // unchanged.
            if (oldVersion > 22 && oldVersion < 105) {
                sqLiteDatabase.execSQL("ALTER TABLE LevelTask ADD COLUMN task_id TEXT DEFAULT ''");
            } else {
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
                        onCreate(sqLiteDatabase);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }
    }

    /**
     * Update tasks of a mission.
     * @param lessonTask
     * @param database
     * @return TRUE / FALSE on success / failure
     */
    public static final boolean update(LevelTask lessonTask, SQLiteDatabase database) {

        if(database == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(application);
            database = databaseInterface.getWritableDatabase();
        }

        // Trimming first makes the lookup, the WHERE clause and the stored value all use the same
        // trimmed type; a null type throws here.
        lessonTask.type = lessonTask.type.trim();
        // The single-row get returns null when no row matches, which selects the insert branch
        // below.
        LevelTask existingLesson = get(database, lessonTask.org, lessonTask.lessonNumber, lessonTask.type);

        if (existingLesson != null) {
            ContentValues values = lessonTask.getValues();
            String[] args = new String[]{lessonTask.org + "", lessonTask.lessonNumber + "", lessonTask.type};
            // Every row matching organization, lesson and type is overwritten, so duplicates left
            // by add all receive the same values; result counts the rows changed.
            int result = database.update("LevelTask", values, "organization=? and lessonNumber=? and type=? ", args);
            return result > 0;
        }
        else {
           return database.insert("LevelTask", null, lessonTask.getValues()) != -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only lessonNumber, type and org, ignoring isMain and taskId; this task's
        // type may be null but the other's may not, as equals is called on it.
        if(o != null && o instanceof LevelTask) {
            LevelTask task = (LevelTask) o;

            return (task.lessonNumber == lessonNumber
                    && task.type.equals(type)
                    && task.org == org);
        }
        // For null or a non-LevelTask argument, Object.equals is used, which is true only for the
        // same reference.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals so equal tasks hash alike. Example:
        // lessonNumber 2, type null, org 7 gives (31 × 2 + 0) × 31 + 7 = 1929.
        int result = lessonNumber;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + org;
        return result;
    }

    /**
     * Get a JSON representation of a level task object.
     *
     * @return :JSONObject
     */
    public JSONObject getJSON() {
        // Keys match the table's column names, not the field names, so the JSON mirrors a database
        // row; a failing put is caught and the object built so far is returned.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("lessonNumber", lessonNumber);
            jsonObject.put("type", type);
            jsonObject.put("isMain", isMain);
            jsonObject.put("organization", org);
            // With org.json, putting a null value removes the key, so a task without a task id has
            // no "task_id" entry.
            jsonObject.put("task_id", taskId);
        } catch (Throwable t) {

            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }

        return jsonObject;
    }

    /**
     * Get the database representation of a object of LevelTask as a
     * ContentValues object.
     *
     * @return A ContentValues object containing the database representation.
     */
    public ContentValues getValues() {
        // Keys must match the columns created in onCreate; _id is left out so inserts get a fresh
        // key and updates keep the existing one.
        ContentValues values;

        values = new ContentValues();
        values.put("lessonNumber", lessonNumber);
        values.put("type", type);
        values.put("isMain", isMain ? 1 : 0);
        values.put("organization", org);
        values.put("task_id", taskId);

        return values;
    }

    @Override
    public String toString() {
        // Prints the JSON form, so the output lists the same five keys as getJSON.
        return getJSON().toString();
    }

    /**
     * Should be called on the creation of a new database.
     *
     * @param sqLiteDatabase
     *            The new database.
     */
    public static void onCreate(SQLiteDatabase sqLiteDatabase) {
        // _id INTEGER PRIMARY KEY makes _id the rowid alias; no uniqueness is enforced on
        // organization, lessonNumber and type.
        String bookTable = "CREATE TABLE LevelTask(_id INTEGER PRIMARY KEY,lessonNumber INTEGER,type TEXT,isMain INTEGER,task_id TEXT,organization INTEGER)";
        sqLiteDatabase.execSQL(bookTable);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order (lessonNumber, isMain, org, type, taskId) is the read order in the
        // Parcel constructor; changing one without the other shifts every later field.
        parcel.writeInt(this.lessonNumber);
        parcel.writeInt(this.isMain ? 1 : 0);
        parcel.writeInt(this.org);
        parcel.writeString(this.type);
        parcel.writeString(this.taskId);
    }

    public LevelTask(Parcel parcel) {
        this.lessonNumber = parcel.readInt();
        // isMain travels as an int, with 1 meaning true, matching writeToParcel.
        this.isMain = parcel.readInt() == 1;
        this.org = parcel.readInt();
        this.type = parcel.readString();
        this.taskId = parcel.readString();
    }

    /**
     * Get information of mission from the database.
     *
     * @param database
     *            A instance of the opened database.
     * @param organization
     *            Organization of the mission.
     * @param lesson
     *            Mission number of the mission.
     * @return A ArrayList<LevelTask> object containing all information of
     *         the tasks from the database.
     */
    public static ArrayList<LevelTask>get(SQLiteDatabase database, int organization, int lesson) {

        // Rows come back in whatever order SQLite returns them, as there is no ORDER BY; no match
        // yields an empty list, never null.
        if(database == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(application);
            database = databaseInterface.getWritableDatabase();
        }


        ArrayList<LevelTask> list = new ArrayList<>();
        Cursor cursor = database.query("LevelTask", null, "organization=? and lessonNumber=? ",
                new String[]{organization + "", lesson + ""}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    LevelTask task = new LevelTask();
                    task.lessonNumber = cursor.getInt(cursor.getColumnIndex("lessonNumber"));
                    task.type = cursor.getString(cursor.getColumnIndex("type"));
                    task.isMain = cursor.getInt(cursor.getColumnIndex("isMain")) == 1;
                    task.org = cursor.getInt(cursor.getColumnIndex("organization"));
                    task.taskId = cursor.getString(cursor.getColumnIndex("task_id"));

                    list.add(task);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Get a specific task from a given mission.
     * @param database instance of current DB
     * @param organization To which organization this mission belongs.
     * @param lesson Which lesson of the mission.
     * @param taskType what type of task it is. Eg, Card, Taco, Sangria, etc.
     * @return instance of LevelTask with the above information filled in.
     */
    public static LevelTask get(SQLiteDatabase database, int organization, int lesson, String taskType) {

        // Only the first matching row is returned, or null when none matches; update depends on
        // that null to choose between update and insert.
        if(database == null) {
            CAApplication application = CAApplication.getApplication();
            DatabaseInterface databaseInterface = new DatabaseInterface(application);
            database = databaseInterface.getWritableDatabase();
        }


        LevelTask task = null;
        Cursor cursor = database.query("LevelTask", null, "organization=? and lessonNumber=? and type=? ",
                new String[]{organization + "", lesson + "", taskType}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                task = new LevelTask();
                task.lessonNumber = cursor.getInt(cursor.getColumnIndex("lessonNumber"));
                task.type = cursor.getString(cursor.getColumnIndex("type"));
                task.isMain = cursor.getInt(cursor.getColumnIndex("isMain")) == 1;
                task.org = cursor.getInt(cursor.getColumnIndex("organization"));
                task.taskId = cursor.getString(cursor.getColumnIndex("task_id"));
            }
        } finally {
            cursor.close();
        }

        return task;
    }
}
