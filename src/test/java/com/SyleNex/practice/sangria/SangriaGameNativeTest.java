package com.SyleNex.practice.sangria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.UserEarning;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** PR-01: the translation game of lesson 1, played right through, records the lesson's coins. */
@RunWith(RobolectricTestRunner.class)
public class SangriaGameNativeTest {

    /**
     * Screens that earlier tests left open (the landing screen's homework tab) keep receivers in the
     * process-wide LocalBroadcastManager; this game starts without them.
     */
    @Before
    public void forgetEarlierReceivers() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void rightTranslationsEarnTheLessonCoins() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As the lesson package's Sangria.json puts it in the database.
        SangriaContent.update(new JSONObject("{\"LessonNumber\": 1, \"SangriaWords\": ["
                + "{\"question\": \"pani\", \"rightAnswer\": \"water\", \"worngAnswer1\": \"fire\", \"worngAnswer2\": \"air\"},"
                + "{\"question\": \"ghar\", \"rightAnswer\": \"house\", \"worngAnswer1\": \"road\", \"worngAnswer2\": \"tree\"}]}"), 0);

        Intent intent = new Intent(context, SangriaGameNative.class).putExtra("TASK_TYPE", 1).putExtra("TASK_NUMBER", 1);
        SangriaGameNative game = Robolectric.buildActivity(SangriaGameNative.class, intent).setup().get();
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < game.options.length; i++) {
                if (game.options[i].getText().toString().equals(game.rightAnswer)) {
                    game.options[i].performClick();
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(2 * game.coinsPerQuestion, game.getEarnedCoins());
        assertEquals(2 * game.coinsPerQuestion, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.PRACTICE_SANGRIA, 1));
    }
}
