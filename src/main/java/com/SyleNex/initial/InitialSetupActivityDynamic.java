/*
 * Runs the first-launch onboarding questionnaire as a sequence of InitialSetupFragment screens,
 * shown one at a time on the fragment back stack. restoreFragmentList builds the ordered class
 * list fragmentClasses from campaign checks and stored preferences. The back-stack entry count
 * minus one is the index of the visible screen, so loadNext, showFragmentAt and navigationUpdated
 * all read the position from the FragmentManager rather than from a counter of their own. Screens
 * call back through NavigationDelegate to insert or remove the screen that follows them, and
 * optionalInfos records those insertions so they survive recreation and are dropped once the user
 * moves back before them. loadNext runs per-screen side effects and branching, then showFragmentAt
 * either replaces the container with the next screen or, past the end of the list, marks
 * onboarding as seen and starts NewMainActivity.
 */
package com.SyleNex.initial;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.VersionFetchService;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.Connectivity;
import com.SyleNex.common.views.GestureRestrictedViewPager;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.initial.avatar.GenderBasedAvatarSelectionFragment;
import com.SyleNex.initial.avatar.GeneralAvatarSelectionFragment;
import com.SyleNex.initial.navigation.ButtonVisibilityDelegate;
import com.SyleNex.initial.navigation.NavigationDelegate;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.login.LoginSignupUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.SwipeTouchListener;

/**
 * Implements the navigation and button callbacks used by the screens, the back-stack listener, the
 * next-button click listener and the swipe-out listener; onCreate registers itself for all three
 * of the latter, so every forward or backward move ends in loadNext or loadPrevious.
 */
public class InitialSetupActivityDynamic extends CAFragmentActivity implements ButtonVisibilityDelegate, NavigationDelegate, View.OnClickListener, FragmentManager.OnBackStackChangedListener, GestureRestrictedViewPager.OnSwipeOutListener {
    /**
     * Static, so it is shared across every instance of the activity; onCreate replaces it with a
     * fresh empty list each time the activity is created, so values from an earlier run do not
     * carry over.
     */
    public static ArrayList<String> checkedCourses;
    /**
     * True from showNextButton until resetNextButtonState; the pulse animation's end callback and
     * its posted start both check it, so clearing it is what stops the button from pulsing again.
     */
    public boolean nextButtonShown;
    /**
     * Restored from saved state under "avatarSelectionRandomNumber" and written back in
     * onSaveInstanceState; a fresh start, or a bundle without that key, gives 100.
     */
    public int avatarRandomNumber;
    /**
     * The selected* school-form values are public and set from outside this class;
     * submitSchoolForm reads them on a background thread, storing them raw in preferences and
     * sending "NA" for any that fail CAUtility.isValidString.
     */
    public String selectedGrade;
    public String selectedState;
    public String selectedCity;
    public String selectedSchool;
    public String selectedNumber;
    /**
     * Attached to the fragment container in onCreate; navigationUpdated switches its forward and
     * backward swipes on and off, and a completed swipe arrives back here as onSwipeOutToLeft or
     * onSwipeOutToRight.
     */
    public SwipeTouchListener gestureHelper = new SwipeTouchListener();
    /**
     * Compared case-insensitively with "beginner" and "intermediate" in loadNext; any other value,
     * null included, falls through to the advanced starting day.
     */
    public String selectedLevel;
    /**
     * The pulse currently running on the next button; replaced on each startNextButtonAnimation
     * call and set to null by resetNextButtonState.
     */
    public Animation nextButtonAnimation;
    /**
     * Ordered screen list: index i is the screen shown when the back stack holds i + 1 entries, so
     * inserting or removing an entry before the current position would shift what every later step
     * shows.
     */
    public List<Class<? extends InitialSetupFragment>> fragmentClasses;
    /**
     * Screens inserted after the base list was built, each with its target order and class; saved
     * across recreation and re-applied on top of the rebuilt base list in restoreFragmentList.
     */
    public ArrayList<OptionalInfo> optionalInfos;
    public TextView nextButton;
    public View nextButtonLayout;
    public boolean isPrepareScreenVisible = false;

    /**
     * Both lists exist from construction, so insertFragmentAt and the navigation callbacks never
     * see a null list even before restoreFragmentList runs; restoreFragmentList may still replace
     * optionalInfos with the saved copy.
     */
    public InitialSetupActivityDynamic() {
        fragmentClasses = new ArrayList<>();
        optionalInfos = new ArrayList<>();
    }

