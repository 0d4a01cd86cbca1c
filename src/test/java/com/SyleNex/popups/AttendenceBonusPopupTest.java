/*
 * Drives the daily attendance bonus against a local backend started and stopped around each test.
 * In the first test the launcher hands off to the landing screen, which stores the bonus table in
 * preferences and opens the popup; claiming day one records an award on the backend and starts the
 * streak. The second test seeds a streak already claimed today at the seventh day and checks that
 * the popup refuses another claim. The first test runs in native graphics mode so its views are
 * really drawn for the WindowPicture ink checks.
 */
package com.SyleNex.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.landingpage.NewMainActivity;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The daily attendance bonus; its tickets fly to the counter. */
@RunWith(RobolectricTestRunner.class)
public class AttendenceBonusPopupTest {
    /**
     * Set in startBackend and read by the first test to inspect the awards the claim recorded.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void claimingTheFirstDayAwardsItsTicketsAndStartsTheStreak() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        // a set-up learner's first landing of the day fetches the bonus table and shows the popup
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
        // With course selection and the startup screen both marked done, the launcher forwards a
        // set-up learner to the landing screen built next.
        Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The landing screen is built from the exact intent the launcher started, so it gets
        // whatever extras the launcher set.
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Shows the fetched table reached preferences: its d1 entry holds 25 coins, while day
        // one's card shows +2 and the award recorded below is 2 tickets.
        assertEquals(25, new JSONObject(Preferences.get(context, "ATTENDENCE_POINTS_INFO", "{}")).getJSONObject("d1").getInt("coins"));
        Intent shown = shadowOf(landing).getNextStartedActivity();
        assertEquals(AttendenceBonusPopup.class.getName(), shown.getComponent().getClassName());

        AttendenceBonusPopup popup = Robolectric.buildActivity(AttendenceBonusPopup.class, shown).setup().get();
        // the claim bar, the close box, the subheading and each day's card read before the claim
        assertEquals("+2", popup.pointsTextDay1.getText().toString());
        for (View drawn : new View[] {popup.claimButtonText, popup.closeButton, popup.subheading, popup.pointsTextDay1, popup.pointsTextDay7}) {
            assertTrue(WindowPicture.inkIn(popup, drawn, "attendance-bonus") > 0);
        }
        popup.claimButton.performClick();
        // The streak record keeps its date as dd-MM-yyyy; the fixed US locale keeps the digits in
        // the same form the poll searches for.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        // Waits up to 600 rounds of 50 ms (about 30 s) for the claim's round trip to write today's
        // date into the streak record.
        for (int i = 0; i < 600 && !Preferences.get(context, "ATTENDENCE_STREEK_INFO", "{}").contains(today); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the won tickets fly to the counter, which shows first with the balance they are added to
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, popup.topCoinLayout.getVisibility());
        // the counter shows the ticket beside the count
        assertEquals(popup.topCoinLayout, popup.topImage.getParent());
        // Left below right means the image was laid out with a width, and its right edge before
        // the count's left edge puts the ticket to the left of the count.
        assertTrue(popup.topImage.isShown() && popup.topImage.getLeft() < popup.topImage.getRight() && popup.topImage.getRight() < popup.coinsWonText.getLeft());

        List<JSONObject> awards = backend.store.rows("awards");
        assertEquals(1, awards.size());
        assertEquals("learner@example.com", awards.get(0).getString("email"));
        assertEquals(2, awards.get(0).getInt("tickets"));
        // The streak's day is counted from zero: the first claim stores 0, so the 6 seeded in the
        // next test is the seventh card.
        assertEquals(0, new JSONObject(Preferences.get(context, "ATTENDENCE_STREEK_INFO", "{}")).getInt("day"));
    }

    @Test
    public void reopeningAfterClaimingTheSeventhDayKeepsTheStreakAndWaitsForTomorrow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        // Today's date with day 6 means the seventh day is already claimed today.
        String streak = new JSONObject().put("date", today).put("day", 6).toString();
        Preferences.put(context, "ATTENDENCE_STREEK_INFO", streak);

        ActivityController<AttendenceBonusPopup> controller = Robolectric.buildActivity(AttendenceBonusPopup.class).setup();
        try {
            AttendenceBonusPopup popup = controller.get();
            // Waits up to 100 rounds of 50 ms for the popup to read the streak and disable its
            // claim button; the loop ends early once the button is disabled.
            for (int i = 0; i < 100 && popup.claimButton.isEnabled(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the seventh card stays claimed with the countdown on it; no second claim today
            assertEquals(streak, Preferences.get(context, "ATTENDENCE_STREEK_INFO", "{}"));
            assertEquals(View.VISIBLE, popup.claimedCard7.getVisibility());
            assertFalse(popup.claimButton.isEnabled());
        } finally {
            // Runs in finally so a failed assertion still tears the activity down.
            controller.destroy();
        }
    }
}
