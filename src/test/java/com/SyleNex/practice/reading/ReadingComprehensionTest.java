/*
 * Drives ReadingComprehension in Robolectric, opening it the way a learner does: PracticeCards
 * opens the chooser, its first list item is clicked, and the intent the chooser starts is used to
 * build the game. One test answers all three questions, two right and one wrong, then checks the
 * end pop-up, the top bar's layout, the coins kept by the game and stored in the database, and the
 * daily task. The other pauses and resumes before opening any question and checks that no question
 * is recorded as timed out. waitFor pumps the main looper until each expected state appears.
 */
package com.SyleNex.practice.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.landingpage.PracticeCards;

import java.time.Duration;
import java.util.concurrent.Callable;

import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A passage chosen from the list (opened from the landing screen's Practice tab) is read and its three questions answered against the clock. */
@RunWith(RobolectricTestRunner.class)
public class ReadingComprehensionTest {

    /**
     * Each round runs 50 ms of main-looper time and sleeps 10 ms of real time; it fails after 30 s
     * of wall-clock time.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void twoRightAnswersAndOneWrongKeepTwoQuestionsWorthOfCoins() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        ChooseReadingComprehension chooser = PracticeCards.open("Reading comprehension", ChooseReadingComprehension.class);
        shadowOf(chooser.rcListView).performItemClick(0);
        Intent open = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ReadingComprehension.class.getName(), open.getComponent().getClassName());

        final ReadingComprehension game = Robolectric.buildActivity(ReadingComprehension.class, open).setup().get();
        assertTrue(game.rcText.getText().toString().startsWith("Every Sunday, Meera"));
        game.startPlayButton.performClick();
        Button[] questions = {game.question1Button, game.question2Button, game.question3Button};
        Button[] options = {game.option1Button, game.option2Button, game.option3Button};
        for (int i = 0; i < 3; i++) {
            final int answered = i;
            if (i == 0) {
                // Only the first question is opened by hand; the wait below expects each later one
                // to open after the previous answer.
                questions[0].performClick();
            }
            // Question i is ready when i+1 questions have been shown, i answers are recorded and
            // the timer is running.
            waitFor(() -> game.shownQuestions.size() == answered + 1 && game.answerHistory.size() == answered && game.timerRunning);
            // correctOption is one-based, and the second question gets a wrong pick: correctOption
            // 3 gives index 0, 1 gives 1 and 2 gives 2, each differing from correctOption - 1.
            int pick = i == 1 ? game.correctOption % 3 : game.correctOption - 1;
            options[pick].performClick();
        }
        waitFor(() -> game.endPopUpLayout.getVisibility() == View.VISIBLE);
        // the game's top bar: the coins won at the left, Pause at the right, apart
        assertTrue(game.scoreText.getRight() <= game.pauseButton.getLeft() && game.pauseButton.getRight() == game.findViewById(R.id.topBar).getWidth());

        int perQuestion = game.getEquivalentCoins();
        // Two right answers earn twice the per-question coins; the wrong one adds nothing.
        assertEquals(2 * perQuestion, game.earnedCoins);
        assertEquals(2 * perQuestion, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context),
                UserEarning.EarnedVia.PRACTICE_RC_UNLIMITED, 1));
        assertTrue(new DailyTask(context, Defaults.getInstance(context)).isTaskCompleted("URC-1"));
    }

    @Test
    public void pausingAndResumingBeforeAnyQuestionStartsNoQuestionClock() throws Exception {
        ChooseReadingComprehension chooser = PracticeCards.open("Reading comprehension", ChooseReadingComprehension.class);
        shadowOf(chooser.rcListView).performItemClick(0);
        final ReadingComprehension game = Robolectric.buildActivity(ReadingComprehension.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        game.startPlayButton.performClick();
        game.pauseButton.performClick();
        game.resumeButton.performClick();
        waitFor(() -> game.pausedScreen.getVisibility() == View.GONE);
        // the learner reads the passage for longer than a question's 20 s before opening one
        long read = System.currentTimeMillis() + game.timeLimit + 1000;
        // Each waiting round also moves the main looper on by 50 ms, so a question timeout posted
        // there would come due.
        waitFor(() -> System.currentTimeMillis() > read);
        // no question timed out: the first one opens unanswered
        assertEquals(0, game.answerHistory.size());
        game.question1Button.performClick();
        waitFor(() -> game.shownQuestions.size() == 1 && game.timerRunning);
        assertEquals(0, game.answerHistory.size());
    }
}
