package com.SyleNex.user.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;

import java.time.Duration;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** US-01: on the report card the learner taps refresh on the world rank tab; the leaderboard (getTopRankers) is fetched, kept and listed on the world rank page. */
@RunWith(RobolectricTestRunner.class)
public class ReportCardTest {

    @Test
    public void theReportCardLoadsTheTopRankers() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        ActivityController<UserProfile> controller = Robolectric.buildActivity(UserProfile.class);
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "ranked@example.com");
            UserProfile profile = controller.setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The world rank tab's refresh.
            UserProfile.getNormalRankFragment(profile).refreshButton.performClick();
            for (int i = 0; i < 600 && Preferences.get(context, "topRankersDetails", "").isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertTrue(new JSONObject(Preferences.get(context, "topRankersDetails", "")).length() > 0);
            // Back on the report card, the world list's first place: the seed learner with the most coins.
            controller.pause().resume();
            LinearLayout firstRow = (LinearLayout) UserProfile.getNormalRankFragment(profile).cityRankLayout.getChildAt(0);
            TextView firstName = (TextView) ((LinearLayout) firstRow.getChildAt(0)).getChildAt(1);
            for (int i = 0; i < 600 && firstName.getText().length() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertTrue(firstName.getText().toString().toLowerCase().startsWith("asha"));
        } finally {
            // The screen's own threads (the friends' ranks, the rank refresh) write through the
            // app's static handles; they end here, not in the next test's app.
            controller.pause().stop().destroy();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join(10000);
                }
            }
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
