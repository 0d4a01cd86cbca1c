package com.SyleNex.practice.taco;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.PracticeCards;
import com.helloenglish.ielts.R;

import backend.Backend;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** The spelling game of lesson 1: one word spelt right, one wrong; only the right one earns. */
@RunWith(RobolectricTestRunner.class)
public class JumbleBeeNativeTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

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
    public void aWordSpeltRightEarnsAndAWrongOneDoesNot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        // Lesson 1's second game, from the landing screen's lessons tab: its words come with the downloaded lesson package.
        Intent intent = PracticeCards.lessonOneTask(R.id.gameContainer2);
        assertEquals(JumbleBeeNative.class.getName(), intent.getComponent().getClassName());
        JumbleBeeNative game = Robolectric.buildActivity(JumbleBeeNative.class, intent).setup().get();

        spell(game, game.answer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        spell(game, new StringBuilder(game.answer).reverse().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(game.coinsPerQuestion, game.getEarnedCoins());
        assertEquals(1, game.getLossCount());
        assertEquals(game.coinsPerQuestion, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE, 1));
    }

    /** Taps the board's letters in the order of the given word, letting each one fly into its slot. */
    private static void spell(JumbleBeeNative game, String word) {
        for (char letter : word.toCharArray()) {
            for (int i = 0; i < game.boardContainer.getChildCount(); i++) {
                TextView tile = (TextView) game.boardContainer.getChildAt(i);
                if (tile.isEnabled() && tile.getText().toString().equals(String.valueOf(letter))) {
                    tile.performClick();
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        }
    }
}
