/*
 * Runs the forum's question screen against a local Backend started for each test. The Backend's
 * address travels in the "sylenex.server" system property. setUp seeds question "1" with two
 * answers, and the second answer carries the learner's own hello code. The tests reach the
 * question by clicking through the real forum list. They then check what reached the backend store
 * by polling with waitFor, which idles the main looper between sleeps so both network threads and
 * posted UI work move on. WindowPicture.inkIn returning above zero, under native graphics mode,
 * shows that a view actually drew pixels.
 */
package com.SyleNex.Forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.bookmark.BookmarkActivity;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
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
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A question opened from the forum list shows its answers, and an up-vote on an answer is counted, the learner's own answer deleted, the question reported and bookmarked, an answer added and the answer replied to. */
@RunWith(RobolectricTestRunner.class)
public class ForumQuestionDetailsTest {
    private Backend backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A fresh backend for each test keeps rows written by one test out of the next; tearDown
        // stops it.
        backend = Backend.start();
        // tearDown clears the property so the address does not leak into test classes that run
        // later.
        System.setProperty("sylenex.server", backend.url());
        context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        // This hello code matches the second seeded answer, making that answer the learner's own,
        // and it is the value the vote and answer checks expect.
        Preferences.put(context, "USER_HELLO_CODE", "LEARNER1");
        backend.store.insert("forumQuestions", new JSONObject().put("QuestionId", "1").put("QuestionBody", "Is it 'on Monday' or 'at Monday'?")
                .put("language", "Hindi").put("helloCode", "ASHA12").put("creationDate", "2026-12-01 10:00:00"));
        backend.store.insert("forumAnswers", new JSONObject().put("ansId", "1").put("quesId", "1").put("ansBody", "We say 'on Monday'.")
                .put("helloCode", "RAVI7").put("userName", "Ravi").put("image", "").put("answerCreationDate", "2026-12-01 11:00:00"));
        // The learner's own answer, the one anAnswerIsShownAndUpvoted deletes through its menu.
        backend.store.insert("forumAnswers", new JSONObject().put("ansId", "2").put("quesId", "1").put("ansBody", "Both are fine.")
                .put("helloCode", "LEARNER1").put("userName", "Learner").put("image", "").put("answerCreationDate", "2026-12-01 12:00:00"));
    }

    @After
    public void tearDown() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAnswerIsShownAndUpvoted() throws Exception {
        // the forum's list of all questions opens the question
        final ForumQuestionList forum = ForumTest.openForum();
        waitFor(() -> forum.allQuestion.questions.size() > 1);
        ListView questions = forum.allQuestion.my_questions_list;
        int row = 0;
        // Linear scan of the loaded rows for QuestionId "1"; if that question were absent, get
        // would throw once row ran past the list's end.
        while (!"1".equals(forum.allQuestion.questions.get(row).get("QuestionId"))) {
            row++;
        }
        final int shown = row;
        // getChildAt needs the row laid out, and a child index equals the adapter position only
        // while the list is unscrolled, as it is here.
        waitFor(() -> questions.getChildCount() > shown);
        assertTrue(WindowPicture.inkIn(forum, questions.getChildAt(row).findViewById(R.id.question), "forum-list") > 0);
        // Robolectric records the started intent instead of launching it, so the next line replays
        // that intent into a built activity.
        questions.performItemClick(questions.getChildAt(row), row, row);
        ForumQuestionDetailsFragmentActivity activity = Robolectric.buildActivity(ForumQuestionDetailsFragmentActivity.class,
                shadowOf(forum).getNextStartedActivity()).setup().get();
        final ListView answers = (ListView) activity.findViewById(R.id.choose_article_list);
        // Adapter entry 0 is the question row, since the question text is read from child 0, and
        // entry 1 is the first answer. The wait needs that answer's body loaded and at least two
        // rows laid out before children are read.
        waitFor(() -> answers.getAdapter().getCount() > 2 && answers.getAdapter().getItem(1) != null
                && ((java.util.HashMap<?, ?>) answers.getAdapter().getItem(1)).get("ansBody") != null && answers.getChildCount() > 1);

        // the question under the page's header with its menu; the answer with its votes and reply button
        View answer = answers.getChildAt(1);
        // Child 1 is the earlier seeded answer, the one to be voted on and replied to.
        assertEquals("We say 'on Monday'.", ((TextView) answer.findViewById(R.id.answerText)).getText().toString());
        for (View drawn : new View[] {activity.findViewById(R.id.reportQuestion), answers.getChildAt(0).findViewById(R.id.questionText),
                answer.findViewById(R.id.answerText), answer.findViewById(R.id.bAUpvote), answer.findViewById(R.id.bADownvote), answer.findViewById(R.id.commentIcon)}) {
            assertTrue(WindowPicture.inkIn(activity, drawn, "forum-question") > 0);
        }
        answer.findViewById(R.id.bAUpvote).performClick();
        // The vote is sent asynchronously, so the test waits for its row and then checks the
        // answer id, the voter's hello code and the vote type "1".
        waitFor(() -> !backend.store.rows("forumVotes").isEmpty());
        JSONObject vote = backend.store.rows("forumVotes").get(0);
        assertEquals("1", vote.getString("answerId"));
        assertEquals("LEARNER1", vote.getString("helloCode"));
        assertEquals("1", vote.getString("voteType"));

        // the learner's own answer deleted from its menu
        View own = answers.getAdapter().getView(2, null, answers);
        own.findViewById(R.id.answerOption).performClick();
        // The answer's option button opens a menu; the delete button lives in the activity's
        // layout, so it is found there.
        activity.findViewById(R.id.deleteQuestionButton).performClick();
        // Deletion is proved by the backend no longer finding answer "2".
        waitFor(() -> backend.store.find("forumAnswers", "ansId", "2") == null);

        // the question's menu, and the question reported as spam
        activity.findViewById(R.id.reportQuestion).performClick();
        activity.findViewById(R.id.Spamming).performClick();
        waitFor(() -> !backend.store.rows("forumReports").isEmpty());
        // The report's kind is "question" and its id is the question's, so the report targets the
        // question rather than an answer.
        assertEquals("question", backend.store.rows("forumReports").get(0).getString("kind"));
        assertEquals("1", backend.store.rows("forumReports").get(0).getString("id"));

        // The menu's bookmark opens the bookmark page, whose folder control reads
        activity.findViewById(R.id.bookmarkButton).performClick();
        BookmarkActivity bookmark = Robolectric.buildActivity(BookmarkActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(WindowPicture.inkIn(bookmark, bookmark.findViewById(R.id.add_folder), "forum-bookmark") > 0);

        // An answer written from the question's row is kept under the learner's hello code
        answers.getChildAt(0).findViewById(R.id.addAnswerLayout).performClick();
        // The add-answer screen is opened from the question row's addAnswerLayout, and its intent
        // is replayed like the others.
        final ForumAddAnswer addAnswer = Robolectric.buildActivity(ForumAddAnswer.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        for (View drawn : new View[] {addAnswer.findViewById(R.id.questionBox), addAnswer.findViewById(R.id.submitButton), addAnswer.findViewById(R.id.cancelButton)}) {
            assertTrue(WindowPicture.inkIn(addAnswer, drawn, "forum-answer") > 0);
        }
        ((android.widget.EditText) addAnswer.findViewById(R.id.questionBox)).setText("On Monday, like on Sunday.");
        addAnswer.findViewById(R.id.submitButton).performClick();
        // The screen finishes once the post succeeds, so isFinishing marks the moment the answer
        // reached the backend.
        waitFor(addAnswer::isFinishing);
        assertEquals("LEARNER1", backend.store.find("forumAnswers", "ansBody", "On Monday, like on Sunday.").getString("helloCode"));

        // a reply to the answer
        answer.findViewById(R.id.commentIcon).performClick();
        final ListView replies = (ListView) activity.findViewById(R.id.more_comment_list);
        // the answer's replies (none yet) load first; a reply sent before would be overwritten by them
        waitFor(() -> replies.getAdapter().getCount() > 1);
        ((android.widget.EditText) activity.findViewById(R.id.commentBox)).setText("Thanks, Ravi!");
        assertTrue(WindowPicture.inkIn(activity, activity.findViewById(R.id.submitCommentIcon), "forum-replies") > 0);
        activity.findViewById(R.id.submitCommentIcon).performClick();
        waitFor(() -> !backend.store.rows("forumReplies").isEmpty());
        assertEquals("Thanks, Ravi!", backend.store.rows("forumReplies").get(0).getString("replyText"));
        // The reply row is tied to answer "1", the one whose comment icon opened the replies.
        assertEquals("1", backend.store.rows("forumReplies").get(0).getString("ansId"));
        // The list reloads after sending, and the newest reply shows as the adapter's last entry.
        waitFor(() -> "Thanks, Ravi!".equals(((java.util.HashMap<?, ?>) replies.getAdapter().getItem(replies.getAdapter().getCount() - 1)).get("ansBody")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEmptyAnswerEndsTheLoading() throws Exception {
        ForumQuestionDetailsFragmentActivity activity = openQuestion();
        ListView answers = (ListView) activity.findViewById(R.id.choose_article_list);
        answers.getChildAt(0).findViewById(R.id.addAnswerLayout).performClick();
        final ForumAddAnswer addAnswer = Robolectric.buildActivity(ForumAddAnswer.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        addAnswer.findViewById(R.id.submitButton).performClick();
        waitFor(() -> addAnswer.findViewById(R.id.indicatorView).getVisibility() == View.GONE);
        assertEquals(addAnswer.getString(R.string.forum_answer_post_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUpvoteOnAReplyIsKept() throws Exception {
        // A reply seeded under answer "1" before the question opens, so the replies list has an
        // entry to vote on.
        backend.store.insert("forumReplies", new JSONObject().put("replyId", "1").put("ansId", "1").put("replyText", "Thanks!")
                .put("helloCode", "ASHA12").put("userName", "Asha").put("image", "").put("replyCreationDate", "2026-12-01 13:00:00"));
        ForumQuestionDetailsFragmentActivity activity = openQuestion();
        ListView answers = (ListView) activity.findViewById(R.id.choose_article_list);
        answers.getChildAt(1).findViewById(R.id.commentIcon).performClick();
        final ListView replies = (ListView) activity.findViewById(R.id.more_comment_list);
        // Entry 0 of the replies adapter is not the seeded reply; the wait for a count above one
        // makes sure entry 1, the reply, has loaded.
        waitFor(() -> replies.getAdapter().getCount() > 1);
        replies.getAdapter().getView(1, null, replies).findViewById(R.id.bAUpvote).performClick();
        waitFor(() -> !backend.store.rows("forumReplyVotes").isEmpty());
        assertEquals("1", backend.store.rows("forumReplyVotes").get(0).getString("replyId"));
        // A reply vote lands in its own table, keyed by replyId, separate from answer votes.
        assertEquals("1", backend.store.rows("forumReplyVotes").get(0).getString("voteType"));
    }

    /** Question 1 opened from the forum's list, its answers shown. */
    private static ForumQuestionDetailsFragmentActivity openQuestion() throws Exception {
        final ForumQuestionList forum = ForumTest.openForum();
        waitFor(() -> forum.allQuestion.questions.size() > 1);
        final ListView questions = forum.allQuestion.my_questions_list;
        int row = 0;
        while (!"1".equals(forum.allQuestion.questions.get(row).get("QuestionId"))) {
            row++;
        }
        final int shown = row;
        waitFor(() -> questions.getChildCount() > shown);
        questions.performItemClick(questions.getChildAt(row), row, row);
        ForumQuestionDetailsFragmentActivity activity = Robolectric.buildActivity(ForumQuestionDetailsFragmentActivity.class,
                shadowOf(forum).getNextStartedActivity()).setup().get();
        final ListView answers = (ListView) activity.findViewById(R.id.choose_article_list);
        // The same readiness condition as the first test, so children 0 and 1 can be read right
        // after this returns.
        waitFor(() -> answers.getAdapter().getCount() > 2 && answers.getAdapter().getItem(1) != null
                && ((java.util.HashMap<?, ?>) answers.getAdapter().getItem(1)).get("ansBody") != null && answers.getChildCount() > 1);
        return activity;
    }

    /**
     * Up to 1500 rounds of idle, check and a 20 ms sleep, about 30 seconds of sleeping in total.
     * The sleep gives background threads time to finish, and the next idle runs what they posted.
     * On timeout it throws an AssertionError.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
