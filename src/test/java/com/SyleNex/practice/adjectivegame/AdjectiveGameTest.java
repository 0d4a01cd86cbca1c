package com.SyleNex.practice.adjectivegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.PracticeCards;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Level 1, chosen from the synonym game's list, with synonyms typed: a wrong word earns nothing, a synonym earns its
 * difficulty's coins; the level is ticked done.
 */
@RunWith(RobolectricTestRunner.class)
public class AdjectiveGameTest {

    /** Runs the screen's tasks one by one (the clock moves to each), waiting for the game's real timers when none is due. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().equals(Duration.ZERO)) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typedSynonymsEarnTheirDifficulty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        // the synonym game is Pro-only: a learner without Pro is sent to the plans
        Preferences.put(context, "IS_PRO_USER", true);
        // the Practice tab's More games: the synonym game's tile opens its levels
        ChooseAdjectiveGame chooser = Robolectric.buildActivity(ChooseAdjectiveGame.class, PracticeCards.moreGamesTile(ChooseAdjectiveGame.class)).setup().get();
        chooser.listView.performItemClick(null, 0, 0);
        Intent start = shadowOf(chooser).getNextStartedActivity();
        assertEquals(AdjectiveGame.class.getName(), start.getComponent().getClassName());

        AdjectiveGame game = Robolectric.buildActivity(AdjectiveGame.class, start).setup().get();
        game.playButton.performClick();
        int words = game.questions.length();
        int expected = 0;
        for (int word = 1; word <= words; word++) {
            // The clock starts when the word's letters have landed.
            runUntil(() -> game.questionTimerAnimator != null && game.questionTimerAnimator.isRunning());
            assertEquals(word, game.currentQuestion);
            if (word == 1) {
                // the word's letters and the typing box are drawn during play, the end pop-up's buttons are not
                runUntil(() -> game.typingBox.getVisibility() == View.VISIBLE);
                assertFalse(game.isFinishing());
                assertTrue(WindowPicture.inkIn(game, game.letterContainer, "adjective-play") > 0);
                assertTrue(WindowPicture.inkIn(game, game.typingBox, "adjective-play") > 0);
                assertTrue(WindowPicture.inkIn(game, game.skipButton, "adjective-play") > 0);
                assertFalse(game.playAgainButton.isShown());
                game.typingBox.setText("purple");
            } else {
                game.typingBox.setText(game.questions.getJSONObject(word - 1).getString("Synset2"));
                expected += game.questions.getJSONObject(word - 1).getInt("difficulty2");
            }
            game.typingBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
            final int answered = word;
            runUntil(() -> game.currentQuestion > answered || game.taskEndBlueStrip.getVisibility() == View.VISIBLE);
        }

        assertEquals(View.VISIBLE, game.taskEndBlueStrip.getVisibility());
        assertEquals(expected, game.getEarnedCoins());
        assertEquals(expected, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME_UNLIMITED, 1));
        assertTrue(new DailyTask(context, Defaults.getInstance(context)).isTaskCompleted("UADG-1"));
    }

    /** Words skipped with the skip button still end the game on its summary, one row a word. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void skippedWordsEndOnTheSummary() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        Preferences.put(context, "IS_PRO_USER", true);
        ChooseAdjectiveGame chooser = Robolectric.buildActivity(ChooseAdjectiveGame.class, PracticeCards.moreGamesTile(ChooseAdjectiveGame.class)).setup().get();
        chooser.listView.performItemClick(null, 0, 0);
        AdjectiveGame game = Robolectric.buildActivity(AdjectiveGame.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        game.playButton.performClick();
        int words = game.questions.length();
        for (int word = 1; word <= words; word++) {
            runUntil(() -> game.questionTimerAnimator != null && game.questionTimerAnimator.isRunning());
            game.skipButton.performClick();
            final int skipped = word;
            runUntil(() -> game.currentQuestion > skipped || game.taskEndBlueStrip.getVisibility() == View.VISIBLE);
        }

        assertEquals(View.VISIBLE, game.taskEndBlueStrip.getVisibility());
        assertEquals(words, game.summaryTable.getChildCount());
    }
}
