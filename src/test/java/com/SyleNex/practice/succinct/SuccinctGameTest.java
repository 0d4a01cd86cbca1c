package com.SyleNex.practice.succinct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.TimerTask;

/** Level 1, chosen from the succinct game's list, one wrong pick and the rest right: a coin for each right pick, level ticked done. */
@RunWith(RobolectricTestRunner.class)
public class SuccinctGameTest {

    /**
     * The game moves on from an answered sentence on its own java.util.Timer thread (2 s after a wrong pick, 2.1 s after
     * a right one), which posts to the screen. Waits in real time for that post while the screen's clock stands still
     * (the test has played the screen that long already).
     */
    private static void awaitGamePost() throws InterruptedException {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        for (int i = 0; i < 500; i++) {
            synchronized (queue) {
                for (Message message = ReflectionHelpers.getField(queue, "mMessages"); message != null; message = ReflectionHelpers.getField(message, "next")) {
                    Class<?> poster = message.getCallback() == null ? null : message.getCallback().getClass().getEnclosingClass();
                    if (poster != null && TimerTask.class.isAssignableFrom(poster) && poster.getEnclosingClass() == SuccinctGame.class) {
                        return;
                    }
                }
            }
            Thread.sleep(20);
        }
    }

    /** Runs the screen for the given time of its own clock, a frame at a time. */
    private static void play(long millis) {
        Duration frame = ShadowChoreographer.getFrameDelay();
        for (long t = 0; t < millis; t += frame.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachConcisePickEarnsACoin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        // the succinct game is Pro-only: a learner without Pro is sent to the plans
        Preferences.put(context, "IS_PRO_USER", true);
        ChooseSuccinctGame chooser = Robolectric.buildActivity(ChooseSuccinctGame.class).setup().get();
        chooser.listView.performItemClick(null, 0, 0);
        Intent start = shadowOf(chooser).getNextStartedActivity();
        assertEquals(SuccinctGame.class.getName(), start.getComponent().getClassName());

        // The screen's clock (and its frames, 10 a second) moves only as far as the test plays it.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        SuccinctGame game = Robolectric.buildActivity(SuccinctGame.class, start).setup().get();
        game.startPlayButton.performClick();
        play(700); // the play button slides out (600 ms): the first sentence
        int sentences = game.questions.length();
        for (int sentence = 1; sentence <= sentences; sentence++) {
            // The options slide in (1.1 s), then the sun starts setting: 10 s to answer.
            play(1500);
            assertEquals(sentence, game.questionIndex);
            assertTrue(game.sunLayout.getAnimation() == game.sunAnimation && game.option1Layout.isEnabled());
            if (sentence == 1) {
                // the sentence and both options are drawn during play, the end pop-up's buttons are not
                assertFalse(game.isFinishing());
                assertTrue(WindowPicture.inkIn(game, game.questionTitle, "succinct-play") > 0);
                assertTrue(WindowPicture.inkIn(game, game.option1Text, "succinct-play") > 0);
                assertTrue(WindowPicture.inkIn(game, game.option2Text, "succinct-play") > 0);
                assertFalse(game.playAgainButton.isShown());
            }
            // The first sentence gets the wordy option, the others the concise one.
            boolean right = sentence > 1;
            ((game.correctOption == 1) == right ? game.option1Layout : game.option2Layout).performClick();
            // Two seconds later the game's timer starts the sentence's exit, whose last step (1.1 s) shows the next sentence.
            play(2000);
            awaitGamePost();
            assertEquals(sentence, game.questionIndex);
            play(1500);
        }

        assertEquals(View.VISIBLE, game.taskEndStrip.getVisibility());
        assertEquals(sentences, game.answerResults.size());
        assertEquals(sentences - 1, game.getEarnedCoins());
        assertEquals(sentences - 1, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_UNLIMITED, 1));
        assertTrue(new DailyTask(context, Defaults.getInstance(context)).isTaskCompleted("USUG-1"));
        // the level's first score is told as a first one
        assertEquals(context.getString(R.string.coins_won, sentences - 1) + "\n" + context.getString(R.string.coins_first_score_30_to_89, sentences - 1),
                game.endPopUpText.getText().toString());
    }

    /** A pick made as the sun starts setting (before its first frame) stops the sun: the sentence gets no time-out answer too. */
    @Test
    public void aPickAsTheSunStartsGetsNoTimeOut() throws Exception {
        Preferences.put(RuntimeEnvironment.getApplication(), "IS_PRO_USER", true);
        ChooseSuccinctGame chooser = Robolectric.buildActivity(ChooseSuccinctGame.class).setup().get();
        chooser.listView.performItemClick(null, 0, 0);
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        SuccinctGame game = Robolectric.buildActivity(SuccinctGame.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // a device's clock is well past the sun's 10 s
        game.startPlayButton.performClick();
        for (int frame = 0; frame < 50 && game.sunAnimation == null; frame++) {
            play(1);
        }
        game.option1Layout.performClick();
        play(2000);
        awaitGamePost();
        play(1500);
        assertEquals(1, game.answerResults.size());
    }

    /** An organisation's learner passing this level's revision homework marks it done there, and the day's homework stays as it was. */
    @Test
    public void anOrganisationsRevisionHomeworkIsKeptApart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "IS_PRO_USER", true);
        String homework = "{\"HomeWorkId\": \"hw-1\", \"HW\": [{\"taskType\": \"22\", \"taskNumber\": 3, \"isPractice\": 1, \"taskCompleted\": false, \"passingPercent\": \"60\", \"bonusCoins\": 5}]}";
        Preferences.put(context, "DAILY_HOMEWORK", homework);
        Preferences.put(context, "REVISION_DAILY_HOMEWORK", "{\"HomeWorkId\": \"rev-1\", \"HW\": [{\"taskType\": \"13\", \"taskNumber\": 1, \"isPractice\": 1, \"taskCompleted\": false, \"passingPercent\": \"60\", \"bonusCoins\": 5}]}");
        Intent start = new Intent(context, SuccinctGame.class).putExtra("succinctGameNumber", 1).putExtra("isPracticeGame", 1).putExtra("organization", 7);
        SuccinctGame game = Robolectric.buildActivity(SuccinctGame.class, start).setup().get();

        // four sentences right, one missed
        game.earnedCoins = 4;
        game.failedCoins = 1;
        game.updateHomeWorkScore("revision");
        assertEquals(homework, Preferences.get(context, "DAILY_HOMEWORK", ""));
        assertTrue(new JSONObject(Preferences.get(context, "REVISION_DAILY_HOMEWORK", "")).getJSONArray("HW").getJSONObject(0).getBoolean("taskCompleted"));
    }
}
