package com.SyleNex.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SS-02: a learner's request reaches the online senior student as a push; the student declines it. */
@RunWith(RobolectricTestRunner.class)
public class SessionRequestTest {

    @Test
    public void aDeclinedRequestClosesTheSession() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            backend.store.insert("creditBalance", new JSONObject().put("email", "learner@mail.example").put("amount", 30));
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("email", "ananya.rao@students.example"));
            params.add(new CAServerParameter("isAvailable", "1"));
            CAServerInterface.callPHPActionSync(context, "markStudentAvailability", params);
            params = new ArrayList<>();
            params.add(new CAServerParameter("email", "learner@mail.example"));
            params.add(new CAServerParameter("helloCode", "HL1001"));
            params.add(new CAServerParameter("price", "25"));
            String sessionId = new JSONObject(CAServerInterface.callPHPActionSync(context, "startASession", params)).getString("session_id");

            Preferences.put(context, "USER_EMAIL", "ananya.rao@students.example");
            RemoteMessage push = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                    .addData("type", "student_chat").addData("sub_type", "session_request")
                    .addData("learner_email", "learner@mail.example").addData("learner_hellocode", "HL1001")
                    .addData("session_id", sessionId).addData("price", "25")
                    .build();
            Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(push);
            Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(CAStudentAcceptDeclineSession.class.getName(), request.getComponent().getClassName());

            CAStudentAcceptDeclineSession screen = Robolectric.buildActivity(CAStudentAcceptDeclineSession.class, request).setup().get();
            assertTrue(screen.requestText.getText().toString().contains("25 credits"));
            screen.decline.performClick();
            for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(screen.isFinishing());
            assertEquals("declined", backend.store.find("studentSessions", "session_id", sessionId).getString("status"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
