/*
 * Shows one writing question with its answer fragment and moves the learner's answer to and from a
 * server. onCreate builds a trimmed question object from the "item" JSON extra and hands it to
 * CAWritingTestFragment. It then starts FetchResumeTask at once to look for an answer that was
 * stored earlier. The fragment reports answer changes through enableSubmitButton, which stores the
 * responses map and toggles the submit button; tapping submit runs SaveResumeTask. Both tasks make
 * blocking server calls in the background, then on the main thread switch the progress overlay,
 * the submit button and the fragment's locked or feedback display.
 */
package com.SyleNex.premium;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.test.ButtonStateListener;
import com.SyleNex.settings.test.CAWritingTestFragment;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds the full question in itemObject and the latest answers in responses; both tasks read these
 * fields, so the save path depends on the fragment having reported answers first.
 */
public class CAWritingFeedbackActivity extends CAFragmentActivity implements ButtonStateListener {
    private TextView submitButton;
    /**
     * Full question JSON from the intent; its "id" keys both the server calls and the responses
     * map. Stays null when the extra is missing or cannot be parsed.
     */
    private JSONObject itemObject;
    private CAWritingTestFragment testFragment;
    /**
     * Answers reported by the fragment, keyed by question id; written only through
     * enableSubmitButton.
     */
    private HashMap<String, String> responses;
    private RelativeLayout progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Status bar colouring needs API 21; any failure here is only printed in debug builds,
            // and the screen still opens.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(),R.color.ca_blue_10_darker));
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_writing_feedback);
        submitButton = (TextView) findViewById(R.id.proceed_button);
        progressBar = (RelativeLayout) findViewById(R.id.progreesBar);
        // Starts disabled at half opacity; only enableSubmitButton with status true makes it
        // usable.
        submitButton.setAlpha(0.5f);
        submitButton.setEnabled(false);
        Bundle intentBundle = getIntent().getExtras();
        Bundle bundle = new Bundle();
        if(intentBundle != null) {
            try {
                itemObject = new JSONObject(intentBundle.getString("item"));
                // This local shadows the field: the field keeps the whole item, while this copy
                // carries only the keys the fragment reads, with maxLength defaulting to 300 when
                // absent. If parsing fails, the fragment gets an empty bundle.
                JSONObject itemObject = new JSONObject();
                itemObject.put("question_id", this.itemObject.optString("id"));
                itemObject.put("question", this.itemObject.optString("title"));
                itemObject.put("FileName", this.itemObject.optString("FileName"));
                itemObject.put("maxLength", this.itemObject.optInt("maxLength", 300));
                bundle.putString("questionObject", itemObject.toString());
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
        testFragment = new CAWritingTestFragment();
        testFragment.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, testFragment);
        // Allowing state loss lets the transaction commit even after the activity state has been
        // saved.
        transaction.commitAllowingStateLoss();
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before the task starts; a tap while offline only shows a
                // toast and leaves the button as it is.
                if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                    SaveResumeTask saveResumeTask = new SaveResumeTask();
                    saveResumeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    CAUtility.showToast(CAWritingFeedbackActivity.this, getString(R.string.network_error_1));
                }
            }
        });
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swallows touches while the progress overlay is shown
            }
        });
        // Started last, after the fragment and listeners exist, because its result is delivered to
        // testFragment and submitButton.
        FetchResumeTask fetchResumeTask = new FetchResumeTask();
        fetchResumeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Left empty: of the ButtonStateListener callbacks, only enableSubmitButton changes this
     * screen.
     */
    @Override
    public void disableNextButton() {

    }

    @Override
    public void enableNextButton(HashMap<String, String> response) {

    }

    /**
     * Called by the fragment with the current answers. The map is kept even when status is false,
     * so the next enabled submit sends whatever was reported last.
     */
    @Override
    public void enableSubmitButton(HashMap<String, String> response, boolean status) {
        this.responses = response;
        if(status) {
            submitButton.setAlpha(1.0f);
            submitButton.setEnabled(true);
        } else {
            submitButton.setAlpha(0.5f);
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void skipInstructionScreen() {

    }

    @Override
    public void enableContinueButton() {

    }

    @Override
    public void updateSectionTime(String status, boolean reset) {

    }

    /**
     * Shows the overlay before the blocking save. On success it locks the fragment to the saved
     * answer and removes the submit button; on failure only the overlay is hidden, so the learner
     * can tap again.
     */
    private class SaveResumeTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            return submitResume();
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            progressBar.setVisibility(View.GONE);
            if(status) {
                // Reads the same responses entry that was just sent, so the locked view matches
                // what the server received.
                testFragment.setContentFix(true, responses.get(itemObject.optString("id")));
                submitButton.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blocking call, so it must run off the main thread, as SaveResumeTask does. Any exception,
     * including a reply that is not JSON, ends in false.
     */
    private boolean submitResume() {
        ArrayList<CAServerParameter> params = new ArrayList<>();
        try {
            String id = itemObject.optString("id");
            params.add(new CAServerParameter("resume", "true"));
            params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            params.add(new CAServerParameter("status", "submitted"));
            // Milliseconds since the epoch, sent as a decimal string.
            long currentTS = Calendar.getInstance().getTime().getTime();
            params.add(new CAServerParameter("timestamp", "" + currentTS));
            params.add(new CAServerParameter("totalPages", "1"));
            params.add(new CAServerParameter("id", id));
            params.add(new CAServerParameter("response", responses.get(id)));
            String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "saveResumeData", params );
            JSONObject responseObject = new JSONObject(response);
            // Only the presence of the "success" key counts; its value is not examined.
            if(responseObject.has("success")) {
                return true;
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * These fields are written in doInBackground and read in onPostExecute, which AsyncTask runs
     * after the background step has finished.
     */
    private class FetchResumeTask extends AsyncTask<Void, Void, Boolean> {
        String responseText, teacherFeedback;
        boolean found;

        @Override
        protected Boolean doInBackground(Void... voids) {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            try {
                params.add(new CAServerParameter("resume", "true"));
                params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                params.add(new CAServerParameter("status", "reviewed"));
                params.add(new CAServerParameter("id", itemObject.optString("id")));
                String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getResumeData", params);
                JSONObject responseObject = new JSONObject(response);
                // A hit needs both a "success" object and status 1. Anything else returns false,
                // as does a thrown exception, such as the one a null itemObject causes.
                if (responseObject.has("success") && responseObject.getInt("status") == 1) {
                    found = true;
                    JSONObject successObject = responseObject.getJSONObject("success");
                    responseText = successObject.optString("RESPONSE");
                    // Teacher comments are taken only when the stored entry's STATUS is
                    // "reviewed"; otherwise teacherFeedback stays null.
                    if (successObject.has("STATUS") && "reviewed".equals(successObject.getString("STATUS"))) {
                        teacherFeedback = successObject.optString("TEACHER_CONTENTS");
                    }
                    return true;
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean removeSubmitButton) {
            // The overlay is hidden whatever the outcome.
            progressBar.setVisibility(View.GONE);
            if(removeSubmitButton) {
                if(testFragment != null) {
                    // A reviewed answer is shown with its feedback; a stored answer without
                    // feedback is shown locked.
                    if(CAUtility.isValidString(teacherFeedback)) {
                        testFragment.setTeacherFeedback(teacherFeedback, responseText);
                    } else if(found) {
                        testFragment.setContentFix(true, responseText);
                    } else {
                        submitButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A failed call or no stored answer leaves the question open for a first
                // submission.
                submitButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition applies to the transition started just before it, so it must
        // follow super.onBackPressed().
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
