/*
 * Exercises the precision listening game under Robolectric. Tests open it either from the practice
 * cards' chooser or with a direct intent for game 1, and each first binds a created
 * CADownloadService. Speech runs through Robolectric's text-to-speech shadow: init listeners are
 * fired by hand with SUCCESS, and the spoken text is read back. Several tests set game fields such
 * as questions, questionIndex and earnedCoins directly and call the game's handlers. They then
 * check the end pop-up, the stored coins, teardown and delayed work using waitFor, which advances
 * the main looper's clock.
 */
package com.SyleNex.practice.precision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.landingpage.PracticeCards;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * (opened from the landing screen's Practice tab): each sentence of the chosen level is spoken whole; the host's speech engine ends an
 * utterance at once, so no tap can land on its middle part and every round is lost.
 */
@RunWith(RobolectricTestRunner.class)
public class PrecisionGameTest {

    /**
     * Unlike the helpers in the other tests, this one fails with an AssertionError after 60 s of
     * real time. Each pass advances the main looper's clock by 50 ms, running delayed posts due by
     * then, and then sleeps 10 ms.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Registers the binder of a created CADownloadService for its intent, so an activity's
     * bindService call for that intent connects to it.
     */
    private static void bindDownloadService(Application app) {
        Intent service = new Intent(app, CADownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, new ComponentName(app, CADownloadService.class),
                Robolectric.buildService(CADownloadService.class, service).create().get().onBind(service));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sentencesThatEndBeforeATapWinNoCoins() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(app, "USER_EMAIL", "learner@example.com");
        // The device has an English (India) voice; the app's speech engine starts with it.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "IN"));
        // Robolectric does not call the init listener by itself, so it is fired with SUCCESS right
        // after init.
        CATTSUtility.initTTS(app, "en", "IN");
        shadowOf(CATTSUtility.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The host's player gives every synthesised clip a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        DatabaseInterface db = new DatabaseInterface(app);
        // The level's best score so far (an earlier game may have kept one under the same earning type).
        int bestBefore = db.getUserEarningCoins(UserEarning.getUserId(app), UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, 1);

        // Opens the chooser the way the Practice tab card does, and position 0 picks its first
        // level.
        ChoosePrecisionGame chooser = PracticeCards.open("Precision listening", ChoosePrecisionGame.class);
        shadowOf(chooser.listView).performItemClick(0);
        Intent open = shadowOf(chooser).getNextStartedActivity();
        assertEquals(PrecisionGame.class.getName(), open.getComponent().getClassName());

        // The host binds the app's download service for the game.
        Intent service = new Intent(app, CADownloadService.class);
        CADownloadService downloads = Robolectric.buildService(CADownloadService.class, service).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, CADownloadService.class), downloads.onBind(service));

        final PrecisionGame game = Robolectric.buildActivity(PrecisionGame.class, open).setup().get();
        // The game's own tts is a separate instance from the one above and needs its own init
        // call.
        shadowOf(game.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitFor(() -> game.startPlayButton.isEnabled());
        game.startPlayButton.performClick();
        // Play hides the start pop-up once the game begins.
        waitFor(() -> game.startPopupLayout.getVisibility() == View.GONE);
        // the tap-to-listen screen is drawn, the end pop-up's buttons are not
        assertTrue(WindowPicture.inkIn(game, game.startScreen, "precision-start") > 0);
        // isShown also requires every ancestor to be visible, so this holds while the end pop-up
        // is hidden.
        assertFalse(game.playAgainButton.isShown());
        // A single tap on the start screen is enough. With every clip ending at once, no later tap
        // can hit a middle part, and the game runs on to its end pop-up.
        game.startScreen.performClick();
        waitFor(() -> game.endPopupLayout.getVisibility() == View.VISIBLE);

        // The level's three sentences, each spoken whole and in this order.
        assertEquals(Arrays.asList("My brother plays the guitar every evening.", "Please close the kitchen window before you leave.",
                "We waited for almost an hour at the station."), shadowOf(CATTSUtility.textToSpeech).getSpokenTextList());
        assertEquals(0, game.earnedCoins);
        // Only a better score replaces the best one.
        assertEquals(Math.max(bestBefore, 0), db.getUserEarningCoins(UserEarning.getUserId(app),
                UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, 1));
        // The daily task with key URLG-1 counts as done after the game, even though no coins were
        // won.
        assertTrue(new DailyTask(app, Defaults.getInstance(app)).isTaskCompleted("URLG-1"));
    }

    @Test
    public void aLevelsFirstScoreIsToldAsTheFirst() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.put(app, "USER_EMAIL", "learner@example.com");
        Intent service = new Intent(app, CADownloadService.class);
        CADownloadService downloads = Robolectric.buildService(CADownloadService.class, service).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, CADownloadService.class), downloads.onBind(service));
        // A direct intent for game 1 skips the chooser, and play is never started in this test.
        Intent open = new Intent(app, PrecisionGame.class).putExtra("precisionGameNumber", 1).putExtra("isPracticeGame", 0);
        PrecisionGame game = Robolectric.buildActivity(PrecisionGame.class, open).setup().get();

        // the level's first game ends with 30 coins and none missed
        game.earnedCoins = 30;
        // Calling showEndPopup directly writes the text from earnedCoins and stores the 30 as the
        // level's score.
        game.showEndPopup();
        assertEquals("You won 30 coins!\nExcellent! You scored 30.", game.endPopupText.getText().toString());
        assertEquals(30, new DatabaseInterface(app).getUserEarningCoins(UserEarning.getUserId(app),
                UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, 1));
    }

    /** A missed sentence whose middle part ends it is shown with that part, the last part empty. */
    @Test
    public void aMissedSentenceEndingInItsMiddlePartIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, CADownloadService.class);
        CADownloadService downloads = Robolectric.buildService(CADownloadService.class, service).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, CADownloadService.class), downloads.onBind(service));
        Intent open = new Intent(app, PrecisionGame.class).putExtra("precisionGameNumber", 1).putExtra("isPracticeGame", 0);
        PrecisionGame game = Robolectric.buildActivity(PrecisionGame.class, open).setup().get();

        // The $ signs mark the sentence's middle part. Here that part ends the sentence, so the
        // part after it is empty.
        game.questions = new JSONArray().put(new JSONObject().put("question", "She forgot her umbrella $in the taxi$").put("correct", "in the taxi"));
        game.questionIndex = 1;
        // The handler is called directly, with no speech or tap involved.
        game.handleWrongAnswer();
        // The shown sentence has the markers removed, and trim drops any space left by the empty
        // last part.
        assertEquals("She forgot her umbrella in the taxi", game.bottomText.getText().toString().trim());
    }

    @Test
    public void theLastLevelsEndOffersNoNextChallenge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.put(app, "USER_EMAIL", "learner@example.com");
        ChoosePrecisionGame chooser = PracticeCards.open("Precision listening", ChoosePrecisionGame.class);
        // the list's second and last level
        shadowOf(chooser.listView).performItemClick(1);
        Intent service = new Intent(app, CADownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, new ComponentName(app, CADownloadService.class),
                Robolectric.buildService(CADownloadService.class, service).create().get().onBind(service));
        // The download service is bound before the game is built, so the game's setup finds it.
        PrecisionGame game = Robolectric.buildActivity(PrecisionGame.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        // Position 1 in the chooser is level 2.
        assertEquals(2, game.levelNumber);
        shadowOf(game.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // showEndPopup is called without playing, and the pop-up may appear only after posted work
        // runs, hence the wait.
        game.showEndPopup();
        waitFor(() -> game.endPopupLayout.getVisibility() == View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        assertEquals(View.INVISIBLE, game.nextChallengeButton.getVisibility());
    }

    @Test
    public void theStartScreenStopsPulsingOnceThePlayerLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindDownloadService(app);
        Intent open = new Intent(app, PrecisionGame.class).putExtra("precisionGameNumber", 1).putExtra("isPracticeGame", 0);
        ActivityController<PrecisionGame> controller = Robolectric.buildActivity(PrecisionGame.class, open).setup();
        PrecisionGame game = controller.get();
        waitFor(() -> game.startPlayButton.isEnabled());
        game.startPlayButton.performClick();
        waitFor(() -> game.startPopupLayout.getVisibility() == View.GONE);
        // The back press and the full pause, stop and destroy run the game's leaving and teardown
        // path.
        game.onBackPressed();
        controller.pause().stop().destroy();
        // a pulse the timer posted before it was cancelled runs first
        long settled = System.currentTimeMillis() + 200;
        waitFor(() -> System.currentTimeMillis() > settled);
        // Clearing now removes any pulse already started, so only a pulse started afterwards would
        // show in the final check.
        game.pulseCircle1.clearAnimation();
        // longer than one 2.5 s pulse
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        // No animation attached after 3 s of idling means nothing restarted the pulse.
        assertNull(game.pulseCircle1.getAnimation());
    }

    @Test
    public void leavingTheGameShutsItsSpeechEngineDown() {
        Application app = RuntimeEnvironment.getApplication();
        bindDownloadService(app);
        Intent open = new Intent(app, PrecisionGame.class).putExtra("precisionGameNumber", 1).putExtra("isPracticeGame", 0);
        ActivityController<PrecisionGame> controller = Robolectric.buildActivity(PrecisionGame.class, open).setup();
        // A back press and then teardown, the path taken when the player leaves.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // The shadow records shutdown on the game's own tts instance.
        assertTrue(shadowOf(controller.get().tts).isShutdown());
    }

    @Test
    public void aGameLeftAfterAnAnswerMovesToNoNextSentence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindDownloadService(app);
        Intent open = new Intent(app, PrecisionGame.class).putExtra("precisionGameNumber", 1).putExtra("isPracticeGame", 0);
        PrecisionGame game = Robolectric.buildActivity(PrecisionGame.class, open).setup().get();
        // Two questions, so a correct answer on the first leaves a next sentence to move to.
        game.questions = new JSONArray().put(new JSONObject().put("question", "She forgot her $umbrella$ in the taxi").put("correct", "umbrella"))
                .put(new JSONObject().put("question", "We waited $for$ an hour").put("correct", "for"));
        game.questionIndex = 1;
        // A correct answer schedules the move to the next sentence, and leaving right after must
        // keep that move from running.
        game.handleCorrectAnswer();
        game.onBackPressed();
        // the next sentence was due 5 s after the answer
        long end = System.currentTimeMillis() + 6000;
        waitFor(() -> System.currentTimeMillis() > end);
        // questionIndex is still 1, so the scheduled move never ran.
        assertEquals(1, game.questionIndex);
    }
}
