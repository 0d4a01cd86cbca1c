/*
 * Shows a welcome screen with three alternative sections and routes the user from its buttons.
 * When the screen becomes visible, setVisibility picks the section. It shows an organization
 * assessment when the defaults hold a non-zero organization id and the test setting is not "no";
 * for users on day 1 or less, this applies only when the testout is due. Otherwise it shows the
 * new-user testout section or the returning-user section. The fragment is the click listener for
 * all four buttons and tells them apart by comparing the clicked view with each field. The start
 * methods set Preferences flags, log analytics and pass an Intent to navDelegate. Two of them
 * first read stored UTM JSON and send partner users to the partnership screen.
 */
package com.SyleNex.initial;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.b2b.B2BPartnerships;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.test.PaidTestStartActivity;
import com.SyleNex.settings.test.adaptiveTest.CAAdaptiveTestActivity;
import com.SyleNex.tasks.DailyTask;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeFragmentOld extends InitialSetupFragment implements View.OnClickListener {

    /**
     * In each attached branch of setVisibility, exactly one of these three sections is made
     * visible and the other two are hidden.
     */
    public View initialTestoutSection;
    public View nonInitialTestoutSection;
    public View b2bAssessmentSection;
    public Button takeAssessmentButton;
    public Button startNowButton;
    public Button beginnerButton;
    public Button advancedButton;
    /**
     * The three intro texts are rewritten only for returning users: the first is emptied, the
     * second greets by name and the third shows the resume message.
     */
    public TextView introTextOne;
    public TextView introTextTwo;
    public TextView introTextThree;

    public FirebaseAnalytics analytics;
    public TextView b2bHeadingText;

    public WelcomeFragmentOld() {
    }

    public final void startAdvancedTest() {
        // getActivity is null once the fragment is detached, so return before using it; the check
        // repeats after the analytics calls, before the intent is built.
        if (!isAdded()) {
            return;
        }

        // startAssessment also reaches this method, so its non-server path logs this advanced
        // event as well.
        String eventName = "InitialStartLevelAdvanced";
        FirebaseAnalytics.getInstance(getActivity()).logEvent(eventName, null);
        CAAnalyticsUtility.sendEvent("InitialScreens", eventName, "");
        if (!isAdded()) {
            return;
        }
        Intent intent = new Intent(getActivity(), CAAdaptiveTestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        navDelegate.loadActivity(intent);
    }

    public final void startAssessment() {
        // Both flags are cleared before the branch, so they hold for whichever screen follows.
        Preferences.put(getActivity(), "HAVE_NOT_SEEN_QUICK_INFO", false);
        Preferences.put(getActivity(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
        String isSmartPath = CAUtility.isTestCumpolsary(getActivity());
        // The value "server" opens the paid test start screen with openHome set and a cleared
        // task; any other value, including "no", runs the adaptive test.
        if(isSmartPath.equals("server")) {
            Intent intent = new Intent(getActivity(), PaidTestStartActivity.class);
            intent.putExtra("openHome", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            navDelegate.loadActivity(intent);
        } else {
            startAdvancedTest();
        }
    }

    public final void startBeginnerLevel() {
        // The beginner event is logged before the UTM check, so it is recorded for both
        // destinations.
        String eventName = "InitialStartLevelBeginner";
        FirebaseAnalytics.getInstance(getActivity()).logEvent(eventName, null);
        CAAnalyticsUtility.sendEvent("InitialScreens", eventName, "");

        Preferences.put(getActivity(), "HAVE_NOT_SEEN_QUICK_INFO", false);

        // The default "{}" parses to an empty object, and optBoolean returns false for a missing
        // key, so users with no saved details go to the main screen.
        String utmDetailString = Preferences.get(getActivity(), "UTM_B2B_DETAILS", "{}");
        try {
            JSONObject utmDetailJson = new JSONObject(utmDetailString);
            boolean isUtmB2BSource = utmDetailJson.optBoolean("utm_b2b_user");
            // A true utm_b2b_user flag opens the partnership screen instead, in a cleared task and
            // without the isFirstTimeUser extra.
            if(isUtmB2BSource) {
                Intent intent = new Intent(getActivity(), B2BPartnerships.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                navDelegate.loadActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), NewMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("isFirstTimeUser", true);
                navDelegate.loadActivity(intent);
            }
        } catch (JSONException e) {
            // If the stored details cannot be parsed, no screen is launched; the stack trace is
            // printed only in debug mode.
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    public final void startOldLevel() {
        Preferences.put(getActivity(), "HAVE_NOT_SEEN_QUICK_INFO", false);
        Preferences.put(getActivity(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);

        String utmDetailString = Preferences.get(getActivity(), "UTM_B2B_DETAILS", "{}");
        try {
            JSONObject utmDetailJson = new JSONObject(utmDetailString);
            boolean isUtmB2BSource = utmDetailJson.optBoolean("utm_b2b_user");
            if(isUtmB2BSource) {
                Intent intent = new Intent(getActivity(), B2BPartnerships.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                navDelegate.loadActivity(intent);
            } else {
                // Unlike startBeginnerLevel, the event here is logged only on the non-partner
                // path.
                FirebaseAnalytics.getInstance(getActivity()).logEvent("InitialStartLevelOld", null);
                CAAnalyticsUtility.sendEvent("InitialScreens", "InitialStartLevelOld", "");

                Intent intent = new Intent(getActivity(), NewMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("isFirstTimeUser", true);
                navDelegate.loadActivity(intent);
            }
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Reference comparison works because each button registers this fragment as its listener
        // in onCreateView; clicks from any other view fall through and do nothing.
        if (v == takeAssessmentButton) {
            startAssessment();
        }else if (v == beginnerButton) {
            startBeginnerLevel();
        }else if (v == advancedButton) {
            startAdvancedTest();
        } else if (v == startNowButton) {
            startOldLevel();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_welcome_screen, container, false);

        initialTestoutSection = view.findViewById(R.id.initial_tesout);
        nonInitialTestoutSection = view.findViewById(R.id.non_initial_tesout);
        b2bAssessmentSection = view.findViewById(R.id.b2b_assessment);
        b2bHeadingText = view.findViewById(R.id.startup_screen_6_b2b_heading);
        takeAssessmentButton = (Button) view.findViewById(R.id.takeAssessment);
        // All four buttons share this fragment as their listener, so onClick must tell them apart
        // by identity.
        takeAssessmentButton.setOnClickListener(this);

        beginnerButton = (Button) view.findViewById(R.id.buttonTestoutBeginner);
        beginnerButton.setOnClickListener(this);

        advancedButton = (Button) view.findViewById(R.id.buttonTestoutAdvanced);
        advancedButton.setOnClickListener(this);

        startNowButton = (Button) view.findViewById(R.id.startNow);

        // Logged on every view creation, so it fires again whenever the view is recreated.
        analytics = FirebaseAnalytics.getInstance(getActivity());
        analytics.logEvent("InitialWelcomeScreenShown", null);

        introTextOne = view.findViewById(R.id.screen_6_text_1);
        introTextTwo = view.findViewById(R.id.screen_6_text_2);
        introTextThree = view.findViewById(R.id.screen_6_text_3);

        startNowButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void setVisibility(boolean visible) {
        if(!visible) {
            return;
        }

        Preferences.put(getActivity(), "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        // Attached users past day 1 see either the organization assessment or the returning
        // section, and only this path sets the intro texts.
        if(isAdded() && (new DailyTask(getActivity())).getCurrentDay() > 1){
            final Defaults defaults = Defaults.getInstance(getActivity());
            // The organization section needs both a non-zero organization id and a test setting
            // other than "no".
            if(defaults.organizationId != 0 && !CAUtility.isTestCumpolsary(getActivity()).equals("no")) {
                initialTestoutSection.setVisibility(View.GONE);
                nonInitialTestoutSection.setVisibility(View.GONE);
                String organizationName = defaults.shortName;
                // The heading string resource is used as a format pattern, with the organization's
                // short name as its argument.
                b2bHeadingText.setText(String.format(getResources().getString(R.string.startup_screen_6_b2b_heading), organizationName));
                b2bAssessmentSection.setVisibility(View.VISIBLE);
            } else {
                initialTestoutSection.setVisibility(View.GONE);
                nonInitialTestoutSection.setVisibility(View.VISIBLE);
                b2bAssessmentSection.setVisibility(View.GONE);

                // STARTUP_SCREEN_SHOW_ACTIVITY is cleared only when the plain returning section is
                // shown, not when the organization section is shown.
                Preferences.put(getActivity(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
            }

            // introTextOne is emptied only while the fragment's view exists.
            if(getView() != null) {
                introTextOne.setText("");
            }
            String firstName = Preferences.get(getActivity(), "USER_FIRSTNAME","");
            // Example: a saved first name " Alex " gives "Hi Alex, "; an empty name clears this
            // line.
            if(!firstName.isEmpty()) {
                String greeting = "Hi " + firstName.trim() + ", ";
                introTextTwo.setText(greeting);
            } else {
                introTextTwo.setText("");
            }
            introTextThree.setText(getString(R.string.startup_screen_start_where_you_left));
        } else {
            if(isAdded()){
                final Defaults defaults = Defaults.getInstance(getActivity());
                // For users on day 1 or less, the organization section can appear only when the
                // testout is due; otherwise they get the returning section.
                if(CAUtility.shouldInitialTestoutShown(getActivity())) {
                    if(defaults.organizationId != 0 && !CAUtility.isTestCumpolsary(getActivity()).equals("no")) {
                        initialTestoutSection.setVisibility(View.GONE);
                        nonInitialTestoutSection.setVisibility(View.GONE);
                        String organizationName = defaults.shortName;
                        b2bHeadingText.setText(String.format(getResources().getString(R.string.startup_screen_6_b2b_heading), organizationName));
                        b2bAssessmentSection.setVisibility(View.VISIBLE);
                    } else {
                        initialTestoutSection.setVisibility(View.VISIBLE);
                        nonInitialTestoutSection.setVisibility(View.GONE);
                        b2bAssessmentSection.setVisibility(View.GONE);
                    }
                } else {
                    initialTestoutSection.setVisibility(View.GONE);
                    nonInitialTestoutSection.setVisibility(View.VISIBLE);
                    b2bAssessmentSection.setVisibility(View.GONE);

                    // The returning section clears the flag here too, just as it does on the path
                    // for users past day 1.
                    Preferences.put(getActivity(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                }
            }
        }
    }
}
