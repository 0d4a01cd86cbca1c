/*
 * Starts one local backend for the class and points the sylenex.server property at it. Each test
 * sets up waiting work, either a queued call or a profile picture marked not uploaded, sends a
 * connectivity broadcast, and polls the main looper until the backend shows the result or 10
 * seconds pass. The assertions then check what the backend recorded and what the app cleared.
 */
package com.SyleNex.common.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import backend.Backend;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A call queued while offline is sent when the network comes back, and leaves the queue. */
@RunWith(RobolectricTestRunner.class)
public class PendingSyncTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    public void aQueuedCallIsReplayedWhenTheNetworkReturns() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("gcmId", "device-token"));
        params.add(new CAServerParameter("emailId", "learner@example.com"));
        // Queued with the production host's URL; replaying it must still reach the local backend.
        CAUtility.addToUnsyncedList(context, "https://mail.langapp.example/english-app/home.php", "saveGCMRegistration", params);

        // Stands for the network coming back; the queued call is replayed after this.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (long end = System.currentTimeMillis() + 10000; backend.store.rows("registrations").isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Exactly one row, so the call was replayed once.
        assertEquals(1, backend.store.rows("registrations").size());
        // The default is also "[]", so this passes whether the list was emptied or removed.
        assertEquals("[]", Preferences.get(context, "UNSYNCED_URLS", "[]"));
    }

    /** A profile picture that could not be uploaded (kept by the profile editor) goes up in a fresh process. */
    @Test
    public void aWaitingProfilePictureIsUploadedWhenTheNetworkReturns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The preferences below describe a picture saved locally but not yet uploaded.
        File picture = new File(context.getFilesDir(), "profile.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        Preferences.put(context, "IS_USER_IMAGE_UPLOADED", false);
        Preferences.put(context, "USER_IMAGE_SAVE_PATH", picture.getPath());

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polls until the uploaded flag turns true.
        for (long end = System.currentTimeMillis() + 10000; !Preferences.get(context, "IS_USER_IMAGE_UPLOADED", false) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("learner@example.com", backend.store.rows("profileImages").get(0).getString("email"));
        // The local copy is removed once it has been uploaded.
        assertFalse(picture.exists());
    }
}
