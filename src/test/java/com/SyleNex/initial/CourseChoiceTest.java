package com.SyleNex.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.lessons.lesson.CALessonUnzipper;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.settings.course.CACourseSelectionAtStartup;
import com.helloenglish.ielts.R;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ST-03: from the launcher, a new user picks a course; it is stored and the onboarding opens. */
@RunWith(RobolectricTestRunner.class)
public class CourseChoiceTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    public void tappingACourseStoresItAndStartsTheOnboarding() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent choice = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        CACourseSelectionAtStartup screen = Robolectric.buildActivity(CACourseSelectionAtStartup.class, choice).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView courses = (ListView) screen.findViewById(R.id.courses);
        courses.performItemClick(courses.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Preferences.get(context, "HAVE_SELECTED_COURSE_INITIALLY", false));
        assertTrue(Preferences.get(context, "COURSE_ID", -1) > 0);
        assertEquals(InitialSetupActivityDynamic.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The install source went to the backend once (SourceTRackingService).
        assertEquals(1, backend.store.rows("sourceTracking").size());
        assertTrue(Preferences.get(context, "IS_SOURCE_TRACKING_DATA_SENT", false));
        // The course's bundled lessons (CourseDetails/lessons.zip) are unpacked: its lessons and their games' words are stored.
        for (int i = 0; i < 600 && !CALessonUnzipper.hasUnzipped(context); i++) {
            Thread.sleep(50);
        }
        assertEquals("Greetings", Lesson.get(1, Defaults.getInstance(context).courseId, 0).getLessonTitle());
        assertTrue(SangriaContent.get(1, 0, null).getContent().contains("Namaste"));
    }
}
