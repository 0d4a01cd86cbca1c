package com.SyleNex.download.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.TacoContent;
import com.SyleNex.settings.defaults.Defaults;

import java.io.File;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CAContentDownloaderTest {

    private Backend backend;

    /** Earlier tests in this JVM leave the database of their own process start; this one needs its own. */
    @BeforeClass
    public static void forgetEarlierProcessStarts() {
        DatabaseInterface.databaseHandler = null;
    }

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

    @Test
    public void newLessonDetailsBringTheLessonPackageDownloadedAndUnzipped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int courseId = Defaults.getInstance(context).courseId;

        Robolectric.buildService(CAContentDownloader.class).create().startCommand(0, 1);
        for (int i = 0; i < 600 && !isReady(courseId); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Lesson lesson = Lesson.get(2, courseId, 0);
        assertEquals("Introducing yourself", lesson.getLessonTitle());
        assertTrue(lesson.isDownloaded());
        assertTrue(new File(context.getFilesDir(), "Downloadable Lessons/L2/lesson.json").isFile());
        assertEquals(21, lesson.getSlides().length());
        // The package's game data goes to the database: lesson 2's translation and spelling words.
        assertTrue(SangriaContent.get(2, 0, null).getContent().contains("Dilli"));
        assertTrue(TacoContent.get(2, 0, null).getContent().contains("naam"));
    }

    private static boolean isReady(int courseId) {
        Lesson lesson = Lesson.get(3, courseId, 0);
        return lesson != null && lesson.isDownloaded();
    }
}
