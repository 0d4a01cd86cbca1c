package com.SyleNex.teachers.teacherchathead;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.HelloEnglishWebinars;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.premium.CAPremiumActivity;
import com.SyleNex.premium.CAPremiumDetailsActivity;
import com.SyleNex.premium.ClassCreditsTest;
import com.SyleNex.premium.utility.P2UtilityFragment;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.goldMode.CAGoldFeatureList;
import com.SyleNex.goldMode.CALiveClassHistory;
import com.SyleNex.settings.CommonWebViewActivity;
import com.helloenglish.ielts.R;

import backend.Backend;

import com.SyleNex.premium.utility.webinars.UpcomingWebinarsFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A webinar of the live events is offered on the webinars list (the premium tab's "more plans"); its details are
 * booked with credits at the time offered, answer its join link, and it shows as booked and among the Gold feature list's
 * coming classes on that day; its previous classes (the live-class history) list only the classes held, with their
 * recording and material, or say that none has been held.
 */
@RunWith(RobolectricTestRunner.class)
public class WebinarBookingTest {

    /** As on a device, the public folders (Documents) are under the external storage the app's FileProvider serves. */
    @Before
    public void publicFoldersOnTheExternalStorage() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** The history draws the held class's row, its recording and material, as the learner sees it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBookedWebinarGivesItsLinkAndShowsInTheHistory() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // the learner bought a pack of credits, and took a class yesterday
            backend.store.insert("creditBalance", new JSONObject().put("email", UserEarning.getUserId(context)).put("amount", 20));
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            backend.store.insert("classBookings", new JSONObject().put("email", UserEarning.getUserId(context)).put("type", "WEBINAR")
                    .put("sessionId", "webinar-1").put("startTime", gmt.format(new Date(System.currentTimeMillis() - 86400000L))).put("status", "Booked")
                    .put("data", new JSONObject().put("subtitle", "Small talk").put("teacherName", "Ravi Kumar").put("image", "")));

            // a Gold learner (the Gold plan holds Pro; its purchase is GoldPlanTest's) starts the app; the landing's start fetches
            // the live events, one of them a webinar
            Preferences.put(context, "IS_PRO_USER", true);
            Preferences.put(context, "IS_GOLD_USER", true);
            FirstStart.chooseCourse();
            NewMainActivity landing = FirstStart.landing();
            shadowOf(Looper.getMainLooper()).idle();
            // the premium tab's "more plans" opens what the learner's plan gives, its webinars among them
            landing.findViewById(R.id.tab_premium).performClick();
            View morePlans = landing.findViewById(R.id.morePlans);
            for (int i = 0; i < 600 && !morePlans.hasOnClickListeners(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            morePlans.requestRectangleOnScreen(new Rect(0, 0, morePlans.getWidth(), morePlans.getHeight()), true);
            assertTrue(WindowPicture.inkIn(landing, morePlans, "premium-tab-more-plans") > 0);
            shadowOf(landing).clearNextStartedActivities();
            morePlans.performClick();
            CAPremiumActivity host = open(CAPremiumActivity.class, shadowOf(landing).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            UpcomingWebinarsFragment upcoming = ((P2UtilityFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).webinarsFragment;
            assertEquals(1, upcoming.adapter.getItemCount());
            RecyclerView rows = upcoming.getView().findViewById(R.id.feedback_list);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(WindowPicture.inkIn(host, rows.getChildAt(0), "webinars-list") > 0);
            rows.getChildAt(0).performClick();

            // its details, before it is booked
            Intent details = shadowOf(host).getNextStartedActivity();
            WebinarDetailsActivity booking = Robolectric.buildActivity(WebinarDetailsActivity.class, details).setup().get();
            TextView duration = booking.findViewById(R.id.duration);
            TextView price = booking.findViewById(R.id.price);
            assertEquals("45 minutes", duration.getText().toString());
            assertEquals("10 credits ($ 0.20)", price.getText().toString());
            assertTrue(WindowPicture.inkIn(booking, duration, "webinar-details") > 0);
            assertTrue(WindowPicture.inkIn(booking, price, "webinar-details") > 0);
            assertTrue(WindowPicture.inkIn(booking, booking.findViewById(R.id.confirm_button_text), "webinar-details") > 0);
            booking.findViewById(R.id.confirmButton).performClick();
            for (int i = 0; i < 600 && !booking.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Activity.RESULT_OK, shadowOf(booking).getResultCode());
            assertTrue(shadowOf(booking).getResultIntent().getStringExtra("url").startsWith("https://live.example/webinar/2"));

            // it is now listed as booked
            shadowOf(host).receiveResult(details, Activity.RESULT_OK, shadowOf(booking).getResultIntent());
            assertEquals(1, upcoming.adapter.getItemCount());
            assertEquals("Webinar: Job interviews", upcoming.webinars.get(0).webinarTitle);
            assertEquals("Meera Iyer", upcoming.webinars.get(0).teacherName);
            assertNotNull(HelloEnglishWebinars.getSession(2));
            // booked at the time the list offered
            long offered = details.getLongExtra("startTime", 0);
            assertEquals(offered, CAUtility.getLocalTimeFromGMT(backend.store.find("classBookings", "sessionId", "webinar-2").getString("startTime")));

            // the live-class history: the premium tab's Gold card, its details, the Gold feature list's previous classes
            View viewDetails = ClassCreditsTest.planCard(landing, 1).findViewById(R.id.viewDetails);
            viewDetails.requestRectangleOnScreen(new Rect(0, 0, viewDetails.getWidth(), viewDetails.getHeight()), true);
            assertTrue(WindowPicture.inkIn(landing, viewDetails, "premium-tab-gold") > 0);
            shadowOf(landing).clearNextStartedActivities();
            viewDetails.performClick();
            CAPremiumDetailsActivity goldDetails = open(CAPremiumDetailsActivity.class, shadowOf(landing).getNextStartedActivity());
            CAGoldFeatureList features = open(CAGoldFeatureList.class, shadowOf(goldDetails).getNextStartedActivity());
            // the Gold feature list's coming classes hold the webinar on the day offered
            for (int i = 0; i < 600 && features.liveClassContainer.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Collections.singleton(CAUtility.getDate(offered)), features.classTree.get(features.getString(R.string.this_week)).keySet());
            View previousClasses = features.findViewById(R.id.previousClasses);
            assertTrue(WindowPicture.inkIn(features, previousClasses, "gold-feature-list") > 0);
            previousClasses.performClick();
            CALiveClassHistory history = open(CALiveClassHistory.class, shadowOf(features).getNextStartedActivity());
            RecyclerView list = history.findViewById(R.id.historyList);
            for (int i = 0; i < 600 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // yesterday's class only: the webinar is still to come
            assertEquals(1, list.getAdapter().getItemCount());
            TextView name = list.getChildAt(0).findViewById(R.id.name);
            assertEquals("Ravi Kumar", name.getText().toString());
            assertTrue(WindowPicture.inkIn(history, name, "live-class-history") > 0);
            // it carries its recording and its material, both drawn in its row
            View play = list.getChildAt(0).findViewById(R.id.playButton);
            View material = list.getChildAt(0).findViewById(R.id.downloadFile);
            assertTrue(WindowPicture.inkIn(history, play, "live-class-history") > 0);
            assertTrue(WindowPicture.inkIn(history, material, "live-class-history") > 0);
            play.performClick();
            Intent recording = shadowOf(history).getNextStartedActivity();
            assertEquals(CommonWebViewActivity.class.getName(), recording.getComponent().getClassName());
            assertEquals("https://live.example/recordings/webinar-1", recording.getStringExtra("url"));
            // the learner allows the storage asked for; the material comes from the stand-in and opens
            shadowOf(history).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            material.performClick();
            Intent opened = null;
            for (int i = 0; i < 600 && (opened = shadowOf(history).getNextStartedActivity()) == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("application/pdf", opened.getType());
            // a viewer app reads it through the uri it is handed
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/data/class-materials/class-notes.pdf")), context.getContentResolver().openInputStream(opened.getData()).readAllBytes());

            // with no class held yet, the history says so
            backend.store.remove("classBookings", backend.store.find("classBookings", "sessionId", "webinar-1"));
            previousClasses.performClick();
            CALiveClassHistory none = open(CALiveClassHistory.class, shadowOf(features).getNextStartedActivity());
            TextView empty = none.findViewById(R.id.noPreviousClasses);
            for (int i = 0; i < 600 && empty.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("No class has been held yet.", empty.getText().toString());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** A material already on the device opens at once, and the viewer reads it through the uri it is handed. */
    @Test
    public void aMaterialAlreadyDownloadedOpensForAViewer() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Hello English Gold");
            dir.mkdirs();
            Files.write(new File(dir, "Ravi Kumar_2024-05-01_7.pdf").toPath(), "class notes".getBytes());
            CALiveClassHistory history = Robolectric.buildActivity(CALiveClassHistory.class).setup().get();

            history.downloadAndOpenDocument("https://live.example/materials/notes.pdf", "7", "2024-05-01", "Ravi Kumar");

            Intent opened = shadowOf(history).getNextStartedActivity();
            assertEquals("application/pdf", opened.getType());
            assertArrayEquals("class notes".getBytes(), history.getContentResolver().openInputStream(opened.getData()).readAllBytes());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** The screen an intent the app started opens. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
