/*
 * Covers both ways into ResetLevelPopup. From the settings panel, ResetMyCurrentLevel shows level
 * 1, and its edit control starts the popup with that level as currentLevel. The popup's controls
 * must be drawn, the completed-lessons box toggles its preference at once, and Save keeps the
 * level. From the lesson list at day 60, picking the second spinner entry moves the learner back
 * to day 26. Both paths must leave DAILY_HOMEWORK as "{}" and finish the popup.
 */
package com.SyleNex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A learner resets the level homework follows, from the settings panel or the lesson list; today's homework starts over. */
@RunWith(RobolectricTestRunner.class)
public class ResetLevelPopupTest {

    /**
     * The settings panel's "Reset my level" shows the level with its edit control; the popup it opens offers the
     * level, the completed-lessons box and Save, each drawn.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fromTheSettingsPanelTheLevelIsEditedInThePopup() throws Exception {
        Intent open = SettingsPanel.open(ResetMyCurrentLevel.class);
        ResetMyCurrentLevel screen = Robolectric.buildActivity(ResetMyCurrentLevel.class, open).setup().get();
        // Homework is seeded after the screen is built; the check that it becomes "{}" shows that
        // Save in the popup cleared it.
        Preferences.put(screen, "DAILY_HOMEWORK", "{\"task\":1}");
        assertEquals("1", ((EditText) screen.findViewById(R.id.levelValtext)).getText().toString());
        assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.levelValtext), "reset-my-level") > 0);
        assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.editTV), "reset-my-level") > 0);

        screen.findViewById(R.id.editTV).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        // The default of -1 makes the assertion fail if the currentLevel extra is missing.
        assertEquals(1, edit.getIntExtra("currentLevel", -1));
        ResetLevelPopup popup = Robolectric.buildActivity(ResetLevelPopup.class, edit).setup().get();
        assertTrue(WindowPicture.inkIn(popup, popup.findViewById(R.id.headingTV), "reset-level-popup") > 0);
        assertTrue(WindowPicture.inkIn(popup, popup.findViewById(R.id.chkBoxRL), "reset-level-popup") > 0);
        assertTrue(WindowPicture.inkIn(popup, popup.findViewById(R.id.saveTV), "reset-level-popup") > 0);
        assertFalse(Preferences.get(popup, "ALLOW_COMPLETED_LESSON_HOMEWORK", false));
        // Tapping the box stores ALLOW_COMPLETED_LESSON_HOMEWORK right away, before Save is
        // pressed.
        popup.findViewById(R.id.chkBoxRL).performClick();
        assertTrue(Preferences.get(popup, "ALLOW_COMPLETED_LESSON_HOMEWORK", false));
        popup.findViewById(R.id.saveTV).performClick();

        // No other level was picked, so Save records the shown level, 1.
        assertEquals(1, Preferences.get(popup, "RESET_LEVEL_VALUE", 0));
        assertEquals("{}", Preferences.get(popup, "DAILY_HOMEWORK", ""));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void resettingToAnEarlierLevelStoresItAndClearsTodaysHomework() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetLevelPopup.class)
                .putExtra("calledFrom", "lessonList").putExtra("currentDay", 60);
        ResetLevelPopup popup = Robolectric.buildActivity(ResetLevelPopup.class, intent).setup().get();
        Preferences.put(popup, "DAILY_HOMEWORK", "{\"task\":1}");

        Spinner levels = (Spinner) popup.findViewById(R.id.levels_spinner);
        // For day 60 the spinner offers three starting levels, all at or below that day.
        assertEquals(3, levels.getCount()); // 1, 26 and 51
        // Calling the listener directly selects position 1, which is level 26, without opening the
        // dropdown.
        levels.getOnItemSelectedListener().onItemSelected(levels, null, 1, 1);
        popup.findViewById(R.id.saveTV).performClick();

        // Saving moves the current day back from 60 to 26 and records 26 as the reset value.
        assertEquals(26, Preferences.get(popup, "USER_CURRENTDAY", 0));
        assertEquals(26, Preferences.get(popup, "RESET_LEVEL_VALUE", 0));
        assertEquals("{}", Preferences.get(popup, "DAILY_HOMEWORK", ""));
        // The popup hands RESULT_OK back to the activity that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertTrue(popup.isFinishing());
    }
}
