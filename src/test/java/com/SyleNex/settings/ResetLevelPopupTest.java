package com.SyleNex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SE-02: from the lesson list, a learner on day 60 resets to an earlier block start and today's homework starts over. */
@RunWith(RobolectricTestRunner.class)
public class ResetLevelPopupTest {

    @Test
    public void resettingToAnEarlierLevelStoresItAndClearsTodaysHomework() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetLevelPopup.class)
                .putExtra("calledFrom", "lessonList").putExtra("currentDay", 60);
        ResetLevelPopup popup = Robolectric.buildActivity(ResetLevelPopup.class, intent).setup().get();
        Preferences.put(popup, "DAILY_HOMEWORK", "{\"task\":1}");

        Spinner levels = (Spinner) popup.findViewById(R.id.levels_spinner);
        assertEquals(3, levels.getCount()); // 1, 26 and 51
        levels.getOnItemSelectedListener().onItemSelected(levels, null, 1, 1);
        popup.findViewById(R.id.saveTV).performClick();

        assertEquals(26, Preferences.get(popup, "USER_CURRENTDAY", 0));
        assertEquals(26, Preferences.get(popup, "RESET_LEVEL_VALUE", 0));
        assertEquals("{}", Preferences.get(popup, "DAILY_HOMEWORK", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertTrue(popup.isFinishing());
    }
}
