package com.SyleNex.course.advanced.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.MockInterview;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TE-08: a course's mock-interview call opens the scheduling flow until it is booked, then its details. */
@RunWith(RobolectricTestRunner.class)
public class MockInterviewCallTest {

    private Intent open(Context context) {
        CAScheduleCallActivity entry = Robolectric.buildActivity(CAScheduleCallActivity.class,
                new Intent(context, CAScheduleCallActivity.class).putExtra("callId", "7")).setup().get();
        return shadowOf(entry).getNextStartedActivity();
    }

    @Test
    public void aBookedCallShowsItsDetailsAndCanBeRescheduled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(CAScheduleDayActivity.class.getName(), open(context).getComponent().getClassName());

        MockInterview interview = new MockInterview();
        interview.setCallId("7");
        interview.setTimeStamp("1");
        interview.setDate(String.valueOf(System.currentTimeMillis() + 86400000L));
        interview.setTime("10:00 AM");
        interview.setDuration("15 minutes");
        interview.setPhoneNumber("9876543210");
        interview.setStatus(1);
        interview.setLanguage("Hindi"); // as the booking keeps the course's language
        MockInterview.update(interview);

        Intent details = open(context);
        assertEquals(SessionDetailsActivity.class.getName(), details.getComponent().getClassName());
        SessionDetailsActivity screen = Robolectric.buildActivity(SessionDetailsActivity.class, details).setup().get();
        screen.findViewById(R.id.reschedule).performClick();
        Intent reschedule = shadowOf(screen).getNextStartedActivity();
        assertEquals(CAScheduleDayActivity.class.getName(), reschedule.getComponent().getClassName());
        assertEquals(2, reschedule.getIntExtra("callAction", 0));

        // another day and slot, confirmed in the popup, move the booked call
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            backend.store.insert("mockCalls", new JSONObject().put("slot", "2020-01-01 10:00 AM").put("timestamp", "1").put("id", "7")
                    .put("number", "9876543210"));
            Preferences.put(context, "USER_PHONE_NUMBER", "9876543210");
            CAScheduleDayActivity schedule = Robolectric.buildActivity(CAScheduleDayActivity.class, reschedule).setup().get();
            ListView days = waitForList(schedule);
            days.performItemClick(days.getChildAt(1), 1, 1);
            ListView slots = waitForList(schedule);
            slots.performItemClick(slots.getChildAt(0), 0, 0);
            schedule.findViewById(R.id.submitInSubmitPopup).performClick();
            for (int i = 0; i < 600 && backend.store.find("mockCalls", "timestamp", "1").getString("slot").startsWith("2020"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertFalse(backend.store.find("mockCalls", "timestamp", "1").getString("slot").startsWith("2020"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** The list of the step now shown, once its rows are laid out. */
    private static ListView waitForList(CAScheduleDayActivity schedule) throws InterruptedException {
        ListView list = null;
        for (int i = 0; i < 600 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment step = schedule.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            list = step == null || step.getView() == null ? null : (ListView) step.getView().findViewById(R.id.listview);
        }
        return list;
    }
}
