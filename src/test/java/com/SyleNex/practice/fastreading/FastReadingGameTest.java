package com.SyleNex.practice.fastreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.PracticeCards;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** A level chosen from the list is read block by block at the learner's speed and its timed questions answered. */
@RunWith(RobolectricTestRunner.class)
public class FastReadingGameTest {

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void answeringEveryQuestionRightKeepsTheCoinsAndRaisesTheReadingSpeed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        Preferences.put(context, "USER_READING_SPEED_WMP", 200);
        // the fast reading game is Pro-only: a learner without Pro is sent to the plans
        Preferences.put(context, "IS_PRO_USER", true);
        // the Practice tab's More games: the reading game's tile opens its levels
        ChooseFastReadingGame chooser = Robolectric.buildActivity(ChooseFastReadingGame.class, PracticeCards.moreGamesTile(ChooseFastReadingGame.class)).setup().get();
        shadowOf(chooser.listView).performItemClick(0);
        Intent open = shadowOf(chooser).getNextStartedActivity();
        assertEquals(FastReadingGame.class.getName(), open.getComponent().getClassName());

        // Frames come at their vsync times as idleFor moves the clock; otherwise one idle can play the question's
        // timer to its end
        ShadowChoreographer.setPaused(true);
        final FastReadingGame game = Robolectric.buildActivity(FastReadingGame.class, open).setup().get();
        game.playButtonInStartPopup.performClick();
        // Two passages of three questions each; the speed is raised after a passage with two or more right.
        for (int question = 0; question < 6; question++) {
            final int passage = question / 3;
            final int asked = question % 3 + 1;
            waitFor(() -> game.gameIndex == passage && game.questionIndex == asked
                    && game.optionsLayout.getVisibility() == View.VISIBLE && game.option1Text.isEnabled());
            if (question == 0) {
                // once the options and then the question have slid in (the question's timer runs), both are drawn during play, the end pop-up's buttons are not
                waitFor(() -> game.heightAnimator != null && game.heightAnimator.isRunning());
                assertFalse(game.isFinishing());
                assertTrue(WindowPicture.inkIn(game, game.questionText, "fastreading-play") > 0);
                assertTrue(WindowPicture.inkIn(game, game.option1Text, "fastreading-play") > 0);
                assertFalse(game.playAgainButton.isShown());
            }
            (game.correctOption == 1 ? game.option1Text : game.option2Text).performClick();
        }
        waitFor(() -> game.endPopUpLayout.getVisibility() == View.VISIBLE);

        assertEquals(6, game.earnedCoins);
        assertEquals(6, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context),
                UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, 1));
        assertEquals(210, Preferences.get(context, "USER_READING_SPEED_WMP", 0));
        assertTrue(new DailyTask(context, Defaults.getInstance(context)).isTaskCompleted("UFRG-1"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGameThatIsNoHomeworkEndsWithTheReadingFeedback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "IS_PRO_USER", true);
        ChooseFastReadingGame chooser = Robolectric.buildActivity(ChooseFastReadingGame.class, PracticeCards.moreGamesTile(ChooseFastReadingGame.class)).setup().get();
        shadowOf(chooser.listView).performItemClick(0);
        ShadowChoreographer.setPaused(true);
        final FastReadingGame game = Robolectric.buildActivity(FastReadingGame.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        // the level's last passage is done
        game.triggerEndPopup();
        waitFor(() -> game.endPopUpLayout.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.fast_reading_game_broadcast_end_score_feedback_text), game.endPopupText.getText().toString());
    }
}
