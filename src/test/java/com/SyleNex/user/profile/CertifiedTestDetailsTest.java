/*
 * Checks the certified test score path. Rows inserted straight into the backend's store stand for
 * a taken test; the learner's own profile shows its score, and tapping that row opens
 * CertifiedTestDetails listing the test. The backend is started once for the class and its URL set
 * in sylenex.server. The second test points that property at an unreachable address and restores
 * it in finally, so either test can run first.
 */
package com.SyleNex.user.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile shows the latest certified test's score; its row lists the completed tests with their scores. */
@RunWith(RobolectricTestRunner.class)
public class CertifiedTestDetailsTest {

    /**
     * Shared by both tests for the whole class, hence static and created in the BeforeClass
     * method.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("sylenex.server");
        // The property is cleared before the server stops, so no later class is pointed at a
        // stopped backend.
        backend.stop();
    }

    @Test
    public void aCompletedTestsScoreIsOnTheProfileAndItsRowListsTheTests() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "ravi@learners.example");
        Preferences.put(context, "USER_HELLO_CODE", "RAVI02");
        // What a taken test leaves at the backend: the test, completed, and its two answers, one right.
        backend.store.insert("tests", new JSONObject().put("testId", "t100").put("email", "ravi@learners.example").put("status", "completed"));
        // One response with isCorrect 1 and one with 0 give the expected score: 1 correct out of 2
        // answers for test t100, shown as "1 / 2".
        backend.store.insert("testResponses", new JSONObject().put("testId", "t100").put("questionId", "r1").put("isCorrect", "1"));
        backend.store.insert("testResponses", new JSONObject().put("testId", "t100").put("questionId", "r2").put("isCorrect", "0"));

        // The learner's own profile shows the certified score row (getUserProfile's certified_test_score).
        UserPublicProfile profile = Robolectric.buildActivity(UserPublicProfile.class).setup().get();
        TextView score = (TextView) profile.findViewById(R.id.certifiedtestScore);
        // The row can become visible before its text is filled, so the wait ends only when both
        // hold, within 600 rounds of 50 ms.
        for (int i = 0; i < 600 && (profile.certifiedScoreLayout.getVisibility() != View.VISIBLE || score.getText().length() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1 / 2", score.getText().toString());
        // Clicking the row starts the details screen without asking for a result, hence
        // getNextStartedActivity below.
        profile.certifiedScoreLayout.performClick();

        CertifiedTestDetails details = Robolectric.buildActivity(CertifiedTestDetails.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 600 && details.certifiedTestText.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // trim() drops surrounding whitespace, so only the test line and the score line are
        // compared.
        assertEquals("Test t100\nScore: 1 / 2", details.certifiedTestText.getText().toString().trim());
    }

    /** With the server out of reach the learner is told so, not that there are no test details. */
    @Test
    public void anUnreachableServerIsReportedAsSuch() throws Exception {
        // Port 1 on the loopback address normally refuses the connection at once, giving a fast
        // network failure instead of a long timeout.
        System.setProperty("sylenex.server", "http://127.0.0.1:1");
        try {
            CertifiedTestDetails details = Robolectric.buildActivity(CertifiedTestDetails.class).setup().get();
            // The wait is on the task's status, not on any text, because on failure no details
            // text is expected; the extra idle then runs whatever the finished task posted, before
            // the latest toast is read.
            for (int i = 0; i < 600 && details.certificationTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("Unable to reach the server. Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        } finally {
            // The shared backend's URL is put back rather than cleared, so the property stays
            // usable for the other test whichever runs next.
            System.setProperty("sylenex.server", backend.url());
        }
    }
}
