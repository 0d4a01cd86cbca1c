package com.SyleNex.startup.screen;

import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.PhoneAuthProvider;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Startup activity whose swipe listener walks a slide flipper of five children, 0 to 4. It logs
 * one-shot analytics for each screen reached, and child 4 is the last screen.
 */
public class StartupScreenNameLast extends CAFragmentActivity implements AdapterView.OnItemSelectedListener
{
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    public TextView titleView, headerText2;
    public String contactNumber;
    public RelativeLayout overlayLayout;
    public LinearLayout footerLayout;
    public Button continueButton;
    public Button backButton,confirmButton,backButton2;
    public GridView avatarGrid;
    public String userType;
    public Button option3Button , option5Button;
    public boolean isVerifying;
    public Timer resendTimer;
    public float touchStartX = 0, scaleFactor = 0;
    public int currentIndex = 0;
    public int defaultAvatarRes = R.drawable.avatar_myfl;
    public EditText emailEditText, nameEditText;
    public Button actionButton;
    public Button actionButton2;
    public Defaults defaults;
    public HashMap<String, String> eventParams;
    public String initialUtmSource;
    public ArrayList<Integer> selectedReasons = new ArrayList<>();
    public GoogleApiClient googleApiClient;

    /**
     * A right swipe moves back through the slide flipper and a left swipe moves forward. Top and
     * bottom swipes are ignored.
     */
    public OnSwipeTouchListener swipeListener = new OnSwipeTouchListener(){
        @Override
        public void onSwipeTop() {
        }
        @Override
        public void onSwipeRight() {
            // While isRunning is true, the animations are cleared and the slide changes at once.
            // Otherwise the old slide scales out as the new one slides in.
            if(isRunning(StartupScreenNameLast.this)){
                getSlideFlipper(StartupScreenNameLast.this).setInAnimation(null);
                getSlideFlipper(StartupScreenNameLast.this).setOutAnimation(null);
            }else{
                getSlideFlipper(StartupScreenNameLast.this).setInAnimation(createSlideFromLeftAnimation(StartupScreenNameLast.this));
                getSlideFlipper(StartupScreenNameLast.this).setOutAnimation(createScaleInAnimation(StartupScreenNameLast.this));
            }
            // Child 0 has nothing before it, so a back swipe there changes neither the slides nor
            // the analytics.
            if (getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() != 0) {
                // Returning from child 3 restores the margin only when reasons exist. With none
                // selected, the existing layout params stay as they are.
                if (getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() == 3 && selectedReasons.size() > 0) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    // The bottom margin scales with getScaleFactor. For example, a factor of 1.5
                    // gives 97 px, because the int cast drops the .5 of 97.5.
                    params.bottomMargin = (int) (getScaleFactor(StartupScreenNameLast.this) * 65);
                    getPhoneContainer(StartupScreenNameLast.this).setLayoutParams(params);
                    try {
                        if (getAnalytics(StartupScreenNameLast.this) != null) {
                            // One-shot event. The flag lives in the SPECIAL_FIREBASE_ANALYTICS
                            // JSON and the event is logged only while the key is absent or false.
                            // Malformed stored JSON throws, the exception is swallowed, and
                            // navigation still happens.
                            JSONObject firebaseEventdetails = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                            if (!firebaseEventdetails.has("StartupScreen3Loaded") || (firebaseEventdetails.has("StartupScreen3Loaded") && !firebaseEventdetails.getBoolean("StartupScreen3Loaded"))) {
                                getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen3Loaded", null);
                                firebaseEventdetails.put("StartupScreen3Loaded", true);
                                // The flag is written back right after logging, so later swipes
                                // over the same screen don't log the event again.
                                Preferences.put(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", firebaseEventdetails.toString());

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

                    // Funnel events are recorded only while FRESH_INSTALLS_NEW_LANG_NEW is true. A
                    // failure adding them is swallowed, and the upload service is still started.
                    if (Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
                        String userId = UserEarning.getUserId(getApplicationContext());
                        try {
                            // The funnel value is "Yes," followed by the current time in epoch
                            // milliseconds.
                            String currTime = "Yes," + System.currentTimeMillis();
                            CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), userId, "StartupScreen3Loaded", currTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
                    }
                } else if (getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() == 2) {
                    try {
                        if (getAnalytics(StartupScreenNameLast.this) != null) {
                            JSONObject firebaseEventdetails = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                            if (!firebaseEventdetails.has("StartupScreen2Loaded") || (firebaseEventdetails.has("StartupScreen2Loaded") && !firebaseEventdetails.getBoolean("StartupScreen2Loaded"))) {
                                getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen2Loaded", null);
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

                try {
                    // B2B users skip child 2 on the way forward, so a back swipe from child 3
                    // takes one extra step here. With the step at 149, that lands on child 1.
                    JSONObject dataDetails = new JSONObject(Preferences.get(getApplicationContext(), "UTM_B2B_DETAILS", "{}"));
                    if (dataDetails.has("utm_b2b_user") && dataDetails.getBoolean("utm_b2b_user")) {
                        if (getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() == 3) {
                            getSlideFlipper(StartupScreenNameLast.this).showPrevious();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Back navigation mirrors the skips of the forward path. The extra step at 154
                // undoes the avatar skip made at 183, and the one at 142 undoes the B2B skip made
                // at 233.
                getSlideFlipper(StartupScreenNameLast.this).showPrevious();
                Log.d("PhoneFetcher", "if prev val  " + getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild());
                if (getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() == 1) {
                    if (Preferences.get(getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 0
                            || Preferences.get(getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 2) {
                        getSlideFlipper(StartupScreenNameLast.this).showPrevious();
                    }
                }
                Log.d("NewABTest", "called 1");
                // The phone layout is shown after every back navigation, whichever child is
                // reached.
                getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.VISIBLE);
                // swipePage is called only when a back navigation was made, because child 0 never
                // reaches this point.
                swipePage(StartupScreenNameLast.this, "left");
            }
        }
        @Override
        public void onSwipeLeft() {
            if(isRunning(StartupScreenNameLast.this)){
                getSlideFlipper(StartupScreenNameLast.this).setInAnimation(null);
                getSlideFlipper(StartupScreenNameLast.this).setOutAnimation(null);
            }else {
                getSlideFlipper(StartupScreenNameLast.this).setInAnimation(createSlideFromRightAnimation(StartupScreenNameLast.this));
                getSlideFlipper(StartupScreenNameLast.this).setOutAnimation(createScaleOutAnimation(StartupScreenNameLast.this));
            }
            // Input is turned off and the phone layout's animation is cancelled before any
            // navigation. Only the child 1 branch turns input back on, at 415.
            setEnabled(StartupScreenNameLast.this, false);
            cancelAnimation(StartupScreenNameLast.this, getPhoneLayout(StartupScreenNameLast.this));
            Log.d("NewABTest", "called 2");
            // The phone layout is hidden by default on a forward swipe. Each branch that lands on
            // a screen needing it shows it again.
            getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.GONE);
            Log.d("PhoneFetcher", "onSwipeLeft : "+getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild());
            // On child 4 a forward swipe does no navigation. Only the last-screen block at 426
            // runs.
            if ((getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() != 4)) {
                if (getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() == 0) {
                    // Only the first grid entry whose second column equals 1 triggers the advance,
                    // and the break stops any further step. If no entry matches, the swipe leaves
                    // child 0 showing.
                    for (int i = 0; i < getGridPositions(StartupScreenNameLast.this).length; i++) {
                        if (getGridPositions(StartupScreenNameLast.this)[i][1] == 1) {

                            // When IS_USER_TAGGED_AVATAR_NEW is 0 or 2, child 1 is skipped. A
                            // forward swipe from child 0 then ends on child 2 instead of child 1.
                            if (Preferences.get(getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 0
                                    || Preferences.get(getApplicationContext(), "IS_USER_TAGGED_AVATAR_NEW", -1) == 2) {
                                getSlideFlipper(StartupScreenNameLast.this).showNext();
                            }

                            getSlideFlipper(StartupScreenNameLast.this).showNext();

                            try {
                                if (getAnalytics(StartupScreenNameLast.this) != null) {
                                    JSONObject firebaseEventdetails = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                                    if (!firebaseEventdetails.has("StartupScreen2Loaded") || (firebaseEventdetails.has("StartupScreen2Loaded") && !firebaseEventdetails.getBoolean("StartupScreen2Loaded"))) {
                                        getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen2Loaded", null);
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

                            // The margin is kept only when a reason has been selected; otherwise
                            // it is reset to 0. This matches the back path at 73, which restores
                            // the margin only when reasons exist.
                            if (selectedReasons.size() > 0) {
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                params.bottomMargin = (int) (getScaleFactor(StartupScreenNameLast.this) * 65);

                                getPhoneContainer(StartupScreenNameLast.this).setLayoutParams(params);
                            } else {
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                params.bottomMargin = 0;
                                getPhoneContainer(StartupScreenNameLast.this).setLayoutParams(params);
                            }

                            String data = Preferences.get(StartupScreenNameLast.this.getApplicationContext(), "UTM_B2B_DETAILS", "{}");
                            try {
                                JSONObject dataDetails = new JSONObject(data);
                                if (dataDetails.has("utm_b2b_user") && dataDetails.getBoolean("utm_b2b_user")) {
                                    // B2B users get one more step here, so from child 0 they land
                                    // one child further than other users.
                                    getSlideFlipper(StartupScreenNameLast.this).showNext();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(selectedReasons.size() > 0) {
                                Log.d("NewABTest", "called 3");
                                getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                } else if (getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() == 2) {
                    // The name is read before navigation. Its emptiness decides below whether a
                    // first name is derived from the user id.
                    String name = getNameField(StartupScreenNameLast.this).getText().toString();
                    // IS_USER_TAGGED_PHONE_TEMP picks how far a forward swipe from child 2 moves.
                    // 11 moves one step. 0 moves two steps past child 3. 1 moves one step and
                    // shows the phone layout. Any other value leaves child 2 showing.
                    if(Preferences.get(getApplicationContext(),
                            "IS_USER_TAGGED_PHONE_TEMP", 0) == 11){
                        getSlideFlipper(StartupScreenNameLast.this).showNext();
                    } else if ((Preferences.get(getApplicationContext(),
                            "IS_USER_TAGGED_PHONE_TEMP", 0) == 0)) {
                        Log.d("PhoneFetcher", "IF swiped left ");
                        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                            Log.d("PhoneFetcher", "Swipe - setTagged 0");
                            // Value 0 is stored when online and 2 when offline. The same number
                            // goes to setSlideIndex, so the two always agree.
                            Preferences.put(getApplicationContext(),
                                    "IS_USER_TAGGED_PHONE_NUMBER_NEW", 0);
                            trackEvent(StartupScreenNameLast.this, "taggingUser");
                            setSlideIndex(StartupScreenNameLast.this, 0);
                        } else {
                            Log.d("PhoneFetcher", "Swipe - setTagged 1");
                            Preferences.put(getApplicationContext(),
                                    "IS_USER_TAGGED_PHONE_NUMBER_NEW", 2);
                            trackEvent(StartupScreenNameLast.this, "taggingUser");
                            setSlideIndex(StartupScreenNameLast.this, 2);
                        }
                        trackEvent(StartupScreenNameLast.this, "phoneScreenCleared");
                        Log.d("PhoneFetcher", "Phone number screen cleared - swipeS");
                        // Two steps skip child 3, so the user goes from child 2 straight to child
                        // 4.
                        getSlideFlipper(StartupScreenNameLast.this).showNext();
                        getSlideFlipper(StartupScreenNameLast.this).showNext();
                    } else if (Preferences.get(getApplicationContext(),
                            "IS_USER_TAGGED_PHONE_TEMP", 0) == 1) {
                        Log.d("PhoneFetcher", "Elsex swiped left ");
                        getSlideFlipper(StartupScreenNameLast.this).showNext();
                        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                            Log.d("PhoneFetcher", "Swipe - setTagged 1");
                            // Value 1 is stored when online and 3 when offline, kept in step with
                            // setSlideIndex as in the 0 branch.
                            Preferences.put(getApplicationContext(),
                                    "IS_USER_TAGGED_PHONE_NUMBER_NEW", 1);
                            trackEvent(StartupScreenNameLast.this, "taggingUser");
                            setSlideIndex(StartupScreenNameLast.this, 1);
                        } else {
                            Log.d("PhoneFetcher", "Swipe - setTagged 3");
                            Preferences.put(getApplicationContext(),
                                    "IS_USER_TAGGED_PHONE_NUMBER_NEW", 3);
                            trackEvent(StartupScreenNameLast.this, "taggingUser");
                            setSlideIndex(StartupScreenNameLast.this, 3);
                        }
                        trackEvent(StartupScreenNameLast.this, "phoneNumberScreenShown");
                        Log.d("PhoneFetcher", "swipeLeft - Phone Sreen Shown");
                        resetPhoneState(StartupScreenNameLast.this);
                        if (getAnalytics(StartupScreenNameLast.this) != null)
                            getAnalytics(StartupScreenNameLast.this).logEvent("PhoneNumberVerificationStarted", null);

                        Log.d("NewABTest", "called 4");
                        getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.VISIBLE);
                    }

                    // Both branches log the same one-shot events. They differ only in the fallback
                    // name derivation done when no name was typed.
                    if (name != null && !name.isEmpty()) {
                        try {
                            if (getAnalytics(StartupScreenNameLast.this) != null) {
                                // Both flags are set on the same object and stored with one write
                                // at 310. A throw between them loses both flags, and both events
                                // may be logged again.
                                JSONObject firebaseEventdetails = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                                if (!firebaseEventdetails.has("StartupScreen3NextPressed") || (firebaseEventdetails.has("StartupScreen3NextPressed") && !firebaseEventdetails.getBoolean("StartupScreen3NextPressed"))) {
                                    getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen3NextPressed", null);
                                    firebaseEventdetails.put("StartupScreen3NextPressed", true);
                                }
                                if (!firebaseEventdetails.has("StartupScreen4Loaded") || (firebaseEventdetails.has("StartupScreen4Loaded") && !firebaseEventdetails.getBoolean("StartupScreen4Loaded"))) {
                                    getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen4Loaded", null);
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
                                // The timestamp is taken again so that each funnel event carries
                                // its own time.
                                currTime = "Yes," + System.currentTimeMillis();
                                CAAnalyticsUtility.addFunnelEvents(getApplicationContext(), userId, "StartupScreen4Loaded", currTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
                        }
                    } else {
                        try {
                            try {
                                if (getAnalytics(StartupScreenNameLast.this) != null) {
                                    JSONObject firebaseEventdetails = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                                    if (!firebaseEventdetails.has("StartupScreen3NextPressed") || (firebaseEventdetails.has("StartupScreen3NextPressed") && !firebaseEventdetails.getBoolean("StartupScreen3NextPressed"))) {
                                        getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen3NextPressed", null);
                                        firebaseEventdetails.put("StartupScreen3NextPressed", true);
                                    }
                                    if (!firebaseEventdetails.has("StartupScreen4Loaded") || (firebaseEventdetails.has("StartupScreen4Loaded") && !firebaseEventdetails.getBoolean("StartupScreen4Loaded"))) {
                                        getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen4Loaded", null);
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
                            // Only a user id that matches the e-mail pattern is used. Anything
                            // else leaves USER_FIRSTNAME as it was.
                            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                // The text before the first '@' is taken and stored in camel case.
                                // The raw part is logged with the tag "auto" to mark that it was
                                // not typed.
                                String nameDefault = email.split("@")[0];
                                Preferences.put(getApplicationContext(), "USER_FIRSTNAME", CAUtility.toCamelCase(nameDefault));
                                logAnalyticsEvent(StartupScreenNameLast.this, nameDefault, "auto");
                            }
                        } catch (Throwable e) {

                        }
                    }
                } else if (getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() != 3) {
                    if (getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() == 1) {

                        // A forward swipe from child 1 advances only when at least one reason is
                        // selected. With none, the user stays and input remains off from 171.
                        if(selectedReasons.size() > 0) {
                            try {
                                if (getAnalytics(StartupScreenNameLast.this) != null) {
                                    JSONObject firebaseEventdetails = new JSONObject(Preferences.get(getApplicationContext(), "SPECIAL_FIREBASE_ANALYTICS", "{}"));
                                    if (!firebaseEventdetails.has("StartupScreen2NextPressed") || (firebaseEventdetails.has("StartupScreen2NextPressed") && !firebaseEventdetails.getBoolean("StartupScreen2NextPressed"))) {
                                        getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen2NextPressed", null);
                                        firebaseEventdetails.put("StartupScreen2NextPressed", true);
                                    }
                                    if (!firebaseEventdetails.has("StartupScreen3Loaded") || (firebaseEventdetails.has("StartupScreen3Loaded") && !firebaseEventdetails.getBoolean("StartupScreen3Loaded"))) {
                                        getAnalytics(StartupScreenNameLast.this).logEvent("StartupScreen3Loaded", null);
                                        firebaseEventdetails.put("StartupScreen3Loaded", true);

                                        initialUtmSource = Preferences.get(getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
                                        eventParams = new HashMap<>();
                                        eventParams.put("InitialSourceUTM", initialUtmSource);
                                        CAAnalyticsUtility.sendEvent("InitialScreens", "NameScreen_shown", "NameScreen_shown",initialUtmSource);
                                        CAUtility.event(StartupScreenNameLast.this.getApplicationContext(), "NameScreen_shown", eventParams);
                                    }
                                    // The write-back happens even if neither flag changed. It
                                    // rewrites the same JSON.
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

                            getSlideFlipper(StartupScreenNameLast.this).showNext();
                            Log.d("NewABTest", "called 5");
                            getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.VISIBLE);
                            setEnabled(StartupScreenNameLast.this, true);
                            // The tile animation is started on the same layout that 172 cancelled.
                            startTileAnimation(StartupScreenNameLast.this, getPhoneLayout(StartupScreenNameLast.this));
                        }
                    } else {
                        getSlideFlipper(StartupScreenNameLast.this).showNext();
                    }
                }
                // swipePage is called for every forward swipe not made on child 4, even when no
                // slide actually changed.
                swipePage(StartupScreenNameLast.this, "right");

            }

            // This is checked after navigation. It runs both when the swipe just reached child 4
            // and when child 4 was already showing, so a repeat swipe sends LastScreenShown again.
            if (getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() == 4) {
                Log.d("NewABTest", "called 6");
                getPhoneLayout(StartupScreenNameLast.this).setVisibility(View.GONE);
                if (getSlideFlipper(StartupScreenNameLast.this).getDisplayedChild() == 4) {
                    // Reaching child 4 records that the startup screen has been seen.
                    Preferences.put(getApplicationContext(), "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
                }
                // The resend timer is cancelled and the status and continue views are hidden once
                // the last screen is reached.
                if (getResendTimer(StartupScreenNameLast.this) != null) getResendTimer(StartupScreenNameLast.this).cancel();
                getStatusText(StartupScreenNameLast.this).setVisibility(View.INVISIBLE);
                getContinueLayout(StartupScreenNameLast.this).setVisibility(View.INVISIBLE);

                // A current day above 1 is treated as a returning user, which changes both the
                // screen content and the UserType sent.
                if (new DailyTask(StartupScreenNameLast.this).getCurrentDay() > 1) {
                    // With a nonzero organizationId and a test that is not marked "no", both
                    // testout views are hidden. The B2B assessment view is shown instead, with a
                    // title naming the organization's short name.
                    if (defaults.organizationId != 0 && (!CAUtility.isTestCumpolsary(StartupScreenNameLast.this).equals("no"))) {
                        findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                        findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);
                        String name = Defaults.getInstance(getApplicationContext()).shortName;
                        getTitleView(StartupScreenNameLast.this).setText(String.format(getResources().getString(R.string.startup_screen_6_b2b_heading), name));
                        findViewById(R.id.b2b_assessment).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                        findViewById(R.id.non_initial_tesout).setVisibility(View.VISIBLE);
                        findViewById(R.id.b2b_assessment).setVisibility(View.GONE);
                    }
                    ((TextView) findViewById(R.id.screen_6_text_1)).setText("");
                    String name = Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "");
                    // An empty stored first name shows no greeting rather than "Hi , ".
                    if (name == null || name.isEmpty()) {
                        ((TextView) findViewById(R.id.screen_6_text_2)).setText("");
                    } else {
                        ((TextView) findViewById(R.id.screen_6_text_2)).setText("Hi " + name.trim() + ", ");
                    }
                    ((TextView) findViewById(R.id.screen_6_text_3)).setText(getString(R.string.startup_screen_start_where_you_left));

                    eventParams = new HashMap<>();
                    userType = "Returning User";
                    eventParams.put("UserType", userType);
                    CAAnalyticsUtility.sendEvent("InitialScreens", "LastScreenShown", userType);
                    CAUtility.event(StartupScreenNameLast.this.getApplicationContext(), "LastScreenShown", eventParams);
                } else {
                    // For a new user, the testout views change only when shouldInitialTestoutShown
                    // is true. Otherwise they keep their current visibility.
                    if (CAUtility.shouldInitialTestoutShown(getApplicationContext())) {
                        if (defaults.organizationId != 0 && (!CAUtility.isTestCumpolsary(StartupScreenNameLast.this).equals("no"))) {
                            findViewById(R.id.initial_tesout).setVisibility(View.GONE);
                            findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);
                            String name = Defaults.getInstance(getApplicationContext()).shortName;
                            getTitleView(StartupScreenNameLast.this).setText(String.format(getResources().getString(R.string.startup_screen_6_b2b_heading), name));
                            findViewById(R.id.b2b_assessment).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.initial_tesout).setVisibility(View.VISIBLE);
                            findViewById(R.id.non_initial_tesout).setVisibility(View.GONE);
                            findViewById(R.id.b2b_assessment).setVisibility(View.GONE);
                        }
                    }

                    // STARTUP_SCREEN_SHOW_ACTIVITY is cleared only when no phone verification is
                    // in progress.
                    if(!isVerifyingPhone(StartupScreenNameLast.this)){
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
}
