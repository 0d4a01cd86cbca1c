package com.SyleNex.user.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** US-01: on the report card the learner taps refresh on the world rank tab; the leaderboard (getTopRankers) is fetched and kept for the rank pages. */
@RunWith(RobolectricTestRunner.class)
public class ReportCardTest {

    @Test
    public void theReportCardLoadsTheTopRankers() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "ranked@example.com");
            UserProfile profile = Robolectric.buildActivity(UserProfile.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The world rank tab's refresh.
            UserProfile.getNormalRankFragment(profile).refreshButton.performClick();
            for (int i = 0; i < 100 && Preferences.get(context, "topRankersDetails", "").isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertTrue(new JSONObject(Preferences.get(context, "topRankersDetails", "")).length() > 0);
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
