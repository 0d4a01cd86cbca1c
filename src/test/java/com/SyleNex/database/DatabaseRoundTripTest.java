/*
 * Round-trip tests of the local database as the screens use it: each test writes through
 * DatabaseInterface or an entity class and reads the value back on Robolectric's SQLite. setUp
 * makes a new DatabaseInterface over each test's application, and tearDown closes and nulls the
 * static handler so no test sees another's tables. The tests cover coins, saved words, lessons,
 * premium courses, payments, app events, the dictionary and word-load flags, video questions,
 * course recommendations, articles, doubler bonuses and the schema upgrade path.
 */
package com.SyleNex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.PaymentHistory;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.UserEarning;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Store-and-read round trips of the local database that the app's jobs rest on, through
 * DatabaseInterface as the screens call it, on Robolectric's SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRoundTripTest {

    /** The user id earnings are kept under until the user signs in. */
    private static final String USER = "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB";

    private Context context;
    /**
     * Made fresh for each test, over that test's application context.
     */
    private DatabaseInterface database;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        database = new DatabaseInterface(context);
    }

    @After
    public void tearDown() {
        // The handler is static: the next test's application opens its own database.
        DatabaseInterface.databaseHandler.close();
        DatabaseInterface.databaseHandler = null;
    }

    @Test
    public void lessonScoreIsSavedAndReadBack() {
        // -1 means no earning exists yet for lesson 3; after 40 coins are stored, the same lookup
        // returns 40.
        assertEquals(-1, database.getUserEarningCoins(USER, UserEarning.EarnedVia.LEARN_LESSON, 3));
        database.updateUserCoins(USER, UserEarning.EarnedVia.LEARN_LESSON, 3, 40);
        assertEquals(40, database.getUserEarningCoins(USER, UserEarning.EarnedVia.LEARN_LESSON, 3));
    }

    @Test
    public void earningsAreSummed() {
        database.updateUserCoins(USER, UserEarning.EarnedVia.LEARN_LESSON, 1, 30);
        database.updateUserCoins(USER, UserEarning.EarnedVia.PRACTICE_SANGRIA, 1, 12);
        // The total adds up across sources: 30 from a lesson and 12 from practice give 42.
        assertEquals(42, database.getUserEarning(USER));
    }

    @Test
    public void savedWordIsListedOnce() throws Exception {
        database.addOrUpdateUserWords(context, "namaste", "Hello", "", "LESSON_WORDS");
        // Saving the same word a second time updates it instead of adding a row, so one entry with
        // its meaning remains.
        database.addOrUpdateUserWords(context, "namaste", "Hello", "", "LESSON_WORDS");
        JSONArray words = database.getUserWords();
        assertEquals(1, words.length());
        assertEquals("Hello", words.getJSONObject(0).getString("meaning"));
    }

    @Test
    public void lessonListKeepsCourseDataAndReadsDownloadedSlides() throws Exception {
        JSONArray courseData = new JSONArray()
                .put(new JSONObject().put("id", "L1").put("name", "Greetings"))
                .put(new JSONObject().put("id", "L2").put("name", "Numbers"));
        // The course data holds two lessons for (5, 0); Lesson.get counts from 1, so index 2 is
        // "Numbers" with id L2, not yet downloaded.
        Lesson.updateLessons(5, 0, courseData, false);
        assertEquals(2, Lesson.getNumberOfLessons(5, 0));
        assertFalse(Lesson.get(2, 5, 0).isDownloaded());

        // Downloaded lessons live under a folder named by lesson id, holding a lesson.json list of
        // slides.
        File lessonDir = new File(context.getFilesDir(), "Downloadable Lessons/L2");
        lessonDir.mkdirs();
        FileWriter writer = new FileWriter(new File(lessonDir, "lesson.json"));
        writer.write("[{\"slide\":2,\"template\":\"JumbleTemplate\"},{\"slide\":3,\"template\":\"TitleTemplate\"}]");
        writer.close();
        // The two-argument call rescans the lessons already stored, finding L2's file and keeping
        // its title from the course data.
        Lesson.updateLessons(5, 0);

        Lesson lesson = Lesson.get(2, 5, 0);
        assertEquals("Numbers", lesson.getLessonTitle());
        assertTrue(lesson.isDownloaded());
        // Of the file's two slides, one counts as a question.
        assertEquals(1, lesson.getQuestionCount());
        // Slides 2 and 3 from the file appear as "02" and "03", with "01", "01.1" and "99" around
        // them in the list.
        assertEquals("[\"01\",\"01.1\",\"02\",\"03\",\"99\"]", lesson.getSlides().toString());
    }

    @Test
    public void boughtCourseIsFoundByNameAndCountsAsPurchased() {
        PremiumCourse course = new PremiumCourse();
        course.setOrganisationId(40);
        course.setCourseId(12);
        course.setCourseName("interview_prep");
        PremiumCourse.update(course);
        // A course stored with no status set does not count as purchased for organisation 40.
        assertFalse(PremiumCourse.isAdvanceCoursePurchased(40));

        course = PremiumCourse.get("interview_prep");
        // Status 1, saved with updateCourse on the course read back by name, makes it count as
        // purchased and appear in the purchased list.
        course.setCourseStatus(1);
        PremiumCourse.updateCourse(course);
        assertTrue(PremiumCourse.isAdvanceCoursePurchased(40));
        assertEquals(1, PremiumCourse.getPurchasedCourses().size());
    }

    @Test
    public void googlePaymentLeavesTheUnsyncedListOnceTheStoreReports() {
        PaymentHistory payment = new PaymentHistory();
        payment.transId = "T1";
        payment.paymentId = "P1";
        payment.product = "HelloEnglishPro";
        payment.gateWayName = PaymentHistory.GOOGLE_PAYMENT;
        PaymentHistory.add(payment);
        // A Google payment with no gateway state is listed as unsynced, with its product reported
        // as productId.
        assertEquals("HelloEnglishPro", PaymentHistory.getUnsyncedGooglePayment().get(0).productId);

        payment = PaymentHistory.get("P1");
        // Once the gateway state is SUCCESS, the payment leaves the unsynced list.
        payment.paymentGateWayState = PaymentHistory.SUCCESS;
        PaymentHistory.update(payment);
        assertEquals(0, PaymentHistory.getUnsyncedGooglePayment().size());
    }

    @Test
    public void appEventIsStoredForSync() {
        database.addAppEvent(AppEvent.Category.ADVANCED_CHAT, "loaded", "{}", 0, 1000L);
        assertEquals(1, database.getAppEvents().size());
    }

    /** With no dictionary file on the device, saving the dictionary leaves no build in progress. */
    @Test
    public void dictionarySaveWithoutItsFileEnds() {
        // With no dictionary file present, the build must end with the flag cleared, not left set.
        database.SaveCompleteDictionary("Hindi");
        assertFalse(database.isCreatingDictionaryDatabase());
    }

    /** The same for the default dictionary of the learning language. */
    @Test
    public void defaultDictionarySaveWithoutItsFileEnds() {
        database.SaveCompleteDictionaryDefault("Hindi");
        assertFalse(database.isCreatingDictionaryDatabase());
    }

    /** When the server cannot be reached for the user's words, no word load stays in progress. */
    @Test
    public void userWordsFetchThatFailsEnds() {
        // Port 1 on the loopback address refuses the connection, so the fetch fails fast.
        System.setProperty("sylenex.server", "http://127.0.0.1:1");
        try {
            // The failed fetch returns false, and the read flag checked below must be cleared
            // afterwards.
            assertFalse(database.addUserWordsToDatabase(null));
        } finally {
            System.clearProperty("sylenex.server");
        }
        assertFalse(database.isReadingDatabase());
    }

    /** Questions saved again for a video keep the stored ones and add the new ones. */
    @Test
    public void videoQuestionsSavedAgainAddTheNewOnes() throws Exception {
        JSONObject first = new JSONObject().put("questionId", 1).put("question", "Q1").put("answer", "a").put("option1", "a").put("option2", "b");
        // The copy made through toString keeps the first question unchanged while the second gets
        // id 2 and its own text.
        JSONObject second = new JSONObject(first.toString()).put("questionId", 2).put("question", "Q2");
        VideoQuestion.saveQuestions("v1", new JSONArray().put(first), 0, null);
        // The second save repeats question 1 and adds question 2, and the result is 2 stored
        // questions, not 3.
        VideoQuestion.saveQuestions("v1", new JSONArray().put(first).put(second), 0, null);
        assertEquals(2, VideoQuestion.getQuestions("v1", null).length());
    }

    /** A course stored without a rating is recommended after a rated one. */
    @Test
    public void unratedCourseIsRecommendedAfterRatedOne() {
        AllCourses rated = new AllCourses();
        rated.courseCategory = "A";
        // Both courses share priority 1, so the expected order rests on one being rated and the
        // other not.
        rated.tagInfo = "{\"priority\":1}";
        rated.rating = "4.5";
        AllCourses.add(rated);
        AllCourses unrated = new AllCourses();
        unrated.courseCategory = "B";
        unrated.tagInfo = "{\"priority\":1}";
        AllCourses.add(unrated);
        ArrayList<AllCourses> recommended = AllCourses.getRecommenededCourses();
        assertEquals(2, recommended.size());
        // Both courses are returned, with the rated one at the front.
        assertEquals("4.5", recommended.get(0).rating);
    }

    /** An unread article lists the ad data it was saved with. */
    @Test
    public void unreadArticleKeepsItsAdData() throws Exception {
        // The last argument is the ad data JSON; the article is saved unread, so it appears in the
        // unread list for "english".
        database.SaveArticleReadingData("7", "Title", "News", "Body", "s.png", "b.png", "english", "01-01-2024", "10", "1",
                "Source", 100, 0, 0, "0", 0, 0, "", "", "", "", "0", "", "{\"cta\":\"Join\"}");
        JSONArray unread = database.getNotReadArticleDataOfIdFromTable("english");
        assertEquals("{\"cta\":\"Join\"}", unread.getJSONObject(0).getString("adData"));
    }

    /** A doubler bonus is counted by the identifier it was earned under. */
    @Test
    public void doublerBonusIsCountedByItsIdentifier() {
        // A doubler-bonus earning for lesson 3, worth 20 coins, with 1 and 2 as further
        // identifiers, not yet synced.
        database.addUserEarning(new UserEarning(USER, UserEarning.EarnedVia.LEARN_LESSON_DOUBLER_BONUS, 3, 20, 1, 2,
                UserEarning.SyncStatus.NOT_SYNC_ED, "12-03-2024"));
        // The count looks the bonus up by the same user, source, lesson, identifiers and day
        // string, and finds exactly the one stored.
        assertEquals(1, database.getDoublerBonusCountForData(USER, UserEarning.EarnedVia.LEARN_LESSON_DOUBLER_BONUS, 3, 1, 2, "12-03-2024"));
    }

    /** A database kept from version 28 or 56 gets the tables and columns that version lacked. */
    @Test
    public void anUpgradeFromVersion28Or56AddsWhatItLacked() {
        // An in-memory database holding only the two article tables with their id columns, shaped
        // like a database at version 28.
        SQLiteDatabase old = SQLiteDatabase.create(null);
        old.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY)");
        old.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY)");
        // Upgrading from 28 to 108 must create TableVideoNew with video_orientation and add
        // article_image_link to the article table.
        DatabaseInterface.databaseHandler.onUpgrade(old, 28, 108);
        assertTrue(hasColumn(old, "TableVideoNew", "video_orientation"));
        assertTrue(hasColumn(old, "TableArticleReading", "article_image_link"));

        old = SQLiteDatabase.create(null);
        // At version 56, TableVideoNew already exists with two columns; the upgrade must add
        // video_orientation and video_org to it.
        old.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_should_track TEXT)");
        old.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY)");
        old.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY)");
        DatabaseInterface.databaseHandler.onUpgrade(old, 56, 108);
        assertTrue(hasColumn(old, "TableArticleReading", "article_image_link"));
        assertTrue(hasColumn(old, "TableVideoNew", "video_orientation"));
        assertTrue(hasColumn(old, "TableVideoNew", "video_org"));
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        // A null column list selects every column, so getColumnIndex returns -1 exactly when the
        // table lacks the column; the cursor is closed by try-with-resources.
        try (Cursor cursor = db.query(table, null, null, null, null, null, null)) {
            return cursor.getColumnIndex(column) >= 0;
        }
    }
}
