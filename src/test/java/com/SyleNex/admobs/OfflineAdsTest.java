package com.SyleNex.admobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/**
 * The day's offline ads are fetched; the one on offer is chosen and its ad screen opens. The landing
 * screen's start fetches the day's native ad sets from the app's ad server and keeps the lesson sets.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineAdsTest {

    /**
     * A new server per test, started in startBackend and stopped in stopBackend.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // JVM-wide, so the app's fetch code reads this address for the whole test.
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void theOfflineAdOnOfferOpensItsAdScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent fetch = new Intent();
        // The flag is passed as the string "true", not a boolean extra.
        fetch.putExtra("forceStart", "true");
        FetchOfflineAdsFromServer.enqueueWork(context, fetch);
        // Runs the main-looper work the fetch queued before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Compares today's date, formatted as day-month-year with US digits, with the date the
        // fetch saved.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()),
                Preferences.get(context, "OFFLINE_AD_LAST_FETCHED_DATE", ""));

        // A bare Activity is enough to host CAAdUtility; no app screen is needed.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CAAdUtility ads = new CAAdUtility(screen, "lesson", "Lesson", "");
        // The stored ids are comma-separated; the regex "[,]" matches a single comma, so "a,b"
        // splits into two ids.
        String chosen = ads.selectOfflineAd(Preferences.get(context, "OFFLINE_AD_IDS", "").split("[,]")).getString("id");
        assertEquals("201", chosen);
        ads.launchOfflineAds(chosen);
        // Moves the clock one second so a delayed launch runs; the started intent is read from the
        // application's shadow, not the bare activity's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OffLineAds.class.getName(), started.getComponent().getClassName());
        OffLineAds ad = Robolectric.buildActivity(OffLineAds.class, started).setup().get();
        // Needs NATIVE graphics so WindowPicture has real pixels to find ink in.
        assertTrue(WindowPicture.inkIn(ad, ad.findViewById(R.id.offlineAdText), "offline-ad") > 0);
    }

    @Test
    public void theLandingStartKeepsTheDaysLessonAdSets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // First-run flags are marked done and an email is set; the backend later records the email
        // with the ad fetch.
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
        Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        Preferences.put(context, "USER_EMAIL", "learner@mail.example");
        Intent landing = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        Robolectric.buildActivity(NewMainActivity.class, landing).setup();
        // Polls up to 200 times with 50 ms sleeps, about 10 s, until the lesson ad set ids are
        // saved.
        for (int i = 0; i < 200 && Preferences.get(context, "LESSONS_NATIVE_ADS_ADSET_IDS", "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("1", Preferences.get(context, "LESSONS_NATIVE_ADS_ADSET_IDS", ""));
        // The fetch also wrote the set's details to a file named "adSetsFile1"; its first ad must
        // be "101".
        JSONObject set = new JSONObject(CAUtility.readFileForName(context, "adSetsFile1"));
        assertEquals("101", set.getJSONArray("adDetails").getJSONObject(0).getString("adId"));
        assertEquals("learner@mail.example", backend.store.rows("adFetches").get(0).getString("email"));
    }
}
