package com.SyleNex.premium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.premium.allcourses.PremiumCourseList;
import com.helloenglish.ielts.R;

import java.util.Locale;

/**
 * The user's premium plan (Platinum, Gold or Pro, from IS_*_USER and *_VALID_TILL) and the screens
 * that sell or serve it.
 */
public class CAProUtility {

    /** The badge of the highest plan the user holds: Platinum, then Gold, else Pro. */
    public static int getAppropriateProPlanBadge(Context context) {
        if (Preferences.get(context, "IS_PLATINUM_USER", false)) {
            return R.drawable.platinum_badge;
        }
        if (Preferences.get(context, "IS_GOLD_USER", false)) {
            return R.drawable.gold_badge;
        }
        return R.drawable.pro_badge;
    }

    /** A Pro plan granted as a trial counts as the trial period. */
    public static boolean isInTrialPeriod(Context context) {
        return Preferences.get(context, "IS_PRO_USER", false) && Preferences.get(context, "KEY_IS_TRIAL", false);
    }

    /** "... activated till <date>" for the product's plan. */
    public static String getValidityTextForProduct(Context context, String product) {
        if ("HelloEnglishPlatinum".equalsIgnoreCase(product)) {
            return String.format(Locale.US, context.getString(R.string.platinum_activated_till_date), Preferences.get(context, "PLATINUM_USER_VALID_TILL", ""));
        }
        if ("HelloEnglishGold".equalsIgnoreCase(product)) {
            return String.format(Locale.US, context.getString(R.string.gold_activated_till_date), Preferences.get(context, "GOLD_USER_VALID_TILL", ""));
        }
        int text = isInTrialPeriod(context) ? R.string.pro_activated_trial_till_date : R.string.pro_activated_till_date;
        return String.format(Locale.US, context.getString(text), Preferences.get(context, "PRO_USER_VALID_TILL", ""));
    }

    /** The details screen of the plan product; extras go with it. */
    public static void openPlanDetailActivity(Activity activity, String product, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, CAPremiumDetailsActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("product", product);
        start(activity, intent, requestCode);
    }

    /** Users without a plan are shown the plans; Pro users the premium courses. */
    public static void startPlanOrCoursesActivity(Activity activity, Bundle extras, int requestCode) {
        Class<?> screen = Preferences.get(activity, "IS_PRO_USER", false) ? PremiumCourseList.class : CAPlansActivity.class;
        start(activity, new Intent(activity, screen).putExtras(extras), requestCode);
    }

    /** Users without a plan are shown the plans; Pro users what their plan gives (CAPremiumActivity). */
    public static void startPlanOrUtilityActivity(Activity activity, Bundle extras, int requestCode) {
        Class<?> screen = Preferences.get(activity, "IS_PRO_USER", false) ? CAPremiumActivity.class : CAPlansActivity.class;
        start(activity, new Intent(activity, screen).putExtras(extras), requestCode);
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
