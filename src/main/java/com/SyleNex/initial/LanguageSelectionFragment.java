/*
 * Runs the course-selection step of initial setup: it shows the available courses as language
 * names, lets the user filter them with an animated search bar, and on a tap stores the course and
 * starts the work that follows the choice. setVisibility(true) merges the ordered course list with
 * the full catalogue, and populateLanguageList turns it into allLanguages and displayedLanguages
 * for CourseAdapter. Tapping a real language calls configurePlansAndFetchSettings, which saves the
 * course, seeds plan preferences, queues background services and opens the next screen. A stored
 * UTM B2B flag sends the flow into coupon validation instead, which ends in
 * startInitialSetupAfterLogin or the B2B status screen.
 */
package com.SyleNex.initial;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.chat.support.DownLoadDefaultThematicNotificationService;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.VersionFetchService;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.CAFunnelEvents;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.content.CAContentDownloader;
import com.SyleNex.japanese.english.PrepareActivity;
import com.SyleNex.japanese.english.SourceTRackingService;
import com.SyleNex.japanese.english.ToppersService;
import com.SyleNex.japanese.english.UserRankService;
import com.SyleNex.lessons.lesson.CALessonUnzipper;
import com.SyleNex.location.SendTimeZoneService;
import com.SyleNex.login.RegistrationBroadcast;
import com.SyleNex.practice.articemeaning.FetchDefaultArticles;
import com.SyleNex.purchase.CAGoogleWalletPayment;
import com.SyleNex.settings.b2b.B2BIntermediateScreen;
import com.SyleNex.settings.course.CAAvailableCourses;
import com.SyleNex.settings.course.CACourseSelection;
import com.SyleNex.settings.course.CACourseSelectionAtStartup;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.reminder.HomeWorkNudgeService;
import com.SyleNex.tagmanager.remoteConfig;
import com.SyleNex.tasks.DailyTask;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted either by CACourseSelectionAtStartup or by InitialSetupActivityDynamic. The back key, the
 * Next button and the way the next screen opens all depend on which host is attached, and most
 * steps re-check isAdded because they run across threads and animations that can outlive the
 * attachment.
 */
