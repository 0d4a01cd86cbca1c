package com.SyleNex.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.course.advanced.service.PremiumCourseListDownloadService;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.SyleNex.common.server.CAServerParameter;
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

/** SS-01: a declined-session push opens the talk-to-a-student screen; a learner picks a topic while a senior student is free; without credits the app offers to buy them. */
@RunWith(RobolectricTestRunner.class)
public class TalkToSeniorStudentTest {

    @Test
    public void aTopicWithoutCreditsOffersTheCreditShop() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("email", "kabir.singh@students.example"));
            params.add(new CAServerParameter("isAvailable", "1"));
            CAServerInterface.callPHPActionSync(context, "markStudentAvailability", params);

            CAStudentTopicsList topics = Robolectric.buildActivity(CAStudentTopicsList.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = topics.findViewById(R.id.topicList);
            list.performItemClick(null, 1, 1);
            Dialog dialog = null;
            for (int i = 0; i < 600 && dialog == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowDialog.getLatestDialog();
            }

            TextView buy = dialog.findViewById(R.id.positiveButton);
            assertEquals("BUY NOW", buy.getText().toString());
            assertTrue(((TextView) dialog.findViewById(R.id.titleText)).getText().toString().contains("25.0"));
            buy.performClick();
            assertEquals(CABuyCreditActivity.class.getName(), shadowOf(topics).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** The screen the push opens draws its talk offer and the learner's credits. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDeclinedSessionPushOpensTalkToAStudent() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // the premium catalogue, as the app's start stores it: the senior students' session price
            Robolectric.buildService(PremiumCourseListDownloadService.class).create().get().onHandleWork(new Intent());
            Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(
                    new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", "student_chat").addData("sub_type", "session_decline").build());
            Intent opened = shadowOf((Application) context).getNextStartedActivity();
            assertEquals(TalkToAStudentActivity.class.getName(), opened.getComponent().getClassName());

            TalkToAStudentActivity talk = Robolectric.buildActivity(TalkToAStudentActivity.class, opened).setup().get();
            RecyclerView list = talk.findViewById(R.id.list);
            for (int i = 0; i < 100 && list.getChildCount() < 2; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(WindowPicture.inkIn(talk, list.getChildAt(0).findViewById(R.id.talkNowButtonTV), "talk-to-a-student") > 0);
            TextView price = list.getChildAt(0).findViewById(R.id.sessionPriceTV);
            assertTrue(price.getText().toString().endsWith("25") && !price.getText().toString().contains("null"));
            assertTrue(WindowPicture.inkIn(talk, price, "talk-to-a-student") > 0);
            assertTrue(WindowPicture.inkIn(talk, list.getChildAt(1).findViewById(R.id.totalCredits), "talk-to-a-student") > 0);
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
