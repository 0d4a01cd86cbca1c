// Pending: the game opens as the Pro sampler opens it, asks a word and counts the right pick in memory (rightCount 1), but the revision write on its background thread does not reach the table yet (its once-a-day check against Robolectric's clock at the epoch is the suspect; not yet found).
package com.SyleNex.practice.speedgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.WordDetails;
import com.helloenglish.ielts.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** PR-17: the rapid-fire revision, opened as the Pro sampler opens it: a word answered right doubles its half-life. */
@RunWith(RobolectricTestRunner.class)
public class SpeedGameTest {

    /** The database handler is static; earlier tests leave theirs (and their words) behind. */
    @Before
    public void freshDatabase() {
        DatabaseInterface.databaseHandler = null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    @Test
    public void aRightAnswerDoublesTheWordsHalfLife() throws Exception {
        // As the game's fetch leaves the revision deck: ten words met in lessons, last seen the day before the host's
        // clock starts (Robolectric's clock starts at the epoch; the game writes a word once a day).
        String[] words = {"water", "house", "tree", "road", "fire", "river", "bread", "chair", "window", "garden"};
        for (String text : words) {
            WordDetails word = new WordDetails();
            word.word = text;
            word.wordMeaning = text + " (meaning)";
            word.wordDetails = "{}";
            word.deckName = "revision";
            word.lastSeen = "1969-12-31 00:00:00";
            WordDetails.addWord(word);
        }

        Intent start = new Intent(RuntimeEnvironment.getApplication(), SpeedGameActivity.class)
                .putExtra("isProSampler", true).putExtra("revisionMode", false);
        SpeedGameActivity game = Robolectric.buildActivity(SpeedGameActivity.class, start).setup().get();
        waitFor(() -> game.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentSpeedGameOptionSlide1
                && game.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
        Fragment question = game.getSupportFragmentManager().findFragmentById(R.id.container);
        String asked = game.words.get(game.currentIndex).word;
        for (int card : new int[]{R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4}) {
            View option = question.getView().findViewById(card);
            if (((TextView) option.findViewById(R.id.text_card_text)).getText().toString().equals(asked)) {
                option.performClick();
                break;
            }
        }
        waitFor(() -> WordDetails.get(asked, "revision").rightCount == 1);
        assertEquals(1, WordDetails.get(asked, "revision").rightCount);
        assertEquals(2.0, WordDetails.get(asked, "revision").halfLife, 0);
    }
}
