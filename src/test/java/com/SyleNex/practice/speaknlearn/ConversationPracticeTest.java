/*
 * Checks conversation practice end to end plus three narrower paths, each test with its own local
 * backend reached through sylenex.server. The main test taps the Practice tab card, drains started
 * intents until ConversationGame1 appears, and rebuilds that screen. It then feeds recognition
 * results through say, reads the per-word result code, presses continue, and waits for an earnings
 * row. The other tests check storage keyed by conversation id and language, the default
 * conversation opened without extras, and the video game's homework result text.
 */
package com.SyleNex.practice.speaknlearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Conversation;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.PracticeCards;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The landing screen's Practice tab opens conversation 1; it is downloaded, played line by line, the answers heard are scored word by word and the result kept. */
@RunWith(RobolectricTestRunner.class)
public class ConversationPracticeTest {

    /**
     * Restarted per test, so no test sees requests or state left in another's backend.
     */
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
     * Checks first, then idles the main looper 100 ms and sleeps 20 ms per pass, failing after 30
     * s of wall-clock time.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Hands the screen a SpeechRecognizer-style result bundle with a single match, calling its
     * onResults directly instead of running a recognizer.
     */
    private static void say(ConversationGame1 game, String heard) {
        Bundle results = new Bundle();
        ArrayList<String> matches = new ArrayList<>();
        matches.add(heard);
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, matches);
        game.onResults(results);
    }

    @Test
    public void aDownloadedConversationIsPlayedScoredAndItsCoinsKept() throws Exception {
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(RuntimeEnvironment.getApplication(), "USER_EMAIL", "learner@example.com");
        // The intent the card would start, used to build the wrapper screen by hand.
        Intent open = PracticeCards.tap("Conversation practice");
        final ConversationWrapper wrapper = Robolectric.buildActivity(ConversationWrapper.class, open).setup().get();
        // The landing screen behind may start screens of its own meanwhile.
        final Intent[] started = new Intent[1];
        // Each getNextStartedActivity call pops one intent, so intents for other screens are
        // discarded until one for ConversationGame1 comes. The one-element array lets the lambda
        // keep that intent, since lambdas can capture only effectively final locals.
        waitFor(() -> (started[0] = shadowOf(wrapper).getNextStartedActivity()) != null
                && ConversationGame1.class.getName().equals(started[0].getComponent().getClassName()));
        Intent next = started[0];

        final ConversationGame1 game = Robolectric.buildActivity(ConversationGame1.class, next).setup().get();
        // The start pop-up's play button begins the conversation, after which the first message
        // appears.
        game.playButtonInStartPopup.performClick();
        waitFor(() -> game.chatMessages.size() == 1);

        say(game, "my name is");
        waitFor(() -> game.wordResultCode.length() > 0);
        // The whole result string the game builds from the heard words is compared.
        assertEquals("1112", game.wordResultCode);
        // Continue is pressed only once it is both enabled and fully opaque.
        waitFor(() -> game.continueButton.isEnabled() && game.continueButton.getAlpha() == 1);
        game.continueButton.performClick();

        // Three messages means the friend's reply and the learner's next line have been added
        // after the first.
        waitFor(() -> game.chatMessages.size() == 3);
        assertEquals("Nice to meet you, Ravi. Where do you live?", game.chatMessages.get(1).get("message_english"));
        // Cleared so the next wait sees the second answer's code rather than returning on the
        // first one's.
        game.wordResultCode = "";
        say(game, "I live in Mumbai");
        waitFor(() -> game.wordResultCode.length() > 0);
        assertEquals("1112", game.wordResultCode);
        waitFor(() -> game.continueButton.isEnabled() && game.continueButton.getAlpha() == 1);
        game.continueButton.performClick();

        final DatabaseInterface db = new DatabaseInterface(game);
        // -1 is read as no earning row yet, so this waits for the finished conversation to be
        // recorded before expecting zero coins for conversation 1.
        waitFor(() -> db.getUserEarningCoins(UserEarning.getUserId(game), UserEarning.EarnedVia.PRACTICE_CONVERSATION, 1) != -1);
        assertEquals(0, db.getUserEarningCoins(UserEarning.getUserId(game), UserEarning.EarnedVia.PRACTICE_CONVERSATION, 1));
    }

    /** A conversation kept for one course language stays when the same conversation is saved for another. */
    @Test
    public void aConversationSavedForTwoLanguagesKeepsBoth() {
        // Both rows share convId 7 but differ in language, so each must be found again by that
        // pair.
        Conversation hindi = new Conversation();
        hindi.convId = 7;
        hindi.convData = "{\"Title\":\"Hindi\"}";
        hindi.language = "hindi";
        Conversation.saveConversation(hindi);
        Conversation tamil = new Conversation();
        tamil.convId = 7;
        tamil.convData = "{\"Title\":\"Tamil\"}";
        tamil.language = "tamil";
        Conversation.saveConversation(tamil);

        assertEquals("Hindi", Conversation.getConversationById(7, "hindi").optString("Title"));
        assertEquals("Tamil", Conversation.getConversationById(7, "tamil").optString("Title"));
    }

    /** Opened with no extras, the screen plays its default conversation (98) once it is ready. */
    @Test
    public void theDefaultConversationOpensWithoutExtras() throws Exception {
        // Stored under id 98 in Hindi with one line per side before the wrapper is opened with a
        // bare intent.
        Conversation stored = new Conversation();
        stored.convId = 98;
        stored.convData = "{\"Level\":\"98\",\"Title\":\"Meeting a new friend\",\"FriendName\":\"Anu\",\"equivalentCoins\":10,"
                + "\"MyEnglishMessages\":[\"My name is Ravi\"],\"MyHindiMessages\":[\"मेरा नाम रवि है\"],"
                + "\"FriendEnglishMessages\":[\"Nice to meet you, Ravi.\"],\"FriendHindiMessages\":[\"आपसे मिलकर अच्छा लगा, रवि।\"]}";
        stored.language = "hindi";
        Conversation.saveConversation(stored);

        final ConversationWrapper wrapper = Robolectric.buildActivity(ConversationWrapper.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationWrapper.class)).setup().get();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(wrapper).getNextStartedActivity()) != null
                && ConversationGame1.class.getName().equals(started[0].getComponent().getClassName()));
        // -1 as the default makes a missing conversationNumber extra fail the check instead of
        // passing as 0.
        assertEquals(98, started[0].getIntExtra("conversationNumber", -1));
    }

    /** A video conversation set as homework fails below the homework's pass percentage: 1 of 2 lines right is 50, under 80. */
    @Test
    public void aVideoConversationBelowItsHomeworksPassPercentIsNotPassed() {
        // The homework entry targets conversation 98 with an 80 percent pass mark and is not yet
        // completed.
        Preferences.put(RuntimeEnvironment.getApplication(), "DAILY_HOMEWORK",
                "{\"HW\":[{\"taskType\":\"3\",\"taskNumber\":98,\"passingPercent\":\"80\",\"taskCompleted\":false}]}");
        // Record-audio permission is granted before the video screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ConversationVideoGame.class)
                .putExtra("conversationNumber", 98)
                .putExtra("conversation", "{\"Level\":\"98\",\"Title\":\"Meeting a new friend\",\"FriendName\":\"Anu\",\"equivalentCoins\":10,"
                        + "\"MyEnglishMessages\":[\"My name is Ravi\"],\"MyHindiMessages\":[\"मेरा नाम रवि है\"],"
                        + "\"FriendEnglishMessages\":[\"Nice to meet you, Ravi.\"],\"FriendHindiMessages\":[\"आपसे मिलकर अच्छा लगा, रवि।\"]}");
        ConversationVideoGame game = Robolectric.buildActivity(ConversationVideoGame.class, open).setup().get();
        // Runs the end-of-game listener chain directly, with a null animation, for 1 of 2 lines
        // right; 1/2 gives 50 percent, below the 80 needed.
        new EndGameListener(new ResultAnimationListener(game, 1, 2)).onAnimationEnd(null);
        // The shown text must be the homework-failed message rather than a word count.
        assertEquals("You didn't pass the homework", ConversationVideoGame.getWordCountText(game).getText().toString());
    }
}
