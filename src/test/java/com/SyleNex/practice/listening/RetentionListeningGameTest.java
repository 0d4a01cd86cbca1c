package com.SyleNex.practice.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.landingpage.PracticeCards;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.Timer;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/** From the landing screen's Practice tab, a level's clips are downloaded, each is heard to its end and its question answered in time. */
@RunWith(RobolectricTestRunner.class)
public class RetentionListeningGameTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        // The host's player plays any clip for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopBackend() {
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
    public void threeRightAnswersOfFourAreKeptAsTheLevelsCoins() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(app, "USER_EMAIL", "learner@example.com");
        ChooseRetentionListeningGame chooser = PracticeCards.open("Listening game", ChooseRetentionListeningGame.class);
        shadowOf(chooser.listView).performItemClick(0);
        Intent open = shadowOf(chooser).getNextStartedActivity();
        assertEquals(RetentionListeningGame.class.getName(), open.getComponent().getClassName());

        // The host binds the app's download service for the game.
        Intent service = new Intent(app, CADownloadService.class);
        CADownloadService downloads = Robolectric.buildService(CADownloadService.class, service).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, CADownloadService.class), downloads.onBind(service));

        // The 10 s answer bar (a ValueAnimator) starts on a real-time Timer 1 s after its question shows. With the
        // Choreographer running free one idle draws all its frames, so under load a round timed out (buttons off, next
        // round) before the poll saw its question. Paused, frames come only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        ActivityController<RetentionListeningGame> screen = Robolectric.buildActivity(RetentionListeningGame.class, open).setup();
        final RetentionListeningGame game = screen.get();
        waitFor(() -> game.playButtonInStartPopup.isEnabled());
        assertTrue(new File(app.getFilesDir(), "Listening Game/level1/4.mp3").exists());

        game.playButtonInStartPopup.performClick();
        waitFor(() -> game.startPopupLayout.getVisibility() == View.GONE);
        assertTrue(WindowPicture.inkIn(game, game.startScreen1, "listening-start") > 0);
        game.startScreen1.performClick();
        Button[] options = {game.option1Button, game.option2Button, game.option3Button, game.option4Button};
        for (int round = 1; round <= 4; round++) {
            final int played = round;
            waitFor(() -> game.roundNumber == played && game.questionScreen.getVisibility() == View.VISIBLE && game.option1Button.isEnabled());
            if (round == 1) {
                // the question and its options are drawn during play (faded and slid in: 500 ms), the end pop-up's buttons are not
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                assertTrue(WindowPicture.inkIn(game, game.questionText, "listening-play") > 0);
                assertTrue(WindowPicture.inkIn(game, game.option1Button, "listening-play") > 0);
                assertFalse(game.playAgainButton.isShown());
            }
            int pick = round == 2 ? game.correctOption % 4 : game.correctOption - 1;
            options[pick].performClick();
        }
        waitFor(() -> game.endPopUpLayout.getVisibility() == View.VISIBLE);
        // The learner leaves the screen: its timers' threads outlive it and would post into the next tests (the
        // clip re-play check, 5 s after each clip, starts the question and its 10 s bar again, moving the clock).
        screen.pause().stop().destroy();
        for (Timer timer : new Timer[]{game.animationTimer, game.questionTimer, game.answerTickTimer}) {
            if (timer != null) {
                timer.cancel();
            }
        }

        int perQuestion = game.getEquivalentCoins();
        assertEquals(3 * perQuestion, game.earnedCoins);
        assertEquals(3 * perQuestion, new DatabaseInterface(app).getUserEarningCoins(UserEarning.getUserId(app),
                UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, 1));
        assertTrue(new DailyTask(app, Defaults.getInstance(app)).isTaskCompleted("URLG-1"));
    }

    @Test
    public void aLevelsFirstGameEndsWithTheFirstScoreFeedback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.put(app, "USER_EMAIL", "learner@example.com");
        ChooseRetentionListeningGame chooser = PracticeCards.open("Listening game", ChooseRetentionListeningGame.class);
        shadowOf(chooser.listView).performItemClick(0);
        Intent service = new Intent(app, CADownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, new ComponentName(app, CADownloadService.class),
                Robolectric.buildService(CADownloadService.class, service).create().get().onBind(service));
        ActivityController<RetentionListeningGame> screen = Robolectric.buildActivity(RetentionListeningGame.class, shadowOf(chooser).getNextStartedActivity()).setup();
        RetentionListeningGame game = screen.get();
        // the level is played for the first time and no question was answered
        game.endGame();
        assertEquals(app.getString(R.string.coins_won, 0) + "\n" + app.getString(R.string.coins_first_score_0_to_29, 0), game.endPopupText.getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void theLastLevelsEndOffersNoNextChallenge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.put(app, "USER_EMAIL", "learner@example.com");
        ChooseRetentionListeningGame chooser = PracticeCards.open("Listening game", ChooseRetentionListeningGame.class);
        // the list's second and last level
        shadowOf(chooser.listView).performItemClick(1);
        Intent service = new Intent(app, CADownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, new ComponentName(app, CADownloadService.class),
                Robolectric.buildService(CADownloadService.class, service).create().get().onBind(service));
        ActivityController<RetentionListeningGame> screen = Robolectric.buildActivity(RetentionListeningGame.class, shadowOf(chooser).getNextStartedActivity()).setup();
        RetentionListeningGame game = screen.get();
        assertEquals(2, game.levelNumber);
        game.endGame();
        waitFor(() -> game.endPopUpLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, game.playNextChallengeButton.getVisibility());
        screen.pause().stop().destroy();
    }
}
