package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.popups.AttendenceBonusPopup;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LP-01: the landing screen with its tabs, skin, search and the day's attendance bonus. */
@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {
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
    public void theAskedTabOpensTheSkinLoadsAndSearchShows() throws Exception {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentNumber", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof Practice);
        assertTrue(activity.tabStrip.getChildAt(2).isSelected());
        assertEquals("#1E5AA8", new JSONObject(Preferences.get(activity, "HOMEWORK_SCREEN_SKIN", "{}")).getString("hwHeaderColor"));
        assertEquals(AttendenceBonusPopup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        NewMainActivity.onSearchInvoked();
        assertEquals(View.VISIBLE, activity.searchList.getVisibility());
    }
}
