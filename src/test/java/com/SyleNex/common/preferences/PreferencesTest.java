/*
 * Checks that preferences are kept per account: selecting a new email starts it with no values,
 * values written then go to that account, and selecting the first email again brings back its own
 * values.
 */
package com.SyleNex.common.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void eachAccountOnTheDeviceKeepsItsOwnValues() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.updateDefaultEmailInIndex(context, "first@example.com");
        Preferences.put(context, "USER_FIRSTNAME", "Asha");
        // No store exists for an account that has never been selected.
        assertNull(Preferences.getUserPref(context, "second@example.com"));

        // Selecting the second account makes it current, so its first name reads as the default.
        Preferences.resetEmailPref(context, "second@example.com");
        assertEquals("second@example.com", Preferences.getCurrentEmail(context));
        assertEquals("", Preferences.get(context, "USER_FIRSTNAME", ""));
        Preferences.put(context, "USER_FIRSTNAME", "Ravi");

        Preferences.resetEmailPref(context, "first@example.com");
        assertEquals("Asha", Preferences.get(context, "USER_FIRSTNAME", ""));
        // The second account's values stay readable through getUserPref after switching away from
        // it.
        assertEquals("Ravi", Preferences.getUserPref(context, "second@example.com").getString("USER_FIRSTNAME", ""));
    }
}
