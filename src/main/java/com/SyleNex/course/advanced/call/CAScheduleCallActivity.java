/*
 * Forwards a mock-interview call without showing a layout. It looks up the MockInterview for
 * "callId", starts one of three screens and finishes itself, so Back never lands here. Unbooked
 * calls go to scheduling, and booked ones to their details or, once their day has passed, to the
 * expired screen.
 */
package com.SyleNex.course.advanced.call;

import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.app.CAActivity;
import com.SyleNex.database.entity.MockInterview;
import com.helloenglish.ielts.R;

import java.util.Calendar;

/**
 * Entry of a course's mock-interview call (extras "callId", "organization", "title"). A call not
 * booked yet opens the scheduling flow (CAScheduleDayActivity); a booked one shows its details
 * (SessionDetailsActivity) until its day has passed, then the expired-call screen.
 */
public class CAScheduleCallActivity extends CAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras become an empty bundle, so an absent callId is read as "".
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String callId = extras.getString("callId", "");
        MockInterview interview = MockInterview.get(callId);

        Intent next;
        // No stored interview, or any status other than 1, counts as not booked: scheduling opens
        // with callAction 0 and all incoming extras passed on.
        if (interview == null || interview.status != 1) {
            next = new Intent(this, CAScheduleDayActivity.class);
            next.putExtras(extras);
            next.putExtra("callAction", 0);
        } else {
            // interview.date holds epoch milliseconds as text; text that is not a number throws
            // NumberFormatException here.
            long day = Long.parseLong(interview.date);
            Calendar endOfDay = Calendar.getInstance();
            endOfDay.setTimeInMillis(day);
            // The call stays current until 23:59 of its day in the device time zone. A call at
            // 10:00 today still opens its details at 22:00 and the expired screen after 23:59.
            endOfDay.set(Calendar.HOUR_OF_DAY, 23);
            endOfDay.set(Calendar.MINUTE, 59);
            if (endOfDay.getTimeInMillis() < System.currentTimeMillis()) {
                next = new Intent(this, CAScheduleExpiredActivity.class);
                next.putExtra("date", interview.date);
            } else {
                next = new Intent(this, SessionDetailsActivity.class);
                next.putExtras(extras);
                // The day goes on as a long, which SessionDetailsActivity reads with getLong.
                next.putExtra("s_date", day);
                next.putExtra("s_time", interview.time);
                next.putExtra("s_duration", interview.duration);
                next.putExtra("s_phone", interview.phoneNumber);
            }
        }
        startActivity(next);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        finish();
    }
}
