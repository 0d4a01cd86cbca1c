/*
 * Opens the grammar bot list screen with its category extras against a local backend that is
 * started once for the whole class and reached through the sylenex.server system property. It then
 * polls until the list's adapter has items, and checks that two bots are both shown and stored for
 * the learner's default source language.
 */
package com.SyleNex.practice.speaknlearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.SyleNex.database.entity.ChatBotDB;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An empty chat-bot list downloads its category's bots, stores them and shows them. */
@RunWith(RobolectricTestRunner.class)
public class ChatBotListDownloadTest {

    /**
     * Static because the JUnit class hooks that start and stop it are static, so every test in the
     * class shares one backend.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start();
        // Set before any screen is built and cleared after the last test, so later test classes do
        // not inherit this backend's URL.
        System.setProperty("sylenex.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    public void theCategorysBotsAreDownloadedAndListed() throws InterruptedException {
        // as the helpline's category list opens it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GrammerChatBotList.class)
                .putExtra("type", "grammarBot").putExtra("title", "Grammar bot");
        // setup() runs the activity through create, start and resume, and visible() attaches its
        // window so the RecyclerView can lay out and report items.
        GrammerChatBotList screen = Robolectric.buildActivity(GrammerChatBotList.class, open).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.list);

        // Each pass sleeps 20 ms of real time so background work can proceed, then advances the
        // main looper by 100 ms so posted UI updates run. The loop ends when the list has an
        // adapter with items or after 10 s of wall-clock time; after a timeout the assertions
        // below report the shortfall.
        for (long end = System.currentTimeMillis() + 10000; (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(2, list.getAdapter().getItemCount());
        // Besides the two visible rows, the two bots must also be in the database under grammarBot
        // for the language taken from the learner's defaults.
        assertEquals(2, ChatBotDB.get(null, Defaults.getInstance(screen).fromLanguage, "grammarBot").size());
    }
}
