package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.helloenglish.ielts.R;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LP-03: the special activities screen, opened from the landing screen's toolbar. */
@RunWith(RobolectricTestRunner.class)
public class SpecialActivityScreenTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    public void theTabsFirstPageIsShownAsTiles() throws Exception {
        // on the practice tab: the homework tab's avatar card does not build yet (conv_avatar2 lacks the nesting CAFragmentAvatar needs)
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentNumber", 2)).setup().get();
        shadowOf(landing).getNextStartedActivity();
        landing.findViewById(R.id.specialIcon).performClick();
        Intent opened = shadowOf(landing).getNextStartedActivity();
        assertEquals(SpecialActivityScreen.class.getName(), opened.getComponent().getClassName());

        SpecialActivityScreen screen = Robolectric.buildActivity(SpecialActivityScreen.class, opened).setup().get();
        for (int i = 0; i < 100 && screen.tiles.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Special activities", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // the header, then the page's five sections: text, a task, a carousel, text, a task
        assertEquals(6, screen.tiles.size());
        assertEquals("horizontalCarousal", screen.tiles.get(3).type);
    }
}
