package com.SyleNex.practice.readnrepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.SpeakingGame;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.SpecialActivityScreen;
import com.helloenglish.ielts.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The Special tab's read-and-repeat tile opens the game; the level's audio is downloaded,
 * each sentence read aloud is recorded and sent for scoring, the scored take is stored, a take
 * scored 50 or more wins a coin, and the best is kept under PRACTICE_READ_REPEAT_GAME.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadNRepeatGameTest {

    private Backend backend;
    /** What the microphone hears: a steady tone (a voice) or silence, delivered at a real microphone's pace. */
    private volatile boolean speaking;

    @Before
    public void startBackend() throws Exception {
        // Frames come at their vsync times as idleFor moves the clock (unpaused, one idle plays every animation out).
        ShadowChoreographer.setPaused(true);
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInShorts / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = speaking ? (short) (8000 * Math.sin(i * 2 * Math.PI * 220 / 16000)) : 0;
                }
                return sizeInShorts;
            }
        });
    }

    @After
    public void stopBackend() {
        ShadowAudioRecord.clearSource();
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static void touch(View view, int action) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Opens the game from the Special tab's tile (task type 26) and starts level 1 once its audio is in. */
    private static ReadNRepeatGame startFromTheTile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SpecialActivityScreen.openHomeWorkTask(home, 26, 1, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ReadNRepeatGame.class.getName(), open.getComponent().getClassName());

        // The learner works the touch screen, so the game's window opens in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        final ReadNRepeatGame game = Robolectric.buildActivity(ReadNRepeatGame.class, open).setup().get();
        waitFor(() -> game.playButton.isEnabled() && game.progressLayout.getVisibility() == View.GONE);
        game.playButton.performClick();
        waitFor(() -> game.questionIndex == 1 && game.recordButton.isEnabled());
        return game;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachSentenceReadAloudIsScoredStoredAndAGoodTakeWinsACoin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(app, "USER_EMAIL", "learner@example.com");
        final ReadNRepeatGame game = startFromTheTile();
        // the sentence fades in (half a second); then it, the microphone's status and the record button are drawn, the end
        // pop-up's buttons are not
        for (int frame = 0; frame < 12; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(WindowPicture.inkIn(game, game.questionTextView, "readnrepeat-play") > 0);
        assertTrue(WindowPicture.inkIn(game, game.micLayout, "readnrepeat-play") > 0);
        assertTrue(WindowPicture.inkIn(game, game.recordButton, "readnrepeat-play") > 0);
        assertFalse(game.playAgainButton.isShown());

        for (int sentence = 1; sentence <= 3; sentence++) {
            final int asked = sentence;
            waitFor(() -> game.questionIndex == asked && game.recordButton.isEnabled());
            // The second sentence is not read: the microphone hears only silence.
            speaking = asked != 2;
            touch(game.recordButton, MotionEvent.ACTION_DOWN);
            // Held 2 s (a reading of the 4-word sentence), and until the game's own real-time timer has counted a second:
            // it drops a take under 1 s, and on a loaded machine it can lag the clock.
            long released = System.currentTimeMillis() + 2000;
            waitFor(() -> System.currentTimeMillis() > released && game.recordedMillis >= 1000);
            touch(game.recordButton, MotionEvent.ACTION_UP);
            // the score's pop-up shows, laid out by the window's next frame
            waitFor(() -> game.answerLayout.getVisibility() == View.VISIBLE && !game.answerLayout.isLayoutRequested());
            if (sentence == 1) {
                assertTrue(WindowPicture.inkIn(game, game.nextQuestionButton, "readnrepeat-answer") > 0);
            }
            game.nextQuestionButton.performClick();
        }
        waitFor(() -> game.endPopUpLayout.getVisibility() == View.VISIBLE);
        // the end table: the coins there were to win, one a sentence
        assertEquals("3 coins", ((TextView) game.findViewById(R.id.max_score)).getText().toString());
        // The stored takes are sent again and the summary lists them.
        waitFor(() -> game.summaryList.getAdapter() != null && game.summaryList.getAdapter().getCount() == 3);
        View row = game.summaryList.getAdapter().getView(0, null, game.summaryList);
        assertEquals("Thank you very much.", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Thank you very much.", ((TextView) row.findViewById(R.id.questionText)).getText().toString());

        SpeakingGame read = SpeakingGame.get(ReadNRepeatGame.SOURCE, 1, 101);
        int score = new JSONObject(read.response).getJSONObject("success").getJSONObject("scoreDetails").getJSONObject("Total").getInt("score");
        assertTrue("score " + score, score >= 50);
        assertEquals(1, read.status);
        SpeakingGame silent = SpeakingGame.get(ReadNRepeatGame.SOURCE, 1, 102);
        assertEquals(0, new JSONObject(silent.response).getJSONObject("success").getJSONObject("scoreDetails").getJSONObject("Total").getInt("score"));
        assertEquals(2, game.coinsEarned);
        assertEquals(2, new DatabaseInterface(app).getUserEarningCoins(UserEarning.getUserId(app),
                UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME, 1));
    }

    @Test
    public void aTakeShorterThanASecondIsNotSentForScoring() throws Exception {
        final ReadNRepeatGame game = startFromTheTile();
        speaking = true;
        touch(game.recordButton, MotionEvent.ACTION_DOWN);
        touch(game.recordButton, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("Try again", game.micText.getText().toString());
        assertTrue(game.recordButton.isEnabled());
        assertEquals(null, game.scoreTask);
        assertEquals(View.GONE, game.answerLayout.getVisibility());
    }
}
