/*
 * Runs a first-run onboarding flow on a ViewFlipper: avatar choice, occupation avatars, reasons to
 * learn, name entry, and a closing screen that leads to a placement quiz, a paid test, the
 * partnerships screen or home. Forward moves come from the footer arrow listener set in onCreate
 * and from onSwipeLeft. Back moves come from onSwipeRight and onBackPressed. Both paths read the
 * Preferences keys IS_USER_TAGGED_AVATAR_NEW, UTM_B2B_DETAILS and IS_USER_TAGGED_PHONE_TEMP to
 * decide how many children to step over. Grid and option picks mark one [drawable, flag] row and
 * then click the footer themselves. Firebase events named StartupScreen… are logged only while
 * their flag in the SPECIAL_FIREBASE_ANALYTICS JSON is absent or false.
 */
package com.SyleNex.startup.screen;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import android.util.Log;
import android.util.Patterns;
import android.widget.FrameLayout;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import androidx.annotation.NonNull;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import android.content.Intent;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.quiz.CAQuizConfirmStart;
import com.SyleNex.lessons.quiz.CAQuizUtility;
import com.SyleNex.settings.b2b.B2BPartnerships;
import com.google.android.gms.auth.api.credentials.Credential;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.settings.test.PaidTestStartActivity;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import java.util.Locale;
import java.util.Random;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.util.TypedValue;
import com.SyleNex.login.LoginSignupUtility;
import unnamed.ReasonAdapter;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.HintRequest;
import java.io.IOException;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import androidx.cardview.widget.CardView;

/**
 * All state lives in public fields and can be changed from outside this class. The class also
 * implements AdapterView.OnItemSelectedListener.
 *
 * Onboarding activity built around a ViewFlipper of five slides (children 0 to 4, with 4 the
 * last). It assigns the avatar A/B test group once per install, fills the avatar set for the
 * current course, wires the next, skip, confirm and OTP controls, and logs each funnel step once.
 *
 * Startup activity whose swipe listener walks a slide flipper of five children, 0 to 4. It logs
 * one-shot analytics for each screen reached, and child 4 is the last screen.
 *
 * Activity holding the avatar and gender choices, the chosen country code, and the calls that send
 * the name, phone number and user tag to the server.
 */
public class StartupScreenNameLast extends CAFragmentActivity implements AdapterView.OnItemSelectedListener{

    /**
     * Adapter for the two gender avatars. onCreate puts it on avatarGrid only for avatar tag
     * groups 1 and 3, and selectAvatar refreshes it after each pick so the radio icons follow the
     * new flags.
     */
    public AvatarGenderImageAdapter avatarGenderAdapter;
    /**
     * Row source switches between avatarValues and centerPositions by selectedPosition.
     * selectAvatarForGender calls notifyDataSetChanged on it after changing those flags.
     */
    public ImageGenderSelectedAdapter genderSelectedAdapter;
    /**
     * Holds either the scaled cloud bitmap made in onCreate on screens denser than 1.5 or the
     * picture UrlFetchTask downloads. onDestroy recycles whichever is held at that moment, so a
     * bitmap stored here must not be drawn anywhere after the activity is destroyed.
     */
    public Bitmap avatarBitmap;
    public RelativeLayout contentLayout;
    public ReasonAdapter reasonAdapter;
    /**
     * This is the list_learning_reasons ListView. setupCountryList gives it a
     * LearningReasonAdapter, and footerView is added to it and removed from it there and in the
     * adapter's click handler.
     */
    public ListView countryListView;
    /**
     * Found by the same id as phoneEditText (verifyOTPEditText), so both fields refer to one view.
     * Its editor action submits the typed OTP.
     */
    public EditText nameInput;
    public LinearLayout footerLayout;
    /**
     * Allocated in onCreate as nine rows of [drawable id, selected flag] for the picture-avatar
     * grid. selectAvatar keeps at most one flag at 1, and onSwipeLeft moves on from child 0 only
     * when some flag is 1.
     */
    public int[][] avatarOptions;
    /**
     * Same view as contentLayout1 (otpDialogBox). While it is visible, the back key only hides it.
     * A successful Firebase sign-in also hides it.
     */
    public RelativeLayout overlayLayout;
    /**
     * Set true after a successful Firebase sign-in or when the hint picker returns a number, and
     * logged by the footer listener on each click.
     */
    public boolean isPhoneVerified;
    public Button confirmButton;
    public TextView contentText;
    /**
     * Per-course settings: courseId picks the nine picture avatars, and a non-zero organizationId
     * together with a compulsory test picks the B2B closing view with shortName in its heading.
     */
    public Defaults defaults;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Set to "Returning User" or "NewUser" when the last slide is reached. The test-out handlers
     * compare it case-insensitively to build their ScreenType value.
     */
    public String userType;
    /**
     * Re-read from INITIAL_UTM_SOURCE before most events, with "NO_UTM" as the fallback, and sent
     * as InitialSourceUTM.
     */
    public String initialUtmSource;
    /**
     * Shared parameter map for CAUtility.event. Most sites replace it with a new map first.
     * trackTestOutSkip, openHomeAfterSkip and the footer's returning-user path put into the
     * existing map instead, so keys left by the previous event travel along with theirs.
     */
    public HashMap<String,String> eventParams;
    /**
     * Digits of the chosen dialling code, set in onItemSelected. signInWithCredential sends "+"
     * plus this value, so with the empty default only "+" is sent.
     */
    public String countryCode = "";
    /**
     * Bound to the editName view, this is the name field. The footer cleans its text and saves it
     * as the first name, and onCreate copies a stored first name back into it.
     */
    public EditText emailEditText;
    public FirebaseAuth firebaseAuth;
    /**
     * Token handed over by onCodeSent together with the verification id.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * The slide container. Every navigation path reads getDisplayedChild to choose its branch, so
     * the order of children in the layout is what the branch numbers refer to.
     */
    public ViewFlipper viewFlipper;
    /**
     * Built in onCreate. onCodeSent stores the verification id and token, automatic completion
     * signs in directly, and a failure only logs a Firebase event chosen by exception type.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    public TextView headerText;
    public RelativeLayout avatarLayout;
    /**
     * Inflated listitem_others_edittext row. nameEditText and searchEditText both point at its
     * single othersEditText field. setupCountryList adds it and then removes it again.
     */
    public LinearLayout footerView;
    /**
     * Read by both OTP submit paths. It stays null until onCodeSent runs, and
     * verifyPhoneNumberWithCode returns at once while it is empty.
     */
    public String fullPhoneNumber;
    /**
     * The circle1 indicator dot. animatePageSwipe brightens it for child 0 when called with a
     * direction other than "right".
     */
    public Button backButton;
    /**
     * The skipIntro control. Its click clears STARTUP_SCREEN_SHOW_ACTIVITY and either jumps to
     * child 3 or opens the home screen, and the last slide hides it.
     */
    public TextView headerText2;
    /**
     * The circle6 dot, brightened by animatePageSwipe only when child 5 is displayed.
     */
    public Button backButton2;
    public TextView errorText;
    /**
     * The circle2 dot, brightened for child 1, and also for child 0 when animatePageSwipe gets
     * "right".
     */
    public Button continueButton;
    /**
     * Maps with "country" and "code" keys from CAUtility.getCountryCodeVal. getCountryList keeps
     * their order, so a position in that list is a valid index here for onItemSelected.
     */
    public List<HashMap<String, String>> countryCodes;
    /**
     * Same view as actionButton (buttonTestoutBeginner). buttonClickListener compares the clicked
     * view against it, so that button opens the next screen through openHomeAfterSkip.
     */
    public Button skipButton;
    /**
     * The circle3 dot for child 2. onCreate hides it for B2B users, whose back path steps from
     * child 3 over child 2.
     */
    public Button option3Button;
    /**
     * The circle4 dot for child 3.
     */
    public Button option4Button;
    /**
     * The circle5 dot for child 4, the last slide.
     */
    public Button option5Button;
    public GoogleApiClient googleApiClient;
    /**
     * Four rows of [drawable, flag] holding the school, college, working and retired avatars set
     * in onCreate. They are used whenever selectedPosition is 0.
     */
    public int[][] avatarValues;
    public GridView avatarGrid;
    /**
     * Two rows of [drawable, flag]: row 0 holds avatar_g_male and row 1 holds avatar_g_female.
     * selectAvatar sets the flag and copies the row index into selectedPosition.
     */
    public int[][] abTestAvatarOptions;
    public LinearLayout collegeOptionLayout;
    /**
     * Five rows of [drawable, flag] with the school, college, working, housewife and retired
     * avatars. They are used whenever selectedPosition is not 0.
     */
    public int [][] centerPositions;
    /**
     * Same view as searchEditText, the edit field inside footerView.
     */
    public EditText nameEditText;
    public LinearLayout languageLayout;
    /**
     * Created fresh in onCreate, and cancelled when the last slide is shown and again in
     * onDestroy.
     */
    public Timer resendTimer;
    public LinearLayout goalLayout;
    /**
     * Same view as skipButton. buttonClickListener is set on it in onCreate.
     */
    public Button actionButton;
    /**
     * Same view as phoneLayout (the nextButton id). Its click clicks continueLayout, so tapping it
     * runs the footer's next step.
     */
    public LinearLayout contentLayout2;
    /**
     * The buttonTestoutAdvanced view. Its click runs trackTestOutSkip, which opens the quiz
     * confirm screen.
     */
    public Button actionButton2;
    public LinearLayout avatarPickerLayout;
    /**
     * Set true once onCodeSent delivers a non-empty id, and also in onVerificationFailed. It is
     * set false by automatic verification and by resetPhoneState. The footer logs it on each
     * click.
     */
    public boolean isOtpSent;
    public LinearLayout languageOptionLayout;
    /**
     * Current tile animation. startTileAnimation replaces it on every cycle, and
     * clearViewAnimation resets it and sets it to null.
     */
    public Animation animation;
    /**
     * Last profile-image download started by loadProfileImage. It is cancelled before a new one
     * starts so that only one result is applied.
     */
    public UrlFetchTask loadTask;
    public ImageAdapter imageAdapter;
    /**
     * Set in onCreate to the screen height in dp. For example, 1920 px at density 3 gives 640.
     */
    public float touchStartX = 0;
    /**
     * Display density from onCreate, used to turn dp into px: the 65 dp bottom margins, the 5 dp
     * dot pivot, the tablet button size and the cloud bitmap width. It stays 0 until onCreate sets
     * it.
     */
    public float scaleFactor = 0f;
    /**
     * Holds the same number last written to IS_USER_TAGGED_PHONE_NUMBER_NEW (0 to 3) by the phone
     * branches. The skip control sets it to 1.
     */
    public int currentIndex = 0;
    /**
     * Picture or gender avatar chosen in selectAvatar. At nextIndex 1 the footer stores its entry
     * name, so a user who never picks one is saved as "avatar_myfl".
     */
    public int defaultAvatarRes = com.helloenglish.ielts.R.drawable.avatar_myfl;
    /**
     * startTileAnimation restarts itself at the end of each cycle while this is true.
     */
    public boolean canProceed = true;

    /**
     * Parallel to languageIconIds and languageLabels: position n is the same reason in all three
     * arrays. These string ids are what the list shows, while languageLabels supplies the fixed
     * English text sent to analytics and the server.
     */
    public int[] languageTextIds = {
            com.helloenglish.ielts.R.string.better_job_langauge,
            com.helloenglish.ielts.R.string.for_exam_langauge,
            com.helloenglish.ielts.R.string.for_travel_abroad,
            com.helloenglish.ielts.R.string.for_kids_langauge,
            com.helloenglish.ielts.R.string.for_social_lifestyle,
            com.helloenglish.ielts.R.string.for_enjoy_english_media
    };
    /**
     * Icons for the reason rows, read with the same position as languageTextIds in getView.
     */
    public int[] languageIconIds = {
            com.helloenglish.ielts.R.drawable.ic_business_center_black_24dp,
            com.helloenglish.ielts.R.drawable.ic_description_black_24dp,
            com.helloenglish.ielts.R.drawable.ic_directions_boat_black_24dp,
            com.helloenglish.ielts.R.drawable.ic_class_black_24dp,
            com.helloenglish.ielts.R.drawable.ic_local_mall_black_24dp,
            com.helloenglish.ielts.R.drawable.ic_movie_black_24dp
    };
    /**
     * saveLearningReasons picks from these using the selectedReasons positions. Index 0 is also
     * the value sent when nothing is picked.
     */
    public String [] languageLabels ={
            "For a better job",
            "For competitive exams",
            "To travel abroad",
            "To teach my children",
            "For a better social life",
            "To enjoy English movies"
    };

    /**
     * Positions into the three reason arrays, in the order they were tapped. onItemClick toggles
     * each position, so a position appears at most once. A size above 0 is what shows the phone
     * strip and sets avatarLayout's 65 dp bottom margin.
     */
    public ArrayList<Integer> selectedReasons = new ArrayList<>();

    /**
     * Set in onCreate from shouldInitialTestoutShown. It decides which closing view onCreate shows
     * and whether onSwipeLeft clears STARTUP_SCREEN_SHOW_ACTIVITY on the last slide.
     */
    public boolean isVerifying = false;
    public String countryCodeText="",pendingGenderText="";
    public boolean isPhoneVerifiedFlag=false,isOtpSentFlag=false;

    public int selectedPositionIndex=-1;
    /**
     * Occupation avatar chosen in selectAvatarForGender. For groups 1 and 3 the footer stores its
     * entry name at nextIndex 2, which is "avatar_m_school" when nothing was picked.
     */
    public int defaultAvatarResId= com.helloenglish.ielts.R.drawable.avatar_m_school;

    /**
     * Set in onCreate on actionButton and actionButton2. Because actionButton and skipButton are
     * one view, these two checks cover both buttons: actionButton2 opens the quiz and the other
     * button leaves through openHomeAfterSkip.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == actionButton2) {
                trackTestOutSkip();
            }else if (v == skipButton) {
                openHomeAfterSkip();
            }
        }
    };


    /**
     * Same view as headerText (startup_screen_6_b2b_heading). The last-slide code formats the B2B
     * heading into it using Defaults.shortName.
     */
    public TextView titleView;

    public String contactNumber;

