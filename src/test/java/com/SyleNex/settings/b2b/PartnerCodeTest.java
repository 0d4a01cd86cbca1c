package com.SyleNex.settings.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.settings.course.CACourseSelectionAtStartup;
import com.SyleNex.startup.screen.StartupScreenNameLast;
import com.helloenglish.ielts.R;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * ST-07: an install carrying a wrong partner code lands on the code screen after the course
 * choice; the right code activates the partner course.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerCodeTest {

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

    private static void waitFor(Context context, String key) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!Preferences.get(context, key, false) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWrongCodeIsRefusedAndTheRightOneActivatesThePartnerCourse() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "UTM_B2B_DETAILS", "{\"utm_b2b_user\":true,\"utm_b2b_couponCode\":\"WRONG1\"}");
        Intent choice = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        CACourseSelectionAtStartup courses = Robolectric.buildActivity(CACourseSelectionAtStartup.class, choice).setup().get();
        ListView list = (ListView) courses.findViewById(R.id.courses);
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent codeScreen = null;
        long end = System.currentTimeMillis() + 5000;
        while (codeScreen == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(courses).getNextStartedActivity();
            if (next != null && B2BIntermediateScreen.class.getName().equals(next.getComponent().getClassName())) {
                codeScreen = next;
            }
        }
        assertEquals(-1, codeScreen.getIntExtra("status", 0));

        B2BIntermediateScreen screen = Robolectric.buildActivity(B2BIntermediateScreen.class, codeScreen).setup().get();
        ((EditText) screen.findViewById(R.id.showCouponEditBox)).setText("PARTNER2024");
        screen.tryAgainButton.performClick();
        waitFor(context, "IS_PREMIUM");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Preferences.get(context, "IS_PREMIUM", false));
        assertEquals("Sunrise Partners", new JSONObject(Preferences.get(context, "PREMIUM_USER_DATA", "{}")).getString("organizationName"));
        assertEquals(1, backend.store.rows("couponActivations").size());
        Intent next = null;
        for (long until = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < until; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(StartupScreenNameLast.class.getName(), next.getComponent().getClassName());
        // the partner course's slides open on the avatar choice
        StartupScreenNameLast slides = Robolectric.buildActivity(StartupScreenNameLast.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView avatars = (GridView) slides.findViewById(R.id.avtaarContainer);
        assertTrue(WindowPicture.inkIn(slides, avatars.getChildAt(0), "partner-slides") > 0);
    }
}
