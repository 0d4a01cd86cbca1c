package com.SyleNex.practice.fastreading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * PR-20: a speed-reading round sent in the helpline chat opens with the game file's text as the chat's
 * play button gives it (conv_data, msg_id, msg_title); the coins won are kept under the message.
 */
@RunWith(RobolectricTestRunner.class)
public class FastReadingGameBroadcastTest {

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
    public void aChatSpeedReadingRoundKeepsItsCoinsUnderTheMessage() throws Exception {
        // Frames come at their vsync times as idleFor moves the clock; otherwise each scheduled frame runs at once
        // and pushes the clock on, so one idle plays every running animation to its end while the game's timers wait.
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_READING_SPEED_WMP", 200);
        JSONArray questions = new JSONArray()
                .put(new JSONObject().put("question", "Where did Sara go?").put("rightAnswer", "To the zoo").put("wrongAnswer1", "To school"))
                .put(new JSONObject().put("question", "Who went with her?").put("rightAnswer", "Her uncle").put("wrongAnswer1", "Her sister"))
                .put(new JSONObject().put("question", "What did she see first?").put("rightAnswer", "An elephant").put("wrongAnswer1", "A tiger"));
        String gameFile = new JSONObject().put("equivalentCoins", 1).put("data", new JSONArray().put(new JSONObject()
                .put("RCText", "On Sunday Sara went to the zoo with her uncle. The first animal she saw was a big grey elephant.")
                .put("Questions", questions))).toString();
        Intent open = new Intent(context, FastReadingGameBroadcast.class).putExtra("conv_data", gameFile)
                .putExtra("msg_id", "msg-41").putExtra("msg_title", "Speed reading: a day at the zoo");

        final FastReadingGameBroadcast game = Robolectric.buildActivity(FastReadingGameBroadcast.class, open).setup().get();
        game.playButtonInStartPopup.performClick();
        for (int question = 1; question <= 3; question++) {
            final int asked = question;
            waitFor(() -> game.questionIndex == asked && game.optionsLayout.getVisibility() == View.VISIBLE && game.option1Text.isEnabled());
            // The second question is answered wrong.
            (game.correctOption == 1 ^ asked == 2 ? game.option1Text : game.option2Text).performClick();
        }
        waitFor(() -> game.endPopUpLayout.getVisibility() == View.VISIBLE);

        assertEquals(2, game.earnedCoins);
        assertEquals(2, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context),
                UserEarning.EarnedVia.QUIZ_RESPONSE_SPEED_READING, "msg-41"));
    }
}
