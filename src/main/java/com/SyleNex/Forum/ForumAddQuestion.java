/*
 * Lets the user write a new forum question and post it to the server. onCreate wires Submit and
 * Cancel to one listener and reads the "section" extra. Submit, when online, disables itself,
 * shows the loading overlay and runs a blocking server call on a new thread. On a true status the
 * screen finishes with RESULT_OK, returning the response and the section. A false status or any
 * exception hides the overlay, enables Submit again and shows a network error toast.
 */
package com.SyleNex.Forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ForumAddQuestion extends CAActivity {
    public EditText questionBox;
    public TextView submitButton;
    public TextView cancelButton;
    /**
     * Starts as an empty string but is replaced in onCreate; getString returns null when the
     * "section" key is absent.
     */
    public String section = "";

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics once its window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No enter animation is used, and bottom_out plays for the closing screen.
        overridePendingTransition(0,
                R.anim.bottom_out);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_add_question);
        questionBox = (EditText)findViewById(R.id.questionBox);
        submitButton = (TextView)findViewById(R.id.submitButton);
        cancelButton = (TextView)findViewById(R.id.cancelButton);
        submitButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        findViewById(R.id.indicatorView).setVisibility(View.GONE);
        // getExtras() must not be null, so the caller has to pass extras.
        section = getIntent().getExtras().getString("section");

    }

    public void hideLoadingDiv() {
        findViewById(R.id.indicatorView).setVisibility(View.GONE);
    }

    /**
     * Shared by the exception path and the false-status path. It runs on the UI thread and enables
     * Submit again so the user can retry.
     */
    private void onSubmitFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingDiv();
                submitButton.setEnabled(true);
                Toast.makeText(ForumAddQuestion.this, R.string.network_error_1, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showLoadingDiv() {
        findViewById(R.id.indicatorView).setVisibility(View.VISIBLE);
        // setRefreshing is posted instead of called directly, so the spinner starts in a later
        // pass of the UI thread's queue.
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }



    public void submitQuestion(){
        // The text is captured on the UI thread before the worker starts.
        final String text = questionBox.getText().toString();
        Log.d("AddQuestion","The question is "+text);
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            // Disabling Submit blocks a second post while one is in flight. Only onSubmitFailed
            // enables it again; on success the screen closes instead.
            submitButton.setEnabled(false);
            showLoadingDiv();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        submitQuestionToCA(text);
                    } catch(Exception e){
                        e.printStackTrace();
                        onSubmitFailed();
                    }

                }
            });
            thread.start();
        }
        else {
            // The offline branch never disables Submit, so the user can try again right away.
            Toast message =  Toast.makeText(ForumAddQuestion.this, R.string.network_error_1, Toast.LENGTH_LONG);
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (typeface != null) {
                CAUtility.setFontToAllTextView(getApplicationContext(), message.getView(), typeface);
            }
            message.show();
        }
    }

    /**
     * Runs on the worker thread. It sends the question body, the user's fromLanguage and the user
     * hello code. The screen closes with RESULT_OK only when "status" is true; getBoolean throws if it is
     * missing.
     */
    public void submitQuestionToCA(String question) throws Exception{
        ArrayList<CAServerParameter> postParam = new ArrayList<CAServerParameter>();
        postParam.add(new CAServerParameter("quesBody",question));
        // The user's fromLanguage is read from the shared Defaults instance using the base
        // context.
        postParam.add(new CAServerParameter("language", Defaults.getInstance(getBaseContext()).fromLanguage));
        postParam.add(new CAServerParameter("helloCode", Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "")));
        String response = CAServerInterface.callHelloEnglishActionSync(ForumAddQuestion.this, "submitQuestion",postParam);

        System.out.println("jdoe submit ans:"+response);
        final JSONObject  responseObject = new JSONObject(response);
        if (responseObject.getBoolean("status")){
            // The result has to be set and finish() called on the UI thread, not on the worker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideLoadingDiv();
                        Intent intent = new Intent();
                        intent.putExtra("result", responseObject.toString());
                        System.out.println("jdoe sec:"+section);
                        // The section received at launch goes back unchanged beside the response,
                        // and may be null.
                        intent.putExtra("section",section);
                        setResult(Activity.RESULT_OK, intent);
                        ForumAddQuestion.this.finish();
                        // Called after finish() so that bottom_out plays as this screen leaves.
                        overridePendingTransition(0,
                                R.anim.bottom_out);
                    }catch (Exception e){

                    }

                }
            });
        } else {
            // A false status leads to the same recovery as an exception.
            onSubmitFailed();
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The buttons are matched by reference, so only the two views stored in onCreate have
            // any effect.
            if (view == submitButton) {
                submitQuestion();
            }else if (view == cancelButton) {
                ForumAddQuestion.this.finish();
                overridePendingTransition(0,
                        R.anim.bottom_out);
            }
        }
    };

}
