package com.SyleNex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.WordDetails;
import com.SyleNex.lessons.FirstStart;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The memory map counts the revision deck's words as strong (half-life over 33), medium (over 7) and weak. */
@RunWith(RobolectricTestRunner.class)
public class MemoryMapTest {

    /** The database handler is static; earlier tests leave theirs (and their words) behind. */
    @Before
    public void freshDatabase() {
        DatabaseInterface.databaseHandler = null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDeckIsCountedByHalfLife() throws Exception {
        // As the speed game's fetch leaves the deck, after some revision.
        String[] words = {"ocean", "river", "hill", "lake", "sand"};
        double[] halfLives = {40, 33, 8, 7, 1};
        for (int i = 0; i < words.length; i++) {
            WordDetails word = new WordDetails();
            word.word = words[i];
            word.wordDetails = "{}";
            word.deckName = "revision";
            word.halfLife = halfLives[i];
            WordDetails.addWord(word);
        }

        MemoryMapActivity map = Robolectric.buildActivity(MemoryMapActivity.class).setup().get();
        for (int i = 0; i < 600 && map.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("1", map.countView.getText().toString());
        assertEquals("2", map.countView2.getText().toString());
        assertEquals("2", map.countView3.getText().toString());
        // each group's card shows its count and label, and Revise now is drawn
        assertTrue(WindowPicture.inkIn(map, map.firstCard, "memory-map") > 0);
        assertTrue(WindowPicture.inkIn(map, map.thirdCard, "memory-map") > 0);
        // whole, its label under the count, above the next-task banner
        Rect shown = new Rect();
        assertTrue(map.thirdCard.getGlobalVisibleRect(shown) && shown.height() == map.thirdCard.getHeight());
        assertTrue(WindowPicture.inkIn(map, map.reviseNowButton, "memory-map") > 0);
    }

    /** With no deck yet, the map has the learned lessons' words fetched (the dictionary downloaded first) and counts them. */
    @Test
    public void anEmptyDeckIsFetchedFromTheLearnedLessons() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "learner@example.com");
            FirstStart.chooseCourse();
            for (int lesson = 1; lesson <= 3; lesson++) {
                new DatabaseInterface(context).updateUserCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.LEARN_LESSON, lesson, 30);
            }

            MemoryMapActivity map = Robolectric.buildActivity(MemoryMapActivity.class).setup().get();
            for (int i = 0; i < 200 && map.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // each word met once in a lesson: half-life 2, weak
            assertEquals("11", map.countView3.getText().toString());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
