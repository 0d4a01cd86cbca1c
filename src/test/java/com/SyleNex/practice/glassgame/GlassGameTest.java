package com.SyleNex.practice.glassgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.landingpage.PracticeCards;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The glass game (the landing screen's Practice card; no extras, level 1) downloads its
 * pictures, the player misses the first and picks the right word for the other four: their coins are kept as the
 * level's record and the level is ticked done.
 */
@RunWith(RobolectricTestRunner.class)
public class GlassGameTest {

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
     * Runs the screen a frame (100 ms of its clock) per 20 ms of real time until done. The game's own java.util.Timer
     * steps (at most 0.5 s of real time) come while no question's 10 s timer runs.
     */
    private static void playUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean settled(View view) {
        return view.getVisibility() == View.VISIBLE && (view.getAnimation() == null || view.getAnimation().hasEnded());
    }

    @Test
    public void fourRightPicksOfFiveAreKeptAsTheLevelsRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(app, "USER_EMAIL", "learner@example.com");
        Intent open = PracticeCards.tap("Glass game");
        // The host binds the app's download service for the game.
        Intent service = new Intent(app, CADownloadService.class);
        CADownloadService downloads = Robolectric.buildService(CADownloadService.class, service).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, CADownloadService.class), downloads.onBind(service));
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));

        final GlassGame game = Robolectric.buildActivity(GlassGame.class, open).setup().get();
        game.playButton.performClick();
        // The level's pictures come in one zip; the first question opens once they are on disk.
        playUntil(() -> game.gameScreenLayout.getVisibility() == View.VISIBLE && game.questionTimerAnim != null);
        assertTrue(new File(app.getFilesDir(), "GlassGame/Level 1/img/5.png").exists());

        for (int question = 0; question < 5; question++) {
            final int asked = question;
            TranslateAnim previousTimer = question == 0 ? null : game.questionTimerAnim;
            playUntil(() -> game.currentQuestion == asked && game.questionTimerAnim != previousTimer
                    && game.questionTimerAnim.hasStarted() && settled(game.option1Layout) && settled(game.option2Layout));
            boolean right = question > 0;
            ((game.correctIndex == 1) == right ? game.option1Layout : game.option2Layout).performClick();
            playUntil(() -> settled(game.nextOnTipLayout));
            game.nextOnTipLayout.performClick();
        }
        playUntil(() -> game.endPopupLayout.getVisibility() == View.VISIBLE);

        int perQuestion = game.getEquivalentCoins();
        assertEquals(4 * perQuestion, game.earnedCoins);
        assertEquals(perQuestion, game.failedCoins);
        assertEquals(4 * perQuestion, new DatabaseInterface(app).getUserEarningCoins(UserEarning.getUserId(app),
                UserEarning.EarnedVia.PRACTICE_GLASS_GAME, 1));
        assertTrue(new DailyTask(app, Defaults.getInstance(app)).isTaskCompleted("GG-1"));
    }

    @Test
    public void aRestartedLevelKeepsItsNumberAndRecord() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.put(app, "USER_EMAIL", "learner@example.com");
        new DatabaseInterface(app).updateUserCoins(UserEarning.getUserId(app), UserEarning.EarnedVia.PRACTICE_GLASS_GAME, 2, 30);
        // what the game's own play-again puts in its intent for level 2
        Intent open = new Intent(app, GlassGame.class).putExtra("TASK_NUMBER", 2);

        GlassGame game = Robolectric.buildActivity(GlassGame.class, open).setup().get();
        assertEquals(2, game.taskNumber);
        assertEquals(30, game.getLastHighestEarnedCoins());
    }

    @Test
    public void playBeforeTheDownloadServiceConnectsKeepsTheScreen() {
        // the host has not connected the download service yet
        GlassGame game = Robolectric.buildActivity(GlassGame.class, PracticeCards.tap("Glass game")).setup().get();
        game.playButton.performClick();
        assertEquals(View.VISIBLE, game.playButton.getVisibility());
    }
}
