/*
 * Covers the past-sessions path and the rating popup against the test Backend. Tests that need a
 * past class insert a teacherSessions row timed one day back in GMT, then run
 * FetchOldSessionsHistory's work directly so TeacherSessionInfo holds the class before any screen
 * reads it; backendWithAnUnratedClass bundles that setup. From there the tests follow the talk
 * screen's history row to the recording's web page and rate a class with and without a reachable
 * server. They also open the popup for a webinar and check that a pause and resume leaves the
 * history screen handling a sync broadcast once.
 */
package com.SyleNex.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.database.entity.HelloEnglishWebinars;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.SyleNex.premium.Landing;
import com.SyleNex.student.TalkToAStudentActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.settings.CommonWebViewActivity;
import com.helloenglish.ielts.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The past sessions, fetched from the backend, and a past class's recording. */
@RunWith(RobolectricTestRunner.class)
public class SessionHistoryTest {

    /**
     * A class that is over has its recording; the talk screen's history row opens the past sessions, whose row is
     * drawn, and tapping it plays the recording in the app's web page.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPastClassRowOpensItsRecording() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // a class held yesterday
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // The GMT zone and a fixed US locale keep the formatted start time independent of the
            // test machine's settings.
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The start is 86400000 ms (24 × 60 × 60 × 1000) before now, so the class is over;
            // sessionId 3002 is the number the recording address checked below ends with.
            backend.store.insert("teacherSessions", new JSONObject().put("sessionId", 3002).put("email", UserEarning.getUserId(context))
                    .put("teacher_id", "7").put("teacher_email", "meera@teachers.example").put("name", "Meera Iyer")
                    .put("startTime", gmt.format(new Date(System.currentTimeMillis() - 86400000L))).put("topicId", 3).put("ttl", 1800)
                    .put("topicName", "Small talk"));

            // the learner has been on the teachers tab (it stores the premium catalogue, the talk screen's price in it);
            // the sessions' sync (as the teachers' screens run it: it stores the class, so the talk screen offers its
            // history row), then the session-declined push's talk screen, whose history row opens the past sessions
            Landing.tab(R.id.tab_teachers);
            // The sync's work runs on the test thread, so the class is stored before the push
            // builds the talk screen.
            Robolectric.buildService(FetchOldSessionsHistory.class).create().get().onHandleWork(new Intent());
            Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(
                    new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", "student_chat").addData("sub_type", "session_decline").build());
            Intent push;
            do { // the landing screen's popups come first
                // Each call takes the next start off the application's queue, skipping the landing
                // popups until the talk screen's intent.
                push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (!TalkToAStudentActivity.class.getName().equals(push.getComponent().getClassName()));
            TalkToAStudentActivity talk = Robolectric.buildActivity(TalkToAStudentActivity.class, push).setup().get();
            RecyclerView rows = talk.findViewById(R.id.list);
            // Waits up to 5 s for both rows; the history row is the second.
            for (int i = 0; i < 100 && rows.getChildCount() < 2; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View revision = rows.getChildAt(1).findViewById(R.id.revisionLayout);
            assertTrue(WindowPicture.inkIn(talk, revision.findViewById(R.id.revisionButton), "talk-to-a-student-history") > 0);
            // The click goes to the revision layout itself, and it must start the session history
            // screen.
            revision.performClick();
            Intent opened = shadowOf(talk).getNextStartedActivity();
            assertEquals(CATeacherChatSessionHistory.class.getName(), opened.getComponent().getClassName());
            CATeacherChatSessionHistory history = Robolectric.buildActivity(CATeacherChatSessionHistory.class, opened).setup().get();
            ListView list = history.findViewById(R.id.sessionHistoryList);
            // Waits up to 600 × 50 ms = 30 s for the fetched sessions to fill the list.
            for (int i = 0; i < 600 && list.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            TextView name = list.getChildAt(0).findViewById(R.id.sessionName);
            // The row shows the topicName given in the inserted session.
            assertEquals("Small talk", name.getText().toString());
            assertTrue(WindowPicture.inkIn(history, name, "teacher-session-history") > 0);
            list.performItemClick(list.getChildAt(0), 0, 0);

            Intent open = shadowOf(history).getNextStartedActivity();
            assertEquals(NewDeeplinkUtility.class.getName(), open.getComponent().getClassName());
            // The tap goes through the deep-link activity, with the recording's address, ending in
            // session 3002, as its url extra.
            assertEquals("https://live.example/recordings/3002", open.getStringExtra("url"));
            // Building the deep-link activity must pass the same url on to the web page activity.
            Intent page = shadowOf(Robolectric.buildActivity(NewDeeplinkUtility.class, open).setup().get()).getNextStartedActivity();
            assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("https://live.example/recordings/3002", page.getStringExtra("url"));
            // the page loads the recording's address, its query starting with the learner's details
            CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class, page).setup().get();
            String loaded = shadowOf((WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl();
            // Only the prefix is checked, because the query's values depend on the learner.
            assertTrue(loaded, loaded.startsWith("https://live.example/recordings/3002?name="));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** Rating a past class after the sessions' sync keeps the recording the sync stored. */
    @Test
    public void ratingAPastClassKeepsItsRecording() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            backend.store.insert("teacherSessions", new JSONObject().put("sessionId", 3003).put("email", UserEarning.getUserId(context))
                    .put("teacher_id", "7").put("teacher_email", "meera@teachers.example").put("name", "Meera Iyer")
                    .put("startTime", gmt.format(new Date(System.currentTimeMillis() - 86400000L))).put("topicId", 3).put("ttl", 1800));
            // No topicName is given here, because this test checks only the rating and the
            // recording.
            Robolectric.buildService(FetchOldSessionsHistory.class).create().get().onHandleWork(new Intent());

