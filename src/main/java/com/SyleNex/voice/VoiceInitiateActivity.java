/*
 * Shows one voice session screen, filled either from intent extras or from a server fetch.
 * onCreate either copies the session fields from extras and calls populateView directly, or runs
 * FetchSessionTask, which fills the same fields on a background thread, caches them under the
 * session id in preferences, and then calls populateView on the UI thread. For a booked session,
 * populateView chooses between finishing, a one-second countdown to the start time, and the
 * in-session state. For any other sub type it asks the user for availability, which
 * AvailabilityTask posts. The handler field doubles as the countdown's running flag and is shared
 * by startTimer, cancelTimer and the runnable.
 */
package com.SyleNex.voice;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceInitiateActivity extends CAActivity {
    /**
     * Non-null only while the countdown runs, so startTimer and cancelTimer treat it as the
     * running flag.
     */
    private Handler handler;
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The timer may have been cancelled after this run was queued, and returning here ends
            // the loop.
            if (handler == null) {
                return;
            }

            long currentTime = Calendar.getInstance().getTime().getTime();
            // Once the start time is reached, the display is zeroed and the loop stops instead of
            // reposting.
            if (currentTime >= startTimeMillis) {
                TextView sessionTime = (TextView) findViewById(R.id.sessionTime);
                sessionTime.setText("00:00");
                onSessionStateChanged(false);
                cancelTimer();
            } else {
                // Shows the remaining time: for example, a start 90,000 ms ahead formats 90,000
                // ms, and the text refreshes on each one-second tick.
                String timeTxt = CAUtility.timeDayString(startTimeMillis - currentTime);
                TextView sessionTime = (TextView) findViewById(R.id.sessionTime);
                sessionTime.setText(timeTxt);
                if (handler != null) {
                    // Reposting itself after 1000 ms is what keeps the countdown ticking.
                    handler.postDelayed(timerRunnable, 1000);
                }
            }
        }
    };

    /**
     * The null check stops a second call from starting a parallel loop, and post runs the first
     * tick right away.
     */
    private void startTimer() {
        if (handler == null) {
            handler = new Handler();
            handler.post(timerRunnable);
        }
    }

    /**
     * Removing the pending callback stops the loop, and nulling the handler lets a later
     * startTimer begin again.
     */
    private void cancelTimer() {
        if (handler != null) {
            handler.removeCallbacks(timerRunnable);
            handler = null;
        }
    }

    /**
     * Start time in local epoch millis, set by populateView for booked sessions and read by each
     * countdown tick.
     */
    long startTimeMillis;
    String subType;
    String startTime;
    String endTime;
    String sessionId;
    String helloCode;
    String teacherName;
    String teacherImage;
    String location;
    String userType;
    String message;
    String gcmId;
    /**
     * Chooses in onCreate whether the session comes from the server rather than from extras.
     */
    boolean fetchFromServer;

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
    protected void onDestroy() {
        // Stops the countdown before teardown so that no tick touches the views of a destroyed
        // activity.
        cancelTimer();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_initiate);
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // notifId arrives as a string and, when valid, is parsed to the integer id of the
            // "voice" notification to cancel; a parse failure is swallowed and printed only in
            // debug mode.
            String notificationId = extras.getString("notifId", "");
            if (CAUtility.isValidString(notificationId)) {
                try {
                    CAUtility.cancelNotification(getApplicationContext(), "voice", Integer.valueOf(notificationId));
                }catch(Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
            // With fetchFromServer set, only session_id comes from extras, and every other field
            // comes from getSessionData.
            fetchFromServer = extras.getBoolean("fetchFromServer", false);
            sessionId = extras.getString("session_id");

            if(fetchFromServer) {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    new FetchSessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Without a network nothing is fetched, so populateView never runs and the
                    // screen stays unfilled.
                    Toast.makeText(this, getString(R.string.network_error_1), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Here the extras supply every field, and populateView runs at once on the UI
                // thread.
                subType = extras.getString("sub_type");
                startTime = extras.getString("start_time");
                endTime = extras.getString("end_time");
                helloCode = extras.getString("hellocode");
                teacherName = extras.getString("name");
                teacherImage = extras.getString("image");
                location = extras.getString("location");
                userType = extras.getString("user_type");
                message = extras.getString("msg");
                populateView();
            }

        }
    }

    // Intentionally does nothing.
    private void onSessionStateChanged(boolean onCall) {
    }

    /**
     * status is "1" for ready or "0" for not ready, sent by the two buttons that populateView
     * wires up.
     */
    private void postAvailability(String status) {
        if(CAUtility.isConnectedToInternet(getApplicationContext())) {
            new AvailabilityTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, status);
        } else {
            Toast.makeText(this, getString(R.string.network_error_1), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the user's availability for the current session and, on success, leaves the screen
     * through onBackPressed so that the slide-out transition also applies.
     */
    private class AvailabilityTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String status = params[0];
            try {
                ArrayList<CAServerParameter> postParams = new ArrayList<>();
                postParams.add(new CAServerParameter("status", status));
                postParams.add(new CAServerParameter("sessionId", sessionId));
                postParams.add(new CAServerParameter("student_chat", "true"));
                // The call is synchronous, which is why it sits in doInBackground.
                String serverResponse = CAServerInterface.callPHPActionSync(getApplicationContext(), "updateTeacherAvailability", postParams);

                JSONObject res = new JSONObject(serverResponse);
                // Any response with a success key counts as success, while other responses,
                // unparsable JSON or exceptions all give false.
                if (res.has("success")) {
                    return true;
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            if(success) {
                onBackPressed();
            } else {
                Toast.makeText(VoiceInitiateActivity.this, "Error, Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void populateView() {

        // Only "booked", in any case, gets the timing logic; any other sub type, null included,
        // shows the availability prompt.
        if("booked".equalsIgnoreCase(subType)) {
            TextView contentText = (TextView) findViewById(R.id.sessionText);
            contentText.setText(String.format(Locale.US, getString(R.string.voice_call_session_details), teacherName));
            // Start and end arrive as GMT strings and are converted to local millis before being
            // compared with the current time.
            startTimeMillis = CAUtility.getLocalTimeFromGMT(startTime);
            long endTimeMillis = CAUtility.getLocalTimeFromGMT(endTime);
            long currentTime = Calendar.getInstance().getTime().getTime();
            // The branches go by the current time: after the end the screen finishes, before the
            // start it counts down, and otherwise it is in session; for example, with a start of
            // 10:00, an end of 10:30 and a time of 10:15, it is in session.
            if(currentTime > endTimeMillis) {
                // The session is over: its details wait for its rating (VoiceRateSession, from the landing screen).
                try {
                    // If the cache has no entry for this session id, getJSONObject throws a
                    // JSONException, which is printed, and the screen still finishes.
                    Preferences.put(getApplicationContext(), "VOICE_FEEDBACK_PENDING",
                            new JSONObject(Preferences.get(getApplicationContext(), "VOICE_PENDING_CALL_DETAILS", "{}")).getJSONObject(sessionId).toString());
                } catch (JSONException e) {
                    CAUtility.printStackTrace(e);
                }
                finish();
            } else if(startTimeMillis > currentTime){
                findViewById(R.id.waitingScreen).setVisibility(View.VISIBLE);
                // The waiting screen stays visible while the timer counts down to startTimeMillis.
                startTimer();
            } else if(currentTime >= startTimeMillis){
                onSessionStateChanged(true);
            }
        } else {
            TextView msgText = (TextView) findViewById(R.id.message);
            // The server or extras message is shown with the availability question appended.
            msgText.setText(message + "\nare you available for this session?");
            findViewById(R.id.callResponseLayout).setVisibility(View.VISIBLE);

            findViewById(R.id.ready).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postAvailability("1");
                }
            });

            findViewById(R.id.notReady).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postAvailability("0");
                }
            });

        }
    }

    /**
     * Fetches the details of one session by sessionId; it takes no parameters.
     */
    private class FetchSessionTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                ArrayList<CAServerParameter> postParams = new ArrayList<>();
                postParams.add(new CAServerParameter("sessionId", sessionId));
                postParams.add(new CAServerParameter("student_chat", "true"));
                String serverResponse = CAServerInterface.callPHPActionSync(getApplicationContext(), "getSessionData", postParams);

                JSONObject res = new JSONObject(serverResponse);
                if (res.has("success")) {
                    // If success is not a JSON object, json is null, the next call throws, and the
                    // catch turns that into false.
                    JSONObject json = res.optJSONObject("success");
                    // A missing sub_type defaults to "booked", so fetched sessions take the timing
                    // path unless the server says otherwise.
                    subType = json.optString("sub_type", "booked");
                    startTime = json.optString("start_time");
                    endTime = json.optString("end_time");
                    teacherName = json.optString("name");
                    teacherImage = json.optString("image");
                    helloCode = json.optString("hellocode");
                    gcmId = json.optString("gcmId");
                    message = json.optString("msg");

                    // Caching happens before returning, so populateView's finished-session branch
                    // can find this session's entry.
                    saveCallDetails();

                    return true;
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            if(success) {
                populateView();
                // Runs only after a successful fetch, using the helloCode and gcmId it just
                // filled.
                CAUtility.voiceTokenGeneration(getApplicationContext(), helloCode, gcmId);
            } else {
                Toast.makeText(VoiceInitiateActivity.this, "Error, Please try again", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Merges this session into the VOICE_PENDING_CALL_DETAILS JSON object, keyed by session
         * id, and replaces any entry with the same id. user_type and sub_type are stored as fixed
         * values, whatever was fetched.
         */
        private void saveCallDetails() {
            try {
                String MshortListString = Preferences.get(getApplicationContext(), "VOICE_PENDING_CALL_DETAILS", "");
                JSONObject currentObject = new JSONObject();

                currentObject.put("user_type", "teacher");
                currentObject.put("sub_type", "booked");
                currentObject.put("name", teacherName);
                currentObject.put("hellocode", helloCode);
                currentObject.put("session_id", sessionId);
                currentObject.put("gcmId", gcmId);
                currentObject.put("start_time", startTime);
                currentObject.put("end_time", endTime);
                currentObject.put("image", teacherImage);
                currentObject.put("msg", message);

                JSONObject obj = new JSONObject();
                // A stored string that passes isValidString is parsed and extended; otherwise a
                // fresh object is used. If the stored JSON fails to parse, an exception is thrown
                // and nothing is saved.
                if (CAUtility.isValidString(MshortListString)) {
                    obj = new JSONObject(MshortListString);
                }
                obj.put(sessionId, currentObject);

                Preferences.put(getApplicationContext(), "VOICE_PENDING_CALL_DETAILS", obj.toString());


            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    }

}
