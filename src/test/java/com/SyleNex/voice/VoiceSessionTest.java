package com.SyleNex.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.FirstStart;
import com.google.firebase.messaging.RemoteMessage;
import com.helloenglish.ielts.R;

import java.net.ServerSocket;
import java.util.ArrayList;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A senior student opens a session request from its push and says they are ready; an ended session asks for its rating. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSessionTest {

    /**
     * Started fresh before each test and stopped after it, so each test sees only the setup rows
     * plus its own.
     */
    private Backend backend;
    private Context context;
    /**
     * Taken from the session_id of startASession's JSON answer. The push, the store lookups and
     * the pending-feedback preference all refer to it.
     */
    private String sessionId;

    @Before
    public void aLearnerAsksForASession() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        context = RuntimeEnvironment.getApplication();
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("email", "ananya.rao@students.example"));
        params.add(new CAServerParameter("isAvailable", "1"));
        // Called synchronously, so the student is marked available before the session is started.
        CAServerInterface.callPHPActionSync(context, "markStudentAvailability", params);
        // the learner has bought a pack of credits
        backend.store.insert("creditBalance", new JSONObject().put("email", "learner@example.com").put("amount", 50));
        params = new ArrayList<>();
        params.add(new CAServerParameter("email", "learner@example.com"));
        params.add(new CAServerParameter("helloCode", "HL3001"));
        params.add(new CAServerParameter("price", "25.0"));
        // If the answer isn't JSON with a session_id, setup fails with a JSONException.
        sessionId = new JSONObject(CAServerInterface.callPHPActionSync(context, "startASession", params)).getString("session_id");
    }

    @After
    public void stopBackend() {
        // Cleared before stopping, so no later test sends to a closed port.
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    /** The session's "voice" push, and the screen its notification opens once the session is loaded. */
    private VoiceInitiateActivity openFromPush() throws Exception {
        // The service is created but never started. onMessageReceived is called directly with the
        // push's type, session_id and message fields.
        Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", "voice").addData("session_id", sessionId).addData("message", "A learner asked for a session").build());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification. The intent saved in its content PendingIntent is
        // what the screen is built from.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        VoiceInitiateActivity screen = Robolectric.buildActivity(VoiceInitiateActivity.class, open).setup().get();
        // Waits up to 30 s (600 × 50 ms) for the progress bar to leave VISIBLE, i.e. for the
        // session to load.
        for (int i = 0; i < 600 && screen.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readyBooksTheRequestedSession() throws Exception {
        VoiceInitiateActivity screen = openFromPush();
        // NATIVE graphics mode lets WindowPicture render the window. A positive ink count means
        // the ready button is actually drawn.
        assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.ready), "voice-initiate") > 0);
        screen.findViewById(R.id.ready).performClick();
        // Waits up to 30 s for the screen to finish after Ready.
        for (int i = 0; i < 600 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(screen.isFinishing());
        assertEquals("booked", backend.store.find("studentSessions", "session_id", sessionId).getString("status"));
        // VOICE_TOKEN is polled on its own for up to 30 s until it is non-empty. This loop doesn't
        // idle the main looper.
        for (int i = 0; i < 600 && Preferences.get(context, "VOICE_TOKEN", "").isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The stored token must equal the first token in the backend's voiceTokens table.
        assertEquals(backend.store.rows("voiceTokens").get(0).getString("token"), Preferences.get(context, "VOICE_TOKEN", ""));
    }

    /** The rating's stars and submit button are drawn inside the popup. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEndedSessionIsRatedFromTheLandingScreen() throws Exception {
        // the session was booked and has ended
        backend.store.find("studentSessions", "session_id", sessionId).put("status", "booked")
                .put("start_time", "2026-01-05 08:00:00").put("end_time", "2026-01-05 08:10:00");
        // With the session booked and an end time set, opening it from the push is expected to
        // finish the screen.
        assertTrue(openFromPush().isFinishing());

        // the senior student's next start: the launcher opens the landing screen, which asks for the rating
        FirstStart.chooseCourse();
        // Started activities are skipped one by one until the one aimed at VoiceRateSession.
        NewMainActivity landing = FirstStart.landing();
        Intent next;
        do {
            next = shadowOf(landing).getNextStartedActivity();
        } while (!VoiceRateSession.class.getName().equals(next.getComponent().getClassName()));
        VoiceRateSession popup = Robolectric.buildActivity(VoiceRateSession.class, next).setup().get();
        // Checks that the fifth star is drawn inside the popup's window.
        assertTrue(WindowPicture.inkIn(popup, popup.findViewById(R.id.star5), "rate-voice-session") > 0);
        popup.findViewById(R.id.star5).performClick();
        // Idles so the star click's effects run before the submit button is pictured.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WindowPicture.inkIn(popup, popup.findViewById(R.id.submitFeedback), "rate-voice-session-starred") > 0);
        popup.findViewById(R.id.submitFeedback).performClick();
        // Waits up to 30 s for any row to appear in the backend's ratings table.
        for (int i = 0; i < 600 && backend.store.rows("ratings").isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The rating is looked up by sessionId, so it must belong to this test's session.
        assertEquals(5, backend.store.find("ratings", "sessionId", sessionId).getInt("rating"));
    }

    /** A rating whose request fails hides the progress overlay, so the form can be sent again. */
    @Test
    public void aFailedRatingRequestFreesTheForm() throws Exception {
        // The pending-feedback preference gives the popup its session and name without going
        // through the landing screen.
        Preferences.put(context, "VOICE_FEEDBACK_PENDING", new JSONObject().put("session_id", sessionId).put("name", "Ananya Rao").toString());
        VoiceRateSession popup = Robolectric.buildActivity(VoiceRateSession.class).setup().get();
        popup.findViewById(R.id.star5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Binding port 0 yields a free port that is closed again at once, so requests to it are
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) { // a port nothing listens on
            System.setProperty("sylenex.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        popup.findViewById(R.id.submitFeedback).performClick();
        // Waits up to 10 s (200 × 50 ms) for the overlay to hide after the refused request.
        for (int i = 0; i < 200 && popup.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.GONE, popup.progressBar.getVisibility());
    }
}
