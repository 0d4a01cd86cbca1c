/*
 * Collects the user's phone number with a country picker, optionally confirms it with an SMS
 * one-time code through Firebase phone authentication, then saves it in preferences and posts it
 * to the server on a background task. When verification is on, submitting the number does two
 * things: startVerificationFlow asks Firebase to send a code, and submitUserNumber swaps the form
 * for the code dialog. The callback's onCodeSent stores verificationId, and entering the code runs
 * verifyOtpCode, then signInWithPhoneCredential, then handleVerificationSuccess, and finally
 * sendPhoneNumber. When the "isOtp" extra is "false", submit skips straight to
 * handleVerificationSuccess, and a number picked from the system hint picker goes straight to
 * sendPhoneNumber. After sending, the screen either opens the ctaLink deep link and finishes, or
 * shows a feedback panel and sets finishRequested so back and submit close it with RESULT_OK.
 */
package com.SyleNex.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CAPhoneNumberActivity extends CAActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Request code for the phone-number hint picker; onActivityResult compares against it to
     * recognise the picker's reply.
     */
    public static int hintRequestCode = 12345;

    public EditText phoneNumberInput;
    public TextView submitButton;
    public RelativeLayout loadingLayout;
    /**
     * The most recent save task; sendPhoneNumber cancels it before starting a new one so only the
     * latest submission is meant to run.
     */
    public SavePhoneNumberTask sendNumberTask;
    public TextView welcomeText;
    public String product;
    /**
     * Set once the hint picker returns anything other than RESULT_OK; after that, taps on the
     * number field no longer relaunch the picker.
     */
    public boolean hintPickerFailed;
    public RelativeLayout otpInnerContainer;
    /**
     * Starts false, so the system back key does nothing until a tap on the code dialog's backdrop
     * sets it to true.
     */
    public boolean backAllowed = false;
    /**
     * Compared case-insensitively with "true" and "false"; "false" turns off code verification,
     * and only "true" sets the fetched flag in preferences.
     */
    public String otpFlag = "true";
    public Boolean hideCancelFlag = false;
    public FirebaseAuth firebaseAuth;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Filled in by onCodeSent; stays null until a code has actually been sent, and verifyOtpCode
     * does nothing while it is empty.
     */
    public String verificationId;
    /**
     * Holds the whole spinner entry text, not just the dial code; extractDialCode parses the code
     * out of it.
     */
    public String selectedCountryCode;
    public RelativeLayout otpDialogBox;
    /**
     * Set only after a number has been handed to sendPhoneNumber without a deep link; from then on
     * back and submit close the screen with RESULT_OK.
     */
    public boolean finishRequested = false;
    public TextView otpPhoneText;
    public TextView submitOtpButton;
    public EditText otpInput;
    public LinearLayout dialogInnerContainer;
    public View backgroundView;
    /**
     * Written from the save task's background thread with the number being posted.
     */
    public String lastPhoneNumber = "";
    /**
     * Deep link taken from the "ctaLink" extra; when present, sending a number opens it and
     * finishes, and a call request may also be posted.
     */
    public String ctaLink;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Back finishes with RESULT_OK once the number has been sent; otherwise it behaves normally
     * only when backAllowed is true, and is ignored in every other case.
     */
    @Override
    public void onBackPressed() {
        Log.d("PhoneDismiss", "OnBaa  click " + finishRequested);
        if (finishRequested) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else if (backAllowed) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonenumber);

        welcomeText = (TextView) findViewById(R.id.welcomeMessage);
        phoneNumberInput = (EditText) findViewById(R.id.phoneNumber);
        submitButton = (TextView) findViewById(R.id.submit);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

        otpDialogBox = (RelativeLayout) findViewById(R.id.otpDialogBox);
        otpPhoneText = (TextView)findViewById(R.id.otpPhoneNumberTV);
        submitOtpButton = (TextView)findViewById(R.id.submitOTP);
        otpInput = (EditText) findViewById(R.id.verifyOTPEditText);
        dialogInnerContainer = (LinearLayout)findViewById(R.id.diaologInnerContainer);
        backgroundView = findViewById(R.id.background);
        otpInnerContainer = (RelativeLayout)findViewById(R.id.otpInnerContainer);
        // Taps on the backdrop go through onBackPressed, so they close nothing until backAllowed
        // or finishRequested is set.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PhoneDismiss", "background click " );
                onBackPressed();
            }
        });
        // A listener that only logs still makes the container clickable, so it takes its own taps
        // instead of letting them fall through to the views behind it.
        dialogInnerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PhoneDismiss", "dlgInn click " );
            }
        });
        // A tap on the code dialog's outer area first allows back, so the following onBackPressed
        // reaches the default back handling unless finishRequested already applies.
        otpDialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PhoneDismiss", "otpDialogBox click " );
                backAllowed = true;
                onBackPressed();
            }
        });
        otpInnerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PhoneDismiss", "otpInner click " );
            }
        });
        firebaseAuth = FirebaseAuth.getInstance();
        // Firebase reports the result of verifyPhoneNumber through these callbacks; each path
        // hides the loading overlay after the same 500 ms delay used when showing it.
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String verificationId,PhoneAuthProvider.ForceResendingToken token) {
                Log.d("PhonOtpFlow", "onCodeSent:" + verificationId);
                getLoadingLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLoadingLayout().setVisibility(View.GONE);
                    }
                }, 500);
                // Kept on the activity so both the keyboard Done action and the submit button can
                // build a credential from it later.
                CAPhoneNumberActivity.this.verificationId = verificationId;
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                Log.d("PhonOtpFlow", "OTP Verification automatic");
                triggerSignIn(phoneAuthCredential,2);
            }

            // On failure only the overlay is hidden; verificationId keeps its old value, so a
            // later code entry is checked against the previous request, or is ignored if none was
            // sent.
            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.d("PhonOtpFlow", "onVerificationFailed", e);
                getLoadingLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLoadingLayout().setVisibility(View.GONE);
                    }
                }, 500);

            }
        };

        otpInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                Log.d("PhonOtpFlow", "click veriffy " );
                // Accepts the keyboard's Done action or a hardware Enter key-down; the keyboard is
                // hidden first, and any error from that is ignored so verification still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    try {triggerHideOtpKeyboard();} catch (Exception e) {}
                    Log.d("PhonOtpFlow", "OTP Verification enetred");
                    triggerVerifyOtp(verificationId ,getOtpInput().getText().toString());
                    return true;
                }

                return false;
            }

        });

        otpInput.addTextChangedListener(new CATextWatcher()  {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                super.onTextChanged(s, start, before, count);

                // Four characters is the threshold: "123" keeps the button disabled at half
                // opacity, and "1234" enables it at full opacity.
                if (s.length() >= 4) {
                    getSubmitOtpButton().setEnabled(true);
                    getSubmitOtpButton().setAlpha(1.0f);
                } else {
                    getSubmitOtpButton().setEnabled(false);
                    getSubmitOtpButton().setAlpha(0.5f);
                }
            }
        });
        submitOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("InNewSc", "Inside verifyOTOP submitOTP " );
                triggerVerifyOtp(verificationId ,getOtpInput().getText().toString());
            }
        });
        // Hides the loading overlay half a second after creation.
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLoadingLayout().setVisibility(View.GONE);
            }
        }, 500);
        phoneNumberInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the picker has been dismissed or has failed, the field behaves like a plain
                // text input.
                if (isHintPickerFailed()) {
                    return;
                }
                try {
                    // Builds a client for the Credentials API and asks for a phone-number hint;
                    // the picker's choice comes back in onActivityResult under getHintRequestCode.
                    GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(CAPhoneNumberActivity.this)
                            .addApi(Auth.CREDENTIALS_API)
                            .build();
                    HintRequest hintRequest = new HintRequest.Builder()
                            .setPhoneNumberIdentifierSupported(true)
                            .build();

                    PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
                            mGoogleApiClient, hintRequest);
                    try {
                        startIntentSenderForResult(
                                intent.getIntentSender(),
                                getHintRequestCode(), null, 0, 0, 0);
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        });
        phoneNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled and consumed, whatever the outcome; other
                // actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (CAUtility.isConnectedToInternet(CAPhoneNumberActivity.this)) {
                        // The button's enabled state already holds the length rule from the text
                        // watcher below, and hasAllSameDigits rejects inputs such as "0000000000".
                        if (submitButton.isEnabled() && !hasAllSameDigits(phoneNumberInput.getText().toString())) {
                            triggerHidePhoneKeyboard();
                            if (CAUtility.isConnectedToInternet(CAPhoneNumberActivity.this))
                                getLoadingLayout().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getLoadingLayout().setVisibility(View.VISIBLE);
                                    }
                                }, 500);
                            // Starting the code request comes before submitUserNumber, which shows
                            // the code dialog when online or sends the number unverified when
                            // offline.
                            triggerStartVerification();
                            submitUserNumber();
                        } else {
                            CAUtility.showToast(CAPhoneNumberActivity.this, "Invalid phone number");
                        }
                    } else {
                        CAUtility.showToast(CAPhoneNumberActivity.this, getString(R.string.network_error_1));
                    }
                    return true;
                }
                return false;
            }
        });

        // Optional extras: "title" and "ctaText" relabel the screen, "isOtp" sets otpFlag,
        // "hideCancel" hides the cancel button, "product" is sent to the server, and "ctaLink"
        // sets the post-send deep link.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            CAUtility.printBundle(bundle, "PhoneNumber");
            String title = bundle.getString("title");
            ctaLink = bundle.getString("ctaLink");
            String ctaText = bundle.getString("ctaText");
            otpFlag = bundle.getString("isOtp", otpFlag);
            if(bundle.containsKey("hideCancel")) {
                hideCancelFlag = bundle.getBoolean("hideCancel");
            }
            if("false".equalsIgnoreCase(otpFlag)){
                submitButton.setText("submit");
            }
            // A ctaText extra overrides the "submit" label set just above, whatever otpFlag says.
            if (CAUtility.isValidString(ctaText)) {
                submitButton.setText(ctaText);
            }
            if (CAUtility.isValidString(title)) {
                welcomeText.setText(title);
            }

            product = bundle.getString("product");

        }
        if(hideCancelFlag) {
            findViewById(R.id.cancel).setVisibility(View.GONE);
        }
        // An empty listener makes the loading overlay clickable, so while it is visible it takes
        // taps that would otherwise reach the form beneath.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Picks a default country from the device time zone; if any step throws, the index stays
        // -1 and no selection is forced on the spinner.
        int indexOfCurrentCountry = -1;
        try {
            String countryName = CAUtility.getCountry(TimeZone.getDefault()).toLowerCase();
            String[] countryStringList = getResources().getStringArray(R.array.country_array);
            ArrayList<String> countryList = new ArrayList<>(Arrays.asList(countryStringList));
            ArrayList<String> justCountryNameList = new ArrayList<>();
            for(int i = 0; i < countryList.size(); i++) {
                String countryInfo = countryList.get(i);
                // Entries look like "Name (code)": the name is the text before the first "(",
                // trimmed and lower-cased, so "Xland (+12)" is matched as "xland". Entries with no
                // "(" are compared whole.
                int countryNameEndIndex = countryInfo.indexOf("(");
                if(countryNameEndIndex > 0) {
                    countryInfo = countryInfo.substring(0, countryNameEndIndex).trim();
                }
                justCountryNameList.add(countryInfo.toLowerCase());
            }
            if(justCountryNameList.contains(countryName)) {
                indexOfCurrentCountry = justCountryNameList.indexOf(countryName);
            } else {
                // Second attempt compares the detected name with each full entry,
                // case-insensitively, for entries whose text does not split as above.
                for(int i = 0; i < countryList.size(); i++) {
                    String countryInfo = countryList.get(i);
                    if(countryInfo.toLowerCase().equalsIgnoreCase(countryName.toLowerCase())) {
                        indexOfCurrentCountry = i;
                        break;
                    }
                }
            }
            // With no match at all, the last entry of the array becomes the default.
            if(indexOfCurrentCountry == -1) {
                indexOfCurrentCountry = countryList.size() - 1;
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        Spinner countryListSpinner = (Spinner) findViewById(R.id.countryList);
// Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter;
        // Uses the white item layout when the product extra equals the pro product name, and the
        // blue one otherwise.
        if(CAUtility.getProProductName().equalsIgnoreCase(product)) {
            adapter = ArrayAdapter.createFromResource(this,
                    R.array.country_array, R.layout.simple_spinner_item_white);
        } else {
            adapter = ArrayAdapter.createFromResource(this,
                    R.array.country_array, R.layout.simple_spinner_item_blue);
        }
// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout .simple_spinner_dropdown_item);
// Apply the adapter to the spinner
        countryListSpinner.setAdapter(adapter);
        // setSelection triggers onItemSelected, which fills selectedCountryCode before the user
        // types anything.
        countryListSpinner.setOnItemSelectedListener(this);
        if(indexOfCurrentCountry >= 0) {
            countryListSpinner.setSelection(indexOfCurrentCountry);
        }
        // Submit starts disabled and semi-transparent until the text watcher sees enough
        // characters.
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.3f);
        phoneNumberInput.addTextChangedListener(new CATextWatcher()  {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                super.onTextChanged(s, start, before, count);
                // With dial code +91, fewer than 10 characters keeps submit disabled; for any
                // other code the minimum is 6. For example, 8 characters pass under +44 but not
                // under +91.
                if("+91".equalsIgnoreCase(extractDialCode()) && s.length() < 10) {
                    submitButton.setEnabled(false);
                    submitButton.setAlpha(0.3f);
                } else if (s.length() < 6) {
                    submitButton.setEnabled(false);
                    submitButton.setAlpha(0.3f);
                } else {
                    submitButton.setEnabled(true);
                    submitButton.setAlpha(1.0f);
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a successful send the same button only closes the screen with RESULT_OK.
                if (isFinishRequested()) {
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    return;
                }
                if(!"false".equalsIgnoreCase(getOtpFlag())){
                    String phNum = phoneNumberInput.getText().toString();
                    // Flags a number whose characters all equal the first one, for example
                    // "9999999"; a one-character input never enters the loop, so it stays false.
                    boolean allSame = false;
                    for(int i=1; i< phNum.length(); i++){
                        if(phNum.charAt(i)!=phNum.charAt(0)) {allSame = false;break;}
                        else allSame = true;
                    }
                    if(allSame){
                        CAUtility.showToast("Enter a valid phone number");
                        return;
                    }
                    triggerStartVerification();
                    submitUserNumber();
                    return;
                }
                // With verification off, the number is saved and sent directly with isVerified 0.
                handleVerificationSuccess(0);
            }
        });
        // A previously saved number pre-fills the field and shows the read-only saved view;
        // tapping the number or the edit button switches back to the editable form.
        String phoneNumber = Preferences.get(getApplicationContext(), "USER_PHONE_NUMBER", "");
        if (CAUtility.isValidString(phoneNumber)) {
            phoneNumberInput.setText(phoneNumber);
            TextView numberText = (TextView) findViewById(R.id.savedNumber);
            numberText.setText(phoneNumber);
            findViewById(R.id.editMode).setVisibility(View.GONE);
            findViewById(R.id.saveMode).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.saveMode).setVisibility(View.GONE);
            findViewById(R.id.editMode).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.saveMode).setVisibility(View.GONE);
                findViewById(R.id.editMode).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.savedNumber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.saveMode).setVisibility(View.GONE);
                findViewById(R.id.editMode).setVisibility(View.VISIBLE);
            }
        });

        // Cancel finishes without setting a result, unlike the feedback OK button and the back key
        // after a send.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        // Leaves the code dialog and reopens the editable number form so a different number can be
        // entered.
        findViewById(R.id.otp_edit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.saveMode).setVisibility(View.GONE);
                findViewById(R.id.editMode).setVisibility(View.VISIBLE);
                getOtpDialogBox().setVisibility(View.GONE);
                findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Handles the hint picker reply: a picked number is sent at once with isVerified 3, without
     * any code check, and any non-OK result disables further picker launches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == hintRequestCode) {
            if (resultCode == RESULT_OK) {
                // The credential's id holds the chosen phone number, which is used as given and
                // not combined with the spinner's dial code.
                Credential cred = data.getParcelableExtra(Credential.EXTRA_KEY);
                if (cred != null && CAUtility.isValidString(cred.getId())) {
                    Log.i("PhonOtpFlow", "cred.getId() = " + cred.getId());
                    if (CAUtility.isConnectedToInternet(this)) {
                        getLoadingLayout().setVisibility(View.VISIBLE);
                        sendPhoneNumber(cred.getId(), 3);
                    } else {
                        CAUtility.showToast(this, getString(R.string.network_error_1));
                    }
                }
            } else {
                hintPickerFailed = true;
            }
        }
    }

    /**
     * Stores the whole entry text; extractDialCode pulls the code out of it when it is needed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedCountryCode = (String) parent.getItemAtPosition(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns the text after the first run of "(" with ")" removed, for example "Xland (+44)"
     * gives "+44". If nothing is selected, String.valueOf yields "null", which has no "(", so
     * indexing throws and "+91" is returned; any other parse failure also returns "+91".
     */
    public final String extractDialCode() {
        String dialCode = "+91";
        try {
            String[] countryCodes = String.valueOf(selectedCountryCode).split("[(]+");
            dialCode = countryCodes[1];
            Log.d("PhonOtpFlow","getSeltcedCode " +dialCode);
            dialCode = dialCode.replace(")", "");
        } catch (Exception e) {
            Log.d("PhonOtpFlow","CATCHC ");
            CAUtility.printStackTrace(e);
        }
        return dialCode;
    }

    /**
     * Validates the number and either opens the code dialog when online, or, when offline, sends
     * the number unverified (isVerified 0) and asks the user to connect.
     */
    public void submitUserNumber(){
        String phoneNumber = phoneNumberInput.getText().toString();
        String dialCode = extractDialCode();
        Log.d("InNewSc", "submitPhonenUmber: " + phoneNumber + ";" + dialCode);
        // Rejects an empty field, and, under +91, any number that neither starts with "+" nor has
        // exactly 10 characters; for example "98765" fails under +91 but passes under +44.
        if (!TextUtils.isEmpty(phoneNumber) && !( dialCode.equals("+91") && !phoneNumber.startsWith("+") && phoneNumber.length() != 10)) {
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                otpDialogBox.setVisibility(View.VISIBLE);
                otpPhoneText.setVisibility(View.VISIBLE);
                findViewById(R.id.mainLayout).setVisibility(View.GONE);
                // A number typed with a leading "+" is shown as typed; otherwise it is shown as
                // dial code, hyphen, number, for example "+44-7700900123".
                if(phoneNumber.startsWith("+")){
                    otpPhoneText.setText(phoneNumber);
                } else {
                    otpPhoneText.setText(dialCode +"-"+phoneNumber);
                }
            } else {
                Log.d("InNewSc", "OTP Verification skipped");
                // Offline, the dial code is prefixed unless the user already typed a "+" number;
                // the save task then queues the request for later sync.
                if(phoneNumber.startsWith("+")) {
                    Log.d("PhoneREason", "SendPh 13");
                    sendPhoneNumber(phoneNumber,0);
                } else {
                    Log.d("PhoneREason", "SendPh 4");
                    sendPhoneNumber(dialCode + phoneNumber,0);
                }
                otpPhoneText.setVisibility(View.GONE);
                try {
                    Toast.makeText(getApplicationContext(), "Please connect to the internet to complete the verification process",
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                }
            }

        } else {
            try {
                Toast.makeText(getApplicationContext(), "Enter a valid phone number",
                        Toast.LENGTH_LONG).show();
            } catch (Exception e) {

            }
        }
    }

    public final void hidePhoneKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneNumberInput.getWindowToken(), 0);
    }
    /**
     * Clears focus before hiding the keyboard, and checks for a null input manager; any exception
     * is only logged so callers can continue.
     */
    public final void hideOtpKeyboard() {
        Log.d("PhonOtpFlow", "hideSoftKeyboard");
        try {
            otpInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(CAPhoneNumberActivity.this.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(otpInput.getWindowToken(), 0);
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Runs after sign-in succeeds, or directly when verification is off; isVerified records how
     * the number was confirmed and is passed to both the server and analytics.
     */
    public final void handleVerificationSuccess(int isVerified) {
        String phoneNumber = phoneNumberInput.getText().toString();

        Log.d("InNewSc", "signInWithCredential:success " + phoneNumber);
        hideOtpKeyboard();
        otpDialogBox.setVisibility(View.GONE);
        // Saves the raw field text first; sendPhoneNumber then overwrites the same key with the
        // dial-code-prefixed form.
        Preferences.put(getApplicationContext(), "USER_PHONE_NUMBER", phoneNumber);
        if("true".equalsIgnoreCase(otpFlag)) {
            Preferences.put(getApplicationContext(), "IS_PHONE_NUMBER_FETCHED", true);
        }
        Log.d("InNewSc", "Phone number screen cleared - signInWithCredential");
        // Builds the full number the same way as submitUserNumber: a leading "+" is kept as typed,
        // and otherwise the spinner's dial code is prepended.
        if(phoneNumber.startsWith("+")) {
            Log.d("PhoneREason", "SendPh 1");
            sendPhoneNumber(phoneNumber,isVerified);
        } else {
            Log.d("PhoneREason", "SendPh 2");
            sendPhoneNumber(extractDialCode() + phoneNumber,isVerified);
        }
        Log.d("InNewSc", "phooo2 " );
        Bundle bundle = new Bundle();
        bundle.putString("verifStatus", isVerified + "");
        CAUtility.event(getApplicationContext(), "InitialPhNoVerified", null);
        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialPhNoVerified", isVerified + "");
    }

    /**
     * Posts a call-back request on a plain background thread, reading the saved number on the
     * calling thread before the thread starts.
     */
    public final void submitCallRequest(final String product) {
        final String phoneNumber = Preferences.get(this, "USER_PHONE_NUMBER", "");

        Thread getNotificationTread = new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<CAServerParameter> postParameters = new ArrayList<>();
                postParameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                postParameters.add(new CAServerParameter("offline_ads", "true"));
                postParameters.add(new CAServerParameter("phoneNumber", phoneNumber));
                postParameters.add(new CAServerParameter("topicName", "general"));
                postParameters.add(new CAServerParameter("screenSource", product));

                try {
                    // The request is queued for later sync in three cases: the device is offline,
                    // the reply lacks a "success" key, or any exception is thrown, including a
                    // reply that is not valid JSON.
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "saveUserCallRequest", postParameters);
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.has("success")) {
                            CAUtility.addToUnsyncedList(getApplicationContext(), "https://server.example/english-app/home.php", "saveUserCallRequest", postParameters);
                        }
                    } else {
                        CAUtility.addToUnsyncedList(getApplicationContext(), "https://server.example/english-app/home.php", "saveUserCallRequest", postParameters);
                    }
                } catch (Exception e) {
                    CAUtility.addToUnsyncedList(getApplicationContext(), "https://server.example/english-app/home.php", "saveUserCallRequest", postParameters);
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        });
        getNotificationTread.start();
    }

    /**
     * Central exit point: it starts the server save, stores the number, and then either opens the
     * deep link or shows the feedback panel. Every verification path ends here.
     */
    public final void sendPhoneNumber(String phoneNumber, int isVerified) {
        Log.d("PhonOtpFlow", "Isndie senPhoneNumber " + phoneNumber + ":"+isVerified);
        // cancel(true) marks the earlier task as cancelled; that task checks isCancelled only at
        // the start of doInBackground.
        if (sendNumberTask != null) {
            sendNumberTask.cancel(true);
        }
        sendNumberTask = (SavePhoneNumberTask) new SavePhoneNumberTask();
        String args[] = new String[2];
        args[0] = phoneNumber;
        args[1] = "" + isVerified;
        // The thread-pool executor lets this task run in parallel with other AsyncTasks instead of
        // waiting in the serial queue.
        sendNumberTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        getLoadingLayout().setVisibility(View.GONE);

        Preferences.put(getApplicationContext(), "USER_PHONE_NUMBER", phoneNumber);
        // With verification on, the fetched flag is set, and when a deep link is also present a
        // call-back request is posted using the number just stored.
        if("true".equalsIgnoreCase(otpFlag)) {
            Preferences.put(getApplicationContext(), "IS_PHONE_NUMBER_FETCHED", true);
            if(CAUtility.isValidString(ctaLink)) {
                submitCallRequest(product);
            }
        }
        // A deep link replaces this screen; without one, the form and code dialog are hidden, the
        // feedback panel is shown, and finishRequested changes what back and submit do.
        if(CAUtility.isValidString(ctaLink)) {
            Intent intent = new Intent(CAPhoneNumberActivity.this, NewDeeplinkUtility.class);
            intent.putExtra("isCalledFromApp", "true");
            intent.putExtra("url", ctaLink);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            finishRequested = true;
            findViewById(R.id.mainLayout).setVisibility(View.GONE);
            findViewById(R.id.otpDialogBox).setVisibility(View.GONE);
            findViewById(R.id.feedbackLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.feedback_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });
        }
    }

    /**
     * Listeners registered with an Activity are removed when it stops, so a result that arrives
     * after that is dropped. On success the flow continues with the given isVerified; on failure
     * the error is shown and a resend option appears.
     */
    public final void signInWithPhoneCredential(PhoneAuthCredential phoneAuthCredential,final int isVerified) {
        firebaseAuth.signInWithCredential(phoneAuthCredential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            handleVerificationSuccess(isVerified);
                        } else {
                            if (task.getException() != null) {
                                CAUtility.showToast(task.getException().getLocalizedMessage());
                            }
                            findViewById(R.id.resendDialog).setVisibility(View.VISIBLE);
                            // Resending requires a connection; it restarts the code request and
                            // hides the resend view, and each failure installs a new listener in
                            // place of the old one.
                            findViewById(R.id.resendDialog).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (CAUtility.isConnectedToInternet(CAPhoneNumberActivity.this)) {
                                        triggerStartVerification();
                                        findViewById(R.id.resendDialog).setVisibility(View.GONE);

                                    } else {
                                        CAUtility.showToast(getString(R.string.network_error_1));
                                    }
                                }
                            });
                        }


                    }
                });
    }

    /**
     * Shows the loading overlay after 500 ms and asks Firebase for a code, prefixing the dial code
     * unless the field already starts with "+"; when offline it only shows a toast.
     */
    public final void startVerificationFlow() {
        Log.d("PhonOtpFlow", "startPhoneNumberVerification");
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            getLoadingLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLoadingLayout().setVisibility(View.VISIBLE);
                }
            }, 500);
            if(phoneNumberInput.getText().toString().startsWith("+")) {
                sendVerificationCode(phoneNumberInput.getText().toString());
            } else {
                sendVerificationCode(extractDialCode() + phoneNumberInput.getText().toString());
            }
        } else {
            try {
                Toast.makeText(getApplicationContext(), "Please connect to the internet to complete the verification process",
                        Toast.LENGTH_LONG).show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * The request times out after 60 seconds; results arrive through verificationCallbacks, and
     * any exception thrown while starting the request is swallowed here.
     */
    public final void sendVerificationCode(String phoneNumber) {
        Log.d("PhonOtpFlow", "Inside startPhoneNumberVerification  " + phoneNumber);
        try {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    phoneNumber,        // Phone number to verify
                    60,                 // Timeout duration
                    TimeUnit.SECONDS,   // Unit of timeout
                    this,               // Activity (for callback binding)
                    verificationCallbacks);        // OnVerificationStateChangedCallbacks
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing if either the code or verificationId is empty, for example when the code is
     * submitted before onCodeSent has run; otherwise it signs in with isVerified 1.
     */
    public final void verifyOtpCode(String verificationId, String verificationCode) {
        Log.d("PhonOtpFlow", "isnde verifyWithCode " + verificationId);
        if (!TextUtils.isEmpty(verificationCode)){
            if(!TextUtils.isEmpty(verificationId)) {
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, verificationCode);
                signInWithPhoneCredential(credential, 1);
            }
        }

    }

    /**
     * Saves the number to the server off the main thread; params[0] is the full number and
     * params[1] is the isVerified value as text.
     */
    public class SavePhoneNumberTask extends AsyncTask<String, Void, Integer> {

        @Override
        public Integer doInBackground(String... params) {
            // Returns 0 without any request if the task was cancelled or the activity is already
            // destroyed; a completed run returns 4, which onPostExecute ignores.
            if (isCancelled() || CAUtility.isActivityDestroyed(CAPhoneNumberActivity.this)) {
                return 0;
            }
            ArrayList<CAServerParameter> postParameters = new ArrayList<>();
            try {
                String phoneNumber = params[0];
                String isVerified = params[1];

                lastPhoneNumber = phoneNumber;
                postParameters.add(new CAServerParameter("email", UserEarning.getUserId(CAPhoneNumberActivity.this)));
                postParameters.add(new CAServerParameter("phoneNumber", phoneNumber));
                postParameters.add(new CAServerParameter("isVerified", isVerified));
                postParameters.add(new CAServerParameter("pref", "true"));

                Log.d("PhonOtpFlow", "Request " + product);
                postParameters.add(new CAServerParameter("calledFrom", product));
                // The "isdCode" parameter carries the full spinner entry text, not the parsed dial
                // code.
                postParameters.add(new CAServerParameter("isdCode", getSelectedCountryCode()));
                if (CAUtility.isConnectedToInternet(CAPhoneNumberActivity.this)) {
                    String response = CAServerInterface.callPHPActionSync(CAPhoneNumberActivity.this, "saveUserPhoneNumber", postParameters);
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without a "success" key, an offline device, an IOException or a
                    // JSONException each add the request to the unsynced list so it can be retried
                    // later.
                    if (!jsonObject.has("success")) {
                        CAUtility.addToUnsyncedList(getApplicationContext(), "https://server.example/english-app/home.php", "saveUserPhoneNumber", postParameters);
                    }
                } else {
                    CAUtility.addToUnsyncedList(getApplicationContext(), "https://server.example/english-app/home.php", "saveUserPhoneNumber", postParameters);
                }
            } catch (IOException e) {
                CAUtility.addToUnsyncedList(getApplicationContext(), "https://server.example/english-app/home.php", "saveUserPhoneNumber", postParameters);
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (JSONException e) {
                CAUtility.addToUnsyncedList(getApplicationContext(), "https://server.example/english-app/home.php", "saveUserPhoneNumber", postParameters);
                e.printStackTrace();
            }

            return 4;
        }

        @Override
        public void onPostExecute(Integer result) {
        }

    }

    private static int getHintRequestCode(){
        return hintRequestCode;
    }
    /**
     * True only when the string has at least two characters and all of them equal the first:
     * "5555" gives true, "5556" gives false, and both "7" and "" give false.
     */
    private static boolean hasAllSameDigits(String phNum){
        for (int i = 1; i < phNum.length(); i++) {
            if (phNum.charAt(i) != phNum.charAt(0)) return false;
        }
        return phNum.length() > 1;
    }
    public RelativeLayout getLoadingLayout(){
        return loadingLayout;
    }
    public EditText getOtpInput(){
        return otpInput;
    }
    public TextView getSubmitOtpButton(){
        return submitOtpButton;
    }
    public RelativeLayout getOtpDialogBox(){
        return otpDialogBox;
    }
    public String getOtpFlag(){
        return otpFlag;
    }
    public boolean isHintPickerFailed(){
        return hintPickerFailed;
    }
    public boolean isFinishRequested(){
        return finishRequested;
    }
    /**
     * Returns the whole selected spinner entry, such as "Xland (+44)", which the save task sends
     * as is.
     */
    public String getSelectedCountryCode(){
        return selectedCountryCode;
    }
    /**
     * These trigger methods forward to the final methods above, giving the listeners in onCreate
     * one place to call.
     */
    public void triggerSignIn(PhoneAuthCredential phoneAuthCredential, int isVerified){
        signInWithPhoneCredential(phoneAuthCredential,isVerified);
    }
    public void triggerHidePhoneKeyboard(){
        hidePhoneKeyboard();
    }
    public void triggerHideOtpKeyboard(){
        hideOtpKeyboard();
    }
    public void triggerVerifyOtp(String verificationId, String verificationCode){
        verifyOtpCode(verificationId,verificationCode);
    }
    public void triggerStartVerification(){
        startVerificationFlow();
    }
}
