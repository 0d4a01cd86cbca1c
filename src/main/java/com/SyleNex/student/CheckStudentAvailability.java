/*
 * Screen that checks whether a student session can be booked, then leads the user either to book
 * it or to buy credits. On start, and on each retry tap, a background thread makes sure a hello
 * code exists, either cached in preferences or fetched from the server. Only then does a
 * CheckAvailabilityTask ask the server for availability and read the user's credits. A returned
 * price reveals the booking layout, and any other result shows the retry button. The booking tap
 * compares totalCredits with price and opens either a confirm dialog leading to the senior-student
 * search, or a low-balance dialog that starts the credit purchase handled in onActivityResult.
 */
package com.SyleNex.student;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckStudentAvailability extends CAActivity {

    /**
     * Only the latest task is kept. checkAvailability cancels the previous one before replacing
     * it, so a cancelled task skips onPostExecute and cannot overwrite the newer task's views.
     */
    private CheckAvailabilityTask availabilityTask;
    private LinearLayout progressLayout;
    private Button retryButton;
    private Button bookSessionButton;
    private RelativeLayout bookSessionLayout;
    private AlertDialog confirmDialog;
    /**
     * Holds -1 until the server returns a price. The booking layout only becomes visible after a
     * price is parsed, so the booking tap normally compares against a real value.
     */
    private Float price = -1.0f;
    /**
     * First element of the credits array from CAUtility.getUserCredits. It is set by the
     * availability task and again after a credit purchase, and it also appears in the low-balance
     * message.
     */
    private float totalCredits;
    private AlertDialog lowBalanceDialog;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_student_availability);

        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        retryButton = (Button) findViewById(R.id.retryButton);
        bookSessionButton = (Button) findViewById(R.id.bookSessionButton);
        bookSessionLayout = (RelativeLayout) findViewById(R.id.bookSessionLayout);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAvailability();
            }
        });

        bookSessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("CeditsStudent", "toalCRedist "+totalCredits+" ; "+price);
                // Example: credits of 4.5 against a price of 5.0 fail the check and show the
                // low-balance dialog; credits equal to the price are enough to confirm.
                if (totalCredits >= price) {
                    showConfirmDialog();
                } else {
                    showLowBalanceDialog();
                }
            }
        });

        // Starts the first check as soon as views and listeners are set, the same path the retry
        // button takes.
        checkAvailability();
    }

    private void checkAvailability() {
        // The hello-code lookup may block on the network, so it runs on a plain thread. The
        // AsyncTask is then created and started back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean hasCode = hasHelloCode();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("StudentAvailable", "hasHelloCode is "+hasCode);
                        // Without a hello code nothing further happens: no task starts and the
                        // views keep their current state.
                        if (hasCode) {
                            if (null != availabilityTask)
                                availabilityTask.cancel(true);

                            availabilityTask = new CheckAvailabilityTask();
                            // THREAD_POOL_EXECUTOR lets this task run in parallel with other
                            // AsyncTasks instead of queuing behind them on the default serial
                            // executor.
                            availabilityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Must run off the UI thread because it may make a synchronous server call. Returns true when
     * a non-empty code is already cached under USER_HELLO_CODE, or when the getUserCode reply has
     * a success key. That key's value is then cached for later calls and for the availability
     * request.
     */
    private boolean hasHelloCode() {
        boolean hasCode = false;
        String emailId = UserEarning.getUserId(getApplicationContext());

        // For this one fixed user id no code is looked up, and the result is false.
        if ("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB".equals(emailId)) {
            hasCode = false;
        } else {
            String helloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
            if (!helloCode.equals(""))
                hasCode = true;
            else {
                try {
                    ArrayList<CAServerParameter> userCodeMap = new ArrayList<>();
                    userCodeMap.add(new CAServerParameter("user_code", "true"));
                    userCodeMap.add(new CAServerParameter("email", emailId));
                    // When offline, no request is made and the result stays false.
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        String userCodeResponse = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUserCode", userCodeMap);
                        JSONObject jsonObject = new JSONObject(userCodeResponse);
                        if (jsonObject.has("success")) {
                            helloCode = jsonObject.getString("success");
                            Preferences.put(getApplicationContext(), "USER_HELLO_CODE", helloCode);
                            hasCode = true;
                        }
                    }
                } catch (IOException e) {
                    // Network or parse failures leave hasCode false, so the caller starts no
                    // availability check.
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return hasCode;
    }

    /**
     * Hands the price to the search screen as a string extra, for example 5.0 becomes "5.0". This
     * screen is finished first so it is not left on the back stack.
     */
    private void openFindSeniorStudent(Float price) {
        Bundle bundle = new Bundle();
        bundle.putString("price", String.valueOf(price));
        Intent intent = new Intent(this, CAFindASenioStudentActivity.class);
        intent.putExtras(bundle);
        finish();
        startActivity(intent);
        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Requests availability for the cached hello code and returns the server's success object. It
     * returns an empty object when cancelled, when the reply lacks success, or on any exception,
     * and onPostExecute treats an empty object as failure.
     */
    private class CheckAvailabilityTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        public JSONObject doInBackground(Void... voids) {
            JSONObject result = new JSONObject();

            // doInBackground runs on a worker thread, so showing the progress bar is posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            });
            if (isCancelled()) {
                return result;
            }

            // Credits are read here so totalCredits is fresh before the booking button can be
            // used.
            float[] credits = CAUtility.getUserCredits(getApplicationContext());
            totalCredits = credits[0];

            String helloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
            String response = "";
            ArrayList<CAServerParameter> paramMap = new ArrayList<>();

            paramMap.add(new CAServerParameter("helloCode", helloCode));
            paramMap.add(new CAServerParameter("student_chat", "true"));
            try {
                response = CAServerInterface.callPHPActionSync(getApplicationContext(), "checkStudentAvailability", paramMap);
                JSONObject checkAvail = new JSONObject(response);
                Log.d("StudentAvailable", "Response checkAbail: "+response);
                if (checkAvail.has("success"))
                    result = checkAvail.getJSONObject("success");
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            // There are three outcomes. A success object with a price shows the booking layout,
            // one without a price shows retry, and an empty or null result hides progress and
            // booking and shows retry.
            if (null != result && result.length() > 0 ) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                    }
                });
                if (result.has("price")) {
                    Log.d("StudentAvailable", "hasPrice");
                    try {
                        String price1 = result.getString("price");
                        // Example: a price of "7.5" becomes 7.5f, which is later compared with
                        // totalCredits and passed to the search screen.
                        price = Float.valueOf(price1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bookSessionLayout.setVisibility(View.VISIBLE);
                                retryButton.setVisibility(View.GONE);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bookSessionLayout.setVisibility(View.GONE);
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    });

                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                        bookSessionLayout.setVisibility(View.GONE);
                        retryButton.setVisibility(View.VISIBLE);
                    }
                });

            }
        }
    }

    /**
     * Builds the custom two-button dialog each time it is shown. The click listeners read the
     * confirmDialog field, which is assigned by create before any click can happen.
     */
    private void showConfirmDialog() {
        try {
            confirmDialog = null;
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.alert_dialog, null);
            TextView negativeButton = (TextView) view.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) view.findViewById(R.id.positiveButton);
            positiveButton.setTextColor(ContextCompat.getColor(this, R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
            TextView title = (TextView) view.findViewById(R.id.titleText);

            negativeButton.setText("CANCEL");
            positiveButton.setText("CONFIRM");
            title.setText("Are you sure you want to talk right now");

            builder.setView(view);

            builder.setInverseBackgroundForced(true);
            confirmDialog = builder.create();

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.cancel();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirm opens the search only when online; otherwise a toast appears. The
                    // dialog closes in both cases.
                    if (CAUtility.isConnectedToInternet(CheckStudentAvailability.this))
                        openFindSeniorStudent(price);
                    else
                        CAUtility.showToast(getString(R.string.network_error_1));
                    confirmDialog.dismiss();
                }
            });

            // Showing a dialog for a destroyed activity would fail, so it is skipped. Any other
            // error is swallowed and printed only in debug mode.
            if (!CAUtility.isActivityDestroyed(this)) {
                confirmDialog.show();
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 51 is the credit purchase started from the low-balance dialog. RESULT_OK is
        // passed on to this screen's caller.
        if (requestCode == 51 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            if (data != null) {
                String result = data.getStringExtra("result");
                if (CAUtility.isValidString(result)) {
                    // Example: a result of "20" raises credits of 4.5 to 24.5 at once, so a new
                    // booking tap can pass before the refresh below finishes.
                    totalCredits += Integer.valueOf(result);
                }
                // Reload to get latest credits value
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh runs on a background thread and then overwrites the estimate
                        // with the value from getUserCredits.
                        float[] credits = CAUtility.getUserCredits(getApplicationContext());
                        totalCredits = credits[0];
                    }
                });
                thread.start();
            }
        }

        // A successful result for request 5555 is also forwarded to the caller.
        if (requestCode == 5555 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Tells the user the balance is too low and offers a credit purchase, using the same custom
     * dialog layout as the confirm dialog.
     */
    private void showLowBalanceDialog() {
        try {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.alert_dialog, null);
            TextView negativeButton = (TextView) view.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) view.findViewById(R.id.positiveButton);
            positiveButton.setTextColor(ContextCompat.getColor(this, R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
            TextView title = (TextView) view.findViewById(R.id.titleText);

            String message = getString(R.string.low_balance);
            // The low_balance string takes two values: a fixed "$10" and the current credits, for
            // example "$4.5".
            message = String.format(Locale.US, message, "$"+10, "$"+totalCredits);
            negativeButton.setText("CANCEL");
            positiveButton.setText("BUY NOW");
            title.setText(message);

            builder.setView(view);

            builder.setInverseBackgroundForced(true);
            lowBalanceDialog = builder.create();

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lowBalanceDialog.cancel();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lowBalanceDialog.dismiss();
                    Intent intent = new Intent(CheckStudentAvailability.this, CABuyCreditActivity.class);
                    // Request code 51 routes the purchase result to onActivityResult, which
                    // updates totalCredits.
                    startActivityForResult(intent, 51);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    lowBalanceDialog.dismiss();
                }
            });

            if (!CAUtility.isActivityDestroyed(this)) {
                lowBalanceDialog.show();
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }
}
