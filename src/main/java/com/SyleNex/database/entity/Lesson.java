/*
 * Stores each lesson of a course in a table keyed by course, organisation and lesson number, and
 * turns rows back into Lesson objects. updateLessons with a JSON list writes the lessons from
 * course data with empty slides. Before each write, readDownloadedContent looks in the lesson's
 * folder under the app files directory and, when lesson.json exists, fills in slides and
 * questionCount and marks the lesson downloaded. Every write goes through add with
 * replace-on-conflict, and every read goes through query, which orders by lessonNumber. The
 * shorter updateLessons overloads rerun the file check on lessons already stored. isQuizSlide
 * hands the template test to Testout.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAApplication;
import com.SyleNex.lessons.slides.slide.CASlideLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A lesson of a course, one row per course, organisation and lesson number. The lesson list comes
 * from the course data; slides and questionCount come from the lesson's lesson.json once its
 * package is on the device (isDownloaded).
 */
public class Lesson {

    public static final String TABLE_NAME = "Lessons";

    public JSONObject extraParams;
    public int lessonNumber;
    public String lessonId;
    public String lessonTitle;
    public int courseId;
    public boolean isDownloaded;
    public JSONArray slides;
    public int questionCount;
    public int perQuestionCoins;
    /**
     * Part of the key; in readDownloadedContent, 0 means no organisation folder in the path.
     */
    public int organization;
    /**
     * 0 for a lesson of the course; the trivia game registers its lessons with 1.
     */
    public int type;

    public Lesson(String extraParams, int lessonNumber, String lessonId, String lessonTitle, int courseId, boolean isDownloaded,
                  JSONArray slides, int questionCount, int perQuestionCoins, int organization) {
        // Lessons made through this constructor get type 0.
        this(extraParams, lessonNumber, lessonId, lessonTitle, courseId, isDownloaded, slides, questionCount, perQuestionCoins, organization, 0);
    }

