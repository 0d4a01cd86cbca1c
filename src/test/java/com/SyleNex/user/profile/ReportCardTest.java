package com.SyleNex.user.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.SettingsPanel;
import com.helloenglish.ielts.R;

import java.time.Duration;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The settings panel's "My report card"; on its world rank tab the learner taps refresh; the leaderboard
 * (getTopRankers) is fetched, kept and listed, and the learner's rank (getUserRankByEmail) is the learner's place in it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportCardTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theReportCardLoadsTheTopRankers() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "ranked@example.com");
        ActivityController<UserProfile> controller = Robolectric.buildActivity(UserProfile.class, SettingsPanel.open("ReportCard"));
        try {
            UserProfile profile = controller.setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The world rank tab on screen, and its refresh.
            profile.viewPager.setCurrentItem(2, false);
            shadowOf(Looper.getMainLooper()).idle();
            UserProfile.NormalRankFragment world = UserProfile.getNormalRankFragment(profile);
            LinearLayout firstRow = (LinearLayout) world.cityRankLayout.getChildAt(0);
            TextView firstName = (TextView) ((LinearLayout) firstRow.getChildAt(0)).getChildAt(1);
            assertEquals("", firstName.getText().toString());
            world.refreshButton.performClick();
            for (int i = 0; i < 600 && firstName.getText().length() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertTrue(new JSONObject(Preferences.get(context, "topRankersDetails", "")).length() > 0);
            // The refresh lists them at once: first place, the seed learner with the most coins.
            assertTrue(firstName.getText().toString().toLowerCase().startsWith("asha"));
            // The learner's rank is the learner's place in the list (no coins yet: last of four).
            int place = 0;
            for (int i = 0; i < 5; i++) {
                TextView name = (TextView) ((LinearLayout) ((LinearLayout) world.cityRankLayout.getChildAt(0)).getChildAt(i)).getChildAt(1);
                place = name.getText().toString().equalsIgnoreCase("ranked") ? i + 1 : place;
            }
            assertEquals(4, place);
            assertEquals(String.valueOf(place), world.lastRefreshLabel.getText().toString());
            // the learner scrolls down to it
            ((ScrollView) profile.findViewById(R.id.scrollView)).scrollTo(0, profile.viewPager.getTop());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(WindowPicture.inkIn(profile, world.lastRefreshLabel, "report-card-world") > 0);
            assertTrue(WindowPicture.inkIn(profile, firstName, "report-card-world") > 0);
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
