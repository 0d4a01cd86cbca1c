/*
 * Shows a message that a scheduled call has expired. It fills the expired_call string with the
 * call's date, written with an ordinal day such as 1st or 23rd. The date arrives as an intent
 * extra holding milliseconds since the epoch as a string.
 */
package com.SyleNex.course.advanced.call;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.helloenglish.ielts.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CAScheduleExpiredActivity extends CAActivity {
    public RelativeLayout backIcon;
    public TextView expiredText;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduleexpired);

        backIcon = findViewById(R.id.backIcon);
        expiredText = findViewById(R.id.expiredText);

        // Dims the back icon while it is pressed and returns false so the click listener still
        // fires.
        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1.0f);
                }
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // Without a date extra, the text keeps its layout default.
        if(bundle != null && bundle.containsKey("date")) {
            // The extra is a string, not a long; Long.valueOf throws NumberFormatException if it
            // is not a decimal number.
            long date = Long.valueOf(bundle.getString("date"));
            Date d = new Date(date);
            // getDate returns the day of month in the default time zone; that day picks the suffix
            // pattern, which then formats the same Date.
            String dateString = getOrdinalDateFormat(d.getDate()).format(d);
            expiredText.setText(String.format(Locale.US, getResources().getString(R.string.expired_call), dateString));
        }
    }

    /**
     * Picks the suffix from the last digit of day: 1 gives st, 2 gives nd, 3 gives rd, and all
     * else, as well as 11 to 13, gives th. For example, 22 gives "22nd". The quotes keep the suffix literal in the
     * pattern.
     */
    public final SimpleDateFormat getOrdinalDateFormat(int day) {
        //first set the default
        SimpleDateFormat dateFormat = new SimpleDateFormat("d'th' MMMM yyyy", Locale.US);
        // Worked cases: 13 becomes selector 0 and keeps th, 21 and 31 give 1 and so st, and 20
        // gives 0 and th.
        switch ((day >= 11 && day <= 13) ? 0 : day % 10) {
            case 1:
                dateFormat = new SimpleDateFormat("d'st' MMMM yyyy", Locale.US);
                break;
            case 2:
                dateFormat = new SimpleDateFormat("d'nd' MMMM yyyy", Locale.US);
                break;
            case 3:
                dateFormat = new SimpleDateFormat("d'rd' MMMM yyyy", Locale.US);
                break;
        }
        return dateFormat;
    }
}