    public Lesson(String extraParams, int lessonNumber, String lessonId, String lessonTitle, int courseId, boolean isDownloaded,
                  JSONArray slides, int questionCount, int perQuestionCoins, int organization, int type) {
        // Text that is not a JSON object leaves an empty extraParams instead of failing the
        // constructor.
        try {
            this.extraParams = new JSONObject(extraParams);
        } catch (JSONException e) {
            this.extraParams = new JSONObject();
        }
        this.lessonNumber = lessonNumber;
        this.lessonId = lessonId;
        this.lessonTitle = lessonTitle;
        this.courseId = courseId;
        this.isDownloaded = isDownloaded;
        this.slides = slides;
        this.questionCount = questionCount;
        this.perQuestionCoins = perQuestionCoins;
        this.organization = organization;
        this.type = type;
    }

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "courseId INTEGER," +
                "organization INTEGER," +
                "lessonNumber INTEGER," +
                "lessonId TEXT," +
                "lessonTitle TEXT," +
                "extraParams TEXT," +
                "isDownloaded INTEGER," +
                "slides TEXT," +
                "questionCount INTEGER," +
                "perQuestionCoins INTEGER," +
                "type INTEGER," +
                "PRIMARY KEY(courseId, organization, lessonNumber))");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * One ContentValues with every column, key columns included; JSON fields are stored as their
     * text and isDownloaded as 1 or 0.
     */
    private ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("courseId", courseId);
        values.put("organization", organization);
        values.put("lessonNumber", lessonNumber);
        values.put("lessonId", lessonId);
        values.put("lessonTitle", lessonTitle);
        values.put("extraParams", extraParams.toString());
        values.put("isDownloaded", isDownloaded ? 1 : 0);
        values.put("slides", slides.toString());
        values.put("questionCount", questionCount);
        values.put("perQuestionCoins", perQuestionCoins);
        values.put("type", type);
        return values;
    }

    private static ArrayList<Lesson> query(String selection, String[] selectionArgs) {
        ArrayList<Lesson> lessons = new ArrayList<Lesson>();
        // A null database here means the application's one; the order by lessonNumber is what
        // makes every get return lessons in lesson order.
        Cursor c = EntityDatabase.open(null).query(TABLE_NAME, null, selection, selectionArgs, null, null, "lessonNumber");
        try {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                // The row is copied into ContentValues so each column is read by name.
                DatabaseUtils.cursorRowToContentValues(c, v);
                JSONArray slides;
                // Slides text that does not parse gives an empty list rather than dropping the
                // lesson.
                try {
                    slides = new JSONArray(v.getAsString("slides"));
                } catch (JSONException e) {
                    slides = new JSONArray();
                }
                lessons.add(new Lesson(v.getAsString("extraParams"), v.getAsInteger("lessonNumber"), v.getAsString("lessonId"),
                        v.getAsString("lessonTitle"), v.getAsInteger("courseId"), v.getAsInteger("isDownloaded") == 1, slides,
                        v.getAsInteger("questionCount"), v.getAsInteger("perQuestionCoins"), v.getAsInteger("organization"),
                        v.getAsInteger("type")));
            }
        } finally {
            c.close();
        }
        return lessons;
    }

    /**
     * Stores the lesson, replacing the stored one of the same number.
     */
    public static boolean add(Lesson lesson, SQLiteDatabase db) {
        // Replacing on the key (courseId, organization, lessonNumber) rewrites every column, so
        // storing a lesson with empty slides and isDownloaded false undoes an earlier download
        // record unless readDownloadedContent ran first.
        return EntityDatabase.open(db).insertWithOnConflict(TABLE_NAME, null, lesson.getValues(), SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public static void clearLesson() {
        // Deletes every lesson of every course.
        EntityDatabase.open(null).delete(TABLE_NAME, null, null);
    }

    /**
     * The course's lessons in lesson order.
     */
    public static ArrayList<Lesson> get(int courseId, int organization) {
        return query("courseId=? and organization=?", new String[]{String.valueOf(courseId), String.valueOf(organization)});
    }

    /**
     * The lesson of this number, or null.
     */
    public static Lesson get(int lessonNumber, int courseId, int organization) {
        ArrayList<Lesson> lessons = query("courseId=? and organization=? and lessonNumber=?",
                new String[]{String.valueOf(courseId), String.valueOf(organization), String.valueOf(lessonNumber)});
        return lessons.isEmpty() ? null : lessons.get(0);
    }

    /**
     * The lessons from startLesson to endLesson, both included.
     */
    public static ArrayList<Lesson> get(int courseId, int organization, int startLesson, int endLesson) {
        // between is inclusive at both ends: 3 and 5 give lessons 3, 4 and 5.
        return query("courseId=? and organization=? and lessonNumber between ? and ?", new String[]{String.valueOf(courseId),
                String.valueOf(organization), String.valueOf(startLesson), String.valueOf(endLesson)});
    }

    /**
     * The lessons whose title holds the text, in any case.
     */
    public static ArrayList<Lesson> get(int courseId, int organization, String text) {
        // The text is wrapped in % on both sides, so any % or _ inside it also acts as a LIKE
        // wildcard.
        return query("courseId=? and organization=? and lessonTitle like ?",
                new String[]{String.valueOf(courseId), String.valueOf(organization), "%" + text + "%"});
    }

    public static int getNumberOfLessons(int courseId, int organization) {
        // queryNumEntries counts rows as a long, which is cast to int.
        return (int) DatabaseUtils.queryNumEntries(EntityDatabase.open(null), TABLE_NAME, "courseId=? and organization=?",
                new String[]{String.valueOf(courseId), String.valueOf(organization)});
    }

    /**
     * Stores the course's lesson list: entry i of the course data ({"id", "name", "extra_params"})
     * is lesson i + 1. What is already on the device is then read in; conditionalUnzip does not
     * change what is stored.
     */
    public static void updateLessons(int courseId, int organization, JSONArray lessons, boolean conditionalUnzip) {
        SQLiteDatabase db = EntityDatabase.open(null);
        for (int i = 0; i < lessons.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and such entries are
            // skipped without shifting the numbering: with entries 0, 1 and 3 valid, lessons 1, 2
            // and 4 are stored.
            JSONObject entry = lessons.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            JSONObject extraParams = entry.optJSONObject("extra_params");
            // Starts as not downloaded with no slides, and perQuestionCoins is 1 when the entry
            // lacks it; readDownloadedContent then fills in what the device already has before the
            // row is written.
            Lesson lesson = new Lesson(extraParams == null ? "{}" : extraParams.toString(), i + 1, entry.optString("id"),
                    entry.optString("name"), courseId, false, new JSONArray(), 0, entry.optInt("perQuestionCoins", 1), organization);
            add(lesson.readDownloadedContent(), db);
        }
    }

    /**
     * Reads in the slides of the course's lessons that are on the device now.
     */
    public static void updateLessons(int courseId, int organization) {
        updateDownloaded(get(courseId, organization));
    }

    public static void updateLessons(int courseId, int organization, int startLesson, int endLesson) {
        updateDownloaded(get(courseId, organization, startLesson, endLesson));
    }

    /**
     * One database is opened for the whole loop and passed to each add.
     */
    private static void updateDownloaded(ArrayList<Lesson> lessons) {
        SQLiteDatabase db = EntityDatabase.open(null);
        for (Lesson lesson : lessons) {
            add(lesson.readDownloadedContent(), db);
        }
    }

    /**
     * From files/Downloadable Lessons/[organization/]lessonId/lesson.json when it is there: the
     * slide list 01, 01.1, each slide number in two digits, 99, and the number of quiz slides.
     */
    private Lesson readDownloadedContent() {
        // With organization 0 the path is Downloadable Lessons/lessonId/lesson.json; with
        // organization 7 it is Downloadable Lessons/7/lessonId/lesson.json.
        File file = new File(CAApplication.getApplication().getFilesDir(), "Downloadable Lessons/"
                + (organization != 0 ? organization + "/" : "") + lessonId + "/lesson.json");
        if (!file.exists()) {
            // No file leaves the lesson's fields as they were, so a lesson read from the table
            // keeps its stored slides.
            return this;
        }
        JSONArray slidesData = CASlideLoader.getSlidesData(file.getAbsolutePath());
        // The slide list is rebuilt from scratch each time, so a reread does not add entries
        // twice.
        slides = new JSONArray();
        slides.put("01");
        slides.put("01.1");
        questionCount = 0;
        for (int i = 0; i < slidesData.length(); i++) {
            JSONObject slide = slidesData.optJSONObject(i);
            // Slide numbers are padded to two digits in the US locale: 3 becomes "03", 12 stays
            // "12", 105 stays "105", and a slide without a number gives "00".
            slides.put(String.format(Locale.US, "%02d", slide.optInt("slide")));
            // Each quiz template adds one to questionCount; isTestout is passed as false.
            if (isQuizSlide(slide.optString("template"), false)) {
                questionCount++;
            }
        }
        // The list ends with "99", after the fixed "01" and "01.1" at its start: lesson slides 3
        // and 4 give 01, 01.1, 03, 04, 99.
        slides.put("99");
        isDownloaded = true;
        return this;
    }

    /**
     * A lesson scores the same templates as a test out.
     */
    public static boolean isQuizSlide(String template, boolean isTestout) {
        return Testout.isQuizSlide(template);
    }

    public final JSONObject getExtraParams() {
        return extraParams;
    }

    public final int getLessonNumber() {
        return lessonNumber;
    }

    public final String getLessonId() {
        return lessonId;
    }

    public final String getLessonTitle() {
        return lessonTitle;
    }

    public final boolean isDownloaded() {
        return isDownloaded;
    }

    public final JSONArray getSlides() {
        return slides;
    }

    public final int getQuestionCount() {
        return questionCount;
    }

    public final int getPerQuestionCoins() {
        return perQuestionCoins;
    }
}
