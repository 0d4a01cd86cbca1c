/*
 * Robolectric tests of the learner's teacher-talk features, each driving real screens, services or
 * adapters and, where the server is involved, a local Backend whose URL is published as the
 * "sylenex.server" system property. The longest test walks the whole path: the landing screen's
 * advanced tab, the teachers screen, the payment intent, a server-side payment made through
 * CAServerInterface, and the chat, whose sent message is then read back from backend.store. The
 * other tests each cover one piece: CHAT_AVAILABLE local broadcasts reaching waiting labels, the
 * session countdown service watching a stored preference, the chat adapter's quoted-photo row, the
 * voice-note downloader's failure status, the push handler's notification and the teachers
 * screen's spinner. Tests that start a Backend clear the property and stop it in a finally block.
 * Waits are bounded polling loops that sleep and idle the main looper, so work done off the main
 * thread can post its results before the next check.
 */
package com.SyleNex.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.SyleNex.course.advanced.list.ServicesFragment;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.landingpage.NewMainActivity;

import java.time.Duration;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.ChatTeacher;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** A paid talk with a free teacher opens its chat; the learner's typed message reaches the session's chat. */
@RunWith(RobolectricTestRunner.class)
public class TeacherChatTest {

    /**
     * The advanced tab's teacher service opens the teachers screen, which lists the topics; a topic, while a
     * teacher is free, leads to the payment; once paid, the screen gets a free online teacher and opens the chat, where
     * the learner's typed message reaches the session's chat and is drawn in the chat's list.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPaidTalkOpensTheChatWithAFreeTeacher() throws Exception {
        // The backend's URL is set before any screen is built, and the finally block clears the
        // property and stops the backend even when an assertion fails.
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // a set-up learner's landing screen: the advanced-courses tab's "Talk to a teacher" service opens the teachers screen
            com.google.firebase.FirebaseApp.initializeApp(context);
            // These two flags mark the learner as already set up, and the landing screen is then
            // built from whatever intent the launcher started.
            Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
            Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // Building NewMainActivity from the launcher's own started intent keeps any extras the
            // launcher put on it.
            NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
            main.findViewById(R.id.tab_advanced).performClick();
            // The pager sits in the fragment that fills fragmentContainer after the tab click, and
            // its adapter may arrive later, so the adapter is polled below rather than read once.
            ViewPager services = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.service_pager);
            // Up to 200 rounds, each a 50 ms real sleep plus 100 ms of looper time, so at most
            // about 10 s of real time and 20 s of looper time; the loop needs at least two pages
            // because page 1 is the teacher service.
            for (int i = 0; i < 200 && (services.getAdapter() == null || services.getAdapter().getCount() < 2); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            // Selecting page 1 and idling lets the pager create that page, so the fragment
            // returned by instantiateItem has a view whose rootTile can be clicked.
            services.setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            ((ServicesFragment) services.getAdapter().instantiateItem(services, 1)).rootTile.performClick();
            // Started intents are consumed in order, and this loop skips any that are not for
            // TeachersFragment; if the list runs out, getNextStartedActivity gives null and
            // open.getComponent() throws, which fails the test.
            Intent open;
            do {
                open = shadowOf(main).getNextStartedActivity();
            } while (!TeachersFragment.class.getName().equals(open.getComponent().getClassName()));
            // The teachers screen is built as an activity from the intent it was started with.
            TeachersFragment teachers = Robolectric.buildActivity(TeachersFragment.class, open).setup().get();
            ListView topics = teachers.findViewById(R.id.topicsListView);
            // the learner waits for the topics and for the teachers' availability check, whose loading cover hides the list
            for (int i = 0; i < 600 && (topics.getChildCount() < 2 || teachers.refreshLayout.isRefreshing() || teachers.findViewById(R.id.loading_layout).isShown()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // Row 1 is the topic under test: its name is checked as text and as drawn pixels (the
            // native graphics mode on this test makes the drawing check possible), and it is
            // clicked as position 1 with id 0.
            View topic = topics.getChildAt(1);
            assertEquals("Introduce yourself", ((TextView) topic.findViewById(R.id.topicName)).getText().toString());
            assertTrue(WindowPicture.inkIn(teachers, topic.findViewById(R.id.topicName), "teachers-topics") > 0);
            topics.performItemClick(topic, 1, 0);
            Intent payment = null;
            // Each poll takes one started intent and keeps it only if its class name starts with
            // the payment package prefix, so intents for other screens are dropped; if none comes
            // within 600 rounds, payment stays null and the next line throws.
            for (int i = 0; i < 600 && payment == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(teachers).getNextStartedActivity();
                payment = next != null && next.getComponent().getClassName().startsWith("com.SyleNex.purchase.CAPayment") ? next : null;
            }
            // The product name handed to the payment screen has to match the product paid for on
            // the server below.
            assertEquals("resume_service", payment.getStringExtra("productName"));

            // the payment, as the payment screen completes it
            ArrayList<CAServerParameter> pay = new ArrayList<>();
            pay.add(new CAServerParameter("email", UserEarning.getUserId(context)));
            pay.add(new CAServerParameter("product", "resume_service"));
            String transId = new JSONObject(CAServerInterface.callPHPActionSync(context, "initiateTransaction", pay)).getString("success");
            ArrayList<CAServerParameter> paid = new ArrayList<>();
            paid.add(new CAServerParameter("transId", transId));
            paid.add(new CAServerParameter("status", "success"));
            paid.add(new CAServerParameter("paymentId", "pay_teacher_1"));
            CAServerInterface.callPHPActionSync(context, "capturePaymentStatus", paid);
            // Delivering RESULT_OK for the payment intent runs the teachers screen's result
            // handling, which has to find the free teacher and start the chat.
            shadowOf(teachers).receiveResult(payment, android.app.Activity.RESULT_OK, new Intent());
            Intent chat = null;
            // the started screens are one list for the whole app: the landing screen's popups may come first
            for (int i = 0; i < 600 && (chat == null || !CAChatWithTeachers.class.getName().equals(chat.getComponent().getClassName())); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(teachers).getNextStartedActivity();
                chat = next != null ? next : chat;
            }

            assertEquals(CAChatWithTeachers.class.getName(), chat.getComponent().getClassName());
            // The chat intent has to carry the email of the teacher the backend reports as free.
            assertEquals("meera@teachers.example", chat.getStringExtra("teacherEmail"));

            // The controller is kept so the chat screen can be paused, stopped and destroyed
            // before the backend is stopped.
            ActivityController<CAChatWithTeachers> controller = Robolectric.buildActivity(CAChatWithTeachers.class, chat).setup();
            CAChatWithTeachers window = controller.get();
            ((EditText) window.findViewById(R.id.eTextMessageSend)).setText("Hello, can we practise interviews?");
            // Idling after setText lets listeners on the message box run before the send button is
            // checked as drawn.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(WindowPicture.inkIn(window, window.findViewById(R.id.bTextMessageSend), "teacher-chat-typed") > 0);
            // Sending finishes asynchronously, so the backend's chatMessages table is polled for a
            // row whose sessionId equals the chat intent's int sessionId as a string (0 when the
            // extra is missing).
            window.findViewById(R.id.bTextMessageSend).performClick();
            JSONObject sent = null;
            for (int i = 0; i < 600 && sent == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                sent = backend.store.find("chatMessages", "sessionId", String.valueOf(chat.getIntExtra("sessionId", 0)));
            }
            assertEquals("Hello, can we practise interviews?", sent.getString("text"));
            assertEquals("meera@teachers.example", sent.getString("receiverEmail"));
            // The message list fills only after the send, so it is polled until the first row
            // exists, and that row's text view must be drawn.
            ListView messages = window.findViewById(R.id.lViewMessage);
            for (int i = 0; i < 600 && messages.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(WindowPicture.inkIn(window, messages.getChildAt(0).findViewById(R.id.text), "teacher-chat") > 0);
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** While the learner waits for a teacher, the waiting label shows the teacher's message that arrives. */
    @Test
    public void aTeachersMessageIsShownWhileWaiting() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The topic selection screen is built without an intent; only its waiting label
            // matters here.
            TeacherChatTopicSelection screen = Robolectric.buildActivity(TeacherChatTopicSelection.class).setup().get();
            TextView waiting = screen.findViewById(R.id.waitingTeacher);
            // The first broadcast carries no teacherMsg and must leave "Please wait"; the second
            // carries one and must replace it. LocalBroadcastManager delivers through the main
            // looper, hence the idle after each send.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CHAT_AVAILABLE"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Please wait", waiting.getText().toString());

            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("CHAT_AVAILABLE").putExtra("teacherMsg", "Meera will join in a minute"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Meera will join in a minute", waiting.getText().toString());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** The session countdown stops its service once the stored session is cleared while it runs. */
    @Test
    public void theCountdownStopsWhenTheStoredSessionIsCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The stored session is active with ttl 300, so the service has a session to count down;
        // overwriting it below with "{}" is what has to make the service stop itself.
        Preferences.put(context, "TEACHER_CHAT_SESSION_ACTIVE_DATA", new JSONObject().put("session_active", true).put("ttl", 300)
                .put("session_id", 11).put("name", "Meera Iyer").toString());
        org.robolectric.android.controller.ServiceController<CATeacherSessionTrackerService> controller =
                Robolectric.buildService(CATeacherSessionTrackerService.class).create().startCommand(0, 1);
        CATeacherSessionTrackerService service = controller.get();
        Preferences.put(context, "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"); // as a pending reply leaves it
        // Up to 60 rounds of 100 ms looper time, 6 s in all, giving the service's periodic check
        // time to read the cleared preference.
        for (int i = 0; i < 60 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
    }

    /** The teacher's text reply to the learner's photo is drawn with the quoted photo's label. */
    @Test
    public void aTextReplyToAPhotoIsDrawn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The quoted original is an image sent by this learner (its senderEmail is the learner's
        // user id), while the reply itself is text.
        JSONObject original = new JSONObject().put("type", "image").put("chatId", 1L)
                .put("senderEmail", UserEarning.getUserId(context)).put("imagePath", "https://storage.example/chat/photo.jpg");
        JSONObject data = new JSONObject().put("type", "text").put("text", "Nice photo!").put("original", original);
        ArrayList<ChatTeacher> items = new ArrayList<>();
        // The row is marked as sent by the teacher and carries the reply's data, including the
        // quoted original.
        items.add(new ChatTeacher(7, 2L, "T1", "meera@teachers.example", ChatTeacher.SENDER_IS_TEACHER, data, System.currentTimeMillis(), 0));
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ListView list = new ListView(host);
        // A null convertView makes the adapter inflate a fresh row; the adapter's last two
        // arguments are passed as null.
        View row = new CAChatTeacherAdapter(host, items, null, null).getView(0, null, list);
        assertEquals("Photo", ((TextView) row.findViewById(R.id.answeredText)).getText().toString());
    }

    /** A voice note whose download the server fails can be downloaded again: it is no longer marked as downloading. */
    @Test
    public void aFailedVoiceNoteDownloadCanBeTriedAgain() throws Exception {
        Backend backend = Backend.start();
        try {
            // The note starts in the "downloading" state and points at a path the backend has no
            // file for, so the download fails.
            JSONObject data = new JSONObject().put("type", "audio").put("filePath", backend.url() + "/chat/missing-note.mp3").put("uploadStatus", "downloading");
            ChatTeacher note = new ChatTeacher(7, 3L, "T1", "meera@teachers.example", ChatTeacher.SENDER_IS_TEACHER, data, System.currentTimeMillis(), 0);
            // The note is stored first, so that the downloader's status change and the later
            // ChatTeacher.get by ids 7 and 3 refer to the same stored row.
            ChatTeacher.add(null, note);
            // The download is called directly, and its outcome is read back from the stored row
            // rather than from the note object.
            CAChatTeacherDownloader.downloadAudioFile(RuntimeEnvironment.getApplication(), note, data.getString("filePath"));
            assertEquals("notDownloaded", ChatTeacher.get(null, 7, 3L).data.getString("uploadStatus"));
        } finally {
            backend.stop();
        }
    }

    /** The server's word that a teacher is available again is shown to the learner as a notification. */
    @Test
    public void anAvailabilityPushIsNotified() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The handler service is created through Robolectric so it has a context, and onHandleWork
        // is called directly with the server-response action and the chat-available subtype
        // instead of being enqueued.
        CAChatTeacherMessageHandler handler = Robolectric.buildService(CAChatTeacherMessageHandler.class).create().get();
        handler.onHandleWork(new Intent()
                .putExtra(CAChatTeacherMessageHandler.TEACHER_EXTRA_ACTION, CAChatTeacherMessageHandler.TEACHER_ACTION_SERVER_RESPONSE)
                .putExtra(CAChatTeacherMessageHandler.EXTRA_TEACHER_SUB_TYPE, CAChatTeacherMessageHandler.TEACHER_SUBTYPE_CHAT_AVAILABLE));
        // The notification is looked up under the handler's own id for availability notices.
        assertNotNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(CAChatTeacherMessageHandler.TEACHER_NOTIFICATION_ID_AVAILABLE));
    }

    /** The teachers screen opened with no teacher to assign stops its refresh spinner once the check is done. */
    @Test
    public void theSpinnerStopsWhenNoTeacherIsAssigned() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            // Built with no intent, so the availability check runs with no teacher to assign.
            TeachersFragment teachers = Robolectric.buildActivity(TeachersFragment.class).setup().get();
            // Waits up to 600 rounds for availabilityTask to finish, then advances the looper by 1
            // s more so updates posted after the task, such as stopping the spinner, have run.
            for (int i = 0; i < 600 && teachers.availabilityTask.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(teachers.refreshLayout.isRefreshing());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** On the teacher list, a teacher's message that arrives while the learner waits is shown in place of the waiting text. */
    @Test
    public void theTeacherListShowsATeachersMessageWhileWaiting() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            // The teacher list is built with no intent, then receives a CHAT_AVAILABLE broadcast
            // whose teacherMsg has to replace the waiting text once the looper has delivered it.
            TeachersFragment teachers = Robolectric.buildActivity(TeachersFragment.class).setup().get();
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                    .sendBroadcast(new Intent("CHAT_AVAILABLE").putExtra("teacherMsg", "Meera will join you in a minute"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Meera will join you in a minute", teachers.waitingText.getText().toString());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
