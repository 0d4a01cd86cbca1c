package com.SyleNex.startup.screen;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;

public class StartupScreenNameLast extends CAFragmentActivity
        implements AdapterView.OnItemSelectedListener {
    public float scaleFactor = 0;
    public String initialUtmSource;
    public int currentIndex = 0;
    public RelativeLayout avatarLayout;
    public GridView avatarGrid;
    public AvatarGenderImageAdapter avatarGenderAdapter;
    public EditText nameEditText;
    public ImageGenderSelectedAdapter genderSelectedAdapter;
    public boolean isAvatarSelected;
    public Defaults defaults;
    public UrlFetchTask loadTask;
    public Button nextButton;
    public Bitmap avatarBitmap;
    public int defaultAvatarRes = R.drawable.avatar_myfl;
    public int[][] avatarOptions;
    public int[][] abTestAvatarOptions;
    public int[][] avatarPositions;
    public ImageAdapter imageAdapter;
    public Animation animation;
    public int[][] centerPositions;
    public boolean canProceed = true;
    public Button option4Button;
    public Button option5Button;
    public Button backButton2;
    public ArrayList<Integer> selectedReasons = new ArrayList<>();
    public Button option3Button;
    public Button continueButton;
    public FirebaseAnalytics firebaseAnalytics;
    public float touchStartX = 0;
    public String[] languageLabels = {"For a better job", "For competitive exams", "To travel abroad",
            "To teach my children", "For a better social life", "To enjoy English movies"};
    public HashMap<String, String> eventParams;
    public Button backButton;
    public TextView headerText;
    public TextView headerText2;
    public TextView contentText;
    public RelativeLayout contentLayout;
    public Button actionButton;
    public Button actionButton2;
    public Button confirmButton;
    public boolean hasSelectedOption;
    public ViewFlipper viewFlipper;
    public EditText phoneEditText;
    public RelativeLayout overlayLayout;
    public TextView errorText;
    public LinearLayout collegeOptionLayout;
    public LinearLayout ageLayout;
    public LinearLayout contentLayout2;
    public LinearLayout goalLayout;
    public LinearLayout optionsLayout;
    public LinearLayout continueLayout;
    public GoogleApiClient googleApiClient;
    public LinearLayout footerView;
    public EditText searchEditText;
    public ListView countryListView;
    public String countryCode = "";
    public CountryListAdapter countryAdapter;
    public String pendingGender = "";
    public LinearLayout footerLayout;
    public String userType;
    public String verificationId;
    public int selectedPosition = -1;
    public int selectedAvatarRes = R.drawable.avatar_m_school;
    public boolean isProcessing = false;

    public FirebaseAuth firebaseAuth;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    public String fullPhoneNumber;
    public List<HashMap<String, String>> countryCodes;
    public Timer resendTimer;
    public boolean isVerifying = false;
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public boolean isPhoneVerified = false;

    /**
     * Joins the chosen reasons into one string, each followed by ";", for analytics, the user
     * property and the server. Example: selectedReasons [0, 2] gives "For a better job;To travel
     * abroad;". Every index must lie in 0..5 or the label lookup throws.
     */
    public final void saveLearningReasons() {
        String myLearningReason = "";
        for (int i = 0; i < selectedReasons.size(); i++) {
            myLearningReason += languageLabels[selectedReasons.get(i)] + ";";
        }
        // With no reason picked, the first label is recorded so an empty response is never sent.
        if (TextUtils.isEmpty(myLearningReason)) {
            myLearningReason += languageLabels[0] + ";";
        }
        /*
         *  Tracking Analysis
         */
        initialUtmSource = Preferences.get(getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
        eventParams = new HashMap<>();
        eventParams.put("InitialSourceUTM", initialUtmSource);
        eventParams.put("UserResponse", myLearningReason);

        CAAnalyticsUtility.sendEvent("InitialScreens", "ReasontoLearnChosen", myLearningReason, initialUtmSource);
        CAUtility.event(getApplicationContext(), "ReasontoLearnChosen", eventParams);

        // A failure to set the user property is swallowed so the server call below still runs.
        try {
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setUserProperty("whyLearningEnglish", myLearningReason);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }

        // The anonymous Runnable can only capture a final copy of the joined string.
        final String response = myLearningReason;
        // The server call runs on its own thread, off the UI thread. Nothing waits for it and its
        // result is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<CAServerParameter> postParameters = new ArrayList<>();
                postParameters.add(new CAServerParameter("pref", "true"));
                postParameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                postParameters.add(new CAServerParameter("response", response));

                CAServerInterface.callPHPAction(getApplicationContext(), "insertUserResponse", postParameters);

            }
        }).start();
    }

    /**
     * Highlights the indicator of the page now displayed in the flipper.
     */
    public final void animatePageSwipe(String direction) {
        // The pivot is an absolute pixel offset of 5 * scaleFactor, not relative to the view.
        // Example: scaleFactor 2 puts it at (10, 10).
        ScaleAnimation spotAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                5 * scaleFactor, 5 * scaleFactor);
        ScaleAnimation shrinkAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                5 * scaleFactor, 5 * scaleFactor);

        spotAnimation.setDuration(400);
        spotAnimation.setStartOffset(0);
        // Fill-after keeps the 1.2x size once the animation ends, until clearSlideAnimations
        // removes it.
        spotAnimation.setFillAfter(true);

        shrinkAnimation.setDuration(400);
        shrinkAnimation.setStartOffset(0);
        shrinkAnimation.setFillAfter(true);

        // Old scale animations are dropped and every indicator is dimmed first, so only the
        // current page's indicator ends at full alpha.
        clearSlideAnimations();

        backButton.setAlpha(0.54f);
        continueButton.setAlpha(0.54f);
        option3Button.setAlpha(0.54f);
        option4Button.setAlpha(0.54f);
        option5Button.setAlpha(0.54f);
        backButton2.setAlpha(0.54f);

        // Flipper children 0..5 map in order to backButton, continueButton, option3Button,
        // option4Button, option5Button and backButton2. "right" shrinks the previous indicator and
        // grows the current one. Any other direction grows the current one and shrinks the next.
        if (viewFlipper.getDisplayedChild() == 0) {
            if (direction.equalsIgnoreCase("right")) {
                backButton.startAnimation(shrinkAnimation);
                continueButton.startAnimation(spotAnimation);
                continueButton.setAlpha(1.0f);
            } else {
                continueButton.startAnimation(shrinkAnimation);
                backButton.startAnimation(spotAnimation);
                backButton.setAlpha(1.0f);
            }
        } else if (viewFlipper.getDisplayedChild() == 1) {
            continueButton.setAlpha(1.0f);
            if (direction.equalsIgnoreCase("right")) {
                backButton.startAnimation(shrinkAnimation);
                continueButton.startAnimation(spotAnimation);
            } else {
                continueButton.startAnimation(spotAnimation);
                option3Button.startAnimation(shrinkAnimation);
            }
        } else if (viewFlipper.getDisplayedChild() == 2) {
            option3Button.setAlpha(1.0f);
            if (direction.equalsIgnoreCase("right")) {
                continueButton.startAnimation(shrinkAnimation);
                option3Button.startAnimation(spotAnimation);
            } else {
                option3Button.startAnimation(spotAnimation);
                option4Button.startAnimation(shrinkAnimation);
            }
        } else if (viewFlipper.getDisplayedChild() == 3) {
            option4Button.setAlpha(1.0f);
            if (direction.equalsIgnoreCase("right")) {
                option3Button.startAnimation(shrinkAnimation);
                option4Button.startAnimation(spotAnimation);
            } else {
                option4Button.startAnimation(spotAnimation);
                option5Button.startAnimation(shrinkAnimation);
            }
        } else if (viewFlipper.getDisplayedChild() == 4) {
            option5Button.setAlpha(1.0f);
            if (direction.equalsIgnoreCase("right")) {
                option4Button.startAnimation(shrinkAnimation);
                option5Button.startAnimation(spotAnimation);
            } else {
                option5Button.startAnimation(spotAnimation);
                backButton2.startAnimation(shrinkAnimation);
            }
        } else if (viewFlipper.getDisplayedChild() == 5) {
            backButton2.setAlpha(1.0f);
            if (direction.equalsIgnoreCase("right")) {
                option5Button.startAnimation(shrinkAnimation);
                backButton2.startAnimation(spotAnimation);
            }
        }
    }

    public final void clearSlideAnimations() {
        backButton.setAnimation(null);
        continueButton.setAnimation(null);
        option3Button.setAnimation(null);
        option4Button.setAnimation(null);
        option5Button.setAnimation(null);
        backButton2.setAnimation(null);
    }

    public final void adjustTabletButton() {
        if (CAUtility.isTablet(this)) {
            // Sizes scale with scaleFactor. Example: scaleFactor 2 gives 160 and 800.
            CAUtility.setViewHeightWidth(this, confirmButton, 80 * scaleFactor, 400 * scaleFactor, 1.0f);
        }
    }

    public final void setupCountryList() {
        countryAdapter = new CountryListAdapter(null);
        // The footer is added before setAdapter and removed right after, so the list wraps the
        // adapter for footers and the footer can be added again later.
        countryListView.addFooterView(footerView);
        countryListView.setAdapter(countryAdapter);
        countryListView.removeFooterView(footerView);
        countryListView.setOnItemClickListener(countryAdapter);
    }

    /*
     *  Phone OTP Code starts here
     */
    public final void signInWithCredential(PhoneAuthCredential credential) {
        // Tying the listener to this activity keeps results from arriving after the activity
        // stops.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("PhoneFetcher", "signInWithCredential:success ");
                            hidePhoneKeyboard();
                            overlayLayout.setVisibility(View.GONE);

                            // This flag is set before the continue click below, so that handler
                            // already sees the number as verified.
                            isPhoneVerified = true;

                            if (firebaseAnalytics != null) {
                                Bundle phoneBundle = new Bundle();
                                // The phone number itself is left out of the analytics event.
                                phoneBundle.putString("phoneNumber", "");
                                firebaseAnalytics.logEvent("PhoneNumberVerificationFinished", phoneBundle);
                            }
                            trackEvent("otpVerificationSuccessful");
                            trackEvent("phoneScreenCleared");

                            Log.d("SENDPH", "Phone number screen cleared - signInWithCredential");

                            Log.d("SENDPH", "Called 3 ");
                            sendPhoneNumber("+" + countryCode, 1);


                            // callOnClick only exists from API 15, so older versions fall back to
                            // performClick.
                            if(Build.VERSION.SDK_INT >= 15)
                                continueLayout.callOnClick();
                            else
                                continueLayout.performClick();

                        } else {
                            Log.w("PhoneFetcher", "signInWithCredential:failure", task.getException());
                            boolean isInvalid = (task.getException() instanceof FirebaseAuthInvalidCredentialsException);
                        }
                    }
                });
    }

    public final void verifyPhoneNumberWithCode(String verificationId, String code) {

        // TextUtils.isEmpty also catches null. If either value is missing, no credential is built
        // and no sign-in is tried.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(verificationId)) {
            return;
        }

        Log.d("PhoneFirebase", "Inside verifyPhoneNumberWithCode " + " " + verificationId + " ; " + code);

        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    public final void updateUnsyncedUrls(String url, String idKey, ArrayList<CAServerParameter> paramsValues) {
        try {
            // A JSONException here is swallowed and only printed in debug mode, so the caller
            // never learns the URL was not queued.
            SyncService.updateUnsyncedUrls(this, url, idKey, paramsValues, false);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Keeps the order of countryCodes, which must not be null. Example entry: {"country": "India",
     * "code": "91"} gives "India (+91 )", with a space before ")".
     */
    public final List<String> getCountryList() {
        List<String> countryList = new ArrayList<>();
        for (int i = 0; i < countryCodes.size(); i++) {
            HashMap<String, String> country = countryCodes.get(i);
            countryList.add(country.get("country") + " (+" + country.get("code") + " )");
        }
        Log.d("CountryCode", "countryList is " + countryList);
        return countryList;
    }

    public final void hideSearchKeyboard() {
        try {
            // Focus is cleared before the keyboard is hidden. Any failure is ignored because it
            // only means no keyboard was showing.
            searchEditText.clearFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        } catch (Throwable e) {
            // Keyboard may already be gone; nothing to do
        }
    }

    public final void hidePhoneKeyboard() {
        Log.d("PhoneFetcher", "hideSoftKeyboard");
        try {
            phoneEditText.clearFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
        } catch (Throwable e) {
            // Unlike the search field, this prints the trace even when debug mode is off.
            CAUtility.printStackTrace(e);
        }
    }

    public final Animation createSlideFromLeftAnimation() {
        // Starts one full parent width to the left and ends in place. The 400 ms matches the
        // indicator animation.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        slide.setDuration(400);
        slide.setInterpolator(new AccelerateInterpolator());
        return slide;
    }

    public final Animation createSlideFromRightAnimation() {
        // Starts one full parent width to the right and ends in place.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        slide.setDuration(400);
        slide.setInterpolator(new AccelerateInterpolator());
        return slide;
    }

    public final void startTileAnimation(final View view) {
        // A new animation is loaded each cycle and replaces the field, so the field only ever
        // holds the latest cycle.
        animation = AnimationUtils.loadAnimation(this, R.anim.homework_tile_anim);
        animation.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation anim) {
                // Keep repeating the tile animation while canProceed is set
                if (canProceed) {
                    startTileAnimation(view);
                } else {
                    view.clearAnimation();
                }
            }
        });

        // Posting runs the start on the view's UI thread after pending layout. The view is made
        // visible only then.
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    view.setVisibility(View.VISIBLE);
                    view.startAnimation(animation);
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Resetting and dropping the animation does not change canProceed, so the repeat loop stops
     * only once canProceed is false.
     */
    public final void clearViewAnimation(View view) {
        view.clearAnimation();
        if (animation == null) {
            return;
        }
        animation.reset();
        animation = null;
    }

}
