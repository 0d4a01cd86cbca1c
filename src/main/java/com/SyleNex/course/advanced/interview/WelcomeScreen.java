/*
 * Collects an optional phone number after a product purchase or test start, styles the screen from
 * the launch extras, and sends the number to the server. onCreate reads the extras, preselects a
 * country from the default time zone, and wires the field, spinner and buttons. A tap on the field
 * can open the Play services phone-number hint picker, whose result comes back through
 * onActivityResult. Every submit path cancels any running PhoneSubmitTask before starting a new
 * one, and the task turns the server reply into a status code. The done and forceShow flags,
 * shared by the handlers, back press and the task, decide how the screen is left.
 */
package com.SyleNex.course.advanced.interview;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Welcome screen with country selector.
 */

public class WelcomeScreen extends CAActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Non-empty value from the "test_type" extra swaps the welcome text for the test variant.
     */
    public String testType;
    public TextView welcomeMessage;
    public RelativeLayout backIcon;
    /**
     * Set once the flow is finished, by skip or by a successful save; until then back presses are
     * ignored and submit sends the number.
     */
    public boolean done = false;
    public EditText phoneNumberField;
    public TextView submitText;
    public String product;
    /**
     * The only running submission; each new submit cancels this one first, so at most one result
     * is shown at a time.
     */
    public PhoneSubmitTask phoneTask;
    public RelativeLayout loadingLayout;
    /**
     * Read from the "forceShow" extra; when true, leaving starts InterviewPreparation with the
     * same extras, otherwise the screen returns RESULT_OK to whoever started it.
     */
    public boolean forceShow = false;
    /**
     * Holds the full text of the selected spinner entry, not a parsed code, and is sent as the
     * isdCode parameter.
     */
    public String selectedIsdCode;
    public TextView skipText;
    public String heading;
    /**
     * Request code that ties the hint picker's result to the branch in onActivityResult.
     */
    public static int REQUEST_CODE_HINT = 12345;
    /**
     * Once the picker is dismissed without a choice, later taps on the field no longer reopen it
     * in this activity instance.
     */
    public boolean hintCancelled;

    /**
     * Uses the phone field's window token, so it works only after the layout is attached and
     * phoneNumberField is bound.
     */
    public final void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneNumberField.getWindowToken(), 0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A number picked in the hint picker is submitted at once, with no need to press submit.
        if (requestCode == REQUEST_CODE_HINT) {
            if (resultCode == Activity.RESULT_OK) {
                Credential cred = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                // Ignores a result with no credential or an invalid id, leaving the field as it
                // was.
                if (cred != null && CAUtility.isValidString(cred.getId())) {
                    Log.i("NumberTesting", "cred.getId() = " + cred.getId());
                    if (CAUtility.isConnectedToInternet(this)) {
                        // The overlay is shown immediately here, unlike the other submit paths,
                        // which delay it by 500 ms.
                        loadingLayout.setVisibility(View.VISIBLE);
                        if (phoneTask != null) {
                            phoneTask.cancel(true);
                        }
                        phoneTask = new PhoneSubmitTask();
                        phoneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cred.getId());
                    } else {
                        CAUtility.showToast(WelcomeScreen.this, getString(R.string.network_error_1));
                    }
                }
            } else {
                // hint picker closed
                hintCancelled = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When done is false the back press is swallowed, so the user must submit or skip; this is
        // the same exit logic used by submit, skip and the task.
        if (done) {
            if (forceShow) {
                Intent i = new Intent(WelcomeScreen.this, InterviewPreparation.class);
                Bundle extras = getIntent().getExtras();
                i.putExtras(extras);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_welcome_screen);

        phoneNumberField = findViewById(R.id.phoneNumber);
        submitText = (TextView) findViewById(R.id.submit);
        skipText = (TextView) findViewById(R.id.skip);
        welcomeMessage = (TextView) findViewById(R.id.welcomeMessage);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        // The overlay starts visible in the layout and is hidden after 500 ms.
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 500);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Dims the icon while pressed; returning false lets the click listener still fire.
        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.54f);
                } else {
                    backIcon.setAlpha(1f);
                }

                return false;
            }
        });
        phoneNumberField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hintCancelled keeps a dismissed picker from reopening on every tap, so the user
                // can type the number by hand.
                if (hintCancelled) return;
                try {
                    // Any failure while building the client or starting the picker is caught and
                    // only printed in debug mode; the field then works as a plain input.
                    GoogleApiClient mCredentialsApiClient = new GoogleApiClient.Builder(WelcomeScreen.this)
                            .addApi(Auth.CREDENTIALS_API)
                            .build();
                    HintRequest hintRequest = new HintRequest.Builder()
                            .setPhoneNumberIdentifierSupported(true)
                            .build();

                    PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mCredentialsApiClient, hintRequest);
                    try {
                        startIntentSenderForResult(intent.getIntentSender(),
                                REQUEST_CODE_HINT, null, 0, 0, 0
                        );
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ne) {
                    if (CAUtility.isDebugModeOn) {
                        ne.printStackTrace();
                    }
                }
            }
        });
        phoneNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the IME Done action triggers a submit; returning true consumes it even when
                // it shows a toast instead.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (CAUtility.isConnectedToInternet(WelcomeScreen.this)) {
                        if (phoneNumberField.getText().toString().length() > 0) {
                            hideSoftKeyboard();
                            if (CAUtility.isConnectedToInternet(WelcomeScreen.this)) {
                                // The show runnable is posted before the task's hide runnable with
                                // the same 500 ms delay, so it always runs first and the overlay
                                // ends hidden even for a fast reply.
                                loadingLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingLayout.setVisibility(View.VISIBLE);
                                    }
                                }, 500);
                            }
                            if (phoneTask != null) {
                                phoneTask.cancel(true);
                            }
                            phoneTask = new PhoneSubmitTask();
                            phoneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phoneNumberField.getText().toString());
                        } else
                            CAUtility.showToast(WelcomeScreen.this, "Invalid phone number");
                    } else {
                        CAUtility.showToast(WelcomeScreen.this, getString(R.string.network_error_1));
                    }

                    return true;
                }
                return false;
            }
        });

        // The heading extra is read before the product branches because the pro branch uses it as
        // the title.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("heading")) {
                heading = b.getString("heading");
                Log.d("ProPurcssee", "welcome heading is " + heading);
            }
            testType = b.getString("test_type", "");
            if (CAUtility.isValidString(testType)) {
                welcomeMessage.setText(getString(R.string.welcome_message_test));
            }

            if (b.containsKey("forceShow"))
                forceShow = b.getBoolean("forceShow");

            product = b.getString("product");
            skipText.setText(getString(R.string.skip_welcome_screen).toUpperCase());
            // Called after product is read, because setSubmitLabel picks its styling from product.
            setSubmitLabel(getString(R.string.confirm_text_option_submit));
            if ("HelloEnglishGold".equalsIgnoreCase(product)) {
                welcomeMessage.setText(getString(R.string.gold_purchased_welcome_msg));
                welcomeMessage.setTextColor(ContextCompat.getColor(this, R.color.ca_blue));
                skipText.setTextColor(Color.parseColor("#B88A44"));
                // The gradient runs from the origin to (text width, text size); for text 100 px
                // wide and 40 px tall it spans (0,0) to (100,40), and CLAMP repeats the end
                // colours beyond that box.
                float width = skipText.getPaint().measureText(skipText.getText().toString());
                Shader textShader = new LinearGradient(0f, 0f, width, skipText.getTextSize(),
                        new int[]{
                                Color.parseColor("#E0AA3E"),
                                Color.parseColor("#F9F295"),
                                Color.parseColor("#B88A44")
                        }, null, Shader.TileMode.CLAMP);
                skipText.getPaint().setShader(textShader);
                findViewById(R.id.submitButton).setBackgroundResource(R.drawable.button_ca_blue_10_gradient);
                findViewById(R.id.skipButton).setBackgroundResource(R.drawable.button_ca_blue_10_gradient);
                ((TextView) findViewById(R.id.title)).setText(getString(R.string.hello_english_gold));
                ((TextView) findViewById(R.id.title)).setTextColor(ContextCompat.getColor(this, R.color.ca_blue));
                findViewById(R.id.topHeader).setBackgroundResource(R.color.transparent);
            } else if (CAUtility.getProProductName().equalsIgnoreCase(product)) {
                findViewById(R.id.rootView).setBackgroundResource(R.drawable.pro_purchased);
                welcomeMessage.setText(getString(R.string.pro_purchased_welcome_msg));
                welcomeMessage.setTextColor(ContextCompat.getColor(this, R.color.white));
                findViewById(R.id.submitButton).setBackgroundResource(R.drawable.button_white_shadow);
                findViewById(R.id.skipButton).setBackgroundResource(R.drawable.button_white_shadow);
                // An empty or missing heading extra falls back to the string resource title.
                if (!TextUtils.isEmpty(heading)) {
                    ((TextView) findViewById(R.id.title)).setText(heading);
                } else {
                    ((TextView) findViewById(R.id.title)).setText(getString(R.string.helloenglish_silver));
                }
                findViewById(R.id.topHeader).setBackgroundResource(R.color.transparent);
                float width = skipText.getPaint().measureText(getString(R.string.skip_welcome_screen));
                Shader textShader = new LinearGradient(0f, 0f, width, skipText.getTextSize(), new int[]{
                        Color.parseColor("#784592"),
                        Color.parseColor("#ba4a96")
                }, null, Shader.TileMode.CLAMP);
                skipText.getPaint().setShader(textShader);
            } else {
                submitText.setTextColor(ContextCompat.getColor(this, R.color.white));
                skipText.setTextColor(ContextCompat.getColor(this, R.color.white));
                ImageView durationArrow = (ImageView) findViewById(R.id.durationArrow);
                durationArrow.setAlpha(0.87f);
                durationArrow.setColorFilter(ContextCompat.getColor(this, R.color.ca_blue));
            }
        }
        // An empty click handler makes the overlay consume taps, so views beneath it can't be used
        // while loading.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { /* Blank */ }
        });

        // Preselect the user's country, guessed from the default time zone
        int spinnerPosition = -1;
        try {
            String isdCountryCode = CAUtility.getCountry(TimeZone.getDefault()).toLowerCase();

            String[] countryList = getResources().getStringArray(R.array.country_array);
            ArrayList<String> countryArray = new ArrayList<>(Arrays.asList(countryList));
            ArrayList<String> cCodeArray = new ArrayList<>();
            String code;
            int index;
            for (int i = 0; i < countryArray.size(); i++) {
                code = countryArray.get(i);
                // Keeps only the part before "(", trimmed and lower-cased; an entry "Name (X)"
                // becomes "name", while an entry whose "(" is at index 0 or absent is kept whole.
                index = code.indexOf("(");
                if (index > 0)
                    code = code.substring(0, index).trim();
                cCodeArray.add(code.toLowerCase());
            }
            // Tries the trimmed names first, then compares whole entries case-insensitively.
            if (cCodeArray.contains(isdCountryCode)) {
                spinnerPosition = cCodeArray.indexOf(isdCountryCode);
            } else {
                for (int i = 0; i < countryArray.size(); i++) {
                    String countryArrayElement = countryArray.get(i);
                    if (countryArrayElement.toLowerCase().equalsIgnoreCase(isdCountryCode.toLowerCase())) {
                        spinnerPosition = i;
                        break;
                    }
                }
            }
            // With no match, the last entry of the country array is selected.
            if (spinnerPosition == -1) {
                spinnerPosition = countryArray.size() - 1;
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        Spinner spinner = (Spinner) findViewById(R.id.countryList);
        ArrayAdapter<CharSequence> adapter;
        // The pro product gets white spinner text to match its background; all others use blue.
        if (CAUtility.getProProductName().equalsIgnoreCase(product)) {
            adapter = ArrayAdapter.createFromResource(this, R.array.country_array, R.layout.simple_spinner_item_white);
        } else {
            adapter = ArrayAdapter.createFromResource(this, R.array.country_array, R.layout.simple_spinner_item_blue);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Setting the listener before setSelection lets selectedIsdCode be filled from the
        // preselected row as well as from user choices.
        spinner.setOnItemSelectedListener(this);
        if (spinnerPosition >= 0) {
            spinner.setSelection(spinnerPosition);
        }

        // Submit starts disabled and dimmed; the watcher below enables it only while the field has
        // text.
        findViewById(R.id.submitButton).setEnabled(false);
        findViewById(R.id.submitButton).setAlpha(0.3f);
        phoneNumberField.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (s.length() == 0) {
                    findViewById(R.id.submitButton).setEnabled(false);
                    findViewById(R.id.submitButton).setAlpha(0.3f);
                } else {
                    findViewById(R.id.submitButton).setEnabled(true);
                    findViewById(R.id.submitButton).setAlpha(1f);
                }
            }
        });
        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After done, this button acts as the exit button and sends nothing more.
                if (done) {
                    if (forceShow) {
                        Intent i = new Intent(WelcomeScreen.this, InterviewPreparation.class);
                        Bundle extras = getIntent().getExtras();
                        i.putExtras(extras);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    }
                    return;
                }
                if (CAUtility.isConnectedToInternet(WelcomeScreen.this)) {
                    loadingLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
                if (phoneTask != null) {
                    phoneTask.cancel(true);
                }
                phoneTask = new PhoneSubmitTask();
                phoneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phoneNumberField.getText().toString());
            }
        });
        // Skipping saves nothing; it marks done and leaves straight away through the same two
        // exits.
        findViewById(R.id.skipButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These view changes are made just before finish in either branch.
                phoneNumberField.setVisibility(View.INVISIBLE);
                findViewById(R.id.countryList).setVisibility(View.INVISIBLE);
                welcomeMessage.setText(getString(R.string.welcome_screen2));
                setSubmitLabel(getString(R.string.start_learning));
                findViewById(R.id.skipButton).setVisibility(View.GONE);
                done = true;
                if (forceShow) {
                    Intent i = new Intent(WelcomeScreen.this, InterviewPreparation.class);
                    Bundle extras = getIntent().getExtras();
                    i.putExtras(extras);
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        });

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Stores the item text as shown in the spinner, including any text in parentheses.
        selectedIsdCode = (String) adapterView.getItemAtPosition(i);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Upper-cases the label; for the pro or gold product it also paints a gradient, posted so that
     * it runs after the current layout pass.
     */
    public final void setSubmitLabel(final String label) {
        submitText.setText(label.toUpperCase());
        if (CAUtility.getProProductName().equalsIgnoreCase(product)) {
            submitText.post(new Runnable() {
                @Override
                public void run() {
                    // The gradient width is measured on the label as passed in, and the height is
                    // the current text size.
                    float width = submitText.getPaint().measureText(label);
                    Shader textShader = new LinearGradient(0f, 0f, width, submitText.getTextSize(), new int[]{
                            Color.parseColor("#784592"),
                            Color.parseColor("#ba4a96")
                    }, null, Shader.TileMode.CLAMP);
                    submitText.getPaint().setShader(textShader);
                }
            });
        } else if ("HelloEnglishGold".equalsIgnoreCase(product)) {
            // A solid gold colour is set first, then replaced by the gradient shader when the
            // posted runnable runs.
            submitText.setTextColor(Color.parseColor("#B88A44"));
            submitText.post(new Runnable() {
                @Override
                public void run() {
                    float width = submitText.getPaint().measureText(label);
                    Shader textShader = new LinearGradient(0f, 0f, width, submitText.getTextSize(),
                            new int[]{
                                    Color.parseColor("#E0AA3E"),
                                    Color.parseColor("#F9F295"),
                                    Color.parseColor("#B88A44")
                            }, null, Shader.TileMode.CLAMP);
                    submitText.getPaint().setShader(textShader);
                }
            });
        }
    }

    /**
     * Sends the phone number and returns a status code: 1 saved, 2 reply without a "success" key,
     * 3 offline, 4 I/O or JSON failure, 0 cancelled or activity destroyed.
     */
    public class PhoneSubmitTask extends AsyncTask<String, Void, Integer> {

        @Override
        public Integer doInBackground(String... strings) {
            // Checked before any network work, so a task cancelled early or a destroyed activity
            // causes no request.
            if (isCancelled() || CAUtility.isActivityDestroyed(WelcomeScreen.this)) {
                return 0;
            }
            try {
                String phoneNumber = strings[0];
                ArrayList<CAServerParameter> arrayList = new ArrayList<>();
                // The user id is sent under the "email" key, with the number marked unverified.
                arrayList.add(new CAServerParameter("email", UserEarning.getUserId(WelcomeScreen.this)));
                arrayList.add(new CAServerParameter("phoneNumber", phoneNumber));
                arrayList.add(new CAServerParameter("isVerified", "0"));
                arrayList.add(new CAServerParameter("pref", "true"));
                arrayList.add(new CAServerParameter("calledFrom", product));
                arrayList.add(new CAServerParameter("isdCode", selectedIsdCode));
                if (CAUtility.isConnectedToInternet(WelcomeScreen.this)) {
                    String result = CAServerInterface.callPHPActionSync(WelcomeScreen.this, "saveUserPhoneNumber", arrayList);
                    // Only the presence of the "success" key counts; its value is not read, so
                    // {"success":false} still yields 1.
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("success"))
                        return 1;
                    else
                        return 2;
                } else {
                    return 3;
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Reached only after an IOException or JSONException, both of which give code 4.
            return 4;
        }

        @Override
        public void onPostExecute(Integer integer) {
            // The hide is delayed 500 ms so it comes after any show posted with the same delay
            // when the submit started.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
            String string = "";
            // On success the screen leaves at once by the same two exits as skip, and the toast is
            // still shown.
            if (integer == 1) {
                done = true;
                if (forceShow) {
                    Intent i = new Intent(WelcomeScreen.this, InterviewPreparation.class);
                    Bundle extras = getIntent().getExtras();
                    i.putExtras(extras);
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
                string = "Successfully Submitted. Happy Learning!";
            } else if (integer == 2) {
                string = "Error , Please try again";
                // On a server error or connection failure the skip button is made visible again,
                // so the user has a way out.
                findViewById(R.id.skipButton).setVisibility(View.VISIBLE);
            } else if (integer == 3) {
                string = getString(R.string.network_error_1);
            } else {
                string = "Unable to connect to Hello-English server.";
                findViewById(R.id.skipButton).setVisibility(View.VISIBLE);
            }
            CAUtility.showToast(WelcomeScreen.this, string);
        }
    }
}
