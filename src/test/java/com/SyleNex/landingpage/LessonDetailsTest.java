/*
 * Robolectric tests that drive the Lessons tab through the LessonsTab helpers and check what a
 * tapped lesson opens. Before each test a fresh local Backend starts and its URL goes into the
 * "sylenex.server" system property, which is cleared after the test. The animator duration scale
 * picks the path: at 0 the tap starts a separate LessonDetails activity, and at 1 it opens the
 * details panel inside NewMainActivity. Each check asserts that WindowPicture.inkIn reports
 * something drawn for a view, then clicks the view and reads the intent it started from the
 * Robolectric shadow.
 */
package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ScrollView;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.tasks.TaskLauncher;
import com.SyleNex.tasks.entity.Level;
import com.helloenglish.ielts.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** A lesson tapped on the Lessons tab opens its details, which share it and whose lesson card starts it. */
@RunWith(RobolectricTestRunner.class)
public class LessonDetailsTest {

    /**
     * Replaced for every test: created in startBackend and stopped in stopBackend.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // The URL is known only once the backend has started, and it is set before the test builds
        // any activity.
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        // Cleared before the backend stops, so no later test in this JVM sees the address of a
        // stopped server.
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    /** The details screen's share button opens the share rows; e-mail shares the lesson's link under its title. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void aLessonIsSharedByEmailWithItsTitleAndLink() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirstStart.chooseCourse();
        // With animations off the tab opens the lesson's own details screen.
        Settings.Global.putFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        NewMainActivity main = LessonsTab.open();
        LessonsTab.tapLesson(main, 1);
        // With the scale at 0 the tap starts an activity rather than animating a panel, so this
        // intent must name LessonDetails.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonDetails.class.getName(), details.getComponent().getClassName());

        // Building from the same intent gives the screen the extras the tab put in it.
        LessonDetails screen = Robolectric.buildActivity(LessonDetails.class, details).setup().get();
        // once its tasks load (off the main thread) the screen scrolls smoothly to its end, frame by frame
        // (computeScroll); the user then scrolls back up to Share
        ScrollView detail = screen.findViewById(R.id.detailScroll);
        // Runs at most 250 rounds. Each round sleeps 20 ms of real time so the background load can
        // finish, advances the main looper by 50 ms, and steps the scroller once. The loop stops
        // as soon as scrollY leaves 0, so the worst case is about 5 s of real time.
        for (int i = 0; i < 250 && detail.getScrollY() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            detail.computeScroll();
        }
        // One more second lets the smooth scroll run to its end before the check that it moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        detail.computeScroll();
        assertTrue(detail.getScrollY() > 0);
        // Going back to the top brings Share into the window, which inkIn needs to find it drawn.
        detail.scrollTo(0, 0);
        View share = screen.findViewById(R.id.shareButton);
        assertTrue(WindowPicture.inkIn(screen, share, "lesson-details-share-button") > 0);
        share.performClick();
        // The share rows appear only after this idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View email = screen.findViewById(R.id.email);
        assertTrue(WindowPicture.inkIn(screen, email, "lesson-details-share-rows") > 0);
        email.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The e-mail row starts a chooser, and the mail itself is the intent wrapped in its
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("SpeakWell Lesson 1:Greetings", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the text is compared, so whatever comes before the lesson path does not
        // affect the test.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith("/lesson/0-1/Greetings/Hindi"));
    }

    /** A new learner's free lessons (1-25) are open: lesson 5's details show its lesson card, not the lock screen. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void aFreeLessonAheadOfTheLearnerIsOpen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirstStart.chooseCourse();
        Settings.Global.putFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        NewMainActivity main = LessonsTab.open();
        LessonsTab.tapLesson(main, 5);
        // The tap's intent is built into the details screen straight away, because the first test
        // already checked which class it names.
        LessonDetails screen = Robolectric.buildActivity(LessonDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // GONE means the lock screen takes no part in the layout, and lesson 5 is past lesson 1
        // yet still free.
        assertEquals(View.GONE, screen.findViewById(R.id.lockScreen).getVisibility());
        assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.lessonContainer), "lesson-details-5") > 0);
    }

    /** With animations on: the lesson opens into the landing screen's details panel, whose lesson card starts it. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void theDetailsPanelsLessonCardOpensTheLesson() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirstStart.chooseCourse();
        // Scale 1 keeps animations on, so the tap grows the tile into the landing screen's panel
        // and starts no activity.
        Settings.Global.putFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        com.google.firebase.FirebaseApp.initializeApp(context);
        NewMainActivity main = LessonsTab.open();
        LessonsTab.tapLesson(main, 1);
        // the tile grows into the panel and the task cards pop in
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.lessonCards).getVisibility());

        // Clearing the queue means the next read returns what the lesson card click started, not
        // anything from earlier steps.
        shadowOf(main).clearNextStartedActivities();
        assertTrue(WindowPicture.inkIn(main, main.findViewById(R.id.lessonCard), "lesson-details-panel") > 0);
        main.findViewById(R.id.lessonCard).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskLauncher.class.getName(), opened.getComponent().getClassName());
        // The defaults of -1 and 0 differ from the expected values, so a missing extra fails the
        // assertion.
        assertEquals(0, opened.getIntExtra("TASK_TYPE", -1));
        assertEquals(1, opened.getIntExtra("TASK_NUMBER", 0));
    }

    /**
     * Waits up to 600 rounds of 50 ms for the adapter, then looks only in group 0 for lesson 1. It
     * builds a fresh row view through getChildView and clicks it at its flat position with id 0.
     * Unlike LessonsTab.tap, it checks nothing about drawing.
     */
    static void tapLessonOne(NewMainActivity main) throws InterruptedException {
        BasicCourse course = (BasicCourse) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        for (int i = 0; i < 600 && course.lessonAdapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ExpandableListView list = course.getView().findViewById(R.id.list_levels);
        int group = 0;
        int child = 0;
        // Stops at the first matching child or at the group's child count.
        while (child < course.lessonAdapter.getChildrenCount(group) && !isLesson(course.lessonAdapter.getChild(group, child), 1)) {
            child++;
        }
        View row = course.lessonAdapter.getChildView(group, child, false, null, list);
        // The packed child position becomes a list position that also counts the group header rows
        // above it.
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /**
     * Only level_type 0 marks a lesson row, and the -1 default rejects rows that lack the key. The
     * level_lesson value is a Level object stored in the JSONObject.
     */
    private static boolean isLesson(JSONObject row, int number) {
        return row.optInt("level_type", -1) == 0 && ((Level) row.opt("level_lesson")).getLevelNumber() == number;
    }
}
