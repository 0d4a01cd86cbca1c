/*
 * Shows the teacher's upcoming session, read from a JSON list saved in preferences under
 * "CHECK_FOR_PENDING_SESSION", and lets them join it. onStart hands loadPendingSessions to
 * runInBackground; for a session still ahead it fills in the details and, within 30 minutes of the
 * start, saves the seconds left as "diff" and starts a one-second countdown that ends by showing
 * the join button. For a session whose start has passed it asks the server through
 * getSessionStatusCode, then shows the join button, rechecks every 5 s, or clears the saved list
 * and leaves. onStop cancels both the countdown and the recheck.
 */
package com.SyleNex.teachers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherSessionWaitActivity extends CAActivity {
    public TextView timeView;
    public TextView dateView;
    public TextView durationView;
    public TextView topicView;
    /**
     * Meeting opened by the join button; set by loadPendingSessions and null until then.
     */
    public String currentMeetingId;
    /**
     * Optional meeting id from the launching intent; when CAUtility.isValidString accepts it, only
     * the saved entry with that id, compared ignoring case, is shown.
     */
    public String requestedMeetingId;
    public TextView remainingTimeView;
    public LinearLayout timerLayout;
    /**
     * Non-null only while a countdown chain is running; startCountdown and stopCountdown use it as
     * the on/off flag.
     */
    public Handler handler;
    /**
     * Exists only between onStart and onStop, so no recheck can be scheduled while the screen is
     * stopped.
     */
    public Handler recheckHandler;
    public CardView pendingSessionCard;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide animation as the screen closes.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_wait);

        timeView = findViewById(R.id.time);
        dateView = findViewById(R.id.date);
        durationView = findViewById(R.id.duration);
        topicView = findViewById(R.id.topic);

        remainingTimeView = findViewById(R.id.remainingTime);
        timerLayout = findViewById(R.id.timerLayout);
        pendingSessionCard = findViewById(R.id.pendingSession);

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.joinNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The join link is built from currentMeetingId and opened through
                // NewDeeplinkUtility, with an extra marking it as launched from inside the app.
                String url = "https://liveclass.example/liveclass/" + currentMeetingId;
                Intent motherIntent = new Intent(TeacherSessionWaitActivity.this, NewDeeplinkUtility.class);
                motherIntent.putExtra("isCalledFromApp", "true");
                motherIntent.putExtra("url", url);
                startActivity(motherIntent);
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            requestedMeetingId = extras.getString("meetingId");
        }

    }

    /**
     * Maps the server state to a code: 0 means the request failed; 1 means no session, including
     * an unreadable reply; 2 means active; 3 means pending. This is a blocking network call, reached
     * only from the background loadPendingSessions.
     */
    public final int getSessionStatusCode() {
        String adapterType = teacherChatSessionState(getApplicationContext());
        int statusCode = 1; //default no session.
        if (adapterType == null) {
            statusCode = 0; //Request failed
        } else if ("true".equalsIgnoreCase(adapterType)) {
            statusCode = 2; //Active session
        } else if ("pending".equalsIgnoreCase(adapterType)) {
            statusCode = 3; //Pending session
        }
        return statusCode;
    }

    /**
     * Returns "true", "pending", "no session", "" when the reply has no "success" object, or null
     * when the request fails.
     */
    public String teacherChatSessionState(Context context) {
        String adapterType = "";
        ArrayList<CAServerParameter> parameters = new ArrayList<>();
        parameters.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        parameters.add(new CAServerParameter("teacher", "true"));
        parameters.add(new CAServerParameter("gcmId", Preferences.get(context, "GCM_REG_ID", "NA")));
        // A failed request returns null, so it is not taken for "no session".
        String response = "{}";
        try {
            response = CAServerInterface.callPHPActionSync(context, "getActiveSessionIfAny", parameters);
            System.out.println("debug response:" + response);
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
            return null;
        }
        JSONObject responseObj = new JSONObject();
        try {
            responseObj = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (responseObj.has("success")) {
            try {
                JSONObject data = responseObj.getJSONObject("success");
                String sessionState = data.optString("session_active");
                if ("pending".equalsIgnoreCase(sessionState)) {
                    data.optJSONArray("data");
                    adapterType = "pending";
                } else {
                    adapterType = "true".equalsIgnoreCase(sessionState) ? "true" : "no session";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            adapterType = "";
        }
        return adapterType;
    }

    public final void loadPendingSessions() {
        try {
            JSONObject sessionAlarmObj;
            // The saved value is an object with a "data" array of sessions; a missing key parses
            // as {} and the loop is skipped.
            sessionAlarmObj = new JSONObject(Preferences.get(getApplicationContext(), "CHECK_FOR_PENDING_SESSION", "{}"));
            JSONArray session = sessionAlarmObj.optJSONArray("data");
            if (session != null) {
                for (int i = 0; i < session.length(); i++) {

                    JSONObject jsonObject = session.optJSONObject(i);
                    // Null or empty entries are skipped rather than shown with default values.
                    if (jsonObject == null || jsonObject.length() == 0) {
                        continue;
                    }
                    long time = jsonObject.optLong("time");
                    String videoId = jsonObject.optString("videoId", "12345");
                    String topic = jsonObject.optString("topic");
                    int ttl = jsonObject.optInt("ttl");
                    String meetingId = jsonObject.optString("meetingId");

                    if (CAUtility.isValidString(requestedMeetingId)) {
                        if (!meetingId.equalsIgnoreCase(requestedMeetingId)) {
                            continue;
                        }
                    }
                    // Each matching entry overwrites currentMeetingId and the views, so with
                    // several entries and no requested id the last one processed wins.
                    currentMeetingId = meetingId;

                    // Seconds until the start from epoch milliseconds: a start 20 minutes ahead
                    // gives 1200, inside the 1800-second countdown window, while a start 5 s past
                    // gives -5 and goes to the server check. Integer division truncates toward
                    // zero, so a start up to 999 ms past still gives 0 and counts as upcoming.
                    long seconds = (time - Calendar.getInstance().getTime().getTime()) / 1000;
                    String date = CAUtility.getDateFormat(time);
                    String timingLocal = CAUtility.getFormattedTimeHHMM(time);
                    // getDisplayName(false, SHORT) gives the zone's standard-time abbreviation
                    // even while daylight time is in effect.
                    String timeZone = TimeZone.getTimeZone(TimeZone.getDefault().getID()).getDisplayName(false, TimeZone.SHORT);

                    if (seconds >= 0) {
                        // Each posted runnable captures this iteration's effectively final locals,
                        // so it shows its own entry's values.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                                    dateView.setText(date);
                                    timeView.setText(timingLocal + " " + timeZone);
                                    topicView.setText(topic);

                                    // ttl is in seconds and divided with integer division, so 3600
                                    // shows "60 minutes" and 150 shows "2 minutes".
                                    durationView.setText("" + (ttl / 60) + " minutes");
                                    pendingSessionCard.setVisibility(View.VISIBLE);
                                    // Only sessions at most 30 minutes away start the timer; the
                                    // seconds left are saved as "diff" so countdownRunnable can
                                    // read and decrement them from preferences.
                                    if (seconds <= 30 * 60) {
                                        sessionAlarmObj.put("diff", seconds);
                                        Preferences.put(getApplicationContext(), "CHECK_FOR_PENDING_SESSION", sessionAlarmObj.toString());
                                        TeacherSessionWaitActivity.this.startCountdown(); // Countdown.
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // The start has passed, so ask the server. Active shows the join button,
                        // pending or a failed request shows the session details and checks again
                        // 5 s later, and anything else clears them and leaves the screen.
                        int statusCode = getSessionStatusCode();
                        // An active session hides the timer and shows the join button at once.
                        if (statusCode == 2) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                                        dateView.setText(date);
                                        timeView.setText(timingLocal + " " + timeZone);
                                        topicView.setText(topic);

                                        durationView.setText("" + (ttl / 60) + " minutes");
                                        sessionAlarmObj.put("diff", seconds);
                                        pendingSessionCard.setVisibility(View.VISIBLE);
                                        findViewById(R.id.timerLayout).setVisibility(View.GONE);
                                        findViewById(R.id.joinNow).setVisibility(View.VISIBLE);
                                    } catch (JSONException exception) {
                                        exception.printStackTrace();

                                    }
                                }
                            });

                        } else if (statusCode == 3 || statusCode == 0) {

                            // Session still pending or not reached, check again in 5 s while the
                            // screen is shown.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                                    dateView.setText(date);
                                    timeView.setText(timingLocal + " " + timeZone);
                                    topicView.setText(topic);
                                    durationView.setText("" + (ttl / 60) + " minutes");
                                    pendingSessionCard.setVisibility(View.VISIBLE);
                                    // Removing the queued recheck before posting keeps at most one
                                    // pending; the null check stops rechecks once onStop has
                                    // cleared the handler.
                                    if (recheckHandler != null) {
                                        recheckHandler.removeCallbacks(recheckRunnable);
                                        recheckHandler.postDelayed(recheckRunnable, 5000);
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing the saved list means the next visit finds no
                                    // sessions to show.
                                    Preferences.remove(getApplicationContext(), "CHECK_FOR_PENDING_SESSION");
                                    Toast.makeText(getApplicationContext(), "No pending session", Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                }
                            });
                        }

                    }
                }
            }
        } catch (Exception exception) {
            // Any error in parsing or in the loop ends this load and skips the remaining entries;
            // it is printed only in debug mode.
            if (CAUtility.isDebugModeOn) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh handler on each start pairs with the one dropped in onStop.
        recheckHandler = new Handler(getMainLooper());
        runInBackground(new Runnable() {
            @Override
            public void run() {
                loadPendingSessions();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Neither the countdown nor the recheck runs while the screen is hidden; onStart
        // recomputes everything from the saved list.
        stopCountdown();
        if (recheckHandler != null) {
            recheckHandler.removeCallbacks(recheckRunnable);
            recheckHandler = null;
        }
    }

    /**
     * Fires on the main looper after the 5 s delay and hands the reload back to runInBackground,
     * since loadPendingSessions makes a blocking server call.
     */
    public Runnable recheckRunnable = new Runnable() {
        @Override
        public void run() {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    loadPendingSessions();
                }
            });
        }
    };

    public final void startCountdown() {

        // Only the first call starts a chain, so repeated loads do not run several timers that
        // each decrement diff.
        if (handler == null) {
            handler = new Handler(getMainLooper());
            handler.postDelayed(countdownRunnable, 1000);
        }

    }

    public final void stopCountdown() {
        if (handler != null) {
            // Removing queued ticks and nulling the handler both end the chain; a tick that is
            // already running sees handler null and does not repost.
            handler.removeCallbacks(countdownRunnable);
            handler = null;
        }
    }

    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops once the countdown has been cancelled or the activity is gone.
            if (handler == null || CAUtility.isActivityDestroyed(TeacherSessionWaitActivity.this)) {
                return;
            }
            try {
                JSONObject sessionAlarmObj = new JSONObject(Preferences.get(getApplicationContext(), "CHECK_FOR_PENDING_SESSION", "{}"));
                // Each tick shows the current diff, then saves diff - 1: for diff 3 the ticks show
                // 3, 2 and 1, and the fourth finds 0 and swaps the timer for the join button
                // without reposting. A missing "diff" also reads as 0.
                int diff = sessionAlarmObj.optInt("diff");
                if (diff == 0) {
                    timerLayout.setVisibility(View.GONE);
                    findViewById(R.id.joinNow).setVisibility(View.VISIBLE);
                    return;
                }
                sessionAlarmObj.put("diff", diff - 1);
                Preferences.put(getApplicationContext(), "CHECK_FOR_PENDING_SESSION", sessionAlarmObj.toString());

                remainingTimeView.setText(NewMainActivity.timerCal(diff));
                timerLayout.setVisibility(View.VISIBLE);
                if (handler != null) {
                    handler.postDelayed(countdownRunnable, 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
}
