package com.SyleNex.practice.pronunciation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.landingpage.PracticeCards;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The landing screen's Practice tab opens the game (its list bundled with the course), the chosen game's sounds are downloaded and
 * unzipped, and each played sound is judged right or wrong.
 */
@RunWith(RobolectricTestRunner.class)
public class PronunciationGameTest {

    private Backend backend;
    private String resources;

    @Before
    public void startBackend() throws Exception {
        // Frames come at their vsync times as idleFor moves the clock; otherwise each scheduled frame runs at once
        // and pushes the clock on, so one idle plays every running animation (the 10 s question timer too) to its end.
        ShadowChoreographer.setPaused(true);
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        resources = Defaults.RESOURCES_BASE_PATH;
        Defaults.RESOURCES_BASE_PATH = backend.url() + "/";
    }

    @After
    public void stopBackend() {
        Defaults.RESOURCES_BASE_PATH = resources;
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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void judgingEveryPlayedSoundRightWinsACoinEach() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(app, "USER_EMAIL", "learner@example.com");
        // the pronunciation game is Pro-only: a learner without Pro is sent to the plans
        Preferences.put(app, "IS_PRO_USER", true);
        // The Practice tab's card opens game 1 from the course's bundled game list.
        Intent open = PracticeCards.tap("Pronunciation game");
        assertEquals(PronunciationGame.class.getName(), open.getComponent().getClassName());

        // The host binds the app's download service for the game.
        Intent service = new Intent(app, CADownloadService.class);
        CADownloadService downloads = Robolectric.buildService(CADownloadService.class, service).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, CADownloadService.class), downloads.onBind(service));

        final PronunciationGame game = Robolectric.buildActivity(PronunciationGame.class, open).setup().get();
        waitFor(() -> game.playButton.isEnabled());
        assertTrue(new File(app.getFilesDir(), "Pronunciation/pronunciation_1/knife_correct.wav").exists());

        game.playButton.performClick();
        int questions = game.questionsArray.length();
        for (int i = 1; i <= questions; i++) {
            final int asked = i;
            waitFor(() -> game.questionIndex == asked && game.option1Layout.isEnabled());
            if (i == 1) {
                // the word, its sound button and both judgements are drawn during play, the end pop-up's buttons are not
                waitFor(() -> game.option2Layout.getAnimation() == null);
                assertFalse(game.isFinishing());
                assertTrue(WindowPicture.inkIn(game, game.questionText, "pronunciation-play") > 0);
                assertTrue(WindowPicture.inkIn(game, game.playSoundLayout, "pronunciation-play") > 0);
                assertTrue(WindowPicture.inkIn(game, game.option1Layout, "pronunciation-play") > 0);
                assertTrue(WindowPicture.inkIn(game, game.option2Layout, "pronunciation-play") > 0);
                assertFalse(game.playAgainButton.isShown());
            }
            (game.isCorrectOptionFirst ? game.option2Layout : game.option1Layout).performClick();
            waitFor(() -> game.answerLayout.getVisibility() == View.VISIBLE);
            if (i == 1) {
                // the answer slides up from below the screen; its Next button is read once it has arrived
                waitFor(() -> game.answerLayout.getAnimation().hasEnded());
                assertTrue(WindowPicture.inkIn(game, game.nextQuestionButton, "pronunciation-answer") > 0);
            }
            game.nextQuestionButton.performClick();
        }
        waitFor(() -> game.endPopupLayout.getVisibility() == View.VISIBLE);

        assertEquals(questions, game.coinsWon);
        assertEquals(questions, new DatabaseInterface(app).getUserEarningCoins(UserEarning.getUserId(app),
                UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME, 1));
        assertTrue(new DailyTask(app, Defaults.getInstance(app)).isTaskCompleted("UPRG-1"));
    }
}
