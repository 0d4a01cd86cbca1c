package com.SyleNex.startup.screen;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.b2b.B2BPartnerships;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.test.PaidTestStartActivity;
import com.SyleNex.tasks.DailyTask;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Onboarding activity built around a ViewFlipper of five slides (children 0 to 4, with 4 the
 * last). It assigns the avatar A/B test group once per install, fills the avatar set for the
 * current course, wires the next, skip, confirm and OTP controls, and logs each funnel step once.
 */
public class StartupScreenNameLast extends CAFragmentActivity implements AdapterView.OnItemSelectedListener {
    public int[][] avatarOptions;
    public int[][] abTestAvatarOptions;
    public int[][] avatarValues;
    public int[][] centerPositions;

    public LinearLayout languageLayout, ageLayout, collegeOptionLayout, goalLayout, footerLayout, avatarPickerLayout;
    public TextView headerText, headerText2;

    public ViewFlipper viewFlipper;
    public float touchStartX = 0.0F;
    public float scaleFactor = 0.0F;
    public int currentIndex = 0;
    public Animation animation;
    public RelativeLayout avatarLayout;
    public int defaultAvatarRes = R.drawable.avatar_myfl;
    /**
     * Set to true again on the first slide when a stored first name exists, just before the
     * continue tile is animated in.
     */
    public boolean canProceed = true;

    public String[] languageLabels = new String[]{"For a better job", "For competitive exams", "To travel abroad", "To teach my children", "For a better social life", "To enjoy English movies"};
    public ArrayList<Integer> selectedReasons = new ArrayList<>();
    /**
     * hasSelectedOption stays false until the very end of onCreate.
     */
    public boolean isAvatarSelected, hasSelectedOption = false;
    public Button actionButton, actionButton2, nextButton, backButton, continueButton, option3Button, option4Button,
            option5Button, backButton2, confirmButton;
    public RelativeLayout contentLayout;
    public LinearLayout contentLayout2;
    public TextView contentText, errorText;
    public GridView avatarGrid;
    public Defaults defaults;
    public ImageAdapter imageAdapter;
    public EditText emailEditText;

    public AvatarGenderImageAdapter avatarGenderAdapter;
    public ImageGenderSelectedAdapter genderSelectedAdapter;
    public OnSwipeTouchListener swipeHandler;

    public ListView countryListView;
    public LinearLayout footerView;
    public List<HashMap<String, String>> countryCodes;
    public EditText nameEditText;
    public String countryCode = "";

    public RelativeLayout contentLayout1;

    public boolean isPhoneVerified = false;
    public boolean isOtpSent = false;
    public FirebaseAuth firebaseAuth;
    public String fullPhoneNumber;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    public boolean isVerifying;

    /**
     * -1 means no option is chosen; any other value is restored from saved state under
     * "genderVal".
     */
    public int selectedPosition = -1;
    public GoogleApiClient googleApiClient;
    public int defaultAvatarResId = R.drawable.avatar_m_school;

