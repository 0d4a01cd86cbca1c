package com.SyleNex.course.advanced.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.SyleNex.database.entity.MockInterview;
import com.helloenglish.ielts.R;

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
    public void aBookedCallShowsItsDetailsAndCanBeRescheduled() {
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
        MockInterview.update(interview);

        Intent details = open(context);
        assertEquals(SessionDetailsActivity.class.getName(), details.getComponent().getClassName());
        SessionDetailsActivity screen = Robolectric.buildActivity(SessionDetailsActivity.class, details).setup().get();
        screen.findViewById(R.id.reschedule).performClick();
        Intent reschedule = shadowOf(screen).getNextStartedActivity();
        assertEquals(CAScheduleDayActivity.class.getName(), reschedule.getComponent().getClassName());
        assertEquals(2, reschedule.getIntExtra("callAction", 0));
    }
}
