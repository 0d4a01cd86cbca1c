/*
 * Checks that the login screen's Facebook button starts the Facebook SDK's activity for a result,
 * and that a cancelled result clears the logging-in flag, so a back press then finishes the
 * screen.
 */
package com.SyleNex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A tap on the Facebook button starts the SDK's login; its cancelled answer leaves the login screen to the user. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @Test
    public void aCancelledFacebookLoginLeavesTheScreenOpen() {
        LoginHome login = Robolectric.buildActivity(LoginHome.class).setup().get();
        login.facebookButton.performClick();

        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric does not run the started activity, so its cancelled answer is delivered by
        // hand with the same request code it was started with.
        login.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, new Intent());

        assertFalse(login.loggingIn);
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
