package com.SyleNex.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;

import java.time.Duration;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SS-02: a senior student opens the dashboard from the landing settings panel and goes online, then offline. */
@RunWith(RobolectricTestRunner.class)
public class SeniorStudentDashboardTest {

    @Test
    public void theDashboardToggleReportsAvailabilityToTheBackend() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
            Preferences.put(context, "USER_EMAIL", "ananya.rao@students.example");
            // the job the landing screen enqueues
            Robolectric.buildService(CheckIfSeniorStudentService.class).create().get().onHandleWork(new Intent());

            NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentNumber", 2)).setup().get();
            shadowOf(landing).getNextStartedActivity();
            landing.findViewById(R.id.settingsIcon).performClick();
            assertEquals(View.VISIBLE, landing.findViewById(R.id.seniorStudentSetting).getVisibility());
            landing.findViewById(R.id.seniorStudentSetting).performClick();
            Intent opened = shadowOf(landing).getNextStartedActivity();
            assertEquals(CAStudentDashboard.class.getName(), opened.getComponent().getClassName());

            CAStudentDashboard dashboard = Robolectric.buildActivity(CAStudentDashboard.class, opened).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = dashboard.findViewById(R.id.list);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            View toggle = ((EarningRecyclerViewAdapter.ToggleAvailabilityHolder) list.findViewHolderForAdapterPosition(1)).go_online_toggle;

            toggle.performClick();
            Intent service;
            do { // the advertising-id lookups (no component) come first
                service = shadowOf(dashboard).getNextStartedService();
            } while (service.getComponent() == null);
            assertEquals(CAMarkStudentAvailability.class.getName(), service.getComponent().getClassName());
            Robolectric.buildService(CAMarkStudentAvailability.class, service).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("1", latestAvailability(backend, 1).getString("availability"));

            toggle.performClick();
            assertEquals("0", latestAvailability(backend, 2).getString("availability"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** The student's latest availability once the backend holds at least count reports of it. */
    private static JSONObject latestAvailability(Backend backend, int count) throws InterruptedException {
        JSONObject latest = null;
        for (int i = 0; i < 100; i++) {
            int seen = 0;
            for (JSONObject row : backend.store.rows("studentAvailability")) {
                if ("ananya.rao@students.example".equals(row.optString("email"))) {
                    latest = row;
                    seen++;
                }
            }
            if (seen >= count) {
                return latest;
            }
            Thread.sleep(50);
        }
        fail("the backend holds fewer than " + count + " availability reports");
        return null;
    }
}
