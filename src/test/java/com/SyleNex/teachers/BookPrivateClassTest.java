package com.SyleNex.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.goldMode.CAGoldFeatureList;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.premium.CAPlansActivity;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.teachers.teacherchathead.ChatHeadInstructionsPage;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** TE-01: a teacher's free slots are listed; a learner with no class credits who proceeds is sent to the plans. */
@RunWith(RobolectricTestRunner.class)
public class BookPrivateClassTest {

    @Test
    public void withoutClassCreditsProceedOpensThePlans() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        P2CreditsManager.instance = null; // no credits carried over from an earlier test's user
        try {
            Context context = RuntimeEnvironment.getApplication();
            TeacherListDB teacher = new TeacherListDB();
            teacher.helloCode = "HC1001";
            teacher.name = "Meera Iyer";
            teacher.price = "1";
            teacher.topic = "Spoken English";
            ChooseTeacherSlotActivity screen = Robolectric.buildActivity(ChooseTeacherSlotActivity.class,
                    new Intent(context, ChooseTeacherSlotActivity.class).putExtra("item", teacher).putExtra("calledFrom", "teachers")).setup().get();
            ExpandableListView list = screen.findViewById(R.id.expandListView);
            for (int i = 0; i < 600 && list.getExpandableListAdapter() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(list.getExpandableListAdapter().getGroupCount() > 0);
            assertEquals(View.GONE, screen.findViewById(R.id.noSlot).getVisibility());

            screen.findViewById(R.id.proceedButton).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(CAPlansActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** TE-01: a class booked for the day after tomorrow is cancelled from its instructions page; its booking is rolled back. */
    @Test
    public void aClassCancelledFromItsInstructionsIsRolledBack() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            String email = UserEarning.getUserId(context);
            List<CAServerParameter> award = new ArrayList<>();
            award.add(new CAServerParameter("email", email));
            award.add(new CAServerParameter("classType", "PRIVATE_LIVE_CLASSES"));
            CAServerInterface.callPHPActionSync(context, "awardClasses", award);
            // as ChooseTeacherSlotActivity books a slot
            Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            start.add(Calendar.DATE, 2);
            start.set(Calendar.HOUR_OF_DAY, 12);
            start.set(Calendar.MINUTE, 0);
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            List<CAServerParameter> booking = new ArrayList<>();
            booking.add(new CAServerParameter("email", email));
            booking.add(new CAServerParameter("teacherHelloCode", "HC1001"));
            booking.add(new CAServerParameter("slot", new JSONArray().put(gmt.format(start.getTime())).toString()));
            JSONObject session = new JSONObject(CAServerInterface.callPHPActionSync(context, "bookTeacherSessionBySlotNew", booking))
                    .getJSONArray("success").getJSONObject(0);

            // The Gold screen lists the learner's booked class as upcoming, and the free trial class is spent.
            Robolectric.buildActivity(CAGoldFeatureList.class).setup();
            for (int i = 0; i < 600 && Preferences.get(context, "LIVE_CLASS_DATA", "").isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            JSONObject classes = new JSONObject(Preferences.get(context, "LIVE_CLASS_DATA", ""));
            assertEquals(String.valueOf(session.getInt("sessionId")), classes.getJSONArray("upcoming").getJSONObject(0).getString("id"));
            assertEquals(0, classes.getInt("freeTrialLeft"));

            Intent open = new Intent(context, ChatHeadInstructionsPage.class).putExtra("teacherName", "Meera Iyer").putExtra("url", "")
                    .putExtra("topic", "Introduce yourself").putExtra("startTime", start.getTimeInMillis())
                    .putExtra("sessionId", String.valueOf(session.getInt("sessionId"))).putExtra("isClass", true);
            ChatHeadInstructionsPage page = Robolectric.buildActivity(ChatHeadInstructionsPage.class, open).setup().get();
            page.findViewById(R.id.cancelClass).performClick();
            for (int i = 0; i < 600 && !page.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals("This class is cancelled", ShadowToast.getTextOfLatestToast());
            assertTrue(backend.store.rows("classBookings").isEmpty());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** TE-01: on the teachers tab, a teacher without a demo takes a counsellor call request on the learner's number. */
    @Test
    public void aTeacherWithoutDemoTakesACallRequest() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            FirstStart.chooseCourse();
            Preferences.put(context, "USER_PHONE_NUMBER", "9876543210"); // as the onboarding's phone step keeps it
            NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentNumber", 6)).setup().get();
            RecyclerView list = landing.findViewById(R.id.teachersRV);
            for (int i = 0; i < 600 && list.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            list.getChildAt(0).findViewById(R.id.teacherCardView).performClick();
            for (int i = 0; i < 600 && backend.store.rows("callRequests").isEmpty(); i++) {
                Thread.sleep(50);
            }

            assertEquals("9876543210", backend.store.rows("callRequests").get(0).getString("phoneNumber"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
