/*
 * Each test gets its own local backend through the sylenex.server property, except the comic test,
 * which points the property at its own HTTP host. Tests open ChatBotWrapper with a bot id, wait
 * with waitFor until it starts the next screen, and rebuild that screen from the captured intent.
 * waitFor alternates main-looper idling with real sleeps. The chat tests answer through tap, which
 * lays out the options list and clicks the row whose value matches.
 */
package com.SyleNex.practice.speaknlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import backend.Backend;
import com.sun.net.httpserver.HttpServer;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.ChatBotDB;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat bot is fetched, its questions answered by option, and the coins of the chat kept. */
@RunWith(RobolectricTestRunner.class)
public class ChatBotPracticeTest {

    /**
     * An instance field, so a new backend is started and stopped around every test.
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
     * The condition is checked before any idling, so one that is already true returns at once.
     * Otherwise each pass advances Robolectric's main looper by 100 ms and sleeps 20 ms of real
     * time, failing with "timed out" after 30 s of wall-clock time.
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

    private static void tap(ConversationGameAdvance chat, String option) {
        // A fixed 1080x1920 measure and layout makes the RecyclerView create its child views;
        // without it getChildCount is zero and every tap fails.
        chat.optionsList.measure(1080, 1920);
        chat.optionsList.layout(0, 0, 1080, 1920);
        // Only rows attached after that layout are searched; the first row whose optionValue
        // equals the text exactly is clicked.
        for (int i = 0; i < chat.optionsList.getChildCount(); i++) {
            ConversationGameAdvanceOptionsAdapter.ViewHolder holder =
                    (ConversationGameAdvanceOptionsAdapter.ViewHolder) chat.optionsList.getChildViewHolder(chat.optionsList.getChildAt(i));
            if (holder.mItem.optionValue.equals(option)) {
                holder.mView.performClick();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** A comic bot whose avatar file is not on the device yet fetches it from the content host and opens the comic chat. */
    @Test
    public void aComicBotsMissingAvatarIsFetchedFromTheContentHost() throws Exception {
        // Port 0 lets the system choose a free port, read back below through getAddress().
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", exchange -> {
            byte[] body = "{\"face\":\"round\"}".getBytes();
            // Only this exact avatar path answers 200 with the small JSON body; every other path
            // gets 404 with length -1, meaning no body.
            boolean avatar = exchange.getRequestURI().getPath().equals("/English-App/Conversation/Avatars/avatar_asha.json");
            exchange.sendResponseHeaders(avatar ? 200 : 404, avatar ? body.length : -1);
            exchange.getResponseBody().write(avatar ? body : new byte[0]);
            exchange.close();
        });
        host.start();
        // This overrides the backend URL set in startBackend, so requests go to this host; the
        // @After hook clears the property either way.
        System.setProperty("sylenex.server", "http://127.0.0.1:" + host.getAddress().getPort());
        try {
            ChatBotDB bot = new ChatBotDB();
            bot.chatBotId = 103;
            bot.chatBotTitle = "At the market";
            bot.chatBotCategory = "grammarBot";
            bot.chatBotContent = "[]";
            bot.chatBotLanguage = "english";
            bot.chatBotDate = "2026-01-05 10:00:00";
            bot.chatBotImage = "";
            bot.chatBotDifficulty = "easy";
            bot.chatBotfriendName = "Asha";
            bot.chatBotfileName = "";
            // The comic JSON names one avatar, avatar_asha, and no backgrounds, so the only file
            // the screen needs is that avatar.
            bot.chatBotComicJson = "{\"avatarData\":[\"avatar_asha\"],\"bgImages\":[]}";
            ChatBotDB.add(null, bot);

            Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatBotWrapper.class).putExtra("id", 103);
            final ChatBotWrapper wrapper = Robolectric.buildActivity(ChatBotWrapper.class, open).setup().get();
            // Waiting for either a started screen or a visible try-again button ends the wait
            // early on a network failure, and assertNotNull then reports that case with its own
            // message.
            waitFor(() -> shadowOf(wrapper).peekNextStartedActivity() != null || wrapper.tryAgainButton.getVisibility() == android.view.View.VISIBLE);
            // Unlike peekNextStartedActivity, getNextStartedActivity removes the intent from the
            // shadow's queue.
            Intent next = shadowOf(wrapper).getNextStartedActivity();
            assertNotNull("the bot screen showed its network error", next);
            assertEquals(ConversationGameAdvanceAvatar.class.getName(), next.getComponent().getClassName());
            // The fetched avatar must have been written under the app's files directory at this
            // relative path.
            assertTrue(new File(wrapper.getFilesDir(), "Advance Conversation Game/avatar_master_folder/avatar_asha.json").exists());
        } finally {
            // Runs even when an assertion fails, so the host never outlives the test; 0 means no
            // delay before stopping.
            host.stop(0);
        }
    }

    @Test
    public void theBotsQuestionsAreAnsweredAndTheChatsCoinsKept() throws Exception {
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(RuntimeEnvironment.getApplication(), "USER_EMAIL", "learner@example.com");
        // No bot 101 is stored here, so the chat content comes from the local backend.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatBotWrapper.class).putExtra("id", 101);
        final ChatBotWrapper wrapper = Robolectric.buildActivity(ChatBotWrapper.class, open).setup().get();
        waitFor(() -> shadowOf(wrapper).peekNextStartedActivity() != null);
        Intent next = shadowOf(wrapper).getNextStartedActivity();
        assertEquals(ConversationGameAdvance.class.getName(), next.getComponent().getClassName());

        // Robolectric records but does not launch started activities, so the chat screen is built
        // from the captured intent.
        final ConversationGameAdvance chat = Robolectric.buildActivity(ConversationGameAdvance.class, next).setup().visible().get();
        assertEquals(2, chat.currentOptions.size());
        tap(chat, "went");
        assertTrue(chat.chatLines.get(2).endsWith("Right: 'go' becomes 'went' in the past."));
        tap(chat, "She did not came.");
        // The second pick answers the last question, and the test waits until the screen marks the
        // game ended.
        waitFor(() -> chat.gameEnded);

        DatabaseInterface db = new DatabaseInterface(chat);
        // Five coins must be recorded for this learner's user id under the advanced-chat source
        // and bot 101.
        assertEquals(5, db.getUserEarningCoins(UserEarning.getUserId(chat), UserEarning.EarnedVia.PRACTICE_CONVERSATION_ADVANCED_CHAT, 101));
    }

    /** A slider question whose range starts above 100 starts the slider at its minimum. */
    @Test
    public void aSliderStartsAtItsMinimumAbove100() {
        ChatBotDB bot = new ChatBotDB();
        bot.chatBotTitle = "Height";
        bot.chatBotfriendName = "Anu";
        bot.chatBotstartQuestion = 1;
        // A single question with one seekbar group whose answer text carries the range 150 to 200,
        // and nextMessageId -1.
        bot.chatBotContent = "[{\"id\":1,\"message\":\"How tall are you?\",\"ansGroups\":[{\"type\":\"seekbar\","
                + "\"answers\":[{\"text\":\"<150-200> Height\",\"nextMessageId\":-1}]}]}]";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ConversationGameAdvance.class).putExtra("gameString", bot);
        ConversationGameAdvance chat = Robolectric.buildActivity(ConversationGameAdvance.class, open).setup().visible().get();
        // Runs the screen's posted work so the slider is configured before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar slider = chat.findViewById(R.id.seek_bar);
        assertEquals(200, slider.getMax());
        assertEquals(150, slider.getProgress());
    }
}
