/*
 * Exercises the teacher-booking screens and two teacher-list screens under Robolectric. The first
 * test books a slot end to end against the test Backend. It awards a class credit, taps the day
 * and time fragments of the choose-slot screen, renders and submits the confirm screen, then
 * matches the backend's stored session to the intent that was started. The other tests cover a
 * booking that cannot reach a server, a teacher-list search that finishes after the network is
 * dropped, and the profile pager recreated with and without the shared static teacher list. Tests
 * that change static fields of CAFindTeacherActivity restore them in finally.
 */
package com.SyleNex.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Pick a day and a slot of a teacher, confirm, and the class is booked with a class credit. */
@RunWith(RobolectricTestRunner.class)
public class ChooseSlotTest {

    /** The picked slot's details and the confirm button are drawn on the confirm screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedSlotIsBookedOnConfirm() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The learner's id serves as the email both for the credit award and for matching the
            // booked session at the end.
            String email = UserEarning.getUserId(context);
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("email", email));
            params.add(new CAServerParameter("classType", "PRIVATE_LIVE_CLASSES"));
            // The private live class credit is awarded through the backend before the screen
            // opens, so confirm has a credit to book with.
            CAServerInterface.callPHPActionSync(context, "awardClasses", params);
            // Marks the phone number as already fetched before the booking flow starts.
            Preferences.put(context, "IS_PHONE_NUMBER_FETCHED", true);

            // A hand-built teacher is passed as the "item" extra, and only these four fields are
            // filled.
            TeacherListDB teacher = new TeacherListDB();
            teacher.helloCode = "HC1001";
            teacher.name = "Meera Iyer";
            teacher.price = "1";
            teacher.topic = "Spoken English";
            CAChooseSlotActivity choose = Robolectric.buildActivity(CAChooseSlotActivity.class,
                    new Intent(context, CAChooseSlotActivity.class).putExtra("item", teacher)).setup().get();
            ListView days = null;
            // Polls up to 600 × 50 ms = 30 s until the container holds the date fragment with its
            // view created; any other fragment or a missing view keeps days null and the loop
            // going.
            for (int i = 0; i < 600 && days == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                Fragment shown = choose.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                days = shown instanceof ScheduleDateFragment && shown.getView() != null ? shown.getView().findViewById(R.id.listview) : null;
            }
            // A null view with position 0 and id 0 taps the first day, after which the time-slot
            // fragment must have replaced the date fragment in the same container.
            days.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment times = choose.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertTrue(times instanceof ScheduleTimeSlotFragment);
            ListView slots = times.getView().findViewById(R.id.listview);
            // The slot is read from the adapter before the tap, so its GMT start time can later
            // find the stored session.
            TeacherSlotData picked = (TeacherSlotData) slots.getAdapter().getItem(0);
            slots.performItemClick(null, 0, 0);

            // Tapping a time starts the confirm screen at once, so no polling is needed here.
            Intent confirm = shadowOf(choose).getNextStartedActivity();
            ConfirmDetailsActivity details = Robolectric.buildActivity(ConfirmDetailsActivity.class, confirm).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView slotRows = details.findViewById(R.id.slotList);
            assertTrue(WindowPicture.inkIn(details, slotRows.getChildAt(0).findViewById(R.id.time), "confirm-details") > 0);
            assertTrue(WindowPicture.inkIn(details, details.findViewById(R.id.confirmButton), "confirm-details") > 0);
            details.findViewById(R.id.confirmButton).performClick();
            Intent instructions = null;
            // Polls up to 30 s for confirm to start the next screen.
            for (int i = 0; i < 600 && instructions == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                instructions = shadowOf(details).getNextStartedActivity();
            }

            // The stored session is found by its GMT start time; its email, teacher code and id
            // must match the learner, the chosen teacher and the sessionId extra the next screen
            // received.
            JSONObject booked = backend.store.find("teacherSessions", "startTime", picked.slotStartDateTimeGMT);
            assertEquals(email, booked.getString("email"));
            assertEquals("HC1001", booked.getString("teacherHelloCode"));
            assertEquals(String.valueOf(booked.getInt("sessionId")), instructions.getStringExtra("sessionId"));
        } finally {
            System.clearProperty("sylenex.server");
            // The backend is stopped in finally even when an assertion fails.
            backend.stop();
        }
    }

    /** A booking whose request fails tells the learner so, instead of showing nothing. */
    @Test
    public void aFailedBookingShowsANetworkError() throws Exception {
        // A server address on port 1 of the loopback address, where the booking is expected to
        // fail; no backend is started for this test.
        System.setProperty("sylenex.server", "http://127.0.0.1:1");
        try {
            Context context = RuntimeEnvironment.getApplication();
            TeacherListDB teacher = new TeacherListDB();
            teacher.helloCode = "HC1001";
            teacher.price = "1";
            // A single slot with only its GMT date and time set is passed with the teacher and
            // topic id as the confirm screen's extras.
            TeacherSlotData slot = new TeacherSlotData();
            slot.slotStartDateGMT = "2030-01-01";
            slot.slotStartTimeGMT = "10:00";
            ArrayList<TeacherSlotData> slots = new ArrayList<>();
            slots.add(slot);
            ConfirmDetailsActivity details = Robolectric.buildActivity(ConfirmDetailsActivity.class,
                    new Intent(context, ConfirmDetailsActivity.class).putExtra("item", teacher)
                            .putParcelableArrayListExtra("slotData", slots).putExtra("topicIdFromList", 1)).setup().get();
            details.findViewById(R.id.confirmButton).performClick();
            // Polling until the confirm button is enabled again waits, at most 30 s, for the
            // failed request to be handled.
            for (int i = 0; i < 600 && !details.findViewById(R.id.confirmButton).isEnabled(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The failure must show up as the app's network_error_1 string in a toast.
            assertEquals(context.getString(R.string.network_error_1), ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("sylenex.server");
        }
    }

    /** A slot's teachers that arrive after the learner picked another slot offline are recorded as that slot's. */
    @Test
    public void theTeacherListRecordsTheSlotItFetched() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            // Three times, so spinner positions 0, 1 and 2 map to 10:00, 11:00 and 12:00.
            CAFindTeacherActivity.timesList = new ArrayList<>(Arrays.asList("2030-01-01 10:00:00", "2030-01-01 11:00:00", "2030-01-01 12:00:00"));
            CAFindTeacherActivity.teacherData = new ArrayList<>();
            CATeacherListActivity list = Robolectric.buildActivity(CATeacherListActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Calling the listener directly selects position 1, the 11:00 slot, while the network
            // is still up.
            list.timeSpinner.getOnItemSelectedListener().onItemSelected(list.timeSpinner, null, 1, 1);
            ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network makes the device look offline before the spinner moves on.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            // setSelection(2) picks 12:00 while offline.
            list.timeSpinner.setSelection(2);
            // Waits up to 30 s for the search task to finish, so its result has been applied
            // before the check.
            for (int i = 0; i < 600 && list.searchTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // selectedSlot must still be the 11:00 slot the fetch was made for, not the 12:00 one
            // picked while offline.
            assertEquals("2030-01-01 11:00:00", list.selectedSlot);
        } finally {
            // Both statics go back to null so later tests do not see this list.
            CAFindTeacherActivity.timesList = null;
            CAFindTeacherActivity.teacherData = null;
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** A teacher's profile pager turned on its side is rebuilt with its pages. */
    @Test
    public void aTeacherProfileKeepsItsPagesWhenRecreated() {
        TeacherData data = new TeacherData();
        data.name = "Meera Iyer";
        CAFindTeacherActivity.teacherData = new ArrayList<>(Arrays.asList(data));
        // MAX_ITEM is lowered to one page for the single teacher and set back to 3 in finally.
        CAFindTeacherActivity.MAX_ITEM = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CATeacherProfile.class).putExtra("extra_current_item_position", 0);
        try {
            // recreate() destroys and rebuilds the activity the way a rotation does, and the new
            // pager must again have exactly one page.
            CATeacherProfile profile = Robolectric.buildActivity(CATeacherProfile.class, intent).setup().recreate().get();
            assertEquals(1, profile.viewPager.getAdapter().getCount());
        } finally {
            CAFindTeacherActivity.teacherData = null;
            CAFindTeacherActivity.MAX_ITEM = 3;
        }
    }

    /** A teacher's profile pager recreated after its list is gone (the process died) closes instead of failing. */
    @Test
    public void aTeacherProfileWhoseListIsGoneCloses() {
        TeacherData data = new TeacherData();
        CAFindTeacherActivity.teacherData = new ArrayList<>(Arrays.asList(data));
        CAFindTeacherActivity.MAX_ITEM = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CATeacherProfile.class).putExtra("extra_current_item_position", 0);
        try {
            org.robolectric.android.controller.ActivityController<CATeacherProfile> controller = Robolectric.buildActivity(CATeacherProfile.class, intent).setup();
            // The shared list is cleared between setup and recreate, standing in for a process
            // that has died; the rebuilt activity must be finishing.
            CAFindTeacherActivity.teacherData = null;
            assertTrue(controller.recreate().get().isFinishing());
        } finally {
            // teacherData is already null by this point, so only MAX_ITEM needs restoring.
            CAFindTeacherActivity.MAX_ITEM = 3;
        }
    }
}
