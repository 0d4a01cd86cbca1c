package com.SyleNex.settings.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.tasks.TaskLauncher;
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
import org.robolectric.shadows.ShadowStatFs;

/** TS-01: the certified test is given only to a learner who paid for it; a paid learner goes on to the device check. */
@RunWith(RobolectricTestRunner.class)
public class PaidTestStartActivityTest {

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
    public void theTestStaysClosedUntilItIsPaidFor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "candidate@example.com");
        TaskLauncher launcher = Robolectric.buildActivity(TaskLauncher.class,
                new Intent(context, TaskLauncher.class).putExtra("TASK_TYPE", 47).putExtra("TASK_NUMBER", 1)).setup().get();
        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            idle();
            opened = shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(PaidTestStartActivity.class.getName(), opened.getComponent().getClassName());

        PaidTestStartActivity unpaid = Robolectric.buildActivity(PaidTestStartActivity.class, opened).setup().get();
        TestCheckFragment check = (TestCheckFragment) unpaid.getSupportFragmentManager().findFragmentById(R.id.container);
        for (int i = 0; i < 100 && !check.errorShown; i++) {
            idle();
        }
        assertEquals("Buy the certified test to take it", check.responseView.getText().toString());
        assertEquals(0, unpaid.step);
        assertEquals("", Preferences.get(context, "TEST_ID", ""));

        // A certified test bought (as the premium checkout records it at the backend).
        backend.store.insert("payments", new JSONObject().put("paymentId", "pay_1").put("email", "candidate@example.com").put("product", "certified_test"));
        PaidTestStartActivity paid = Robolectric.buildActivity(PaidTestStartActivity.class, opened).setup().get();
        for (int i = 0; i < 100 && paid.step == 0; i++) {
            idle();
        }
        assertEquals(1, paid.step);
        assertEquals(backend.store.rows("tests").get(0).getString("testId"), Preferences.get(context, "TEST_ID", ""));

        // past the two rule pages, the device check offers Next on a charged device with room and a connection
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        paid.nextButton.performClick();
        paid.nextButton.performClick();
        idle();
        assertEquals(3, paid.step);
        assertTrue(paid.nextButton.isEnabled());
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
