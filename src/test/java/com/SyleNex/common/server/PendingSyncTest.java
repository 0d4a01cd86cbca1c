package com.SyleNex.common.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import backend.Backend;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BG-04: a call queued while offline is sent when the network comes back, and leaves the queue. */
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
        CAUtility.addToUnsyncedList(context, "https://mail.langapp.example/english-app/home.php", "saveGCMRegistration", params);

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (long end = System.currentTimeMillis() + 10000; backend.store.rows("registrations").isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, backend.store.rows("registrations").size());
        assertEquals("[]", Preferences.get(context, "UNSYNCED_URLS", "[]"));
    }
}
