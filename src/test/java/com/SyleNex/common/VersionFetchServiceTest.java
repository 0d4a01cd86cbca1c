/*
 * Starts a local backend once for the class and publishes its url under the sylenex.server
 * property. Each test enqueues VersionFetchService work and then polls, idling the main looper,
 * until an expected preference or backend row appears or a deadline passes. The assertions then
 * check the values stored in preferences and the keys the backend recorded.
 */
package com.SyleNex.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The configuration fetch asks for its keys and stores the server's answers in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class VersionFetchServiceTest {

    /**
     * Shared by both tests; started before the first and stopped after the last.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        // Cleared so later test classes in the same JVM do not see this backend's url.
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    public void theAskedConfigurationIsStored() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        // as the support chat asks: a comma-separated list of keys
        intent.putExtra("key", "INITIAL_JOB_ENABLED,PRO_SCREEN_TYPE,DEPRECATED_ACTIONS,SHOW_JOB_TAB,TRANSLITERATION_VERSION");

        VersionFetchService.enqueueWork(context, intent);
        // Polls for up to 10 seconds; idling the main looper lets work posted back to the main
        // thread run.
        for (long end = System.currentTimeMillis() + 10000; "absent".equals(Preferences.get(context, "KEY_TRANSLITERATION_DATA", "absent")) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Some stored keys differ from the keys asked for: SHOW_JOB_TAB is stored as
        // IS_JOB_TAB_ENABLED, and PRO_SCREEN_TYPE as PRO_PURCHASE_SCREEN_TYPE.
        assertEquals("[]", Preferences.get(context, "DEPRECATED_ACTIONS", "absent"));
        assertEquals("true", Preferences.get(context, "IS_JOB_TAB_ENABLED", "absent"));
        assertEquals("2", Preferences.get(context, "PRO_PURCHASE_SCREEN_TYPE", "absent"));
        // The lessons' words in the learner's script, shown beside the options.
        assertEquals("हेलो", CAUtility.getTransLiteratedString("Hello"));
    }

    /** The key plan switches on with the configuration: the plan is fetched, the first keys awarded and synced. */
    @Test
    public void theKeyPlanIsFetchedAndTheFirstKeysSynced() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An intent with no "key" extra.
        VersionFetchService.enqueueWork(context, new Intent());
        // Waits up to 15 seconds for the backend to record a keys row.
        for (long end = System.currentTimeMillis() + 15000; backend.store.rows("lifelineKeys").isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(true, Preferences.get(context, "KEY_USER_TAGGED_FOR_KEY_FLOW", false));
        assertEquals(1, Preferences.get(context, "KEYS_DATA_VERSION", 0));
        // The first row synced holds 3 keys.
        assertEquals(3, backend.store.rows("lifelineKeys").get(0).getInt("keys"));
    }
}
