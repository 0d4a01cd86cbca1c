package com.SyleNex.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SE-03: the game type picked in the list becomes the default. */
@RunWith(RobolectricTestRunner.class)
public class CAChooseGameTypeTest {

    @Test
    public void pickingMultiplayerMakesItTheDefault() {
        CAChooseGameType activity = Robolectric.buildActivity(CAChooseGameType.class).setup().get();
        shadowOf((ListView) activity.findViewById(R.id.localeList)).performItemClick(1);
        assertEquals("multi", Preferences.get(activity, "KEY_SELECTED_GAME_TYPE", ""));
    }
}
