/*
 * Runs a step-by-step school registration form: the user types a name, then picks a state,
 * district, school and class, and finally confirms a mobile number. Each pick arrives in
 * onActivityResult, which calls the matching populate method. That method rebuilds the next list,
 * hides and clears every section below it, and copies the choice onto the host activity and into
 * Preferences. The number is confirmed either through the phone-number hint picker or through a
 * Firebase phone OTP, shown in a dialog with a countdown running on its own HandlerThread.
 * onNumberVerified records the confirmed number and turns on the Next button. initialValues
 * replays saved Preferences through the same populate methods when the view is rebuilt.
 */
package com.SyleNex.initial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.SelectActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.login.LoginSignupUtility;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method that touches shared selection state casts getActivity() to
 * InitialSetupActivityDynamic, so the fragment only works inside that host. loadNext, reported
 * through canLoadNext, is what the host reads to decide whether the form step is finished.
 */
public class SchoolFormFragment extends InitialSetupFragment implements View.OnClickListener {
    public FirebaseAnalytics firebaseAnalytics;
    public EditText firstNameEditText;

    public TextView nameErrorText;

    public TextView stateTitleText;
    public TextView stateSpinner;
    public TextView stateErrorText;

    public TextView districtTitleText;
    public TextView districtSpinner;
    public TextView districtErrorText;

    public TextView schoolTitleText;
    public TextView schoolSpinner;
    public TextView schoolErrorText;

    public TextView classTitleText;
    public TextView classSpinner;
    public TextView classErrorText;

    public TextView mobileTitleText;
    public EditText mobileNumberEditText;
    public TextView mobileOtpTitleText;

    public TextView numberErrorText;
    /**
     * These four lists are rebuilt whenever the section above them changes. Each serves as the
     * picker contents in openSelector and as the allowed values in validateForm, so a spinner text
     * that is missing from its list counts as invalid.
     */
    public ArrayList<String> stateList = new ArrayList<>();
    public ArrayList<String> cityList = new ArrayList<>();
    public ArrayList<String> schoolList = new ArrayList<>();
    public ArrayList<String> classList = new ArrayList<>();
    /**
     * Maps a state name to a boolean. Only a state whose value is true gets the school picker;
     * optBoolean returns false for a missing state, so such a state ends the form right after the
     * district is chosen.
     */
    public JSONObject schoolStates = new JSONObject();
    /**
     * Maps each state name to an array of district names. Its keys become stateList, and an empty
     * array means the state has no district step.
     */
    public JSONObject locationJson = new JSONObject();
    /**
     * Ordered list of class values copied into classList by populateClassList.
     */
    public JSONArray gradeArray = new JSONArray();
    /**
     * Request code for results from SelectActivity and SearchActivity, which are launched by
     * openSelector and handled in onActivityResult.
     */
    public static final int SELECTION_REQUEST = 1019;
    /**
     * Request code for the phone-number hint picker started in onClick, and the code
     * onActivityResult checks to read a Credential.
     */
    public static final int PHONE_NUMBER_RC = 1020;
    /**
     * Returned by canLoadNext. It becomes true in onNumberVerified and enableNext, and when the
     * number field holds 10 or more characters. It becomes false when a list opens a further
     * section or the number gets shorter than 10 characters.
     */
    public boolean loadNext;
    public AlertDialog.Builder otpDialogBuilder;
    /**
     * Set once the hint picker comes back without RESULT_OK. After that, taps on the number field
     * no longer open the picker for the life of this fragment instance.
     */
    public boolean hintCancelled = false;
    /**
     * Read by the back-key listener set in onResume, which consumes back releases while this is
     * false. It is also saved in onSaveInstanceState.
     */
    public boolean backEnabled = true;
    public FirebaseAuth firebaseAuth;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Filled by onCodeSent. Until then verifyPhoneNumberWithCode refuses to build a credential.
     */
    public String verificationId;
    public PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Handler on timerThread's looper that runs timerRunnable. Null means no countdown is active;
     * both cancelTimer and the final tick set it to null.
     */
    public Handler timerHandler;
    public HandlerThread timerThread;
    /**
     * Wall-clock start of the current countdown in milliseconds, set by startTimer. Ticks measure
     * elapsed time from here, so late ticks do not add drift.
     */
    public long timerStartTime;
    /**
     * Length of the OTP countdown shown in the dialog. It is separate from the 60-second timeout
     * passed to verifyPhoneNumber.
     */
    public int otpTimeoutSeconds = 30;
    public TextView timerText;
    public TextView resendOtpText;
    public TextView messageText;
    public RelativeLayout statusLayout;
    public ImageView messageStatusImage;
    public AlertDialog otpDialog;
    public RelativeLayout otpProgressLayout;
    public int currentIndex = 0;

    // Counts down the OTP timeout once a second and offers a resend when it runs out
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            long now = Calendar.getInstance().getTimeInMillis();
            Handler handler = SchoolFormFragment.this.timerHandler;
            if (handler == null) {
                return;
            }

