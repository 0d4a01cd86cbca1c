/*
 * Checks that tapping a row in the game type list stores the choice as KEY_SELECTED_GAME_TYPE and
 * changes which game lesson 1's translation task starts. Each check builds a fresh TaskLauncher,
 * so it reads the preference as it stands after the latest click.
 */
package com.SyleNex.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.practice.multiplayer.MultiPlayerInitiateActivity;
import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game type picked in the list becomes the default, which a lesson's game follows. */
@RunWith(RobolectricTestRunner.class)
public class CAChooseGameTypeTest {

    @Test
    public void theLessonGameFollowsThePickedType() throws Exception {
        // the course choice stores lesson 1's translation game words
        FirstStart.chooseCourse();
        CAChooseGameType activity = Robolectric.buildActivity(CAChooseGameType.class).setup().get();
        // the server turns lesson multiplayer on
        Preferences.put(activity, "IS_LESSON_MULTIPLAYER_ENABLED", true);
        // Row 1 stores "multi", and the lesson then launches the multiplayer game.
        shadowOf((ListView) activity.findViewById(R.id.localeList)).performItemClick(1);
        assertEquals("multi", Preferences.get(activity, "KEY_SELECTED_GAME_TYPE", ""));
        assertEquals(MultiPlayerInitiateActivity.class.getName(), translationGameOfLessonOne());

        // Row 0 switches the lesson back to SangriaGameNative.
        shadowOf((ListView) activity.findViewById(R.id.localeList)).performItemClick(0);
        assertEquals(SangriaGameNative.class.getName(), translationGameOfLessonOne());
    }

    private static String translationGameOfLessonOne() {
        // The extras ask for task 1 of type 1 in organization 0; the first activity the launcher
        // starts is the game it chose.
        Intent intent = new Intent().putExtra("TASK_TYPE", 1).putExtra("TASK_NUMBER", 1).putExtra("organization", 0);
        TaskLauncher launcher = Robolectric.buildActivity(TaskLauncher.class, intent).setup().get();
        return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
    }
}