    public Bitmap avatarBitmap;
    public EditText nameInput;
    public Timer resendTimer;
    public FirebaseAnalytics firebaseAnalytics;
    public String initialUtmSource;
    public HashMap<String, String> eventParams;
    public String selectedGender;
    public String userType;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_startup_screen_name_last);

        contentLayout = (RelativeLayout) findViewById(R.id.background);


        // Each row is {drawable id, selection flag}. Column 0 is filled per course below, and
        // column 1 is 0 while unselected. All nine rows must be filled in every course branch.
        avatarOptions = new int[9][2];

        abTestAvatarOptions = new int[2][2];    // 0 is male & 1 is female
        avatarValues = new int[4][2];    // 0 is school, 1 is college , 2 is working, 3 is retired
        centerPositions = new int[5][2];    // 0 is school, 1 is college , 2 is working, 3 is housewife, 4 is retired

        //CA Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        // "NO_UTM" stands in when no install source was stored, so every event below carries a
        // non-null InitialSourceUTM.
        initialUtmSource = Preferences.get(this.getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
        eventParams = new HashMap<>();

        // Avatar A/B test tagging
        defaults = Defaults.getInstance(this);
        // The avatar group is drawn only once, while the stored value is still -1. The result is 1
        // or 3 (lower half) and 0 or 2 (upper half); 3 and 2 mark that the device was offline when
        // tagged. Groups 1 and 3 get the two-column gender grid, and groups 0 and 2 get the image
        // grid.
        if (Preferences.get(this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == -1) {
            // nextInt(100) returns 0 to 99, so "< 50" splits users 50/50.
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
        // This is written as 11 on every creation. The next-arrow handler runs its phone-tagging
        // branch only when this value is not 11.
        Preferences.put(this.getApplicationContext(), "IS_USER_TAGGED_PHONE_TEMP", 11);

        //mobile verification code
        firebaseAuth = FirebaseAuth.getInstance();
        // Firebase phone-auth callbacks. Exactly one of onCodeSent, onVerificationCompleted or
        // onVerificationFailed reports the outcome of a verification request.
        verificationCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        Log.d("PhoneFetcher", "onCodeSent:" + verificationId);
                        // fullPhoneNumber holds the verification id, not a phone number. It is
                        // passed as the first argument to verifyPhone together with the code the
                        // user types.
                        fullPhoneNumber = verificationId;
                        // The resend token is kept so a later resend can reuse the same
                        // verification session.
                        setResendToken(StartupScreenNameLast.this, token);
                        if (TextUtils.isEmpty(fullPhoneNumber)) {
                            isOtpSent = true;
                        }
                    }

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        // Firebase calls this for instant verification or SMS auto-retrieval, so
                        // sign-in proceeds without a typed code.
                        isOtpSent = false;
                        Log.d("PhoneFetcher", "OTP Verification automatic");
                        trackEvent(StartupScreenNameLast.this, "otpVerificationAutomatic");
                        signInWithPhoneCredential(StartupScreenNameLast.this, credential);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        Log.d("PhoneFetcher", "onVerificationFailed", e);
                        isOtpSent = true;
                        // Only the failure category is logged. Invalid credentials and rate
                        // limiting get separate event names, and any other exception logs nothing.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            // getAnalytics can return null, and each logEvent is guarded for that.
                            if (getAnalytics(StartupScreenNameLast.this) != null) {
                                getAnalytics(StartupScreenNameLast.this).logEvent("FBaseAuthInvalidCredentialsEx", null);
                            }
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            if (getAnalytics(StartupScreenNameLast.this) != null) {
                                getAnalytics(StartupScreenNameLast.this).logEvent("FirebaseTooManyRequestsException", null);
                            }
                        }
                    }
                };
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
        // courseId picks the nine avatars. selectedGender lists the same drawable names,
        // ';'-joined and in the same order, and is sent as the "AvatarImages" analytics value.
        // Keep both in step when editing a set.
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
            resendTimer.cancel();
            resendTimer = null;
        }
        resendTimer = new Timer();

        viewFlipper = (ViewFlipper) this.findViewById(R.id.flipper);
        ageLayout = (LinearLayout) this.findViewById(R.id.avatar1);
        collegeOptionLayout = (LinearLayout) this.findViewById(R.id.avatar2);
        goalLayout = (LinearLayout) this.findViewById(R.id.avatar3);
        languageLayout = (LinearLayout) this.findViewById(R.id.avatar4);

        avatarPickerLayout = (LinearLayout) this.findViewById(R.id.avatar5);
        // These are the initial flip animations. The next-arrow handler swaps in its own before
        // each forward flip.
        viewFlipper.setInAnimation(this.createSlideFromRightAnimation());
        viewFlipper.setOutAnimation(this.createSlideOutAnimation());

        contentLayout2 = (LinearLayout) this.findViewById(R.id.nextButton);

        // On recreation the flipper returns to the saved slide, defaulting to 0, and the chosen
        // option defaults to -1.
        int currentDisplayChild = 0;
        if (savedInstanceState != null){
            currentDisplayChild = savedInstanceState.getInt("currentSlide", 0);
            selectedPosition = savedInstanceState.getInt("genderVal", -1);
        }

        // Being restored past the first slide means the avatar step was already passed, so it
        // counts as selected.
        if (currentDisplayChild > 0) {
            viewFlipper.setDisplayedChild(currentDisplayChild);
            this.isAvatarSelected = true;
        }

        // Option views are refreshed only when a choice was restored.
        if (selectedPosition != -1) {
            updateOptionViews();
        }

        headerText2 = (TextView) this.findViewById(R.id.skipIntro);
        footerLayout = (LinearLayout) this.findViewById(R.id.nextArrow);
        confirmButton = (Button) this.findViewById(R.id.startNow);
        nextButton = (Button) this.findViewById(R.id.takeAssessment);

        backButton = (Button) this.findViewById(R.id.circle1);
        continueButton = (Button) this.findViewById(R.id.circle2);
        option3Button = (Button) this.findViewById(R.id.circle3);
        option4Button = (Button) this.findViewById(R.id.circle4);
        option5Button = (Button) this.findViewById(R.id.circle5);
        backButton2 = (Button) this.findViewById(R.id.circle6);

        contentText = (TextView) this.findViewById(R.id.submitOTP);
        errorText = (TextView) this.findViewById(R.id.otpPhoneNumberTV);

        nameInput = (EditText) this.findViewById(R.id.verifyOTPEditText);
        contentLayout1 = (RelativeLayout) this.findViewById(R.id.otpDialogBox);
        countryCodes = CAUtility.getCountryCodeVal();
        List<String> categories = getCountryNames();

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        avatarLayout = (RelativeLayout) this.findViewById(R.id.whyLearningEnglishLayout);
        headerText = (TextView) this.findViewById(R.id.startup_screen_6_b2b_heading);
        // This is a one-shot event. The JSON pref maps event name to a logged flag; the event
        // fires only while the key is missing or false, and then the flag is set and written back.
        // A missing pref parses as "{}", and a malformed one is swallowed so onboarding continues.
        // The same pattern repeats for every StartupScreen* event below.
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

        // Funnel events are recorded only for installs flagged FRESH_INSTALLS_NEW_LANG_NEW. The
        // value is "Yes,<epoch millis>", for example "Yes,1700000000000".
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
        // Gives the layout full-parent size with no bottom margin.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = 0;
        avatarLayout.setLayoutParams(layoutParams);
        // B2B users do not see the third progress dot. The next-arrow handler also skips one slide
        // for them when leaving slide 0.
        try {
            JSONObject b2bObject = new JSONObject(Preferences.get(this.getApplicationContext(), "UTM_B2B_DETAILS", "{}"));
            if(b2bObject.has("utm_b2b_user") && b2bObject.getBoolean("utm_b2b_user")){
                    option3Button.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        actionButton = (Button) this.findViewById(R.id.buttonTestoutBeginner);
        actionButton2 = (Button) this.findViewById(R.id.buttonTestoutAdvanced);

        actionButton.setOnClickListener(buttonClickListener);
        actionButton2.setOnClickListener(buttonClickListener);

        countryListView = (ListView) this.findViewById(R.id.list_learning_reasons);
        LayoutInflater inflaterEdit = getLayoutInflater();
        footerView = (LinearLayout) inflaterEdit.inflate(R.layout.listitem_others_edittext, countryListView, false);

        nameEditText = (EditText) footerView.findViewById(R.id.othersEditText);

        avatarGrid = (GridView) this.findViewById(R.id.avtaarContainer);
        // Groups 1 and 3 always use two columns. The other groups switch to five columns only in
        // landscape; portrait keeps the layout's own count.
        if(Preferences.get(this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 1
                || Preferences.get(this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 3){
            avatarGrid.setNumColumns(2);
        }else {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                avatarGrid.setNumColumns(5);
            }
        }
        setupCountryList();
        // Avatar A/B test adapters
        imageAdapter = new ImageAdapter();
        avatarGenderAdapter = new AvatarGenderImageAdapter();
        genderSelectedAdapter = new ImageGenderSelectedAdapter();
        // The adapter also acts as the click listener, so taps go to the same object that draws
        // the grid. Keep this group test identical to the column test above.
        if(Preferences.get(this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 1
                || Preferences.get(this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 3){
            avatarGrid.setAdapter(avatarGenderAdapter);
            avatarGrid.setOnItemClickListener(avatarGenderAdapter);
        } else {
            avatarGrid.setAdapter(imageAdapter);
            avatarGrid.setOnItemClickListener(imageAdapter);
        }

        emailEditText = (EditText) this.findViewById(R.id.editName);

        // touchStartX receives the screen height in dp (heightPixels / density). For example, 1920
        // px at density 3.0 gives 640.
        Display mdisp = getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        mdisp.getMetrics(metrics);

        scaleFactor = getResources().getDisplayMetrics().density;
        float dpHeight = metrics.heightPixels / scaleFactor;
        touchStartX = dpHeight;
        // The fourth dot is always hidden, even though the highlight logic below still targets it
        // for slide 4.
        option4Button.setVisibility(View.GONE);

        viewFlipper.setOnTouchListener(swipeListener);
        // Each of the five tappable layouts passes its own index, 0 to 4 in the order avatar1 to
        // avatar5. Keep these indices in step with the layout ids.
        ageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPageIndex(StartupScreenNameLast.this, 0);
                showPhoneScreen(StartupScreenNameLast.this);
            }
        });
        collegeOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPageIndex(StartupScreenNameLast.this, 1);
                showPhoneScreen(StartupScreenNameLast.this);
            }
        });
        goalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPageIndex(StartupScreenNameLast.this, 2);
                showPhoneScreen(StartupScreenNameLast.this);
            }
        });
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPageIndex(StartupScreenNameLast.this, 3);
                showPhoneScreen(StartupScreenNameLast.this);
            }
        });
        avatarPickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPageIndex(StartupScreenNameLast.this, 4);
                showPhoneScreen(StartupScreenNameLast.this);
            }
        });
        // Skip handler. The Mixpanel label counts screens from 1, so child 0 reports "Intro: Skip
        // in Screen 1".
        headerText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                CAMixPanel.track("Intro: Skip in Screen " + (getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild()+1),"","");
                // When the initial testout applies, skip jumps to child 3 and swipes on from there
                // instead of leaving the activity.
                if (isInitialTestoutShown(StartupScreenNameLast.this)) {
                    getSlideFlipper(StartupScreenNameLast.this).setDisplayedChild(3);
                    currentIndex = 1;
                    getSwipeListener(StartupScreenNameLast.this).onSwipeLeft();
                    getStatusText(StartupScreenNameLast.this).setVisibility(View.INVISIBLE);
                    getContinueLayout(StartupScreenNameLast.this).setVisibility(View.INVISIBLE);
                } else {
                    Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "HAVE_NOT_SEEN_QUICK_INFO", false);

                    Intent intent = new Intent(StartupScreenNameLast.this, NewMainActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the
                    // main screen cannot return to the intro.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("isFirstTimeUser", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        // Next-arrow handler. nextIndex is computed once from the slide shown at tap time, and
        // every nextIndex test below uses that value even after a showNext inside them. A block
        // may call showNext itself (the phone-screen, group 0/2 and B2B paths) before the common
        // showNext further down, so one tap can advance more than one slide. For example, a group
        // 0 user on slide 0 ends on slide 2.
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                int nextIndex = getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() + 1;
                Log.d("PhoneFetcher", "nextIndex val  : " + nextIndex + " ; " + isPhoneVerified + " ; " + isOtpSent);
                // Leaving slide 2, the name slide.
                if (nextIndex == 3) {
                    // Avatar A/B test groups 1 and 3
                    if (Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 1
                            || Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 3) {
                        storeLearningReasons(StartupScreenNameLast.this);
                    }
                    String uName = getNameField(StartupScreenNameLast.this).getText().toString();
                    // Lowercasing uses Locale.US so the result does not depend on the device
                    // language; the Turkish dotted i is the usual case. The filler phrases are
                    // removed before camel-casing, and the result is trimmed afterwards.
                    uName = CAUtility.toCamelCase(uName.toLowerCase(Locale.US).replace("example", "").toLowerCase(Locale.US).replace("eg", "").toLowerCase(Locale.US).replace("my name is", ""));
                    uName = uName.trim();
                    // An empty result after cleaning counts as no name, and the e-mail fallback in
                    // the else branch applies.
                    if (uName != null && !uName.isEmpty() && uName.length() > 0) {
                        // Groups 0 and 2 log the typed name at this step; groups 1 and 3 log it
                        // when nextIndex is 4.
                        if (Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 0
                                || Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 2) {
                            logAnalyticsEvent(StartupScreenNameLast.this, uName, "auto");
                        }
                        try {
                            if (getAnalytics(StartupScreenNameLast.this) != null) {
                                JSONObject specialAnalyticsObject = new JSONObject(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                                if (!specialAnalyticsObject.has("StartupScreen3NextPressed") || (specialAnalyticsObject.has("StartupScreen3NextPressed") && !specialAnalyticsObject.getBoolean("StartupScreen3NextPressed"))) {
                                    getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen3NextPressed", null);
                                    specialAnalyticsObject.put("StartupScreen3NextPressed", true);
                                }
                                if (!specialAnalyticsObject.has("StartupScreen4Loaded") || (specialAnalyticsObject.has("StartupScreen4Loaded") && !specialAnalyticsObject.getBoolean("StartupScreen4Loaded"))) {
                                    getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen4Loaded", null);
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
                        // Any failure in the fallback below is swallowed, so the tap still
                        // advances the flow.
                        try {
                            try {
                                if (getAnalytics(StartupScreenNameLast.this) != null) {
                                    JSONObject specialAnalyticsObject = new JSONObject(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                                    if (!specialAnalyticsObject.has("StartupScreen3NextPressed") || (specialAnalyticsObject.has("StartupScreen3NextPressed") && !specialAnalyticsObject.getBoolean("StartupScreen3NextPressed"))) {
                                        getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen3NextPressed", null);
                                        specialAnalyticsObject.put("StartupScreen3NextPressed", true);
                                    }
                                    if (!specialAnalyticsObject.has("StartupScreen4Loaded") || (specialAnalyticsObject.has("StartupScreen4Loaded") && !specialAnalyticsObject.getBoolean("StartupScreen4Loaded"))) {
                                        getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen4Loaded", null);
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
                    // Phone-screen tagging. A TEMP value of 0 stores tag 0 (online) or 2 (offline)
                    // and skips the phone screen with an extra showNext. A value of 1 stores tag 1
                    // or 3 and shows the phone layout. Any other value does neither.
                    if (Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_PHONE_TEMP", -1) != 11) {
                        if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_PHONE_TEMP", -1) == 0){
                            Log.d("PhoneFetcher", "if - nextArrow Clicked ");
                            if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                                Log.d("PhoneFetcher", "nextARrow - setTagged 0");
                                Preferences.put(getApplicationContext(), "IS_USER_TAGGED_PHONE_NUMBER_NEW", 0);//connected to Internet
                                trackEvent(StartupScreenNameLast.this, "taggingUser");
                                setSlideIndex(StartupScreenNameLast.this, 0);
                            } else {
                                Log.d("PhoneFetcher", "nextARrow - setTagged 2");
                                Preferences.put(getApplicationContext(), "IS_USER_TAGGED_PHONE_NUMBER_NEW", 2);//not connected to Internet
                                trackEvent(StartupScreenNameLast.this, "taggingUser");
                                setSlideIndex(StartupScreenNameLast.this, 2);
                            }
                            trackEvent(StartupScreenNameLast.this, "phoneScreenCleared");
                            Log.d("PhoneFetcher","Phone number screen cleared");
                            getSlideFlipper(StartupScreenNameLast.this).showNext();
                        } else if (Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_PHONE_TEMP", -1) == 1) {
                            Log.d("PhoneFetcher", "Elsex  nextARraow clicked");
                            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                                Log.d("PhoneFetcher", "nextARrow - setTagged 1");
                                Preferences.put(getApplicationContext(), "IS_USER_TAGGED_PHONE_NUMBER_NEW", 1);
                                trackEvent(StartupScreenNameLast.this, "taggingUser");
                                setSlideIndex(StartupScreenNameLast.this, 1);
                            } else {
                                Log.d("PhoneFetcher", "nextARrow - setTagged 3");
                                Preferences.put(getApplicationContext(), "IS_USER_TAGGED_PHONE_NUMBER_NEW", 3);//not connected to Internet
                                trackEvent(StartupScreenNameLast.this, "taggingUser");
                                setSlideIndex(StartupScreenNameLast.this, 3);
                            }
                            trackEvent(StartupScreenNameLast.this, "phoneNumberScreenShown");
                            Log.d("PhoneFetcher","nextARrow - Phone Sreen Shown");
                            // Phone state is reset before the verification-started event and
                            // before the layout is shown.
                            resetPhoneState(StartupScreenNameLast.this);
                            if (getAnalytics(StartupScreenNameLast.this) != null) {
                                getAnalytics(StartupScreenNameLast.this).logEvent("PhoneNumberVerificationStarted", null);
                            }
                            Log.d("NewABTest","called 7");
                            getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.VISIBLE);
                        }
                    }


                }

                // Leaving slide 0, the avatar slide. getResourceEntryName returns the bare name
                // without package or type, for example "avatar_myfl" for the initial
                // defaultAvatarRes. That name goes to FROM_AVATARS and PROFILE_IMAGE, and Mixpanel
                // reads it back from PROFILE_IMAGE.
                if (nextIndex == 1) {
                    String avatarName = getResources().getResourceEntryName(defaultAvatarRes);
                    Preferences.put(StartupScreenNameLast.this, "FROM_AVATARS", avatarName);

                    Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "PROFILE_IMAGE", avatarName);
                    CAMixPanel.track("Avatar: Selected", "Avatar Name",Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "PROFILE_IMAGE", ""));
                    CAMixPanel.registerSuperProperties(new String[]{"Avatar Name"},new String[]{Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "PROFILE_IMAGE", "")});
                    CAMixPanel.setPeopleProperty("Avatar Name",Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "PROFILE_IMAGE", ""));
                    //CA Analytics
                    initialUtmSource = Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
                    // A fresh map is used, so the "AvatarImages" value set in onCreate is not sent
                    // with AvatarSelected.
                    eventParams = new HashMap<>();
                    eventParams.put("InitialSourceUTM", initialUtmSource);
                    eventParams.put("AvatarName", avatarName);
                    CAAnalyticsUtility.sendEvent("InitialScreens", "AvatarSelected", avatarName, initialUtmSource);
                    CAUtility.event(getApplicationContext(), "AvatarSelected", eventParams);

                    try {
                        if (getAnalytics(StartupScreenNameLast.this) != null) {
                            getAnalytics(StartupScreenNameLast.this).setUserProperty("avatar", avatarName);
                            JSONObject specialAnalyticsObject = new JSONObject(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));

                            if (!specialAnalyticsObject.has("StartupScreen1AvatarSelected") || (specialAnalyticsObject.has("StartupScreen1AvatarSelected") && !specialAnalyticsObject.getBoolean("StartupScreen1AvatarSelected"))) {
                                getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen1AvatarSelected", null);
                                specialAnalyticsObject.put("StartupScreen1AvatarSelected", true);
                            }
                            // ReasontoLearnScreenShown is sent only the first time
                            // StartupScreen2Loaded is recorded, so it fires once per install.
                            if (!specialAnalyticsObject.has("StartupScreen2Loaded") || (specialAnalyticsObject.has("StartupScreen2Loaded") && !specialAnalyticsObject.getBoolean("StartupScreen2Loaded"))) {
                                getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen2Loaded", null);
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
                        Log.d("ABTestAvatar", "sendImageNameToServer 1 ");
                        sendPhoneNumber(StartupScreenNameLast.this, "imageNameSent");
                        resetPhoneFields(StartupScreenNameLast.this);
                        getSlideFlipper(StartupScreenNameLast.this).showNext();
                    }
                    // B2B users pass over one more slide. The flag is read the same way as in
                    // onCreate, so the hidden dot and the skipped slide match.
                    try {
                        JSONObject b2bObject = new JSONObject(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "UTM_B2B_DETAILS", "{}"));
                        if(b2bObject.has("utm_b2b_user") && b2bObject.getBoolean("utm_b2b_user")){
                            getSlideFlipper(StartupScreenNameLast.this).showNext();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Leaving slide 1.
                if (nextIndex == 2) {
                    // Avatar A/B test groups 1 and 3
                    if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 1
                            || Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 3){
                        // Groups 1 and 3 never pass through the avatar picker's name step, so the
                        // fixed default avatar is stored and sent for them here.
                        String avatarName = getResources().getResourceEntryName(defaultAvatarResId);//default avatar is school icon
                        Preferences.put(StartupScreenNameLast.this, "FROM_AVATARS", avatarName);

                        Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "PROFILE_IMAGE", avatarName);
                        Log.d("ABTestAvatar", "sendImageNameToServer 2 ");
                        sendPhoneNumber(StartupScreenNameLast.this, "imageNameSent");
                        resetPhoneFields(StartupScreenNameLast.this);
                    }
                    Log.d("NewABTest","called 8");
                    // The continue tile is shown, enabled and animated before the common code
                    // below disables it again; the post-flip checks decide its final state.
                    getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.VISIBLE);
                    setEnabled(StartupScreenNameLast.this, true);
                    startTileAnimation(StartupScreenNameLast.this, getPhoneLayout(StartupScreenNameLast.this));

                    try {
                        if (getAnalytics(StartupScreenNameLast.this) != null) {
                            JSONObject specialAnalyticsObject = new JSONObject(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                            if (!specialAnalyticsObject.has("StartupScreen2NextPressed") || (specialAnalyticsObject.has("StartupScreen2NextPressed") && !specialAnalyticsObject.getBoolean("StartupScreen2NextPressed"))) {
                                getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen2NextPressed", null);
                                specialAnalyticsObject.put("StartupScreen2NextPressed", true);
                            }
                            // NameScreen_shown is sent only with the first StartupScreen3Loaded
                            // record.
                            if (!specialAnalyticsObject.has("StartupScreen3Loaded") || (specialAnalyticsObject.has("StartupScreen3Loaded") && !specialAnalyticsObject.getBoolean("StartupScreen3Loaded"))) {
                                getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen3Loaded", null);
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
                    if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 0
                            || Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 2) {
                        storeLearningReasons(StartupScreenNameLast.this);
                    }
                }

                // If earlier blocks already reached the last slide (index 4), nothing below runs.
                // This prevents flipping past the end and repeating the last-slide setup.
                if(getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() == 4){
                    return;
                }

                // Leaving slide 3.
                if (nextIndex == 4) {
                    if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 1
                            || Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 3){
                        //send Name here if user typed something
                        String uName = getNameField(StartupScreenNameLast.this).getText().toString();
                        uName = CAUtility.toCamelCase(uName.toLowerCase(Locale.US).replace("example", "").toLowerCase(Locale.US).replace("eg", "").toLowerCase(Locale.US).replace("my name is", ""));
                        uName = uName.trim();
                        if(uName != null && !uName.isEmpty() && uName.length() > 0) {
                            logAnalyticsEvent(StartupScreenNameLast.this, uName, "auto");
                        }
                    }
                }

                // The continue tile is disabled and its animation stopped before every forward
                // flip. It is re-enabled afterwards only where the new slide allows it.
                setEnabled(StartupScreenNameLast.this, false);
                cancelAnimation(StartupScreenNameLast.this, getPhoneLayout(StartupScreenNameLast.this));
                Log.d("NewABTest","called 9");
                getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.VISIBLE);

                // The forward animations are set immediately before showNext so this flip uses
                // them whatever was set earlier.
                getSlideFlipper(StartupScreenNameLast.this).setInAnimation(getNextInAnimation(StartupScreenNameLast.this));
                getSlideFlipper(StartupScreenNameLast.this).setOutAnimation(getNextOutAnimation(StartupScreenNameLast.this));
                getSlideFlipper(StartupScreenNameLast.this).showNext();
                    // On slide 1 the continue tile appears only once at least one learning reason
                    // is selected.
                    if(getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() == 1){
                        if (selectedReasons.size() > 0) {
                            Log.d("NewABTest","called 10");
                            getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.VISIBLE);
                            setEnabled(StartupScreenNameLast.this, true);
                            startTileAnimation(StartupScreenNameLast.this, getPhoneLayout(StartupScreenNameLast.this));
                        }else{
                            Log.d("NewABTest","called 11");
                            getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.GONE);
                        }
                    }
                    Log.d("NewABTest", "flipper: " + getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild());
                    // On slide 2 only groups 1 and 3 gate the tile on selected reasons; groups 0
                    // and 2 keep the state set above.
                    if(getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() == 2){
                        if(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 1
                                || Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 3) {
                            Log.d("NewABTest", "flipper: if " + getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild());
                            if (selectedReasons.size() > 0) {

                                Log.d("NewABTest", "flipper: if  if  " + getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild());
                                Log.d("NewABTest","called 12");
                                getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.VISIBLE);
                                setEnabled(StartupScreenNameLast.this, true);
                                startTileAnimation(StartupScreenNameLast.this, getPhoneLayout(StartupScreenNameLast.this));
                            } else {
                                Log.d("NewABTest", "flipper: if else " + getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild());
                                Log.d("NewABTest","called 13");
                                getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.GONE);
                            }
                        }else{
                            Log.d("NewABTest", "flipper else: " + getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild());
                        }
                    }
                swipePage(StartupScreenNameLast.this, "right");
                // The last slide has no continue tile.
                if (getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() == 4) {
                    Log.d("NewABTest", "called 14");
                    getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.GONE);
                }
                // Last-slide setup. It marks the new intro as seen, stops the resend timer and
                // hides the skip and next controls.
                if (getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() == 4) {
                    Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
                    if (getResendTimer(StartupScreenNameLast.this) != null) {
                        getResendTimer(StartupScreenNameLast.this).cancel();
                    }
                    getStatusText(StartupScreenNameLast.this).setVisibility(View.INVISIBLE);
                    getContinueLayout(StartupScreenNameLast.this).setVisibility(View.INVISIBLE);
                    // Last Screen shows user name properly
                    DailyTask dailyTask = new DailyTask(StartupScreenNameLast.this);
                    // A current day above 1 is treated as a returning user. The greeting uses the
                    // stored first name, so "Asha" becomes "Hi Asha, ", and it is empty when no
                    // name is stored.
                    if (dailyTask.getCurrentDay() > 1) {
                        // The B2B assessment view appears only for an organization (organizationId
                        // != 0) whose test setting is anything other than "no". Its heading is
                        // filled with the organization short name.
                        if (defaults.organizationId != 0 && !CAUtility.isTestCumpolsary(StartupScreenNameLast.this).equals("no")) {
                            findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                            findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);
                            String name = Defaults.getInstance(StartupScreenNameLast.this.getApplicationContext()).shortName;
                            getTitleView(StartupScreenNameLast.this).setText(String.format(getResources().getString(R.string.startup_screen_6_b2b_heading), name));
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
                        // Here the existing eventParams map is reused, so keys from earlier events
                        // go out with LastScreenShown. The new-user branch starts from an empty
                        // map.
                        eventParams.put("UserType", "Returning User");
                        CAAnalyticsUtility.sendEvent("InitialScreens", "LastScreenShown", userType);
                        CAUtility.event(getApplicationContext(), "LastScreenShown", eventParams);
                    } else {
                        if (CAUtility.shouldInitialTestoutShown(StartupScreenNameLast.this.getApplicationContext())) {
                            if (defaults.organizationId != 0 && !CAUtility.isTestCumpolsary(StartupScreenNameLast.this).equals("no")) {
                                findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                                findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);
                                String name = Defaults.getInstance(StartupScreenNameLast.this.getApplicationContext()).shortName;
                                getTitleView(StartupScreenNameLast.this).setText(String.format(getResources().getString(R.string.startup_screen_6_b2b_heading), name));
                                findViewById(R.id.b2b_assessment).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.initial_tesout).setVisibility(View.VISIBLE);
                                findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);
                                findViewById(R.id.b2b_assessment).setVisibility(View.GONE);
                            }
                        }
                        // STARTUP_SCREEN_SHOW_ACTIVITY is cleared here only when no initial
                        // testout is pending; the confirm and next buttons clear it in every case.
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

        // Start button on the last slide. Both prefs are cleared before branching, so they are
        // written whichever screen opens next.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "HAVE_NOT_SEEN_QUICK_INFO", false);
                Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);

                try {
                    JSONObject b2bObject = new JSONObject(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "UTM_B2B_DETAILS", "{}"));
                    // optBoolean returns false when the key is missing, so only flagged B2B users
                    // go to B2BPartnerships.
                    if(b2bObject.optBoolean("utm_b2b_user")){
                        Intent intent = new Intent(StartupScreenNameLast.this, B2BPartnerships.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }else {
                        try {
                            if (getAnalytics(StartupScreenNameLast.this) != null) {
                                JSONObject specialAnalyticsObject = new JSONObject(Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                                if (!specialAnalyticsObject.has("StartupScreen4TestOutSkipped") || (specialAnalyticsObject.has("StartupScreen4TestOutSkipped") && !specialAnalyticsObject.getBoolean("StartupScreen4TestOutSkipped"))) {
                                    getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen4TestOutSkipped", null);
                                    specialAnalyticsObject.put("StartupScreen4TestOutSkipped", true);

                                    eventParams = new HashMap<>();
                                    // Returning users also send their stored first and last name,
                                    // as "Returning User;<first> <last>".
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

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "HAVE_NOT_SEEN_QUICK_INFO", false);
                Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                // A test setting of "server" opens the paid test with openHome set; any other
                // value stays on this screen.
                if (CAUtility.isTestCumpolsary(StartupScreenNameLast.this).equals("server")) {
                    Intent intent = new Intent(StartupScreenNameLast.this, PaidTestStartActivity.class);
                    intent.putExtra("openHome", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    resetPhoneScreen(StartupScreenNameLast.this);
                }
            }
        });

        contentLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callOnClick exists from API 15. It runs only the listener, without
                // performClick's click sound and accessibility event, so older devices fall back
                // to performClick.
                if (Build.VERSION.SDK_INT >= 15) {
                    getContinueLayout(StartupScreenNameLast.this).callOnClick();
                } else {
                    getContinueLayout(StartupScreenNameLast.this).performClick();
                }
            }
        });
        String name = Preferences.get(this.getApplicationContext(), "USER_FIRSTNAME", "");

        // A stored first name pre-fills the name field. On the first slide the continue tile is
        // also animated in.
        if (name != null && !name.isEmpty()) {
            if (currentDisplayChild == 0) {
                Log.d("NewABTest","called 15");
                canProceed = true;
                animateTileIn(contentLayout2);
            }
            emailEditText.setText(name);
        }

        emailEditText.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {

                // The pending flag is cleared before sending, so NameScreen_NameTyped fires once
                // per pending period. It carries the text at that first change, which is often a
                // single character.
                if (isSignInPending(StartupScreenNameLast.this)) {
                    setSignInPending(StartupScreenNameLast.this, false);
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

        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d("PhoneFetcher", "click veriffy ");
                // Accepts the keyboard's Done action or a hardware Enter key-down. event is null
                // for soft-keyboard actions, hence the null check. Returning true consumes the key
                // so the IME does not handle it again.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    trackEvent(StartupScreenNameLast.this, "otpVerificationEntered");
                    Log.d("PhoneFetcher", "OTP Verification enetred");
                    // The verification id from onCodeSent and the typed code are sent together. If
                    // no code was sent yet, the id is still null.
                    verifyPhone(StartupScreenNameLast.this, fullPhoneNumber, getPhoneField(StartupScreenNameLast.this).getText().toString());
                    return true;
                }
                return false;
            }
        });

        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PhoneFirebase", "Inside verifyOTOP submitOTP ");
                verifyPhone(StartupScreenNameLast.this, fullPhoneNumber, getPhoneField(StartupScreenNameLast.this).getText().toString());
            }
        });

        adjustTabletButton();


        // If the check throws, isVerifying keeps its default of false and the non-testout layout
        // is used.
        try {
            if (CAUtility.shouldInitialTestoutShown(this.getApplicationContext())) {
                isVerifying = true;
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }

        // Both branches hide the continue tile. They differ in which assessment view shows when
        // the test setting is not "no"-gated.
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
            // All progress dots are dimmed to 0.54 alpha. The dot for the restored slide is then
            // set to full alpha and scaled.
            backButton.setAlpha(0.54f);
            continueButton.setAlpha(0.54f);
            option3Button.setAlpha(0.54f);
            option4Button.setAlpha(0.54f);
            option5Button.setAlpha(0.54f);
            backButton2.setAlpha(0.54f);

            // Scales from 1.0 to 1.2 around an absolute pixel pivot of 5 dp. At density 3.0 the
            // pivot is (15, 15). setFillAfter keeps the dot enlarged after the 400 ms animation.
            ScaleAnimation scale = new ScaleAnimation(1, (float) 1.2, 1, (float) 1.2, scaleFactor * 5, scaleFactor * 5);
            scale.setDuration(400);
            scale.setStartOffset(0);
            scale.setFillAfter(true);
            // Slide 3 has no dot highlighted, so all dots stay dimmed there.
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
                option4Button.setAnimation(scale);
                option4Button.setAlpha((float) 1.0);
                Preferences.put(StartupScreenNameLast.this.getApplicationContext(), "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
                if (resendTimer != null) {
                    resendTimer.cancel();
                }
                headerText2.setVisibility(View.INVISIBLE);
                footerLayout.setVisibility(View.INVISIBLE);
                // Last Screen shows user name properly
                DailyTask dailyTask = new DailyTask(this);
                // This mirrors the returning-user layout from the next-arrow handler, using the
                // first name read earlier in onCreate.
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
        CAUtility.event(getApplicationContext(), "AvatarScreenShown", eventParams);
        hasSelectedOption = true;
        // Only screens above density 1.5 get the scaled cloud bitmap. Its width is (int)(150 *
        // (density + 0.5)): 375 px at density 2.0 and 525 px at density 3.0. The first two
        // children of the background layout must be ImageViews for these casts.
        if (scaleFactor > 1.5) {
            avatarBitmap = CAUtility.getScaleBitmap(getResources(), R.drawable.cloud, (int) (150 * (scaleFactor + 0.5)), 0);
            ((ImageView) contentLayout.getChildAt(0)).setImageBitmap(avatarBitmap);
            ((ImageView) contentLayout.getChildAt(1)).setImageBitmap(avatarBitmap);
        }
    }

}
