package com.SyleNex.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.premium.CAPlansActivity;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.teachers.teacherchathead.ChatHeadInstructionsPage;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The teachers tab lists the teachers; a demo teacher's free slots are listed, a learner with no class credits who
 * proceeds is sent to the plans, one with a credit books the picked slot.
 */
@RunWith(RobolectricTestRunner.class)
public class BookPrivateClassTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withoutClassCreditsProceedOpensThePlans() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        P2CreditsManager.instance = null; // no credits carried over from an earlier test's user
        try {
            ChooseTeacherSlotActivity screen = slotsOfTheDemoTeacher();
            ExpandableListView list = screen.findViewById(R.id.expandListView);
            assertTrue(list.getExpandableListAdapter().getGroupCount() > 0);
            assertEquals(View.GONE, screen.findViewById(R.id.noSlot).getVisibility());

            assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.proceedButton), "choose-teacher-slot") > 0);
            screen.findViewById(R.id.proceedButton).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(CAPlansActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** A learner with a class credit books a picked slot; the class is cancelled from its instructions page and rolled back. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBookedClassCancelledFromItsInstructionsIsRolledBack() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        P2CreditsManager.instance = null;
        try {
            Context context = RuntimeEnvironment.getApplication();
            // the class credit the learner's plan gives
            List<CAServerParameter> award = new ArrayList<>();
            award.add(new CAServerParameter("email", UserEarning.getUserId(context)));
            award.add(new CAServerParameter("classType", "PRIVATE_LIVE_CLASSES"));
            CAServerInterface.callPHPActionSync(context, "awardClasses", award);
            Preferences.put(context, "IS_PHONE_NUMBER_FETCHED", true); // as the onboarding's phone step keeps it

            ChooseTeacherSlotActivity screen = slotsOfTheDemoTeacher();
            ExpandableListView list = screen.findViewById(R.id.expandListView);
            // a time two days ahead (a class can be cancelled until a day before it): the first day's times are folded,
            // the third day's unfolded and its first time picked
            list.performItemClick(list.getChildAt(0), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            list.performItemClick(list.getChildAt(2), 2, 0);
            shadowOf(Looper.getMainLooper()).idle();
            TeacherSlotData picked = (TeacherSlotData) list.getExpandableListAdapter().getChild(2, 0);
            View time = list.getChildAt(3 - list.getFirstVisiblePosition());
            assertTrue(WindowPicture.inkIn(screen, time.findViewById(R.id.title), "choose-teacher-slot-credit") > 0);
            list.performItemClick(time, 3, 0);
            assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.proceedButton), "choose-teacher-slot-credit") > 0);
            screen.findViewById(R.id.proceedButton).performClick();
            Intent open = null;
            for (int i = 0; i < 600 && open == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                open = shadowOf(screen).getNextStartedActivity();
            }
            JSONObject booked = backend.store.find("teacherSessions", "startTime", picked.slotStartDateTimeGMT);
            assertEquals("HC1002", booked.getString("teacherHelloCode"));
            assertEquals(String.valueOf(booked.getInt("sessionId")), open.getStringExtra("sessionId"));

            ChatHeadInstructionsPage page = Robolectric.buildActivity(ChatHeadInstructionsPage.class, open).setup().get();
            assertTrue(WindowPicture.inkIn(page, page.findViewById(R.id.cancelClass), "class-instructions") > 0);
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

    /**
     * A set-up learner's way to a teacher's free slots: the landing screen's teachers tab, the card of the teacher who
     * offers a demo (the class credits are fetched first).
     */
    private static ChooseTeacherSlotActivity slotsOfTheDemoTeacher() throws Exception {
        NewMainActivity landing = teachersTab(2);
        RecyclerView teachers = landing.findViewById(R.id.teachersRV);
        teachers.scrollToPosition(1); // the learner scrolls down to the second teacher
        shadowOf(Looper.getMainLooper()).idle();
        View card = teachers.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("BOOK A DEMO", ((TextView) card.findViewById(R.id.profile)).getText().toString());
        assertTrue(WindowPicture.inkIn(landing, card.findViewById(R.id.profile), "teachers-tab-demo") > 0);
        card.findViewById(R.id.profile).performClick();
        Intent slots = null;
        for (int i = 0; i < 600 && slots == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(landing).getNextStartedActivity();
            slots = next != null && ChooseTeacherSlotActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        }
        ChooseTeacherSlotActivity screen = Robolectric.buildActivity(ChooseTeacherSlotActivity.class, slots).setup().get();
        ExpandableListView list = screen.findViewById(R.id.expandListView);
        for (int i = 0; i < 600 && list.getExpandableListAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    /** The app started by a learner who chose the course: the landing screen's teachers tab, tapped, once it lists this many teachers. */
    private static NewMainActivity teachersTab(int teachers) throws Exception {
        FirstStart.chooseCourse();
        NewMainActivity landing = FirstStart.landing();
        landing.findViewById(R.id.tabScroll).scrollTo(landing.findViewById(R.id.tab_teachers).getLeft(), 0); // the learner swipes the tab strip
        assertTrue(WindowPicture.inkIn(landing, landing.findViewById(R.id.tab_teachers), "landing-teachers-tab") > 0);
        landing.findViewById(R.id.tab_teachers).performClick();
        RecyclerView list = landing.findViewById(R.id.teachersRV);
        for (int i = 0; i < 600 && list.getChildCount() < teachers; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return landing;
    }

    /** On the teachers tab, a teacher without a demo takes a counsellor call request on the learner's number. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTeacherWithoutDemoTakesACallRequest() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Preferences.put(RuntimeEnvironment.getApplication(), "USER_PHONE_NUMBER", "9876543210"); // as the onboarding's phone step keeps it
            NewMainActivity landing = teachersTab(1);
            RecyclerView list = landing.findViewById(R.id.teachersRV);
            assertTrue(WindowPicture.inkIn(landing, list.getChildAt(0).findViewById(R.id.userNameTeacher), "teachers-tab") > 0);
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
