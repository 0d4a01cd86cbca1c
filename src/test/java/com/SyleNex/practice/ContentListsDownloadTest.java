/*
 * Checks three content sources against a local backend. Building the landing screen fills the
 * video table, building the stress-game chooser stores its games JSON in preferences, and
 * extracting the bundled speech model writes its files and model properties. The two fetches are
 * polled with the shared idle helper, which gives background work real time and also moves the
 * looper clock.
 */
package com.SyleNex.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.practice.emphasis.ChooseEmphasisGame;
import com.SyleNex.practice.speaknlearn.ExtractPocketSphinx;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The landing screen refreshes the video list, the stress-game list refreshes its games, and the
 * speech model ships with the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentListsDownloadTest {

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

    @Test
    public void listsAreFetchedAndTheSpeechModelUnpacks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseInterface database = new DatabaseInterface(context);

        Robolectric.buildActivity(NewMainActivity.class).setup();
        JSONArray videos = new JSONArray();
        // Up to 40 rounds of idle, stopping as soon as getVideoDataFromTable(0) returns a
        // non-empty array.
        for (int i = 0; i < 40 && videos.length() == 0; i++) {
            idle();
            videos = database.getVideoDataFromTable(0);
        }
        assertTrue(videos.toString().contains("Asking for directions"));

        Robolectric.buildActivity(ChooseEmphasisGame.class).setup();
        // Up to 40 rounds, ending once the chooser has stored any EMPHASIS_JSON_DATA.
        for (int i = 0; i < 40 && Preferences.get(context, "EMPHASIS_JSON_DATA", "").isEmpty(); i++) {
            idle();
        }
        assertEquals("Everyday words", new JSONObject(Preferences.get(context, "EMPHASIS_JSON_DATA", "{}"))
                .getJSONObject("data").getJSONObject("1").getString("Title"));

        // No polling follows, so the model files and properties must be in place when this call
        // returns.
        ExtractPocketSphinx.extractPocketSphinx(context);
        assertTrue(new File(context.getFilesDir(), "PocketSphinx/unzipped/" + ExtractPocketSphinx.DEFAULT_ACOUSTIC_MODEL + "/mdef").isFile());
        assertEquals("en-us", new JSONObject(Preferences.get(context, "POCKETSPHINX_MODEL_PROPERTIES_BASE", "{}")).getString("name"));
    }

    /**
     * Sleeps 50 ms of real time for worker threads, then moves the paused looper clock on 600 ms
     * so their posted and delayed tasks run.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
