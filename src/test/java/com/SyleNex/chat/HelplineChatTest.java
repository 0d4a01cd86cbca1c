package com.SyleNex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import backend.Backend;

import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.chat.support.ChooseHelplineType;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.shortcuts.HelplineShortCutActivity;
import com.helloenglish.ielts.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The learner writes to the helpline, and the helpline's replies come back to the chats. */
@RunWith(RobolectricTestRunner.class)
public class HelplineChatTest {

    /**
     * The learner's address is used both as the stored user email and as the receiver of the
     * seeded replies.
     */
    private static final String LEARNER = "learner@example.com";
    private Backend backend;
    /**
     * The application context, kept for preference reads in the sync waits.
     */
    private Context context;

    @Before
    public void startBackend() throws Exception {
        // Starts the server and points "sylenex.server" at it before any app code runs.
        backend = ChatTestBackend.start();
        context = RuntimeEnvironment.getApplication();
        // On a device the manifest's FirebaseInitProvider does this before the app starts; Robolectric starts no providers.
        com.google.firebase.FirebaseApp.initializeApp(context);
        // The app reads the learner's identity from this preference; the backend rows are matched
        // against it.
        Preferences.put(context, "USER_EMAIL", LEARNER);
    }

    @After
    public void stopBackend() {
        // Clears the property and stops the server, in that order.
        ChatTestBackend.stop(backend);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMessageTypedInTheTeachersChatReachesTheHelpline() throws Exception {
        // The shortcut screen only forwards on, so its next started intent is what opens the
        // helpline list.
        Intent choose = shadowOf(Robolectric.buildActivity(HelplineShortCutActivity.class).setup().get()).getNextStartedActivity();
        ChooseHelplineType helplines = Robolectric.buildActivity(ChooseHelplineType.class, choose).setup().get();
        ListView list = (ListView) helplines.findViewById(R.id.helplines);
        // The categories load off the main thread; the rows show after the next layout.
        for (int i = 0; i < 1500 && list.getChildCount() == 0; i++) {
            // At most 1500 rounds of 20 ms, about 30 s; each round also moves the clock 20 ms.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The helpline list's header reads: its title, beside the back button, is drawn.
        assertOnScreen(helplines.findViewById(R.id.userName));
        // The title's left edge must be at or right of the back icon's right edge, so the two do
        // not overlap.
        assertTrue(helplines.findViewById(R.id.userName).getLeft() >= helplines.findViewById(R.id.backIcon).getRight());
        // Clicks the first category row at position 0; the id argument is not checked here.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chat = shadowOf(helplines).getNextStartedActivity();
        assertEquals(CAChatWithSupport.class.getName(), chat.getComponent().getClassName());

        CAChatWithSupport window = Robolectric.buildActivity(CAChatWithSupport.class, chat).setup().get();
        ListView messages = (ListView) window.findViewById(R.id.lViewMessage);
        // Waits until at least two rows are shown, since the greeting read below is the row at
        // index 1.
        for (int i = 0; i < 1500 && messages.getChildCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The chat is drawn: its title, the helpline's greeting and the message box are on screen.
        assertOnScreen(window.findViewById(R.id.title));
        assertOnScreen(messages.getChildAt(1).findViewById(R.id.chat_general_text));
        assertOnScreen(window.findViewById(R.id.eTextMessageSend));
        ((EditText) window.findViewById(R.id.eTextMessageSend)).setText("How do I use 'since'?");
        window.findViewById(R.id.bTextMessageSend).performClick();
        // The send goes through the backend on another thread; this waits up to about 30 s for the
        // stored row.
        for (int i = 0; i < 600 && backend.store.rows("supportMessages").isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        JSONObject sent = backend.store.rows("supportMessages").get(0);
        assertEquals("How do I use 'since'?", sent.getString("message"));
        assertEquals(LEARNER, sent.getString("sender_mail_id"));
        // Messages from the learner are addressed to "support", not to a helpline's email.
        assertEquals("support", sent.getString("receiver"));
    }

    @Test
    public void theHelplinesRepliesAreFetchedWhenTheAppStarts() throws Exception {
        // Seeds a reply from the helpline to the learner before the app starts, so the start-up
        // sync has something to fetch.
        backend.store.insert("supportMessages", new JSONObject().put("msgtype", "regular").put("message", "Use 'since' with a point in time.")
                .put("sender_mail_id", "contact@helpline.example").put("receiver", LEARNER).put("created_at", "2024-01-02 10:00:00"));

        FirstStart.chooseCourse();
        FirstStart.landing();
        // Waits up to about 30 s for the flag that marks the chat sync as done.
        for (int i = 0; i < 600 && !Preferences.get(context, "HAVE_SYNCED_CHATS", false); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // A substring check on the whole message store, so order and format do not matter here.
        assertTrue(HelplineData.getAllMessages(LEARNER).toString().contains("Use 'since' with a point in time."));
    }

    /** A pending friend found by the list's search is muted in the chat; the list takes the chat's answer and stays open. */
    @Test
    public void theListTakesBackTheChatOfAFriendFoundBySearch() throws Exception {
        Intent choose = shadowOf(Robolectric.buildActivity(HelplineShortCutActivity.class).setup().get()).getNextStartedActivity();
        ChooseHelplineType helplines = Robolectric.buildActivity(ChooseHelplineType.class, choose).setup().get();
        ListView list = (ListView) helplines.findViewById(R.id.helplines);
        for (int i = 0; i < 1500 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The row count before the result comes back; the list must not gain or lose a row from
        // it.
        int rows = list.getAdapter().getCount();
        HelplineCategory friend = new HelplineCategory();
        friend.userId = LEARNER;
        friend.categoryName = "HL3001";
        friend.categoryTitle = "Asha";
        friend.messageType = "other_friends";
        friend.isMute = 1;

        // Called directly with the list's chat request code, as if the chat screen had returned
        // this muted, pending friend.
        helplines.onActivityResult(ChooseHelplineType.CHAT_REQUEST, Activity.RESULT_OK, new Intent().putExtra("category", friend));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(rows, list.getAdapter().getCount());
        assertTrue(!helplines.isFinishing());
    }

    /** A quiz the learner left unanswered on another device does not cost the chats kept on this one when the app starts. */
    @Test
    public void theKeptChatsStayWhenTheHistoryHoldsAnUnansweredQuiz() throws Exception {
        // Seeds a quiz whose one response has an empty answer, which is the unanswered case under
        // test.
        backend.store.insert("supportMessages", new JSONObject().put("msgtype", "question_choose_4").put("message", "Quiz")
                .put("question", "I have lived here ___ 2010.").put("options", "[since, for]").put("correct_index", 1)
                .put("responses", new org.json.JSONArray().put(new JSONObject().put("quiz_answer", "")))
                .put("sender_mail_id", "contact@helpline.example").put("receiver", LEARNER).put("created_at", "2024-01-02 10:00:00"));

        FirstStart.chooseCourse();
        // The local message is stored after the course is chosen but before the landing screen
        // starts, so the sync meets an existing chat.
        HelplineData.storeChatMessage(new CAChatMessage("Is it 'since' or 'for'?", "", true, System.currentTimeMillis(), true, false, "").getJSONFormat(), LEARNER);
        FirstStart.landing();
        for (int i = 0; i < 600 && !Preferences.get(context, "HAVE_SYNCED_CHATS", false); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(HelplineData.getAllMessages(LEARNER).toString().contains("Is it 'since' or 'for'?"));
    }

    /** A reply fetched when the app starts comes after the learner's earlier question in the teacher's chat. */
    @Test
    public void aFetchedReplyFollowsTheQuestionItAnswers() throws Exception {
        backend.store.insert("supportMessages", new JSONObject().put("msgtype", "regular").put("message", "Use 'since' with a point in time.")
                .put("sender_mail_id", "contact@helpline.example").put("receiver", LEARNER).put("created_at", "2024-01-02 10:00:00"));

        FirstStart.chooseCourse();
        // The learner's question is stored a day before the seeded reply's timestamp, so the reply
        // must sort after it.
        long asked = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-01 10:00:00").getTime();
        HelplineData.storeChatMessage(new CAChatMessage("How do I use 'since'?", "", true, asked, true, false, "").getJSONFormat(), LEARNER);
        FirstStart.landing();
        for (int i = 0; i < 600 && !Preferences.get(context, "HAVE_SYNCED_CHATS", false); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Intent choose = shadowOf(Robolectric.buildActivity(HelplineShortCutActivity.class).setup().get()).getNextStartedActivity();
        ChooseHelplineType helplines = Robolectric.buildActivity(ChooseHelplineType.class, choose).setup().get();
        ListView list = (ListView) helplines.findViewById(R.id.helplines);
        for (int i = 0; i < 1500 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        CAChatWithSupport window = Robolectric.buildActivity(CAChatWithSupport.class, shadowOf(helplines).getNextStartedActivity()).setup().get();
        ListView messages = (ListView) window.findViewById(R.id.lViewMessage);
        // Waits only for the adapter; its items, not the drawn rows, are read below.
        for (int i = 0; i < 1500 && messages.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last adapter item must be the fetched reply, which shows that it sorted after the
        // earlier question.
        CAChatMessage last = (CAChatMessage) messages.getAdapter().getItem(messages.getAdapter().getCount() - 1);
        assertEquals("Use 'since' with a point in time.", last.getMessage());
    }

    /** The view is drawn: shown, of some size, and inside its window. */
    public static void assertOnScreen(View view) {
        // Takes the view's top-left corner in window coordinates, which are then checked against
        // the root view's size.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        // Passes only if the view is shown, has a non-zero size, and all four of its edges lie
        // inside the root view.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
    }
}