            // Opened with no extras, so the rating is expected to land on session 3003, the class
            // the sync just stored.
            PopulRateTeacherSession popup = Robolectric.buildActivity(PopulRateTeacherSession.class).setup().get();
            popup.findViewById(R.id.star4).performClick();
            // Idling applies the four-star selection before submit is tapped.
            shadowOf(Looper.getMainLooper()).idle();
            popup.findViewById(R.id.submitFeedback).performClick();
            // Waits up to 30 s for the popup to finish after the rating is sent.
            for (int i = 0; i < 600 && !popup.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(4, TeacherSessionInfo.get(null, 3003).sessionRating);
            // The rating's update must keep the recording the sync stored, not clear it.
            assertEquals("https://live.example/recordings/3003", TeacherSessionInfo.get(null, 3003).recording);
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** A past class waits for its rating; the backend's time: 24 hours ago. */
    private static Backend backendWithAnUnratedClass(int sessionId) throws Exception {
        Backend backend = Backend.start();
        // The server property stays set when the helper returns, so callers clear it and stop the
        // backend in their finally.
        System.setProperty("sylenex.server", backend.url());
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        backend.store.insert("teacherSessions", new JSONObject().put("sessionId", sessionId).put("email", UserEarning.getUserId(RuntimeEnvironment.getApplication()))
                .put("teacher_id", "7").put("teacher_email", "meera@teachers.example").put("name", "Meera Iyer")
                .put("startTime", gmt.format(new Date(System.currentTimeMillis() - 86400000L))).put("topicId", 3).put("ttl", 1800));
        // The sync runs before the helper returns, so the class is already stored when a popup
        // opens.
        Robolectric.buildService(FetchOldSessionsHistory.class).create().get().onHandleWork(new Intent());
        return backend;
    }

    /** A rating whose request fails hides the progress overlay, so the learner can send it again. */
    @Test
    public void aFailedRatingRequestFreesThePopup() throws Exception {
        // Session 3004 keeps this test's class apart from the ids the other tests use.
        Backend backend = backendWithAnUnratedClass(3004);
        try {
            PopulRateTeacherSession popup = Robolectric.buildActivity(PopulRateTeacherSession.class).setup().get();
            popup.findViewById(R.id.star4).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Binding port 0 lets the system choose a free port; the socket closes at the end of
            // the try, before the address is used.
            try (ServerSocket closed = new ServerSocket(0)) { // a port nothing listens on
                System.setProperty("sylenex.server", "http://127.0.0.1:" + closed.getLocalPort());
            }
            popup.findViewById(R.id.submitFeedback).performClick();
            // Polls up to 200 × 50 ms = 10 s while the progress overlay is still visible.
            for (int i = 0; i < 200 && popup.progressLayout.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(View.GONE, popup.progressLayout.getVisibility());
            // The popup must stay open, so the rating can be sent again.
            assertFalse(popup.isFinishing());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** A popup opened for a webinar shows that webinar's teacher, the one it rates, even while a class waits for its rating. */
    @Test
    public void aWebinarPopupShowsTheWebinarItRates() throws Exception {
        // A class is already waiting for its rating, so the title has to come from the webinar
        // extra rather than from that class.
        Backend backend = backendWithAnUnratedClass(3005);
        try {
            HelloEnglishWebinars webinar = new HelloEnglishWebinars();
            webinar.webinarId = 41;
            webinar.teacherName = "Rohan Das";
            webinar.teacherImage = "";
            webinar.webinarTitle = "Job interviews";
            webinar.webinarType = "webinar";
            // The webinar is passed as the webinarInfo extra.
            Intent open = new Intent(RuntimeEnvironment.getApplication(), PopulRateTeacherSession.class).putExtra("webinarInfo", webinar);
            PopulRateTeacherSession popup = Robolectric.buildActivity(PopulRateTeacherSession.class, open).setup().get();

            String title = ((TextView) popup.findViewById(R.id.title)).getText().toString();
            // The title is also the assertion message, so a failure shows the text that was drawn.
            assertTrue(title, title.contains("Rohan Das"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** A pause and resume (a dialog on top) leaves one receiver: a failed sync shows one toast. */
    @Test
    public void aResumeWithoutStopHandlesEachSyncOnce() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            ActivityController<CATeacherChatSessionHistory> controller = Robolectric.buildActivity(CATeacherChatSessionHistory.class).setup();
            // pause() then resume() without stop() is what a dialog on top does to the screen.
            controller.pause().resume();
            // The count is taken after setup and the resume, so only toasts from the broadcast
            // below are counted.
            int toasts = ShadowToast.shownToastCount();
            // sendBroadcastSync calls every registered receiver on this thread before returning,
            // so the toast count can be read right after.
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                    .sendBroadcastSync(new Intent(CATeacherChatSessionHistory.SYNC_CHATSESSION_ACTION).putExtra("message", "Error"));

            // Exactly one new toast is expected, because two registered receivers would each show
            // one for the single error broadcast.
            assertEquals(1, ShadowToast.shownToastCount() - toasts);
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
