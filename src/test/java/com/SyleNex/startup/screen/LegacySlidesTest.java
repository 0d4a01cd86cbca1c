/*
 * Sets a Bengali default locale so the launcher opens the Bengali course picker, then follows the
 * second course into the startup slides. The choice must be stored as the Bengali-English course
 * id. The typed name must be stored as a capitalized first name. Tapping the first avatar must
 * store its key and open the landing screen, and each step also checks that its views draw ink.
 */
package com.SyleNex.startup.screen;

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

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.course.BengaliSelectionOptionStartup;
import com.SyleNex.settings.course.CAAvailableCourses;
import com.helloenglish.ielts.R;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** On a Bengali device the launcher's two-course picker leads to the slides, which keep the name and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class LegacySlidesTest {

    @After
    public void restoreLocale() {
        // Locale.setDefault changes the default for the whole JVM, so the Bengali locale set by
        // the test is reset here to keep later tests in the same process unaffected.
        Locale.setDefault(Locale.US);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickingABengaliCourseOpensTheSlidesWhichStoreTheName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Locale.setDefault(new Locale("bn", "IN"));
        // The launcher is built only for the first activity it starts under this locale, whose
        // intent then opens the picker.
        Intent picker = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        BengaliSelectionOptionStartup options = Robolectric.buildActivity(BengaliSelectionOptionStartup.class, picker).setup().get();

        ListView list = (ListView) options.findViewById(R.id.courses);
        assertTrue(WindowPicture.inkIn(options, list.getChildAt(1).findViewById(R.id.text_card_text), "bengali-choice") > 0);
        // Position 1 and id 1 select the second row, the same row checked for ink just above.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent slides = shadowOf(options).getNextStartedActivity();
        assertEquals(StartupScreen.class.getName(), slides.getComponent().getClassName());
        assertEquals(CAAvailableCourses.COURSE_ID_BENGALI_ENGLISH, Preferences.get(context, "COURSE_ID", -1));

        StartupScreen screen = Robolectric.buildActivity(StartupScreen.class, slides).setup().get();
        // Runs tasks the slides posted to the paused main looper before the name field is looked
        // up and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = (EditText) screen.findViewById(R.id.editName);
        assertTrue(WindowPicture.inkIn(screen, name, "startup-name") > 0);
        assertTrue(WindowPicture.inkIn(screen, screen.nextArrow, "startup-name") > 0);
        name.setText("my name is ravi");
        screen.nextArrow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored first name is expected to be just the capitalized name, without the leading
        // words of the typed sentence.
        assertEquals("Ravi", Preferences.get(context, "USER_FIRSTNAME", ""));

        // The avatar slide: a tapped avatar is kept and the landing screen opens.
        // the first drawing starts the slide's slide-in; it is drawn again once in place
        GridView avatars = (GridView) screen.findViewById(R.id.avtaarContainer);
        WindowPicture.inkIn(screen, avatars, "startup-avatar");
        // Advancing the main looper's clock by a second lets the slide-in finish, so the next
        // drawing sees the avatar in its final place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(WindowPicture.inkIn(screen, avatars.getChildAt(0), "startup-avatar") > 0);
        avatars.performItemClick(avatars.getChildAt(0), 0, 0);
        assertEquals("avatar_fyfd", Preferences.get(context, "FROM_AVATARS", ""));
        assertEquals(NewMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
