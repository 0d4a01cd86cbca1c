package com.SyleNex.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.SyleNex.course.advanced.list.ServicesFragment;
import com.SyleNex.landingpage.NewMainActivity;

import java.time.Duration;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** TE-03: in a running session the learner types a message to the teacher; it reaches the session's chat. */
@RunWith(RobolectricTestRunner.class)
public class TeacherChatTest {

    /** The sent message is drawn in the chat's list, as the learner sees it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTypedMessageIsSentToTheSession() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            String start = gmt.format(new Date(System.currentTimeMillis() - 60000));
            // a session that began a minute ago
            backend.store.insert("teacherSessions", new JSONObject().put("sessionId", 4001).put("email", UserEarning.getUserId(context))
                    .put("teacherHelloCode", "HC1001").put("teacher_id", "7").put("teacher_email", "meera@teachers.example")
                    .put("name", "Meera Iyer").put("avatar", "").put("startTime", start).put("topicId", "3").put("ttl", 1800)
                    .put("token", "room-4001").put("url", "").put("videoId", ""));

            Intent open = new Intent(context, CAChatWithTeachers.class).putExtra("teacherId", "7").putExtra("teacherEmail", "meera@teachers.example")
                    .putExtra("sessionId", 4001).putExtra("name", "Meera Iyer").putExtra("avatar", "").putExtra("sessionStartTime", start);
            ActivityController<CAChatWithTeachers> controller = Robolectric.buildActivity(CAChatWithTeachers.class, open).setup();
            CAChatWithTeachers chat = controller.get();
            ((EditText) chat.findViewById(R.id.eTextMessageSend)).setText("Hello, can we practise interviews?");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(WindowPicture.inkIn(chat, chat.findViewById(R.id.bTextMessageSend), "teacher-chat-typed") > 0);
            chat.findViewById(R.id.bTextMessageSend).performClick();
            JSONObject sent = null;
            for (int i = 0; i < 600 && sent == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                sent = backend.store.find("chatMessages", "sessionId", "4001");
            }

            assertEquals("Hello, can we practise interviews?", sent.getString("text"));
            assertEquals("meera@teachers.example", sent.getString("receiverEmail"));
            ListView messages = chat.findViewById(R.id.lViewMessage);
            for (int i = 0; i < 600 && messages.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(WindowPicture.inkIn(chat, messages.getChildAt(0).findViewById(R.id.text), "teacher-chat") > 0);
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /**
     * TE-03: the advanced tab's teacher service opens the teachers screen, which lists the topics; a topic, while a
     * teacher is free, leads to the payment; once paid, the screen gets a free online teacher and opens the chat.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPaidTalkOpensTheChatWithAFreeTeacher() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // the advanced-courses tab's "Talk to a teacher" service opens the teachers screen
            com.google.firebase.FirebaseApp.initializeApp(context);
            NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentNumber", 5)).setup().get();
            ViewPager services = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.service_pager);
            for (int i = 0; i < 200 && (services.getAdapter() == null || services.getAdapter().getCount() < 2); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            services.setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            ((ServicesFragment) services.getAdapter().instantiateItem(services, 1)).rootTile.performClick();
            Intent open;
            do {
                open = shadowOf(main).getNextStartedActivity();
            } while (!TeachersFragment.class.getName().equals(open.getComponent().getClassName()));
            TeachersFragment teachers = Robolectric.buildActivity(TeachersFragment.class, open).setup().get();
            ListView topics = teachers.findViewById(R.id.topicsListView);
            for (int i = 0; i < 600 && topics.getChildCount() < 2; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View topic = topics.getChildAt(1);
            assertEquals("Introduce yourself", ((TextView) topic.findViewById(R.id.topicName)).getText().toString());
            assertTrue(WindowPicture.inkIn(teachers, topic.findViewById(R.id.topicName), "teachers-topics") > 0);
            topics.performItemClick(topic, 1, 0);
            Intent payment = null;
            for (int i = 0; i < 600 && payment == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(teachers).getNextStartedActivity();
                payment = next != null && next.getComponent().getClassName().startsWith("com.SyleNex.purchase.CAPayment") ? next : null;
            }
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
            assertEquals("meera@teachers.example", chat.getStringExtra("teacherEmail"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
