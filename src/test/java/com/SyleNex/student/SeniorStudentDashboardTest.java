/*
 * Drives the senior-student screens against a local Backend that each test starts. Each test
 * stores the backend's URL in the sylenex.server system property and, in finally, clears it and
 * stops the backend. openDashboard walks from the launcher through the landing settings panel to
 * the dashboard. latestAvailability polls the backend's stored availability rows for the test
 * email. The tests toggle availability and check what reaches the backend, check that going
 * offline stops the availability service, mark a slot, select a topic and read the first credit
 * row of the history screen.
 */
package com.SyleNex.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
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
import org.robolectric.annotation.GraphicsMode;

/**
 * A senior student opens the dashboard from the landing settings panel and goes online, then offline; its slots
 * screen marks a slot available and checks a topic; its earnings screen lists the sessions' credits.
 */
@RunWith(RobolectricTestRunner.class)
public class SeniorStudentDashboardTest {

    @Test
    public void theDashboardToggleReportsAvailabilityToTheBackend() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        // The finally block runs even when an assertion fails, so a failing test still leaves no
        // property set and no backend running for the tests after it.
        try {
            CAStudentDashboard dashboard = openDashboard();
            RecyclerView list = dashboard.findViewById(R.id.list);
            // A RecyclerView creates view holders only during layout, so the list is measured and
            // laid out on a 1080×1920 area first. Without this, the lookup of the toggle holder at
            // adapter position 1 returns null.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            View toggle = ((EarningRecyclerViewAdapter.ToggleAvailabilityHolder) list.findViewHolderForAdapterPosition(1)).go_online_toggle;

            toggle.performClick();
            Intent service;
            // Started services are read in order and those without a component are skipped. If no
            // explicit one follows, the queue returns null and the loop condition throws.
            do { // the advertising-id lookups (no component) come first
                service = shadowOf(dashboard).getNextStartedService();
            } while (service.getComponent() == null);
            assertEquals(CAMarkStudentAvailability.class.getName(), service.getComponent().getClassName());
            // Robolectric only records started services, so the availability service is created
            // and sent its start command by hand, with flags 0 and start id 1. The one-second idle
            // then runs main-looper work it posted.
            Robolectric.buildService(CAMarkStudentAvailability.class, service).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("1", latestAvailability(backend, 1).getString("availability"));

            toggle.performClick();
            // The second click must produce a second report reading "0" without the test running
            // the service again, so the helper waits for two matching rows.
            assertEquals("0", latestAvailability(backend, 2).getString("availability"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** Going offline ends the availability service, whose running the dashboard shows as online. */
    @Test
    public void goingOfflineStopsTheAvailabilityService() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            CAStudentDashboard dashboard = openDashboard();
            RecyclerView list = dashboard.findViewById(R.id.list);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            View toggle = ((EarningRecyclerViewAdapter.ToggleAvailabilityHolder) list.findViewHolderForAdapterPosition(1)).go_online_toggle;

            toggle.performClick();
            toggle.performClick();
            // The two clicks go online and then offline. The shadow must have recorded the
            // availability service's intent as stopped by the second click.
            Intent stopped = shadowOf(dashboard).getNextStoppedService();
            assertEquals(CAMarkStudentAvailability.class.getName(), stopped.getComponent().getClassName());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSlotsScreenChecksATopicAndMarksASlotAvailable() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            CAStudentDashboard dashboard = openDashboard();
            dashboard.findViewById(R.id.slotsButton).performClick();
            Intent opened = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(CATopperSlotSelection.class.getName(), opened.getComponent().getClassName());
            CATopperSlotSelection slots = Robolectric.buildActivity(CATopperSlotSelection.class, opened).setup().get();
            ExpandableListView list = slots.findViewById(R.id.expandListView);
            // The adapter is set only once data arrives. Each pass sleeps this thread and idles
            // the main looper so posted results are applied, for at most 100 passes of 50 ms,
            // about 5 s.
            for (int i = 0; i < 100 && list.getExpandableListAdapter() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            int topicsGroup = adapter.getGroupCount() - 1; // after the slot rows: "My Topics", its topics and the submit row
            list.expandGroup(topicsGroup);
            // Exact specs with a tall 4000 px height let the list lay out enough rows as children
            // for the getChildAt calls below to reach them by index.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);

            View slot = list.getChildAt(0);
            slot.findViewById(R.id.markAvailableButton).performClick();
            assertEquals(View.VISIBLE, slot.findViewById(R.id.markUnavailableButton).getVisibility());
            // Only the last group is expanded, so children 0 to topicsGroup are the group rows and
            // the first topic comes right after them. With 3 groups, topicsGroup is 2 and the
            // first topic is child 3.
            CheckBox firstTopic = list.getChildAt(topicsGroup + 1).findViewById(R.id.checkBox);
            firstTopic.performClick();
            assertTrue(((TopperSlotData) adapter.getChild(topicsGroup, 0)).isSelected);
            // The last laid-out child is the submit row that ends the topics group.
            assertEquals("Submit", ((TextView) list.getChildAt(list.getCount() - 1).findViewById(R.id.submitTopic)).getText().toString());

            // the dashboard's earnings and credits: the sessions' credits, each row drawn
            assertTrue(WindowPicture.inkIn(dashboard, dashboard.findViewById(R.id.historyButton), "senior-student-dashboard") > 0);
            dashboard.findViewById(R.id.historyButton).performClick();
            opened = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(CATopperSessionHistory.class.getName(), opened.getComponent().getClassName());
            CATopperSessionHistory history = Robolectric.buildActivity(CATopperSessionHistory.class, opened).setup().get();
            ListView rows = history.findViewById(R.id.balanceList);
            // The history rows load asynchronously, so this waits up to 600 passes of 50 ms, about
            // 30 s, for the first row to appear.
            for (int i = 0; i < 600 && rows.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            TextView credit = rows.getChildAt(0).findViewById(R.id.credit);
            assertEquals("+30 credits", credit.getText().toString());
            assertTrue(WindowPicture.inkIn(history, credit, "senior-student-credits") > 0);
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** A senior student's way to the dashboard: the landing settings panel's senior-student row, once the backend says they are one. */
    private static CAStudentDashboard openDashboard() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // The same email is what latestAvailability matches the backend's rows against.
        Preferences.put(context, "USER_EMAIL", "ananya.rao@students.example");
        // a set-up learner's landing screen, whose start asks the backend whether the learner is a senior student
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
        Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With both setup flags stored, the launcher's first started intent is expected to open
        // the landing screen.
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle, the backend's senior-student answer must already be stored in
        // preferences.
        assertEquals("true", Preferences.get(context, "SETTING_SENIOR_STUDENT_VISIBLE", ""));
        // Drains every activity the landing screen started while opening, so that the next intent
        // read is the one started by the senior-student row.
        while (shadowOf(landing).getNextStartedActivity() != null) {
        }
        landing.findViewById(R.id.settingsIcon).performClick();
        assertEquals(View.VISIBLE, landing.findViewById(R.id.seniorStudentSetting).getVisibility());
        landing.findViewById(R.id.seniorStudentSetting).performClick();
        Intent opened = shadowOf(landing).getNextStartedActivity();
        assertEquals(CAStudentDashboard.class.getName(), opened.getComponent().getClassName());

        CAStudentDashboard dashboard = Robolectric.buildActivity(CAStudentDashboard.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    /** The student's latest availability once the backend holds at least count reports of it. */
    private static JSONObject latestAvailability(Backend backend, int count) throws InterruptedException {
        // Each pass recounts the rows for the test email in store order and keeps the last match.
        // With count 2 and rows [student, other, student], seen becomes 2 and the later student
        // row is returned. Passes repeat every 50 ms, up to 100 times.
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
        // fail always throws, so this return is never reached; it exists only because the method
        // must return a value.
        return null;
    }
}