public class LanguageSelectionFragment extends InitialSetupFragment {
    public static final String EXT_ZIP = ".zip";
    public static final String DICTIONARY_SAVE_PATH = "/Dictionaries/";
    /**
     * Position in displayedLanguages of the last tapped row, or -1 before any tap. It is saved in
     * onSaveInstanceState and restored in onCreateView. Because it indexes a list that may be
     * filtered, saveSelectedCourse maps it back to a course by display name, not by position.
     */
    public int selectedIndex = -1;
    /**
     * Unfiltered names built by populateLanguageList, with the selected language first.
     * filterLanguages always searches this array, and an empty query copies it back whole.
     */
    public String[] allLanguages;
    /**
     * Names on screen now. filterLanguages replaces this array outright, and selectedIndex is a
     * position in whatever array was shown at the time of the tap.
     */
    public String[] displayedLanguages;
    /**
     * Rows taken from CAAvailableCourses. A plain row holds, by index, the from-language name (0),
     * the to-language name (1), their ids (2, 3), the course id (4), the unlocked lesson count (6)
     * and the string resource of the display name (9). An entry that is itself an Object[][], or
     * that is null, is listed as 'Other'.
     */
    public Object[][] courseList;
    public Map<String, Object> userProperties;
    /**
     * Set from the package versionName in onCreateView. collectUserProperties parses it with
     * Integer.valueOf, so it must be a plain integer string by the time a course is chosen.
     */
    public String appVersionName;
    public TextView headingView;
    public ListView courseListView;
    public String selectedLanguage;
    public RelativeLayout indicatorView;
    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Pixels per dp, read in onCreateView. The heading and search animations multiply their dp
     * offsets by it, so 45 dp at density 3 becomes 135 px.
     */
    public float displayDensity = 0;
    /**
     * Screen width in dp. onCreateView multiplies it by the density again to size the search
     * circle in pixels.
     */
    public float screenWidthDp = 0;
    /**
     * Analytics parameters sent with the screen-shown and selection-completed events. It starts
     * with InitialSourceUTM and gets Language once a course is completed. It stays null until
     * onCreateView reaches the point that creates it.
     */
    public HashMap<String, String> eventParams;
    public String initialUtmSource;
    public ImageView searchIconView;
    public EditText searchBox;
    public ImageView closeSearchBarIcon;
    public LinearLayout searchBar;
    public Button searchBarCircleButton;
    /**
     * True while the search bar is open. setVisibility does not rebuild the list while it is set,
     * and in the startup host the back key closes search instead of showing the toast.
     */
    public boolean searchOpen = false;
    /**
     * Returned by canLoadNext. It is set to true only just before loadNext on the IELTS campaign
     * path, so on every other path the host is not allowed to advance.
     */
    public boolean ieltsNextEnabled;
    /**
     * Shared by the search icon and the heading. It opens search with two 200 ms animations that
     * run side by side: the circle button scales up from a pivot at 95% of its width and half its
     * height, and the heading slides up. The text box appears and gets the keyboard only when the
     * scale animation ends.
     */
    public View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isAdded()) {
                return;
            }
            // Set before the animations start, so setVisibility and the back handler treat search
            // as open from the first frame.
            searchOpen = true;
            // Expand the search circle into the search bar
            ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            animation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    searchBarCircleButton.clearAnimation();
                    // The fragment can be detached during the 200 ms animation, so this check
                    // protects the getActivity() calls below.
                    if (!isAdded()) {
                        return;
                    }
                    // The bar turns white only after the circle has filled it. The close listener
                    // sets it back to transparent.
                    searchBar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                    searchBarCircleButton.setVisibility(View.GONE);
                    searchBox.setVisibility(View.VISIBLE);
                    searchBox.requestFocus();
                    if (!isAdded()) {
                        return;
                    }
                    // The keyboard is requested after requestFocus, so it attaches to the search
                    // box that just became visible.
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(searchBox, 0);
                }
            });
            searchBarCircleButton.startAnimation(animation);
            searchBarCircleButton.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.VISIBLE);
            // Clearing the box fires the TextWatcher with an empty query, which restores the full
            // list from allLanguages.
            searchBox.setText("");

            // Move the heading up out of the way
            ValueAnimator anim = ValueAnimator.ofInt(0, (int) (-45 * displayDensity));
            // Animates the heading's top margin from 0 to -45 dp, which is -90 px at density 2.
            // The close listener runs the reverse, from -45 dp to 16 dp.
            anim.setDuration(200);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headingView.getLayoutParams();
                    layoutParams.topMargin = value;
                    headingView.setLayoutParams(layoutParams);
                }
            });
            anim.start();
        }
    };

    /**
     * Builds userProperties from Defaults, DailyTask and stored preferences, then creates a
     * remoteConfig when the app-prefs-overridden flag is set. In configurePlansAndFetchSettings it
     * runs right after saveSelectedCourse, which writes that flag as true and calls
     * Defaults.initInstance. On that path the remote config is therefore created, and the Defaults
     * read here come after that initInstance call.
     */
    public final void collectUserProperties() {
        if (!isAdded()) {
            return;
        }
        // DailyTask supplies the current day, which is stored as User_Level.
        DailyTask dailyTask = new DailyTask(getActivity());
        if (!isAdded()) {
            return;
        }
        String fromLanguage = Defaults.getInstance(getActivity()).fromLanguage;
        int currentDay = dailyTask.getCurrentDay();
        userProperties = new HashMap<>();
        String company;
        if (!isAdded()) {
            return;
        }
        // A non-zero organizationId marks an organisation user and stores its company name.
        // Otherwise the literal string False is stored.
        if (Defaults.getInstance(getActivity()).organizationId != 0) {
            company = Defaults.getInstance(getActivity()).companyName;
        } else {
            company = "False";
        }
        // Needs appVersionName from onCreateView. A versionName of 120 gives 120, and a
        // non-numeric name throws NumberFormatException here.
        int appVersion = Integer.valueOf(appVersionName).intValue();
        if (!isAdded()) {
            return;
        }
        String helloCode = Preferences.get(getActivity(), "USER_HELLO_CODE", "");
        String avatar = "avataar_profile";
        // The avatar preference can be stored under a type that is not a string. The
        // ClassCastException is ignored and leaves the avataar_profile default in place.
        try {
            avatar = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "avataar_profile");
        } catch (ClassCastException e) {

        }
        String city = Preferences.get(CAApplication.getApplication(), "LOCATION_CITY_SERVER", "NA");

        String timezoneOffset = Preferences.get(CAApplication.getApplication(), "TIMEZONE_OFFSET", "");

        // The hello code is added only when it is non-empty, so for users without one the key is
        // missing rather than blank.
        if (!TextUtils.isEmpty(helloCode)) {
            userProperties.put("User_HelloCode", helloCode);
        }
        userProperties.put("User_Level", currentDay);
        userProperties.put("User_Lang", fromLanguage);
        userProperties.put("User App Version", appVersion);
        userProperties.put("User_B2B", company);
        userProperties.put("User_Country", CAUtility.getCountry(TimeZone.getDefault()));
        userProperties.put("User_Avatar", avatar);
        userProperties.put("User_City", city);
        userProperties.put("timezone", timezoneOffset);

        if (!isAdded()) {
            return;
        }
        boolean isAppPrefsChanged = Preferences.get(getActivity(), "KEY_IS_APP_PREFS_OVERRIDDEN", false);

        // When the flag is set, a new remoteConfig is constructed with the activity. On the
        // course-selection path saveSelectedCourse has just set this flag.
        if (isAppPrefsChanged) {
            Log.d("RemoteConfig", "called 3 ");
            if (!isAdded()) {
                return;
            }
            new remoteConfig(getActivity());
        }
    }

    /**
     * Opens B2BIntermediateScreen with the coupon, a status and a message. Status 0 or -1 comes
     * from validateCouponOnServer, and -2 comes from startCouponValidation when the device is
     * offline or the request fails.
     */
    public final void showB2BStatusScreen(String couponCode, int status, String errorMsg) {
        if (!isAdded()) {
            return;
        }
        Intent intent = new Intent(getActivity(), B2BIntermediateScreen.class);
        intent.putExtra("status", status);
        intent.putExtra("coupon", couponCode);
        intent.putExtra("errorMsg", errorMsg);
        startActivity(intent);
    }

    /**
     * Called from validateCouponOnServer on a worker thread after a valid coupon, so the work is
     * posted to the UI thread. There it queues the rank and toppers work, resets the homework
     * nudge, sets the thematic notification alarm, and opens InitialSetupActivityDynamic with a
     * slide transition.
     */
    public final void startInitialSetupAfterLogin() {
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Checked again inside the Runnable, because the fragment can detach between
                // posting and running.
                if (!isAdded()) {
                    return;
                }
                // Refresh the user's rank
                Intent calculateRankIntent = new Intent();
                UserRankService.enqueueWork(getActivity(), calculateRankIntent);

                ToppersService.enqueueWork(getActivity(), new Intent());

                if (!isAdded()) {
                    return;
                }
                HomeWorkNudgeService homeWorkNudgeService = new HomeWorkNudgeService(getActivity());
                homeWorkNudgeService.resetNudge();
                CAApplication.setThematicNotificationAlarm(getActivity());
                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), InitialSetupActivityDynamic.class);
                startActivity(intent);
                if (!isAdded()) {
                    return;
                }
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    /**
     * Runs when a real language row is tapped. In order it seeds plan and trial preferences and
     * queues VersionFetchService, saves the course, collects user properties, restarts lesson
     * unzipping, sets login and sync flags, starts TTS and article fetching, logs analytics and
     * picks the next screen. It ends by queuing thematic notifications, sending the completion
     * events, awarding tickets and showing Next. A failure in the first block is swallowed and the
     * flow goes on, but any isAdded check can stop the rest of the sequence.
     */
    public final void configurePlansAndFetchSettings() {
        try {
            String country = CAUtility.getCountry(TimeZone.getDefault());
            // Coupon redemption is switched on only for the india country. Nothing here clears the
            // flag, so other countries keep whatever value is already stored.
            if ("india".equalsIgnoreCase(country)) {
                if (!isAdded()) {
                    return;
                }
                Preferences.put(getActivity(), "IS_REDEEM_COUPON_ENABLE", true);
            }
            if (!isAdded()) {
                return;
            }
            String proPlans = Preferences.get(getActivity(), "KEY_PRO_PLAN", "");
            // A default pro plan is written only when none is stored, so an existing value is
            // kept. Both country branches write the same two JSON texts, and which one is stored
            // depends only on isJobsProTabEnable.
            if (!CAUtility.isValidString(proPlans)) {
                if ("india".equalsIgnoreCase(country)) {
                    if (CAUtility.isJobsProTabEnable()) {
                        if (!isAdded()) {
                            return;
                        }
                        Preferences.put(getActivity(), "KEY_PRO_PLAN", "{ \"screenData\": { \"ctaText\": \"\", \"instructions\": [], \"learnMoreLink\": \"\", \"planCtaText\": \"subscribe करें\", \"planHeading\": \"Hello English JOBS PRO\", \"videoImage\": \"\", \"videoUrl\": \"\" }, \"weekly\": { \"internationalPrice\": \"2\", \"internationalPrice_oneTime\": \"2\", \"iosPackage\": \"premium_hepro_weekly_subscription\", \"package\": \"premium_hepro_weekly_subscription\", \"package_oneTime\": \"premium_hepro_weekly\", \"price\": \"120\", \"price_oneTime\": \"120\" }, \"monthly\": { \"internationalPrice\": \"17\", \"internationalPrice_oneTime\": \"17\", \"iosPackage\": \"premium_hepro_month\", \"package\": \"premium_hepjobsro_month_subscription\", \"packageTrial\": \"premium_hepjobsro_month_subscription\", \"package_oneTime\": \"premium_hepjobsro_month_subscription\", \"price\": \"1199\", \"price_oneTime\": \"1199\" }, \"threeMonthly\": { \"internationalPrice\": \"30\", \"internationalPrice_oneTime\": \"30\", \"iosPackage\": \"premium_hepro_quarter\", \"package\": \"premium_hepjobsro_quarterly_subscription\", \"packageTrial\": \"premium_hepjobsro_quarterly_subscription_trial\", \"package_oneTime\": \"premium_hepjobsro_quarterly_subscription\", \"price\": \"2099\", \"price_oneTime\": \"2099\" }, \"trialPackage\": { \"internationalPrice\": \"30\", \"iosPackage\": \"premium_hepro_annual\", \"package\": \"premium_hepjobsro_quarterly_subscription_trial\", \"packageTrial\": \"premium_hepjobsro_quarterly_subscription_trial\", \"price\": \"2099\" }, \"yearly\": { \"internationalPrice\": \"41\", \"internationalPrice_oneTime\": \"41\", \"iosPackage\": \"premium_hepro_annual\", \"package\": \"premium_hepjobsro_annual_subscription\", \"packageTrial\": \"premium_hepjobsro_annual_subscription\", \"package_oneTime\": \"premium_hepjobsro_annual_subscription\", \"price\": \"2949\", \"price_oneTime\": \"2949\" } }");
                    } else {
                        if (!isAdded()) {
                            return;
                        }
                        Preferences.put(getActivity(), "KEY_PRO_PLAN", "{ \"threeMonthly\": { \"package\": \"he_silver_pro_plan_3_month_subscription\", \"discount\": \"0\", \"offerString\": \"\", \"internationalPrice\": \"28\", \"internationalPrice_oneTime\": \"28\", \"iosPackage\": \"premium_hepro_quarter\", \"price\": \"1899\", \"price_oneTime\": \"1899\", \"numberOfDays\": 70, \"numberOfUnits\": 1, \"unit\": \"Quarter\" }, \"trialPackage\": { \"internationalPrice\": \"28\", \"iosPackage\": \"premium_hepro_annual\", \"package\": \"he_silver_pro_plan_3_month_subscription_trial\", \"packageTrial\": \"he_silver_pro_plan_3_month_subscription_trial\", \"price\": \"1899\" }, \"detailView\": [{ \"title\": \"2 Private Live Video Class with Teachers\", \"subtitle\": \"Live 1on1 personal 30 minute session with expert teachers over video call. 100% interactive.\", \"image\": \"https://storage.example/English-App/1on1_class.png\" }, { \"title\": \"5 Live Webinars\", \"subtitle\": \"Live 30 minute sessions with expert teachers - unlimited seats, queries resolved over chat\", \"image\": \"https://storage.example/English-App/Live_webinars.png\" }, { \"title\": \"All Lessons & Games Unlocked\", \"subtitle\": \"Unlock all 475 lessons and skip / jump to any lesson that you like\", \"image\": \"https://storage.example/English-App/unlocklesson.png\" }, { \"title\": \"Advanced AI based practice games\", \"subtitle\": \"Rapid Revision, Synonym game, Pronunciation Game and other advanced practice features to learn faster\", \"image\": \"https://storage.example/English-App/advanced_games.png\" }, { \"title\": \"Ad free learning\", \"subtitle\": \"Learn without any ads / distractions in between lessons and games\", \"image\": \"https://storage.example/English-App/ad_free.png\" }, { \"title\": \"Ability to schedule as per your needs\", \"subtitle\": \"Schedule your private lessons basis your availability and comfort\", \"image\": \"https://storage.example/English-App/schedule.png\" }, { \"title\": \"Doubt clarification over chat\", \"subtitle\": \"Jump ahead of the queue and get priority response to your English doubts on the helpline\", \"image\": \"https://storage.example/English-App/chat_doubt.png\" }] }");
                    }
                } else {
                    if (CAUtility.isJobsProTabEnable()) {
                        if (!isAdded()) {
                            return;
                        }
                        Preferences.put(getActivity(), "KEY_PRO_PLAN", "{ \"screenData\": { \"ctaText\": \"\", \"instructions\": [], \"learnMoreLink\": \"\", \"planCtaText\": \"subscribe करें\", \"planHeading\": \"Hello English JOBS PRO\", \"videoImage\": \"\", \"videoUrl\": \"\" }, \"weekly\": { \"internationalPrice\": \"2\", \"internationalPrice_oneTime\": \"2\", \"iosPackage\": \"premium_hepro_weekly_subscription\", \"package\": \"premium_hepro_weekly_subscription\", \"package_oneTime\": \"premium_hepro_weekly\", \"price\": \"120\", \"price_oneTime\": \"120\" }, \"monthly\": { \"internationalPrice\": \"17\", \"internationalPrice_oneTime\": \"17\", \"iosPackage\": \"premium_hepro_month\", \"package\": \"premium_hepjobsro_month_subscription\", \"packageTrial\": \"premium_hepjobsro_month_subscription\", \"package_oneTime\": \"premium_hepjobsro_month_subscription\", \"price\": \"1199\", \"price_oneTime\": \"1199\" }, \"threeMonthly\": { \"internationalPrice\": \"30\", \"internationalPrice_oneTime\": \"30\", \"iosPackage\": \"premium_hepro_quarter\", \"package\": \"premium_hepjobsro_quarterly_subscription\", \"packageTrial\": \"premium_hepjobsro_quarterly_subscription_trial\", \"package_oneTime\": \"premium_hepjobsro_quarterly_subscription\", \"price\": \"2099\", \"price_oneTime\": \"2099\" }, \"trialPackage\": { \"internationalPrice\": \"30\", \"iosPackage\": \"premium_hepro_annual\", \"package\": \"premium_hepjobsro_quarterly_subscription_trial\", \"packageTrial\": \"premium_hepjobsro_quarterly_subscription_trial\", \"price\": \"2099\" }, \"yearly\": { \"internationalPrice\": \"41\", \"internationalPrice_oneTime\": \"41\", \"iosPackage\": \"premium_hepro_annual\", \"package\": \"premium_hepjobsro_annual_subscription\", \"packageTrial\": \"premium_hepjobsro_annual_subscription\", \"package_oneTime\": \"premium_hepjobsro_annual_subscription\", \"price\": \"2949\", \"price_oneTime\": \"2949\" } }");
                    } else {
                        if (!isAdded()) {
                            return;
                        }
                        Preferences.put(getActivity(), "KEY_PRO_PLAN", "{ \"threeMonthly\": { \"package\": \"he_silver_pro_plan_3_month_subscription\", \"discount\": \"0\", \"offerString\": \"\", \"internationalPrice\": \"28\", \"internationalPrice_oneTime\": \"28\", \"iosPackage\": \"premium_hepro_quarter\", \"price\": \"1899\", \"price_oneTime\": \"1899\", \"numberOfDays\": 70, \"numberOfUnits\": 1, \"unit\": \"Quarter\" }, \"trialPackage\": { \"internationalPrice\": \"28\", \"iosPackage\": \"premium_hepro_annual\", \"package\": \"he_silver_pro_plan_3_month_subscription_trial\", \"packageTrial\": \"he_silver_pro_plan_3_month_subscription_trial\", \"price\": \"1899\" }, \"detailView\": [{ \"title\": \"2 Private Live Video Class with Teachers\", \"subtitle\": \"Live 1on1 personal 30 minute session with expert teachers over video call. 100% interactive.\", \"image\": \"https://storage.example/English-App/1on1_class.png\" }, { \"title\": \"5 Live Webinars\", \"subtitle\": \"Live 30 minute sessions with expert teachers - unlimited seats, queries resolved over chat\", \"image\": \"https://storage.example/English-App/Live_webinars.png\" }, { \"title\": \"All Lessons & Games Unlocked\", \"subtitle\": \"Unlock all 475 lessons and skip / jump to any lesson that you like\", \"image\": \"https://storage.example/English-App/unlocklesson.png\" }, { \"title\": \"Advanced AI based practice games\", \"subtitle\": \"Rapid Revision, Synonym game, Pronunciation Game and other advanced practice features to learn faster\", \"image\": \"https://storage.example/English-App/advanced_games.png\" }, { \"title\": \"Ad free learning\", \"subtitle\": \"Learn without any ads / distractions in between lessons and games\", \"image\": \"https://storage.example/English-App/ad_free.png\" }, { \"title\": \"Ability to schedule as per your needs\", \"subtitle\": \"Schedule your private lessons basis your availability and comfort\", \"image\": \"https://storage.example/English-App/schedule.png\" }, { \"title\": \"Doubt clarification over chat\", \"subtitle\": \"Jump ahead of the queue and get priority response to your English doubts on the helpline\", \"image\": \"https://storage.example/English-App/chat_doubt.png\" }] }");
                    }
                }
            }

            if (!isAdded()) {
                return;
            }
            // Unlike KEY_PRO_PLAN, the free-trial flag and the gold and platinum defaults are
            // overwritten on every selection.
            Preferences.put(getActivity(), "IS_INITIAL_FREE_TRIAL_ENABLED", true);

            Preferences.put(getActivity(), "PLATINUM_PLAN", "{\"tax\":\"18\",\"threeMonthly\":{\"package\":\"he_platinum_pro_plan_3_month_subscription\",\"discount\":\"40\",\"offerString\":\"\",\"internationalPrice\":\"172\",\"internationalPrice_oneTime\":\"172\",\"iosPackage\":\"premium_hepro_quarter\",\"price\":\"11999\",\"price_oneTime\":\"11999\",\"numberOfDays\":90,\"numberOfUnits\":1,\"unit\":\"Quarter\",\"basePrice\":\"11999\"},\"detailView\":[{\"title\":\"30 Private Live Video Class with Teachers\",\"subtitle\":\"Live 1on1 personal 30 minute session with expert teachers over video call. 100% interactive.\",\"image\":\"https://storage.example/English-App/1on1_class.png\"},{\"title\":\"100 Live Webinars\",\"subtitle\":\"Live 30 minute sessions with expert teachers - unlimited seats, queries resolved over chat\",\"image\":\"https://storage.example/English-App/Live_webinars.png\"},{\"title\":\"Customized lesson plan to suit your needs\",\"subtitle\":\"Talk to our expert counsellor and get a personalized lesson plan especially for your learning needs\",\"image\":\"https://storage.example/English-App/counsellor%20plan.png\"},{\"title\":\"Speaking and Writing Feedback\",\"subtitle\":\"Record yourself or submit your written communication on the given topic and get expert feedback\",\"image\":\"https://storage.example/English-App/writing%20or%20speaking.png\"},{\"title\":\"All Lessons & Games Unlocked\",\"subtitle\":\"Unlock all 475 lessons and skip / jump to any lesson that you like\",\"image\":\"https://storage.example/English-App/unlocklesson.png\"},{\"title\":\"Advanced AI based practice games\",\"subtitle\":\"Rapid Revision, Synonym game, Pronunciation Game and other advanced practice features to learn faster\",\"image\":\"https://storage.example/English-App/advanced_games.png\"},{\"title\":\"Ad free learning\",\"subtitle\":\"Learn without any ads / distractions in between lessons and games\",\"image\":\"https://storage.example/English-App/ad_free.png\"},{\"title\":\"Ability to schedule as per your needs\",\"subtitle\":\"Schedule your private lessons basis your availability and comfort\",\"image\":\"https://storage.example/English-App/schedule.png\"},{\"title\":\"Doubt clarification over chat\",\"subtitle\":\"Jump ahead of the queue and get priority response to your English doubts on the helpline\",\"image\":\"https://storage.example/English-App/chat_doubt.png\"}]}");

            Preferences.put(getActivity(), "GOLD_PLAN", "{\"tax\":\"18\",\"threeMonthly\":{\"package\":\"he_gold_pro_plan_3_month_subscription\",\"discount\":\"25\",\"offerString\":\"\",\"internationalPrice\":\"86\",\"internationalPrice_oneTime\":\"86\",\"iosPackage\":\"premium_hepro_quarter\",\"price\":\"5999\",\"price_oneTime\":\"5999\",\"numberOfDays\":90,\"numberOfUnits\":1,\"unit\":\"Quarter\",\"basePrice\":\"5999\"},\"detailView\":[{\"title\":\"15 Private Live Video Class with Teachers\",\"subtitle\":\"Live 1on1 personal 30 minute session with expert teachers over video call. 100% interactive.\",\"image\":\"https://storage.example/English-App/1on1_class.png\"},{\"title\":\"20 Live Webinars\",\"subtitle\":\"Live 30 minute sessions with expert teachers - unlimited seats, queries resolved over chat\",\"image\":\"https://storage.example/English-App/Live_webinars.png\"},{\"title\":\"All Lessons & Games Unlocked\",\"subtitle\":\"Unlock all 475 lessons and skip / jump to any lesson that you like\",\"image\":\"https://storage.example/English-App/unlocklesson.png\"},{\"title\":\"Advanced AI based practice games\",\"subtitle\":\"Rapid Revision, Synonym game, Pronunciation Game and other advanced practice features to learn faster\",\"image\":\"https://storage.example/English-App/advanced_games.png\"},{\"title\":\"Ad free learning\",\"subtitle\":\"Learn without any ads / distractions in between lessons and games\",\"image\":\"https://storage.example/English-App/ad_free.png\"},{\"title\":\"Ability to schedule as per your needs\",\"subtitle\":\"Schedule your private lessons basis your availability and comfort\",\"image\":\"https://storage.example/English-App/schedule.png\"},{\"title\":\"Doubt clarification over chat\",\"subtitle\":\"Jump ahead of the queue and get priority response to your English doubts on the helpline\",\"image\":\"https://storage.example/English-App/chat_doubt.png\"}]}");

            if (!isAdded()) {
                return;
            }
            // Each call passes the preference key just written above together with a matching
            // _FINAL key.
            new CAGoogleWalletPayment(getActivity()).fetchPlanDetails("GOLD_PLAN", "GOLD_PLAN_FINAL");
            if (!isAdded()) {
                return;
            }
            new CAGoogleWalletPayment(getActivity()).fetchPlanDetails("PLATINUM_PLAN", "PLATINUM_PLAN_FINAL");

            // The settings keys go to VersionFetchService as one comma-separated string in the key
            // extra.
            Intent intent = new Intent();
            intent.putExtra("key", "INITIAL_FREE_TRIAL,PRO_PLAN,KEY_ENABLE_EARLY_PRO_PAYWALL,INITIAL_JOB_ENABLED, INITIAL_TRIAL_SCREEN_TYPE,TESTIMONIAL_SCREEN,TESTIMONIAL_JSON,KEY_UNITS_UNLOCK_AFTER_QUIZ,TRANSLITERATION_VERSION,INITIAL_SCREEN_TYPE,LESSON_VIDEO,SHOW_JOB_TAB,CONTENT_DOWNLOAD_PATH,REFERRAL_TICKET_AWARD,REFERRAL_AWARD_JSON,FEATURE_VISIBILITY_DATA,SHOW_PROGRESS_BOTTOM_BAR,MULTIPLAYER_HW_ENABLED_DAY,INITIAL_SCHOOL_FORM,AD_FREE_USER,PRO_LIVE_CLASS,INITIAL_INTRO_VIDEO,PROGRESS_BOTTOM_BAR_DATA,FETCH_LIFELINE_KEY_FREQUENCY,ASSESSMENTS_DATA,GOLD_PLAN,ATTENDENCE_BONUS_POPUP,KEY_SHOW_PROGRESS_GRAPH,INITIAL_GOLD_FREE_TRIAL,JOBS_PRO_PLAN,LESSON_MULTIPLAYER_ENABLED,LESSON_MULTIPLAYER_POWER_UP,JOBS_PRO_ENABLED,JOBS_LIVE_CLASSES_AVAILABLE,TIP_VIDEO_TAB,PHONE_SCREEN_DATA,LEARNING_REASON_SCREEN,PREMIUM_TESTIMONIALS,PREMIUM_SCREEN_TYPE,SCHOOL_FORM_JSON,IS_UNIT_KEY_TAGGED_FLOW_ENABLED,PREMIUM_CAROUSEL_UI,GOLD_PLAN_NEW,PLATINUM_PLAN_NEW,LIVECLASS_SCREEN_INFO,PAYMENT_OPTIONS,WEB_TAB_DATA,paywallPlanType,showRecommendedPrice,DEMO_CLASS_TYPE,BASIC_COURSE_POSITION,SHOW_TICKET_FLIPPER,INITIAL_OCCUPATION,INITIAL_GRADE,SPONSORED_HW_POSITION,WEBINAR_COUNT_ENABLED, FETCH_HEADER,DEFAULT_PARAMETER,ACTION_THRESHOLD");

            if (!isAdded()) {
                return;
            }
            VersionFetchService.enqueueWork(getActivity(), intent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // saveSelectedCourse must run first: it writes the course preferences and the overridden
        // flag that collectUserProperties reads.
        saveSelectedCourse();
        collectUserProperties();


        if (!isAdded()) {
            return;
        }
        // Resets lesson content for the newly saved course before unzipping starts again.
        // cancelUnzipping is called before startUnzipping, so an earlier unzip thread does not
        // keep running next to the new one.
        CALessonUnzipper.resetContent(getActivity());

        // Make sure to cancel any running unzip thread.
        CALessonUnzipper.cancelUnzipping();
        CALessonUnzipper.startUnzipping(true, true);

        // Unpacks CourseDetails/lesson_1.zip from the app assets into the Downloadable Lessons
        // folder under the files directory, on a separate thread. Any failure, including
        // getActivity() returning null after a detach, is caught and printed only in debug mode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileName = "CourseDetails/lesson_1.zip";
                try {
                    String unzippingFolder = getActivity().getFilesDir() + "/Downloadable Lessons/";
                    InputStream is = getActivity().getAssets().open(fileName);
                    FileUnzipper fileUnzipper = new FileUnzipper(is, unzippingFolder, false);
                    fileUnzipper.unzip();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        if (!isAdded()) {
            return;
        }
        // These four flags are written after the course is saved and before RegistrationBroadcast
        // is sent.
        Preferences.put(getActivity(), "IS_DEFAULT_LOGIN", false);
        Preferences.put(getActivity(), "IS_DEFAULT_EMAIL_LOGIN", false);
        Preferences.put(getActivity(), "SYNC_OLD_PROGRESS_ONCE", true);
        Preferences.put(getActivity(), "COURSE_CHANGE", true);

        if (!isAdded()) {
            return;
        }
        Intent intent1 = new Intent(getActivity(), RegistrationBroadcast.class);
        if (!isAdded()) {
            return;
        }
        // The broadcast carries CallFrom set to CACourseSelectionAtStartUp.
        getActivity().sendBroadcast(intent1.putExtra("CallFrom", "CACourseSelectionAtStartUp"));
        // Captured once for the TTS thread, the Firebase properties, the funnel event and the
        // course-id checks below.
        final Defaults defaults = Defaults.getInstance(getActivity());

        // TTS setup runs off the UI thread. Throwable is caught, so even an Error from the engine
        // ends only this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CATTSUtility.initiateInstance(defaults.fromLanguage, defaults.toLanguage, getActivity());
                    CATTSUtility.initTTS(getActivity());
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        if (!isAdded()) {
            return;
        }
        FetchDefaultArticles.enqueueWork(getActivity(), new Intent());

        // The Language event's InstallDate is the current date formatted as yyyy-MM-dd, not the
        // stored APP_INSTALL_TIME.
        try {
            Bundle analyticsData = null;
            if (firebaseAnalytics != null) {
                analyticsData = new Bundle();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String installDateSt = sdf.format(System.currentTimeMillis());
                analyticsData.putString("InstallDate", installDateSt);

                firebaseAnalytics.setUserProperty("user_lang", defaults.fromLanguage);
                firebaseAnalytics.logEvent("Language", analyticsData);
                firebaseAnalytics.setUserProperty("user_version", Integer.toString(1000 - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isAdded()) {
            return;
        }
        // Only fresh installs record the funnel event. Its value joins the language and the
        // current time, so language X at 1000 ms gives X,1000.
        boolean isFreshInstall = Preferences.get(getActivity(), "FRESH_INSTALLS_NEW_LANG_NEW", false);

        if (isFreshInstall) {
            String user = UserEarning.getUserId(getActivity());
            String value = defaults.fromLanguage + "," + System.currentTimeMillis();
            try {
                CAAnalyticsUtility.addFunnelEvents(getActivity(), user, "Language", value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CAAnalyticsUtility.startServiceForAnalyticsEvents(getActivity());
        }

        if (!isAdded()) {
            return;
        }
        // Course id 50 turns news off and every other course turns it on, so switching away from
        // 50 turns it back on.
        if (defaults.courseId == 50) {
            Preferences.put(getActivity(), "IS_NEWS_ENABLED", false);
        } else {
            Preferences.put(getActivity(), "IS_NEWS_ENABLED", true);
        }


        // UTM_B2B_DETAILS defaults to an empty JSON object, so without stored details utm_b2b_user
        // is absent and the normal navigation below runs. Any exception here, including bad JSON,
        // skips navigation, but the rest of the method still runs.
        try {
            String jsonData = "{}";
            if (!isAdded()) {
                return;
            }
            jsonData = Preferences.get(getActivity(), "UTM_B2B_DETAILS", jsonData);

            JSONObject json = new JSONObject(jsonData);
            boolean isB2bUTMCoupon = false;
            if (json.has("utm_b2b_user")) {
                isB2bUTMCoupon = json.getBoolean("utm_b2b_user");
            }
            if (isB2bUTMCoupon) {
                // The coupon path handles its own navigation: startInitialSetupAfterLogin on
                // success, or the B2B status screen otherwise.
                checkUtmB2BCoupon();
            } else {
                // These three course ids open PrepareActivity first. Request code 890 is handled
                // in onActivityResult, which goes on to the next step.
                if (defaults.courseId == 34 || defaults.courseId == 22 || defaults.courseId == 26) {
                    startActivityForResult(new Intent(getActivity(), PrepareActivity.class), 890);
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (CAUtility.isIELTSCompaign(getActivity()) && getActivity() instanceof InitialSetupActivityDynamic) {
                    ieltsNextEnabled = true;
                    ((InitialSetupActivityDynamic) getActivity()).loadNext();
                } else {
                    // Every other case opens a new InitialSetupActivityDynamic with the slide
                    // transition.
                    startActivity(new Intent(getActivity(), InitialSetupActivityDynamic.class));
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isAdded()) {
            return;
        }
        // -1 is stored in IS_OFFLINE_THEMATIC_SERVICE_ENABLED right before the default thematic
        // notifications are queued with changeLanguage set to false.
        Preferences.put(getActivity(), "IS_OFFLINE_THEMATIC_SERVICE_ENABLED", -1);

        Intent intent2 = new Intent();
        intent2.putExtra("changeLanguage", false);
        if (!isAdded()) {
            return;
        }
        DownLoadDefaultThematicNotificationService.enqueueWork(getActivity(), intent2);

        // The language is added to eventParams only when onCreateView has created the map. The
        // server event is sent either way.
        String lang = Defaults.getInstance(getActivity()).fromLanguage;
        if (eventParams != null) {
            eventParams.put("Language", lang);
        }
        // Add the event in server
        CAAnalyticsUtility.sendEvent("InitialScreens", "CourseSelectionCompleted", lang, initialUtmSource);
        if (!isAdded()) {
            return;
        }
        CAUtility.event(getActivity(), "CourseSelectionCompleted", eventParams);

        awardInitialTickets();
        if (!isAdded()) {
            return;
        }
        // This is set as soon as the ticket request has been started on its thread, without
        // waiting for it to finish.
        Preferences.put(getActivity(), "IS_FIRST_TIME_USER", true);

        if (!isAdded()) {
            return;
        }
        // Only the dynamic host has a Next button. In CACourseSelectionAtStartup this step is
        // skipped.
        if (getActivity() instanceof InitialSetupActivityDynamic) {
            ((InitialSetupActivityDynamic) getActivity()).showNextButton();
        }

    }

    // Apply the default locale received as json parameter "default_locale" while validating a coupon

    public final void applyDefaultLocale(JSONObject success) {
        // Expects default_locale in language-country form: en-IN splits on the hyphen into
        // PREFERED_TTS_LANGUAGE en and PREFERED_TTS_COUNTRY IN, after which Defaults and the TTS
        // instance are rebuilt. A value without a hyphen throws ArrayIndexOutOfBoundsException,
        // which this JSONException catch does not handle, so it reaches startCouponValidation
        // through validateCouponOnServer.
        try {
            if (!success.has("default_locale"))
                return;


            String locale = success.getString("default_locale");
            String[] tempLocale;
            tempLocale = locale.split("[-]");
            if (!isAdded()) {
                return;
            }
            Preferences.put(getActivity(), "PREFERED_TTS_LANGUAGE", tempLocale[0]);
            Preferences.put(getActivity(), "PREFERED_TTS_COUNTRY", tempLocale[1]);

            Defaults defaults = Defaults.initInstance(getActivity());
            if (!isAdded()) {
                return;
            }
            CATTSUtility.initiateInstance(defaults.fromLanguage, defaults.toLanguage, getActivity());
            if (!isAdded()) {
                return;
            }
            CATTSUtility.initTTS(getActivity());


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills displayedLanguages and allLanguages, both as long as courseList, with selectedLanguage
     * in slot 0 and the other names after it in course order. Names A, B, C with B selected give
     * B, A, C. If selectedLanguage matches no row, the bound check drops the last name, so the
     * arrays never overflow. courseList, selectedLanguage and courseListView must be set first, as
     * setVisibility does.
     */
    public final void populateLanguageList() {
        // First set the default selected language name
        displayedLanguages = new String[courseList.length];
        allLanguages = new String[courseList.length];
        displayedLanguages[0] = selectedLanguage;
        allLanguages[0] = selectedLanguage;

        int currentIndex = 1;
        for (int i = 0; i < courseList.length; i++) {
            // Sub-arrays and empty entries are listed as 'Other'
            String languageName = "Other";
            if (!(courseList[i] instanceof Object[][]) && courseList[i] != null) {
                languageName = getString((int) courseList[i][9]);
            }
            // Every entry equal to the selected name is skipped, so the selection appears only in
            // slot 0.
            if (!languageName.equals(selectedLanguage) && currentIndex < displayedLanguages.length) {
                displayedLanguages[currentIndex] = languageName;
                allLanguages[currentIndex] = languageName;
                currentIndex++;
            }
        }

        // Update the course list.
        if (courseListView.getAdapter() == null) {
            // The adapter and click listener are attached only once. Later calls just notify,
            // because the adapter reads displayedLanguages again on every access.
            CourseAdapter courseAdapter = new CourseAdapter();
            courseListView.setAdapter(courseAdapter);
            courseListView.setOnItemClickListener(courseAdapter);
        } else {
            ((CourseAdapter) courseListView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Maps the tapped name back to its row in courseList by comparing display strings, then stores
     * that row's languages, ids, course id and unlocked lesson count. It also removes the day and
     * content-version preferences of the old course and re-creates Defaults. If no row matches,
     * row 0 is used. The database reload and analytics run on a worker thread, so callers cannot
     * count on the reload being finished when this returns.
     */
    public final void saveSelectedCourse() {
        if (!isAdded()) {
            return;
        }
        Preferences.put(getActivity(), "HAVE_SELECTED_COURSE_INITIALLY", true);
        // selectedIndex must be a valid position in displayedLanguages. onItemClick sets it just
        // before the flow reaches this point.
        String selectedLanguageName = displayedLanguages[selectedIndex];
        int originalIndex = 0;
        for (int i = 0; i < courseList.length; i++) {
            if (!(courseList[i] instanceof Object[][])) {
                // Null rows pass the instanceof test and throw when indexed. The catch skips them
                // and the search goes on.
                try {
                    if (getString((int) courseList[i][9]).equals(selectedLanguageName)) {
                        // Found the course
                        originalIndex = i;
                        break;
                    }
                } catch (Exception e) {

                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The casts below assume a plain course row. originalIndex stays 0 when nothing matched.
        Object[] course = courseList[originalIndex];
        String fromLanguage = (String) course[0];
        final String toLanguage = (String) course[1];
        int fromLanguageId = (int) course[2];
        int toLanguageId = (int) course[3];
        int courseId = (int) course[4];
        int unlockedLessonCount = (int) course[6];

        if (!isAdded()) {
            return;
        }
        // This flag is what makes collectUserProperties create a remoteConfig afterwards.
        Preferences.put(getActivity(), "KEY_IS_APP_PREFS_OVERRIDDEN", true);

        Preferences.put(getActivity(), "FROM_LANGUAGE", fromLanguage);
        Preferences.put(getActivity(), "FROM_LANGUAGE_ID", fromLanguageId);

        Preferences.put(getActivity(), "TO_LANGUAGE", toLanguage);
        Preferences.put(getActivity(), "TO_LANGUAGE_ID", toLanguageId);
        Preferences.put(getActivity(), "COURSE_ID", courseId);

        Preferences.put(getActivity(), "UNLOCK_LESSON_COUNT", unlockedLessonCount);


        // Delete all preferences related to user's current date
        Preferences.remove(getActivity(), "USER_CURRENTDAY_B2B");
        Preferences.remove(getActivity(), "USER_CURRENTDAY");
        Preferences.remove(getActivity(), "VERSION_JSON_DATA");
        Preferences.remove(getActivity(), "LESSON_DETAILS_VERSION");
        Preferences.remove(getActivity(), "SNIPPET_DETAILS_VERSION");

        if (!isAdded()) {
            return;
        }
        // Called only after every course preference above has been written and the old day and
        // version keys removed.
        Defaults.initInstance(getActivity());
        // Reloads the database handler and sends the language-change analytics off the UI thread.
        // Throwable is caught, so a failure here ends only this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Change the database name so that it points to the new database.
                    new DatabaseInterface(CAApplication.getApplication()).reloadDatabaseHandler();

                    if (!isAdded()) {
                        return;
                    }
                    // Both names come from Defaults after the reload, so the event receives the
                    // same language twice.
                    String selectedLanguage = Defaults.getInstance(getActivity()).fromLanguage;
                    String languageForMixpanel = Defaults.getInstance(getActivity()).fromLanguage;
                    CACourseSelection.sendLanguageChangeGAEvent(selectedLanguage, languageForMixpanel, "Starting Screen");
                    CAMixPanel.setPeopleProperty("User: Language", languageForMixpanel);
                    CAMixPanel.registerSuperProperties(new String[]{"User: Course Name"}, new String[]{languageForMixpanel});
                    CAMixPanel.track("Course Selection: Language Selected", "User: Course Name", languageForMixpanel);
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        // The field now holds the chosen name, so the next populateLanguageList puts it in slot 0.
        selectedLanguage = selectedLanguageName;

        // Cancel any ongoing downloading
        CAContentDownloader.cancelDownloads();
    }

    /**
     * Rebuilds displayedLanguages from allLanguages. An empty query copies every name back. Any
     * other query keeps, in order, the names whose lowercase form contains it; the TextWatcher
     * lowercases the typed text first, so typing TA finds Tamil. It does nothing before
     * populateLanguageList has created both arrays.
     */
    public final void filterLanguages(String query) {
        if (allLanguages == null || displayedLanguages == null) {
            return;
        }

        if ("".equals(query)) {
            displayedLanguages = new String[allLanguages.length];
            for (int i = 0; i < allLanguages.length; i++) {
                displayedLanguages[i] = allLanguages[i];
            }
        } else {
            ArrayList<String> dataToDiplay = new ArrayList<String>();
            for (int i = 0; i < allLanguages.length; i++) {
                String dispName = allLanguages[i];
                if (dispName != null && dispName.toLowerCase().contains(query)) {
                    dataToDiplay.add(dispName);
                }
            }

            // When nothing matches, displayedLanguages is left unchanged, so the previous results
            // stay on screen instead of an empty list.
            if (dataToDiplay.size() > 0) {
                displayedLanguages = new String[dataToDiplay.size()];
                for (int i = 0; i < dataToDiplay.size(); i++) {
                    displayedLanguages[i] = dataToDiplay.get(i);
                }
            }
        }

        // Update the course list.
        if (courseListView.getAdapter() == null) {
            CourseAdapter courseAdapter = new CourseAdapter();
            courseListView.setAdapter(courseAdapter);
            courseListView.setOnItemClickListener(courseAdapter);
        } else {
            ((CourseAdapter) courseListView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Runs on the worker thread started by startCouponValidation and calls callPHPActionSync with
     * the coupon and user id. It hides the loader, then reads success.status. Status 1 stores the
     * premium data, flags, install date and proctoring setting, applies the locale, recalculates
     * the current day, broadcasts AUTHENTICATED and continues with startInitialSetupAfterLogin.
     * JSON errors, such as a status-1 reply without installDate, are thrown to
     * startCouponValidation.
     */
    public final void validateCouponOnServer(final String couponCode) throws Exception {
        ArrayList<CAServerParameter> postParameters = new ArrayList<>();
        postParameters.add(new CAServerParameter("enterpriseDashboard", "true"));
        postParameters.add(new CAServerParameter("coupon_code", couponCode));
        if (!isAdded()) {
            return;
        }
        postParameters.add(new CAServerParameter("user_id", UserEarning.getUserId(getActivity())));
        if (!isAdded()) {
            return;
        }
        String response = CAServerInterface.callPHPActionSync(getActivity(), "doCouponValidation", postParameters);
        // A response that is not valid JSON throws here. The exception goes back to
        // startCouponValidation, which hides the loader and opens the status screen.
        JSONObject jsonData = new JSONObject(response);
        // The loader is hidden through runOnUiThread, because this method runs on a worker thread.
        if (!TextUtils.isEmpty(jsonData.toString())) {

            if (!isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicatorView.setVisibility(View.GONE);
                }
            });
        }

        // A reply without a success object is treated as an invalid coupon, with status -1 and an
        // empty message.
        if (jsonData.has("success")) {
            JSONObject success = jsonData.getJSONObject("success");
            int couponStatus = success.getInt("status");
            String message = "";
            if (success.has("message")) {
                message = success.getString("message");
            }

            // Status 1 means a valid coupon. Statuses 0 and -1 open the error screen, and any
            // other value is ignored. Status -2 is used separately in startCouponValidation, when
            // offline or when the request fails.
            if (couponStatus == 1) {
                if (!isAdded()) {
                    return;
                }
                // The whole success object is kept as PREMIUM_USER_DATA.
                Preferences.put(getActivity(), "PREMIUM_USER_DATA", success.toString());

                if (firebaseAnalytics != null) {
                    int specialCourseId = success.getInt("enterprise_record_id");
                    firebaseAnalytics.setUserProperty("special_course", String.valueOf(specialCourseId));
                }


                if (!isAdded()) {
                    return;
                }
                Preferences.put(getActivity(), "IS_PREMIUM", true);
                Preferences.put(getActivity(), "IS_PREMIUM", true);

                String installDate = success.getString("installDate");
                Preferences.put(getActivity(), "B2B_INSTALL_DATE", installDate);

                // A test_proctoring value of 1 stores true and any other number stores false. When
                // the key is missing, the stored value is left as it was.
                if (success.has("test_proctoring")) {
                    int proctoringStatus = success.getInt("test_proctoring");
                    Preferences.put(getActivity(), "TEST_PROCTORING", proctoringStatus == 1);
                }
                applyDefaultLocale(success);
                Preferences.remove(getActivity(), "USER_CURRENTDAY_B2B");
                // Recalculate current day
                if (!isAdded()) {
                    return;
                }
                new DailyTask(getActivity()).recalculateCurrentDay();

                if (!isAdded()) {
                    return;
                }
                // AUTHENTICATED is sent through LocalBroadcastManager, so only receivers
                // registered inside this process get it.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("AUTHENTICATED"));

                startInitialSetupAfterLogin();
            } else if (couponStatus == 0 || couponStatus == -1) {
                // Invalid coupon code. Show error.
                showB2BStatusScreen(couponCode, couponStatus, message);
            }
        } else {
            // empty response
            showB2BStatusScreen(couponCode, -1, "");
        }
    }

    /**
     * Reads utm_b2b_couponCode from the stored UTM details and starts validation. optString gives
     * an empty string when the key is missing, and that empty code is still passed to
     * startCouponValidation.
     */
    public final void checkUtmB2BCoupon() {
        if (!isAdded()) {
            return;
        }
        String json = Preferences.get(getActivity(), "UTM_B2B_DETAILS", "{}");
        try {
            JSONObject jsonObject = new JSONObject(json);
            String couponCode = jsonObject.optString("utm_b2b_couponCode");
            startCouponValidation(couponCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stays false unless the IELTS campaign path has run, so in the normal flow the host cannot
     * advance from this page by itself.
     */
    @Override
    public boolean canLoadNext() {
        return ieltsNextEnabled;
    }

    /**
     * Going back from this page is always allowed.
     */
    @Override
    public boolean canLoadPrevious() {
        return true;
    }

    /**
     * Handles the return from PrepareActivity, opened with request code 890. On RESULT_OK it moves
     * on exactly as the direct path does. Any other result, such as the user backing out, leaves
     * this screen in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 890 && resultCode == Activity.RESULT_OK) {
            if (!isAdded()) {
                return;
            }
            if (CAUtility.isIELTSCompaign(getActivity()) && getActivity() instanceof InitialSetupActivityDynamic) {
                ieltsNextEnabled = true;
                if (!isAdded()) {
                    return;
                }
                ((InitialSetupActivityDynamic) getActivity()).loadNext();
            } else {
                startActivity(new Intent(getActivity(), InitialSetupActivityDynamic.class));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
    }

    /**
     * Inflates the layout, binds the views and records first-run data: the install time once, the
     * cohort and other Firebase user properties, the app version, and the source-tracking and
     * timezone services. It then wires the search controls. At the end it either fills the list at
     * once (startup host) or hides Next (dynamic host), which leaves filling the list to a later
     * setVisibility(true). Each isAdded check returns the half-built view if the fragment detaches
     * midway.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_course_selection_initial, container, false);

        // Restore the current selection.
        if (savedInstanceState != null) {
            // Only the index is restored. The lists themselves are rebuilt by setVisibility.
            selectedIndex = savedInstanceState.getInt("mSelectedIndex");
        }
        if (!isAdded()) {
            return rootView;
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        CAMixPanel.track("Course Selection: Screen open", "", "");
        headingView = (TextView) rootView.findViewById(R.id.heading);
        courseListView = (ListView) rootView.findViewById(R.id.courses);
        indicatorView = (RelativeLayout) rootView.findViewById(R.id.indicatorView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefreshInLoading);
        searchIconView = (ImageView) rootView.findViewById(R.id.searchIcon);
        searchBox = (EditText) rootView.findViewById(R.id.searchBox);
        closeSearchBarIcon = (ImageView) rootView.findViewById(R.id.closeSearchBar);
        searchBar = (LinearLayout) rootView.findViewById(R.id.searchBar);
        searchBarCircleButton = (Button) rootView.findViewById(R.id.searchBarCircle);


        // The heading and the search box share one condensed system font. List rows set the same
        // font in getView.
        Typeface centralTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        headingView.setTypeface(centralTypeface);
        searchBox.setTypeface(centralTypeface);

        PackageManager packageManager;
        if (!isAdded()) {
            return rootView;
        }
        packageManager = getActivity().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }


        if (!isAdded()) {
            return rootView;
        }
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);


        if (!isAdded()) {
            return rootView;
        }
        Preferences.put(getActivity(), "KEY_INITIAL_TRIAL_SCREEN_SEEN", 1);
        // screenWidthDp converts the pixel width to dp: 1080 px at density 3 gives 360.
        displayDensity = getResources().getDisplayMetrics().density;
        screenWidthDp = outMetrics.widthPixels / displayDensity;

        appVersionName = packageInfo.versionName;
        long appInstallTime = System.currentTimeMillis();

        if (!isAdded()) {
            return rootView;
        }
        Preferences.put(getActivity(), "NORMAL_USER_INITIAL_TESTOUT_STATUS", 0);

        if (!isAdded()) {
            return rootView;
        }
        // APP_INSTALL_TIME is written only while it is still 0, so the first visit's time is kept
        // on later visits.
        if (Preferences.get(getActivity(), "APP_INSTALL_TIME", 0l) == 0) {
            Preferences.put(getActivity(), "APP_INSTALL_TIME", appInstallTime);
        }

        if (!isAdded()) {
            return rootView;
        }
        // The cohort is the stored install day in GMT as yyyyMMdd, so every install on the same
        // GMT day falls in the same cohort whatever the device timezone.
        long appInstallTimeNew = Preferences.get(getActivity(), "APP_INSTALL_TIME", 0l);
        if (firebaseAnalytics != null) {

            SimpleDateFormat sdfNew = new SimpleDateFormat("yyyyMMdd", Locale.US);
            sdfNew.setTimeZone(TimeZone.getTimeZone("GMT"));
            String timeZone = CAUtility.getCountry(TimeZone.getDefault());
            String cohort = sdfNew.format(new Timestamp(appInstallTimeNew));
            firebaseAnalytics.setUserProperty("Cohort", cohort);
            // avatar and user_lang start as the text null. configurePlansAndFetchSettings later
            // sets user_lang to the chosen language.
            firebaseAnalytics.setUserProperty("avatar", "null");
            firebaseAnalytics.setUserProperty("user_lang", "null");
            firebaseAnalytics.setUserProperty("user_version", Integer.toString(1000 - 1));
            Log.d("SettingNewPropert", "Called timezone " + timeZone);
            firebaseAnalytics.setUserProperty("timezone_country", timeZone);

            if (!isAdded()) {
                return rootView;
            }
            int userSet = CAUtility.getUserSet(getActivity());
            firebaseAnalytics.setUserProperty("User_Group", userSet + "");
        }

        if (!isAdded()) {
            return rootView;
        }
        Preferences.put(getActivity(), "IS_APP_VERSION_PREF_SET", appVersionName);

        // Source tracking is queued on every creation until IS_SOURCE_TRACKING_DATA_SENT is true.
        // Nothing in this class sets that flag.
        boolean issentToServer = Preferences.get(getActivity(), "IS_SOURCE_TRACKING_DATA_SENT", false);
        if (!issentToServer) {
            Intent intent = new Intent();
            SourceTRackingService.enqueueWork(getActivity(), intent);
        }

        String existingTimezoneInfo = "NA";
        if (!isAdded()) {
            return rootView;
        }
        existingTimezoneInfo = Preferences.get(getActivity(), "TIMEZONE_UPDATED", "NA");
        String currentTimezone = TimeZone.getDefault().getDisplayName(Locale.US);
        // SendTimeZoneService is queued when no timezone has been recorded, or when the device
        // timezone's display name differs from the recorded one.
        if (existingTimezoneInfo == null || existingTimezoneInfo.equals("NA") || !currentTimezone.equals(existingTimezoneInfo)) {
            if (!isAdded()) {
                return rootView;
            }
            SendTimeZoneService.enqueueWork(getActivity(), new Intent());
        }

        // Refresh the indicator.
        refreshLayout.post(new Runnable() {
            // Posting waits until the SwipeRefreshLayout has been attached, so setRefreshing works
            // on a laid-out view. The indicator overlay starts hidden, and only
            // startCouponValidation shows it.
            @Override
            public void run() {
                ((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefreshInLoading)).setRefreshing(true);
                indicatorView.setVisibility(View.GONE);
            }
        });

        // setOnClickListener makes the view clickable even with a null listener, so the overlay
        // takes taps while it is visible instead of passing them to the list.
        indicatorView.setOnClickListener(null);
        searchIconView.setOnClickListener(searchClickListener);
        headingView.setOnClickListener(searchClickListener);
        // Shows the icon at full opacity while pressed or dragged and at 30% otherwise. Returning
        // false lets the click listener still fire.
        searchIconView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    searchIconView.setAlpha(1f);
                } else {
                    searchIconView.setAlpha(0.3f);
                }
                return false;
            }
        });

        // Reverses search: hides the keyboard, the text box and the close icon, makes the bar
        // transparent, shrinks the circle and then hides the bar, and moves the heading from -45
        // dp down to 16 dp. When DeviceUtility.canAnimate is false, the end state is applied at
        // once. It does not reset searchOpen or the filter; the back handler in onResume does
        // both.
        closeSearchBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBox.clearFocus();
                hideKeyboard();
                searchBox.setVisibility(View.GONE);
                closeSearchBarIcon.setVisibility(View.GONE);

                if (!isAdded()) {
                    return;
                }
                searchBar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));

                if (!isAdded()) {
                    return;
                }
                if (DeviceUtility.canAnimate(getActivity())) {
                    ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(200);
                    animation.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            searchBarCircleButton.clearAnimation();
                            searchBarCircleButton.setVisibility(View.GONE);
                            searchBar.setVisibility(View.GONE);
                        }
                    });
                    searchBarCircleButton.setVisibility(View.VISIBLE);
                    searchBarCircleButton.startAnimation(animation);
                } else {
                    searchBarCircleButton.setVisibility(View.GONE);
                    searchBar.setVisibility(View.GONE);
                }

                if (!isAdded()) {
                    return;
                }
                if (DeviceUtility.canAnimate(getActivity())) {
                    // At density 2 the margin runs from -90 px to 32 px.
                    ValueAnimator anim = ValueAnimator.ofInt((int) (-45 * displayDensity), (int) (16 * displayDensity));
                    anim.setDuration(200);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headingView.getLayoutParams();
                            layoutParams.topMargin = value;
                            headingView.setLayoutParams(layoutParams);
                        }
                    });
                    anim.start();
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headingView.getLayoutParams();
                    layoutParams.topMargin = (int) (16 * displayDensity);
                    headingView.setLayoutParams(layoutParams);
                }
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke filters again using the lowercased text. The setText("") done
                // when search opens also passes through here.
                filterLanguages(charSequence.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        if (!isAdded()) {
            return rootView;
        }
        // INITIAL_UTM_SOURCE falls back to NO_UTM. It is attached both to eventParams and to the
        // server events this fragment sends.
        initialUtmSource = Preferences.get(getActivity(), "INITIAL_UTM_SOURCE", "NO_UTM");
        eventParams = new HashMap<>();
        eventParams.put("InitialSourceUTM", initialUtmSource);

        // The circle's height becomes screenWidthDp times density, which is the screen width in
        // pixels, such as 1080 px on a screen 1080 px wide. The scale animation works from that
        // size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchBarCircleButton.getLayoutParams();
        params.height = (int) (screenWidthDp * displayDensity);
        searchBarCircleButton.setLayoutParams(params);

        if (!isAdded()) {
            return rootView;
        }
        // In the startup host the list is filled at once. Any other host is cast to
        // InitialSetupActivityDynamic, so this fragment must only be placed in one of these two
        // activities.
        if (getActivity() instanceof CACourseSelectionAtStartup) {
            setVisibility(true);
        } else {

            if (!isAdded()) {
                return rootView;
            }
            ((InitialSetupActivityDynamic) getActivity()).hideNextButton();
        }

        return rootView;
    }

    /**
     * Focuses the root view so it receives key events, then handles back. Only in
     * CACourseSelectionAtStartup is back consumed: it closes an open search and restores the full
     * list, or, when search is closed, shows a toast asking for a course, so back never leaves
     * that screen. In other hosts back is not consumed and the default handling runs.
     */
    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // handle back button's click listener
                    if (!isAdded()) {
                        return false;
                    }
                    if (getActivity() instanceof CACourseSelectionAtStartup) {
                        if (searchOpen) {
                            searchOpen = false;
                            // close search box
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                // callOnClick exists from API 15. Older versions fall back to
                                // performClick, which also plays the click sound.
                                closeSearchBarIcon.callOnClick();
                            } else {
                                closeSearchBarIcon.performClick();
                            }
                            // The close listener leaves the filter as it is, so the full list is
                            // restored here.
                            filterLanguages("");
                        } else {
                            CAUtility.showToast(getString(R.string.please_select_a_course));
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Only selectedIndex is kept. courseList and the name arrays are rebuilt on the next
     * setVisibility(true).
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mSelectedIndex", selectedIndex);
    }

    /**
     * When shown, it clears per-visit state and rebuilds courseList: the timezone-ordered courses
     * minus their last 'Other' entry, followed by every catalogue course not already in that
     * order. An order of three courses plus Other, from a catalogue of ten, gives the three and
     * then the seven others, ten in all. It then sets selectedLanguage to the stored course's
     * name, falling back to the first row, fills the list unless search is open, and sends the
     * screen-shown events.
     */
    @Override
    public void setVisibility(final boolean visible) {
        super.setVisibility(visible);
        if (visible) {
            // Visible. Populate the items on screen.

            if (!isAdded()) {
                return;
            }
            if (getActivity() instanceof InitialSetupActivityDynamic) {
                ((InitialSetupActivityDynamic) getActivity()).hideNextButton();
            }

            if (!isAdded()) {
                return;
            }
            Preferences.remove(getActivity(), "INITIAL_SELECTED_LEVEL");

            if (!isAdded()) {
                return;
            }
            final Defaults defaults = Defaults.getInstance(getActivity());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Funnel events are reset with a null argument on a worker thread, running
                    // alongside the rest of this method.
                    CAFunnelEvents.resetFunnelEvents(null);
                }
            }).start();
            courseList = CAAvailableCourses.getCourseOrder(TimeZone.getDefault());

            Object[][] courseArray = CAAvailableCourses.COURSES;
            Object[][] updatedCourseList = new Object[courseArray.length][];

            int courseIndex = 0;
            for (int i = 0; i < courseList.length - 1; i++) {
                // Last element is the "Other" element. So add all languages before that directly.
                updatedCourseList[i] = courseList[i];
                courseIndex = i;
            }

            // Add the remaining languages under the "Other" head now.
            courseIndex++;
            for (int i = 0; i < courseArray.length; i++) {
                boolean found = false;
                for (int j = 0; j < courseList.length; j++) {
                    if (!(courseList[j] instanceof Object[][])) {
                        // Compared by reference, so a course counts as present only when the order
                        // reuses the same row object from COURSES.
                        if (courseArray[i] == courseList[j]) {
                            // Already present. Continue
                            found = true;
                            break;
                        }
                    }
                }

                if (found == false) {
                    updatedCourseList[courseIndex] = courseArray[i];
                    courseIndex++;
                }
            }

            courseList = updatedCourseList;

            // If course is already selected, then show the selection.
            for (int i = 0; i < courseList.length; i++) {
                if (!(courseList[i] instanceof Object[][])) {
                    // Check if the details of course selection are present or not
                    Object[] rowData = courseList[i];
                    if (rowData != null) {
                        // The first row whose course id matches the stored Defaults course id
                        // gives the preselected name. Without a match, selectedLanguage keeps any
                        // earlier value.
                        if (defaults.courseId == rowData[4]) {
                            selectedLanguage = getString((int) rowData[9]);
                            break;
                        }
                    }
                }
            }

            // With no match and no earlier value, the first row's name is used, so courseList[0]
            // must then be a plain row.
            if (selectedLanguage == null) {
                selectedLanguage = getString((int) courseList[0][9]);
            }

            if (!searchOpen) {
                // If search bar is open then don't populate the language list, since otherwise
                // languages which are not part of search might also be shown.
                populateLanguageList();
            }
            Log.d("SettingNewPropert", "CurseSel screen event ");
            CAAnalyticsUtility.sendEvent("InitialScreens", "CourseSelectionScreenShown", "CourseSelectionScreenShown", initialUtmSource);
            if (!isAdded()) {
                return;
            }
            CAUtility.event(getActivity(), "CourseSelectionScreenShown", eventParams);
        }
    }

    /**
     * Perform coupon validation
     *
     * @param couponCode Coupon code to be validated
     */
    public final void startCouponValidation(final String couponCode) {
        // When offline, it opens the status screen with -2 at once and sends no request. When
        // online, a worker thread shows the overlay and spinner on the UI thread and then calls
        // validateCouponOnServer. Any Throwable from that call hides the overlay and opens the
        // status screen with -2, the same status used for offline.
        if (!isAdded()) {
            return;
        }
        if (!CAUtility.isConnectedToInternet(getActivity())) {
            if (!isAdded()) {
                return;
            }
            Intent intent = new Intent(getActivity(), B2BIntermediateScreen.class);
            intent.putExtra("coupon", couponCode);
            intent.putExtra("status", -2);
            startActivity(intent);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Run on the main UI thread to show the progress loader
                        if (!isAdded()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                indicatorView.setVisibility(View.VISIBLE);
                                // Refresh the indicator.
                                refreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefreshInLoading)).setRefreshing(true);
                                    }
                                });
                            }
                        });

                        // Check on server.
                        validateCouponOnServer(couponCode);
                    } catch (Throwable e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                        // A failed request hides the loader and opens the status screen, as offline.
                        if (!isAdded()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                indicatorView.setVisibility(View.GONE);
                            }
                        });
                        showB2BStatusScreen(couponCode, -2, "");
                    }
                }
            }).start();
        }
    }

    /**
     * Posts an INITIAL_BONUS ticket award for the current user on a worker thread. A reply that
     * contains success adds nothing more. After an exception the request is queued only while the
     * fragment is still attached, because queuing needs getActivity().
     */
    public final void awardInitialTickets() {
        // Grant the initial bonus tickets. If there is no internet or the call fails,
        // the request is added to the unsynced list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                ArrayList<CAServerParameter> postParams = new ArrayList<>();
                postParams.add(new CAServerParameter("email", UserEarning.getUserId(getActivity())));
                postParams.add(new CAServerParameter("ticketsUtility", "true"));
                postParams.add(new CAServerParameter("earnedVia", "INITIAL_BONUS"));
                try {
                    if (!isAdded()) {
                        return;
                    }
                    if (CAUtility.isConnectedToInternet(getActivity())) {
                        String response = CAServerInterface.callPHPActionSync(getActivity(), "awardsTickets", postParams);
                        JSONObject responseObject = new JSONObject(response);
                        if (!responseObject.has("success")) {
                            // Failure. Add to failure list.
                            CAUtility.addToUnsyncedList(getActivity(), "https://mail.example/english-app/home.php", "awardsTickets", postParams);
                        }
                    } else {
                        // Failure. Add to failure list.
                        CAUtility.addToUnsyncedList(getActivity(), "https://mail.example/english-app/home.php", "awardsTickets", postParams);
                    }
                } catch (Throwable e) {
                    if (isAdded()) {
                        CAUtility.addToUnsyncedList(getActivity(), "https://mail.example/english-app/home.php", "awardsTickets", postParams);
                    }
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        }).start();
    }

    /**
     * Any Throwable is swallowed, so calling this after the fragment has detached does nothing.
     */
    public final void hideKeyboard() {
        try {
            searchBox.clearFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        } catch (Throwable e) {

        }
    }

    /**
     * Lists displayedLanguages and handles taps on them. getItem and getCount read the fragment's
     * field, not the array passed to the ArrayAdapter constructor, so filterLanguages can replace
     * the array and a notify is enough.
     */
    public class CourseAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
        public CourseAdapter() {
            super(getActivity(), R.layout.listitem_course_selection_new, displayedLanguages);
        }

        @Override
        public String getItem(int i) {
            return displayedLanguages[i];
        }

        /**
         * Logs every entry on each call. The count is the length of the current array.
         */
        @Override
        public int getCount() {
            Log.d("NewInitialScreen", "nside getCount " + displayedLanguages.length);
            for (int i = 0; i < displayedLanguages.length; i++) {
                Log.d("NewInitialScreen", i + " ; cla " + displayedLanguages[i]);
            }
            return displayedLanguages.length;
        }

        /**
         * Shows a badge holding the first letter, a badge colour that cycles through five
         * drawables by position, and the name in upper case. Position 7 gives 7 % 5 = 2, the red
         * circle. Rows are recycled through convertView, so each field set below overwrites the
         * earlier row's value.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout listItem;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                listItem = (RelativeLayout) vi.inflate(R.layout.listitem_course_selection_new, parent, false);
            } else {
                listItem = (RelativeLayout) convertView;
            }
            RelativeLayout listImageLayout = (RelativeLayout) listItem.findViewById(R.id.imageLayout);
            TextView languageCode = (TextView) listItem.findViewById(R.id.languageCodeTV);
            TextView languageName = (TextView) listItem.findViewById(R.id.languageNameTV);

            String name1 = getItem(position);
            String name2 = "";
            String text = null;
            // A null or empty name leaves the badge text of the recycled view unchanged.
            if (!TextUtils.isEmpty(name1) && name1.length() > 0) {
                text = name1.charAt(0) + "";
                languageCode.setText(text);
            }
            Log.d("NewInitialScreen", "position is " + position + " ; " + name1);
            Typeface fontTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            languageName.setTypeface(fontTypeface);
            // Five colours repeat every five rows: positions 0 and 5 are green, 1 and 6 yellow,
            // and so on.
            if (position % 5 == 0) {
                listImageLayout.setBackgroundResource(R.drawable.circle_green);
            } else if (position % 5 == 1) {
                listImageLayout.setBackgroundResource(R.drawable.circle_yellow);
            } else if (position % 5 == 2) {
                listImageLayout.setBackgroundResource(R.drawable.circle_red);
            } else if (position % 5 == 3) {
                listImageLayout.setBackgroundResource(R.drawable.circle_purple);
            } else if (position % 5 == 4) {
                listImageLayout.setBackgroundResource(R.drawable.circle_light_blue);
            }
            try {
                String temStr = name1;
                // The pattern is an escaped newline, so names split at line breaks. Alpha over
                // beta on two lines shows Alpha over BETA. A null name throws here, the exception
                // is caught, and setText then receives null.
                String[] allNAmes = temStr.split("\\\n");
                if (allNAmes.length > 1) {
                    name1 = allNAmes[0];
                    name2 = allNAmes[1];
                    name1 = name1 + "\n" + name2.toUpperCase(Locale.US);
                } else {
                    name1 = allNAmes[0];
                    name1 = name1.toUpperCase(Locale.US);
                }
            } catch (Throwable e) {

            }
            languageName.setText(name1);
            return listItem;
        }

        /**
         * Records the tapped position, then either expands 'Other' or starts the post-selection
         * flow. 'Other' rebuilds courseList with the same merge as setVisibility, dropping the
         * last entry and appending every catalogue course not present, and then fills the list
         * again.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            selectedIndex = i;
            if (getItem(i).equals("Other")) {
                // We set courseList again to show all supported languages
                Object[][] courseArray = CAAvailableCourses.COURSES;
                Object[][] updatedCourseList = new Object[courseArray.length][];

                int courseIndex = 0;
                for (int counter = 0; counter < courseList.length - 1; counter++) {
                    // Last element is the "Other" element. So add all languages before that directly.
                    updatedCourseList[counter] = courseList[counter];
                    courseIndex = counter;
                }

                // Add the remaining languages under the "Other" head now.
                courseIndex++;
                for (int counter = 0; counter < courseArray.length; counter++) {
                    boolean isPresent = false;
                    for (int counter2 = 0; counter2 < courseList.length; counter2++) {
                        if (!(courseList[counter2] instanceof Object[][])) {
                            if (courseArray[counter] == courseList[counter2]) {
                                // Already present. Continue
                                isPresent = true;
                                break;
                            }
                        }
                    }

                    if (isPresent == false) {
                        try {
                            // courseIndex can run past the end of updatedCourseList, which is
                            // sized to the catalogue. The catch drops those extra rows instead of
                            // failing.
                            updatedCourseList[courseIndex++] = courseArray[counter];
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                courseList = updatedCourseList;
                populateLanguageList();
            } else {
                // A real language starts configurePlansAndFetchSettings, which saves the course
                // through saveSelectedCourse and moves to the next step.
                configurePlansAndFetchSettings();


            }
        }
    }
}
