/*
 * Runs the writing-review path against a local backend. The learner is made Pro through
 * CheckoutTest's helpers, the server awards two writing reviews, the first topic's answer is
 * submitted, and both the backend's stored row and the locked answer box are checked. The topics
 * screen is then opened a second time to see one review left and the sent answer shown read-only.
 * writingTopics and idle are the shared steps; every wait is a bounded loop that falls through to
 * the assertions if the state never appears.
 */
package com.SyleNex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.utility.P2UtilityFragment;
import com.SyleNex.premium.utility.feedback.P2FeedbackTopicsFragment;
import com.helloenglish.ielts.R;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A Pro learner's premium screen (the premium tab's "more plans") lists the writing topics with the reviews
 * left; a written answer to a topic is sent for review (one review fewer left) and stays locked as sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CAWritingFeedbackActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSubmittedAnswerIsKeptForReview() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "writer@example.com");
            // the learner buys Pro in the store's sheet, from the Pro card of the premium tab
            NewMainActivity main = Landing.tab(R.id.tab_premium);
            // Order matters: the purchase is recorded for the checkout's product before pay runs
            // the billing flow that should find it.
            Intent checkout = CheckoutTest.proCheckout(main);
            CheckoutTest.recordStorePurchase(checkout);
            CheckoutTest.pay(checkout);
            assertTrue(Preferences.get(context, "IS_PRO_USER", false));
            // two writing reviews, as the server gives them
            CAServerInterface.callPHPActionSync(context, "awardClasses", CAServerParameter.from("email", "writer@example.com",
                    "classType", P2Credit.KeyWritingFeedback, "classesCount", "2"));

            // Waits for the subtitle to report the 2 reviews just awarded.
            P2FeedbackTopicsFragment topics = writingTopics(main, 2);
            View topic = Landing.shown(((RecyclerView) topics.getView().findViewById(R.id.feedback_list)).getChildAt(0));
            assertTrue(WindowPicture.inkIn(topics.getActivity(), topic, "writing-topics") > 0);
            topic.performClick();
            Intent opened = shadowOf(topics.getActivity()).getNextStartedActivity();
            CAWritingFeedbackActivity writing = Robolectric.buildActivity(CAWritingFeedbackActivity.class, opened).setup().get();
            View submit = writing.findViewById(R.id.proceed_button);
            // Lets pending main-looper work of the new screen run before the answer is typed.
            idle();
            ((EditText) writing.findViewById(R.id.answerBox)).setText("Dear Sir, I request leave on Monday.");
            assertTrue(WindowPicture.inkIn(writing, submit, "writing-feedback") > 0);
            submit.performClick();
            // A hidden submit button marks the end of submission; at most 100 rounds of a 50 ms
            // sleep and an idle, about 5 s.
            for (int i = 0; i < 100 && submit.getVisibility() != View.GONE; i++) {
                idle();
            }

            // Only one answer is sent in this test, so row 0 of the resumes table is it: topic w1,
            // marked submitted, with the typed text.
            JSONObject kept = backend.store.rows("resumes").get(0);
            assertEquals("w1", kept.getString("id"));
            assertEquals("submitted", kept.getString("STATUS"));
            assertEquals("Dear Sir, I request leave on Monday.", kept.getString("RESPONSE"));
            assertFalse(writing.findViewById(R.id.answerBox).isEnabled());

            // The premium screen, opened again, has one review left; the topic shows the answer as sent, with nothing to submit.
            topics = writingTopics(main, 1);
            ((RecyclerView) topics.getView().findViewById(R.id.feedback_list)).getChildAt(0).performClick();
            CAWritingFeedbackActivity again = Robolectric.buildActivity(CAWritingFeedbackActivity.class, shadowOf(topics.getActivity()).getNextStartedActivity()).setup().get();
            EditText answer = again.findViewById(R.id.answerBox);
            // The wait ends when the box is disabled; its text and the hidden button are checked
            // only then.
            for (int i = 0; i < 100 && answer.isEnabled(); i++) {
                idle();
            }
            assertEquals("Dear Sir, I request leave on Monday.", answer.getText().toString());
            assertEquals(View.GONE, again.findViewById(R.id.proceed_button).getVisibility());
        } finally {
            TimeZone.setDefault(zone);
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** The writing topics of the premium screen that the premium tab's "more plans" opens, once they show reviewsLeft. */
    private static P2FeedbackTopicsFragment writingTopics(NewMainActivity main, int reviewsLeft) throws Exception {
        // Clears earlier starts, so the intent read after the click is the premium screen's and
        // not one started before.
        shadowOf(main).clearNextStartedActivities();
        View morePlans = ClassCreditsTest.morePlans(main);
        assertTrue(WindowPicture.inkIn(main, morePlans, "premium-tab-more-plans") > 0);
        morePlans.performClick();
        CAPremiumActivity premium = Robolectric.buildActivity(CAPremiumActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        P2FeedbackTopicsFragment topics = null;
        // Filled with reviewsLeft: 2 on the first call, 1 after the submission.
        String left = String.format(premium.getString(R.string.p2_feedback_left), reviewsLeft);
        // The fragment is looked up again each round since it can be null at first; the loop ends
        // once the list has rows and the subtitle matches, or after 600 rounds.
        for (int i = 0; i < 600 && (topics == null || topics.adapter.getItemCount() == 0 || !left.equals(topics.subtitle.getText().toString())); i++) {
            idle();
            topics = ((P2UtilityFragment) premium.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).writingFeedbackFragment;
        }
        assertEquals(left, topics.subtitle.getText().toString());
        return topics;
    }

    private static void idle() throws InterruptedException {
        // Sleeping first gives work on other threads time to post to the main looper, which idle
        // then drains.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
