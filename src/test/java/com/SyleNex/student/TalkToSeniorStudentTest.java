/*
 * Drives the path from a declined-session push to the credit shop against the test Backend. It
 * first prepares a learner who has opened the teachers tab and marks a senior student available
 * through the server. It then delivers the push and walks the talk screen, the topics list and the
 * buy dialog. Each screen is built from the intent the previous one started, taken from
 * Robolectric's started-activity queue. Drawing is checked with WindowPicture.inkIn under native
 * graphics, and asynchronous loads are awaited by idling the main looper inside sleep loops with a
 * fixed cap.
 */
package com.SyleNex.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A declined-session push opens the talk-to-a-student screen; its talk offer leads to the topics, and a topic picked
 * while a senior student is free, without credits, offers to buy them.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkToSeniorStudentTest {

    /** The screen the push opens draws its talk offer, its price and the learner's credits. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDeclinedSessionPushLeadsToTheTopicsAndWithoutCreditsToTheCreditShop() throws Exception {
        Backend backend = Backend.start();
        // The system property is pointed at this backend and cleared in finally, so later tests do
        // not reach a stopped server.
        System.setProperty("sylenex.server", backend.url());
        try {
            Application context = RuntimeEnvironment.getApplication();
            // The front camera feature and the camera, audio and storage permissions are set
            // before any screen is built, so checks made during setup already see them.
            shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
            shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // a set-up learner who has visited the teachers tab, which stores the premium catalogue (the senior students' price)
            Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
            Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // The landing screen is built from the intent the launcher started, not opened
            // directly.
            NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
            landing.findViewById(R.id.tab_teachers).performClick();
            // Idling runs the work the tab click posted to the main thread before the test goes
            // on.
            shadowOf(Looper.getMainLooper()).idle();
            // a senior student is free
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("email", "kabir.singh@students.example"));
            params.add(new CAServerParameter("isAvailable", "1"));
            // The call is synchronous, so the backend already has the student marked available
            // before the push is handled.
            CAServerInterface.callPHPActionSync(context, "markStudentAvailability", params);

            Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(
                    new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", "student_chat").addData("sub_type", "session_decline").build());
            // Each getNextStartedActivity call removes one intent from the application's queue, so
            // the loop steps past earlier starts until it reaches the talk screen's.
            Intent opened;
            do { // the landing screen's popups come first
                opened = shadowOf(context).getNextStartedActivity();
            } while (!TalkToAStudentActivity.class.getName().equals(opened.getComponent().getClassName()));

            TalkToAStudentActivity talk = Robolectric.buildActivity(TalkToAStudentActivity.class, opened).setup().get();
            RecyclerView list = talk.findViewById(R.id.list);
            // Waits up to 100 × 50 ms = 5 s for both rows: the offer row at index 0 and the
            // credits row at index 1.
            for (int i = 0; i < 100 && list.getChildCount() < 2; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            TextView talkNow = list.getChildAt(0).findViewById(R.id.talkNowButtonTV);
            assertTrue(WindowPicture.inkIn(talk, talkNow, "talk-to-a-student") > 0);
            TextView price = list.getChildAt(0).findViewById(R.id.sessionPriceTV);
            // The price text must end in 25 and contain no "null", so an absent catalogue value
            // fails here.
            assertTrue(price.getText().toString().endsWith("25") && !price.getText().toString().contains("null"));
            assertTrue(WindowPicture.inkIn(talk, price, "talk-to-a-student") > 0);
            assertTrue(WindowPicture.inkIn(talk, list.getChildAt(1).findViewById(R.id.totalCredits), "talk-to-a-student") > 0);

            talkNow.performClick();
            Intent topicsIntent = shadowOf(talk).getNextStartedActivity();
            // Tapping talk now must start the topics list before anything else.
            assertEquals(CAStudentTopicsList.class.getName(), topicsIntent.getComponent().getClassName());
            CAStudentTopicsList topics = Robolectric.buildActivity(CAStudentTopicsList.class, topicsIntent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ListView topicList = topics.findViewById(R.id.topicList);
            assertTrue(WindowPicture.inkIn(topics, topicList.getChildAt(1), "senior-student-topics") > 0);
            // Position 1 and id 1 pick the second topic, the same row whose drawing was just
            // checked.
            topicList.performItemClick(topicList.getChildAt(1), 1, 1);
            Dialog dialog = null;
            // Polls up to 600 × 50 ms = 30 s for the dialog the topic tap leads to.
            for (int i = 0; i < 600 && dialog == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowDialog.getLatestDialog();
            }

            TextView buy = dialog.findViewById(R.id.positiveButton);
            assertEquals("BUY NOW", buy.getText().toString());
            // The title carries the price as 25.0, the decimal form of the 25 shown on the talk
            // screen.
            assertTrue(((TextView) dialog.findViewById(R.id.titleText)).getText().toString().contains("25.0"));
            buy.performClick();
            // BUY NOW must start the credit shop from the topics screen.
            assertEquals(CABuyCreditActivity.class.getName(), shadowOf(topics).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.clearProperty("sylenex.server");
            // The backend is stopped even when an assertion fails, so the next test can start its
            // own.
            backend.stop();
        }
    }
}
