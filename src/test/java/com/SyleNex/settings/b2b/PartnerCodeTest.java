/*
 * Robolectric tests cover partner-code handling at first start and in the partnership screen. All
 * four tests share one class-wide Backend, whose URL goes through the "sylenex.server" property.
 * Two tests point the property at another server for a while and restore it in a finally block.
 * Each test seeds Preferences, drives the screens by clicks, and polls with real sleeps plus
 * main-looper idling for the next started activity or service, a preference or a stored row.
 * Results are read back from Robolectric shadows, Preferences and backend.store rows.
 */
package com.SyleNex.settings.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.download.content.CAB2BContentDownloader;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.settings.course.CACourseSelectionAtStartup;
import com.SyleNex.startup.screen.StartupScreenNameLast;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * An install carrying a wrong partner code lands on the code screen after the course
 * choice; the right code activates the partner course, whose slides take the learner's avatar,
 * reason and name and lead to the partner's page.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerCodeTest {

    /**
     * Static and shared by every test in the class, so rows in backend.store accumulate across
     * tests.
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

    /**
     * Polls every 50 ms for up to 5 s, idling the main looper each round, until the boolean
     * preference is true. On timeout it returns silently, so the caller must assert the preference
     * itself.
     */
    private static void waitFor(Context context, String key) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!Preferences.get(context, key, false) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Ink in the view once the slide animations a first drawing starts have run. */
    private static int settledInkIn(StartupScreenNameLast slides, View view, String name) throws Exception {
        // The first drawing's count is thrown away; it only serves to start the animations.
        WindowPicture.inkIn(slides, view, name);
        // Advances the main looper by 1 s of virtual time so the started animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return WindowPicture.inkIn(slides, view, name);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWrongCodeIsRefusedAndTheRightOneActivatesThePartnerCourse() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Marks the install as a partner install that carries a code the server refuses.
        Preferences.put(context, "UTM_B2B_DETAILS", "{\"utm_b2b_user\":true,\"utm_b2b_couponCode\":\"WRONG1\"}");
        // the slides' avatar A/B group, drawn at random when they first open: the gender grid (online)
        Preferences.put(context, "IS_USER_TAGGED_AVATAR_NEW", 1);
        // The launcher's next started activity is taken as the course-choice intent.
        Intent choice = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        CACourseSelectionAtStartup courses = Robolectric.buildActivity(CACourseSelectionAtStartup.class, choice).setup().get();
        ListView list = (ListView) courses.findViewById(R.id.courses);
        // Choosing the first course starts the partner-code check.
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent codeScreen = null;
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s. Each started intent is consumed, and only one for
        // B2BIntermediateScreen is kept. If none arrives, codeScreen stays null and the next line
        // fails with an exception.
        while (codeScreen == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(courses).getNextStartedActivity();
            if (next != null && B2BIntermediateScreen.class.getName().equals(next.getComponent().getClassName())) {
                codeScreen = next;
            }
        }
        // getIntExtra defaults to 0, so a missing extra fails the check. Here the refused code
        // must give -1; the failed-request test expects -2.
        assertEquals(-1, codeScreen.getIntExtra("status", 0));

        B2BIntermediateScreen screen = Robolectric.buildActivity(B2BIntermediateScreen.class, codeScreen).setup().get();
        // why the code was refused, the code box and Try again are drawn
        for (View drawn : new View[] {screen.findViewById(R.id.serverResponse), screen.findViewById(R.id.showCouponEditBox), screen.tryAgainButton}) {
            assertTrue(WindowPicture.inkIn(screen, drawn, "partner-code") > 0);
        }
        ((EditText) screen.findViewById(R.id.showCouponEditBox)).setText("PARTNER2024");
        // Try again sends the code just typed into the box.
        screen.tryAgainButton.performClick();
        // Waits for the activation to set IS_PREMIUM; the assertion below fails if 5 s pass first.
        waitFor(context, "IS_PREMIUM");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Preferences.get(context, "IS_PREMIUM", false));
        assertEquals("Sunrise Partners", new JSONObject(Preferences.get(context, "PREMIUM_USER_DATA", "{}")).getString("organizationName"));
        // Exactly one activation row is stored, so the earlier wrong code was not recorded as an
        // activation.
        assertEquals(1, backend.store.rows("couponActivations").size());
        Intent next = null;
        // Polls for up to 5 s for the activity that the code screen starts after activation.
        for (long until = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < until; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(StartupScreenNameLast.class.getName(), next.getComponent().getClassName());
        // the partner course's slides open on the avatar choice; the partner skips who-are-you
        StartupScreenNameLast slides = Robolectric.buildActivity(StartupScreenNameLast.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView avatars = (GridView) slides.findViewById(R.id.avtaarContainer);
        assertTrue(WindowPicture.inkIn(slides, avatars.getChildAt(0), "partner-slides") > 0);
        // The stored image name follows from the avatar group fixed earlier through
        // IS_USER_TAGGED_AVATAR_NEW.
        avatars.performItemClick(avatars.getChildAt(0), 0, 0);
        assertEquals("avatar_g_male", Preferences.get(context, "PROFILE_IMAGE", ""));

        // why English: a reason brings up the pulsing Next
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The reasons list is read after the 1 s of virtual time above has let the slide come in.
        ListView reasons = (ListView) slides.findViewById(R.id.list_learning_reasons);
        assertTrue(settledInkIn(slides, reasons.getChildAt(0), "partner-reasons") > 0);
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        View nextTile = slides.findViewById(R.id.nextButton);
        // The Next tile must be drawn after a reason is picked, once its animation has settled.
        assertTrue(settledInkIn(slides, nextTile, "partner-reason-chosen") > 0);
        nextTile.performClick();
        // Waits up to 5 s of real time, without idling the looper, for the backend to store the
        // chosen reason.
        for (long until = System.currentTimeMillis() + 5000; backend.store.rows("userResponses").isEmpty() && System.currentTimeMillis() < until; ) {
            Thread.sleep(50);
        }
        // The stored response ends with a semicolon, as the reasons are sent.
        assertEquals("For a better job;", backend.store.rows("userResponses").get(0).getString("response"));

        // the name, then the start slide (the placement test offered, as the course choice set it):
        // starting from lesson 1 opens the partner's page
        EditText name = (EditText) slides.findViewById(R.id.editName);
        assertTrue(settledInkIn(slides, name, "partner-name") > 0);
        name.setText("Asha");
        // Plain inkIn is used after typing, without first letting animations settle.
        assertTrue(WindowPicture.inkIn(slides, nextTile, "partner-name-typed") > 0);
        nextTile.performClick();
        // Pressing Next stores the typed first name before the start slide shows.
        assertEquals("Asha", Preferences.get(context, "USER_FIRSTNAME", ""));
        Button start = (Button) slides.findViewById(R.id.buttonTestoutBeginner);
        assertTrue(settledInkIn(slides, start, "partner-ready") > 0);
        start.performClick();
        // Pressing start must open the partnership screen next.
        assertEquals(B2BPartnerships.class.getName(), shadowOf(slides).getNextStartedActivity().getComponent().getClassName());
    }

    /** A code check whose request fails takes the loader away and opens the code screen with the connection message. */
    @Test
    public void aFailedCodeCheckHidesTheLoaderAndOpensTheCodeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This time the stored code is the one that passes the check, so only the failed request
        // can send the flow to the code screen.
        Preferences.put(context, "UTM_B2B_DETAILS", "{\"utm_b2b_user\":true,\"utm_b2b_couponCode\":\"PARTNER2024\"}");
        Intent choice = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        CACourseSelectionAtStartup courses = Robolectric.buildActivity(CACourseSelectionAtStartup.class, choice).setup().get();
        ListView list = (ListView) courses.findViewById(R.id.courses);
        // a server that is gone: the code check's request fails
        Backend gone = Backend.start();
        gone.stop();
        System.setProperty("sylenex.server", gone.url());
        Intent codeScreen = null;
        // The finally block points the property back at the shared backend even when the click or
        // the polling throws.
        try {
            list.performItemClick(list.getChildAt(0), 0, 0);
            for (long until = System.currentTimeMillis() + 5000; codeScreen == null && System.currentTimeMillis() < until; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(courses).getNextStartedActivity();
                // Started intents without a component are skipped before the class name is read.
                if (next != null && next.getComponent() != null && B2BIntermediateScreen.class.getName().equals(next.getComponent().getClassName())) {
                    codeScreen = next;
                }
            }
        } finally {
            System.setProperty("sylenex.server", backend.url());
        }
        // The status must be -2 here, unlike the -1 given for a refused code.
        assertEquals(-2, codeScreen.getIntExtra("status", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The loader must be gone after the failure, not just after a reply.
        assertEquals(View.GONE, courses.findViewById(R.id.indicatorView).getVisibility());
    }

    /** The code entered in the settings' partnership screen: a plain partner's course comes through the partner downloader. */
    @Test
    public void aPlainPartnersCodeStartsThePartnerDownloader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a backend of its own, so the other case's activation count stays its own
        Backend own = Backend.start();
        System.setProperty("sylenex.server", own.url());
        try {
            // The helper runs entirely against this backend; the property is restored and the
            // server stopped even if it throws.
            activatePlainPartnersCode(app);
        } finally {
            System.setProperty("sylenex.server", backend.url());
            own.stop();
        }
    }

    private static void activatePlainPartnersCode(Application app) throws Exception {
        // Runs before the partnership screen is built.
        FirstStart.chooseCourse();
        B2BPartnerships partnership = Robolectric.buildActivity(B2BPartnerships.class).setup().get();
        ((EditText) partnership.findViewById(R.id.couponEditBox)).setText("PARTNER2024");
        // Clears services started earlier, so only those started by the submit click are
        // inspected.
        shadowOf(app).clearStartedServices();
        partnership.findViewById(R.id.submitCoupon).performClick();
        Intent downloader = null;
        // Each round drains every started service and keeps one whose class name ends in
        // "B2BContentDownloader". The assertion below then requires the exact class
        // CAB2BContentDownloader.
        for (long until = System.currentTimeMillis() + 5000; downloader == null && System.currentTimeMillis() < until; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
                if (started.getComponent() != null && started.getComponent().getClassName().endsWith("B2BContentDownloader")) {
                    downloader = started;
                }
            }
        }
        assertTrue(Preferences.get(app, "IS_PREMIUM", false));
        assertEquals(CAB2BContentDownloader.class.getName(), downloader.getComponent().getClassName());
    }

    /** A wrong code entered there is refused, and the submit button is back for the next code. */
    @Test
    public void aWrongCodeInThePartnershipScreenCanBeFollowedByAnother() throws Exception {
        FirstStart.chooseCourse();
        B2BPartnerships partnership = Robolectric.buildActivity(B2BPartnerships.class).setup().get();
        ((EditText) partnership.findViewById(R.id.couponEditBox)).setText("WRONG1");
        View submit = partnership.findViewById(R.id.submitCoupon);
        submit.performClick();
        // Polls for up to 5 s until the status text shows the refusal message.
        for (long until = System.currentTimeMillis() + 5000; !"This code is not valid.".equals(partnership.validatingText.getText().toString()) && System.currentTimeMillis() < until; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("This code is not valid.", partnership.validatingText.getText().toString());
        // Advances the main looper by 6 s of virtual time. The button and the box are only checked
        // after this delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, submit.getVisibility());
        assertTrue(partnership.findViewById(R.id.couponEditBox).isEnabled());
    }
}
