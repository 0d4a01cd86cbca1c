/*
 * Checks that DownloadPronunciationActivity, given a pronunciationId and an isPracticeGame extra,
 * either shows its update-app layout or starts PronunciationGame, against a local Backend started
 * before the test and stopped after it. The backend's URL goes into the "sylenex.server" system
 * property before any activity is built, and the property is cleared before the backend stops. The
 * test drives the main looper through waitFor until the expected screen state or started activity
 * appears.
 */
package com.SyleNex.practice.pronunciation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.Backend;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * (task type 14): a pronunciation game id is looked up in the game list fetched from the
 * backend; a listed game opens, an unknown one asks for an app update.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadPronunciationTest {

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
     * Polls the condition, advancing the main looper 50 ms per round so that posted callbacks run,
     * and sleeping 10 ms so background threads can progress; after 30 s of wall-clock time it
     * fails with an AssertionError.
     */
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
    public void aListedGameOpensAndAnUnknownOneAsksForAnAppUpdate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final DownloadPronunciationActivity unknown = Robolectric.buildActivity(DownloadPronunciationActivity.class,
                new Intent(context, DownloadPronunciationActivity.class).putExtra("pronunciationId", 9).putExtra("isPracticeGame", 1)).setup().get();
        waitFor(() -> unknown.updateAppLayout.getVisibility() == View.VISIBLE);
        // Id 9 is the unknown game: the update layout shows and no activity is started.
        assertNull(shadowOf(unknown).getNextStartedActivity());

        final DownloadPronunciationActivity listed = Robolectric.buildActivity(DownloadPronunciationActivity.class,
                new Intent(context, DownloadPronunciationActivity.class).putExtra("pronunciationId", 2).putExtra("isPracticeGame", 1)).setup().get();
        // Peeking leaves the intent queued so that the next line can take it.
        waitFor(() -> shadowOf(listed).peekNextStartedActivity() != null);
        Intent game = shadowOf(listed).getNextStartedActivity();
        assertEquals(PronunciationGame.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("gameNumber", 0));
    }
}
