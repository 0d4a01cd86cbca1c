/*
 * Checks that the certified test opened from its deep link starts only after it has been paid for.
 * Both PaidTestStartActivity instances use the same forwarded intent: the first, with no payment,
 * is expected to show an error in its TestCheckFragment and stay at step 0 with no TEST_ID. The
 * payment is then made through CAServerInterface calls against a Backend shared by the class. The
 * second instance should reach step 1, store the backend's test id, and after two Next presses
 * reach the device check at step 3 with Next enabled. Battery level and storage are faked through
 * a sticky broadcast and ShadowStatFs.
 */
package com.SyleNex.settings.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.japanese.english.DeepLinkingUtility;
import com.helloenglish.ielts.R;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The certified test, opened from its link, is given only to a learner who paid for it; a paid learner goes on
 * to the device check.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidTestStartActivityTest {

    /**
     * One Backend serves every test in the class; it is started before the first test and stopped
     * after the last.
     */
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTestStaysClosedUntilItIsPaidFor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "candidate@example.com");
        // the partner's link to its certified test
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/app/b2b/test"));
        Intent opened = shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
        assertEquals(PaidTestStartActivity.class.getName(), opened.getComponent().getClassName());

        PaidTestStartActivity unpaid = Robolectric.buildActivity(PaidTestStartActivity.class, opened).setup().get();
        TestCheckFragment check = (TestCheckFragment) unpaid.getSupportFragmentManager().findFragmentById(R.id.container);
        // Waits up to 100 idle rounds for the check fragment to show its error, since the payment
        // check finishes asynchronously.
        for (int i = 0; i < 100 && !check.errorShown; i++) {
            idle();
        }
        assertEquals("Buy the certified test to take it", check.responseView.getText().toString());
        assertEquals(0, unpaid.step);
        // An empty TEST_ID shows that no test was assigned while unpaid.
        assertEquals("", Preferences.get(context, "TEST_ID", ""));

        // The certified test bought: the payment started and reported paid, as the checkout does.
        String transId = new JSONObject(CAServerInterface.callPHPActionSync(context, "initiateTransaction",
                CAServerParameter.from("email", "candidate@example.com", "product", "certified_test"))).getString("success");
        CAServerInterface.callPHPActionSync(context, "capturePaymentStatus",
                CAServerParameter.from("transId", transId, "status", "success", "paymentId", "pay_1"));
        // A new activity instance repeats the check, now expected to find the payment.
        PaidTestStartActivity paid = Robolectric.buildActivity(PaidTestStartActivity.class, opened).setup().get();
        for (int i = 0; i < 100 && paid.step == 0; i++) {
            idle();
        }
        assertEquals(1, paid.step);
        // The stored TEST_ID must equal the testId of the first row in the backend's tests table.
        assertEquals(backend.store.rows("tests").get(0).getString("testId"), Preferences.get(context, "TEST_ID", ""));

        // past the two rule pages, the device check offers Next on a charged device with room and a connection
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Registers 100000 total, 50000 free and 50000 available blocks for external storage, so a
        // free-space check finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        assertTrue(WindowPicture.inkIn(paid, paid.nextButton, "certified-test-rules") > 0);
        paid.nextButton.performClick();
        paid.nextButton.performClick();
        idle();
        // Two presses from step 1 land on step 3, the device check.
        assertEquals(3, paid.step);
        assertTrue(paid.nextButton.isEnabled());
    }

    /**
     * Sleeps first so background threads can finish, then runs whatever they posted to the main
     * looper.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
