package com.SyleNex.practice.dubbinggame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Dubbing;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** Clip 1 comes from the server; the line dubbed to its end counts, and Done records it. */
@RunWith(RobolectricTestRunner.class)
public class DubbingGameTest {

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
    public void aLineDubbedToItsEndEarnsACoin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        Intent intent = new Intent(context, DubbingGame.class).putExtra("id", 1).putExtra("TASK_TYPE", 38).putExtra("isPreview", false);
        DubbingGame game = Robolectric.buildActivity(DubbingGame.class, intent).setup().get();
        for (int i = 0; i < 300 && game.sentences.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, game.sentences.size());

        // The second line lasts 2 s (3400 to 5400 ms).
        game.listAdapter.getView(1, null, game.sentenceList).findViewById(R.id.playLayout).performClick();
        // the line's countdown runs on a java.util.Timer in 50 ms steps: the line is dubbed once it has run out
        for (int i = 0; i < 300 && game.dubbedLines.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        game.findViewById(R.id.doneButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, game.getEarnedCoins());
        assertEquals(1, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.PRACTICE_DUBBING_GAME, 1));
    }

    /** A clip kept for one course language stays when the same clip is saved for another. */
    @Test
    public void aClipSavedForTwoLanguagesKeepsBoth() throws Exception {
        Dubbing hindi = new Dubbing();
        hindi.convId = 7;
        hindi.convData = "{\"line\":\"Hindi\"}";
        hindi.language = "hindi";
        Dubbing.saveDubbing(hindi);
        Dubbing tamil = new Dubbing();
        tamil.convId = 7;
        tamil.convData = "{\"line\":\"Tamil\"}";
        tamil.language = "tamil";
        Dubbing.saveDubbing(tamil);

        assertEquals("Hindi", Dubbing.getDubbingById(7, "hindi").optString("line"));
        assertEquals("Tamil", Dubbing.getDubbingById(7, "tamil").optString("line"));
    }
}
