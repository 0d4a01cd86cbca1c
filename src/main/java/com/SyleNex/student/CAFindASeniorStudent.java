/*
 * Requests a session when the screen opens and reports the outcome in a message view. onCreate
 * reads the optional price extra and calls bookSession, which runs SessionRequestTask on the
 * thread pool only when a price exists. The task first makes sure a hello code is available
 * through hasHelloCode, which may call the server and store the code, then shows the progress
 * layout and sends the startASession request. Success or error text from the reply is written to
 * messageView through runOnUiThread, and an empty success message finishes the activity.
 */
package com.SyleNex.student;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CAFindASeniorStudent extends CAActivity {
    /**
     * Made visible from the task only after the hello code check passes.
     */
    public LinearLayout progressLayout;
    public TextView messageView;
    public SessionRequestTask sessionTask;
    /**
     * Null when the intent has no "price" extra, in which case no request is made.
     */
    public String price = null;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_senior_student);

        Log.d("StudentAvailable", "onCreate findseniorStudent ");
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        messageView = (TextView) findViewById(R.id.loadingLayoutMsgTV);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            price = extras.getString("price");
            Log.d("StudentAvailable", "onCreate findseniorStudent " + price);
        }
        bookSession();
    }

    public final void bookSession() {
        Log.d("StudentAvailable", "bookSession ");
        // The request goes out only when a price was passed and a hello code is stored or fetched;
        // the task checks the hello code off the main thread.
        if (price != null) {
            if (sessionTask != null) {
                sessionTask.cancel(true);
            }
            sessionTask = new SessionRequestTask();
            sessionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, price);
        }

    }

    // Uses the stored hello code, or fetches it from the server and stores it.
    public final boolean hasHelloCode() {
        String email = UserEarning.getUserId(getApplicationContext());
        // A user id equal to this fixed string makes the method report no code without any lookup.
        if ("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB".equals(email)) {
            return false;
        }

        String hellocode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");

        // A stored non-empty code ends the check with no network call.
        if (!hellocode.equals("")) {
            return true;
        }

        try {
            ArrayList<CAServerParameter> userCodeParam = new ArrayList<CAServerParameter>();
            userCodeParam.add(new CAServerParameter("user_code", "true"));
            userCodeParam.add(new CAServerParameter("email", email));
            // When offline the request is skipped and the method falls through to false.
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                String amazonInitResponseStr = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUserCode", userCodeParam);
                JSONObject userCodeResponse = new JSONObject(amazonInitResponseStr);
                // Only a "success" key counts; its value is stored, so later calls return true
                // from preferences alone.
                if (userCodeResponse.has("success")) {
                    String userCode = userCodeResponse.getString("success");
                    Preferences.put(getApplicationContext(), "USER_HELLO_CODE", userCode);
                    return true;
                }
            }
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Runs the hello code check and the session request off the main thread, posting every view
     * change back with runOnUiThread.
     */
    public class SessionRequestTask extends AsyncTask<String, Void, Boolean> {
        public String errorMessage;

        @Override
        public Boolean doInBackground(String... params) {
            // Cancellation is checked before and after hasHelloCode, since that check may block on
            // a network call.
            if (isCancelled()) {
                return false;
            }
            boolean hasHelloCode = hasHelloCode();
            Log.d("StudentAvailable", "onCreate findseniorStudent hasHelloCode " + hasHelloCode);
            if (!hasHelloCode || isCancelled()) {
                return false;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            });

            String price = params[0];

            // Read again from preferences, which hasHelloCode has just filled if it had to fetch
            // the code.
            String userHelloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
            String gcm_reg_id = Preferences.get(getApplicationContext(), "GCM_REG_ID", "NA");


            ArrayList<CAServerParameter> params2 = new ArrayList<CAServerParameter>();

            String email = UserEarning.getUserId(getApplicationContext());
            params2.add(new CAServerParameter("email", email));

            params2.add(new CAServerParameter("price", price));
            params2.add(new CAServerParameter("helloCode", userHelloCode));
            params2.add(new CAServerParameter("gcmId", gcm_reg_id));
            params2.add(new CAServerParameter("student_chat", "true"));

            try {
                String amazonInitResponseStr = CAServerInterface.callPHPActionSync(getApplicationContext(), "startASession", params2);
                JSONObject resObj = new JSONObject(amazonInitResponseStr);
                Log.d("StudentAvailable", " cafin action resObj " + resObj);
                // A reply counts as success only when it is non-empty with no "error" key;
                // {"success":"Searching"} shows "Searching", {"error":"x"} shows "x", and {} falls
                // to the else branch and shows empty text.
                if (resObj.length() > 0 && !resObj.has("error")) {
                    String succMsg = resObj.optString("success");
                    Log.d("StudentAvailable", " cafin action succMsg " + succMsg);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageView.setText(succMsg);
                        }
                    });
                    // Empty success text, as in {"success":""} or a reply with neither key,
                    // finishes the activity after the text is posted.
                    if (TextUtils.isEmpty(succMsg)) {
                        finish();
                    }
                } else {
                    errorMessage = resObj.optString("error");
                    Log.d("StudentAvailable", " eles cafin action errorMessage " + errorMessage);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageView.setText(errorMessage);
                        }
                    });
                }
                // True is returned for error replies too, so onPostExecute can toast their text.
                return true;
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
                // Network or parse failure shows this fixed text and returns false, so no toast
                // repeats it.
                errorMessage = "Unable to reach the server. Please try again.";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageView.setText(errorMessage);
                    }
                });
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            // onPostExecute already runs on the main thread, so the posted runnable runs at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            });
            // Only error replies set errorMessage, so success replies leave it null and produce no
            // toast.
            if (success && CAUtility.isValidString(errorMessage)) {
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

            }
        }
    }
}
