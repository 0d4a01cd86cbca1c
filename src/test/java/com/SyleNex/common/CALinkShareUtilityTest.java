package com.SyleNex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A share button hands the message to the chosen app, or says that app is missing. */
@RunWith(RobolectricTestRunner.class)
public class CALinkShareUtilityTest {

    @Test
    public void theMessageGoesToWhatsapp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(CALinkShareUtility.onShareViaWhatsappClicked(activity, "Learn with me", null));
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals("Learn with me", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutWhatsappTheUserIsTold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(CALinkShareUtility.onShareViaWhatsappClicked(activity, "Learn with me", null));
        assertEquals(activity.getString(R.string.no_whatsapp_client), ShadowToast.getTextOfLatestToast());
    }
}
