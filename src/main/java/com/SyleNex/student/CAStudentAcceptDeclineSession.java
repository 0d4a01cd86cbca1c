/*
 * Shows the request from the push extras and sends the senior student's choice in a background
 * task. The two buttons are disabled while the task runs. A reply containing "success" closes the
 * screen, and any other result re-enables the buttons so the answer can be sent again.
 */
package com.SyleNex.student;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A learner asks the senior student for a session (push "session_request": extras learner_email,
 * session_id, priceVal, learner_hellocode). The senior student accepts or declines; the answer
 * goes to the server ("acceptDeclineSession"), which starts the session or tells the learner.
 */
public class CAStudentAcceptDeclineSession extends CAActivity implements View.OnClickListener {

    public String learnerEmail, learnerHelloCode, price;
    public int sessionId;
    public Button accept, decline;
    public TextView requestText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_accept_decline);
        // Without extras the fields fall back to "" and session id 0, which are still sent if the
        // student answers.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        learnerEmail = extras.getString("learner_email", "");
        learnerHelloCode = extras.getString("learner_hellocode", "");
        price = extras.getString("priceVal", "");
        sessionId = extras.getInt("session_id");
        requestText = (TextView) findViewById(R.id.requestText);
        accept = (Button) findViewById(R.id.accept);
        decline = (Button) findViewById(R.id.decline);
        // The price is inserted as given, so a missing one reads "for  credits".
        requestText.setText("A learner wants a session with you now for " + price + " credits.");
        accept.setOnClickListener(this);
        decline.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Offline, nothing is sent and the buttons stay enabled.
        if (!CAUtility.isConnectedToInternet(this)) {
            CAUtility.showToast(getString(R.string.network_error_1));
            return;
        }
        // Both buttons are disabled so that a second tap cannot send another answer while the
        // first is in flight.
        accept.setEnabled(false);
        decline.setEnabled(false);
        // Only the accept button sends "accept"; a tap on any other registered view, that is
        // decline, sends "decline".
        new AnswerTask(v == accept).executeOnExecutor(CAUtility.THREAD_POOL_EXECUTOR);
    }

    /**
     * An inner class, so it reads the activity's request fields and enables the buttons again on
     * failure.
     */
    public class AnswerTask extends AsyncTask<Void, Void, Boolean> {
        private final boolean accepted;

        public AnswerTask(boolean accepted) {
            this.accepted = accepted;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            ArrayList<CAServerParameter> list = new ArrayList<>();
            list.add(new CAServerParameter("student_chat", "true"));
            list.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            list.add(new CAServerParameter("helloCode", Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "")));
            list.add(new CAServerParameter("learner_email", learnerEmail));
            list.add(new CAServerParameter("learner_hellocode", learnerHelloCode));
            list.add(new CAServerParameter("session_id", String.valueOf(sessionId)));
            list.add(new CAServerParameter("status", accepted ? "accept" : "decline"));
            try {
                // Success means only that the reply has a "success" key, whatever its value; a
                // failed call or a reply that is not JSON ends in the catch.
                return new JSONObject(CAServerInterface.callPHPActionSync(getApplicationContext(), "acceptDeclineSession", list)).has("success");
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            // On success the screen closes. On failure the network error is shown and both buttons
            // come back, so the same answer can be retried.
            if (success) {
                CAUtility.showToast(accepted ? "Session accepted" : "Session declined");
                finish();
            } else {
                CAUtility.showToast(getString(R.string.network_error_1));
                accept.setEnabled(true);
                decline.setEnabled(true);
            }
        }
    }
}
