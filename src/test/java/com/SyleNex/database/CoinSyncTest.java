/*
 * Tests that coins earned on the device are uploaded to the server and restored from it. One
 * Backend is shared by the whole class through @BeforeClass and @AfterClass; the sign-in test
 * starts its own Backend and afterwards points the property back at the shared one. Crediting
 * coins through DatabaseInterface starts the upload, so each test polls the backend store with
 * 10-second deadlines instead of waiting on a result.
 */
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

/** Earned coins go up to the server and come back when the device's coin table is rebuilt (login). */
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
        // With the email preference set, the user id comes from the signed-in learner.
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        String userId = UserEarning.getUserId(context);
        DatabaseInterface database = new DatabaseInterface(context);
        // crediting coins starts their upload
        database.updateUserCoins(userId, UserEarning.EarnedVia.MISC_RATE_US, 0, 40);

        // Polls every 20 ms, for at most 10 seconds, until a coins row reaches the server.
        for (long end = System.currentTimeMillis() + 10000; backend.store.rows("coins").isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals("40", backend.store.rows("coins").get(0).getString("coins"));
        // Waits until no local earnings are left to sync, so the upload has finished before the
        // local table is cleared.
        for (long end = System.currentTimeMillis() + 10000; !database.getUserEarningsToBeSynced().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }

        // After the table is cleared, the local total is 0; fetching from the server brings the 40
        // coins back.
        database.deleteCompleteUserEarningTableData();
        assertEquals(0, database.getUserEarning(userId));
        database.fetchUserEarningsFromMainDatabase(userId);
        assertEquals(40, database.getUserEarning(userId));
    }

    /** Coins earned before signing in (kept under the device's messaging id) move to the signed-in learner, on the server too. */
    @Test
    public void coinsEarnedBeforeSignInMoveToTheLearner() throws Exception {
        Backend own = Backend.start();
        // This test runs on its own server, so rows left by the other test are not in its store.
        System.setProperty("sylenex.server", own.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // With only the messaging id set, the coins below are kept under "device-token-1", and
            // the first wait looks them up under that id.
            Preferences.put(context, "GCM_REG_ID", "device-token-1");
            DatabaseInterface database = new DatabaseInterface(context);
            database.updateUserCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.MISC_RATE_US, 0, 25);
            for (long end = System.currentTimeMillis() + 10000; own.store.find("coins", "user_id", "device-token-1") == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }

            // Setting the email changes the user id; the getUserEarning call under the new id is
            // what this test expects to start the move.
            Preferences.put(context, "USER_EMAIL", "signed.in@example.com");
            database.getUserEarning(UserEarning.getUserId(context));
            // Waits until the signed-in learner's row exists and the device-token row is gone, so
            // both halves of the move are done.
            for (long end = System.currentTimeMillis() + 10000; (own.store.find("coins", "user_id", "signed.in@example.com") == null
                    || own.store.find("coins", "user_id", "device-token-1") != null) && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            assertEquals("25", own.store.find("coins", "user_id", "signed.in@example.com").getString("coins"));
            assertEquals(null, own.store.find("coins", "user_id", "device-token-1"));
            // The 25 coins also count locally under the signed-in id.
            assertEquals(25, database.getUserEarning("signed.in@example.com"));
        } finally {
            // The property is pointed back at the shared server rather than cleared, because
            // @AfterClass clears it once all tests have run.
            System.setProperty("sylenex.server", backend.url());
            own.stop();
        }
    }
}
