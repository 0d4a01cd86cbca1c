package com.SyleNex.practice.sangria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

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

/** The translation game of lesson 1, played right through, records the lesson's coins. */
@RunWith(RobolectricTestRunner.class)
public class SangriaGameNativeTest {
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
    public void rightTranslationsEarnTheLessonCoins() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        // Lesson 1's first game, from the landing screen's lessons tab: its words come with the downloaded lesson package.
        Intent intent = PracticeCards.lessonOneTask(R.id.gameContainer1);
        assertEquals(SangriaGameNative.class.getName(), intent.getComponent().getClassName());
        SangriaGameNative game = Robolectric.buildActivity(SangriaGameNative.class, intent).setup().get();
        assertEquals(3, game.questions.length());
        for (int round = 0; round < 3; round++) {
            for (int i = 0; i < game.options.length; i++) {
                if (game.options[i].getText().toString().equals(game.rightAnswer)) {
                    game.options[i].performClick();
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(3 * game.coinsPerQuestion, game.getEarnedCoins());
        assertEquals(3 * game.coinsPerQuestion, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.PRACTICE_SANGRIA, 1));
    }
}
