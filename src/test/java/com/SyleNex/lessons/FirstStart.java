package com.SyleNex.lessons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.download.content.CAContentDownloader;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.lesson.CALessonUnzipper;
import com.SyleNex.settings.course.CACourseSelectionAtStartup;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A new learner's first start, as the app runs it: the launcher opens the course choice, the first
 * course (Hindi) is tapped (or the one at the given row), and CALessonUnzipper unpacks the course's bundled lessons
 * (1-25); chooseCourse returns the course choice, which has started the onboarding.
 * downloadLessons then runs the lesson downloader the unzipper started, against the backend
 * stand-in the test points the app at (sylenex.server), until the course's packages are in. landing is the app's next
 * start once the onboarding is done: the launcher opens the landing screen.
 */
public final class FirstStart {

    private FirstStart() {
    }

    public static CACourseSelectionAtStartup chooseCourse() throws InterruptedException {
        return chooseCourse(0);
    }

    public static CACourseSelectionAtStartup chooseCourse(int row) throws InterruptedException {
        Intent choice = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        CACourseSelectionAtStartup screen = Robolectric.buildActivity(CACourseSelectionAtStartup.class, choice).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView courses = screen.findViewById(R.id.courses);
        courses.performItemClick(courses.getChildAt(row), row, row);
        for (int i = 0; i < 600 && (CALessonUnzipper.isUnzipping() || !CALessonUnzipper.hasUnzipped(RuntimeEnvironment.getApplication())); i++) {
            Thread.sleep(50);
        }
        // the unzipper's last step, on the main thread: it starts the lesson downloader
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    public static void downloadLessons() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            if (started == null) {
                throw new AssertionError("the course choice started no lesson downloader");
            }
        } while (started.getComponent() == null || !CAContentDownloader.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(CAContentDownloader.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 600 && !downloaded(Defaults.getInstance(app).courseId); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static NewMainActivity landing() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.put(app, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        shadowOf(app).clearNextStartedActivities();
        Intent next = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
    }

    private static boolean downloaded(int courseId) {
        for (LessonPackage lessonPackage : LessonPackage.get(courseId, 0)) {
            if (lessonPackage.requiresDownload(RuntimeEnvironment.getApplication())) {
                return false;
            }
        }
        return true;
    }
}
