package com.SyleNex.japanese.english;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.initial.InitialSetupActivityDynamic;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.course.BengaliSelectionOptionStartup;
import com.SyleNex.settings.course.CACourseSelectionAtStartup;
import com.helloenglish.ielts.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's entry point. It opens the first screen that fits the user's state and closes:
 * without a chosen course the course choice (the two-variant Bengali picker on a Bengali device),
 * with a course but an unfinished onboarding the onboarding, otherwise the landing screen, which
 * receives the extras a link passed in (TaskType, TaskNumber, Word, WordLanguage, isDeepDict).
 */
public class LauncherActivity extends CAActivity {

    /** Interstitial ad keys of AdsSingletonClass; CAAdUtility looks each up in LOCAL_ADVERTISEMENT_UNITS. */
    public static final String[] AD_KEYS = {"day0_unit_lesson", "day0_unit_helpline", "day0_unit_other",
            "week0_unit_lesson", "week0_unit_helpline", "week0_unit_other", "interstitial_unlimited_practice_key",
            "interstitial_inlessontestout_exit", "interstitial_article_exit", "interstitial_lesson_exit",
            "interstitial_chat_exit_high", "interstitial_fast_reading_exit", "interstitial_news_article_exit",
            "interstitial_jumblebee_exit", "interstitial_conversation_exit_2", "interstitial_cuttingchai_exit"};

    /**
     * Stores the map of interstitial ad keys to ad unit ids that CAAdUtility.getAdId reads, unless
     * one is stored already.
     */
    public static void fillAdsPreferenceLocally(Context context) {
        if (!"{}".equals(Preferences.get(context, "LOCAL_ADVERTISEMENT_UNITS", "{}"))) {
            return;
        }
        try {
            JSONObject units = new JSONObject();
            for (String adKey : AD_KEYS) {
                units.put(adKey, "/YOUR_NETWORK_CODE/I_HEAll_a_" + adKey);
            }
            Preferences.put(context, "LOCAL_ADVERTISEMENT_UNITS", units.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillAdsPreferenceLocally(getApplicationContext());

        Intent next;
        if (!Preferences.get(this, "HAVE_SELECTED_COURSE_INITIALLY", false)) {
            if ("bn".equals(Locale.getDefault().getLanguage())) {
                next = new Intent(this, BengaliSelectionOptionStartup.class);
            } else {
                next = new Intent(this, CACourseSelectionAtStartup.class);
            }
        } else if (Preferences.get(this, "HAVE_SEEN_NEW_STARTUP_SCREEN", false) || !Preferences.get(this, "STARTUP_SCREEN_SHOW_ACTIVITY", true)) {
            next = new Intent(this, NewMainActivity.class);
            if (getIntent().getExtras() != null) {
                next.putExtras(getIntent().getExtras());
            }
        } else {
            next = new Intent(this, InitialSetupActivityDynamic.class);
        }
        startActivity(next);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        finish();
    }
}
