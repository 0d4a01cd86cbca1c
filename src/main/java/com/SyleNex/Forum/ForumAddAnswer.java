/*
 * Lets the user write an answer to one forum question and post it to the server. onCreate reads
 * the question id from the launch extras and hides the loading overlay. A shared click listener
 * routes Submit and Cancel. When online, Submit shows the overlay and runs a blocking server call
 * on a new thread. Its outcome returns to the UI thread: success finishes with RESULT_OK and the
 * raw response under "result"; a false status or any exception hides the overlay and shows a
 * failure toast.
 */
package com.SyleNex.Forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ForumAddAnswer extends CAActivity {
    public EditText questionBox;
    public TextView submitButton;
    public TextView cancelButton;
    public String questionId;
    public RelativeLayout loadingIndicator;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics once its window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit uses no enter animation and bottom_out for the closing screen, matching Cancel
        // and a successful post.
        overridePendingTransition(0,
                R.anim.bottom_out);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_add_question);
        // getExtras() must not be null here, so callers have to supply the "QuestionId" extra; if
        // only that key is missing, questionId stays null.
        Bundle extras = getIntent().getExtras();
        questionId = extras.getString("QuestionId");
        Log.d("AddAnswer","The questionId in Add Answer is "+questionId);
        loadingIndicator = (RelativeLayout) findViewById(R.id.indicatorView);
        questionBox = (EditText)findViewById(R.id.questionBox);
        submitButton = (TextView)findViewById(R.id.submitButton);
        cancelButton = (TextView)findViewById(R.id.cancelButton);
        submitButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        questionBox.setHint("Type your answer here");
        // The overlay starts hidden and is shown only while a post is in flight.
        findViewById(R.id.indicatorView).setVisibility(View.GONE);
    }

    /**
     * Looks the overlay up by id again instead of using loadingIndicator; either path reaches the
     * same view.
     */
    public void hideLoadingDiv() {
        findViewById(R.id.indicatorView).setVisibility(View.GONE);

    }

    public void showLoadingDiv() {
        findViewById(R.id.indicatorView).setVisibility(View.VISIBLE);
        // setRefreshing is posted to the view's queue rather than called at once, so the spinner
        // is switched on in a later pass of the UI thread.
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }



    public void submitQuestion(){
        // The text is read on the UI thread and captured as final before the worker thread starts,
        // because the worker must not touch the EditText.
        final String text = questionBox.getText().toString();
        Log.d("AddQuestion","The question is "+text);
        // When offline, nothing is sent and the overlay is not shown; only a toast appears.
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            showLoadingDiv();

            // The server call is synchronous, so it runs on its own thread. Any exception, from
            // the network or from JSON parsing, is printed and reported to the user.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        submitQuestionToCA(text);
                    } catch(Exception e){
                        e.printStackTrace();
                        showSubmitError();
                    }

                }
            });
            thread.start();
        }
        else {
            Toast message =  Toast.makeText(ForumAddAnswer.this, R.string.network_error_1, Toast.LENGTH_LONG);
            // A typeface is returned only for some language settings; when it is null the toast
            // keeps its default font.
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (typeface != null) {
                CAUtility.setFontToAllTextView(getApplicationContext(), message.getView(), typeface);
            }
            message.show();
        }
    }

    /**
     * Called from the worker thread, so it may block. The body goes as "ansBody", the id as
     * "quesId", and the stored user code as "helloCode", which defaults to an empty string. If
     * "status" is missing or not a boolean, getBoolean throws; the exception reaches the caller's
     * catch and shows the same error as a false status.
     */
    public void submitQuestionToCA(String question) throws Exception{
        ArrayList<CAServerParameter> postParam = new ArrayList<CAServerParameter>();
        postParam.add(new CAServerParameter("ansBody",question));
        postParam.add(new CAServerParameter("quesId", questionId));
        postParam.add(new CAServerParameter("helloCode", Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "")));
        String response = CAServerInterface.callHelloEnglishActionSync(ForumAddAnswer.this, "submitAnswer",postParam);

        System.out.println("jdoe submit ans:"+response);
        final JSONObject  responseObject = new JSONObject(response);
        if (responseObject.getBoolean("status")){
            // The UI work is handed to the UI thread because views and finish() cannot be used
            // from the worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideLoadingDiv();
                        Toast message = Toast.makeText(getApplicationContext(), "Answer posted", Toast.LENGTH_SHORT);
                        Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                        if (typeface != null) {
                            CAUtility.setFontToAllTextView(getApplicationContext(), message.getView(), typeface);
                        }
                        message.show();
                        Intent intent = new Intent();
                        // The full response JSON is returned to the caller as a string under
                        // "result".
                        intent.putExtra("result", responseObject.toString());
                        setResult(Activity.RESULT_OK, intent);
                        ForumAddAnswer.this.finish();
                        // Setting the transition right after finish() gives this screen the
                        // bottom_out exit animation.
                        overridePendingTransition(0,
                                R.anim.bottom_out);
                    }catch (Exception e){

                    }

                }
            });
        } else {
            // A false status takes the same path as a thrown exception.
            showSubmitError();
        }
    }

    /**
     * Safe to call from any thread because it posts to the UI thread. This toast keeps the default
     * font, unlike the offline toast.
     */
    private void showSubmitError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingDiv();
                Toast.makeText(getApplicationContext(), R.string.forum_answer_post_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Instance field initialisers run during construction, so this listener already exists when
     * onCreate attaches it to both buttons.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The buttons are matched by reference against the views stored in onCreate.
            if (view == submitButton) {
                submitQuestion();
            }else if (view == cancelButton) {
                ForumAddAnswer.this.finish();
                overridePendingTransition(0,
                        R.anim.bottom_out);
            }
        }
    };
}
