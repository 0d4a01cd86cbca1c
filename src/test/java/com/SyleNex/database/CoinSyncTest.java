package com.SyleNex.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.UserEarning;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BG-06: earned coins go up to the server and come back when the device's coin table is rebuilt (login). */
@RunWith(RobolectricTestRunner.class)
public class CoinSyncTest {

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
    public void earnedCoinsAreUploadedAndRestored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        String userId = UserEarning.getUserId(context);
        DatabaseInterface database = new DatabaseInterface(context);
        database.updateUserCoins(userId, UserEarning.EarnedVia.MISC_RATE_US, 0, 40);

        database.getUserEarning(userId);
        for (long end = System.currentTimeMillis() + 10000; backend.store.rows("coins").isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals("40", backend.store.rows("coins").get(0).getString("coins"));

        database.deleteCompleteUserEarningTableData();
        assertEquals(0, database.getUserEarning(userId));
        database.fetchUserEarningsFromMainDatabase(userId);
        assertEquals(40, database.getUserEarning(userId));
    }
}
