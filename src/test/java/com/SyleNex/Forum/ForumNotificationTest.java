/*
 * Feeds a built forum push straight into the messaging service and checks both things it leaves
 * behind. The first is a ForumLog row keyed by the message's recordId. The second is a
 * notification posted under tag "forumQuestion" and id 201, whose tap intent opens the question's
 * details screen. The message's fields travel as one JSON string in the push's "message" data
 * entry, next to a "type" entry.
 */
package com.SyleNex.Forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A forum push (someone answered the learner's question) goes into the activity log and posts a notification that opens the question. */
@RunWith(RobolectricTestRunner.class)
public class ForumNotificationTest {

    /** The database handler is static: earlier tests leave one on their own application's files. */
    @Before
    public void forgetEarlierDatabase() {
        DatabaseInterface.databaseHandler = null;
    }

    @Test
    public void anAnswerPushIsLoggedAndNotified() {
        Context context = RuntimeEnvironment.getApplication();
        // The JSON's recordId "7" is the logId queried below, and its questionId "12" is the value
        // checked in both the log row and the intent extra.
        RemoteMessage push = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", "forum_questions")
                .addData("message", "{\"questionId\":\"12\",\"answerId\":\"30\",\"type\":\"answered\",\"recordId\":\"7\",\"name\":\"Ravi\","
                        + "\"questionText\":\"on Monday or at Monday?\",\"helloCode\":\"RAVI7\",\"time\":\"2026-12-01 11:00:00\","
                        + "\"title\":\"Ravi answered your question\",\"description\":\"We say 'on Monday'.\"}")
                .build();

        // Building the service through Robolectric gives it the test application as its context,
        // and onMessageReceived is then called directly, without any messaging transport.
        Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(push);
        // Idling runs whatever the service posted to the main looper, so the log row and the
        // notification exist before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor log = new DatabaseInterface(context).getReadableDatabase().rawQuery(
                "SELECT questionId, type, description FROM ForumLog WHERE logId = ?", new String[] {"7"})) {
            log.moveToFirst();
            assertEquals("12", log.getString(0));
            assertEquals("answered", log.getString(1));
            // The stored description is built from the push's title followed by the quoted
            // question text; the push's own description field does not appear in it.
            assertEquals("Ravi answered your question \"on Monday or at Monday?\"", log.getString(2));
        }
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("forumQuestion", 201);
        assertEquals("Ravi answered your question", shadowOf(notification).getContentTitle().toString());
        // The pending intent's saved intent shows where a tap on the notification leads, without
        // firing it.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ForumQuestionDetailsFragmentActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("12", opens.getStringExtra("QuestionId"));
    }
}
