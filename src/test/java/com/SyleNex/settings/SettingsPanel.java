package com.SyleNex.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A set-up learner's way into a settings screen: the app starts (LauncherActivity), the landing screen opens, the
 * settings button shows its panel and the row of the screen is tapped (a Settings/ row goes through its link).
 */
public final class SettingsPanel {
    private SettingsPanel() {
    }

    /** The intent that tapping the row of target (a class or a Settings/ link name of NewMainActivity.SETTINGS_ROWS) starts. */
    public static Intent open(Object target) {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
        Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        Intent landing = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), landing.getComponent().getClassName());
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, landing).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.settingsIcon).performClick();
        int row = 0;
        while (!NewMainActivity.SETTINGS_ROWS[row][1].equals(target)) {
            row++;
        }
        ((ViewGroup) main.findViewById(R.id.settingsRows)).getChildAt(row).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        if (NewDeeplinkUtility.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(Robolectric.buildActivity(NewDeeplinkUtility.class, opened).setup().get()).getNextStartedActivity();
        }
        return opened;
    }
}
