package com.SyleNex.practice.emphasis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmphasisGameTest {

    @Test
    public void stressingEveryWordRightWinsACoinEachAndCompletesTheTask() {
        Context context = RuntimeEnvironment.getApplication();
        EmphasisGame game = Robolectric.buildActivity(EmphasisGame.class,
                new Intent(context, EmphasisGame.class).putExtra("gameNumber", 1).putExtra("isPracticeGame", 1)).setup().get();
        int words = game.words.length();
        for (int i = 0; i < words; i++) {
            int stress = game.words.optJSONObject(i).optInt("stress");
            ((Button) game.syllableLayout.getChildAt(stress)).performClick();
            game.nextButton.performClick();
        }
        assertEquals(words, game.coinsWon);
        assertEquals(words, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context),
                UserEarning.EarnedVia.PRACTICE_EMPHASIS_GAME, 1));
        assertTrue(new DailyTask(context, Defaults.getInstance(context)).isTaskCompleted("UEMG-1"));
    }
}
