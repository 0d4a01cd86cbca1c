/*
 * Builds LauncherActivity with different stored flags and default locales and checks the first
 * screen it starts. Without HAVE_SELECTED_COURSE_INITIALLY the user picks a course, on a separate
 * picker under a Bengali default locale. With that flag but not HAVE_SEEN_NEW_STARTUP_SCREEN the
 * onboarding resumes; with both, the home screen opens and keeps the launch intent's extras.
 */
package com.SyleNex.japanese.english;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.initial.InitialSetupActivityDynamic;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.course.BengaliSelectionOptionStartup;
import com.SyleNex.settings.course.CACourseSelectionAtStartup;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens the first screen that fits the user. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the launcher's lifecycle through resume; the first activity it started is
     * returned.
     */
    private Intent launch(Intent intent) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * Sets the default locale to US after each test, whatever it was before, so the Bengali test
     * does not change later ones.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void aNewUserChoosesACourseFirst() {
        assertEquals(CACourseSelectionAtStartup.class.getName(), launch(new Intent(context, LauncherActivity.class)).getComponent().getClassName());
    }

    @Test
    public void aNewUserOnABengaliDeviceGetsTheBengaliPicker() {
        Locale.setDefault(new Locale("bn", "IN"));
        assertEquals(BengaliSelectionOptionStartup.class.getName(), launch(new Intent(context, LauncherActivity.class)).getComponent().getClassName());
    }

    @Test
    public void aUserWithACourseButUnfinishedOnboardingResumesIt() {
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
        assertEquals(InitialSetupActivityDynamic.class.getName(), launch(new Intent(context, LauncherActivity.class)).getComponent().getClassName());
    }

    @Test
    public void aSetUpUserLandsOnTheHomeScreenWithTheLinkItCameWith() {
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
        Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        // The Word extra on the launch intent must be carried into the home screen's intent.
        Intent next = launch(new Intent(context, LauncherActivity.class).putExtra("TaskType", "6").putExtra("Word", "apple"));
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("apple", next.getStringExtra("Word"));
    }
}