    /**
     * Handles flipper swipes and is also called directly: onBackPressed calls onSwipeRight, and
     * showPhoneScreen and the skip control call onSwipeLeft through swipeHandler. Swipes up and
     * down do nothing.
     */
    public OnSwipeTouchListener swipeListener = new OnSwipeTouchListener(){
        @Override
        public void onSwipeTop() {
        }
        @Override
        public void onSwipeRight() {
            // While isProcessing is true, the animations are cleared and the slide changes at once.
            // Otherwise the old slide scales out as the new one slides in.
            if(isProcessing){
                viewFlipper.setInAnimation(null);
                viewFlipper.setOutAnimation(null);
            }else{
                viewFlipper.setInAnimation(createSlideFromLeftAnimation());
                viewFlipper.setOutAnimation(createSlideAnimation());
            }
            // Child 0 has nothing before it, so a back swipe there changes nothing, the dots
            // included.
            if (viewFlipper.getDisplayedChild() != 0) {
                // Leaving child 3 with at least one reason picked restores the same 65 dp bottom
                // margin that onItemClick sets on selection, before the once-only analytics run.
                if (viewFlipper.getDisplayedChild() == 3 && selectedReasons.size() > 0) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    // The bottom margin scales with scaleFactor. For example, a factor of 1.5
                    // gives 97 px, because the int cast drops the .5 of 97.5.
                    params.bottomMargin = (int) (scaleFactor * 65);
                    avatarLayout.setLayoutParams(params);
                    try {
                        if (firebaseAnalytics != null) {
                            JSONObject firebaseEventdetails = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                            // Logs only while the flag is missing or false, then stores true and
                            // writes the whole JSON back. A non-boolean value makes getBoolean
                            // throw; the catch below swallows it and nothing is logged.
                            if (!firebaseEventdetails.has("StartupScreen3Loaded") || (firebaseEventdetails.has("StartupScreen3Loaded") && !firebaseEventdetails.getBoolean("StartupScreen3Loaded"))) {
                                firebaseAnalytics.logEvent("StartupScreen3Loaded", null);
                                firebaseEventdetails.put("StartupScreen3Loaded", true);
                                Preferences.put(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", firebaseEventdetails.toString());

                                // The InitialScreens and CAUtility events ride on the same
                                // once-only guard, so they are sent only together with the first
                                // Firebase log.
                                initialUtmSource = Preferences.get(getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
                                eventParams = new HashMap<>();
                                eventParams.put("InitialSourceUTM", initialUtmSource);
                                CAAnalyticsUtility.sendEvent("InitialScreens", "NameScreen_shown", "NameScreen_shown",initialUtmSource);
                                CAUtility.event(StartupScreenNameLast.this.getApplicationContext(), "NameScreen_shown", eventParams);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Funnel entries are added on every pass while FRESH_INSTALLS_NEW_LANG_NEW is
                    // true, with no once-only guard. Each is stamped "Yes," plus the current
                    // millis, for example "Yes,12345", and then the analytics service is started.
                    if (Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
                        String userId = UserEarning.getUserId(getApplicationContext());
                        try {
                            String currTime = "Yes," + System.currentTimeMillis();
                            CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), userId, "StartupScreen3Loaded", currTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
                    }
                } else if (viewFlipper.getDisplayedChild() == 2) {
                    try {
                        if (firebaseAnalytics != null) {
                            JSONObject firebaseEventdetails = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                            if (!firebaseEventdetails.has("StartupScreen2Loaded") || (firebaseEventdetails.has("StartupScreen2Loaded") && !firebaseEventdetails.getBoolean("StartupScreen2Loaded"))) {
                                firebaseAnalytics.logEvent("StartupScreen2Loaded", null);
                                firebaseEventdetails.put("StartupScreen2Loaded", true);
                                Preferences.put(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", firebaseEventdetails.toString());

                                initialUtmSource = Preferences.get(getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
                                eventParams = new HashMap<>();
                                eventParams.put("InitialSourceUTM", initialUtmSource);
                                CAAnalyticsUtility.sendEvent("InitialScreens", "ReasontoLearnScreenShown", "ReasontoLearnScreenShown",initialUtmSource);
                                CAUtility.event(StartupScreenNameLast.this.getApplicationContext(), "ReasontoLearnScreenShown", eventParams);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)){
                        String userId = UserEarning.getUserId(getApplicationContext());
                        try {
                            String currTime = "Yes," + System.currentTimeMillis();
                            CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), userId, "StartupScreen2Loaded", currTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
                    }
                }

                // B2B users take an extra back step from child 3. Together with the showPrevious
                // below, that lands on child 1 before the group check.
                try {
                    JSONObject dataDetails = new JSONObject(Preferences.get(getApplicationContext(), "UTM_B2B_DETAILS", "{}"));
                    if (dataDetails.has("utm_b2b_user") && dataDetails.getBoolean("utm_b2b_user")) {
                        if (viewFlipper.getDisplayedChild() == 3) {
                            viewFlipper.showPrevious();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // After the back step, groups 0 and 2 do not stop on child 1 and go on to child 0.
                // For example, from child 2 in group 0 the result is child 0.
                viewFlipper.showPrevious();
                Log.d("PhoneFetcher", "if prev val  " + viewFlipper.getDisplayedChild());
                if (viewFlipper.getDisplayedChild() == 1) {
                    if (Preferences.get(getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 0
                            || Preferences.get(getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 2) {
                        viewFlipper.showPrevious();
                    }
                }
                Log.d("NewABTest", "called 1");
                // The phone strip is shown after every back step, whatever reasons are picked.
                phoneLayout.setVisibility(View.VISIBLE);
                // animatePageSwipe is called only when a back navigation was made, because child 0 never
                // reaches this point.
                animatePageSwipe("left");
            }
        }
        @Override
        public void onSwipeLeft() {
            // Same isProcessing check as onSwipeRight, but with the forward pair: the new slide
            // comes in from the right and the old one leaves to the left.
            if(isProcessing){
                viewFlipper.setInAnimation(null);
                viewFlipper.setOutAnimation(null);
            }else {
                viewFlipper.setInAnimation(createSlideFromRightAnimation());
                viewFlipper.setOutAnimation(createSlideOutAnimation());
            }
            // setEnabled(false) sets isProcessing to true, so later flips run without animation
            // until some path calls setEnabled(true).
            setEnabled(StartupScreenNameLast.this, false);
            // The tile animation is stopped and the strip hidden before the branch runs. The
            // branches below show the strip again only where their conditions hold.
            clearViewAnimation(phoneLayout);
            Log.d("NewABTest", "called 2");
            phoneLayout.setVisibility(View.GONE);
            Log.d("PhoneFetcher", "onSwipeLeft : "+viewFlipper.getDisplayedChild());
            // A swipe on child 4 skips the move and the dot update and only reruns the last-slide
            // setup at the end.
            if ((viewFlipper.getDisplayedChild() != 4)) {
                if (viewFlipper.getDisplayedChild() == 0) {
                    // Moves only if some picture avatar is flagged. The first flagged row wins and
                    // the break stops the scan. Within this class only selectAvatar's picture
                    // branch sets those flags, so for gender groups 1 and 3 a swipe from child 0
                    // does not move.
                    for (int i = 0; i < avatarOptions.length; i++) {
                        if (avatarOptions[i][1] == 1) {

                            // Groups 0 and 2 take two steps here, from 0 to 2, which leaves out
                            // child 1 exactly as the back path does.
                            if (Preferences.get(getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 0
                                    || Preferences.get(getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 2) {
                                viewFlipper.showNext();
                            }

                            viewFlipper.showNext();

                            try {
                                if (firebaseAnalytics != null) {
                                    JSONObject firebaseEventdetails = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                                    if (!firebaseEventdetails.has("StartupScreen2Loaded") || (firebaseEventdetails.has("StartupScreen2Loaded") && !firebaseEventdetails.getBoolean("StartupScreen2Loaded"))) {
                                        firebaseAnalytics.logEvent("StartupScreen2Loaded", null);
                                        firebaseEventdetails.put("StartupScreen2Loaded", true);
                                        Preferences.put(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", firebaseEventdetails.toString());

                                        initialUtmSource = Preferences.get(getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
                                        eventParams = new HashMap<>();
                                        eventParams.put("InitialSourceUTM", initialUtmSource);
                                        CAAnalyticsUtility.sendEvent("InitialScreens", "ReasontoLearnScreenShown", "ReasontoLearnScreenShown",initialUtmSource);
                                        CAUtility.event(StartupScreenNameLast.this.getApplicationContext(), "ReasontoLearnScreenShown", eventParams);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
                                String userId = UserEarning.getUserId(getApplicationContext());
                                try {
                                    String currTime = "Yes," + System.currentTimeMillis();
                                    CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), userId, "StartupScreen2Loaded", currTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
                            }

                            // The bottom margin follows the reason selection: 65 dp in px when
                            // some reason is picked, otherwise 0.
                            if (selectedReasons.size() > 0) {
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                params.bottomMargin = (int) (scaleFactor * 65);

                                avatarLayout.setLayoutParams(params);
                            } else {
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                params.bottomMargin = 0;
                                avatarLayout.setLayoutParams(params);
                            }

                            // B2B users take one more step, so a non-B2B group 0 user lands on
                            // child 2 while a B2B group 0 user lands on child 3.
                            String data = Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "UTM_B2B_DETAILS", "{}");
                            try {
                                JSONObject dataDetails = new JSONObject(data);
                                if (dataDetails.has("utm_b2b_user") && dataDetails.getBoolean("utm_b2b_user")) {
                                    viewFlipper.showNext();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The strip appears only if reasons were already picked, for example
                            // when coming back to this screen.
                            if(selectedReasons.size() > 0) {
                                Log.d("NewABTest", "called 3");
                                phoneLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                } else if (viewFlipper.getDisplayedChild() == 2) {
                    // The name is read before any move, and the phone-tag preference then picks
                    // the route. onCreate stores 11, which means one plain step. Values 0 and 1
                    // lead to the tagging routes below.
                    String name = emailEditText.getText().toString();
                    if(Preferences.get(getApplicationContext(),
                            "IS_USER_TAGGED_PHONE_TEMP", 0) == 11){
                        viewFlipper.showNext();
                    } else if ((Preferences.get(getApplicationContext(),
                            "IS_USER_TAGGED_PHONE_TEMP", 0) == 0)) {
                        Log.d("PhoneFetcher", "IF swiped left ");
                        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                            Log.d("PhoneFetcher", "Swipe - setTagged 0");
                            // Value 0 is stored when online and 2 when offline. The same number
                            // goes to currentIndex, so the two always agree.
                            Preferences.put(getApplicationContext(),
                                    "IS_USER_TAGGED_PHONE_NUMBER_NEW", 0);
                            // sendUserTaggedInformation posts the value under
                            // IS_USER_TAGGED_AVATAR_NEW, not the phone value just written. The
                            // event name is what tells the server which step this is.
                            sendUserTaggedInformation("taggingUser");
                            currentIndex = 0;
                        } else {
                            Log.d("PhoneFetcher", "Swipe - setTagged 1");
                            Preferences.put(getApplicationContext(),
                                    "IS_USER_TAGGED_PHONE_NUMBER_NEW", 2);
                            sendUserTaggedInformation("taggingUser");
                            currentIndex = 2;
                        }
                        // Reported after the tagging call. Both run on their own threads, so the
                        // server may receive them in either order.
                        sendUserTaggedInformation("phoneScreenCleared");
                        Log.d("PhoneFetcher", "Phone number screen cleared - swipeS");
                        // Value 0 takes two steps, leaving out the child after 2, so from child 2
                        // the swipe lands on child 4.
                        viewFlipper.showNext();
                        viewFlipper.showNext();
                    } else if (Preferences.get(getApplicationContext(),
                            "IS_USER_TAGGED_PHONE_TEMP", 0) == 1) {
                        Log.d("PhoneFetcher", "Elsex swiped left ");
                        // Value 1 takes one step, then resets isOtpSent, logs
                        // PhoneNumberVerificationStarted and shows the strip.
                        viewFlipper.showNext();
                        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                            Log.d("PhoneFetcher", "Swipe - setTagged 1");
                            // Value 1 is stored when online and 3 when offline, kept in step with
                            // currentIndex as in the 0 branch.
                            Preferences.put(getApplicationContext(),
                                    "IS_USER_TAGGED_PHONE_NUMBER_NEW", 1);
                            sendUserTaggedInformation("taggingUser");
                            currentIndex = 1;
                        } else {
                            Log.d("PhoneFetcher", "Swipe - setTagged 3");
                            Preferences.put(getApplicationContext(),
                                    "IS_USER_TAGGED_PHONE_NUMBER_NEW", 3);
                            sendUserTaggedInformation("taggingUser");
                            currentIndex = 3;
                        }
                        sendUserTaggedInformation("phoneNumberScreenShown");
                        Log.d("PhoneFetcher", "swipeLeft - Phone Sreen Shown");
                        resetPhoneState(StartupScreenNameLast.this);
                        if (firebaseAnalytics != null)
                            firebaseAnalytics.logEvent("PhoneNumberVerificationStarted", null);

                        Log.d("NewABTest", "called 4");
                        phoneLayout.setVisibility(View.VISIBLE);
                    }

                    // With a typed name, only the two once-only events and the funnel entries are
                    // recorded. This branch does not call saveUserName.
                    if (name != null && !name.isEmpty()) {
                        try {
                            if (firebaseAnalytics != null) {
                                JSONObject firebaseEventdetails = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                                if (!firebaseEventdetails.has("StartupScreen3NextPressed") || (firebaseEventdetails.has("StartupScreen3NextPressed") && !firebaseEventdetails.getBoolean("StartupScreen3NextPressed"))) {
                                    firebaseAnalytics.logEvent("StartupScreen3NextPressed", null);
                                    firebaseEventdetails.put("StartupScreen3NextPressed", true);
                                }
                                if (!firebaseEventdetails.has("StartupScreen4Loaded") || (firebaseEventdetails.has("StartupScreen4Loaded") && !firebaseEventdetails.getBoolean("StartupScreen4Loaded"))) {
                                    firebaseAnalytics.logEvent("StartupScreen4Loaded", null);
                                    firebaseEventdetails.put("StartupScreen4Loaded", true);
                                }

                                Preferences.put(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", firebaseEventdetails.toString());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        if (Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
                            String userId = UserEarning.getUserId(getApplicationContext());
                            try {
                                String currTime = "Yes," + System.currentTimeMillis();
                                CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), userId, "StartupScreen3NextPressed", currTime);
                                currTime = "Yes," + System.currentTimeMillis();
                                CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), userId, "StartupScreen4Loaded", currTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
                        }
                    } else {
                        // The outer catch of Throwable wraps the e-mail fallback. Its empty body
                        // means a failure there leaves the stored first name as it was.
                        try {
                            try {
                                if (firebaseAnalytics != null) {
                                    JSONObject firebaseEventdetails = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                                    if (!firebaseEventdetails.has("StartupScreen3NextPressed") || (firebaseEventdetails.has("StartupScreen3NextPressed") && !firebaseEventdetails.getBoolean("StartupScreen3NextPressed"))) {
                                        firebaseAnalytics.logEvent("StartupScreen3NextPressed", null);
                                        firebaseEventdetails.put("StartupScreen3NextPressed", true);
                                    }
                                    if (!firebaseEventdetails.has("StartupScreen4Loaded") || (firebaseEventdetails.has("StartupScreen4Loaded") && !firebaseEventdetails.getBoolean("StartupScreen4Loaded"))) {
                                        firebaseAnalytics.logEvent("StartupScreen4Loaded", null);
                                        firebaseEventdetails.put("StartupScreen4Loaded", true);
                                    }

                                    Preferences.put(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", firebaseEventdetails.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
                                String userId = UserEarning.getUserId(getApplicationContext());
                                try {
                                    String currTime = "Yes," + System.currentTimeMillis();
                                    CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), userId, "StartupScreen3NextPressed", currTime);
                                    currTime = "Yes," + System.currentTimeMillis();
                                    CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), userId, "StartupScreen4Loaded", currTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
                            }

                            // Without a typed name, fall back to the local part of an e-mail user id
                            String email = UserEarning.getUserId(StartupScreenNameLast.this);
                            // When the user id is an e-mail address, its part before '@' goes to
                            // USER_FIRSTNAME through toCamelCase. saveUserName then writes the
                            // same part, uncased, to that key and sends it with the source "auto".
                            // A user id that is not an e-mail address stores nothing here.
                            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                String nameDefault = email.split("@")[0];
                                Preferences.put(getApplicationContext(), "USER_FIRSTNAME", CAUtility.toCamelCase(nameDefault));
                                saveUserName(nameDefault, "auto");
                            }
                        } catch (Throwable e) {

                        }
                    }
                } else if (viewFlipper.getDisplayedChild() != 3) {
                    if (viewFlipper.getDisplayedChild() == 1) {

                        if(selectedReasons.size() > 0) {
                            try {
                                if (firebaseAnalytics != null) {
                                    JSONObject firebaseEventdetails = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                                    if (!firebaseEventdetails.has("StartupScreen2NextPressed") || (firebaseEventdetails.has("StartupScreen2NextPressed") && !firebaseEventdetails.getBoolean("StartupScreen2NextPressed"))) {
                                        firebaseAnalytics.logEvent("StartupScreen2NextPressed", null);
                                        firebaseEventdetails.put("StartupScreen2NextPressed", true);
                                    }
                                    if (!firebaseEventdetails.has("StartupScreen3Loaded") || (firebaseEventdetails.has("StartupScreen3Loaded") && !firebaseEventdetails.getBoolean("StartupScreen3Loaded"))) {
                                        firebaseAnalytics.logEvent("StartupScreen3Loaded", null);
                                        firebaseEventdetails.put("StartupScreen3Loaded", true);

                                        initialUtmSource = Preferences.get(getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
                                        eventParams = new HashMap<>();
                                        eventParams.put("InitialSourceUTM", initialUtmSource);
                                        CAAnalyticsUtility.sendEvent("InitialScreens", "NameScreen_shown", "NameScreen_shown",initialUtmSource);
                                        CAUtility.event(StartupScreenNameLast.this.getApplicationContext(), "NameScreen_shown", eventParams);
                                    }
                                    Preferences.put(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", firebaseEventdetails.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if(Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)){
                                String userId = UserEarning.getUserId(getApplicationContext());
                                try {
                                    String currTime = "Yes," + System.currentTimeMillis();
                                    CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), userId, "StartupScreen2NextPressed", currTime);
                                    currTime = "Yes," + System.currentTimeMillis();
                                    CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), userId, "StartupScreen3Loaded", currTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
                            }

                            // After this step the strip is shown, isProcessing is cleared so the
                            // next flip animates, and the tile pulse starts.
                            viewFlipper.showNext();
                            Log.d("NewABTest", "called 5");
                            phoneLayout.setVisibility(View.VISIBLE);
                            setEnabled(StartupScreenNameLast.this, true);
                            startTileAnimation(phoneLayout);
                        }
                    } else {
                        viewFlipper.showNext();
                    }
                }
                // animatePageSwipe is called for every forward swipe not made on child 4, even when no
                // slide actually changed.
                animatePageSwipe("right");

            }

            // Runs after any forward swipe that ends on child 4, including swipes made while
            // already there, so the setup and the LastScreenShown event repeat.
            if (viewFlipper.getDisplayedChild() == 4) {
                Log.d("NewABTest", "called 6");
                phoneLayout.setVisibility(View.GONE);
                if (viewFlipper.getDisplayedChild() == 4) {
                    Preferences.put(getApplicationContext(), "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
                }
                // No resend countdown is used past this point, so the timer is cancelled here.
                if (resendTimer != null) resendTimer.cancel();
                headerText2.setVisibility(View.INVISIBLE);
                continueLayout.setVisibility(View.INVISIBLE);

                // A current day above 1 counts as a returning user. The greeting uses the stored
                // first name after trim; for example, " A " shows "Hi A, ". An empty name leaves
                // that line blank.
                if (new DailyTask(StartupScreenNameLast.this).getCurrentDay() > 1) {
                    // The B2B view is shown when an organization id is set and isTestCumpolsary
                    // returns anything but "no". The heading is the b2b string formatted with
                    // Defaults.shortName.
                    if (defaults.organizationId != 0 && (!CAUtility.isTestCumpolsary(StartupScreenNameLast.this).equals("no"))) {
                        findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                        findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);
                        String name = Defaults.getInstance(getApplicationContext()).shortName;
                        titleView.setText(String.format(getResources().getString(R.string.startup_screen_6_b2b_heading), name));
                        findViewById(R.id.b2b_assessment).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                        findViewById(R.id.non_initial_tesout).setVisibility(View.VISIBLE);
                        findViewById(R.id.b2b_assessment).setVisibility(View.GONE);
                    }
                    ((TextView) findViewById(R.id.screen_6_text_1)).setText("");
                    // USER_FIRSTNAME is read fresh here, so a name saved earlier in this flow
                    // shows on the last slide.
                    String name = Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "");
                    if (name == null || name.isEmpty()) {
                        ((TextView) findViewById(R.id.screen_6_text_2)).setText("");
                    } else {
                        ((TextView) findViewById(R.id.screen_6_text_2)).setText("Hi " + name.trim() + ", ");
                    }
                    ((TextView) findViewById(R.id.screen_6_text_3)).setText(getString(R.string.startup_screen_start_where_you_left));

                    // A fresh map is used, so LastScreenShown carries only UserType. Later
                    // test-out events add ScreenType to this same map.
                    eventParams = new HashMap<>();
                    userType = "Returning User";
                    eventParams.put("UserType", userType);
                    CAAnalyticsUtility.sendEvent("InitialScreens", "LastScreenShown", userType);
                    CAUtility.event(StartupScreenNameLast.this.getApplicationContext(), "LastScreenShown", eventParams);
                } else {
                    // For new users the test-out views change only when shouldInitialTestoutShown
                    // is true; otherwise the choice made in onCreate stays.
                    if (CAUtility.shouldInitialTestoutShown(getApplicationContext())) {
                        if (defaults.organizationId != 0 && (!CAUtility.isTestCumpolsary(StartupScreenNameLast.this).equals("no"))) {
                            findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                            findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);
                            String name = Defaults.getInstance(getApplicationContext()).shortName;
                            titleView.setText(String.format(getResources().getString(R.string.startup_screen_6_b2b_heading), name));
                            findViewById(R.id.b2b_assessment).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.initial_tesout).setVisibility(View.VISIBLE);
                            findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);
                            findViewById(R.id.b2b_assessment).setVisibility(View.GONE);
                        }
                    }

                    // STARTUP_SCREEN_SHOW_ACTIVITY is cleared only for users not in the initial
                    // test-out path.
                    if(!isVerifying){
                        Preferences.put(getApplicationContext(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                    }

                    eventParams = new HashMap<>();
                    userType = "NewUser";
                    eventParams.put("UserType", userType);
                    CAAnalyticsUtility.sendEvent("InitialScreens", "LastScreenShown", userType);
                    CAUtility.event(StartupScreenNameLast.this.getApplicationContext(), "LastScreenShown", eventParams);
                }
            }
        }

        @Override
        public void onSwipeBottom() {

        }

    };

    public Button nextButton;

    public int[][] avatarPositions;

    public EditText phoneEditText;

    public LinearLayout ageLayout;

    public LinearLayout optionsLayout;

    public LinearLayout continueLayout;

    public EditText searchEditText;

    public LearningReasonAdapter countryAdapter;

    public String pendingGender = "";

    public String verificationId;

    public int selectedAvatarRes = R.drawable.avatar_m_school;

    public boolean isProcessing = false;

    /**
     * Joins the chosen labels in tap order, each followed by ';'. For example, taps on 2 then 0
     * give "To travel abroad;For a better job;". With nothing picked it sends "For a better job;".
     * The string goes to analytics, to the whyLearningEnglish user property and to
     * insertUserResponse.
     */
    public final void saveLearningReasons() {
        String myLearningReason = "";
        for (int i = 0; i < selectedReasons.size(); i++) {
            myLearningReason += languageLabels[selectedReasons.get(i)] + ";";
        }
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

        // A failure setting the Firebase property is printed only in debug mode and does not stop
        // the server call below.
        try {
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setUserProperty("whyLearningEnglish", myLearningReason);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }

        // Copied into a final local so the background thread reads a value that cannot change.
        final String response = myLearningReason;
        // The server call runs on a new thread so the UI thread does not wait for it. No result is
        // read and no retry is made here.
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
        // Both animations pivot 5 dp in px from the dot's top-left corner, for example (10, 10) at
        // density 2. One grows from 1.0 to 1.2 and the other shrinks back over 400 ms, and both
        // keep their end state through setFillAfter.
        ScaleAnimation spotAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                5 * scaleFactor, 5 * scaleFactor);
        ScaleAnimation shrinkAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                5 * scaleFactor, 5 * scaleFactor);

        spotAnimation.setDuration(400);
        spotAnimation.setStartOffset(0);
        spotAnimation.setFillAfter(true);

        shrinkAnimation.setDuration(400);
        shrinkAnimation.setStartOffset(0);
        shrinkAnimation.setFillAfter(true);

        // Old animations are dropped and all six dots are dimmed to 0.54 first, so exactly one dot
        // ends bright after the branch below.
        clearSlideAnimations();

        backButton.setAlpha(0.54f);
        continueButton.setAlpha(0.54f);
        option3Button.setAlpha(0.54f);
        option4Button.setAlpha(0.54f);
        option5Button.setAlpha(0.54f);
        backButton2.setAlpha(0.54f);

        // Child n brightens dot n+1 (circle1 to circle6). With "right" the previous dot shrinks;
        // with any other value the next dot shrinks. Child 0 with "right" brightens circle2
        // instead of circle1. The direction is compared ignoring case.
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

    /**
     * Detaches any animation from the six dots so the next startAnimation calls begin from a clean
     * state.
     */
    public final void clearSlideAnimations() {
        backButton.setAnimation(null);
        continueButton.setAnimation(null);
        option3Button.setAnimation(null);
        option4Button.setAnimation(null);
        option5Button.setAnimation(null);
        backButton2.setAnimation(null);
    }

    /**
     * On tablets confirmButton gets 80 and 400 scaled by density, for example 160 and 800 px at
     * density 2. Phones keep the layout size.
     */
    public final void adjustTabletButton() {
        if (CAUtility.isTablet(this)) {
            CAUtility.setViewHeightWidth(this, confirmButton, 80 * scaleFactor, 400 * scaleFactor, 1.0f);
        }
    }

    /**
     * On older Android versions a ListView takes a footer only if one was added before setAdapter.
     * Adding and removing footerView here gets the adapter wrapped, so the footer can be managed
     * later.
     */
    public final void setupCountryList() {
        countryAdapter = new LearningReasonAdapter();
        countryListView.addFooterView(footerView);
        countryListView.setAdapter(countryAdapter);
        countryListView.removeFooterView(footerView);
        // The adapter is also the item click listener, so a row tap reaches
        // LearningReasonAdapter.onItemClick.
        countryListView.setOnItemClickListener(countryAdapter);
    }

    /*
     *  Phone OTP Code starts here
     */
    public final void signInWithCredential(PhoneAuthCredential credential) {
        // The completion listener is bound to this activity, so it is dropped if the activity
        // stops first.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On success the keyboard and OTP box are hidden and the phone is marked
                        // verified, then the number is sent and the footer step runs.
                        if (task.isSuccessful()) {
                            Log.d("PhoneFetcher", "signInWithCredential:success ");
                            hidePhoneKeyboard();
                            overlayLayout.setVisibility(View.GONE);

                            isPhoneVerified = true;

                            if (firebaseAnalytics != null) {
                                Bundle phoneBundle = new Bundle();
                                // The logged bundle carries an empty phoneNumber, so the number
                                // itself is not sent to Firebase.
                                phoneBundle.putString("phoneNumber", "");
                                firebaseAnalytics.logEvent("PhoneNumberVerificationFinished", phoneBundle);
                            }
                            trackEvent("otpVerificationSuccessful");
                            trackEvent("phoneScreenCleared");

                            Log.d("SENDPH", "Phone number screen cleared - signInWithCredential");

                            Log.d("SENDPH", "Called 3 ");
                            // Sends "+" plus countryCode with isVerified 1, for example "+44" when
                            // the code is "44".
                            sendPhoneNumber("+" + countryCode, 1);


                            // continueLayout and footerLayout are one view, so this runs the
                            // footer listener to move past the phone step. callOnClick is used
                            // from API 15; older versions use performClick.
                            if(Build.VERSION.SDK_INT >= 15)
                                continueLayout.callOnClick();
                            else
                                continueLayout.performClick();

                        } else {
                            // A failed sign-in only logs; the OTP box stays open for another try.
                            Log.w("PhoneFetcher", "signInWithCredential:failure", task.getException());
                            boolean isInvalid = (task.getException() instanceof FirebaseAuthInvalidCredentialsException);
                        }
                    }
                });
    }

    /**
     * Returns without signing in when either the verification id or the typed code is empty.
     * Otherwise it builds a credential and passes it to signInWithCredential.
     */
    public final void verifyPhoneNumberWithCode(String verificationId, String code) {

        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(verificationId)) {
            return;
        }

        Log.d("PhoneFirebase", "Inside verifyPhoneNumberWithCode " + " " + verificationId + " ; " + code);

        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    /**
     * Hands the action to SyncService's queue with the flag false. A JSONException while queueing
     * is printed only in debug mode, and that request is not queued.
     */
    public final void updateUnsyncedUrls(String url, String idKey, ArrayList<CAServerParameter> paramsValues) {
        try {
            SyncService.updateUnsyncedUrls(this, url, idKey, paramsValues, false);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Builds one label per entry, for example country "X" with code "1" gives "X (+1 )". The order
     * follows countryCodes, so list positions match onItemSelected.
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

    /**
     * Clears focus before hiding so the field does not reopen the keyboard. Any error is ignored,
     * for example when no window token exists yet.
     */
    public final void hideSearchKeyboard() {
        try {
            searchEditText.clearFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        } catch (Throwable e) {
            // Keyboard may already be gone; nothing to do
        }
    }

    /**
     * Same steps as hideSearchKeyboard for the OTP field, but errors are printed.
     */
    public final void hidePhoneKeyboard() {
        Log.d("PhoneFetcher", "hideSoftKeyboard");
        try {
            phoneEditText.clearFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
        } catch (Throwable e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Back animation for the incoming slide: it starts one parent width to the left and eases in
     * to 0 over 400 ms.
     */
    public final Animation createSlideFromLeftAnimation() {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        slide.setDuration(400);
        slide.setInterpolator(new AccelerateInterpolator());
        return slide;
    }

    /**
     * Forward animation for the incoming slide: it starts one parent width to the right and moves
     * to 0 over 400 ms.
     */
    public final Animation createSlideFromRightAnimation() {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        slide.setDuration(400);
        slide.setInterpolator(new AccelerateInterpolator());
        return slide;
    }

    /**
     * Loops the homework_tile_anim pulse. Each end builds a new Animation through a recursive call
     * while canProceed is true, and otherwise clears the view.
     */
    public final void startTileAnimation(final View view) {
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

        // Posting defers the start until the view's message queue runs it, so the view is set
        // visible and animated after the current layout pass.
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
     * Stops the view's animation and resets and drops the field so startTileAnimation builds a
     * fresh one. When the field is already null, only clearAnimation runs.
     */
    public final void clearViewAnimation(View view) {
        view.clearAnimation();
        if (animation == null) {
            return;
        }
        animation.reset();
        animation = null;
    }

	public int[][] 								valueMatrix;

	public int[][] 								secondValueMatrix;

	@Override
	public void onAttachedToWindow() {
		// Reports the screen name each time the window attaches, before the superclass handles it.
		CAAnalyticsUtility.sendScreenName(this);
		super.onAttachedToWindow();
	}

	@Override
	public void 
	onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("PhoneFetcher", "inside onActivityResult : " + requestCode);
		// Phone number picked from the Google hint selector
		if (requestCode == RESOLVE_HINT) {
			// A null result, for example a cancelled picker, changes nothing.
			if (data != null) {
				Log. d("PhoneFetcher",  "data is "+data);

				try {
					// A missing credential extra is reported as phoneNumberNotFound. Any error
					// from the check is ignored, and the code still tries to read the credential
					// below.
					if(!data.hasExtra("com.google.android.gms.credentials.Credential")){
						Log.d("PhoneFetcher",  "Phone NUmber Not found");
						sendPhoneTaggedInfo("phoneNumberNotFound");

					}
				}catch (Exception e){

				}

				// The credential id holds the picked phone number, which is sent unformatted with
				// isVerified 1.
				Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
				if(credential != null) {
					String unformattedPhone = credential.getId();
					if (!TextUtils.isEmpty(unformattedPhone)) {
						Log.d("PhoneFetcher", "unformattedPhone is " + unformattedPhone);
						Log.d("PhoneFetcher", "Phone NUmber selected");
						sendPhoneTaggedInfo("phoneNumberSelected");
						isPhoneVerified = true;
						Log.d("SENDPH", "Called 4 ");
						sendPhoneNumber(unformattedPhone, 1);

						// Clicking footerLayout runs the same next step as the arrow, so choosing
						// a number moves the flow on.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							footerLayout.callOnClick();

						} else {
							footerLayout.performClick();
						}
					}

				}

			}
		}
	}

    @Override
    public void onBackPressed() {
    	// The OTP box takes the back key first: when it is visible, back only closes it.
    	if(overlayLayout.getVisibility() == View.VISIBLE){
    		overlayLayout.setVisibility(View.GONE);
    	}else{
    		// On child 0 the activity finishes with the left_in/right_out transition; any other
    		// child steps back through onSwipeRight.
    		if(viewFlipper.getDisplayedChild() == 0){
    			super.onBackPressed();
    			overridePendingTransition(R.anim.left_in, R.anim.right_out);
    		}else{
    			swipeListener.onSwipeRight();	
    		}
			Log.d("NewABTest","called 18");
			// contentLayout2 is the same view as phoneLayout, so the strip is shown after any back
			// press that did not just close the box.
			contentLayout2.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Outgoing half of a forward flip: the old slide moves from 0 to one parent width left over
     * 400 ms.
     */
    public final Animation createSlideOutAnimation(){
    	Animation rightAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
    	rightAnim.setDuration(400);
    	rightAnim.setInterpolator(new AccelerateInterpolator());
    	
    	return rightAnim;
    }

    /**
     * Despite its name, this starts the placement quiz: it records the choice, logs
     * StartupScreen4TestOutStarted once, and opens CAQuizConfirmStart.
     */
    public final void trackTestOutSkip(){
		CAQuizUtility.initQuizUtility(this);
		CAMixPanel.setPeopleProperty("User: Initial Testout", "Skipped");
		CAMixPanel.track("Initial Testout: Skip", "User:", "Testout(Skip)");

		try{
			if(firebaseAnalytics != null){
				JSONObject jsonObject = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
				if(!jsonObject.has("StartupScreen4TestOutStarted") ||
						(jsonObject.has("StartupScreen4TestOutStarted") && !jsonObject.getBoolean("StartupScreen4TestOutStarted"))){
					Bundle bundle = null;
					firebaseAnalytics.logEvent("StartupScreen4TestOutStarted", bundle);
					jsonObject.put("StartupScreen4TestOutStarted", true);

					// For returning users ScreenType carries the stored names, for example
					// "Returning User;A B" for first name "A" and last name "B". Everyone else
					// gets "NewUser".
					String userType = "NewUser";
					if("Returning User".equalsIgnoreCase(this.userType)){
						userType = "Returning User;"+Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "")+" "+Preferences.get(getApplicationContext(), "USER_LASTNAME", "");
					}
					// Puts into the current eventParams map without replacing it, so keys such as
					// UserType from the last slide go along.
					eventParams.put("ScreenType", userType);
					CAAnalyticsUtility.sendEvent("InitialScreens", "LastScreen_KnoEngOptionClicked", userType);
					CAUtility.event(getApplicationContext(), "LastScreen_KnoEngOptionClicked", eventParams);
				}
				Preferences.put(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", jsonObject.toString());
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// Funnel entry added on every call while FRESH_INSTALLS_NEW_LANG_NEW is true, unlike the
		// once-only Firebase event.
		if(Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)){
			String userId = UserEarning.getUserId(getApplicationContext());
			String eventValue = "Yes"+","+System.currentTimeMillis();
			try {
				CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), userId, "StartupScreen4TestOutStarted", eventValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
		}


		// The quiz is started with IS_STARTING_QUIZ and a Testout built with the current course
		// id. CLEAR_TOP drops any copy of that screen above it in the stack.
		Bundle bundle = new Bundle();
        bundle.putBoolean("IS_STARTING_QUIZ", true); 
        bundle.putParcelable("quiz", new Testout(0, 0, -1, Defaults.getInstance(getApplicationContext()).courseId, 0));
        Intent intent = new Intent(StartupScreenNameLast.this, CAQuizConfirmStart.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Leaves onboarding: clears HAVE_NOT_SEEN_QUICK_INFO, logs StartupScreen4TestOutSkipped once,
     * then opens the partnerships or home screen.
     */
    public final void openHomeAfterSkip(){
		Preferences.put(this, "HAVE_NOT_SEEN_QUICK_INFO", false);
		CAMixPanel.setPeopleProperty("User: Initial Testout", "Started");
		CAMixPanel.track("Initial Testout: Skip", "User:", "Testout(Started)");

		try{
			if(firebaseAnalytics != null){
				JSONObject jsonObject = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
				if(!jsonObject.has("StartupScreen4TestOutSkipped") ||
						(jsonObject.has("StartupScreen4TestOutSkipped") && !jsonObject.getBoolean("StartupScreen4TestOutSkipped"))){
					Bundle bundle = null;
					firebaseAnalytics.logEvent("StartupScreen4TestOutSkipped", bundle);
					jsonObject.put("StartupScreen4TestOutSkipped", true);

					String userType = "NewUser";
					if("Returning User".equalsIgnoreCase(this.userType)){
						userType = "Returning User;"+Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "")+" "+Preferences.get(getApplicationContext(), "USER_LASTNAME", "");
					}
					eventParams.put("ScreenType", userType);
					CAAnalyticsUtility.sendEvent("InitialScreens", "LastScreen_NoEngOptionClicked", userType);
					CAUtility.event(getApplicationContext(), "LastScreen_NoEngOptionClicked", eventParams);
				}
				Preferences.put(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", jsonObject.toString());
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		if(Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)){
			String userId = UserEarning.getUserId(getApplicationContext());
			String eventValue = "Yes"+","+System.currentTimeMillis();
			try {
				CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), userId, "StartupScreen4TestOutSkipped", eventValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
		}

		// B2B users go to the partnerships screen, everyone else to the home screen
        try{
            // optBoolean gives false when the key is absent. Malformed JSON throws, the catch
            // prints it and no screen is started, but the transition below still runs.
            JSONObject utmJson = new JSONObject(Preferences.get(getApplicationContext(), "UTM_B2B_DETAILS", "{}"));
            boolean isB2bUser = utmJson.optBoolean("utm_b2b_user");
            if(isB2bUser){
                Intent intent = new Intent(this, B2BPartnerships.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so the back key cannot return
                // to onboarding.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(this, NewMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("isFirstTimeUser", true);
                startActivity(intent);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }


        overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

    public boolean isAvatarSelected, hasSelectedOption = false;

    public OnSwipeTouchListener swipeHandler;

    public RelativeLayout contentLayout1;

    public String selectedGender;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass runs before setContentView. Every findViewById below needs the layout to
        // be inflated first.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_startup_screen_name_last);

        contentLayout = (RelativeLayout) findViewById(R.id.background);


        // Column 0 of each table holds a drawable id and column 1 a selected flag (0 or 1). The
        // flags are zeroed further down.
        avatarOptions = new int[9][2];

        abTestAvatarOptions = new int[2][2];    // 0 is male & 1 is female
        avatarValues = new int[4][2];    // 0 is school, 1 is college , 2 is working, 3 is retired
        centerPositions = new int[5][2];    // 0 is school, 1 is college , 2 is working, 3 is housewife, 4 is retired

        //CA Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        initialUtmSource = Preferences.get(this.getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
        eventParams = new HashMap<>();

        // Avatar A/B test tagging
        defaults = Defaults.getInstance(this);
        // Runs only while the tag is -1. A number from 0 to 99 is drawn; below 50 gives group 1 (3
        // when offline), otherwise group 0 (2 when offline). For example, 37 while online gives 1.
        // The value is reported right away as taggingAvatarUser.
        if (Preferences.get(this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == -1) {
            int randomNum = new Random().nextInt(100);
            Log.d("ABTestAvatar", "randNum is " + randomNum);
            if (randomNum < 50) {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    Log.d("ABTestAvatar", "setTag 1 ");
                    Preferences.put(this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", 1);
                    sendAvatarTaggedInfo("taggingAvatarUser");
                } else {
                    Log.d("ABTestAvatar", "setTag 3 ");
                    Preferences.put(this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", 3);//not connected to Internet
                    sendAvatarTaggedInfo("taggingAvatarUser");
                }
            } else {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    Log.d("ABTestAvatar", "setTag 0 ");
                    Preferences.put(this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", 0);
                    sendAvatarTaggedInfo("taggingAvatarUser");
                } else {
                    Log.d("ABTestAvatar", "setTag 3 ");
                    Preferences.put(this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", 2);//not connected to Internet
                    sendAvatarTaggedInfo("taggingAvatarUser");
                }
            }
        }
        // Every launch stores 11. With 11 the phone branches take one plain step, and
        // sendPhoneNumberTaggedInformation returns without sending.
        Preferences.put(this.getApplicationContext(), "IS_USER_TAGGED_PHONE_TEMP", 11);

        //mobile verification code
        firebaseAuth = FirebaseAuth.getInstance();
        // Callbacks for Firebase phone auth. They only update fields and report events; moving on
        // is left to signInWithCredential.
        verificationCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        Log.d("PhoneFetcher", "onCodeSent:" + verificationId);
                        // fullPhoneNumber holds the verification id, not a phone number. It is
                        // passed as the first argument to verifyPhoneNumberWithCode together with the code the
                        // user types.
                        fullPhoneNumber = verificationId;
                        resendToken = token;
                        if (!TextUtils.isEmpty(fullPhoneNumber)) {
                            isOtpSent = true;
                        }
                    }

                    // Firebase can complete verification without a typed code, for example by
                    // instant verification. The credential is then signed in directly.
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        isOtpSent = false;
                        Log.d("PhoneFetcher", "OTP Verification automatic");
                        sendUserTaggedInformation("otpVerificationAutomatic");
                        signInWithCredential(credential);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        Log.d("PhoneFetcher", "onVerificationFailed", e);
                        isOtpSent = true;
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            // firebaseAnalytics can be null, and each logEvent is guarded for that.
                            if (firebaseAnalytics != null) {
                                firebaseAnalytics.logEvent("FBaseAuthInvalidCredentialsEx", null);
                            }
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            if (firebaseAnalytics != null) {
                                firebaseAnalytics.logEvent("FirebaseTooManyRequestsException", null);
                            }
                        }
                    }
                };
        // Gender and occupation drawables are fixed for every course; only the nine picture
        // avatars below depend on the course id.
        abTestAvatarOptions[0][0] = R.drawable.avatar_g_male;
        abTestAvatarOptions[1][0] = R.drawable.avatar_g_female;

        avatarValues[0][0] = R.drawable.avatar_m_school;
        avatarValues[1][0] = R.drawable.avatar_m_college;
        avatarValues[2][0] = R.drawable.avatar_m_working;
        avatarValues[3][0] = R.drawable.avatar_m_retired;

        centerPositions[0][0] = R.drawable.avatar_f_school;
        centerPositions[1][0] = R.drawable.avatar_f_college;
        centerPositions[2][0] = R.drawable.avatar_f_working;
        centerPositions[3][0] = R.drawable.avatar_f_housewife;
        centerPositions[4][0] = R.drawable.avatar_f_retired;
        // The nine picture avatars depend on the course id. selectedGender gets the same entry
        // names, in grid order and joined by ';', and is sent as AvatarImages with the
        // AvatarScreenShown event.
        if (defaults.courseId == 44) {
            avatarOptions[0][0] = R.drawable.avatar_fyfd;
            avatarOptions[1][0] = R.drawable.avatar_mofaa;
            avatarOptions[2][0] = R.drawable.avatar_mofb;
            avatarOptions[3][0] = R.drawable.avatar_fofaa;
            avatarOptions[4][0] = R.drawable.avatar_myfaa;
            avatarOptions[5][0] = R.drawable.avatar_fyfaa;
            avatarOptions[6][0] = R.drawable.avatar_mydr;
            avatarOptions[7][0] = R.drawable.avatar_myfl;
            avatarOptions[8][0] = R.drawable.avatar_fofn;
            selectedGender = "avatar_fyfd;avatar_mofaa;avatar_mofb;avatar_fofaa;avatar_myfaa;avatar_fyfaa;avatar_mydr;avatar_myfl;avatar_fofn";
        } else if (defaults.courseId == 67) {
            avatarOptions[0][0] = R.drawable.avatar_fyfd;
            avatarOptions[1][0] = R.drawable.avatar_mofm;
            avatarOptions[2][0] = R.drawable.avatar_mofb;
            avatarOptions[3][0] = R.drawable.avatar_fofaa;
            avatarOptions[4][0] = R.drawable.avatar_fofn;
            avatarOptions[5][0] = R.drawable.avatar_myfn;
            avatarOptions[6][0] = R.drawable.avatar_mydr;
            avatarOptions[7][0] = R.drawable.avatar_myfl;
            avatarOptions[8][0] = R.drawable.avatar_fofn;
            selectedGender = "avatar_fyfd;avatar_mofm;avatar_mofb;avatar_fofaa;avatar_fofn;avatar_myfn;avatar_mydr;avatar_myfl;avatar_fofn";
        } else if (defaults.courseId == 26) {
            avatarOptions[0][0] = R.drawable.avatar_fyfd;
            avatarOptions[1][0] = R.drawable.avatar_mofm;
            avatarOptions[2][0] = R.drawable.avatar_mofb;
            avatarOptions[3][0] = R.drawable.avatar_fodb;
            avatarOptions[4][0] = R.drawable.avatar_myfs;
            avatarOptions[5][0] = R.drawable.avatar_fyfn;
            avatarOptions[6][0] = R.drawable.avatar_mydr;
            avatarOptions[7][0] = R.drawable.avatar_fofn;
            avatarOptions[8][0] = R.drawable.avatar_myfl;
            selectedGender = "avatar_fyfd;avatar_mofm;avatar_mofb;avatar_fodb;avatar_myfs;avatar_fyfn;avatar_mydr;avatar_fofn;avatar_myfl";
        } else if (defaults.courseId == 50) {
            avatarOptions[0][0] = R.drawable.avatar_fyfgc;
            avatarOptions[1][0] = R.drawable.avatar_mofmc;
            avatarOptions[2][0] = R.drawable.avatar_myfrc;
            avatarOptions[3][0] = R.drawable.avatar_fofcc;
            avatarOptions[4][0] = R.drawable.avatar_myfl;
            avatarOptions[5][0] = R.drawable.avatar_fyfn;
            avatarOptions[6][0] = R.drawable.avatar_fyfbc;
            avatarOptions[7][0] = R.drawable.avatar_fofn;
            avatarOptions[8][0] = R.drawable.avatar_myflc;
            selectedGender = "avatar_fyfgc;avatar_mofmc;avatar_myfrc;avatar_fofcc;avatar_myfl;avatar_fyfn;avatar_fyfbc;avatar_fofn;avatar_myflc";
        } else if (defaults.courseId == 62 || defaults.courseId == 64) {
            avatarOptions[0][0] = R.drawable.avatar_fyfaa;
            avatarOptions[1][0] = R.drawable.avatar_mydr;
            avatarOptions[2][0] = R.drawable.avatar_mofbm;
            avatarOptions[3][0] = R.drawable.avatar_fyfd;
            avatarOptions[4][0] = R.drawable.avatar_myfrm;
            avatarOptions[5][0] = R.drawable.avatar_fofaa;
            avatarOptions[6][0] = R.drawable.avatar_mofb;
            avatarOptions[7][0] = R.drawable.avatar_fofn;
            avatarOptions[8][0] = R.drawable.avatar_myfl;
            selectedGender = "avatar_fyfaa;avatar_mydr;avatar_mofbm;avatar_fyfd;avatar_myfrm;avatar_fofaa;avatar_mofb;avatar_fofn;avatar_myfl";
        } else if (defaults.courseId == 54 || defaults.courseId == 56) {
            avatarOptions[0][0] = R.drawable.avatar_fyfd;
            avatarOptions[1][0] = R.drawable.avatar_myfss;
            avatarOptions[2][0] = R.drawable.avatar_mofbm;
            avatarOptions[3][0] = R.drawable.avatar_fyfes;
            avatarOptions[4][0] = R.drawable.avatar_myfl;
            avatarOptions[5][0] = R.drawable.avatar_fyfn;
            avatarOptions[6][0] = R.drawable.avatar_mydr;
            avatarOptions[7][0] = R.drawable.avatar_fofn;
            avatarOptions[8][0] = R.drawable.avatar_myfn;
            selectedGender = "avatar_fyfd;avatar_myfss;avatar_mofbm;avatar_fyfes;avatar_myfl;avatar_fyfn;avatar_mydr;avatar_fofn;avatar_myfn";
        } else {
            avatarOptions[0][0] = R.drawable.avatar_fyfd;
            avatarOptions[1][0] = R.drawable.avatar_mofm;
            avatarOptions[2][0] = R.drawable.avatar_mofb;
            avatarOptions[3][0] = R.drawable.avatar_fodb;
            avatarOptions[4][0] = R.drawable.avatar_myfl;
            avatarOptions[5][0] = R.drawable.avatar_fyfn;
            avatarOptions[6][0] = R.drawable.avatar_mydr;
            avatarOptions[7][0] = R.drawable.avatar_fofn;
            avatarOptions[8][0] = R.drawable.avatar_myfn;

            selectedGender = "avatar_fyfd;avatar_mofm;avatar_mofb;avatar_fodb;avatar_myfl;avatar_fyfn;avatar_mydr;avatar_fofn;avatar_myfn";
        }
        //CA Analytics
        eventParams.put("InitialSourceUTM", initialUtmSource);
        eventParams.put("AvatarImages", selectedGender);
        // Mark every option as unselected
        for (int i = 0; i < avatarOptions.length; i++) {
            // Every selected flag starts at 0, so no avatar shows as chosen and onSwipeLeft cannot
            // leave child 0 until a pick is made.
            avatarOptions[i][1] = 0;
        }
        for (int i = 0; i < abTestAvatarOptions.length; i++) {
            abTestAvatarOptions[i][1] = 0;
        }
        for (int i = 0; i < avatarValues.length; i++) {
            avatarValues[i][1] = 0;
        }
        for (int i = 0; i < centerPositions.length; i++) {
            centerPositions[i][1] = 0;
        }
        //Mobile verification code
        if (resendTimer != null) {
            // Any timer held from before is cancelled before a new one replaces it.
            resendTimer.cancel();
            resendTimer = null;
        }
        resendTimer = new Timer();

        // The five option layouts avatar1 to avatar5 are found first, because restoring a gender
        // below calls updateOptionViews on them.
        viewFlipper = (ViewFlipper) this.findViewById(R.id.flipper);
        ageLayout = (LinearLayout) this.findViewById(R.id.avatar1);
        collegeOptionLayout = (LinearLayout) this.findViewById(R.id.avatar2);
        goalLayout = (LinearLayout) this.findViewById(R.id.avatar3);
        languageLayout = (LinearLayout) this.findViewById(R.id.avatar4);

        avatarPickerLayout = (LinearLayout) this.findViewById(R.id.avatar5);
        // The first flips use the forward pair until a swipe or back step sets other animations.
        viewFlipper.setInAnimation(this.createSlideFromRightAnimation());
        viewFlipper.setOutAnimation(this.createSlideOutAnimation());

        // contentLayout2 and phoneLayout are one view (the nextButton id), so visibility changes
        // through either name affect the same strip.
        contentLayout2 = (LinearLayout) this.findViewById(R.id.nextButton);
        phoneLayout = (LinearLayout) this.findViewById(R.id.nextButton);

        // The restored slide and gender come from onSaveInstanceState under "currentSlide" and
        // "genderVal"; the defaults are 0 and -1.
        int currentDisplayChild = 0;
        if (savedInstanceState != null){
            currentDisplayChild = savedInstanceState.getInt("currentSlide", 0);
            selectedPosition = savedInstanceState.getInt("genderVal", -1);
        }

        // A restored slide past 0 counts as an avatar already chosen.
        if (currentDisplayChild > 0) {
            viewFlipper.setDisplayedChild(currentDisplayChild);
            this.isAvatarSelected = true;
        }

        // A restored gender redraws the option layouts with the matching occupation set.
        if (selectedPosition != -1) {
            updateOptionViews();
        }

        headerText2 = (TextView) this.findViewById(R.id.skipIntro);
        // footerLayout and continueLayout are one view (nextArrow), which is why clicking either
        // runs the footer listener below.
        footerLayout = (LinearLayout) this.findViewById(R.id.nextArrow);
        continueLayout = (LinearLayout) this.findViewById(R.id.nextArrow);
        confirmButton = (Button) this.findViewById(R.id.startNow);
        nextButton = (Button) this.findViewById(R.id.takeAssessment);

        // The six indicator dots in order, circle1 to circle6, matching children 0 to 5 in
        // animatePageSwipe.
        backButton = (Button) this.findViewById(R.id.circle1);
        continueButton = (Button) this.findViewById(R.id.circle2);
        option3Button = (Button) this.findViewById(R.id.circle3);
        option4Button = (Button) this.findViewById(R.id.circle4);
        option5Button = (Button) this.findViewById(R.id.circle5);
        backButton2 = (Button) this.findViewById(R.id.circle6);

        contentText = (TextView) this.findViewById(R.id.submitOTP);
        errorText = (TextView) this.findViewById(R.id.otpPhoneNumberTV);

        // nameInput and phoneEditText are one view, and contentLayout1 and overlayLayout are one
        // view: the OTP field and its box.
        nameInput = (EditText) this.findViewById(R.id.verifyOTPEditText);
        phoneEditText = (EditText) this.findViewById(R.id.verifyOTPEditText);
        contentLayout1 = (RelativeLayout) this.findViewById(R.id.otpDialogBox);
        overlayLayout = (RelativeLayout) this.findViewById(R.id.otpDialogBox);
        // Loaded before getCountryNames, which reads this list.
        countryCodes = CAUtility.getCountryCodeVal();
        List<String> categories = getCountryNames();

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        avatarLayout = (RelativeLayout) this.findViewById(R.id.whyLearningEnglishLayout);
        headerText = (TextView) this.findViewById(R.id.startup_screen_6_b2b_heading);
        titleView = (TextView) this.findViewById(R.id.startup_screen_6_b2b_heading);
        // StartupScreen1Loaded is logged once, and the JSON is written back even when nothing
        // changed.
        try {
            if (firebaseAnalytics != null) {
                JSONObject specialAnalyticsObject = new JSONObject(Preferences.get(this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));

                if (!specialAnalyticsObject.has("StartupScreen1Loaded") || (specialAnalyticsObject.has("StartupScreen1Loaded") && !specialAnalyticsObject.getBoolean("StartupScreen1Loaded"))) {
                    firebaseAnalytics.logEvent("StartupScreen1Loaded", null);
                    specialAnalyticsObject.put("StartupScreen1Loaded", true);
                }
                Preferences.put(this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", specialAnalyticsObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)){
            String userId = UserEarning.getUserId(this);
            try {
                String timeStamp = "Yes" +","+System.currentTimeMillis();
                CAAnalyticsUtility.addFunnelEvents(this, userId, "StartupScreen1Loaded", timeStamp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CAAnalyticsUtility.startServiceForAnalyticsEvents(this);
        }

        CAMixPanel.track("Intro Started", "","");
        // Starts with no bottom margin, because no reason is picked yet.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = 0;
        avatarLayout.setLayoutParams(layoutParams);
        try {
            // B2B users lose the circle3 dot. Their paths step over child 2 when going back from
            // child 3.
            JSONObject b2bObject = new JSONObject(Preferences.get(this.getApplicationContext(), "UTM_B2B_DETAILS", "{}"));
            if(b2bObject.has("utm_b2b_user") && b2bObject.getBoolean("utm_b2b_user")){
                    option3Button.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // actionButton and skipButton are one view (buttonTestoutBeginner). Both test-out buttons
        // share buttonClickListener.
        actionButton = (Button) this.findViewById(R.id.buttonTestoutBeginner);
        actionButton2 = (Button) this.findViewById(R.id.buttonTestoutAdvanced);
        skipButton = (Button) this.findViewById(R.id.buttonTestoutBeginner);

        actionButton.setOnClickListener(buttonClickListener);
        actionButton2.setOnClickListener(buttonClickListener);

        countryListView = (ListView) this.findViewById(R.id.list_learning_reasons);
        LayoutInflater inflaterEdit = getLayoutInflater();
        // Inflated with the list as parent only for layout parameters (attach false);
        // setupCountryList attaches it.
        footerView = (LinearLayout) inflaterEdit.inflate(R.layout.listitem_others_edittext, countryListView, false);

        // Both fields are the othersEditText inside footerView.
        nameEditText = (EditText) footerView.findViewById(R.id.othersEditText);
        searchEditText = (EditText) footerView.findViewById(R.id.othersEditText);

        avatarGrid = (GridView) this.findViewById(R.id.avtaarContainer);
        // Gender groups 1 and 3 get a two-column grid. The picture grid uses 5 columns in
        // landscape and the layout's setting otherwise.
        if(Preferences.get(this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 1
                || Preferences.get(this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 3){
            avatarGrid.setNumColumns(2);
        }else {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                avatarGrid.setNumColumns(5);
            }
        }
        // Called only after footerView exists, because it adds that view to the list.
        setupCountryList();
        // Avatar A/B test adapters
        imageAdapter = new ImageAdapter();
        avatarGenderAdapter = new AvatarGenderImageAdapter();
        genderSelectedAdapter = new ImageGenderSelectedAdapter();
        // The adapter is chosen by tag group and also serves as the grid's click listener, so taps
        // go to selectAvatar in both cases.
        if(Preferences.get(this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 1
                || Preferences.get(this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 3){
            avatarGrid.setAdapter(avatarGenderAdapter);
            avatarGrid.setOnItemClickListener(avatarGenderAdapter);
        } else {
            avatarGrid.setAdapter(imageAdapter);
            avatarGrid.setOnItemClickListener(imageAdapter);
        }

        emailEditText = (EditText) this.findViewById(R.id.editName);

        Display mdisp = getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        mdisp.getMetrics(metrics);

        // scaleFactor comes from the resources' density, while the height comes from the default
        // display's metrics.
        scaleFactor = getResources().getDisplayMetrics().density;
        float dpHeight = metrics.heightPixels / scaleFactor;
        touchStartX = dpHeight;
        // The fourth dot is always hidden; slide 4 is marked by the fifth dot.
        option4Button.setVisibility(View.GONE);

        // swipeHandler points at the same listener, so showPhoneScreen and the skip control
        // trigger the real swipe logic.
        viewFlipper.setOnTouchListener(swipeListener);
        swipeHandler = swipeListener;
        // Each option click first marks the occupation avatar, which itself runs the footer step,
        // and then runs onSwipeLeft from whatever slide that left displayed, so one tap can move
        // more than one slide.
        ageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAvatarForGender(0);
                showPhoneScreen(StartupScreenNameLast.this);
            }
        });
        collegeOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAvatarForGender(1);
                showPhoneScreen(StartupScreenNameLast.this);
            }
        });
        goalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAvatarForGender(2);
                showPhoneScreen(StartupScreenNameLast.this);
            }
        });
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAvatarForGender(3);
                showPhoneScreen(StartupScreenNameLast.this);
            }
        });
        avatarPickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAvatarForGender(4);
                showPhoneScreen(StartupScreenNameLast.this);
            }
        });
        headerText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping always clears STARTUP_SCREEN_SHOW_ACTIVITY, whichever way the user goes
                // on.
                Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                // The tracked screen number is one-based, for example "Intro: Skip in Screen 3"
                // from child 2.
                CAMixPanel.track("Intro: Skip in Screen " + (viewFlipper.getDisplayedChild()+1),"","");
                // When the initial test-out applies, the flow jumps to child 3 and runs
                // onSwipeLeft there, which sets isProcessing and hides the strip without moving.
                // The skip and next controls are then hidden.
                if (isInitialTestoutShown(StartupScreenNameLast.this)) {
                    viewFlipper.setDisplayedChild(3);
                    currentIndex = 1;
                    swipeHandler.onSwipeLeft();
                    headerText2.setVisibility(View.INVISIBLE);
                    continueLayout.setVisibility(View.INVISIBLE);
                } else {
                    // Without the test-out, HAVE_NOT_SEEN_QUICK_INFO is cleared and home opens
                    // with the back stack cleared.
                    Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "HAVE_NOT_SEEN_QUICK_INFO", false);

                    Intent intent = new Intent(StartupScreenNameLast.this, NewMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("isFirstTimeUser", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // nextIndex is the child the footer aims at. Each block below handles the step
                // into that child, and some take extra showNext calls before the common step at
                // the end.
                int nextIndex = viewFlipper.getDisplayedChild() + 1;
                Log.d("PhoneFetcher", "nextIndex val  : " + nextIndex + " ; " + isPhoneVerified + " ; " + isOtpSent);
                // Entering child 3: groups 1 and 3 save reasons here, the name is cleaned, and the
                // phone tag decides any extra step.
                if (nextIndex == 3) {
                    // Avatar A/B test groups 1 and 3
                    if (Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 1
                            || Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 3) {
                        saveLearningReasons();
                    }
                    String uName = emailEditText.getText().toString();
                    // Lowercases, removes every "example" (also inside words), removes the
                    // standalone word "eg" and the phrase "my name is", then calls toCamelCase and
                    // trims. For example, "My name is abc" reaches toCamelCase as " abc".
                    uName = CAUtility.toCamelCase(uName.toLowerCase(Locale.US).replace("example", "").toLowerCase(Locale.US).replaceAll("\\beg\\b", "").toLowerCase(Locale.US).replace("my name is", ""));
                    uName = uName.trim();
                    if (uName != null && !uName.isEmpty() && uName.length() > 0) {
                        // Only groups 0 and 2 save the name here; groups 1 and 3 save it at
                        // nextIndex 4.
                        if (Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 0
                                || Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 2) {
                            saveUserName(uName, "auto");
                        }
                        try {
                            if (firebaseAnalytics != null) {
                                JSONObject specialAnalyticsObject = new JSONObject(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                                if (!specialAnalyticsObject.has("StartupScreen3NextPressed") || (specialAnalyticsObject.has("StartupScreen3NextPressed") && !specialAnalyticsObject.getBoolean("StartupScreen3NextPressed"))) {
                                    firebaseAnalytics.logEvent("StartupScreen3NextPressed", null);
                                    specialAnalyticsObject.put("StartupScreen3NextPressed", true);
                                }
                                if (!specialAnalyticsObject.has("StartupScreen4Loaded") || (specialAnalyticsObject.has("StartupScreen4Loaded") && !specialAnalyticsObject.getBoolean("StartupScreen4Loaded"))) {
                                    firebaseAnalytics.logEvent("StartupScreen4Loaded", null);
                                    specialAnalyticsObject.put("StartupScreen4Loaded", true);
                                }
                                Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", specialAnalyticsObject.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)){
                            String userId = UserEarning.getUserId(getApplicationContext());
                            try {
                                String timeStamp = "Yes" +","+System.currentTimeMillis();
                                CAAnalyticsUtility.addFunnelEvents(StartupScreenNameLast.this.getApplicationContext(), userId, "StartupScreen3NextPressed", timeStamp);
                                timeStamp = "Yes" +","+System.currentTimeMillis();
                                CAAnalyticsUtility.addFunnelEvents(StartupScreenNameLast.this.getApplicationContext(), userId, "StartupScreen4Loaded", timeStamp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CAAnalyticsUtility.startServiceForAnalyticsEvents(StartupScreenNameLast.this.getApplicationContext());
                        }
                    } else {
                        // With an empty name the analytics still run, then the e-mail fallback
                        // sets only USER_FIRSTNAME, with no server call.
                        try {
                            try {
                                if (firebaseAnalytics != null) {
                                    JSONObject specialAnalyticsObject = new JSONObject(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                                    if (!specialAnalyticsObject.has("StartupScreen3NextPressed") || (specialAnalyticsObject.has("StartupScreen3NextPressed") && !specialAnalyticsObject.getBoolean("StartupScreen3NextPressed"))) {
                                        firebaseAnalytics.logEvent("StartupScreen3NextPressed", null);
                                        specialAnalyticsObject.put("StartupScreen3NextPressed", true);
                                    }
                                    if (!specialAnalyticsObject.has("StartupScreen4Loaded") || (specialAnalyticsObject.has("StartupScreen4Loaded") && !specialAnalyticsObject.getBoolean("StartupScreen4Loaded"))) {
                                        firebaseAnalytics.logEvent("StartupScreen4Loaded", null);
                                        specialAnalyticsObject.put("StartupScreen4Loaded", true);
                                    }
                                    Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", specialAnalyticsObject.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)){
                                String userId = UserEarning.getUserId(getApplicationContext());
                                try {
                                    String timeStamp = "Yes" +","+System.currentTimeMillis();
                                    CAAnalyticsUtility.addFunnelEvents(StartupScreenNameLast.this.getApplicationContext(), userId, "StartupScreen3NextPressed", timeStamp);
                                    timeStamp = "Yes" +","+System.currentTimeMillis();
                                    CAAnalyticsUtility.addFunnelEvents(StartupScreenNameLast.this.getApplicationContext(), userId, "StartupScreen4Loaded", timeStamp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                CAAnalyticsUtility.startServiceForAnalyticsEvents(StartupScreenNameLast.this.getApplicationContext());
                            }
                            // Use the local part of an e-mail user id as the first name
                            String userId = UserEarning.getUserId(StartupScreenNameLast.this);
                            if (Patterns.EMAIL_ADDRESS.matcher(userId).matches()) {
                                String[] splitted = userId.split("@");
                                String temp = splitted[0];
                                Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "USER_FIRSTNAME", CAUtility.toCamelCase(temp));
                            }
                        } catch (Throwable t) {
                        }
                    }
                    // The phone routes run only when the temp value is not 11. Value 0 takes an
                    // extra step past the phone screen, and value 1 shows the strip and starts
                    // verification.
                    if (Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_PHONE_TEMP", -1) != 11) {
                        if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_PHONE_TEMP", -1) == 0){
                            Log.d("PhoneFetcher", "if - nextArrow Clicked ");
                            if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                                Log.d("PhoneFetcher", "nextARrow - setTagged 0");
                                Preferences.put(getApplicationContext(), "IS_USER_TAGGED_PHONE_NUMBER_NEW", 0);//connected to Internet
                                sendUserTaggedInformation("taggingUser");
                                currentIndex = 0;
                            } else {
                                Log.d("PhoneFetcher", "nextARrow - setTagged 2");
                                Preferences.put(getApplicationContext(), "IS_USER_TAGGED_PHONE_NUMBER_NEW", 2);//not connected to Internet
                                sendUserTaggedInformation("taggingUser");
                                currentIndex = 2;
                            }
                            sendUserTaggedInformation("phoneScreenCleared");
                            Log.d("PhoneFetcher","Phone number screen cleared");
                            // Together with the common showNext below, this makes two steps, from
                            // child 2 to child 4.
                            viewFlipper.showNext();
                        } else if (Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_PHONE_TEMP", -1) == 1) {
                            Log.d("PhoneFetcher", "Elsex  nextARraow clicked");
                            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                                Log.d("PhoneFetcher", "nextARrow - setTagged 1");
                                Preferences.put(getApplicationContext(), "IS_USER_TAGGED_PHONE_NUMBER_NEW", 1);
                                sendUserTaggedInformation("taggingUser");
                                currentIndex = 1;
                            } else {
                                Log.d("PhoneFetcher", "nextARrow - setTagged 3");
                                Preferences.put(getApplicationContext(), "IS_USER_TAGGED_PHONE_NUMBER_NEW", 3);//not connected to Internet
                                sendUserTaggedInformation("taggingUser");
                                currentIndex = 3;
                            }
                            sendUserTaggedInformation("phoneNumberScreenShown");
                            Log.d("PhoneFetcher","nextARrow - Phone Sreen Shown");
                            resetPhoneState(StartupScreenNameLast.this);
                            if (firebaseAnalytics != null) {
                                firebaseAnalytics.logEvent("PhoneNumberVerificationStarted", null);
                            }
                            Log.d("NewABTest","called 7");
                            phoneLayout.setVisibility(View.VISIBLE);
                        }
                    }


                }

                // Entering child 1: the avatar's entry name is stored as FROM_AVATARS and
                // PROFILE_IMAGE and sent to analytics and Mixpanel, for example "avatar_g_male"
                // after a male pick.
                if (nextIndex == 1) {
                    String avatarName = getResources().getResourceEntryName(defaultAvatarRes);
                    Preferences.put(StartupScreenNameLast.this, "FROM_AVATARS", avatarName);

                    Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "PROFILE_IMAGE", avatarName);
                    CAMixPanel.track("Avatar: Selected", "Avatar Name",Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "PROFILE_IMAGE", ""));
                    CAMixPanel.registerSuperProperties(new String[]{"Avatar Name"},new String[]{Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "PROFILE_IMAGE", "")});
                    CAMixPanel.setPeopleProperty("Avatar Name",Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "PROFILE_IMAGE", ""));
                    //CA Analytics
                    initialUtmSource = Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
                    eventParams = new HashMap<>();
                    eventParams.put("InitialSourceUTM", initialUtmSource);
                    eventParams.put("AvatarName", avatarName);
                    CAAnalyticsUtility.sendEvent("InitialScreens", "AvatarSelected", avatarName, initialUtmSource);
                    CAUtility.event(getApplicationContext(), "AvatarSelected", eventParams);

                    try {
                        if (firebaseAnalytics != null) {
                            firebaseAnalytics.setUserProperty("avatar", avatarName);
                            JSONObject specialAnalyticsObject = new JSONObject(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));

                            if (!specialAnalyticsObject.has("StartupScreen1AvatarSelected") || (specialAnalyticsObject.has("StartupScreen1AvatarSelected") && !specialAnalyticsObject.getBoolean("StartupScreen1AvatarSelected"))) {
                                firebaseAnalytics.logEvent("StartupScreen1AvatarSelected", null);
                                specialAnalyticsObject.put("StartupScreen1AvatarSelected", true);
                            }
                            if (!specialAnalyticsObject.has("StartupScreen2Loaded") || (specialAnalyticsObject.has("StartupScreen2Loaded") && !specialAnalyticsObject.getBoolean("StartupScreen2Loaded"))) {
                                firebaseAnalytics.logEvent("StartupScreen2Loaded", null);
                                specialAnalyticsObject.put("StartupScreen2Loaded", true);
                                //CA Analytics
                                initialUtmSource = Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
                                eventParams = new HashMap<>();
                                eventParams.put("InitialSourceUTM", initialUtmSource);
                                CAAnalyticsUtility.sendEvent("InitialScreens", "ReasontoLearnScreenShown", "ReasontoLearnScreenShown", initialUtmSource);
                                CAUtility.event(getApplicationContext(), "ReasontoLearnScreenShown", eventParams);
                            }
                            Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", specialAnalyticsObject.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)){
                        String userId = UserEarning.getUserId(getApplicationContext());
                        try {
                            String timeStamp = "Yes" +","+System.currentTimeMillis();
                            CAAnalyticsUtility.addFunnelEvents(StartupScreenNameLast.this.getApplicationContext(), userId, "StartupScreen1AvatarSelected", timeStamp);
                            timeStamp = "Yes" +","+System.currentTimeMillis();
                            CAAnalyticsUtility.addFunnelEvents(StartupScreenNameLast.this.getApplicationContext(), userId, "StartupScreen2Loaded", timeStamp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CAAnalyticsUtility.startServiceForAnalyticsEvents(StartupScreenNameLast.this.getApplicationContext());
                    }
                    // Avatar A/B test groups 0 and 2
                    if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 0
                            || Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 2){
                        // Groups 0 and 2 report the image, clear the OTP field and step over child
                        // 1, so the common showNext below lands on child 2.
                        Log.d("ABTestAvatar", "sendImageNameToServer 1 ");
                        sendUserTaggedInformation("imageNameSent");
                        resetPhoneFields(StartupScreenNameLast.this);
                        viewFlipper.showNext();
                    }
                    try {
                        // B2B users take one extra step here as well.
                        JSONObject b2bObject = new JSONObject(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "UTM_B2B_DETAILS", "{}"));
                        if(b2bObject.has("utm_b2b_user") && b2bObject.getBoolean("utm_b2b_user")){
                            viewFlipper.showNext();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Entering child 2: groups 1 and 3 store the occupation avatar's name, for example
                // "avatar_m_school" by default, and the strip pulse starts.
                if (nextIndex == 2) {
                    // Avatar A/B test groups 1 and 3
                    if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 1
                            || Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 3){
                        String avatarName = getResources().getResourceEntryName(defaultAvatarResId);//default avatar is school icon
                        Preferences.put(StartupScreenNameLast.this, "FROM_AVATARS", avatarName);

                        Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "PROFILE_IMAGE", avatarName);
                        Log.d("ABTestAvatar", "sendImageNameToServer 2 ");
                        sendUserTaggedInformation("imageNameSent");
                        resetPhoneFields(StartupScreenNameLast.this);
                    }
                    Log.d("NewABTest","called 8");
                    phoneLayout.setVisibility(View.VISIBLE);
                    // Clears isProcessing so the following flips animate.
                    setEnabled(StartupScreenNameLast.this, true);
                    startTileAnimation(phoneLayout);

                    try {
                        if (firebaseAnalytics != null) {
                            JSONObject specialAnalyticsObject = new JSONObject(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                            if (!specialAnalyticsObject.has("StartupScreen2NextPressed") || (specialAnalyticsObject.has("StartupScreen2NextPressed") && !specialAnalyticsObject.getBoolean("StartupScreen2NextPressed"))) {
                                firebaseAnalytics.logEvent("StartupScreen2NextPressed", null);
                                specialAnalyticsObject.put("StartupScreen2NextPressed", true);
                            }
                            if (!specialAnalyticsObject.has("StartupScreen3Loaded") || (specialAnalyticsObject.has("StartupScreen3Loaded") && !specialAnalyticsObject.getBoolean("StartupScreen3Loaded"))) {
                                firebaseAnalytics.logEvent("StartupScreen3Loaded", null);
                                specialAnalyticsObject.put("StartupScreen3Loaded", true);
                                //CA Analytics
                                initialUtmSource = Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
                                eventParams = new HashMap<>();
                                eventParams.put("InitialSourceUTM", initialUtmSource);
                                CAAnalyticsUtility.sendEvent("InitialScreens", "NameScreen_shown", "NameScreen_shown", initialUtmSource);
                                CAUtility.event(getApplicationContext(), "NameScreen_shown", eventParams);
                            }
                            Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", specialAnalyticsObject.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)){
                        String userId = UserEarning.getUserId(getApplicationContext());
                        try {
                            String timeStamp = "Yes" +","+System.currentTimeMillis();
                            CAAnalyticsUtility.addFunnelEvents(StartupScreenNameLast.this.getApplicationContext(), userId, "StartupScreen2NextPressed", timeStamp);
                            timeStamp = "Yes" +","+System.currentTimeMillis();
                            CAAnalyticsUtility.addFunnelEvents(StartupScreenNameLast.this.getApplicationContext(), userId, "StartupScreen3Loaded", timeStamp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CAAnalyticsUtility.startServiceForAnalyticsEvents(StartupScreenNameLast.this.getApplicationContext());
                    }
                    // Groups 0 and 2 send reasons here; groups 1 and 3 send them at nextIndex 3.
                    if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 0
                            || Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 2) {
                        saveLearningReasons();
                    }
                }

                // On the last slide the footer stops here and changes nothing further.
                if(viewFlipper.getDisplayedChild() == 4){
                    return;
                }

                // Entering child 4: groups 1 and 3 save a non-empty cleaned name.
                if (nextIndex == 4) {
                    if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 1
                            || Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 3){
                        //send Name here if user typed something
                        String uName = emailEditText.getText().toString();
                        uName = CAUtility.toCamelCase(uName.toLowerCase(Locale.US).replace("example", "").toLowerCase(Locale.US).replaceAll("\\beg\\b", "").toLowerCase(Locale.US).replace("my name is", ""));
                        uName = uName.trim();
                        if(uName != null && !uName.isEmpty() && uName.length() > 0) {
                            saveUserName(uName, "auto");
                        }
                    }
                }

                // Common step: isProcessing is set, the pulse stops, the strip is shown and the
                // forward animations are set again, regardless of isProcessing, before showNext.
                setEnabled(StartupScreenNameLast.this, false);
                clearViewAnimation(phoneLayout);
                Log.d("NewABTest","called 9");
                phoneLayout.setVisibility(View.VISIBLE);

                viewFlipper.setInAnimation(createSlideFromRightAnimation());
                viewFlipper.setOutAnimation(createSlideOutAnimation());
                viewFlipper.showNext();
                    // On child 1 the strip stays only while some reason is picked, and its pulse
                    // restarts.
                    if(viewFlipper.getDisplayedChild() == 1){
                        if (selectedReasons.size() > 0) {
                            Log.d("NewABTest","called 10");
                            phoneLayout.setVisibility(View.VISIBLE);
                            setEnabled(StartupScreenNameLast.this, true);
                            startTileAnimation(phoneLayout);
                        }else{
                            Log.d("NewABTest","called 11");
                            phoneLayout.setVisibility(View.GONE);
                        }
                    }
                    Log.d("NewABTest", "flipper: " + viewFlipper.getDisplayedChild());
                    // On child 2 only groups 1 and 3 change the strip.
                    if(viewFlipper.getDisplayedChild() == 2){
                        if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 1
                                || Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 3) {
                            Log.d("NewABTest", "flipper: if " + viewFlipper.getDisplayedChild());
                            if (selectedReasons.size() > 0) {

                                Log.d("NewABTest", "flipper: if  if  " + viewFlipper.getDisplayedChild());
                                Log.d("NewABTest","called 12");
                                phoneLayout.setVisibility(View.VISIBLE);
                                setEnabled(StartupScreenNameLast.this, true);
                                startTileAnimation(phoneLayout);
                            } else {
                                Log.d("NewABTest", "flipper: if else " + viewFlipper.getDisplayedChild());
                                Log.d("NewABTest","called 13");
                                phoneLayout.setVisibility(View.GONE);
                            }
                        }else{
                            Log.d("NewABTest", "flipper else: " + viewFlipper.getDisplayedChild());
                        }
                    }
                // "right" makes the dot of the previous child shrink and the current one grow.
                animatePageSwipe("right");
                // The strip is hidden on the last slide.
                if (viewFlipper.getDisplayedChild() == 4) {
                    Log.d("NewABTest", "called 14");
                    phoneLayout.setVisibility(View.GONE);
                }
                // Footer version of the last-slide setup. It matches onSwipeLeft's, except that it
                // decides on STARTUP_SCREEN_SHOW_ACTIVITY with a fresh shouldInitialTestoutShown
                // call instead of isVerifying.
                if (viewFlipper.getDisplayedChild() == 4) {
                    Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
                    if (resendTimer != null) {
                        resendTimer.cancel();
                    }
                    headerText2.setVisibility(View.INVISIBLE);
                    continueLayout.setVisibility(View.INVISIBLE);
                    // Last Screen shows user name properly
                    DailyTask dailyTask = new DailyTask(StartupScreenNameLast.this);
                    if (dailyTask.getCurrentDay() > 1) {
                        if (defaults.organizationId != 0 && !CAUtility.isTestCumpolsary(StartupScreenNameLast.this).equals("no")) {
                            findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                            findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);
                            String name = Defaults.getInstance(StartupScreenNameLast.this.getApplicationContext()).shortName;
                            titleView.setText(String.format(getResources().getString(R.string.startup_screen_6_b2b_heading), name));
                            findViewById(R.id.b2b_assessment).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                            findViewById(R.id.non_initial_tesout).setVisibility(View.VISIBLE);
                            findViewById(R.id.b2b_assessment).setVisibility(View.GONE);
                        }
                        ((TextView) findViewById(R.id.screen_6_text_1)).setText("");

                        String name = Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "USER_FIRSTNAME", "");
                        if (name != null && !name.isEmpty()) {
                            ((TextView) findViewById(R.id.screen_6_text_2)).setText("Hi " + name.trim() + ", ");
                        } else {
                            ((TextView) findViewById(R.id.screen_6_text_2)).setText("");
                        }
                        ((TextView) findViewById(R.id.screen_6_text_3)).setText(StartupScreenNameLast.this.getString(R.string.startup_screen_start_where_you_left));
                        userType = "Returning User";
                        // Here the existing map gets UserType added instead of a new map being
                        // built, so earlier keys are sent with LastScreenShown.
                        eventParams.put("UserType", "Returning User");
                        CAAnalyticsUtility.sendEvent("InitialScreens", "LastScreenShown", userType);
                        CAUtility.event(getApplicationContext(), "LastScreenShown", eventParams);
                    } else {
                        if (CAUtility.shouldInitialTestoutShown(StartupScreenNameLast.this.getApplicationContext())) {
                            if (defaults.organizationId != 0 && !CAUtility.isTestCumpolsary(StartupScreenNameLast.this).equals("no")) {
                                findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                                findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);
                                String name = Defaults.getInstance(StartupScreenNameLast.this.getApplicationContext()).shortName;
                                titleView.setText(String.format(getResources().getString(R.string.startup_screen_6_b2b_heading), name));
                                findViewById(R.id.b2b_assessment).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.initial_tesout).setVisibility(View.VISIBLE);
                                findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);
                                findViewById(R.id.b2b_assessment).setVisibility(View.GONE);
                            }
                        }
                        if (!isInitialTestoutShown(StartupScreenNameLast.this)) {
                            Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                        }
                        eventParams = new HashMap<>();
                        userType = "NewUser";
                        eventParams.put("UserType", "NewUser");
                        CAAnalyticsUtility.sendEvent("InitialScreens", "LastScreenShown", userType);
                        CAUtility.event(getApplicationContext(), "LastScreenShown", eventParams);
                    }
                }
            }
        });

        // Start button: clears both onboarding flags, then B2B users go to partnerships and others
        // to home, after the once-only event.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "HAVE_NOT_SEEN_QUICK_INFO", false);
                Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);

                try {
                    JSONObject b2bObject = new JSONObject(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "UTM_B2B_DETAILS", "{}"));
                    if(b2bObject.optBoolean("utm_b2b_user")){
                        Intent intent = new Intent(StartupScreenNameLast.this, B2BPartnerships.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }else {
                        try {
                            if (firebaseAnalytics != null) {
                                JSONObject specialAnalyticsObject = new JSONObject(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                                // This shares the StartupScreen4TestOutSkipped flag with
                                // openHomeAfterSkip, so whichever runs first logs it and the other
                                // does not.
                                if (!specialAnalyticsObject.has("StartupScreen4TestOutSkipped") || (specialAnalyticsObject.has("StartupScreen4TestOutSkipped") && !specialAnalyticsObject.getBoolean("StartupScreen4TestOutSkipped"))) {
                                    firebaseAnalytics.logEvent("StartupScreen4TestOutSkipped", null);
                                    specialAnalyticsObject.put("StartupScreen4TestOutSkipped", true);

                                    eventParams = new HashMap<>();
                                    String uerType = "NewUser";
                                    if ("Returning User".equalsIgnoreCase(userType)) {
                                        uerType = "Returning User;" + Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "USER_FIRSTNAME", "") + " " + Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "USER_LASTNAME", "");
                                    }
                                    eventParams.put("ScreenType", uerType);
                                    CAAnalyticsUtility.sendEvent("InitialScreens", "LastScreenOU_StartClicked", uerType);
                                    CAUtility.event(getApplicationContext(), "LastScreenOU_StartClicked", eventParams);
                                }
                                Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", specialAnalyticsObject.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
                            String userId = UserEarning.getUserId(getApplicationContext());
                            String timeStamp = "Yes" + "," + System.currentTimeMillis();
                            try {
                                CAAnalyticsUtility.addFunnelEvents(StartupScreenNameLast.this.getApplicationContext(), userId, "StartupScreen4TestOutSkipped", timeStamp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CAAnalyticsUtility.startServiceForAnalyticsEvents(StartupScreenNameLast.this.getApplicationContext());
                        }

                        // Unlike the B2B path, home gets isFirstTimeUser true. Both clear the
                        // task.
                        Intent intent = new Intent(StartupScreenNameLast.this, NewMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("isFirstTimeUser", true);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        // Assessment button: a "server" value from isTestCumpolsary opens the paid test with
        // openHome; any other value leaves through openHomeAfterSkip.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "HAVE_NOT_SEEN_QUICK_INFO", false);
                Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                if (CAUtility.isTestCumpolsary(StartupScreenNameLast.this).equals("server")) {
                    Intent intent = new Intent(StartupScreenNameLast.this, PaidTestStartActivity.class);
                    intent.putExtra("openHome", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    openHomeAfterSkip();
                }
            }
        });

        // The strip forwards taps to the footer, so it acts as a second next button.
        contentLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 15) {
                    continueLayout.callOnClick();
                } else {
                    continueLayout.performClick();
                }
            }
        });
        // A first name stored earlier prefills the name field. On child 0 the strip pulses at
        // once.
        String name = Preferences.get(this.getApplicationContext(), "USER_FIRSTNAME", "");

        if (name != null && !name.isEmpty()) {
            if (currentDisplayChild == 0) {
                Log.d("NewABTest","called 15");
                canProceed = true;
                animateTileIn(contentLayout2);
            }
            emailEditText.setText(name);
        }

        // The watcher is added after the prefill above, so that setText does not use up
        // nameTypedPending.
        emailEditText.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {

                // Only the first change is reported, with the text at that moment, for example the
                // first letter typed.
                if (nameTypedPending) {
                    nameTypedPending = false;
                    //CA Analytics
                    initialUtmSource = Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
                    eventParams = new HashMap<>();
                    eventParams.put("InitialSourceUTM", initialUtmSource);
                    eventParams.put("Name", str.toString());
                    CAAnalyticsUtility.sendEvent("InitialScreens", "NameScreen_NameTyped", str.toString(), initialUtmSource);
                    CAUtility.event(getApplicationContext(), "NameScreen_NameTyped", eventParams);
                }

            }
        });

        // The Done action or an Enter key-down on the OTP field submits the code against the
        // stored verification id. Other keys return false so the field handles them.
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d("PhoneFetcher", "click veriffy ");
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendUserTaggedInformation("otpVerificationEntered");
                    Log.d("PhoneFetcher", "OTP Verification enetred");
                    verifyPhoneNumberWithCode(fullPhoneNumber, phoneEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // Tapping submitOTP does the same verification without reporting otpVerificationEntered.
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PhoneFirebase", "Inside verifyOTOP submitOTP ");
                verifyPhoneNumberWithCode(fullPhoneNumber, phoneEditText.getText().toString());
            }
        });

        adjustTabletButton();


        // Any error from the check is printed in debug mode and leaves isVerifying false.
        try {
            if (CAUtility.shouldInitialTestoutShown(this.getApplicationContext())) {
                isVerifying = true;
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }

        // Both branches hide the strip. The verifying branch shows the initial test-out view; the
        // other shows the non-initial view and redraws the dots for the restored slide.
        if (isVerifying) {
            Log.d("NewABTest","called 16");
            contentLayout2.setVisibility(View.GONE);
            if (defaults.organizationId != 0 && !CAUtility.isTestCumpolsary(StartupScreenNameLast.this).equals("no")) {
                findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);

                String name1 = defaults.shortName;
                headerText.setText(String.format(getResources().getString(R.string.startup_screen_6_b2b_heading), name1));
                findViewById(R.id.b2b_assessment).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.initial_tesout).setVisibility(View.VISIBLE);
                findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);
                findViewById(R.id.b2b_assessment).setVisibility(View.GONE);
            }
        } else {
            Log.d("NewABTest","called 17");
            contentLayout2.setVisibility(View.GONE);
            if (defaults.organizationId != 0 && !CAUtility.isTestCumpolsary(StartupScreenNameLast.this).equals("no")) {
                findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);

                String name1 = defaults.shortName;
                headerText.setText(String.format(getResources().getString(R.string.startup_screen_6_b2b_heading), name1));
                findViewById(R.id.b2b_assessment).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                findViewById(R.id.non_initial_tesout).setVisibility(View.VISIBLE);
                findViewById(R.id.b2b_assessment).setVisibility(View.GONE);
            }
            // The six dots are dimmed and the one for the restored slide gets a static 1.2 scale.
            backButton.setAlpha(0.54f);
            continueButton.setAlpha(0.54f);
            option3Button.setAlpha(0.54f);
            option4Button.setAlpha(0.54f);
            option5Button.setAlpha(0.54f);
            backButton2.setAlpha(0.54f);

            ScaleAnimation scale = new ScaleAnimation(1, (float) 1.2, 1, (float) 1.2, scaleFactor * 5, scaleFactor * 5);
            scale.setDuration(400);
            scale.setStartOffset(0);
            scale.setFillAfter(true);
            // No case for child 3, because its circle4 dot is hidden in onCreate.
            if (viewFlipper.getDisplayedChild() == 0) {
                backButton.setAnimation(scale);
                backButton.setAlpha((float) 1.0);
            } else if (viewFlipper.getDisplayedChild() == 1) {
                continueButton.setAnimation(scale);
                continueButton.setAlpha((float) 1.0);
            } else if (viewFlipper.getDisplayedChild() == 2) {
                option3Button.setAnimation(scale);
                option3Button.setAlpha((float) 1.0);
            } else if (viewFlipper.getDisplayedChild() == 4) {
                option5Button.setAnimation(scale);
                option5Button.setAlpha((float) 1.0);
                // A restore onto the last slide repeats its setup and greets with the name read at
                // the prefill step.
                Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
                if (resendTimer != null) {
                    resendTimer.cancel();
                }
                headerText2.setVisibility(View.INVISIBLE);
                footerLayout.setVisibility(View.INVISIBLE);
                // Last Screen shows user name properly
                DailyTask dailyTask = new DailyTask(this);
                if (dailyTask.getCurrentDay() > 1) {
                    if (defaults.organizationId != 0 && !CAUtility.isTestCumpolsary(StartupScreenNameLast.this).equals("no")) {
                        findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                        findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);
                        findViewById(R.id.b2b_assessment).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                        findViewById(R.id.non_initial_tesout).setVisibility(View.VISIBLE);
                        findViewById(R.id.b2b_assessment).setVisibility(View.GONE);
                    }
                    ((TextView) findViewById(R.id.screen_6_text_1)).setText("");

                    if (name != null && !name.isEmpty()) {
                        ((TextView) findViewById(R.id.screen_6_text_2)).setText("Hi " + name.trim() + ", ");
                    } else {
                        ((TextView) findViewById(R.id.screen_6_text_2)).setText("");
                    }
                    ((TextView) findViewById(R.id.screen_6_text_3)).setText(getString(R.string.startup_screen_start_where_you_left));
                } else {
                    if (CAUtility.shouldInitialTestoutShown(this.getApplicationContext())) {
                        if (defaults.organizationId != 0 && !CAUtility.isTestCumpolsary(StartupScreenNameLast.this).equals("no")) {
                            findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                            findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);

                            String name1 = Defaults.getInstance(this.getApplicationContext()).shortName;
                            headerText.setText(String.format(getResources().getString(R.string.startup_screen_6_b2b_heading), name1));
                            findViewById(R.id.b2b_assessment).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.initial_tesout).setVisibility(View.VISIBLE);
                            findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);
                            findViewById(R.id.b2b_assessment).setVisibility(View.GONE);
                        }
                    }

                    if (!isVerifying) {
                        Preferences.put(this.getApplicationContext(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                    }
                }
            }
        }

        //CA Analytics
        CAAnalyticsUtility.sendEvent("InitialScreens", "AvatarScreenShown", selectedGender, initialUtmSource);
        // Sent on every onCreate, including recreation after rotation.
        CAUtility.event(getApplicationContext(), "AvatarScreenShown", eventParams);
        // Set true at the end of onCreate.
        hasSelectedOption = true;
        // Above density 1.5 the cloud image is rescaled to 150 × (density + 0.5) px, for example
        // 375 at density 2 or 525 at density 3, and placed in the background's first two
        // ImageViews.
        if (scaleFactor > 1.5) {
            avatarBitmap = CAUtility.getScaleBitmap(getResources(), R.drawable.cloud, (int) (150 * (scaleFactor + 0.5)), 0);
            ((ImageView) contentLayout.getChildAt(0)).setImageBitmap(avatarBitmap);
            ((ImageView) contentLayout.getChildAt(1)).setImageBitmap(avatarBitmap);
        }
    }

    /**
     * -1 until a gender is picked in selectAvatar. 0 makes updateOptionViews and
     * selectAvatarForGender use avatarValues; any other value uses centerPositions. Saved as
     * "genderVal".
     *
     * -1 means no option is chosen; any other value is restored from saved state under
     * "genderVal".
     */
    public int selectedPosition = -1;

    /**
     * Request code that ties the hint-picker result to onActivityResult.
     */
    private static final int RESOLVE_HINT = 1471;

    @Override
    public void onDestroy() {
        // The superclass runs first; then the timer is stopped and a bitmap still held is
        // recycled, with errors only printed.
        super.onDestroy();

        try {
            if(resendTimer != null) {
                resendTimer.cancel();
                resendTimer = null;
            }

            if(avatarBitmap != null && (!avatarBitmap.isRecycled())) {
                avatarBitmap.recycle();
                avatarBitmap = null;
            }
        }  catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Takes the code digits for the chosen spinner row, for example "1" from the row "X (+1
        // )".
        countryCode = countryCodes.get(pos).get("code");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values come back in onCreate: the slide is restored with setDisplayedChild and the
        // gender through updateOptionViews.
        outState.putInt("currentSlide", viewFlipper.getDisplayedChild());
        outState.putInt("genderVal", selectedPosition);
    }

    /**
     * This method will enable the slide animation
     *
     * @return Animation object.
     */
    public final Animation createSlideAnimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Redraws the five option layouts for the chosen gender: images and labels come from the
     * occupation table, and each radio follows its row's flag.
     */
    public final void updateOptionViews() {
        ImageView ageImage = (ImageView) ageLayout.findViewById(R.id.imageView);
        ImageView ageRadio = (ImageView) ageLayout.findViewById(R.id.radioButton);
        TextView ageText = (TextView) ageLayout.findViewById(R.id.genderTV);
        ImageView collegeImage = (ImageView) collegeOptionLayout.findViewById(R.id.imageView);
        ImageView collegeRadio = (ImageView) collegeOptionLayout.findViewById(R.id.radioButton);
        TextView collegeText = (TextView) collegeOptionLayout.findViewById(R.id.genderTV);
        ImageView goalImage = (ImageView) goalLayout.findViewById(R.id.imageView);
        ImageView goalRadio = (ImageView) goalLayout.findViewById(R.id.radioButton);
        TextView goalText = (TextView) goalLayout.findViewById(R.id.genderTV);
        ImageView languageImage = (ImageView) languageLayout.findViewById(R.id.imageView);
        ImageView languageRadio = (ImageView) languageLayout.findViewById(R.id.radioButton);
        TextView languageText = (TextView) languageLayout.findViewById(R.id.genderTV);
        ImageView avatarImage = (ImageView) avatarPickerLayout.findViewById(R.id.imageView);
        ImageView avatarRadio = (ImageView) avatarPickerLayout.findViewById(R.id.radioButton);
        TextView avatarText = (TextView) avatarPickerLayout.findViewById(R.id.genderTV);

        // Landscape uses 14 sp labels so the five options fit.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            collegeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            goalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            languageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            avatarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        // The male set has four options, so the parent of the fifth layout is hidden; the female
        // set shows it with RETIRED.
        if (selectedPosition == 0) {
            ((LinearLayout) avatarPickerLayout.getParent()).setVisibility(View.GONE);

            ageImage.setImageResource(avatarValues[0][0]);
            collegeImage.setImageResource(avatarValues[1][0]);
            goalImage.setImageResource(avatarValues[2][0]);
            languageImage.setImageResource(avatarValues[3][0]);

            if (avatarValues[0][1] == 1) {
                ageRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                ageRadio.setAlpha(1f);

            } else {
                ageRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);

                ageRadio.setAlpha(0.2f);

            }
            if (avatarValues[0][1] == 1) {
                ageRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                ageRadio.setAlpha(1f);

            } else {
                ageRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);

                ageRadio.setAlpha(0.2f);

            }

            if (avatarValues[1][1] == 1) {
                collegeRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                collegeRadio.setAlpha(1f);

            } else {
                collegeRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                collegeRadio.setAlpha(0.2f);

            }

            if (avatarValues[2][1] == 1) {
                goalRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                goalRadio.setAlpha(1f);

            } else {
                goalRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                goalRadio.setAlpha(0.2f);

            }

            if (avatarValues[3][1] == 1) {
                languageRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                languageRadio.setAlpha(1f);

            } else {
                languageRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                languageRadio.setAlpha(0.2f);

            }


            ageText.setText("SCHOOL");
            collegeText.setText("COLLEGE");
            goalText.setText("WORKING");
            languageText.setText("RETIRED");
        } else {
            ((LinearLayout) avatarPickerLayout.getParent()).setVisibility(View.VISIBLE);
            ageImage.setImageResource(centerPositions[0][0]);
            collegeImage.setImageResource(centerPositions[1][0]);
            goalImage.setImageResource(centerPositions[2][0]);
            languageImage.setImageResource(centerPositions[3][0]);
            avatarImage.setImageResource(centerPositions[4][0]);


            if (centerPositions[0][1] == 1) {
                ageRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                ageRadio.setAlpha(1f);

            } else {
                ageRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);

                ageRadio.setAlpha(0.2f);
            }

            if (centerPositions[0][1] == 1) {
                ageRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                ageRadio.setAlpha(1f);

            } else {
                ageRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);

                ageRadio.setAlpha(0.2f);

            }

            if (centerPositions[1][1] == 1) {
                collegeRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                collegeRadio.setAlpha(1f);


            } else {
                collegeRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                collegeRadio.setAlpha(0.2f);

            }

            if (centerPositions[2][1] == 1) {
                goalRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                goalRadio.setAlpha(1f);

            } else {
                goalRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                goalRadio.setAlpha(0.2f);

            }

            if (centerPositions[3][1] == 1) {
                languageRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                languageRadio.setAlpha(1f);

            } else {
                languageRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                languageRadio.setAlpha(0.2f);

            }

            if (centerPositions[4][1] == 1) {
                avatarRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                avatarRadio.setAlpha(1f);

            } else {
                avatarRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                avatarRadio.setAlpha(0.2f);

            }

            ageText.setText("SCHOOL");
            collegeText.setText("COLLEGE");
            goalText.setText("WORKING");
            languageText.setText("HOUSEWIFE");
            avatarText.setText("RETIRED");
        }

    }

    /**
     * Opens the Google phone-number hint picker; the chosen number arrives in onActivityResult
     * under RESOLVE_HINT.
     */
    public final void requestPhoneHint() {
        Log.d("PhoneFetcher","inside requestHint");
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent pendingIntent = Auth.CredentialsApi.getHintPickerIntent(
                googleApiClient, hintRequest);
        try {
            Log.d("PhoneFetcher","try00");
            // A failure to launch the picker is printed and the flow stays where it is.
            startIntentSenderForResult(pendingIntent.getIntentSender(), RESOLVE_HINT, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.d("PhoneFetcher","catch11");
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Reports NameScreen_NextPressed, stores the name as first name with an empty last name,
     * updates the account on a thread and queues a server update when a user id exists.
     */
    public final void saveUserName(final String name, final String fromScreen) {

        initialUtmSource = Preferences.get(getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
        eventParams = new HashMap<>();
        eventParams.put("InitialSourceUTM", initialUtmSource);
        eventParams.put("Name", name);
        CAAnalyticsUtility.sendEvent("InitialScreens", "NameScreen_NextPressed", name, initialUtmSource);
        CAUtility.event(getApplicationContext(), "NameScreen_NextPressed", eventParams);

        // The last name is always cleared, so a full name typed in one field is kept entirely as
        // the first name.
        Preferences.put(this, "USER_FIRSTNAME", name);
        Preferences.put(this, "USER_LASTNAME", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginSignupUtility.updateUserName(getApplicationContext(), name, "", fromScreen);
            }
        }).start();

        int currentUserId = Preferences.get(this, "USER_ID", -1);
        // Only with a stored USER_ID of 0 or more and a non-empty name is the update queued. It
        // always goes through the unsynced queue rather than a direct call.
        if (currentUserId > -1 && name != null && !name.isEmpty()) {
            ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
            parameters.add(new CAServerParameter("userId", String.valueOf(currentUserId)));
            parameters.add(new CAServerParameter("firstName", name));
            parameters.add(new CAServerParameter("lastName", ""));
            updateUnsyncedUrls("https://new.learning-app.example/", "updateUserNameForAndroid", parameters);
        }
    }

    /**
     * Marks one occupation avatar in the table matching selectedPosition, stores its drawable and
     * clicks the footer to move on.
     */
    public final void selectAvatarForGender(int position) {

        if (selectedPosition == 0) {
            defaultAvatarResId = avatarValues[position][0];

            if (position == 4)
                return;

            // Clearing every flag before setting one keeps the choice exclusive.
            for (int i = 0; i < avatarValues.length; i++) {

                avatarValues[i][1] = 0;

            }
            avatarValues[position][1] = 1;

            genderSelectedAdapter.notifyDataSetChanged();
            // The super-property value is the drawable id from avatarOptions at the same position,
            // not the occupation drawable.
            CAMixPanel.registerSuperProperties(new String[]{"Intro Screen:Avatar Selected"}, new String[]{String.valueOf(avatarOptions[position][0])});

            // Both orientation branches click the footer the same way.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            }

        } else {

            defaultAvatarResId = centerPositions[position][0];

            if (position == 5)
                return;

            for (int i = 0; i < centerPositions.length; i++) {

                centerPositions[i][1] = 0;

            }
            centerPositions[position][1] = 1;

            genderSelectedAdapter.notifyDataSetChanged();
            CAMixPanel.registerSuperProperties(new String[]{"Intro Screen:Avatar Selected"}, new String[]{String.valueOf(avatarOptions[position][0])});

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            }
        }
    }

    /**
     * Groups 1 and 3 pick from the two gender avatars, and everyone else picks from the nine
     * picture avatars; both paths end by clicking the footer.
     */
    public final void selectAvatar(int position) {
        Log.d("ABTestAvatar", "selectAvtaar ");

        // Users tagged 1 or 3 pick a gender avatar instead of a picture avatar
        if (Preferences.get(getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 1
                || Preferences.get(getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 3) {
            Log.d("ABTestAvatar", "selectAvtaar  -1 ");
            defaultAvatarRes = abTestAvatarOptions[position][0];
            Log.d("ABTestAvatar", "selectAvtaar " + defaultAvatarRes);
            if (position == 2)
                return;

            for (int i = 0; i < abTestAvatarOptions.length; i++) {

                abTestAvatarOptions[i][1] = 0;

            }
            abTestAvatarOptions[position][1] = 1;

            // selectedPosition then selects the occupation table for updateOptionViews and
            // selectAvatarForGender; 0 is male and 1 is female.
            selectedPosition = position;
            Log.d("ABTestAvatar", "genderVal " + selectedPosition);
            if (selectedPosition == 0) {
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent("genderMaleSelected", null);
                }
            } else if (selectedPosition == 1) {
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent("genderFemaleSelected", null);
                }
            }
            // The pick is reported under genderAvatarSelected with the avatar tag value.
            sendAvatarTaggedInfo("genderAvatarSelected");
            // Redraws the occupation options for the new gender before the footer step shows them.
            updateOptionViews();
            avatarGenderAdapter.notifyDataSetChanged();

            CAMixPanel.registerSuperProperties(new String[]{"Intro Screen:Avatar Selected"}, new String[]{String.valueOf(abTestAvatarOptions[position][0])});

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            }
        } else {
            Log.d("ABTestAvatar", "selectAvtaar 0 ");
            // Stores the picture drawable that the footer turns into an entry name at nextIndex 1.
            defaultAvatarRes = avatarOptions[position][0];

            if (position == 9)
                return;

            for (int i = 0; i < avatarOptions.length; i++) {

                avatarOptions[i][1] = 0;

            }
            avatarOptions[position][1] = 1;

            // Redraws the grid so the new flag shows as the checked radio.
            imageAdapter.notifyDataSetChanged();
            CAMixPanel.registerSuperProperties(new String[]{"Intro Screen:Avatar Selected"}, new String[]{String.valueOf(avatarOptions[position][0])});

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    footerLayout.callOnClick();
                } else {
                    footerLayout.performClick();
                }
            }
        }
    }

    /**
     * Starts a download of the PROFILE_IMAGE value when it is not empty. From Honeycomb on it runs
     * on the thread pool so it does not wait behind other AsyncTasks.
     */
    public final void loadProfileImage() {
        String profileImageURL = Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "");
        if (!"".equals(profileImageURL)) {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new UrlFetchTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profileImageURL);
            else
                loadTask.execute(profileImageURL);
        }
    }

    /**
     * Posts the number to saveUserPhoneNumber on a new thread, tagged "b2c" with its verified
     * flag.
     */
    public final void sendPhoneNumber(final String phoneNumber, final int isVerifiedValue) {
        Log.d("PhoneFetcherNew","sendPhoneNumber : "+phoneNumber+" ; "+isVerifiedValue);
        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                parameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                parameters.add(new CAServerParameter("phoneNumber", phoneNumber));
                parameters.add(new CAServerParameter("isVerified", String.valueOf(isVerifiedValue)));
                parameters.add(new CAServerParameter("pref", "true"));
                parameters.add(new CAServerParameter("calledFrom", "b2c"));

                try {
                    String result;
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        result = CAServerInterface.callPHPActionSync(getApplicationContext(),
                                "saveUserPhoneNumber", parameters);

                        JSONObject json = new JSONObject(result);
                        // A reply without "success", or being offline, queues the request for
                        // later. IO and JSON errors are only printed, so those requests are not
                        // queued.
                        if (!json.has("success")) {
                            syncUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "saveUserPhoneNumber", parameters);
                        }
                    } else {
                        syncUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "saveUserPhoneNumber", parameters);
                    }

                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }

            }
        }).start();
    }

    /**
     * Same pattern as sendPhoneNumber for the tagUser action, carrying only the given tag value.
     */
    public final void sendUserTag(final int isTagged) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                parameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                parameters.add(new CAServerParameter("isTagged", String.valueOf(isTagged)));
                parameters.add(new CAServerParameter("pref", "true"));

                try {
                    String result;
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        result = CAServerInterface.callPHPActionSync(getApplicationContext(),
                                "tagUser", parameters);

                        JSONObject json = new JSONObject(result);
                        if (!json.has("success")) {
                            syncUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "tagUser", parameters);
                        }
                    } else {
                        syncUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "tagUser", parameters);
                    }

                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }

            }
        }).start();
    }

    public String avatarGender;

    public boolean hasClickedNext;

    public TextView titleText;

    public TextView subTitleText;

    /**
     * The strip under the slides, the same view as contentLayout2. Navigation code shows and hides
     * it, and pulses it while reasons are picked.
     */
    public LinearLayout phoneLayout;

    public TextView hintText;

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * The tag value is read on the caller's thread before the thread starts, so the request
     * carries the value as of the call.
     */
    public final void sendUserTaggedInformation(final String eventName) {
        final int finalValue = Preferences.get(getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1);
        Log.d("PhoneFetcherNew", "sendUserTaggedInformation : " + eventName + " ; " + finalValue);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                String loginId = UserEarning.getUserId(getApplicationContext());
                params.add(new CAServerParameter("email", loginId));
                params.add(new CAServerParameter("isTagged", String.valueOf(finalValue)));
                params.add(new CAServerParameter("pref", "true"));
                params.add(new CAServerParameter("eventName", eventName));

                try {

                    // Online replies without "success", and offline calls, are queued; exceptions
                    // are only printed in debug mode.
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        String syncRes = CAServerInterface.callPHPActionSync(getApplicationContext(), "sendUserTaggedInfo", params);
                        JSONObject response = new JSONObject(syncRes);
                        if (!response.has("success")) {
                            updateUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "sendUserTaggedInfo", params);
                        }
                    } else {
                        updateUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "sendUserTaggedInfo", params);
                    }
                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        });
        thread.start();
    }

    public final void sendPhoneNumberTaggedInformation(final String eventName) {
        // Sends the phone tag, not the avatar tag, with the same queueing as
        // sendUserTaggedInformation.
        final int finalValue = Preferences.get(getApplicationContext(), "IS_USER_TAGGED_PHONE_NUMBER_NEW", -1);
        int phoneTemp = Preferences.get(getApplicationContext(), "IS_USER_TAGGED_PHONE_TEMP", -1);
        // While IS_USER_TAGGED_PHONE_TEMP is 11, which onCreate stores on every launch, nothing is
        // sent.
        if (phoneTemp == 11)
            return;
        Log.d("PhoneFetcherNew", "sendUserTaggedInformation : " + eventName + " ; " + finalValue);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                String loginId = UserEarning.getUserId(getApplicationContext());
                params.add(new CAServerParameter("email", loginId));
                params.add(new CAServerParameter("isTagged", String.valueOf(finalValue)));
                params.add(new CAServerParameter("pref", "true"));
                params.add(new CAServerParameter("eventName", eventName));

                try {

                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        String syncRes = CAServerInterface.callPHPActionSync(getApplicationContext(), "sendUserTaggedInfo", params);
                        JSONObject response = new JSONObject(syncRes);
                        if (!response.has("success")) {
                            updateUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "sendUserTaggedInfo", params);
                        }
                    } else {
                        updateUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "sendUserTaggedInfo", params);
                    }
                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        });
        thread.start();
    }

    /*
     * Accessors through which the listeners and nested adapters above and below reach this
     * activity's views, tables and steps.
     */
    public static void setEnabled(StartupScreenNameLast a, boolean enabled) { a.isProcessing = !enabled; }
    /**
     * Runs the forward swipe logic, so its result depends on the slide displayed when called.
     */
    public static void showPhoneScreen(StartupScreenNameLast a) { a.swipeHandler.onSwipeLeft(); }
    /**
     * Sends eventName with the avatar tag value.
     */
    public final void trackEvent(String eventName) { sendUserTaggedInformation(eventName); }
    /**
     * Same call as trackEvent, named for avatar events.
     */
    public final void sendAvatarTaggedInfo(String eventName) { sendUserTaggedInformation(eventName); }
    /**
     * Passes through to the phone-tag sender, which skips while the temp value is 11.
     */
    public final void sendPhoneTaggedInfo(String eventName) { sendPhoneNumberTaggedInformation(eventName); }
    /**
     * Passes through to updateUnsyncedUrls; action becomes its idKey.
     */
    public final void syncUnsyncedUrls(String url, String action, ArrayList<CAServerParameter> params) { updateUnsyncedUrls(url, action, params); }
    /**
     * Labels built by getCountryList, in countryCodes order.
     */
    public final List<String> getCountryNames() { return getCountryList(); }
    /**
     * Starts the looping tile pulse on view.
     */
    public final void animateTileIn(View view) { startTileAnimation(view); }
    /**
     * Reads shouldInitialTestoutShown for a's application context at each call, so the result can
     * change during the flow.
     */
    public static boolean isInitialTestoutShown(StartupScreenNameLast a) { return CAUtility.shouldInitialTestoutShown(a.getApplicationContext()); }
    /**
     * Clears isOtpSent so a new verification can start from a clean state.
     */
    public static void resetPhoneState(StartupScreenNameLast a) { a.isOtpSent = false; }
    /**
     * Empties the OTP field, which is the same view as nameInput.
     */
    public static void resetPhoneFields(StartupScreenNameLast a) { a.phoneEditText.setText(""); }
    /** True until the name field's first change after the name screen is shown is reported. */
    public boolean nameTypedPending = true;

    /**
     * Loads the stored profile picture (PROFILE_IMAGE, a URL) and shows it in the avatar slide.
     */
    public class UrlFetchTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... urls) {
            // The stream closes on both success and failure. Any exception, a bad URL included,
            // gives null.
            try (java.io.InputStream in = new java.net.URL(urls[0]).openStream()) {
                return android.graphics.BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A null or cancelled result leaves the current image and avatarBitmap unchanged.
            if (bitmap != null && !isCancelled()) {
                avatarBitmap = bitmap;
                ((ImageView) contentLayout.getChildAt(0)).setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Row count and labels depend on selectedPosition. Index 0 uses avatarValues with
     * four labels, and index 1 uses centerPositions with five labels, adding HOUSEWIFE at
     * position 3. Any other index gives zero rows. Each row entry holds the drawable resource at
     * [0] and a selected flag at [1].
     */
    public class ImageGenderSelectedAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public ImageGenderSelectedAdapter() {
        }

        @Override
        public int getCount() {
            if (selectedPosition == 0)
                return avatarValues.length;
            else if (selectedPosition == 1)
                return centerPositions.length;
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New views are inflated only when none is recycled. The tablet font scaling is
            // applied once per inflated view.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.avtaar_choose_grid_item_subtitle, parent, false);

                if (CAUtility.isTablet(getApplicationContext())) {
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), convertView);
                }
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            ImageView radioButton = (ImageView) convertView.findViewById(R.id.radioButton);
            TextView genderTextView = (TextView) convertView.findViewById(R.id.genderTV);
            CardView outerContainer = (CardView) convertView.findViewById(R.id.outerContainer);

            // selectedPosition 0 draws from avatarValues; any other value draws from
            // centerPositions.
            if (selectedPosition == 0) {
                final int imageRes = avatarValues[position][0];
                imageView.setImageResource(imageRes);

                if (avatarValues[position][1] == 1) {
                    radioButton.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                    radioButton.setAlpha(1.0f);
                } else {
                    radioButton.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    radioButton.setAlpha(0.2f);
                }
                if (position == 0) {
                    genderTextView.setText("SCHOOL");
                } else if (position == 1) {
                    genderTextView.setText("COLLEGE");
                } else if (position == 2) {
                    genderTextView.setText("WORKING");
                } else if (position == 3) {
                    genderTextView.setText("RETIRED");
                }
            } else {
                final int imageRes = centerPositions[position][0];
                imageView.setImageResource(imageRes);

                if (centerPositions[position][1] == 1) {
                    radioButton.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                    radioButton.setAlpha(1.0f);
                } else {
                    radioButton.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    radioButton.setAlpha(0.2f);
                }
                if (position == 0) {
                    genderTextView.setText("SCHOOL");
                } else if (position == 1) {
                    genderTextView.setText("COLLEGE");
                } else if (position == 2) {
                    genderTextView.setText("WORKING");
                } else if (position == 3) {
                    genderTextView.setText("HOUSEWIFE");
                } else if (position == 4) {
                    genderTextView.setText("RETIRED");
                }
            }

            return convertView;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
            Log.d("ABTestAvatar", "onItem:  2eky1ut ");
            // Hands the position to selectAvatarForGender, which marks it and moves on.
            selectAvatarForGender(position);

        }
    }

    /**
     * Rows come from abTestAvatarOptions and are labelled MALE at 0 and FEMALE at 1. Later positions
     * keep whatever label the reused view had.
     */
    public class AvatarGenderImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


        public AvatarGenderImageAdapter() {

        }

        @Override
        public int getCount() {
            return abTestAvatarOptions.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Same inflate-or-reuse as the occupation adapter, with the gender drawables.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.avtaar_choose_grid_item_subtitle, parent, false);

                if (CAUtility.isTablet(getApplicationContext())) {
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), convertView);
                }
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            TextView genderTextView = (TextView) convertView.findViewById(R.id.genderTV);
            ImageView randioButton = (ImageView) convertView.findViewById(R.id.radioButton);

            final int imageRes = abTestAvatarOptions[position][0];
            imageView.setImageResource(imageRes);
            if (position == 0) {
                genderTextView.setText("MALE");
            } else if (position == 1) {
                genderTextView.setText("FEMALE");
            }
            // The radio follows the row's flag, which selectAvatar sets.
            if (abTestAvatarOptions[position][1] == 1) {
                randioButton.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                randioButton.setAlpha(1.0f);
            } else {
                randioButton.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                randioButton.setAlpha(0.2f);
            }
            return convertView;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
            Log.d("ABTestAvatar", "onItem:  gender avatarCont ");
            // A click only hands the position to selectAvatar; the radio icons follow the [1] flags,
            // not the click.
            selectAvatar(position);

        }
    }

    /**
     * List adapter for the reasons: each row shows an icon, a text and a checkbox drawn from
     * selectedReasons. Tapping a row toggles it, sets the strip and margin, and redraws the list.
     */
    public class LearningReasonAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public LearningReasonAdapter() {
        }

        @Override
        public int getCount() {
            // Six rows, one per entry in languageTextIds.
            return languageTextIds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The holder caches the row's views in the tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_choose_learning_reason, parent, false);
                holder = new ViewHolder();
                holder.radioImage = (ImageView) convertView.findViewById(R.id.radioImage);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.languageText = (TextView) convertView.findViewById(R.id.language_text);
                holder.englishText = (TextView) convertView.findViewById(R.id.english_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A row is checked when its position is in selectedReasons, shown at full alpha.
            if (selectedReasons.contains(Integer.valueOf(position))) {
                holder.radioImage.setImageResource(R.drawable.chekbox_green_black_tick);
                holder.radioImage.setAlpha(1f);
            } else {
                holder.radioImage.setImageResource(R.drawable.checkbox_outline_black);
                holder.radioImage.setAlpha(0.54f);
            }


            // Both arrays are indexed by the same position, so languageIconIds must be at
            // least as long as languageTextIds, whose length is getCount(). Secondary entries
            // are drawables and primary entries are string resources.
            holder.icon.setImageResource(languageIconIds[position]);
            holder.languageText.setText(getResources().getString(languageTextIds[position]));

            // Each row bind also sets the strip's visibility from the selection.
            if (selectedReasons.size() > 0) {
                Log.d("NewABTest", "called 19");
                phoneLayout.setVisibility(View.VISIBLE);

            } else {
                Log.d("NewABTest", "called 191");
                phoneLayout.setVisibility(View.GONE);
            }

            return convertView;
        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a checked row unchecks it; tapping an unchecked one checks it, logs the
            // first selection once and hides the keyboard.
            if (selectedReasons.contains(Integer.valueOf(position))) {
                // Unchecking the last row hides the keyboard and takes footerView off the list.
                if (selectedReasons.contains(getCount() - 1) && position == getCount() - 1) {
                    hideSearchKeyboard();
                    countryListView.removeFooterView(footerView);
                }
                // indexOf finds the stored Integer, and remove(int) then drops that index, so the
                // value itself is removed.
                selectedReasons.remove(selectedReasons.indexOf(Integer.valueOf(position)));
            } else {
                //Send Event for First Selection of any value

                try {
                    if (firebaseAnalytics != null) {
                        JSONObject jsonObject = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                        if (!jsonObject.has("StartupScreen2OptionSelected") || (jsonObject.has("StartupScreen2OptionSelected") && !jsonObject.getBoolean("StartupScreen2OptionSelected"))) {
                            firebaseAnalytics.logEvent("StartupScreen2OptionSelected", null);
                            jsonObject.put("StartupScreen2OptionSelected", true);

                        }
                        Preferences.put(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
                    String emailId = UserEarning.getUserId(getApplicationContext());
                    try {
                        String eventKey = "StartupScreen2OptionSelected";

                        long nextTimeStamp = System.currentTimeMillis();
                        String value = "Yes," + nextTimeStamp;

                        CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), emailId, eventKey, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
                }
                // Added at the end, which keeps tap order for saveLearningReasons.
                selectedReasons.add(Integer.valueOf(position));
                hideSearchKeyboard();
                // Checking the last row hides the search field.
                if (selectedReasons.contains(getCount() - 1)) {
                    searchEditText.setVisibility(View.GONE);

                }
            }
            // Any selection left raises avatarLayout by 65 dp in px, for example 130 px at density
            // 2, and shows the strip; an empty selection hides it.
            if (position > -1 && selectedReasons.size() > 0) {
                FrameLayout.LayoutParams layoutParamsNew = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParamsNew.bottomMargin = (int) (scaleFactor * 65);

                avatarLayout.setLayoutParams(layoutParamsNew);

                Log.d("NewABTest", "called 1232");
                phoneLayout.setVisibility(View.VISIBLE);

            } else {
                Log.d("NewABTest", "called 12324");
                phoneLayout.setVisibility(View.GONE);
            }
            // Redraws the rows so the checkboxes follow the new selection.
            notifyDataSetChanged();

        }

        public class ViewHolder {
            public TextView englishText;
            public TextView languageText;
            public ImageView radioImage;
            public ImageView icon;

            public ViewHolder() {
            }
        }

    }

    /**
     * Posts strings[0] as the avatar of the current user via addAvatar. The request is queued when
     * offline, when it fails or when the reply lacks "success". The task always returns null.
     */
    public class AddAvatarTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... strings) {

            // A cancelled task returns before any request is built.
            if (this.isCancelled()) {
                return null;
            }

            if ("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB".equals(UserEarning.getUserId(getApplicationContext()))) {
                return null;
            }

            // strings[0] is the avatar value posted as "avatar", together with user_action "true"
            // and the user id.
            String avatarURL = strings[0];
            ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
            try {
                params.add(new CAServerParameter("avatar", avatarURL));
                params.add(new CAServerParameter("user_action", "true"));
                String emailId = UserEarning.getUserId(getApplicationContext());
                params.add(new CAServerParameter("email", emailId));
                // Unlike sendPhoneNumber, IO and JSON errors also queue the request, so every
                // failure path queues it.
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    String syncRes = CAServerInterface.callPHPActionSync(StartupScreenNameLast.this, "addAvatar", params);
                    JSONObject response = new JSONObject(syncRes);
                    if (!response.has("success")) {
                        updateUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "addAvatar", params);
                    }
                } else {
                    updateUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "addAvatar", params);
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
                updateUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "addAvatar", params);
            } catch (JSONException e) {
                e.printStackTrace();
                updateUnsyncedUrls("https://mail.learning-app.example/english-app/home.php", "addAvatar", params);
            }

            // No result is used; the task exists only for its side effects.
            return null;
        }


    }

    /**
     * An unlabelled avatar grid built from avatarOptions. Entries are laid out as [drawable,
     * selected flag], the same as the other adapters.
     */
    public class ImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


        public ImageAdapter() {

        }

        @Override
        public int getCount() {
            return avatarOptions.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.avtaar_choose_grid_item, parent, false);

                if (CAUtility.isTablet(getApplicationContext())) {
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), convertView);
                }
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            ImageView randioButton = (ImageView) convertView.findViewById(R.id.radioButton);

            // Every row is a picture avatar with only its radio drawn, and no label.
            final int imageRes = avatarOptions[position][0];
            imageView.setImageResource(imageRes);

            // Checked only for the row whose flag selectAvatar set, so at most one radio shows
            // checked.
            if (avatarOptions[position][1] == 1) {
                randioButton.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                randioButton.setAlpha(1.0f);
            } else {
                randioButton.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                randioButton.setAlpha(0.2f);
            }

            return convertView;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
            Log.d("ABTestAvatar", "onItem: avatarCont ");
            // A click hands the position to selectAvatar, as in the gender adapter.
            selectAvatar(position);

        }
    }
}
