/*
 * Covers asking a question, seeing it in both forum lists, and the activity log tab, all against a
 * local Backend. setUp also clears the static database handler before the backend starts.
 * openForum is shared with ForumQuestionDetailsTest. It marks onboarding as done, walks from the
 * launcher through the landing screen's settings to the Forum row, and replays each started intent
 * into a built activity. A last test recreates the forum screen and checks that neither question
 * list is added twice.
 */
package com.SyleNex.Forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;

import com.SyleNex.database.DatabaseInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.concurrent.Callable;

import backend.Backend;

/** A question asked from the forum shows in the list of all questions and in the user's own; opening the forum pulls the activity log, which its Activity tab lists. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    private Backend backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The database handler is static: earlier tests leave one on their own application's files.
        DatabaseInterface.databaseHandler = null;
        // Each test gets a new backend; the server property points at it until tearDown clears it.
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        Preferences.put(context, "USER_HELLO_CODE", "LEARNER1");
    }

    @After
    public void tearDown() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    /** The forum as a set-up learner reaches it: the launcher's landing screen, its settings, the Forum row. */
    static ForumQuestionList openForum() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both flags set to true let the launcher start the landing screen, whose intent the next
        // lines replay.
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
        Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        landing.findViewById(R.id.settingsIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the queue drops anything started by the settings click, so the next started
        // activity read below is the one the Forum row starts.
        shadowOf(landing).clearNextStartedActivities();
        ViewGroup rows = landing.findViewById(R.id.settingsRows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows are matched by their localised text, and each row is cast to TextView, so every
            // child of settingsRows must be one.
            if (landing.getString(R.string.settings_row_forum).contentEquals(((TextView) row).getText())) {
                // the panel's list scrolled to the row, which reads
                ((View) rows.getParent()).scrollTo(0, row.getTop());
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(WindowPicture.inkIn(landing, row, "landing-settings") > 0);
                // The loop keeps going after a match; the forum activity is built from the first
                // intent left in the queue.
                row.performClick();
            }
        }
        return Robolectric.buildActivity(ForumQuestionList.class, shadowOf(landing).getNextStartedActivity()).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void askedQuestionIsListed() throws Exception {
        ForumQuestionList forum = openForum();
        // searchBox1 acts as the button that opens the ask screen.
        forum.findViewById(R.id.searchBox1).performClick();
        final ForumAddQuestion addQuestion = Robolectric.buildActivity(ForumAddQuestion.class, shadowOf(forum).getNextStartedActivity()).setup().get();
        EditText box = addQuestion.findViewById(R.id.questionBox);
        assertEquals("Type your question here", box.getHint().toString());
        for (View drawn : new View[] {box, addQuestion.findViewById(R.id.submitButton), addQuestion.findViewById(R.id.cancelButton)}) {
            assertTrue(WindowPicture.inkIn(addQuestion, drawn, "forum-ask") > 0);
        }
        box.setText("Is it 'on Monday' or 'at Monday'?");
        addQuestion.findViewById(R.id.submitButton).performClick();
        waitFor(addQuestion::isFinishing);
        // The ask screen finishes with RESULT_OK only after the question was posted.
        assertEquals(Activity.RESULT_OK, shadowOf(addQuestion).getResultCode());

        // another learner answers it
        backend.store.insert("forumAnswers", new JSONObject().put("ansId", "1").put("quesId", "1").put("ansBody", "We say 'on Monday'.")
                .put("helloCode", "RAVI7").put("userName", "Ravi").put("image", "").put("answerCreationDate", "2026-12-01 11:00:00"));

        // A freshly built list loads again from the backend, which now holds the new question and
        // its answer.
        final ForumQuestionList list = Robolectric.buildActivity(ForumQuestionList.class).setup().get();
        // Both lists must hold more than two rows; the new question is expected at index 1 of the
        // all-questions list and index 2 of the learner's list.
        waitFor(() -> list.allQuestion.questions.size() > 2 && list.myQuestion.questionItems.size() > 2);
        assertTrue(contains(list.allQuestion.questions.get(1), "Is it 'on Monday' or 'at Monday'?"));
        assertTrue(contains(list.myQuestion.questionItems.get(2), "Is it 'on Monday' or 'at Monday'?"));

        // Opening the forum pulls the learner's activity log; its tab lists it and opens the question
        list.findViewById(R.id.logTab).performClick();
        android.widget.ListView log = list.findViewById(R.id.logList);
        // The log's first entry is built from the answer seeded above and names the question in
        // quotes, pulled when the forum opened.
        assertEquals("Ravi answered your question \"Is it 'on Monday' or 'at Monday'?\"", log.getAdapter().getItem(0));
        // A null view is passed because only the position matters to the log's click handler.
        log.performItemClick(null, 0, 0);
        assertEquals("1", shadowOf(list).getNextStartedActivity().getStringExtra("QuestionId"));
    }

    @Test
    public void aRecreatedForumShowsEachListOnce() throws Exception {
        ActivityController<ForumQuestionList> screen = Robolectric.buildActivity(ForumQuestionList.class).setup();
        // Recreation runs the screen's setup again, which must not stack a second list in either
        // container.
        screen.recreate();
        ForumQuestionList list = screen.get();
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.allContainer)).getChildCount());
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.myContainer)).getChildCount());
    }

    private static boolean contains(HashMap<String, String> row, String body) {
        // An exact match on QuestionBody; any other field of the row is ignored.
        return body.equals(row.get("QuestionBody"));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of idle and a 20 ms sleep give about 10 seconds before the AssertionError.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
