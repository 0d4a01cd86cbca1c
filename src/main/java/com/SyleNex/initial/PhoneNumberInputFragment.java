/*
 * Collects the user's phone number during the initial setup flow and can verify it. When the view
 * is built, it loads country codes, wires the inputs and uses stored preferences to decide whether
 * a one-time code is required. Outside the IELTS campaign, it then offers the Google Play services
 * phone-number hint picker. A number reaches the server through sendUserPhoneNumber in one of
 * three ways: straight from the picker, after Firebase phone authentication succeeds, or
 * unverified when OTP is off or the device is offline. onSignInSuccess and the picker result both
 * store the number in preferences, log analytics and ask navDelegate to load the next screen.
 */
package com.SyleNex.initial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.entity.UserEarning;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberInputFragment extends InitialSetupFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Each map holds a "country" name and a dial "code". List order is the spinner order, so a
     * spinner position indexes this list directly.
     */
    public List<HashMap<String, String>> countryCodes;
    public Spinner countrySpinner;
    /**
     * Dial code without the plus sign, written by onItemSelected. It is prefixed with "+" when a
     * typed number has no leading plus.
     */
    public String countryCode = "";
    public EditText phoneNumberEditText;
    public AppCompatButton submitButton;
    public EditText otpEditText;
    /**
     * Set when Firebase reports a failure or returns an empty verification id, and when the number
     * is submitted offline. Cleared on automatic verification.
     */
    public boolean skipVerification = false;
    public GoogleApiClient googleApiClient;
    /**
     * Restored from IS_PHONE_NUMBER_FETCHED in onCreateView. When true, onViewCreated skips the
     * hint picker, and submitButton() validates the text instead of starting submission.
     */
    public boolean phoneNumberFetched = false;
    /**
     * Computed in onCreateView. Chooses between Firebase phone verification and reporting the
     * number right away with status 2.
     */
    public boolean otpRequired = false;
    /**
     * Guards against opening the hint picker twice. Saved across recreation through
     * onSaveInstanceState, so a rebuilt fragment does not relaunch a picker that is still on
     * screen.
     */
    public boolean hintPopupVisible = false;

    public FirebaseAuth firebaseAuth;
    public FirebaseAnalytics firebaseAnalytics;
    public TextView submitOtpTextView;
    /**
     * Kept from onCodeSent alongside verificationId.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public TextView otpPhoneNumberTextView;
    public RelativeLayout otpDialogBox;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Firebase verification id from onCodeSent. Null until a code has been sent, and while null,
     * verifyPhoneNumberWithCode does nothing.
     */
    public String verificationId;

    /**
     * Queues a server call for later delivery through SyncService when it could not complete now.
     * Failures while queueing are swallowed and printed only in debug mode.
     */
    public final void updateUnsyncedUrls(final String url, final String action, final ArrayList<CAServerParameter> paramList) {
        try {
            SyncService.updateUnsyncedUrls(getActivity(), url, action, paramList, false);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * The fragment never blocks navigation on its own; moving on is driven by navDelegate.loadNext
     * calls and by submitButton().
     */
    @Override
    public boolean canLoadNext() {
        return true;
    }

    /**
     * Formats each entry as the country followed by the code in parentheses, e.g.
     * {"country":"India","code":"91"} gives "India (+91 )". Index i in the result matches index i
     * in countryCodes, which onItemSelected relies on.
     */
    public final List<String> buildCountryCodeList() {
        List<String> countryCodeList = new ArrayList<>();

        for (int i = 0; i < countryCodes.size(); i++) {
            HashMap<String, String> countryCodeMap = countryCodes.get(i);
            String entry = countryCodeMap.get("country") + " (+" + countryCodeMap.get("code") + " )";
            countryCodeList.add(entry);
        }
        Log.d("CountryCode", "countryList is " + countryCodeList);
        return countryCodeList;
    }

    /**
     * Clears focus from the OTP field and hides the keyboard using that field's window token. Any
     * exception is printed and ignored.
     */
    public final void hideSoftKeyboard() {
        Log.d("PhoneFetcher", "hideSoftKeyboard");
        try {
            otpEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(otpEditText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
    }

    public final void logScreenEvent(String eventName) {
    }

    /**
     * Same as hideSoftKeyboard, but for the phone field. Any failure, including a missing input
     * service, is caught as a Throwable and printed.
     */
    public final void hidePhoneKeyboard() {
        Log.d("PhoneFetcher", "hidephoneKeyboard");
        try {
            phoneNumberEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneNumberEditText.getWindowToken(), 0);
        } catch (Throwable e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Handles the hint-picker result; 1471 is the request code passed by requestPhoneHint.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("PhoneREason", "OnActivityRseult " + requestCode + " ; " + resultCode);
        if (requestCode == 1471) {
            // Cleared on any result, including a cancel, so requestPhoneHint can show the picker
            // again later.
            this.hintPopupVisible = false;
            if (resultCode == Activity.RESULT_OK && data != null) {
                Log.d("PhoneREason", "IFF");
                // The chosen hint arrives as a Credential whose id is the phone number. An empty
                // id is ignored and the user stays on this screen.
                Credential credential = (Credential) data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                if (credential != null) {
                    String id = credential.getId();
                    if (!TextUtils.isEmpty(id)) {
                        phoneNumberEditText.setText(id);
                        phoneNumberFetched = true;
                        Preferences.put(getActivity(), "IS_PHONE_NUMBER_FETCHED", true);
                        Preferences.put(getActivity(), "USER_PHONE_NUMBER", id);
                        Log.d("PhoneREason", "SendPh 11");
                        // Status 3 marks a number picked from the hint list. The number is stored
                        // and sent exactly as the picker returned it, without adding the spinner's
                        // country code.
                        sendUserPhoneNumber(id, 3);
                        firebaseAnalytics.logEvent("InitialPhNoSelected", null);
                        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialPhNoSelected", "");
                        Bundle bundle = new Bundle();
                        bundle.putString("verifStatus", "" + 3);
                        firebaseAnalytics.logEvent("InitialPhNoVerified", bundle);
                        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialPhNoVerified", "" + 3);
                        logInputScreenExit();
                        if (navDelegate != null) {
                            navDelegate.loadNext();
                        }
                    }
                }
            } else {
                Log.d("PhoneREason", "Else");
            }
        }
    }

    /**
     * Maps the spinner position back to countryCodes. This works because the adapter was built
     * from the same list in the same order.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.countryCode = countryCodes.get(position).get("code");
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Completes the screen once a number is accepted. verifStatus is 1 after a typed code, and 2
     * after automatic verification or when no OTP is needed. It reads the number from the text
     * field, so the field must still hold the number that was verified.
     */
    public final void onSignInSuccess(int verifStatus) {
        String phoneNumber = phoneNumberEditText.getText().toString();
        Log.d("InNewSc", "signInWithCredential:success " + phoneNumber);
        hideSoftKeyboard();
        otpDialogBox.setVisibility(View.GONE);
        phoneNumberFetched = true;
        // The fetched flag is persisted only in OTP flows. Without OTP only USER_PHONE_NUMBER is
        // saved, and onCreateView later treats that stored number as fetched when OTP is off.
        if (otpRequired) {
            Preferences.put(getActivity(), "IS_PHONE_NUMBER_FETCHED", true);
        }
        Preferences.put(getActivity(), "USER_PHONE_NUMBER", phoneNumber);
        logScreenEvent("otpVerificationSuccessful");
        logScreenEvent("phoneScreenCleared");
        Log.d("InNewSc", "Phone number screen cleared - signInWithCredential");
        // Numbers typed without a plus get "+" and the spinner's code, e.g. code "91" and
        // "9876543210" become "+919876543210".
        if (phoneNumber.startsWith("+")) {
            Log.d("PhoneREason", "SendPh 1");
            sendUserPhoneNumber(phoneNumber, verifStatus);
        } else {
            Log.d("PhoneREason", "SendPh 2");
            sendUserPhoneNumber("+" + this.countryCode + phoneNumber, verifStatus);
        }
        Log.d("InNewSc", "phooo2 ");
        Bundle bundle = new Bundle();
        bundle.putString("verifStatus", "" + verifStatus);
        firebaseAnalytics.logEvent("InitialPhNoVerified", bundle);
        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialPhNoVerified", "" + verifStatus);
        logInputScreenExit();
        // For the IELTS campaign, when the user id is not an email address, a default email built
        // from the raw field text is stored.
        if (CAUtility.isIELTSCompaign(getActivity()) && !UserEarning.getUserId(getActivity()).contains("@")) {
            Preferences.put(getActivity(), "DEFAULT_EMAIL", phoneNumber + "@mail.example");
        }
        if (navDelegate != null) {
            navDelegate.loadNext();
        }
    }

    /**
     * Persists hintPopupVisible; onCreateView reads it back under the same key.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("isPopupVisible", this.hintPopupVisible);
    }

    /**
     * Runs after onCreateView, so phoneNumberFetched and hintPopupVisible already hold their
     * stored values when it decides whether to show the hint picker.
     */
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (!CAUtility.isIELTSCompaign(getActivity())) {
            // enableAutoManage ties the client's connection to the activity lifecycle under client
            // id 0. onDestroyView releases it, so this can run again when the view is rebuilt.
            googleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(Auth.CREDENTIALS_API).enableAutoManage(getActivity(), 0, new GoogleApiClient.OnConnectionFailedListener() {
                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    Log.e("PhoneREason", "Client connection failed: " + connectionResult.getErrorMessage());
                }
            }).build();
            if (googleApiClient != null) {
                Log.d("PhoneREason", "Ai client not null");
            } else {
                Log.d("PhoneREason", "Ai client null");
            }
            if (!phoneNumberFetched) {
                requestPhoneHint();
            }
        }
    }

    /**
     * Inflates the layout, wires fields and listeners, creates the Firebase verification
     * callbacks, then decides otpRequired and the initial text. Listeners are set up before the
     * field text is assigned at the end, so the text watcher reacts to that text.
     */
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_phonenumber_input, viewGroup, false);
        // Restoring hintPopupVisible keeps onViewCreated from reopening a picker that was visible
        // before recreation.
        if (bundle != null) {
            this.hintPopupVisible = bundle.getBoolean("isPopupVisible");
        }
        countrySpinner = (Spinner) rootView.findViewById(R.id.countrySpinner);
        otpEditText = (EditText) rootView.findViewById(R.id.verifyOTPEditText);
        otpDialogBox = (RelativeLayout) rootView.findViewById(R.id.otpDialogBox);
        countrySpinner.setOnItemSelectedListener(this);
        firebaseAuth = FirebaseAuth.getInstance();
        otpPhoneNumberTextView = (TextView) rootView.findViewById(R.id.otpPhoneNumberTV);
        submitOtpTextView = (TextView) rootView.findViewById(R.id.submitOTP);
        otpEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Log.d("PhoneFetcher", "click veriffy ");
                // Accepts the keyboard Done action or an Enter key press. Any other action is left
                // to the system by returning false.
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    try {
                        hideSoftKeyboard();
                    } catch (Exception ignored) {
                    }
                    logScreenEvent("otpVerificationEntered");
                    Log.d("PhoneFetcher", "OTP Verification enetred");
                    // Uses the verificationId stored by onCodeSent. Before a code has been sent it
                    // is null, and the call does nothing.
                    verifyPhoneNumberWithCode(PhoneNumberInputFragment.this.verificationId, otpEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });
        FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        submitOtpTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d("InNewSc", "Inside verifyOTOP submitOTP ");
                verifyPhoneNumberWithCode(PhoneNumberInputFragment.this.verificationId, otpEditText.getText().toString());
            }
        });
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            // Stores the id needed to build a credential from the typed code. An empty id means
            // the code cannot be checked, so verification is marked as skipped.
            public void onCodeSent(String newVerificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                Log.d("PhoneFetcher", "onCodeSent:" + newVerificationId);
                PhoneNumberInputFragment.this.verificationId = newVerificationId;
                resendToken = forceResendingToken;
                if (TextUtils.isEmpty(PhoneNumberInputFragment.this.verificationId)) {
                    PhoneNumberInputFragment.this.skipVerification = true;
                }
            }

            // Firebase detected the code without user input, so sign-in proceeds with status 2.
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                PhoneNumberInputFragment.this.skipVerification = false;
                Log.d("PhoneFetcher", "OTP Verification automatic");
                logScreenEvent("otpVerificationAutomatic");
                signInWithCredential(phoneAuthCredential, 2);
            }

            // Only two exception types produce analytics events; other failures are just logged.
            // No message is shown to the user here.
            public void onVerificationFailed(FirebaseException firebaseException) {
                Log.d("PhoneFetcher", "onVerificationFailed", firebaseException);
                PhoneNumberInputFragment.this.skipVerification = true;
                if (firebaseException instanceof FirebaseAuthInvalidCredentialsException) {
                    if (firebaseAnalytics != null) {
                        firebaseAnalytics.logEvent("FBaseAuthInvalidCredentialsEx", null);
                    }
                } else if ((firebaseException instanceof FirebaseTooManyRequestsException) && firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent("FirebaseTooManyRequestsException", null);
                }
            }
        };
        this.countryCodes = CAUtility.getCountryCodeVal();
        List<String> countryList = buildCountryCodeList();
        // Rows follow countryList order, which follows countryCodes, so spinner positions index
        // both lists.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), 17367048, countryList);
        adapter.setDropDownViewResource(17367049);
        countrySpinner.setAdapter(adapter);
        this.phoneNumberEditText = (EditText) rootView.findViewById(R.id.phoneNumberEditText);
        this.submitButton = (AppCompatButton) rootView.findViewById(R.id.submitButton);
        styleSubmitButton();
        // The button stays hidden, but submitButton() still triggers its click handler from code.
        this.submitButton.setVisibility(View.GONE);
        // Logs, under the verifStatus parameter, whether the device was online when the screen was
        // shown.
        String connectionStatus = CAUtility.isConnectedToInternet(getActivity()) ? "online" : "offline";
        Bundle eventParams = new Bundle();
        eventParams.putString("verifStatus", connectionStatus);
        firebaseAnalytics.logEvent("InitialPhNoInputScreenShown", eventParams);
        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialPhNoInputScreenShown", connectionStatus);
        this.phoneNumberEditText.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // The activity's next button appears once more than six characters are entered:
                // seven digits show it, and deleting one hides it. This assumes the host activity
                // is InitialSetupActivityDynamic.
                if (s.length() > 6) {
                    ((InitialSetupActivityDynamic) getActivity()).showNextButton();
                } else {
                    ((InitialSetupActivityDynamic) getActivity()).hideNextButton();
                }
            }
        });

        this.phoneNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Log.d("InNewSc", "onEditorAction");
                String phoneNumber = phoneNumberEditText.getText().toString();
                Log.d("InNewSc", "onEditorAction phVal is " + phoneNumber);
                // Rejects empty text, and for code "91" any length other than 10. Other codes only
                // need non-empty text.
                if (TextUtils.isEmpty(phoneNumber) || (PhoneNumberInputFragment.this.countryCode.equals("91") && (!PhoneNumberInputFragment.this.countryCode.equals("91") || phoneNumber.length() != 10))) {
                    try {
                        Toast.makeText(PhoneNumberInputFragment.this.getActivity(), "Enter a valid phone number", Toast.LENGTH_LONG).show();
                    } catch (Exception ignored) {
                    }
                    return false;
                }
                // Reject numbers made of one repeated digit
                boolean allSameDigits = false;
                // Compares every later character with the first. Reaching the end sets the flag
                // only if the text has at least two characters: "1111111" ends with index 7 and is
                // rejected, while a single "5" ends with index 1 and passes.
                int index = 1;
                while (true) {
                    if (index >= phoneNumber.length()) {
                        allSameDigits = index > 1;
                        break;
                    } else if (phoneNumber.charAt(index) != phoneNumber.charAt(0)) {
                        break;
                    } else {
                        index++;
                    }
                }
                if (allSameDigits) {
                    CAUtility.showToast("Enter a valid phone number");
                    return false;
                }
                Log.d("InNewSc", "onEditorAction phVal " + phoneNumber);
                logScreenEvent("phoneNumberEntered");
                firebaseAnalytics.logEvent("InitialPhNoEntered", null);
                CAAnalyticsUtility.sendEvent("InitialScreens", "InitialPhNoEntered", "");
                hidePhoneKeyboard();
                // With OTP, the number is normalised to start with "+", and verification starts
                // only when online. Without OTP, the number is accepted at once with status 2.
                // Returning false lets the keyboard handle the action as usual.
                if (PhoneNumberInputFragment.this.otpRequired) {
                    if (CAUtility.isConnectedToInternet(PhoneNumberInputFragment.this.getActivity())) {
                        if (phoneNumber.startsWith("+")) {
                            startPhoneNumberVerification(phoneNumber);
                        } else {
                            startPhoneNumberVerification("+" + PhoneNumberInputFragment.this.countryCode + phoneNumber);
                        }
                    } else {
                        try {
                            Toast.makeText(PhoneNumberInputFragment.this.getActivity(), "Please connect to the internet to complete the verification process", Toast.LENGTH_LONG).show();
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    onSignInSuccess(2);
                }
                return false;
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String phoneNumber = phoneNumberEditText.getText().toString();
                // Same validity rule as the editor action, but without the repeated-digit check.
                if (TextUtils.isEmpty(phoneNumber) || (PhoneNumberInputFragment.this.countryCode.equals("91") && (!PhoneNumberInputFragment.this.countryCode.equals("91") || phoneNumber.length() != 10))) {
                    try {
                        Toast.makeText(PhoneNumberInputFragment.this.getActivity(), "Enter a valid phone number", Toast.LENGTH_LONG).show();
                    } catch (Exception ignored) {
                    }
                } else {
                    Log.d("InNewSc", "32onEditorAction phVal " + phoneNumber);
                    logScreenEvent("phoneNumberEntered");
                    firebaseAnalytics.logEvent("InitialPhNoEntered", null);
                    CAAnalyticsUtility.sendEvent("InitialScreens", "InitialPhNoEntered", "");
                    hidePhoneKeyboard();
                    if (PhoneNumberInputFragment.this.otpRequired) {
                        if (CAUtility.isConnectedToInternet(PhoneNumberInputFragment.this.getActivity())) {
                            if (phoneNumber.startsWith("+")) {
                                startPhoneNumberVerification(phoneNumber);
                            } else {
                                startPhoneNumberVerification("+" + PhoneNumberInputFragment.this.countryCode + phoneNumber);
                            }
                        } else {
                            try {
                                Toast.makeText(PhoneNumberInputFragment.this.getActivity(), "Please connect to the internet to complete the verification process", Toast.LENGTH_LONG).show();
                            } catch (Exception ignored) {
                            }
                        }
                        // Runs after verification was started or the offline toast was shown. It
                        // repeats the validation, then either shows the OTP box when online or
                        // sends the number with status 0 when offline.
                        PhoneNumberInputFragment.this.submitUserNumber();
                    } else {
                        onSignInSuccess(2);
                    }
                }
            }
        });
        // Reset before the preference checks, so each new view recomputes it.
        this.otpRequired = false;
        if (CAUtility.isPhoneScreenEnable(getActivity())) {
            String completeReason = Preferences.get(getActivity(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");
            try {
                String phoneScreenData = Preferences.get(getActivity(), "PHONE_SCREEN_DATA", "");
                if (CAUtility.isValidString(phoneScreenData)) {
                    // OTP is required when an enabled reason key appears in the user's learning reason
                    JSONObject phoneScreenJson = new JSONObject(phoneScreenData);
                    // Keys are checked in iteration order, and the loop stops at the first match;
                    // {"job":true} with the reason "Better Job" sets otpRequired. Invalid JSON
                    // throws before this loop and leaves otpRequired false.
                    Iterator<String> keys = phoneScreenJson.keys();
                    while (true) {
                        if (!keys.hasNext()) {
                            break;
                        }
                        String key = keys.next();
                        if (phoneScreenJson.optBoolean(key) && completeReason.toLowerCase().contains(key.toLowerCase())) {
                            this.otpRequired = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }
        // The IELTS campaign always requires OTP, overriding the preference check.
        if (CAUtility.isIELTSCompaign(getActivity())) {
            this.otpRequired = true;
        }

        this.phoneNumberFetched = Preferences.get(getActivity(), "IS_PHONE_NUMBER_FETCHED", false);
        String phoneNumber = Preferences.get(getActivity(), "USER_PHONE_NUMBER", "");
        Log.d("InputSlide", "isSignedup is " + this.phoneNumberFetched);
        // Without OTP, a number saved earlier counts as fetched, and the next button is shown at
        // once.
        if (!this.phoneNumberFetched && !this.otpRequired && CAUtility.isValidString(phoneNumber)) {
            this.phoneNumberFetched = true;
            ((InitialSetupActivityDynamic) getActivity()).showNextButton();
        }
        // Setting the text also fires the text watcher above, which shows or hides the next button
        // by length.
        this.phoneNumberEditText.setText(phoneNumber);
        return rootView;
    }

    /**
     * Detaches the auto-managed client from the activity before disconnecting, so a later
     * onViewCreated can register a new client under the same id.
     */
    public void onDestroyView() {
        super.onDestroyView();
        GoogleApiClient client = this.googleApiClient;
        if (client != null) {
            client.stopAutoManage(getActivity());
            this.googleApiClient.disconnect();
        }
    }

    /**
     * Opens the Google hint picker for phone numbers; the result arrives in onActivityResult with
     * request code 1471. Does nothing while a picker is already marked visible.
     */
    public final void requestPhoneHint() {
        if (!this.hintPopupVisible) {
            Log.d("PhoneScreenNew", "inside requestHint");
            Log.d("PhoneREason", "requestHint");
            firebaseAnalytics.logEvent("InitialPhNoVerificationStarted", null);
            CAAnalyticsUtility.sendEvent("InitialScreens", "InitialPhNoVerificationStarted", "");
            try {
                Log.d("PhoneREason", "try00");
                startIntentSenderForResult(Auth.CredentialsApi.getHintPickerIntent(this.googleApiClient, new HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build()).getIntentSender(), 1471, null, 0, 0, 0, null);
                // Set only after the intent was launched. If sending fails, the flag stays false
                // and a later call may retry.
                this.hintPopupVisible = true;
            } catch (IntentSender.SendIntentException e) {
                Log.d("PhoneREason", "catch11");
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Reports the number on a new background thread. verifStatus is 0 when the number is sent
     * before or without verification, 1 after code entry, 2 after automatic verification or when
     * OTP is not required, and 3 from the hint picker.
     */
    public final void sendUserPhoneNumber(final String phoneNumber, final int verifStatus) {
        Log.d("PhoneFetcherNew", "sendUserPhoneNumber : " + phoneNumber + " ; " + verifStatus);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("email", UserEarning.getUserId(PhoneNumberInputFragment.this.getActivity())));
                params.add(new CAServerParameter("phoneNumber", phoneNumber));
                params.add(new CAServerParameter("isVerified", String.valueOf(verifStatus)));
                params.add(new CAServerParameter("pref", "true"));
                Preferences.get(CAApplication.getApplication(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");
                params.add(new CAServerParameter("calledFrom", "initialScreen"));
                try {
                    // A response without a "success" key, no connection, an I/O error or a reply
                    // that is not JSON all queue the same parameters for a later sync. Only a
                    // reply containing "success" ends without queueing.
                    if (CAUtility.isConnectedToInternet(PhoneNumberInputFragment.this.getActivity())) {
                        if (!new JSONObject(CAServerInterface.callPHPActionSync(PhoneNumberInputFragment.this.getActivity(), "saveUserPhoneNumber", params)).has("success")) {
                            updateUnsyncedUrls("https://api.example/app/home.php", "saveUserPhoneNumber", params);
                            return;
                        }
                        return;
                    }
                    updateUnsyncedUrls("https://api.example/app/home.php", "saveUserPhoneNumber", params);
                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                    updateUnsyncedUrls("https://api.example/app/home.php", "saveUserPhoneNumber", params);
                } catch (JSONException e2) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e2);
                    updateUnsyncedUrls("https://api.example/app/home.php", "saveUserPhoneNumber", params);
                }
            }
        });
        thread.start();
    }

    @Override
    public void setVisibility(boolean visible) {
    }

    /**
     * Called by the setup flow to ask whether it may advance. With a fetched number, it validates
     * the text, requiring at least 10 characters for code "91", and returns true only if the text
     * is valid. Otherwise it runs the hidden button's click handler and returns false, so
     * navigation waits for onSignInSuccess.
     */
    public boolean submitButton() {
        if (this.phoneNumberFetched) {
            String phoneNumber = this.phoneNumberEditText.getText().toString();
            if (!TextUtils.isEmpty(phoneNumber) && (!this.countryCode.equals("91") || (this.countryCode.equals("91") && phoneNumber.length() >= 10))) {
                return true;
            }
            CAUtility.showToast("Enter a valid phone number");
            return false;
        }
        // callOnClick runs the listener without the click sound or accessibility event that
        // performClick adds. Older versions fall back to performClick.
        if (Build.VERSION.SDK_INT >= 15) {
            this.submitButton.callOnClick();
            return false;
        }
        this.submitButton.performClick();
        return false;
    }

    /**
     * Validates like the editor action. Online, it shows the OTP box with the number as code,
     * dash, text, e.g. "91-9876543210". Offline, it sends the number with status 0, normalised to
     * start with "+", and tells the user to connect.
     */
    public void submitUserNumber() {
        String phoneNumber = phoneNumberEditText.getText().toString();

        Log.d("InNewSc", "submitPhonenUmber: " + phoneNumber);
        if (TextUtils.isEmpty(phoneNumber) || (this.countryCode.equals("91") && (!this.countryCode.equals("91") || phoneNumber.length() != 10))) {
            try {
                Toast.makeText(getActivity(), "Enter a valid phone number", Toast.LENGTH_LONG).show();
                return;
            } catch (Exception ignored) {
                return;
            }
        }

        if (CAUtility.isConnectedToInternet(getActivity())) {
            otpDialogBox.setVisibility(View.VISIBLE);
            otpPhoneNumberTextView.setVisibility(View.VISIBLE);
            otpPhoneNumberTextView.setText(countryCode + "-" + phoneNumber);
            return;
        }
        Log.d("InNewSc", "OTP Verification skipped");
        logScreenEvent("otpVerificationSkipped");
        this.skipVerification = true;
        if (phoneNumber.startsWith("+")) {
            Log.d("PhoneREason", "SendPh 13");
            sendUserPhoneNumber(phoneNumber, 0);
        } else {
            Log.d("PhoneREason", "SendPh 4");
            sendUserPhoneNumber("+" + this.countryCode + phoneNumber, 0);
        }
        otpPhoneNumberTextView.setVisibility(View.GONE);
        logScreenEvent("phoneScreenCleared");
        try {
            Toast.makeText(getActivity(), "Please connect to the internet to complete the verification process", Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Records that the user left this screen; it is called on each path that moves on to the next
     * screen.
     */
    public final void logInputScreenExit() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("InitialPhNoInputScreenExit", bundle);
        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialPhNoInputScreenExit", "");
    }

    /**
     * On API 21 and above, sets a right-arrow drawable at the end of the button. On older
     * versions, tints wrappers of the existing compound drawables. Any failure is printed only in
     * debug mode.
     */
    public final void styleSubmitButton() {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.bm_keyboard_arrow_right_white_24dp);
                this.submitButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                Drawable[] compoundDrawables = this.submitButton.getCompoundDrawables();
                for (Drawable drawable : compoundDrawables) {
                    Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.ca_blue));
                }
            }
        } catch (Throwable throwable) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(throwable);
        }
    }

    /**
     * Does nothing once the fragment is detached. The listener is registered against the activity,
     * so Firebase removes it when the activity stops.
     */
    public final void signInWithCredential(PhoneAuthCredential phoneAuthCredential, final int verifStatus) {
        if (isAdded()) {
            firebaseAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        onSignInSuccess(verifStatus);
                        return;
                    }
                    Log.w("InNewSc", "signInWithCredential:failure", task.getException());
                    // Only an invalid or expired code gets a toast. Other failures are just
                    // logged, and the OTP box stays open.
                    boolean invalidCredentials = task.getException() instanceof FirebaseAuthInvalidCredentialsException;
                    if (invalidCredentials) {
                        CAUtility.showToast("Invalid or expired verification code");
                    }
                }
            });
        }
    }

    /**
     * Sends the number with status 0 first, so the server has it even if verification never
     * completes. It then asks Firebase to send a code with a 60-second timeout. Results arrive in
     * verificationCallbacks, and errors thrown here are ignored.
     */
    public final void startPhoneNumberVerification(String phoneNumber) {
        Log.d("PhoneREason", "SendPh - start");
        Log.d("PhoneFirebase", "Inside startPhoneNumberVerification  " + phoneNumber);
        sendUserPhoneNumber(phoneNumber, 0);

        if (isAdded()) {
            try {
                PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, getActivity(), this.verificationCallbacks);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Ignores the request unless both the code and the verification id are non-empty. A manually
     * entered code signs in with status 1.
     */
    public final void verifyPhoneNumberWithCode(String verificationId, String code) {
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(verificationId)) {
            Log.d("InNewSc", "Inside verifyPhoneNumberWithCode");
            signInWithCredential(PhoneAuthProvider.getCredential(verificationId, code), 1);
        }
    }
}
