package com.SyleNex.startup.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.settings.course.BengaliSelectionOptionStartup;
import com.SyleNex.settings.course.CAAvailableCourses;
import com.helloenglish.ielts.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ST-05: on a Bengali device the launcher's two-course picker leads to the slides, which keep the name. */
@RunWith(RobolectricTestRunner.class)
public class LegacySlidesTest {

    @After
    public void restoreLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void pickingABengaliCourseOpensTheSlidesWhichStoreTheName() {
        Context context = RuntimeEnvironment.getApplication();
        Locale.setDefault(new Locale("bn", "IN"));
        Intent picker = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        BengaliSelectionOptionStartup options = Robolectric.buildActivity(BengaliSelectionOptionStartup.class, picker).setup().get();

        ListView list = (ListView) options.findViewById(R.id.courses);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent slides = shadowOf(options).getNextStartedActivity();
        assertEquals(StartupScreen.class.getName(), slides.getComponent().getClassName());
        assertEquals(CAAvailableCourses.COURSE_ID_BENGALI_ENGLISH, Preferences.get(context, "COURSE_ID", -1));

        StartupScreen screen = Robolectric.buildActivity(StartupScreen.class, slides).setup().get();
        ((EditText) screen.findViewById(R.id.editName)).setText("my name is ravi");
        screen.nextArrow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ravi", Preferences.get(context, "USER_FIRSTNAME", ""));
    }
}
