/*
 * Robolectric tests of live classes with teachers and of senior-student sessions, all sharing one
 * Backend started for the whole class. Each booked class is a row inserted into backend.store with
 * a GMT start time one minute in the past, opened through the app's link handler or its waiting
 * screen, and checked through the WebView's last loaded URL, stored preferences and local session
 * records. The rating tests then build the landing screen, find the rating popup among the started
 * intents, tap a star, type a comment, submit, and read the rating back from the backend's
 * "ratings" table. Failure cases point "sylenex.server" at an unreachable local port and put the
 * backend's URL back in finally, since later tests share the property. Before each test a current
 * WebView user agent and camera and microphone permissions are set, and after each the user agent
 * override is cleared.
 */
package com.SyleNex.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.StudentSessionInfo;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.SyleNex.japanese.english.DeepLinkingUtility;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.student.PopupRateStudentSession;
import com.google.firebase.messaging.RemoteMessage;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboWebSettings;

/**
 * When a booked class has started, its link opens the video class screen, which downloads its room and opens it with the
 * session's token; leaving ends it. The landing screen then asks for the class's rating, which reaches the backend.
 * A senior-student session, held in the same screen, starts from its push and is rated likewise.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoClassTest {

    /** One backend for the class: the room's host (VideoChatWithTeachers.BASE_PATH) is fixed when that class first loads. */
    private static Backend backend;
    /**
     * Holds the value Defaults.RESOURCES_BASE_PATH had before the swap, so stopBackend can put it
     * back.
     */
    private static String contentHost;

    /**
     * Runs once before any test builds VideoChatWithTeachers, so the room host that the field
     * comment above says is fixed at class load already points at the backend; the trailing slash
     * is part of the base path.
     */
    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        contentHost = Defaults.RESOURCES_BASE_PATH;
        Defaults.RESOURCES_BASE_PATH = backend.url() + "/"; // the room page's host
    }

    /**
     * Undoes startBackend's changes: the content host, then the server property, then the backend
     * itself.
     */
    @AfterClass
    public static void stopBackend() {
        Defaults.RESOURCES_BASE_PATH = contentHost;
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    /**
     * Runs before each test, because the user agent override is cleared after each one.
     */
    @Before
    public void aCurrentWebViewWithCameraAndMicrophone() {
        // a current WebView (the host's default names a 2012 browser, which the screen turns away)
        RoboWebSettings.setDefaultUserAgentOverride("Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Mobile Safari/537.36");
        // CAMERA and RECORD_AUDIO are granted to the application before any screen is built, so
        // checks for them on the video screen succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * A null override returns later tests to Robolectric's default user agent.
     */
    @After
    public void theDefaultWebView() {
        RoboWebSettings.setDefaultUserAgentOverride(null);
    }

    /** The room's back control and the rating popup's stars and submit button are drawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStartedClassOpensItsRoomAndIsRatedAfterwards() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // a class booked earlier that began a minute ago
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The row's token and sessionId are what the loaded room URL must carry below, as
        // "token=room-3001&class=3001".
        backend.store.insert("teacherSessions", new JSONObject().put("sessionId", 3001).put("email", UserEarning.getUserId(context))
                .put("teacherHelloCode", "HC1001").put("teacher_id", "7").put("teacher_email", "meera@teachers.example")
                .put("name", "Meera Iyer").put("avatar", "").put("startTime", gmt.format(new Date(System.currentTimeMillis() - 60000)))
                .put("topicId", "3").put("ttl", 1800).put("token", "room-3001").put("url", "").put("videoId", "").put("meetingId", "room-3001"));

        // the class's link (the session row's and the class notification's), through the app's link handler;
        // the room page is downloaded on the way in
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/liveclass/room-3001"));
        // The link handler is built with the class's link, and the intent it starts opens the
        // video screen with whatever it resolved.
        Intent open = shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
        ActivityController<VideoChatWithTeachers> controller = Robolectric.buildActivity(VideoChatWithTeachers.class, open).setup();
        VideoChatWithTeachers screen = controller.get();
        WebView video = null;
        // videoWebView is read again each round because it may be created after setup; the loop
        // ends once the last loaded URL contains "token=", meaning the room page was downloaded
        // and loaded with the session's token.
        for (int i = 0; i < 600 && (video == null || shadowOf(video).getLastLoadedUrl() == null
                || !shadowOf(video).getLastLoadedUrl().contains("token=")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            video = screen.videoWebView;
        }

        // The room page is expected under the app's files directory at
        // VideoChat/talk_to_teacher/video.html, loaded as a file URL with the token and the class
        // id 3001.
        File room = new File(context.getFilesDir(), "VideoChat/talk_to_teacher");
        assertEquals("file://" + room + "/video.html?token=room-3001&class=3001", shadowOf(video).getLastLoadedUrl());
        // Opening the class also stores it locally under session 3001 with the teacher's name, and
        // marks the active-session preference as active.
        assertEquals("Meera Iyer", TeacherSessionInfo.get(null, 3001).teacherName);
        assertTrue(new JSONObject(Preferences.get(context, "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}")).getBoolean("session_active"));

        // leaving with YES ends the class, which then waits for its rating
        assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.backIcon), "video-class") > 0);
        // The back icon opens quitDialog, and its positive button ends the class, after which the
        // stored session must no longer be active.
        screen.findViewById(R.id.backIcon).performClick();
        screen.quitDialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(new JSONObject(Preferences.get(context, "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}")).getBoolean("session_active"));
        // The video screen is torn down before the landing part, so its lifecycle does not overlap
        // the landing screen's.
        controller.pause().stop().destroy();

        // The learner's next visit to the landing screen asks for the class's rating: four stars and a comment
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true); // a set-up learner
        Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        // The launcher forwards to the landing screen; the loop below skips started intents until
        // the rating popup, and if none comes, next becomes null and getComponent throws.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        Intent next;
        do {
            next = shadowOf(landing).getNextStartedActivity();
        } while (!PopulRateTeacherSession.class.getName().equals(next.getComponent().getClassName()));
        PopulRateTeacherSession popup = Robolectric.buildActivity(PopulRateTeacherSession.class, next).setup().get();
        // The star is checked as drawn before the click, and the submit button after it, once
        // idling has let the star choice redraw the popup.
        assertTrue(WindowPicture.inkIn(popup, popup.findViewById(R.id.star4), "rate-teacher") > 0);
        popup.findViewById(R.id.star4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WindowPicture.inkIn(popup, popup.findViewById(R.id.submitFeedback), "rate-teacher-starred") > 0);
        ((EditText) popup.findViewById(R.id.commentTypingBox)).setText("Clear and patient");
        popup.findViewById(R.id.submitFeedback).performClick();
        // Submitting sends the rating off the main thread; the popup finishing within 600 rounds
        // is the sign the server replied.
        for (int i = 0; i < 600 && !popup.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The backend stores the rating under the session id as a string; the RATE_TEACHER_SESSION
        // flag must read false even though the lookup default is true, and the local record for
        // session 3001 must hold rating 4.
        JSONObject rating = backend.store.find("ratings", "sessionId", "3001");
        assertEquals(4, rating.getInt("rating"));
        assertEquals("Clear and patient", rating.getString("comment"));
        assertFalse(Preferences.get(context, "RATE_TEACHER_SESSION", true));
        assertEquals(4, TeacherSessionInfo.get(null, 3001).sessionRating);
    }

    /** A started class whose session check fails on the network keeps its room and offers a retry. */
    @Test
    public void aFailedSessionCheckKeepsTheStartedClassOpen() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Same shape as the first test's row, under session 3004 so rows in the shared backend do
        // not collide; the row is removed in finally.
        JSONObject session = new JSONObject().put("sessionId", 3004).put("email", UserEarning.getUserId(context))
                .put("teacherHelloCode", "HC1001").put("teacher_id", "7").put("teacher_email", "meera@teachers.example")
                .put("name", "Meera Iyer").put("avatar", "").put("startTime", gmt.format(new Date(System.currentTimeMillis() - 60000)))
                .put("topicId", "3").put("ttl", 1800).put("token", "room-3004").put("url", "").put("videoId", "").put("meetingId", "room-3004");
        backend.store.insert("teacherSessions", session);
        try {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/liveclass/room-3004"));
            Intent open = shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
            VideoChatWithTeachers screen = Robolectric.buildActivity(VideoChatWithTeachers.class, open).setup().get();
            // Waits until the room is loaded with its token, so the retry below starts from an
            // open class.
            for (int i = 0; i < 600 && (shadowOf(screen.videoWebView).getLastLoadedUrl() == null
                    || !shadowOf(screen.videoWebView).getLastLoadedUrl().contains("token=")); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // the learner's retry while the server cannot be reached
            System.setProperty("sylenex.server", "http://127.0.0.1:1");
            screen.retryButton.performClick();
            // The retry ends when the loading layout is hidden; the screen must then still be open
            // and show the token-failed layout.
            for (int i = 0; i < 600 && screen.loadingLayout.getVisibility() == android.view.View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertFalse(screen.isFinishing());
            assertEquals(android.view.View.VISIBLE, screen.tokenFailedLayout.getVisibility());
        } finally {
            // Puts the shared backend's URL back for the tests that follow.
            System.setProperty("sylenex.server", backend.url());
            backend.store.remove("teacherSessions", session);
        }
    }

    /** The waiting screen of a class, opened for its meeting, joins that meeting once the class has started. */
    @Test
    public void theWaitingScreenJoinsTheMeetingItWasOpenedFor() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The class started one minute ago, and the same millisecond value is used for the backend
        // row's start time and the booked-class entry.
        long started = System.currentTimeMillis() - 60000;
        JSONObject session = new JSONObject().put("sessionId", 3005).put("email", UserEarning.getUserId(context))
                .put("teacherHelloCode", "HC1001").put("teacher_id", "7").put("teacher_email", "meera@teachers.example")
                .put("name", "Meera Iyer").put("avatar", "").put("startTime", gmt.format(new Date(started)))
                .put("topicId", "3").put("ttl", 1800).put("token", "room-3005").put("url", "").put("videoId", "").put("meetingId", "room-3005");
        backend.store.insert("teacherSessions", session);
        try {
            // the learner's booked classes as the app keeps them: this one, then a later one
            Preferences.put(context, "CHECK_FOR_PENDING_SESSION", new JSONObject().put("data", new org.json.JSONArray()
                    .put(new JSONObject().put("time", started).put("topic", "Travel").put("ttl", 1800).put("meetingId", "room-3005"))
                    .put(new JSONObject().put("time", started + 86400000L).put("topic", "Work").put("ttl", 1800).put("meetingId", "room-3006"))).toString());
            TeacherSessionWaitActivity screen = Robolectric.buildActivity(TeacherSessionWaitActivity.class,
                    new Intent(context, TeacherSessionWaitActivity.class).putExtra("meetingId", "room-3005")).setup().get();
            // Polls until the join button shows, which the class having already started allows.
            for (int i = 0; i < 600 && screen.findViewById(R.id.joinNow).getVisibility() != android.view.View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            screen.findViewById(R.id.joinNow).performClick();
            // Joining starts an activity whose "url" extra is the live class address ending in the
            // meeting's id.
            assertEquals("https://liveclass.example/liveclass/room-3005", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        } finally {
            backend.store.remove("teacherSessions", session);
        }
    }

    /** The waiting screen of a started class that cannot reach the server keeps the learner's booked classes. */
    @Test
    public void theWaitingScreenKeepsTheBookedClassesWhenTheServerIsUnreachable() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // One booking that started a minute ago; the exact JSON string is kept so the preference
        // can be compared after the failure.
        String booked = new JSONObject().put("data", new org.json.JSONArray().put(new JSONObject()
                .put("time", System.currentTimeMillis() - 60000).put("topic", "Travel").put("ttl", 1800).put("meetingId", "room-3007"))).toString();
        Preferences.put(context, "CHECK_FOR_PENDING_SESSION", booked);
        // The server is unreachable before the waiting screen is built, so its first check already
        // fails.
        System.setProperty("sylenex.server", "http://127.0.0.1:1");
        try {
            TeacherSessionWaitActivity screen = Robolectric.buildActivity(TeacherSessionWaitActivity.class,
                    new Intent(context, TeacherSessionWaitActivity.class).putExtra("meetingId", "room-3007")).setup().get();
            // Ends when the pending-class card shows or the screen starts finishing; the screen
            // must then be open and the preference string unchanged.
            for (int i = 0; i < 600 && screen.pendingSessionCard.getVisibility() != android.view.View.VISIBLE && !screen.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertFalse(screen.isFinishing());
            assertEquals(booked, Preferences.get(context, "CHECK_FOR_PENDING_SESSION", "{}"));
        } finally {
            // Puts the shared backend's URL back for the tests that follow.
            System.setProperty("sylenex.server", backend.url());
        }
    }

    /** The session's back control and the rating popup's stars and submit button are drawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEndedSeniorStudentSessionIsRatedFromTheLandingScreen() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        FirstStart.chooseCourse();
        // a senior student is free; the learner, who bought credits, asks for a session as the topics screen does, and the
        // student takes it
        CAServerInterface.callPHPActionSync(context, "markStudentAvailability", CAServerParameter.from("email", "kabir.singh@students.example", "isAvailable", "1"));
        backend.store.insert("creditBalance", new JSONObject().put("email", UserEarning.getUserId(context)).put("amount", 50));
        // The assertion stops the test here if getReferreralCode returns false, before the
        // learner's USER_HELLO_CODE preference is sent below.
        assertTrue(CAUtility.getReferreralCode(context));
        // startASession returns the new id under "session_id" as a string; student_chat "true"
        // marks the request as a senior-student session.
        String sessionId = new JSONObject(CAServerInterface.callPHPActionSync(context, "startASession", CAServerParameter.from("email", UserEarning.getUserId(context),
                "helloCode", Preferences.get(context, "USER_HELLO_CODE", ""), "price", "25", "student_chat", "true"))).getString("session_id");
        CAServerInterface.callPHPActionSync(context, "updateTeacherAvailability", CAServerParameter.from("sessionId", sessionId, "status", "1"));

        // the session's start push opens the session; leaving with YES ends it
        Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", "student_chat").addData("sub_type", "session_start").addData("session_id", sessionId)
                .addData("student_hellocode", "HS2002").addData("student_name", "Kabir Singh").addData("student_image", "").build());
        // The push starts the screen from the application, so the application's started intents
        // are scanned until the one for VideoChatWithTeachers.
        Intent open;
        do {
            open = shadowOf(context).getNextStartedActivity();
        } while (!VideoChatWithTeachers.class.getName().equals(open.getComponent().getClassName()));
        ActivityController<VideoChatWithTeachers> controller = Robolectric.buildActivity(VideoChatWithTeachers.class, open).setup();
        VideoChatWithTeachers screen = controller.get();
        // The back control is checked as drawn; then the back icon and the quit dialog's positive
        // button end the session.
        assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.backIcon), "senior-student-session") > 0);
        screen.findViewById(R.id.backIcon).performClick();
        screen.quitDialog.findViewById(R.id.positiveButton).performClick();
        controller.pause().stop().destroy();

        // the learner's next start: the landing screen asks for the session's rating, five stars and a comment
        NewMainActivity landing = FirstStart.landing();
        Intent next;
        do {
            next = shadowOf(landing).getNextStartedActivity();
        } while (!PopupRateStudentSession.class.getName().equals(next.getComponent().getClassName()));
        PopupRateStudentSession popup = Robolectric.buildActivity(PopupRateStudentSession.class, next).setup().get();
        // Five stars are chosen, and the submit button is checked as drawn after idling has
        // applied the choice.
        assertTrue(WindowPicture.inkIn(popup, popup.findViewById(R.id.star5), "rate-student") > 0);
        popup.findViewById(R.id.star5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WindowPicture.inkIn(popup, popup.findViewById(R.id.submitFeedback), "rate-student-starred") > 0);
        ((EditText) popup.findViewById(R.id.commentTypingBox)).setText("Good practice partner");
        popup.findViewById(R.id.submitFeedback).performClick();
        // Waits at most 100 rounds, about 5 s of real sleep, for the popup to finish after
        // submitting.
        for (int i = 0; i < 100 && !popup.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The backend keys the rating by the session id string, the RATE_STUDENT_SESSION flag must
        // read false despite the lookup default of true, and the local record is looked up by the
        // id parsed to int.
        JSONObject rating = backend.store.find("ratings", "sessionId", sessionId);
        assertEquals(5, rating.getInt("rating"));
        assertEquals("Good practice partner", rating.getString("comment"));
        assertFalse(Preferences.get(context, "RATE_STUDENT_SESSION", true));
        assertEquals(5, StudentSessionInfo.get(null, Integer.parseInt(sessionId)).sessionRating);
    }
}
