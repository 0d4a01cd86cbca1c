/*
 * A Robolectric test runs a course change that starts from a settings deep link and checks what
 * follows. The class starts one Backend and passes its URL through the "sylenex.server" property.
 * The test binds a real CADownloadService and picks a course other than the stored one. After
 * Continue, it checks the stored course id, the language-change flag and a single device
 * registration. It then waits in two stages on IS_OFFLINE_THEMATIC_SERVICE_ENABLED: 1 once the
 * bundled lessons, articles and messages are stored, and 2 once the online set is stored as well.
 */
package com.SyleNex.settings.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.japanese.english.DeepLinkingUtility;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The settings link opens the course list; picking another course and continuing switches to it and loads its bundled and online files. */
@RunWith(RobolectricTestRunner.class)
public class CourseChangeTest {

    /**
     * Static and shared for the class; its store is where the registration row is counted.
     */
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anotherCourseIsStoredAndTheDeviceRegisteredAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A stored device token and email come before the change, so that the change can register
        // the device with the backend.
        Preferences.put(context, "GCM_REG_ID", "device-token");
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        // -1 stands for no stored course, in which case the first course counts as different.
        int before = Preferences.get(context, "COURSE_ID", -1);
        // Android hands a bound service's binder to the connection; Robolectric needs it given.
        CADownloadService downloads = Robolectric.setupService(CADownloadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, CADownloadService.class), downloads.onBind(new Intent()));
        // A view intent with the settings course path is handed to the deep-link activity, which
        // starts the course list as its next activity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/app/Settings/SelectLangauge"));
        Intent open = shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
        CACourseSelection screen = Robolectric.buildActivity(CACourseSelection.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView courses = screen.findViewById(R.id.list_courses);
        // Column 4 of COURSES holds the course id, as the check below shows. If a first row exists
        // and the stored course is course 0's id, row 1 is picked; otherwise row 0. For example,
        // if before equals COURSES[0][4], then other is 1.
        int other = courses.getChildAt(0) != null && before == (Integer) CAAvailableCourses.COURSES[0][4] ? 1 : 0;
        assertTrue(WindowPicture.inkIn(screen, courses.getChildAt(other).findViewById(R.id.text), "course-change") > 0);
        courses.performItemClick(courses.getChildAt(other), other, other);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.continueButton), "course-change") > 0);
        // Continue applies the choice; the drain lets the posted work run before the checks.
        screen.findViewById(R.id.continueButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CAAvailableCourses.COURSES[other][4], Preferences.get(context, "COURSE_ID", -1));
        assertNotEquals(before, Preferences.get(context, "COURSE_ID", -1));
        assertTrue(Preferences.get(context, "IS_USER_LANGUAGE_CHANGE", false));
        // Exactly one registration row shows the device was registered again after the change.
        assertEquals(1, backend.store.rows("registrations").size());

        // The new course's bundled files: its lessons (and unit test), the default articles, the thematic messages.
        int course = (Integer) CAAvailableCourses.COURSES[other][4];
        // Waits up to 600 rounds, each a 50 ms real sleep plus 500 ms of virtual looper time, for
        // the first stage to reach 1.
        for (int i = 0; i < 600 && Preferences.get(context, "IS_OFFLINE_THEMATIC_SERVICE_ENABLED", -1) < 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // The lesson and testout counts are read for the new course's id, not for the old one.
        assertEquals(26, Lesson.get(course, 0).size());
        assertEquals(1, Testout.get(course, 0).size());
        assertEquals("Mr Brown got to a hotel", new DatabaseInterface(context).getArticleTitleOfIdFromTable("1442381658", "english"));
        // Then the online set (ThematicJsons on the storage host) is stored too.
        for (int i = 0; i < 600 && Preferences.get(context, "IS_OFFLINE_THEMATIC_SERVICE_ENABLED", -1) < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, Preferences.get(context, "IS_OFFLINE_THEMATIC_SERVICE_ENABLED", -1));
    }
}
