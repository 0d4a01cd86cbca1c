/*
 * The mock-interview booking is driven end to end against a local Backend, whose URL is published
 * through the sylenex.server system property. The path runs from the tile, through
 * CAScheduleCallActivity, to CAScheduleDayActivity's day list and slot list, and then to the
 * confirmation popup. Robolectric does not launch started activities, so each intent is taken from
 * the starting activity's shadow and built by hand. Server replies arrive off the main thread, so
 * the waits sleep 50 ms, idle the main looper and check again, up to 600 rounds, which is about 30
 * seconds. Each test clears the property and stops the backend in finally.
 */
package com.SyleNex.course.advanced.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.MockInterview;
import com.SyleNex.landingpage.SpecialActivityScreen;
import com.SyleNex.premium.Landing;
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

/**
 * The special activities' mock-interview tile opens the scheduling flow; a day and slot confirmed book the call,
 * after which the tile opens the booked call's details, from which it is moved to another slot.
 */
@RunWith(RobolectricTestRunner.class)
public class MockInterviewCallTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCallBookedFromItsTileShowsItsDetailsAndCanBeRescheduled() throws Exception {
        Backend backend = Backend.start();
        // The property is set before any screen is built, so requests made while building go to
        // the local backend.
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_PHONE_NUMBER", "9876543210"); // as the onboarding's phone step keeps it
            SpecialActivityScreen special = Landing.special();
            View tile = Landing.tile(special, 5);
            // The test takes a result above zero from inkIn to mean that the tile title was
            // actually drawn under NATIVE graphics.
            assertTrue(WindowPicture.inkIn(special, tile.findViewById(R.id.tileTitle), "mock-interview-tile") > 0);
            CAScheduleDayActivity schedule = Robolectric.buildActivity(CAScheduleDayActivity.class, openCall(special, tile)).setup().get();
            // Day index 1 books the second listed day. Rescheduling later uses index 2, so the new
            // slot is on a different day.
            book(schedule, 1);
            // The booking screen starts SessionDetailsActivity only after the server reply has
            // been handled, so the intent is waited for.
            Intent details = waitForNext(schedule);
            assertEquals(SessionDetailsActivity.class.getName(), details.getComponent().getClassName());
            // The backend's store must hold booking id 1 with the phone number saved before the
            // flow began.
            JSONObject call = backend.store.find("mockCalls", "id", "1");
            assertEquals("9876543210", call.getString("number"));
            // The local MockInterview row is read as well, so the booking must be saved on the
            // device too, with status 1.
            assertEquals(1, MockInterview.get("1").status);

            // the tile now opens the booked call's details, whose Reschedule moves it to another day's slot
            Intent booked = openCall(special, tile);
            // Once a call is booked, the same tile sends its entry screen to the details screen
            // instead of the day picker.
            assertEquals(SessionDetailsActivity.class.getName(), booked.getComponent().getClassName());
            SessionDetailsActivity screen = Robolectric.buildActivity(SessionDetailsActivity.class, booked).setup().get();
            assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.reschedule), "mock-interview-details") > 0);
            screen.findViewById(R.id.reschedule).performClick();
            Intent reschedule = shadowOf(screen).getNextStartedActivity();
            // The reschedule intent carries callAction 2, and the day screen below is built from
            // that intent.
            assertEquals(2, reschedule.getIntExtra("callAction", 0));
            // The slot is captured before rescheduling. The loop below polls call until its slot
            // differs or the 600 rounds run out.
            String slot = call.getString("slot");
            book(Robolectric.buildActivity(CAScheduleDayActivity.class, reschedule).setup().get(), 2);
            for (int i = 0; i < 600 && slot.equals(call.getString("slot")); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertFalse(slot.equals(call.getString("slot")));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBookingTheServerFailsToTakeSaysSo() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Preferences.put(RuntimeEnvironment.getApplication(), "USER_PHONE_NUMBER", "9876543210");
            SpecialActivityScreen special = Landing.special();
            CAScheduleDayActivity schedule = Robolectric.buildActivity(CAScheduleDayActivity.class, openCall(special, Landing.tile(special, 5))).setup().get();
            pickSlot(schedule, 1);
            backend.stop(); // the server goes away before the slot is confirmed
            // The confirm button is clicked with the server already stopped, so the booking
            // request cannot succeed.
            schedule.findViewById(R.id.submitInSubmitPopup).performClick();
            String error = schedule.getString(R.string.network_error_1);
            // Polling stops as soon as the latest toast shows the network_error_1 text.
            for (int i = 0; i < 600 && !error.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(error, ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** The screen the call's tile leads to, through the call's entry (CAScheduleCallActivity). */
    private static Intent openCall(SpecialActivityScreen special, View tile) {
        tile.performClick();
        Intent entry = shadowOf(special).getNextStartedActivity();
        assertEquals(CAScheduleCallActivity.class.getName(), entry.getComponent().getClassName());
        // The entry activity starts the next screen when it is set up: CAScheduleDayActivity
        // before a booking, and SessionDetailsActivity once a call is booked. That intent is
        // returned without being built.
        return shadowOf(Robolectric.buildActivity(CAScheduleCallActivity.class, entry).setup().get()).getNextStartedActivity();
    }

    /** Picks the day at dayIndex, its first free slot, and confirms the slot in the popup. */
    private static void book(CAScheduleDayActivity schedule, int dayIndex) throws Exception {
        pickSlot(schedule, dayIndex);
        View submit = schedule.findViewById(R.id.submitInSubmitPopup);
        // The confirm button must have been drawn before it is clicked.
        assertTrue(WindowPicture.inkIn(schedule, submit, "mock-interview-confirm") > 0);
        submit.performClick();
    }

    /** Picks the day at dayIndex and its first free slot, which opens the confirmation popup. */
    private static void pickSlot(CAScheduleDayActivity schedule, int dayIndex) throws Exception {
        ListView days = waitForList(schedule);
        // The row view, the position and the id all use dayIndex.
        days.performItemClick(days.getChildAt(dayIndex), dayIndex, dayIndex);
        ListView slots = waitForList(schedule);
        slots.performItemClick(slots.getChildAt(0), 0, 0);
        // This idle lets the confirmation popup appear before submitInSubmitPopup is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first activity the given activity starts, or null if none starts within 600
     * rounds.
     */
    private static Intent waitForNext(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** The list of the step now shown, once its rows are laid out. */
    private static ListView waitForList(CAScheduleDayActivity schedule) throws InterruptedException {
        ListView list = null;
        // The day step and the slot step are fragments swapped into fragment_container, so every
        // round looks up the current fragment again. A list with no child rows yet counts as not
        // ready.
        for (int i = 0; i < 600 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment step = schedule.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            list = step == null || step.getView() == null ? null : (ListView) step.getView().findViewById(R.id.listview);
        }
        return list;
    }
}
