package com.SyleNex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import backend.Backend;

import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.FirstStart;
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

/** The premium tab's course chat-head opens the counsellor's chat; its form sends the learner's query to the counsellor. */
@RunWith(RobolectricTestRunner.class)
public class CourseQueryTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // ChatTestBackend starts the server and sets "sylenex.server" for the app.
        backend = ChatTestBackend.start();
    }

    @After
    public void stopBackend() {
        // Clears the property and stops the server.
        ChatTestBackend.stop(backend);
    }

    @Test
    public void theQueryReachesTheCounsellorAndTheFormCloses() throws Exception {
        // The form is built on its own, with no landing screen before it.
        ChatHeadUserDetails form = Robolectric.buildActivity(ChatHeadUserDetails.class).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText("Asha");
        ((EditText) form.findViewById(R.id.phone)).setText("9876543210");
        ((EditText) form.findViewById(R.id.message)).setText("Does the course include speaking classes?");
        form.findViewById(R.id.submit).performClick();

        // The backend stores the row on its own thread, so this first wait only sleeps; it gives
        // up after about 30 s.
        for (int i = 0; i < 600 && backend.store.rows("courseQueries").isEmpty(); i++) {
            Thread.sleep(50);
        }
        // the form's thread keeps the flag and closes the form once the server has answered
        for (int i = 0; i < 600 && !form.isFinishing(); i++) {
            Thread.sleep(50);
            // The form's finish is posted to the main thread, so the looper must be idled for
            // isFinishing to turn true.
            shadowOf(Looper.getMainLooper()).idle();
        }

        JSONObject query = backend.store.rows("courseQueries").get(0);
        assertEquals("9876543210", query.getString("number"));
        assertEquals("Does the course include speaking classes?", query.getString("message"));
        // Read through the form's context; the flag must be set by the time the form has closed.
        assertTrue(Preferences.get(form, "IS_USER_DETAILS_ENTERED", false));
        assertTrue(form.isFinishing());
    }

    /** On the premium tab the counsellor's chat head shows the server's greeting; a tap opens the counsellor's chat. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePremiumTabsChatHeadOpensTheCounsellorsChat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        Preferences.put(context, "USER_HELLO_CODE", "HL3001");
        FirstStart.chooseCourse();
        NewMainActivity landing = FirstStart.landing();
        // Under NATIVE graphics the premium tab must be drawn with ink before it is tapped.
        assertTrue(WindowPicture.inkIn(landing, landing.findViewById(R.id.tab_premium), "landing-premium-tab") > 0);
        landing.findViewById(R.id.tab_premium).performClick();
        View head = landing.findViewById(R.id.newChatBoxLayout);
        // Waits up to 600 rounds; each sleeps 50 ms and moves the clock 100 ms so delayed UI work
        // gets to run.
        for (int i = 0; i < 600 && head.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // The counsellor request sent to the backend names the tab as "premium_tab".
        assertEquals("premium_tab", backend.store.rows("counsellorRequests").get(0).getString("course"));
        assertTrue(((TextView) landing.findViewById(R.id.msg)).getText().toString().startsWith("Hello! I am your counsellor for our premium courses."));
        assertTrue(WindowPicture.inkIn(landing, landing.findViewById(R.id.msg), "counsellor-chat-head") > 0);
        head.performClick();
        Intent chat;
        // Skips intents started earlier during the landing screen's start until the chat's; if the
        // queue runs out, chat is null and the test fails on getComponent.
        do {
            chat = shadowOf(landing).getNextStartedActivity();
        } while (!CAChatWithSupport.class.getName().equals(chat.getComponent().getClassName()));
        // The category travels as a Parcelable extra and must name the premium course.
        assertEquals("premium_course", ((HelplineCategory) chat.getParcelableExtra("category")).categoryName);
    }

    /** A tap on the counsellor's chat head whose finger drifts a pixel or two still opens the chat. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapThatDriftsSlightlyOpensTheCounsellorsChat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        Preferences.put(context, "USER_HELLO_CODE", "HL3001");
        FirstStart.chooseCourse();
        NewMainActivity landing = FirstStart.landing();
        landing.findViewById(R.id.tab_premium).performClick();
        View head = landing.findViewById(R.id.newChatBoxLayout);
        for (int i = 0; i < 600 && head.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Empties the started-activity queue so the next intent read can only come from the touch
        // sequence.
        while (shadowOf(landing).getNextStartedActivity() != null) { }

        View box = landing.findViewById(R.id.newChatBox);
        long now = SystemClock.uptimeMillis();
        // Down at (40, 40), a move to (42, 41), then up there 60 ms after the down: a drift of two
        // pixels across and one down.
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, 42, 41, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 42, 41, 0));
        // A single read suffices because the queue was emptied before the touches.
        Intent chat = shadowOf(landing).getNextStartedActivity();
        assertEquals(CAChatWithSupport.class.getName(), chat.getComponent().getClassName());
    }
}
