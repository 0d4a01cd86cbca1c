/*
 * Plays the vocab game reached from the landing screen's More games. One Backend serves the whole
 * class, and its URL goes in sylenex.server. The test clicks the third game tile, waits for the
 * chooser's list of server-sent sets, and starts the first set, which must carry groupid 1. It
 * then waits for the game layout and clicks the right meaning each round. Finally it polls the
 * database until the six coins are recorded and checks word w101's counts.
 */
package com.SyleNex.practice.wordofthedaygame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.WordofthedayGameDB;
import com.SyleNex.landingpage.PracticeCards;
import com.SyleNex.practice.GamesListNew;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

/** The landing screen's Practice tab, More games, the vocab game: the sets come from the server; the first set, answered right, records its coins and each word's count. */
@RunWith(RobolectricTestRunner.class)
public class WordOfTheDayGameTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    public void theFirstSetAnsweredRightEarnsOneCoinAWord() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        // PracticeCards.open returns the GamesListNew screen behind the "More games" entry.
        GamesListNew games = PracticeCards.open("More games", GamesListNew.class);
        // Position 2 is the third tile of the games grid.
        shadowOf(games.gameGridView).performItemClick(2);
        Intent choose = shadowOf(games).getNextStartedActivity();
        ChooseWordOfTheDayGame chooser = Robolectric.buildActivity(ChooseWordOfTheDayGame.class, choose).setup().get();
        // The sets arrive from the server, so the test waits up to 300 × 100 ms. The wait covers
        // both a missing adapter and an empty one.
        for (int i = 0; i < 300 && (chooser.gameList.getAdapter() == null || chooser.gameList.getAdapter().getCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        chooser.gameList.performItemClick(null, 0, 0);
        Intent start = shadowOf(chooser).getNextStartedActivity();
        // The default of -1 makes a missing extra fail this check, not match it.
        assertEquals(1, start.getIntExtra("groupid", -1));

        WordOfTheDayGame game = Robolectric.buildActivity(WordOfTheDayGame.class, start).setup().get();
        for (int i = 0; i < 300 && game.gameLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The word count is read once, before play, and sets how many rounds are played.
        int words = game.wordsInGame();
        for (int round = 0; round < words; round++) {
            for (int i = 0; i < game.options.length; i++) {
                // The option whose text equals the game's rightMeaning is tapped. The break keeps
                // it to one tap per round, and a round with no matching option gets no tap.
                if (game.options[i].getText().toString().equals(game.rightMeaning)) {
                    game.options[i].performClick();
                    break;
                }
            }
            // Advancing 900 ms of looper time lets the game move on to its next word before the
            // next round reads the options.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        }

        // Six words answered right should give six coins, one per word.
        assertEquals(6, words);
        // the coins are written off the main thread
        for (int i = 0; i < 600 && new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.PRACTICE_WORD_OF_THE_DAY_GAME_UNLIMITED, 1) != 6; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(6, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.PRACTICE_WORD_OF_THE_DAY_GAME_UNLIMITED, 1));
        // After one right answer, w101's correct count is 1 and one attempt has been used.
        assertEquals(1, WordofthedayGameDB.get("w101").correctcount);
        assertEquals(WordOfTheDayGame.ATTEMPTS_PER_WORD - 1, WordofthedayGameDB.get("w101").attemptsremaining);
    }
}
