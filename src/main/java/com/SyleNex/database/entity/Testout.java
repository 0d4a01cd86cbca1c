/*
 * Stores testouts as rows of the SQLite table Testout, each a lesson range keyed by course,
 * testout id and organization flag, and builds the quiz slides and per-slide scores for a testout
 * at run time. Static methods create and upgrade the table and add, read, update or upsert rows;
 * updateTestouts derives 25-lesson ranges from a lesson array and upserts them one by one. Slides
 * are built lazily by getSlides through refreshSlides, which draws random quiz slides from the
 * lessons in range, or eagerly from a downloaded testout JSON file by buildInitialTestout and
 * rebuildInitialTestout, which share regroupSlidesByRange. Every builder ends its slide list with
 * a one-element row holding an empty string. Scores are indexed like the slides, allocated on the
 * first setScore and dropped whenever refreshSlides runs, and the Parcelable support carries every
 * field, slides and scores included.
 */
package com.SyleNex.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CustomLog;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.lessons.quiz.CAQuizUtility;
import com.SyleNex.lessons.slides.slide.CASlideLoader;
import com.SyleNex.lessons.slides.templates.CombinedTypingTemplate;
import com.SyleNex.lessons.slides.templates.DropdownTemplate;
import com.SyleNex.lessons.slides.templates.ImageLearningOptionsListenTemplate;
import com.SyleNex.lessons.slides.templates.ImageLearningOptionsTemplate;
import com.SyleNex.lessons.slides.templates.ImageNativeOptionsListenTemplate;
import com.SyleNex.lessons.slides.templates.ImageNativeOptionsTemplate;
import com.SyleNex.lessons.slides.templates.ImageTwoLearningOptionsTemplate;
import com.SyleNex.lessons.slides.templates.JumbleTemplate;
import com.SyleNex.lessons.slides.templates.LearningTextOptionsListenTemplate;
import com.SyleNex.lessons.slides.templates.LearningTextOptionsTemplate;
import com.SyleNex.lessons.slides.templates.ListenableTypingTemplate;
import com.SyleNex.lessons.slides.templates.NativeTextOptionsListenTemplate;
import com.SyleNex.lessons.slides.templates.NativeTextOptionsTemplate;
import com.SyleNex.lessons.slides.templates.PronunciationTemplate;
import com.SyleNex.lessons.slides.templates.SuccinctTemplate;
import com.SyleNex.lessons.slides.templates.VideoNativePlayerTemplateNew;
import com.SyleNex.lessons.slides.templates.VideoTwoTextOptionTemplateNew;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Testout Table
 *
 * Keeps information of the Testout runs.
 */
public class Testout implements Parcelable {

    /**
     * Indexes into a single slide entry.
     */
    public static int INDEX_LESSON_ID = 0;
    /**
     * In rows built by refreshSlides, position 0 holds the lesson id and position 1 the two-digit
     * slide number.
     */
    public static int INDEX_SLIDE_SUFFIX = 1;
    /**
     * Rows built from the testout JSON file have a single element, the slide's JSON text, at
     * position 0.
     */
    public static int INDEX_SLIDE_DATA = 0;
    public static final int INITIAL_TESTOUT_ID = 0;
    /**
     * Slide arrays are allocated with NUMBER_OF_SLIDES + 1 rows (21) so that one row is left for
     * the end marker; it is also the score array length when no slides exist yet.
     */
    public static final int NUMBER_OF_SLIDES = 20;
    public static final float QUIZ_MIN_PASSING_SCORE = 60;
    /**
     * getDescription indexes this with id - 1, so testout id 1 maps to the first string; with 19
     * entries, any id above 19 gets an empty description.
     */
    public static int[] quizDescriptionIds = new int[]{
            R.string.test_out_quiz_description_one,
            R.string.test_out_quiz_description_two,
            R.string.test_out_quiz_description_three,
            R.string.test_out_quiz_description_four,
            R.string.test_out_quiz_description_five,
            R.string.test_out_quiz_description_six,
            R.string.test_out_quiz_description_seven,
            R.string.test_out_quiz_description_eight,
            R.string.test_out_quiz_description_nine,
            R.string.test_out_quiz_description_ten,
            R.string.test_out_quiz_description_eleven,
            R.string.test_out_quiz_description_twelve,
            R.string.test_out_quiz_description_thirteen,
            R.string.test_out_quiz_description_fourteen,
            R.string.test_out_quiz_description_fifteen,
            R.string.test_out_quiz_description_sixteen,
            R.string.test_out_quiz_description_seventeen,
            R.string.test_out_quiz_description_eighteen,
            R.string.test_out_quiz_description_ninteen
    };

