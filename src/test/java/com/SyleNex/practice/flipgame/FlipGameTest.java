package com.SyleNex.practice.flipgame;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Level 1, chosen from the flip game's list and answered right throughout, earns a coin a sentence and is ticked done. */
@RunWith(RobolectricTestRunner.class)
public class FlipGameTest {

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
    public void level1AnsweredRightEarnsACoinASentence() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        // the flip game is Pro-only: a learner without Pro is sent to the plans
        Preferences.put(context, "IS_PRO_USER", true);
        // the Practice tab's More games: the flip game's tile opens its levels
        ChooseFlipGame chooser = Robolectric.buildActivity(ChooseFlipGame.class, PracticeCards.moreGamesTile(ChooseFlipGame.class)).setup().get();
        chooser.listView.performItemClick(null, 0, 0);
        Intent start = shadowOf(chooser).getNextStartedActivity();
        assertEquals(FlipGame.class.getName(), start.getComponent().getClassName());

        FlipGame game = Robolectric.buildActivity(FlipGame.class, start).setup().get();
        assertFalse(game.isFinishing());

        assertTrue(WindowPicture.inkIn(game, game.playButton, "flip-start") > 0);
        game.playButton.performClick();
        int sentences = game.questions.length();
        for (int sentence = 1; sentence <= sentences; sentence++) {
            runUntil(() -> game.questionAnimator != null && game.questionAnimator.isRunning());
            assertEquals(sentence, game.questionIndex);
            if (sentence == 1) {
                runUntil(() -> game.option2.getAnimation() == null);
                // the sentence and both answers are drawn during play, the end pop-up's buttons are not
                assertTrue(WindowPicture.inkIn(game, game.flowLayout, "flip-play") > 0);
                assertTrue(WindowPicture.inkIn(game, game.option1, "flip-play") > 0);
                assertTrue(WindowPicture.inkIn(game, game.option2, "flip-play") > 0);
                assertFalse(game.playAgainButton.isShown());
            }
            // Keeping the sentence (option 2) is right when it is shown as written; else the two words are flipped (option 1).
            (game.firstOptionCorrect ? game.option2 : game.option1).performClick();
            final int answered = sentence;
            runUntil(() -> game.questionIndex > answered || game.findViewById(R.id.taskEndBlueStrip).getVisibility() == View.VISIBLE);
        }

        assertEquals(View.VISIBLE, game.findViewById(R.id.taskEndBlueStrip).getVisibility());
        assertEquals(sentences, game.getEarnedCoins());
        assertEquals(sentences, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.PRACTICE_FLIP_GAME_UNLIMITED, 1));
        assertTrue(new DailyTask(context, Defaults.getInstance(context)).isTaskCompleted("UFLG-1"));
    }
}
