/*
 * Robolectric tests of the stress game. In the first test, a local backend started for each test
 * serves the game list that the chooser syncs. The chooser is opened from the Practice tab and the
 * second listed game is played with every word's stressed syllable picked. The coins are then
 * checked on the screen, in the database under game 2, and as the completed daily task. The second
 * test builds the chooser from a list kept in preferences, with no sync.
 */
package com.SyleNex.practice.emphasis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.PracticeCards;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Practice tab's stress game card opens the chooser; the list synced from the backend adds game 2, played here. */
@RunWith(RobolectricTestRunner.class)
public class EmphasisGameTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // The server address travels as a system property, so it is set before any screen is built
        // and cleared in stopBackend so a later test never reaches a stopped backend.
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    public void stressingEveryWordRightWinsACoinEachAndCompletesTheTask() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        ChooseEmphasisGame chooser = PracticeCards.open("Stress game", ChooseEmphasisGame.class);
        // Each pass moves the main looper's clock by 100 ms, for at most 3000 passes. The loop
        // stops as soon as the sync has added the second game; if it never does, get(1) below
        // fails.
        for (int i = 0; i < 3000 && chooser.gameList.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives the sync's background work time to run, since idleFor only
            // moves the looper's clock.
            Thread.sleep(10);
        }
        assertEquals("Words at work", chooser.gameList.get(1).get("title"));
        shadowOf(chooser.listView).performItemClick(1);
        Intent open = shadowOf(chooser).getNextStartedActivity();
        EmphasisGame game = Robolectric.buildActivity(EmphasisGame.class, open).setup().get();
        int words = game.words.length();
        for (int i = 0; i < words; i++) {
            // The word's stress value is used directly as the index of its syllable button among
            // syllableLayout's children.
            int stress = game.words.optJSONObject(i).optInt("stress");
            ((Button) game.syllableLayout.getChildAt(stress)).performClick();
            game.nextButton.performClick();
        }
        assertEquals(words, game.coinsWon);
        assertEquals(words, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context),
                UserEarning.EarnedVia.PRACTICE_EMPHASIS_GAME_UNLIMITED, 2));
        assertTrue(new DailyTask(context, Defaults.getInstance(context)).isTaskCompleted("UEMG-2"));
    }

    @Test
    public void aSyncedListWithOneEntryThatIsNoGameListsTheOthers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the list kept from the last sync: its second entry is a note, not a game
        Preferences.put(context, "EMPHASIS_JSON_DATA", "{\"data\":{\"1\":{\"Title\":\"Everyday words\",\"words\":[]},\"2\":\"coming soon\"}}");
        ChooseEmphasisGame chooser = Robolectric.buildActivity(ChooseEmphasisGame.class).setup().get();
        // Entry "2" is a plain string rather than an object, so the list holds only entry "1".
        assertEquals(1, chooser.gameList.size());
        assertEquals("Everyday words", chooser.gameList.get(0).get("title"));
    }
}
