/*
 * Drives the font download from a deep link: the link opens the font screen, its download button
 * fetches the Punjabi course's font, and the screen then restarts the app at the launcher with the
 * font override on. One Backend serves the whole class. It is started before all tests and stopped
 * after them, and the sylenex.server property points at it meanwhile.
 */
package com.SyleNex.download.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.japanese.english.DeepLinkingUtility;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.settings.course.CAAvailableCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings link opens the font screen; the course's font is downloaded, unpacked and used. */
@RunWith(RobolectricTestRunner.class)
public class FontDownloadTest {

    /**
     * This is static because the class-level JUnit hooks that start and stop it are static.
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

    @Test
    public void theCourseFontIsDownloadedAndTheAppRestartsWithIt() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The course and language are stored before Defaults.initInstance runs, so the defaults
        // are built for Punjabi.
        Preferences.put(context, "COURSE_ID", CAAvailableCourses.COURSE_ID_PUNJABI_ENGLISH);
        Preferences.put(context, "FROM_LANGUAGE", CAAvailableCourses.LANGUAGE_PUNJABI);
        Defaults.initInstance(context);
        CADownloadService downloads = Robolectric.setupService(CADownloadService.class);
        // Robolectric does not start services on bind by itself. Registering this service's binder
        // makes a bindService call for CADownloadService connect to the instance set up above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, CADownloadService.class), downloads.onBind(new Intent()));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/app/Settings/FontDownload"));
        // The deep-link activity starts another activity for the link, and that intent is used to
        // build the font screen.
        Intent open = shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
        FontDownload screen = Robolectric.buildActivity(FontDownload.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.download_button).performClick();
        Intent next = null;
        // This waits up to 20 seconds of wall time, polling every 50 ms and draining the main
        // looper, until the screen starts an activity. On a timeout next stays null and the
        // assertNotNull below fails.
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }

        assertNotNull(next);
        // The restart through the launcher, the override flag and a loadable typeface together
        // show that the downloaded font is in use.
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Preferences.get(context, "OVERRIDE_FONT", false));
        assertNotNull(Defaults.getSpecialLanguageTypeface(context));
    }
}
