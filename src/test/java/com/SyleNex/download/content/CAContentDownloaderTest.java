/*
 * Runs the first-start flow against a Backend started for each test and checks which lessons and
 * files exist after each stage: the course choice, the lesson download it starts, then the
 * dictionary that arrives in the background. The sylenex.server property points the app at that
 * backend and is cleared after each test, before the backend stops.
 */
package com.SyleNex.download.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.settings.defaults.Defaults;

import java.io.File;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CAContentDownloaderTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    /** The course choice unpacks lessons 1-25; the downloader it starts brings unit 1 (lessons 26-50), then the dictionary. */
    @Test
    public void theFirstStartBringsTheBundledLessonsThenUnitOneThenTheDictionary() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirstStart.chooseCourse();
        int courseId = Defaults.getInstance(context).courseId;
        // Lesson 25 is the last bundled lesson and 26 the first of unit 1, so this pair shows that
        // the course choice alone stopped at the boundary.
        assertTrue(Lesson.get(25, courseId, 0).isDownloaded());
        assertFalse(Lesson.get(26, courseId, 0).isDownloaded());

        FirstStart.downloadLessons();
        LessonPackage unit = LessonPackage.get(1, courseId, 0);
        assertEquals(26, unit.getStartLesson());
        assertEquals(50, unit.getEndLesson());
        Lesson lesson = Lesson.get(26, courseId, 0);
        assertEquals("Village", lesson.getLessonTitle());
        assertTrue(lesson.isDownloaded());
        assertTrue(Lesson.get(50, courseId, 0).isDownloaded());
        assertTrue(new File(context.getFilesDir(), "Downloadable Lessons/L26/lesson.json").isFile());

        DatabaseInterface db = new DatabaseInterface(context);
        // This polls up to 600 times, 50 ms apart (about 30 seconds). Each pass idles the main
        // looper so the background dictionary download's posted work can run, and the loop stops
        // as soon as the dictionary is recorded.
        for (int i = 0; i < 600 && !db.checkForDictionary(Defaults.getInstance(context).fromLanguage); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(new File(context.getFilesDir(), "Dictionaries/english_to_hindi.json").isFile());
        // This is checked again after the loop, so a timeout fails here instead of passing
        // silently.
        assertTrue(db.checkForDictionary(Defaults.getInstance(context).fromLanguage));
    }
}