            // Elapsed whole seconds since startTimer. For example, a tick 12,400 ms after the
            // start gives 12, so 30 - 12 leaves 18 seconds.
            int timeInSeconds = (int) (now - SchoolFormFragment.this.timerStartTime) / 1000;
            int secondsLeft = SchoolFormFragment.this.otpTimeoutSeconds - timeInSeconds;
            if (secondsLeft <= 0) {
                handler.removeCallbacks(SchoolFormFragment.this.timerRunnable);
                handler.getLooper().quit();
                // Only clears the field if it still holds this tick's handler, so a handler
                // already replaced by a newer startTimer is not wiped out.
                if (SchoolFormFragment.this.timerHandler == handler) {
                    SchoolFormFragment.this.timerHandler = null;
                }

                // The tick runs on the timer thread and may fire after the fragment is detached;
                // getActivity() would then be null.
                if (!SchoolFormFragment.this.isAdded()) {
                    return;
                }

                // View updates must happen on the main thread, while this runnable runs on the
                // HandlerThread's looper.
                SchoolFormFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String text = String.format(Locale.US, SchoolFormFragment.this.getString(R.string.otp_timer), 0);
                        SchoolFormFragment.this.timerText.setText(text);
                        SchoolFormFragment.this.resendOtpText.setVisibility(View.VISIBLE);
                        // The resend link appears only after the countdown reaches zero. Offline,
                        // it just shows a toast and stays visible so the user can try again.
                        SchoolFormFragment.this.resendOtpText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (CAUtility.isConnectedToInternet(SchoolFormFragment.this.getActivity())) {
                                    SchoolFormFragment.this.resendOtpText.setVisibility(View.GONE);
                                    SchoolFormFragment.this.timerText.setVisibility(View.VISIBLE);
                                    CAUtility.showToast("OTP has been resent");
                                    SchoolFormFragment.this.resendOtp();
                                } else {
                                    CAUtility.showToast(SchoolFormFragment.this.getString(R.string.network_error_1));
                                }

                            }
                        });
                        SchoolFormFragment.this.timerText.setVisibility(View.GONE);
                    }
                });
            } else {
                // The next tick is queued before the text is updated, so the countdown keeps
                // running even when the fragment is detached and the UI step is skipped.
                handler.postDelayed(SchoolFormFragment.this.timerRunnable, 1000L);
                // With the 30-second timeout these leave the value unchanged. A value of 90 would
                // be shown as 30, because only the part below a minute is kept.
                secondsLeft %= 3600;
                secondsLeft = secondsLeft % 60;
                if (!SchoolFormFragment.this.isAdded()) {
                    return;
                }

                int finalSecondsLeft = secondsLeft;
                SchoolFormFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String text = String.format(Locale.US, SchoolFormFragment.this.getString(R.string.otp_timer), finalSecondsLeft);
                        SchoolFormFragment.this.timerText.setText(text);
                    }
                });
            }

        }
    };

    /**
     * Any exception here is swallowed.
     */
    public final void hideKeyboard(EditText editText) {
        try {
            if (!this.isAdded()) {
                return;
            }

            if (editText != null) {
                if (!this.isAdded()) {
                    return;
                }

                // Focus is cleared first so the field stops holding the keyboard, then the input
                // method manager is asked to hide the soft keyboard for the field's window.
                editText.clearFocus();
                ((InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Called after a school is picked. It stores the school on the activity, hides the number
     * section, and fills classList from gradeArray in its original order before showing the class
     * section. If gradeArray is null, the loop throws, the exception is caught, and the class
     * section still opens with an empty list.
     */
    public final void populateClassList(String selectedSchool) {
        Log.i("FormTesting", "populateClassList school = " + selectedSchool);
        if (!this.isAdded()) {
            return;
        }

        ((InitialSetupActivityDynamic) this.getActivity()).selectedSchool = selectedSchool;
        // The class section is made visible after the list is filled, and showing it also clears
        // any old class text.
        int index = 0;
        this.setMobileSectionVisible(false);
        this.classList = new ArrayList<>();

        try {
            while (index < this.gradeArray.length()) {
                this.classList.add(this.gradeArray.optString(index));
                ++index;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        this.setClassSectionVisible(true);
    }

    /**
     * Called after a state is picked. It resets every section below the state and fills cityList
     * from locationJson. A state with districts either shows the district picker or, when
     * isCSFCompaign is true, skips straight to schools with "NA" as the city. A state whose array
     * is missing or empty, for example one mapped to [], clears the city, school and number on the
     * activity. It then finishes the form through onNumberVerified("").
     */
    public final void populateCityList(String selectedState) {
        try {
            Log.i("FormTesting", "populateCityList selectedState = " + selectedState);
            if (!this.isAdded()) {
                return;
            }

            ((InitialSetupActivityDynamic) this.getActivity()).selectedState = selectedState;
            this.setDistrictSectionVisible(false);
            this.setSchoolSectionVisible(false);
            this.setClassSectionVisible(false);
            this.setMobileSectionVisible(false);
            // The text is set after the section resets, because each set...SectionVisible call
            // clears its own spinner text.
            this.stateSpinner.setText(selectedState);
            this.cityList = new ArrayList<>();
            JSONArray cityArray = this.locationJson.optJSONArray(selectedState);
            if (cityArray != null && cityArray.length() != 0) {
                for (int index = 0; index < cityArray.length(); ++index) {
                    this.cityList.add(cityArray.optString(index));
                }

                if (CAUtility.isCSFCompaign(this.getActivity())) {
                    this.populateSchoolList("NA");
                } else {
                    this.setDistrictSectionVisible(true);
                }

                // More sections are still to be filled, so the step is not complete and Next is
                // hidden.
                this.loadNext = false;
                if (!this.isAdded()) {
                    return;
                }

                ((InitialSetupActivityDynamic) this.getActivity()).hideNextButton();
                return;
            }

            if (!this.isAdded()) {
                return;
            }

            ((InitialSetupActivityDynamic) this.getActivity()).selectedCity = "";
            if (!this.isAdded()) {
                return;
            }

            ((InitialSetupActivityDynamic) this.getActivity()).selectedSchool = "";
            if (!this.isAdded()) {
                return;
            }

            ((InitialSetupActivityDynamic) this.getActivity()).selectedNumber = "";
            // An empty number skips the storage branch in onNumberVerified but still sets loadNext
            // and shows Next.
            this.onNumberVerified("");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Rebuilds stateList from the keys of locationJson, sorted alphabetically, after hiding all
     * the lower sections. The state argument is not read. When isCSFCompaign is true, the state
     * section stays hidden and the city step runs directly for "RAJASTHAN".
     */
    public final void populateStateList(String state) {
        if (!this.isAdded()) {
            return;
        }

        Log.i("FormTesting", "populateStateList");
        this.setStateSectionVisible(false);
        this.setDistrictSectionVisible(false);
        this.setSchoolSectionVisible(false);
        this.setMobileSectionVisible(false);
        this.stateList = new ArrayList<>();
        Iterator<String> keys = this.locationJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            this.stateList.add(key);
        }

        Collections.sort(this.stateList);
        if (CAUtility.isCSFCompaign(this.getActivity())) {
            this.populateCityList("RAJASTHAN");
        } else {
            this.setStateSectionVisible(true);
        }

    }

    /**
     * Closes any open OTP dialog before resubmitting, because submitMobileNumber builds a new
     * dialog and starts a new countdown.
     */
    public final void resendOtp() {
        if (this.otpDialog != null && this.otpDialog.isShowing()) {
            this.otpDialog.dismiss();
        }

        this.submitMobileNumber();
    }

    /**
     * Called after a district is picked. It records the city, resets the school, class and number
     * sections, and shows the district text. It then uses the state already stored on the activity
     * to decide whether a school step exists. If schoolStates is not true for that state, school
     * and number are cleared and the form finishes at once.
     */
    public final void populateSchoolList(String selectedCity) {
        try {
            Log.i("FormTesting", "populateSchoolList selectedCity = " + selectedCity);
            if (!this.isAdded()) {
                return;
            }

            ((InitialSetupActivityDynamic) this.getActivity()).selectedCity = selectedCity;
            this.setSchoolSectionVisible(false);
            this.setClassSectionVisible(false);
            this.setMobileSectionVisible(false);
            this.districtSpinner.setText(selectedCity);
            this.schoolList = new ArrayList<>();
            if (!this.isAdded()) {
                return;
            }

            // The state is read from the activity rather than from stateSpinner, so the choice
            // recorded by populateCityList or initialValues decides this.
            if (!this.schoolStates.optBoolean(((InitialSetupActivityDynamic) this.getActivity()).selectedState)) {
                if (!this.isAdded()) {
                    return;
                }

                ((InitialSetupActivityDynamic) this.getActivity()).selectedSchool = "";
                if (!this.isAdded()) {
                    return;
                }

                ((InitialSetupActivityDynamic) this.getActivity()).selectedNumber = "";
                this.onNumberVerified("");
                return;
            }

            // schoolList is not filled here; school picks come from SearchActivity, which
            // openSelector starts without a list.
            this.setSchoolSectionVisible(true);
            this.loadNext = false;
            if (!this.isAdded()) {
                return;
            }

            ((InitialSetupActivityDynamic) this.getActivity()).hideNextButton();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows a banner at the bottom: white text with the status icon when verified, red text
     * without the icon otherwise. A verified result also hides the OTP title. The banner slides
     * in, stays for 2000 ms after the slide-in ends, then slides out and is set to GONE. Every
     * callback checks isAdded, because the delays can outlast the fragment.
     */
    public final void showVerificationStatus(boolean verified) {
        this.hideKeyboard(this.mobileNumberEditText);
        if (verified) {
            if (!this.isAdded()) {
                return;
            }

            this.messageText.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.white));
            this.messageText.setText(this.getString(R.string.mobile_verified));
            this.messageStatusImage.setVisibility(View.VISIBLE);
            this.mobileOtpTitleText.setVisibility(View.GONE);
        } else {
            if (!this.isAdded()) {
                return;
            }

            this.messageText.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.ca_red));
            this.messageText.setText(this.getString(R.string.mobile_not_verified));
            this.messageStatusImage.setVisibility(View.GONE);
        }

        Animation inAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.bottom_in_200ms);
        inAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (SchoolFormFragment.this.isAdded()) {
                    super.onAnimationEnd(animation);
                    SchoolFormFragment.this.statusLayout.clearAnimation();
                    SchoolFormFragment.this.statusLayout.setVisibility(View.VISIBLE);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (SchoolFormFragment.this.isAdded()) {
                                Animation outAnimation = AnimationUtils.loadAnimation(SchoolFormFragment.this.getActivity(), R.anim.bottom_out_200ms);
                                outAnimation.setAnimationListener(new CAAnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        if (SchoolFormFragment.this.isAdded()) {
                                            super.onAnimationEnd(animation);
                                            SchoolFormFragment.this.statusLayout.clearAnimation();
                                            SchoolFormFragment.this.statusLayout.setVisibility(View.GONE);
                                        }

                                    }
                                });
                                SchoolFormFragment.this.statusLayout.startAnimation(outAnimation);
                            }

                        }
                    }, 2000L);
                }

            }
        });
        this.statusLayout.startAnimation(inAnimation);
        // The layout is made visible as the slide-in starts so the animation is drawn. The end
        // callback sets it visible again after clearAnimation.
        this.statusLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the form complete. It hides the keyboard, sets loadNext and backEnabled, saves the
     * name, closes any OTP dialog, shows Next and hides the progress overlay. For a non-empty
     * number it also adds the number to the JSON map stored under USER_MOBILE_VERIFICATION_DATA.
     * It then saves the number as USER_PHONE_NUMBER and on the activity.
     */
    public final void onNumberVerified(String selectedNumber) {
        this.hideKeyboard(this.mobileNumberEditText);
        this.loadNext = true;
        this.backEnabled = true;
        this.saveUserName();
        if (CAUtility.isValidString(selectedNumber)) {
            try {
                if (!this.isAdded()) {
                    return;
                }

                // The stored map looks like {"<normalized number>": true}. If it is absent or
                // empty, a new map is started. A parse error skips the map update but still saves
                // the number further down.
                String verificationData = Preferences.get(this.getActivity(), "USER_MOBILE_VERIFICATION_DATA", "");
                JSONObject verificationJson = new JSONObject();
                if (CAUtility.isValidString(verificationData)) {
                    verificationJson = new JSONObject(verificationData);
                }

                // The key is the number in the normalized form used by isVerifiedNumber, so a
                // later submit of the same number can skip the OTP. Writing the same number again
                // just overwrites true with true.
                verificationJson.put(selectedNumber, true);
                if (!this.isAdded()) {
                    return;
                }

                Preferences.put(this.getActivity(), "USER_MOBILE_VERIFICATION_DATA", verificationJson.toString());
                Preferences.put(this.getActivity(), "IS_PHONE_NUMBER_FETCHED", true);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            if (!this.isAdded()) {
                return;
            }

            Preferences.put(this.getActivity(), "USER_PHONE_NUMBER", selectedNumber);
            if (!this.isAdded()) {
                return;
            }

            ((InitialSetupActivityDynamic) this.getActivity()).selectedNumber = selectedNumber;
        }

        if (this.otpDialog != null && this.otpDialog.isShowing()) {
            this.otpDialog.dismiss();
        }

        if (!this.isAdded()) {
            return;
        }

        ((InitialSetupActivityDynamic) this.getActivity()).showNextButton();
        this.otpProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Logs a name-entered event to Firebase Analytics and the app's analytics utility, then cleans
     * the typed name and saves it. The network update runs on a new background thread so the UI
     * thread is not blocked.
     */
    public final void saveUserName() {
        final Context context = CAApplication.getApplication();
        FirebaseAnalytics.getInstance(context).logEvent("InitialNameEntered", (Bundle) null);
        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialNameEntered", "");
        String name = this.firstNameEditText.getText().toString();
        // After lowercasing, these filler phrases are removed wherever they occur in the text, "eg"
        // only as a whole word. The result is then camel-cased and trimmed.
        name = name.toLowerCase(Locale.US).replace("example", "");
        name = name.toLowerCase(Locale.US).replaceAll("\\beg\\b", "");
        name = name.toLowerCase(Locale.US).replace("my name is", "");
        // For example, "My name is " lowercases to "my name is " and is removed by the filters.
        // Trimming then leaves an empty name, which triggers the fallback below.
        name = CAUtility.toCamelCase(name);
        name = name.trim();
        // If nothing is left, the part of the user id before "@" is used, but only when the id
        // looks like an email address. Otherwise the name stays empty and nothing is saved.
        if (TextUtils.isEmpty(name)) {
            String userId = UserEarning.getUserId(context);
            if (Patterns.EMAIL_ADDRESS.matcher(userId).matches()) {
                userId = userId.split("@")[0];
                name = CAUtility.toCamelCase(userId);
                Preferences.put(context, "USER_FIRSTNAME", CAUtility.toCamelCase(userId));
            }
        }

        // Saves the first name and clears the last name, then updates the name through
        // LoginSignupUtility on a worker thread.
        if (!name.isEmpty() && name.length() > 0) {
            Preferences.put(context, "USER_FIRSTNAME", name);
            Preferences.put(context, "USER_LASTNAME", "");
            final String firstName = name;
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginSignupUtility.updateUserName(context, firstName, "", "auto");
                    // A missing USER_ID gives the default -1, so no server sync is queued until a
                    // user id exists.
                    int userId = Preferences.get(context, "USER_ID", -1);
                    if (userId > -1 && !firstName.isEmpty()) {
                        ArrayList<CAServerParameter> params = new ArrayList<>();
                        params.add(new CAServerParameter("userId", String.valueOf(userId)));
                        params.add(new CAServerParameter("firstName", firstName));
                        params.add(new CAServerParameter("lastName", ""));
                        // Queues an updateUserNameForAndroid request with userId, firstName and an
                        // empty lastName for a later sync.
                        CAUtility.addToUnsyncedList(context, "https://server.example/", "updateUserNameForAndroid", params);
                    }

                }
            })).start();
        }

    }

    /**
     * Whether shown or hidden, the district error is hidden and the spinner text is cleared.
     * Callers that want text in the field must set it after calling this.
     */
    public final void setDistrictSectionVisible(boolean visible) {
        if (visible) {
            this.districtTitleText.setVisibility(View.VISIBLE);
            this.districtSpinner.setVisibility(View.VISIBLE);
        } else {
            this.districtTitleText.setVisibility(View.GONE);
            this.districtSpinner.setVisibility(View.GONE);
        }

        this.districtErrorText.setVisibility(View.GONE);
        this.districtSpinner.setText("");
    }

    /**
     * Same reset rule as the district section: the error is hidden and the text cleared in both
     * cases.
     */
    public final void setSchoolSectionVisible(boolean visible) {
        Log.i("FormTesting", "populateSchoolList value = " + visible);
        if (visible) {
            this.schoolTitleText.setVisibility(View.VISIBLE);
            this.schoolSpinner.setVisibility(View.VISIBLE);
        } else {
            this.schoolTitleText.setVisibility(View.GONE);
            this.schoolSpinner.setVisibility(View.GONE);
        }

        this.schoolErrorText.setVisibility(View.GONE);
        this.schoolSpinner.setText("");
    }

    /**
     * Same reset rule: the class error is hidden and the text cleared in both cases, so
     * populateClassList always opens an empty class field.
     */
    public final void setClassSectionVisible(boolean visible) {
        Log.i("FormTesting", "classVisibility value = " + visible);
        if (visible) {
            this.classTitleText.setVisibility(View.VISIBLE);
            this.classSpinner.setVisibility(View.VISIBLE);
        } else {
            this.classTitleText.setVisibility(View.GONE);
            this.classSpinner.setVisibility(View.GONE);
        }

        this.classErrorText.setVisibility(View.GONE);
        this.classSpinner.setText("");
    }

    /**
     * Unlike the other sections, the number text is cleared only when the section is shown, and
     * the OTP title is hidden in both cases.
     */
    public final void setMobileSectionVisible(boolean visible) {
        Log.i("FormTesting", "mobileNumberVisibility value = " + visible);
        if (visible) {
            this.numberErrorText.setVisibility(View.GONE);
            this.mobileTitleText.setVisibility(View.VISIBLE);
            this.mobileNumberEditText.setVisibility(View.VISIBLE);
            this.mobileNumberEditText.setText("");
            this.mobileOtpTitleText.setVisibility(View.GONE);
        } else {
            this.mobileTitleText.setVisibility(View.GONE);
            this.mobileNumberEditText.setVisibility(View.GONE);
            this.mobileOtpTitleText.setVisibility(View.GONE);
            this.numberErrorText.setVisibility(View.GONE);
        }

    }

    /**
     * Same reset rule: the state error is hidden and the text cleared in both cases, so
     * initialValues sets the state text after populateStateList.
     */
    public final void setStateSectionVisible(boolean visible) {
        if (visible) {
            this.stateTitleText.setVisibility(View.VISIBLE);
            this.stateSpinner.setVisibility(View.VISIBLE);
        } else {
            this.stateTitleText.setVisibility(View.GONE);
            this.stateSpinner.setVisibility(View.GONE);
        }

        this.stateErrorText.setVisibility(View.GONE);
        this.stateSpinner.setText("");
    }

    /**
     * Builds the OTP entry dialog from R.layout.edit_text_otp, scales its fonts on tablets, shows
     * it and starts the countdown. It then wires the controls: Done on the keyboard and the submit
     * button both stop the timer, show the in-dialog progress overlay and verify the typed code.
     * Submit stays disabled at half opacity until the field holds at least one character. Nothing
     * is shown if the fragment is detached or the activity destroyed.
     */
    public final void showOtpDialog() {
        if (!this.isAdded()) {
            return;
        }

        View queryDialogLayout = LayoutInflater.from(this.getActivity()).inflate(R.layout.edit_text_otp, null);
        if (!this.isAdded()) {
            return;
        }

        if (CAUtility.isTablet(this.getActivity())) {
            if (!this.isAdded()) {
                return;
            }

            CAUtility.setFontSizeToAllTextView(this.getActivity(), queryDialogLayout);
        }

        if (!this.isAdded()) {
            return;
        }

        this.otpDialogBuilder = new AlertDialog.Builder(this.getActivity());
        this.otpDialogBuilder.setView(queryDialogLayout);
        // A non-cancelable dialog ignores back presses and outside touches, so it closes only
        // through the cancel button or the code paths that dismiss it.
        this.otpDialogBuilder.setCancelable(false);
        this.otpDialogBuilder.setInverseBackgroundForced(true);
        this.otpDialog = this.otpDialogBuilder.create();
        if (!this.isAdded()) {
            return;
        }

        if (CAUtility.isActivityDestroyed(this.getActivity())) {
            return;
        }

        this.otpDialog.show();
        final EditText queryEditText = (EditText) queryDialogLayout.findViewById(R.id.queryDialogPhoneNumber);
        TextView cancelButton = (TextView) queryDialogLayout.findViewById(R.id.queryCancelButtonDialog);
        queryEditText.setHint(this.getString(R.string.enter_otp));
        this.timerText = (TextView) queryDialogLayout.findViewById(R.id.timer);
        this.resendOtpText = (TextView) queryDialogLayout.findViewById(R.id.resendOtp);
        // Shows the full timeout until the first tick, which startTimer posts right away, replaces
        // it with the formatted text.
        this.timerText.setText(this.otpTimeoutSeconds + "");
        RelativeLayout timerLayout = (RelativeLayout) queryDialogLayout.findViewById(R.id.timerLayout);
        timerLayout.setVisibility(View.VISIBLE);
        this.startTimer();
        final TextView submitButton = (TextView) queryDialogLayout.findViewById(R.id.querySubmitButtonDialog);
        final RelativeLayout progressLayout = (RelativeLayout) queryDialogLayout.findViewById(R.id.alertProgress);
        ((TextView) queryDialogLayout.findViewById(R.id.queryDialogText)).setText("Enter OTP");
        queryEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Done key submits the code the same way the submit button does.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SchoolFormFragment.this.hideKeyboard(queryEditText);
                    progressLayout.setVisibility(View.VISIBLE);
                    SchoolFormFragment.this.cancelTimer();
                    SchoolFormFragment.this.verifyPhoneNumberWithCode(SchoolFormFragment.this.verificationId, queryEditText.getText().toString());
                    handled = true;
                }

                return handled;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling closes the dialog and stops the countdown but does not cancel
                // Firebase verification. A later onVerificationCompleted can still mark the number
                // verified.
                SchoolFormFragment.this.otpDialog.cancel();
                SchoolFormFragment.this.cancelTimer();
                SchoolFormFragment.this.otpProgressLayout.setVisibility(View.GONE);
            }
        });
        queryEditText.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                super.onTextChanged(text, start, before, count);
                if (text.length() > 0) {
                    submitButton.setAlpha(1F);
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setAlpha(0.5F);
                }

            }
        });
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.5F);
        // An empty listener makes the overlay clickable, so taps on it are consumed and do not
        // reach the controls beneath while a code is being checked.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SchoolFormFragment.this.hideKeyboard(queryEditText);
                progressLayout.setVisibility(View.VISIBLE);
                SchoolFormFragment.this.cancelTimer();
                SchoolFormFragment.this.verifyPhoneNumberWithCode(SchoolFormFragment.this.verificationId, queryEditText.getText().toString());
            }
        });
    }

    /**
     * Signs in with the phone credential. The completion listener is tied to the activity, so it
     * is dropped if the activity stops first. On success, the number typed in the field is
     * normalized and passed to onNumberVerified with a verified banner. On failure, the dialog is
     * closed and the not-verified banner is shown. The source value is 1 for a typed code and 2
     * for automatic completion.
     */
    public final void signInWithPhoneAuthCredential(PhoneAuthCredential credential, final int source) {
        if (!this.isAdded()) {
            return;
        }

        this.firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this.getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    String number = SchoolFormFragment.this.mobileNumberEditText.getText().toString();
                    // Normalization: text already starting with "+" is kept. A leading "0" is
                    // replaced with "+91", and anything else gets "+91" in front; for example
                    // "0123456789" becomes "+91123456789".
                    if (!number.startsWith("+")) {
                        if (number.startsWith("0")) {
                            number = "+91" + number.substring(1);
                        } else {
                            number = "+91" + number;
                        }
                    }

                    if (!SchoolFormFragment.this.isAdded()) {
                        return;
                    }

                    SchoolFormFragment.this.onNumberVerified(number);
                    SchoolFormFragment.this.showVerificationStatus(true);
                } else {
                    Log.w("InNewSc", "signInWithCredential:failure", task.getException());
                    boolean isInvalidCredentials = task.getException() instanceof FirebaseAuthInvalidCredentialsException;
                    if (SchoolFormFragment.this.otpDialog != null && SchoolFormFragment.this.otpDialog.isShowing()) {
                        SchoolFormFragment.this.otpDialog.dismiss();
                    }

                    if (!SchoolFormFragment.this.isAdded()) {
                        return;
                    }

                    SchoolFormFragment.this.showVerificationStatus(false);
                }

            }
        });
    }

    public final void verifyPhoneNumberWithCode(String verificationId, String code) {
        // Does nothing until onCodeSent has stored a verification id, and ignores an empty code.
        // In that case the progress overlay is hidden again and the timer restarts.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(verificationId)) {
            Log.d("InNewSc", "Inside verifyPhoneNumberWithCode");
            // The credential pairs the id from onCodeSent with the code the user typed. Firebase
            // checks the pair only when signing in.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            this.signInWithPhoneAuthCredential(credential, 1);
        } else if (this.otpDialog != null && this.otpDialog.isShowing()) {
            View progressLayout = this.otpDialog.findViewById(R.id.alertProgress);
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }

            this.startTimer();
        }

    }

    /**
     * Only the length is checked, at least 10 characters including any "+" or other symbols. For
     * example, "123456789" fails and "1234567890" passes. validateForm passes the raw trimmed
     * text, before "+91" is added.
     */
    public final boolean isPhoneLengthValid(String number) {
        byte minLength = 10;
        boolean valid;
        if (number.length() >= minLength) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * Asks Firebase to send an SMS code with a 60-second timeout, reporting to
     * verificationCallbacks. The dialog opens straight after the request, before onCodeSent has
     * supplied an id, so an early submit goes to the empty-id branch of verifyPhoneNumberWithCode.
     * If verifyPhoneNumber throws, the dialog is not shown.
     */
    public final void sendVerificationCode(String number) {
        if (!this.isAdded()) {
            return;
        }

        try {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(number, 60L, TimeUnit.SECONDS, this.getActivity(), this.verificationCallbacks);
            this.showOtpDialog();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Records the start time and starts a new HandlerThread whose looper runs timerRunnable,
     * posting the first tick immediately. cancelTimer and the final tick stop that thread by
     * quitting its looper.
     */
    public final void startTimer() {
        this.timerStartTime = Calendar.getInstance().getTimeInMillis();
        this.timerThread = new HandlerThread("testTimeHandlerThread");
        this.timerThread.start();
        this.timerHandler = new Handler(this.timerThread.getLooper());
        this.timerHandler.post(this.timerRunnable);
    }

    public final void cancelTimer() {
        if (this.timerHandler != null) {
            // Removes pending ticks, stops the timer thread and clears the handler; nothing more
            // is shown on the timer after this.
            this.timerHandler.removeCallbacks(this.timerRunnable);
            this.timerHandler.getLooper().quit();
            this.timerHandler = null;
        }

    }

    /**
     * Opens the picker for a section: 1 state, 2 district, 3 school, 4 class. Lists go in the
     * "list" extra, except for schools, which use SearchActivity with no list. Any other index
     * opens SelectActivity with no list. The index and a header travel as extras, and
     * onActivityResult reads selectIndex and selectedStr back from the result.
     */
    public final void openSelector(int selectIndex) {
        try {
            if (!this.isAdded()) {
                return;
            }

            Intent intent;
            String header;
            if (selectIndex == 1) {
                intent = new Intent(this.getActivity(), SelectActivity.class);
                intent.putStringArrayListExtra("list", this.stateList);
                header = "Select State";
            } else if (selectIndex == 2) {
                intent = new Intent(this.getActivity(), SelectActivity.class);
                intent.putStringArrayListExtra("list", this.cityList);
                header = "Select City";
            } else if (selectIndex == 3) {
                intent = new Intent(this.getActivity(), SearchActivity.class);
                header = "Type school here";
            } else if (selectIndex == 4) {
                intent = new Intent(this.getActivity(), SelectActivity.class);
                intent.putStringArrayListExtra("list", this.classList);
                header = "Select Class";
            } else {
                intent = new Intent(this.getActivity(), SelectActivity.class);
                header = "Select";
            }

            intent.putExtra("selectIndex", selectIndex);
            intent.putExtra("header", header);
            this.startActivityForResult(intent, SELECTION_REQUEST);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * With the number section hidden, the answer is just validateForm. Otherwise the typed number
     * is normalized as in submitMobileNumber and looked up in the stored verification map. A
     * missing entry or a parse error counts as unverified. Because of the && short-circuit,
     * validateForm runs, and refreshes the error texts, only when the number is verified.
     */
    public boolean isVerifiedNumber() {
        boolean verified;
        try {
            if (this.mobileNumberEditText.getVisibility() == View.GONE || this.mobileTitleText.getVisibility() == View.GONE) {
                return this.validateForm();
            }

            String number = this.mobileNumberEditText.getText().toString();
            if (!number.startsWith("+")) {
                if (number.startsWith("0")) {
                    number = "+91" + number.substring(1);
                } else {
                    number = "+91" + number;
                }
            }

            if (!this.isAdded()) {
                return false;
            }

            String verificationData = Preferences.get(this.getActivity(), "USER_MOBILE_VERIFICATION_DATA", "");
            JSONObject verificationJson = new JSONObject();
            if (CAUtility.isValidString(verificationData)) {
                verificationJson = new JSONObject(verificationData);
            }

            verified = verificationJson.optBoolean(number);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }

            verified = false;
        }

        return verified && this.validateForm();
    }

    /**
     * Hides every error, then checks each field and shows every error that applies rather than
     * stopping at the first. A value of 0 from getVisibility is View.VISIBLE, so hidden sections
     * are never checked. State, district and class must be non-empty and present in their list.
     * The school only needs to be non-empty, and the number needs at least 10 characters.
     */
    public final boolean validateForm() {
        this.numberErrorText.setVisibility(View.GONE);
        this.nameErrorText.setVisibility(View.GONE);
        this.districtErrorText.setVisibility(View.GONE);
        this.schoolErrorText.setVisibility(View.GONE);
        this.classErrorText.setVisibility(View.GONE);
        this.stateErrorText.setVisibility(View.GONE);
        boolean valid = true;
        if (this.firstNameEditText.getText().toString().trim().equalsIgnoreCase("")) {
            this.nameErrorText.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (this.stateSpinner.getVisibility() == 0 && ("".equalsIgnoreCase(this.stateSpinner.getText().toString().trim()) || !this.stateList.contains(this.stateSpinner.getText().toString().trim()))) {
            this.stateErrorText.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (this.districtSpinner.getVisibility() == 0 && ("".equalsIgnoreCase(this.districtSpinner.getText().toString().trim()) || !this.cityList.contains(this.districtSpinner.getText().toString().trim()))) {
            this.districtErrorText.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (this.schoolSpinner.getVisibility() == 0 && "".equalsIgnoreCase(this.schoolSpinner.getText().toString().trim())) {
            this.schoolErrorText.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (this.classSpinner.getVisibility() == 0 && ("".equalsIgnoreCase(this.classSpinner.getText().toString().trim()) || !this.classList.contains(this.classSpinner.getText().toString().trim()))) {
            this.classErrorText.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (this.mobileNumberEditText.getVisibility() == 0 && !this.isPhoneLengthValid(this.mobileNumberEditText.getText().toString().trim())) {
            this.numberErrorText.setVisibility(View.VISIBLE);
            valid = false;
        }

        return valid;
    }

    @Override
    public boolean canLoadNext() {
        return this.loadNext;
    }

    /**
     * Hides the keyboard and runs validateForm; only a valid form goes on to submitMobileNumber,
     * and the errors stay shown otherwise.
     */
    public void checkForValidity() {
        this.hideKeyboard(this.mobileNumberEditText);
        boolean valid = this.validateForm();
        if (valid) {
            this.submitMobileNumber();
        }

    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SELECTION_REQUEST) {
            if (requestCode == PHONE_NUMBER_RC) {
                if (resultCode == Activity.RESULT_OK) {
                    // A number chosen in the hint picker is normalized and treated as verified at
                    // once, without an OTP. It is written into the field, stored through
                    // onNumberVerified, and shown with the verified banner.
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    if (credential != null && CAUtility.isValidString(credential.getId())) {
                        String number = credential.getId();
                        if (!number.startsWith("+")) {
                            if (number.startsWith("0")) {
                                number = "+91" + number.substring(1);
                            } else {
                                number = "+91" + number;
                            }
                        }

                        this.mobileNumberEditText.setText(number);
                        this.onNumberVerified(number);
                        this.showVerificationStatus(true);
                    }
                } else {
                    this.hintCancelled = true;
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            int selectIndex = data.getIntExtra("selectIndex", -1);
            final String selectedStr = data.getStringExtra("selectedStr");
            if (selectIndex == 1) {
                Log.i("FormTesting", "statelist selectedStr = " + selectedStr);
                // The populate call comes first because it resets the lower sections. The pick is
                // then saved under USER_LOCATION_FORM_STATE so initialValues can restore it.
                this.populateCityList(selectedStr);
                if (!this.isAdded()) {
                    return;
                }

                Preferences.put(this.getActivity(), "USER_LOCATION_FORM_STATE", selectedStr);
                if (!this.isAdded()) {
                    return;
                }

                ((InitialSetupActivityDynamic) this.getActivity()).selectedState = selectedStr;
                this.districtSpinner.requestFocus();
                this.firstNameEditText.clearFocus();
                this.firstNameEditText.setCursorVisible(false);
            } else if (selectIndex == 2) {
                Log.i("FormTesting", "citylist selectedStr = " + selectedStr);
                this.populateSchoolList(selectedStr);
                if (!this.isAdded()) {
                    return;
                }

                // Saved so initialValues can restore the district after the view is rebuilt.
                Preferences.put(this.getActivity(), "USER_LOCATION_FORM_CITY", selectedStr);
                if (!this.isAdded()) {
                    return;
                }

                ((InitialSetupActivityDynamic) this.getActivity()).selectedCity = selectedStr;
                this.schoolSpinner.requestFocus();
                this.firstNameEditText.clearFocus();
                this.firstNameEditText.setCursorVisible(false);
            } else if (selectIndex == 3) {
                Log.i("FormTesting", "schoollist selectedStr = " + selectedStr);
                this.populateClassList(selectedStr);
                // populateClassList does not set the school text, so it is written here after the
                // class section has been reset.
                this.schoolSpinner.setText(selectedStr);
                if (!this.isAdded()) {
                    return;
                }

                Preferences.put(this.getActivity(), "USER_SCHOOL", selectedStr);
            } else if (selectIndex == 4) {

                Log.i("FormTesting", "classlist selectedStr = " + selectedStr);
                if (!this.isAdded()) {
                    return;
                }

                // A class pick is the last list step. It saves the grade, shows the class text,
                // opens the number section with an empty field, and moves focus there.
                Preferences.put(this.getActivity(), "USER_GRADE", selectedStr);
                if (!this.isAdded()) {
                    return;
                }

                this.classSpinner.setText(selectedStr);
                ((InitialSetupActivityDynamic) this.getActivity()).selectedGrade = selectedStr;
                this.setMobileSectionVisible(true);
                this.mobileNumberEditText.requestFocus();
                this.firstNameEditText.clearFocus();
                this.firstNameEditText.setCursorVisible(false);
            }

        }
    }

    @Override
    public void onClick(View view) {
        if (view == this.stateSpinner) {
            this.openSelector(1);
        } else if (view == this.districtSpinner) {
            this.openSelector(2);
        } else if (view == this.schoolSpinner) {
            this.openSelector(3);
        } else if (view == this.classSpinner) {
            this.openSelector(4);
        } else if (view == this.mobileNumberEditText) {
            if (this.hintCancelled) {
                return;
            }

            // Cursor and touch focus are turned on first, so the field stays editable even when
            // the picker fails to open or is closed.
            this.mobileNumberEditText.setCursorVisible(true);
            this.mobileNumberEditText.setFocusableInTouchMode(true);

            try {
                if (!this.isAdded()) {
                    return;
                }

                GoogleApiClient client = (new GoogleApiClient.Builder(this.getActivity())).addApi(Auth.CREDENTIALS_API).build();
                HintRequest hintRequest = (new HintRequest.Builder()).setPhoneNumberIdentifierSupported(true).build();
                PendingIntent hintPickerIntent = Auth.CredentialsApi.getHintPickerIntent(client, hintRequest);

                try {
                    if (!this.isAdded()) {
                        return;
                    }

                    this.getActivity().startIntentSenderForResult(hintPickerIntent.getIntentSender(), PHONE_NUMBER_RC, null, 0, 0, 0);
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
        } else if (view == this.otpProgressLayout) {
        }

    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school_selection, container, false);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.firstNameEditText = (EditText) rootView.findViewById(R.id.firstNameET);
        this.nameErrorText = (TextView) rootView.findViewById(R.id.nameError);
        this.stateTitleText = (TextView) rootView.findViewById(R.id.stateTitle);
        this.stateSpinner = (TextView) rootView.findViewById(R.id.spinnerState);
        this.stateErrorText = (TextView) rootView.findViewById(R.id.stateError);
        this.districtTitleText = (TextView) rootView.findViewById(R.id.districtTitle);
        this.districtSpinner = (TextView) rootView.findViewById(R.id.spinnerDistrict);
        this.districtErrorText = (TextView) rootView.findViewById(R.id.districtError);
        this.schoolTitleText = (TextView) rootView.findViewById(R.id.schoolTitle);
        this.schoolSpinner = (TextView) rootView.findViewById(R.id.spinnerSchool);
        this.schoolErrorText = (TextView) rootView.findViewById(R.id.schoolError);
        this.classTitleText = (TextView) rootView.findViewById(R.id.classTitle);
        this.classSpinner = (TextView) rootView.findViewById(R.id.spinnerClass);
        this.classErrorText = (TextView) rootView.findViewById(R.id.classError);
        this.mobileTitleText = (TextView) rootView.findViewById(R.id.mobileTitle);
        this.mobileNumberEditText = (EditText) rootView.findViewById(R.id.mobileNumET);
        this.mobileOtpTitleText = (TextView) rootView.findViewById(R.id.mobileOTPTitle);
        this.numberErrorText = (TextView) rootView.findViewById(R.id.numberError);
        this.otpProgressLayout = (RelativeLayout) rootView.findViewById(R.id.otpProgressBar);
        this.statusLayout = (RelativeLayout) rootView.findViewById(R.id.statusLayout);
        this.messageText = (TextView) rootView.findViewById(R.id.message);
        this.messageStatusImage = (ImageView) rootView.findViewById(R.id.messageStatus);
        // Once the name has any text, the next section is revealed: the school fields when
        // isCSFCompaign is true, the state fields otherwise. Clearing the name does not hide them
        // again.
        this.firstNameEditText.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                super.onTextChanged(text, start, before, count);
                if (text.length() > 0) {
                    SchoolFormFragment.this.nameErrorText.setVisibility(View.GONE);
                    if (CAUtility.isCSFCompaign(SchoolFormFragment.this.getActivity())) {
                        SchoolFormFragment.this.schoolErrorText.setVisibility(View.GONE);
                        SchoolFormFragment.this.schoolTitleText.setVisibility(View.VISIBLE);
                        SchoolFormFragment.this.schoolSpinner.setVisibility(View.VISIBLE);
                    } else {
                        SchoolFormFragment.this.stateErrorText.setVisibility(View.GONE);
                        SchoolFormFragment.this.stateTitleText.setVisibility(View.VISIBLE);
                        SchoolFormFragment.this.stateSpinner.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        this.firstNameEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SchoolFormFragment.this.firstNameEditText.setCursorVisible(true);
            }
        });

        // While the number section is visible, 10 or more characters turn Next on and fewer turn
        // it off. No OTP has been sent at this point.
        this.mobileNumberEditText.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                super.onTextChanged(text, start, before, count);
                if (SchoolFormFragment.this.mobileNumberEditText.getVisibility() == View.VISIBLE) {
                    if (text.length() < 10) {
                        SchoolFormFragment.this.loadNext = false;
                        if (!SchoolFormFragment.this.isAdded()) {
                            return;
                        }

                        ((InitialSetupActivityDynamic) SchoolFormFragment.this.getActivity()).hideNextButton();
                    } else {
                        SchoolFormFragment.this.loadNext = true;
                        if (!SchoolFormFragment.this.isAdded()) {
                            return;
                        }

                        ((InitialSetupActivityDynamic) SchoolFormFragment.this.getActivity()).showNextButton();
                    }
                }

            }
        });
        try {
            if (!this.isAdded()) {
                return rootView;
            }

            // The default literal has three keys: location (state to district array), school
            // (state to boolean) and grade (ordered class list). A stored value replaces it whole.
            String formJson = Preferences.get(this.getActivity(), "SCHOOL_FORM_JSON", "{ \"location\": { \"ANDHRA PRADESH\": [], \"ARUNACHAL PRADESH\": [], \"ASSAM\": [], \"BIHAR\": [], \"CHHATTISGARH\": [], \"GOA\": [], \"GUJARAT\": [], \"HARYANA\": [\"AMBALA\", \"BHIWANI\", \"CHARKHI DADRI\", \"FARIDABAD\", \"FATEHABAD\", \"GURGAON\", \"HISAR\", \"JHAJJAR\", \"JIND\", \"KAITHAL\", \"KARNAL\", \"KURUKSHETRA\", \"MAHENDRAGARH\", \"MEWAT\", \"PALWAL\", \"PANCHKULA\", \"PANIPAT\", \"REWARI\", \"ROHTAK\", \"SIRSA\", \"SONIPAT\", \"YAMUNANAGAR\"], \"HIMACHAL PRADESH\": [], \"JAMMU AND KASHMIR\": [], \"JHARKHAND\": [], \"KARNATAKA\": [], \"KERALA\": [], \"MADHYA PRADESH\": [\"AGAR MALWA\", \"ALIRAJPUR\", \"ANUPPUR\", \"ASHOKNAGAR\", \"BALAGHAT\", \"BARWANI\", \"BETUL\", \"BHIND\", \"BHOPAL\", \"BURHANPUR\", \"CHHATARPUR\", \"CHHINDWARA\", \"DAMOH\", \"DATIA\", \"DEWAS\", \"DHAR\", \"DINDORI\", \"EAST NIMAR\", \"GUNA\", \"GWALIOR\", \"HARDA\", \"HOSHANGABAD\", \"INDORE\", \"JABALPUR\", \"JHABUA\", \"KATNI\", \"MANDLA\", \"MANDSAUR\", \"MORENA\", \"NARSINGHPUR\", \"NEEMUCH\", \"PANNA\", \"RAISEN\", \"RAJGARH\", \"RATLAM\", \"REWA\", \"SAGAR\", \"SATNA\", \"SEHORE\", \"SEONI\", \"SHAHDOL\", \"SHAJAPUR\", \"SHEOPUR\", \"SHIVPURI\", \"SIDHI\", \"SINGRAULI\", \"TIKAMGARH\", \"UJJAIN\", \"UMARIA\", \"VIDISHA\", \"WEST NIMAR\"], \"MAHARASHTRA\": [], \"MANIPUR\": [], \"MEGHALAYA\": [], \"MIZORAM\": [], \"NAGALAND\": [], \"ODISHA\": [], \"PUNJAB\": [], \"RAJASTHAN\": [\"AJMER\", \"ALWAR\", \"BANSWARA\", \"BARAN\", \"BARMER\", \"BHARATPUR\", \"BHILWARA\", \"BIKANER\", \"BUNDI\", \"CHITTORGARH\", \"CHURU\", \"DAUSA\", \"DHOLPUR\", \"DUNGARPUR\", \"GANGANAGAR\", \"HANUMANGARH\", \"JAIPUR\", \"JAISALMER\", \"JALORE\", \"JHALAWAR\", \"JHUNJHUNU\", \"JODHPUR\", \"KARAULI\", \"KOTA\", \"NAGAUR\", \"PALI\", \"PRATAPGARH\", \"RAJSAMAND\", \"SAWAI MADHOPUR\", \"SIKAR\", \"SIROHI\", \"TONK\", \"UDAIPUR\"], \"SIKKIM\": [], \"TAMIL NADU\": [], \"TELANGANA\": [], \"TRIPURA\": [], \"UTTARAKHAND\": [], \"UTTAR PRADESH\": [\"AGRA\", \"ALIGARH\", \"ALLAHABAD\", \"AMBEDKAR NAGAR\", \"AMETHI\", \"AMROHA\", \"AURAIYA\", \"AZAMGARH\", \"BAGHPAT\", \"BAHRAICH\", \"BALLIA\", \"BALRAMPUR\", \"BANDA\", \"BARABANKI\", \"BAREILLY\", \"BASTI\", \"BIJNOR\", \"BUDAUN\", \"BULANDSHAHR\", \"CHANDAULI\", \"CHITRAKOOT\", \"DEORIA\", \"ETAH\", \"ETAWAH\", \"FAIZABAD\", \"FARRUKHABAD\", \"FATEHPUR\", \"FIROZABAD\", \"GAUTAM BUDDHA NAGAR\", \"GHAZIABAD\", \"GHAZIPUR\", \"GONDA\", \"GORAKHPUR\", \"HAMIRPUR\", \"HARDOI\", \"HATHRAS (MAHAMAYA NAGAR)\", \"JALAUN\", \"JAUNPUR\", \"JHANSI\", \"JYOTIBA PHULE NAGAR\", \"KANNAUJ\", \"KANPUR DEHAT (RAMABAI NAGAR)\", \"KANPUR NAGAR\", \"KANSHIRAM NAGAR\", \"KAUSHAMBI\", \"KHERI\", \"KUSHINAGAR\", \"LALITPUR\", \"LUCKNOW\", \"MAHARAJGANJ\", \"MAHOBA\", \"MAINPURI\", \"MATHURA\", \"MAU\", \"MEERUT\", \"MIRZAPUR\", \"MORADABAD\", \"MUZAFFARNAGAR\", \"PANCHSHEEL NAGAR DISTRICT (HAPUR)\", \"PILIBHIT\", \"PRATAPGARH\", \"RAEBARELI\", \"RAMPUR\", \"SAHARANPUR\", \"SANT KABIR NAGAR\", \"SANT RAVIDAS NAGAR\", \"SHAHJAHANPUR\", \"SHAMLI\", \"SHRAVASTI\", \"SIDDHARTHNAGAR\", \"SITAPUR\", \"SONBHADRA\", \"SULTANPUR\", \"UNNAO\", \"VARANASI\"], \"WEST BENGAL\": [], \"ANDAMAN AND NICOBAR ISLANDS\": [], \"CHANDIGARH\": [], \"DADRA AND NAGAR HAVELI\": [], \"DAMAN AND DIU\": [], \"DELHI\": [], \"LAKSHADWEEP\": [], \"PUDUCHERRY\": [] }, \"school\": { \"RAJASTHAN\": true, \"UTTAR PRADESH\": true, \"HARYANA\": true, \"MADHYA PRADESH\": true }, \"grade\": [\"1\", \"2\", \"3\", \"4\", \"5\", \"6\", \"7\", \"8\", \"9\", \"10\", \"11\", \"12\"] }");
            JSONObject formObject = null;
            if (CAUtility.isValidString(formJson)) {
                formObject = new JSONObject(formJson);
            }

            // An empty object, for example a stored "{}", falls back to the bundled asset. A parse
            // error skips everything to the catch, and the fields keep their empty initial values.
            if (formObject == null || formObject.length() == 0) {
                formObject = new JSONObject(CAUtility.readAssets(this.getActivity(), "schoolForm.json"));
            }

            // optJSONArray and optJSONObject return null for a missing key, which then replaces
            // the empty default in that field.
            this.gradeArray = formObject.optJSONArray("grade");
            this.schoolStates = formObject.optJSONObject("school");
            this.locationJson = formObject.optJSONObject("location");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        this.districtSpinner.setOnClickListener(this);
        this.classSpinner.setOnClickListener(this);
        this.schoolSpinner.setOnClickListener(this);
        this.stateSpinner.setOnClickListener(this);
        this.mobileNumberEditText.setOnClickListener(this);
        this.otpProgressLayout.setOnClickListener(this);
        if (!this.isAdded()) {
            return rootView;
        }

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
        this.firebaseAnalytics.logEvent("InitialSchoolFormScreenShown", null);
        this.firebaseAuth = FirebaseAuth.getInstance();
        // Firebase reports through these callbacks. onCodeSent stores the id and resend token that
        // verifyPhoneNumberWithCode needs. onVerificationCompleted signs in with an automatically
        // obtained credential, source 2. onVerificationFailed logs an analytics event for invalid
        // credentials or too many requests, stops the timer, closes the dialog and shows the
        // not-verified banner.
        this.verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                Log.d("PhoneFetcher", "onCodeSent:" + id);
                SchoolFormFragment.this.verificationId = id;
                SchoolFormFragment.this.resendToken = token;
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.i("OTPTestin", "onVerificationCompleted");
                SchoolFormFragment.this.signInWithPhoneAuthCredential(credential, 2);
                SchoolFormFragment.this.backEnabled = true;
            }

            @Override
            public void onVerificationFailed(FirebaseException exception) {
                Log.i("OTPTestin", "onVerificationFailed");
                if (exception instanceof FirebaseAuthInvalidCredentialsException) {
                    if (SchoolFormFragment.this.firebaseAnalytics != null) {
                        SchoolFormFragment.this.firebaseAnalytics.logEvent("FBaseAuthInvalidCredentialsEx", null);
                    }
                } else if (exception instanceof FirebaseTooManyRequestsException && SchoolFormFragment.this.firebaseAnalytics != null) {
                    SchoolFormFragment.this.firebaseAnalytics.logEvent("FirebaseTooManyRequestsException", null);
                }

                SchoolFormFragment.this.cancelTimer();
                if (SchoolFormFragment.this.otpDialog != null && SchoolFormFragment.this.otpDialog.isShowing()) {
                    SchoolFormFragment.this.otpDialog.dismiss();
                }

                SchoolFormFragment.this.showVerificationStatus(false);
                SchoolFormFragment.this.backEnabled = true;
            }
        };
        // Clears the selections on the activity each time the view is created, so values from an
        // earlier form do not carry over. initialValues then restores what Preferences still hold.
        if (this.isAdded()) {
            ((InitialSetupActivityDynamic) this.getActivity()).selectedGrade = "";
            ((InitialSetupActivityDynamic) this.getActivity()).selectedState = "";
            ((InitialSetupActivityDynamic) this.getActivity()).selectedCity = "";
            ((InitialSetupActivityDynamic) this.getActivity()).selectedSchool = "";
            ((InitialSetupActivityDynamic) this.getActivity()).selectedNumber = "";
            Preferences.remove(this.getActivity(), "USER_CSF_GROUP");
        }

        this.initialValues();
        return rootView;
    }

    /**
     * Replays saved answers in form order through the populate methods. Each call resets the
     * sections below it, so every spinner text is written after its populate call. With
     * isCSFCompaign the state is forced to "RAJASTHAN" and the district step is skipped. The
     * replay stops at the first missing value. A restored phone number turns on Next without an
     * OTP; the verification map is checked again only when the number is submitted.
     */
    public final void initialValues() {
        Log.i("FormTesting", "initialValues initialValues");
        if (!this.isAdded()) {
            return;
        }

        String firstName = Preferences.get(this.getActivity(), "USER_FIRSTNAME", "");
        Log.i("FormTesting", "initialValues firstName = " + firstName);
        if (CAUtility.isValidString(firstName)) {
            this.firstNameEditText.setText(firstName);
        }

        if (!this.isAdded()) {
            return;
        }

        String state = Preferences.get(this.getActivity(), "USER_LOCATION_FORM_STATE", "");
        Log.i("FormTesting", "initialValues state = " + state);
        if (CAUtility.isCSFCompaign(this.getActivity())) {
            state = "RAJASTHAN";
        }

        String school;
        if (CAUtility.isValidString(state)) {
            if (!this.isAdded()) {
                return;
            }

            ((InitialSetupActivityDynamic) this.getActivity()).selectedState = state;
            // In isCSFCompaign mode this call also runs populateCityList("RAJASTHAN"), which goes
            // on to populateSchoolList("NA") when that state has districts.
            populateStateList("");
            this.stateSpinner.setText(state);
            if (CAUtility.isCSFCompaign(this.getActivity())) {
                school = Preferences.get(this.getActivity(), "USER_SCHOOL", "");
                Log.i("FormTesting", "initialValues school = " + school);
                if (CAUtility.isValidString(school)) {
                    if (!this.isAdded()) {
                        return;
                    }

                    this.populateClassList(school);
                    this.schoolSpinner.setText(school);
                    String grade = Preferences.get(this.getActivity(), "USER_GRADE", "");
                    Log.i("FormTesting", "initialValues grade = " + grade);
                    if (CAUtility.isValidString(grade)) {
                        if (!this.isAdded()) {
                            return;
                        }

                        ((InitialSetupActivityDynamic) this.getActivity()).selectedGrade = grade;
                        this.classSpinner.setText(grade);
                        this.setMobileSectionVisible(true);
                        if (!this.isAdded()) {
                            return;
                        }

                        String phoneNumber = Preferences.get(this.getActivity(), "USER_PHONE_NUMBER", "");
                        if (CAUtility.isValidString(phoneNumber)) {
                            if (!this.isAdded()) {
                                return;
                            }

                            ((InitialSetupActivityDynamic) this.getActivity()).selectedNumber = phoneNumber;
                            this.mobileNumberEditText.setText(phoneNumber);
                            this.enableNext();
                        }
                    }
                }
            } else {
                // A saved state without districts counts as complete, the same result
                // populateCityList reaches through onNumberVerified("").
                JSONArray jsonArray = locationJson.optJSONArray(state);
                if (jsonArray == null || jsonArray.length() == 0) {
                    this.loadNext = true;
                    this.backEnabled = true;
                    this.enableNext();
                } else {
                    populateCityList(state);
                    if (!this.isAdded()) {
                        return;
                    }

                    String city = Preferences.get(this.getActivity(), "USER_LOCATION_FORM_CITY", "");
                    if (CAUtility.isValidString(city)) {
                        if (!this.isAdded()) {
                            return;
                        }

                        ((InitialSetupActivityDynamic) this.getActivity()).selectedCity = city;
                        this.districtSpinner.setText(city);
                        if (!this.isAdded()) {
                            return;
                        }

                        // For example, a saved state that is missing from the school map ends the
                        // form here, with the district restored and no school step.
                        if (!this.schoolStates.optBoolean(((InitialSetupActivityDynamic) this.getActivity()).selectedState)) {
                            this.loadNext = true;
                            this.backEnabled = true;
                            this.enableNext();
                            return;
                        }

                        populateSchoolList(city);
                        if (!this.isAdded()) {
                            return;
                        }

                        school = Preferences.get(this.getActivity(), "USER_SCHOOL", "");
                        if (CAUtility.isValidString(school)) {
                            if (!this.isAdded()) {
                                return;
                            }

                            populateClassList(school);
                            this.schoolSpinner.setText(school);
                            String grade = Preferences.get(this.getActivity(), "USER_GRADE", "");
                            if (CAUtility.isValidString(grade)) {
                                if (!this.isAdded()) {
                                    return;
                                }

                                ((InitialSetupActivityDynamic) this.getActivity()).selectedGrade = grade;
                                this.classSpinner.setText(grade);
                                this.setMobileSectionVisible(true);
                                if (!this.isAdded()) {
                                    return;
                                }

                                String phoneNumber = Preferences.get(this.getActivity(), "USER_PHONE_NUMBER", "");
                                if (CAUtility.isValidString(phoneNumber)) {
                                    if (!this.isAdded()) {
                                        return;
                                    }

                                    ((InitialSetupActivityDynamic) this.getActivity()).selectedNumber = phoneNumber;
                                    this.mobileNumberEditText.setText(phoneNumber);
                                    this.enableNext();
                                }
                            }
                        }
                    }
                }
            }
        } else {
            this.populateStateList("");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Returning true consumes the back press, so back is blocked while backEnabled is
                // false.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only the release of the back key is considered; every other key event passes
                    // through.
                    return !SchoolFormFragment.this.backEnabled;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the two flags under isBackEnabled and isLoadNext.
        super.onSaveInstanceState(outState);
        outState.putBoolean("isBackEnabled", this.backEnabled);
        outState.putBoolean("isLoadNext", this.loadNext);
    }

    /**
     * loadNext is set before the isAdded check, so it holds even when the fragment is detached and
     * Next cannot be shown.
     */
    public final void enableNext() {
        this.loadNext = true;
        if (!this.isAdded()) {
            return;
        }

        ((InitialSetupActivityDynamic) this.getActivity()).showNextButton();
    }

    /**
     * Normalizes the typed number, saves it to Preferences and to the activity, then checks
     * whether it was verified before. A verified number with a valid form returns at once without
     * an OTP. Otherwise, when online, the OTP title is shown and an SMS code is requested;
     * offline, a long toast asks the user to connect.
     */
    public final void submitMobileNumber() {
        String number = this.mobileNumberEditText.getText().toString();
        if (!number.startsWith("+")) {
            if (number.startsWith("0")) {
                number = "+91" + number.substring(1);
            } else {
                number = "+91" + number;
            }
        }

        if (!this.isAdded()) {
            return;
        }

        Preferences.put(this.getActivity(), "USER_PHONE_NUMBER", number);
        if (!this.isAdded()) {
            return;
        }

        ((InitialSetupActivityDynamic) this.getActivity()).selectedNumber = number;
        // The number is saved before verification, so USER_PHONE_NUMBER can hold a number that has
        // not been confirmed yet.
        boolean verified = this.isVerifiedNumber();
        if (verified) {
            return;
        }

        if (!this.isAdded()) {
            return;
        }

        if (CAUtility.isConnectedToInternet(this.getActivity())) {
            this.mobileOtpTitleText.setVisibility(View.VISIBLE);
            this.sendVerificationCode(number);
        } else {
            if (!this.isAdded()) {
                return;
            }

            Toast.makeText(this.getActivity(), "Please connect to the internet to complete the verification process", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void setVisibility(boolean visible) {
        if (visible && this.isAdded()) {
            CAAnalyticsUtility.sendScreenName(this.getActivity(), "SchoolFormFragment");
        }

    }
}
