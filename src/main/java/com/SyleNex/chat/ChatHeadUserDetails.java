/*
 * Collects a name, phone number and message from the user and posts them to the server as a course
 * query. Text watchers on the three fields keep three flags up to date. The submit button is
 * enabled and fully opaque only while all three flags are set. Submitting shows a progress overlay
 * and sends the details on a background thread. On a reply containing "success", a preference
 * records that the details were entered and the screen closes. The overlay is hidden after every
 * attempt.
 */
package com.SyleNex.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class ChatHeadUserDetails extends CAActivity {

    /**
     * Each flag is set by its field's text watcher and read by isFormValid.
     */
    public boolean nameFilled, phoneFilled, messageFilled;
    public RelativeLayout submitButton, progressLayout;
    public EditText nameField, phoneField, messageField;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics once its window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 0 gives the screen underneath no enter animation, while this one slides out downward.
        overridePendingTransition(0, R.anim.bottom_out_200ms);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_user_details);

        submitButton = (RelativeLayout)findViewById(R.id.submit);
        nameField = (EditText)findViewById(R.id.name);
        phoneField = (EditText)findViewById(R.id.phone);
        messageField = (EditText)findViewById(R.id.message);
        progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
        // All three flags start false, so the button starts disabled.
        submitButton.setEnabled(false);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ImageView senderImage = (ImageView) findViewById(R.id.senderImage);
            // With no image URI in the extras, a drawable named "counsellor" is looked up by name.
            // getIdentifier returns 0 when that drawable is missing, so the image view stays
            // visible but empty.
            String imageUri = bundle.getString("senderImage", "");
            senderImage.setVisibility(View.VISIBLE);
            if (CAUtility.isValidString(imageUri)) {
                Glide.with(this).load(imageUri).into(senderImage);
            } else {
                int id = getResources().getIdentifier("counsellor", "drawable", getPackageName());
                if (id > 0) {
                    Glide.with(this).load(id).apply(RequestOptions.circleCropTransform()).into(senderImage);
                }
            }
        }
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The empty listener makes the overlay take taps, so views beneath it can't be used while
        // a request is running.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        nameField.addTextChangedListener(new CATextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (s.length() > 0) {
                    nameFilled = true;
                } else {
                    nameFilled = false;
                }
                updateSubmitButton();
            }
        });

        phoneField.addTextChangedListener(new CATextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // The phone number needs more than 5 characters: "12345" is not enough, but
                // "123456" is.
                if (s.length() > 5) {
                    phoneFilled = true;
                } else {
                    phoneFilled = false;
                }
                updateSubmitButton();
            }
        });

        messageField.addTextChangedListener(new CATextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (s.length() > 0) {
                    messageFilled = true;
                } else {
                    messageFilled = false;
                }
                updateSubmitButton();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked here before the overlay appears, and again inside the
                // thread.
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    progressLayout.setVisibility(View.VISIBLE);
                    sendUserDetails(nameField.getText().toString(), phoneField.getText().toString(), messageField.getText().toString());
                } else {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
        });
    }

    private void updateSubmitButton() {
        if (isFormValid()) {
            // Only the button's first child is dimmed or undimmed. The RelativeLayout itself keeps
            // its alpha.
            submitButton.getChildAt(0).setAlpha(1.0f);
            submitButton.setEnabled(true);
        } else {
            submitButton.getChildAt(0).setAlpha(0.5f);
            submitButton.setEnabled(false);
        }
    }

    private boolean isFormValid() {
        return  nameFilled && phoneFilled && messageFilled;
    }

    /*
    * Sends the entered details to the server; closes the screen once they are saved.
    * */
    private void sendUserDetails(final String name, final String phone, final String message) {
        // The network call runs off the main thread, and view changes are posted back with
        // runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                String emailId = UserEarning.getUserId(getApplicationContext());
                try {
                    ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                    parameters.add(new CAServerParameter("premium_course", "true"));
                    parameters.add(new CAServerParameter("name", name));
                    parameters.add(new CAServerParameter("number", phone));
                    parameters.add(new CAServerParameter("message", message));
                    parameters.add(new CAServerParameter("email", emailId));
                    // If the connection drops between the two checks, nothing is sent and only the
                    // overlay is hidden.
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        result = CAServerInterface.callPHPActionSync(getApplicationContext(), "SaveUserCourseQuery", parameters);
                        JSONObject response = new JSONObject(result);
                        // Any reply with a "success" key counts, whatever its value.
                        if (response.has("success")) {
                            Preferences.put(getApplicationContext(), "IS_USER_DETAILS_ENTERED", true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onBackPressed();
                                }
                            });

                        }
                    }
                } catch (IOException exception) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(exception);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after success too, so the overlay is hidden after the screen has
                // already been asked to close.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
        thread.start();
    }
}
