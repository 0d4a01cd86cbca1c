package com.SyleNex.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import com.SyleNex.common.GridSpacingItemDecoration;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.FirstStart;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The questionnaire stores the level and the reasons and sends the reasons to the backend; its welcome
 * screen's start now opens the landing screen. A course asking the reasons as a grid gives each tile its column.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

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

    private final boolean framesPaused = ShadowChoreographer.isPaused();

    /** Later tests in this JVM get the frames as they were. */
    @After
    public void restoreFrames() {
        ShadowChoreographer.setPaused(framesPaused);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void levelAndReasonsAreStoredAndSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the launcher's course choice: the first course opens the questionnaire
        InitialSetupActivityDynamic onboarding = Robolectric.buildActivity(InitialSetupActivityDynamic.class, started(FirstStart.chooseCourse())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View intermediate = onboarding.findViewById(R.id.intermediate);
        assertTrue(WindowPicture.inkIn(onboarding, intermediate, "onboarding-level") > 0);
        intermediate.performClick();
        onboarding.findViewById(R.id.initialNextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(126, Preferences.get(context, "USER_CURRENTDAY", -1));
        assertEquals("intermediate", Preferences.get(context, "USER_INITIAL_LEVEL", ""));

        RecyclerView reasons = (RecyclerView) onboarding.findViewById(R.id.list_learning_reasons);
        // each reason is a row of its own, the first two drawn
        assertTrue(WindowPicture.inkIn(onboarding, reasons.findViewHolderForAdapterPosition(0).itemView, "onboarding-reasons") > 0);
        assertTrue(WindowPicture.inkIn(onboarding, reasons.findViewHolderForAdapterPosition(1).itemView, "onboarding-reasons") > 0);
        reasons.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The course's from-language is Hindi, so the reasons are the one-column list; its first is "business".
        assertEquals("business;", Preferences.get(context, "WHY_LEARN_ENGLISH_COMPLETE_REASON", ""));

        // The next button pulses for as long as it is shown (its animation restarts itself on the
        // avatar screen that follows); frames run only when the clock is moved, so idling ends.
        ShadowChoreographer.setPaused(true);
        onboarding.findViewById(R.id.initialNextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);
        while (backend.store.rows("userResponses").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        JSONObject answer = backend.store.rows("userResponses").get(0);
        // that list sends its first chosen reason as a bare key
        assertEquals("business", answer.getString("response"));

        // The questionnaire ends on the welcome screen; a learner past the first lessons is greeted with start now.
        Fragment top = null;
        for (int i = 0; i < 10 && !(top instanceof WelcomeFragment); i++) {
            onboarding.findViewById(top instanceof ProTriaFragment ? R.id.noThanks : R.id.initialNextButton).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            FragmentManager screens = onboarding.getSupportFragmentManager();
            top = screens.findFragmentByTag(screens.getBackStackEntryAt(screens.getBackStackEntryCount() - 1).getName());
        }
        WelcomeFragment welcome = (WelcomeFragment) top;
        // the first drawing starts the screen's slide-in; it is drawn again once in place
        WindowPicture.inkIn(onboarding, welcome.startNowLayout, "welcome");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(WindowPicture.inkIn(onboarding, welcome.startNowLayout, "welcome") > 0);
        welcome.startNowLayout.performClick();
        assertEquals(false, Preferences.get(context, "STARTUP_SCREEN_SHOW_ACTIVITY", true));
        assertEquals(NewMainActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reasonTilesFillTheGridsColumns() throws Exception {
        // the second course (Spanish) asks the reasons as a two-column grid
        InitialSetupActivityDynamic onboarding = Robolectric.buildActivity(InitialSetupActivityDynamic.class, started(FirstStart.chooseCourse(1))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        onboarding.findViewById(R.id.intermediate).performClick();
        onboarding.findViewById(R.id.initialNextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) onboarding.findViewById(R.id.list_learning_reasons);
        grid.scrollToPosition(5);
        assertTrue(WindowPicture.inkIn(onboarding, grid, "onboarding-reason-grid") > 0);
        int spacing = ((GridSpacingItemDecoration) grid.getItemDecorationAt(0)).spacing;
        int room = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
        // "For a better social life" beside "To enjoy English movies": each tile is its column less the spacing between
        View left = grid.findViewHolderForAdapterPosition(4).itemView, right = grid.findViewHolderForAdapterPosition(5).itemView;
        assertTrue(Math.abs(left.getWidth() - (room - spacing) / 2) <= 1 && Math.abs(right.getWidth() - left.getWidth()) <= 1);
        assertEquals(spacing, right.getLeft() - left.getRight());
        // the texts stay inside their tiles, so the spacing lies between them
        for (View tile : new View[]{left, right}) {
            for (int id : new int[]{R.id.language_text, R.id.english_text}) {
                TextView text = (TextView) tile.findViewById(id);
                assertTrue(text.getLeft() >= 0 && text.getRight() <= tile.getWidth());
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void examDateIsQueuedWhenTheServerCannotBeReached() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent choice = started(FirstStart.chooseCourse());
        // the IELTS campaign asks for the exam date after the testimonials and the language
        Preferences.put(context, "INITIAL_UTM_SOURCE", "utm_campaign=ielts");
        ShadowChoreographer.setPaused(true);
        InitialSetupActivityDynamic onboarding = Robolectric.buildActivity(InitialSetupActivityDynamic.class, choice).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        onboarding.findViewById(R.id.initialNextButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView languages = (ListView) onboarding.findViewById(R.id.courses);
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        System.setProperty("sylenex.server", "http://127.0.0.1:9");
        try {
            onboarding.findViewById(R.id.button_three).performClick();
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);
            while (!Preferences.get(context, "UNSYNCED_URLS", "").contains("saveUserExamInfo") && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        } finally {
            System.setProperty("sylenex.server", backend.url());
        }
        // the failed request waits in the sync queue
        assertTrue(Preferences.get(context, "UNSYNCED_URLS", "").contains("saveUserExamInfo"));
    }

    /** The screen of the app that the activity started (a permission request names none). */
    public static Intent started(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next.getComponent() == null);
        return next;
    }
}
