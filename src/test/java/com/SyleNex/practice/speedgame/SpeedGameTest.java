package com.SyleNex.practice.speedgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.WordDetails;
import com.SyleNex.landingpage.PracticeCards;
import com.SyleNex.popups.ProTaskTrialPopup;
import com.SyleNex.practice.GamesListNew;
import com.helloenglish.ielts.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * The rapid-fire revision, opened from the Practice tab's More games as a Pro sampler (the trial pop-up's Play):
 * a word answered right doubles its half-life.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedGameTest {

    /** The database handler is static; earlier tests leave theirs (and their words) behind. */
    @Before
    public void freshDatabase() {
        DatabaseInterface.databaseHandler = null;
    }

    /** Ten words met in lessons, as the game's fetch leaves the revision deck. */
    private static void tenRevisionWords() {
        for (String text : new String[]{"water", "house", "tree", "road", "fire", "river", "bread", "chair", "window", "garden"}) {
            WordDetails word = new WordDetails();
            word.word = text;
            word.wordMeaning = text + " (meaning)";
            word.wordDetails = "{}";
            word.deckName = "revision";
            WordDetails.addWord(word);
        }
    }

    /** Waits in real time for the game's background work, the screen running on its own clock a frame per wait. */
    private static void playUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRightAnswerDoublesTheWordsHalfLife() throws Exception {
        // As the game's fetch leaves the revision deck: ten words met in lessons, last seen the day before (the game
        // writes a word's revision once a day).
        long yesterday = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        String[] words = {"water", "house", "tree", "road", "fire", "river", "bread", "chair", "window", "garden"};
        for (String text : words) {
            WordDetails word = new WordDetails();
            word.word = text;
            word.wordMeaning = text + " (meaning)";
            word.wordDetails = "{}";
            word.deckName = "revision";
            word.lastSeen = CAUtility.getTimeDateDataFormat(RuntimeEnvironment.getApplication(), yesterday);
            word.lastSeenValue = yesterday;
            WordDetails.addWord(word);
        }

        // The server's configuration offers this learner (no Pro) rapid fire as a sampler.
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "KEY_IS_PRO_TASK_SAMPLER_SPEEDGAME", true);
        GamesListNew games = PracticeCards.open(context.getString(R.string.practice_more_games), GamesListNew.class);
        int tile = 0;
        while (games.games.get(tile).get("game") != SpeedGameActivity.class) {
            tile++;
        }
        games.gameGridView.performItemClick(null, tile, 0);
        ProTaskTrialPopup trial = Robolectric.buildActivity(ProTaskTrialPopup.class, shadowOf(games).getNextStartedActivity()).setup().get();
        assertTrue(WindowPicture.inkIn(trial, trial.ctaButton, "speed-trial") > 0);
        trial.ctaButton.performClick();
        Intent start = shadowOf(trial).getNextStartedActivity();
        assertEquals(SpeedGameActivity.class.getName(), start.getComponent().getClassName());
        // The screen's clock (and its frames, 10 a second) moves only as the test plays it, so the question's
        // 5.9 s timer cannot run out before the pick.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        SpeedGameActivity game = Robolectric.buildActivity(SpeedGameActivity.class, start).setup().get();
        // The words load, the 3-2-1 countdown runs, the first question opens and its timer starts.
        playUntil(() -> game.timerRunning);
        Fragment question = game.getSupportFragmentManager().findFragmentById(R.id.container);
        // the meaning asked and its word cards are drawn in the window
        assertTrue(WindowPicture.inkIn(game, question.getView().findViewById(R.id.question), "speed-play") > 0);
        assertTrue(WindowPicture.inkIn(game, question.getView().findViewById(R.id.card_1), "speed-play") > 0);
        String asked = game.words.get(game.currentIndex).word;
        for (int card : new int[]{R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4}) {
            View option = question.getView().findViewById(card);
            if (((TextView) option.findViewById(R.id.text_card_text)).getText().toString().equals(asked)) {
                option.performClick();
                break;
            }
        }
        for (int i = 0; i < 600 && WordDetails.get(asked, "revision").rightCount == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, WordDetails.get(asked, "revision").rightCount);
        assertEquals(2.0, WordDetails.get(asked, "revision").halfLife, 0);
    }

    /** A lesson's plural answer ("Cats") after its singular ("Cat") counts for the listed singular. */
    @Test
    public void aPluralAnswerCountsForItsListedSingular() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, WordDetails> list = new HashMap<>();
        GameFetchService.getWordList(context, null, new JSONObject().put("question", "बिल्ली").put("rightAnswer", "Cat"), 0L, list, 1, null, true);
        GameFetchService.getWordList(context, null, new JSONObject().put("question", "बिल्लियाँ").put("rightAnswer", "Cats"), 0L, list, 1, null, true);
        assertEquals(1, list.size());
        assertEquals(2, list.get("Cat").rightCount);
    }

    /** A normal game after a revision game in the same process plays up to its full 100 words again. */
    @Test
    public void aNormalGameAfterARevisionGameKeepsItsFullLength() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SpeedGameActivity.class, new Intent(context, SpeedGameActivity.class).putExtra("revisionMode", true)).setup();
        Robolectric.buildActivity(SpeedGameActivity.class, new Intent(context, SpeedGameActivity.class)).setup();
        assertEquals(100, SpeedGameActivity.MAX_PLAY_WORD);
    }

    /** A Pro revision game that has ended awards its revision key once, also when the results are turned round. */
    @Test
    public void aFinishedRevisionGameAwardsItsKeyOnceThroughARotation() throws Exception {
        tenRevisionWords();
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "IS_PRO_USER", true);
        Preferences.put(context, "KEY_USER_TAGGED_FOR_KEY_FLOW", true);
        Preferences.put(context, "KEY_USER_KEYS_DETAILS", "{\"key_retain_percentage\":{\"rapid_revision\":[{\"start\":0,\"end\":2000,\"perc\":50}]}}");
        ActivityController<SpeedGameActivity> controller = Robolectric.buildActivity(SpeedGameActivity.class,
                new Intent(context, SpeedGameActivity.class).putExtra("revisionMode", true)).setup();
        SpeedGameActivity game = controller.get();
        playUntil(() -> game.words != null);
        // all ten words answered right, and the results shown
        game.currentIndex = 10;
        game.correctCount = 10;
        game.onGameFinished();
        assertEquals(1, Preferences.get(context, "KEY_FREE_REVISION_KEYS_COUNT", 0));
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.listLayout).getVisibility());
        assertEquals(1, Preferences.get(context, "KEY_FREE_REVISION_KEYS_COUNT", 0));
    }

    /** Homework rapid fire with only three right answers earns no bonus and stays to do, as its coin pop-up shows. */
    @Test
    public void aHomeworkGameWithFewRightAnswersEarnsNoBonus() throws Exception {
        tenRevisionWords();
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "DAILY_HOMEWORK", "{\"HomeWorkId\":\"7\",\"HW\":[{\"taskType\":\"41\",\"taskNumber\":\"1\",\"passingPercent\":\"0\",\"taskCompleted\":false,\"bonusCoins\":20}]}");
        SpeedGameActivity game = Robolectric.buildActivity(SpeedGameActivity.class, new Intent(context, SpeedGameActivity.class)).setup().get();
        playUntil(() -> game.words != null);
        game.currentIndex = 10;
        game.correctCount = 3;
        game.wrongCount = 7;
        game.onGameFinished();
        assertEquals("0", Preferences.get(context, "DAILY_HOMEWORK_BONUS_EARNED", "0"));
        assertFalse(new JSONObject(Preferences.get(context, "DAILY_HOMEWORK", "{}")).getJSONArray("HW").getJSONObject(0).getBoolean("taskCompleted"));
    }

    /** A game played to the end of a ten-word deck lists all ten words it asked. */
    @Test
    public void aGamePlayedToTheDecksEndListsEveryWordItAsked() throws Exception {
        tenRevisionWords();
        Context context = RuntimeEnvironment.getApplication();
        SpeedGameActivity game = Robolectric.buildActivity(SpeedGameActivity.class, new Intent(context, SpeedGameActivity.class)).setup().get();
        playUntil(() -> game.words != null);
        game.currentIndex = 10;
        game.onGameFinished();
        RecyclerView list = game.findViewById(R.id.wordList);
        playUntil(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /** Homework rapid fire already done today, won again, shows no homework coins, for none are credited. */
    @Test
    public void aDoneHomeworkGameWonAgainShowsNoHomeworkCoins() throws Exception {
        tenRevisionWords();
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "DAILY_HOMEWORK", "{\"HomeWorkId\":\"7\",\"HW\":[{\"taskType\":\"41\",\"taskNumber\":\"1\",\"passingPercent\":\"0\",\"taskCompleted\":true,\"bonusCoins\":20}]}");
        SpeedGameActivity game = Robolectric.buildActivity(SpeedGameActivity.class, new Intent(context, SpeedGameActivity.class)).setup().get();
        playUntil(() -> game.words != null);
        game.cancelTimers();
        game.currentIndex = 10;
        game.correctCount = 11;
        game.showEndPopup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(game.historyVisible);
        assertEquals(View.GONE, game.endPopUpLayout.getVisibility());
    }

    /** A Pro revision game turned round as its results come in awards its revision key once. */
    @Test
    public void aRevisionGameTurnedRoundAsItEndsAwardsItsKeyOnce() throws Exception {
        tenRevisionWords();
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "IS_PRO_USER", true);
        Preferences.put(context, "KEY_USER_TAGGED_FOR_KEY_FLOW", true);
        Preferences.put(context, "KEY_USER_KEYS_DETAILS", "{\"key_retain_percentage\":{\"rapid_revision\":[{\"start\":0,\"end\":2000,\"perc\":50}]}}");
        ActivityController<SpeedGameActivity> controller = Robolectric.buildActivity(SpeedGameActivity.class,
                new Intent(context, SpeedGameActivity.class).putExtra("revisionMode", true)).setup();
        SpeedGameActivity game = controller.get();
        playUntil(() -> game.words != null);
        game.cancelTimers();
        game.currentIndex = 10;
        game.correctCount = 10;
        game.showEndPopup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, Preferences.get(context, "KEY_FREE_REVISION_KEYS_COUNT", 0));
    }

    /** A Pro game lost on its third word, its screen then rebuilt from its saved state, lists the three words it asked. */
    @Test
    public void aLostGameRebuiltFromItsSavedStateListsOnlyTheWordsItAsked() throws Exception {
        tenRevisionWords();
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "IS_PRO_USER", true);
        // each question's timer runs only as the test plays the screen's clock
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        ActivityController<SpeedGameActivity> controller = Robolectric.buildActivity(SpeedGameActivity.class, new Intent(context, SpeedGameActivity.class)).setup();
        SpeedGameActivity game = controller.get();
        playUntil(() -> game.words != null);
        game.cancelTimers();
        for (int i = 0; i < 3; i++) {
            // the question's time runs out and its word is spoken
            game.optionClicked(false, "", "", "");
            CATTSUtility.utteranceProgressListener.onDone("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        SpeedGameActivity rebuilt = Robolectric.buildActivity(SpeedGameActivity.class, new Intent(context, SpeedGameActivity.class)).setup(saved).get();
        RecyclerView list = rebuilt.findViewById(R.id.wordList);
        playUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** A Pro game whose state is saved just after an answer, the screen kept (Home pressed), goes on to the next word. */
    @Test
    public void aProGameSavedJustAfterAnAnswerAsksTheNextWord() throws Exception {
        tenRevisionWords();
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "IS_PRO_USER", true);
        ActivityController<SpeedGameActivity> controller = Robolectric.buildActivity(SpeedGameActivity.class, new Intent(context, SpeedGameActivity.class)).setup();
        SpeedGameActivity game = controller.get();
        playUntil(() -> game.words != null);
        game.cancelTimers();
        // the first question's time runs out, and Home is pressed as its word is spoken
        game.optionClicked(false, "", "", "");
        controller.pause().saveInstanceState(new Bundle()).stop();
        CATTSUtility.utteranceProgressListener.onDone("");
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fragment question = game.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(game.words.get(1), question.getArguments().getParcelable("word"));
    }
}
