package com.SyleNex.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SS-03: a senior student opens a session request from its notification and says they are ready; the session is booked. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSessionTest {

    @Test
    public void readyBooksTheRequestedSession() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("email", "ananya.rao@students.example"));
            params.add(new CAServerParameter("isAvailable", "1"));
            CAServerInterface.callPHPActionSync(context, "markStudentAvailability", params);
            // the learner has bought a pack of credits
            backend.store.insert("creditBalance", new JSONObject().put("email", "learner@example.com").put("amount", 50));
            params = new ArrayList<>();
            params.add(new CAServerParameter("email", "learner@example.com"));
            params.add(new CAServerParameter("helloCode", "HL3001"));
            params.add(new CAServerParameter("price", "25.0"));
            String sessionId = new JSONObject(CAServerInterface.callPHPActionSync(context, "startASession", params)).getString("session_id");

            Intent notification = new Intent(context, VoiceInitiateActivity.class)
                    .putExtra("notifId", "12").putExtra("session_id", sessionId).putExtra("fetchFromServer", true);
            VoiceInitiateActivity screen = Robolectric.buildActivity(VoiceInitiateActivity.class, notification).setup().get();
            View ready = screen.findViewById(R.id.ready);
            for (int i = 0; i < 400 && screen.findViewById(R.id.callResponseLayout).getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ready.performClick();
            for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(screen.isFinishing());
            assertEquals("booked", backend.store.find("studentSessions", "session_id", sessionId).getString("status"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
