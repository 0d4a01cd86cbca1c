/*
 * Shows a feedback survey attached to a chat message, one question at a time. onCreate takes a
 * message id from the intent and loads the message on a background task, returning to the main
 * screen if the id is invalid or loading fails. The message's "feedback_data" JSON supplies the
 * title, completion text and questions. If the message is already marked submitted, the thanks
 * layout appears at once. Otherwise each answer reported by the question fragment starts a
 * background save and moves questionIndex on, and after the last question the message is flagged
 * submitted and stored locally.
 */
package com.SyleNex.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.chat.general.CAChatGeneral;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.test.adaptiveTest.CAAdaptiveFragment;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat feedback activity.
 */
public class CAFeedBackActivity extends CAFragmentActivity implements CAAdaptiveFragment.ResponseListener {

        /**
         * message is filled by LoadMessageTask and later changed and saved by advanceQuestion's
         * thread. questionIndex is the position of the next question to show.
         */
        public JSONObject message;
        public String messageId, completionMessage;
        public JSONArray questions;
        public int questionIndex;
        public SaveResponseTask responseTask;

    @Override
    public void showNextQuestion(String isCorrect, String nextQuestionIdentifier) {
        // The save runs alongside the move to the next question, so the screen never waits for the
        // server.
        responseTask = new SaveResponseTask();
        responseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isCorrect, nextQuestionIdentifier);
        advanceQuestion();
    }

    @Override
    public void nextQuestionId(String nextQuestionIdentifier, String option, boolean isCorrect) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            messageId = bundle.getString("messageId");
        }

        if (CAUtility.isValidString(messageId)) {
            new LoadMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            returnHome();
        }

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * handle loading of message from database. Fill in the data if successfully loaded.
     */
    public class LoadMessageTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                // Looks up the message by its id and the current user's id.
                message = HelplineData.getMessageById(messageId, UserEarning.getUserId(CAFeedBackActivity.this));
                // A null or empty JSON object counts as a failed load.
                if (message != null && message.length() > 0) {
                    result = true;
                }
            } catch (Exception exception) {
                if (CAUtility.isDebugModeOn) {
                    exception.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The spinner is hidden whether or not loading worked.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            if (result) {
                try {
                    // feedback_data is held as a JSON string. If it cannot be parsed, the catch
                    // below returns to the main screen.
                    JSONObject feedbackObject = new JSONObject(message.optString("feedback_data"));
                    String title = feedbackObject.optString("title");
                    if (CAUtility.isValidString(title)) { /* Set the Title text in the view. */
                        ((TextView) findViewById(R.id.title)).setText(Html.fromHtml(title));
                    }
                    completionMessage = feedbackObject.optString("completionMsg");
                    if (CAUtility.isValidString(completionMessage)) {
                        ((TextView)findViewById(R.id.thanksText)).setText(Html.fromHtml(completionMessage));
                    }
                    // optInt gives 0 when the key is absent, so a message without the flag shows
                    // its questions.
                    if (1 == message.optInt("is_feedback_submitted")) {
                        findViewById(R.id.thanksLayout).setVisibility(View.VISIBLE);
                    } else {
                        JSONArray questionArray = feedbackObject.optJSONArray("questions");
                        questions = questionArray;
                        // questionIndex is still 0 here, so the first question is shown.
                        advanceQuestion();
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                    returnHome();
                }
            } else {
                returnHome();
            }
        }
    }

    private void advanceQuestion() {
        // Once every question is shown, the message is flagged as submitted. With an empty
        // questions array this happens at once.
        if (questionIndex >= questions.length()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The flag is set on the shared message and stored on a separate thread.
                        // The thanks layout below does not wait for that.
                        message.put("is_feedback_submitted", 1);
                    } catch(JSONException ex) {
                        ex.printStackTrace();
                    }
                    HelplineData.updateChatMessage(message, UserEarning.getUserId(CAFeedBackActivity.this));
                }
            }).start();
            findViewById(R.id.thanksLayout).setVisibility(View.VISIBLE);
        } else {
            JSONObject questionObject = new JSONObject();
            JSONObject helplineQuestion = questions.optJSONObject(questionIndex);
            Bundle bundle = new Bundle();
            try {
                // Builds the object CAAdaptiveFragment reads: the first option is the right answer
                // and the rest become option_1, option_2 and so on. For example, options
                // ["Yes","No","Maybe"] give right_answer "Yes", option_1 "No" and option_2
                // "Maybe".
                questionObject.put("question_id", helplineQuestion.optString("message_id"));
                questionObject.put("question", helplineQuestion.optString("question"));
                // getJSONArray throws when "options" is missing. The catch then leaves the bundle
                // without questionObject, but the fragment is still shown.
                JSONArray options = helplineQuestion.getJSONArray("options");
                questionObject.put("right_answer", options.optString(0));
                for (int i = 1; i < options.length(); i++) {
                    questionObject.put("option_" + i, options.optString(i));
                }
                bundle.putString("questionObject", questionObject.toString());
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            CAAdaptiveFragment fragment;
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
            fragment = new CAAdaptiveFragment();
            fragment.setArguments(bundle);
            transaction.replace(R.id.container, fragment);
            // The commit is skipped when the activity is destroyed. commitAllowingStateLoss avoids
            // an exception if the state has already been saved.
            if (!CAUtility.isActivityDestroyed(this)) {
                transaction.commitAllowingStateLoss();
            }
            // The index advances even when the commit was skipped.
            questionIndex++;
        }
    }

    private void returnHome(){
        Intent mIntent = new Intent(this, NewMainActivity.class);
        // CLEAR_TOP reuses an existing main activity instance, and fragmentNumber 0 selects its
        // first section.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("fragmentNumber", 0);
        startActivity(mIntent);
        finish();
    }

    public class SaveResponseTask extends AsyncTask<String, Void, String> {


        @Override
        public String doInBackground(String... params) {
            String result = "";
            if (isCancelled()) {
                return null;
            }
            // The parameter order follows showNextQuestion: first the correctness value, then the
            // next question identifier, which is sent as message_id.
            String response = params[0];
            String questionId = params[1];
            ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
            try {
                parameters.add(new CAServerParameter("response", response));
                parameters.add(new CAServerParameter("broadcast_manager", "true"));
                parameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                parameters.add(new CAServerParameter("message_id", questionId));
                parameters.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
                parameters.add(new CAServerParameter("broadcast_id", String.valueOf(CAChatGeneral.DYNAMIC_NOTIFICATION_ID)));

                // When offline, when the reply lacks "success", or when the call or parsing
                // throws, the same parameters are passed to addToUnsyncedList instead.
                if (CAUtility.isConnectedToInternet(CAFeedBackActivity.this)) {
                    result = CAServerInterface.callPHPActionSync(CAFeedBackActivity.this, "saveSurveyResponse", parameters);
                    JSONObject jsonResponse = new JSONObject(result);
                    if (!jsonResponse.has("success")) {
                        CAUtility.addToUnsyncedList(getApplicationContext(), "https://mail.example/english-app/home.php", "saveSurveyResponse", parameters);
                    }
                } else {
                    CAUtility.addToUnsyncedList(getApplicationContext(), "https://mail.example/english-app/home.php", "saveSurveyResponse", parameters);
                }
            } catch (IOException exception) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(exception);
                }
                CAUtility.addToUnsyncedList(getApplicationContext(), "https://mail.example/english-app/home.php", "saveSurveyResponse", parameters);
            } catch (JSONException e) {
                e.printStackTrace();
                CAUtility.addToUnsyncedList(getApplicationContext(), "https://mail.example/english-app/home.php", "saveSurveyResponse", parameters);
            }
            // The method always returns null, and onPostExecute ignores the result.
            return null;
        }

        @Override
        public void onPostExecute(String result) {

        }
    }
}
