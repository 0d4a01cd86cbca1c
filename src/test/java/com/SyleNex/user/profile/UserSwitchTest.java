/*
 * Checks UserSwitchActivity with two Google accounts added to the shadow AccountManager. Picking
 * the second account makes it the current email, starts LauncherActivity and finishes the screen.
 * A grid row reused for another account must drop the first account's avatar. The grid's adapter
 * is filled off the main thread, so both tests poll for it. The first test resets the email
 * preference and reloads the database handler in finally, because both are app-wide state that
 * would carry into later tests.
 */
package com.SyleNex.user.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.japanese.english.LauncherActivity;
import com.helloenglish.ielts.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking another Google account of the device switches the app's user and starts the app again. */
@RunWith(RobolectricTestRunner.class)
public class UserSwitchTest {

    @Test
    public void pickingAnotherAccountSwitchesTheUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "first@example.com");
        // Both accounts use the com.google type; the grid is then expected to hold exactly these
        // two.
        shadowOf(AccountManager.get(context)).addAccount(new Account("first@example.com", "com.google"));
        shadowOf(AccountManager.get(context)).addAccount(new Account("second@example.com", "com.google"));

        UserSwitchActivity activity = Robolectric.buildActivity(UserSwitchActivity.class).setup().get();
        try {
        // Up to 1500 rounds of 20 ms, about 30 seconds, for the adapter to appear.
        for (int i = 0; i < 1500 && activity.accountGrid.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, activity.accountGrid.getAdapter().getCount());
        // accountEmails gives the grid position of an email, so the click does not depend on the
        // order the accounts are listed in.
        int second = activity.accountEmails.indexOf("second@example.com");
        // The row view handed to performItemClick is built by the adapter for that same position.
        activity.accountGrid.performItemClick(activity.accountGrid.getAdapter().getView(second, null, activity.accountGrid), second, 0);
        // Six seconds of looper time cover any delayed work between the click and the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals("second@example.com", Preferences.getCurrentEmail(context));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        } finally {
            // the database in use is a static of the app: back to the default account's, as a new start has it
            Preferences.resetEmailPref(context, "");
            new DatabaseInterface(context).forceReloadDatabaseHandler();
        }
    }

    /** A row showing one account's avatar, reused for an account with no preferences, shows no avatar. */
    @Test
    public void aReusedRowDoesNotKeepTheOtherAccountsAvatar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only the first account is given preference data here; the second has none, which is the
        // case under test.
        Preferences.updateDefaultEmailInIndex(context, "first@example.com");
        shadowOf(AccountManager.get(context)).addAccount(new Account("first@example.com", "com.google"));
        shadowOf(AccountManager.get(context)).addAccount(new Account("second@example.com", "com.google"));

        UserSwitchActivity activity = Robolectric.buildActivity(UserSwitchActivity.class).setup().get();
        for (int i = 0; i < 1500 && activity.accountGrid.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A row built fresh for the first account, then idled so its image loads, must hold a
        // drawable.
        View row = activity.accountGrid.getAdapter().getView(activity.accountEmails.indexOf("first@example.com"), null, activity.accountGrid);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = row.findViewById(R.id.userImage);
        assertNotNull(image.getDrawable());

        // Passing that row as convertView reuses it for the second account; the image view is the
        // same object, so a null drawable afterwards shows the old avatar was cleared.
        activity.accountGrid.getAdapter().getView(activity.accountEmails.indexOf("second@example.com"), row, activity.accountGrid);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(image.getDrawable());
    }
}
