/*
 * Drives the unit test-out flow end to end under Robolectric against a local Backend. Each test
 * starts the backend, points the app at it through a system property, and runs the first-start
 * course choice and lesson download. It then clears the property and stops the backend, either
 * before walking the screens or after reaching the quiz's intent. Each screen is opened from the
 * intent the previous one started, fetched with next, while idle advances the main looper so
 * clicks, dialogs and frames are processed. The first test answers every gradable slide correctly
 * and checks the score and the learner's day; the other two check the Lessons tab entry and the
 * radio-mark pick.
 */
package com.SyleNex.lessons.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.database.entity.Testout;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.lessons.slides.base.QuizEndSlide;
import com.SyleNex.lessons.slides.base.TextOptionsSlide;
import com.SyleNex.lessons.slides.base.TypingSlide;
import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.landingpage.LessonsTab;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.tasks.testout.TaskTestOutStartScreen;
import com.helloenglish.ielts.R;

import java.time.Duration;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class CAQuizTest {

    /**
     * Read when JUnit creates the test instance, once per test method, so it holds the paused
     * state from before this test changed it.
     */
    private final boolean framesPaused = ShadowChoreographer.isPaused();

    /** Later tests in this JVM get the frames as they were. */
    @After
    public void restoreFrames() {
        ShadowChoreographer.setPaused(framesPaused);
    }

    /** From the settings' test-out row: the unit list, unit 1, start; a passed quiz moves the learner to lesson 26. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void aPassedTestOutMovesTheLearnerPastItsLessons() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A new learner's course: with its lessons the app stores the unit tests (unit 1: lessons 1-25).
        Backend backend = Backend.start();
        // The property must be set before chooseCourse and downloadLessons reach the backend. The
        // finally block clears it and stops the backend even when an assertion inside fails.
        System.setProperty("sylenex.server", backend.url());
        // Declared outside the try so the quiz's intent outlives the backend; the quiz itself is
        // built only after the server is stopped.
        Intent opened;
        try {
            FirstStart.chooseCourse();
            FirstStart.downloadLessons();
            // Unit 1's test-out ends at lesson 25, which is why a passed quiz later sets the
            // current day to 26.
            assertEquals(25, Testout.getTestout(1, 0).getEndLesson());

            // Settings, "Take test": the test-out home, the unit tests, unit 1, start.
            NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class).setup().get();
            landing.findViewById(R.id.settingsIcon).performClick();
            // idle(0) runs the main-looper work the click posted, so the opened settings view is
            // in place before it is drawn and clicked.
            idle(0);
            assertTrue(WindowPicture.inkIn(landing, landing.findViewById(R.id.testOutSetting), "test-out-setting") > 0);
            landing.findViewById(R.id.testOutSetting).performClick();
            // The intent taken by next builds the next activity, so each screen receives whatever
            // extras the previous screen put on it.
            CAQuizHome home = Robolectric.buildActivity(CAQuizHome.class, next(landing, CAQuizHome.class)).setup().get();
            assertTrue(WindowPicture.inkIn(home, home.findViewById(R.id.buttonTestoutAdvanced), "test-out-home") > 0);
            home.findViewById(R.id.buttonTestoutAdvanced).performClick();
            CAQuizSelection selection = Robolectric.buildActivity(CAQuizSelection.class, next(home, CAQuizSelection.class)).setup().get();
            LinearLayout units = selection.findViewById(R.id.viewport);
            // The test expects exactly one unit card for this course: unit 1.
            assertEquals(1, units.getChildCount());
            assertTrue(WindowPicture.inkIn(selection, units.getChildAt(0).findViewById(R.id.text_card_text_title), "test-out-units") > 0);
            units.getChildAt(0).performClick();
            // The card's click posts work; idling lets the submit and cancel controls appear
            // before they are looked up on the selection activity.
            idle(0);
            View submit = selection.findViewById(R.id.submitDialog);
            assertTrue(WindowPicture.inkIn(selection, submit, "test-out-unit-chosen") > 0);
            assertTrue(WindowPicture.inkIn(selection, selection.findViewById(R.id.cancelDialog), "test-out-unit-chosen") > 0);
            submit.performClick();
            CAQuizConfirmStart confirm = Robolectric.buildActivity(CAQuizConfirmStart.class, next(selection, CAQuizConfirmStart.class)).setup().get();
            assertTrue(WindowPicture.inkIn(confirm, confirm.findViewById(R.id.quiz_start_button), "test-out-confirm") > 0);
            confirm.findViewById(R.id.quiz_start_button).performClick();
            // Only the quiz's intent is taken inside the try; the activity is built later.
            opened = next(confirm, CAQuiz.class);
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
        // getComponent cannot be null here, because next only returns an intent whose component
        // matches the requested class.
        assertEquals(CAQuiz.class.getName(), opened.getComponent().getClassName());

        // The end slide's next button pulses without end: frames come only as the test's clock moves.
        ShadowChoreographer.setPaused(true);
        CAQuiz quiz = Robolectric.buildActivity(CAQuiz.class, opened).setup().get();
        // There is one slide per question plus a closing QuizEndSlide, so with N questions the
        // loop stops once currentPosition reaches N.
        assertEquals(Testout.NUMBER_OF_SLIDES + 1, quiz.slideCount);
        int skipped = 0;
        // Bounded by slideCount so a pager that never advances cannot loop forever; it also stops
        // as soon as the last slide, the end slide, is current.
        for (int page = 0; page < quiz.slideCount && quiz.currentPosition < quiz.slideCount - 1; page++) {
            // Gives the pager frames to make and lay out the current slide before getCurrentSlide
            // reads it.
            idle(FRAMES);
            CASlide slide = quiz.getCurrentSlide();
            if (slide instanceof TextOptionsSlide) {
                TextOptionsSlide options = (TextOptionsSlide) slide;
                for (int i = 0; i < options.getOptions().length; i++) {
                    RelativeLayout card = options.cards[i];
                    // Clicks the card whose text starts with the correct option; startsWith still
                    // matches a card that shows more text after the option.
                    if (((TextView) card.findViewById(R.id.text_card_text)).getText().toString().startsWith(options.getCorrectOption())) {
                        card.performClick();
                        break;
                    }
                }
            } else if (slide instanceof TypingSlide) {
                TypingSlide typing = (TypingSlide) slide;
                typing.answerInput.setText(typing.correctAnswer);
                // The typed answer is graded through the quiz's check button, as a learner's would
                // be.
                quiz.findViewById(R.id.check_button).performClick();
            } else {
                // A word-order or speaking slide is left unanswered: it neither counts right nor wrong.
                skipped++;
                // Called directly with an empty Bundle so the loop can move past a slide it does
                // not answer.
                quiz.enableContinueButton(new Bundle());
            }
            // Waits out the result banner plus one more second, so the continue button is enabled
            // by the time it is checked.
            idle(CALesson.RESULT_BANNER_DURATION + 1000);
            assertTrue("continue on page " + page, quiz.continueButton.isEnabled());
            quiz.continueButton.performClick();
        }
        // One more round of frames so the end slide exists before getCurrentSlide is read.
        idle(FRAMES);

        assertTrue(quiz.getCurrentSlide() instanceof QuizEndSlide);
        // Every answered slide was right, so the score is the question count minus the skipped
        // ones. For example, with 3 slides skipped out of N, the score is N − 3.
        assertEquals(Testout.NUMBER_OF_SLIDES - skipped, quiz.getTestout().getNumberOfRightAnswer());
        // The learner's day is read back through DailyTask: 26 is the lesson after unit 1's last
        // one, 25.
        assertEquals(26, new DailyTask(context, Defaults.getInstance(context)).getCurrentDay());
        quiz.getCurrentSlide().getView().findViewById(R.id.next_testout_button).performClick();
        // The end slide's next button finishes the quiz activity.
        assertTrue(quiz.isFinishing());
    }

    /** From the Lessons tab: the unit test row before lesson 26 opens unit 1's test, whose start opens the quiz. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void theLessonsTabsUnitTestRowStartsUnitOnesQuiz() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            FirstStart.chooseCourse();
            FirstStart.downloadLessons();
        } finally {
            System.clearProperty("sylenex.server");
            // Here only setup needs the server, so it is stopped before any screen opens.
            backend.stop();
        }
        NewMainActivity main = LessonsTab.open();
        LessonsTab.tapUnitTest(main, 1);
        TaskTestOutStartScreen start = Robolectric.buildActivity(TaskTestOutStartScreen.class, next(main, TaskTestOutStartScreen.class)).setup().get();
        View startButton = start.findViewById(R.id.startTest);
        assertTrue(WindowPicture.inkIn(start, startButton, "unit-test-start") > 0);
        startButton.performClick();
        Intent quiz = next(start, CAQuiz.class);
        // The started intent carries the chosen Testout as a parcelable under "quiz"; id 1 is unit
        // 1's test.
        assertEquals(1, ((Testout) quiz.getParcelableExtra("quiz")).getId());
        // Built from the same intent, the quiz has the same question-plus-end-slide count as on
        // the settings path.
        assertEquals(Testout.NUMBER_OF_SLIDES + 1, Robolectric.buildActivity(CAQuiz.class, quiz).setup().get().slideCount);
    }

    /** The unit list: a tap on a unit's radio mark (not on its card) picks the unit; start then opens its confirm screen. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void aUnitsRadioMarkPicksTheUnit() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            FirstStart.chooseCourse();
            FirstStart.downloadLessons();
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
        // Opened directly rather than through the settings screens.
        CAQuizSelection selection = Robolectric.buildActivity(CAQuizSelection.class).setup().get();
        // Takes the radio button inside the first unit card, so the click bypasses the card
        // itself.
        View radio = ((LinearLayout) selection.findViewById(R.id.viewport)).getChildAt(0).findViewById(R.id.text_card_radio_button);
        radio.performClick();
        idle(0);
        selection.findViewById(R.id.submitDialog).performClick();
        assertEquals(1, ((Testout) next(selection, CAQuizConfirmStart.class).getParcelableExtra("quiz")).getId());
    }

    /** The next screen the activity started of the given class (others, like the day's popups, are passed over). */
    private static Intent next(Activity activity, Class<?> screen) throws InterruptedException {
        // Tries up to 100 times. When nothing has been started yet, idle gives pending work the
        // chance to start it. Each getNextStartedActivity call consumes one intent, so intents for
        // other classes are dropped as the loop goes on.
        for (int i = 0; i < 100; i++) {
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) {
                idle(0);
            } else if (started.getComponent() != null && screen.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError(screen.getName() + " not started");
    }

    /** Long enough for a few frames: the pager lays out (and makes) the current slide on a frame. */
    private static final long FRAMES = 100;

    private static void idle(long millis) throws InterruptedException {
        // The real 100 ms sleep runs even when millis is 0; it gives work on other threads time to
        // post to the main looper before it is idled.
        Thread.sleep(100);
        // idleFor moves the looper's clock forward so delayed messages and paused frames fire. The
        // plain idle then runs whatever those posted at the new time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
