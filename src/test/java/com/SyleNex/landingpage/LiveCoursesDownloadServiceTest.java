/*
 * One test runs LiveCoursesDownloadService against a local Backend, with the same per-test
 * "sylenex.server" setup and teardown as the other landing-page tests. A receiver on
 * LocalBroadcastManager catches the "com.syleNex.liveevents.sync" broadcast. The test then checks
 * the rows stored in LiveCoursesDB and the count and version the service writes to Preferences.
 */
package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.LiveCoursesDB;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live events feed. */
@RunWith(RobolectricTestRunner.class)
public class LiveCoursesDownloadServiceTest {
    private Backend backend;

    /** Earlier tests in this JVM leave the database handler of their own process start, rows included. */
    @BeforeClass
    public static void forgetEarlierProcessStarts() {
        // The handler is static, so without this reset the rows left by earlier tests would still
        // be visible here.
        com.SyleNex.database.DatabaseInterface.databaseHandler = null;
    }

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
    public void theLiveEventsThatHaveNotEndedAreStoredAndAnnounced() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver hand its result back to the test method.
        final String[] message = {null};
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                message[0] = intent.getStringExtra("message");
            }
        }, new IntentFilter("com.syleNex.liveevents.sync"));

        LiveCoursesDownloadService.enqueueWork(context, new Intent().putExtra("updateVersion", "4"));
        // Idling the main looper runs what the enqueue posted there, including delivery of the
        // local broadcast, before the assertions read the result.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("true", message[0]);
        LiveCoursesDB liveClass = LiveCoursesDB.get("live-1");
        assertNotNull(liveClass);
        assertEquals("Live class: Past tense", new JSONObject(liveClass.data).getString("title"));
        assertNotNull(LiveCoursesDB.get("live-2"));
        // The stored rows are checked by id: live-1 and live-2 are present and live-old is absent.
        assertNull(LiveCoursesDB.get("live-old"));
        // The count of 2 matches the two events stored above.
        assertEquals(2, Preferences.get(context, "LIVE_COURSES_NEW_COUNT", 0));
        assertEquals("4", Preferences.get(context, "LIVE_COURSES_VERSION", ""));
    }
}
