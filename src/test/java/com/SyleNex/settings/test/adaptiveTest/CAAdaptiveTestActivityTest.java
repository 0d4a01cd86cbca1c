/*
 * Walks a new learner from course choice through onboarding to the placement test, answers it, and
 * checks where the learner is placed. The onboarding loop clicks Next, or "no thanks" on the Pro
 * trial screen, until the top back-stack fragment is the WelcomeFragment. It then taps "test my
 * level" and builds CAAdaptiveTestActivity from the intent that tap started. Each question shown
 * in a CAAdaptiveFragment is answered by clicking the card whose text equals its rightAnswer, and
 * the resulting level, start day and uploaded answers are checked against a shared Backend. The
 * second test recreates the activity mid-test and after the end to check that questionCounter and
 * isTestFinished survive.
 */
package com.SyleNex.settings.test.adaptiveTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.initial.InitialSetupActivityDynamic;
import com.SyleNex.initial.OnboardingTest;
import com.SyleNex.initial.ProTriaFragment;
import com.SyleNex.initial.WelcomeFragment;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** The placement test, picked on the onboarding's welcome screen, walks the server's question graph on the learner's answers and starts the learner at the level it ends on. */
@RunWith(RobolectricTestRunner.class)
public class CAAdaptiveTestActivityTest {

    /**
     * Shared by both tests; the class-level hooks start it once and clear the server property
     * afterwards.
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
    public void rightAnswersPlaceTheLearnerHigh() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A new learner chooses the course from the launcher (which offers the placement test), goes
        // through the questionnaire to its welcome screen and picks "test my level".
        InitialSetupActivityDynamic onboarding = Robolectric.buildActivity(InitialSetupActivityDynamic.class, OnboardingTest.started(FirstStart.chooseCourse())).setup().get();
        idle();
        // Chooses the beginner option before Next so the questionnaire moves on.
        onboarding.findViewById(R.id.beginner).performClick();
        onboarding.findViewById(R.id.initialNextButton).performClick();
        idle();
        // Taps the first learning reason in the list.
        RecyclerView reasons = (RecyclerView) onboarding.findViewById(R.id.list_learning_reasons);
        reasons.findViewHolderForAdapterPosition(0).itemView.performClick();
        // the next button pulses from here on; frames run only when the clock is moved, so idling ends
        ShadowChoreographer.setPaused(true);
        Fragment top = null;
        // Stops after at most 10 screens; top starts null, so the first press is always the Next
        // button.
        for (int i = 0; i < 10 && !(top instanceof WelcomeFragment); i++) {
            // The Pro trial offer is declined with its "no thanks".
            onboarding.findViewById(top instanceof ProTriaFragment ? R.id.noThanks : R.id.initialNextButton).performClick();
            idle();
            FragmentManager screens = onboarding.getSupportFragmentManager();
            // The top screen is the fragment tagged with the name of the last back-stack entry, so
            // fragments must be added with their tag as the entry name.
            top = screens.findFragmentByTag(screens.getBackStackEntryAt(screens.getBackStackEntryCount() - 1).getName());
        }
        // The welcome screen shows the levels and "test my level" (the first drawing starts its slide-in).
        WindowPicture.inkIn(onboarding, ((WelcomeFragment) top).takeTestLayout, "welcome-levels");
        idle();
        // Both the level layout and the test layout must draw some ink once the slide-in has run.
        assertTrue(WindowPicture.inkIn(onboarding, ((WelcomeFragment) top).beginnerLayout, "welcome-levels") > 0);
        assertTrue(WindowPicture.inkIn(onboarding, ((WelcomeFragment) top).takeTestLayout, "welcome-levels") > 0);
        ((WelcomeFragment) top).takeTestLayout.performClick();
        Intent intent = shadowOf(onboarding).getNextStartedActivity();
        CAAdaptiveTestActivity test = Robolectric.buildActivity(CAAdaptiveTestActivity.class, intent).setup().get();

        // Remembers the last question answered, because the same fragment stays shown across
        // several idle rounds and must be clicked only once.
        String answered = null;
        for (int i = 0; i < 100 && !test.isTestFinished; i++) {
            idle();
            Object shown = test.getSupportFragmentManager().findFragmentById(R.id.container);
            // getView is null until the fragment's view is created, so its cards cannot be clicked
            // before then.
            if (shown instanceof CAAdaptiveFragment && ((CAAdaptiveFragment) shown).getView() != null
                    && !((CAAdaptiveFragment) shown).questionId.equals(answered)) {
                CAAdaptiveFragment question = (CAAdaptiveFragment) shown;
                answered = question.questionId;
                for (View card : question.cards) {
                    if (((TextView) card.findViewById(R.id.text_card_text)).getText().toString().equals(question.rightAnswer)) {
                        card.performClick();
                        break;
                    }
                }
            }
        }
        assertTrue(test.isTestFinished);
        idle();

        assertEquals("L5", Preferences.get(context, "USER_INITIAL_LEVEL", ""));
        // Answering every question right is expected to place the learner at L5 with current day
        // 251.
        assertEquals(251, Preferences.get(context, "USER_CURRENTDAY", 0));
        List<JSONObject> uploaded = backend.store.rows("initialTestResponses");
        // The upload runs in the background, so the rows are polled for up to 50 more idle rounds.
        for (int i = 0; i < 50 && uploaded.isEmpty(); i++) {
            idle();
            uploaded = backend.store.rows("initialTestResponses");
        }
        // Three answers in the uploaded data means the question graph ended after three questions
        // when every answer was right.
        assertEquals(3, uploaded.get(0).getJSONArray("data").length());
        assertTrue(Preferences.get(context, "IS_INITIAL_TEST_DATA_UPLOADED", false));
    }

    @Test
    public void aRotationNeitherCountsTheQuestionAgainNorForgetsTheFinishedTest() throws Exception {
        ActivityController<CAAdaptiveTestActivity> controller = Robolectric.buildActivity(CAAdaptiveTestActivity.class).setup();
        // Waits until the first question has been shown and counted.
        for (int i = 0; i < 100 && controller.get().questionCounter == 0; i++) {
            idle();
        }
        assertEquals(1, controller.get().questionCounter);
        // recreate destroys and rebuilds the activity as a configuration change would; the counter
        // must stay at 1 and not count the shown question again.
        CAAdaptiveTestActivity test = controller.recreate().get();
        idle();
        assertEquals(1, test.questionCounter);

        for (int i = 0; i < 100 && !test.isTestFinished; i++) {
            idle();
            Object shown = test.getSupportFragmentManager().findFragmentById(R.id.container);
            if (shown instanceof CAAdaptiveFragment && ((CAAdaptiveFragment) shown).getView() != null) {
                ((CAAdaptiveFragment) shown).cards[0].performClick();
            }
        }
        assertTrue(test.isTestFinished);
        // A second recreate after the end must keep isTestFinished true.
        test = controller.recreate().get();
        idle();
        assertTrue(test.isTestFinished);
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        // idleFor advances the looper clock by 500 ms and runs tasks due in that time, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
