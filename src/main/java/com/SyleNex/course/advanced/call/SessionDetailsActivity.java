/*
 * Shows a booked call from the extras CAScheduleCallActivity sends and lets the learner reschedule
 * it or change its number. Both buttons go through openSchedule. It forwards the call's id, day,
 * time and length to CAScheduleDayActivity with a callAction and closes this screen. The fields
 * keep the extras so openSchedule can pass them on.
 */
package com.SyleNex.course.advanced.call;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.helloenglish.ielts.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The booked mock-interview call: its day ("s_date", epoch millis), time, length and the phone
 * number that will be called. From here the learner reschedules the call (callAction 2) or
 * changes the number (callAction 1), both in CAScheduleDayActivity.
 */
public class SessionDetailsActivity extends CAActivity {

    public long date;
    public String time, duration, phone, callId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_details);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // A missing "s_date" reads as 0, which formats as the day the epoch starts.
        date = extras.getLong("s_date");
        time = extras.getString("s_time", "");
        duration = extras.getString("s_duration", "");
        phone = extras.getString("s_phone", "");
        callId = extras.getString("callId", "");

        ((TextView) findViewById(R.id.dateText)).setText(new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.US).format(new Date(date)));
        ((TextView) findViewById(R.id.timeText)).setText(time);
        ((TextView) findViewById(R.id.durationText)).setText(duration);
        ((TextView) findViewById(R.id.phoneText)).setText(phone);

        ((RelativeLayout) findViewById(R.id.backIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon behaves the same as the system Back key.
                onBackPressed();
            }
        });
        ((Button) findViewById(R.id.reschedule)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSchedule(2);
            }
        });
        ((Button) findViewById(R.id.changeNumber)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSchedule(1);
            }
        });
    }

    /** Opens the scheduling flow for this call: 1 changes the number, 2 picks another slot. */
    public final void openSchedule(int callAction) {
        // The phone number is not forwarded; only the id, day, time and length go with the action.
        Intent intent = new Intent(this, CAScheduleDayActivity.class);
        intent.putExtra("callId", callId);
        intent.putExtra("callAction", callAction);
        intent.putExtra("s_date", date);
        intent.putExtra("s_time", time);
        intent.putExtra("s_duration", duration);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // Finishing removes these details from the back stack, so Back from the scheduling flow
        // does not return to them.
        finish();
    }
}