    /**
     * Persisted in the testId column; the table's own _id key is assigned by SQLite and never read
     * here.
     */
    public int id;
    public int startLesson;
    public int endLesson;
    public int courseId;
    /**
     * Matched exactly, together with courseId and id, by the single-row get and by update, so rows
     * with different flags are separate testouts.
     */
    public int organization;
    /**
     * Not stored in the table; each row is either a [lessonId, slideNumber] pair or a one-element
     * slide JSON row, the row after the last slide holds {""}, and any later rows can be null.
     */
    public String[][] slides;
    /**
     * Parallel to slides: 1 marks a right answer, -1 a wrong one and 0 an unanswered slide; null
     * until setScore first runs.
     */
    public int[] scores;

    /**
     * Travels only through the parcel; getValues does not write it to the table.
     */
    public int quizLevel;

    /**
     * Override of Parcelable method.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Override of Parcelable method.
     */
    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly, or
        // every later field is read from the wrong position.
        parcel.writeInt(id);
        parcel.writeInt(startLesson);
        parcel.writeInt(endLesson);
        parcel.writeInt(courseId);
        parcel.writeInt(organization);
        // writeArray writes the outer array as a generic object array with each String[] row as a
        // value, which is why the reading side has to convert back.
        parcel.writeArray(slides);
        parcel.writeIntArray(scores);
        parcel.writeInt(quizLevel);
    }

    /**
     * Override of Parcelable method.
     */
    public static final Creator<Testout> CREATOR = new Creator<Testout>() {
        public Testout createFromParcel(android.os.Parcel source) {
            // Delegates to the Parcel constructor, which reads the fields in writeToParcel order.
            return new Testout(source);
        }

        public Testout[] newArray(int size) {
            return new Testout[size];
        }
    };

    /**
     * Parcelable constructor
     *
     * @param parcel Parcelable object
     */
    public Testout(android.os.Parcel parcel) {
        // Fields are read back in exactly the order writeToParcel wrote them.
        this.id = parcel.readInt();
        this.startLesson = parcel.readInt();
        this.endLesson = parcel.readInt();
        this.courseId = parcel.readInt();
        this.organization = parcel.readInt();
        // readArray returns Object[], so each row is converted back to String[].
        Object[] objectArray = parcel.readArray(String[][].class.getClassLoader());
        if (objectArray == null) {
            this.slides = null;
        } else if (objectArray instanceof String[][]) {
            this.slides = (String[][]) objectArray;
        } else {
            // Otherwise each element is copied into a fresh String[][]: null and String[] rows are
            // taken as they are, List rows are converted element by element, and any other element
            // type sets slides to null, so getSlides rebuilds the list later.
            this.slides = new String[objectArray.length][];
            for (int i = 0; i < objectArray.length; i++) {
                if (objectArray[i] == null || objectArray[i] instanceof String[]) {
                    this.slides[i] = (String[]) objectArray[i];
                } else if (objectArray[i] instanceof List) {
                    List list = (List) objectArray[i];
                    this.slides[i] = new String[list.size()];
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(i) instanceof String) {
                            this.slides[i][j] = (String) list.get(j);
                        } else {
                            // A List row holding a non-String element aborts the whole unparcel
                            // with this exception.
                            throw new ClassCastException();
                        }
                    }
                } else {
                    this.slides = null;
                    break;
                }
            }
        }
        // createIntArray gives back null when null was written, so an unset score array stays null
        // after the round trip.
        this.scores = parcel.createIntArray();
        this.quizLevel = parcel.readInt();
    }

    /**
     * All fields stay zero or null; slides are built on the first getSlides call.
     */
    public Testout() {
    }

    /**
     * Constructor for adding/updating new TestOut.
     *
     * @param id          Test out id
     * @param startLesson First lesson of a test out
     * @param endLesson   Last lesson of a test out
     * @param courseId    Current course Id
     */
    public Testout(int id, int startLesson, int endLesson, int courseId, int organization) {
        // slides and scores stay null here, so the first getSlides call builds the slide list.
        this.id = id;
        this.startLesson = startLesson;
        this.endLesson = endLesson;
        this.courseId = courseId;
        this.organization = organization;
    }

    /**
     * testId holds the testout id from getValues, and _id, an INTEGER PRIMARY KEY, is filled by
     * SQLite on insert.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE Testout(_id INTEGER PRIMARY KEY,testId INTEGER,startLesson INTEGER,endLesson INTEGER,courseId INTEGER,organization INTEGER)");
    }

    /**
     * For an old version of 13 or below the whole table is created, organization column included;
     * for 14 to 22 only the organization column is added, with default 0 for existing rows; later
     * versions need no change.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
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
                    onCreate(database);
                    break;
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                    database.execSQL("ALTER TABLE Testout ADD COLUMN organization INTEGER DEFAULT 0");
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            // Any failure, such as the column already existing, is caught and printed only in
            // debug mode, so this method always returns normally.
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(t);
        }
    }

    /**
     * Creates a new Testout object with new values.
     *
     * @param id          Test out id
     * @param startLesson First lesson of a test out
     * @param endLesson   Last lesson of a test out
     */
    public static void add(int id, int startLesson, int endLesson, int courseId, int organization) {
        // Wraps the values in a Testout so that the insert goes through getValues and uses the
        // same column mapping as update.
        add(new Testout(id, startLesson, endLesson, courseId, organization));
    }

    /**
     * Creates a new Testout object with new values.
     *
     * @param testout Testout object
     */
    public static void add(Testout testout) {
        // The table has no unique constraint on testId, courseId or organization, so calling add
        // twice with the same key stores two rows; update(int, ...) checks for an existing row
        // first.
        DatabaseInterface dbInterface = new DatabaseInterface(CAApplication.getApplication());
        dbInterface.getWritableDatabase().insertOrThrow("Testout", null, testout.getValues());
    }

    public static Testout getTestout(int testOutId, int organization) {
        Log.d("TestOutCrash", "Inside getTestout");
        // The course id comes from the current Defaults, and the arguments are passed on in the
        // order get expects: course, organization, then id.
        return get(Defaults.getInstance(CAApplication.getApplication()).courseId, organization, testOutId);
    }

    /**
     * Create objects for a TestOuts from Cursor object
     *
     * @param courseId Current course id
     */
    public static Testout get(int courseId, int organization, int id) {
        // Returns null when no row matches; on a match, the id, course and organization of the
        // result come from the arguments and only the two lesson bounds come from the row.
        SQLiteDatabase db = (new DatabaseInterface(CAApplication.getApplication())).getReadableDatabase();
        Log.d("TestOutCrash", "Inside get " + id);
        String[] where = {String.valueOf(courseId), String.valueOf(id), String.valueOf(organization)};
        // Reads every row in the table only to write its values to the debug log; nothing from
        // this pass affects the result.
        Cursor allRecordsCursor = db.query("Testout", null, null, null, null, null, null);
        if (allRecordsCursor.moveToFirst()) {
            do {

                int startCol = allRecordsCursor.getColumnIndex("startLesson");
                int int1 = allRecordsCursor.getInt(startCol);
                int endCol = allRecordsCursor.getColumnIndex("endLesson");
                int int2 = allRecordsCursor.getInt(endCol);
                int testIdCol = allRecordsCursor.getColumnIndex("testId");
                int int3 = allRecordsCursor.getInt(testIdCol);
                int curseIdCol = allRecordsCursor.getColumnIndex("courseId");
                int int4 = allRecordsCursor.getInt(curseIdCol);
                int orgCol = allRecordsCursor.getColumnIndex("organization");
                int int5 = allRecordsCursor.getInt(orgCol);
                Log.d("TesOutCrash", "start: " + int1 + " end: " + int2 + " testIdCol: " + int3 + " curseIdCol: " + int4 + " orgCol: " + int5);

            } while (allRecordsCursor.moveToNext());
        }
        allRecordsCursor.close();

        // The placeholders take the where array in order: courseId, then testId, then
        // organization.
        Cursor c = db.query("Testout", null, "courseId=? and testId=? and organization=?", where, null, null, null);

        Testout testout = null;
        if (c.moveToFirst()) {
            Log.d("TestOutCrash", "Inside Testout  -- cursorMoveToFirst");
            // If several rows match, only the first one the cursor returns is used.
            testout = new Testout(id,
                    c.getInt(c.getColumnIndex("startLesson")),
                    c.getInt(c.getColumnIndex("endLesson")), courseId, organization);
        }
        c.close();
        return testout;
    }

    /**
     * Create objects for a TestOuts from Cursor object
     *
     * @param organization Whether it is organization testout or not (organization = 1 specifies it is for organization testout otherwise
     *                     normal testout)
     */
    public static List<Testout> get(int organization) {
        // Uses the course id from the current Defaults.
        return get(Defaults.getInstance(CAApplication.getApplication()).courseId, organization);
    }

    /**
     * Create objects for a TestOuts from Cursor object
     *
     * @param courseId Current course Id
     * @param organization Whether it is organization testout or not (organization = 1 specifies it is for organization testout otherwise
     *                     normal testout)
     */
    public static List<Testout> get(int courseId, int organization) {
        // Returns an empty list when nothing matches, and builds one Testout per row, with its id
        // taken from the testId column.
        List<Testout> list = new ArrayList<Testout>();
        DatabaseInterface dbInterface = new DatabaseInterface(CAApplication.getApplication());
        SQLiteDatabase db = dbInterface.getReadableDatabase();
        Cursor c = db.query("Testout", null, "courseId=? and organization=?", new String[]{String.valueOf(courseId), String.valueOf(organization)}, null, null, null);
        if (c.moveToFirst()) {
            do {
                list.add(
                        new Testout(c.getInt(c.getColumnIndex("testId")),
                                c.getInt(c.getColumnIndex("startLesson")),
                                c.getInt(c.getColumnIndex("endLesson")), courseId, organization)
                );
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }


    /**
     * Method to update a new Testout.
     *
     * @param testout Testout object
     */
    public static void update(Testout testout) {
        DatabaseInterface dbInterface = new DatabaseInterface(CAApplication.getApplication());
        SQLiteDatabase db = dbInterface.getWritableDatabase();
        String[] where = {String.valueOf(testout.getCourseId()), String.valueOf(testout.getId()), String.valueOf(testout.getOrganization())};
        // Every row with this course, testId and organization gets the same values; if none match,
        // nothing is changed and no row is added.
        db.update("Testout", testout.getValues(), "courseId=? and testId=? and organization=?", where);
    }

    /**
     * Method to update a new Testout with new values.
     *
     * @param id          Test out id
     * @param startLesson First lesson of a test out
     * @param endLesson   Last lesson of a test out
     * @param courseId    Current Course Id
     */
    public static void update(int id, int startLesson, int endLesson, int courseId, int organization) {
        // Works as an upsert: the row is inserted when the lookup finds nothing and otherwise only
        // its lesson bounds are rewritten.
        Testout testout = get(courseId, organization, id);
        // We are creating the object if it is not created yet (i.e. updated with this id)
        if (testout == null) {
            add(id, startLesson, endLesson, courseId, organization);
        } else {
            testout.setStartLesson(startLesson);
            testout.setEndLesson(endLesson);
            update(testout);
        }
    }

    /**
     * Cuts the lesson list into 25-lesson ranges and leaves out the final block. For example, 110
     * lessons give 110/25 = 4 testouts covering lessons 1-100, 100 lessons give 4 - 1 = 3 testouts
     * covering 1-75, and 25 or fewer give none.
     */
    public static void updateTestouts(JSONArray lessonsJSONArray, int organization){
        int lessonLength = lessonsJSONArray.length();
        int numberOfLessonsPerTestOut = 25;
        int numberOfTestouts = lessonLength/numberOfLessonsPerTestOut;
        if(lessonLength % numberOfLessonsPerTestOut == 0){
            numberOfTestouts = numberOfTestouts -1;
        }
        int courseId = Defaults.getInstance(CAApplication.getApplication()).courseId;
        for(int i=0;i<numberOfTestouts;i++){
            // Testout i+1 covers lessons 25i+1 to 25(i+1), so the second covers 26-50; because
            // each call upserts, running this again with the same array rewrites the same rows.
            update(i+1, i*numberOfLessonsPerTestOut+1, (i+1)*numberOfLessonsPerTestOut, courseId, organization);
        }
    }

    /**
     * Gives the testoutId
     *
     * @return <code>int</code> : testoutId
     */
    public final int getId() {
        return id;
    }

    /**
     * Sets the testoutId
     *
     * @param id
     */
    public final void setId(int id) {
        this.id = id;
    }

    /**
     * Gives the startLesson
     *
     * @return <code>int</code> : start lesson
     */
    public final int getStartLesson() {
        return startLesson;
    }

    /**
     * Sets the start lesson
     *
     * @param startLesson
     */
    public final void setStartLesson(int startLesson) {
        this.startLesson = startLesson;
    }

    public int getOrganization() {
        return organization;
    }

    public void setOrganization(int organization) {
        this.organization = organization;
    }

    /**
     * Gives the endLesson
     *
     * @return <code>int</code> : end lesson
     */
    public final int getEndLesson() {
        return endLesson;
    }

    /**
     * Sets the end lesson
     *
     * @param endLesson
     */
    public final void setEndLesson(int endLesson) {
        this.endLesson = endLesson;
    }

    /**
     * Gives the course id
     *
     * @return <code>int</code> : course id
     */
    public final int getCourseId() {
        return courseId;
    }

    /**
     * Sets the course id
     *
     * @param courseId Current course Id
     */
    public final void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    /**
     * Gives the quiz level
     *
     * @return <code>int</code> : quiz level
     */
    public int getQuizLevel() {
        return quizLevel;
    }

    /**
     * Sets the quiz level
     *
     * @param quizLevel
     */
    public void setQuizLevel(int quizLevel) {
        this.quizLevel = quizLevel;
    }

    /**
     * Keys match the table columns; _id is left out so SQLite assigns it, and slides, scores and
     * quizLevel are not persisted.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("testId", getId());
        values.put("courseId", getCourseId());
        values.put("startLesson", getStartLesson());
        values.put("endLesson", getEndLesson());
        values.put("organization", organization);
        return values;
    }

    /**
     * Returns the short description of the test out
     *
     * @return <code>String</code> : description
     */
    public final String getDescription() {
        String description = "";
        // For example, id 3 reads quizDescriptionIds[2]; id 20 gives an index of 19, which is not
        // below the length of 19, so the description stays empty.
        if ((id - 1) < quizDescriptionIds.length) {
            description = CAApplication.getApplication().getString(quizDescriptionIds[id - 1]);
        }
        return description;
    }

    /**
     * Returns the title of the test out
     *
     * @return <code>String</code> : title
     */
    public final String getTitle() {
        // Built from the level label followed by the range's last lesson, so the testout for
        // lessons 51-75 shows the label and 75.
        return CAApplication.getApplication().getString(R.string.task_fragment_level) + " " + endLesson;
    }

    /**
     * Resets the score for each slide in the test, used to reset testout score
     * while showing the testout slides
     */
    public final void clearScore() {
        // With scores null, getScore returns 0 and both answer counts return 0 until the next
        // setScore allocates a new array.
        scores = null;
    }

    /**
     * Sets the score of a slide in the test, used while showing the
     * testout slides
     *
     * @param index slide index
     * @param value values 1 for right answer and -1 for wrong answer
     */
    public final void setScore(int index, int value) {
        Log.d("ShortcutTestCount", "Inside setSCore");
        // The array is sized to slides.length, which includes the end-marker row (21 for arrays
        // built here), or to 20 when there are no slides; an index outside that size throws
        // ArrayIndexOutOfBoundsException.
        if (scores == null) {
            if (slides != null && slides.length > 0) {
                scores = new int[slides.length];
            } else {
                scores = new int[NUMBER_OF_SLIDES];
            }
        }
        scores[index] = value;
    }

    /**
     * Returns score for each slide in the test
     *
     * @param index
     * @return <code>int</code> : score
     */
    public final int getScore(int index) {
        if (scores == null) {
            // No scores recorded yet, so every slide reads as unanswered.
            return 0;
        }
        return scores[index];
    }

    /**
     * Returns the number of right answer in the test
     *
     * @return <code>int</code> : number of right answers
     */
    public final int getNumberOfRightAnswer() {
        // Only entries equal to 1 are counted; 0 and -1 are ignored.
        int count = 0;
        if (scores != null) {
            for (int i = 0; i < (scores).length; i++) {
                if (scores[i] == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the number of wrong answer in the test
     *
     * @return <code>int</code> : number of wrong answers
     */
    public final int getNumberOfWrongAnswer() {
        // Only entries equal to -1 are counted.
        int count = 0;
        if (scores != null) {
            for (int i = 0; i < scores.length; i++) {
                if (scores[i] == -1) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the slides in the test
     *
     * @return <code>String[][]</code> : slides
     */
    public final String[][] getSlides() {
        if (slides == null) {
            // The first call builds the list from the lesson range, and refreshSlides also clears
            // any scores.
            return refreshSlides();
        }
        return slides;
    }

    /**
     * Fills slides from the downloaded file's group whose start and end equal firstQuiz and
     * secondQuiz, writing shuffled slides from row iterator onward until the array is full.
     * Existing rows are kept, so calls with advancing iterator values can fill an array part by
     * part, but the caller must track the next start itself. Example: iterator 0 and a 30-slide
     * group fill rows 0-20, then row 20 becomes the marker, leaving 20 slides.
     */
    public final String[][] rebuildInitialTestout(int iterator, int firstQuiz, int secondQuiz) {
        Context context = CAApplication.getApplication();
        Defaults defaults = Defaults.getInstance(context);
        // The file name is the lower-cased source and target language codes joined as
        // <from>_to_<to>_testout.json, read from the Downloadable Lessons folder under the app's
        // files directory.
        String testourFile = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_testout.json";
        String testoutPath = context.getFilesDir() + "/Downloadable Lessons/" + testourFile;
        Log.d("TestQuizRevamp", " rebuild testoutPath in testout.java is " + testoutPath);
        String[][] slides = this.slides;
        // With no slides yet, a fresh 21-row array is used; otherwise rows before iterator are
        // kept as they are.
        if (slides == null) {
            slides = new String[NUMBER_OF_SLIDES + 1][];
        }

        try {
            String stringArray = CAUtility.readFile(testoutPath);
            // Groups the file's entries into the fixed 50-lesson ranges so that firstQuiz and
            // secondQuiz can be matched against them.
            JSONArray finalTestOutArr = regroupSlidesByRange(new JSONArray(stringArray));

            for (int k = 0; k < finalTestOutArr.length(); k++) {
                JSONObject jsonObject = finalTestOutArr.getJSONObject(k);
                boolean isValidRange = jsonObject.getInt("start") == firstQuiz && jsonObject.getInt("end") == secondQuiz;
                if (isValidRange) {
                    JSONArray slidesArr = jsonObject.getJSONArray("slides");
                    CustomLog.d("TesOutRevamp", "Slides is " + slidesArr);
                    final ArrayList<Integer> indexArray = new ArrayList<>();
                    for (int i = 0; i < slidesArr.length(); i++) {
                        indexArray.add(i);
                    }
                    // Shuffling the indexes gives a new random order on each call, and the loop
                    // below takes only as many as fit.
                    Collections.shuffle(indexArray);
                    Log.d("TestQuizRevamp", "indexArra is " + indexArray);
                    for (int i = 0; i < indexArray.size() && iterator < slides.length; i++, iterator++) {
                        String[] lessonSlideArray = new String[1];
                        lessonSlideArray[0] = slidesArr.getJSONObject(indexArray.get(i)).toString();
                        slides[iterator] = lessonSlideArray;
                    }
                    // Only the first group with a matching range is used.
                    break;
                }
            }

        } catch (Throwable t) {
            // A missing file or malformed JSON ends the fill early, and rows written so far are
            // kept.
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(t);
        }

        // Always overwrites the last row, even when it was just filled with a slide, so the marker
        // is guaranteed.
        slides[slides.length - 1] = new String[]{""};

        // Stored so that later getSlides calls return this array instead of drawing from the
        // lessons.
        this.slides = slides;
        return slides;

    }

    /**
     * Merges the input entries, each with string start, end and a slides array, into one object
     * per fixed range, holding the slides of every entry lying wholly inside that range. Entries
     * that cross a boundary, such as 40-60, match no range, and ranges with no slides are left
     * out. Example: entries 1-25 with 3 slides and 26-50 with 2 slides give one object {start:1,
     * end:50} with 5 slides.
     */
    public final JSONArray regroupSlidesByRange(JSONArray slidesJSONArray) {
        JSONArray arr = new JSONArray();
        int range[][] = new int[][]{{1, 50}, {51, 100}, {101, 150}, {151, 200}, {201, 250}, {251, 300}, {301, 350}, {351, 376}};// this is to regroup slides in a specific range like 1 to 50, 51 to 100 and so on
        for (int i = 0; i < range.length; i++) {
            int rangeStart = range[i][0];
            int rangeEnd = range[i][1];
            Log.d("NewFormatTestout", "Inside first loop: " + rangeStart + " ; " + rangeEnd);
            JSONArray slideArrayNew = new JSONArray();
            JSONObject jsonObjectTemp = new JSONObject();
            JSONArray slides;
            // Scanning stops at the first entry whose end passes rangeEnd, so entries must be
            // ordered by ascending end; earlier entries that belong to lower ranges fail the start
            // test and are skipped.
            for (int j = 0; j < slidesJSONArray.length(); j++) {
                try {
                    Log.d("NewFormatTestout", "Inside secodnd loop ");
                    jsonObjectTemp = slidesJSONArray.getJSONObject(j);
                    // Reading start and end with getString and Integer.valueOf accepts numbers
                    // stored either as JSON numbers or as numeric strings.
                    int start = Integer.valueOf(jsonObjectTemp.getString("start"));
                    int end = Integer.valueOf(jsonObjectTemp.getString("end"));
                    Log.d("NewFormatTestout", "Inside secodnd loop val: " + start + " ; " + end);
                    slides = jsonObjectTemp.getJSONArray("slides");
                    if ((start >= rangeStart && end <= rangeEnd)) {
                        Log.d("NewFormatTestout", "Inside secodnd loop slideArrayNew " + slideArrayNew);
                        if (slideArrayNew.length() > 0) {
                            int indexVal = slideArrayNew.length();
                            for (int k = 0; k < slides.length(); k++) {
                                slideArrayNew.put(indexVal, slides.getJSONObject(k));
                                indexVal++;
                            }
                        } else {
                            // The first matching entry's own slides array becomes the collector,
                            // so slides from later entries in the range are appended into that
                            // same array object.
                            slideArrayNew = slides;
                        }
                    } else if (end > rangeEnd) {
                        break;
                    }
                } catch (JSONException e) {
                    // An entry that cannot be read is skipped for this range only, and scanning
                    // continues.
                    CAUtility.printStackTrace(e);
                }
            }
            // Only ranges that collected at least one slide appear in the result.
            if (slideArrayNew.length() > 0) {
                JSONObject newObj = new JSONObject();
                try {
                    newObj.put("start", rangeStart);
                    newObj.put("end", rangeEnd);
                    newObj.put("slides", slideArrayNew);
                    Log.d("NewFormatTestout", "newObj is " + newObj);
                    arr.put(newObj);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // Logging only; the returned array is already complete.
            for (int i = 0; i < arr.length(); i++) {
                CustomLog.d("NewFormatTestout", "arr val is " + arr.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Builds a 21-row slide array from the testout file, taking the start/end pairs from the first
     * three rows of CAQuizUtility.getTestData(), each group shuffled and later groups filling only
     * the rows left. Unlike rebuildInitialTestout, read and parse errors propagate to the caller.
     * Example: three groups of 8 fill rows 0-7, 8-15 and 16-20, then row 20 becomes the marker,
     * leaving 20 slides with 4 from the third group.
     */
    public final String[][] buildInitialTestout() throws Exception {
        Context context = CAApplication.getApplication();
        Defaults defaults = Defaults.getInstance(context);
        String testourFile = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_testout.json";
        String testoutPath = context.getFilesDir() + "/Downloadable Lessons/" + testourFile;
        String[][] slides = new String[NUMBER_OF_SLIDES + 1][];
        int slideCounter = 0;

        String stringArray = CAUtility.readFile(testoutPath);
        int testData[][] = CAQuizUtility.getTestData();
        JSONArray finalTestOutArr = regroupSlidesByRange(new JSONArray(stringArray));

        // slides are taken from the first three ranges of the test data
        for (int i = 0; i < 3; i++) {
            for (int k = 0; k < finalTestOutArr.length(); k++) {
                JSONObject jsonObject = finalTestOutArr.getJSONObject(k);
                boolean isValidRange = jsonObject.getInt("start") == testData[i][0] && jsonObject.getInt("end") == testData[i][1];
                if (isValidRange) {
                    JSONArray slidesArr = jsonObject.getJSONArray("slides");
                    final ArrayList<Integer> indexArray = new ArrayList<>();
                    for (int j = 0; j < slidesArr.length(); j++) {
                        indexArray.add(j);
                    }
                    Collections.shuffle(indexArray);
                    // slideCounter carries over between the three ranges, so each range continues
                    // where the previous one stopped.
                    for (int j = 0; j < indexArray.size() && slideCounter < slides.length; j++, slideCounter++) {
                        String[] lessonSlideArray = new String[1];
                        lessonSlideArray[0] = slidesArr.getJSONObject(indexArray.get(j)).toString();
                        slides[slideCounter] = lessonSlideArray;
                    }
                    break;
                }
            }
        }

        // The marker always goes in row 20, so if fewer than 20 slides were found, the rows
        // between them and the marker stay null.
        slides[NUMBER_OF_SLIDES] = new String[]{""};

        this.slides = slides;
        return slides;
    }

    /**
     * Returns the number of slides in the test out.
     *
     * @return <code>int</code> : number of slides in the test out
     */
    public final int getSlidesCount() {
        Log.d("ShortcutTestCount", "Inside getSlideCount");
        // Counts array rows, end-marker row included, so arrays built by this class give 21; 20 is
        // returned when no slides exist yet.
        return slides == null ? NUMBER_OF_SLIDES : slides.length;
    }

    /**
     * Refresh the list of test slides to be shown for this test out.
     * We are collecting all the slides from lessons and randomly picking
     * 'NUMBER_OF_SLIDES' number of slides, skipping the first two and the
     * last slide of each lesson.
     */
    public final String[][] refreshSlides() {
        // Builds [lessonId, slideNumber] rows by drawing random slide numbers from random lessons
        // between startLesson and endLesson, keeping only quiz templates. Each lesson's slide JSON
        // is loaded from its lesson.json once and cached in jsonMap.
        Log.d("TestOutCrash", "Inisde refreshSlides");
        int courseId = Defaults.getInstance(CAApplication.getApplication()).courseId;
        String[][] slides = new String[NUMBER_OF_SLIDES + 1][];
        ArrayList<Lesson> lessonsList = Lesson.get(courseId, 0, startLesson, endLesson);
        Random generator = new Random();
        int numberOfLessons = lessonsList.size();
        final List<String> slidesUnique = new ArrayList<>();
        int currentSlidesCount = 0;
        int numberOfCandidates = 0;
        for (Lesson candidateLesson : lessonsList) {
            try {
                // Each lesson offers its slide count minus 3 candidates, matching the draw below,
                // which skips the first two and the last slide; lessons with 3 or fewer slides
                // offer none.
                numberOfCandidates += Math.max(0, candidateLesson.getSlides().length() - 3);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }
        String lessonId = "";
        JSONArray slidesData;
        HashMap<String, JSONArray> jsonMap = new HashMap<String, JSONArray>(lessonsList.size());
        // The loop ends when NUMBER_OF_SLIDES quiz slides have been collected, when the lesson
        // range is empty, or when every candidate slide has been drawn. Draws that hit a non-quiz
        // slide or an error simply try again.
        while (currentSlidesCount < NUMBER_OF_SLIDES && numberOfLessons > 0 && slidesUnique.size() < numberOfCandidates) {
            try {
                // A lesson is picked uniformly, whatever its number of slides.
                Lesson lesson = lessonsList.get(generator.nextInt(numberOfLessons));
                lessonId = lesson.getLessonId();
                //getting the array of json of slides
                JSONArray arr = lesson.getSlides();
                // For a lesson with 10 slide entries, nextInt(7) gives 0-6, so positions 2-8 can
                // be drawn and positions 0, 1 and 9 never can; with 3 or fewer entries nextInt
                // throws, and the generic catch below retries with a new draw.
                String slideNumber = arr.getString(2 + generator.nextInt(arr.length() - 3));

                // Lesson id plus slide number identifies a draw; repeats are skipped before the
                // file lookup, and non-quiz draws also stay in this list, so the loop can stop
                // once every candidate has been seen.
                if (slidesUnique.contains(lesson.getLessonId() + slideNumber)) {
                    continue;
                }
                slidesUnique.add(lesson.getLessonId() + slideNumber);
                if (jsonMap.containsKey(lessonId)) {
                    slidesData = jsonMap.get(lessonId);
                } else {
                    slidesData = CASlideLoader.getSlidesData(CAApplication.getApplication().getFilesDir() + "/Downloadable Lessons/" + lessonId + "/lesson.json");
                    jsonMap.put(lessonId, slidesData);
                }

                boolean isQuizSlide = false;

                for (int j = 0; j < slidesData.length(); j++) {
                    JSONObject slide = slidesData.getJSONObject(j);
                    int sNumber = slide.getInt("slide");

                    // Slide numbers from the lesson list are two-digit strings, so slide 7 in
                    // lesson.json is compared as "07".
                    if (slideNumber.equals(String.format(Locale.US, "%02d", sNumber))) {
                        String template = slide.getString("template");
                        if (isQuizSlide(template)) {
                            isQuizSlide = true;
                            break;
                        }
                    }

                }

                if (isQuizSlide) {
                    // Rows are [lessonId, slideNumber], matching INDEX_LESSON_ID and
                    // INDEX_SLIDE_SUFFIX.
                    slides[currentSlidesCount] = new String[2];
                    slides[currentSlidesCount][0] = lessonId;
                    slides[currentSlidesCount][1] = slideNumber;
                    currentSlidesCount++;
                }
            } catch (JSONException e) {

                // A malformed slide entry only loses this draw; the loop draws again.
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }

        }

        // Marks the end of the slides.
        slides[currentSlidesCount] = new String[]{""};

        // Scores are dropped here because they were indexed to the previous slide list.
        this.slides = slides;
        clearScore();

        return slides;
    }

    @Override
    public String toString() {
        // Only id, startLesson and endLesson are written, with id under the key "_id" although the
        // table stores it in testId.
        JSONObject object = new JSONObject();
        try {
            object.put("_id", id);
            object.put("startLesson", startLesson);
            object.put("endLesson", endLesson);
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(t);
        }
        return object.toString();
    }

    /**
     * Returns true only when the template name exactly matches, case included, the simple class
     * name of one of the listed templates; any other name gives false, and a null template throws
     * NullPointerException.
     */
    public static boolean isQuizSlide(String template) {

        if (template.equals(ImageLearningOptionsTemplate.class.getSimpleName())) {
            return true;
        }

        if (template.equals(ImageNativeOptionsTemplate.class.getSimpleName())) {
            return true;
        }

        if (template.equals(ImageLearningOptionsListenTemplate.class.getSimpleName())) {
            return true;
        }

        if (template.equals(ImageNativeOptionsListenTemplate.class.getSimpleName())) {
            return true;
        }

        if (template.equals(ImageTwoLearningOptionsTemplate.class.getSimpleName())) {
            return true;
        }

        if (template.equals(ImageTwoLearningOptionsTemplate.class.getSimpleName())) {
            return true;
        }

        if (template.equals(LearningTextOptionsListenTemplate.class.getSimpleName())) {
            return true;
        }

        if (template.equals(LearningTextOptionsTemplate.class.getSimpleName())) {
            return true;
        }

        if (template.equals(NativeTextOptionsListenTemplate.class.getSimpleName())) {
            return true;
        }

        if (template.equals(NativeTextOptionsTemplate.class.getSimpleName())) {
            return true;
        }

        if (template.equals(DropdownTemplate.class.getSimpleName())) {
            return true;
        }

        if (template.equals(JumbleTemplate.class.getSimpleName())) {
            return true;
        }

        if (template.equals(SuccinctTemplate.class.getSimpleName())) {
            return true;
        }

        if (template.equals(PronunciationTemplate.class.getSimpleName())) {
            return true;
        }


        if (template.equals(ListenableTypingTemplate.class.getSimpleName())) {
            return true;
        }

        if (template.equals(CombinedTypingTemplate.class.getSimpleName())) {
            return true;
        }

        if (template.equals(VideoTwoTextOptionTemplateNew.class.getSimpleName())) {
            return true;
        }

        if (template.equals(VideoNativePlayerTemplateNew.class.getSimpleName())) {
            return true;
        }


        return false;
    }
}
