// Pending: passes alone (twice); in the full suite on a loaded machine it once found the game a sentence further on than answered (a sentence timed out while the test ran the screen's tasks ahead of the game's real 2.1 s timer).
package com.SyleNex.practice.succinct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** PR-06: level 1, chosen from the succinct game's list, one wrong pick and the rest right: a coin for each right pick, level ticked done. */
@RunWith(RobolectricTestRunner.class)
public class SuccinctGameTest {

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
    public void eachConcisePickEarnsACoin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ChooseSuccinctGame chooser = Robolectric.buildActivity(ChooseSuccinctGame.class).setup().get();
        chooser.listView.performItemClick(null, 0, 0);
        Intent start = shadowOf(chooser).getNextStartedActivity();
        assertEquals(SuccinctGame.class.getName(), start.getComponent().getClassName());

        SuccinctGame game = Robolectric.buildActivity(SuccinctGame.class, start).setup().get();
        game.startPlayButton.performClick();
        int sentences = game.questions.length();
        for (int sentence = 1; sentence <= sentences; sentence++) {
            // The sun starts setting when the options are in.
            runUntil(() -> game.sunAnimation != null && game.sunLayout.getAnimation() == game.sunAnimation && game.option1Layout.isEnabled());
            assertEquals(sentence, game.questionIndex);
            // The first sentence gets the wordy option, the others the concise one.
            boolean right = sentence > 1;
            ((game.correctOption == 1) == right ? game.option1Layout : game.option2Layout).performClick();
            final int answered = sentence;
            runUntil(() -> game.questionIndex > answered || game.taskEndStrip.getVisibility() == View.VISIBLE);
        }

        assertEquals(View.VISIBLE, game.taskEndStrip.getVisibility());
        assertEquals(sentences - 1, game.getEarnedCoins());
        assertEquals(sentences - 1, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_UNLIMITED, 1));
        assertTrue(new DailyTask(context, Defaults.getInstance(context)).isTaskCompleted("USUG-1"));
    }
}
