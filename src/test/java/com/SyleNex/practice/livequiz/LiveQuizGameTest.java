package com.SyleNex.practice.livequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SyleNex.japanese.english.DeepLinkingUtility;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A live quiz opened by its link fetches the quiz and its
 * media, counts down to the start, shows each question; the learner answers, the answers are stored
 * and the final leaderboard gives the learner's rank.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveQuizGameTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        DatabaseInterface.databaseHandler = null;
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        // Robolectric plays no media: the quiz's sounds last a second, its intro video none.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The show's animations (the options' bars swing without end) draw a frame only when the test moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    /** Moves the clock in frames (the question timers run in real time, so it also waits a little) until the condition holds. */
    private static void runUntil(BooleanSupplier condition, Duration limit) throws InterruptedException {
        for (long waited = 0; !condition.getAsBoolean() && waited < limit.toMillis(); waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View option(LiveQuizGame quiz, String text) {
        LinearLayout options = quiz.findViewById(R.id.optionsContainer);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (text.equals(((TextView) options.getChildAt(i).findViewById(R.id.option)).getText().toString())) {
                return options.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLearnerAnswersTheQuizAndGetsARank() throws Exception {
        // The quiz's link (as its share text gives it) opens the quiz.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://quiz.example/livequiz/7"));
        Intent open = shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
        LiveQuizGame quiz = Robolectric.buildActivity(LiveQuizGame.class, open).setup().get();
        File intro = new File(quiz.getFilesDir(), "quiz/quiz_7/livequiz_intro.3gp");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(quiz, Uri.parse(intro.getPath())), MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        runUntil(intro::exists, Duration.ofSeconds(10));

        // The quiz begins a minute after the server's start: the countdown runs down, then the first question shows.
        runUntil(() -> option(quiz, "glad") != null, Duration.ofSeconds(90));
        // the question (its marked parts coloured, the word quoted) and its options are drawn in the window
        assertEquals("Choose the word that means \"happy\"", quiz.questionText.getText().toString());
        assertTrue(WindowPicture.inkIn(quiz, quiz.findViewById(R.id.questionView), "livequiz-play") > 0);
        assertTrue(WindowPicture.inkIn(quiz, option(quiz, "glad"), "livequiz-play") > 0);
        option(quiz, "glad").performClick();
        runUntil(() -> option(quiz, "She goes home.") != null, Duration.ofSeconds(30));
        option(quiz, "She go home.").performClick();
        runUntil(() -> quiz.findViewById(R.id.wonScreen).getVisibility() == View.VISIBLE, Duration.ofSeconds(30));

        String me = UserEarning.getUserId(quiz);
        List<String> stored = new ArrayList<>();
        for (JSONObject row : backend.store.rows("lq_responses")) {
            if (row.getString("userId").equals(me)) {
                stored.add(row.getString("questionId") + "=" + row.getString("option"));
            }
        }
        assertEquals("[701=1, 702=1]", stored.toString());
        // 10 coins for the first answer: behind Asha (30) and Ravi (10, ranked first on a tie), ahead of Meena (0).
        assertEquals("10 Coins Won", ((TextView) quiz.findViewById(R.id.coinsWonFinal)).getText().toString());
        assertEquals("Rank 3", ((TextView) quiz.findViewById(R.id.userRank)).getText().toString());
        assertEquals("Out of 4 people!", ((TextView) quiz.findViewById(R.id.totalUserRank)).getText().toString());
    }
}
