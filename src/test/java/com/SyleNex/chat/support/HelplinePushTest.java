/*
 * Covers two helpline notification paths. The first test delivers the same push (id 77, bonus 5)
 * twice and expects one stored message, one notification and an earning of 5, so the repeat is
 * dropped. The second test starts a local backend and hands its URL to the app through the
 * sylenex.server system property. It then finds the word-of-the-day alarm the application's start
 * scheduled for PullNotificationReceiver and fires it. It expects exactly one notification titled
 * with the day's word, and it clears the property and stops the backend in finally.
 */
package com.SyleNex.chat.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import android.content.Intent;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * A helpline push is stored once, shown as a notification and pays its bonus; a repeat is dropped.
 * The daily word-of-the-day alarm, set when the application starts, pulls the day's message from the storage host and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class HelplinePushTest {

    /**
     * Each call builds a new RemoteMessage with the same id 77 and bonus 5, so a second delivery
     * is a repeat of the first.
     */
    private static RemoteMessage push() {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("id", "77")
                .addData("bonus", "5")
                .addData("message", "{\"t\":\"regular\",\"ct\":\"regular\",\"ti\":\"Tip\",\"nt\":\"Tip of the day\",\"nm\":\"Say please when you ask.\",\"msg\":\"Say please when you ask.\"}")
                .build();
    }

    @Test
    public void aHelplineMessageIsStoredNotifiedAndRewardedOnce() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        CAFirebaseMessagingService messaging = Robolectric.buildService(CAFirebaseMessagingService.class).create().get();

        // Idling after each delivery lets the first push be fully handled before the repeat
        // arrives.
        messaging.onMessageReceived(push());
        shadowOf(Looper.getMainLooper()).idle();
        messaging.onMessageReceived(push());
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(HelplineData.getMessageById("77", "learner@example.com"));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two deliveries but one notification: the repeat of id 77 is not shown again.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // 5 is a single bonus; paying the repeat as well would give 10.
        assertEquals(5, new DatabaseInterface(context).getUserEarning(UserEarning.getUserId(context)));
    }

    @Test
    public void theWordOfTheDayAlarmPullsTheDaysMessageAndShowsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend backend = Backend.start();
        // Set before the alarm fires so the pull goes to this backend; finally clears it so later
        // tests do not see it.
        System.setProperty("sylenex.server", backend.url());
        try {
            // A learner set up two days ago.
            Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
            Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
            // 2 × 24 × 3600 × 1000 = 172,800,000 ms before now.
            Preferences.put(context, "APP_INSTALL_TIME", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);

            // the daily alarm the application's start sets for the word of the day goes off
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent wordOfTheDay = null;
            // Every scheduled alarm is checked; the one kept is the last whose saved intent
            // targets PullNotificationReceiver with type "wod".
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                Intent fired = shadowOf(alarm.operation).getSavedIntent();
                if (PullNotificationReceiver.class.getName().equals(fired.getComponent().getClassName()) && "wod".equals(fired.getStringExtra("type"))) {
                    wordOfTheDay = alarm.operation;
                }
            }
            // Sending the PendingIntent delivers the broadcast as the alarm going off would.
            wordOfTheDay.send();
            NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Up to 600 × 50 ms, about 30 s, for the pulled message to be posted.
            for (int i = 0; i < 600 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(1, shadowOf(notifications).getAllNotifications().size());
            // "android.title" is the extras key under which a notification keeps its title.
            assertEquals("Word of the day: curious", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