    /**
     * Builds the screen sequence and starts background profile sync. It only appends to
     * fragmentClasses and never clears it, and onCreate calls it once before the first loadNext,
     * because showFragmentAt reads the list to decide which screen comes next.
     */
    public final void restoreFragmentList(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key in a non-null bundle also yields 100, matching the fresh-start value
            // below.
            avatarRandomNumber = savedInstanceState.getInt("avatarSelectionRandomNumber", 100);
            // The saved optional insertions are re-applied further down, after the base list for
            // this launch has been rebuilt, so they land at their recorded orders.
            optionalInfos = savedInstanceState.getParcelableArrayList("optionals");
        } else {
            avatarRandomNumber = 100;
        }
        // Collects the analytics "Type" parameter; it stays empty for the exam campaign branch, so
        // that variant is reported with an empty map.
        HashMap<String, String> map = new HashMap<String, String>();
        // The exam campaign takes a fixed five-screen sequence and stores its learning reason up
        // front, so later reason checks already see it without any reason screen being shown.
        if (CAUtility.isIELTSCompaign(getApplicationContext())) {
            Preferences.put(getApplicationContext(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "IELTS");
            fragmentClasses.add(TestimonialsFragment.class);
            fragmentClasses.add(LanguageSelectionFragment.class);
            fragmentClasses.add(ExamDateScreen.class);
            fragmentClasses.add(ProTriaFragment.class);
            fragmentClasses.add(PhoneNumberInputFragment.class);
        } else if ("1".equalsIgnoreCase(Preferences.get(getApplicationContext(), "INITIAL_SCREEN_TYPE", "1"))) {
            fragmentClasses.add(LevelSelectionFragment.class);
            // The school-form path needs both the campaign flag and a default time zone that
            // CAUtility maps to india; it stores "SCHOOL" as the avatar name, which
            // submitSchoolForm later sends as calledFrom.
            if (CAUtility.isCSFCompaign(this) && "india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))) {
                Preferences.put(this, "USER_SELECTED_AVATAR_NAME", "SCHOOL");
                fragmentClasses.add(SchoolFormFragment.class);
            } else {
                // The learning-reason screen variant depends on the source language from Defaults,
                // compared case-insensitively with "hindi"; every other language gets the original
                // variant.
                if (("hindi".equalsIgnoreCase(Defaults.getInstance(this).fromLanguage))){
                    fragmentClasses.add(LearningReasonSelectionFragment_new.class);
                } else {
                    fragmentClasses.add(LearningReasonSelectionFragment.class);
                }
                fragmentClasses.add(GeneralAvatarSelectionFragment.class);
                // The phone screen is only part of the base list when CAUtility reports it
                // enabled; loadNext also removes it later when the setting is off.
                if (CAUtility.isPhoneScreenEnable(this)) {
                    fragmentClasses.add(PhoneNumberInputFragment.class);
                }
            }
            map.put("Type", "1");
        } else if ("2".equalsIgnoreCase(Preferences.get(getApplicationContext(), "INITIAL_SCREEN_TYPE", "1"))) {
            fragmentClasses.add(LevelSelectionFragment.class);
            map.put("Type", "2");

            try {
                // When no first name is stored and the user id is an email, the part before "@" is
                // camel-cased and stored; for example "learner@mail" gives toCamelCase("learner").
                // Any exception here, such as from a null id, is swallowed.
                if (!CAUtility.isValidString(Preferences.get(getApplicationContext(), "USER_FIRSTNAME", ""))) {
                    String userId = UserEarning.getUserId(this.getApplicationContext());
                    if (Patterns.EMAIL_ADDRESS.matcher(userId).matches()) {
                        String[] splitEmail = userId.split("@");

                        Preferences.put(this.getApplicationContext(), "USER_FIRSTNAME", CAUtility.toCamelCase(splitEmail[0]));
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) e.printStackTrace();
            }

        }
        // Appended after the questionnaire, before the welcome screen. It needs a fast connection now and
        // an entry under the lowercased source language whose "welcome" object has isEnabled true;
        // bad JSON just leaves it out.
        String videoJson = Preferences.get(this, "INTRO_VIDEO_DATA", "");
        if (CAUtility.isValidString(videoJson) && Connectivity.isConnectedFast(this)) {
            try {
                JSONObject data = new JSONObject(videoJson);
                // Lowercasing with Locale.US keeps the key lookup independent of the device
                // locale; a missing language key makes optJSONObject return null and the screen is
                // skipped.
                data = data.optJSONObject(Defaults.getInstance(this).fromLanguage.toLowerCase(Locale.US));
                if (data != null) {
                    data = data.optJSONObject("welcome");
                    // optBoolean returns false when "isEnabled" is absent or not a boolean, so
                    // only an explicit true adds the video screen.
                    if (data != null && data.optBoolean("isEnabled")) {
                        fragmentClasses.add(IntroVideoFragment.class);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The welcome screen (a starting level or the placement test) ends the questionnaire; the
        // IELTS sequence ends at its phone screen.
        if (!CAUtility.isIELTSCompaign(getApplicationContext())) {
            fragmentClasses.add(WelcomeFragment.class);
        }

        try {
            // Reports which variant was built; any analytics failure is caught so it cannot stop
            // the questionnaire from starting.
            CAAnalyticsUtility.sendEvent("InitialScreens", "InitialScreenVariantShown", map.toString());
            CAUtility.event(InitialSetupActivityDynamic.this, "InitialScreenVariantShown", map);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) e.printStackTrace();
        }

        // Each saved optional is put back at its recorded order; insertFragmentAt ignores classes
        // already present and records the entry back into optionalInfos. The button is shown
        // whenever at least one optional exists, and onCreate has already looked up
        // nextButtonLayout, which showNextButton needs.
        for (OptionalInfo optInfo : optionalInfos) {
            insertFragmentAt(optInfo.fragmentClass, optInfo.order);
            showNextButton();
        }

        // Send the google plus Avator to the server and download it.
        String googlePlusPictureLink = Preferences.get(InitialSetupActivityDynamic.this, "GOOGLEPLUS_PICTURE_LINK", "");
        if (CAUtility.isValidString(googlePlusPictureLink)) {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(googlePlusPictureLink)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        }
                    });

            if (CAUtility.isValidString(googlePlusPictureLink)) {
                // The profile-image preferences are written before sendGoogleAvatar starts its
                // thread, so they are set whether or not the upload succeeds.
                Preferences.put(InitialSetupActivityDynamic.this, "FROM_GOOGLEPLUS", true);
                Preferences.put(InitialSetupActivityDynamic.this, "PROFILE_IMAGE", "Google");
                sendGoogleAvatar();
            }
        }

        // Runs on a plain background thread so preference reads and the name update stay off the
        // UI thread; the server call is queued through the unsynced list instead of being made
        // here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //Update unsynced USER_FIRSTNAME
                String userName = Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "");
                if (CAUtility.isValidString(userName)) {
                    LoginSignupUtility.updateUserName(getApplicationContext(), userName, "", "auto");
                    // A stored USER_ID of -1, the default, means no server id is known yet, so the
                    // name is updated locally but not queued for the server.
                    int userId = Preferences.get(getApplicationContext(), "USER_ID", -1);
                    String firstname = userName;
                    String lastname = "";
                    if (userId > -1 && !firstname.isEmpty()) {
                        ArrayList<CAServerParameter> parameters = new ArrayList<>();
                        parameters.add(new CAServerParameter("userId", String.valueOf(userId)));
                        parameters.add(new CAServerParameter("firstName", firstname));
                        parameters.add(new CAServerParameter("lastName", lastname));
                        CAUtility.addToUnsyncedList(getApplicationContext(), "https://new.learning.example/", "updateUserNameForAndroid", parameters);

                    }
                }
            }
        }).start();
    }

    /**
     * Inserts f at position order and records it as an optional. Nothing happens when f is already
     * anywhere in the list, or when the slot already holds f or a superclass of f. Example: for
     * [A, B, C], inserting D at 1 gives [A, D, B, C] and records (1, D); inserting D at 7 appends
     * it at index 3 but still records order 7.
     */
    public final void insertFragmentAt(Class<? extends InitialSetupFragment> f, int order) {
        // List.contains compares classes by equality, so a class can appear at most once through
        // this method.
        if (fragmentClasses.contains(f)) {
            return;
        }

        boolean shouldAdd = false;

        if (order < fragmentClasses.size()) {
            if (!fragmentClasses.get(order).isAssignableFrom(f)) {
                fragmentClasses.add(order, f);
                shouldAdd = true;
            }
        } else {
            fragmentClasses.add(f);
            shouldAdd = true;
        }
        // The optional is recorded only when the list actually changed, so a skipped insertion
        // leaves optionalInfos untouched.
        if (shouldAdd) {
            OptionalInfo newInfo = new OptionalInfo(order, f);
            // indexOf uses OptionalInfo's equality; a matching entry is replaced with the new one,
            // otherwise the new entry is appended.
            int index = optionalInfos.indexOf(newInfo);
            if (index != -1) {
                optionalInfos.set(index, newInfo);
            } else {
                optionalInfos.add(newInfo);
            }
        }
    }

    /**
     * Reports the school form to analytics on the calling thread, then stores the answers and
     * posts them to the server in the background. showFragmentAt calls it when the user leaves
     * SchoolFormFragment while online.
     */
    public final void submitSchoolForm() {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("class", selectedGrade);
            map.put("state", selectedState);
            map.put("city", selectedCity);
            map.put("school", selectedSchool);
            map.put("number", selectedNumber);
            CAUtility.event(InitialSetupActivityDynamic.this, "SchoolFormSubmitted", map);
            CAAnalyticsUtility.sendEvent("InitialScreens", "SchoolFormSubmitted", map.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) e.printStackTrace();
        }

        // The selected* fields are read when the runnable executes, not when it is queued, so
        // later changes to them before it runs are what gets sent.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Raw values, null included, go to preferences; only the server parameters
                    // below substitute "NA".
                    Preferences.put(getApplicationContext(), "USER_GRADE", selectedGrade);
                    Preferences.put(getApplicationContext(), "USER_SCHOOL", selectedSchool);
                    Preferences.put(getApplicationContext(), "LOCATION_STATE", selectedState);
                    Preferences.put(getApplicationContext(), "USER_LOCATION_FORM_STATE", selectedState);
                    Preferences.put(getApplicationContext(), "LOCATION_CITY", selectedCity);
                    Preferences.put(getApplicationContext(), "USER_LOCATION_FORM_CITY", selectedCity);
                    Preferences.put(getApplicationContext(), "USER_PHONE_NUMBER", selectedNumber);


                    // Each value that fails CAUtility.isValidString is sent as "NA", so the server
                    // always receives all five fields.
                    String schoolName = !CAUtility.isValidString(selectedSchool) ? "NA" : selectedSchool;
                    String grade = !CAUtility.isValidString(selectedGrade) ? "NA" : selectedGrade;
                    String state = !CAUtility.isValidString(selectedState) ? "NA" : selectedState;
                    String city = !CAUtility.isValidString(selectedCity) ? "NA" : selectedCity;
                    String phoneNumber = !CAUtility.isValidString(selectedNumber) ? "NA" : selectedNumber;
                    // Stays false unless the server replies with a "success" object whose "status"
                    // is true, e.g. {"success":{"status":true}}; any other reply, or no call at
                    // all, leads to the request being queued below.
                    boolean success = false;
                    ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                    parameters.add(new CAServerParameter("name", Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "NA")));
                    parameters.add(new CAServerParameter("user_properties", "true"));
                    parameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                    parameters.add(new CAServerParameter("schoolName", schoolName));
                    parameters.add(new CAServerParameter("standard", grade));
                    parameters.add(new CAServerParameter("User_Install_Time", CAUtility.getUserInstallGMTTime(getApplicationContext())));
                    parameters.add(new CAServerParameter("state", state));
                    parameters.add(new CAServerParameter("city", city));
                    parameters.add(new CAServerParameter("phoneNumber", phoneNumber));
                    parameters.add(new CAServerParameter("isVerified", "2"));
                    parameters.add(new CAServerParameter("calledFrom", Preferences.get(getApplicationContext(), "USER_SELECTED_AVATAR_NAME", "NA")));
                    parameters.add(new CAServerParameter("UTM_Source", Preferences.get(getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM")));
                    // When offline the server call is skipped and success stays false, so the
                    // request goes straight to the unsynced list.
                    if (CAUtility.isConnectedToInternet(InitialSetupActivityDynamic.this.getApplicationContext())) {
                        String data = CAServerInterface.callPHPActionSync(InitialSetupActivityDynamic.this.getApplicationContext(), "saveUserSchoolDataViaForm", parameters);
                        JSONObject jsonData = new JSONObject(data);
                        if (jsonData.has("success")) {
                            jsonData = jsonData.optJSONObject("success");
                            if (jsonData != null) {
                                success = jsonData.optBoolean("status");
                                JSONObject extraInformationJO = jsonData.optJSONObject("extraInformation");
                                if (extraInformationJO != null) {
                                    // The returned CSF group is stored for loadNext, which uses it
                                    // to look up the group's video settings; an empty or missing
                                    // group leaves the preference unchanged.
                                    String csfGroup = extraInformationJO.optString("csfGroup");
                                    if (CAUtility.isValidString(csfGroup)) {
                                        Preferences.put(getApplicationContext(), "USER_CSF_GROUP", csfGroup);
                                    }
                                }
                            }
                        }
                    }
                    // Only reached without an exception; if the reply fails to parse, control goes
                    // to the catch below and nothing is queued.
                    if (!success) {
                        CAUtility.addToUnsyncedList(InitialSetupActivityDynamic.this.getApplicationContext(), "https://mail.learning.example/english-app/home.php", "saveUserSchoolDataViaForm", parameters);
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Hides only the shadow and stops the pulse; the button layout itself stays visible.
     */
    public void hideBottomShadow() {
        findViewById(R.id.initialShadow).setVisibility(View.GONE);
        resetNextButtonState();
    }

    @Override
    public void hideNextButton() {
        // resetNextButtonState clears nextButtonShown, so a pulse that ends after this call does
        // not start again.
        nextButtonLayout.setVisibility(View.GONE);
        findViewById(R.id.initialShadow).setVisibility(View.GONE);
        resetNextButtonState();
    }

    @Override
    public void hidePreviousButton() {
        // We do nothing here.
    }

    /**
     * Posts the "Google" avatar choice on its own thread; when offline, or when the reply has no
     * "success" key, the same request is added to the unsynced list, and any exception is
     * swallowed.
     */
    public final void sendGoogleAvatar() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                    parameters.add(new CAServerParameter("avatar", "Google"));
                    parameters.add(new CAServerParameter("user_action", "true"));
                    parameters.add(new CAServerParameter("email", UserEarning.getUserId(InitialSetupActivityDynamic.this.getApplicationContext())));
                    if (CAUtility.isConnectedToInternet(InitialSetupActivityDynamic.this.getApplicationContext())) {
                        String data = CAServerInterface.callPHPActionSync(InitialSetupActivityDynamic.this.getApplicationContext(), "addAvatar", parameters);
                        JSONObject jsonData = new JSONObject(data);
                        if (!jsonData.has("success")) {
                            CAUtility.addToUnsyncedList(InitialSetupActivityDynamic.this.getApplicationContext(), "https://mail.learning.example/english-app/home.php", "addAvatar", parameters);
                        }
                    } else {
                        CAUtility.addToUnsyncedList(InitialSetupActivityDynamic.this.getApplicationContext(), "https://mail.learning.example/english-app/home.php", "addAvatar", parameters);
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
                }
            }
        }).start();
    }

    /**
     * Inserts f directly after the visible screen, at index equal to the back-stack count; for
     * example, with three entries the visible index is 2 and f goes to 3. Nothing happens while
     * the stack is empty.
     */
    @Override
    public void insertNextFragment(Class<? extends InitialSetupFragment> f) {
        if (!Preferences.get(InitialSetupActivityDynamic.this, "IS_INITIAL_JOB_DETAILS_ENABLED", true)) {
            // The job-details setting defaults to enabled; when it is off, CollegeInputScreen is
            // matched by its fully qualified name, so renaming or moving that class would bypass
            // this check.
            if ("com.SyleNex.initial.CollegeInputScreen".equalsIgnoreCase(f.getName())) {
                return;
            }
        }
        int order = 0, currentIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;

        if (currentIndex == -1) {
            return;
        }

        order = currentIndex + 1;
        insertFragmentAt(f, order);
    }

    /**
     * index is the visible screen's position (back-stack count minus one, so -1 before anything is
     * shown) and the screen at index + 1 is shown next; -1 therefore shows the first screen. When
     * index + 1 is past the end, onboarding is marked complete and the main screen opens.
     */
    public final void showFragmentAt(int index) {
        Class<? extends InitialSetupFragment> clazz = null;
        int indexToRead = index + 1;

        if (indexToRead < fragmentClasses.size()) {
            clazz = fragmentClasses.get(indexToRead);
        } else {
            // These flags mark onboarding as finished before the main screen starts;
            // FLAG_ACTIVITY_CLEAR_TASK clears the existing task, this activity included, so back
            // does not return here.
            Preferences.put(InitialSetupActivityDynamic.this, "HAVE_NOT_SEEN_QUICK_INFO", false);
            Preferences.put(InitialSetupActivityDynamic.this, "STARTUP_SCREEN_SHOW_ACTIVITY", false);
            Preferences.put(InitialSetupActivityDynamic.this, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
            com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(InitialSetupActivityDynamic.this);
            mFirebaseAnalytics.logEvent("InitialScreenCompleted", null);
            CAAnalyticsUtility.sendEvent("InitialScreens", "InitialScreenCompleted", "");
            Intent i = new Intent(InitialSetupActivityDynamic.this, NewMainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("isFirstTimeUser", true);
            startActivity(i);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        // clazz is null only in the finishing case above, so none of the insertion or transaction
        // code runs after the main screen has been launched.
        if (clazz != null) {
            if (index >= 0) {
                Class<? extends InitialSetupFragment> prevClass = fragmentClasses.get(index);
                // Before the welcome screen a promo screen is slipped in, unless the previous
                // screen already is testimonials, a trial or the CSF video. loadNext then runs
                // again with the inserted screen at index + 1, and the return keeps the welcome
                // screen from being shown now.
                if (Preferences.get(this, "IS_TESTIMONIALS_LIST_ENABLED", true)) {
                    if ("com.SyleNex.initial.WelcomeFragment".equalsIgnoreCase(clazz.getName()) &&
                            !"com.SyleNex.initial.TestimonialsFragment".equalsIgnoreCase(prevClass.getName()) &&
                            !"com.SyleNex.initial.ProTriaFragment".equalsIgnoreCase(prevClass.getName()) &&
                            !"com.SyleNex.initial.GoldTrialFragment".equalsIgnoreCase(prevClass.getName()) &&
                            !"com.SyleNex.initial.CSFVideoFragment".equalsIgnoreCase(prevClass.getName())) {
                        insertNextFragment(TestimonialsFragment.class);
                        loadNext();
                        return;
                    }
                } else {
                    if ("com.SyleNex.initial.WelcomeFragment".equalsIgnoreCase(clazz.getName()) &&
                            !"com.SyleNex.initial.ProTriaFragment".equalsIgnoreCase(prevClass.getName()) &&
                            !"com.SyleNex.initial.TestimonialsFragment".equalsIgnoreCase(prevClass.getName()) &&
                            !"com.SyleNex.initial.GoldTrialFragment".equalsIgnoreCase(prevClass.getName()) &&
                            !"com.SyleNex.initial.CSFVideoFragment".equalsIgnoreCase(prevClass.getName())) {
                        // Pro trial takes priority over gold trial; each is offered only when
                        // enabled, not already owned and not already used, and when neither
                        // applies the welcome screen is shown directly.
                        if (Preferences.get(this, "IS_INITIAL_FREE_TRIAL_ENABLED", false) &&
                                !Preferences.get(this, "IS_PRO_USER", false) &&
                                !Preferences.get(this, "IS_FREE_TRIAL_USED", false)) {
                            insertNextFragment(ProTriaFragment.class);
                            loadNext();
                            return;
                        } else if (Preferences.get(this, "IS_INITIAL_GOLD_FREE_TRIAL_ENABLED", false) &&
                                !Preferences.get(this, "IS_GOLD_USER", false) &&
                                !Preferences.get(this, "IS_GOLD_FREE_TRIAL_USED", false)) {
                            insertNextFragment(GoldTrialFragment.class);
                            loadNext();
                            return;
                        }
                    }
                }
                // The school form is submitted when leaving it; offline, a toast is shown and the
                // return keeps the user on the form.
                if ("com.SyleNex.initial.SchoolFormFragment".equalsIgnoreCase(prevClass.getName())) {
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        submitSchoolForm();
                    } else {
                        CAUtility.showToast(getString(R.string.network_error_1));
                        return;
                    }
                }
            }

            InitialSetupFragment f = null;
            try {
                // newInstance needs a public no-argument constructor on every listed class; any
                // failure is rethrown unchecked and stops the activity.
                f = clazz.newInstance();
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
            // The delegate is set before the transaction so the new screen can call back as soon
            // as it is attached.
            f.navDelegate = this;

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.anim.right_in,  // enter
                    R.anim.left_out,  // exit
                    R.anim.left_in,   // popEnter
                    R.anim.right_out  // popExit
            );
            // The fragment tag and back-stack entry name are both the simple class name; every
            // lookup in this class finds the visible fragment by the entry name as its tag, so the
            // two must stay equal. commitAllowingStateLoss still commits after state has been
            // saved.
            fragmentTransaction.replace(R.id.container, f, f.getClass().getSimpleName())
                    .addToBackStack(f.getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }

    /**
     * Shows or hides the next button and enables swipes for the visible screen. A screen that is
     * not last in the list and can advance gets forward swipe, and the button unless it is the
     * welcome screen. On the last screen, only the listed types keep the button, and forward swipe
     * is off.
     */
    @Override
    public void navigationUpdated() {
        int currentIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;
        if (currentIndex == -1) {
            return;
        }
        String name = getSupportFragmentManager().getBackStackEntryAt(currentIndex).getName();
        InitialSetupFragment f = (InitialSetupFragment) getSupportFragmentManager().findFragmentByTag(name);
        Log.d("InsatnceOfWElc", "f is " + f);
        // Example: with six classes, indexes 0 to 4 take this branch when the screen can advance;
        // index 5, the last, falls to the next check.
        if (f.canLoadNext() && currentIndex < fragmentClasses.size() - 1) {
            if (f instanceof LevelSelectionFragment) {
                showNextButton();
                gestureHelper.setNextSwipeEnabled(true);
            } else if (!(f instanceof WelcomeFragment)) {
                showNextButton();
            } else {
                hideNextButton();
            }
            gestureHelper.setNextSwipeEnabled(true);
        } else if (f.canLoadNext() && (f instanceof TestimonialsFragment || f instanceof LevelSelectionFragment || f instanceof SchoolFormFragment || f instanceof PhoneNumberInputFragment || f instanceof IntroVideoFragment || f instanceof CSFVideoFragment || f instanceof LearningReasonSelectionFragment || f instanceof LearningReasonSelectionFragment_new || f instanceof InitialCourseFragment)) {
            showNextButton();
            gestureHelper.setNextSwipeEnabled(false);
        } else {
            gestureHelper.setNextSwipeEnabled(false);
            hideNextButton();
        }

        // Backward swipe needs a screen below this one and the screen's permission;
        // showPreviousButton and hidePreviousButton do nothing in this class.
        if (currentIndex > 0 && f.canLoadPrevious()) {
            gestureHelper.setPreviousSwipeEnabled(true);
            showPreviousButton();
        } else {
            gestureHelper.setPreviousSwipeEnabled(false);
            hidePreviousButton();
        }
    }

    /**
     * Forwards the result to the visible screen after reattaching this activity as its delegate
     * and marking it visible, so it can navigate while handling the result; with an empty stack or
     * no fragment under that tag, nothing is forwarded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int currentIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;
        if (currentIndex == -1) {
            return;
        }
        String name = getSupportFragmentManager().getBackStackEntryAt(currentIndex).getName();
        InitialSetupFragment f = (InitialSetupFragment) getSupportFragmentManager().findFragmentByTag(name);
        if (f != null) {
            f.navDelegate = InitialSetupActivityDynamic.this;
            f.setVisibility(true);
            Log.d("TruTest", "onActi currentIndex " + currentIndex);
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * With two or more entries the press goes to loadPrevious, which may decline to pop; with one
     * or none the activity finishes using the reverse slide animation.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            loadPrevious();
        } else {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Runs after every push or pop, and from onWindowFocusChanged: it reattaches the delegate,
     * marks the top screen visible and the one beneath it invisible, refreshes the navigation
     * controls, then drops optionals that now lie beyond the next screen.
     */
    @Override
    public void onBackStackChanged() {
        int currentIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;

        if (currentIndex == -1) {
            return;
        }

        String name = getSupportFragmentManager().getBackStackEntryAt(currentIndex).getName();
        InitialSetupFragment f = (InitialSetupFragment) getSupportFragmentManager().findFragmentByTag(name);

        // Update fragment delegate here.
        f.navDelegate = this;
        f.setVisibility(true);

        if (currentIndex > 0) {
            // Equal to currentIndex - 1, the entry directly under the visible screen.
            int prevIndex = getSupportFragmentManager().getBackStackEntryCount() - 2;
            String prevName = getSupportFragmentManager().getBackStackEntryAt(prevIndex).getName();
            InitialSetupFragment prevF = (InitialSetupFragment) getSupportFragmentManager().findFragmentByTag(prevName);
            if (prevF != null) {
                prevF.setVisibility(false);
            }
        }

        navigationUpdated();

        // Update optional info and remove any more optional fragments outside the current fragment
        for (int i = optionalInfos.size() - 1; i >= 0; i--) {
            OptionalInfo optInfo = optionalInfos.get(i);
            // Example: after going back to index 1, an optional with order 3 is dropped and
            // removed from the list if it still sits at 3, while one with order 2, the next
            // screen, is kept.
            if (optInfo.order >= currentIndex + 2) {
                // (currentIndex + 2) means next of the next of the currentIndex;
                // Any optional at or after (currentIndex + 2) belong to one of the future fragments
                // These needs to be removed.
                Class<? extends InitialSetupFragment> clazz = optInfo.fragmentClass;
                if (optInfo.order < fragmentClasses.size()) {
                    if (fragmentClasses.get(optInfo.order).isAssignableFrom(clazz)) {
                        // The optional is at the desired order, remove it
                        fragmentClasses.remove(optInfo.order);
                    }
                }
                optionalInfos.remove(i); // Remove the item anywways
            }
        }
    }

    /**
     * Only the next button is routed here; any other view passed in is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            loadNext();
        }
    }

    /**
     * Order matters: the views are looked up before restoreFragmentList because it may call
     * showNextButton, and the list is built before loadNext because showFragmentAt reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_setup_dynamic_new);
        // Reset on every creation, including recreation after a configuration change.
        checkedCourses = new ArrayList();
        nextButtonLayout = findViewById(R.id.initialNextButtonLayout);
        nextButton = (TextView) findViewById(R.id.initialNextButton);

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        gestureHelper.setOnSwipeOutListener(this);

        View container = findViewById(R.id.container);
        container.setOnTouchListener(gestureHelper);

        setNextButtonListener();
        restoreFragmentList(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(InitialSetupActivityDynamic.this);
        mFirebaseAnalytics.logEvent("InitialScreensStarted", null);
        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialScreensStarted", "");
        // After recreation the FragmentManager restores the back stack, so a new screen is pushed
        // only on a fresh start; the first loadNext, at index -1, shows fragmentClasses[0].
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            loadNext();
        }
    }

    /**
     * Only the random number and the optionals are saved; the base screen list is rebuilt from
     * preferences in restoreFragmentList on every creation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("avatarSelectionRandomNumber", avatarRandomNumber);
        outState.putParcelableArrayList("optionals", optionalInfos);
    }

    /**
     * A left swipe-out advances under the same checks as the next button.
     */
    @Override
    public void onSwipeOutToLeft() {

        Log.d("SwipeFeature", "onSwipeOutToLeft");
        loadNext();
    }

    /**
     * A right swipe-out goes back under the same checks as the back key.
     */
    @Override
    public void onSwipeOutToRight() {

        Log.d("SwipeFeature", "onSwipeOutToRight");
        loadPrevious();
    }

    /**
     * Regaining focus re-runs onBackStackChanged to restore the delegate, visibility and buttons;
     * losing focus only marks the visible screen invisible.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            onBackStackChanged();
        } else {
            int currentIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;
            if (currentIndex != -1) {
                String name = getSupportFragmentManager().getBackStackEntryAt(currentIndex).getName();
                InitialSetupFragment f = (InitialSetupFragment) getSupportFragmentManager().findFragmentByTag(name);
                if (f != null) {
                    f.setVisibility(false);
                }
            }
        }
    }

    /**
     * Removes the entry right after the visible screen, but only when that slot holds f or a
     * superclass of f; later entries shift down one place. The matching optional is removed by
     * OptionalInfo's equality with order and class.
     */
    @Override
    public void removeNextFragment(Class<? extends InitialSetupFragment> f) {
        int order = 0, currentIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;

        if (currentIndex == -1) {
            return;
        }

        order = currentIndex + 1;
        if (order < fragmentClasses.size() && fragmentClasses.get(order).isAssignableFrom(f)) {
            // The optional is at the desired order, remove it
            fragmentClasses.remove(order);
            OptionalInfo newInfo = new OptionalInfo(order, f);
            optionalInfos.remove(newInfo);
        }
    }

    /**
     * The flag is set before the animation starts, because the posted start and the end callback
     * both check it.
     */
    @Override
    public void showNextButton() {
        nextButtonLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.initialShadow).setVisibility(View.VISIBLE);
        nextButtonShown = true;
        startNextButtonAnimation();
    }

    @Override
    public void showPreviousButton() {
        // We do nothing here.
    }

    /**
     * Starts the given intent with the forward slide but does not finish this activity.
     */
    @Override
    public void loadActivity(Intent i) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(InitialSetupActivityDynamic.this);
        mFirebaseAnalytics.logEvent("InitialScreensFinished", null);
        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialScreensFinished", "");
        startActivity(i);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Advances from the visible screen. Before anything is shown the index is -1 and the first
     * screen appears. Otherwise the screen must allow advancing; a per-screen branch may then
     * insert or remove the following screen, leave the flow, or stay put, and most branches that
     * show a screen return so the final showFragmentAt is skipped.
     */
    @Override
    public void loadNext() {
        int order = 0, currentIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;
        order = currentIndex + 1;
        try {
            Log.d("CUrrentIndex", "loadnext : " + order);
            com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
            // The step number is the index of the screen about to be shown; the first call logs
            // "InitialScreenStep0".
            mFirebaseAnalytics.logEvent("InitialScreenStep" + order, null);
        } catch (Exception e) {
            // Just ignore it
        }
        if (currentIndex != -1) {
            String name = getSupportFragmentManager().getBackStackEntryAt(currentIndex).getName();
            InitialSetupFragment f = (InitialSetupFragment) getSupportFragmentManager().findFragmentByTag(name);
            if (f.canLoadNext()) {
                // In the exam campaign the trial screen after the exam date stays only when the
                // pro trial is enabled, not owned and not used; otherwise it is removed before
                // advancing.
                if (f instanceof ExamDateScreen && CAUtility.isIELTSCompaign(getApplicationContext())) {
                    if (!Preferences.get(this, "IS_INITIAL_FREE_TRIAL_ENABLED", false) ||
                            Preferences.get(this, "IS_PRO_USER", false) ||
                            Preferences.get(this, "IS_FREE_TRIAL_USED", false)) {
                        removeNextFragment(ProTriaFragment.class);
                    }
                } else if (f instanceof PhoneNumberInputFragment) {
                    // submitButton returning false keeps the user on the phone screen.
                    if (!((PhoneNumberInputFragment) f).submitButton()) {
                        return;
                    }
                    // The exam campaign ends at the phone screen, so the main screen opens here
                    // with the task cleared instead of moving through the list.
                    if (CAUtility.isIELTSCompaign(getApplicationContext())) {

                        Preferences.put(InitialSetupActivityDynamic.this, "HAVE_NOT_SEEN_QUICK_INFO", false);
                        Preferences.put(InitialSetupActivityDynamic.this, "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                        Preferences.put(InitialSetupActivityDynamic.this, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(InitialSetupActivityDynamic.this);
                        mFirebaseAnalytics.logEvent("InitialUserLevelOld", null);
                        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialUserLevelOld", "");
                        Intent i = new Intent(InitialSetupActivityDynamic.this, NewMainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("isFirstTimeUser", true);
                        startActivity(i);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        return;
                    } else {
                        // Outside that campaign, testimonials come next when enabled, which is the
                        // default; otherwise an available trial, and with none of these the list
                        // continues unchanged.
                        if (Preferences.get(this, "IS_TESTIMONIALS_LIST_ENABLED", true)) {
                            insertNextFragment(TestimonialsFragment.class);
                            showFragmentAt(currentIndex);
                            return;
                        }
                        if (Preferences.get(this, "IS_INITIAL_FREE_TRIAL_ENABLED", false) &&
                                !Preferences.get(this, "IS_PRO_USER", false) &&
                                !Preferences.get(this, "IS_FREE_TRIAL_USED", false)) {
                            insertNextFragment(ProTriaFragment.class);
                            showFragmentAt(currentIndex);
                            return;
                        } else if (Preferences.get(this, "IS_INITIAL_GOLD_FREE_TRIAL_ENABLED", false) &&
                                !Preferences.get(this, "IS_GOLD_USER", false) &&
                                !Preferences.get(this, "IS_GOLD_FREE_TRIAL_USED", false)) {
                            insertNextFragment(GoldTrialFragment.class);
                            showFragmentAt(currentIndex);
                            return;
                        }
                    }
                } else if (f instanceof SchoolFormFragment) {
                    SchoolFormFragment schoolFormFragment = ((SchoolFormFragment) f);
                    // An unverified number runs the form's validation instead of advancing.
                    if (!schoolFormFragment.isVerifiedNumber()) {
                        // validation failed so don't proceed further
                        schoolFormFragment.checkForValidity();
                        return;
                    }
                    // For the CSF campaign in india only testimonials may be inserted here; when
                    // they are off, the next listed screen is shown.
                    if (CAUtility.isCSFCompaign(this) && "india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))) {
                        if (Preferences.get(this, "IS_TESTIMONIALS_LIST_ENABLED", true)) {
                            insertNextFragment(TestimonialsFragment.class);
                            showFragmentAt(currentIndex);
                            return;
                        }
                    } else if (!CAUtility.isPhoneScreenEnable(this)) {
                        removeNextFragment(PhoneNumberInputFragment.class);
                        if (Preferences.get(this, "IS_TESTIMONIALS_LIST_ENABLED", true)) {
                            insertNextFragment(TestimonialsFragment.class);
                            showFragmentAt(currentIndex);
                            return;
                        } else if (Preferences.get(this, "IS_INITIAL_FREE_TRIAL_ENABLED", false) &&
                                !Preferences.get(this, "IS_PRO_USER", false) &&
                                !Preferences.get(this, "IS_FREE_TRIAL_USED", false)) {
                            insertNextFragment(ProTriaFragment.class);
                            showFragmentAt(currentIndex);
                            return;
                        } else if (Preferences.get(this, "IS_INITIAL_GOLD_FREE_TRIAL_ENABLED", false) &&
                                !Preferences.get(this, "IS_GOLD_USER", false) &&
                                !Preferences.get(this, "IS_GOLD_FREE_TRIAL_USED", false)) {
                            insertNextFragment(GoldTrialFragment.class);
                            showFragmentAt(currentIndex);
                            return;
                        }
                    }
                } else if (f instanceof LevelSelectionFragment) {
                    // Starting lesson day for the chosen level; advanced is the default
                    order = 251;
                    // Example: "Intermediate" gives day 126 and "beginner" gives 1, both matched
                    // case-insensitively; null or any other value keeps 251.
                    if ("beginner".equalsIgnoreCase(selectedLevel)) {
                        order = 1;
                    } else if ("intermediate".equalsIgnoreCase(selectedLevel)) {
                        order = 126;
                    }
                    Log.d("LevelDynamics", "Insdixtia " + order);
                    // The same starting day is stored under three keys, together with the raw
                    // level name.
                    Preferences.put(InitialSetupActivityDynamic.this, "USER_CURRENTDAY", order);
                    Preferences.put(InitialSetupActivityDynamic.this, "KEY_INITIAL_UNLOCK_LESSON_BASED_LEVEL", order);
                    Preferences.put(InitialSetupActivityDynamic.this, "KEY_USER_INITIAL_STARTING_LEVEL", order);
                    Preferences.put(InitialSetupActivityDynamic.this, "USER_INITIAL_LEVEL", selectedLevel);
                    // The event name follows the chosen day, so only day 1 keeps the beginner
                    // event name.
                    String level = "InitialUserLevelBeginner";
                    if (order == 126) {
                        level = "InitialUserLevelIntermediate";
                    } else if (order == 251) {
                        level = "InitialUserLevelAdvanced";
                    }
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(InitialSetupActivityDynamic.this);
                    mFirebaseAnalytics.logEvent(level, null);
                    CAAnalyticsUtility.sendEvent("InitialScreens", level, "");

                    // In type 2, beginners go straight into the first lesson activity and this
                    // activity stays on the back stack; other levels get a trial screen if one
                    // applies, otherwise the main screen with the task cleared.
                    if ("2".equalsIgnoreCase(Preferences.get(getApplicationContext(), "INITIAL_SCREEN_TYPE", "1"))) {
                        if ("beginner".equalsIgnoreCase(selectedLevel)) {
                            Preferences.put(InitialSetupActivityDynamic.this, "HAVE_NOT_SEEN_QUICK_INFO", false);
                            Preferences.put(InitialSetupActivityDynamic.this, "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                            Preferences.put(InitialSetupActivityDynamic.this, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
                            Intent i = new Intent(InitialSetupActivityDynamic.this, CALesson.class);
                            i.putExtra("organization", 0);
                            i.putExtra("TASK_TYPE", 0);
                            i.putExtra("TASK_NUMBER", 1);
                            i.putExtra("isInitialLesson", true);
                            startActivity(i);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else {
                            if (Preferences.get(this, "IS_INITIAL_FREE_TRIAL_ENABLED", false) &&
                                    !Preferences.get(this, "IS_PRO_USER", false) &&
                                    !Preferences.get(this, "IS_FREE_TRIAL_USED", false)) {
                                insertNextFragment(ProTriaFragment.class);
                                showFragmentAt(currentIndex);
                                try {
                                    CAAnalyticsUtility.sendScreenName(InitialSetupActivityDynamic.this, "LevelNextClicked");
                                    CAUtility.event(InitialSetupActivityDynamic.this, "LevelNextClicked", null);
                                    CAAnalyticsUtility.sendEvent("InitialScreens", "LevelNextClicked", "LevelNextClicked");
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn) e.printStackTrace();
                                }
                            } else if (Preferences.get(this, "IS_INITIAL_GOLD_FREE_TRIAL_ENABLED", false) &&
                                    !Preferences.get(this, "IS_GOLD_USER", false) &&
                                    !Preferences.get(this, "IS_GOLD_FREE_TRIAL_USED", false)) {
                                insertNextFragment(GoldTrialFragment.class);
                                showFragmentAt(currentIndex);
                                try {
                                    CAAnalyticsUtility.sendScreenName(InitialSetupActivityDynamic.this, "LevelNextClicked");
                                    CAUtility.event(InitialSetupActivityDynamic.this, "LevelNextClicked", null);
                                    CAAnalyticsUtility.sendEvent("InitialScreens", "LevelNextClicked", "LevelNextClicked");
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn) e.printStackTrace();
                                }
                            } else {
                                Preferences.put(InitialSetupActivityDynamic.this, "HAVE_NOT_SEEN_QUICK_INFO", false);
                                Preferences.put(InitialSetupActivityDynamic.this, "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                                Preferences.put(InitialSetupActivityDynamic.this, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
                                FirebaseAnalytics mFirebaseAnalytics1 = FirebaseAnalytics.getInstance(InitialSetupActivityDynamic.this);
                                mFirebaseAnalytics1.logEvent("InitialUserLevelOld", null);
                                CAAnalyticsUtility.sendEvent("InitialScreens", "InitialUserLevelOld", "");
                                Intent i = new Intent(InitialSetupActivityDynamic.this, NewMainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra("isFirstTimeUser", true);
                                startActivity(i);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                            // These flags are written after either branch above, so onboarding
                            // also counts as seen when a trial screen was just inserted.
                            Preferences.put(InitialSetupActivityDynamic.this, "HAVE_NOT_SEEN_QUICK_INFO", false);
                            Preferences.put(InitialSetupActivityDynamic.this, "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                            Preferences.put(InitialSetupActivityDynamic.this, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
                        }
                        // Type 2 always returns here, so the general showFragmentAt at the end
                        // never runs for the level screen in that mode.
                        return;
                    }
                } else if (f instanceof ProTriaFragment || f instanceof GoldTrialFragment) {
                    // After a trial screen, non-exam users whose form state is "rajasthan" get the
                    // intro video replaced by the CSF video, but only when INTRO_VIDEO_DATA has
                    // isEnabled true under the lowercased source language, then "csf", then the
                    // stored group; bad JSON leaves the list unchanged.
                    if (!CAUtility.isIELTSCompaign(getApplicationContext()) && "rajasthan".equalsIgnoreCase(Preferences.get(getApplicationContext(), "USER_LOCATION_FORM_STATE", ""))) {
                        String videoJson = Preferences.get(this, "INTRO_VIDEO_DATA", "");
                        if (CAUtility.isValidString(videoJson) && Connectivity.isConnectedFast(this)) {
                            try {
                                JSONObject data = new JSONObject(videoJson);
                                data = data.optJSONObject(Defaults.getInstance(this).fromLanguage.toLowerCase(Locale.US));
                                String csfGroup = Preferences.get(getApplicationContext(), "USER_CSF_GROUP", "");
                                if (data != null && CAUtility.isValidString(csfGroup)) {
                                    data = data.optJSONObject("csf");
                                    if (data != null) {
                                        data = data.optJSONObject(csfGroup);
                                        if (data != null && data.optBoolean("isEnabled")) {
                                            removeNextFragment(IntroVideoFragment.class);
                                            insertNextFragment(CSFVideoFragment.class);
                                            showFragmentAt(currentIndex);
                                            return;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (f instanceof TestimonialsFragment || f instanceof InitialCourseFragment) {
                    // This branch acts for the course screen, or for testimonials outside the exam
                    // campaign; exam-campaign testimonials fall through to the plain advance at
                    // the end.
                    if (!(f instanceof TestimonialsFragment) || !CAUtility.isIELTSCompaign(getApplicationContext())) {
                        // When the course screen is enabled it follows testimonials, and this runs
                        // before any trial or video check.
                        if ((f instanceof TestimonialsFragment) && Preferences.get(getApplicationContext(), "IS_INITIAL_COURSE_FRAGMENT_ENABLED", false)) {
                            insertNextFragment(InitialCourseFragment.class);
                            showFragmentAt(currentIndex);
                            return;
                        }
                        // CSF users in india skip the trial screens here and can only get the CSF
                        // video swap, under the same rules as above.
                        if (CAUtility.isCSFCompaign(this) && "india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))) {
                            if ("rajasthan".equalsIgnoreCase(Preferences.get(getApplicationContext(), "USER_LOCATION_FORM_STATE", ""))) {
                                String videoJson = Preferences.get(this, "INTRO_VIDEO_DATA", "");
                                if (CAUtility.isValidString(videoJson) && Connectivity.isConnectedFast(this)) {
                                    try {
                                        JSONObject data = new JSONObject(videoJson);
                                        data = data.optJSONObject(Defaults.getInstance(this).fromLanguage.toLowerCase(Locale.US));
                                        String csfGroup = Preferences.get(getApplicationContext(), "USER_CSF_GROUP", "");
                                        if (data != null && CAUtility.isValidString(csfGroup)) {
                                            data = data.optJSONObject("csf");
                                            if (data != null) {
                                                data = data.optJSONObject(csfGroup);
                                                if (data != null && data.optBoolean("isEnabled")) {
                                                    removeNextFragment(IntroVideoFragment.class);
                                                    insertNextFragment(CSFVideoFragment.class);
                                                    showFragmentAt(currentIndex);
                                                    return;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // Everyone else gets the pro trial first, then the gold trial, and
                            // only when neither applies the CSF video swap for "rajasthan".
                            if (Preferences.get(this, "IS_INITIAL_FREE_TRIAL_ENABLED", false) &&
                                    !Preferences.get(this, "IS_PRO_USER", false) &&
                                    !Preferences.get(this, "IS_FREE_TRIAL_USED", false)) {
                                insertNextFragment(ProTriaFragment.class);
                                showFragmentAt(currentIndex);
                                try {
                                    CAAnalyticsUtility.sendScreenName(InitialSetupActivityDynamic.this, "TestimonialNextClicked");
                                    CAUtility.event(InitialSetupActivityDynamic.this, "TestimonialNextClicked", null);
                                    CAAnalyticsUtility.sendEvent("InitialScreens", "TestimonialNextClicked", "TestimonialNextClicked");
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn) e.printStackTrace();
                                }
                                return;
                            } else if (Preferences.get(this, "IS_INITIAL_GOLD_FREE_TRIAL_ENABLED", false) &&
                                    !Preferences.get(this, "IS_GOLD_USER", false) &&
                                    !Preferences.get(this, "IS_GOLD_FREE_TRIAL_USED", false)) {
                                insertNextFragment(GoldTrialFragment.class);
                                showFragmentAt(currentIndex);
                                try {
                                    CAAnalyticsUtility.sendScreenName(InitialSetupActivityDynamic.this, "TestimonialNextClicked");
                                    CAUtility.event(InitialSetupActivityDynamic.this, "TestimonialNextClicked", null);
                                    CAAnalyticsUtility.sendEvent("InitialScreens", "TestimonialNextClicked", "TestimonialNextClicked");
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn) e.printStackTrace();
                                }
                                return;
                            } else if ("rajasthan".equalsIgnoreCase(Preferences.get(getApplicationContext(), "USER_LOCATION_FORM_STATE", ""))) {
                                String videoJson = Preferences.get(this, "INTRO_VIDEO_DATA", "");
                                if (CAUtility.isValidString(videoJson) && Connectivity.isConnectedFast(this)) {
                                    try {
                                        JSONObject data = new JSONObject(videoJson);
                                        data = data.optJSONObject(Defaults.getInstance(this).fromLanguage.toLowerCase(Locale.US));
                                        String csfGroup = Preferences.get(getApplicationContext(), "USER_CSF_GROUP", "");
                                        if (data != null && CAUtility.isValidString(csfGroup)) {
                                            data = data.optJSONObject("csf");
                                            if (data != null) {
                                                data = data.optJSONObject(csfGroup);
                                                if (data != null && data.optBoolean("isEnabled")) {
                                                    removeNextFragment(IntroVideoFragment.class);
                                                    insertNextFragment(CSFVideoFragment.class);
                                                    showFragmentAt(currentIndex);
                                                    return;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                } else if (f instanceof LearningReasonSelectionFragment || f instanceof LearningReasonSelectionFragment_new || f instanceof ExamLearningReasonFragment || f instanceof ExamDateScreen || f instanceof GenderBasedAvatarSelectionFragment) {
                    // The reason text and the exam-reason set decide the next screen; an empty
                    // reason or empty set matches none of the substring checks below.
                    String reason = Preferences.get(this, "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");
                    Set<String> examReason = Preferences.get(this, "EXAM_LEARN_ENGLISH_REASON", new HashSet<String>());
                    if (f instanceof LearningReasonSelectionFragment || f instanceof LearningReasonSelectionFragment_new || f instanceof ExamLearningReasonFragment) {
                        // Any stored reason containing "IELTS" also stores 19 under USER_SET.
                        if (reason.contains("IELTS")) {
                            Preferences.put(getApplicationContext(), "USER_SET", 19);
                        }
                        // The listed configuration keys are passed as one comma-separated string
                        // in the "key" extra to VersionFetchService, queued after a reason is
                        // picked.
                        Intent baseIntent = new Intent();
                        baseIntent.putExtra("key", "INITIAL_FREE_TRIAL,PRO_PLAN,KEY_ENABLE_EARLY_PRO_PAYWALL,INITIAL_JOB_ENABLED, INITIAL_TRIAL_SCREEN_TYPE,TESTIMONIAL_SCREEN,TESTIMONIAL_JSON,KEY_UNITS_UNLOCK_AFTER_QUIZ,TRANSLITERATION_VERSION,INITIAL_SCREEN_TYPE,LESSON_VIDEO,SHOW_JOB_TAB,CONTENT_DOWNLOAD_PATH,REFERRAL_TICKET_AWARD,REFERRAL_AWARD_JSON,FEATURE_VISIBILITY_DATA,SHOW_PROGRESS_BOTTOM_BAR,MULTIPLAYER_HW_ENABLED_DAY,INITIAL_SCHOOL_FORM,AD_FREE_USER,PRO_LIVE_CLASS,INITIAL_INTRO_VIDEO,PROGRESS_BOTTOM_BAR_DATA,FETCH_LIFELINE_KEY_FREQUENCY,ASSESSMENTS_DATA,GOLD_PLAN,ATTENDENCE_BONUS_POPUP,KEY_SHOW_PROGRESS_GRAPH,INITIAL_GOLD_FREE_TRIAL,JOBS_PRO_PLAN,LESSON_MULTIPLAYER_ENABLED,LESSON_MULTIPLAYER_POWER_UP,JOBS_PRO_ENABLED,JOBS_LIVE_CLASSES_AVAILABLE,TIP_VIDEO_TAB,PHONE_SCREEN_DATA,LEARNING_REASON_SCREEN,PREMIUM_TESTIMONIALS,PREMIUM_SCREEN_TYPE,SCHOOL_FORM_JSON,IS_UNIT_KEY_TAGGED_FLOW_ENABLED,PREMIUM_CAROUSEL_UI,GOLD_PLAN_NEW,PLATINUM_PLAN_NEW,LIVECLASS_SCREEN_INFO,PAYMENT_OPTIONS,WEB_TAB_DATA,paywallPlanType,showRecommendedPrice,DEMO_CLASS_TYPE,BASIC_COURSE_POSITION,SHOW_TICKET_FLIPPER,INITIAL_OCCUPATION,INITIAL_GRADE,SPONSORED_HW_POSITION,WEBINAR_COUNT_ENABLED, FETCH_HEADER,DEFAULT_PARAMETER,ACTION_THRESHOLD");
                        VersionFetchService.enqueueWork(this, baseIntent);
                    }
                    // Avatar screens, and exam reasons that include "IELTS", keep the list as it
                    // is and reach the plain advance at the end.
                    if (f instanceof GenderBasedAvatarSelectionFragment || (f instanceof ExamLearningReasonFragment && examReason.contains("IELTS"))) {

                    } else if ((f instanceof LearningReasonSelectionFragment || f instanceof LearningReasonSelectionFragment_new) && reason.contains("school")) {
                        insertNextFragment(SchoolFormFragment.class);
                        showFragmentAt(currentIndex);
                        return;
                    } else {
                        // Every other case removes a school form sitting in the next slot; with
                        // the phone screen disabled, the avatar and phone screens that follow are
                        // removed too.
                        removeNextFragment(SchoolFormFragment.class);
                        if (!CAUtility.isPhoneScreenEnable(this)) {
                            // Removals all target the same slot, so consecutive screens fall away
                            // in turn: with Avatar and then Phone right after this screen,
                            // removing Avatar shifts Phone into the slot and the next call removes
                            // it as well.
                            removeNextFragment(GeneralAvatarSelectionFragment.class);
                            removeNextFragment(PhoneNumberInputFragment.class);
                            // An "exam" reason clears testimonials, the trial and the exam date
                            // from the next slot and inserts the exam reason screen instead.
                            if ((f instanceof LearningReasonSelectionFragment || f instanceof LearningReasonSelectionFragment_new) && reason.contains("exam")) {
                                removeNextFragment(TestimonialsFragment.class);
                                removeNextFragment(ProTriaFragment.class);
                                removeNextFragment(ExamDateScreen.class);
                                insertNextFragment(ExamLearningReasonFragment.class);
                                showFragmentAt(currentIndex);
                                return;
                            }
                            else if (Preferences.get(this, "IS_TESTIMONIALS_LIST_ENABLED", true)) {
                                insertNextFragment(TestimonialsFragment.class);
                                showFragmentAt(currentIndex);
                                return;
                            } else if (Preferences.get(this, "IS_INITIAL_FREE_TRIAL_ENABLED", false) &&
                                    !Preferences.get(this, "IS_PRO_USER", false) &&
                                    !Preferences.get(this, "IS_FREE_TRIAL_USED", false)) {
                                insertNextFragment(ProTriaFragment.class);
                                showFragmentAt(currentIndex);
                                return;
                            } else if (Preferences.get(this, "IS_INITIAL_GOLD_FREE_TRIAL_ENABLED", false) &&
                                    !Preferences.get(this, "IS_GOLD_USER", false) &&
                                    !Preferences.get(this, "IS_GOLD_FREE_TRIAL_USED", false)) {
                                insertNextFragment(GoldTrialFragment.class);
                                showFragmentAt(currentIndex);
                                return;
                            }
                        }
                    }
                } else if (f instanceof OccupationInputFragment) {
                    // Occupation and college screens send their answers to the server, then
                    // advance normally.
                    Log.d("OccupationScreenNext", "If");
                    ((OccupationInputFragment) f).sendOccupationInfoToServer();
                } else if (f instanceof CollegeInputScreen) {
                    Log.d("CollegeScreen", "If");
                    ((CollegeInputScreen) f).sendCollegeInfoToServer();
                } else {
                    Log.d("OccupationScreenNext", "else");
                }

            } else {
                // A screen that cannot advance keeps the user where they are.
                return;
            }
        }

        // The default step: shows the screen at currentIndex + 1, or finishes onboarding when the
        // list is exhausted.
        showFragmentAt(currentIndex);
    }

    @Override
    public void loadPrevious() {
        // Goes back only when the visible screen allows it and is not the first; otherwise the
        // call does nothing.
        int currentIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;
        if (currentIndex != -1) {
            String name = getSupportFragmentManager().getBackStackEntryAt(currentIndex).getName();
            InitialSetupFragment f = (InitialSetupFragment) getSupportFragmentManager().findFragmentByTag(name);
            if (f.canLoadPrevious() && currentIndex > 0) {
                // Unsetting the delegate
                f.navDelegate = null;
                f.setVisibility(false);
                getSupportFragmentManager().popBackStackImmediate();
            }
        }
    }

    public final void setNextButtonListener() {
        // The click comes back through onClick, which passes only this button on to loadNext.
        nextButton.setOnClickListener(this);
    }

    /**
     * Loads a fresh animation on each call and chains itself: when one pulse ends it starts again
     * while nextButtonShown holds, otherwise it resets. The start is posted to the button's queue
     * and rechecks the flag, so a hide that happens in between wins.
     */
    public final void startNextButtonAnimation() {
        nextButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.continue_button);
        nextButtonAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (nextButtonShown) {
                    startNextButtonAnimation();
                } else {
                    resetNextButtonState();
                }
            }
        });
        nextButton.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (nextButtonShown) {
                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.startAnimation(nextButtonAnimation);
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
                }
            }
        });
    }

    public final void resetNextButtonState() {
        // The flag is cleared before clearAnimation, so any end callback sees false and resets
        // instead of starting another pulse.
        nextButtonShown = false;
        nextButton.clearAnimation();
        // The animation is null when the button was never shown or was already reset, so repeated
        // calls only clear the flag and the view's animation.
        if (nextButtonAnimation == null) {
            return;
        }
        nextButtonAnimation.reset();
        nextButtonAnimation = null;
    }
}
