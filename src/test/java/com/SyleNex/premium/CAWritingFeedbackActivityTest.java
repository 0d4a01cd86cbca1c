package com.SyleNex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backend.Backend;

import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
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

/** TS-03: a written answer to a writing-feedback topic is sent for review (one review fewer left) and stays locked as sent. */
@RunWith(RobolectricTestRunner.class)
public class CAWritingFeedbackActivityTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    public void aSubmittedAnswerIsKeptForReview() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "writer@example.com");
        // The topic as P2FeedbackTopicsFragment hands it on (a getFeedbackTopics row).
        String topic = backend.store.seed("premium").getJSONObject("feedbackTopics").getJSONArray("FEEDBACK_WRITING").getJSONObject(0).toString();
        Intent intent = new Intent(context, CAWritingFeedbackActivity.class).putExtra("item", topic);
        backend.store.insert("classCredits", new JSONObject().put("email", "writer@example.com").put("type", P2Credit.KeyWritingFeedback).put("count", 2));

        CAWritingFeedbackActivity writing = Robolectric.buildActivity(CAWritingFeedbackActivity.class, intent).setup().get();
        View submit = writing.findViewById(R.id.proceed_button);
        idle();
        ((EditText) writing.findViewById(R.id.answerBox)).setText("Dear Sir, I request leave on Monday.");
        submit.performClick();
        for (int i = 0; i < 100 && submit.getVisibility() != View.GONE; i++) {
            idle();
        }

        JSONObject kept = backend.store.rows("resumes").get(0);
        assertEquals("w1", kept.getString("id"));
        assertEquals("submitted", kept.getString("STATUS"));
        assertEquals("Dear Sir, I request leave on Monday.", kept.getString("RESPONSE"));
        assertFalse(writing.findViewById(R.id.answerBox).isEnabled());
        // The answer sent takes one of the two reviews ("reviews left" of the feedback list).
        P2CreditsManager.shared().fetch(null);
        for (int i = 0; i < 100 && P2CreditsManager.shared().get(P2Credit.KeyWritingFeedback) == null; i++) {
            idle();
        }
        assertEquals(1, P2CreditsManager.shared().get(P2Credit.KeyWritingFeedback).left());

        // Opened again, the answer is shown as sent, with nothing to submit.
        CAWritingFeedbackActivity again = Robolectric.buildActivity(CAWritingFeedbackActivity.class, intent).setup().get();
        EditText answer = again.findViewById(R.id.answerBox);
        for (int i = 0; i < 100 && answer.isEnabled(); i++) {
            idle();
        }
        assertEquals("Dear Sir, I request leave on Monday.", answer.getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.proceed_button).getVisibility());
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
