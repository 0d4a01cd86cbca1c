/*
 * Checks, against a local test backend, that granting the accounts permission on the profile
 * screen lets the registration started by a new messaging token store the device's Google account
 * as the default e-mail. The test points the app at the backend through the sylenex.server system
 * property and adds a fake account through Robolectric's AccountManager shadow. It grants the
 * permission both on the shadow and through the screen's result callback, then polls preferences
 * until the e-mail appears.
 */
package com.SyleNex.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.SyleNex.user.profile.UserProfile;

import backend.Backend;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Once the learner allows the accounts permission (asked on the report card), the registration
 * broadcast reads the device's Google account as the default e-mail, the step that registering the device needs.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsPermissionTest {

    @Test
    public void theGrantedPermissionLetsRegistrationReadTheAccount() throws Exception {
        Backend backend = Backend.start();
        // Set before any screen or service is built, so every request the app makes in this test
        // goes to the local backend.
        System.setProperty("sylenex.server", backend.url());
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(context)).addAccount(new Account("learner@mail.example", RegistrationBroadcast.ACCOUNT_TYPE_GOOGLE));
        ActivityController<UserProfile> controller = Robolectric.buildActivity(UserProfile.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Granting on the shadow makes later permission checks pass; the callback below then runs
        // the screen's own granted branch, as the system would after the dialog.
        shadowOf(controller.get()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        controller.get().onRequestPermissionsResult(UserProfile.REQUEST_CODE_ASK_GET_ACCOUNTS_PERMISSIONS,
                new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});

        // A new messaging token sends the registration broadcast; the registration then sends that token.
        Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onNewToken("host-token-2");
        // Up to 600 rounds, each advancing the looper clock 100 ms and sleeping 50 ms of real time
        // for background work, so at most about 30 s of waiting; the loop stops as soon as
        // DEFAULT_EMAIL is non-empty.
        for (int i = 0; i < 600 && Preferences.get(context, "DEFAULT_EMAIL", "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("learner@mail.example", Preferences.get(context, "DEFAULT_EMAIL", ""));
        controller.pause().stop().destroy();
        // Cleared before the backend stops so no later test reaches a server that is gone.
        System.clearProperty("sylenex.server");
        backend.stop();
    }
}
