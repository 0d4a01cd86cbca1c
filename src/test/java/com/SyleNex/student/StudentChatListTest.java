/*
 * Runs two Robolectric checks on the senior-student chat that need no backend. One check is the
 * list adapter's row for a text reply that carries a quoted photo. The other is the work handler's
 * response to a server push with the chat-available sub-type. The adapter gets a plain activity
 * and a one-item list. The handler gets a hand-built intent.
 */
package com.SyleNex.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.database.entity.ChatStudent;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat with a senior student lists the student's replies, a reply to the learner's photo with the photo quoted.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentChatListTest {

    @Test
    public void aTextReplyToAPhotoIsListedWithThePhotoQuoted() throws Exception {
        // setup() takes the activity through create, start and resume, so it can serve as the
        // context that inflates the adapter's row.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject photo = new JSONObject().put("type", "image").put("chatId", 7).put("imagePath", "https://storage.example/photo.jpg");
        // The photo message is nested under "original", and the row must label that quoted image
        // with the word Photo rather than its address.
        JSONObject reply = new JSONObject().put("type", "text").put("text", "Nice picture").put("original", photo);
        ArrayList<ChatStudent> chats = new ArrayList<>();
        chats.add(new ChatStudent(3001, 8, "HS2002", 1, reply, System.currentTimeMillis(), 0));
        // The last two constructor arguments are null, so building this single text row must not
        // depend on them.
        CAChatStudentAdapter adapter = new CAChatStudentAdapter(activity, chats, null, null);

        // A null convertView makes the adapter inflate a fresh row, and the ListView parent gives
        // it list-row layout params.
        View row = adapter.getView(0, null, new ListView(activity));
        assertEquals(View.VISIBLE, row.findViewById(R.id.answeredView).getVisibility());
        assertEquals("Photo", ((TextView) row.findViewById(R.id.answeredText)).getText().toString());
    }

    /** The server's word that a senior student is available again is shown to the learner as a notification. */
    @Test
    public void anAvailabilityPushIsNotified() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // onHandleWork is called directly on the created service, so the work runs on the test
        // thread and anything it posts is in place before the assertion.
        CAChatStudentMessageHandler handler = Robolectric.buildService(CAChatStudentMessageHandler.class).create().get();
        handler.onHandleWork(new Intent()
                .putExtra(CAChatStudentMessageHandler.STUDENT_EXTRA_ACTION, CAChatStudentMessageHandler.STUDENT_ACTION_SERVER_RESPONSE)
                .putExtra(CAChatStudentMessageHandler.EXTRA_STUDENT_SUB_TYPE, CAChatStudentMessageHandler.STUDENT_SUBTYPE_CHAT_AVAILABLE));
        // The notification is looked up by the handler's own id constant, so the check passes only
        // when the chat-available sub-type posts under that id.
        assertNotNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(CAChatStudentMessageHandler.STUDENT_NOTIFICATION_ID_AVAILABLE));
    }
}
