/*
 * Builds RemoteMessage objects by hand and passes them straight to CAFirebaseMessagingService,
 * then checks each push type's effect on preferences, the friends table or notifications. Every
 * test builds a fresh service through Robolectric and, after a push, idles the main looper so the
 * handler's posted work runs before the asserts. Tests that must stay off the network clear the
 * active network info; none of them starts a backend.
 */
package com.SyleNex.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.FriendsFollowers;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push is delivered to the messaging service as the host delivers it and routed by its type. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void aSettingsPushChangesTheLearnersSettings() {
        Context context = RuntimeEnvironment.getApplication();
        RemoteMessage push = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", "pref_change")
                .addData("message", "{\"IS_NEWS_ENABLED\":true,\"HOMEWORK_NUDGE_TIME\":15}")
                .build();

        // create() runs the service's onCreate before the message arrives, as the host would.
        Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(push);
        shadowOf(Looper.getMainLooper()).idle();

        // The pushed JSON is applied key by key with its types kept: the boolean is read as a
        // boolean and 15 as an int.
        assertTrue(Preferences.get(context, "IS_NEWS_ENABLED", false));
        assertEquals(15, Preferences.get(context, "HOMEWORK_NUDGE_TIME", 0));
    }

    @Test
    public void aTokenDeliveredOfflineIsKeptForTheNextRegistration() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "GCM_REG_ID", "host-token-1");
        Preferences.put(context, "GCM_REG_SAVED_ON_CA", true);
        // A null active network makes the device read as offline, so the token cannot be sent now.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onNewToken("host-token-2");

        // the registration run when the device is online again (SyncService) sends the new token
        assertEquals("host-token-2", Preferences.get(context, "GCM_REG_ID", ""));
        // The saved flag is cleared so that the next registration sends the new token instead of
        // treating it as already saved.
        assertFalse(Preferences.get(context, "GCM_REG_SAVED_ON_CA", false));
    }

    @Test
    public void aFollowPushWithOnlyAHelloCodeKeepsTheFollower() {
        Context context = RuntimeEnvironment.getApplication();
        // offline, so no friend list sync follows the push
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RemoteMessage push = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", "friends")
                .addData("helloCode", "RAVI02")
                .addData("friendName", "Ravi")
                .build();

        Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(push);
        shadowOf(Looper.getMainLooper()).idle();

        // The lookup uses the hello code with an empty second argument. A push carrying only the
        // code, with no email, still stores Ravi under that code.
        assertEquals("Ravi", FriendsFollowers.get("RAVI02", "").getName());
    }

    @Test
    public void aFollowPushWithNoImageIsNotified() {
        Context context = RuntimeEnvironment.getApplication();
        // The device is offline so that no sync follows; only the push's own handling runs.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RemoteMessage push = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", "friends")
                .addData("friendEmail", "ravi@learners.example")
                .addData("friendName", "Ravi")
                .build();

        Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(push);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is found by tag "friendList" and id 525. Even though the push carried
        // no image, it must exist with the title "New Follower".
        assertEquals("New Follower", shadowOf(manager).getNotification("friendList", 525).extras.getString(Notification.EXTRA_TITLE));
    }
}
